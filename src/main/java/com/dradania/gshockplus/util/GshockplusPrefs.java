package com.dradania.gshockplus.util;

import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.SharedPreferences;

import com.dradania.gshockplus.ble.common.BleConstants;
import com.dradania.gshockplus.gts.TimeCorrectInfo;
import com.dradania.gshockplus.location.CountryJudgmentServer;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Static accessors for the library's settings, kept in one private preferences file.
 * <p>
 * Every getter has a default for a setting that was never stored. The SNS keys
 * ("twitter_alert_setting" and so on) and the interval keys ("mail_interval",
 * "twitter_time_interval") are chosen by the callers; TwitterAlertServer listens to this file
 * through {@link #getSharedPreferences(Context)} for changes of them.
 * </p>
 */
public final class GshockplusPrefs {

	/** 設定ファイル名 */
	private static final String FILE_NAME = "GshockplusPrefs";

	private static final String KEY_AIR_DATA_SERVER_ACCESS_FAILED_COUNT = "air_data_server_access_failed_count";
	private static final String KEY_AIR_DATA_SERVER_ACCESS_TIME = "air_data_server_access_time";
	private static final String KEY_AIR_DATA_SERVER_LAST_ACCESS_TIME = "air_data_server_last_access_time";
	private static final String KEY_APP_CONTROL_APP_ID = "app_control_app_id";
	private static final String KEY_APP_CONTROL_NAME = "app_control_name";
	private static final String KEY_FIRST_TIME_BOOT_DATE = "first_time_boot_date";
	private static final String KEY_LAPTIME_SELECTED_DISPLAY_TYPE = "laptime_selected_display_type";
	private static final String KEY_LAPTIME_SELECTED_TAB = "laptime_selected_tab";
	private static final String KEY_LINK_LOSS_ALERT_LEVEL = "link_loss_alert_level";
	private static final String KEY_NAME_OF_APPLICATION = "name_of_application";
	private static final String KEY_PHONE_FINDER_SOUND_NAME = "phone_finder_sound_name";
	private static final String KEY_PHONE_FINDER_VOLUME = "phone_finder_volume";
	private static final String KEY_PRIVACY_SETTING_VERSION = "privacy_setting_version";
	private static final String KEY_PRIVACY_SETTING_ANSWERED = "privacy_setting_answered";
	private static final String KEY_PRIVACY_SETTING_MANDATORY = "privacy_setting_mandatory";
	private static final String KEY_PRIVACY_SETTING_OPTION_GOOGLE_ANALYTICS = "privacy_setting_option_google_analytics";
	private static final String KEY_PRIVACY_SETTING_OPTION_ADOBE_ANALYTICS = "privacy_setting_option_adobe_analytics";
	private static final String KEY_SCAN_MODE = "scan_mode";
	private static final String KEY_USE_AUTO_CONNECT = "use_auto_connect";
	private static final String KEY_AUTO_UPDATE_CONNECT_MODE = "auto_update_connect_mode";
	private static final String KEY_SOFTBANK_MAIL_NEWEST_DATE = "softbank_mail_newest_date";
	private static final String KEY_STOPWATCH_UNIT = "stopwatch_unit";
	private static final String KEY_USE_TEST_COUNTRY_CODE = "use_test_country_code";
	private static final String KEY_TEST_COUNTRY_CODE = "test_country_code";
	private static final String KEY_TWEETS_CHECKED_AT_TIME = "tweets_checked_at_time";
	private static final String KEY_AU_MAIL_ALERT = "au_mail_alert_notification";
	private static final String KEY_DOCOMO_MAIL_ALERT = "docomo_mail_alert_notification";
	private static final String KEY_INCOMING_MAIL_ALERT = "incoming_mail_alert_notification";
	private static final String KEY_MAIL_FILTERING_CONTACTS = "mail_filtering_contacts";
	private static final String KEY_SMS_ALERT = "sms_alert_notification";
	private static final String KEY_SOFTBANK_MAIL_ALERT = "softbank_mail_alert_notification";
	private static final String KEY_GLOBAL_TIME_SYNC = "global_time_sync";
	private static final String KEY_GLOBAL_TIME_SYNC_TEST = "global_time_sync_test";
	private static final String KEY_UPDATE_TIMEZONE_DATA = "update_timezone_data";

	/** Interval in minutes used until one is chosen; IntervalActivity knows only 5, 10 and 15. */
	private static final int DEFAULT_INTERVAL_MINUTES = 15;
	/** Phone finder volume on the 0 to 1000 scale of the volume seek bar: full volume. */
	private static final int DEFAULT_PHONE_FINDER_VOLUME = 1000;
	/** Scan mode until one is chosen in the Bluetooth API menu. */
	private static final int DEFAULT_SCAN_MODE = ScanSettings.SCAN_MODE_BALANCED;
	/** Text stored by the stopwatch for miles (CircuitLoader.Unit.MILE.toString()). */
	private static final String STOPWATCH_UNIT_MILE = "mi";

	/**
	 * Unit of the speed shown on the watch.
	 */
	public enum SpeedUnit {
		/** km/h */
		KILOMETERS_PER_HOUR,
		/** mph */
		MILES_PER_HOUR
	}

	/**
	 * インスタンス生成禁止
	 */
	private GshockplusPrefs() {
	}

	/**
	 * Gives the preferences file that holds every setting of this class.
	 * @param aContext コンテキスト
	 * @return the shared preferences
	 */
	public static SharedPreferences getSharedPreferences(Context aContext) {
		return aContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	private static SharedPreferences.Editor getEditor(Context aContext) {
		return getSharedPreferences(aContext).edit();
	}

	private static boolean getBoolean(Context aContext, String aKey, boolean aDefault) {
		return getSharedPreferences(aContext).getBoolean(aKey, aDefault);
	}

	private static void putBoolean(Context aContext, String aKey, boolean aValue) {
		Log.d(Log.Tag.FILE, "GshockplusPrefs " + aKey + "=" + aValue);
		getEditor(aContext).putBoolean(aKey, aValue).apply();
	}

	private static void putInt(Context aContext, String aKey, int aValue) {
		Log.d(Log.Tag.FILE, "GshockplusPrefs " + aKey + "=" + aValue);
		getEditor(aContext).putInt(aKey, aValue).apply();
	}

	private static void putLong(Context aContext, String aKey, long aValue) {
		Log.d(Log.Tag.FILE, "GshockplusPrefs " + aKey + "=" + aValue);
		getEditor(aContext).putLong(aKey, aValue).apply();
	}

	private static void putString(Context aContext, String aKey, String aValue) {
		Log.d(Log.Tag.FILE, "GshockplusPrefs " + aKey + "=" + aValue);
		getEditor(aContext).putString(aKey, aValue).apply();
	}

	/**
	 * Removes every stored setting (privacy reset); each getter then gives its default again.
	 * @param aContext コンテキスト
	 */
	public static void deleteAllData(Context aContext) {
		getEditor(aContext).clear().commit();
	}

	// ---- air data (DST data server) ----

	/**
	 * @param aContext コンテキスト
	 * @return failed accesses since the last success; 0 if none
	 */
	public static int getAirDataServerAccessFailedCount(Context aContext) {
		return getSharedPreferences(aContext).getInt(KEY_AIR_DATA_SERVER_ACCESS_FAILED_COUNT, 0);
	}

	/**
	 * @param aContext コンテキスト
	 * @param aCount failed accesses since the last success
	 */
	public static void setAirDataServerAccessFailedCount(Context aContext, int aCount) {
		putInt(aContext, KEY_AIR_DATA_SERVER_ACCESS_FAILED_COUNT, aCount);
	}

	/**
	 * @param aContext コンテキスト
	 * @return the monthly access slot in seconds from the start of a month; 0 if not chosen yet
	 */
	public static int getAirDataServerAccessTime(Context aContext) {
		return getSharedPreferences(aContext).getInt(KEY_AIR_DATA_SERVER_ACCESS_TIME, 0);
	}

	/**
	 * @param aContext コンテキスト
	 * @param aTime the monthly access slot in seconds from the start of a month
	 */
	public static void setAirDataServerAccessTime(Context aContext, int aTime) {
		putInt(aContext, KEY_AIR_DATA_SERVER_ACCESS_TIME, aTime);
	}

	/**
	 * @param aContext コンテキスト
	 * @return device time (ms) of the last access; 0 if never accessed
	 */
	public static long getAirDataServerLastAccessTime(Context aContext) {
		return getSharedPreferences(aContext).getLong(KEY_AIR_DATA_SERVER_LAST_ACCESS_TIME, 0L);
	}

	/**
	 * @param aContext コンテキスト
	 * @param aTimeMillis device time (ms) of the last access
	 */
	public static void setAirDataServerLastAccessTime(Context aContext, long aTimeMillis) {
		putLong(aContext, KEY_AIR_DATA_SERVER_LAST_ACCESS_TIME, aTimeMillis);
	}

	// ---- app control ----

	/**
	 * @param aContext コンテキスト
	 * @return package of the app the watch's buttons control; null if none
	 */
	public static String getAppControlAppId(Context aContext) {
		return getSharedPreferences(aContext).getString(KEY_APP_CONTROL_APP_ID, null);
	}

	/**
	 * @param aContext コンテキスト
	 * @return display name of the app the watch's buttons control; null if none
	 */
	public static String getAppControlName(Context aContext) {
		return getSharedPreferences(aContext).getString(KEY_APP_CONTROL_NAME, null);
	}

	/**
	 * Stores the app the watch's buttons control. Both values are stored together, so a null
	 * app id clears a previous one.
	 * @param aContext コンテキスト
	 * @param aAppId package name, or null
	 * @param aName display name, or null
	 */
	public static void setAppControlName(Context aContext, String aAppId, String aName) {
		Log.d(Log.Tag.FILE, "GshockplusPrefs setAppControlName appId=" + aAppId + ", name=" + aName);
		getEditor(aContext).putString(KEY_APP_CONTROL_APP_ID, aAppId)
				.putString(KEY_APP_CONTROL_NAME, aName).apply();
	}

	/**
	 * @param aContext コンテキスト
	 * @return the name this app writes to the watch as its own; "" before it is first written
	 */
	public static String getNameOfApplication(Context aContext) {
		return getSharedPreferences(aContext).getString(KEY_NAME_OF_APPLICATION, "");
	}

	/**
	 * @param aContext コンテキスト
	 * @param aName the name this app writes to the watch as its own
	 */
	public static void setNameOfApplication(Context aContext, String aName) {
		putString(aContext, KEY_NAME_OF_APPLICATION, aName);
	}

	// ---- analytics ----

	/**
	 * Gives the date and time (UTC, "yyyy-MM-dd HH:mm:ss") this was first asked for, which is
	 * taken as the app's first start. The first call stores it.
	 * @param aContext コンテキスト
	 * @return the first start date
	 */
	public static String getFirstTimeBootDate(Context aContext) {
		final SharedPreferences prefs = getSharedPreferences(aContext);
		String date = prefs.getString(KEY_FIRST_TIME_BOOT_DATE, null);
		if (date == null) {
			final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			format.setTimeZone(TimeCorrectInfo.getCommonTimeZoneUTC());
			date = format.format(TimeCorrectInfo.getCommonDate(
					TimeCorrectInfo.getInstance().currentTimeMillis()));
			prefs.edit().putString(KEY_FIRST_TIME_BOOT_DATE, date).apply();
		}
		return date;
	}

	// ---- intervals and SNS ----

	/**
	 * @param aContext コンテキスト
	 * @param aKey the caller's key, "mail_interval" or "twitter_time_interval"
	 * @return the check interval in minutes; 15 until one is chosen
	 */
	public static int getInterval(Context aContext, String aKey) {
		return getSharedPreferences(aContext).getInt(aKey, DEFAULT_INTERVAL_MINUTES);
	}

	/**
	 * @param aContext コンテキスト
	 * @param aKey the caller's key, "mail_interval" or "twitter_time_interval"
	 * @param aMinutes the check interval in minutes
	 */
	public static void setInterval(Context aContext, String aKey, int aMinutes) {
		putInt(aContext, aKey, aMinutes);
	}

	/**
	 * @param aContext コンテキスト
	 * @param aKey "twitter_alert_setting"
	 * @return whether SNS alerts are on; off until switched on
	 */
	public static boolean getSnsAlertSetting(Context aContext, String aKey) {
		return getBoolean(aContext, aKey, false);
	}

	/**
	 * @param aContext コンテキスト
	 * @param aKey "twitter_mention_setting"
	 * @return whether mentions raise an alert; on until switched off
	 */
	public static boolean getSnsMentionSetting(Context aContext, String aKey) {
		return getBoolean(aContext, aKey, true);
	}

	/**
	 * @param aContext コンテキスト
	 * @param aKey "twitter_timeline_update_setting"
	 * @return whether timeline updates raise an alert; off until switched on
	 */
	public static boolean getSnsTimelineUpdateSetting(Context aContext, String aKey) {
		return getBoolean(aContext, aKey, false);
	}

	/**
	 * @param aContext コンテキスト
	 * @return corrected time (ms) of the last tweet alert; 0 if none
	 */
	public static long getTweetsCheckedAtTime(Context aContext) {
		return getSharedPreferences(aContext).getLong(KEY_TWEETS_CHECKED_AT_TIME, 0L);
	}

	/**
	 * @param aContext コンテキスト
	 * @param aTimeMillis corrected time (ms) of the last tweet alert
	 */
	public static void setTweetsCheckedAtTime(Context aContext, long aTimeMillis) {
		putLong(aContext, KEY_TWEETS_CHECKED_AT_TIME, aTimeMillis);
	}

	// ---- laptime and stopwatch ----

	/**
	 * @param aContext コンテキスト
	 * @return "lap" or "split"; null until chosen (the callers then show laps)
	 */
	public static String getLaptimeSelectedDisplayType(Context aContext) {
		return getSharedPreferences(aContext).getString(KEY_LAPTIME_SELECTED_DISPLAY_TYPE, null);
	}

	/**
	 * @param aContext コンテキスト
	 * @param aType "lap" or "split"
	 */
	public static void setLaptimeSelectedDisplayType(Context aContext, String aType) {
		putString(aContext, KEY_LAPTIME_SELECTED_DISPLAY_TYPE, aType);
	}

	/**
	 * @param aContext コンテキスト
	 * @return the sort tab of the lap log detail; null until chosen (the caller then uses "lap")
	 */
	public static String getLaptimeSelectedTab(Context aContext) {
		return getSharedPreferences(aContext).getString(KEY_LAPTIME_SELECTED_TAB, null);
	}

	/**
	 * @param aContext コンテキスト
	 * @param aTab the sort tab of the lap log detail
	 */
	public static void setLaptimeSelectedTab(Context aContext, String aTab) {
		putString(aContext, KEY_LAPTIME_SELECTED_TAB, aTab);
	}

	/**
	 * @param aContext コンテキスト
	 * @return the stopwatch distance unit text ("km" or "mi"); null until chosen (kilometres)
	 */
	public static String getStopwatchUnit(Context aContext) {
		return getSharedPreferences(aContext).getString(KEY_STOPWATCH_UNIT, null);
	}

	/**
	 * @param aContext コンテキスト
	 * @param aUnit the stopwatch distance unit text ("km" or "mi")
	 */
	public static void setStopwatchUnit(Context aContext, String aUnit) {
		putString(aContext, KEY_STOPWATCH_UNIT, aUnit);
	}

	/**
	 * The speed unit follows the stopwatch's distance unit: miles give mph, anything else km/h.
	 * @param aContext コンテキスト
	 * @return the speed unit
	 */
	public static SpeedUnit getSpeedUnit(Context aContext) {
		return STOPWATCH_UNIT_MILE.equals(getStopwatchUnit(aContext))
				? SpeedUnit.MILES_PER_HOUR : SpeedUnit.KILOMETERS_PER_HOUR;
	}

	// ---- link loss and phone finder ----

	/**
	 * @param aContext コンテキスト
	 * @return the alert the watch gives when the link is lost; HIGH_ALERT until chosen
	 */
	public static BleConstants.AlertLevel getLinkLossAlertLevel(Context aContext) {
		final String name = getSharedPreferences(aContext).getString(KEY_LINK_LOSS_ALERT_LEVEL, null);
		for (BleConstants.AlertLevel level : BleConstants.AlertLevel.values()) {
			if (level.name().equals(name)) {
				return level;
			}
		}
		return BleConstants.AlertLevel.HIGH_ALERT;
	}

	/**
	 * @param aContext コンテキスト
	 * @param aLevel the alert the watch gives when the link is lost
	 */
	public static void setLinkLossAlertLevel(Context aContext, BleConstants.AlertLevel aLevel) {
		putString(aContext, KEY_LINK_LOSS_ALERT_LEVEL, aLevel == null ? null : aLevel.name());
	}

	/**
	 * @param aContext コンテキスト
	 * @return the phone finder sound: an asset file name or a content URI; null until chosen
	 *         (the configured default sound)
	 */
	public static String getPhoneFinderSoundName(Context aContext) {
		return getSharedPreferences(aContext).getString(KEY_PHONE_FINDER_SOUND_NAME, null);
	}

	/**
	 * @param aContext コンテキスト
	 * @param aSoundName an asset file name or a content URI
	 */
	public static void setPhoneFinderSoundName(Context aContext, String aSoundName) {
		putString(aContext, KEY_PHONE_FINDER_SOUND_NAME, aSoundName);
	}

	/**
	 * @param aContext コンテキスト
	 * @return the phone finder volume, 0 to 1000; 1000 until chosen
	 */
	public static int getPhoneFinderVolume(Context aContext) {
		return getSharedPreferences(aContext).getInt(KEY_PHONE_FINDER_VOLUME, DEFAULT_PHONE_FINDER_VOLUME);
	}

	/**
	 * @param aContext コンテキスト
	 * @param aVolume the phone finder volume, 0 to 1000
	 */
	public static void setPhoneFinderVolume(Context aContext, int aVolume) {
		putInt(aContext, KEY_PHONE_FINDER_VOLUME, aVolume);
	}

	// ---- privacy ----

	/**
	 * @param aContext コンテキスト
	 * @return the privacy notice version last answered; 0 if none
	 */
	public static int getPrivacySettingVersion(Context aContext) {
		return getSharedPreferences(aContext).getInt(KEY_PRIVACY_SETTING_VERSION, 0);
	}

	/**
	 * @param aContext コンテキスト
	 * @param aVersion the privacy notice version
	 */
	public static void setPrivacySettingVersion(Context aContext, int aVersion) {
		putInt(aContext, KEY_PRIVACY_SETTING_VERSION, aVersion);
	}

	/**
	 * @param aContext コンテキスト
	 * @return whether the privacy notice has been answered; false until it is
	 */
	public static boolean isPrivacySettingAnswered(Context aContext) {
		return getBoolean(aContext, KEY_PRIVACY_SETTING_ANSWERED, false);
	}

	/**
	 * @param aContext コンテキスト
	 * @param aAnswered whether the privacy notice has been answered
	 */
	public static void setPrivacySettingAnswered(Context aContext, boolean aAnswered) {
		putBoolean(aContext, KEY_PRIVACY_SETTING_ANSWERED, aAnswered);
	}

	/**
	 * @param aContext コンテキスト
	 * @param aDefault value when never answered
	 * @return whether the mandatory items are allowed
	 */
	public static boolean isEnablePrivacySettingMandatory(Context aContext, boolean aDefault) {
		return getBoolean(aContext, KEY_PRIVACY_SETTING_MANDATORY, aDefault);
	}

	/**
	 * @param aContext コンテキスト
	 * @param aEnabled whether the mandatory items are allowed
	 */
	public static void setEnablePrivacySettingMandatory(Context aContext, boolean aEnabled) {
		putBoolean(aContext, KEY_PRIVACY_SETTING_MANDATORY, aEnabled);
	}

	/**
	 * @param aContext コンテキスト
	 * @param aDefault value when never answered
	 * @return whether the optional Google Analytics item is allowed
	 */
	public static boolean isEnablePrivacySettingOptionGoogleAnalytics(Context aContext, boolean aDefault) {
		return getBoolean(aContext, KEY_PRIVACY_SETTING_OPTION_GOOGLE_ANALYTICS, aDefault);
	}

	/**
	 * @param aContext コンテキスト
	 * @param aEnabled whether the optional Google Analytics item is allowed
	 */
	public static void setEnablePrivacySettingOptionGoogleAnalytics(Context aContext, boolean aEnabled) {
		putBoolean(aContext, KEY_PRIVACY_SETTING_OPTION_GOOGLE_ANALYTICS, aEnabled);
	}

	/**
	 * @param aContext コンテキスト
	 * @param aDefault value when never answered
	 * @return whether the optional Adobe Analytics item is allowed
	 */
	public static boolean isEnablePrivacySettingOptionAdobeAnalytics(Context aContext, boolean aDefault) {
		return getBoolean(aContext, KEY_PRIVACY_SETTING_OPTION_ADOBE_ANALYTICS, aDefault);
	}

	/**
	 * @param aContext コンテキスト
	 * @param aEnabled whether the optional Adobe Analytics item is allowed
	 */
	public static void setEnablePrivacySettingOptionAdobeAnalytics(Context aContext, boolean aEnabled) {
		putBoolean(aContext, KEY_PRIVACY_SETTING_OPTION_ADOBE_ANALYTICS, aEnabled);
	}

	// ---- Bluetooth API ----

	/**
	 * @param aContext コンテキスト
	 * @return -2 for the legacy scan, otherwise a ScanSettings.SCAN_MODE_* value; BALANCED until
	 *         chosen
	 */
	public static int getScanMode(Context aContext) {
		return getSharedPreferences(aContext).getInt(KEY_SCAN_MODE, DEFAULT_SCAN_MODE);
	}

	/**
	 * @param aContext コンテキスト
	 * @param aScanMode -2 for the legacy scan, otherwise a ScanSettings.SCAN_MODE_* value
	 */
	public static void setScanMode(Context aContext, int aScanMode) {
		putInt(aContext, KEY_SCAN_MODE, aScanMode);
	}

	/**
	 * @param aContext コンテキスト
	 * @return true to connect with the system's auto connect, false to connect from a scan; true
	 *         until chosen
	 */
	public static boolean isUseAutoConnect(Context aContext) {
		return getBoolean(aContext, KEY_USE_AUTO_CONNECT, true);
	}

	/**
	 * @param aContext コンテキスト
	 * @param aUse true to connect with the system's auto connect, false to connect from a scan
	 */
	public static void setUseAutoConnect(Context aContext, boolean aUse) {
		putBoolean(aContext, KEY_USE_AUTO_CONNECT, aUse);
	}

	/**
	 * @param aContext コンテキスト
	 * @return whether the connect mode may be switched automatically; true until chosen
	 */
	public static boolean isEnableAutoUpdateConnectMode(Context aContext) {
		return getBoolean(aContext, KEY_AUTO_UPDATE_CONNECT_MODE, true);
	}

	/**
	 * @param aContext コンテキスト
	 * @param aEnabled whether the connect mode may be switched automatically
	 */
	public static void setEnableAutoUpdateConnectMode(Context aContext, boolean aEnabled) {
		putBoolean(aContext, KEY_AUTO_UPDATE_CONNECT_MODE, aEnabled);
	}

	/**
	 * Puts the scan mode, the connect mode and the automatic connect mode switch back to their
	 * defaults.
	 * @param aContext コンテキスト
	 */
	public static void resetBluetoothApiSettings(Context aContext) {
		Log.d(Log.Tag.FILE, "GshockplusPrefs resetBluetoothApiSettings");
		getEditor(aContext).remove(KEY_SCAN_MODE).remove(KEY_USE_AUTO_CONNECT)
				.remove(KEY_AUTO_UPDATE_CONNECT_MODE).apply();
	}

	// ---- mail ----

	/**
	 * @param aContext コンテキスト
	 * @return time stamp of the newest SoftBank mail already reported; 0 if none
	 */
	public static long getSoftBankMailNewestDate(Context aContext) {
		return getSharedPreferences(aContext).getLong(KEY_SOFTBANK_MAIL_NEWEST_DATE, 0L);
	}

	/**
	 * @param aContext コンテキスト
	 * @param aDate time stamp of the newest SoftBank mail reported
	 */
	public static void setSoftBankMailNewestDate(Context aContext, long aDate) {
		putLong(aContext, KEY_SOFTBANK_MAIL_NEWEST_DATE, aDate);
	}

	/**
	 * @param aContext コンテキスト
	 * @return whether new mail alerts are on at all; off until switched on
	 */
	public static boolean isEnabledIncomingMailAlertNotification(Context aContext) {
		return getBoolean(aContext, KEY_INCOMING_MAIL_ALERT, false);
	}

	/**
	 * @param aContext コンテキスト
	 * @param aEnabled whether new mail alerts are on at all
	 */
	public static void setEnabledIncomingMailAlertNotification(Context aContext, boolean aEnabled) {
		putBoolean(aContext, KEY_INCOMING_MAIL_ALERT, aEnabled);
	}

	/**
	 * @param aContext コンテキスト
	 * @return whether only mail from contacts is reported; off until switched on
	 */
	public static boolean isEnabledMailFilteringContacts(Context aContext) {
		return getBoolean(aContext, KEY_MAIL_FILTERING_CONTACTS, false);
	}

	/**
	 * @param aContext コンテキスト
	 * @param aEnabled whether only mail from contacts is reported
	 */
	public static void setEnabledMailFilteringContacts(Context aContext, boolean aEnabled) {
		putBoolean(aContext, KEY_MAIL_FILTERING_CONTACTS, aEnabled);
	}

	/**
	 * @param aContext コンテキスト
	 * @return whether SMS alerts are on; off until switched on
	 */
	public static boolean isEnabledSmsAlertNotification(Context aContext) {
		return getBoolean(aContext, KEY_SMS_ALERT, false);
	}

	/**
	 * @param aContext コンテキスト
	 * @param aEnabled whether SMS alerts are on
	 */
	public static void setEnabledSmsAlertNotification(Context aContext, boolean aEnabled) {
		putBoolean(aContext, KEY_SMS_ALERT, aEnabled);
	}

	/**
	 * @param aContext コンテキスト
	 * @return whether au mail alerts are on; off until switched on
	 */
	public static boolean isEnabledAuMailAlertNotification(Context aContext) {
		return getBoolean(aContext, KEY_AU_MAIL_ALERT, false);
	}

	/**
	 * @param aContext コンテキスト
	 * @param aEnabled whether au mail alerts are on
	 */
	public static void setEnabledAuMailAlertNotification(Context aContext, boolean aEnabled) {
		putBoolean(aContext, KEY_AU_MAIL_ALERT, aEnabled);
	}

	/**
	 * @param aContext コンテキスト
	 * @return whether docomo mail alerts are on; off until switched on
	 */
	public static boolean isEnabledDocomoMailAlertNotification(Context aContext) {
		return getBoolean(aContext, KEY_DOCOMO_MAIL_ALERT, false);
	}

	/**
	 * @param aContext コンテキスト
	 * @param aEnabled whether docomo mail alerts are on
	 */
	public static void setEnabledDocomoMailAlertNotification(Context aContext, boolean aEnabled) {
		putBoolean(aContext, KEY_DOCOMO_MAIL_ALERT, aEnabled);
	}

	/**
	 * @param aContext コンテキスト
	 * @return whether SoftBank mail alerts are on; off until switched on
	 */
	public static boolean isEnabledSoftBankMailAlertNotification(Context aContext) {
		return getBoolean(aContext, KEY_SOFTBANK_MAIL_ALERT, false);
	}

	/**
	 * @param aContext コンテキスト
	 * @param aEnabled whether SoftBank mail alerts are on
	 */
	public static void setEnabledSoftBankMailAlertNotification(Context aContext, boolean aEnabled) {
		putBoolean(aContext, KEY_SOFTBANK_MAIL_ALERT, aEnabled);
	}

	// ---- time sync and time zone data ----

	/**
	 * @param aContext コンテキスト
	 * @return whether the app clock is corrected by the accurate (network) time; off until
	 *         switched on
	 */
	public static boolean isGlobalTimeSyncEnabled(Context aContext) {
		return getBoolean(aContext, KEY_GLOBAL_TIME_SYNC, false);
	}

	/**
	 * @param aContext コンテキスト
	 * @param aEnabled whether the app clock is corrected by the accurate (network) time
	 */
	public static void setGlobalTimeSyncEnabled(Context aContext, boolean aEnabled) {
		putBoolean(aContext, KEY_GLOBAL_TIME_SYNC, aEnabled);
	}

	/**
	 * @param aContext コンテキスト
	 * @return whether the time sync test mode is on; off until switched on
	 */
	public static boolean isGlobalTimeSyncTestEnabled(Context aContext) {
		return getBoolean(aContext, KEY_GLOBAL_TIME_SYNC_TEST, false);
	}

	/**
	 * @param aContext コンテキスト
	 * @param aEnabled whether the time sync test mode is on
	 */
	public static void setGlobalTimeSyncTestEnabled(Context aContext, boolean aEnabled) {
		putBoolean(aContext, KEY_GLOBAL_TIME_SYNC_TEST, aEnabled);
	}

	/**
	 * @param aContext コンテキスト
	 * @return whether the watch's time zone (DST) data may be updated during a pairing
	 *         connection; off until switched on (the watch is then asked to reconnect)
	 */
	public static boolean isUpdateTimezoneDataEnabled(Context aContext) {
		return getBoolean(aContext, KEY_UPDATE_TIMEZONE_DATA, false);
	}

	/**
	 * @param aContext コンテキスト
	 * @param aEnabled whether the watch's time zone data may be updated during pairing
	 */
	public static void setUpdateTimezoneDataEnabled(Context aContext, boolean aEnabled) {
		putBoolean(aContext, KEY_UPDATE_TIMEZONE_DATA, aEnabled);
	}

	// ---- country judgment test ----

	/**
	 * @param aContext コンテキスト
	 * @return whether the test country replaces the judged one; off until switched on
	 */
	public static boolean isUseTestCountryCode(Context aContext) {
		return getBoolean(aContext, KEY_USE_TEST_COUNTRY_CODE, false);
	}

	/**
	 * @param aContext コンテキスト
	 * @param aUse whether the test country replaces the judged one
	 */
	public static void setUseTestCountryCode(Context aContext, boolean aUse) {
		putBoolean(aContext, KEY_USE_TEST_COUNTRY_CODE, aUse);
	}

	/**
	 * @param aContext コンテキスト
	 * @return the test country; CN until chosen
	 */
	public static CountryJudgmentServer.CountryType getTestCountryCode(Context aContext) {
		final String name = getSharedPreferences(aContext).getString(KEY_TEST_COUNTRY_CODE, null);
		for (CountryJudgmentServer.CountryType type : CountryJudgmentServer.CountryType.values()) {
			if (type.name().equals(name)) {
				return type;
			}
		}
		return CountryJudgmentServer.CountryType.CN;
	}

	/**
	 * @param aContext コンテキスト
	 * @param aType the test country
	 */
	public static void setTestCountryCode(Context aContext, CountryJudgmentServer.CountryType aType) {
		putString(aContext, KEY_TEST_COUNTRY_CODE, aType == null ? null : aType.name());
	}
}
