/*
 * Sends usage data to Google Analytics through one Tracker and, when enabled at init, to Adobe
 * Analytics through its mobile SDK. init must run before any Google send, since mTracker stays
 * null until then. Each send rechecks PrivacySettings at call time. Tracker use is serialized on
 * mLockObject, so init and sends can come from different threads. Adobe actions go out only when
 * Adobe was enabled at init, the action's own flag is set and the privacy setting allows it.
 */
package com.dradania.gshockplus.analytics;

import android.content.Context;
import android.location.Location;

import com.adobe.mobile.Config;
import com.adobe.mobile.MobilePrivacyStatus;
import com.dradania.gshockplus.application.PrivacySettings;
import com.dradania.gshockplus.gts.TimeCorrectInfo;
import com.dradania.gshockplus.util.Log;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Google Analytics and Adobe Analytics.
 */
public final class Analytics {

    /** Use to timestamp format */
    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
    static {
        // The shared formatter is pinned to UTC, so getDateString gives the same text for one
        // instant on any device.
        SDF.setTimeZone(TimeCorrectInfo.getCommonTimeZoneUTC());
    }

    /** Context */
    private final Context mContext;

    /** Google Tracker */
    private Tracker mTracker = null;
    /** 排他制御用 */
    private final Object mLockObject = new Object();

    /** Is enable Adobe Analytics. */
    private boolean mEnableAdobe = false;

    /**
     * Category
     */
    public enum Category {

        /** Watch */
        WATCH("watch"),
        /** Connetion status */
        CONNECTION_STATUS("connection_status");

        private final String mValue;

        private Category(String aValue) {
            mValue = aValue;
        }

        /**
         * The string sent as the Google Analytics event category.
         */
        String getValue() {
            return mValue;
        }
    }

    /**
     * Action
     */
    public enum Action {

        /** Connect. */
        CONNECT("connect"),
        /** Time adjust. */
        TIME_ADJUST("time_adjust");

        private final String mValue;

        private Action(String aValue) {
            mValue = aValue;
        }

        /**
         * The string sent as the Google Analytics event action.
         */
        String getValue() {
            return mValue;
        }
    }

    /**
     * Action of Adobe Analytics.
     */
    public enum AdobeAction {

        /** Connect. */
        BLE_CONNECT("casiowatch.BLEConnect", false),
        /** Go to foreground. */
        APP_FOREGROUND("casiowatch.AppForeground", false),
        /** Start the screen. */
        SCREEN("casiowatch.Screen", false),
        /** Send app version. */
        APP_VERSION("casiowatch.AppVersion", false),
        /** Send watch data. */
        WATCH_DATA("casiowatch.WatchData", false),
        /** Send location. */
        LOCATION("casiowatch.Location", true);

        private final String mValue;
        private final boolean mIsEnable;

        /**
         * Only LOCATION is built with isEnable true. For every other action, SCREEN from
         * sendScreenTracker included, sendAdobeTrackAction only logs.
         */
        private AdobeAction(String aValue, boolean aIsEnable) {
            mValue = aValue;
            mIsEnable = aIsEnable;
        }

        String getValue() {
            return mValue;
        }

        boolean isEnable() {
            return mIsEnable;
        }
    }

    /**
     * Constructor.
     * 
     * @param aContext
     *            Context
     */
    public Analytics(Context aContext) {

        mContext = aContext;
    }

    /**
     * Init tracker.
     * 
     * @param aReourceId
     *            Id of analytics
     * @param aEnableAdobe
     *            Whether Adobe Analytics is enabled
     */
    public void init(int aReourceId, boolean aEnableAdobe) {

        synchronized (mLockObject) {

            // Calling init again replaces the tracker and the Adobe flag under the same lock.
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(mContext);
            mTracker = analytics.newTracker(aReourceId);
            mTracker.enableAdvertisingIdCollection(true);

            mEnableAdobe = aEnableAdobe;

            if (mEnableAdobe) {
                // The Adobe SDK is set up only when enabled, and it gets the application context
                // rather than the context passed in.
                Config.setContext(mContext.getApplicationContext());
                Config.setDebugLogging(false);

                // for debug
                Config.registerAdobeDataCallback(new Config.AdobeDataCallback() {
                    @Override
                    public void call(Config.MobileDataEvent aEvent, Map<String, Object> aValue) {
                        Log.d(Log.Tag.OTHER, "Adobe analytics callback. event=" + aEvent + ", map=" + aValue);
                    }
                });
            }
        }
    }

    private boolean isEnableSendGoogleAnalytics() {
        // Read on every send, so a privacy change applies from the next hit without calling init
        // again.
        return PrivacySettings.isEnableSendGoogleAnalytics(mContext);
    }

    private boolean isEnableSendAdobeAnalytics() {
        return PrivacySettings.isEnableSendAdobeAnalytics(mContext);
    }

    /**
     * Send Screen event.
     * 
     * @param aScreen
     *            Screen infomation
     */
    public void sendScreenTracker(IScreenType aScreen) {

        // aScreen must not be null. A null screen name skips both Google and Adobe.
        String screenName = aScreen.getValue();

        synchronized (mLockObject) {

            Log.d(Log.Tag.OTHER, "sendScreenTracker() debug=false, value=" + screenName);

            if ((screenName != null) && isEnableSendGoogleAnalytics()) {

                mTracker.setScreenName(screenName);
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
        }

        // The Adobe path runs outside this lock, and sendAdobeTrackAction takes mLockObject
        // itself.
        if (screenName != null) {

            final Map<String, Object> value = new HashMap<String, Object>();
            value.put("Screen", screenName);
            sendAdobeTrackAction(Analytics.AdobeAction.SCREEN, value);
        }
    }

    /**
     * Send Event.
     * 
     * @param aCategory
     *            Category
     * @param aAction
     *            Action
     * @param aLabel
     *            Label
     */
    public void sendEventTracker(Category aCategory, Action aAction, String aLabel) {

        String category = aCategory.getValue();
        String action = aAction.getValue();

        synchronized (mLockObject) {

            Log.d(Log.Tag.OTHER, "sendEventTracker() debug=false, category=" + category + ", action=" + action
                    + ". label=" + aLabel);

            if (isEnableSendGoogleAnalytics()) {

                // Category and action come from the enums' fixed strings, and the label is passed
                // through as given.
                mTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(aLabel)
                        .build());
            }
        }
    }

    /**
     * Send Event.
     * 
     * @param aCategory
     *            Category
     * @param aAction
     *            Action
     * @param aLabel
     *            Label
     */
    public void sendEventTracker(Category aCategory, String aAction, String aLabel) {

        // Same as above, but the action is a free-form string for actions not listed in Action.
        String category = aCategory.getValue();
        String action = aAction;

        synchronized (mLockObject) {

            Log.d(Log.Tag.OTHER, "sendEventTracker() debug=false, category=" + category + ", action=" + action
                    + ". label=" + aLabel);

            if (isEnableSendGoogleAnalytics()) {

                mTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(aLabel)
                        .build());
            }
        }
    }

    /**
     * Send Event.
     * 
     * @param aCategory
     *            Category
     * @param aAction
     *            Action
     * @param aLabel
     *            Label
     * @param aValue
     *            Value
     */
    public void sendEventTracker(String aCategory, String aAction, String aLabel, long aValue) {

        // Category and action are both free-form, and a numeric event value is sent with setValue.
        String category = aCategory;
        String action = aAction;

        synchronized (mLockObject) {

            Log.d(Log.Tag.OTHER, "sendEventTracker() debug=false, category=" + category + ", action=" + action
                    + ". label=" + aLabel + ", value=" + aValue);

            if (isEnableSendGoogleAnalytics()) {

                mTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(aLabel)
                        .setValue(aValue).build());
            }
        }
    }

    /**
     * Send Adobe Event.
     * 
     * @param aAction
     *            Action
     * @param aData
     *            Data
     */
    public void sendAdobeTrackAction(AdobeAction aAction, final Map<String, Object> aData) {

        synchronized (mLockObject) {

            Log.d(Log.Tag.OTHER, "sendAdobeTrackAction() debug=false, action=" + aAction + ", isEnable="
                    + aAction.isEnable() + ", data=" + aData);

            // All three gates must pass: Adobe enabled at init, the action's isEnable flag and the
            // current privacy setting.
            if (mEnableAdobe && aAction.isEnable() && isEnableSendAdobeAnalytics()) {

                com.adobe.mobile.Analytics.trackAction(aAction.getValue(), aData);
            }
        }
    }

    /**
     * Log the current location; it is not sent to Adobe.
     * 
     * @param aLocation
     *            Location.
     */
    public void sendAdobeTrackLocation(Location aLocation) {

        synchronized (mLockObject) {

            // aLocation must not be null, since its coordinates are read for the log line.
            Log.d(Log.Tag.OTHER, "sendAdobeTrackLocation() debug=false, latitude=" + aLocation.getLatitude()
                    + ", longitude=" + aLocation.getLongitude());

            if (mEnableAdobe) {
                isEnableSendAdobeAnalytics();
            }
        }
    }

    /**
     * Interface of trackable interface.
     *
     */
    public interface IScreenType {

        /**
         * Get value.
         * 
         * @return string
         */
        String getValue();
    }

    /**
     * Adobe privacy setting.
     * 
     * @param aEnable
     *            enable / disable
     */
    public void setEnableAdobePrivacyTracker(boolean aEnable) {

        // Sets the Adobe SDK privacy status directly, without the lock and whether or not Adobe
        // was enabled in init.
        Log.d(Log.Tag.FILE, "setEnableAdobePrivacyTracker() enable=" + aEnable);

        if (aEnable) {
            Config.setPrivacyStatus(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_IN);
        } else {
            Config.setPrivacyStatus(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_OUT);
        }
    }

    public static String getDateString(Calendar aCalendar) {
        // SimpleDateFormat is not thread-safe, so callers share the static instance under its own
        // monitor. The result is 14 digits, year to second, in UTC.
        synchronized (SDF) {
            return SDF.format(aCalendar.getTime());
        }
    }
}
