package com.dradania.gshockplus.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * ファイル読み込み用ユーティリティ
 */
public class FileReader {

	/** 読み込み用 */
	private BufferedReader mBufferedReader = null;

	/**
	 * コンストラクタ
	 * @param bufferedReader BufferedReader
	 */
	private FileReader(BufferedReader bufferedReader) {
		mBufferedReader = bufferedReader;
	}

	/**
	 * 1行読み込み
	 * @return 読み込んだ1行
	 * @throws IOException ファイルの読み込みエラー
	 */
	public String readLine() throws IOException {
		// After close() this returns null, the same as end of file, instead of throwing.
		if (mBufferedReader == null) {
			return null;
		}
		return mBufferedReader.readLine();
	}

	/**
	 * 終了
	 */
	public void close() {
		if (mBufferedReader != null) {
			try {
				mBufferedReader.close();
				// The field is cleared only when close succeeds; if close throws, the error is
				// dropped and a later close tries again.
				mBufferedReader = null;
			} catch (IOException e) {
			}
		}
	}

	/**
	 * assetからBufferedReaderを作成し、FileReaderのインスタンスを作成
	 * @param context {@link Context}オブジェクト
	 * @param assetName assetのファイル名
	 * @return FileReaderのインスタンス
	 * @throws IOException ファイル読み込みエラー
	 */
	public static FileReader createFromAssets(Context context, String assetName) throws IOException {

		InputStream stream = context.getAssets().open(assetName);
		// No charset is given, so the platform default charset decodes the asset.
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
		return new FileReader(bufferedReader);
	}

	/**
	 * ファイルからBufferedReaderを作成し、FileReaderのインスタンスを作成
	 * @param file 読み込み先ファイル
	 * @return FileReaderのインスタンス
	 * @throws IOException ファイル読み込みエラー
	 */
	public static FileReader createFromFile(File file) throws IOException {
		// A missing file throws FileNotFoundException, which is an IOException, from here.
		InputStream stream = new FileInputStream(file);
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
		return new FileReader(bufferedReader);
	}
}
