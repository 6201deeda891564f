/*
 * Loads the course list from a comma-separated asset text file and wraps each row as a CircuitInfo
 * with a name, an integer distance and a flag drawable id. The nested Unit enum picks kilometers
 * or miles from a stored string, taken from demo-mode settings or the app preferences, and
 * CircuitInfo uses that unit to convert and format its distance for display.
 */
package com.dradania.watchplus.activity.edf;

import android.content.Context;
import android.content.res.Resources;

import com.dradania.gshockplus.application.LaptimeInfo;
import com.dradania.gshockplus.util.GshockplusPrefs;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.activity.CasioplusActivityBase;
import com.dradania.watchplus.activity.DemoModeSetting;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 距離とコース名のローダ
 */
public final class CircuitLoader {

	/**
	 * 距離の単位
	 */
	public enum Unit {
		/** km */
		KILOMETER {
			@Override
			public String toString() {
				return "km";
			}
		},
		/** mile */
		MILE {
			@Override
			public String toString() {
				return "mi";
			}
		};

		/**
		 * 文字列から対応するUnitを返す
		 *
		 * @param aUnitString
		 *            単位文字列
		 * @return 対応するUnit
		 */
		public static Unit getUnitFromString(String aUnitString) {
			// The match is exact and case-sensitive on "km"/"mi": "mi" gives MILE, while "MI", an
			// empty string or null all give KILOMETER.
			Unit[] units = values();
			// 見つからなかった場合はKILOMETER
			Unit hitValue = KILOMETER;
			for (Unit unit : units) {
				if (unit.toString().equals(aUnitString)) {
					hitValue = unit;
					break;
				}
			}
			return hitValue;
		}

		/**
		 * 設定情報を元にUnitを返す
		 *
		 * デモモードのときはデモモード用設定情報から、それ以外は設定情報から
		 *
		 * @param aActivity
		 *            画面
		 * @return 設定している単位
		 */
		public static Unit getUnitFromSetting(CasioplusActivityBase aActivity) {
			String unitString;
			// Demo mode reads the unit from the demo settings singleton, so the user's real
			// preference is left untouched.
			if (aActivity.isDemoMode()) {
				unitString = DemoModeSetting.getInstance().getStwUnit();
			} else {
				unitString = GshockplusPrefs.getStopwatchUnit(aActivity);
			}
			return Unit.getUnitFromString(unitString);
		}
	}

	/** コース情報ファイル パス */
	private static final String CIRCUIT_LIST_FILE_PATH = "Texts/courses.txt";
	/** 距離インデックス */
	private static final int INDEX_DISTANCE = 1;
	/** コース名インデックス */
	private static final int INDEX_CIRCUIT_NAME = 0;
	/** 国旗画像ファイル 名前 インデックス */
   private static final int INDEX_FLAG_FILE_NAME = 2;
   /** 各行のデータのパターン数 */
   private static final int CIRCUIT_VALUE_LENGTH = 3;

	/**
	 * コンストラクタ
	 */
	private CircuitLoader() {
		super();
	}

	/**
	 * 距離・コース名一覧を取得する
	 *
	 * @param aContext
	 *            アプリケーションコンテキスト
	 * @return コース一覧
	 */
	@SuppressWarnings("resource")
	public static List<CircuitInfo> loadCircuitList(Context aContext) {
		Resources res = aContext.getResources();
		String packageName = aContext.getPackageName();
		List<CircuitInfo> circuitList = new ArrayList<CircuitLoader.CircuitInfo>();
		BufferedReader bufferedReader = null;
		try {
			InputStream inputStream = aContext.getAssets().open(
					CIRCUIT_LIST_FILE_PATH);
			// InputStreamReader without a charset decodes with the platform default charset.
			bufferedReader = new BufferedReader(
					new InputStreamReader(inputStream));

			String value = null;
			while ((value = bufferedReader.readLine()) != null) {
				// Trailing empty fields are dropped by split, so "A,5000," yields ["A","5000"],
				// and an empty line yields [""].
				String[] toArray = value.split(",");
				if (toArray.length < CIRCUIT_VALUE_LENGTH) {
					// Short rows are padded with nulls, so later indexing never goes out of
					// bounds: ["A","5000"] becomes ["A","5000",null].
					toArray = Arrays.copyOf(toArray, CIRCUIT_VALUE_LENGTH);
				}
				String circuitName = toArray[INDEX_CIRCUIT_NAME];
				String distanceString = toArray[INDEX_DISTANCE];
				int flagResId;
				String drawableName = toArray[INDEX_FLAG_FILE_NAME];
				try {
					// A missing distance is null, and parseInt(null) throws NumberFormatException
					// too, so rows without a numeric distance, blank lines among them, are logged
					// and skipped.
					int distance = Integer.parseInt(distanceString);
					// A null flag name gives 0, and getIdentifier also returns 0 when no drawable
					// has that name, so 0 means no flag.
					flagResId = drawableName == null ? 0 : res.getIdentifier(
							drawableName, "drawable", packageName);
					circuitList
							.add(new CircuitInfo(circuitName, distance, flagResId));
				} catch (NumberFormatException e) {
					Log.w(Log.Tag.OTHER, "Unknown value:" + value, e);
				}
			}
		} catch (IOException e) {
			// Reading stops at the first I/O error, and the method still returns the rows parsed
			// before it, or an empty list if the asset could not be opened.
			Log.w(Log.Tag.OTHER, "catch:", e);
		} finally {
			try {
				if (bufferedReader != null) {
					// Closing the reader also closes the asset stream, which is why the resource
					// warning is suppressed on the method.
					bufferedReader.close();
				}
			} catch (IOException e) {
				Log.w(Log.Tag.OTHER, "catch:", e);
			}
		}

		return circuitList;
	}

	/**
	 * 距離とコース名の情報
	 */
	public static class CircuitInfo {
		/** 単位変換用 */
		private static final float TO_MILE_FROM_KM = 0.62137f;
		/** 距離：単位メートル */
		private final int mDistanceOnMeter;
		/** コース名 */
		private final String mCircuitName;
		/** 国旗リソースID */
		private final int mFlagResId;

		/**
		 * コンストラクタ
		 *
		 * @param aCircuitName
		 *            コース名
		 * @param aDistance
		 *            距離
		 * @param aFlagResId
		 *            国旗ID
		 */
		public CircuitInfo(final String aCircuitName, final int aDistance,
				final int aFlagResId) {
			super();
			mCircuitName = aCircuitName;
			mDistanceOnMeter = aDistance;
			mFlagResId = aFlagResId;
		}

		/**
		 * コース名を取得する
		 *
		 * @return コース名
		 */
		public String getCircuitName() {
			return mCircuitName;
		}

		/**
		 * 指定単位に変換した距離を取得する
		 *
		 * @param aUnit
		 *            指定単位
		 * @return 変換された距離
		 */
		public int getIntDistance(Unit aUnit) {
			int distance = mDistanceOnMeter;
			switch (aUnit) {
			case MILE:
				// Example: a stored 5000 becomes round(5000 × 0.62137) = round(3106.85) = 3107;
				// KILOMETER returns the stored value unchanged.
				distance = Math.round(distance * TO_MILE_FROM_KM);
				break;
			case KILOMETER:
			default:
				break;
			}
			return distance;
		}

		/**
		 * 画面表示用の距離を取得する
		 *
		 * @param aUnit
		 *            指定単位
		 * @return 距離
		 */
		public String getDisplayDistance(Unit aUnit) {
			// The converted integer is formatted by LaptimeInfo, so display rules live there and
			// not here.
			return LaptimeInfo.toDisplayDistance(getIntDistance(aUnit));
		}

		/**
		 * 国旗画像IDを取得する
		 *
		 * @return 国旗リソースID
		 */
		public int getFlagResId() {
			return mFlagResId;
		}
	}
}
