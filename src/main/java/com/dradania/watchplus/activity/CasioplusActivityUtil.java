/*
 * Picks the home screen for a connected watch model and works out which city entry the UI should
 * show for a city that comes from the watch. startMainActivity chooses the target activity from
 * the DeviceType and sets its extras. isEdifice and isSheen sort types by the prefix of their enum
 * name. getDisplayCityInfo maps any city to one the app can select, and both residence-city
 * methods build on it, reading the city list and UTC city from CasioplusApplication.
 * getResidenceCityInfo also saves its pick through CasioplusUIPrefs so later calls reuse the
 * stored number.
 */
package com.dradania.watchplus.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dradania.gshockplus.application.CityInfo;
import com.dradania.gshockplus.application.CityInfo.CityType;
import com.dradania.gshockplus.application.DSTCityInfo;
import com.dradania.gshockplus.application.WatchInfo;
import com.dradania.gshockplus.ble.client.DstWatchStateValuesCreator;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.util.GshockplusUtil.DeviceType;
import com.dradania.gshockplus.util.Log;
import com.dradania.gshockplus.util.Log.Tag;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.edf.EdfEQB600HomeActivity;
import com.dradania.watchplus.activity.edf.EdfEQB700HomeActivity;
import com.dradania.watchplus.activity.edf.EdfTopActivity;
import com.dradania.watchplus.activity.edf.map.CityLocation;
import com.dradania.watchplus.activity.she.SheMainActivity;
import com.dradania.watchplus.application.CasioplusApplication;
import com.dradania.watchplus.application.CasioplusUIPrefs;

import java.util.Comparator;
import java.util.List;

public class CasioplusActivityUtil {
	private CasioplusActivityUtil() {
	}

	/**
	 * Plain return to the home screen: no message and not a new connection, so a model with a
	 * limited watch name never gets the nickname action.
	 */
	public static void startMainActivity(CasioplusActivityBase activity, DeviceType deviceType) {
		startMainActivity(activity, deviceType, null, false);
	}

	/**
	 * Builds an explicit intent for the screen that matches deviceType, tags it with the device
	 * type and starts it. A null type leads to MainActivity with the connection action and no
	 * message extra. The EQB_600 and EQB_700 checks must stay before isEdifice, because their
	 * names also start with CASIO_E and would otherwise open EdfTopActivity. Every type that
	 * isEdifice rejects falls to SheMainActivity, not only the types isSheen accepts.
	 */
	public static void startMainActivity(CasioplusActivityBase activity,
			DeviceType deviceType, String message, boolean newConnection) {
		Log.d(Tag.USER, "startMainActivity() deviceType=" + deviceType
				+ ", new=" + newConnection);

		Intent intent;
		boolean anim = true;
		if (deviceType == null) {
			intent = new Intent(activity, MainActivity.class);
			intent.setAction("com.dradania.watchplus.activity.she.action.CONNECTION");
		} else if (deviceType == DeviceType.CASIO_EQB_600) {
			intent = new Intent(activity, EdfEQB600HomeActivity.class);
			if (message != null) {
				intent.putExtra("message", message);
			}
		} else if (deviceType == DeviceType.CASIO_EQB_700) {
			intent = new Intent(activity, EdfEQB700HomeActivity.class);
			if (message != null) {
				intent.putExtra("message", message);
			}
		} else if (isEdifice(deviceType)) {
			intent = new Intent(activity, EdfTopActivity.class);
			if (message != null) {
				intent.putExtra("message", message);
			}
		} else {
			intent = new Intent(activity, SheMainActivity.class);
			// A new connection to a model with a limited watch name opens the nickname action
			// instead of the launch animation.
			if (newConnection && deviceType.isLimitedWatchName()) {
				intent.setAction("com.dradania.watchplus.activity.she.action.NICKNAME");
			} else {
				intent.putExtra("launch_anim", true);
			}
			if (message != null) {
				intent.putExtra("message", message);
			}
			anim = false;
		}

		activity.clearConnectedDeviceType();
		activity.putConnectedDeviceTypeExtra(intent, deviceType);
		// If the target is already in the task, the activities above it are closed instead of
		// stacking another copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// getComponent is non-null here because every branch builds the intent from an explicit
		// class.
		Log.d(Tag.USER, "startMainActivity() activity="
				+ intent.getComponent().getShortClassName());
		activity.startActivityUnMultiple(intent);

		if (anim) {
			activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		} else {
			activity.overridePendingTransition(0, 0);
		}
	}

	/**
	 * Tests the enum constant's name: CASIO_ECB_500 gives true, a SHEEN_ type gives false, and
	 * null gives false.
	 */
	public static boolean isEdifice(DeviceType deviceType) {
		if (deviceType == null) {
			return false;
		}
		return deviceType.toString().startsWith("CASIO_E");
	}

	public static boolean isSheen(DeviceType deviceType) {
		if (deviceType == null) {
			return false;
		}
		return deviceType.toString().startsWith("SHEEN_");
	}

	/**
	 * @return WatchInfo用のComparetor.<br>
	 *         IDが大きいものを「小さい」と判定する.
	 */
	public static Comparator<WatchInfo> getWatchInfoComparator() {
		return new Comparator<WatchInfo>() {
			@Override
			public int compare(WatchInfo lhs, WatchInfo rhs) {
				// Sorts by descending id: with ids 3 and 7, compare(3, 7) yields 7 - 3 = 4, so the
				// entry with id 7 comes first.
				return (int) (rhs.getId() - lhs.getId());
			}
		};
	}

	/**
	 * 表示用の{@link CityInfo}を取得する.
	 * 
	 * @param context
	 *            Context
	 * @param cityInfo
	 *            存在しない都市番号を持っt場合はある場合はニアリーを返すための{@link CityInfo}
	 * @param deviceType
	 *            時刻補正の際のDeviceTypeを指定する.
	 * @return 表示用の{@link CityInfo}
	 */
	public static CityInfo getDisplayCityInfo(Context context,
			CityInfo cityInfo, DeviceType deviceType) {
		// Resolution order: an app city is returned unchanged; otherwise the app city with the
		// same display name; otherwise a virtual city with the same time zone for deviceType;
		// otherwise the UTC city. cityInfo must not be null.
		if (cityInfo.getCityType() == CityType.WT_APP) {
			return cityInfo;
		}

		CasioplusApplication app = (CasioplusApplication) context
				.getApplicationContext();
		List<CityInfo> cityInfoList = app.getCityInfoList();
		CityInfo nearlyCityInfo = null;

		// ニアリー
		final String displayCityForApp = cityInfo.getDisplayCityForApp();
		if (!TextUtils.isEmpty(displayCityForApp)) {
			for (CityInfo ci : cityInfoList) {
				if (ci.getCityType() == CityType.WT_APP
						&& displayCityForApp.equals(ci.getDisplayCityForApp())) {
					nearlyCityInfo = ci;
					break;
				}
			}
		}

		// 仮想テーブルから同じ時差の場所を取得
		if (nearlyCityInfo == null) {
			// The first virtual city in list order wins if its offset, computed for the same
			// deviceType, equals this city's offset.
			final int time = cityInfo.getTimeZone(deviceType);
			for (CityInfo ci : cityInfoList) {
				if (CityLocation.isVirtualCity(ci.getCityNo())
						&& ci.getTimeZone(deviceType) == time) {
					nearlyCityInfo = ci;
					break;
				}
			}
		}

		if (nearlyCityInfo == null) {
			nearlyCityInfo = app.getUtcCityInfo();
		}

		return nearlyCityInfo;
	}

	/**
	 * @param service
	 *            Bluetooth接続サービス
	 * @param deviceType
	 *            接続中の機種
	 * @return スマートフォンアプリで選択可能な居住都市情報
	 */
	public static CityInfo getResidenceCityInfo(GattClientService service,
			DeviceType deviceType) {
		CasioplusApplication app = (CasioplusApplication) service.getApplicationContext();
		CityInfo utcCityInfo = app.getUtcCityInfo();

		// A non-negative number means a residence city was stored earlier. A negative one means
		// none has been stored yet, so it is derived from the watch's home-time city.
		int cityNo = CasioplusUIPrefs.getResidenceCityNo(service);
		if (cityNo >= 0) {
			List<CityInfo> cityInfoList = app.getCityInfoList();
			for (CityInfo info : cityInfoList) {
				// If the stored number matches no listed city, the loop ends, the UTC city is
				// returned and nothing is written back.
				if (info.getCityNo() == cityNo) {
					return info;
				}
			}
		} else {
			DSTCityInfo htDst = null;
			// CASIO_ECB_500 reads the home-time city through the 5427 method; every other type
			// uses the 5429 one.
			if (deviceType == DeviceType.CASIO_ECB_500) {
				htDst = DstWatchStateValuesCreator.getHTDSTCityInfoOn5427(service);
			} else {
				htDst = DstWatchStateValuesCreator.getHTDSTCityInfoOn5429(service);
			}
			if (htDst != null) {
				CityInfo htCityInfo = htDst.getCityInfo();
				CityInfo convertedCityInfo = CasioplusActivityUtil.getDisplayCityInfo(service, htCityInfo, deviceType);
				// The converted city is kept only if it is an app city and not a virtual one;
				// otherwise the UTC city stays.
				if (convertedCityInfo != null
						&& convertedCityInfo.getCityType() == CityType.WT_APP
						&& !CityLocation.isVirtualCity(convertedCityInfo.getCityNo())) {
					utcCityInfo = convertedCityInfo;
				}
			}
			// Storing the chosen number, UTC included, sends the next call into the stored-number
			// branch.
			CasioplusUIPrefs.setResidenceCityNo(service, utcCityInfo.getCityNo());
		}

		return utcCityInfo;
	}

	/**
	 * デモモード用のスマートフォンアプリ居住都市情報を作成する.<br>
	 * {@link #getResidenceCityInfo(GattClientService, DeviceType)}の
	 * 代替メソッド.
	 * 
	 * @param context
	 *            Context
	 * @return スマートフォンアプリで選択直列な居住都市情報
	 */
	public static CityInfo newResidenceCityInfoForDemoMode(Context context) {
		CasioplusApplication app = (CasioplusApplication) context.getApplicationContext();
		CityInfo utcCityInfo = app.getUtcCityInfo();
		
		CityInfo htCityInfo = DstWatchStateValuesCreator.getHTCityInfo(context);
		if (htCityInfo != null) {
			// A null deviceType is passed for time-zone matching, and unlike getResidenceCityInfo
			// the result is not stored in the preferences.
			CityInfo convertedCityInfo = CasioplusActivityUtil.getDisplayCityInfo(context, htCityInfo, null);
			if (convertedCityInfo != null
					&& convertedCityInfo.getCityType() == CityType.WT_APP
					&& !CityLocation.isVirtualCity(convertedCityInfo.getCityNo())) {
				utcCityInfo = convertedCityInfo;
			}
		}
		
		return utcCityInfo;
	}

	/**
	 * 
	 * @param context
	 *            Context
	 * @param cityInfo
	 * @param nullIfNotExist
	 *            都市の名称取得ができない場合にnullを返す. falseの場合
	 *            不明都市のリソースを返す
	 * @return 都市名
	 */
	public static String getDisplayCityForApp(Context context, CityInfo cityInfo,
			boolean nullIfNotExist) {
		// City number 65533 is checked first and always shows the generic unknown string, whatever
		// nullIfNotExist says.
		if (cityInfo.getCityNo() == 65533) {
			return context.getString(R.string.unknown);
		}
		
		final String displayCity = cityInfo.getDisplayCityForApp();
		if (TextUtils.isEmpty(displayCity)) {
			return nullIfNotExist ? null : context.getString(R.string.unknown_city);
		}
		return displayCity;
	}
}
