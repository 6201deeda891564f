/*
 * Exposes the app database's paired_watch table read-only through a content URI, and builds URIs
 * for reading the same table from the sibling app's provider. query opens the readable database
 * from the application's DB helper, limits projections to the table's real columns, and passes
 * selection and sort order straight to SQLite. Every write operation throws.
 */
package com.dradania.gshockplus.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.dradania.gshockplus.application.GshockplusApplicationBase;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * gshockplusのcontent:// URI提供用プロバイダ
 */
public class GshockplusContentProvider extends ContentProvider {

	/** G'SHOCK+パッケージ名 */
	private static final String GSHOCKPLUS_PACKAGE_NAME = "com.dradania.gshockplus";
	/** G'SHOCK+GBA400パッケージ名 */
	private static final String GBA400PLUS_PACKAGE_NAME = "com.dradania.gba400plus";
	/** authorityのサフィックス */
	private static final String AUTHORITIES_SUFFIX = ".provider";

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		GshockplusApplicationBase application =
				(GshockplusApplicationBase) getContext().getApplicationContext();

		SQLiteDatabase db = application.getDBHelper().getReadableDatabase();

		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("paired_watch");
		// The projection map is built from the live table, mapping each existing column to itself,
		// so it follows schema changes without code edits.
		builder.setProjectionMap(getColumnMap(db));
		// Strict mode makes the builder reject projection columns that are not in the map instead
		// of passing them through.
		builder.setStrict(true);

		Cursor cursor = builder.query(db, projection, selection,
				selectionArgs, null, null, sortOrder);
		return cursor;
	}

	/**
	 * paired_watchテーブルの列名の対応表を返す
	 * @param db データベース
	 * @return 列名の対応表
	 */
	private static Map<String, String> getColumnMap(SQLiteDatabase db) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		// Limit "0" returns no rows but still gives the column names, which is all this needs; the
		// finally block closes the cursor even if reading the names fails.
		Cursor columns = db.query("paired_watch", null, null, null, null, null, null, "0");
		try {
			for (String name : columns.getColumnNames()) {
				map.put(name, name);
			}
		} finally {
			columns.close();
		}
		return map;
	}

	@Override
	public String getType(Uri uri) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	/**
	 * 他アプリ用のペアリング情報のURIを返す
	 * @param context コンテキスト
	 * @return URI
	 */
	public static Uri getOtherAppPairedWatchUri(Context context) {
		StringBuilder authoritiesBuilder = new StringBuilder("content://");
		String packageName = context.getPackageName();
		if (GBA400PLUS_PACKAGE_NAME.equals(packageName)) {
			authoritiesBuilder.append(GSHOCKPLUS_PACKAGE_NAME);
		} else {
			authoritiesBuilder.append(GBA400PLUS_PACKAGE_NAME);
		}
		authoritiesBuilder.append(AUTHORITIES_SUFFIX);
		authoritiesBuilder.append("/paired_watch");
		return Uri.parse(authoritiesBuilder.toString());
	}

	/**
	 * G'SHOCK+GBA400用のペアリング情報のURIを返す
	 * @param context コンテキスト
	 * @return URI
	 */
	public static Uri getGBA400PlusPairedWatchUri(Context context) {
		StringBuilder authoritiesBuilder = new StringBuilder("content://");
		authoritiesBuilder.append(GBA400PLUS_PACKAGE_NAME);
		authoritiesBuilder.append(AUTHORITIES_SUFFIX);
		authoritiesBuilder.append("/paired_watch");
		return Uri.parse(authoritiesBuilder.toString());
	}
}
