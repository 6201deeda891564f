/*
 * Sets up the shared application base with one static configuration of asset paths, resource IDs,
 * a device-name filter and service options, handing it to the superclass constructor. Activity
 * lifecycle callbacks, registered in onCreate, track whether one of the app's own screens is in
 * front, and ask that screen to check for other apps' connections when it returns after a gap. The
 * find-me alert activity is started only when the platform level or foreground state allows it. A
 * full-screen system overlay counts down the pairing wait. All overlay state is guarded by one
 * lock and relies on the handler created in onCreate.
 */
package com.dradania.watchplus.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradania.gshockplus.application.GshockplusApplicationBase;
import com.dradania.gshockplus.application.GshockplusConfig;
import com.dradania.gshockplus.ble.server.GattServerService;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.CasioplusActivityBase;
import com.dradania.watchplus.activity.FindMeAlertActivity;
import com.dradania.watchplus.activity.MainActivity;

public class CasioplusApplication extends GshockplusApplicationBase
{
    private static final long CHECK_SHOW_FIND_ME_DELAY = 3000;

    /**
     * Filled in by the static block below, which runs before any constructor, so the config is
     * complete when the constructor passes it to the base class.
     */
    private static final GshockplusConfig sGshockplusConfig = new GshockplusConfig();
    /**
     * Guards mOverlayView and mOverlayCloseTime, which are read and written both by direct calls
     * and by runnables posted to mOverlayHandler.
     */
    private final Object mOverlayLock = new Object();
    /**
     * Created in onCreate, so it posts to the thread that ran onCreate; it is null until then.
     */
    private Handler mOverlayHandler;
    /**
     * Non-null exactly while an overlay window is attached to the window manager.
     */
    private View mOverlayView = null;
    /**
     * Deadline for the overlay in SystemClock.elapsedRealtime milliseconds.
     */
    private long mOverlayCloseTime = 0;
    private boolean mIsForeground = false;

    /**
     * Only CasioplusActivityBase screens other than FindMeAlertActivity count. The front one is
     * remembered by hash code, so a late stop of a screen that was already replaced does not mark
     * the app as background. For example, A starts (hash 10), then B starts (hash 20); when A
     * stops afterwards, the stored hash stays 20.
     */
    private final Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        // Sentinel meaning no tracked activity is in front.
        private static final int BACKGROUND_HASH_CODE = -1;
        // Minimum time in milliseconds spent in the background before returning triggers the
        // other-app check.
        private static final long CHECK_DISCONNECT_OTHER_APP_MARGIN = 1000;
        private int mForegroundHashCode = BACKGROUND_HASH_CODE;
        // Uptime when the app last went to the background; -1 at first, so the first start passes
        // the margin check once uptime is at least 999 ms.
        private long mBackgroundTime = -1;

        @Override
        public void onActivityStarted(final Activity activity)
        {
            Log.d(Log.Tag.USER, "onActivityStarted " + activity.getClass().getSimpleName() + ", hash=" + activity.hashCode());
            if (activity instanceof CasioplusActivityBase == false) return;
            if (activity instanceof FindMeAlertActivity) return;
            // Only a move from background to foreground counts here; switching between two tracked
            // screens just replaces the stored hash.
            if (mForegroundHashCode == BACKGROUND_HASH_CODE) {
                mIsForeground = true;
                // Example: stopped at uptime 50000 and started at 50600 gives a gap of 600, so no
                // check runs; starting at 51200 runs it.
                if (SystemClock.uptimeMillis() - mBackgroundTime >= CHECK_DISCONNECT_OTHER_APP_MARGIN) {
                    // Lifecycle callbacks arrive on the main thread, so runOnUiThread runs the
                    // check right away.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            ((CasioplusActivityBase)activity).checkDisconnectOtherApp();
                        }
                    });
                }
            }
            mForegroundHashCode = activity.hashCode();
        }

        @Override
        public void onActivityStopped(final Activity activity)
        {
            Log.d(Log.Tag.USER, "onActivityStopped " + activity.getClass().getSimpleName() + ", hash=" + activity.hashCode());
            // Only the stop of the remembered screen moves the app to the background.
            if (mForegroundHashCode == activity.hashCode()) {
                mIsForeground = false;
                mForegroundHashCode = BACKGROUND_HASH_CODE;
                mBackgroundTime = SystemClock.uptimeMillis();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState)
        {

        }

        @Override
        public void onActivityResumed(Activity activity)
        {

        }

        @Override
        public void onActivityPaused(Activity activity)
        {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState)
        {

        }

        @Override
        public void onActivityDestroyed(Activity activity)
        {

        }
    };

    static {
        sGshockplusConfig.mHTCityListFilePath = "Texts/dst_city_ht.txt";
        sGshockplusConfig.mWTCityListFilePath = "Texts/dst_city_wt.txt";
        sGshockplusConfig.mMapPointListFilePath= "Texts/dst_map_point.txt";
        sGshockplusConfig.mDstRuleFilePath = "Texts/dst_rule.txt";
        sGshockplusConfig.mDstSelectionFilePath = "Texts/dst_selection.txt";
        sGshockplusConfig.mDstRamadanFilePath = "Texts/dst_ramadan.txt";
        sGshockplusConfig.mDstVersionFilePath = "Texts/dst_version.txt";
        sGshockplusConfig.mConfigParameterVersionFilePath = "Texts/configParameterVersion.txt";
        sGshockplusConfig.mConfigParameterDataFilePath = "Texts/configParameterData.txt";
        sGshockplusConfig.mTopClass = MainActivity.class;
        sGshockplusConfig.mNotificationSmallIconResId = R.drawable.launchericon;
        sGshockplusConfig.mEnableDeviceNameFilter = new String[] {
                "eqb-500",
                "eqb-510",
                "ecb-500",
                "shb-100",
                "shb-200",
                "eqb-600",
                "eqb-700",
                "eqb-501",
                "eqb-800",
                "eqb-900",
        };
        sGshockplusConfig.mNameOfApplicationResId = R.string.gatt_name_of_application;
        sGshockplusConfig.mSnsAccessErrMessageResId = R.string.sns_access_err_message_s;
        sGshockplusConfig.mNetworkConnectionErrMessageResId = R.string.network_connection_err_message;
        sGshockplusConfig.mFacebookResId = R.string.facebook;
        sGshockplusConfig.mTwitterConsumerKeyResId = R.string.tw_consumer_key;
        sGshockplusConfig.mTwitterConsumerSecretResId = R.string.tw_consumer_secret;
        sGshockplusConfig.mDocomoMailCertificates = new String[] {"Certificates/docomomail.cer"};
        sGshockplusConfig.mDefaultSoundFileName = "Simple.mp3";
        sGshockplusConfig.mDefaultSoundTitle = "Simple";
        sGshockplusConfig.mOpenGattServerDelay = 2000;
        sGshockplusConfig.mUseGattService = new GattServerService.GattService[] {
                GattServerService.GattService.WATCH_FEATURES_SERVICE
        };
        sGshockplusConfig.mGoogleAnalyticsConfigResId = R.xml.global_tracker;
        sGshockplusConfig.mFirebaseApiKeyResId = R.string.firebase_api_key;
        sGshockplusConfig.mFirebaseApplicationIdResId = R.string.firebase_application_id;
        sGshockplusConfig.mFirebaseDatabaseUrlResId = R.string.firebase_database_url;
        sGshockplusConfig.mEnableAWSAnalytics = true;
        sGshockplusConfig.mEnableAdobeAnalytics = true;
    }

    /**
     * The platform creates the application through this no-argument constructor, which passes the
     * shared static config to the base class.
     */
    public CasioplusApplication()
    {
        super(sGshockplusConfig);
    }

    protected boolean isForeground()
    {
        return mIsForeground;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Must be created before updateOverlayCloseTime is called, since that method posts to this
        // handler.
        mOverlayHandler = new Handler();

        registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
    }

    @Override
    public void showFindMe(boolean withSound)
    {
        super.showFindMe(withSound);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P || isForeground()) {
            mIsShowFindMe = true;
            Intent intent = new Intent(this, FindMeAlertActivity.class);
            // NEW_TASK is needed to start an activity from the application context. CLEAR_TOP
            // brings an existing alert to the top instead of stacking another copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void hideFindMe()
    {
        super.hideFindMe();

        // Cleared whether or not the alert activity was started.
        mIsShowFindMe = false;
    }

    /**
     * True from a showFindMe that launched the alert until the next hideFindMe.
     */
    private boolean mIsShowFindMe = false;

    public boolean isShowFindMe()
    {
        return mIsShowFindMe;
    }

    @Override
    public void showOverlay()
    {
        // The wait is in milliseconds, since it is added to elapsedRealtime below; zero or less
        // means there is nothing to count down.
        long waitTime = GshockplusUtil.getWaitTimeForPairing(this);
        Log.d(Log.Tag.USER, "showOverlay() waitTime=" + waitTime);
        if (waitTime <= 0) return;

        if (GshockplusUtil.isEnableUseOverlay(this) == false) {
            Log.d(Log.Tag.USER, "showOverlay() no authority of overlay permission");
            return;
        }

        synchronized (mOverlayLock) {
            // Keeps at most one overlay: an existing one is removed first. closeOverlay takes the
            // same lock again, which Java monitors allow.
            if (mOverlayView != null) {
                closeOverlay();
            }

            LayoutInflater inflater = LayoutInflater.from(this);
            int w = WindowManager.LayoutParams.MATCH_PARENT;
            int h = WindowManager.LayoutParams.MATCH_PARENT;
            int type = WindowManager.LayoutParams.TYPE_PHONE;
            // The window is not focusable, so key input stays with other windows. NOT_TOUCH_MODAL
            // passes touches outside the window's area on to the windows behind it.
            int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    w, h, type, flags, PixelFormat.TRANSLUCENT);

            WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

            // A centered LinearLayout fills the window and holds the inflated alert at screen
            // center. Because the alert is inflated with a null parent, the layout root's own
            // params are not applied.
            LinearLayout ll = new LinearLayout(this);
            mOverlayView = ll;
            ll.setGravity(Gravity.CENTER);
            ll.addView(inflater.inflate(R.layout.overlay_alert, null));

            manager.addView(mOverlayView, params);

            mOverlayCloseTime = SystemClock.elapsedRealtime() + waitTime;

            // Draws the first countdown text at once on the calling thread.
            updateOverlayCloseTimeOnUiThread();
        }
    }

    @Override
    public void updateOverlayCloseTime()
    {
        synchronized (mOverlayLock) {
            mOverlayHandler.post(new Runnable() {
                @Override
                public void run()
                {
                    updateOverlayCloseTimeOnUiThread();
                }
            });
        }
    }

    /**
     * Closes the overlay once the deadline has passed; otherwise shows the remaining seconds.
     */
    private void updateOverlayCloseTimeOnUiThread()
    {
        Log.d(Log.Tag.OTHER, "updateOverlayCloseTime");
        synchronized (mOverlayLock) {
            if (mOverlayView != null) {
                long remainingTime = mOverlayCloseTime - SystemClock.elapsedRealtime();
                if (remainingTime <= 0) {
                    closeOverlay();
                }
                else {
                    // Rounds up, except at the full wait. With a wait of 10000: 10000 remaining
                    // shows 10; 9400 gives 9, then 10; 400 gives 0, then 1. The wait time is read
                    // again on each refresh.
                    long remainingSec = remainingTime / 1000;
                    if (remainingTime < GshockplusUtil.getWaitTimeForPairing(this)) {
                        remainingSec++;
                    }
                    TextView text = (TextView)mOverlayView.findViewById(R.id.text_alert_message);
                    text.setText("Please wait for the pairing... " + String.valueOf(remainingSec));
                }
            }
        }
    }

    @Override
    public void closeOverlay()
    {
        Log.d(Log.Tag.USER, "closeOverlay");
        synchronized (mOverlayLock) {
            if (mOverlayView != null) {
                WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                manager.removeView(mOverlayView);
                mOverlayView = null;
            }
        }
    }
}
