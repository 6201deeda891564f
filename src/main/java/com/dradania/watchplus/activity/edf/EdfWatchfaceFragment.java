/*
 * Shows a watch face in one of four modes (world time, stopwatch, timer, alarm) and fills it with
 * values read from the connected watch, or from DemoModeSetting in demo mode. The parent activity,
 * stored on attach, supplies the device type, the GATT service and the demo flag. onCreateView
 * inflates a layout chosen by device type, then updateWatchfaceController builds the controller
 * subclass for the current mode, which onStart and onStop start and stop. The host calls
 * setWatchfaceMode, setAlarmNo, setBatteryLevel and updateBleValueContent to change what is shown.
 * The start...Animation methods switch the mode themselves before casting the controller to that
 * mode's type, and a mode set before the view exists gets a controller only once onCreateView
 * runs.
 */
package com.dradania.watchplus.activity.edf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradania.gshockplus.application.CityInfo;
import com.dradania.gshockplus.application.DSTCityInfo;
import com.dradania.gshockplus.application.WatchInfo;
import com.dradania.gshockplus.ble.client.DstWatchStateValuesCreator;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.ble.client.RemoteCasioWatchFeaturesService;
import com.dradania.gshockplus.ble.client.RemoteValueCache;
import com.dradania.gshockplus.ble.common.BleConstants.GattUuid;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.CasioplusActivityBase;
import com.dradania.watchplus.activity.DemoModeSetting;
import com.dradania.watchplus.application.CasioplusApplication;
import com.dradania.watchplus.watchface.WatchfaceAlarmController;
import com.dradania.watchplus.watchface.WatchfaceController;
import com.dradania.watchplus.watchface.WatchfaceStopwatchController;
import com.dradania.watchplus.watchface.WatchfaceTimerController;
import com.dradania.watchplus.watchface.WatchfaceWorldTimeController;

import java.util.List;

/**
 * Watchface: EDF タブ内のFragment
 *
 */
public class EdfWatchfaceFragment extends Fragment {

    /** TAG */
    public static final String TAG = EdfWatchfaceFragment.class.getSimpleName();

    /** 表示するアラーム数 */
    private static final int NUM_ALARMS = 5;

    /** Watchfaceモード */
    public enum WatchfaceMode {
        /** 世界時計モード */
        WORLD_TIME,

        /** ストップウォッチモード */
        STOPWATCH,

        /** タイマーモード */
        TIMER,

        /** アラームモード */
        ALARM
    }

    /** 親Activity */
    private CasioplusActivityBase mActivity;

    /** モード */
    private WatchfaceMode mWatchfaceMode = null;

    /** 文字盤全体のView */
    private View mContentView = null;

    /** 文字盤コントローラ */
    private WatchfaceController mWatchfaceController;

    /** 次のonStartのタイミングで文字盤のアニメーションを実行する */
    private boolean mIsNextStartAnimation = false;

    /** アラームNo. */
    private int mAlarmNo = 1;

    /** 電池残量 */
    private WatchInfo.BatteryLevel mBatteryLevel = WatchInfo.BatteryLevel.UNKNOWN;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(Log.Tag.USER, TAG + " onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Keeps the host activity, which must be a CasioplusActivityBase or the cast throws
     * ClassCastException. It also arms the first-start flag, so each fresh attach plays the mode
     * animation once in onStart.
     */
    @Override
    public void onAttach(Activity activity) {
        Log.d(Log.Tag.USER, TAG + " onAttach");
        super.onAttach(activity);
        mActivity = (CasioplusActivityBase) activity;

        // 初回のonStartのタイミングで文字盤のアニメーションを実行する
        mIsNextStartAnimation = true;
    }

    @Override
    public void onDetach() {
        Log.d(Log.Tag.USER, TAG + " onDetach");
        super.onDetach();
    }

    /**
     * フラグメント用viewの生成
     * @param inflater inflater
     * @param container container
     * @param savedInstanceState savedInstanceState
     * @return フラグメントのView
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(Log.Tag.USER, TAG + " onCreateView");

        // 機種ごとにレイアウトファイルを読み替える
        int layoutId;
        // The layout id depends on the connected device type; any type not listed here,
        // CASIO_EQB_500 included, uses the default edf_fragment_watchface layout. Each layout
        // needs a layout_watch_base group, because setAlpha looks it up and calls equals on it.
        switch (mActivity.getConnectedDeviceType()) {
            case CASIO_EQB_510:
                layoutId = R.layout.edf_fragment_watchface_eqb510;
                break;
            case CASIO_ECB_500:
                layoutId = R.layout.edf_fragment_watchface_ecb500;
                break;
            case CASIO_EQB_501:
                layoutId = R.layout.edf_fragment_watchface_eqb501;
                break;
            case CASIO_EQB_800:
                layoutId = R.layout.edf_fragment_watchface_eqb800;
                break;
            case CASIO_EQB_900:
                layoutId = R.layout.edf_fragment_watchface_eqb900;
                break;
            default:
                layoutId = R.layout.edf_fragment_watchface;
                break;
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mContentView = inflater.inflate(layoutId, container, false);

        // Resets the selected alarm to number 1 before the controller is built for the new view.
        setAlarmNo(1);

        // Builds the controller for the current mode against the new view, or leaves it null if no
        // mode is set yet. A replacement is started here only if the previous controller was
        // running; otherwise onStart starts it.
        updateWatchfaceController();

        return mContentView;
    }

    /**
     * 接続したときの通知
     * @param service GattClientServiceインスタンス
     */
    public void onServiceConnected(final GattClientService service) {
        Log.d(Log.Tag.USER, TAG + " onServiceConnected");
        updateBleValueContent();
    }

    @Override
    public void onStart() {
        Log.d(Log.Tag.USER, TAG + " onStart");
        super.onStart();

        // Starts the controller's periodic time updates. The mode-change animation runs only on
        // the first start after onAttach.
        if (mWatchfaceController != null) {
            mWatchfaceController.start();

            if (mIsNextStartAnimation) {
                // ドロワメニューの開閉時は実行されないモードアニメーションを実行
                mWatchfaceController.startModeChangeAnimation();
            }
        }

        // Cleared even when no controller exists, so a mode set later never inherits the
        // first-start animation. updateWatchfaceController plays its own animation, and only when
        // it replaces a running controller.
        mIsNextStartAnimation = false;
    }

    @Override
    public void onStop() {
        Log.d(Log.Tag.USER, TAG + " onStop");
        super.onStop();

        // Stops the periodic updates while the fragment is not visible; the controller object is
        // kept so onStart can restart it.
        if (mWatchfaceController != null) {
            mWatchfaceController.stop();
        }
    }

    /**
     * 文字盤を半透明にするか否か
     * @param semitransparent 半透明にする場合true
     */
    public void setSemitransparent(boolean semitransparent) {
        // Does nothing before onCreateView. Example: true applies alpha 0.5 below the content
        // view, and false restores 1.
        if (mContentView != null) {
            setAlpha(mContentView, semitransparent ? 0.5f : 1f);
        }
    }

    /**
     * Walks the view tree depth first. On reaching the layout_watch_base group it sets alpha on
     * that group alone, which fades everything inside it, and does not descend further. Other
     * groups are not faded themselves but recurse into their children, and leaf views get the
     * alpha directly. The watch base is looked up again at every group visited.
     */
    private void setAlpha(View target, float alpha) {
        if (target instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) target;
            // layout_watch_base配下をすべて半透明にする
            ViewGroup watchBase = (ViewGroup) ((ViewGroup) mContentView)
                    .findViewById(R.id.layout_watch_base);
            if (watchBase.equals(vg)) {
                vg.setAlpha(alpha);
            } else {
                int childCount = vg.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    setAlpha(vg.getChildAt(i), alpha);
                }
            }
        } else {
            target.setAlpha(alpha);
        }
    }

    /**
     * モードを取得する
     * @return モード
     */
    public WatchfaceMode getWatchfaceMode() {
        return mWatchfaceMode;
    }

    /**
     * モードを設定し、各種コントローラを初期化する
     */
    public void setWatchfaceMode(WatchfaceMode mode) {
        // An unchanged mode returns early, so the controller, its animations and its state are not
        // rebuilt. The start...Animation methods therefore reuse the current controller when it
        // already has the target mode.
        if (mWatchfaceMode == mode) {
            // モードに変化がなければ何もしない
            return;
        }

        mWatchfaceMode = mode;
        updateWatchfaceController();
    }

    /**
     * {@link WatchfaceController}を取得する
     */
    public WatchfaceController getWatchfaceController() {
        return mWatchfaceController;
    }

    /**
     * アラーム番号を指定する
     */
    public void setAlarmNo(int alarmNo) {
        // Keeps the previous number so a real change can be detected. mAlarmNo is later passed to
        // getAlmToAlarmInfo as the alarm index, the same numbering the indicator loop walks from 1
        // to NUM_ALARMS.
        int bkAlarmNo = mAlarmNo;
        mAlarmNo = alarmNo;

        // The alarm display is redrawn only while the alarm mode is shown and the number actually
        // changed. A mode set before the view exists has no controller to redraw yet.
        if (mWatchfaceMode == WatchfaceMode.ALARM && bkAlarmNo != mAlarmNo && mWatchfaceController != null) {
            updateAlarmContent();
        }
    }

    /**
     * {@link WatchfaceController}の初期化を行う
     */
    private void updateWatchfaceController() {
        // Before onCreateView there is no view to bind. The mode stays stored, and the controller
        // is built when the view is created.
        if (mContentView == null) {
            return;
        }

        // 既存のコントローラは停止する
        boolean isControllerRunning = mWatchfaceController != null && mWatchfaceController.isStarted();
        // Only a running controller is stopped, and that running state decides below whether the
        // replacement is started. A stopped controller, for example between onStop and onStart, is
        // simply replaced, and onStart starts the new one.
        if (isControllerRunning) {
            mWatchfaceController.stop();
            mWatchfaceController.stopAnimation();
        }

        // A null mode leaves no controller, so the lifecycle methods and setBatteryLevel skip it
        // and updateBleValueContent returns early.
        if (mWatchfaceMode == null) {
            mWatchfaceController = null;
            return;
        }

        GshockplusUtil.DeviceType deviceType = mActivity.getConnectedDeviceType();
        Log.d(Log.Tag.USER, "updateWatchfaceController() " +
                "deviceType=" + deviceType + ", mode=" + mWatchfaceMode);

        // モードに応じたWatchfaceControllerを生成
        switch (mWatchfaceMode) {
            case WORLD_TIME:
                mWatchfaceController = new WatchfaceWorldTimeController(
                        mContentView, new Handler(), deviceType);
                break;
            case STOPWATCH:
                mWatchfaceController = new WatchfaceStopwatchController(
                        mContentView, new Handler(), deviceType);
                break;
            case TIMER:
                mWatchfaceController = new WatchfaceTimerController(
                        mContentView, new Handler(), deviceType);
                break;
            case ALARM:
                mWatchfaceController = new WatchfaceAlarmController(
                        mContentView, new Handler(), deviceType);
                break;
        }

        // Only the replacement for a running controller is brought up here: it gets the stored
        // battery level, starts its time updates, is filled from the watch values and plays the
        // mode-change animation. Otherwise the new controller stays idle until onStart, and its
        // battery level is set only by the next setBatteryLevel call.
        if (isControllerRunning && mWatchfaceController != null) {
            mWatchfaceController.setBatteryLevel(mBatteryLevel);

            // 時刻の定期更新を開始する
            mWatchfaceController.start();

            // 文字盤を更新する
            updateBleValueContent();

            // モード切り替え時のアニメーションを実行
            mWatchfaceController.startModeChangeAnimation();
        }
    }

    /**
     * 電池残量を設定する
     */
    public void setBatteryLevel(WatchInfo.BatteryLevel level) {
        // Stored so that a controller rebuilt while running can receive it; the current
        // controller, if there is one, is updated at once.
        mBatteryLevel = level;

        if (mWatchfaceController != null) {
            mWatchfaceController.setBatteryLevel(level);
        }
    }

    /**
     * BLE通信で得られた値から文字盤の表示内容を更新する
     */
    public void updateBleValueContent() {
        // A mode set before the view exists has no controller yet; onCreateView builds it.
        if (mActivity == null || mWatchfaceMode == null || mWatchfaceController == null) {
            return;
        }

        // Dispatches to the filler for the current mode. Each filler casts the controller to the
        // subclass that updateWatchfaceController built for that mode, so the mode and the
        // controller must stay in step.
        switch (mWatchfaceMode) {
            case WORLD_TIME:
                updateWorldtimeContent();
                break;
            case STOPWATCH:
                updateStopwacthContent();
                break;
            case TIMER:
                updateTimerContent();
                break;
            case ALARM:
                updateAlarmContent();

        }
        // The alarm on/off indicator is refreshed in every mode, not only in ALARM.
        updateAlarmIndicator();
    }

    /**
     * BLE情報取得：第二都市の情報取得
     * 第二都市の情報が存在しない場合、BASICから取得した値を下にダミーCityInfoを作成する
     */
    private CityInfo getCityInfoFromBasic(byte[] basicValue) {
        // Searches the city list held by the application for the first entry whose city number
        // equals the second-city code decoded from the BASIC bytes. Example: if that code matches
        // no listed city, the method falls back to a dummy CityInfo built from the same bytes, so
        // a missing list entry does not end the world-time update.
        List<CityInfo> cityInfoList
                = ((CasioplusApplication)mActivity.getApplication()).getCityInfoList();

        int basic2ndCityCode = RemoteCasioWatchFeaturesService.getBasic2ndCityCode(basicValue);
        CityInfo targetCityInfo = null;
        for (CityInfo cityInfo : cityInfoList) {
            if (cityInfo.getCityNo() == basic2ndCityCode) {
                targetCityInfo = cityInfo;
                break;
            }
        }
        if (targetCityInfo == null) {
            targetCityInfo = CityInfo.createDummyCityInfoFromBasic(basicValue);
        }

        return targetCityInfo;
    }

    /**
     * アラームのオンオフ表示を更新する
     */
    private void updateAlarmIndicator() {
        WatchfaceController.DigitalAlarmIndicator indicator
                = mWatchfaceController.getDigitalAlarmIndicator();
        // Models without a digital alarm indicator return null, so nothing is shown or hidden for
        // them.
        if (indicator == null) {
            // アラームオンオフ表示の非該当機種の場合は何もしない
            return;
        }
        GattClientService service = mActivity.getGattClientService();
        // Starts false, so with no service or no alarm bytes the indicator is hidden.
        boolean isAlarmSet = false;
        if (service != null) {
            RemoteValueCache valueCache = service.getRemoteValueCache();

            byte[] alarmValues;
            // Demo mode takes the alarm bytes from DemoModeSetting instead of the value cache.
            if (mActivity.isDemoMode()) {
                alarmValues = DemoModeSetting.getInstance().getWfsAlarmValue();
            } else {
                alarmValues = valueCache.get(
                        GattUuid.CASIO_WATCH_FEATURES_SERVICE, GattUuid.CASIO_SETTING_FOR_ALM);
            }

            if (alarmValues != null) {
                // Decodes alarms 1 to NUM_ALARMS in turn, each into a fresh AlarmInfo, and stops
                // at the first whose condition is not OFF. Example: with alarm 1 OFF and alarm 2
                // set, the result is true after two decodes, and alarms 3 to 5 are never read.
                for (int i = 1; i <= NUM_ALARMS; i++) {
                    RemoteCasioWatchFeaturesService.AlarmInfo alarmInfo
                            = new RemoteCasioWatchFeaturesService.AlarmInfo(false);
                    RemoteCasioWatchFeaturesService.getAlmToAlarmInfo(alarmValues, alarmInfo, i);
                    if (alarmInfo.getCondition()
                            != RemoteCasioWatchFeaturesService.AlarmInfo.Condition.OFF) {
                        isAlarmSet = true;
                        break;
                    }
                }
            }
        }
        mWatchfaceController.setDigitalDisplayVisible(indicator, isAlarmSet);
    }

    private void updateWorldtimeContent() {
        GattClientService service = mActivity.getGattClientService();
        // Without a service nothing is updated, even in demo mode.
        if (service == null) {
            return;
        }

        // The cast holds because this filler is reached only from the WORLD_TIME branch of
        // updateBleValueContent.
        WatchfaceWorldTimeController controller
                = (WatchfaceWorldTimeController)mWatchfaceController;

        GshockplusUtil.DeviceType deviceType = mActivity.getConnectedDeviceType();
        // CASIO_EQB_500 builds the home-time city from getHTCityInfo and the world-time city from
        // the second-city code in the BASIC value. Every other model gets ready-made DSTCityInfo
        // values for both cities.
        if (deviceType == GshockplusUtil.DeviceType.CASIO_EQB_500) {
            CityInfo htCityInfo = DstWatchStateValuesCreator.getHTCityInfo(mActivity);
            DSTCityInfo dstCityInfo = new DSTCityInfo(mActivity, htCityInfo);
            controller.setHTCityInfo(dstCityInfo);

            RemoteValueCache valueCache = service.getRemoteValueCache();

            byte[] basicValue;
            if (mActivity.isDemoMode()) {
                basicValue = DemoModeSetting.getInstance().getWfsBasicValue();
            } else {
                basicValue = valueCache.get(
                        GattUuid.CASIO_WATCH_FEATURES_SERVICE, GattUuid.CASIO_SETTING_FOR_BASIC);
            }

            // Without BASIC bytes only the home-time city is updated, and the world-time city
            // keeps whatever the controller last showed.
            if (basicValue != null) {
                CityInfo wtCityInfo = getCityInfoFromBasic(basicValue);
                dstCityInfo = new DSTCityInfo(mActivity, wtCityInfo);
                controller.setWTCityInfo(dstCityInfo);
            }

        } else {
            DSTCityInfo htDstCityInfo = null;
            DSTCityInfo wtDstCityInfo = null;

            if (mActivity.isDemoMode()) {
                DemoModeSetting demo = DemoModeSetting.getInstance();
                htDstCityInfo = demo.getHTDSTCityInfo();
                wtDstCityInfo = demo.getWTDSTCityInfo();
            } else {
                // CASIO_ECB_500 reads through the On5427 helpers, and every other model outside
                // demo mode reads through the On5429 helpers.
                if (deviceType == GshockplusUtil.DeviceType.CASIO_ECB_500) {
                    htDstCityInfo = DstWatchStateValuesCreator.getHTDSTCityInfoOn5427(service);
                    wtDstCityInfo = DstWatchStateValuesCreator.getWTDSTCityInfoOn5427(service);
                } else {
                    htDstCityInfo = DstWatchStateValuesCreator.getHTDSTCityInfoOn5429(service);
                    wtDstCityInfo = DstWatchStateValuesCreator.getWTDSTCityInfoOn5429(service);
                }
            }

            // A null result leaves that city as the controller last had it.
            if (htDstCityInfo != null) {
                controller.setHTCityInfo(htDstCityInfo);
            }
            if (wtDstCityInfo != null) {
                controller.setWTCityInfo(wtDstCityInfo);
            }
        }
    }

    private void updateStopwacthContent() {
        GattClientService service = mActivity.getGattClientService();
        if (service == null) {
            return;
        }

        // Safe to cast only because this filler runs in STOPWATCH mode; the stopwatch face shows a
        // home-time city but no world-time city.
        WatchfaceStopwatchController controller = (WatchfaceStopwatchController)mWatchfaceController;

        GshockplusUtil.DeviceType deviceType = mActivity.getConnectedDeviceType();
        if (deviceType == GshockplusUtil.DeviceType.CASIO_EQB_500) {
            CityInfo htCityInfo = DstWatchStateValuesCreator.getHTCityInfo(mActivity);
            // On CASIO_EQB_500 the home-time city is skipped when its city number equals 0xFFFD,
            // which keeps the previous display.
            if (htCityInfo.getCityNo() != 0xFFFD) {
                DSTCityInfo dstCityInfo = new DSTCityInfo(mActivity, htCityInfo);
                controller.setHTCityInfo(dstCityInfo);
            }
        } else {
            DSTCityInfo htDstCityInfo = null;

            if (mActivity.isDemoMode()) {
                DemoModeSetting demo = DemoModeSetting.getInstance();
                htDstCityInfo = demo.getHTDSTCityInfo();
            } else if (deviceType == GshockplusUtil.DeviceType.CASIO_ECB_500) {
                htDstCityInfo = DstWatchStateValuesCreator.getHTDSTCityInfoOn5427(service);
            } else {
                htDstCityInfo = DstWatchStateValuesCreator.getHTDSTCityInfoOn5429(service);
            }

            if (htDstCityInfo != null) {
                controller.setHTCityInfo(htDstCityInfo);
            }

        }
    }

    private void updateTimerContent() {
        GattClientService service = mActivity.getGattClientService();
        if (service == null) {
            return;
        }

        // Cast valid only in TIMER mode, the only branch that calls this filler.
        WatchfaceTimerController controller = (WatchfaceTimerController)mWatchfaceController;

        // 時:分
        RemoteValueCache valueCache = service.getRemoteValueCache();
        byte[] timerValue;

        // Demo mode reads the timer bytes from DemoModeSetting, otherwise from the cached timer
        // setting.
        if (mActivity.isDemoMode()) {
            timerValue = DemoModeSetting.getInstance().getWfsTimerValue();
        } else {
            timerValue = valueCache.get(
                    GattUuid.CASIO_WATCH_FEATURES_SERVICE, GattUuid.CASIO_SETTING_FOR_TMR);
        }

        // Byte 0 is passed as hours and byte 1 as minutes, so the array needs at least two bytes
        // or it throws ArrayIndexOutOfBoundsException.
        if (timerValue != null) {
            controller.setTimer(timerValue[0], timerValue[1]);
        }

        // Only CASIO_ECB_500 shows a home-time city in timer mode; other models get the timer
        // value alone.
        if (mActivity.getConnectedDeviceType() == GshockplusUtil.DeviceType.CASIO_ECB_500) {
            DSTCityInfo htDstCityInfo = null;

            if (mActivity.isDemoMode()) {
                DemoModeSetting demo = DemoModeSetting.getInstance();
                htDstCityInfo = demo.getHTDSTCityInfo();
            } else {
                htDstCityInfo = DstWatchStateValuesCreator.getHTDSTCityInfoOn5427(service);
            }

            if (htDstCityInfo != null) {
                controller.setHTCityInfo(htDstCityInfo);
            }
        }
    }

    private void updateAlarmContent() {
        GattClientService service = mActivity.getGattClientService();
        if (service == null) {
            return;
        }

        // Cast valid only in ALARM mode, the only branch that calls this filler.
        WatchfaceAlarmController controller = (WatchfaceAlarmController)mWatchfaceController;

        RemoteValueCache valueCache = service.getRemoteValueCache();
        byte[] alarmValues;
        if (mActivity.isDemoMode()) {
            alarmValues = DemoModeSetting.getInstance().getWfsAlarmValue();
        } else {
            alarmValues = valueCache.get(GattUuid.CASIO_WATCH_FEATURES_SERVICE, GattUuid.CASIO_SETTING_FOR_ALM);
        }

        // Decodes only the entry numbered mAlarmNo, so setAlarmNo decides which alarm this face
        // shows.
        if (alarmValues != null) {
            RemoteCasioWatchFeaturesService.AlarmInfo alarmInfo
                    = new RemoteCasioWatchFeaturesService.AlarmInfo(false);
            RemoteCasioWatchFeaturesService.getAlmToAlarmInfo(alarmValues, alarmInfo, mAlarmNo);
            controller.setAlarm(alarmInfo);
        }

        GshockplusUtil.DeviceType deviceType = mActivity.getConnectedDeviceType();
        // CASIO_EQB_500 uses the same 0xFFFD skip rule as the stopwatch filler; other models
        // follow the demo, On5427 or On5429 choice.
        if (deviceType == GshockplusUtil.DeviceType.CASIO_EQB_500) {
            CityInfo htCityInfo = DstWatchStateValuesCreator.getHTCityInfo(mActivity);
            if (htCityInfo.getCityNo() != 0xFFFD) {
                DSTCityInfo dstCityInfo = new DSTCityInfo(mActivity, htCityInfo);
                controller.setHTCityInfo(dstCityInfo);
            }
        } else {
            DSTCityInfo htDstCityInfo = null;

            if (mActivity.isDemoMode()) {
                DemoModeSetting demo = DemoModeSetting.getInstance();
                htDstCityInfo = demo.getHTDSTCityInfo();
            } else if (deviceType == GshockplusUtil.DeviceType.CASIO_ECB_500) {
                htDstCityInfo = DstWatchStateValuesCreator.getHTDSTCityInfoOn5427(service);
            } else {
                htDstCityInfo = DstWatchStateValuesCreator.getHTDSTCityInfoOn5429(service);
            }

            if (htDstCityInfo != null) {
                controller.setHTCityInfo(htDstCityInfo);
            }
        }
    }

    /**
     * 世界時計：都市セットアニメーションを開始する
     */
    public void startWorldtimeSetAnimation(byte[] basicValue) {
        // Decodes the city from the new BASIC value, then the city from the cached or demo BASIC
        // value, and animates between them. It gives up without changing the mode if the new
        // value, the service or the cached value is missing.
        if (basicValue == null) {
            return;
        }

        CityInfo dstCityInfo = getCityInfoFromBasic(basicValue);

        GattClientService service = mActivity.getGattClientService();
        if (service == null) {
            return;
        }

        RemoteValueCache valueCache = service.getRemoteValueCache();

        byte[] wfsBasicValue;
        if (mActivity.isDemoMode()) {
            wfsBasicValue = DemoModeSetting.getInstance().getWfsBasicValue();
        } else {
            wfsBasicValue = valueCache.get(GattUuid.CASIO_WATCH_FEATURES_SERVICE,
                    GattUuid.CASIO_SETTING_FOR_BASIC);
        }

        if (wfsBasicValue == null) {
            return;
        }

        CityInfo wtCityInfo = getCityInfoFromBasic(wfsBasicValue);
        // The new value's city is passed as the first argument and the cached value's city as the
        // second, each wrapped in a DSTCityInfo with the activity.
        startWorldtimeSetAnimation(new DSTCityInfo(mActivity, dstCityInfo),
                new DSTCityInfo(mActivity, wtCityInfo));
    }

    /**
     * 世界時計：都市セットアニメーションを開始する
     */
    public void startWorldtimeSetAnimation(final DSTCityInfo wtCityInfo,
                                           final DSTCityInfo htCityInfo) {
        // After this check, setWatchfaceMode switches to world time and rebuilds the controller if
        // another mode was shown. The cast below therefore relies on the view existing so that a
        // WatchfaceWorldTimeController was built.
        if (wtCityInfo == null || htCityInfo == null) {
            return;
        }

        setWatchfaceMode(WatchfaceMode.WORLD_TIME);
        WatchfaceWorldTimeController controller =
                (WatchfaceWorldTimeController)mWatchfaceController;
        controller.startSetWTCityInfoAnimation(wtCityInfo, htCityInfo);
    }

    /**
     * 世界時計：二都市の都市を入れ替えるアニメーションを開始する
     */
    public void startWorldtimeSwapAnimation(final DSTCityInfo wtCityInfo1,
                                            final DSTCityInfo htCityInfo1,
                                            final DSTCityInfo wtCityInfo2,
                                            final DSTCityInfo htCityInfo2) {
        // All four cities are required. The swap then runs on the world-time controller after the
        // same mode switch and the same reliance on a built controller.
        if (wtCityInfo1 == null || htCityInfo1 == null || wtCityInfo2 == null || htCityInfo2 == null) {
            return;
        }

        setWatchfaceMode(WatchfaceMode.WORLD_TIME);
        WatchfaceWorldTimeController controller =
                (WatchfaceWorldTimeController)mWatchfaceController;
        controller.startSetSwapCityInfoAnimation(wtCityInfo1, htCityInfo1, wtCityInfo2, htCityInfo2);
    }

    /**
     * タイマーセットアニメーションを開始する
     */
    public void startTmrSetAnimation(byte[] timerValue) {
        // The argument holds the new timer bytes and the cache holds the current ones, both read
        // as hour at index 0 and minute at index 1. They are passed to startSetTimerAnimation as
        // new hour, new minute, then cached hour and cached minute.
        if (timerValue == null) {
            return;
        }

        GattClientService service = mActivity.getGattClientService();
        if (service == null) {
            return;
        }

        RemoteValueCache valueCache = service.getRemoteValueCache();
        byte[] bkTimerValue;
        if (mActivity.isDemoMode()) {
            bkTimerValue = DemoModeSetting.getInstance().getWfsTimerValue();
        } else {
            bkTimerValue = valueCache.get(
                    GattUuid.CASIO_WATCH_FEATURES_SERVICE, GattUuid.CASIO_SETTING_FOR_TMR);
        }
        if (bkTimerValue == null) {
            return;
        }

        byte hour = timerValue[0];
        byte min = timerValue[1];
        byte bkHour = bkTimerValue[0];
        byte bkMin = bkTimerValue[1];

        // The mode switch comes after all reads, so every early return above leaves the displayed
        // mode untouched.
        setWatchfaceMode(WatchfaceMode.TIMER);
        WatchfaceTimerController controller =
                (WatchfaceTimerController)mWatchfaceController;
        controller.startSetTimerAnimation(hour, min, bkHour, bkMin);
    }

    /**
     * アラームセットアニメーションを開始する
     */
    public void startAlmSetAnimation(byte[] almValues, final boolean isAlm, final boolean isSnf) {
        // Decodes the alarm numbered mAlarmNo from both the new bytes and the cached bytes, so the
        // animation compares the same alarm before and after. isAlm and isSnf are passed through
        // unchanged, and any early return leaves the mode as it was.
        if (almValues == null) {
            return;
        }

        RemoteCasioWatchFeaturesService.AlarmInfo alarmInfo
                = new RemoteCasioWatchFeaturesService.AlarmInfo(false);

        RemoteCasioWatchFeaturesService.getAlmToAlarmInfo(almValues, alarmInfo, mAlarmNo);

        GattClientService service = mActivity.getGattClientService();
        if (service == null) {
            return;
        }

        RemoteValueCache valueCache = service.getRemoteValueCache();
        byte[] bkAlmValues;
        if (mActivity.isDemoMode()) {
            bkAlmValues = DemoModeSetting.getInstance().getWfsAlarmValue();
        } else {
            bkAlmValues = valueCache.get(
                    GattUuid.CASIO_WATCH_FEATURES_SERVICE, GattUuid.CASIO_SETTING_FOR_ALM);
        }
        if (bkAlmValues == null) {
            return;
        }

        RemoteCasioWatchFeaturesService.AlarmInfo bkAlarmInfo
                = new RemoteCasioWatchFeaturesService.AlarmInfo(false);

        RemoteCasioWatchFeaturesService.getAlmToAlarmInfo(bkAlmValues, bkAlarmInfo, mAlarmNo);

        // Switching to ALARM rebuilds the controller only if another mode was shown, and the
        // indicator is refreshed after the animation starts.
        setWatchfaceMode(WatchfaceMode.ALARM);
        WatchfaceAlarmController controller =
                (WatchfaceAlarmController)mWatchfaceController;

        controller.startSetAlarmAnimation(isAlm, isSnf, alarmInfo, bkAlarmInfo);

        // アラームのオンオフ表示更新
        updateAlarmIndicator();
    }
}
