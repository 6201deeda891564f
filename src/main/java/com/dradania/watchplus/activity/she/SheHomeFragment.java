/*
 * Runs a home screen that shows a residence city, an HT city and a WT city as clocks, dates and
 * hand views, with a world map and a battery icon. City data comes from DemoModeSetting or the
 * bound GattClientService, is loaded in onCreateView and again in onActivityServiceConnected, and
 * reaches the views and the WatchfaceWorldTimeController through updateCityInfoLayout. Four inner
 * controllers share the view lookups of AnimationControllerBase: entry, HT/WT swap, slide to the
 * world-time screen, and WT write. WorldTimeWriter callbacks update mHTCityInfo or mWTCityInfo
 * before the matching animation finishes and refreshes the layout.
 */
package com.dradania.watchplus.activity.she;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradania.gshockplus.application.CityInfo;
import com.dradania.gshockplus.application.DSTCityInfo;
import com.dradania.gshockplus.application.DSTCityInfo.DSTSetting;
import com.dradania.gshockplus.application.WatchInfo;
import com.dradania.gshockplus.application.WatchInfo.BatteryLevel;
import com.dradania.gshockplus.ble.client.DstWatchStateValuesCreator;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.location.CountryJudgmentServer;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.GshockplusUtil.DeviceType;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.CasioplusActivityBase;
import com.dradania.watchplus.activity.CasioplusActivityUtil;
import com.dradania.watchplus.activity.DemoModeSetting;
import com.dradania.watchplus.activity.FragmentBase;
import com.dradania.watchplus.activity.ScreenType;
import com.dradania.watchplus.activity.WorldTimeWriter;
import com.dradania.watchplus.view.ClippedImageView;
import com.dradania.watchplus.view.IClippedView;
import com.dradania.watchplus.view.ObjectAnimatorBuilder;
import com.dradania.watchplus.view.SheColorSet;
import com.dradania.watchplus.view.SheColorSetImageView;
import com.dradania.watchplus.view.SheColorSetWorldMapView;
import com.dradania.watchplus.view.SheDateView;
import com.dradania.watchplus.view.SheDigitalClockView;
import com.dradania.watchplus.view.SheWriteWTProgressView;
import com.dradania.watchplus.watchface.WatchfaceWorldTimeController;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * TOP画面
 */
public class SheHomeFragment extends SheFragmentBase {

    private static final String TAG = SheHomeFragment.class.getSimpleName();

    /**
     * 対応機種用TOP画面インスタンス
     */
    public static final String FRAGMENT_NAME = "SHE_HOME";

    /**
     * Request codes passed to moveToNextForResultWithName; onFragmentResult branches on them to
     * tell a city picked on the world-time screen from a return from settings.
     */
    protected static final int REQUEST_WORLDTIME = 1;
    protected static final int REQUEST_SETTINGS = 2;

    /**
     * Second argument to showWriteErrorDialog on both write-failure paths below.
     */
    private static final int DEFAULT_DIALOG_NO = 0;

    private View mRootView = null;

    /**
     * loadCityInfo fills these three. The write callbacks replace or exchange the HT and WT
     * entries. updateCityInfoLayout reads all three and does nothing unless both HT and WT are
     * non-null.
     */
    private DSTCityInfo mHTCityInfo = null;
    private DSTCityInfo mWTCityInfo = null;
    private DSTCityInfo mResidenceCityInfo = null;

    private CasioplusActivityBase mActivity = null;

    /**
     * The controllers are built in onCreateView from the freshly inflated root, so each holds view
     * references from that root only.
     */
    private SwapAnimationController mSwapAnimationController = null;

    private EnterAnimationController mEnterAnimationController = null;

    private MoveToWorldTimeAnimationController mMoveToWorldTimeAnimationController = null;

    /**
     * Non-null only from a city result of the world-time screen until its write ends or is
     * cancelled; onStart, both write callbacks and onStop check it for null.
     */
    private WriteWTAnimationController mWriteWTAnimationController = null;

    private WatchfaceWorldTimeController mWatchfaceController;

    /**
     * Read when the view is created, so it must be set before onCreateView for the entry
     * controller to exist; the entry animation clears it when it ends, which also lets battery
     * blinking start.
     */
    private boolean mEnterAnimationEnabled = false;

    /**
     * Cleared by SwapAnimationController.updateLayout in every swap mode but NONE; applyColorSet
     * is skipped while it is false.
     */
    private boolean mIsEnableApplyColorSet = true;

    /**
     * Last known battery level; it is kept when no device is connected. mBatteryAnimator holds the
     * running blink so it can be cancelled before a new one starts.
     */
    private BatteryLevel mBatteryLevel = BatteryLevel.UNKNOWN;
    private Animator mBatteryAnimator = null;

    private boolean isEnterAnimationEnabled() {
        return mEnterAnimationEnabled;
    }

    public void setEnterAnimationEnabled(boolean enterAnimationEnabled) {
        this.mEnterAnimationEnabled = enterAnimationEnabled;
    }

    @Override
    protected ScreenType getScreenType() {
        return ScreenType.SHE_TOP;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host must be a CasioplusActivityBase; any other activity makes this cast throw
        // ClassCastException.
        mActivity = (CasioplusActivityBase) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        setContainerWidth(container);
        container.removeAllViews();

        View view = inflater.inflate(R.layout.she_fragment_home, container, false);
        mRootView = view;

        final View watchfaceView = view.findViewById(R.id.layout_watchface);
        // The controller is started in onStart and stopped in onStop; updateCityInfoLayout and the
        // animations switch its HT and WT update flags.
        mWatchfaceController = new WatchfaceWorldTimeController(watchfaceView, new Handler(), GshockplusUtil.DeviceType.SHEEN_SHB_100, true);

        mSwapAnimationController = new SwapAnimationController(view);

        // onResume checks the same flag to decide whether to start this controller.
        if (isEnterAnimationEnabled()) {
            mEnterAnimationController = new EnterAnimationController(view);
        }

        mMoveToWorldTimeAnimationController = new  MoveToWorldTimeAnimationController(view);

        ((SheColorSetWorldMapView)view.findViewById(R.id.sheen_world_map_view)).
        setAlignCenterView(view.findViewById(R.id.sheen_worldtime_bar_axis));

        // アクションバー設定
        showActionBarLeftButton(view, R.drawable.sheen_barbutton_help_sh1);
        hideActionBarText(view);
        showActionBarRightButton(view, R.drawable.sheen_barbutton_setting_sh1);
        ((ImageView) view.findViewById(R.id.actionbar_right_button)).setEnabled(!isDemoMode());

        // 秒を非表示にする
        ((SheDigitalClockView) view
                .findViewById(R.id.degitalclock_world_time))
                .setSecondTimeVisible(false);
        ((SheDigitalClockView) view
                .findViewById(R.id.degitalclock_city_time))
                .setSecondTimeVisible(false);
        ((SheDigitalClockView) view
                .findViewById(R.id.tv_residence_time))
                .setSecondTimeVisible(false);

        // 世界時計ページに遷移
        view.findViewById(R.id.sheen_icon_worldtime_arrow).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The fragment change and the slide-right animation start together; the
                        // chosen city comes back through onFragmentResult with REQUEST_WORLDTIME.
                        moveToNextForResultWithName(new SheWorldTimeGlobalFragment(), FRAGMENT_NAME, REQUEST_WORLDTIME);
                        mMoveToWorldTimeAnimationController.startMoveToWorldTimeAnim();
                    }
                }
                );

        // 世界時計ページに遷移(エリアクリックの場合)
        view.findViewById(R.id.area_worldtime_arrow).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moveToNextForResultWithName(new SheWorldTimeGlobalFragment(), FRAGMENT_NAME, REQUEST_WORLDTIME);
                        mMoveToWorldTimeAnimationController.startMoveToWorldTimeAnim();
                    }
                }
                );

        // 表示交換
        view.findViewById(R.id.sheen_button_exchange_time).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reachable only while the button is enabled, which updateLayout and
                        // updateCityInfoLayout control.
                        mSwapAnimationController.startSwapAnim();
                    }
                }
                );

        // Each of these returns early while the GATT service is not yet bound;
        // onActivityServiceConnected repeats all three once it is.
        loadCityInfo();

        updateBatteryLevel();

        updateMapViewForChina();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on each resume while the flag is set; the controller waits for the first global
        // layout if needed, and its end listener clears the flag so later resumes skip it.
        if (isEnterAnimationEnabled()) {
            mEnterAnimationController.startEnterAnim();
        }
    }

    @Override
    public void onActivityServiceConnected(GattClientService ble) {
        // Repeats the loading done in onCreateView, which does nothing until the service is
        // available.
        Log.d(Log.Tag.USER, TAG + " onActivityServiceConnected");
        loadCityInfo();

        updateBatteryLevel();

        updateMapViewForChina();
    }

    @Override
    public boolean onBackPressed() {
        // A swap in any mode but NONE consumes the back press; only in SHOW_BUTTON does it also
        // cancel, so a back press during the opening or closing animation is swallowed without
        // effect.
        if (mSwapAnimationController != null) {
            if (mSwapAnimationController.onBackPressed()) {
                return true;
            }
        }
        return super.onBackPressed();
    }

    @Override
    protected void onFragmentResult(int requestCode, Result result, Intent data) {
        Log.d(Log.Tag.USER, "onActivityResult " + this.getClass().getSimpleName());
        // A city result only prepares the write controller, whose constructor hides the home
        // layout at once; the write and its animation start in onStart when this fragment is
        // visible again.
        if (requestCode == REQUEST_WORLDTIME && result == Result.OK) {
            // 世界時計画面で都市が選択された場合、書き込みアニメーションを準備する
            CityInfo city = data.getParcelableExtra("city_info");
            DSTSetting dstSetting = (DSTSetting) data.getSerializableExtra("dst_setting");
            mWriteWTAnimationController = new WriteWTAnimationController(mRootView, city, dstSetting);
        } else if (requestCode == REQUEST_SETTINGS) {
            // The settings result shows the completion progress and applies the chosen color set;
            // SheColorSet.valueOf throws if the color_set extra is null or not a constant name.
            SheMainActivity activity = (SheMainActivity) getActivity();
            activity.showCompleteProgress();
            data.getAction();

            //カラーセット変更
            SheColorSet colorSet = SheColorSet.valueOf(data.getStringExtra("color_set"));
            activity.setColorSet(colorSet);
        }
    }

    private void loadCityInfo() {
        // Loads the residence city, then the HT and WT cities, from DemoModeSetting in demo mode
        // or from the bound service otherwise. If either the HT or the WT city is null the
        // activity's back handling runs instead of drawing a partial layout.
        CasioplusActivityBase activity = (CasioplusActivityBase) getActivity();

        if (activity == null) {
            return;
        }

        GattClientService ble = activity.getGattClientService();

        if (ble == null) {
            return;
        }

        CityInfo cityInfo;

        if (isDemoMode()) {
            cityInfo = DemoModeSetting.getInstance().getResidenceCityInfo();
        } else {
            cityInfo = CasioplusActivityUtil.getResidenceCityInfo(ble, activity.getConnectedDeviceType());
        }

        mResidenceCityInfo = new DSTCityInfo(activity, cityInfo);

        if (isDemoMode()) {
            DemoModeSetting setting = DemoModeSetting.getInstance();
            mHTCityInfo = setting.getHTDSTCityInfo();
            mWTCityInfo = setting.getWTDSTCityInfo();
        } else {
            mHTCityInfo = DstWatchStateValuesCreator.getHTDSTCityInfoOn5429(ble);
            mWTCityInfo = DstWatchStateValuesCreator.getWTDSTCityInfoOn5429(ble);
        }

        if (mHTCityInfo != null && mWTCityInfo != null) {
            updateCityInfoLayout();
        } else {
            activity.onBackPressed();
        }
    }

    private void updateCityInfoLayout() {
        // Single refresh point used after loading, after a swap ends or is cancelled, and after a
        // WT write; it returns without change while the activity, root view, service or either HT
        // or WT city is missing.
        CasioplusActivityBase activity = (CasioplusActivityBase) getActivity();

        if (activity == null) {
            return;
        }

        if (mRootView == null) {
            return;
        }

        if (mHTCityInfo == null || mWTCityInfo == null) {
            return;
        }

        GattClientService ble = activity.getGattClientService();

        if (ble == null) {
            return;
        }

        // The update flags are saved, forced on while the new cities are set, then restored, so
        // the cities reach the controller even while an animation has switched updates off; the
        // entry and write animations get their own flag values back.
        boolean isUpdateHT = mWatchfaceController.isUpdateHT();
        boolean isUpdateWT = mWatchfaceController.isUpdateWT();
        mWatchfaceController.setIsUpdateHT(true);
        mWatchfaceController.setIsUpdateWT(true);
        mWatchfaceController.setHTCityInfo(mHTCityInfo);
        mWatchfaceController.setWTCityInfo(mWTCityInfo);
        mWatchfaceController.setIsUpdateHT(isUpdateHT);
        mWatchfaceController.setIsUpdateWT(isUpdateWT);

        DeviceType dt = activity.getConnectedDeviceType();

        //居住地設定
        String cityName = CasioplusActivityUtil.getDisplayCityForApp(activity, mResidenceCityInfo.getCityInfo(), false);
        ((TextView)mRootView.findViewById(R.id.tv_residence)).setText(cityName);
        ((SheDateView)mRootView.findViewById(R.id.tv_residence_date)).setDSTCityInfo(mResidenceCityInfo, dt);
        ((SheDigitalClockView)mRootView.findViewById(R.id.tv_residence_time)).setDSTCityInfo(mResidenceCityInfo, dt);

        //home設定
        ((SheDigitalClockView)mRootView.findViewById(R.id.degitalclock_city_time)).setDSTCityInfo(mHTCityInfo, dt);

        ((SheDateView)mRootView.findViewById(R.id.text_ht_date)).setDSTCityInfo(mHTCityInfo, dt);

        cityName = CasioplusActivityUtil.getDisplayCityForApp(mActivity, mHTCityInfo.getCityInfo(), false);
        ((TextView)mRootView.findViewById(R.id.text_ht_city)).setText(cityName);

        //世界時計
        ((SheDigitalClockView)mRootView.findViewById(R.id.degitalclock_world_time)).setDSTCityInfo(mWTCityInfo, dt);
        SheDateView dateView = ((SheDateView)mRootView.findViewById(R.id.text_wt_date));
        dateView.setDSTCityInfo(mWTCityInfo, dt);
        // 都市番号が65534の場合は日付を非表示にする
        if(mWTCityInfo.getCityInfo().getCityNo()==65534){
            dateView.setVisibility(View.INVISIBLE);
        }else{
            dateView.setVisibility(View.VISIBLE);
        }

        // The WT name goes both to the clock label and to the map label, and the map marker is
        // placed from the display city's coordinates through getLatLng.
        cityName = CasioplusActivityUtil.getDisplayCityForApp(mActivity, mWTCityInfo.getCityInfo(), false);
        ((TextView)mRootView.findViewById(R.id.text_wt_city)).setText(cityName);
        ((TextView)mRootView.findViewById(R.id.tv_worldtime_city)).setText(cityName);
        ((SheColorSetWorldMapView)mRootView.findViewById(R.id.sheen_world_map_view)).setPointLon((float) getLatLng(mWTCityInfo.getCityInfo()).longitude);
        ((SheColorSetWorldMapView)mRootView.findViewById(R.id.sheen_world_map_view)).setPointLat((float) getLatLng(mWTCityInfo.getCityInfo()).latitude);
        // 表示用都市名が取得できない場合は入れ替えボタンを無効に変更
        boolean enable = (CasioplusActivityUtil.getDisplayCityForApp(mActivity, mWTCityInfo.getCityInfo(), true) != null)
                && (CasioplusActivityUtil.getDisplayCityForApp(mActivity, mHTCityInfo.getCityInfo(), true) != null);

        mRootView.findViewById(R.id.sheen_button_exchange_time).setEnabled(enable);
    }

    /**
     * Resolves the city through getDisplayCityInfo for the connected device type and falls back to
     * the fixed point (50, 11) when it has no coordinates, so callers always receive a LatLng.
     */
    private LatLng getLatLng(CityInfo cityInfo) {
        CityInfo displayCityInfo = CasioplusActivityUtil.getDisplayCityInfo(mActivity, cityInfo, mActivity.getConnectedDeviceType());
        LatLng ll = displayCityInfo.getLatLng();
        // 緯度経度が取得できない場合は既定の位置を返す
        return ll == null ? new LatLng(50, 11) : ll;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A pending write controller is replaced by a fresh one built from the same city and DST
        // setting, which runs initLayout again on the current root before the write starts.
        mWatchfaceController.start();

        if (mWriteWTAnimationController != null) {
            mWriteWTAnimationController = new WriteWTAnimationController(mRootView,
                    mWriteWTAnimationController.getCityInfo(), mWriteWTAnimationController.getDSTSetting());
            mWriteWTAnimationController.startWriteAnim();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling and dropping the write controller restores the home layout; a write callback
        // that arrives later finds no controller and, on success, only refreshes the layout.
        mWatchfaceController.stop();
        if (mWriteWTAnimationController != null) {
            mWriteWTAnimationController.cancelAnim();
            mWriteWTAnimationController = null;
        }
    }

    @Override
    protected void onActionBarLeftButtonClick(View view) {
        // Opens the guidance screen as a modal without expecting a result.
        FragmentBase fragment = new SheGuidanceFragment();
        fragment.setAnimationType(CasioplusActivityBase.FragmentAnimationType.MODAL);
        moveToNextWithName(fragment, "GUIDANCE_HOME");
    }

    @Override
    protected void onActionBarRightButtonClick(View view) {
        // The settings screen returns through onFragmentResult with REQUEST_SETTINGS and a
        // color_set extra.
        moveToNextForResultWithName(new SheSettingsFragment(), FRAGMENT_NAME, REQUEST_SETTINGS);
    }

    /**
     * Empty listener base so the anonymous listeners below override only the callbacks they use.
     */
    private abstract static class AbsAnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    /**
     * Finds every view the animations touch once from the given root. With a null root every field
     * is null; only WriteWTAnimationController checks the root before use, so the other
     * controllers need a real one.
     */
    private abstract static class AnimationControllerBase {
        protected final View mRootView;

        protected final View mSwapButton;
        protected final View mTopLeftIcon;
        protected final View mTopRightIcon;
        protected final View mCancelButton;
        protected final View mSwapMessage;
        protected final View mWriteButton;

        protected final TextView mHtCity;
        protected final View mHtDate;
        protected final View mHtTime;

        protected final TextView mWtCity;
        protected final SheDateView mWtDate;
        protected final SheDigitalClockView mWtTime;
        protected final TextView mWtMapCity;

        protected final View mSheenLogo;
        protected final View mHtSecond;
        protected final View mHtDial;
        /**
         * Clipped copy of the HT dial used by the entry animation, which reveals it by clip rate
         * and then swaps it back for mHtDial.
         */
        protected final ClippedImageView mHtDialAnim;
        protected final View mWtDial;
        protected final View mHtGradation;
        protected final View mHtAxis;
        protected final View mHtHour;
        protected final View mHtMinute;

        /**
         * Second set of HT hands shown during a swap; they cross-fade with the real HT hands at
         * 1,200 ms and travel to the WT axis in their place.
         */
        protected final View mHtAxisAnim;
        protected final View mHtHourAnim;
        protected final View mHtMinuteAnim;

        protected final View mWtAxis;
        protected final View mWtHour;
        protected final View mWtMinute;

        protected final SheColorSetWorldMapView mMapView;
        protected final View mBackgroundDark;

        protected final View mWtIcon;
        protected final View mWtArea;
        protected final View mResidenceIcon;
        protected final View mResidenceText;
        protected final View mResidenceDateText;
        protected final View mResidenceTimeText;
        protected final View mBatteryIcon;
        protected final View mDivider2;
        protected final View mDivider1;
        protected final View mWtLabel;
        protected final View mHtLabel;

        /**
         * Animation-only WT date and time used by the write animation to count from the old city's
         * time to the new one's.
         */
        protected final SheDateView mWtDateAnim;
        protected final SheDigitalClockView mWtTimeAnim;

        protected final SheWriteWTProgressView mProgressView;
        protected final TextView mWriteWtMessage;
        protected final View mWriteWtCompleteIcon;

        public AnimationControllerBase(View rootView) {
            mRootView = rootView;

            mSwapButton = rootView == null ? null : rootView.findViewById(R.id.sheen_button_exchange_time);
            mTopLeftIcon = rootView == null ? null : rootView.findViewById(R.id.actionbar_left_button);
            mTopRightIcon = rootView == null ? null : rootView.findViewById(R.id.actionbar_right_button);
            mCancelButton = rootView == null ? null : rootView.findViewById(R.id.text_swap_cancel);
            mSwapMessage = rootView == null ? null : rootView.findViewById(R.id.text_swap_message);
            mWriteButton = rootView == null ? null : rootView.findViewById(R.id.button_write_setting);

            mHtCity = rootView == null ? null : (TextView) rootView.findViewById(R.id.text_ht_city);
            mHtDate = rootView == null ? null : rootView.findViewById(R.id.text_ht_date);
            mHtTime = rootView == null ? null : rootView.findViewById(R.id.degitalclock_city_time);

            mWtCity = rootView == null ? null : (TextView) rootView.findViewById(R.id.text_wt_city);
            mWtDate = rootView == null ? null : (SheDateView) rootView.findViewById(R.id.text_wt_date);
            mWtTime = rootView == null ? null : (SheDigitalClockView) rootView.findViewById(R.id.degitalclock_world_time);
            mWtMapCity = rootView == null ? null : (TextView) rootView.findViewById(R.id.tv_worldtime_city);

            mSheenLogo = rootView == null ? null : rootView.findViewById(R.id.sheen_logo_sheen);
            mHtSecond = rootView == null ? null : rootView.findViewById(R.id.sheen_hometime_bar_second);
            mHtDial = rootView == null ? null : rootView.findViewById(R.id.sheen_hometime_dial);

            mHtDialAnim = rootView == null ? null : (ClippedImageView) rootView.findViewById(R.id.sheen_hometime_dial_for_animation);

            mWtDial = rootView == null ? null : rootView.findViewById(R.id.sheen_worldtime_dial);
            mHtGradation = rootView == null ? null : rootView.findViewById(R.id.sheen_hometime_gradation_second);
            mHtAxis = rootView == null ? null : rootView.findViewById(R.id.sheen_hometime_bar_axis);
            mHtHour = rootView == null ? null : rootView.findViewById(R.id.sheen_hometime_bar_hour);
            mHtMinute = rootView == null ? null : rootView.findViewById(R.id.sheen_hometime_bar_minute);

            mHtAxisAnim = rootView == null ? null : rootView.findViewById(R.id.sheen_hometime_bar_axis_for_animation);
            mHtHourAnim = rootView == null ? null : rootView.findViewById(R.id.sheen_hometime_bar_hour_for_animation);
            mHtMinuteAnim = rootView == null ? null : rootView.findViewById(R.id.sheen_hometime_bar_minute_for_animation);

            mWtAxis = rootView == null ? null : rootView.findViewById(R.id.sheen_worldtime_bar_axis);
            mWtHour = rootView == null ? null : rootView.findViewById(R.id.sheen_worldtime_bar_hour);
            mWtMinute = rootView == null ? null : rootView.findViewById(R.id.sheen_worldtime_bar_minute);

            mMapView = rootView == null ? null : (SheColorSetWorldMapView) rootView.findViewById(R.id.sheen_world_map_view);

            mBackgroundDark = rootView == null ? null : rootView.findViewById(R.id.view_background_dark);

            mWtIcon = rootView == null ? null : rootView.findViewById(R.id.sheen_icon_worldtime_arrow);
            mWtArea = rootView == null ? null : rootView.findViewById(R.id.area_worldtime_arrow);
            mResidenceIcon = rootView == null ? null : rootView.findViewById(R.id.sheen_icon_hometime);
            mResidenceText = rootView == null ? null : rootView.findViewById(R.id.tv_residence);
            mResidenceDateText = rootView == null ? null : rootView.findViewById(R.id.tv_residence_date);
            mResidenceTimeText = rootView == null ? null : rootView.findViewById(R.id.tv_residence_time);
            mBatteryIcon = rootView == null ? null : rootView.findViewById(R.id.image_battery);
            mDivider2 = rootView == null ? null : rootView.findViewById(R.id.divider2);
            mDivider1 = rootView == null ? null : rootView.findViewById(R.id.divider1);
            mWtLabel = rootView == null ? null : rootView.findViewById(R.id.sheen_label_worldtime);
            mHtLabel = rootView == null ? null : rootView.findViewById(R.id.sheen_label_hometime);

            mWtDateAnim = rootView == null ? null : (SheDateView) rootView.findViewById(R.id.text_wt_date_for_animation);
            mWtTimeAnim = rootView == null ? null : (SheDigitalClockView) rootView.findViewById(R.id.degitalclock_world_time_for_animation);

            mProgressView = rootView == null ? null : (SheWriteWTProgressView) rootView.findViewById(R.id.progress_write_wt);
            mWriteWtMessage = rootView == null ? null : (TextView) rootView.findViewById(R.id.text_write_wt_message);
            mWriteWtCompleteIcon = rootView == null ? null : rootView.findViewById(R.id.image_write_wt_complete);
        }
    }

    /**
     * Plays the entry animation once the root has been laid out. The constructor registers a
     * one-shot global-layout listener; a startEnterAnim call before that first layout only records
     * the request, and onGlobalLayout replays it.
     */
    private final class EnterAnimationController extends AnimationControllerBase implements ViewTreeObserver.OnGlobalLayoutListener {
        private boolean mIsLayoutFinished = false;
        private boolean mStartEnterAnimDelayed = false;

        public EnterAnimationController(View rootView) {
            super(rootView);

            mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        @Override
        public void onGlobalLayout() {
            Log.d(Log.Tag.USER, "SheHomeFragment.EnterAnimationController#onGlobalLayout()");
            // Removed on the first callback so later layouts do not start the animation again.
            mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            mIsLayoutFinished = true;

            if (mStartEnterAnimDelayed) {
                startEnterAnim();
            }
        }

        public void startEnterAnim() {
            if (mIsLayoutFinished == false) {
                mStartEnterAnimDelayed = true;
                Log.d(Log.Tag.USER, "SheHomeFragment.EnterAnimationController#startEnterAnim() delay");
                return;
            }

            Log.d(Log.Tag.USER, "SheHomeFragment.EnterAnimationController#startEnterAnim()");

            // All builders run together in one AnimatorSet; the first number of each step is its
            // start offset, as the timing comments show, and the second its length, so the longest
            // steps end at 300 + 1,600 = 1,900 ms.
            List<Animator> animators = new ArrayList<Animator>();

            // 0ms 背景
            ObjectAnimatorBuilder builder0 = new ObjectAnimatorBuilder(mRootView);
            builder0.addScaleAnimation(0, 700, ObjectAnimatorBuilder.Easing.EASE_OUT, 0.93f, 1.0f);
            animators.add(builder0.build());

            // 0ms フェードイン アクションバーボタン
            ObjectAnimatorBuilder builder1 = new ObjectAnimatorBuilder(mTopLeftIcon, mTopRightIcon);
            builder1.addFadeInAnimation(0, 700, ObjectAnimatorBuilder.Easing.EASE_OUT);
            animators.add(builder1.build());

            // 1,000ms フェードイン
            ObjectAnimatorBuilder builder2 = new ObjectAnimatorBuilder(mSheenLogo, mWtMapCity, mDivider2,
                    mSwapButton, mDivider1, mWtTime, mWtDate, mWtCity, mWtLabel, mWtIcon, mHtTime, mHtDate, mHtCity, mHtLabel,
                    mHtHour, mHtMinute, mWtAxis, mWtHour, mWtMinute, mHtAxis, mWtDial, mResidenceIcon, mResidenceText, mResidenceDateText, mResidenceTimeText, mBatteryIcon);
            builder2.addFadeInAnimation(1000, 700, ObjectAnimatorBuilder.Easing.LINEAR);
            animators.add(builder2.build());

            // 露天部（秒針）
            float baseRotation = mHtSecond.getRotation() - 114.0f;
            ObjectAnimatorBuilder builder3 = new ObjectAnimatorBuilder(mHtSecond);
            builder3.addFadeInAnimation(300, 1600, ObjectAnimatorBuilder.Easing.LINEAR);
            builder3.addRotationAnimation(300, 1300, ObjectAnimatorBuilder.Easing.EASE_OUT, baseRotation, baseRotation + 120.0f);
            animators.add(builder3.build());

            // 文字版
            mHtDialAnim.setType(IClippedView.ClipType.PARTIAL_IN);
            mHtDialAnim.setDirection(IClippedView.ClipDirection.CLOCK_WISE);
            mHtDialAnim.setStartRotation(baseRotation);
            mHtDialAnim.setClippedRate(0);
            ObjectAnimatorBuilder builder4 = new ObjectAnimatorBuilder(mHtDialAnim);
            builder4.addClippedRateAnimation(300, 1600, ObjectAnimatorBuilder.Easing.LINEAR, 0.0f, 1.0f);
            animators.add(builder4.build());

            // 世界地図
            ObjectAnimatorBuilder builder5 = new ObjectAnimatorBuilder(mMapView);
            builder5.addFadeInAnimation(900, 500, ObjectAnimatorBuilder.Easing.LINEAR);
            animators.add(builder5.build());

            // グリッド
            ObjectAnimatorBuilder builder6 = new ObjectAnimatorBuilder(mHtGradation);
            builder6.addFadeInAnimation(300, 1600, ObjectAnimatorBuilder.Easing.LINEAR);
            builder6.addScaleAnimation(300, 400, ObjectAnimatorBuilder.Easing.EASE_OUT, 0.93f, 1.0f);
            builder6.addRotationAnimation(300, 1300, ObjectAnimatorBuilder.Easing.EASE_OUT, baseRotation, baseRotation + 120.0f);
            animators.add(builder6.build());

            AnimatorSet set = new AnimatorSet();
            set.playTogether(animators);
            set.addListener(new AbsAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    Log.d(Log.Tag.OTHER, "SheHomeFragment EnterAnimation started ");
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // On end the flag is cleared so onResume will not replay it, the real dial
                    // replaces the clipped copy, HT updates resume, and battery blinking, which is
                    // suppressed while the flag is set, starts.
                    setEnterAnimationEnabled(false);
                    mHtDialAnim.setVisibility(View.GONE);
                    mHtDial.setVisibility(View.VISIBLE);

                    mWatchfaceController.setIsUpdateHT(true);

                    startBatteryBlinking(mRootView);
                }
            });

            // HT watch-face updates stay off from here until the end listener turns them on again.
            mWatchfaceController.setIsUpdateHT(false);

            // 回転角度初期化
            mHtSecond.setRotation(baseRotation);
            mHtGradation.setRotation(baseRotation);

            // Only SH1 to SH4 pick a dial image; any other color set leaves the clipped view's
            // current image.
            switch (getSheMainActivity().getColorSet()) {
            case SH1:
                mHtDialAnim.setImageResource(R.drawable.sheen_hometime_dial_sh1);
                break;
            case SH2:
                mHtDialAnim.setImageResource(R.drawable.sheen_hometime_dial_sh2);
                break;
            case SH3:
                mHtDialAnim.setImageResource(R.drawable.sheen_hometime_dial_sh3);
                break;
            case SH4:
                mHtDialAnim.setImageResource(R.drawable.sheen_hometime_dial_sh4);
                break;
            }

            // 文字板のアニメーション用と本体を切り替え
            mHtDialAnim.setVisibility(View.VISIBLE);
            mHtDial.setVisibility(View.GONE);

            set.start();
        }
    }

    /**
     * NONE is idle, START_ANIM covers the opening animation, SHOW_BUTTON waits for write or
     * cancel, and SWAP_ANIM covers the closing animation after either; controls are enabled only
     * in NONE.
     */
    private enum SwapMode {
        NONE,
        START_ANIM,
        SHOW_BUTTON,
        SWAP_ANIM,
    }

    /**
     * startSwapAnim moves names, hands and map marker into exchanged positions and then shows
     * write and cancel. Write calls requestWriteReplaceHTWT, whose success exchanges the city
     * fields and calls startFinishSwapAnim; cancel or back calls cancelSwap, which rebuilds the
     * original layout. Colours read at the start are used to restore the text afterwards.
     */
    private final class SwapAnimationController extends AnimationControllerBase {
        private final List<TextView> mCityTextViews;
        private SwapMode mSwapMode = SwapMode.NONE;
        private int mBeforeSwapCityTextColor;
        private int mBeforeSwapWtCityTextColor;

        private PointF mHtPoint = null;
        private PointF mWtPoint = null;
        private PointF mMoveToHtPoint = null;

        public SwapAnimationController(View rootView) {
            super(rootView);

            // A TextView is taken as is and a ViewGroup contributes only its direct TextView
            // children, so text nested deeper is not recoloured.
            View[] cityTextViews = { mHtCity, mHtDate, mHtTime, mWtCity, mWtDate, mWtTime };

            mCityTextViews = new ArrayList<TextView>();

            for (int i = 0; i < cityTextViews.length; i++) {
                View cityTextView = cityTextViews[i];

                if (cityTextView instanceof TextView) {
                    mCityTextViews.add((TextView) cityTextView);
                } else if (cityTextView instanceof ViewGroup) {
                    ViewGroup group = (ViewGroup) cityTextView;
                    for (int j = 0; j < group.getChildCount(); j++) {
                        View child = group.getChildAt(j);
                        if (child instanceof TextView) {
                            mCityTextViews.add((TextView) child);
                        }
                    }
                }
            }
        }

        public boolean onBackPressed() {
            if (mSwapMode == SwapMode.NONE) {
                return false;
            }

            cancelSwap();
            return true;
        }

        /**
         * Every mode change goes through here, so the action bar buttons, world-time entry, swap
         * button and color-set updates are enabled only in NONE. Write and cancel get listeners
         * only in SHOW_BUTTON and lose them otherwise, so a tap on the still-visible cancel button
         * during SWAP_ANIM does nothing.
         */
        private void updateLayout(SwapMode swapMode) {
            mSwapMode = swapMode;

            setEnableApplyColorSet(mSwapMode == SwapMode.NONE);

            mTopLeftIcon.setEnabled(mSwapMode == SwapMode.NONE);
            // The right button also stays disabled in demo mode, as in onCreateView.
            mTopRightIcon.setEnabled(mSwapMode == SwapMode.NONE && !isDemoMode());
            mWtIcon.setEnabled(mSwapMode == SwapMode.NONE);
            mWtArea.setEnabled(mSwapMode == SwapMode.NONE);

            mSwapButton.setEnabled(mSwapMode == SwapMode.NONE);

            mCancelButton.setVisibility(mSwapMode == SwapMode.NONE ? View.GONE : View.VISIBLE);

            if (mSwapMode == SwapMode.SHOW_BUTTON) {
                mWriteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 書き込み処理
                        requestWriteReplaceHTWT();
                    }
                });

                mCancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        cancelSwap();
                    }
                });
            } else {
                mWriteButton.setOnClickListener(null);
                mCancelButton.setOnClickListener(null);
            }
        }

        public void startSwapAnim() {
            updateLayout(SwapMode.START_ANIM);

            // Points are global screen centres. mMoveToHtPoint mirrors the WT axis across the
            // centre of the axes' parent: with a parent centre x of 540 and a WT x of 800 it is
            // 800 + (540 - 800) * 2 = 280, at the WT y.
            PointF centerPoint = getCenterPoint((View)mHtAxis.getParent());
            mHtPoint = getCenterPoint(mHtAxis);
            mWtPoint = getCenterPoint(mWtAxis);

            mMoveToHtPoint = new PointF(
                    mWtPoint.x + (centerPoint.x - mWtPoint.x) * 2.0f,
                    mWtPoint.y);

            List<Animator> animators = new ArrayList<Animator>();

            // 1,000ms 右上アイコンフェードアウト
            ObjectAnimatorBuilder builder1 = new ObjectAnimatorBuilder(mTopLeftIcon, mTopRightIcon);
            builder1.addFadeOutAnimation(1000, 100, ObjectAnimatorBuilder.Easing.LINEAR);
            animators.add(builder1.build());

            // 1,100ms キャンセルボタンフェードイン
            ObjectAnimatorBuilder builder2 = new ObjectAnimatorBuilder(mCancelButton);
            builder2.addFadeInAnimation(1100, 100, ObjectAnimatorBuilder.Easing.LINEAR);
            animators.add(builder2.build());

            // 1,000ms 交換～フェードイン（一部）
            mSwapMessage.setVisibility(View.VISIBLE);
            ObjectAnimatorBuilder builder3 = new ObjectAnimatorBuilder(mSwapMessage);
            builder3.addFadeInAnimation(1000, 300, ObjectAnimatorBuilder.Easing.LINEAR);
            animators.add(builder3.build());

            // Captured before any colour change so cancelSwap and startFinishSwapAnim can restore
            // them; the HT city colour is used for every text view except the WT city.
            mBeforeSwapCityTextColor = mHtCity.getCurrentTextColor();
            mBeforeSwapWtCityTextColor = mWtCity.getCurrentTextColor();

            // Every view except the WT city turns white at 1,000 ms; at 2,200 ms the HT city goes
            // from white to the WT city colour and the WT city from its colour to white, so the
            // names trade colours as they trade places.
            for (View cityTextView : mCityTextViews) {
                ObjectAnimatorBuilder builder = new ObjectAnimatorBuilder(cityTextView);
                if (cityTextView != mWtCity) {
                    // 1,000ms 都市名、時刻、日付色白変更
                    builder.addChangeColorAnimation(1000, 200, ObjectAnimatorBuilder.Easing.LINEAR, mBeforeSwapCityTextColor, Color.WHITE);
                }
                if (cityTextView == mHtCity) {
                    // 2,200ms 都市名の色を入れ替える
                    builder.addChangeColorAnimation(2200, 600, ObjectAnimatorBuilder.Easing.LINEAR, Color.WHITE, mBeforeSwapWtCityTextColor);
                } else if (cityTextView == mWtCity) {
                    // 2,200ms 都市名の色を入れ替える
                    builder.addChangeColorAnimation(2200, 600, ObjectAnimatorBuilder.Easing.LINEAR, mBeforeSwapWtCityTextColor, Color.WHITE);
                }
                animators.add(builder.build());
            }

            // 2,200ms 都市名、時刻、日付を入替
            float dialDiffPointIn = getCenterPoint(mHtCity).x - getCenterPoint(mWtCity).x;
            ObjectAnimatorBuilder builder4 = new ObjectAnimatorBuilder(mHtCity, mHtDate, mHtTime);
            builder4.addTranslateXAnimation(2200, 600, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, -dialDiffPointIn);
            animators.add(builder4.build());
            ObjectAnimatorBuilder builder5 = new ObjectAnimatorBuilder(mWtCity, mWtDate, mWtTime);
            builder5.addTranslateXAnimation(2200, 600, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, dialDiffPointIn);
            animators.add(builder5.build());

            mHtAxisAnim.setVisibility(View.VISIBLE);
            mHtHourAnim.setVisibility(View.VISIBLE);
            mHtMinuteAnim.setVisibility(View.VISIBLE);

            // 1,200ms 短針中心位置が中心になるような位置へ
            // 2,200ms 短針短針中心位置が中心になるような位置へwt表示になる
            ObjectAnimatorBuilder builder6 = new ObjectAnimatorBuilder(
                    mHtAxis, mHtHour, mHtMinute,
                    mHtAxisAnim, mHtHourAnim, mHtMinuteAnim);

            // Both HT hand sets first move to the mirror point, then on to the WT axis. With HT x
            // 300, mirror x 280 and WT x 800, dialToCenterPointX is -20 and the second move ends
            // at 800 - 20 - 280 = 500, putting the hands at 300 + 500 = 800.
            float dialToCenterPointX = mMoveToHtPoint.x - mHtPoint.x;
            float dialToCenterPointY = mMoveToHtPoint.y - mHtPoint.y;

            builder6.addTranslateXAnimation(1200, 400, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, dialToCenterPointX);
            builder6.addTranslateYAnimation(1200, 400, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, dialToCenterPointY);
            builder6.addTranslateXAnimation(2200, 600, ObjectAnimatorBuilder.Easing.EASE_IN_OUT,
                    dialToCenterPointX,
                    mWtPoint.x + dialToCenterPointX - mMoveToHtPoint.x);
            builder6.addTranslateYAnimation(2200, 600, ObjectAnimatorBuilder.Easing.EASE_IN_OUT,
                    dialToCenterPointY,
                    mWtPoint.y + dialToCenterPointY - mMoveToHtPoint.y);
            animators.add(builder6.build());

            // 1,200ms 　alphaを0にする
            ObjectAnimatorBuilder builder7 = new ObjectAnimatorBuilder(
                    mHtAxis, mHtHour, mHtMinute);
            // The real HT hands fade out and the copies fade in during the same 100 ms from 1,200
            // ms, so only the copies are seen for the rest of the swap.
            builder7.addFadeOutAnimation(1200, 100, ObjectAnimatorBuilder.Easing.LINEAR);
            animators.add(builder7.build());

            // 1,200ms 　alpha0->1にする
            ObjectAnimatorBuilder builder8 = new ObjectAnimatorBuilder(
                    mHtAxisAnim, mHtHourAnim, mHtMinuteAnim);
            builder8.addFadeInAnimation(1200, 100, ObjectAnimatorBuilder.Easing.LINEAR);
            animators.add(builder8.build());

            // 2,200ms 世界時計短針・中心点移動（HOME時刻短針と重なった状態でアニメーションする事になる）
            ObjectAnimatorBuilder builder9 = new ObjectAnimatorBuilder(mWtAxis, mWtHour, mWtMinute);
            // The WT hands move to the mirror point, 280 - 800 = -520 in the example above, while
            // the HT copies arrive at the WT axis.
            builder9.addTranslateXAnimation(2200, 600, ObjectAnimatorBuilder.Easing.EASE_IN_OUT,
                    mMoveToHtPoint.x - mWtPoint.x);
            builder9.addTranslateYAnimation(2200, 600, ObjectAnimatorBuilder.Easing.EASE_IN_OUT,
                    mMoveToHtPoint.y - mWtPoint.y);
            animators.add(builder9.build());

            // 地図上の都市名アニメーション
            ObjectAnimatorBuilder builder10 = new ObjectAnimatorBuilder(mWtMapCity);
            builder10.addFadeOutAnimation(2200, 100, ObjectAnimatorBuilder.Easing.LINEAR);
            builder10.addFadeInAnimation(2800, 100, ObjectAnimatorBuilder.Easing.LINEAR);
            animators.add(builder10.build());

            // 都市名を遅らせて変更
            Handler handler = new Handler();
            // The map label fades out at 2,200 ms and back in at 2,800 ms; its text is changed at
            // 2,400 ms, while hidden, to the name from mHTCityInfo as read when the Runnable runs.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String cityName = CasioplusActivityUtil.getDisplayCityForApp(mActivity, mHTCityInfo.getCityInfo(), false);
                    mWtMapCity.setText(cityName);
                }
            }, 2400);


            // 世界地図マーク
            // 2,200ms 地図移動マークずらす
            LatLng pointMapLatLng = getLatLng(mHTCityInfo.getCityInfo());
            ObjectAnimatorBuilder builder11 = new ObjectAnimatorBuilder(mMapView);
            // The marker animates through the map view's pointLon and pointLat properties from its
            // current point to the targets getToAnimPointLon and getToAnimPointLat give for the HT
            // city.
            builder11.addFloatAnimation(2200, 600, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, "pointLon",
                    mMapView.getPointLon(), mMapView.getToAnimPointLon((float) pointMapLatLng.longitude));
            builder11.addFloatAnimation(2200, 600, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, "pointLat",
                    mMapView.getPointLat(), mMapView.getToAnimPointLat((float) pointMapLatLng.latitude));
            animators.add(builder11.build());

            // 背景を暗くする

            mBackgroundDark.setVisibility(View.VISIBLE);
            // The overlay is made visible before its alpha fade; cancelSwap and
            // startFinishSwapAnim fade it out again.
            ObjectAnimatorBuilder builder12 = new ObjectAnimatorBuilder(mBackgroundDark);
            builder12.addFadeInAnimation(1000, 200, ObjectAnimatorBuilder.Easing.LINEAR);
            animators.add(builder12.build());

            // 露天部を暗くする
            ObjectAnimatorBuilder builder13 = new ObjectAnimatorBuilder(
                    mSheenLogo, mHtSecond, mHtDial, mWtDial, mHtGradation, mWtIcon, mResidenceIcon,
                    mResidenceText, mResidenceDateText, mResidenceTimeText, mBatteryIcon);
            builder13.addFadeOutAnimation(900, 100, ObjectAnimatorBuilder.Easing.LINEAR);
            animators.add(builder13.build());

            // The write button is brought in from 2,800 ms for 200 ms, alongside the map label's
            // return.
            showWriteSettingButtonAnimationFromArea(mWriteButton, 2800, 200,
                    mWriteButton.getHeight(), 0);

            AnimatorSet set = new AnimatorSet();
            set.playTogether(animators);
            set.addListener(new AbsAnimatorListener() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Write and cancel get their listeners only once the whole opening set has
                    // finished.
                    updateLayout(SwapMode.SHOW_BUTTON);
                }
            });
            set.start();
        }

        /**
         * Acts only in SHOW_BUTTON. After 900 ms the swap views fade out over 300 ms; then
         * translations other than rotation are cleared, the layout is refreshed from the unchanged
         * city fields, the copy hands are hidden and colours restored, everything fades back in
         * over 100 ms, and the mode returns to NONE.
         */
        public void cancelSwap() {
            if (mSwapMode != SwapMode.SHOW_BUTTON) {
                return;
            }

            updateLayout(SwapMode.SWAP_ANIM);

            ObjectAnimatorBuilder builder = new ObjectAnimatorBuilder(
                    mCancelButton, mSwapMessage, mWriteButton,
                    mHtCity, mHtDate, mHtTime,
                    mWtCity, mWtDate, mWtTime, mWtMapCity,
                    mHtAxisAnim, mHtHourAnim, mHtMinuteAnim,
                    mWtAxis, mWtHour, mWtMinute,
                    mMapView, mBackgroundDark);
            builder.addFadeOutAnimation(0, 300, ObjectAnimatorBuilder.Easing.LINEAR);
            Animator animator = builder.build();
            animator.setStartDelay(900);
            animator.addListener(new AbsAnimatorListener() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    ObjectAnimatorBuilder.clearAnimatorWithoutRotation(mHtCity, mHtDate, mHtTime,
                            mWtCity, mWtDate, mWtTime,
                            mHtAxis, mHtHour, mHtMinute,
                            mHtAxisAnim, mHtHourAnim, mHtMinuteAnim,
                            mWtAxis, mWtHour, mWtMinute);

                    updateCityInfoLayout();

                    mHtAxisAnim.setVisibility(View.INVISIBLE);
                    mHtHourAnim.setVisibility(View.INVISIBLE);
                    mHtMinuteAnim.setVisibility(View.INVISIBLE);

                    for (TextView cityTextView : mCityTextViews) {
                        cityTextView.setTextColor(cityTextView == mWtCity
                                ? mBeforeSwapWtCityTextColor : mBeforeSwapCityTextColor);
                    }

                    ObjectAnimatorBuilder builder = new ObjectAnimatorBuilder(
                            mTopLeftIcon, mTopRightIcon,
                            mHtCity, mHtDate, mHtTime,
                            mWtCity, mWtDate, mWtTime, mWtMapCity,
                            mSheenLogo, mHtSecond, mHtDial,
                            mWtDial, mHtGradation,
                            mHtAxis, mHtHour, mHtMinute,
                            mWtAxis, mWtHour, mWtMinute,
                            mMapView, mWtIcon, mResidenceIcon, mResidenceText,
                            mResidenceDateText, mResidenceTimeText, mBatteryIcon
                            );
                    builder.addFadeInAnimation(0, 100, ObjectAnimatorBuilder.Easing.LINEAR);
                    Animator animator2 = builder.build();
                    animator2.addListener(new AbsAnimatorListener() {

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The write button faded out with the rest, so its alpha is reset to 1
                            // and it is hidden and moved out before the mode returns to NONE.
                            mWriteButton.setAlpha(1.0f);
                            mWriteButton.setVisibility(View.INVISIBLE);
                            hideWriteSettingButtonAnimationFromArea(mWriteButton, 0, 0, 0,
                                    mWriteButton.getHeight());
                            updateLayout(SwapMode.NONE);
                        }
                    });
                    animator2.start();
                }
            });
            animator.start();
        }

        /**
         * Called after a successful swap write, when mHTCityInfo and mWTCityInfo are already
         * exchanged. Without the points from startSwapAnim it falls back to cancelSwap. Otherwise
         * updateCityInfoLayout puts the exchanged cities into the views at their home places and
         * the transforms are cleared, replacing the crossed-over picture at once.
         */
        public void startFinishSwapAnim() {
            if (mHtPoint == null) {
                cancelSwap();
                return;
            }

            updateLayout(SwapMode.SWAP_ANIM);
            updateCityInfoLayout();

            List<Animator> animators = new ArrayList<Animator>();

            // 800ms キャンセルボタン削除
            ObjectAnimatorBuilder builder0 = new ObjectAnimatorBuilder(mCancelButton);
            builder0.addFadeOutAnimation(800, 100, ObjectAnimatorBuilder.Easing.LINEAR);
            animators.add(builder0.build());

            // 1,100ms 右上アイコンフェードイン
            ObjectAnimatorBuilder builder1 = new ObjectAnimatorBuilder(mTopLeftIcon, mTopRightIcon);
            builder1.addFadeInAnimation(1100, 100, ObjectAnimatorBuilder.Easing.LINEAR);
            animators.add(builder1.build());

            // 800ms 入替メッセージフェードアウト
            mSwapMessage.setVisibility(View.VISIBLE);
            ObjectAnimatorBuilder builder2 = new ObjectAnimatorBuilder(mSwapMessage);
            builder2.addFadeOutAnimation(800, 200, ObjectAnimatorBuilder.Easing.LINEAR);
            animators.add(builder2.build());

            // 都市名、時刻、日付の位置を戻し、白色から元の色へ変更
            ObjectAnimatorBuilder.clearAnimatorWithoutRotation(
                    mHtCity, mHtDate, mHtTime,
                    mWtCity, mWtDate, mWtTime);

            // The WT city keeps its original colour, the HT city is set white at 0 ms, and every
            // other text view goes from white back to the HT city colour from 900 ms, the HT city
            // included.
            for (TextView cityTextView : mCityTextViews) {
                ObjectAnimatorBuilder builder = new ObjectAnimatorBuilder(cityTextView);
                if (cityTextView == mWtCity) {
                    builder.addChangeColorAnimation(0, 0, ObjectAnimatorBuilder.Easing.LINEAR, mBeforeSwapWtCityTextColor, mBeforeSwapWtCityTextColor);
                } else {
                    if (cityTextView == mHtCity) {
                        builder.addChangeColorAnimation(0, 0, ObjectAnimatorBuilder.Easing.LINEAR, Color.WHITE, Color.WHITE);
                    }
                    builder.addChangeColorAnimation(900, 100, ObjectAnimatorBuilder.Easing.LINEAR, Color.WHITE, mBeforeSwapCityTextColor);
                }
                animators.add(builder.build());
            }

            // 700ms 時針を中心位置から所定の位置へ
            float dialToCenterPointX = mMoveToHtPoint.x - mHtPoint.x;
            float dialToCenterPointY = mMoveToHtPoint.y - mHtPoint.y;

            ObjectAnimatorBuilder builder3 = new ObjectAnimatorBuilder(mHtAxisAnim, mHtHourAnim, mHtMinuteAnim);
            builder3.addTranslateXAnimation(0, 0, ObjectAnimatorBuilder.Easing.LINEAR, dialToCenterPointX);
            builder3.addTranslateYAnimation(0, 0, ObjectAnimatorBuilder.Easing.LINEAR, dialToCenterPointY);
            builder3.addTranslateXAnimation(700, 300, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, dialToCenterPointX, 0);
            builder3.addTranslateYAnimation(700, 300, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, dialToCenterPointY, 0);
            builder3.addFadeOutAnimation(700, 300, ObjectAnimatorBuilder.Easing.LINEAR);
            animators.add(builder3.build());

            ObjectAnimatorBuilder builder4 = new ObjectAnimatorBuilder(mHtAxis, mHtHour, mHtMinute);
            builder4.addTranslateXAnimation(0, 0, ObjectAnimatorBuilder.Easing.LINEAR, dialToCenterPointX);
            builder4.addTranslateYAnimation(0, 0, ObjectAnimatorBuilder.Easing.LINEAR, dialToCenterPointY);
            builder4.addTranslateXAnimation(700, 300, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, dialToCenterPointX, 0);
            builder4.addTranslateYAnimation(700, 300, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, dialToCenterPointY, 0);
            builder4.addFadeInAnimation(700, 300, ObjectAnimatorBuilder.Easing.LINEAR);
            animators.add(builder4.build());

            ObjectAnimatorBuilder builder5 = new ObjectAnimatorBuilder(mWtAxis, mWtHour, mWtMinute);
            builder5.addTranslateXAnimation(0, 0, ObjectAnimatorBuilder.Easing.LINEAR, 0, 0);
            builder5.addTranslateYAnimation(0, 0, ObjectAnimatorBuilder.Easing.LINEAR, 0, 0);
            animators.add(builder5.build());

            // 800ms 背景明るくする
            mBackgroundDark.setVisibility(View.VISIBLE);
            ObjectAnimatorBuilder builder6 = new ObjectAnimatorBuilder(mBackgroundDark);
            builder6.addFadeOutAnimation(800, 200, ObjectAnimatorBuilder.Easing.LINEAR);
            animators.add(builder6.build());

            // 露天部を明るくする
            ObjectAnimatorBuilder builder7 = new ObjectAnimatorBuilder(
                    mSheenLogo, mHtSecond, mHtDial,
                    mWtDial, mHtGradation, mWtIcon, mResidenceIcon,
                    mResidenceText, mResidenceDateText, mResidenceTimeText, mBatteryIcon);
            builder7.addFadeInAnimation(1000, 100, ObjectAnimatorBuilder.Easing.LINEAR);
            animators.add(builder7.build());

            // The write button leaves from 400 ms, before the cancel button and message fade at
            // 800 ms.
            hideWriteSettingButtonAnimationFromArea(mWriteButton, 400, 200, 0,
                    mWriteButton.getHeight());

            AnimatorSet set = new AnimatorSet();
            set.playTogether(animators);
            set.addListener(new AbsAnimatorListener() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    updateLayout(SwapMode.NONE);
                }
            });
            set.start();
        }
    }

    private final class MoveToWorldTimeAnimationController extends AnimationControllerBase {
        public MoveToWorldTimeAnimationController(View rootView) {
            super(rootView);
        }

        public void startMoveToWorldTimeAnim() {
            List<Animator> animators = new ArrayList<Animator>();

            // 地図と世界時計表示を右へ移動
            ObjectAnimatorBuilder builder = new ObjectAnimatorBuilder(mMapView, mWtTime, mWtDate, mWtCity, mWtLabel);
            // Slides the map and WT views right by a quarter of the root width in 200 ms; the
            // division is integer, so a width of 1,080 px gives 270 px.
            builder.addTranslateXAnimation(0, 200, ObjectAnimatorBuilder.Easing.EASE_IN, mRootView.getWidth() / 4);
            animators.add(builder.build());

            AnimatorSet set = new AnimatorSet();
            set.playTogether(animators);
            set.start();
        }
    }

    /**
     * The constructor builds the chosen DST city and hides the home layout through initLayout;
     * startWriteAnim enlarges the map group around the progress view and starts the write; the
     * write callback then calls startSetAnim, or cancelAnim on failure. mFinished makes those two
     * end paths exclusive, each running at most once.
     */
    private final class WriteWTAnimationController extends AnimationControllerBase {
        /**
         * Scale of the enlarged map group and map label during the write, animated back to 1 in
         * startSetAnim.
         */
        private static final float MAP_SCALE = 1.5f;

        private final DSTCityInfo mDSTCityInfo;
        private final List<TextView> mCityTextViewsAnim;
        private PointF mMapCityMove = null;
        private PointF mMapMove = null;
        private boolean mFinished = false;

        public WriteWTAnimationController(View rootView, CityInfo cityInfo, DSTSetting dstSetting) {
            super(rootView);

            mDSTCityInfo = new DSTCityInfo(mActivity, cityInfo);
            mDSTCityInfo.setDSTSetting(dstSetting);

            // Flattened the same way as in SwapAnimationController so all WT animation text can be
            // turned white.
            View[] cityTextViews = { mWtDateAnim, mWtTimeAnim };

            mCityTextViewsAnim = new ArrayList<TextView>();

            for (int i = 0; i < cityTextViews.length; i++) {
                View cityTextView = cityTextViews[i];

                if (cityTextView instanceof TextView) {
                    mCityTextViewsAnim.add((TextView) cityTextView);
                } else if (cityTextView instanceof ViewGroup) {
                    ViewGroup group = (ViewGroup) cityTextView;
                    for (int j = 0; j < group.getChildCount(); j++) {
                        View child = group.getChildAt(j);
                        if (child instanceof TextView) {
                            mCityTextViewsAnim.add((TextView) child);
                        }
                    }
                }
            }

            initLayout();
        }

        /**
         * These getters let onStart rebuild the controller with the same city and DST setting.
         */
        public CityInfo getCityInfo() {
            return mDSTCityInfo.getCityInfo();
        }

        public DSTSetting getDSTSetting() {
            return mDSTCityInfo.getDSTSetting();
        }

        /**
         * Hides the home layout and shows the progress view, waiting message and animation date
         * and time. The WT date and time are hidden by alpha rather than visibility, matching the
         * fade-in in startSetAnim and the reset in cancelAnim. The animation views still show
         * mWTCityInfo, the old city, so startSetAnim can count from it.
         */
        public void initLayout() {
            if (mRootView == null) {
                return;
            }

            mSwapButton.setVisibility(View.INVISIBLE);
            mTopLeftIcon.setVisibility(View.INVISIBLE);
            mTopRightIcon.setVisibility(View.INVISIBLE);
            mHtCity.setVisibility(View.INVISIBLE);
            mHtDate.setVisibility(View.INVISIBLE);
            mHtTime.setVisibility(View.INVISIBLE);
            mWtCity.setVisibility(View.INVISIBLE);
            mWtDate.setAlpha(0);
            mWtTime.setAlpha(0);
            mSheenLogo.setVisibility(View.INVISIBLE);
            mHtSecond.setVisibility(View.INVISIBLE);
            mHtDial.setVisibility(View.INVISIBLE);

            mWtDial.setVisibility(View.INVISIBLE);
            mHtGradation.setVisibility(View.INVISIBLE);
            mHtAxis.setVisibility(View.INVISIBLE);
            mHtHour.setVisibility(View.INVISIBLE);
            mHtMinute.setVisibility(View.INVISIBLE);

            mBackgroundDark.setVisibility(View.VISIBLE);

            mWtIcon.setVisibility(View.INVISIBLE);
            mWtArea.setVisibility(View.INVISIBLE);
            mResidenceIcon.setVisibility(View.INVISIBLE);
            mResidenceText.setVisibility(View.INVISIBLE);
            mResidenceDateText.setVisibility(View.INVISIBLE);
            mResidenceTimeText.setVisibility(View.INVISIBLE);
            mBatteryIcon.setVisibility(View.INVISIBLE);
            mDivider2.setVisibility(View.INVISIBLE);
            mDivider1.setVisibility(View.INVISIBLE);
            mWtLabel.setVisibility(View.INVISIBLE);
            mHtLabel.setVisibility(View.INVISIBLE);

            mProgressView.setVisibility(View.VISIBLE);
            mWriteWtMessage.setVisibility(View.VISIBLE);
            mWriteWtMessage.setText(R.string.waiting);

            mWtDateAnim.setVisibility(View.VISIBLE);
            mWtDateAnim.setDSTCityInfo(mWTCityInfo, mActivity.getConnectedDeviceType());
            mWtTimeAnim.setVisibility(View.VISIBLE);
            mWtTimeAnim.setDSTCityInfo(mWTCityInfo, mActivity.getConnectedDeviceType());
            mWtTimeAnim.setSecondTimeVisible(false);
            mWtTimeAnim.setEnableUpdate(true);

            for (TextView cityTextView : mCityTextViewsAnim) {
                cityTextView.setTextColor(Color.WHITE);
            }
        }

        // 時刻合わせ動作（時計書き込み、背景アニメーションを含む）を行う。
        public void startWriteAnim() {
            View view = mRootView;

            if (view == null) {
                return;
            }

            final ViewTreeObserver vto = view.getViewTreeObserver();

            // レイアウト前の場合はレイアウト完了後に再実行する
            if (getCenterPoint(view).x == 0) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        vto.removeOnGlobalLayoutListener(this);
                        startWriteAnim();
                    }

                });
                return;
            }

            PointF mapCityPoint = getCenterPoint(mWtMapCity);
            PointF centerPoint = getCenterPoint(view.findViewById(R.id.view_center));
            PointF wtAxisCenterPoint = getCenterPoint(mWtDial);
            PointF wtAxisCenterPointInAnim = getCenterPoint(mProgressView);

            // The progress view is scaled so its width matches the WT dial at MAP_SCALE: a dial
            // 400 px wide and a progress view 300 px wide give 400 * 1.5 / 300 = 2.0.
            Rect progressRect = new Rect();
            mProgressView.getGlobalVisibleRect(progressRect);
            float scale = progressRect.width();

            mWtDial.getGlobalVisibleRect(progressRect);

            scale = progressRect.width() * MAP_SCALE / scale;

            // The map label is moved onto view_center, and the dial, hands and map are moved so
            // the dial centre lands on the progress view centre; both offsets are kept so
            // startSetAnim can animate them back to zero.
            mMapCityMove = new PointF(centerPoint.x - mapCityPoint.x, centerPoint.y - mapCityPoint.y);
            mMapMove = new PointF(wtAxisCenterPointInAnim.x - wtAxisCenterPoint.x, wtAxisCenterPointInAnim.y - wtAxisCenterPoint.y);

            mProgressView.setScaleX(scale);
            mProgressView.setScaleY(scale);
            mWtMapCity.setTranslationX(mMapCityMove.x);
            mWtMapCity.setTranslationY(mMapCityMove.y);
            mWtMapCity.setScaleX(MAP_SCALE);
            mWtMapCity.setScaleY(MAP_SCALE);

            View[] mapViews = { mWtDial, mWtAxis, mWtHour, mWtMinute, mMapView };

            for (View view2 : mapViews) {
                view2.setTranslationX(wtAxisCenterPointInAnim.x - wtAxisCenterPoint.x);
                view2.setTranslationY(wtAxisCenterPointInAnim.y - wtAxisCenterPoint.y);
                view2.setScaleX(MAP_SCALE);
                view2.setScaleY(MAP_SCALE);
            }

            // The write starts only after the map group is in place; its callback reaches
            // startSetAnim or cancelAnim through mWriteWTAnimationController.
            mProgressView.reset();
            requestWriteWTCity(getCityInfo(), getDSTSetting());
        }

        // 時刻合わせアニメーションを実行する。時刻・都市を書き込んだ後（＝アプリ的に時刻を変更した後）実行する必要がある。
        public void startSetAnim() {
            // Returns if cancelAnim or an earlier call has already finished this controller.
            if (mFinished) {
                return;
            }

            mFinished = true;

            List<Animator> animators = new ArrayList<Animator>();

            // 1,300ms 書き込み中を消し、完了を表示
            ObjectAnimatorBuilder builder = new ObjectAnimatorBuilder(mWriteWtMessage);
            // The message fades out at once, back in at 1,300 ms with its text changed at 700 ms
            // by the start listener, and out at 2,500 ms; the complete icon shares the last two
            // steps.
            builder.addFadeOutAnimation(0, 200, ObjectAnimatorBuilder.Easing.LINEAR);
            builder.addFadeInAnimation(1300, 200, ObjectAnimatorBuilder.Easing.LINEAR);
            builder.addFadeOutAnimation(2500, 200, ObjectAnimatorBuilder.Easing.LINEAR);
            animators.add(builder.build());

            ObjectAnimatorBuilder builder00 = new ObjectAnimatorBuilder(mWriteWtCompleteIcon);
            builder00.addFadeInAnimation(1300, 200, ObjectAnimatorBuilder.Easing.LINEAR);
            builder00.addFadeOutAnimation(2500, 200, ObjectAnimatorBuilder.Easing.LINEAR);
            animators.add(builder00.build());

            // WatchfaceのWT設定値を変更し、短針を元の位置から新しい位置へ回転させる
            if (mWatchfaceController != null) {
                // Angles are read before and after setWTCityInfo, the hands are put back to the
                // old angles, and then they rotate to whatever angles that call left, from 500 to
                // 900 ms.
                float oldRotationH = mWtHour.getRotation();
                float oldRotationM = mWtMinute.getRotation();

                mWatchfaceController.setWTCityInfo(mDSTCityInfo);

                float rotationH = mWtHour.getRotation();
                float rotationM = mWtMinute.getRotation();

                mWtHour.setRotation(oldRotationH);
                mWtMinute.setRotation(oldRotationM);

                ObjectAnimatorBuilder builderH = new ObjectAnimatorBuilder(mWtHour);
                builderH.addRotationAnimation(500, 400, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, oldRotationH, rotationH);
                animators.add(builderH.build());

                ObjectAnimatorBuilder builderM = new ObjectAnimatorBuilder(mWtMinute);
                builderM.addRotationAnimation(500, 400, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, oldRotationM, rotationM);
                animators.add(builderM.build());

                // The animation time stops self-updating, reads the old hour and minute, switches
                // to the new city to read the new ones, and is set back to the old values so hour
                // and minute count linearly; from 10 to 18 the hour passes 11 to 17 within 400 ms.
                mWtTimeAnim.setEnableUpdate(false);
                int timeH = mWtTimeAnim.getHour();
                int timeM = mWtTimeAnim.getMinute();

                mWtTimeAnim.setDSTCityInfo(mDSTCityInfo, mActivity.getConnectedDeviceType());
                int timeH2 = mWtTimeAnim.getHour();
                int timeM2 = mWtTimeAnim.getMinute();

                mWtTimeAnim.setHour(timeH);
                mWtTimeAnim.setMinute(timeM);

                ObjectAnimatorBuilder builderDigital = new ObjectAnimatorBuilder(mWtTimeAnim);
                builderDigital.addIntAnimation(500, 400, ObjectAnimatorBuilder.Easing.LINEAR, "hour", timeH, timeH2);
                builderDigital.addIntAnimation(500, 400, ObjectAnimatorBuilder.Easing.LINEAR, "minute", timeM, timeM2);
                animators.add(builderDigital.build());
            }

            // 2,500ms 日付、時刻移動
            float dialDiffPointIn = getCenterPoint(mWtTime).x - getCenterPoint(mWtTimeAnim).x;
            ObjectAnimatorBuilder builder2 = new ObjectAnimatorBuilder(mWtTimeAnim, mWtDateAnim);
            builder2.addTranslateXAnimation(2500, 400, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, dialDiffPointIn);
            builder2.addFadeOutAnimation(2500, 400, ObjectAnimatorBuilder.Easing.LINEAR);
            animators.add(builder2.build());

            ObjectAnimatorBuilder builder3 = new ObjectAnimatorBuilder(mWtMapCity);
            builder3.addFadeOutAnimation(200, 200, ObjectAnimatorBuilder.Easing.LINEAR);
            builder3.addFadeInAnimation(900, 300, ObjectAnimatorBuilder.Easing.LINEAR);
            // 2,500ms 位置戻す
            if (mMapCityMove != null) {
                builder3.addTranslateXAnimation(0, 0, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, mMapCityMove.x);
                builder3.addTranslateYAnimation(0, 0, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, mMapCityMove.y);
                builder3.addTranslateXAnimation(2500, 400, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, mMapCityMove.x, 0);
                builder3.addTranslateYAnimation(2500, 400, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, mMapCityMove.y, 0);
            }
            builder3.addScaleAnimation(2500, 400, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, MAP_SCALE, 1);
            animators.add(builder3.build());

            ObjectAnimatorBuilder builder4 = new ObjectAnimatorBuilder(mProgressView);
            builder4.addFadeOutAnimation(200, 100, ObjectAnimatorBuilder.Easing.LINEAR);
            animators.add(builder4.build());

            ObjectAnimatorBuilder builder5 = new ObjectAnimatorBuilder(mWtDial);
            builder5.addFadeInAnimation(200, 100, ObjectAnimatorBuilder.Easing.LINEAR);
            animators.add(builder5.build());

            ObjectAnimatorBuilder builder6 = new ObjectAnimatorBuilder(
                    mWtDial, mWtAxis, mWtHour, mWtMinute, mMapView);
            // 2,500ms 位置戻す
            if (mMapMove != null) {
                builder6.addTranslateXAnimation(2500, 400, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, mMapMove.x, 0);
                builder6.addTranslateYAnimation(2500, 400, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, mMapMove.y, 0);
            }
            builder6.addScaleAnimation(2500, 400, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, MAP_SCALE, 1);
            animators.add(builder6.build());

            ObjectAnimatorBuilder mapViewMove = new ObjectAnimatorBuilder(mMapView);
            // The map zooms out to 0.9 from 200 ms, pans its marker to the new city from 400 to
            // 900 ms, and zooms back to 1.0 from 900 to 1,100 ms.
            mapViewMove.addFloatAnimation(200, 200, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, "mapScale", 1.0f, 0.9f);

            LatLng pointMapLatLng = getLatLng(getCityInfo());

            mapViewMove.addFloatAnimation(400, 500, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, "pointLon",
                    mMapView.getPointLon(), mMapView.getToAnimPointLon((float) pointMapLatLng.longitude));
            mapViewMove.addFloatAnimation(400, 500, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, "pointLat",
                    mMapView.getPointLat(), mMapView.getToAnimPointLat((float) pointMapLatLng.latitude));
            mapViewMove.addFloatAnimation(900, 200, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, "mapScale", 0.9f, 1.0f);
            animators.add(mapViewMove.build());

            // アイコン、コントロールエリアを表示
            ObjectAnimatorBuilder builder7 = new ObjectAnimatorBuilder(mBackgroundDark);
            builder7.addFadeOutAnimation(2500, 200, ObjectAnimatorBuilder.Easing.LINEAR);
            animators.add(builder7.build());

            ObjectAnimatorBuilder builder8 = new ObjectAnimatorBuilder(
                    mSwapButton, mTopLeftIcon, mTopRightIcon, mHtCity, mHtDate, mHtTime,
                        mWtCity, mWtDate, mWtTime,
                        mSheenLogo, mHtSecond, mHtDial,
                        mHtGradation,
                        mHtAxis, mHtHour, mHtMinute,
                        mWtIcon, mResidenceIcon,
                        mResidenceText, mResidenceDateText, mResidenceTimeText, mBatteryIcon,
                        mDivider2, mDivider1, mWtLabel, mHtLabel);
            builder8.addFadeInAnimation(2700, 200, ObjectAnimatorBuilder.Easing.LINEAR);
            animators.add(builder8.build());

            AnimatorSet set = new AnimatorSet();
            set.playTogether(animators);
            set.addListener(new AbsAnimatorListener() {

                // Shown but kept disabled from the start of the set to its end, so the fading
                // controls cannot be tapped mid-animation.
                private View[] mVisibleView = new View[] {
                        mWriteWtMessage, mWriteWtCompleteIcon,
                        mSwapButton, mTopLeftIcon, mTopRightIcon,
                        mHtCity, mHtDate, mHtTime, mWtCity,
                        mSheenLogo, mHtSecond, mHtDial,
                        mWtDial, mHtGradation,
                        mHtAxis, mHtHour, mHtMinute,
                        mWtArea, mWtIcon,
                        mResidenceIcon, mResidenceText, mResidenceDateText, mResidenceTimeText, mBatteryIcon, mDivider2, mDivider1, mWtLabel, mHtLabel,
                };

                @Override
                public void onAnimationStart(Animator animation) {
                    // WT watch-face updates stay off for the whole set; the end listener turns
                    // them back on.
                    if (mWatchfaceController != null) {
                        mWatchfaceController.setIsUpdateWT(false);
                    }

                    for (View view : mVisibleView) {
                        view.setVisibility(View.VISIBLE);
                        view.setEnabled(false);
                    }

                    // 遅らせて表示を更新
                    Handler handler = new Handler();
                    // At 700 ms the message, labels and the real and animation WT date and time
                    // switch to the new city, while the map label is hidden between its 200 ms
                    // fade-out and 900 ms fade-in.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mWriteWtMessage.setText(R.string.set_worldtime);
                            String cityName = CasioplusActivityUtil.getDisplayCityForApp(mActivity, getCityInfo(), false);
                            mWtMapCity.setText(cityName);
                            mWtCity.setText(cityName);
                            DeviceType deviceType = mActivity.getConnectedDeviceType();
                            mWtDate.setDSTCityInfo(mDSTCityInfo, deviceType);
                            mWtDateAnim.setDSTCityInfo(mDSTCityInfo, deviceType);
                            mWtTime.setDSTCityInfo(mDSTCityInfo, deviceType);
                        }

                    }, 700);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    for (View view : mVisibleView) {
                        view.setEnabled(true);
                    }

                    // Enabling every view above would also enable the settings button in demo
                    // mode, so it is set again from the demo flag.
                    mTopRightIcon.setEnabled(!isDemoMode());

                    if (mWatchfaceController != null) {
                        mWatchfaceController.setIsUpdateWT(true);
                    }
                    // mWTCityInfo was set to the new city by the write callback before
                    // startSetAnim, so this refresh shows it.
                    updateCityInfoLayout();
                }
            });
            set.start();
        }

        public void cancelAnim() {
            if (mFinished) {
                return;
            }

            mFinished = true;
            mSwapButton.setVisibility(View.VISIBLE);
            mTopLeftIcon.setVisibility(View.VISIBLE);
            mTopRightIcon.setVisibility(View.VISIBLE);
            mHtCity.setVisibility(View.VISIBLE);
            mHtDate.setVisibility(View.VISIBLE);
            mHtTime.setVisibility(View.VISIBLE);
            mWtCity.setVisibility(View.VISIBLE);
            mWtDate.setAlpha(1);
            mWtTime.setAlpha(1);
            mSheenLogo.setVisibility(View.VISIBLE);
            mHtSecond.setVisibility(View.VISIBLE);
            mHtDial.setVisibility(View.VISIBLE);

            mWtDial.setVisibility(View.VISIBLE);
            mHtGradation.setVisibility(View.VISIBLE);
            mHtAxis.setVisibility(View.VISIBLE);
            mHtHour.setVisibility(View.VISIBLE);
            mHtMinute.setVisibility(View.VISIBLE);

            mBackgroundDark.setVisibility(View.INVISIBLE);

            mWtIcon.setVisibility(View.VISIBLE);
            mWtArea.setVisibility(View.VISIBLE);
            mResidenceIcon.setVisibility(View.VISIBLE);
            mResidenceText.setVisibility(View.VISIBLE);
            mResidenceDateText.setVisibility(View.VISIBLE);
            mResidenceTimeText.setVisibility(View.VISIBLE);
            mBatteryIcon.setVisibility(View.VISIBLE);
            mDivider2.setVisibility(View.VISIBLE);
            mDivider1.setVisibility(View.VISIBLE);
            mWtLabel.setVisibility(View.VISIBLE);
            mHtLabel.setVisibility(View.VISIBLE);

            mProgressView.setVisibility(View.INVISIBLE);
            mWriteWtMessage.setVisibility(View.INVISIBLE);

            mWtDateAnim.setVisibility(View.INVISIBLE);
            mWtTimeAnim.setVisibility(View.INVISIBLE);

            View[] mapViews = { mWtMapCity, mWtDial, mWtAxis, mWtHour, mWtMinute, mMapView };

            for (View view2 : mapViews) {
                view2.setTranslationX(0);
                view2.setTranslationY(0);
                view2.setScaleX(1);
                view2.setScaleY(1);
            }

            updateCityInfoLayout();
        }
    }

    // 世界時計の都市を書き込み、完了後に時刻合わせアニメーションを開始する。
    private void requestWriteWTCity(final CityInfo cityInfo, final DSTSetting dstSetting) {
        // With AUTO the DST flag comes from the city's summer-time check for the connected device
        // type; any other setting gives isDst only for DST_ON. So AUTO in summer passes (isAuto
        // true, isDst true) and any setting other than AUTO or DST_ON passes (false, false).
        if (cityInfo == null || dstSetting == null) {
            return;
        }

        GattClientService ble = mActivity.getGattClientService();

        if (ble == null) {
            return;
        }

        final DeviceType dt = mActivity.getConnectedDeviceType();

        boolean isAuto = dstSetting == DSTCityInfo.DSTSetting.AUTO;
        boolean isDst = isAuto ? cityInfo.isSummerTime(mActivity, dt) :
            dstSetting == DSTCityInfo.DSTSetting.DST_ON;

        final DSTCityInfo dwsCityInfo = new DSTCityInfo(mActivity, cityInfo, isAuto, isDst);

        // Demo mode only stores the city and, after 800 ms, takes the same completion path as a
        // real write.
        if (mActivity.isDemoMode()) {
            DemoModeSetting.getInstance().setWTDSTCityInfo(dwsCityInfo);
            mWTCityInfo = dwsCityInfo;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mWriteWTAnimationController == null) {
                        updateCityInfoLayout();
                    } else {
                        mWriteWTAnimationController.startSetAnim();
                        mWriteWTAnimationController = null;
                    }
                }
            }, 800);
            return;
        }

        WorldTimeWriter.writeWTCity(ble, new WorldTimeWriter.ICallback() {
            @Override
            public void onWrite(boolean result) {
                // mWTCityInfo is set before startSetAnim so its closing refresh shows the new
                // city; the controller is then dropped so a later onStart does not replay the
                // write. On failure the error dialog shows and the write animation is rolled back.
                if (result) {
                    mWTCityInfo = dwsCityInfo;
                    if (mWriteWTAnimationController == null) {
                        updateCityInfoLayout();
                    } else {
                        mWriteWTAnimationController.startSetAnim();
                        mWriteWTAnimationController = null;
                    }
                } else {
                    showWriteErrorDialog(6, DEFAULT_DIALOG_NO);

                    if (mWriteWTAnimationController != null) {
                        mWriteWTAnimationController.cancelAnim();
                        mWriteWTAnimationController = null;
                    }
                }
            }
        },
        dt,
        cityInfo, isDst, isAuto);
    }

    /**
     * Run from the write button in SHOW_BUTTON. Demo mode exchanges the cities in DemoModeSetting
     * and in the fields at once; otherwise a progress indicator covers the write and the fields
     * are exchanged only on success, before startFinishSwapAnim. On failure the mode stays
     * SHOW_BUTTON, so write and cancel remain available.
     */
    private void requestWriteReplaceHTWT() {
        GattClientService ble = mActivity.getGattClientService();

        if (ble == null) {
            return;
        }

        if (isDemoMode()) {
            DemoModeSetting setting = DemoModeSetting.getInstance();
            DSTCityInfo ht = setting.getHTDSTCityInfo();
            DSTCityInfo wt = setting.getWTDSTCityInfo();

            setting.setHTDSTCityInfo(wt);
            setting.setWTDSTCityInfo(ht);

            mHTCityInfo = wt;
            mWTCityInfo = ht;
            mSwapAnimationController.startFinishSwapAnim();
            return;
        }

        mActivity.showProgress(true);
        WorldTimeWriter.writeReplaceHTWT(ble, new WorldTimeWriter.ICallback() {
            @Override
            public void onWrite(boolean result) {
                mActivity.showProgress(false);
                if (result) {
                    DSTCityInfo temp = mHTCityInfo;
                    mHTCityInfo = mWTCityInfo;
                    mWTCityInfo = temp;
                    mSwapAnimationController.startFinishSwapAnim();
                } else {
                    showWriteErrorDialog(6, DEFAULT_DIALOG_NO);
                }
            }
        },
        mActivity.getConnectedDeviceType());
    }

    /**
     * Demo mode always shows LEVEL1; otherwise the level comes from the connected device's
     * WatchInfo and is left unchanged when no device is connected. Any running blink is stopped
     * before the icon changes.
     */
    private void updateBatteryLevel() {
        GattClientService ble = mActivity.getGattClientService();

        if (ble == null) {
            return;
        }

        if (mRootView == null) {
            return;
        }

        if (isDemoMode()) {
            mBatteryLevel = BatteryLevel.LEVEL1;
        } else {
            BluetoothDevice connected = ble.getConnectionDevice();
            if (connected != null) {
                WatchInfo watchInfo = ble.getWatchInfo(connected);
                mBatteryLevel = watchInfo.getBatteryLevel();
            }
        }

        stopBatteryBlinking(mRootView);

        SheColorSetImageView view = (SheColorSetImageView) mRootView.findViewById(R.id.image_battery);

        String baseName;

        // Higher levels map to lower icon numbers, LEVEL5 to 1 and LEVEL1 to 5, with 0 for UNKNOWN
        // and unlisted values. LEVEL5_CHARGE_NOW sets a fixed image and passes a null base name;
        // LEVEL5_CHARGE_TRY shares LEVEL5's base name.
        switch (mBatteryLevel) {
        case LEVEL5_CHARGE_NOW:
            baseName = null;
            view.setImageResource(R.drawable.sheen_icon_battery_1);
            break;
        case LEVEL5_CHARGE_TRY:
        case LEVEL5:
            baseName = "sheen_icon_battery_1";
            break;
        case LEVEL4:
            baseName = "sheen_icon_battery_2";
            break;
        case LEVEL3:
            baseName = "sheen_icon_battery_3";
            break;
        case LEVEL2:
            baseName = "sheen_icon_battery_4";
            break;
        case LEVEL1:
            baseName = "sheen_icon_battery_5";
            break;
        case UNKNOWN:
        default:
            baseName = "sheen_icon_battery_0";
            break;
        }

        view.setResourceBaseName(baseName);

        // startBatteryBlinking decides whether the new level blinks.
        startBatteryBlinking(mRootView);
    }

    /**
     * Only the two charging levels blink, and only while the entry animation is off; its end
     * listener calls this again once it clears the flag. A cycle fades out 533 to 667 ms, in 767
     * to 933, out 1,033 to 1,133 and in 1,267 to 1,433, two blinks, with the listener from
     * getRepeatAnimatorListener attached.
     */
    private void startBatteryBlinking(View rootView) {
        stopBatteryBlinking(rootView);

        // 起動演出中は点滅の演出を行わない
        if (!isEnterAnimationEnabled()) {
            if (mBatteryLevel == BatteryLevel.LEVEL5_CHARGE_TRY ||
                    mBatteryLevel == BatteryLevel.LEVEL5_CHARGE_NOW) {
                ImageView imageView = (ImageView) rootView.findViewById(R.id.image_battery);
                ObjectAnimatorBuilder builder = new ObjectAnimatorBuilder(imageView);

                builder.addFadeOutAnimation(533, 134, ObjectAnimatorBuilder.Easing.LINEAR);
                builder.addFadeInAnimation(767, 166, ObjectAnimatorBuilder.Easing.LINEAR);
                builder.addFadeOutAnimation(1033, 100, ObjectAnimatorBuilder.Easing.LINEAR);
                builder.addFadeInAnimation(1267, 166, ObjectAnimatorBuilder.Easing.LINEAR);
                mBatteryAnimator = builder.build();
                mBatteryAnimator.addListener(ObjectAnimatorBuilder.getRepeatAnimatorListener());
                mBatteryAnimator.start();
            }
        }
    }

    private void stopBatteryBlinking(View rootView) {
        // Does nothing when no blink is running; otherwise cancels it, removes its listeners and
        // clears the field so a new blink can be built.
        if (mBatteryAnimator != null) {
            mBatteryAnimator.cancel();
            mBatteryAnimator.removeAllListeners();
            mBatteryAnimator = null;
        }
    }

    private void updateMapViewForChina() {
        // Without a service the map is INVISIBLE and keeps its space; when the country judgment is
        // CN it is GONE and takes no space; otherwise it is shown.
        GattClientService ble = mActivity.getGattClientService();

        SheColorSetWorldMapView mapView = (SheColorSetWorldMapView)mRootView.findViewById(R.id.sheen_world_map_view);

        if (ble == null) {
            mapView.setVisibility(View.INVISIBLE);
            return;
        }
        if (ble.getCountryJudgmentServer().getCountryType() == CountryJudgmentServer.CountryType.CN) {
            mapView.setVisibility(View.GONE);
        } else {
            mapView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Centre of the view's visible rectangle in global coordinates; startWriteAnim treats an x of
     * 0 here as not yet laid out.
     */
    private static PointF getCenterPoint(View view) {
        Rect base = new Rect();
        view.getGlobalVisibleRect(base);
        PointF centerPoint = new PointF(base.centerX(), base.centerY());
        return centerPoint;
    }

    private void setEnableApplyColorSet(boolean enable) {
        mIsEnableApplyColorSet = enable;
    }

    @Override
    protected void applyColorSet() {
        // Color-set changes are dropped while a swap is under way; the flag is changed only by
        // SwapAnimationController.updateLayout and is true only in NONE.
        if(mIsEnableApplyColorSet) {
            super.applyColorSet();
        }
    }
}
