/*
 * Runs the watch face's alarm screen. A once-a-second ticker keeps the home-time hands in the home
 * city's zone, and setAlarm puts an alarm's hour, minute and on/off state on the world-time hands,
 * the second motor and the digital displays. startSetAlarmAnimation shows the old alarm, stores
 * the new one and calls onStartPickAnimation, which sets per-device clipping and posts a step
 * Runnable on the shared Handler. Each Runnable starts area/gage, guide and label animators, and
 * in the change cases the sweep's end posts fade Runnables that cross-fade parts and tint guides
 * from red to blue. stopAnimation removes the posted steps and cancels the animators.
 */
package com.dradania.watchplus.watchface;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.dradania.gshockplus.application.DSTCityInfo;
import com.dradania.gshockplus.ble.client.RemoteCasioWatchFeaturesService.AlarmInfo;
import com.dradania.gshockplus.ble.client.RemoteCasioWatchFeaturesService.AlarmInfo.Condition;
import com.dradania.gshockplus.gts.TimeCorrectInfo;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.watchplus.R;
import com.dradania.watchplus.view.ClippedGuideArrowView;
import com.dradania.watchplus.view.IClippedView.ClipDirection;
import com.dradania.watchplus.view.IClippedView.ClipType;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Watchfaceアラーム コントローラ
 */
public class WatchfaceAlarmController extends WatchfaceController {

    // アニメーション時間
    private final static int NORMAL_GUIDE_ANIMATION_DURATION = 240;
    /**
     * Normal-mode timeline, counted from when mNormalAnimation runs, which is 260 ms after
     * preparation. The area/gage sweep runs from 0 to 340 ms. The guide animator waits 150 ms and
     * runs 240 ms, so it ends at 390 ms. The label animator waits 290 ms and runs 240 ms, so it
     * ends at 530 ms.
     */
    private final static int NORMAL_GUIDE_ANIMATION_DELAY = 150;
    private final static int NORMAL_AREAGAGE_ANIMATION_DURATION = 340;
    private final static int NORMAL_LABEL_ANIMATION_DURATION = 240;
    private final static int NORMAL_LABEL_ANIMATION_DELAY = 290;
    private final static int NORMAL_ANIMATION_DELAY = 260;

    /**
     * Each duration is also used as the animator's end value, so dividing the animated value by it
     * always gives a rate from 0 to 1. For example, the 300 ms on/off sweep at value 150 gives
     * 0.5.
     */
    private final static int ONOFF_GUIDE_ANIMATION_DURATION = 240;
    private final static int ONOFF_AREAGAGE_ANIMATION_DURATION = 300;

    /**
     * The time and both cases use the same 240 ms guide and 340 ms area/gage lengths as the normal
     * case; the on/off case differs only in its 300 ms area/gage sweep.
     */
    private final static int TIME_GUIDE_ANIMATION_DURATION = 240;
    private final static int TIME_AREAGAGE_ANIMATION_DURATION = 340;

    private final static int BOTH_GUIDE_ANIMATION_DURATION = 240;
    private final static int BOTH_AREAGAGE_ANIMATION_DURATION = 340;

    /**
     * Case ids for onStartPickAnimation. Any id other than 1, 2 or 3 runs the normal case there.
     * Only 1, 2 and 3 cause the alarm stored by startSetAlarmAnimation to be handed to the switch
     * task.
     */
    private final static int ID_ANIM_AL_NORMAL = 0;
    private final static int ID_ANIM_AL_ONOFF = 1;
    private final static int ID_ANIM_AL_TIME = 2;
    private final static int ID_ANIM_AL_BOTH = 3;

    /**
     * Fade delays are counted from the end of the area/gage sweep, which itself waits 100 ms.
     * Worked for the time case: the sweep starts at +100 ms and ends at +440 ms after
     * mTimeAnimation runs. mFadeAnimationAtTime is posted 350 ms later, so the 350 ms cross-fade
     * starts near +790 ms and ends near +1140 ms.
     */
    private final static int TIME_FADE_ANIMATION_DELAY = 350;
    private final static int TIME_AREAGAGE_ANIMATION_DELAY = 100;

    private final static int ONOFF_FADE_ANIMATION_DELAY = 350;
    private final static int ONOFF_AREAGAGE_ANIMATION_DELAY = 100;

    private final static int BOTH_FADE_ANIMATION_DELAY = 350;
    private final static int BOTH_AREAGAGE_ANIMATION_DELAY = 100;

    /**
     * Wait between the synchronous setup in each startAlarm...Animation method and its posted
     * Runnable. All three change cases use 360 ms; the normal case uses NORMAL_ANIMATION_DELAY,
     * 260 ms.
     */
    private final static int TIME_ANIMATION_DELAY = 360;
    private final static int ONOFF_ANIMATION_DELAY = 360;
    private final static int BOTH_ANIMATION_DELAY = 360;

    /**
     * 60,000 ms. mTicker divides timestamps by it to notice that the clock has entered a new
     * minute.
     */
    private final static long ONE_MINUTE = 1000L * 60L;

    // 表示するデジタルパーツ
    private static final DigitalDisplayType[] VISIBLE_DIGITAL_DISPLAYS = {
            DigitalDisplayType.MODE,
            DigitalDisplayType.TIME,
            DigitalDisplayType.WORLDTIME_AMPM,
    };

    // 制御
    private final Handler mHandler;
    /**
     * True while mTicker is scheduled. start and stop test it so the ticker is posted once and
     * removed once. setHTCityInfo redraws the hands at once only while it is true.
     */
    private boolean mEnabled = false;

    // ホームタイム
    private final Calendar mHomeTime;
    /**
     * Home city from setHTCityInfo. While it is null, no summer-time check or offset is applied,
     * and the hands follow the zone of the calendar from TimeCorrectInfo.getCommonCalendar.
     */
    private DSTCityInfo mHTCityInfo = null;
    /**
     * Cached result of mHTCityInfo.isSummerTime. setHTCityInfo refreshes it, and mTicker refreshes
     * it once per minute, so updateHomeTime need not ask the city every second.
     */
    private boolean mHTIsSummerTime = false;

    /**
     * Guide and label types for the mode display and the on/off display, fixed in the constructor
     * by device type. The clipping, animation and color code reach these parts through the fields.
     * The CASIO_ECB_500 branches are the exception: they name their own fixed guide and label
     * types.
     */
    private final GuideType mAlarmModeGuideType;
    private final LabelType mAlarmModeLabelType;
    private final GuideType mAlarmOnOffGuideType;
    private final LabelType mAlarmOnOffLabelType;

    /**
     * Animators of the running sequence. Each step Runnable overwrites them when it runs, so each
     * field holds the animator of its kind that was created last. stopAnimation cancels whichever
     * of them are non-null.
     */
    private ValueAnimator mAreaGageAnimator;
    private ValueAnimator mGuideAnimator;
    private ValueAnimator mLabelAnimator;
    private ValueAnimator mFadeAnimator;
    private ValueAnimator mColorAnimator;

    // アラーム設定時アニメーションに使用するアラーム設定値
    private AlarmInfo mAlarmInfoOnSetAnimation = null;

    /**
     * The Handler must not be null. start, stop and every step post or remove callbacks on it
     * directly; only stopAnimation tests it. setHTCityInfo later gives mHomeTime the home city's
     * zone.
     */
    public WatchfaceAlarmController(final View root, final Handler handler,
                                    final GshockplusUtil.DeviceType deviceType) {
        super(root, handler, deviceType);
        mHomeTime = TimeCorrectInfo.getCommonCalendar();
        mHandler = handler;
        // Only EQB_800 and EQB_900 use FUNCTION_ALARM for the mode display and
        // BASETIME_SECOND_HAND_2 for on/off. Every other device type takes FUNCTION_HAND and
        // BASETIME_SECOND_HAND.
        if (getDeviceType() == GshockplusUtil.DeviceType.CASIO_EQB_800
                || getDeviceType() == GshockplusUtil.DeviceType.CASIO_EQB_900) {
            // アラームモード表示
            mAlarmModeGuideType = GuideType.FUNCTION_ALARM;
            mAlarmModeLabelType = LabelType.FUNCTION_ALARM;
            // アラームON/OFF表示
            mAlarmOnOffGuideType = GuideType.BASETIME_SECOND_HAND_2;
            mAlarmOnOffLabelType = LabelType.BASETIME_SECOND_HAND_2;
        } else {
            // アラームモード表示
            mAlarmModeGuideType = GuideType.FUNCTION_HAND;
            mAlarmModeLabelType = LabelType.FUNCTION_HAND;
            // アラームON/OFF表示
            mAlarmOnOffGuideType = GuideType.BASETIME_SECOND_HAND;
            mAlarmOnOffLabelType = LabelType.BASETIME_SECOND_HAND;
        }

        // Every function motor is switched to FunctionMode.ALARM here, once per controller, not in
        // start.
        for (final FunctionMotor motor : getFunctionMotors()) {

            // アラームモード状態に設定
            motor.setStepOfMode(FunctionMotor.FunctionMode.ALARM);
        }

        // デジタルパーツ表示設定
        setDigitalDisplayVisibilities(VISIBLE_DIGITAL_DISPLAYS);

        // デジタルモード表示をアラームに変更
        final DigitalModeDisplay digitalModeDisplay = getDigitalModeDisplay();
        // The digital mode and time displays can be null, so each is checked. The mode display is
        // set to ALARM. The time display is set to CLOCK, the type in place when setAlarm later
        // passes it the alarm time in milliseconds.
        if (digitalModeDisplay != null) {

            // デジタルモード ALARMに変更
            digitalModeDisplay.setMode(DigitalModeDisplay.Mode.ALARM);
        }

        final DigitalTimeDisplay digitalTimeDisplay = getDigitalTimeDisplay();
        if (digitalTimeDisplay != null) {

            digitalTimeDisplay.setType(DigitalTimeDisplay.Type.CLOCK);
        }
    }

    @Override
    public void start() {
        // The base class's start runs first. The ticker starts only when it is not already
        // running, so a second start does not post a second ticker. mTicker.run() does the first
        // update now on the caller's thread, then reposts itself on the Handler.
        super.start();

        // 時刻更新開始
        if (!mEnabled) {
            mEnabled = true;
            mTicker.run();
        }

        // 基準時秒針色設定
        setPartsColor(getHand(HandType.BASETIME_SECOND), PartsColor.BLUE);

        // The world-time hands and the base-time second hand are tinted blue each time start runs.
        // On EQB_800 the FUNCTION hand is made CLEAR and FUNCTION_SECOND is shown blue instead;
        // every other device tints FUNCTION blue.
        setPartsColor(getHand(HandType.WORLDTIME_MINUTE), PartsColor.BLUE);
        setPartsColor(getHand(HandType.WORLDTIME_HOUR12), PartsColor.BLUE);
        setPartsColor(getHand(HandType.WORLDTIME_HOUR24), PartsColor.BLUE);

        // 機能針色設定
        if (getDeviceType() == GshockplusUtil.DeviceType.CASIO_EQB_800) {

            // 機能針非表示
            setPartsColor(getHand(HandType.FUNCTION), PartsColor.CLEAR);

            // 機能秒針表示
            setPartsColor(getHand(HandType.FUNCTION_SECOND), PartsColor.BLUE);
        } else {

            // それ以外
            setPartsColor(getHand(HandType.FUNCTION), PartsColor.BLUE);
        }
    }

    @Override
    public void stop() {
        // Only the ticker is removed here; posted animation steps are left to stopAnimation.
        // Removing the ticker before clearing the flag means a later start posts it again from
        // scratch.
        super.stop();

        // 時刻更新停止
        if (mEnabled) {
            mHandler.removeCallbacks(mTicker);
            mEnabled = false;
        }
    }

    // アニメーション停止
    @Override
    public void stopAnimation() {

        // Runnnableタスク停止
        if (null != mHandler) {
            // Pending step Runnables are removed before the animators are cancelled. Otherwise, a
            // step posted but not yet run would start new animators after this method returns.
            mHandler.removeCallbacks(mNormalAnimation);
            mHandler.removeCallbacks(mTimeAnimation);
            mHandler.removeCallbacks(mOnOffAnimation);
            mHandler.removeCallbacks(mBothAnimation);
            mHandler.removeCallbacks(mFadeAnimationAtOnOff);
            mHandler.removeCallbacks(mFadeAnimationAtTime);
        }

        // アニメーションタスク停止
        if (null != mAreaGageAnimator) {
            // On Android, cancelling an animator that has started also delivers onAnimationEnd.
            // The end listeners of the time, on/off and both sweeps post the fade Runnables, so
            // they are removed a second time here to discard the posts that the cancel itself just
            // made.
            mAreaGageAnimator.cancel();
            if (null != mHandler) {
                mHandler.removeCallbacks(mFadeAnimationAtOnOff);
                mHandler.removeCallbacks(mFadeAnimationAtTime);
            }
        }

        if (null != mGuideAnimator) {
            mGuideAnimator.cancel();
        }

        if (null != mLabelAnimator) {
            mLabelAnimator.cancel();
        }

        if (null != mColorAnimator) {
            mColorAnimator.cancel();
        }

        if (null != mFadeAnimator) {
            mFadeAnimator.cancel();
        }
    }

    // アラームモード切り替えアニメーションスタート
    @Override
    public void startModeChangeAnimation() {
        // Mode entry always uses the normal case, which never reads the alarm stored by
        // startSetAlarmAnimation.
        this.onStartPickAnimation(ID_ANIM_AL_NORMAL);
    }

    // アラームデバイス毎に初期化
    private void initializeAlarmWatchface() {
        // Sets which way each guide arrow runs, before the clipping and animations act on it.
        // Device types not listed are left unchanged. The third argument is a corner point; it is
        // null except for the CASIO_ECB_500 time guide.
        switch (getDeviceType()) {
            // EQB_510 sets the world-time guide top-right to bottom-left and sets the mode and
            // on/off guides through the device-chosen type fields.
            case CASIO_EQB_510:

                // 世界時計ガイド方向セットアップ
                setGuideDirection(getArea(AreaType.WORLDTIME).getGuide(),
                        ClippedGuideArrowView.GuideDirection.TOP_RIGHT_TO_BOTTOM_LEFT, null);

                // モード表示ガイド方向セットアップ
                setGuideDirection(getGuide(mAlarmModeGuideType),
                        ClippedGuideArrowView.GuideDirection.TOP_LEFT_TO_BOTTOM_RIGHT, null);

                // ON/OFF表示ガイド方向セットアップ
                setGuideDirection(getGuide(mAlarmOnOffGuideType),
                        ClippedGuideArrowView.GuideDirection.BOTTOM_LEFT_TO_TOP_RIGHT, null);
                break;

            // EQB_800 and EQB_900 set the mode direction on the guide of the FUNCTION_ALARM or
            // FUNCTION_ALARM_FOR_EASE area, not on the mAlarmModeGuideType guide used by EQB_510,
            // EQB_500 and EQB_501.
            case CASIO_EQB_800:

                // 世界時計ガイド方向セットアップ
                setGuideDirection(getArea(AreaType.WORLDTIME).getGuide(),
                        ClippedGuideArrowView.GuideDirection.BOTTOM_RIGHT_TO_TOP_LEFT, null);

                // ON/OFF表示ガイド方向セットアップ
                setGuideDirection(getGuide(mAlarmOnOffGuideType),
                        ClippedGuideArrowView.GuideDirection.TOP_LEFT_TO_BOTTOM_RIGHT, null);

                // アラームモード表示ガイド方向セットアップ
                setGuideDirection(getArea(AreaType.FUNCTION_ALARM).getGuide(),
                        ClippedGuideArrowView.GuideDirection.TOP_RIGHT_TO_BOTTOM_LEFT, null);
                break;

            case CASIO_EQB_900:

                // 世界時計ガイド方向セットアップ
                setGuideDirection(getArea(AreaType.WORLDTIME).getGuide(),
                        ClippedGuideArrowView.GuideDirection.BOTTOM_RIGHT_TO_TOP_LEFT, null);

                // ON/OFF表示ガイド方向セットアップ
                setGuideDirection(getGuide(mAlarmOnOffGuideType),
                        ClippedGuideArrowView.GuideDirection.TOP_LEFT_TO_BOTTOM_RIGHT, null);

                // アラームモード表示ガイド方向セットアップ
                setGuideDirection(getArea(AreaType.FUNCTION_ALARM_FOR_EASE).getGuide(),
                        ClippedGuideArrowView.GuideDirection.TOP_RIGHT_TO_BOTTOM_LEFT, null);
                break;

            // EQB_500 and EQB_501 share one branch through the fall-through, and their three
            // guides run opposite to those of EQB_510.
            case CASIO_EQB_500:
            case CASIO_EQB_501:

                // 世界時計ガイド方向セットアップ
                setGuideDirection(getArea(AreaType.WORLDTIME).getGuide(),
                        ClippedGuideArrowView.GuideDirection.BOTTOM_LEFT_TO_TOP_RIGHT, null);

                // モード表示ガイド方向セットアップ
                setGuideDirection(getGuide(mAlarmModeGuideType),
                        ClippedGuideArrowView.GuideDirection.BOTTOM_RIGHT_TO_TOP_LEFT, null);

                // ON/OFF表示ガイド方向セットアップ
                setGuideDirection(getGuide(mAlarmOnOffGuideType),
                        ClippedGuideArrowView.GuideDirection.TOP_RIGHT_TO_BOTTOM_LEFT, null);
                break;

            // CASIO_ECB_500 does not use the mode and on/off fields. It directs the top digital
            // mode guide, the guide under the base-time second hand and the bottom digital time
            // guide; only the time guide gets a corner point.
            case CASIO_ECB_500:

                // 世界時計ガイド方向セットアップ
                setGuideDirection(getArea(AreaType.WORLDTIME).getGuide(),
                        ClippedGuideArrowView.GuideDirection.BOTTOM_LEFT_TO_TOP_RIGHT, null);

                // デジタルモード表示ガイド方向セットアップ
                setGuideDirection(getGuide(GuideType.TOP_DIGITAL_MODE),
                        ClippedGuideArrowView.GuideDirection.TOP_LEFT_TO_BOTTOM_RIGHT, null);

                // ON/OFF表示ガイド方向セットアップ
                setGuideDirection(getGuide(GuideType.BASETIME_SECOND_HAND_UNDER),
                        ClippedGuideArrowView.GuideDirection.BOTTOM_RIGHT_TO_TOP_LEFT, null);

                // 時間表示ガイドセットアップ
                final Guide timeGuideECB = getGuide(GuideType.BOTTOM_DIGITAL_TIME);
                // The corner is read from dimension resources in pixels, and the int cast
                // truncates toward zero; for example, 12.7 becomes 12.
                final int x = (int)this.getResources().getDimension(R.dimen.ecb_watchface_guide_time_corner_x);
                final int y = (int)this.getResources().getDimension(R.dimen.ecb_watchface_guide_time_corner_y);
                setGuideDirection(timeGuideECB,
                        ClippedGuideArrowView.GuideDirection.BOTTOM_LEFT_TO_TOP_RIGHT, new Point(x, y));
                break;

            default:
                break;
        }
    }

    // 通常時クリッピング設定
    private void initializeNormalMode() {
        // Gives every guide and label that the normal animators reveal a clip direction and
        // PARTIAL_IN, per device. The animators then drive these parts' rates from 0 to 1. Device
        // types not listed keep their current settings.
        switch (getDeviceType()) {
            case CASIO_EQB_500:
            case CASIO_EQB_501:

                // 世界時計ガイド上→下
                setPartsClippingSetting(getArea(AreaType.WORLDTIME).getGuide(),
                        ClipDirection.TOP_TO_BOTTOM, ClipType.PARTIAL_IN);

                // ON/OFFガイド下→上
                setPartsClippingSetting(getGuide(mAlarmOnOffGuideType),
                        ClipDirection.BOTTOM_TO_TOP, ClipType.PARTIAL_IN);

                // モードガイド上→下
                setPartsClippingSetting(getGuide(mAlarmModeGuideType),
                        ClipDirection.TOP_TO_BOTTOM, ClipType.PARTIAL_IN);

                // 世界時計ラベル左→右
                setPartsClippingSetting(getLabel(LabelType.WORLDTIME_AREA),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.PARTIAL_IN);

                // モードラベル左→右
                setPartsClippingSetting(getLabel(mAlarmModeLabelType),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.PARTIAL_IN);

                // ON/OFFラベル右→左
                setPartsClippingSetting(getLabel(mAlarmOnOffLabelType),
                        ClipDirection.RIGHT_TO_LEFT, ClipType.PARTIAL_IN);
                break;

            // EQB_800 and EQB_900 get identical settings. EQB_500 and EQB_501 differ from them
            // only in the mode guide, which clips top to bottom there, and the on/off label, which
            // runs right to left.
            case CASIO_EQB_800:

                // 世界時計ガイド上→下
                setPartsClippingSetting(getArea(AreaType.WORLDTIME).getGuide(),
                        ClipDirection.TOP_TO_BOTTOM, ClipType.PARTIAL_IN);

                // ON/OFFガイド下→上
                setPartsClippingSetting(getGuide(mAlarmOnOffGuideType),
                        ClipDirection.BOTTOM_TO_TOP, ClipType.PARTIAL_IN);

                // モードガイド下→上
                setPartsClippingSetting(getGuide(mAlarmModeGuideType),
                        ClipDirection.BOTTOM_TO_TOP, ClipType.PARTIAL_IN);

                // 世界時計ラベル左→右
                setPartsClippingSetting(getLabel(LabelType.WORLDTIME_AREA),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.PARTIAL_IN);

                // ON/OFFラベル左→右
                setPartsClippingSetting(getLabel(mAlarmOnOffLabelType),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.PARTIAL_IN);

                // モードラベル左→右
                setPartsClippingSetting(getLabel(mAlarmModeLabelType),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.PARTIAL_IN);
                break;

            case CASIO_EQB_900:

                // 世界時計ガイド上→下
                setPartsClippingSetting(getArea(AreaType.WORLDTIME).getGuide(),
                        ClipDirection.TOP_TO_BOTTOM, ClipType.PARTIAL_IN);

                // ON/OFFガイド下→上
                setPartsClippingSetting(getGuide(mAlarmOnOffGuideType),
                        ClipDirection.BOTTOM_TO_TOP, ClipType.PARTIAL_IN);

                // モードガイド下→上
                setPartsClippingSetting(getGuide(mAlarmModeGuideType),
                        ClipDirection.BOTTOM_TO_TOP, ClipType.PARTIAL_IN);

                // 世界時計ラベル左→右
                setPartsClippingSetting(getLabel(LabelType.WORLDTIME_AREA),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.PARTIAL_IN);

                // ON/OFFラベル左→右
                setPartsClippingSetting(getLabel(mAlarmOnOffLabelType),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.PARTIAL_IN);

                // モードラベル左→右
                setPartsClippingSetting(getLabel(mAlarmModeLabelType),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.PARTIAL_IN);
                break;

            // EQB_510 reverses EQB_800's vertical directions for the world-time and on/off guides,
            // and runs the world-time label right to left.
            case CASIO_EQB_510:

                // 世界時計ガイド下→上
                setPartsClippingSetting(getArea(AreaType.WORLDTIME).getGuide(),
                        ClipDirection.BOTTOM_TO_TOP, ClipType.PARTIAL_IN);

                // ON/OFFガイド上→下
                setPartsClippingSetting(getGuide(mAlarmOnOffGuideType),
                        ClipDirection.TOP_TO_BOTTOM, ClipType.PARTIAL_IN);

                // モードガイド下→上
                setPartsClippingSetting(getGuide(mAlarmModeGuideType),
                        ClipDirection.BOTTOM_TO_TOP, ClipType.PARTIAL_IN);

                // 世界時計ラベル右→左
                setPartsClippingSetting(getLabel(LabelType.WORLDTIME_AREA),
                        ClipDirection.RIGHT_TO_LEFT, ClipType.PARTIAL_IN);

                // モードラベル左→右
                setPartsClippingSetting(getLabel(mAlarmModeLabelType),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.PARTIAL_IN);

                // ON/OFFラベル左→右
                setPartsClippingSetting(getLabel(mAlarmOnOffLabelType),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.PARTIAL_IN);
                break;

            // CASIO_ECB_500 reaches the world-time guide as GuideType.WORLDTIME_AREA rather than
            // through the WORLDTIME area. It adds the bottom time and top mode guides and their
            // labels.
            case CASIO_ECB_500:

                // 世界時計ガイド上→下
                setPartsClippingSetting(getGuide(GuideType.WORLDTIME_AREA),
                        ClipDirection.TOP_TO_BOTTOM, ClipType.PARTIAL_IN);

                // ON/OFFガイド上→下
                setPartsClippingSetting(getGuide(GuideType.BASETIME_SECOND_HAND_UNDER),
                        ClipDirection.TOP_TO_BOTTOM, ClipType.PARTIAL_IN);

                // 時間表示ガイド上→下
                setPartsClippingSetting(getGuide(GuideType.BOTTOM_DIGITAL_TIME),
                        ClipDirection.TOP_TO_BOTTOM, ClipType.PARTIAL_IN);

                // デジタルモードガイド下→上
                setPartsClippingSetting(getGuide(GuideType.TOP_DIGITAL_MODE),
                        ClipDirection.BOTTOM_TO_TOP, ClipType.PARTIAL_IN);

                // 世界時計ラベル左→右
                setPartsClippingSetting(getLabel(LabelType.WORLDTIME_AREA),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.PARTIAL_IN);

                // デジタルモードラベル右→左
                setPartsClippingSetting(getLabel(LabelType.TOP_DIGITAL_MODE),
                        ClipDirection.RIGHT_TO_LEFT, ClipType.PARTIAL_IN);

                // ON/OFFラベル左→右
                setPartsClippingSetting(getLabel(LabelType.BASETIME_SECOND_HAND_UNDER),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.PARTIAL_IN);
                break;

            default:
                break;
        }
    }

    // 時刻合わせ時パーツ状態設定
    private void initializeTimeMode() {
        // In the time case only the world-time guide stays PARTIAL_IN, with its direction reversed
        // from the normal case on each listed device. The on/off and mode guides and all labels
        // get NONE, and the time animators do not touch them.
        switch (getDeviceType()) {
            case CASIO_EQB_500:
            case CASIO_EQB_501:

                // 世界時計下→上
                setPartsClippingSetting(getArea(AreaType.WORLDTIME).getGuide(),
                        ClipDirection.BOTTOM_TO_TOP, ClipType.PARTIAL_IN);

                // ON/OFF非表示
                setPartsClippingSetting(getGuide(mAlarmOnOffGuideType),
                        ClipDirection.TOP_TO_BOTTOM, ClipType.NONE);

                // モード非表示
                setPartsClippingSetting(getGuide(mAlarmModeGuideType),
                        ClipDirection.TOP_TO_BOTTOM, ClipType.NONE);

                // 世界時計ラベル
                setPartsClippingSetting(getLabel(LabelType.WORLDTIME_AREA),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);

                // モードラベル
                setPartsClippingSetting(getLabel(mAlarmModeLabelType),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);

                // ON/OFFラベル
                setPartsClippingSetting(getLabel(mAlarmOnOffLabelType),
                        ClipDirection.RIGHT_TO_LEFT, ClipType.NONE);
                break;

            // EQB_800 and EQB_900 get the same settings here as EQB_500 and EQB_501, except that
            // the on/off label keeps running left to right.
            case CASIO_EQB_800:

                // 世界時計下→上
                setPartsClippingSetting(getArea(AreaType.WORLDTIME).getGuide(),
                        ClipDirection.BOTTOM_TO_TOP, ClipType.PARTIAL_IN);

                // ON/OFF非表示
                setPartsClippingSetting(getGuide(mAlarmOnOffGuideType),
                        ClipDirection.TOP_TO_BOTTOM, ClipType.NONE);

                // モード針非表示
                setPartsClippingSetting(getGuide(mAlarmModeGuideType),
                        ClipDirection.TOP_TO_BOTTOM, ClipType.NONE);

                // 世界時計ラベル
                setPartsClippingSetting(getLabel(LabelType.WORLDTIME_AREA),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);

                // ON/OFFラベル
                setPartsClippingSetting(getLabel(mAlarmOnOffLabelType),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);

                // モードラベル
                setPartsClippingSetting(getLabel(mAlarmModeLabelType),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);
                break;

            case CASIO_EQB_900:

                // 世界時計下→上
                setPartsClippingSetting(getArea(AreaType.WORLDTIME).getGuide(),
                        ClipDirection.BOTTOM_TO_TOP, ClipType.PARTIAL_IN);

                // ON/OFF非表示
                setPartsClippingSetting(getGuide(mAlarmOnOffGuideType),
                        ClipDirection.TOP_TO_BOTTOM, ClipType.NONE);

                // モード針非表示
                setPartsClippingSetting(getGuide(mAlarmModeGuideType),
                        ClipDirection.TOP_TO_BOTTOM, ClipType.NONE);

                // 世界時計ラベル
                setPartsClippingSetting(getLabel(LabelType.WORLDTIME_AREA),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);

                // ON/OFFラベル
                setPartsClippingSetting(getLabel(mAlarmOnOffLabelType),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);

                // モードラベル
                setPartsClippingSetting(getLabel(mAlarmModeLabelType),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);
                break;

            // EQB_510 clips the world-time guide top to bottom, the reverse of its normal-mode
            // bottom to top.
            case CASIO_EQB_510:

                // 世界時計ガイド上→下
                setPartsClippingSetting(getArea(AreaType.WORLDTIME).getGuide(),
                        ClipDirection.TOP_TO_BOTTOM, ClipType.PARTIAL_IN);

                // ON/OFFガイド非表示
                setPartsClippingSetting(getGuide(mAlarmOnOffGuideType),
                        ClipDirection.BOTTOM_TO_TOP, ClipType.NONE);

                // モードガイド非表示
                setPartsClippingSetting(getGuide(mAlarmModeGuideType),
                        ClipDirection.BOTTOM_TO_TOP, ClipType.NONE);

                // 世界時計ラベル
                setPartsClippingSetting(getLabel(LabelType.WORLDTIME_AREA),
                        ClipDirection.RIGHT_TO_LEFT, ClipType.NONE);

                // モードラベル
                setPartsClippingSetting(getLabel(mAlarmModeLabelType),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);

                // ON/OFFラベル
                setPartsClippingSetting(getLabel(mAlarmOnOffLabelType),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);
                break;

            // CASIO_ECB_500 also keeps the bottom digital time guide PARTIAL_IN, bottom to top,
            // because the time guide animator clips it together with the world-time guide.
            case CASIO_ECB_500:

                // 世界時計ガイド下→上
                setPartsClippingSetting(getGuide(GuideType.WORLDTIME_AREA),
                        ClipDirection.BOTTOM_TO_TOP, ClipType.PARTIAL_IN);

                // ON/OFFガイド非表示
                setPartsClippingSetting(getGuide(GuideType.BASETIME_SECOND_HAND_UNDER),
                        ClipDirection.BOTTOM_TO_TOP, ClipType.NONE);

                // 時間表示ガイド下→上
                setPartsClippingSetting(getGuide(GuideType.BOTTOM_DIGITAL_TIME),
                        ClipDirection.BOTTOM_TO_TOP, ClipType.PARTIAL_IN);

                // デジタルモードガイド非表示
                setPartsClippingSetting(getGuide(GuideType.TOP_DIGITAL_MODE),
                        ClipDirection.BOTTOM_TO_TOP, ClipType.NONE);

                // 世界時計ラベル
                setPartsClippingSetting(getLabel(LabelType.WORLDTIME_AREA),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);

                // デジタルモードラベル
                setPartsClippingSetting(getLabel(LabelType.TOP_DIGITAL_MODE),
                        ClipDirection.RIGHT_TO_LEFT, ClipType.NONE);

                // ON/OFFラベル
                setPartsClippingSetting(getLabel(LabelType.BASETIME_SECOND_HAND_UNDER),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);
                break;

            default:
                break;
        }
    }

    // ON/OFF設定時パーツ状態設定
    private void initializeOnOffMode() {
        // In the on/off case only the on/off guide stays PARTIAL_IN, and on every listed device
        // its direction is the reverse of the normal case. The world-time and mode guides and
        // every label get NONE.
        switch (getDeviceType()) {
            case CASIO_EQB_500:
            case CASIO_EQB_501:

                // 世界時計ガイド非表示
                setPartsClippingSetting(getArea(AreaType.WORLDTIME).getGuide(),
                        ClipDirection.BOTTOM_TO_TOP, ClipType.NONE);

                // ON/OFFガイド上→下
                setPartsClippingSetting(getGuide(mAlarmOnOffGuideType),
                        ClipDirection.TOP_TO_BOTTOM, ClipType.PARTIAL_IN);

                // モードガイド非表示
                setPartsClippingSetting(getGuide(mAlarmModeGuideType),
                        ClipDirection.TOP_TO_BOTTOM, ClipType.NONE);

                // 世界時計ラベル
                setPartsClippingSetting(getLabel(LabelType.WORLDTIME_AREA),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);

                // モードラベル
                setPartsClippingSetting(getLabel(mAlarmModeLabelType),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);

                // ON/OFFラベル
                setPartsClippingSetting(getLabel(mAlarmOnOffLabelType),
                        ClipDirection.RIGHT_TO_LEFT, ClipType.NONE);
                break;

            // CASIO_ECB_500 also sets the bottom time and top mode guides to NONE, leaving the
            // guide under the second hand as the only one the on/off guide animator clips.
            case CASIO_ECB_500:

                // 世界時計ガイド非表示
                setPartsClippingSetting(getGuide(GuideType.WORLDTIME_AREA),
                        ClipDirection.BOTTOM_TO_TOP, ClipType.NONE);

                // ON/OFFガイド下→上
                setPartsClippingSetting(getGuide(GuideType.BASETIME_SECOND_HAND_UNDER),
                        ClipDirection.BOTTOM_TO_TOP, ClipType.PARTIAL_IN);

                // 時間表示ガイド非表示
                setPartsClippingSetting(getGuide(GuideType.BOTTOM_DIGITAL_TIME),
                        ClipDirection.BOTTOM_TO_TOP, ClipType.NONE);

                // デジタルモードガイド非表示
                setPartsClippingSetting(getGuide(GuideType.TOP_DIGITAL_MODE),
                        ClipDirection.BOTTOM_TO_TOP, ClipType.NONE);

                // 世界時計ラベル
                setPartsClippingSetting(getLabel(LabelType.WORLDTIME_AREA),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);

                // デジタルモードラベル
                setPartsClippingSetting(getLabel(LabelType.TOP_DIGITAL_MODE),
                        ClipDirection.RIGHT_TO_LEFT, ClipType.NONE);

                // ON/OFFラベル
                setPartsClippingSetting(getLabel(LabelType.BASETIME_SECOND_HAND_UNDER),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);
                break;

            case CASIO_EQB_800:

                // 世界時計ガイド非表示
                setPartsClippingSetting(getArea(AreaType.WORLDTIME).getGuide(),
                        ClipDirection.BOTTOM_TO_TOP, ClipType.NONE);

                // ON/OFFガイド上→下
                setPartsClippingSetting(getGuide(mAlarmOnOffGuideType),
                        ClipDirection.TOP_TO_BOTTOM, ClipType.PARTIAL_IN);

                // モード針非表示
                setPartsClippingSetting(getGuide(mAlarmModeGuideType),
                        ClipDirection.TOP_TO_BOTTOM, ClipType.NONE);

                // 世界時計ラベル
                setPartsClippingSetting(getLabel(LabelType.WORLDTIME_AREA),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);

                // ON/OFFラベル
                setPartsClippingSetting(getLabel(mAlarmOnOffLabelType),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);

                // モードラベル
                setPartsClippingSetting(getLabel(mAlarmModeLabelType),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);

                break;

            case CASIO_EQB_900:

                // 世界時計ガイド非表示
                setPartsClippingSetting(getArea(AreaType.WORLDTIME).getGuide(),
                        ClipDirection.BOTTOM_TO_TOP, ClipType.NONE);

                // ON/OFFガイド上→下
                setPartsClippingSetting(getGuide(mAlarmOnOffGuideType),
                        ClipDirection.TOP_TO_BOTTOM, ClipType.PARTIAL_IN);

                // モード針非表示
                setPartsClippingSetting(getGuide(mAlarmModeGuideType),
                        ClipDirection.TOP_TO_BOTTOM, ClipType.NONE);

                // 世界時計ラベル
                setPartsClippingSetting(getLabel(LabelType.WORLDTIME_AREA),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);

                // ON/OFFラベル
                setPartsClippingSetting(getLabel(mAlarmOnOffLabelType),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);

                // モードラベル
                setPartsClippingSetting(getLabel(mAlarmModeLabelType),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);
                break;

            // EQB_510 clips its on/off guide bottom to bottom-up, the reverse of its top-to-bottom
            // normal setting.
            case CASIO_EQB_510:

                // 世界時計ガイド非表示
                setPartsClippingSetting(getArea(AreaType.WORLDTIME).getGuide(),
                        ClipDirection.TOP_TO_BOTTOM, ClipType.NONE);

                // ON/OFFガイド下→上
                setPartsClippingSetting(getGuide(mAlarmOnOffGuideType),
                        ClipDirection.BOTTOM_TO_TOP, ClipType.PARTIAL_IN);

                // モードガイド非表示
                setPartsClippingSetting(getGuide(mAlarmModeGuideType),
                        ClipDirection.BOTTOM_TO_TOP, ClipType.NONE);

                // 世界時計ラベル
                setPartsClippingSetting(getLabel(LabelType.WORLDTIME_AREA),
                        ClipDirection.RIGHT_TO_LEFT, ClipType.NONE);

                // モードラベル
                setPartsClippingSetting(getLabel(mAlarmModeLabelType),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);

                // ON/OFFラベル
                setPartsClippingSetting(getLabel(mAlarmOnOffLabelType),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);
                break;

            default:
                break;
        }
    }

    // 両方設定時パーツ状態設定
    private void initializeBothMode() {
        // Combines the time and on/off cases. The world-time and on/off guides stay PARTIAL_IN
        // with the same directions as in initializeTimeMode and initializeOnOffMode. The mode
        // guide and all labels get NONE.
        switch (getDeviceType()) {
            case CASIO_EQB_500:
            case CASIO_EQB_501:

                // 世界時計ガイド下→上
                setPartsClippingSetting(getArea(AreaType.WORLDTIME).getGuide(),
                        ClipDirection.BOTTOM_TO_TOP, ClipType.PARTIAL_IN);

                // ON/OFFガイド上→下
                setPartsClippingSetting(getGuide(mAlarmOnOffGuideType),
                        ClipDirection.TOP_TO_BOTTOM, ClipType.PARTIAL_IN);

                // モードガイド非表示
                setPartsClippingSetting(getGuide(mAlarmModeGuideType),
                        ClipDirection.TOP_TO_BOTTOM, ClipType.NONE);

                // 世界時計ラベル
                setPartsClippingSetting(getLabel(LabelType.WORLDTIME_AREA),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);

                // モードラベル
                setPartsClippingSetting(getLabel(mAlarmModeLabelType),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);

                // ON/OFFラベル
                setPartsClippingSetting(getLabel(mAlarmOnOffLabelType),
                        ClipDirection.RIGHT_TO_LEFT, ClipType.NONE);
                break;

            // CASIO_ECB_500 additionally keeps the bottom time guide PARTIAL_IN, bottom to top,
            // since the both-case guide animator sweeps it.
            case CASIO_ECB_500:

                // 世界時計ガイド下→上
                setPartsClippingSetting(getGuide(GuideType.WORLDTIME_AREA),
                        ClipDirection.BOTTOM_TO_TOP, ClipType.PARTIAL_IN);

                // ON/OFFガイド下→上
                setPartsClippingSetting(getGuide(GuideType.BASETIME_SECOND_HAND_UNDER),
                        ClipDirection.BOTTOM_TO_TOP, ClipType.PARTIAL_IN);

                // 時間表示ガイド下→上
                setPartsClippingSetting(getGuide(GuideType.BOTTOM_DIGITAL_TIME),
                        ClipDirection.BOTTOM_TO_TOP, ClipType.PARTIAL_IN);

                // デジタルモードガイド非表示
                setPartsClippingSetting(getGuide(GuideType.TOP_DIGITAL_MODE),
                        ClipDirection.BOTTOM_TO_TOP, ClipType.NONE);

                // 世界時計ラベル
                setPartsClippingSetting(getLabel(LabelType.WORLDTIME_AREA),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);

                // デジタルモードラベル
                setPartsClippingSetting(getLabel(LabelType.TOP_DIGITAL_MODE),
                        ClipDirection.RIGHT_TO_LEFT, ClipType.NONE);

                // ON/OFFラベル
                setPartsClippingSetting(getLabel(LabelType.BASETIME_SECOND_HAND_UNDER),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);
                break;

            case CASIO_EQB_800:

                // 世界時計下→上
                setPartsClippingSetting(getArea(AreaType.WORLDTIME).getGuide(),
                        ClipDirection.BOTTOM_TO_TOP, ClipType.PARTIAL_IN);

                // ON/OFF上→下
                setPartsClippingSetting(getGuide(mAlarmOnOffGuideType),
                        ClipDirection.TOP_TO_BOTTOM, ClipType.PARTIAL_IN);

                // モード針非表示
                setPartsClippingSetting(getGuide(mAlarmModeGuideType),
                        ClipDirection.TOP_TO_BOTTOM, ClipType.NONE);

                // 世界時計ラベル
                setPartsClippingSetting(getLabel(LabelType.WORLDTIME_AREA),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);

                // ON/OFFラベル
                setPartsClippingSetting(getLabel(mAlarmOnOffLabelType),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);

                // モードラベル
                setPartsClippingSetting(getLabel(mAlarmModeLabelType),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);

                break;

            case CASIO_EQB_900:

                // 世界時計下→上
                setPartsClippingSetting(getArea(AreaType.WORLDTIME).getGuide(),
                        ClipDirection.BOTTOM_TO_TOP, ClipType.PARTIAL_IN);

                // ON/OFF上→下
                setPartsClippingSetting(getGuide(mAlarmOnOffGuideType),
                        ClipDirection.TOP_TO_BOTTOM, ClipType.PARTIAL_IN);

                // モード針非表示
                setPartsClippingSetting(getGuide(mAlarmModeGuideType),
                        ClipDirection.TOP_TO_BOTTOM, ClipType.NONE);

                // 世界時計ラベル
                setPartsClippingSetting(getLabel(LabelType.WORLDTIME_AREA),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);

                // ON/OFFラベル
                setPartsClippingSetting(getLabel(mAlarmOnOffLabelType),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);

                // モードラベル
                setPartsClippingSetting(getLabel(mAlarmModeLabelType),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);
                break;

            // EQB_510 keeps its reversed directions: world-time top to bottom and on/off bottom to
            // top.
            case CASIO_EQB_510:

                // 世界時計ガイド上→下
                setPartsClippingSetting(getArea(AreaType.WORLDTIME).getGuide(),
                        ClipDirection.TOP_TO_BOTTOM, ClipType.PARTIAL_IN);

                // ON/OFFガイド下→上
                setPartsClippingSetting(getGuide(mAlarmOnOffGuideType),
                        ClipDirection.BOTTOM_TO_TOP, ClipType.PARTIAL_IN);

                // モードガイド非表示
                setPartsClippingSetting(getGuide(mAlarmModeGuideType),
                        ClipDirection.BOTTOM_TO_TOP, ClipType.NONE);

                // 世界時計ラベル
                setPartsClippingSetting(getLabel(LabelType.WORLDTIME_AREA),
                        ClipDirection.RIGHT_TO_LEFT, ClipType.NONE);

                // モードラベル
                setPartsClippingSetting(getLabel(mAlarmModeLabelType),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);

                // ON/OFFラベル
                setPartsClippingSetting(getLabel(mAlarmOnOffLabelType),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);
                break;

            default:
                break;
        }
    }

    /**
     * Central dispatcher for every alarm animation. For a change case with a stored alarm, it
     * first queues the switch to that alarm and a hand color task with the base class. It then
     * resets the animation views, sets guide directions, applies the case's clipping and calls the
     * case's start method. Directions and clipping must come before that method, which shows parts
     * and posts the Runnable that sweeps their rates.
     */
    private void onStartPickAnimation(final int id) {
        if (mAlarmInfoOnSetAnimation != null) {

            // The normal case is left out, so mode entry never applies a stored alarm even when
            // one is left from an earlier change.
            if ((id == ID_ANIM_AL_BOTH) ||
                    (id == ID_ANIM_AL_ONOFF) ||
                    (id == ID_ANIM_AL_TIME)) {

                // Copied into a final local so the queued task applies the alarm stored now, even
                // if a later call replaces mAlarmInfoOnSetAnimation before the task runs.
                final AlarmInfo alarmInfo = mAlarmInfoOnSetAnimation;
                postSetAnimationHandSwitchTask(new Runnable() {
                    @Override
                    public void run() {
                        setAlarm(alarmInfo);
                    }
                });

                // The hands given to the color task follow what changed: the base-time second hand
                // for on/off, the three world-time hands for time, and all four for both.
                switch (id) {
                    case ID_ANIM_AL_ONOFF:
                        this.postSetAnimationHandColorTask(
                                getHand(HandType.BASETIME_SECOND)
                        );
                        break;
                    case ID_ANIM_AL_TIME:
                        this.postSetAnimationHandColorTask(
                                getHand(HandType.WORLDTIME_MINUTE),
                                getHand(HandType.WORLDTIME_HOUR12),
                                getHand(HandType.WORLDTIME_HOUR24)
                        );
                        break;
                    case ID_ANIM_AL_BOTH:
                        this.postSetAnimationHandColorTask(
                                getHand(HandType.BASETIME_SECOND),
                                getHand(HandType.WORLDTIME_MINUTE),
                                getHand(HandType.WORLDTIME_HOUR12),
                                getHand(HandType.WORLDTIME_HOUR24)
                        );
                        break;
                    default:
                        break;
                }
            }
        }

        // Runs before the per-device setup below, which then sets directions and clipping on top
        // of the state it leaves.
        this.initializeAnimationView();

        // アラームデバイス毎に切り替え
        this.initializeAlarmWatchface();

        // Each case applies its clipping before it starts. The start methods prepare visibility
        // and color, and the clip directions set here decide how the later rate sweep reveals each
        // part.
        switch (id) {
            case ID_ANIM_AL_ONOFF:
                this.initializeOnOffMode();
                this.startAlarmOnOffAnimation();
                break;
            case ID_ANIM_AL_TIME:
                this.initializeTimeMode();
                this.startAlarmTimeAnimation();
                break;
            case ID_ANIM_AL_BOTH:
                this.initializeBothMode();
                this.startAlarmBothAnimation();
                break;
            // The default label sits above the normal case, so any id not handled above falls into
            // the normal case.
            default:
            case ID_ANIM_AL_NORMAL:
                this.initializeNormalMode();
                this.startAlarmNormalAnimation();
                break;
        }
    }

    // 時刻、ON/OFF変更なしの場合のアラームアニメーション準備
    private void startAlarmNormalAnimation() {
        // 世界時計ゲージ
        final Gage gage = this.getGage(GageType.WORLDTIME);
        // Setup for the normal case, before mNormalAnimation runs. The world-time gage is shown
        // gray at rate 0 with clipping NONE. The whole AM/PM display is made CLEAR, and the AM or
        // PM animation gage for the home hour is hidden, so the indicator appears only when the
        // Runnable reveals it.
        this.setPartsClippingSetting(gage, ClipDirection.IN_TO_OUT, ClipType.NONE);
        this.setPartsColor(gage, PartsColor.GRAY);
        this.setPartsVisible(gage, true);
        this.setPartsClippingRate(gage, 0.0f);

        // デジタル表示
        final DigitalWorldtimeAmpmDisplay ampmDisp = getDigitalWorldtimeAmpmDisplay();
        if (ampmDisp != null) {
            ampmDisp.setPartsColor(PartsColor.CLEAR);
            // Home hours 0 to 11 give AM and 12 to 23 give PM; for example, 11:59 picks the AM
            // gage and 12:00 the PM gage. The Runnable applies the same rule, so both pick the
            // same gage unless noon passes during the 260 ms wait.
            final int homeHour = mHomeTime.get(Calendar.HOUR_OF_DAY);
            final IParts amPmParts = (homeHour < 12) ?
                    ampmDisp.getGageForAnimation(
                            DigitalWorldtimeAmpmDisplay.DisplayMode.AM) :
                    ampmDisp.getGageForAnimation(
                            DigitalWorldtimeAmpmDisplay.DisplayMode.PM);
            this.setPartsVisible(amPmParts, false);
        }

        // The rest of the case runs 260 ms later on the Handler; stopAnimation removes this post
        // if it is called first.
        mHandler.postDelayed(mNormalAnimation, NORMAL_ANIMATION_DELAY);
    }

    // 時刻、ON/OFF変更なしの場合のアラームアニメーション
    private final Runnable mNormalAnimation = new Runnable() {
        @Override
        public void run() {
            // 世界時計ゲージ
            final Gage worldtimeGage = getGage(GageType.WORLDTIME);
            // Every part that the normal animators sweep is set visible at rate 0 and blue, except
            // the world-time gage. That gage is gray with PARTIAL_OUT, and the sweep drives its
            // rate from 0 to 1 together with the rest.
            setPartsClippingSetting(worldtimeGage, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_OUT);
            setPartsColor(worldtimeGage, PartsColor.GRAY);
            setPartsClippingRate(worldtimeGage, 1.0f);
            setPartsVisible(worldtimeGage, true);

            // The world-time 'for ease' area and gage start hidden at rate 0 with PARTIAL_IN, to
            // be revealed by the same sweep as the gray gage.
            final Area worldtimeForEaseArea = getArea(AreaType.WORLDTIME_FOR_EASE);
            setPartsClippingSetting(worldtimeForEaseArea, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_IN);
            setPartsColor(worldtimeForEaseArea, PartsColor.BLUE);
            setPartsClippingRate(worldtimeForEaseArea, 0.0f);
            setPartsVisible(worldtimeForEaseArea, true);

            final Gage worldtimeForEaseGage = getGage(GageType.WORLDTIME_FOR_EASE);
            setPartsClippingSetting(worldtimeForEaseGage, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_IN);
            setPartsColor(worldtimeForEaseGage, PartsColor.BLUE);
            setPartsClippingRate(worldtimeForEaseGage, 0.0f);
            setPartsVisible(worldtimeForEaseGage, true);

            // デジタルAM/PM表示
            final int homeHour = mHomeTime.get(Calendar.HOUR_OF_DAY);
            final DigitalWorldtimeAmpmDisplay ampmDisp = getDigitalWorldtimeAmpmDisplay();
            // Stays null when there is no AM/PM display. The area/gage listener receives it
            // through amParts and uses it only in its CASIO_ECB_500 branch.
            IParts amPmParts = null;
            if (ampmDisp != null) {
                amPmParts = (homeHour < 12) ?
                        ampmDisp.getGageForAnimation(
                                DigitalWorldtimeAmpmDisplay.DisplayMode.AM) :
                        ampmDisp.getGageForAnimation(
                                DigitalWorldtimeAmpmDisplay.DisplayMode.PM);
                setPartsClippingSetting(amPmParts, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_IN);
                setPartsColor(amPmParts, PartsColor.BLUE);
                setPartsClippingRate(amPmParts, 0.0f);
                setPartsVisible(amPmParts, true);
            }

            // 世界時計ラベル
            final Label worldLabel = getLabel(LabelType.WORLDTIME_AREA);
            // The world-time label's text and layout are switched to the ALARM entry before it is
            // revealed at rate 0; the label animator then opens it.
            setPartsText(worldLabel, PartsText.ALARM);
            setPartsColor(worldLabel, PartsColor.BLUE);
            setPartsLayout(worldLabel, PartsText.ALARM);
            setPartsClippingRate(worldLabel, 0.0f);
            setPartsVisible(worldLabel, true);

            // 世界時計ガイド
            final Guide worldGuide = getGuide(GuideType.WORLDTIME_AREA);
            setPartsColor(worldGuide, PartsColor.BLUE);
            setPartsClippingRate(worldGuide, 0.0f);
            setPartsVisible(worldGuide, true);

            // 基準時アラーム
            final Area alarmArea = getArea(AreaType.BASETIME_ALARM_FOR_EASE);
            // The base-time alarm 'for ease' area and gage are revealed by the same sweep as the
            // world-time parts, in blue.
            setPartsClippingSetting(alarmArea, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_IN);
            setPartsColor(alarmArea, PartsColor.BLUE);
            setPartsClippingRate(alarmArea, 0.0f);
            setPartsVisible(alarmArea, true);

            final Gage alarmGage = getGage(GageType.BASETIME_ALARM_FOR_EASE);
            setPartsClippingSetting(alarmGage, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_IN);
            setPartsColor(alarmGage, PartsColor.BLUE);
            setPartsClippingRate(alarmGage, 0.0f);
            setPartsVisible(alarmGage, true);

            // Devices other than CASIO_ECB_500 reveal the 24-hour gage, the function alarm area
            // and gage, and the mode and on/off guides and labels through the device-chosen
            // fields. CASIO_ECB_500 instead reveals its two digital combo areas, the top mode and
            // bottom time guides, and the parts under the base-time second hand.
            if (getDeviceType() != GshockplusUtil.DeviceType.CASIO_ECB_500) {

                // ECB-500以外
                final Gage hour24Gage = getGage(GageType.WORLDTIME_HOUR24_FOR_EASE);
                setPartsClippingSetting(hour24Gage, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_IN);
                setPartsColor(hour24Gage, PartsColor.BLUE);
                setPartsClippingRate(hour24Gage, 0.0f);
                setPartsVisible(hour24Gage, true);

                final Area funcArea = getArea(AreaType.FUNCTION_ALARM_FOR_EASE);
                setPartsClippingSetting(funcArea, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_IN);
                setPartsColor(funcArea, PartsColor.BLUE);
                setPartsClippingRate(funcArea, 0.0f);
                setPartsVisible(funcArea, true);

                final Gage funcGage = getGage(GageType.FUNCTION_ALARM_FOR_EASE);
                setPartsClippingSetting(funcGage, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_IN);
                setPartsColor(funcGage, PartsColor.BLUE);
                setPartsClippingRate(funcGage, 0.0f);
                setPartsVisible(funcGage, true);

                // モードガイド
                final Guide funcGuide = getGuide(mAlarmModeGuideType);
                setPartsColor(funcGuide, PartsColor.BLUE);
                setPartsClippingRate(funcGuide, 0.0f);
                setPartsVisible(funcGuide, true);

                // モードラベル
                final Label funcLabel = getLabel(mAlarmModeLabelType);
                setPartsText(funcLabel, PartsText.ALARM);
                setPartsColor(funcLabel, PartsColor.BLUE);
                setPartsLayout(funcLabel, PartsText.ALARM);
                setPartsClippingRate(funcLabel, 0.0f);
                setPartsVisible(funcLabel, true);

                // ON/OFFラベル
                final Label onOffLabel = getLabel(mAlarmOnOffLabelType);
                setPartsText(onOffLabel, PartsText.ALARM);
                setPartsColor(onOffLabel, PartsColor.BLUE);
                setPartsLayout(onOffLabel, PartsText.ALARM);
                setPartsClippingRate(onOffLabel, 0.0f);
                setPartsVisible(onOffLabel, true);

                // ON/OFFガイド
                final Guide onOffGuide = getGuide(mAlarmOnOffGuideType);
                setPartsColor(onOffGuide, PartsColor.BLUE);
                setPartsClippingRate(onOffGuide, 0.0f);
                setPartsVisible(onOffGuide, true);
            } else {

                // ECB-500 デジタルモード表示
                final Area digiModeArea = getArea(AreaType.DIGITAL_COMBO_1_FOR_EASE);
                // The first digital combo area on CASIO_ECB_500 holds the mode display, and it is
                // swept with the other areas.
                setPartsClippingSetting(digiModeArea, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_IN);
                setPartsColor(digiModeArea, PartsColor.BLUE);
                setPartsClippingRate(digiModeArea, 0.0f);
                setPartsVisible(digiModeArea, true);

                final Guide digiModeGuide = getGuide(GuideType.TOP_DIGITAL_MODE);
                setPartsColor(digiModeGuide, PartsColor.BLUE);
                setPartsClippingRate(digiModeGuide, 0.0f);
                setPartsVisible(digiModeGuide, true);

                final Label digiModeLabel = getLabel(LabelType.TOP_DIGITAL_MODE);
                setPartsText(digiModeLabel, PartsText.ALARM);
                setPartsColor(digiModeLabel, PartsColor.BLUE);
                setPartsLayout(digiModeLabel, PartsText.ALARM);
                setPartsClippingRate(digiModeLabel, 0.0f);
                setPartsVisible(digiModeLabel, true);

                // デジタル時刻表示
                final Area digiTimeArea = getArea(AreaType.DIGITAL_COMBO_2_FOR_EASE);
                // The second digital combo area holds the digital time and is swept along with the
                // mode area.
                setPartsClippingSetting(digiTimeArea, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_IN);
                setPartsColor(digiTimeArea, PartsColor.BLUE);
                setPartsClippingRate(digiTimeArea, 0.0f);
                setPartsVisible(digiTimeArea, true);

                final Guide digiTimeGuide = getGuide(GuideType.BOTTOM_DIGITAL_TIME);
                setPartsColor(digiTimeGuide, PartsColor.BLUE);
                setPartsClippingRate(digiTimeGuide, 0.0f);
                setPartsVisible(digiTimeGuide, true);

                // ON/OFFガイド
                final Guide secondGuide = getGuide(GuideType.BASETIME_SECOND_HAND_UNDER);
                setPartsColor(secondGuide, PartsColor.BLUE);
                setPartsClippingRate(secondGuide, 0.0f);
                setPartsVisible(secondGuide, true);

                // ON/OFFラベル
                final Label secondLabel = getLabel(LabelType.BASETIME_SECOND_HAND_UNDER);
                setPartsText(secondLabel, PartsText.ALARM);
                setPartsColor(secondLabel, PartsColor.BLUE);
                setPartsLayout(secondLabel, PartsText.ALARM);
                setPartsClippingRate(secondLabel, 0.0f);
                setPartsVisible(secondLabel, true);
            }

            // エリアゲージアニメーション
            mAreaGageAnimator = ValueAnimator.ofFloat(0.0f, (float) NORMAL_AREAGAGE_ANIMATION_DURATION);
            // Runs from 0 to 340 over 340 ms, so the value divided by 340 is a 0 to 1 rate; for
            // example, 85 gives 0.25. ValueAnimator's default interpolator accelerates and
            // decelerates, so the rate is not linear in time.
            mAreaGageAnimator.setDuration(NORMAL_AREAGAGE_ANIMATION_DURATION);
            // A final copy so the anonymous listener can capture the AM/PM part, which may be
            // null.
            final IParts amParts = amPmParts;
            mAreaGageAnimator.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // Each frame looks the parts up again and gives them one shared rate,
                            // so all swept areas and gages move in step.
                            final float rate = (float) ((Float) animation.getAnimatedValue() / NORMAL_AREAGAGE_ANIMATION_DURATION);
                            setPartsClippingRate(getGage(GageType.WORLDTIME), rate);
                            setPartsClippingRate(getGage(GageType.WORLDTIME_FOR_EASE), rate);
                            setPartsClippingRate(getArea(AreaType.WORLDTIME_FOR_EASE), rate);
                            setPartsClippingRate(getArea(AreaType.BASETIME_ALARM_FOR_EASE), rate);
                            setPartsClippingRate(getGage(GageType.BASETIME_ALARM_FOR_EASE), rate);

                            // The per-device split matches the one used when the parts were
                            // prepared, so each listener only sweeps parts that were made visible
                            // above.
                            if (getDeviceType() != GshockplusUtil.DeviceType.CASIO_ECB_500) {
                                // ECB-500以外の場合
                                setPartsClippingRate(getGage(GageType.WORLDTIME_HOUR24_FOR_EASE), rate);
                                setPartsClippingRate(getArea(AreaType.FUNCTION_ALARM_FOR_EASE), rate);
                                setPartsClippingRate(getGage(GageType.FUNCTION_ALARM_FOR_EASE), rate);
                            } else {
                                // ECB-500の場合はAMPMパーツもアニメーション
                                setPartsClippingRate(amParts, rate);

                                // デジタルモード表示
                                setPartsClippingRate(getArea(AreaType.DIGITAL_COMBO_1_FOR_EASE), rate);

                                // デジタル時刻表示
                                setPartsClippingRate(getArea(AreaType.DIGITAL_COMBO_2_FOR_EASE), rate);
                            }
                        }
                    }
            );
            mAreaGageAnimator.start();

            // ラベルアニメーション
            mLabelAnimator = ValueAnimator.ofFloat(0.0f, (float) NORMAL_LABEL_ANIMATION_DURATION);
            // The label sweep covers the world-time label plus either the mode and on/off labels
            // or, on CASIO_ECB_500, the top mode label and the label under the second hand.
            mLabelAnimator.setDuration(NORMAL_LABEL_ANIMATION_DURATION);
            mLabelAnimator.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {
                        public void onAnimationUpdate(ValueAnimator animation) {
                            final float rate = (float) ((Float) animation.getAnimatedValue() / NORMAL_LABEL_ANIMATION_DURATION);
                            setPartsClippingRate(getLabel(LabelType.WORLDTIME_AREA), rate);
                            if (getDeviceType() != GshockplusUtil.DeviceType.CASIO_ECB_500) {
                                // ECB-500以外の場合
                                setPartsClippingRate(getLabel(mAlarmModeLabelType), rate);
                                setPartsClippingRate(getLabel(mAlarmOnOffLabelType), rate);
                            } else {
                                // ECB-500の場合
                                setPartsClippingRate(getLabel(LabelType.TOP_DIGITAL_MODE), rate);
                                setPartsClippingRate(getLabel(LabelType.BASETIME_SECOND_HAND_UNDER), rate);
                            }
                        }
                    }
            );
            // Waits 290 ms, so labels start near the end of the 340 ms gage sweep and finish at
            // 530 ms.
            mLabelAnimator.setStartDelay(NORMAL_LABEL_ANIMATION_DELAY);
            mLabelAnimator.start();

            // ガイドアニメーション
            mGuideAnimator = ValueAnimator.ofFloat(0.0f, (float) NORMAL_GUIDE_ANIMATION_DURATION);
            // Guides are swept at the same rate from 0 to 1. CASIO_ECB_500 sweeps three guides
            // here and other devices sweep two.
            mGuideAnimator.setDuration(NORMAL_GUIDE_ANIMATION_DURATION);
            mGuideAnimator.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {
                        public void onAnimationUpdate(ValueAnimator animation) {
                            final float rate = (float) ((Float) animation.getAnimatedValue() / NORMAL_GUIDE_ANIMATION_DURATION);
                            setPartsClippingRate(getGuide(GuideType.WORLDTIME_AREA), rate);
                            if (getDeviceType() != GshockplusUtil.DeviceType.CASIO_ECB_500) {
                                // ECB-500以外の場合
                                setPartsClippingRate(getGuide(mAlarmModeGuideType), rate);
                                setPartsClippingRate(getGuide(mAlarmOnOffGuideType), rate);
                            } else {
                                // ECB-500の場合
                                setPartsClippingRate(getGuide(GuideType.TOP_DIGITAL_MODE), rate);
                                setPartsClippingRate(getGuide(GuideType.BOTTOM_DIGITAL_TIME), rate);
                                setPartsClippingRate(getGuide(GuideType.BASETIME_SECOND_HAND_UNDER), rate);
                            }
                        }
                    }
            );
            // Guides start at 150 ms and end at 390 ms, overlapping the end of the gage sweep.
            mGuideAnimator.setStartDelay(NORMAL_GUIDE_ANIMATION_DELAY);
            mGuideAnimator.start();
        }
    };

    // 時刻合わせ時のアラームアニメーション準備
    private void startAlarmTimeAnimation() {

        // 世界時計ゲージ
        final Gage gage = this.getGage(GageType.WORLDTIME);
        // Setup for the time case. The world-time gage is gray and the world-time label red. The
        // AM/PM display is cleared and its home-hour gage hidden. The base-time alarm area and
        // gage are set blue at rate 0 with clipping NONE, and the mode display is fully shown in
        // blue.
        this.setPartsClippingSetting(gage, ClipDirection.IN_TO_OUT, ClipType.NONE);
        this.setPartsColor(gage, PartsColor.GRAY);
        this.setPartsClippingRate(gage, 0.0f);
        this.setPartsVisible(gage, true);

        // 世界時計ラベル切り替え
        final Label worldLabel = this.getLabel(LabelType.WORLDTIME_AREA);
        this.setPartsText(worldLabel, PartsText.ALARM);
        // Red marks the world-time label as part of the changing group; mFadeAnimationAtTime later
        // blends it back to blue.
        this.setPartsColor(worldLabel, PartsColor.RED);
        this.setPartsLayout(worldLabel, PartsText.ALARM);
        this.setPartsClippingRate(worldLabel, 0.0f);
        this.setPartsVisible(worldLabel, true);

        final DigitalWorldtimeAmpmDisplay ampmDisp = getDigitalWorldtimeAmpmDisplay();
        if (ampmDisp != null) {
            // As in the normal case, the AM/PM gage for the home hour is hidden here and shown in
            // red by mTimeAnimation.
            ampmDisp.setPartsColor(PartsColor.CLEAR);
            final int homeHour = mHomeTime.get(Calendar.HOUR_OF_DAY);
            final IParts amPmParts = (homeHour < 12) ?
                    ampmDisp.getGageForAnimation(
                            DigitalWorldtimeAmpmDisplay.DisplayMode.AM) :
                    ampmDisp.getGageForAnimation(
                            DigitalWorldtimeAmpmDisplay.DisplayMode.PM);
            this.setPartsVisible(amPmParts, false);
        }

        // 基準時アラーム表示切り替え
        final Area alarmArea = this.getArea(AreaType.BASETIME_ALARM_FOR_EASE);
        this.setPartsColor(alarmArea, PartsColor.BLUE);
        // NONE with rate 0 keeps these alarm parts fixed, since the time sweep does not touch
        // them.
        this.setPartsClippingSetting(alarmArea, ClipDirection.IN_TO_OUT, ClipType.NONE);
        this.setPartsClippingRate(alarmArea, 0.0f);
        this.setPartsVisible(alarmArea, true);

        final Gage alarmGage = this.getGage(GageType.BASETIME_ALARM_FOR_EASE);
        this.setPartsColor(alarmGage, PartsColor.BLUE);
        this.setPartsClippingSetting(alarmGage, ClipDirection.IN_TO_OUT, ClipType.NONE);
        this.setPartsClippingRate(alarmGage, 0.0f);
        this.setPartsVisible(alarmGage, true);

        // Except on CASIO_ECB_500, the function alarm area and gage are set to rate 1 and the mode
        // and on/off guides and labels to rate 0, all blue.
        if (getDeviceType() != GshockplusUtil.DeviceType.CASIO_ECB_500) {

            // ECB-500以外の場合
            final Area clockArea = this.getArea(AreaType.FUNCTION_ALARM_FOR_EASE);
            this.setPartsClippingSetting(clockArea, ClipDirection.IN_TO_OUT, ClipType.NONE);
            this.setPartsColor(clockArea, PartsColor.BLUE);
            this.setPartsClippingRate(clockArea, 1.0f);
            this.setPartsVisible(clockArea, true);

            final Gage clockGage = this.getGage(GageType.FUNCTION_ALARM_FOR_EASE);
            this.setPartsClippingSetting(clockGage, ClipDirection.IN_TO_OUT, ClipType.NONE);
            this.setPartsColor(clockGage, PartsColor.BLUE);
            this.setPartsClippingRate(clockGage, 1.0f);
            this.setPartsVisible(clockGage, true);

            // モード表示
            final Label label1 = this.getLabel(mAlarmModeLabelType);
            this.setPartsText(label1, PartsText.ALARM);
            this.setPartsColor(label1, PartsColor.BLUE);
            this.setPartsLayout(label1, PartsText.ALARM);
            this.setPartsClippingRate(label1, 0.0f);
            this.setPartsVisible(label1, true);

            final Guide guide1 = this.getGuide(mAlarmModeGuideType);
            this.setPartsColor(guide1, PartsColor.BLUE);
            this.setPartsClippingRate(guide1, 0.0f);
            this.setPartsVisible(guide1, true);

            // ON/OFF表示
            final Label label2 = this.getLabel(mAlarmOnOffLabelType);
            this.setPartsText(label2, PartsText.ALARM);
            this.setPartsColor(label2, PartsColor.BLUE);
            this.setPartsLayout(label2, PartsText.ALARM);
            this.setPartsClippingRate(label2, 0.0f);
            this.setPartsVisible(label2, true);

            final Guide guide2 = this.getGuide(mAlarmOnOffGuideType);
            this.setPartsColor(guide2, PartsColor.BLUE);
            this.setPartsClippingRate(guide2, 0.0f);
            this.setPartsVisible(guide2, true);
        } else {

            // モード表示
            final Area dimiArea = this.getArea(AreaType.DIGITAL_COMBO_1_FOR_EASE);
            // On CASIO_ECB_500 the mode area keeps rate 0 with clipping NONE, and its guide and
            // label are shown blue.
            this.setPartsClippingSetting(dimiArea, ClipDirection.IN_TO_OUT, ClipType.NONE);
            this.setPartsColor(dimiArea, PartsColor.BLUE);
            this.setPartsClippingRate(dimiArea, 0.0f);
            this.setPartsVisible(dimiArea, true);

            final Guide digiModeGuide = this.getGuide(GuideType.TOP_DIGITAL_MODE);
            this.setPartsColor(digiModeGuide, PartsColor.BLUE);
            this.setPartsClippingRate(digiModeGuide, 0.0f);
            this.setPartsVisible(digiModeGuide, true);

            final Label label1 = this.getLabel(LabelType.TOP_DIGITAL_MODE);
            this.setPartsText(label1, PartsText.ALARM);
            this.setPartsColor(label1, PartsColor.BLUE);
            this.setPartsLayout(label1, PartsText.ALARM);
            this.setPartsClippingRate(label1, 0.0f);
            this.setPartsVisible(label1, true);

            // デジタル時刻表示非表示
            final Area guideArea = this.getArea(AreaType.DIGITAL_COMBO_2_FOR_EASE);
            // The digital time area starts hidden, red, with ClipType.FULL. mTimeAnimation later
            // switches it to PARTIAL_IN and makes it visible before sweeping it.
            this.setPartsClippingSetting(guideArea, ClipDirection.IN_TO_OUT, ClipType.FULL);
            this.setPartsColor(guideArea, PartsColor.RED);
            this.setPartsClippingRate(guideArea, 0.0f);
            this.setPartsVisible(guideArea, false);

            // ON/OFFガイド
            final Guide fGuide = this.getGuide(GuideType.BASETIME_SECOND_HAND_UNDER);
            this.setPartsColor(fGuide, PartsColor.BLUE);
            this.setPartsClippingRate(fGuide, 0.0f);
            this.setPartsVisible(fGuide, true);

            // ON/OFFラベル
            final Label timerLabel = this.getLabel(LabelType.BASETIME_SECOND_HAND_UNDER);
            this.setPartsText(timerLabel, PartsText.ALARM);
            this.setPartsColor(timerLabel, PartsColor.BLUE);
            this.setPartsLayout(timerLabel, PartsText.ALARM);
            this.setPartsClippingRate(timerLabel, 0.0f);
            this.setPartsVisible(timerLabel, true);
        }

        // mTimeAnimation runs 360 ms later.
        mHandler.postDelayed(mTimeAnimation, TIME_ANIMATION_DELAY);
    }

    // 時刻合わせ時のアラームアニメーション
    private final Runnable mTimeAnimation = new Runnable() {
        @Override
        public void run() {
            // The world-time 'for ease' area and gage, the home-hour AM/PM gage and the world-time
            // guide are turned red at rate 0 with PARTIAL_IN. These are the parts the two
            // animators below sweep.
            final Area worldtimeForEaseArea = getArea(AreaType.WORLDTIME_FOR_EASE);
            setPartsClippingSetting(worldtimeForEaseArea, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_IN);
            setPartsColor(worldtimeForEaseArea, PartsColor.RED);
            setPartsClippingRate(worldtimeForEaseArea, 0.0f);
            setPartsVisible(worldtimeForEaseArea, true);

            final Gage worldtimeForEaseGage = getGage(GageType.WORLDTIME_FOR_EASE);
            setPartsClippingSetting(worldtimeForEaseGage, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_IN);
            setPartsColor(worldtimeForEaseGage, PartsColor.RED);
            setPartsClippingRate(worldtimeForEaseGage, 0.0f);
            setPartsVisible(worldtimeForEaseGage, true);

            // The gray world-time gage uses PARTIAL_OUT at rate 0, the same setup as in the both
            // case.
            final Gage worldtimeGage = getGage(GageType.WORLDTIME);
            setPartsClippingSetting(worldtimeGage, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_OUT);
            setPartsColor(worldtimeGage, PartsColor.GRAY);
            setPartsClippingRate(worldtimeGage, 0.0f);
            setPartsVisible(worldtimeGage, true);

            // デジタルAM/PM表示
            final DigitalWorldtimeAmpmDisplay ampmDisp = getDigitalWorldtimeAmpmDisplay();
            // The hour comes from the ticker's calendar, so the AM/PM choice follows home time,
            // not the alarm's hour.
            final int homeHour = mHomeTime.get(Calendar.HOUR_OF_DAY);
            IParts amPmParts = null;
            if (ampmDisp != null) {
                amPmParts = (homeHour < 12) ?
                        ampmDisp.getGageForAnimation(
                                DigitalWorldtimeAmpmDisplay.DisplayMode.AM) :
                        ampmDisp.getGageForAnimation(
                                DigitalWorldtimeAmpmDisplay.DisplayMode.PM);
                setPartsClippingSetting(amPmParts, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_IN);
                setPartsColor(amPmParts, PartsColor.RED);
                setPartsClippingRate(amPmParts, 0.0f);
                setPartsVisible(amPmParts, true);
            }

            final Guide worldGuide = getGuide(GuideType.WORLDTIME_AREA);
            setPartsColor(worldGuide, PartsColor.RED);
            setPartsClippingRate(worldGuide, 0.0f);
            setPartsVisible(worldGuide, true);

            // Only the extra parts differ by device: other devices add the red 24-hour gage, and
            // CASIO_ECB_500 adds the red digital time area and bottom time guide.
            if (getDeviceType() != GshockplusUtil.DeviceType.CASIO_ECB_500) {
                final Gage hour24Gage = getGage(GageType.WORLDTIME_HOUR24_FOR_EASE);
                setPartsClippingSetting(hour24Gage, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_IN);
                setPartsColor(hour24Gage, PartsColor.RED);
                setPartsClippingRate(hour24Gage, 0.0f);
                setPartsVisible(hour24Gage, true);
            } else {
                final Area timeArea = getArea(AreaType.DIGITAL_COMBO_2_FOR_EASE);
                setPartsClippingSetting(timeArea, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_IN);
                setPartsColor(timeArea, PartsColor.RED);
                setPartsClippingRate(timeArea, 0.0f);
                setPartsVisible(timeArea, true);

                final Guide timeGuide = getGuide(GuideType.BOTTOM_DIGITAL_TIME);
                setPartsColor(timeGuide, PartsColor.RED);
                setPartsClippingRate(timeGuide, 0.0f);
                setPartsVisible(timeGuide, true);
            }

            // エリアゲージアニメーション
            mAreaGageAnimator = ValueAnimator.ofFloat(0.0f, (float) TIME_AREAGAGE_ANIMATION_DURATION);
            // Sweeps for 340 ms after a 100 ms delay, with rate equal to the value divided by 340;
            // for example, 170 gives 0.5. Other devices also sweep the 24-hour gage, while
            // CASIO_ECB_500 sweeps the AM/PM part and the digital time area.
            mAreaGageAnimator.setDuration(TIME_AREAGAGE_ANIMATION_DURATION);
            // A final copy for the listener. It may be null when there is no AM/PM display, and it
            // is used only in the CASIO_ECB_500 branch.
            final IParts timeAmParts = amPmParts;
            mAreaGageAnimator.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {
                        public void onAnimationUpdate(ValueAnimator animation) {
                            final float rate = (float) ((Float) animation.getAnimatedValue() / TIME_AREAGAGE_ANIMATION_DURATION);
                            setPartsClippingRate(getGage(GageType.WORLDTIME), rate);
                            setPartsClippingRate(getGage(GageType.WORLDTIME_FOR_EASE), rate);
                            setPartsClippingRate(getArea(AreaType.WORLDTIME_FOR_EASE), rate);

                            if (getDeviceType() != GshockplusUtil.DeviceType.CASIO_ECB_500) {
                                // ECB-500以外の場合
                                setPartsClippingRate(getGage(GageType.WORLDTIME_HOUR24_FOR_EASE), rate);
                            } else {
                                // ECB-500の場合
                                setPartsClippingRate(timeAmParts, rate);
                                setPartsClippingRate(getArea(AreaType.DIGITAL_COMBO_2_FOR_EASE), rate);
                            }
                        }
                    }
            );
            // 完了後にフェードアニメーション開始
            mAreaGageAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Chains the cross-fade 350 ms after the sweep ends. Because cancel also
                    // reaches this callback, stopAnimation removes the post after cancelling the
                    // animator.
                    mHandler.postDelayed(mFadeAnimationAtTime, TIME_FADE_ANIMATION_DELAY);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            // The 100 ms delay lets the guide sweep below, which has no delay, lead the area
            // sweep.
            mAreaGageAnimator.setStartDelay(TIME_AREAGAGE_ANIMATION_DELAY);
            mAreaGageAnimator.start();

            // ガイドアニメーション
            mGuideAnimator = ValueAnimator.ofFloat(0.0f, (float) TIME_GUIDE_ANIMATION_DURATION);
            // Only the world-time guide is swept, plus the bottom time guide on CASIO_ECB_500. The
            // time case has no label animator; its labels stay as prepared.
            mGuideAnimator.setDuration(TIME_GUIDE_ANIMATION_DURATION);
            mGuideAnimator.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {
                        public void onAnimationUpdate(ValueAnimator animation) {
                            final float rate = (float) ((Float) animation.getAnimatedValue() / TIME_GUIDE_ANIMATION_DURATION);
                            setPartsClippingRate(getGuide(GuideType.WORLDTIME_AREA), rate);

                            if (getDeviceType() == GshockplusUtil.DeviceType.CASIO_ECB_500) {
                                // ECB-500の場合
                                setPartsClippingRate(getGuide(GuideType.BOTTOM_DIGITAL_TIME), rate);
                            }
                        }
                    }
            );
            mGuideAnimator.start();
        }
    };

    // ON/OFF設定時のアラームアニメーション準備
    private void startAlarmOnOffAnimation() {

        // 世界時計エリア
        final Area worldtimeForEaseArea = this.getArea(AreaType.WORLDTIME_FOR_EASE);
        // Setup for the on/off case. The world-time 'for ease' area and gage are fixed in blue at
        // rate 0 with clipping NONE, because the on/off sweep leaves them alone.
        this.setPartsClippingSetting(worldtimeForEaseArea, ClipDirection.IN_TO_OUT, ClipType.NONE);
        this.setPartsColor(worldtimeForEaseArea, PartsColor.BLUE);
        this.setPartsClippingRate(worldtimeForEaseArea, 0.0f);
        this.setPartsVisible(worldtimeForEaseArea, true);

        final Gage worldtimeHourForEaseHandGage = this.getGage(GageType.WORLDTIME_FOR_EASE);
        this.setPartsClippingSetting(worldtimeHourForEaseHandGage, ClipDirection.IN_TO_OUT, ClipType.NONE);
        this.setPartsColor(worldtimeHourForEaseHandGage, PartsColor.BLUE);
        this.setPartsClippingRate(worldtimeHourForEaseHandGage, 0.0f);
        this.setPartsVisible(worldtimeHourForEaseHandGage, true);

        // 世界時計ゲージを非表示
        final Gage worldtimeGage = this.getGage(GageType.WORLDTIME);
        this.setPartsClippingSetting(worldtimeGage, ClipDirection.IN_TO_OUT, ClipType.NONE);
        this.setPartsColor(worldtimeGage, PartsColor.BLUE);
        this.setPartsClippingRate(worldtimeGage, 0.0f);
        this.setPartsVisible(worldtimeGage, true);

        // The same gage is fetched again, and these calls override the ones above. It ends gray,
        // ClipType.FULL and hidden, and that is the state in force when the Runnable runs.
        final Gage worldtimeGage2 = this.getGage(GageType.WORLDTIME);
        this.setPartsClippingSetting(worldtimeGage2, ClipDirection.IN_TO_OUT, ClipType.FULL);
        this.setPartsColor(worldtimeGage2, PartsColor.GRAY);
        this.setPartsVisible(worldtimeGage2, false);

        // デジタル表記
        final DigitalWorldtimeAmpmDisplay ampmDisp =
                this.getDigitalWorldtimeAmpmDisplay();
        // The home hour picks the AM or PM gage as in the other cases. Here, though, the gage is
        // shown blue at rate 0 instead of being hidden, since on/off does not change the time.
        final int b_hour = mHomeTime.get(Calendar.HOUR_OF_DAY);
        if (ampmDisp != null) {
            final DigitalWorldtimeAmpmDisplay.DisplayMode mode =
                    (b_hour < 12) ?
                            DigitalWorldtimeAmpmDisplay.DisplayMode.AM :
                            DigitalWorldtimeAmpmDisplay.DisplayMode.PM;
            final Gage gage = ampmDisp.getGageForAnimation(mode);
            this.setPartsClippingSetting(gage, ClipDirection.IN_TO_OUT, ClipType.NONE);
            this.setPartsColor(gage, PartsColor.BLUE);
            this.setPartsVisible(gage, true);
            this.setPartsClippingRate(gage, 0.0f);
        }

        // 世界時計表示切り替え
        final Label label = this.getLabel(LabelType.WORLDTIME_AREA);
        this.setPartsText(label, PartsText.ALARM);
        this.setPartsColor(label, PartsColor.BLUE);
        this.setPartsLayout(label, PartsText.ALARM);
        this.setPartsClippingRate(label, 0.0f);
        this.setPartsVisible(label, true);

        final Guide wguide = this.getGuide(GuideType.WORLDTIME_AREA);
        this.setPartsColor(wguide, PartsColor.BLUE);
        this.setPartsClippingRate(wguide, 0.0f);
        this.setPartsVisible(wguide, true);

        // Except on CASIO_ECB_500, the 24-hour gage and the function alarm area and gage are set
        // to rate 1 with clipping NONE, so they stay as they are.
        if (getDeviceType() != GshockplusUtil.DeviceType.CASIO_ECB_500) {
            final Gage hour24Gage = this.getGage(GageType.WORLDTIME_HOUR24_FOR_EASE);
            this.setPartsClippingSetting(hour24Gage, ClipDirection.IN_TO_OUT, ClipType.NONE);
            this.setPartsColor(hour24Gage, PartsColor.BLUE);
            this.setPartsClippingRate(hour24Gage, 1.0f);
            this.setPartsVisible(hour24Gage, true);

            final Area hour24Area = this.getArea(AreaType.FUNCTION_ALARM_FOR_EASE);
            this.setPartsClippingSetting(hour24Area, ClipDirection.IN_TO_OUT, ClipType.NONE);
            this.setPartsColor(hour24Area, PartsColor.BLUE);
            this.setPartsClippingRate(hour24Area, 1.0f);
            this.setPartsVisible(hour24Area, true);

            final Gage gage = this.getGage(GageType.FUNCTION_ALARM_FOR_EASE);
            this.setPartsClippingSetting(gage, ClipDirection.IN_TO_OUT, ClipType.NONE);
            this.setPartsColor(gage, PartsColor.BLUE);
            this.setPartsClippingRate(gage, 1.0f);
            this.setPartsVisible(gage, true);

            // モードガイド
            final Guide funcGuide = this.getGuide(mAlarmModeGuideType);
            this.setPartsColor(funcGuide, PartsColor.BLUE);
            this.setPartsClippingRate(funcGuide, 0.0f);
            this.setPartsVisible(funcGuide, true);

            // モード表示
            final Label funcLabel = this.getLabel(mAlarmModeLabelType);
            this.setPartsText(funcLabel, PartsText.ALARM);
            this.setPartsColor(funcLabel, PartsColor.BLUE);
            this.setPartsLayout(funcLabel, PartsText.ALARM);
            this.setPartsClippingRate(funcLabel, 0.0f);
            this.setPartsVisible(funcLabel, true);

            // ON/OFF表示
            final Label onOffLabel = this.getLabel(mAlarmOnOffLabelType);
            // Only the on/off label is red; the mode label stays blue, because in this case only
            // the on/off state changes.
            this.setPartsText(onOffLabel, PartsText.ALARM);
            this.setPartsColor(onOffLabel, PartsColor.RED);
            this.setPartsLayout(onOffLabel, PartsText.ALARM);
            this.setPartsClippingRate(onOffLabel, 0.0f);
            this.setPartsVisible(onOffLabel, true);
        } else {

            // ECB-500 ON/OFF表示
            final Label secondLabel = this.getLabel(LabelType.BASETIME_SECOND_HAND_UNDER);
            // On CASIO_ECB_500 the label under the base-time second hand is the on/off label, so
            // it is the one turned red.
            this.setPartsText(secondLabel, PartsText.ALARM);
            this.setPartsColor(secondLabel, PartsColor.RED);
            this.setPartsLayout(secondLabel, PartsText.ALARM);
            this.setPartsClippingRate(secondLabel, 0.0f);
            this.setPartsVisible(secondLabel, true);

            // デジタルモード表示
            final Area modeArea = this.getArea(AreaType.DIGITAL_COMBO_1_FOR_EASE);
            // Both digital combo areas are set to rate 1 with clipping NONE, so they stay steady
            // during the on/off sweep.
            this.setPartsClippingSetting(modeArea, ClipDirection.IN_TO_OUT, ClipType.NONE);
            this.setPartsColor(modeArea, PartsColor.BLUE);
            this.setPartsVisible(modeArea, true);
            this.setPartsClippingRate(modeArea, 1.0f);

            final Guide modeGuide = this.getGuide(GuideType.TOP_DIGITAL_MODE);
            this.setPartsColor(modeGuide, PartsColor.BLUE);
            this.setPartsClippingRate(modeGuide, 0.0f);
            this.setPartsVisible(modeGuide, true);

            final Label modeLabel = this.getLabel(LabelType.TOP_DIGITAL_MODE);
            this.setPartsText(modeLabel, PartsText.ALARM);
            this.setPartsColor(modeLabel, PartsColor.BLUE);
            this.setPartsLayout(modeLabel, PartsText.ALARM);
            this.setPartsClippingRate(modeLabel, 0.0f);
            this.setPartsVisible(modeLabel, true);

            // デジタル時刻表示
            final Area timeArea = this.getArea(AreaType.DIGITAL_COMBO_2_FOR_EASE);
            this.setPartsClippingSetting(timeArea, ClipDirection.IN_TO_OUT, ClipType.NONE);
            this.setPartsColor(timeArea, PartsColor.BLUE);
            this.setPartsVisible(timeArea, true);
            this.setPartsClippingRate(timeArea, 1.0f);

            final Guide timeGuide = this.getGuide(GuideType.BOTTOM_DIGITAL_TIME);
            this.setPartsColor(timeGuide, PartsColor.BLUE);
            this.setPartsClippingRate(timeGuide, 0.0f);
            this.setPartsVisible(timeGuide, true);
        }

        // mOnOffAnimation runs 360 ms later.
        mHandler.postDelayed(mOnOffAnimation, ONOFF_ANIMATION_DELAY);
    }

    // ON/OFF設定時のアラームアニメーション
    private final Runnable mOnOffAnimation = new Runnable() {
        @Override
        public void run() {
            // Only the base-time alarm 'for ease' area and gage and the on/off guide are swept in
            // this case. All are turned red at rate 0 with PARTIAL_IN.
            final Area alarmArea = getArea(AreaType.BASETIME_ALARM_FOR_EASE);
            setPartsClippingSetting(alarmArea, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_IN);
            setPartsColor(alarmArea, PartsColor.RED);
            setPartsClippingRate(alarmArea, 0.0f);
            setPartsVisible(alarmArea, true);

            final Gage alarmGage = getGage(GageType.BASETIME_ALARM_FOR_EASE);
            setPartsClippingSetting(alarmGage, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_IN);
            setPartsColor(alarmGage, PartsColor.RED);
            setPartsClippingRate(alarmGage, 0.0f);
            setPartsVisible(alarmGage, true);

            // The device picks the on/off guide, either through mAlarmOnOffGuideType or the fixed
            // guide under the second hand.
            if (getDeviceType() != GshockplusUtil.DeviceType.CASIO_ECB_500) {
                final Guide onOffGuide = getGuide(mAlarmOnOffGuideType);
                setPartsColor(onOffGuide, PartsColor.RED);
                setPartsClippingRate(onOffGuide, 0.0f);
                setPartsVisible(onOffGuide, true);
            } else {
                final Guide secondGuide = getGuide(GuideType.BASETIME_SECOND_HAND_UNDER);
                setPartsColor(secondGuide, PartsColor.RED);
                setPartsClippingRate(secondGuide, 0.0f);
                setPartsVisible(secondGuide, true);
            }

            // エリアゲージアニメーション
            mAreaGageAnimator = ValueAnimator.ofFloat(0.0f, (float) ONOFF_AREAGAGE_ANIMATION_DURATION);
            // Sweeps the alarm area and gage over 300 ms, with rate equal to the value divided by
            // 300; for example, 75 gives 0.25.
            mAreaGageAnimator.setDuration(ONOFF_AREAGAGE_ANIMATION_DURATION);
            mAreaGageAnimator.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {
                        public void onAnimationUpdate(ValueAnimator animation) {
                            final float rate = (float) ((Float) animation.getAnimatedValue() / ONOFF_AREAGAGE_ANIMATION_DURATION);
                            setPartsClippingRate(getArea(AreaType.BASETIME_ALARM_FOR_EASE), rate);
                            setPartsClippingRate(getGage(GageType.BASETIME_ALARM_FOR_EASE), rate);
                        }
                    }
            );
            mAreaGageAnimator.setStartDelay(50L);
            // 完了後にフェードアニメーション開始
            mAreaGageAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // 350 ms after the sweep ends, mFadeAnimationAtOnOff cross-fades the alarm
                    // parts and blends the on/off guide and label from red to blue.
                    mHandler.postDelayed(mFadeAnimationAtOnOff, ONOFF_FADE_ANIMATION_DELAY);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            // This 100 ms delay is the last value set before start, so it is the one the animator
            // uses.
            mAreaGageAnimator.setStartDelay(ONOFF_AREAGAGE_ANIMATION_DELAY);
            mAreaGageAnimator.start();

            // ガイドアニメーション
            mGuideAnimator = ValueAnimator.ofFloat(0.0f, (float) ONOFF_GUIDE_ANIMATION_DURATION);
            // The guide sweep has no delay and lasts 240 ms; it runs only on the on/off guide for
            // the device.
            mGuideAnimator.setDuration(ONOFF_GUIDE_ANIMATION_DURATION);
            mGuideAnimator.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {
                        public void onAnimationUpdate(ValueAnimator animation) {
                            final float rate = (float) ((Float) animation.getAnimatedValue() / ONOFF_GUIDE_ANIMATION_DURATION);

                            if (getDeviceType() != GshockplusUtil.DeviceType.CASIO_ECB_500) {
                                setPartsClippingRate(getGuide(mAlarmOnOffGuideType), rate);
                            } else {
                                // CASIO_ECB_500の場合
                                setPartsClippingRate(getGuide(GuideType.BASETIME_SECOND_HAND_UNDER), rate); // ON/OFF表記
                            }
                        }
                    }
            );
            mGuideAnimator.start();
        }
    };

    // 両方設定時のアラームアニメーション準備
    private void startAlarmBothAnimation() {
        // 世界時計ゲージ
        final Gage gage = this.getGage(GageType.WORLDTIME);
        // Setup for the both case. It follows the time case for the gray world-time gage, the red
        // world-time label and the hidden home-hour AM/PM gage, and the on/off case for the red
        // on/off label. The base-time alarm parts are left to mBothAnimation, which sets them
        // itself.
        this.setPartsClippingSetting(gage, ClipDirection.IN_TO_OUT, ClipType.NONE);
        this.setPartsColor(gage, PartsColor.GRAY);
        this.setPartsVisible(gage, true);
        this.setPartsClippingRate(gage, 0.0f);

        // 世界時計ラベル
        final Label worldLabel = this.getLabel(LabelType.WORLDTIME_AREA);
        this.setPartsText(worldLabel, PartsText.ALARM);
        this.setPartsColor(worldLabel, PartsColor.RED);
        this.setPartsLayout(worldLabel, PartsText.ALARM);
        this.setPartsClippingRate(worldLabel, 0.0f);
        this.setPartsVisible(worldLabel, true);

        final DigitalWorldtimeAmpmDisplay ampmDisp = getDigitalWorldtimeAmpmDisplay();
        if (ampmDisp != null) {
            ampmDisp.setPartsColor(PartsColor.CLEAR);
            final int homeHour = mHomeTime.get(Calendar.HOUR_OF_DAY);
            final IParts amPmParts = (homeHour < 12) ?
                    ampmDisp.getGageForAnimation(
                            DigitalWorldtimeAmpmDisplay.DisplayMode.AM) :
                    ampmDisp.getGageForAnimation(
                            DigitalWorldtimeAmpmDisplay.DisplayMode.PM);
            this.setPartsVisible(amPmParts, false);
        }

        // Except on CASIO_ECB_500, the function alarm area and gage stay fixed at rate 0 with
        // clipping NONE, and the mode label and guide stay blue.
        if (getDeviceType() != GshockplusUtil.DeviceType.CASIO_ECB_500) {
            final Area funcArea = this.getArea(AreaType.FUNCTION_ALARM_FOR_EASE);
            this.setPartsClippingSetting(funcArea, ClipDirection.IN_TO_OUT, ClipType.NONE);
            this.setPartsColor(funcArea, PartsColor.BLUE);
            this.setPartsClippingRate(funcArea, 0.0f);
            this.setPartsVisible(funcArea, true);

            final Gage funcGage = this.getGage(GageType.FUNCTION_ALARM_FOR_EASE);
            this.setPartsClippingSetting(funcGage, ClipDirection.IN_TO_OUT, ClipType.NONE);
            this.setPartsColor(funcGage, PartsColor.BLUE);
            this.setPartsClippingRate(funcGage, 0.0f);
            this.setPartsVisible(funcGage, true);

            // モード表示
            final Label funcLabel = this.getLabel(mAlarmModeLabelType);
            this.setPartsText(funcLabel, PartsText.ALARM);
            this.setPartsColor(funcLabel, PartsColor.BLUE);
            this.setPartsLayout(funcLabel, PartsText.ALARM);
            this.setPartsClippingRate(funcLabel, 0.0f);
            this.setPartsVisible(funcLabel, true);

            final Guide funcGuide = this.getGuide(mAlarmModeGuideType);
            this.setPartsColor(funcGuide, PartsColor.BLUE);
            this.setPartsClippingRate(funcGuide, 0.0f);
            this.setPartsVisible(funcGuide, true);

            // ON/OFF表示
            final Label onOffLabel = this.getLabel(mAlarmOnOffLabelType);
            this.setPartsText(onOffLabel, PartsText.ALARM);
            this.setPartsColor(onOffLabel, PartsColor.RED);
            this.setPartsLayout(onOffLabel, PartsText.ALARM);
            this.setPartsClippingRate(onOffLabel, 0.0f);
            this.setPartsVisible(onOffLabel, true);
        } else {
            // ON/OFF表示
            final Label secondLabel = this.getLabel(LabelType.BASETIME_SECOND_HAND_UNDER);
            this.setPartsText(secondLabel, PartsText.ALARM);
            this.setPartsColor(secondLabel, PartsColor.RED);
            this.setPartsLayout(secondLabel, PartsText.ALARM);
            this.setPartsClippingRate(secondLabel, 0.0f);
            this.setPartsVisible(secondLabel, true);

            // デジタルモード表示
            final Area modeArea = this.getArea(AreaType.DIGITAL_COMBO_1_FOR_EASE);
            this.setPartsClippingSetting(modeArea, ClipDirection.IN_TO_OUT, ClipType.NONE);
            this.setPartsColor(modeArea, PartsColor.BLUE);
            this.setPartsVisible(modeArea, true);
            // As in the on/off case, the CASIO_ECB_500 mode area is fixed at rate 1; its digital
            // time area is left for mBothAnimation to set red.
            this.setPartsClippingRate(modeArea, 1.0f);

            final Guide modeGuide = this.getGuide(GuideType.TOP_DIGITAL_MODE);
            this.setPartsColor(modeGuide, PartsColor.BLUE);
            this.setPartsClippingRate(modeGuide, 0.0f);
            this.setPartsVisible(modeGuide, true);

            final Label modeLabel = this.getLabel(LabelType.TOP_DIGITAL_MODE);
            this.setPartsText(modeLabel, PartsText.ALARM);
            this.setPartsColor(modeLabel, PartsColor.BLUE);
            this.setPartsLayout(modeLabel, PartsText.ALARM);
            this.setPartsClippingRate(modeLabel, 0.0f);
            this.setPartsVisible(modeLabel, true);
        }

        // mBothAnimation runs 360 ms later.
        mHandler.postDelayed(mBothAnimation, BOTH_ANIMATION_DELAY);
    }

    // 両方設定時のアラームアニメーション
    private final Runnable mBothAnimation = new Runnable() {
        @Override
        public void run() {
            // 世界時計エリア
            final Area worldtimeForEaseArea = getArea(AreaType.WORLDTIME_FOR_EASE);
            // Joins the time and on/off Runnables. The world-time and base-time alarm 'for ease'
            // parts and the world-time guide become red with PARTIAL_IN at rate 0, and the
            // world-time gage is set gray with PARTIAL_OUT.
            setPartsClippingSetting(worldtimeForEaseArea, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_IN);
            setPartsColor(worldtimeForEaseArea, PartsColor.RED);
            setPartsClippingRate(worldtimeForEaseArea, 0.0f);
            setPartsVisible(worldtimeForEaseArea, true);

            // 世界時計ゲージ
            final Gage worldtimeHourForEaseHandGage = getGage(GageType.WORLDTIME_FOR_EASE);
            setPartsClippingSetting(worldtimeHourForEaseHandGage, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_IN);
            setPartsColor(worldtimeHourForEaseHandGage, PartsColor.RED);
            setPartsClippingRate(worldtimeHourForEaseHandGage, 0.0f);
            setPartsVisible(worldtimeHourForEaseHandGage, true);

            final Gage worldtimeGage = getGage(GageType.WORLDTIME);
            setPartsClippingSetting(worldtimeGage, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_OUT);
            setPartsColor(worldtimeGage, PartsColor.GRAY);
            setPartsClippingRate(worldtimeGage, 0.0f);
            setPartsVisible(worldtimeGage, true);

            // デジタル表記
            final DigitalWorldtimeAmpmDisplay ampmDisp =
                    getDigitalWorldtimeAmpmDisplay();
            // Stays null when there is no AM/PM display; the listener below uses it only in the
            // CASIO_ECB_500 branch.
            IParts amPmParts = null;
            final int homeHour = mHomeTime.get(Calendar.HOUR_OF_DAY);
            if (ampmDisp != null) {
                final DigitalWorldtimeAmpmDisplay.DisplayMode mode =
                        (homeHour < 12) ?
                                DigitalWorldtimeAmpmDisplay.DisplayMode.AM :
                                DigitalWorldtimeAmpmDisplay.DisplayMode.PM;
                amPmParts = ampmDisp.getGageForAnimation(mode);
                setPartsClippingSetting(amPmParts, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_IN);
                setPartsColor(amPmParts, PartsColor.RED);
                setPartsVisible(amPmParts, true);
                setPartsClippingRate(amPmParts, 0.0f);
            }

            // 世界時計ガイド
            final Guide guide1 = getGuide(GuideType.WORLDTIME_AREA);
            setPartsColor(guide1, PartsColor.RED);
            setPartsClippingRate(guide1, 0.0f);
            setPartsVisible(guide1, true);

            // The base-time alarm parts join the same sweep here, unlike in the time case, because
            // the on/off state changes as well.
            final Area alarmArea = getArea(AreaType.BASETIME_ALARM_FOR_EASE);
            setPartsClippingSetting(alarmArea, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_IN);
            setPartsColor(alarmArea, PartsColor.RED);
            setPartsClippingRate(alarmArea, 0.0f);
            setPartsVisible(alarmArea, true);

            final Gage alarmGage = getGage(GageType.BASETIME_ALARM_FOR_EASE);
            setPartsClippingSetting(alarmGage, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_IN);
            setPartsColor(alarmGage, PartsColor.RED);
            setPartsClippingRate(alarmGage, 0.0f);
            setPartsVisible(alarmGage, true);

            if (getDeviceType() != GshockplusUtil.DeviceType.CASIO_ECB_500) {
                final Gage hour24Gage = getGage(GageType.WORLDTIME_HOUR24_FOR_EASE);
                setPartsClippingSetting(hour24Gage, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_IN);
                setPartsColor(hour24Gage, PartsColor.RED);
                setPartsClippingRate(hour24Gage, 0.0f);
                setPartsVisible(hour24Gage, true);

                // The guide fetched here is the on/off guide through mAlarmOnOffGuideType, and it
                // is turned red for the guide sweep.
                final Guide funcGuide = getGuide(mAlarmOnOffGuideType);
                setPartsColor(funcGuide, PartsColor.RED);
                setPartsClippingRate(funcGuide, 0.0f);
                setPartsVisible(funcGuide, true);
            } else {
                final Guide guide3 = getGuide(GuideType.BASETIME_SECOND_HAND_UNDER);
                setPartsColor(guide3, PartsColor.RED);
                setPartsClippingRate(guide3, 0.0f);
                setPartsVisible(guide3, true);

                // CASIO_ECB_500 adds the red digital time area and bottom time guide, matching the
                // time case.
                final Area timeArea = getArea(AreaType.DIGITAL_COMBO_2_FOR_EASE);
                setPartsClippingSetting(timeArea, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_IN);
                setPartsColor(timeArea, PartsColor.RED);
                setPartsClippingRate(timeArea, 0.0f);
                setPartsVisible(timeArea, true);

                final Guide timeGuide = getGuide(GuideType.BOTTOM_DIGITAL_TIME);
                setPartsColor(timeGuide, PartsColor.RED);
                setPartsClippingRate(timeGuide, 0.0f);
                setPartsVisible(timeGuide, true);
            }

            // エリアゲージアニメーション
            mAreaGageAnimator = ValueAnimator.ofFloat(0.0f, (float) BOTH_AREAGAGE_ANIMATION_DURATION);
            // One 340 ms sweep covers both groups. The world-time and base-time alarm parts move
            // together, with the 24-hour gage on other devices, or the digital time area and AM/PM
            // part on CASIO_ECB_500.
            mAreaGageAnimator.setDuration(BOTH_AREAGAGE_ANIMATION_DURATION);
            final IParts bothAmParts = amPmParts;
            mAreaGageAnimator.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {
                        public void onAnimationUpdate(ValueAnimator animation) {
                            final float rate = (float) ((Float) animation.getAnimatedValue() / BOTH_AREAGAGE_ANIMATION_DURATION);
                            setPartsClippingRate(getGage(GageType.WORLDTIME), rate);
                            setPartsClippingRate(getGage(GageType.WORLDTIME_FOR_EASE), rate);
                            setPartsClippingRate(getArea(AreaType.WORLDTIME_FOR_EASE), rate);
                            setPartsClippingRate(getArea(AreaType.BASETIME_ALARM_FOR_EASE), rate);
                            setPartsClippingRate(getGage(GageType.BASETIME_ALARM_FOR_EASE), rate);

                            if (getDeviceType() != GshockplusUtil.DeviceType.CASIO_ECB_500) {
                                // ECB-500以外の場合
                                setPartsClippingRate(getGage(GageType.WORLDTIME_HOUR24_FOR_EASE), rate);
                            } else {
                                // ECB-500の場合
                                setPartsClippingRate(getArea(AreaType.DIGITAL_COMBO_2_FOR_EASE), rate);
                                setPartsClippingRate(bothAmParts, rate); //AMPM
                            }
                        }
                    }
            );

            // 完了後にフェードアニメーションを並列開始
            mAreaGageAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Both fades get the same 350 ms delay. The time fade, posted second, runs
                    // right after the on/off fade on the Handler thread, so the two cross-fades
                    // overlap almost fully. The shared animator fields end up holding the time
                    // fade's animators.
                    mHandler.postDelayed(mFadeAnimationAtOnOff, BOTH_FADE_ANIMATION_DELAY);
                    mHandler.postDelayed(mFadeAnimationAtTime, BOTH_FADE_ANIMATION_DELAY);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            // Starts 100 ms late, so the guide sweep below leads, as in the other change cases.
            mAreaGageAnimator.setStartDelay(BOTH_AREAGAGE_ANIMATION_DELAY);
            mAreaGageAnimator.start();

            // ガイドアニメーション
            mGuideAnimator = ValueAnimator.ofFloat(0.0f, (float) BOTH_GUIDE_ANIMATION_DURATION);
            // Sweeps for 240 ms with no delay: the world-time guide and the on/off guide, or on
            // CASIO_ECB_500 the world-time, bottom time and under-second-hand guides.
            mGuideAnimator.setDuration(BOTH_GUIDE_ANIMATION_DURATION);
            mGuideAnimator.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {
                        public void onAnimationUpdate(ValueAnimator animation) {
                            final float rate = (float) ((Float) animation.getAnimatedValue() / BOTH_GUIDE_ANIMATION_DURATION);
                            setPartsClippingRate(getGuide(GuideType.WORLDTIME_AREA), rate);

                            if (getDeviceType() != GshockplusUtil.DeviceType.CASIO_ECB_500) {
                                // ECB-500以外の場合
                                setPartsClippingRate(getGuide(mAlarmOnOffGuideType), rate);
                            } else {
                                // ECB-500の場合
                                setPartsClippingRate(getGuide(GuideType.BOTTOM_DIGITAL_TIME), rate);
                                setPartsClippingRate(getGuide(GuideType.BASETIME_SECOND_HAND_UNDER), rate);
                            }
                        }
                    }
            );
            mGuideAnimator.start();
        }
    };

    /**
     * Cross-fades the world-time group from the 'for ease' parts used during the sweep to the
     * regular WORLDTIME area and gage. It also fades the 24-hour gage, or on CASIO_ECB_500 the
     * AM/PM gage and the DIGITAL_COMBO_2 area, and blends the world-time guide and label from red
     * to blue. It is posted 350 ms after the time or both sweep ends.
     */
    private final Runnable mFadeAnimationAtTime = new Runnable() {
        @Override
        public void run() {
            // The regular parts start blue, visible and at alpha 0, so they fade in without a
            // jump. The 'for ease' parts only get clipping NONE and rate 0 here and keep their
            // alpha until the first frame.
            final Gage gage = getGage(GageType.WORLDTIME);
            setPartsClippingSetting(gage, ClipDirection.IN_TO_OUT, ClipType.NONE);
            setPartsColor(gage, PartsColor.BLUE);
            setPartsClippingRate(gage, 0.0f);
            setPartsAlpha(gage, 0.0f);
            setPartsVisible(gage, true);

            final Area clockArea = getArea(AreaType.WORLDTIME);
            setPartsClippingSetting(clockArea, ClipDirection.IN_TO_OUT, ClipType.NONE);
            setPartsColor(clockArea, PartsColor.BLUE);
            setPartsClippingRate(clockArea, 0.0f);
            setPartsAlpha(clockArea, 0.0f);
            setPartsVisible(clockArea, true);

            final Gage gage2 = getGage(GageType.WORLDTIME_FOR_EASE);
            setPartsClippingSetting(gage2, ClipDirection.IN_TO_OUT, ClipType.NONE);
            setPartsClippingRate(gage2, 0.0f);

            final Area wtArea = getArea(AreaType.WORLDTIME_FOR_EASE);
            setPartsClippingSetting(wtArea, ClipDirection.IN_TO_OUT, ClipType.NONE);
            setPartsClippingRate(wtArea, 0.0f);

            final DigitalWorldtimeAmpmDisplay ampmDisp =
                    getDigitalWorldtimeAmpmDisplay();
            // On other devices the regular 24-hour gage is made visible at alpha 0 to fade in
            // against its 'for ease' twin.
            if (getDeviceType() != GshockplusUtil.DeviceType.CASIO_ECB_500) {
                final Gage funcGage = getGage(GageType.WORLDTIME_HOUR24_FOR_EASE);
                setPartsClippingSetting(funcGage, ClipDirection.IN_TO_OUT, ClipType.NONE);
                setPartsClippingRate(funcGage, 0.0f);

                final Gage gage3 = getGage(GageType.WORLDTIME_HOUR24);
                setPartsClippingSetting(gage3, ClipDirection.IN_TO_OUT, ClipType.NONE);
                setPartsColor(gage3, PartsColor.BLUE);
                setPartsClippingRate(gage3, 0.0f);
                setPartsAlpha(gage3, 0.0f);
                setPartsVisible(gage3, true);
            } else {
                if (ampmDisp != null) {
                    // Reapplies the display's current mode, then fetches the regular and animation
                    // gages for that mode so they can be faded against each other.
                    ampmDisp.setMode(ampmDisp.getMode());
                    final Gage ampmGage = ampmDisp.getGage(ampmDisp.getMode());
                    final Gage forGage = ampmDisp.getGageForAnimation(ampmDisp.getMode());
                    setPartsClippingSetting(forGage, ClipDirection.IN_TO_OUT, ClipType.NONE);
                    setPartsClippingRate(forGage, 0.0f);
                    setPartsClippingSetting(ampmGage, ClipDirection.IN_TO_OUT, ClipType.NONE);
                    setPartsColor(ampmGage, PartsColor.BLUE);
                    setPartsClippingRate(ampmGage, 0.0f);
                    setPartsAlpha(ampmGage, 0.0f);
                    setPartsVisible(ampmGage, true);
                }

                // The regular digital time area fades in while DIGITAL_COMBO_2_FOR_EASE fades out.
                final Area afArea = getArea(AreaType.DIGITAL_COMBO_2);
                setPartsColor(afArea, PartsColor.BLUE);
                setPartsClippingRate(afArea, 0.0f);
                setPartsAlpha(afArea, 0.0f);
                setPartsVisible(afArea, true);

                final Area afArea2 = getArea(AreaType.DIGITAL_COMBO_2_FOR_EASE);
                setPartsClippingSetting(afArea2, ClipDirection.IN_TO_OUT, ClipType.NONE);
                setPartsClippingRate(afArea2, 0.0f);

            }

            // フェードアニメーション
            mFadeAnimator = ValueAnimator.ofFloat(0.0f, 350.0f);
            // Runs from 0 to 350 over 350 ms. The rate is value divided by 350, and alpha is 1
            // minus the rate, so at rate 0.4 the 'for ease' parts sit at 0.6 and the regular parts
            // at 0.4; the two alphas always sum to 1.
            mFadeAnimator.setDuration(350L);
            // A final copy of the AM/PM display, for the anonymous listeners below.
            final DigitalWorldtimeAmpmDisplay forDigTimeFade = ampmDisp;
            mFadeAnimator.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {
                        public void onAnimationUpdate(ValueAnimator animation) {
                            final float rate = (float) ((Float) animation.getAnimatedValue() / 350.0f);
                            final float alpha = 1.0f - rate;
                            setPartsAlpha(getGage(GageType.WORLDTIME_FOR_EASE), alpha);
                            setPartsAlpha(getArea(AreaType.WORLDTIME_FOR_EASE), alpha);
                            setPartsAlpha(getArea(AreaType.WORLDTIME), rate);
                            setPartsAlpha(getGage(GageType.WORLDTIME), rate);
                            // The per-device pairs follow the same rule: each 'for ease' part
                            // takes alpha and its regular twin takes rate.
                            if (getDeviceType() != GshockplusUtil.DeviceType.CASIO_ECB_500) {
                                setPartsAlpha(getGage(GageType.WORLDTIME_HOUR24_FOR_EASE), alpha);
                                setPartsAlpha(getGage(GageType.WORLDTIME_HOUR24), rate);
                            } else {
                                setPartsAlpha(forDigTimeFade.getGageForAnimation(forDigTimeFade.getMode()), alpha);
                                setPartsAlpha(forDigTimeFade.getGage(forDigTimeFade.getMode()), rate);
                                setPartsAlpha(getArea(AreaType.DIGITAL_COMBO_2_FOR_EASE), alpha);
                                setPartsAlpha(getArea(AreaType.DIGITAL_COMBO_2), rate);
                            }
                        }
                    }
            );

            mFadeAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // End state: the regular world-time parts are hidden in gray at alpha 0, and
                    // the 'for ease' parts are left visible, blue, opaque and unclipped.
                    // Cancelling the fade also reaches this callback, so stopAnimation leads to
                    // the same end state.
                    final Gage gage = getGage(GageType.WORLDTIME);
                    setPartsClippingSetting(gage, ClipDirection.IN_TO_OUT, ClipType.NONE);
                    setPartsColor(gage, PartsColor.GRAY);
                    setPartsClippingRate(gage, 0.0f);
                    setPartsAlpha(gage, 0.0f);
                    setPartsVisible(gage, false);

                    final Area clockArea = getArea(AreaType.WORLDTIME);
                    setPartsClippingSetting(clockArea, ClipDirection.IN_TO_OUT, ClipType.NONE);
                    setPartsColor(clockArea, PartsColor.GRAY);
                    setPartsClippingRate(clockArea, 0.0f);
                    setPartsAlpha(clockArea, 0.0f);
                    setPartsVisible(clockArea, false);

                    final Gage gage2 = getGage(GageType.WORLDTIME_FOR_EASE);
                    setPartsClippingSetting(gage2, ClipDirection.IN_TO_OUT, ClipType.NONE);
                    setPartsColor(gage2, PartsColor.BLUE);
                    setPartsClippingRate(gage2, 0.0f);
                    setPartsAlpha(gage2, 1.0f);
                    setPartsVisible(gage2, true);

                    final Area wtArea = getArea(AreaType.WORLDTIME_FOR_EASE);
                    setPartsClippingSetting(wtArea, ClipDirection.IN_TO_OUT, ClipType.NONE);
                    setPartsColor(wtArea, PartsColor.BLUE);
                    setPartsClippingRate(wtArea, 0.0f);
                    setPartsAlpha(wtArea, 1.0f);
                    setPartsVisible(wtArea, true);

                    // The 24-hour pair ends the same way: the regular gage is hidden and the 'for
                    // ease' gage is left blue and opaque.
                    if (getDeviceType() != GshockplusUtil.DeviceType.CASIO_ECB_500) {
                        final Gage gage3 = getGage(GageType.WORLDTIME_HOUR24);
                        setPartsClippingSetting(gage3, ClipDirection.IN_TO_OUT, ClipType.NONE);
                        setPartsClippingRate(gage3, 0.0f);
                        setPartsAlpha(gage3, 0.0f);
                        setPartsVisible(gage3, false);

                        final Gage gage4 = getGage(GageType.WORLDTIME_HOUR24_FOR_EASE);
                        setPartsClippingSetting(gage4, ClipDirection.IN_TO_OUT, ClipType.NONE);
                        setPartsColor(gage4, PartsColor.BLUE);
                        setPartsClippingRate(gage4, 0.0f);
                        setPartsAlpha(gage4, 1.0f);
                        setPartsVisible(gage4, true);
                    } else {
                        // The AM/PM animation gage is restored only when a display exists;
                        // DIGITAL_COMBO_2_FOR_EASE is left visible and DIGITAL_COMBO_2 hidden.
                        if (forDigTimeFade != null) {
                            final Gage gageForForAnime = forDigTimeFade.getGageForAnimation(forDigTimeFade.getMode());
                            setPartsClippingSetting(gageForForAnime, ClipDirection.IN_TO_OUT, ClipType.NONE);
                            setPartsColor(gageForForAnime, PartsColor.BLUE);
                            setPartsAlpha(gageForForAnime, 1.0f);
                            setPartsClippingRate(gageForForAnime, 0.0f);
                            setPartsVisible(gageForForAnime, true);
                        }

                        final Area afArea = getArea(AreaType.DIGITAL_COMBO_2_FOR_EASE);
                        setPartsColor(afArea, PartsColor.BLUE);
                        setPartsClippingRate(afArea, 0.0f);
                        setPartsAlpha(afArea, 1.0f);
                        setPartsVisible(afArea, true);

                        final Area afArea2 = getArea(AreaType.DIGITAL_COMBO_2);
                        setPartsClippingSetting(afArea2, ClipDirection.IN_TO_OUT, ClipType.NONE);
                        setPartsColor(afArea2, PartsColor.GRAY);
                        setPartsClippingRate(afArea2, 0.0f);
                        setPartsAlpha(afArea2, 0.0f);
                        setPartsVisible(afArea2, false);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            mFadeAnimator.start();

            // 赤青色アニメーション
            final Integer colorFrom = getResources().getColor(
                    R.color.edf_watchface_red);
            // Red and blue come from color resources. ArgbEvaluator blends each ARGB channel, and
            // the LinearInterpolator set below keeps the blend even over 350 ms, so at 175 ms each
            // channel is midway between red and blue.
            final Integer colorTo = getResources().getColor(
                    R.color.edf_watchface_blue);
            mColorAnimator =
                    ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
            mColorAnimator.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {
                        public void onAnimationUpdate(ValueAnimator animator) {
                            // Other devices tint the guide of the WORLDTIME area and the
                            // world-time label. CASIO_ECB_500 tints the WORLDTIME_AREA guide, the
                            // bottom time guide and the label.
                            if (getDeviceType() != GshockplusUtil.DeviceType.CASIO_ECB_500) {
                                setPartsColor(getArea(AreaType.WORLDTIME).getGuide(), (int) animator.getAnimatedValue());
                                setPartsColor(getLabel(LabelType.WORLDTIME_AREA), (int) animator.getAnimatedValue());
                            } else {
                                setPartsColor(getGuide(GuideType.WORLDTIME_AREA), (int) animator.getAnimatedValue());
                                setPartsColor(getGuide(GuideType.BOTTOM_DIGITAL_TIME), (int) animator.getAnimatedValue());
                                setPartsColor(getLabel(LabelType.WORLDTIME_AREA), (int) animator.getAnimatedValue());
                            }
                        }
                    }
            );
            mColorAnimator.setDuration(350L);
            mColorAnimator.setInterpolator(new LinearInterpolator());
            mColorAnimator.start();

        }
    };

    /**
     * The same cross-fade for the base-time alarm group. The BASETIME_ALARM area and gage fade in
     * over 350 ms while their 'for ease' versions fade out, and the on/off guide and label are
     * blended from red to blue. It is posted 350 ms after the on/off or both sweep ends.
     */
    private final Runnable mFadeAnimationAtOnOff = new Runnable() {
        @Override
        public void run() {
            // The regular alarm gage and area start blue, visible and at alpha 0; their 'for ease'
            // twins only get clipping NONE and rate 0.
            final Gage gage = getGage(GageType.BASETIME_ALARM);
            setPartsClippingSetting(gage, ClipDirection.IN_TO_OUT, ClipType.NONE);
            setPartsColor(gage, PartsColor.BLUE);
            setPartsClippingRate(gage, 0.0f);
            setPartsAlpha(gage, 0.0f);
            setPartsVisible(gage, true);

            final Area clockArea = getArea(AreaType.BASETIME_ALARM);
            setPartsClippingSetting(clockArea, ClipDirection.IN_TO_OUT, ClipType.NONE);
            setPartsColor(clockArea, PartsColor.BLUE);
            setPartsClippingRate(clockArea, 0.0f);
            setPartsAlpha(clockArea, 0.0f);
            setPartsVisible(clockArea, true);

            final Gage gage2 = getGage(GageType.BASETIME_ALARM_FOR_EASE);
            setPartsClippingSetting(gage2, ClipDirection.IN_TO_OUT, ClipType.NONE);
            setPartsClippingRate(gage2, 0.0f);

            final Area wtArea = getArea(AreaType.BASETIME_ALARM_FOR_EASE);
            setPartsClippingSetting(wtArea, ClipDirection.IN_TO_OUT, ClipType.NONE);
            setPartsClippingRate(wtArea, 0.0f);

            // フェードアニメーション
            mFadeAnimator = ValueAnimator.ofFloat(0.0f, 350.0f);
            mFadeAnimator.setDuration(350L);
            mFadeAnimator.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // The rate is value divided by 350. The 'for ease' parts take 1 minus
                            // the rate and the regular parts take the rate, so at value 175 both
                            // sit at 0.5.
                            final float rate = (float) ((Float) animation.getAnimatedValue()
                                    / 350.0f);
                            final float alpha = 1.0f - rate;
                            setPartsAlpha(getGage(GageType.BASETIME_ALARM_FOR_EASE), alpha);
                            setPartsAlpha(getArea(AreaType.BASETIME_ALARM_FOR_EASE), alpha);
                            setPartsAlpha(getArea(AreaType.BASETIME_ALARM), rate);
                            setPartsAlpha(getGage(GageType.BASETIME_ALARM), rate);
                        }
                    }
            );

            mFadeAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // End state, also reached on cancel: the 'for ease' alarm area and gage are
                    // left blue, opaque and visible, and the regular pair is hidden.
                    final Gage gage = getGage(GageType.BASETIME_ALARM_FOR_EASE);
                    setPartsClippingSetting(gage, ClipDirection.IN_TO_OUT, ClipType.NONE);
                    setPartsColor(gage, PartsColor.BLUE);
                    setPartsAlpha(gage, 1.0f);
                    setPartsClippingRate(gage, 0.0f);
                    setPartsVisible(gage, true);

                    final Area clockArea = getArea(AreaType.BASETIME_ALARM_FOR_EASE);
                    setPartsClippingSetting(clockArea, ClipDirection.IN_TO_OUT, ClipType.NONE);
                    setPartsColor(clockArea, PartsColor.BLUE);
                    setPartsAlpha(clockArea, 1.0f);
                    setPartsClippingRate(clockArea, 0.0f);
                    setPartsVisible(clockArea, true);

                    final Gage gage2 = getGage(GageType.BASETIME_ALARM);
                    setPartsClippingSetting(gage2, ClipDirection.IN_TO_OUT, ClipType.NONE);
                    setPartsColor(gage2, PartsColor.GRAY);
                    setPartsClippingRate(gage2, 0.0f);
                    setPartsVisible(gage2, false);

                    final Area wtArea = getArea(AreaType.BASETIME_ALARM);
                    setPartsClippingSetting(wtArea, ClipDirection.IN_TO_OUT, ClipType.NONE);
                    setPartsClippingRate(wtArea, 0.0f);
                    setPartsVisible(wtArea, false);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            mFadeAnimator.start();

            // 赤青色アニメーション
            final Integer colorFrom = getResources().getColor(
                    R.color.edf_watchface_red);
            final Integer colorTo = getResources().getColor(
                    R.color.edf_watchface_blue);
            // ArgbEvaluator blends the red and blue colors, and the LinearInterpolator below keeps
            // the blend even over 350 ms.
            mColorAnimator =
                    ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
            mColorAnimator.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {
                        public void onAnimationUpdate(ValueAnimator animator) {
                            if (getDeviceType() != GshockplusUtil.DeviceType.CASIO_ECB_500) {
                                // The on/off guide and label receive the blended color on each
                                // frame; CASIO_ECB_500 uses the parts under the base-time second
                                // hand.
                                setPartsColor(getGuide(mAlarmOnOffGuideType), (int) animator.getAnimatedValue());
                                setPartsColor(getLabel(mAlarmOnOffLabelType), (int) animator.getAnimatedValue());
                            } else {
                                setPartsColor(getGuide(GuideType.BASETIME_SECOND_HAND_UNDER), (int) animator.getAnimatedValue());
                                setPartsColor(getLabel(LabelType.BASETIME_SECOND_HAND_UNDER), (int) animator.getAnimatedValue());
                            }
                        }
                    }
            );
            mColorAnimator.setDuration(350L);
            mColorAnimator.setInterpolator(new LinearInterpolator());
            mColorAnimator.start();
        }
    };

    // ----------------------------------------------------------------------
    // common process
    // ----------------------------------------------------------------------
    /**
     * 1秒ごとにホームタイムを更新
     */
    private final Runnable mTicker = new Runnable() {
        // Time of the previous run in milliseconds. Starting at 0 makes the first run at any
        // present-day time see a new minute, so the summer-time flag is refreshed at once.
        private long mBeforeTime = 0;

        @Override
        public void run() {
            final long now = TimeCorrectInfo.getInstance().currentTimeMillis();

            // Compares whole-minute counts; for example, 119,999 ms and 120,000 ms give 1 and 2.
            // The summer-time check therefore runs once per minute boundary, not every second.
            if ((now / ONE_MINUTE) - (mBeforeTime / ONE_MINUTE) != 0) {

                // サマータイム設定更新
                if (mHTCityInfo != null) {
                    mHTIsSummerTime =
                            mHTCityInfo.isSummerTime(getDeviceType());
                }
            }
            // The hands are redrawn on every run, after the summer-time flag is up to date.
            updateHomeTime(now);

            // 次の秒丁度に再実行
            mBeforeTime = now;
            // Reschedules on the next whole second. At a time ending in 12,345 ms, now modulo 1000
            // is 345 and the delay is 655 ms, which lands on ...13,000. It keeps reposting until
            // stop removes it.
            mHandler.postDelayed(this, 1000L - (now % 1000L));
        }
    };

    /**
     * ホームタイムの指針を更新
     *
     * @param time : 現在時刻
     */
    private void updateHomeTime(final long time) {

        // タイムゾーンを合わせたHomeTime取得
        mHomeTime.setTimeInMillis(time);

        // サマータイム中は加算
        if ((mHTCityInfo != null) && mHTIsSummerTime) {
            // サマータイム加算
            final long timeOffset = TimeUnit.MINUTES.toMillis(
                    mHTCityInfo.getCityInfo().getDstDiff(getDeviceType()));
            // During summer time the city's DST difference, in minutes, is added to the instant; a
            // difference of 60 adds 3,600,000 ms on top of the zone set in setHTCityInfo.
            mHomeTime.setTimeInMillis(time + timeOffset);
        }

        // 時刻を取得
        final int second = mHomeTime.get(Calendar.SECOND);
        // Fields are read after any offset, so the hands show summer time when it applies.
        final int minute = mHomeTime.get(Calendar.MINUTE);
        final int hour = mHomeTime.get(Calendar.HOUR_OF_DAY);
        final int date = mHomeTime.get(Calendar.DAY_OF_MONTH);
        // 基準時秒針以外の指針更新
        for (HomeTimeMotor motor : getHomeTimeMotors()) {
            // Motors that carry the base-time second hand are skipped, so home time never moves
            // that hand; setAlarm sets SecondMotor instances from the alarm's on/off state
            // instead.
            if (!motor.hasHand(getHand(HandType.BASETIME_SECOND))) {
                motor.setStepFromTime(hour, minute, second);
            }
        }
        DatewheelMotor datewheelMotor = getDatewheelMotor();
        // The date wheel motor may be absent; when present, it is set from the day of the month.
        if (datewheelMotor != null) {
            datewheelMotor.setStepFromDate(date);
        }
    }

    // ホームタイムのタイムゾーン設定と指針更新
    public void setHTCityInfo(final DSTCityInfo cityInfo) {
        // cityInfo must not be null, since it is used for its zone string and summer-time state.
        // The calendar's zone is replaced and the flag refreshed right away. The hands are redrawn
        // only while the ticker runs; otherwise the ticker's first run after start uses the new
        // zone.
        mHTCityInfo = cityInfo;
        final GshockplusUtil.DeviceType deviceType = getDeviceType();
        final TimeZone homeTimeZone =
                TimeCorrectInfo.getCommonTimeZoneGMT(cityInfo.getCityInfo().getTimeZoneString(deviceType));
        mHomeTime.setTimeZone(homeTimeZone);
        mHTIsSummerTime = cityInfo.isSummerTime(deviceType);
        if (mEnabled) {
            updateHomeTime(TimeCorrectInfo.getInstance().currentTimeMillis());
        }
    }

    // アラーム設定値を指針・デジタル表示に反映
    public void setAlarm(final AlarmInfo alarmInfo) {
        // Any condition other than OFF counts as on. Each SecondMotor is stepped from that
        // boolean.
        for (HomeTimeMotor motor : getHomeTimeMotors()) {
            if (motor instanceof SecondMotor) {
                ((SecondMotor) motor).setStepFromAlarm(
                        alarmInfo.getCondition() != Condition.OFF);
            }
        }
        // The world-time hands show the alarm's hour and minute with seconds at 0;
        // getWorldTimeMotor is used without a null check.
        getWorldTimeMotor().setStepFromTime(
                alarmInfo.getHour(), alarmInfo.getMinute(), 0);
        final DigitalWorldtimeAmpmDisplay ampmDisp
                = getDigitalWorldtimeAmpmDisplay();
        if (ampmDisp != null) {
            // Hours 0 to 11 give AM and 12 to 23 give PM; for example, an alarm at 12:05 shows PM.
            // The animation gage for the chosen mode is then tinted blue.
            if (alarmInfo.getHour() < 12) {
                ampmDisp.setMode(DigitalWorldtimeAmpmDisplay.DisplayMode.AM);
            } else {
                ampmDisp.setMode(DigitalWorldtimeAmpmDisplay.DisplayMode.PM);
            }
            setPartsColor(ampmDisp.getGageForAnimation(ampmDisp.getMode()),
                    PartsColor.BLUE);
        }

        final DigitalTimeDisplay digitalTimeDisplay = getDigitalTimeDisplay();
        if (digitalTimeDisplay != null) {
            // The alarm time is passed as milliseconds past midnight: 7:30 gives 7 × 3,600,000 +
            // 30 × 60,000 = 27,000,000.
            digitalTimeDisplay.setTimeMillis(
                    TimeUnit.HOURS.toMillis(alarmInfo.getHour()) +
                            TimeUnit.MINUTES.toMillis(alarmInfo.getMinute()));
        }
    }

    // アラーム設定アニメーション開始
    public void startSetAlarmAnimation(final boolean onOffChanged,
                                       final boolean timeChanged,
                                       final AlarmInfo currentAlarm, final AlarmInfo setAlarm) {
        // With neither flag set, nothing happens and no alarm is stored. Otherwise, currentAlarm
        // is shown first, setAlarm is kept for the queued switch task, and the flags pick the
        // case: both true gives BOTH, only onOffChanged gives ONOFF, only timeChanged gives TIME.
        if (onOffChanged || timeChanged) {
            // 変更前のアラーム値を表示し、アニメーション中に設定値へ切り替える
            this.setAlarm(currentAlarm);
            // Stays stored after the animation. Only the change cases read it, and each new change
            // overwrites it before reading.
            this.mAlarmInfoOnSetAnimation = setAlarm;
            if (onOffChanged && timeChanged) {
                this.onStartPickAnimation(ID_ANIM_AL_BOTH);
            } else if (onOffChanged) {
                this.onStartPickAnimation(ID_ANIM_AL_ONOFF);
            } else {
                this.onStartPickAnimation(ID_ANIM_AL_TIME);
            }
        }
    }
}
