package com.dradania.gshockplus.application;

import com.dradania.gshockplus.ble.server.GattServerService;

/**
 * The settings an application hands to the library: asset file paths, resource ids and feature
 * switches. Every field is public and is filled in by the application before it passes the config
 * to {@link GshockplusApplicationBase#GshockplusApplicationBase(GshockplusConfig)}.
 */
public class GshockplusConfig {

    /** Asset path of the home-time city list. */
    public String mHTCityListFilePath = null;
    /** Asset path of the world-time city list. */
    public String mWTCityListFilePath = null;
    /** Asset path of the world-map points of the cities. */
    public String mMapPointListFilePath = null;
    /** Asset path of the DST rule table. */
    public String mDstRuleFilePath = null;
    /** Asset path of the DST selection table. */
    public String mDstSelectionFilePath = null;
    /** Asset path of the Ramadan table. */
    public String mDstRamadanFilePath = null;
    /** Asset path of the DST data version. */
    public String mDstVersionFilePath = null;
    /** Asset path of the version of the watch configuration parameters. */
    public String mConfigParameterVersionFilePath = null;
    /** Asset path of the watch configuration parameters. */
    public String mConfigParameterDataFilePath = null;
    /** Activity opened from the notifications. */
    public Class<?> mTopClass = null;
    /** Small icon of the notifications. */
    public int mNotificationSmallIconResId = 0;
    /** Lower-case device names that this application accepts. */
    public String[] mEnableDeviceNameFilter = null;
    /** String resource with the name this application writes to the watch. */
    public int mNameOfApplicationResId = 0;
    /** String resource of the message shown when an SNS access fails. */
    public int mSnsAccessErrMessageResId = 0;
    /** String resource of the message shown when the network can't be reached. */
    public int mNetworkConnectionErrMessageResId = 0;
    /** String resource with the Facebook name. */
    public int mFacebookResId = 0;
    /** String resource with the Twitter consumer key. */
    public int mTwitterConsumerKeyResId = 0;
    /** String resource with the Twitter consumer secret. */
    public int mTwitterConsumerSecretResId = 0;
    /** Asset paths of the certificates of the docomo mail server. */
    public String[] mDocomoMailCertificates = null;
    /** Asset file name of the default phone-finder sound. */
    public String mDefaultSoundFileName = null;
    /** Title shown for the default phone-finder sound. */
    public String mDefaultSoundTitle = null;
    /** Delay in ms before the GATT server is opened. */
    public int mOpenGattServerDelay = 0;
    /** GATT services that the phone offers to the watch. */
    public GattServerService.GattService[] mUseGattService = null;
    /** XML resource of the Google Analytics tracker. */
    public int mGoogleAnalyticsConfigResId = 0;
    /** String resource with the Firebase API key. */
    public int mFirebaseApiKeyResId = 0;
    /** String resource with the Firebase application id. */
    public int mFirebaseApplicationIdResId = 0;
    /** String resource with the Firebase database URL. */
    public int mFirebaseDatabaseUrlResId = 0;
    /** Whether watch data is sent to AWS. */
    public boolean mEnableAWSAnalytics = false;
    /** Whether Adobe Analytics is used. */
    public boolean mEnableAdobeAnalytics = false;
}
