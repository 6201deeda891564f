/*
 * Drives the home screen for one watch model: a drawer menu, an analog face with home-time (HT)
 * and world-time (WT) hands, digital clocks, dates, city names, a battery icon and a
 * signal-strength view. When the Gatt client service connects, onServiceConnected wires the click
 * listeners, reads the HT and WT city/DST pair (from DemoModeSetting or from the watch) and pushes
 * it into mWatchfaceController and the text views through updateCityInfoLayout. Three animator
 * sets share the view-list fields and the two city fields. The swap set enters a swap mode, marked
 * only by the action bar's custom-view flag. The apply set runs after the swap is written and
 * restores the layout through resetLayout, and the WT-change set runs when EdfWorldTimeActivity
 * returns a new city. isAnimationRunning and isSwitchWTHTMode keep the swap and world-time clicks
 * from starting while a stored set runs or swap mode is shown.
 */
package com.dradania.watchplus.activity.edf;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.app.ActionBar;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.dradania.gshockplus.application.DSTCityInfo;
import com.dradania.gshockplus.application.WatchInfo;
import com.dradania.gshockplus.application.WatchInfo.BatteryLevel;
import com.dradania.gshockplus.ble.client.DstWatchStateValuesCreator;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.ble.common.IOnRemoteRssiChangedListener;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.CasioplusActivityBase;
import com.dradania.watchplus.activity.CasioplusActivityUtil;
import com.dradania.watchplus.activity.DemoModeSetting;
import com.dradania.watchplus.activity.HelpTopActivity;
import com.dradania.watchplus.activity.MainActivity;
import com.dradania.watchplus.activity.ScreenType;
import com.dradania.watchplus.activity.WorldTimeWriter;
import com.dradania.watchplus.view.AlertDialogFragment;
import com.dradania.watchplus.view.ClippedImageView;
import com.dradania.watchplus.view.ClippedLinearLayout;
import com.dradania.watchplus.view.ClippedRelativeLayout;
import com.dradania.watchplus.view.ClippedTextView;
import com.dradania.watchplus.view.ClippedView;
import com.dradania.watchplus.view.DateView;
import com.dradania.watchplus.view.EdfDigitalClockView;
import com.dradania.watchplus.view.IClippedView;
import com.dradania.watchplus.view.IClippedView.ClipDirection;
import com.dradania.watchplus.view.IClippedView.ClipType;
import com.dradania.watchplus.view.ObjectAnimatorBuilder;
import com.dradania.watchplus.view.ObjectAnimatorBuilder.Easing;
import com.dradania.watchplus.view.RadioFieldStrengthView;
import com.dradania.watchplus.watchface.WatchfaceController.GageType;
import com.dradania.watchplus.watchface.WatchfaceController.HandType;
import com.dradania.watchplus.watchface.WatchfaceControllerBase.Gage;
import com.dradania.watchplus.watchface.WatchfaceControllerBase.Hand;
import com.dradania.watchplus.watchface.WatchfaceControllerBase.IParts;
import com.dradania.watchplus.watchface.WatchfaceControllerBase.PartsColor;
import com.dradania.watchplus.watchface.WatchfaceWorldTimeController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * EQB-700 EDFのHomeアクティビティ.
 */
public class EdfEQB700HomeActivity extends CasioplusActivityBase implements AlertDialogFragment.ICallback {
    /**
     * Simple class name, prefixed to the onCreate, onServiceConnected, onServiceDisconnected and
     * onActivityResult log lines; onResume and onPause log getClass().getSimpleName() instead.
     */
    private static final String TAG = EdfEQB700HomeActivity.class.getSimpleName();


    /** Extraキー：接続確認メッセージ. */
    public static final String EXTRA_MESSAGE = "message";

    /** デフォルトダイアログのNO. */
    private static final int DEFAULT_DIALOG_NO = 0;
    /** カシオ腕時計ウェブサイトダイアログのNO. */
    private static final int DIALOG_NUMBER_CASIO_WATCH = 2;

    /** Request Code：腕時計名. */
    private static final int REQUEST_CODE_DEVICE_NAME = 1;
    /** Request Code：ワールドタイム. */
    private static final int REQUEST_CODE_EDF_WORLD_TIME = 2;
    /** Request Code：基本設定. */
    private static final int REQUEST_CODE_EDF_BASIC_SETTINGS = 3;

    /** Menu番号：ガイド. */
    private static final int MENU_GUIDE = 1;

    /** オーバーレイ白のガイド上端. */
    private static final float OVERLAY_DAY_GUIDE_TOP_RATE = 0.069f;
    /** オーバーレイ白のガイド下端. */
    private static final float OVERLAY_DAY_GUIDE_BOTTOM_RATE = 0.372f;
    /** オーバーレイ青のガイド上端. */
    private static final float OVERLAY_WT_GUIDE_TOP_RATE = 0.6f;
    /** オーバーレイ青のガイド下端. */
    private static final float OVERLAY_WT_GUIDE_BOTTOM_RATE = 1.0f;

    /** ドロワーレイアウト. */
    private DrawerLayout mDrawerLayout;
    /** ドロワートグル. */
    private ActionBarDrawerToggle mDrawerToggle;
    /** HT City / DST情報. */
    private DSTCityInfo mHTCityInfo;
    /** WT City / DST情報. */
    private DSTCityInfo mWTCityInfo;
    /** ウォッチフェイスコントローラ. */
    private WatchfaceWorldTimeController mWatchfaceController;
    /** 曜日フォーマッター. */
    private final SimpleDateFormat mWeekFormat = new SimpleDateFormat("EEEE", Locale.ENGLISH);
    /** バッテリーレベル. */
    private BatteryLevel mBatteryLevel = BatteryLevel.UNKNOWN;
    /** バッテリー点滅アニメーション. */
    private Animator mBatteryAnimator = null;

    /** Rssi通知リスナー. */
    private final IOnRemoteRssiChangedListener mOnRemoteRssiChangedListener = new IOnRemoteRssiChangedListener() {
        // Receives each new RSSI array from the service and hands it to the signal-strength view;
        // the array is captured as a final parameter so the posted Runnable can read it later.
        @Override
        public void onChangedRemoteRssi(final int[] aRssiArray) {
            // The update is posted with runOnUiThread because Android views may only be touched
            // from the main thread, and this callback comes through the service listener, not from
            // a view event.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RadioFieldStrengthView view = (RadioFieldStrengthView) findViewById(R.id.radio_field_strength);
                    // In demo mode the received array is ignored and the fixed array from the
                    // DemoModeSetting singleton is shown, so the bars match the demo data whatever
                    // the real link reports.
                    view.setRssiArray(isDemoMode() ? DemoModeSetting.getInstance().getRssiArray() : aRssiArray);
                }
            });
        }
    };

    /** 世界・地域交換アニメーションViews. */
    private ArrayList<View> mSwitchWTHTAnimationViews = new ArrayList<View>();
    /** 世界・地域交換アニメーションHandViews. */
    private ArrayList<View> mSwitchWTHTAnimationHandViews = new ArrayList<View>();
    /** 世界・地域交換アニメーション非表示Views. */
    private ArrayList<View> mSwitchWTHTAnimationInvisibleViews = new ArrayList<View>();
    /** 適用アニメーションViews. */
    private ArrayList<View> mApplyAnimationViews = new ArrayList<View>();
    /** 適用アニメーションHandViews. */
    private ArrayList<View> mApplyAnimationHandViews = new ArrayList<View>();
    /** 適用アニメーション非表示Views. */
    private ArrayList<View> mApplyAnimationInvisibleViews = new ArrayList<View>();
    /** 世界変更アニメーションViews. */
    private ArrayList<View> mWTChangeAnimationViews = new ArrayList<View>();
    /** 世界変更アニメーションHandViews. */
    private ArrayList<View> mWTChangeAnimationHandViews = new ArrayList<View>();
    /** 世界変更アニメーション非表示Views. */
    private ArrayList<View> mWTChangeAnimationInvisibleViews = new ArrayList<View>();

    /** スタート時に開くアニメーション実行フラグ. */
    private boolean mIsRunOpenAnimationOnStart = false;
    /** 世界・地域交換アニメーション. */
    private AnimatorSet mAnimationSetSwitchWTHT;
    /** 適用アニメーション. */
    private AnimatorSet mAnimationSetApply;
    /** 世界変更アニメーション. */
    private AnimatorSet mAnimationSetWTChange;

    /**
     * コンストラクタ.
     * <p>
     * EDFのHomeはBASE画面扱い.
     */
    public EdfEQB700HomeActivity() {
        // Hands ScreenType.EDF_TOP and ActivityType.BASE to the base class, which is where both
        // values are used.
        super(ScreenType.EDF_TOP, ActivityType.BASE);
    }

    @Override
    protected void onCreate(final Bundle aSavedInstanceState) {
        Log.d(Log.Tag.USER, TAG + " onCreate");
        super.onCreate(aSavedInstanceState);

        // Must come before every findViewById below: each lookup, cast and listener in onCreate
        // depends on the views of this inflated layout.
        setContentView(R.layout.edf_activity_home_eqb700);

        // ドロワートグル
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        // The legacy toggle takes the drawer icon followed by two content-description string ids;
        // both are passed as 0, so no open or close description string is given.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.edf_btn_menu, 0, 0);
        // The toggle is registered as the drawer listener so it follows open, close and slide
        // events; syncState then aligns its indicator with the drawer's current state.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();

        // ウォッチフェイスコントローラ
        View aWatchfaceView = findViewById(R.id.layout_watchface);
        // The Handler is created here on the UI thread, so it is bound to the main looper. Every
        // gage and hand lookup later in the class (getGage, getHand, setPartsColor,
        // setPartsVisible) goes through this controller, so it must exist before onStart or any
        // animation runs.
        mWatchfaceController = new WatchfaceWorldTimeController(aWatchfaceView, new Handler(), getConnectedDeviceType());

        // 非表示
        findViewById(R.id.space_demo_mode).setVisibility(isDemoMode() ? View.VISIBLE : View.GONE);
        // The data box, the mail row and their dividers are hidden whatever the mode, unlike the
        // demo spacer just above, whose visibility follows isDemoMode().
        findViewById(R.id.divider_data_box).setVisibility(View.GONE);
        findViewById(R.id.layout_data_box).setVisibility(View.GONE);
        findViewById(R.id.divider_mail).setVisibility(View.GONE);
        findViewById(R.id.layout_mail).setVisibility(View.GONE);
        // 秒表示OFF
        ((EdfDigitalClockView) findViewById(R.id.degitalclock_world_time)).setSecondTimeVisible(false);
        ((EdfDigitalClockView) findViewById(R.id.degitalclock_world_time_for_animation)).setSecondTimeVisible(false);
        ((EdfDigitalClockView) findViewById(R.id.degitalclock_city_time)).setSecondTimeVisible(false);

        // 日付変更リスナー
        DateView aHTDateView = (DateView) findViewById(R.id.text_ht_date);
        // The weekday text is driven by the HT date view, not by a timer: each time that view
        // reports a new Calendar, the full English day name is formatted and written to text_wday,
        // so the weekday stays in step with text_ht_date.
        aHTDateView.addListener(new DateView.IOnDateViewListener() {
            @Override
            public void onDateChanged(final Calendar aCalendar) {
                // setCalendar makes the shared formatter use the reported calendar's time zone.
                // Without it, format() would use the device's default zone: a Calendar already on
                // Tuesday in the HT city could then print Monday while the phone's own zone is
                // still on the previous day.
                mWeekFormat.setCalendar(aCalendar);
                String aDisplayText = mWeekFormat.format(aCalendar.getTime());
                ((TextView) findViewById(R.id.text_wday)).setText(aDisplayText);
            }
        });

        // アプリ名設定
        ActionBar aActionBar = getActionBar();
        // getActionBar returns null when the window has no action bar, so every use in this class
        // is guarded the same way.
        if (aActionBar != null) {
            aActionBar.setTitle(R.string.app_name_full);
        }
        // デモモード時、ドロワーを開けなくする。
        if (isDemoMode()) {
            // In demo mode the home/up affordance is turned off, the drawer is locked closed and
            // the toggle's indicator is hidden. Neither tapping the icon nor swiping from the edge
            // can then open the menu.
            if (aActionBar != null) {
                aActionBar.setDisplayHomeAsUpEnabled(false);
                aActionBar.setHomeButtonEnabled(false);
            }
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            mDrawerToggle.setDrawerIndicatorEnabled(false);
        } else {
            // Outside demo mode the same four settings are switched back on; resetLayout repeats
            // this exact branch when it leaves swap mode, so the two places must stay in
            // agreement.
            if (aActionBar != null) {
                aActionBar.setDisplayHomeAsUpEnabled(true);
                aActionBar.setHomeButtonEnabled(true);
            }
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            mDrawerToggle.setDrawerIndicatorEnabled(true);
        }

        // Only a fresh start sets the opening-animation flag and shows the connection message;
        // after a recreation with saved state (for example a rotation), neither is replayed.
        if (aSavedInstanceState == null) {
            // 初回起動時アニメーション実行フラグON
            mIsRunOpenAnimationOnStart = true;

            // 接続確認ダイアログを表示
            final String aMessage = getIntent().getStringExtra(EXTRA_MESSAGE);
            // The EXTRA_MESSAGE dialog is optional. When present it is posted 100 ms later through
            // a new main-thread Handler, so it appears after onCreate has returned. It uses dialog
            // number -1, which onClickPositiveButton's switch sends to its default branch.
            if (aMessage != null) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showDialog(aMessage, false, -1);
                    }
                }, 100);
            }
        }
    }

    /**
     * OnClickListener設定 .
     */
    private void setOnClickListener() {
        // デバイス名
        findViewById(R.id.layout_device_name).setOnClickListener(mOnClickListener);
        // 他の腕時計に接続
        findViewById(R.id.layout_connect_another_watch).setOnClickListener(mOnClickListener);
        // 腕時計の基本設定
        findViewById(R.id.layout_watch_settings).setOnClickListener(mOnClickListener);
        // スマホ探し機能
        findViewById(R.id.layout_phone_finder).setOnClickListener(mOnClickListener);
        // ヘルプ
        findViewById(R.id.layout_help).setOnClickListener(mOnClickListener);
        // カシオ腕時計ウェブサイト
        findViewById(R.id.layout_casio_watch_site).setOnClickListener(mOnClickListener);
        // 本アプリについて
        findViewById(R.id.layout_about).setOnClickListener(mOnClickListener);

        // 世界・地域交換
        findViewById(R.id.image_wt_ht_swap).setOnClickListener(mOnClickListener);
        // ワールドタイム
        findViewById(R.id.layout_wt_title).setOnClickListener(mOnStartWorldTimeClickListener);
        findViewById(R.id.image_worldtime_arrow).setOnClickListener(mOnStartWorldTimeClickListener);
        // The world-time gage's view id comes from the controller, so this needs
        // mWatchfaceController from onCreate. All listeners are set here, and this method is only
        // called from onServiceConnected, so the rows, the swap icon and the world-time views stay
        // without listeners until the service connects.
        findViewById(mWatchfaceController.getGage(GageType.WORLDTIME).getResId())
                .setOnClickListener(mOnStartWorldTimeClickListener);

        // 世界・地域交換アニメーション：決定
        findViewById(R.id.button_done).setOnClickListener(mOnClickListener);
    }

    /**
     * アニメーション実行中かを判定（「世界・地域交換アニメーション」、「適用アニメーション」、「世界変更アニメーション」）.
     * @return アニメーション実行中の場合、true
     */
    private boolean isAnimationRunning() {
        // Each set is checked separately because each field may be null: before its first run, or
        // after onAnimationEnd nulls it (the swap and apply sets do this; the WT-change set stays
        // assigned). isRunning is only asked of a non-null set. The opening set is never stored,
        // so it is not seen here.
        if ((mAnimationSetSwitchWTHT != null) && mAnimationSetSwitchWTHT.isRunning()) {
            return true;
        }
        if ((mAnimationSetApply != null) && mAnimationSetApply.isRunning()) {
            return true;
        }
        if ((mAnimationSetWTChange != null) && mAnimationSetWTChange.isRunning()) {
            return true;
        }
        return false;
    }

    @Override
    protected void onServiceConnected(final GattClientService aGattClientService) {
        Log.d(Log.Tag.USER, TAG + " onServiceConnected");
        // Click handlers are attached only after connection. Several of them use the service or
        // the city fields, which are filled a few lines below.
        setOnClickListener();
        // The RSSI listener is added on each connection and removed in onServiceDisconnected with
        // the same final instance, keeping the add and remove balanced.
        aGattClientService.addOnRemoteRssiChangedListener(mOnRemoteRssiChangedListener);

        // 腕時計名更新
        updateDeviceName();
        // バッテリーレベル更新
        updateBatteryLevel();

        // ホームタイム・都市タイムの都市名
        if (isDemoMode()) {
            // デモモード時
            DemoModeSetting aDemoModeSetting = DemoModeSetting.getInstance();
            // Demo mode reads both cities from the DemoModeSetting singleton;
            // requestWriteReplaceHTWT writes the swapped pair back into the same singleton, so a
            // later reconnect in demo mode sees the swap.
            mHTCityInfo = aDemoModeSetting.getHTDSTCityInfo();
            mWTCityInfo = aDemoModeSetting.getWTDSTCityInfo();
        } else {
            // Outside demo mode both cities are read from the service through
            // DstWatchStateValuesCreator; the check below covers a null result for either of them.
            mHTCityInfo = DstWatchStateValuesCreator.getHTDSTCityInfoOn5429(aGattClientService);
            mWTCityInfo = DstWatchStateValuesCreator.getWTDSTCityInfoOn5429(aGattClientService);
        }
        // Both cities are required: updateCityInfoLayout, isEnableWtHtSwap and
        // startEdfWorldTimeActivity all dereference them. If either is missing, the activity
        // finishes instead of showing a partly filled face.
        if ((mHTCityInfo != null) && (mWTCityInfo != null)) {
            updateCityInfoLayout();
        } else {
            finish();
        }
    }

    /**
     * 都市タイムに関連する情報を更新.
     */
    private void updateCityInfoLayout() {
        // Guarded here too because this method is also reached from the world-time result, the
        // basic-settings result and the apply animation's end, not only after the null check in
        // onServiceConnected.
        if ((mHTCityInfo == null) || (mWTCityInfo == null)) {
            return;
        }

        // HT WT情報更新
        mWatchfaceController.setHTCityInfo(mHTCityInfo);
        mWatchfaceController.setWTCityInfo(mWTCityInfo);

        // The controller is updated before the service check, so with no service the analog hands
        // move to the new cities while the digital clocks, dates and names keep their previous
        // values.
        GshockplusUtil.DeviceType aDeviceType = getConnectedDeviceType();
        GattClientService aClientService = getGattClientService();
        if (aClientService == null) {
            return;
        }
        // 都市タイム
        ((EdfDigitalClockView) findViewById(R.id.degitalclock_city_time)).setDSTCityInfo(mHTCityInfo, aDeviceType);
        // ホームタイム日付
        ((DateView) findViewById(R.id.text_ht_date)).setDSTCityInfo(mHTCityInfo, aDeviceType);
        // ワールドタイム
        ((EdfDigitalClockView) findViewById(R.id.degitalclock_world_time)).setDSTCityInfo(
                mWTCityInfo, aDeviceType);
        // ワールドタイム日付
        DateView aWtDateView = (DateView) findViewById(R.id.text_wt_date);
        aWtDateView.setDSTCityInfo(mWTCityInfo, aDeviceType);
        // The WT date is set to INVISIBLE, keeping its space in the layout, when the WT city
        // number equals 65534; any other city number makes it visible.
        aWtDateView.setVisibility(
                (mWTCityInfo.getCityInfo().getCityNo() != 65534) ? View.VISIBLE : View.INVISIBLE);

        // 都市名
        setCityName(mHTCityInfo, (TextView) findViewById(R.id.text_ht_city));
        // Names are written last, after both clocks and dates, using the same lookup that
        // setCityName applies to the animation-only text view in startWTChangeAnimation.
        setCityName(mWTCityInfo, (TextView) findViewById(R.id.text_wt_city));
    }

    /**
     * 都市名を表示.
     * @param aCityInfo 都市情報
     * @param aTextView 都市名の表示先
     */
    private void setCityName(final DSTCityInfo aCityInfo, final TextView aTextView) {
        // Resolves the display name with getDisplayCityForApp and the flag false, and writes the
        // result into the given view as it is. isEnableWtHtSwap calls the same helper with true
        // and treats an empty result as a city that can't be swapped.
        String aCityName = CasioplusActivityUtil.getDisplayCityForApp(
                EdfEQB700HomeActivity.this,
                aCityInfo.getCityInfo(),
                false
        );
        aTextView.setText(aCityName);
    }

    @Override
    public void onServiceDisconnected(final GattClientService aGattClientService) {
        Log.d(Log.Tag.USER, TAG + " onServiceDisconnected");
        // Removes the final listener instance that onServiceConnected added, so no RSSI callback
        // updates the view after disconnection.
        aGattClientService.removeOnRemoteRssiChangedListener(mOnRemoteRssiChangedListener);
    }

    @Override
    protected void onStart() {
        // Drawing starts on every onStart and stops in onStop, so the face is only driven while
        // the activity is visible.
        super.onStart();

        // ウォッチフェイス描画開始
        mWatchfaceController.start();
        // 各針の色設定
        mWatchfaceController.setPartsColor(
                mWatchfaceController.getGage(GageType.FUNCTION_WDAY),
                PartsColor.WHITE);
        // The function gages are set to WHITE and the world-time gage to BLUE on every start; the
        // opening animation's end handler gives the normal parts the same colours, so both paths
        // leave the face in one state.
        mWatchfaceController.setPartsColor(
                mWatchfaceController.getGage(GageType.FUNCTION_BATTERY),
                PartsColor.WHITE);
        mWatchfaceController.setPartsColor(
                mWatchfaceController.getGage(GageType.WORLDTIME),
                PartsColor.BLUE);

        // The flag set in onCreate is consumed here, so the opening animation runs once, after the
        // watch face has started. A later onStart, for example on return from the world-time
        // screen, finds it false.
        if (mIsRunOpenAnimationOnStart) {
            mIsRunOpenAnimationOnStart = false;
            startOpenAnimation();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // ウォッチフェイス描画停止
        mWatchfaceController.stop();
    }

    @Override
    public void onResume() {
        Log.d(Log.Tag.USER, "onResume " + getClass().getSimpleName());
        super.onResume();
        // Blinking restarts on every resume from the last stored mBatteryLevel;
        // startBatteryBlinking only builds an animator for the two charging levels, so other
        // levels just stay still.
        startBatteryBlinking();
    }

    @Override
    public void onPause() {
        Log.d(Log.Tag.USER, "endLoop " + getClass().getSimpleName());
        // Blinking stops before super.onPause, so no blink animator keeps running while the
        // activity is paused; onResume starts a new one.
        stopBatteryBlinking();
        super.onPause();
    }

    /**
     * Adds the guide item with id MENU_GUIDE, always shown as an action; onPrepareOptionsMenu then
     * hides it while swap mode is active.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu aMenu) {
        // アクションバーメニュー
        aMenu.add(0, MENU_GUIDE, 0, R.string.guide).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(aMenu);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu aMenu) {
        // 世界・地域交換モード中はガイドを非表示
        ActionBar aActionBar = getActionBar();
        if (aActionBar != null) {
            // Swap mode is detected through DISPLAY_SHOW_CUSTOM, the same test as
            // isSwitchWTHTMode. The invalidateOptionsMenu calls in the swap set's start handler
            // and in resetLayout make this run again, so the guide item disappears with the cancel
            // bar and returns with the title.
            aMenu.findItem(MENU_GUIDE).setVisible((aActionBar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) == 0);
        }
        return super.onPrepareOptionsMenu(aMenu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem aItem) {
        // ガイドモードの判定
        if (aItem.getItemId() == MENU_GUIDE) {
            // The guide item is checked before the drawer toggle, so it never reaches the toggle.
            startEdfGuideActivity();
            return true;
        }
        // Any other item, including the home icon, is offered to the drawer toggle, which opens or
        // closes the drawer. Both paths return true, so no item reaches
        // super.onOptionsItemSelected.
        if (mDrawerToggle.onOptionsItemSelected(aItem)) {
            return true;
        }
        return true;
    }

    @Override
    public void onConfigurationChanged(final Configuration aNewConfig) {
        super.onConfigurationChanged(aNewConfig);
        // The toggle is given every configuration change so its indicator is rebuilt for the new
        // configuration.
        mDrawerToggle.onConfigurationChanged(aNewConfig);
    }

    /**
     * ドロワーをクローズ.
     */
    private void closeDrawers() {
        // The null check covers calls made before onCreate has found the drawer layout. The drawer
        // rows call this right after starting their screen.
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawers();
        }
    }

    /**
     * ガイドアクティビティを起動（Home→ワールドタイムガイドモード）.
     */
    public void startEdfGuideActivity() {
        Log.d(Log.Tag.USER, "startEdfGuideActivity");
        Intent aIntent = new Intent(this, EdfGuideActivity.class);
        aIntent.putExtra("key_initial_mode",
                EdfGuideActivity.GuideMode.WORLD_TIME);
        // Starts the guide in WORLD_TIME mode under the key_initial_mode extra.
        // overridePendingTransition is called directly after the start, which is when the platform
        // applies the slide-down/slide-up pair to that transition.
        startActivityUnMultiple(aIntent);
        overridePendingTransition(
                R.anim.slide_in_down,
                R.anim.slide_out_up);
    }

    /**
     * 世界・地域ボタンの有効/無効を判定.
     * <p>
     * ホームタイム・ワールドタイムの両方に表示用都市名がある場合のみ有効。
     * @return 有効：true、無効：false
     */
    private boolean isEnableWtHtSwap() {
        // Both city fields must be non-null here; onServiceConnected finishes the activity
        // otherwise. Example: if the HT city has no display name under the true flag, the method
        // returns false at once and the WT city is never looked up.
        String aHtCity = CasioplusActivityUtil.getDisplayCityForApp(
                this, mHTCityInfo.getCityInfo(), true);
        if (TextUtils.isEmpty(aHtCity)) {
            return false;
        }
        String aWtCity = CasioplusActivityUtil.getDisplayCityForApp(
                this, mWTCityInfo.getCityInfo(), true);
        if (TextUtils.isEmpty(aWtCity)) {
            return false;
        }
        return true;
    }

    /**
     * 開始アニメーションを表示.
     */
    private void startOpenAnimation() {
        // Every view in this first block is cast to a Clipped* type or a Clipped* layout, so the
        // layout must use those classes for these ids or the casts fail at run time.
        ClippedImageView v01GuideTopOverlayWhite = (ClippedImageView) findViewById(R.id.guide_top_overlay_white);
        ClippedImageView v01GuideTopOverlayBlue = (ClippedImageView) findViewById(R.id.guide_top_overlay_blue);
        ClippedTextView v01BatteryText = (ClippedTextView) findViewById(R.id.text_battery);
        ClippedLinearLayout v02LayoutWDay = (ClippedLinearLayout) findViewById(R.id.layout_day_wday);
        ClippedRelativeLayout v03LayoutWTTitle = (ClippedRelativeLayout) findViewById(R.id.layout_wt_title);
        ClippedRelativeLayout v03LayoutWTCity = (ClippedRelativeLayout) findViewById(R.id.layout_wt_city);
        ClippedView v03SeparatorLeft = (ClippedView) findViewById(R.id.separator_left);
        ClippedRelativeLayout v03LayoutWTDate = (ClippedRelativeLayout) findViewById(R.id.layout_wt_date);
        ClippedLinearLayout v04WtTime = (ClippedLinearLayout) findViewById(R.id.degitalclock_world_time);
        ClippedImageView v06Arrow = (ClippedImageView) findViewById(R.id.image_worldtime_arrow);
        ClippedRelativeLayout v09LayoutHTTitle = (ClippedRelativeLayout) findViewById(R.id.layout_ht_title);
        ClippedRelativeLayout v09LayoutHTCity = (ClippedRelativeLayout) findViewById(R.id.layout_ht_city);
        ClippedView v09SeparatorRight = (ClippedView) findViewById(R.id.separator_right);
        ClippedRelativeLayout v09LayoutHTDate = (ClippedRelativeLayout) findViewById(R.id.layout_ht_date);
        ClippedLinearLayout v10CityTime = (ClippedLinearLayout) findViewById(R.id.degitalclock_city_time);
        // Each normal gage or hand is paired with a FOR_EASE copy. The normal part is cut out
        // while its copy is revealed by clipping; at the end the normal part gets its colour back
        // and the copy is hidden, so after the opening only the normal parts remain on screen.
        final Gage aBaseGage1 = mWatchfaceController.getGage(GageType.FUNCTION_BATTERY);
        final Hand aHand1 = mWatchfaceController.getHand(HandType.FUNCTION);
        final View aBaseGage1View = findViewById(aBaseGage1.getResId());
        final View aHand1View = findViewById(aHand1.getResId());
        final Gage aBaseGage1Ex = mWatchfaceController.getGage(GageType.FUNCTION_BATTERY_FOR_EASE);
        final Hand aHand1Ex = mWatchfaceController.getHand(HandType.FUNCTION_FOR_EASE);
        ClippedImageView aBaseGage1ExView = (ClippedImageView) findViewById(aBaseGage1Ex.getResId());
        ClippedImageView aHand1ExView = (ClippedImageView) findViewById(aHand1Ex.getResId());
        final Gage aBaseGage2 = mWatchfaceController.getGage(GageType.FUNCTION_WDAY);
        final Hand aHand2 = mWatchfaceController.getHand(HandType.FUNCTION_SECOND);
        final View aBaseGage2View = findViewById(aBaseGage2.getResId());
        final View aHand2View = findViewById(aHand2.getResId());
        final Gage aBaseGage2Ex = mWatchfaceController.getGage(GageType.FUNCTION_WDAY_FOR_EASE);
        final Hand aHand2Ex = mWatchfaceController.getHand(HandType.FUNCTION_SECOND_FOR_EASE);
        ClippedImageView aBaseGage2ExView = (ClippedImageView) findViewById(aBaseGage2Ex.getResId());
        ClippedImageView aHand2ExView = (ClippedImageView) findViewById(aHand2Ex.getResId());
        final Gage aBaseGage3 = mWatchfaceController.getGage(GageType.WORLDTIME);
        final Hand aHand3M = mWatchfaceController.getHand(HandType.WORLDTIME_MINUTE);
        final Hand aHand3H12 = mWatchfaceController.getHand(HandType.WORLDTIME_HOUR12);
        final View aBaseGage3View = findViewById(aBaseGage3.getResId());
        final View aHand3MView = findViewById(aHand3M.getResId());
        final View aHand3H12View = findViewById(aHand3H12.getResId());
        final Gage aBaseGage3Ex = mWatchfaceController.getGage(GageType.WORLDTIME_FOR_EASE);
        final Hand aHand3MEx = mWatchfaceController.getHand(HandType.WORLDTIME_MINUTE_FOR_EASE);
        final Hand aHand3H12Ex = mWatchfaceController.getHand(HandType.WORLDTIME_HOUR12_FOR_EASE);
        ClippedImageView aBaseGage3ExView = (ClippedImageView) findViewById(aBaseGage3Ex.getResId());
        ClippedImageView aHand3MExView = (ClippedImageView) findViewById(aHand3MEx.getResId());
        ClippedImageView aHand3H12ExView = (ClippedImageView) findViewById(aHand3H12Ex.getResId());
        final Hand aHand3H24 = mWatchfaceController.getHand(HandType.WORLDTIME_HOUR24);
        final View aHand3H24View = findViewById(aHand3H24.getResId());
        final Hand aHand3H24Ex = mWatchfaceController.getHand(HandType.WORLDTIME_HOUR24_FOR_EASE);
        ClippedImageView aHand3H24ExView = (ClippedImageView) findViewById(aHand3H24Ex.getResId());

        // クリッピング用ビューを初期化
        IClippedView[] aClippedViews = new IClippedView[]{
                v01GuideTopOverlayWhite, v01GuideTopOverlayBlue, v01BatteryText, v02LayoutWDay,
                v03LayoutWTTitle, v03LayoutWTCity, v03SeparatorLeft, v03LayoutWTDate,
                v04WtTime, v06Arrow, v09LayoutHTTitle, v09LayoutHTCity,
                v09SeparatorRight, v09LayoutHTDate, v10CityTime,
                aBaseGage1ExView, aHand1ExView, aBaseGage2ExView,
                aHand2ExView, aBaseGage3ExView, aHand3MExView,
                aHand3H12ExView, aHand3H24ExView,
        };
        // Every clipped view starts in PARTIAL_IN mode at rate 0.0, so each one begins from the
        // start value of its own clip animation, which below runs from 0 upward.
        for (IClippedView aClippedView : aClippedViews) {
            aClippedView.setType(ClipType.PARTIAL_IN);
            aClippedView.setClippedRate(0.0f);
        }
        // クリッピング用針を初期化
        IParts[] aParts = new IParts[]{
                aBaseGage1, aHand1, aBaseGage1Ex, aHand1Ex,
                aBaseGage2, aHand2, aBaseGage2Ex, aHand2Ex,
                aBaseGage3, aHand3M, aHand3H12, aBaseGage3Ex,
                aHand3MEx, aHand3H12Ex, aHand3H24, aHand3H24Ex
        };
        // All sixteen parts, normal and ease copies, are made visible but coloured CLEAR. The ease
        // copies get their real colours a few lines below, and the normal parts get theirs only in
        // onAnimationEnd.
        for (IParts aPart : aParts) {
            mWatchfaceController.setPartsVisible(aPart, true);
            mWatchfaceController.setPartsColor(aPart, PartsColor.CLEAR);
        }

        // All animators go into one list played together; the order on screen comes from each
        // builder's start offsets, not from the order of this list.
        List<Animator> aAnimatorList = new ArrayList<Animator>();

        // (1)ガイド白のクリッピング
        v01GuideTopOverlayWhite.setDirection(ClipDirection.BOTTOM_TO_TOP);
        v01GuideTopOverlayBlue.setDirection(ClipDirection.TOP_TO_BOTTOM);
        ObjectAnimatorBuilder aOvlWhiteObjectAnimatorBuilder = new ObjectAnimatorBuilder(v01GuideTopOverlayWhite);
        aOvlWhiteObjectAnimatorBuilder.addClippedRateAnimation(200, 300, Easing.EASE_IN_OUT,
                0.628f,
                0.931f);
        // The white overlay's clip rate goes from 0.628 to 0.931 with EASE_IN_OUT, starting at 200
        // and lasting 300, so it ends at 500; the white overlay clips bottom-to-top and the blue
        // one top-to-bottom.
        aAnimatorList.add(aOvlWhiteObjectAnimatorBuilder.build());
        v01GuideTopOverlayWhite.setDirection(ClipDirection.BOTTOM_TO_TOP);
        v01GuideTopOverlayBlue.setDirection(ClipDirection.TOP_TO_BOTTOM);
        // (2)ガイド青のクリッピング
        ObjectAnimatorBuilder aOvlBlueObjectAnimatorBuilder = new ObjectAnimatorBuilder(v01GuideTopOverlayBlue);
        // The blue overlay uses the same window, 200 to 500, and runs from
        // OVERLAY_WT_GUIDE_TOP_RATE 0.6 to OVERLAY_WT_GUIDE_BOTTOM_RATE 1.0, so both overlays
        // finish together.
        aOvlBlueObjectAnimatorBuilder.addClippedRateAnimation(200, 300, Easing.EASE_IN_OUT,
                OVERLAY_WT_GUIDE_TOP_RATE,
                OVERLAY_WT_GUIDE_BOTTOM_RATE);
        aAnimatorList.add(aOvlBlueObjectAnimatorBuilder.build());

        // View方向を設定
        v01BatteryText.setDirection(ClipDirection.LEFT_TO_RIGHT);
        // The WT title, city, left separator, date and clock reveal left-to-right; the weekday row
        // and the HT title, city, right separator, date and clock reveal right-to-left.
        v02LayoutWDay.setDirection(ClipDirection.RIGHT_TO_LEFT);
        v03LayoutWTTitle.setDirection(ClipDirection.LEFT_TO_RIGHT);
        v03LayoutWTCity.setDirection(ClipDirection.LEFT_TO_RIGHT);
        v03SeparatorLeft.setDirection(ClipDirection.LEFT_TO_RIGHT);
        v03LayoutWTDate.setDirection(ClipDirection.LEFT_TO_RIGHT);
        v04WtTime.setDirection(ClipDirection.LEFT_TO_RIGHT);
        v09LayoutHTTitle.setDirection(ClipDirection.RIGHT_TO_LEFT);
        v09LayoutHTCity.setDirection(ClipDirection.RIGHT_TO_LEFT);
        v09SeparatorRight.setDirection(ClipDirection.RIGHT_TO_LEFT);
        v09LayoutHTDate.setDirection(ClipDirection.RIGHT_TO_LEFT);
        v10CityTime.setDirection(ClipDirection.RIGHT_TO_LEFT);
        // (3)バッテリー～テキストのクリッピング
        ObjectAnimatorBuilder aBatteryTextObjectAnimatorBuilder = new ObjectAnimatorBuilder(
                v01BatteryText, v02LayoutWDay,
                v03LayoutWTTitle, v03LayoutWTCity, v03SeparatorLeft, v03LayoutWTDate, v04WtTime,
                v09LayoutHTTitle, v09LayoutHTCity, v09SeparatorRight, v09LayoutHTDate, v10CityTime
        );
        // One builder drives all twelve text views together: clip rate 0 to 1, linear, from 500
        // for 200, so every text is fully revealed at 700.
        aBatteryTextObjectAnimatorBuilder.addClippedRateAnimation(500, 200, Easing.LINEAR,
                0.0f, 1.0f);
        aAnimatorList.add(aBatteryTextObjectAnimatorBuilder.build());
        // View方向を設定
        v06Arrow.setDirection(ClipDirection.LEFT_TO_RIGHT);
        // (4)ワールドタイム矢印のクリッピング
        ObjectAnimatorBuilder aMikanObjectAnimatorBuilder = new ObjectAnimatorBuilder(v06Arrow);
        // The world-time arrow starts at 700, exactly when the text reveal ends, and lasts only
        // 20, so it appears almost at once after the text.
        aMikanObjectAnimatorBuilder.addClippedRateAnimation(700, 20, Easing.LINEAR,
                0.0f, 1.0f);
        aAnimatorList.add(aMikanObjectAnimatorBuilder.build());

        // (5)針を消去
        ObjectAnimatorBuilder aBase1ObjectAnimatorBuilder = new ObjectAnimatorBuilder(
                aBaseGage1View, aHand1View, aBaseGage2View, aHand2View,
                aBaseGage3View, aHand3MView, aHand3H12View, aHand3H24View
        );
        // The eight normal gage and hand views are cut out at 200. Their ease copies are revealed
        // from 0 to 200 below, so the copies are fully drawn when the normal parts drop out.
        aBase1ObjectAnimatorBuilder.addCutOutAnimation(200);
        aAnimatorList.add(aBase1ObjectAnimatorBuilder.build());

        // 針を表示 + 各針の色を変更
        mWatchfaceController.setPartsColor(aBaseGage1Ex, PartsColor.WHITE);
        // The ease copies get the final colours: the two function groups WHITE and the world-time
        // group BLUE, the same colours onStart and onAnimationEnd give the normal parts.
        mWatchfaceController.setPartsColor(aHand1Ex, PartsColor.WHITE);
        // Every ease copy reveals in IN_TO_OUT direction, while the text rows reveal sideways.
        aBaseGage1ExView.setDirection(ClipDirection.IN_TO_OUT);
        aHand1ExView.setDirection(ClipDirection.IN_TO_OUT);
        mWatchfaceController.setPartsColor(aBaseGage2Ex, PartsColor.WHITE);
        mWatchfaceController.setPartsColor(aHand2Ex, PartsColor.WHITE);
        aBaseGage2ExView.setDirection(ClipDirection.IN_TO_OUT);
        aHand2ExView.setDirection(ClipDirection.IN_TO_OUT);
        mWatchfaceController.setPartsColor(aBaseGage3Ex, PartsColor.BLUE); // 世界
        mWatchfaceController.setPartsColor(aHand3MEx, PartsColor.BLUE);
        mWatchfaceController.setPartsColor(aHand3H12Ex, PartsColor.BLUE);
        aBaseGage3ExView.setDirection(ClipDirection.IN_TO_OUT);
        aHand3MExView.setDirection(ClipDirection.IN_TO_OUT);
        aHand3H12ExView.setDirection(ClipDirection.IN_TO_OUT);
        mWatchfaceController.setPartsColor(aHand3H24Ex, PartsColor.BLUE);
        aHand3H24ExView.setDirection(ClipDirection.IN_TO_OUT);
        // (6)イージングで出現
        ObjectAnimatorBuilder aEase1ObjectAnimatorBuilder = new ObjectAnimatorBuilder(
                aBaseGage1ExView, aHand1ExView, aBaseGage2ExView, aHand2ExView,
                aBaseGage3ExView, aHand3MExView, aHand3H12ExView, aHand3H24ExView);
        // The ease copies' clip rate goes from 0.0 to 1.0 between 0 and 200, linear, in the window
        // before the cut-out of the normal parts at 200.
        aEase1ObjectAnimatorBuilder.addClippedRateAnimation(0, 200, Easing.LINEAR, 0.0f, 1.0f);
        aAnimatorList.add(aEase1ObjectAnimatorBuilder.build());

        // セット実行
        AnimatorSet aAnimationSet = new AnimatorSet();
        aAnimationSet.playTogether(aAnimatorList);
        // The delay applies to the whole set, so every offset above counts from the end of
        // activity_animation_time.
        aAnimationSet.setStartDelay(getResources().getInteger(
                R.integer.activity_animation_time)); // 画面遷移アニメーション終了後に開始
        aAnimationSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animator) {
            }

            @Override
            public void onAnimationRepeat(final Animator animator) {
            }

            // The normal views are cleared with clearAnimatorWithoutRotation, so their animated
            // values are reset while their rotation, which holds each hand's angle, is kept.
            @Override
            public void onAnimationEnd(final Animator animator) {
                // 不要Viewを各アニメーションを終了の状態に戻す
                ObjectAnimatorBuilder.clearAnimatorWithoutRotation(
                        aBaseGage1View, aHand1View, aBaseGage2View, aHand2View,
                        aBaseGage3View, aHand3MView, aHand3H12View, aHand3H24View
                );
                // 通常パーツの色を戻し、イージング用パーツを非表示
                mWatchfaceController.setPartsColor(aBaseGage1, PartsColor.WHITE);
                // The normal parts get the same colours as in onStart: the function gage and hands
                // WHITE, the world-time gage and its three hands BLUE.
                mWatchfaceController.setPartsColor(aHand1, PartsColor.WHITE);
                mWatchfaceController.setPartsColor(aBaseGage2, PartsColor.WHITE);
                mWatchfaceController.setPartsColor(aHand2, PartsColor.WHITE);
                mWatchfaceController.setPartsColor(aBaseGage3, PartsColor.BLUE); // 世界
                mWatchfaceController.setPartsColor(aHand3M, PartsColor.BLUE);
                mWatchfaceController.setPartsColor(aHand3H12, PartsColor.BLUE);
                mWatchfaceController.setPartsColor(aHand3H24, PartsColor.BLUE);

                for (IParts aEasePart : Arrays.asList(new IParts[]{
                        aBaseGage1Ex, aHand1Ex, aBaseGage2Ex, aHand2Ex,
                        aBaseGage3Ex, aHand3MEx, aHand3H12Ex, aHand3H24Ex
                })) {
                    // Hiding the eight ease copies at the end leaves only the coloured normal
                    // parts drawn, and puts the copies back in the hidden state the swap and
                    // WT-change runs work from.
                    mWatchfaceController.setPartsVisible(aEasePart, false);
                }
            }

            @Override
            public void onAnimationCancel(final Animator animator) {
            }
        });
        // The set is held only by this local variable, so isAnimationRunning can't see it and the
        // swap and world-time clicks are not blocked during the opening.
        aAnimationSet.start();
    }

    /**
     * 世界・地域交換アニメーション実行.
     */
    private void startSwitchWTHTAnimation() {
        // アニメーション中の場合は処理しない
        if ((mAnimationSetSwitchWTHT != null)
                && mAnimationSetSwitchWTHT.isRunning()) {
            // Only the swap set is checked here; the click handler has already checked all three
            // stored sets and swap mode before calling this.
            return;
        }

        // 初期化
        final View amativeTimeButtons = findViewById(android.R.id.content);
        final View aButtonDone = findViewById(R.id.button_done);
        final View av02dWTHT = findViewById(R.id.layout_wt_ht_digital);
        final View av03a01WTCity = findViewById(R.id.layout_wt_city);
        final TextView av03a01WTCitytex = (TextView) findViewById(R.id.text_wt_city);
        final View av03a02WTDate = findViewById(R.id.layout_wt_date);
        final View av03b01WTTime = findViewById(R.id.degitalclock_world_time);
        final View av09b01HTCity = findViewById(R.id.layout_ht_city);
        final TextView av09b01HTCityTex = (TextView) findViewById(R.id.text_ht_city);
        final View av09b02HTDate = findViewById(R.id.layout_ht_date);
        final View av10a01Basetime = findViewById(R.id.degitalclock_city_time);
        final View av11a01HourWhiteWithoutMikan = findViewById(
                R.id.image_animation_hand_h_white_basetime);
        final View av11a02MinWhiteWithoutMikan = findViewById(
                R.id.image_animation_hand_m_white_basetime);
        final View av11a03BaseWhite = findViewById(
                R.id.image_animation_watchbasebase_white_basetime);
        final View av11a01HourBlue = findViewById(R.id.image_animation_hand_h_blue_basetime);
        final View av11a02MinBlue = findViewById(R.id.image_animation_hand_m_blue_basetime);
        final View av11a03Base = findViewById(R.id.image_animation_watchbasebase_blue_basetime);
        final View av11b01HourBlue = findViewById(R.id.image_animation_hand_h_blue_worldtime);
        final View av11b02MinBlue = findViewById(R.id.image_animation_hand_m_blue_worldtime);
        final View av11b03Base = findViewById(
                R.id.image_animation_watchbasebase_blue_worldtime);
        final View av11b04HourWhite = findViewById(R.id.image_animation_hand_h_white_worldtime);
        final View av11b05MinWhite = findViewById(R.id.image_animation_hand_m_white_worldtime);
        final View av11b06WatchBase = findViewById(
                R.id.image_animation_watchbasebase_white_worldtime);
        final View av11a04Hour = findViewById(mWatchfaceController.getHand(HandType.BASETIME_HOUR12).getResId());
        final View av11a04Min = findViewById(mWatchfaceController.getHand(HandType.BASETIME_MINUTE).getResId());
        final View av11a04Sec = findViewById(mWatchfaceController.getHand(HandType.BASETIME_SECOND).getResId());
        final View av11b05Min = findViewById(mWatchfaceController.getHand(HandType.WORLDTIME_MINUTE).getResId());
        final View av11b06Hour = findViewById(mWatchfaceController.getHand(HandType.WORLDTIME_HOUR12).getResId());
        final View av12a02watchBase = findViewById(mWatchfaceController.getGage(GageType.WORLDTIME).getResId());
        final View av11b07Hour24 = findViewById(mWatchfaceController.getHand(HandType.WORLDTIME_HOUR24).getResId());
        final View av35a01Swtich = findViewById(R.id.image_wt_ht_swap);
        final View av13b02Triangle = findViewById(R.id.image_div_img);
        final View av06Arrow = findViewById(R.id.image_worldtime_arrow);
        final View av11b03Hour = findViewById(mWatchfaceController.getHand(HandType.FUNCTION_SECOND).getResId());
        final View av13b01BaseGage = findViewById(mWatchfaceController.getGage(GageType.FUNCTION_WDAY).getResId());
        final View av29a01GuideTopOverlayBlue = findViewById(R.id.guide_top_overlay_blue);
        final View av13a01GuideTopOverlayWhite = findViewById(R.id.guide_top_overlay_white);
        final View av02LayoutWday = findViewById(R.id.layout_day_wday);
        final View av01BatteryText = findViewById(R.id.text_battery);
        final View av27LayoutSmoke = findViewById(R.id.layout_smoke);
        final View av11b08Sec = findViewById(mWatchfaceController.getHand(HandType.FUNCTION_SECOND_FOR_EASE).getResId());
        final View av13b01BaseEG = findViewById(mWatchfaceController.getGage(GageType.FUNCTION_WDAY_FOR_EASE).getResId());
        final View av12a02BaseEG = findViewById(mWatchfaceController.getGage(GageType.WORLDTIME_FOR_EASE).getResId());
        final View av11b02Hour = findViewById(mWatchfaceController.getHand(HandType.FUNCTION).getResId());
        final View av11b01Base = findViewById(mWatchfaceController.getGage(GageType.FUNCTION_BATTERY).getResId());
        final View av11b04EG = findViewById(mWatchfaceController.getHand(HandType.FUNCTION_FOR_EASE).getResId());
        final View av11b00EG = findViewById(mWatchfaceController.getGage(GageType.FUNCTION_BATTERY_FOR_EASE).getResId());
        final View av12b01BTConnected = findViewById(mWatchfaceController.getGage(GageType.BT_CONNECTED).getResId());
        final View av12b02btReady = findViewById(mWatchfaceController.getGage(GageType.BT_READY).getResId());
        final View av12b03BTConnectedEG = findViewById(mWatchfaceController.getGage(GageType.BT_CONNECTED_FOR_EASE).getResId());
        final View av12b04BTReadyEG = findViewById(mWatchfaceController.getGage(GageType.BT_READY_FOR_EASE).getResId());
        // Every FOR_EASE part used in swap mode is set to PartsColor.CLEAR before the set is
        // built; the same views are made VISIBLE in onAnimationStart and faded in by the steps
        // below.
        mWatchfaceController.setPartsColor(mWatchfaceController.getHand(
                HandType.FUNCTION_SECOND_FOR_EASE), PartsColor.CLEAR);
        mWatchfaceController.setPartsColor(mWatchfaceController.getGage(
                GageType.FUNCTION_WDAY_FOR_EASE), PartsColor.CLEAR);
        mWatchfaceController.setPartsColor(mWatchfaceController.getGage(
                GageType.WORLDTIME_FOR_EASE), PartsColor.CLEAR);
        mWatchfaceController.setPartsColor(mWatchfaceController.getHand(
                HandType.FUNCTION_FOR_EASE), PartsColor.CLEAR);
        mWatchfaceController.setPartsColor(mWatchfaceController.getGage(
                GageType.FUNCTION_BATTERY_FOR_EASE), PartsColor.CLEAR);
        mWatchfaceController.setPartsColor(mWatchfaceController.getGage(
                GageType.BT_CONNECTED_FOR_EASE), PartsColor.CLEAR);
        mWatchfaceController.setPartsColor(mWatchfaceController.getGage(
                GageType.BT_READY_FOR_EASE), PartsColor.CLEAR);

        // The base-time gage is the centre target for the white base-time hand copies.
        View tmpF01Basegage = findViewById(mWatchfaceController.getGage(GageType.BASETIME).getResId());

        // アニメーションで使用する画像の移動先座標を計算
        float scale = getResources().getDisplayMetrics().density;
        // (1)H中心へ
        moveToCenter(av11a01HourWhiteWithoutMikan, tmpF01Basegage, amativeTimeButtons.getTop());
        // The white and blue base-time copies take the live hour hand's rotation, so both start at
        // the same angle as the real hand they stand in for.
        av11a01HourWhiteWithoutMikan.setRotation(av11a04Hour.getRotation());
        av11a01HourBlue.setRotation(av11a04Hour.getRotation());
        // (2)M中心へ
        moveToCenter(av11a02MinWhiteWithoutMikan, tmpF01Basegage, amativeTimeButtons.getTop());
        av11a02MinWhiteWithoutMikan.setRotation(av11a04Min.getRotation());
        av11a02MinBlue.setRotation(av11a04Min.getRotation());

        // (3)H中心へ
        moveToCenter(av11b01HourBlue, av12a02watchBase, amativeTimeButtons.getTop());
        // Only the blue world-time hour and minute copies are centred on the world-time gage; the
        // white world-time copies take the rotation only and get their positions from the
        // translate steps below.
        av11b01HourBlue.setRotation(av11b06Hour.getRotation());
        av11b04HourWhite.setRotation(av11b06Hour.getRotation());
        // (4)M中心へ
        moveToCenter(av11b02MinBlue, av12a02watchBase, amativeTimeButtons.getTop());
        av11b02MinBlue.setRotation(av11b05Min.getRotation());
        av11b05MinWhite.setRotation(av11b05Min.getRotation());

        // 世界・地域アニメーション：(a1)A「決定」ボタンを下からスライドイン
        ObjectAnimatorBuilder aAnimAbuttonDoneUp = new ObjectAnimatorBuilder(aButtonDone);
        float aButtonTopY = aButtonDone.getHeight();
        // A zero-length step at 0 pins the done button one button height down, so it sits below
        // its place from the first frame; from 1900 it slides up to 0 over 300 and arrives at
        // 2200, the last moment of the set.
        aAnimAbuttonDoneUp.addTranslateYAnimation(0, 0, Easing.EASE_IN_OUT, aButtonTopY, aButtonTopY);
        aAnimAbuttonDoneUp.addTranslateYAnimation(1900, 300, Easing.EASE_IN_OUT, aButtonTopY, 0);
        // 世界・地域アニメーション：通常表示パーツをフェードアウト
        ObjectAnimatorBuilder aAnimFadeOutParts = new ObjectAnimatorBuilder(av35a01Swtich, av13b02Triangle,
                av06Arrow, av11b03Hour, av13b01BaseGage, av29a01GuideTopOverlayBlue, av13a01GuideTopOverlayWhite,
                av02LayoutWday, av01BatteryText, av11b02Hour, av11b01Base, av12b01BTConnected, av12b02btReady);
        // The normal parts fade out from 100 to 200 while the ease copies fade in over the same
        // window, so the face changes parts without a gap.
        aAnimFadeOutParts.addFadeOutAnimation(100, 100, Easing.LINEAR);
        // 世界・地域アニメーション：イージング用パーツをフェードイン
        ObjectAnimatorBuilder aAnimFadeInEaseParts = new ObjectAnimatorBuilder(av11b08Sec, av13b01BaseEG,
                av11b04EG, av11b00EG, av12b03BTConnectedEG, av12b04BTReadyEG);
        aAnimFadeInEaseParts.addFadeInAnimation(100, 100, Easing.LINEAR);
        // 世界・地域アニメーション：ワールドタイムの針と台をフェードアウト
        ObjectAnimatorBuilder aAnimFadeOutWTHands = new ObjectAnimatorBuilder(av11b05Min, av11b06Hour,
                av12a02watchBase, av11b07Hour24);
        // The world-time hands and gage fade out from 100 to 300 while the ease gage and the smoke
        // layer fade in over the same window.
        aAnimFadeOutWTHands.addFadeOutAnimation(100, 200, Easing.LINEAR);
        // 世界・地域アニメーション：ワールドタイムのイージング用台とスモークをフェードイン
        ObjectAnimatorBuilder aAnimFadeInWTEase = new ObjectAnimatorBuilder(av12a02BaseEG, av27LayoutSmoke);
        aAnimFadeInWTEase.addFadeInAnimation(100, 200, Easing.LINEAR);
        // 世界・地域アニメーション：基本時刻の針をフェードアウト
        ObjectAnimatorBuilder aAnimFadeOutBaseHands = new ObjectAnimatorBuilder(av11a04Hour, av11a04Min, av11a04Sec);
        // The real base-time hands fade out from 200 to 400, the same window in which the white
        // copies centred on them fade in.
        aAnimFadeOutBaseHands.addFadeOutAnimation(200, 200, Easing.LINEAR);
        // 世界・地域アニメーション：(a2)世界＆デジタル時計を上へ移動
        ObjectAnimatorBuilder aAnimA02WTHT = new ObjectAnimatorBuilder(av02dWTHT);
        // The digital block moves up by scale * 132 / 2 between 400 and 800, -132 px at density 2.
        // startApplyAnimation starts from this same value and returns it to 0, so the two must
        // stay equal.
        aAnimA02WTHT.addTranslateYAnimation(400, 400, Easing.LINEAR, -1 * scale * 132 / 2f);

        // 世界・地域アニメーション：比較で利用する座標
        int[] aWTCityLocation = new int[2];
        int[] aHTCityLocation = new int[2];
        av03a01WTCity.getLocationInWindow(aWTCityLocation);
        av09b01HTCity.getLocationInWindow(aHTCityLocation);
        // Horizontal distance in window pixels from the WT city block to the HT city block.
        // Example: WT at x = 40 and HT at x = 400 gives 360, so the WT block moves +360 and the HT
        // block -360, and the two trade places.
        int amnimAWidthDif = aHTCityLocation[0] - aWTCityLocation[0];

        // 世界・地域アニメーション：(b3)世界：右へ移動、地域：左へ移動
        int aColor = getResources().getColor(R.color.edf_button_text_blue);
        // Both sides slide between 1400 and 1900 with EASE_IN_OUT. The WT name goes from the blue
        // colour to white and the HT name from white to blue, so each text takes the colour of the
        // side it lands on.
        ObjectAnimatorBuilder aAnimA03WTCity = new ObjectAnimatorBuilder(av03a01WTCity, av03a02WTDate, av03b01WTTime);
        aAnimA03WTCity.addTranslateXAnimation(1400, 500, Easing.EASE_IN_OUT, amnimAWidthDif);
        ObjectAnimatorBuilder aAnimA04WTCityText = new ObjectAnimatorBuilder(av03a01WTCitytex);
        aAnimA04WTCityText.addChangeColorAnimation(1400, 500, Easing.EASE_IN_OUT, aColor, Color.WHITE);
        ObjectAnimatorBuilder aAnimA09A01HTCity = new ObjectAnimatorBuilder(av09b01HTCity, av09b02HTDate, av10a01Basetime);
        aAnimA09A01HTCity.addTranslateXAnimation(1400, 500, Easing.EASE_IN_OUT, -1 * amnimAWidthDif);
        ObjectAnimatorBuilder aAnimA09A02HTCityText = new ObjectAnimatorBuilder(av09b01HTCityTex);
        aAnimA09A02HTCityText.addChangeColorAnimation(1400, 500, Easing.EASE_IN_OUT, Color.WHITE, aColor);

        // 世界・地域アニメーション：(c04)A針をコピーしてB,X移動：移動中針（世界H）
        ObjectAnimatorBuilder aAnimA11AHourWhiteObjectAnimatorBuilder = new ObjectAnimatorBuilder(av11a01HourWhiteWithoutMikan);
        // White base-time hour copy: pinned at its centred spot, fades in from 200 to 400, then
        // from 400 to 800 moves by (171, 112) * scale / 2 (+171 px right, +112 px down at density
        // 2), and from 1400 to 1900 slides -amnimAWidthDif while fading out.
        float aAnimA11AHourX01 = av11a01HourWhiteWithoutMikan.getX();
        float aAnimA11AHourY01 = av11a01HourWhiteWithoutMikan.getY();
        float aAnimA11AHourX02 = aAnimA11AHourX01 + scale * 171 / 2f;
        float aAnimA11AHourY02 = aAnimA11AHourY01 + scale * 112 / 2f;
        aAnimA11AHourWhiteObjectAnimatorBuilder.addTranslateXAnimation(0, 0, Easing.EASE_IN_OUT, aAnimA11AHourX01);
        aAnimA11AHourWhiteObjectAnimatorBuilder.addTranslateYAnimation(0, 0, Easing.EASE_IN_OUT, aAnimA11AHourY01);
        aAnimA11AHourWhiteObjectAnimatorBuilder.addFadeInAnimation(200, 200, Easing.LINEAR);
        aAnimA11AHourWhiteObjectAnimatorBuilder.addTranslateXAnimation(400, 400, Easing.EASE_IN_OUT, aAnimA11AHourX01, aAnimA11AHourX02);
        aAnimA11AHourWhiteObjectAnimatorBuilder.addTranslateYAnimation(400, 400, Easing.EASE_IN_OUT, aAnimA11AHourY01, aAnimA11AHourY02);
        aAnimA11AHourWhiteObjectAnimatorBuilder.addTranslateXAnimation(1400, 500, Easing.EASE_IN_OUT, aAnimA11AHourX02, aAnimA11AHourX02 - amnimAWidthDif);
        aAnimA11AHourWhiteObjectAnimatorBuilder.addFadeOutAnimation(1400, 500, Easing.EASE_IN_OUT);
        // 世界・地域アニメーション：(d04)A針をコピーしてB,X移動：移動中針（世界M）
        ObjectAnimatorBuilder aAnimA11AMinWhiteOAB = new ObjectAnimatorBuilder(av11a02MinWhiteWithoutMikan);
        // The minute copy uses the same offsets and timings as the hour copy, so the two stay on
        // one centre throughout.
        float aAnimA11AMinX01 = av11a02MinWhiteWithoutMikan.getX();
        float aAnimA11AMinY01 = av11a02MinWhiteWithoutMikan.getY();
        float aAnimA11AMinX02 = aAnimA11AMinX01 + scale * 171 / 2f;
        float aAnimA11AMinY02 = aAnimA11AMinY01 + scale * 112 / 2f;
        aAnimA11AMinWhiteOAB.addTranslateXAnimation(0, 0, Easing.EASE_IN_OUT, aAnimA11AMinX01);
        aAnimA11AMinWhiteOAB.addTranslateYAnimation(0, 0, Easing.EASE_IN_OUT, aAnimA11AMinY01);
        aAnimA11AMinWhiteOAB.addFadeInAnimation(200, 200, Easing.LINEAR);
        aAnimA11AMinWhiteOAB.addTranslateXAnimation(400, 400, Easing.EASE_IN_OUT, aAnimA11AMinX01, aAnimA11AMinX02);
        aAnimA11AMinWhiteOAB.addTranslateYAnimation(400, 400, Easing.EASE_IN_OUT, aAnimA11AMinY01, aAnimA11AMinY02);
        aAnimA11AMinWhiteOAB.addTranslateXAnimation(1400, 500, Easing.EASE_IN_OUT, aAnimA11AMinX02, aAnimA11AMinX02 - amnimAWidthDif);
        aAnimA11AMinWhiteOAB.addFadeOutAnimation(1400, 500, Easing.EASE_IN_OUT);
        // 世界・地域アニメーション：(e04)A台をコピーして移動：移動中の台
        ObjectAnimatorBuilder aAnimA11AWhiteBase = new ObjectAnimatorBuilder(av11a03BaseWhite);
        // The white base copy is centred on the moved hour copy: the hour copy's X02, plus half
        // its width, minus half the base width. Example: X02 = 300, hour width 40 and base width
        // 100 give 300 + 20 - 50 = 270. The widths are int, so the division by 2 drops odd halves.
        float aAnimA11AWhiteBaseX01 = aAnimA11AHourX02 + av11a01HourWhiteWithoutMikan.getWidth() / 2
                - av11a03BaseWhite.getWidth() / 2;
        float aAnimA11AWhiteBaseY01 = aAnimA11AHourY02 + av11a01HourWhiteWithoutMikan.getHeight() / 2
                - av11a03BaseWhite.getHeight() / 2;
        float aAnimA11AWhiteBaseX02 = aAnimA11AWhiteBaseX01 - amnimAWidthDif;
        aAnimA11AWhiteBase.addTranslateXAnimation(0, 0, Easing.EASE_IN_OUT, aAnimA11AWhiteBaseX01);
        aAnimA11AWhiteBase.addTranslateYAnimation(0, 0, Easing.EASE_IN_OUT, aAnimA11AWhiteBaseY01);
        // The base copy only fades in from 1100 to 1300, after the hands arrive at 800, and fades
        // out during the slide from 1400 to 1900.
        aAnimA11AWhiteBase.addFadeInAnimation(1100, 200, Easing.LINEAR);
        aAnimA11AWhiteBase.addTranslateXAnimation(1400, 500, Easing.EASE_IN_OUT, aAnimA11AWhiteBaseX01, aAnimA11AWhiteBaseX02);
        aAnimA11AWhiteBase.addFadeOutAnimation(1400, 500, Easing.EASE_IN_OUT);

        // Aワールドアニメ：(f04)針：青：世界H
        ObjectAnimatorBuilder aAnimA11WorldHourBlueOAB = new ObjectAnimatorBuilder(av11a01HourBlue);
        // The blue base-time copies start where the white copies end their move (X02, Y02). They
        // fade in from 1400 to 1900 while sliding the same -amnimAWidthDif, so the white hands
        // turn blue as they move.
        aAnimA11WorldHourBlueOAB.addTranslateXAnimation(0, 0, Easing.EASE_IN_OUT, aAnimA11AHourX02);
        aAnimA11WorldHourBlueOAB.addTranslateYAnimation(0, 0, Easing.EASE_IN_OUT, aAnimA11AHourY02);
        aAnimA11WorldHourBlueOAB.addFadeInAnimation(1400, 500, Easing.LINEAR);
        aAnimA11WorldHourBlueOAB.addTranslateXAnimation(1400, 500, Easing.EASE_IN_OUT, aAnimA11AHourX02, aAnimA11AHourX02 - amnimAWidthDif);
        // Aワールドアニメ：(g04)針：青：世界M
        ObjectAnimatorBuilder aAnimA11WorldMinBlueOAB = new ObjectAnimatorBuilder(av11a02MinBlue);
        aAnimA11WorldMinBlueOAB.addTranslateXAnimation(0, 0, Easing.EASE_IN_OUT, aAnimA11AMinX02);
        aAnimA11WorldMinBlueOAB.addTranslateYAnimation(0, 0, Easing.EASE_IN_OUT, aAnimA11AMinY02);
        aAnimA11WorldMinBlueOAB.addFadeInAnimation(1400, 500, Easing.LINEAR);
        aAnimA11WorldMinBlueOAB.addTranslateXAnimation(1400, 500, Easing.EASE_IN_OUT, aAnimA11AMinX02, aAnimA11AMinX02 - amnimAWidthDif);
        // Aワールドアニメ：(h04)青台（世界）
        ObjectAnimatorBuilder aAnimA11OAB = new ObjectAnimatorBuilder(av11a03Base);
        // The blue base copy reuses the white base copy's coordinates, so the two overlap during
        // the colour change.
        aAnimA11OAB.addTranslateXAnimation(0, 0, Easing.EASE_IN_OUT, aAnimA11AWhiteBaseX01);
        aAnimA11OAB.addTranslateYAnimation(0, 0, Easing.EASE_IN_OUT, aAnimA11AWhiteBaseY01);
        aAnimA11OAB.addFadeInAnimation(1400, 500, Easing.EASE_IN_OUT);
        aAnimA11OAB.addTranslateXAnimation(1400, 500, Easing.EASE_IN_OUT, aAnimA11AWhiteBaseX01, aAnimA11AWhiteBaseX02);
        // Bワールドアニメ：(f05)針：青：地域H
        ObjectAnimatorBuilder aAnimB11AddWorldHourBlueOAB = new ObjectAnimatorBuilder(av11b01HourBlue);
        // The blue world-time copies start where moveToCenter put them and move by (-111, +50) *
        // scale / 2, which is -111 px and +50 px at density 2.
        float aAnimB11Hour01X01 = av11b01HourBlue.getX();
        float aAnimB11Hour01Y01 = av11b01HourBlue.getY();
        float aAnimB11Hour01X02 = aAnimB11Hour01X01 - scale * 111 / 2f;
        float aAnimB11Hour01Y02 = aAnimB11Hour01Y01 + scale * 50 / 2f;
        aAnimB11AddWorldHourBlueOAB.addTranslateXAnimation(0, 0, Easing.EASE_IN_OUT, aAnimB11Hour01X01);
        aAnimB11AddWorldHourBlueOAB.addTranslateYAnimation(0, 0, Easing.EASE_IN_OUT, aAnimB11Hour01Y01);
        aAnimB11AddWorldHourBlueOAB.addFadeInAnimation(200, 200, Easing.LINEAR);
        aAnimB11AddWorldHourBlueOAB.addTranslateXAnimation(400, 400, Easing.EASE_IN_OUT, aAnimB11Hour01X01, aAnimB11Hour01X02);
        aAnimB11AddWorldHourBlueOAB.addTranslateYAnimation(400, 400, Easing.EASE_IN_OUT, aAnimB11Hour01Y01, aAnimB11Hour01Y02);
        // Their last leg from 1400 to 1900 goes +amnimAWidthDif, the opposite way to the base-time
        // copies, while fading out.
        aAnimB11AddWorldHourBlueOAB.addTranslateXAnimation(1400, 500, Easing.EASE_IN_OUT, aAnimB11Hour01X02, aAnimB11Hour01X02 + amnimAWidthDif);
        aAnimB11AddWorldHourBlueOAB.addFadeOutAnimation(1400, 500, Easing.EASE_IN_OUT);
        // Bワールドアニメ：(g05)針：青：地域M
        ObjectAnimatorBuilder aAnimB11AddWorldMinBlueOAB = new ObjectAnimatorBuilder(av11b02MinBlue);
        float aAnimB11Min01X01 = av11b02MinBlue.getX();
        float aAnimB11Min01Y01 = av11b02MinBlue.getY();
        float aAnimB11Min01X02 = aAnimB11Min01X01 - scale * 111 / 2f;
        float aAnimB11Min01Y02 = aAnimB11Min01Y01 + scale * 50 / 2f;
        aAnimB11AddWorldMinBlueOAB.addTranslateXAnimation(0, 0, Easing.EASE_IN_OUT, aAnimB11Min01X01);
        aAnimB11AddWorldMinBlueOAB.addTranslateYAnimation(0, 0, Easing.EASE_IN_OUT, aAnimB11Min01Y01);
        aAnimB11AddWorldMinBlueOAB.addFadeInAnimation(200, 200, Easing.LINEAR);
        aAnimB11AddWorldMinBlueOAB.addTranslateXAnimation(400, 400, Easing.EASE_IN_OUT, aAnimB11Min01X01, aAnimB11Min01X02);
        aAnimB11AddWorldMinBlueOAB.addTranslateYAnimation(400, 400, Easing.EASE_IN_OUT, aAnimB11Min01Y01, aAnimB11Min01Y02);
        aAnimB11AddWorldMinBlueOAB.addTranslateXAnimation(1400, 500, Easing.EASE_IN_OUT, aAnimB11Min01X02, aAnimB11Min01X02 + amnimAWidthDif);
        aAnimB11AddWorldMinBlueOAB.addFadeOutAnimation(1400, 500, Easing.EASE_IN_OUT);
        // Bワールドアニメ：(h05)台：青の台をコピーして移動：青台（地域）
        ObjectAnimatorBuilder aAnimB11AddWorldBaseBlueOAB = new ObjectAnimatorBuilder(av11b03Base);
        // The blue world-time base copy is centred on the moved hour copy with the same half-width
        // formula and integer division as the white base copy.
        float aAnimB11BaseX01 = aAnimB11Hour01X02 + av11b01HourBlue.getWidth() / 2
                - av11b03Base.getWidth() / 2;
        float aAnimB11BaseY01 = aAnimB11Hour01Y02 + av11b01HourBlue.getHeight() / 2
                - av11b03Base.getHeight() / 2;
        float aAnimB11BaseX02 = aAnimB11BaseX01 + amnimAWidthDif;
        aAnimB11AddWorldBaseBlueOAB.addTranslateXAnimation(0, 0, Easing.EASE_IN_OUT, aAnimB11BaseX01);
        aAnimB11AddWorldBaseBlueOAB.addTranslateYAnimation(0, 0, Easing.EASE_IN_OUT, aAnimB11BaseY01);
        aAnimB11AddWorldBaseBlueOAB.addFadeInAnimation(1100, 200, Easing.LINEAR);
        aAnimB11AddWorldBaseBlueOAB.addTranslateXAnimation(1400, 500, Easing.EASE_IN_OUT, aAnimB11BaseX01, aAnimB11BaseX02);
        aAnimB11AddWorldBaseBlueOAB.addFadeOutAnimation(1400, 500, Easing.EASE_IN_OUT);
        // Bワールドアニメ：(i05)針：白：世界H：地域Hをコピーして右寄せ
        ObjectAnimatorBuilder aAnimB11AddWhiteObjectAnimatorBuilder = new ObjectAnimatorBuilder(av11b04HourWhite);
        // The white world-time copies sit at the blue copies' moved spot and fade in from 1400 to
        // 1900 as the blue ones fade out, sliding the same +amnimAWidthDif.
        aAnimB11AddWhiteObjectAnimatorBuilder.addTranslateXAnimation(0, 0, Easing.EASE_IN_OUT, aAnimB11Hour01X02);
        aAnimB11AddWhiteObjectAnimatorBuilder.addTranslateYAnimation(0, 0, Easing.EASE_IN_OUT, aAnimB11Hour01Y02);
        aAnimB11AddWhiteObjectAnimatorBuilder.addFadeInAnimation(1400, 500, Easing.LINEAR);
        aAnimB11AddWhiteObjectAnimatorBuilder.addTranslateXAnimation(1400, 500, Easing.EASE_IN_OUT, aAnimB11Hour01X02, aAnimB11Hour01X02 + amnimAWidthDif);
        // Bワールドアニメ：(j05)針：白：世界M：地域Mをコピーして右寄せ
        ObjectAnimatorBuilder aAnimB11AddWhiteMinObjectAnimatorBuilder = new ObjectAnimatorBuilder(av11b05MinWhite);
        aAnimB11AddWhiteMinObjectAnimatorBuilder.addTranslateXAnimation(0, 0, Easing.EASE_IN_OUT, aAnimB11Min01X02);
        aAnimB11AddWhiteMinObjectAnimatorBuilder.addTranslateYAnimation(0, 0, Easing.EASE_IN_OUT, aAnimB11Min01Y02);
        aAnimB11AddWhiteMinObjectAnimatorBuilder.addFadeInAnimation(1400, 500, Easing.LINEAR);
        aAnimB11AddWhiteMinObjectAnimatorBuilder.addTranslateXAnimation(1400, 500, Easing.EASE_IN_OUT, aAnimB11Min01X02, aAnimB11Min01X02 + amnimAWidthDif);
        // Bワールドアニメ：(k05)台：白：地域台をコピーして右寄せ
        ObjectAnimatorBuilder aAnimB11BaseWhite = new ObjectAnimatorBuilder(av11b06WatchBase);
        aAnimB11BaseWhite.addTranslateXAnimation(0, 0, Easing.EASE_IN_OUT, aAnimB11BaseX01);
        aAnimB11BaseWhite.addTranslateYAnimation(0, 0, Easing.EASE_IN_OUT, aAnimB11BaseY01);
        aAnimB11BaseWhite.addFadeInAnimation(1400, 500, Easing.EASE_IN_OUT);
        aAnimB11BaseWhite.addTranslateXAnimation(1400, 500, Easing.EASE_IN_OUT, aAnimB11BaseX01, aAnimB11BaseX02);

        // The lists are cleared and refilled on each run so resetLayout undoes exactly this run.
        // Hand views go to the hand list, which is reset by clearAnimatorWithoutRotation and so
        // keeps its angles; all other views go to the plain list.
        mSwitchWTHTAnimationViews.clear();
        mSwitchWTHTAnimationHandViews.clear();
        mSwitchWTHTAnimationViews.add(aButtonDone);
        mSwitchWTHTAnimationViews.add(av02dWTHT);
        mSwitchWTHTAnimationViews.add(av03a01WTCity);
        mSwitchWTHTAnimationViews.add(av03a01WTCitytex);
        mSwitchWTHTAnimationViews.add(av03a02WTDate);
        mSwitchWTHTAnimationViews.add(av03b01WTTime);
        mSwitchWTHTAnimationViews.add(av09b01HTCity);
        mSwitchWTHTAnimationViews.add(av09b01HTCityTex);
        mSwitchWTHTAnimationViews.add(av09b02HTDate);
        mSwitchWTHTAnimationViews.add(av10a01Basetime);
        mSwitchWTHTAnimationViews.add(av11a01HourWhiteWithoutMikan);
        mSwitchWTHTAnimationViews.add(av11a02MinWhiteWithoutMikan);
        mSwitchWTHTAnimationViews.add(av11a03BaseWhite);
        mSwitchWTHTAnimationViews.add(av11a01HourBlue);
        mSwitchWTHTAnimationViews.add(av11a02MinBlue);
        mSwitchWTHTAnimationViews.add(av11a03Base);
        mSwitchWTHTAnimationViews.add(av11b01HourBlue);
        mSwitchWTHTAnimationViews.add(av11b02MinBlue);
        mSwitchWTHTAnimationViews.add(av11b03Base);
        mSwitchWTHTAnimationViews.add(av11b04HourWhite);
        mSwitchWTHTAnimationViews.add(av11b05MinWhite);
        mSwitchWTHTAnimationViews.add(av11b06WatchBase);
        mSwitchWTHTAnimationHandViews.add(av11a04Hour);
        mSwitchWTHTAnimationHandViews.add(av11a04Min);
        mSwitchWTHTAnimationHandViews.add(av11a04Sec);
        mSwitchWTHTAnimationHandViews.add(av11b05Min);
        mSwitchWTHTAnimationHandViews.add(av11b06Hour);
        mSwitchWTHTAnimationViews.add(av12a02watchBase);
        mSwitchWTHTAnimationHandViews.add(av11b07Hour24);
        mSwitchWTHTAnimationViews.add(av35a01Swtich);
        mSwitchWTHTAnimationViews.add(av13b02Triangle);
        mSwitchWTHTAnimationViews.add(av06Arrow);
        mSwitchWTHTAnimationHandViews.add(av11b03Hour);
        mSwitchWTHTAnimationViews.add(av13b01BaseGage);
        mSwitchWTHTAnimationViews.add(av29a01GuideTopOverlayBlue);
        mSwitchWTHTAnimationViews.add(av13a01GuideTopOverlayWhite);
        mSwitchWTHTAnimationViews.add(av02LayoutWday);
        mSwitchWTHTAnimationViews.add(av01BatteryText);
        mSwitchWTHTAnimationViews.add(av27LayoutSmoke);
        mSwitchWTHTAnimationHandViews.add(av11b08Sec);
        mSwitchWTHTAnimationViews.add(av13b01BaseEG);
        mSwitchWTHTAnimationViews.add(av12a02BaseEG);
        mSwitchWTHTAnimationHandViews.add(av11b02Hour);
        mSwitchWTHTAnimationViews.add(av11b01Base);
        mSwitchWTHTAnimationHandViews.add(av11b04EG);
        mSwitchWTHTAnimationViews.add(av11b00EG);
        mSwitchWTHTAnimationViews.add(av12b01BTConnected);
        mSwitchWTHTAnimationViews.add(av12b02btReady);
        mSwitchWTHTAnimationViews.add(av12b03BTConnectedEG);
        mSwitchWTHTAnimationViews.add(av12b04BTReadyEG);

        // These views are made VISIBLE when the set starts and set back to INVISIBLE by
        // resetLayout; every other view keeps its visibility and only has its animated values
        // cleared.
        mSwitchWTHTAnimationInvisibleViews.clear();
        mSwitchWTHTAnimationInvisibleViews.add(aButtonDone);
        mSwitchWTHTAnimationInvisibleViews.add(av11a01HourWhiteWithoutMikan);
        mSwitchWTHTAnimationInvisibleViews.add(av11a02MinWhiteWithoutMikan);
        mSwitchWTHTAnimationInvisibleViews.add(av11a03BaseWhite);
        mSwitchWTHTAnimationInvisibleViews.add(av11a01HourBlue);
        mSwitchWTHTAnimationInvisibleViews.add(av11a02MinBlue);
        mSwitchWTHTAnimationInvisibleViews.add(av11a03Base);
        mSwitchWTHTAnimationInvisibleViews.add(av11b01HourBlue);
        mSwitchWTHTAnimationInvisibleViews.add(av11b02MinBlue);
        mSwitchWTHTAnimationInvisibleViews.add(av11b03Base);
        mSwitchWTHTAnimationInvisibleViews.add(av11b04HourWhite);
        mSwitchWTHTAnimationInvisibleViews.add(av11b05MinWhite);
        mSwitchWTHTAnimationInvisibleViews.add(av11b06WatchBase);
        mSwitchWTHTAnimationInvisibleViews.add(av11b08Sec);
        mSwitchWTHTAnimationInvisibleViews.add(av13b01BaseEG);
        mSwitchWTHTAnimationInvisibleViews.add(av12a02BaseEG);
        mSwitchWTHTAnimationInvisibleViews.add(av27LayoutSmoke);
        mSwitchWTHTAnimationInvisibleViews.add(av11b04EG);
        mSwitchWTHTAnimationInvisibleViews.add(av11b00EG);
        mSwitchWTHTAnimationInvisibleViews.add(av12b03BTConnectedEG);
        mSwitchWTHTAnimationInvisibleViews.add(av12b04BTReadyEG);

        // セット実行
        mAnimationSetSwitchWTHT = new AnimatorSet();
        // All builders play together; their offsets set the order, and the done button arriving at
        // 2200 is the last step.
        mAnimationSetSwitchWTHT.playTogether(
                aAnimAbuttonDoneUp.build(),
                aAnimFadeOutParts.build(),
                aAnimFadeInEaseParts.build(),
                aAnimFadeOutWTHands.build(),
                aAnimFadeInWTEase.build(),
                aAnimA02WTHT.build(),
                aAnimA03WTCity.build(),
                aAnimA04WTCityText.build(),
                aAnimA09A01HTCity.build(),
                aAnimA09A02HTCityText.build(),
                aAnimFadeOutBaseHands.build(),
                aAnimA11AHourWhiteObjectAnimatorBuilder.build(),
                aAnimA11AMinWhiteOAB.build(),
                aAnimA11AWhiteBase.build(),
                aAnimA11WorldHourBlueOAB.build(),
                aAnimA11WorldMinBlueOAB.build(),
                aAnimA11OAB.build(),
                aAnimB11AddWorldHourBlueOAB.build(),
                aAnimB11AddWorldMinBlueOAB.build(),
                aAnimB11AddWorldBaseBlueOAB.build(),
                aAnimB11AddWhiteObjectAnimatorBuilder.build(),
                aAnimB11AddWhiteMinObjectAnimatorBuilder.build(),
                aAnimB11BaseWhite.build()
        );

        mAnimationSetSwitchWTHT.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animator) {
                // 開始時に表示
                for (View aView : mSwitchWTHTAnimationInvisibleViews) {
                    // The copies and the done button become visible only when the set starts, and
                    // the zero-length steps at 0 give each its start position or state from the
                    // first frame.
                    aView.setVisibility(View.VISIBLE);
                }

                // アクションバーを切り替え
                ActionBar aActionBar = getActionBar();
                // Switches the action bar into swap mode: home, up and title are hidden and the
                // custom view is shown. DISPLAY_SHOW_CUSTOM is the flag read by isSwitchWTHTMode
                // and onPrepareOptionsMenu, so from here the back key and the menu behave as in
                // swap mode.
                if (aActionBar != null) {
                    aActionBar.setDisplayShowHomeEnabled(false);
                    aActionBar.setDisplayHomeAsUpEnabled(false);
                    aActionBar.setHomeButtonEnabled(false);
                    aActionBar.setDisplayShowTitleEnabled(false);
                    aActionBar.setDisplayShowCustomEnabled(true);

                    // The custom cancel layout is set only when no custom view exists yet, so
                    // later swaps reuse the one already there.
                    if (aActionBar.getCustomView() == null) {
                        aActionBar.setCustomView(R.layout.edf_actionbar_custom_cancel);
                    }
                    View aCurrentCustomView = findViewById(R.id.layout_cancel);
                    // The cancel view is found through the activity and sent to mOnClickListener;
                    // it is made VISIBLE again because startApplyAnimation sets it to INVISIBLE.
                    aCurrentCustomView.setOnClickListener(mOnClickListener);
                    aCurrentCustomView.setVisibility(View.VISIBLE);

                    // Makes onPrepareOptionsMenu run again, so the guide item is hidden while swap
                    // mode lasts.
                    invalidateOptionsMenu();
                }
            }

            @Override
            public void onAnimationRepeat(final Animator animator) {
            }

            @Override
            public void onAnimationEnd(final Animator animator) {
                // Nulling the field lets the next swap start and marks the set as finished for
                // isAnimationRunning. A cancel also ends here, because Android calls
                // onAnimationEnd after onAnimationCancel.
                mAnimationSetSwitchWTHT = null;
            }

            @Override
            public void onAnimationCancel(final Animator animator) {
            }
        });
        mAnimationSetSwitchWTHT.start();
    }

    /**
     * 適用アニメーションを実行.
     */
    private void startApplyAnimation() {
        // The cancel view is hidden first, so it can't be tapped while the apply run plays; the
        // action bar keeps the custom view until resetLayout.
        findViewById(R.id.layout_cancel).setVisibility(View.INVISIBLE);
        // setIsUpdateWT is switched to false here and back to true in onAnimationEnd, after
        // updateCityInfoLayout has applied the swapped cities.
        mWatchfaceController.setIsUpdateWT(false);

        final View aButtonDone = findViewById(R.id.button_done);
        final View av02WTHT = findViewById(R.id.layout_wt_ht_digital);
        final TextView av03WTCity = (TextView) findViewById(R.id.text_wt_city);
        final View av03SeparatorLeft = findViewById(R.id.separator_left);
        final TextView av09HTCity = (TextView) findViewById(R.id.text_ht_city);
        final TextView av12WTCity = (TextView) findViewById(R.id.text_wt_title);
        // These are the blue base-time and white world-time copies left on screen by the swap run;
        // the apply steps start from their current positions, read with getX and getY.
        final View av11a04Hour = findViewById(R.id.image_animation_hand_h_blue_basetime);
        final View av11a04Min = findViewById(R.id.image_animation_hand_m_blue_basetime);
        final View av11a04Base = findViewById(R.id.image_animation_watchbasebase_blue_basetime);
        final View av11b04HourWhite = findViewById(R.id.image_animation_hand_h_white_worldtime);
        final View av11b05MinWhite = findViewById(R.id.image_animation_hand_m_white_worldtime);
        final View av11b06WatchBase = findViewById(R.id.image_animation_watchbasebase_white_worldtime);
        final View av11a04HourBlue = findViewById(
                mWatchfaceController.getHand(HandType.BASETIME_HOUR12).getResId());
        final View av11a05MinBlue = findViewById(
                mWatchfaceController.getHand(HandType.BASETIME_MINUTE).getResId());
        final View av11a06SecBlue = findViewById(
                mWatchfaceController.getHand(HandType.BASETIME_SECOND).getResId());
        final View av11a06HourBlue = findViewById(
                mWatchfaceController.getHand(HandType.BASETIME_HOUR12_FOR_EASE).getResId());
        final View av11a07MinBlue = findViewById(
                mWatchfaceController.getHand(HandType.BASETIME_MINUTE_FOR_EASE).getResId());
        final View av11a08SecBlue = findViewById(
                mWatchfaceController.getHand(HandType.BASETIME_SECOND_FOR_EASE).getResId());
        final View av11b05Min = findViewById(
                mWatchfaceController.getHand(HandType.WORLDTIME_MINUTE).getResId());
        final View av11b06Hour = findViewById(
                mWatchfaceController.getHand(HandType.WORLDTIME_HOUR12).getResId());
        final View av11b07Hour24 = findViewById(
                mWatchfaceController.getHand(HandType.WORLDTIME_HOUR24).getResId());
        final View av12a02watchBase = findViewById(
                mWatchfaceController.getGage(GageType.WORLDTIME).getResId());
        final ClippedImageView av12a05HandWTMRed = (ClippedImageView) findViewById(
                mWatchfaceController.getHand(HandType.WORLDTIME_MINUTE_FOR_EASE2).getResId());
        final ClippedImageView av12a06HandWTHRed = (ClippedImageView) findViewById(
                mWatchfaceController.getHand(HandType.WORLDTIME_HOUR12_FOR_EASE2).getResId());
        final ClippedImageView av12a07HandTZRed = (ClippedImageView) findViewById(
                mWatchfaceController.getHand(HandType.WORLDTIME_HOUR24_FOR_EASE2).getResId());
        final ClippedImageView av12a01GuideWTTxtRed = (ClippedImageView) findViewById(
                mWatchfaceController.getGage(GageType.WORLDTIME_FOR_EASE2).getResId());
        final View av35a01Swtich = findViewById(R.id.image_wt_ht_swap);
        final View av13b02Triangle = findViewById(R.id.image_div_img);
        final View av06Arrow = findViewById(R.id.image_worldtime_arrow);
        final View av11b03Hour = findViewById(
                mWatchfaceController.getHand(HandType.FUNCTION_SECOND).getResId());
        final View av13b01BaseGage = findViewById(
                mWatchfaceController.getGage(GageType.FUNCTION_WDAY).getResId());
        final View av11b02Hour = findViewById(
                mWatchfaceController.getHand(HandType.FUNCTION).getResId());
        final View av11b01Base = findViewById(
                mWatchfaceController.getGage(GageType.FUNCTION_BATTERY).getResId());
        final View av29a01GuideTopOverlayBlue = findViewById(R.id.guide_top_overlay_blue);
        final ClippedImageView av29a02GuideTopOverlayRed = (ClippedImageView) findViewById(R.id.guide_top_overlay_red);
        final View av13a01GuideTopOverlayWhite = findViewById(R.id.guide_top_overlay_white);
        final View av02LayoutWday = findViewById(R.id.layout_day_wday);
        final View av01BatteryText = findViewById(R.id.text_battery);
        final View av27LayoutSmoke = findViewById(R.id.layout_smoke);
        final View av11b08Sec = findViewById(
                mWatchfaceController.getHand(HandType.FUNCTION_SECOND_FOR_EASE).getResId());
        final View av13b01BaseEG = findViewById(
                mWatchfaceController.getGage(GageType.FUNCTION_WDAY_FOR_EASE).getResId());
        final View av11b04EG = findViewById(
                mWatchfaceController.getHand(HandType.FUNCTION_FOR_EASE).getResId());
        final View av11b00EG = findViewById(
                mWatchfaceController.getGage(GageType.FUNCTION_BATTERY_FOR_EASE).getResId());

        // アニメーションで使用する画像の移動先座標を計算
        float scale = getResources().getDisplayMetrics().density;

        // (a01)A【日常】「決定」ボタンを下へスライドアウト
        ObjectAnimatorBuilder aAnimA01ButtonDone = new ObjectAnimatorBuilder(aButtonDone);
        float aButtonTopY = aButtonDone.getHeight();
        // The done button slides down by its own height from 0 to 300, the reverse of the swap
        // run's slide-in.
        aAnimA01ButtonDone.addTranslateYAnimation(0, 300, Easing.EASE_OUT, 0, aButtonTopY);
        // (a02)A【日常】 世界＆デジタル時計を元の位置へ戻す
        ObjectAnimatorBuilder aAnimA02WTHT = new ObjectAnimatorBuilder(av02WTHT);
        // The digital block returns from -scale * 132 / 2 to 0 over 0 to 300. The start value
        // equals the swap run's end value, so the block continues from where it stopped.
        aAnimA02WTHT.addTranslateYAnimation(0, 300, Easing.EASE_IN_OUT, -1 * scale * 132 / 2f, 0);
        // (a03)A【日常】世界タイトル：赤テキスト変更
        int aColor = getResources().getColor(R.color.edf_button_text_blue);
        ObjectAnimatorBuilder aAnimA03WTCity = new ObjectAnimatorBuilder(av12WTCity);
        // The WT title and the HT name flash red: from the blue colour to red between 500 and 700,
        // then back to blue between 900 and 1300.
        aAnimA03WTCity.addChangeColorAnimation(500, 200, Easing.EASE_IN_OUT, aColor, Color.RED);
        aAnimA03WTCity.addChangeColorAnimation(900, 400, Easing.EASE_IN_OUT, Color.RED, aColor);
        // (a04)A【日常】地域C：赤テキスト変更
        ObjectAnimatorBuilder aAnimA04HTCity = new ObjectAnimatorBuilder(av09HTCity);
        aAnimA04HTCity.addChangeColorAnimation(500, 200, Easing.EASE_IN_OUT, aColor, Color.RED);
        aAnimA04HTCity.addChangeColorAnimation(900, 400, Easing.EASE_IN_OUT, Color.RED, aColor);
        // (a05)A【日常】 ワールドタイムの線C：赤線変更
        ObjectAnimatorBuilder aAnimA05World = new ObjectAnimatorBuilder(av03SeparatorLeft);
        // The separator's colour is animated through the "background" property, not through text
        // colour as for the TextViews.
        aAnimA05World.addChangeColorAnimation(500, 200, Easing.EASE_IN_OUT,
                "background", aColor, Color.RED);
        aAnimA05World.addChangeColorAnimation(900, 400, Easing.EASE_IN_OUT,
                "background", Color.RED, aColor);

        // (b01)青時針：移動＆フェードアウト
        ObjectAnimatorBuilder aAnimB01BaseHourBlue = new ObjectAnimatorBuilder(av11a04Hour);
        float aAnimB01HourX = av11a04Hour.getX();
        float aAnimB01HarfK = 111 * scale / 2f;
        float aAnimB01HourY = av11a04Hour.getY();
        float aAnimB01Hour2Y = 50 * scale / 2f;
        aAnimB01BaseHourBlue.addTranslateXAnimation(0, 0, Easing.EASE_IN_OUT, aAnimB01HourX, aAnimB01HourX);
        aAnimB01BaseHourBlue.addTranslateYAnimation(0, 0, Easing.EASE_IN_OUT, aAnimB01HourY, aAnimB01HourY);
        // The blue copies move by (+111, -50) * scale / 2 between 300 and 500, which is +111 px
        // and -50 px at density 2, then fade out from 500 to 700.
        aAnimB01BaseHourBlue.addTranslateXAnimation(300, 200, Easing.EASE_IN_OUT, aAnimB01HourX, aAnimB01HourX + aAnimB01HarfK);
        aAnimB01BaseHourBlue.addTranslateYAnimation(300, 200, Easing.EASE_IN_OUT, aAnimB01HourY, aAnimB01HourY - aAnimB01Hour2Y);
        aAnimB01BaseHourBlue.addFadeOutAnimation(500, 200, Easing.EASE_IN_OUT);

        // (c01)青分針：移動＆フェードアウト
        ObjectAnimatorBuilder aAnimC01BaseMinBlue = new ObjectAnimatorBuilder(av11a04Min);
        float aAnimC01MinX = av11a04Min.getX();
        float aAnimC01MinY = av11a04Min.getY();
        aAnimC01BaseMinBlue.addTranslateXAnimation(0, 0, Easing.EASE_IN_OUT, aAnimC01MinX, aAnimC01MinX);
        aAnimC01BaseMinBlue.addTranslateYAnimation(0, 0, Easing.EASE_IN_OUT, aAnimC01MinY, aAnimC01MinY);
        aAnimC01BaseMinBlue.addTranslateXAnimation(300, 200, Easing.EASE_IN_OUT, aAnimC01MinX, aAnimC01MinX + aAnimB01HarfK);
        aAnimC01BaseMinBlue.addTranslateYAnimation(300, 200, Easing.EASE_IN_OUT, aAnimC01MinY, aAnimC01MinY - aAnimB01Hour2Y);
        aAnimC01BaseMinBlue.addFadeOutAnimation(500, 200, Easing.EASE_IN_OUT);
        // (c02)青台：フェードアウト
        ObjectAnimatorBuilder aAnimC02BaseBlue = new ObjectAnimatorBuilder(av11a04Base);
        float aAnimC02BaseX = av11a04Base.getX();
        float aAnimC02BaseY = av11a04Base.getY();
        aAnimC02BaseBlue.addTranslateXAnimation(0, 0, Easing.EASE_IN_OUT, aAnimC02BaseX, aAnimC02BaseX);
        aAnimC02BaseBlue.addTranslateYAnimation(0, 0, Easing.EASE_IN_OUT, aAnimC02BaseY, aAnimC02BaseY);
        // The blue base copy only fades out, from 0 to 300; its zero-length translate steps just
        // pin it where it already is.
        aAnimC02BaseBlue.addFadeOutAnimation(0, 300, Easing.EASE_IN_OUT);

        // (d01)白時針：移動＆フェードアウト
        ObjectAnimatorBuilder aAnimD01HourWhite = new ObjectAnimatorBuilder(av11b04HourWhite);
        float aAnimD01HourX = av11b04HourWhite.getX();
        float aAnimD01HarfK = 171 * scale / 2f;
        float aAnimD01HourY = av11b04HourWhite.getY();
        float aAnimD01Hour2Y = scale * 112 / 2f;
        aAnimD01HourWhite.addTranslateXAnimation(0, 0, Easing.EASE_IN_OUT, aAnimD01HourX, aAnimD01HourX);
        aAnimD01HourWhite.addTranslateYAnimation(0, 0, Easing.EASE_IN_OUT, aAnimD01HourY, aAnimD01HourY);
        // The white world-time copies move by (-171, -112) * scale / 2 between 300 and 500, which
        // is -171 px and -112 px at density 2, then fade out from 500 to 700.
        aAnimD01HourWhite.addTranslateXAnimation(300, 200, Easing.EASE_IN_OUT, aAnimD01HourX, aAnimD01HourX - aAnimD01HarfK);
        aAnimD01HourWhite.addTranslateYAnimation(300, 200, Easing.EASE_IN_OUT, aAnimD01HourY, aAnimD01HourY - aAnimD01Hour2Y);
        aAnimD01HourWhite.addFadeOutAnimation(500, 200, Easing.LINEAR);
        // (d02)白分針：移動＆フェードアウト
        ObjectAnimatorBuilder aAnimD02MinWhite = new ObjectAnimatorBuilder(av11b05MinWhite);
        float aAnimD02MinX = av11b05MinWhite.getX();
        float aAnimD02MinY = av11b05MinWhite.getY();
        aAnimD02MinWhite.addTranslateXAnimation(0, 0, Easing.EASE_IN_OUT, aAnimD02MinX, aAnimD02MinX);
        aAnimD02MinWhite.addTranslateYAnimation(0, 0, Easing.EASE_IN_OUT, aAnimD02MinY, aAnimD02MinY);
        aAnimD02MinWhite.addTranslateXAnimation(300, 200, Easing.EASE_IN_OUT, aAnimD02MinX, aAnimD02MinX - aAnimD01HarfK);
        aAnimD02MinWhite.addTranslateYAnimation(300, 200, Easing.EASE_IN_OUT, aAnimD02MinY, aAnimD02MinY - aAnimD01Hour2Y);
        aAnimD02MinWhite.addFadeOutAnimation(500, 200, Easing.LINEAR);
        // (d03)白台：フェードアウト
        ObjectAnimatorBuilder aAnimD03BaseWhite = new ObjectAnimatorBuilder(av11b06WatchBase);
        float aAnimD03BaseX = av11b06WatchBase.getX();
        float aAnimD03BaseY = av11b06WatchBase.getY();
        aAnimD03BaseWhite.addTranslateXAnimation(0, 0, Easing.EASE_IN_OUT, aAnimD03BaseX, aAnimD03BaseX);
        aAnimD03BaseWhite.addTranslateYAnimation(0, 0, Easing.EASE_IN_OUT, aAnimD03BaseY, aAnimD03BaseY);
        aAnimD03BaseWhite.addFadeOutAnimation(0, 300, Easing.LINEAR);

        // (e01)基本時刻の針：フェードイン
        ObjectAnimatorBuilder aAnimE01BaseHands = new ObjectAnimatorBuilder(av11a04HourBlue, av11a05MinBlue, av11a06SecBlue);
        // The real base-time hands fade in from 900 to 1300, the same window in which their ease
        // copies, shown from 500 to 900, fade out.
        aAnimE01BaseHands.addFadeInAnimation(900, 400, Easing.LINEAR);
        // (e02)基本時刻のイージング用針：一時表示
        ObjectAnimatorBuilder aAnimE02BaseEaseHands = new ObjectAnimatorBuilder(av11a06HourBlue, av11a07MinBlue, av11a08SecBlue);
        // A zero-length fade-out at 0 keeps the ease copies transparent after onAnimationStart
        // makes them VISIBLE, until their fade-in at 500.
        aAnimE02BaseEaseHands.addFadeOutAnimation(0, 0, Easing.LINEAR);
        aAnimE02BaseEaseHands.addFadeInAnimation(500, 400, Easing.LINEAR);
        aAnimE02BaseEaseHands.addFadeOutAnimation(900, 400, Easing.LINEAR);
        // (e03)ワールドタイムの針と台：フェードイン
        ObjectAnimatorBuilder aAnimE03WTHands = new ObjectAnimatorBuilder(av11b05Min, av11b06Hour, av11b07Hour24, av12a02watchBase);
        aAnimE03WTHands.addFadeInAnimation(900, 400, Easing.LINEAR);
        // (e04)ワールドタイムの赤針：クリッピング表示後フェードアウト
        ObjectAnimatorBuilder aAnimE04WTRed = new ObjectAnimatorBuilder(av12a05HandWTMRed, av12a06HandWTHRed, av12a07HandTZRed, av12a01GuideWTTxtRed);
        // Red world-time copies: opaque at 500, clip from 0 to 1 between 500 and 900, fade out
        // from 900 to 1300, then a zero-length step at 1300 sets the clip back to 0, the value
        // they start from in the next run.
        aAnimE04WTRed.addFadeInAnimation(500, 0, Easing.LINEAR);
        aAnimE04WTRed.addClippedRateAnimation(500, 400, Easing.LINEAR, 0.0f, 1.0f);
        aAnimE04WTRed.addFadeOutAnimation(900, 400, Easing.LINEAR);
        aAnimE04WTRed.addClippedRateAnimation(1300, 0, Easing.LINEAR, 1.0f, 0.0f);

        // (s01)通常表示パーツ：フェードイン
        ObjectAnimatorBuilder aAnimS01ObjectAnimatorBuilder = new ObjectAnimatorBuilder(av35a01Swtich, av13b02Triangle,
                av11b03Hour, av13b01BaseGage, av11b02Hour, av11b01Base, av13a01GuideTopOverlayWhite,
                av02LayoutWday, av01BatteryText);
        // The normal parts fade in from 500 to 700, the same window in which the ease copies fade
        // out below.
        aAnimS01ObjectAnimatorBuilder.addFadeInAnimation(500, 200, Easing.LINEAR);

        // (s02)ワールドタイム矢印：フェードイン
        ObjectAnimatorBuilder aAnimS02ObjectAnimatorBuilder = new ObjectAnimatorBuilder(av06Arrow);
        // The world-time arrow fades in last, from 1100 to 1300.
        aAnimS02ObjectAnimatorBuilder.addFadeInAnimation(1100, 200, Easing.LINEAR);

        // (s03)ガイド青：フェードイン
        ObjectAnimatorBuilder aAnimS03ObjectAnimatorBuilder = new ObjectAnimatorBuilder(av29a01GuideTopOverlayBlue);
        aAnimS03ObjectAnimatorBuilder.addFadeInAnimation(900, 400, Easing.LINEAR);

        // (s04)ガイド赤：クリッピング表示後フェードアウト
        ObjectAnimatorBuilder aAnimS04Red01ObjectAnimatorBuilder = new ObjectAnimatorBuilder(av29a02GuideTopOverlayRed);
        aAnimS04Red01ObjectAnimatorBuilder.addFadeInAnimation(500, 0, Easing.LINEAR);
        // The red overlay clips up to OVERLAY_WT_GUIDE_BOTTOM_RATE - OVERLAY_WT_GUIDE_TOP_RATE,
        // that is 1.0 - 0.6 = 0.4, from 500 to 900; a zero-length step at 1300 sets the rate from
        // 1 to 0 after its fade-out.
        aAnimS04Red01ObjectAnimatorBuilder.addClippedRateAnimation(500, 400, Easing.LINEAR, 0,
                OVERLAY_WT_GUIDE_BOTTOM_RATE - OVERLAY_WT_GUIDE_TOP_RATE);
        aAnimS04Red01ObjectAnimatorBuilder.addFadeOutAnimation(900, 400, Easing.LINEAR);
        aAnimS04Red01ObjectAnimatorBuilder.addClippedRateAnimation(1300, 0, Easing.LINEAR, 1, 0);
        // (s05)スモーク：フェードアウト
        ObjectAnimatorBuilder aAnimS05SmokeObjectAnimatorBuilder = new ObjectAnimatorBuilder(av27LayoutSmoke);
        // The smoke layer fades out from 300 to 500.
        aAnimS05SmokeObjectAnimatorBuilder.addFadeOutAnimation(300, 200, Easing.LINEAR);
        // (s06)イージング用パーツ：フェードアウト
        ObjectAnimatorBuilder aAnimS06EaseObjectAnimatorBuilder = new ObjectAnimatorBuilder(av11b08Sec, av13b01BaseEG,
                av11b04EG, av11b00EG);
        // The function-group ease copies fade out from 500 to 700 as the normal parts fade back
        // in.
        aAnimS06EaseObjectAnimatorBuilder.addFadeOutAnimation(500, 200, Easing.LINEAR);

        // Rebuilt per run; resetLayout clears these views only when mApplyAnimationViews is not
        // empty, that is after at least one apply run has filled it.
        mApplyAnimationViews.clear();
        mApplyAnimationHandViews.clear();
        mApplyAnimationInvisibleViews.clear();
        mApplyAnimationViews.add(aButtonDone);
        mApplyAnimationViews.add(av02WTHT);
        mApplyAnimationViews.add(av03WTCity);
        mApplyAnimationViews.add(av03SeparatorLeft);
        mApplyAnimationViews.add(av09HTCity);
        mApplyAnimationViews.add(av12WTCity);
        mApplyAnimationViews.add(av11a04Hour);
        mApplyAnimationViews.add(av11a04Min);
        mApplyAnimationViews.add(av11a04Base);
        mApplyAnimationViews.add(av11b04HourWhite);
        mApplyAnimationViews.add(av11b05MinWhite);
        mApplyAnimationViews.add(av11b06WatchBase);
        mApplyAnimationHandViews.add(av11a04HourBlue);
        mApplyAnimationHandViews.add(av11a05MinBlue);
        mApplyAnimationHandViews.add(av11a06SecBlue);
        mApplyAnimationHandViews.add(av11a06HourBlue);
        mApplyAnimationHandViews.add(av11a07MinBlue);
        mApplyAnimationHandViews.add(av11a08SecBlue);
        mApplyAnimationHandViews.add(av11b05Min);
        mApplyAnimationHandViews.add(av11b06Hour);
        mApplyAnimationHandViews.add(av11b07Hour24);
        mApplyAnimationViews.add(av12a02watchBase);
        mApplyAnimationHandViews.add(av12a05HandWTMRed);
        mApplyAnimationHandViews.add(av12a06HandWTHRed);
        mApplyAnimationHandViews.add(av12a07HandTZRed);
        mApplyAnimationViews.add(av12a01GuideWTTxtRed);
        mApplyAnimationViews.add(av35a01Swtich);
        mApplyAnimationViews.add(av13b02Triangle);
        mApplyAnimationViews.add(av06Arrow);
        mApplyAnimationHandViews.add(av11b03Hour);
        mApplyAnimationViews.add(av13b01BaseGage);
        mApplyAnimationHandViews.add(av11b02Hour);
        mApplyAnimationViews.add(av11b01Base);
        mApplyAnimationViews.add(av29a01GuideTopOverlayBlue);
        mApplyAnimationViews.add(av29a02GuideTopOverlayRed);
        mApplyAnimationViews.add(av13a01GuideTopOverlayWhite);
        mApplyAnimationViews.add(av02LayoutWday);
        mApplyAnimationViews.add(av01BatteryText);
        mApplyAnimationViews.add(av27LayoutSmoke);
        mApplyAnimationHandViews.add(av11b08Sec);
        mApplyAnimationViews.add(av13b01BaseEG);
        mApplyAnimationHandViews.add(av11b04EG);
        mApplyAnimationViews.add(av11b00EG);
        mApplyAnimationInvisibleViews.add(av11a06HourBlue);
        mApplyAnimationInvisibleViews.add(av11a07MinBlue);
        mApplyAnimationInvisibleViews.add(av11a08SecBlue);
        mApplyAnimationInvisibleViews.add(av12a05HandWTMRed);
        mApplyAnimationInvisibleViews.add(av12a06HandWTHRed);
        mApplyAnimationInvisibleViews.add(av12a07HandTZRed);
        mApplyAnimationInvisibleViews.add(av12a01GuideWTTxtRed);
        mApplyAnimationInvisibleViews.add(av29a02GuideTopOverlayRed);

        // セット実行
        mAnimationSetApply = new AnimatorSet();
        // The longest steps end at 1300 (the real hands, the red copies and the blue overlay), so
        // onAnimationEnd runs at that point.
        mAnimationSetApply.playTogether(
                aAnimA01ButtonDone.build(),
                aAnimA02WTHT.build(),
                aAnimA03WTCity.build(),
                aAnimA04HTCity.build(),
                aAnimA05World.build(),
                aAnimB01BaseHourBlue.build(),
                aAnimC01BaseMinBlue.build(),
                aAnimC02BaseBlue.build(),
                aAnimD01HourWhite.build(),
                aAnimD02MinWhite.build(),
                aAnimD03BaseWhite.build(),
                aAnimE01BaseHands.build(),
                aAnimE02BaseEaseHands.build(),
                aAnimE03WTHands.build(),
                aAnimE04WTRed.build(),
                aAnimS01ObjectAnimatorBuilder.build(),
                aAnimS02ObjectAnimatorBuilder.build(),
                aAnimS03ObjectAnimatorBuilder.build(),
                aAnimS04Red01ObjectAnimatorBuilder.build(),
                aAnimS05SmokeObjectAnimatorBuilder.build(),
                aAnimS06EaseObjectAnimatorBuilder.build()
        );
        mAnimationSetApply.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animator) {
                // ワールドタイムアニメーション準備
                av11a06HourBlue.setVisibility(View.VISIBLE);
                av11a07MinBlue.setVisibility(View.VISIBLE);
                av11a08SecBlue.setVisibility(View.VISIBLE);
                av12a05HandWTMRed.setVisibility(View.VISIBLE);
                av12a05HandWTMRed.setType(ClipType.PARTIAL_IN);
                av12a05HandWTMRed.setDirection(ClipDirection.IN_TO_OUT);
                av12a05HandWTMRed.setClippedRate(0.0f);
                av12a06HandWTHRed.setVisibility(View.VISIBLE);
                av12a06HandWTHRed.setType(ClipType.PARTIAL_IN);
                av12a06HandWTHRed.setDirection(ClipDirection.IN_TO_OUT);
                av12a06HandWTHRed.setClippedRate(0.0f);
                av12a07HandTZRed.setVisibility(View.VISIBLE);
                av12a07HandTZRed.setType(ClipType.PARTIAL_IN);
                av12a07HandTZRed.setDirection(ClipDirection.IN_TO_OUT);
                av12a07HandTZRed.setClippedRate(0.0f);
                av12a01GuideWTTxtRed.setVisibility(View.VISIBLE);
                av12a01GuideWTTxtRed.setType(ClipType.PARTIAL_IN);
                av12a01GuideWTTxtRed.setDirection(ClipDirection.IN_TO_OUT);
                av12a01GuideWTTxtRed.setClippedRate(0.0f);

                // スタート時に表示
                av29a02GuideTopOverlayRed.setVisibility(View.VISIBLE);
                // The red overlay clips BOTTOM_TO_TOP from rate 0, matching its 0 to 0.4 clip
                // step.
                av29a02GuideTopOverlayRed.setType(ClipType.PARTIAL_IN);
                av29a02GuideTopOverlayRed.setDirection(ClipDirection.BOTTOM_TO_TOP);
                av29a02GuideTopOverlayRed.setClippedRate(0.0f);
            }

            @Override
            public void onAnimationRepeat(final Animator animator) {
            }

            @Override
            public void onAnimationEnd(final Animator animator) {
                // The order matters: nulling the field first makes isAnimationRunning false;
                // resetLayout then clears the swap and apply views and restores the action bar;
                // updateCityInfoLayout writes the swapped cities; only then is WT updating turned
                // back on.
                mAnimationSetApply = null;
                resetLayout();
                updateCityInfoLayout();
                mWatchfaceController.setIsUpdateWT(true);
            }

            @Override
            public void onAnimationCancel(final Animator animator) {
            }
        });
        mAnimationSetApply.start();
    }

    /**
     * ワールドタイムの都市変更アニメーション.
     *
     * @param aBeforeWtDstCityInfo 都市情報(before)
     * @param afterWtDstCityInfo   都市情報(after)
     */
    private void startWTChangeAnimation(
            final DSTCityInfo aBeforeWtDstCityInfo, final DSTCityInfo afterWtDstCityInfo) {
        // A second set of for_animation city, date and clock views shows the previous city, while
        // the real views already show the new one, written by updateCityInfoLayout before this
        // method is called.
        final TextView v03a01WTCity = (TextView) findViewById(R.id.text_wt_city);
        final View v03a02SeparatorLeft = findViewById(R.id.separator_left);
        final View v03a03WTDate = findViewById(R.id.text_wt_date);
        final View v06_04WTTime = findViewById(R.id.degitalclock_world_time);
        final TextView v06_05WTCity = (TextView) findViewById(R.id.text_wt_city_for_animation);
        final DateView v06_07WTDate = (DateView) findViewById(R.id.text_wt_date_for_animation);
        final EdfDigitalClockView v06_08WTTime = (EdfDigitalClockView) findViewById(R.id.degitalclock_world_time_for_animation);
        final TextView v12a01WTCity = (TextView) findViewById(R.id.text_wt_title);
        final View v12a02HandWT01 = findViewById(
                mWatchfaceController.getHand(HandType.WORLDTIME_MINUTE).getResId());
        final View v12a03HandWT02 = findViewById(
                mWatchfaceController.getHand(HandType.WORLDTIME_HOUR12).getResId());
        final View v12a04HandWT03 = findViewById(
                mWatchfaceController.getHand(HandType.WORLDTIME_HOUR24).getResId());
        final View v12a05BaseWT = findViewById(
                mWatchfaceController.getGage(GageType.WORLDTIME).getResId());
        final ClippedImageView v21_01HandWTMRed = (ClippedImageView) findViewById(
                mWatchfaceController.getHand(HandType.WORLDTIME_MINUTE_FOR_EASE2).getResId());
        final ClippedImageView v21_02HandWTHRed = (ClippedImageView) findViewById(
                mWatchfaceController.getHand(HandType.WORLDTIME_HOUR12_FOR_EASE2).getResId());
        final ClippedImageView v23_01HandTZRed = (ClippedImageView) findViewById(
                mWatchfaceController.getHand(HandType.WORLDTIME_HOUR24_FOR_EASE2).getResId());
        final ClippedImageView v21_03GuideWTTxtRed = (ClippedImageView) findViewById(
                mWatchfaceController.getGage(GageType.WORLDTIME_FOR_EASE2).getResId());
        final View v06Arrow = findViewById(R.id.image_worldtime_arrow);
        final View v29_01GuideTopOverlayBlue = findViewById(R.id.guide_top_overlay_blue);
        final ClippedImageView v29_01GuideTopOverlayRed = (ClippedImageView) findViewById(R.id.guide_top_overlay_red);
        final View v35_03GuideWtTxtGray = findViewById(
                mWatchfaceController.getGage(GageType.WORLDTIME_FOR_EASE).getResId());
        // The world-time ease gage is set to CLEAR before the run; the red copies and the grey
        // gage are what this run shows in its place.
        mWatchfaceController.setPartsColor(
                mWatchfaceController.getGage(GageType.WORLDTIME_FOR_EASE),
                PartsColor.CLEAR);

        int aColor = getResources().getColor(R.color.edf_button_text_blue);
        // (a01)A【日常】A：変更前の都市・日付・時刻をフェードアウト
        ObjectAnimatorBuilder aAnimA01WTCityOAB = new ObjectAnimatorBuilder(v06_05WTCity, v06_07WTDate, v06_08WTTime);
        // The old city, date and time fade out from 0 to 400 while the real date and time fade in
        // from 0 to 400, cross-fading from old to new.
        aAnimA01WTCityOAB.addFadeOutAnimation(0, 400, Easing.LINEAR);
        ObjectAnimatorBuilder aAnimA010WTCityOAB = new ObjectAnimatorBuilder(v03a01WTCity);
        // The real WT name switches to red at 0, fades in from 0 to 400, then returns to the blue
        // colour between 800 and 1100.
        aAnimA010WTCityOAB.addChangeColorAnimation(0, 0, Easing.EASE_IN_OUT, aColor, Color.RED);
        aAnimA010WTCityOAB.addFadeInAnimation(0, 400, Easing.LINEAR);
        aAnimA010WTCityOAB.addChangeColorAnimation(800, 300, Easing.EASE_IN_OUT, Color.RED, aColor);
        // (a02)A【日常】A：ワールドタイムの線C：赤線変更
        ObjectAnimatorBuilder aAnimA02SeparatorOAB = new ObjectAnimatorBuilder(v03a02SeparatorLeft);
        aAnimA02SeparatorOAB.addChangeColorAnimation(0, 0, Easing.EASE_IN_OUT, "background", aColor, Color.RED);
        aAnimA02SeparatorOAB.addChangeColorAnimation(800, 300, Easing.EASE_IN_OUT, "background", Color.RED, aColor);
        // (a03)A【日常】A：世界タイトルC：赤テキスト変更
        ObjectAnimatorBuilder aAnimA03HTCityOAB = new ObjectAnimatorBuilder(v12a01WTCity);
        aAnimA03HTCityOAB.addChangeColorAnimation(0, 400, Easing.EASE_IN_OUT, aColor, Color.RED);
        aAnimA03HTCityOAB.addChangeColorAnimation(800, 300, Easing.EASE_IN_OUT, Color.RED, aColor);
        // (a04)A【日常】 変更後の日付・時刻をフェードイン
        ObjectAnimatorBuilder aAnimA05WcityRedOAB = new ObjectAnimatorBuilder(v03a03WTDate, v06_04WTTime);
        aAnimA05WcityRedOAB.addFadeInAnimation(0, 400, Easing.LINEAR);
        // (b01)B【日常】ワールドタイムの針：一旦非表示後フェードイン
        ObjectAnimatorBuilder aAnimB01WtObjectAnimatorBuilder = new ObjectAnimatorBuilder(v12a02HandWT01, v12a03HandWT02, v12a04HandWT03, v12a05BaseWT);
        // The world-time hands and gage are hidden at 0 by a zero-length fade-out and fade back in
        // from 800 to 1100; in between, the red copies clip in from 0 to 400 and fade out from 800
        // to 1100 in their place.
        aAnimB01WtObjectAnimatorBuilder.addFadeOutAnimation(0, 0, Easing.LINEAR);
        aAnimB01WtObjectAnimatorBuilder.addFadeInAnimation(800, 300, Easing.LINEAR);

        // (c01)B【日常】赤時分針C：クリッピング表示後フェードアウト
        ObjectAnimatorBuilder aAnimC01HandWT01OALObjectAnimatorBuilder = new ObjectAnimatorBuilder(v21_01HandWTMRed, v21_02HandWTHRed, v23_01HandTZRed, v21_03GuideWTTxtRed);
        aAnimC01HandWT01OALObjectAnimatorBuilder.addFadeInAnimation(0, 0, Easing.LINEAR);
        aAnimC01HandWT01OALObjectAnimatorBuilder.addClippedRateAnimation(0, 400, Easing.LINEAR, 0.0f, 1.0f);
        aAnimC01HandWT01OALObjectAnimatorBuilder.addFadeOutAnimation(800, 300, Easing.LINEAR);
        // A zero-length step at 1100 sets the red copies' clip back to 0 after their fade-out, the
        // value they start from in the next run.
        aAnimC01HandWT01OALObjectAnimatorBuilder.addClippedRateAnimation(1100, 0, Easing.LINEAR, 1, 0);

        // (c02)B【日常】C矢印：一旦非表示後フェードイン
        ObjectAnimatorBuilder aAnimC03HandArrowObjectAnimatorBuilder = new ObjectAnimatorBuilder(v06Arrow);
        aAnimC03HandArrowObjectAnimatorBuilder.addFadeOutAnimation(0, 0, Easing.LINEAR);
        aAnimC03HandArrowObjectAnimatorBuilder.addFadeInAnimation(800, 300, Easing.LINEAR);
        // (c03)B【日常】グレー台：表示後消去
        ObjectAnimatorBuilder aAnimC04GrayRedObjectAnimatorBuilder = new ObjectAnimatorBuilder(v35_03GuideWtTxtGray);
        aAnimC04GrayRedObjectAnimatorBuilder.addFadeInAnimation(0, 0, Easing.LINEAR);
        // The grey gage, made visible in onAnimationStart, is opaque at 0 and cut out at 400.
        aAnimC04GrayRedObjectAnimatorBuilder.addCutOutAnimation(400);

        // (c11)C【日常】ガイド青：一旦非表示後フェードイン
        ObjectAnimatorBuilder aAnimC11RedObjectAnimatorBuilder = new ObjectAnimatorBuilder(v29_01GuideTopOverlayBlue);
        aAnimC11RedObjectAnimatorBuilder.addFadeOutAnimation(0, 0, Easing.LINEAR);
        // The blue overlay is hidden at 0 and fades back from 800 to 1100 while the red overlay
        // clips in and fades out.
        aAnimC11RedObjectAnimatorBuilder.addFadeInAnimation(800, 300, Easing.LINEAR);
        // (c12)C【日常】ガイド赤：クリッピング表示後フェードアウト
        ObjectAnimatorBuilder aAnimC12RedObjectAnimatorBuilder = new ObjectAnimatorBuilder(v29_01GuideTopOverlayRed);
        aAnimC12RedObjectAnimatorBuilder.addFadeInAnimation(0, 0, Easing.LINEAR);
        aAnimC12RedObjectAnimatorBuilder.addClippedRateAnimation(0, 400, Easing.LINEAR, 0, 1);
        aAnimC12RedObjectAnimatorBuilder.addFadeOutAnimation(800, 300, Easing.LINEAR);
        aAnimC12RedObjectAnimatorBuilder.addClippedRateAnimation(1100, 0, Easing.LINEAR, 1, 0);

        // The hand views here go to the list reset without rotation; the red copies are also kept
        // in the invisible list.
        mWTChangeAnimationViews.clear();
        mWTChangeAnimationHandViews.clear();

        mWTChangeAnimationHandViews.add(v12a02HandWT01);
        mWTChangeAnimationHandViews.add(v12a03HandWT02);
        mWTChangeAnimationHandViews.add(v12a04HandWT03);
        mWTChangeAnimationViews.add(v12a05BaseWT);
        mWTChangeAnimationHandViews.add(v21_01HandWTMRed);
        mWTChangeAnimationHandViews.add(v21_02HandWTHRed);
        mWTChangeAnimationHandViews.add(v23_01HandTZRed);
        mWTChangeAnimationViews.add(v21_03GuideWTTxtRed);

        mWTChangeAnimationInvisibleViews.clear();
        mWTChangeAnimationInvisibleViews.add(v21_01HandWTMRed);
        mWTChangeAnimationInvisibleViews.add(v21_02HandWTHRed);
        mWTChangeAnimationInvisibleViews.add(v23_01HandTZRed);
        mWTChangeAnimationInvisibleViews.add(v21_03GuideWTTxtRed);

        // セット実行
        mAnimationSetWTChange = new AnimatorSet();
        // All eleven builders play together; the longest end at 1100, the red parts' clip reset
        // and the fade-ins of hands, arrow and blue overlay.
        mAnimationSetWTChange.playTogether(
                aAnimA01WTCityOAB.build(),
                aAnimA010WTCityOAB.build(),
                aAnimA02SeparatorOAB.build(),
                aAnimA05WcityRedOAB.build(),
                aAnimA03HTCityOAB.build(),
                aAnimB01WtObjectAnimatorBuilder.build(),
                aAnimC01HandWT01OALObjectAnimatorBuilder.build(),
                aAnimC03HandArrowObjectAnimatorBuilder.build(),
                aAnimC11RedObjectAnimatorBuilder.build(),
                aAnimC12RedObjectAnimatorBuilder.build(),
                aAnimC04GrayRedObjectAnimatorBuilder.build()
        );
        mAnimationSetWTChange.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animator) {
                GshockplusUtil.DeviceType aDeviceType = getConnectedDeviceType();
                // (a01)変更前の都市アニメーション準備
                v06_04WTTime.setAlpha(0.0f);
                // The animation name, date and clock get the city from before the change, passed
                // in by onActivityResultFromWorldTime.
                setCityName(aBeforeWtDstCityInfo, v06_05WTCity);
                v06_05WTCity.setVisibility(View.VISIBLE);
                v06_07WTDate.setDSTCityInfo(aBeforeWtDstCityInfo, aDeviceType);
                v06_07WTDate.setVisibility(View.VISIBLE);
                v06_08WTTime.setDSTCityInfo(aBeforeWtDstCityInfo, aDeviceType);
                v06_08WTTime.setVisibility(View.VISIBLE);
                v06_08WTTime.setAlpha(1.0f);
                // (b01)針準備
                v21_01HandWTMRed.setClippedRate(0.0f);
                v21_01HandWTMRed.setVisibility(View.VISIBLE);
                v21_01HandWTMRed.setType(ClipType.PARTIAL_IN);
                v21_01HandWTMRed.setDirection(ClipDirection.IN_TO_OUT);
                v21_02HandWTHRed.setClippedRate(0.0f);
                v21_02HandWTHRed.setVisibility(View.VISIBLE);
                v21_02HandWTHRed.setType(ClipType.PARTIAL_IN);
                v21_02HandWTHRed.setDirection(ClipDirection.IN_TO_OUT);
                v23_01HandTZRed.setClippedRate(0.0f);
                v23_01HandTZRed.setVisibility(View.VISIBLE);
                v23_01HandTZRed.setType(ClipType.PARTIAL_IN);
                v23_01HandTZRed.setDirection(ClipDirection.IN_TO_OUT);
                v21_03GuideWTTxtRed.setClippedRate(0.0f);
                v21_03GuideWTTxtRed.setVisibility(View.VISIBLE);
                v21_03GuideWTTxtRed.setType(ClipType.PARTIAL_IN);
                v21_03GuideWTTxtRed.setDirection(ClipDirection.IN_TO_OUT);
                // (c12)赤背景丸
                v29_01GuideTopOverlayRed.setVisibility(View.VISIBLE);
                v29_01GuideTopOverlayRed.setType(ClipType.PARTIAL_IN);
                v29_01GuideTopOverlayRed.setDirection(ClipDirection.BOTTOM_TO_TOP);
                // (c03)グレー台
                v35_03GuideWtTxtGray.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(final Animator animator) {
            }

            @Override
            public void onAnimationEnd(final Animator animator) {
            }

            @Override
            public void onAnimationCancel(final Animator animator) {
            }
        });
        // The delay is set before start(), so every offset in this set counts from the end of
        // activity_animation_time.
        mAnimationSetWTChange.setStartDelay(getResources().getInteger(
                R.integer.activity_animation_time)); // 画面遷移アニメーション終了後に開始
        mAnimationSetWTChange.start();
    }

    /**
     * 世界・地域交換をリクエスト.
     */
    private void requestWriteReplaceHTWT() {
        // Demo mode swaps the pair in the DemoModeSetting singleton and in the local fields, with
        // no write and no progress display, then runs the apply animation at once.
        if (isDemoMode()) {
            DemoModeSetting aDemoModeSetting = DemoModeSetting.getInstance();
            DSTCityInfo aOrgHTCityInfo = aDemoModeSetting.getHTDSTCityInfo();
            DSTCityInfo aOrgWTCityInfo = aDemoModeSetting.getWTDSTCityInfo();
            aDemoModeSetting.setHTDSTCityInfo(aOrgWTCityInfo);
            aDemoModeSetting.setWTDSTCityInfo(aOrgHTCityInfo);
            mHTCityInfo = aOrgWTCityInfo;
            mWTCityInfo = aOrgHTCityInfo;
            mWatchfaceController.setHTCityInfo(aOrgWTCityInfo);
            mWatchfaceController.setWTCityInfo(mWTCityInfo);
            startApplyAnimation();
            return;
        }

        // Otherwise a progress display is shown while WorldTimeWriter writes the swap to the
        // watch; the local fields change only after a successful write.
        showProgress(true);
        WorldTimeWriter.writeReplaceHTWT(getGattClientService(), new WorldTimeWriter.ICallback() {
            @Override
            public void onWrite(final boolean aResult) {
                showProgress(false);
                // On success the two fields trade values, the controller gets the new pair and the
                // apply animation runs; its end handler updates the texts. Example: HT = city A,
                // WT = city B becomes HT = B, WT = A. On failure only the error dialog appears,
                // and swap mode stays.
                if (aResult) {
                    // 成功
                    DSTCityInfo aOrgHTCityInfo = mHTCityInfo;
                    DSTCityInfo aOrgWTCityInfo = mWTCityInfo;
                    mHTCityInfo = aOrgWTCityInfo;
                    mWTCityInfo = aOrgHTCityInfo;
                    mWatchfaceController.setHTCityInfo(mHTCityInfo);
                    mWatchfaceController.setWTCityInfo(mWTCityInfo);
                    startApplyAnimation();
                } else {
                    // 失敗
                    showWriteErrorDialog(6, 0);
                }
            }
        }, getConnectedDeviceType());
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent aEvent) {
        // In swap mode the back key is consumed: a running swap set is cancelled, and the layout
        // is reset unless an apply run is active, whose own end handler resets it. This method
        // sees both the key-down and the key-up event; once the first has reset the layout, swap
        // mode is off and the second goes to super.
        if ((aEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) && isSwitchWTHTMode()) {
            if (mAnimationSetSwitchWTHT != null) {
                mAnimationSetSwitchWTHT.cancel();
            }
            if (mAnimationSetApply == null) {
                resetLayout();
            }
            return true;
        }
        return super.dispatchKeyEvent(aEvent);
    }

    /**
     * 世界・地域交換モードかを判定.
     * @return 世界・地域交換モード時、true
     */
    private boolean isSwitchWTHTMode() {
        // Swap mode has no field of its own: it is read from the action bar's DISPLAY_SHOW_CUSTOM
        // flag, set by the swap set's start handler and cleared by resetLayout. Without an action
        // bar it is always false.
        ActionBar aActionBar = getActionBar();
        return (aActionBar != null) && ((aActionBar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0);
    }

    /**
     * レイアウトを復帰（世界・地域交換キャンセル）.
     */
    private void resetLayout() {
        // レイアウトを復帰
        ObjectAnimatorBuilder.clearAnimator(
                mSwitchWTHTAnimationViews.get(0),
                mSwitchWTHTAnimationViews.subList(1, mSwitchWTHTAnimationViews.size()).toArray(new View[0])
        );
        // clearAnimator and clearAnimatorWithoutRotation take a first view plus a varargs array,
        // hence get(0) and the subList. Both swap lists must already hold views, which is the case
        // once a swap run has been built.
        ObjectAnimatorBuilder.clearAnimatorWithoutRotation(
                mSwitchWTHTAnimationHandViews.get(0),
                mSwitchWTHTAnimationHandViews.subList(1, mSwitchWTHTAnimationHandViews.size()).toArray(new View[0])
        );
        // Hides again every view the swap set made VISIBLE when it started.
        for (View aView : mSwitchWTHTAnimationInvisibleViews) {
            aView.setVisibility(View.INVISIBLE);
        }

        // The apply lists are cleared only after an apply run has filled them; before the first
        // apply they are empty and get(0) is not reached.
        if (!mApplyAnimationViews.isEmpty()) {
            ObjectAnimatorBuilder.clearAnimator(
                    mApplyAnimationViews.get(0),
                    mApplyAnimationViews.subList(1, mApplyAnimationViews.size()).toArray(new View[0])
            );
            ObjectAnimatorBuilder.clearAnimatorWithoutRotation(
                    mApplyAnimationHandViews.get(0),
                    mApplyAnimationHandViews.subList(1, mApplyAnimationHandViews.size()).toArray(new View[0])
            );
            for (View aView : mApplyAnimationInvisibleViews) {
                aView.setVisibility(View.INVISIBLE);
            }
        }

        // アニメーション用Viewの色を設定
        int aColor = getResources().getColor(R.color.edf_button_text_blue);
        ((TextView) findViewById(R.id.text_wt_city)).setTextColor(aColor);
        ((TextView) findViewById(R.id.text_ht_city)).setTextColor(Color.WHITE);

        // アクションバーを切り替え
        ActionBar aActionBar = getActionBar();
        // The city text colours were set just above, WT blue and HT white, undoing the swap run's
        // colour cross-fade. The action bar is restored the same way onCreate sets it for the
        // current demo mode, and the custom view is hidden, which ends swap mode for
        // isSwitchWTHTMode.
        if (aActionBar != null) {
            aActionBar.setDisplayShowHomeEnabled(true);
            if (isDemoMode()) {
                aActionBar.setDisplayHomeAsUpEnabled(false);
                aActionBar.setHomeButtonEnabled(false);
            } else {
                aActionBar.setDisplayHomeAsUpEnabled(true);
                aActionBar.setHomeButtonEnabled(true);
            }
            aActionBar.setDisplayShowTitleEnabled(true);
            aActionBar.setDisplayShowCustomEnabled(false);
        }
        // Makes onPrepareOptionsMenu run again, so the guide item returns now that swap mode is
        // off.
        invalidateOptionsMenu();
        // The done button gets its listener back because its click handler sets the listener to
        // null.
        findViewById(R.id.button_done).setOnClickListener(mOnClickListener);
    }

    /**
     * 要素を中心配置へ移動.
     * @param aSourceView 移動する要素
     * @param aTargetView 対象要素
     * @param aOffsetY オフセットY
     */
    private void moveToCenter(final View aSourceView, final View aTargetView, final int aOffsetY) {
        // ターゲット中心座標を算出
        Rect aTargetRect = new Rect();
        // The target's centre comes from getGlobalVisibleRect, which covers only its visible part;
        // the source size comes from its visible rect as well. Example: a target rect of 100..300
        // by 500..700 gives centre (200, 600); a 40 by 120 source with offset 50 gets X = 200 - 20
        // = 180 and Y = 600 - 60 - 50 = 490.
        aTargetView.getGlobalVisibleRect(aTargetRect);
        int aTargetCenter01AX = aTargetRect.centerX();
        int aTargetCenter01AY = aTargetRect.centerY();

        // 移動先座標を確定
        int[] aLocation = new int[2];
        aSourceView.getLocationInWindow(aLocation);
        Rect aSourceRect = new Rect();
        aSourceView.getGlobalVisibleRect(aSourceRect);
        int aNewX = aTargetCenter01AX - aSourceRect.width() / 2;
        int aNewY = aTargetCenter01AY - aSourceRect.height() / 2 - aOffsetY;
        // 座標を設定
        aSourceView.setX(aNewX);
        aSourceView.setY(aNewY);
        // 座標を再取得
        aSourceView.getLocationInWindow(aLocation);
        aSourceView.getGlobalVisibleRect(aSourceRect);
    }

    @Override
    public void onClickPositiveButton(final int aDialogNumber) {
        // Only dialog number 2, the watch website dialog, leads to an action: the site opens and
        // the drawer closes. The other numbers used in this class, 0 and -1, reach default.
        switch (aDialogNumber) {
            case DIALOG_NUMBER_CASIO_WATCH:
                goToCasioWatchSite();
                closeDrawers();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(final int aRequestCode, final int aResultCode, final Intent aData) {
        Log.d(Log.Tag.USER, TAG + " onActivityResult aRequestCode=" + aRequestCode);
        // Dispatches by request code. The device-name case refreshes the name whatever the result
        // code; the other two cases pass the result code and data on.
        switch (aRequestCode) {
            case REQUEST_CODE_DEVICE_NAME:
                updateDeviceName();
                break;
            case REQUEST_CODE_EDF_WORLD_TIME:
                onActivityResultFromWorldTime(aResultCode, aData);
                break;
            case REQUEST_CODE_EDF_BASIC_SETTINGS:
                onActivityResultFromBasicSettings(aResultCode, aData);
                break;
            default:
                break;
        }
    }

    /**
     * カシオ腕時計ウェブサイトに遷移.
     */
    private void goToCasioWatchSite() {
        Log.d(Log.Tag.USER, "goToCasioWatchSite");
        Resources aResources = getResources();
        // The URI comes from a string resource and is opened with ACTION_VIEW, so the system picks
        // the app that handles it.
        Uri aUri = Uri.parse(aResources.getString(R.string.uri_casio_watch_site));
        Intent i = new Intent(Intent.ACTION_VIEW, aUri);
        startActivityUnMultiple(i);
    }

    /**
     * ワールドタイムアクティビティを起動.
     */
    public void startEdfWorldTimeActivity() {
        Log.d(Log.Tag.USER, "startEdfWorldTimeActivity");
        Intent aIntent = new Intent(this, EdfWorldTimeActivity.class);
        // Both cities go into the intent with the ht_ and wt_ prefixes; the answer comes back in
        // onActivityResultFromWorldTime under result_before_wt_ and result_after_wt_. Both city
        // fields must be non-null here.
        mHTCityInfo.saveDataTo(aIntent, "ht_");
        mWTCityInfo.saveDataTo(aIntent, "wt_");
        startActivityForResultUnMultiple(aIntent, REQUEST_CODE_EDF_WORLD_TIME);
    }

    /**
     * ワールドタイムアクティビティから戻った場合の処理.
     * @param aResultCode 結果コード
     * @param aData Intentデータ
     */
    private void onActivityResultFromWorldTime(final int aResultCode, final Intent aData) {
        // A cancelled result or missing data leaves the cities and the layout as they were.
        if ((aResultCode != Activity.RESULT_OK) || (aData == null)) {
            // 編集なし
            return;
        }
        DSTCityInfo aBeforeWtDstCityInfo = DSTCityInfo.createFrom(this, aData, "result_before_wt_");
        DSTCityInfo aAfterWtDstCityInfo = DSTCityInfo.createFrom(this, aData, "result_after_wt_");
        // If either city can't be rebuilt from the result, nothing changes and no animation runs.
        if ((aBeforeWtDstCityInfo == null) || (aAfterWtDstCityInfo == null)) {
            return;
        }
        // The new WT city goes into the real views first; then the change animation shows the old
        // city in the animation views and cross-fades to the new one.
        mWTCityInfo = aAfterWtDstCityInfo;
        updateCityInfoLayout();
        startWTChangeAnimation(aBeforeWtDstCityInfo, aAfterWtDstCityInfo);
    }

    /**
     * 基本設定アクティビティから戻った場合の処理.
     * @param aResultCode 結果コード
     * @param aData Intentデータ
     */
    private void onActivityResultFromBasicSettings(final int aResultCode, final Intent aData) {
        // Only the HT city is reread from the watch, whatever the result code; without a service,
        // or when the read returns null, the current HT city is kept.
        GattClientService aClientService = getGattClientService();
        if (aClientService != null) {
            DSTCityInfo aHTDSTCityInfo = DstWatchStateValuesCreator.getHTDSTCityInfoOn5429(aClientService);
            if (aHTDSTCityInfo != null) {
                mHTCityInfo = aHTDSTCityInfo;
                updateCityInfoLayout();
            }
        }
    }

    /**
     * 腕時計のバッテリーレベルを更新.
     */
    private void updateBatteryLevel() {
        // Without a service nothing changes, not even the icon or the blink state.
        GattClientService aClientService = getGattClientService();
        if (aClientService == null) {
            return;
        }

        // バッテリーレベルを更新
        if (isDemoMode()) {
            // Demo mode always shows LEVEL1.
            mBatteryLevel = BatteryLevel.LEVEL1;
        } else {
            BluetoothDevice aConnectionDevice = aClientService.getConnectionDevice();
            // With no connected device the previous mBatteryLevel is kept and still passed on
            // below.
            if (aConnectionDevice != null) {
                WatchInfo aWatchInfo = aClientService.getWatchInfo(aConnectionDevice);
                mBatteryLevel = aWatchInfo.getBatteryLevel();
            }
        }

        // The controller gets the level before the icon changes; blinking is stopped next, so it
        // can't run over the old icon.
        mWatchfaceController.setBatteryLevel(mBatteryLevel);

        // 点滅停止
        stopBatteryBlinking();

        // バッテリアイコン
        ImageView aImageView = (ImageView) findViewById(R.id.image_battery);
        // The icon defaults to symbol_0, used for UNKNOWN and any level without its own case. Both
        // charging levels use level-5 artwork, the red variant for LEVEL5_CHARGE_NOW.
        int aResource = R.drawable.eqb700_icn_sb_symbol_0;
        switch (mBatteryLevel) {
            case LEVEL1:
                aResource = R.drawable.eqb700_icn_sb_symbol_1; break;
            case LEVEL2:
                aResource = R.drawable.eqb700_icn_sb_symbol_2; break;
            case LEVEL3:
                aResource = R.drawable.eqb700_icn_sb_symbol_3; break;
            case LEVEL4:
                aResource = R.drawable.eqb700_icn_sb_symbol_4; break;
            case LEVEL5:
                aResource = R.drawable.eqb700_icn_sb_symbol_5; break;
            case LEVEL5_CHARGE_TRY:
                aResource = R.drawable.eqb700_icn_sb_symbol_5; break;
            case LEVEL5_CHARGE_NOW:
                aResource = R.drawable.eqb700_icn_sb_symbol_5_red; break;
            default:
                break;
        }
        aImageView.setImageResource(aResource);
        // Blinking restarts after the icon is set; only the two charging levels blink.
        startBatteryBlinking();
    }

    /** 点滅開始. */
    private void startBatteryBlinking() {
        // Any previous animator is stopped first, so at most one blink animator exists and
        // mBatteryAnimator refers to it.
        stopBatteryBlinking();

        // 充電時は点滅
        if ((mBatteryLevel == BatteryLevel.LEVEL5_CHARGE_TRY)
                || (mBatteryLevel == BatteryLevel.LEVEL5_CHARGE_NOW)) {
            ImageView aImageView = (ImageView) findViewById(R.id.image_battery);
            ObjectAnimatorBuilder aAnimator = new ObjectAnimatorBuilder(aImageView);
            // One cycle blinks twice: out 533..667, in 767..933, out 1033..1133, in 1267..1433.
            // The builder's repeat listener is attached before start.
            aAnimator.addFadeOutAnimation(533, 134, Easing.LINEAR);
            aAnimator.addFadeInAnimation(767, 166, Easing.LINEAR);
            aAnimator.addFadeOutAnimation(1033, 100, Easing.LINEAR);
            aAnimator.addFadeInAnimation(1267, 166, Easing.LINEAR);
            mBatteryAnimator = aAnimator.build();
            mBatteryAnimator.addListener(ObjectAnimatorBuilder.getRepeatAnimatorListener());
            mBatteryAnimator.start();
        }
    }

    /** 点滅停止. */
    private void stopBatteryBlinking() {
        // Cancelling, dropping the listeners and nulling the field lets startBatteryBlinking see
        // that no animator is live; clearAnimatorWithoutRotation then resets the icon's animated
        // values even when no animator existed.
        if (mBatteryAnimator != null) {
            mBatteryAnimator.cancel();
            mBatteryAnimator.removeAllListeners();
            mBatteryAnimator = null;
        }
        ObjectAnimatorBuilder.clearAnimatorWithoutRotation((ImageView) findViewById(R.id.image_battery));
    }

    /**
     * 腕時計名を更新.
     */
    private void updateDeviceName() {
        GattClientService aClientService = getGattClientService();
        if (aClientService == null) {
            return;
        }

        BluetoothDevice aConnectionDevice = aClientService.getConnectionDevice();
        // The name stays empty when no device is connected; without a service the text is left
        // unchanged.
        String aDeviceName = "";
        if (aConnectionDevice != null) {
            WatchInfo aWatchInfo = aClientService.getWatchInfo(aConnectionDevice);
            aDeviceName = aWatchInfo.getName();
        }
        ((TextView) findViewById(R.id.text_device_name)).setText(aDeviceName);
    }

    /**
     * クリックリスナー.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View aView) {
            Log.d(Log.Tag.USER, "onClick view=" + aView);
            // One listener serves the drawer rows, the swap icon, the cancel view and the done
            // button, by view id. Each drawer row closes the drawer after starting its screen,
            // except the website row, which waits for its dialog.
            switch (aView.getId()) {
                case R.id.layout_device_name:
                    Log.d(Log.Tag.USER, "startEdfSettingsConnectedWatchActivity");
                    // Started with REQUEST_CODE_DEVICE_NAME, so onActivityResult refreshes the
                    // shown name on return.
                    startActivityForResultUnMultiple(new Intent(EdfEQB700HomeActivity.this,
                            EdfSettingsConnectedWatchActivity.class), REQUEST_CODE_DEVICE_NAME);
                    closeDrawers();
                    break;
                case R.id.layout_connect_another_watch:
                    Log.d(Log.Tag.USER, "startEdfSettingsConnectedAnotherWatchActivity");
                    startActivityUnMultiple(new Intent(EdfEQB700HomeActivity.this,
                            EdfSettingsConnectedAnotherWatchActivity.class));
                    closeDrawers();
                    break;
                case R.id.layout_watch_settings:
                    Log.d(Log.Tag.USER, "startEdfBasicSettingsActivity");
                    // Started with REQUEST_CODE_EDF_BASIC_SETTINGS, so the HT city is reread from
                    // the watch on return.
                    startActivityForResultUnMultiple(new Intent(EdfEQB700HomeActivity.this,
                            EdfBasicSettingsActivity.class), REQUEST_CODE_EDF_BASIC_SETTINGS);
                    closeDrawers();
                    break;
                case R.id.layout_phone_finder:
                    Log.d(Log.Tag.USER, "startEdfPhoneFinderActivity");
                    startActivityUnMultiple(new Intent(EdfEQB700HomeActivity.this,
                            EdfPhoneFinderActivity.class));
                    closeDrawers();
                    break;
                case R.id.layout_help:
                    Log.d(Log.Tag.USER, "startHelpActivity");
                    startActivityUnMultiple(new Intent(EdfEQB700HomeActivity.this,
                            HelpTopActivity.class));
                    closeDrawers();
                    break;
                case R.id.layout_casio_watch_site:
                    showDialog(R.string.open_casio_watch_site_message,
                            true, DIALOG_NUMBER_CASIO_WATCH);
                    break;
                case R.id.layout_about:
                    Log.d(Log.Tag.USER, "startMainActivity for About");
                    Intent intent = new Intent(EdfEQB700HomeActivity.this, MainActivity.class);
                    // About is shown by MainActivity, chosen by the custom action string set on
                    // the intent.
                    intent.setAction("com.dradania.watchplus.activity.she.action.ABOUT");
                    startActivityUnMultiple(intent);
                    closeDrawers();
                    break;
                case R.id.image_wt_ht_swap:
                    // A swap needs display names for both cities; without them a dialog explains
                    // that it is not supported. Otherwise it starts only when no stored set runs
                    // and swap mode is off, so another tap during swap mode does nothing.
                    if (isEnableWtHtSwap()) {
                        if (!isAnimationRunning() && !isSwitchWTHTMode()) {
                            startSwitchWTHTAnimation();
                        }
                    } else {
                        // 非サポートダイアログ表示
                        showDialog(R.string.swap_not_supported_message, false, DEFAULT_DIALOG_NO);
                    }
                    break;
                case R.id.layout_cancel:
                    // 世界・地域交換キャンセル
                    if (mAnimationSetSwitchWTHT != null) {
                        mAnimationSetSwitchWTHT.cancel();
                    }
                    resetLayout();
                    break;
                case R.id.button_done:
                    // The listener is removed before the write, so further taps can't send a
                    // second write; resetLayout puts it back.
                    aView.setOnClickListener(null); // 多重クリック防止
                    requestWriteReplaceHTWT(); // 書き込み
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * ワールドタイムClick用リスナー.
     */
    private final View.OnClickListener mOnStartWorldTimeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View aView) {
            // The world-time screen only opens when no stored set runs and swap mode is off, since
            // that screen returns a city that starts the WT-change animation.
            if (!isAnimationRunning() && !isSwitchWTHTMode()) {
                Log.d(Log.Tag.USER, "startEdfWorldTimeActivity");
                startEdfWorldTimeActivity();
            }
        }
    };

}
