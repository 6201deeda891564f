/*
 * Animates and updates a world-time watch face. A self-rescheduling tick reads the corrected
 * current time once per second and turns it into steps for the home-time, world-time and UTC
 * motors, plus the date, weekday and DST displays. Three staged sequences (normal sweep, city
 * change and city swap) set up parts, post a delayed runnable and then drive clipping rates,
 * alphas and colors with ValueAnimators. The flags mIsUpdateHT and mIsUpdateWT are shared between
 * the tick and these sequences, which clear them while parts sweep. An animation requested before
 * start() is stored and replayed once the face is enabled.
 */
package com.dradania.watchplus.watchface;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.dradania.gshockplus.application.DSTCityInfo;
import com.dradania.gshockplus.gts.TimeCorrectInfo;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.watchplus.R;
import com.dradania.watchplus.view.ClippedGuideArrowView.GuideDirection;
import com.dradania.watchplus.view.IClippedView.ClipDirection;
import com.dradania.watchplus.view.IClippedView.ClipType;
import com.dradania.watchplus.watchface.WatchfaceController.DigitalWorldtimeAmpmDisplay.DisplayMode;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Watch-face controller that adds a home city, a world city and UTC on top of the base controller.
 * The constructor fixes which digital displays are shown. start() and stop() bracket the tick
 * chain. The public city setters either apply a city at once or pair a placeholder city with a
 * pending one that is handed over during an animation.
 */
public class WatchfaceWorldTimeController extends WatchfaceController {
    /**
     * Milliseconds in one minute. The tick divides epoch milliseconds by this to detect a minute
     * change, for example 179,999 / 60,000 = 2 and 180,000 / 60,000 = 3.
     */
    private static final long ONE_MINUTE = 60L * 1000L;

    /**
     * Sentinel for mAnimIdForOnStart meaning no animation is waiting for start().
     * onStartPickAnimation only acts on the three real IDs that follow.
     */
    private static final int ID_ANIM_NONE = -1;
    private static final int ID_ANIM_WT_NORMAL = 0;
    private static final int ID_ANIM_WT_CHANGE = 1;
    private static final int ID_ANIM_WT_SWAP = 2;

    /**
     * Delays in milliseconds between the start method of each sequence and the run of its posted
     * runnable (mChangeAnimation, mSwapAnimation or mNormalAnimation).
     */
    private static final int CHANGE_ANIMATION_DELAY = 360;
    private static final int SWAP_ANIMATION_DELAY = 500;
    private static final int NORMAL_ANIMATION_DELAY = 260;

    /**
     * Start delays and durations in milliseconds for the animators. Each animator animates from 0
     * to its own duration constant and divides by that same constant, so every update listener
     * sees a fraction from 0 to 1.
     */
    private static final int NORMAL_GUIDE_ANIMATION_DELAY = 150;
    private static final int SWAP_GUIDE_ANIMATION_DURATION = 900;
    private static final int NORMAL_GUIDE_ANIMATION_DURATION = 240;
    private static final int CHANGE_GUIDE_ANIMATION_DURATION = 240;
    private static final int NORMAL_LABEL_ANIMATION_DELAY = 290;
    private static final int NORMAL_LABEL_ANIMATION_DURATION = 240;
    private static final int NORMAL_AREAGAGE_ANIMATION_DURATION = 340;
    private static final int SWAP_AREAGAGE_ANIMATION_DURATION = 1000;
    private static final int CHANGE_AREAGAGE_ANIMATION_DURATION = 340;

    /**
     * Start delays for the area/gage animators of the change and swap runnables. They are counted
     * from when the runnable runs, not from when it was posted.
     */
    private static final int CHANGE_AREAGAGE_ANIMATION_DELAY = 100;
    private static final int SWAP_AREAGAGE_ANIMATION_DELAY = 100;


    /**
     * Gaps between the end of the change or swap area/gage animator and the posting of
     * mFadeAnimation. The fade itself lasts CHANGE_FADE_ANIMATION_DURATION in both modes.
     */
    private static final int SWAP_FADE_ANIMATION_DELAY = 600;
    private static final int CHANGE_FADE_ANIMATION_DELAY = 350;
    private static final int CHANGE_FADE_ANIMATION_DURATION = 350;

    /**
     * The only digital displays the constructor makes visible: date, weekday and the world-time
     * AM/PM display.
     */
    private final static DigitalDisplayType[] VISIBLE_DIGITAL_DISPLAYS = {
            DigitalDisplayType.DATE,
            DigitalDisplayType.WDAY,
            DigitalDisplayType.WORLDTIME_AMPM
    };

    /** 有効フラグ */
    private boolean mEnabled = false;
    /** 内部処理用ハンドラ */
    private final Handler mHandler;
    /** 大都市用更新有効フラグ */
    private boolean mIsUpdateWT = true;
    /** 自都市更新フラグ */
    private boolean mIsUpdateHT = true;
    /** 表示モード指定 (動作: 開始時にフラグだけセットしておき表示開始時から始める) */
    private int mAnimIdForOnStart = ID_ANIM_NONE;

    /** 自都市 */
    private final Calendar mHomeTime = TimeCorrectInfo.getCommonCalendar();
    /** 自都市CityInfo */
    private DSTCityInfo mHTCityInfo = null;
    /** 自都市サマータイム */
    private boolean mHTIsSummerTime = false;

    /** 大都市時間 */
    private final Calendar mWorldTime = TimeCorrectInfo.getCommonCalendar();
    /** 大都市CityInfo */
    private DSTCityInfo mWTCityInfo = null;
    /** 大都市サマータイム */
    private boolean mWTIsSummerTime = false;

    /** UTC */
    private final Calendar mUtcTime = TimeCorrectInfo.getCommonCalendarUTC();

    /** 都市変更アニメーション用自都市 */
    private DSTCityInfo mHTCityInfoOnSetAnimation = null;
    /** 都市変更アニメーション用大都市 */
    private DSTCityInfo mWTCityInfoOnSetAnimation = null;

    /** DateFormat(曜日表示用) */
    private final SimpleDateFormat mWeekFormat = new SimpleDateFormat("EEEE", Locale.ENGLISH);

    /**
     * Copy of the device type passed to the base constructor. The switch statements and device
     * branches read this field, while the time and city code asks getDeviceType() instead.
     */
    private final GshockplusUtil.DeviceType mDeviceType;

    /**
     * Convenience constructor that delegates with isFirstDemo set to false.
     */
    public WatchfaceWorldTimeController(
            final View contentView,
            final Handler handler,
            final GshockplusUtil.DeviceType deviceType) {
        this(contentView, handler, deviceType, false);
    }

    /**
     * Sets up the base controller first, then restricts the visible digital displays and gives the
     * AM/PM display its initial blue color. No tick runs until start().
     */
    public WatchfaceWorldTimeController(
            final View contentView,
            final Handler handler,
            final GshockplusUtil.DeviceType deviceType,
            boolean isFirstDemo) {
        super(contentView, handler, deviceType, isFirstDemo);
        // The same handler given to the base class. Here it carries the tick and the posted
        // animation runnables, so they all run on that handler's thread.
        mHandler = handler;
        mDeviceType = deviceType;

        // This must follow the super call, because the base controller has to exist before its
        // displays can be shown or hidden.
        setDigitalDisplayVisibilities(VISIBLE_DIGITAL_DISPLAYS);

        {
            // getDigitalWorldtimeAmpmDisplay can return null for device types without that
            // display, so the color is only set when one exists.
            DigitalWorldtimeAmpmDisplay ampmDisp = getDigitalWorldtimeAmpmDisplay();
            if (ampmDisp != null) {
                ampmDisp.setPartsColor(PartsColor.BLUE);
            }
        }
    }

    /**
     * Lets callers pause or resume world-time hand updates from the tick. stopAnimation and the
     * end listeners of the normal area/gage animator and the fade animator force this back to
     * true.
     */
    public void setIsUpdateWT(final boolean updateWT) {
        mIsUpdateWT = updateWT;
    }

    public boolean isUpdateWT() {
        return mIsUpdateWT;
    }

    /**
     * Same as the world-time switch, but for the home-time motors, date, weekday and DST
     * indicator. Only the swap sequence clears it internally.
     */
    public void setIsUpdateHT(final boolean updateHT) {
        mIsUpdateHT = updateHT;
    }

    public boolean isUpdateHT() {
        return mIsUpdateHT;
    }

    /**
     * Enables the tick, sets the hand colors and then replays any animation that was requested
     * while the face was disabled.
     */
    @Override
    public void start() {
        super.start();

        // 無効の場合のみメイン処理を有効にする
        if (!mEnabled) {
            // The flag is set before the tick runs and before the stored animation is replayed.
            // onStartPickAnimation checks mEnabled, so with the flag still false it would only
            // store the ID again.
            mEnabled = true;
            // Runs one tick synchronously so the hands show the current time at once. The tick
            // then reposts itself on the handler. The mEnabled guard keeps a second start() from
            // creating a second, parallel chain.
            mTicker.run();
        }

        // World-time and UTC hands are blue; home-time and function hands are white. These colors
        // are reapplied on every start(), after super.start().
        setPartsColor(getHand(HandType.WORLDTIME_MINUTE), PartsColor.BLUE);
        setPartsColor(getHand(HandType.WORLDTIME_HOUR12), PartsColor.BLUE);
        setPartsColor(getHand(HandType.WORLDTIME_HOUR24), PartsColor.BLUE);
        setPartsColor(getHand(HandType.UTC), PartsColor.BLUE);
        setPartsColor(getHand(HandType.BASETIME_SECOND), PartsColor.WHITE);
        setPartsColor(getHand(HandType.BASETIME_MINUTE), PartsColor.WHITE);
        setPartsColor(getHand(HandType.BASETIME_HOUR12), PartsColor.WHITE);
        setPartsColor(getHand(HandType.BASETIME_HOUR24), PartsColor.WHITE);
        setPartsColor(getHand(HandType.FUNCTION), PartsColor.WHITE);
        setPartsColor(getHand(HandType.FUNCTION_SECOND), PartsColor.WHITE);

        // 表示開始時のアニメーションが指定されている場合は開始
        if (mAnimIdForOnStart != ID_ANIM_NONE) {
            // Replays the stored animation ID and then clears it, so a later start() does not play
            // it again.
            onStartPickAnimation(mAnimIdForOnStart);
            mAnimIdForOnStart = ID_ANIM_NONE;
        }
    }

    /**
     * Stops the base controller and ends the tick chain. The animation runnables and animators are
     * handled separately in stopAnimation.
     */
    @Override
    public void stop() {
        super.stop();

        // 有効の場合のみメイン処理を無効にする
        if (mEnabled) {
            // Each tick reposts itself, so removing the pending callback is enough to stop
            // updates. Clearing mEnabled makes later animation requests be stored instead of
            // played.
            mHandler.removeCallbacks(mTicker);
            mEnabled = false;
        }
    }

    /**
     * Removes all pending animation runnables, cancels every animator that has been created and
     * resumes both kinds of time update. It is safe to call before any animation has run, because
     * each animator field is null-checked.
     */
    @Override
    public void stopAnimation() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mNormalAnimation);
            mHandler.removeCallbacks(mChangeAnimation);
            mHandler.removeCallbacks(mSwapAnimation);
            mHandler.removeCallbacks(mFadeAnimation);
        }
        if (mAreaGageAnimator != null) {
            // On Android, cancelling a running ValueAnimator also delivers onAnimationEnd. The
            // change and swap listeners respond to that by posting mFadeAnimation again, which is
            // why it is removed a second time after the cancel.
            mAreaGageAnimator.cancel();
            if (mHandler != null) {
                mHandler.removeCallbacks(mFadeAnimation);
            }
        }
        if (mGuideAnimator != null) {
            mGuideAnimator.cancel();
        }
        if (mLabelAnimator != null) {
            mLabelAnimator.cancel();
        }
        if (mColorAnimator != null) {
            mColorAnimator.cancel();
        }
        if (mFadeAnimator != null) {
            // Cancelling a running fade also triggers its end listener, which restores both update
            // flags and redraws the hands immediately.
            mFadeAnimator.cancel();
        }
        // Set last, so that no listener fired by the cancels above can leave either update paused.
        mIsUpdateWT = true;
        mIsUpdateHT = true;
    }

    /**
     * Clears the AM/PM display color so the normal sweep can reveal it, then plays the normal
     * sequence. If the face is not enabled yet, the sequence is deferred until start().
     */
    @Override
    public void startModeChangeAnimation() {
        DigitalWorldtimeAmpmDisplay ampmDisp = getDigitalWorldtimeAmpmDisplay();
        if (ampmDisp != null) {
            ampmDisp.setPartsColor(PartsColor.CLEAR);
        }
        onStartPickAnimation(ID_ANIM_WT_NORMAL);
    }

    /**
     * Sets the sweep direction of each guide according to the device layout. Some device types
     * reach a guide through its area, others through GuideType. Types without a case here keep
     * their current guide directions.
     */
    private void initializeWorldTimeWatchface() {
        switch (mDeviceType) {
            case CASIO_EQB_500:
            case CASIO_EQB_501:
                setGuideDirection(getArea(AreaType.WORLDTIME).getGuide(), GuideDirection.BOTTOM_LEFT_TO_TOP_RIGHT, null);
                setGuideDirection(getArea(AreaType.FUNCTION_WDAY).getGuide(), GuideDirection.BOTTOM_RIGHT_TO_TOP_LEFT, null);
                setGuideDirection(getArea(AreaType.HOUR24).getGuide(), GuideDirection.TOP_RIGHT_TO_BOTTOM_LEFT, null);
                break;
            case CASIO_ECB_500:
                setGuideDirection(getGuide(GuideType.WORLDTIME_AREA), GuideDirection.BOTTOM_LEFT_TO_TOP_RIGHT, null);
                setGuideDirection(getGuide(GuideType.TOP_DIGITAL_DATE), GuideDirection.TOP_RIGHT_TO_BOTTOM_LEFT, null);
                setGuideDirection(getGuide(GuideType.BOTTOM_DIGITAL_DAY), GuideDirection.BOTTOM_RIGHT_TO_TOP_LEFT, null);
                break;
            case CASIO_EQB_510:
                setGuideDirection(getArea(AreaType.WORLDTIME).getGuide(), GuideDirection.TOP_RIGHT_TO_BOTTOM_LEFT, null);
                setGuideDirection(getArea(AreaType.FUNCTION_WDAY).getGuide(), GuideDirection.TOP_LEFT_TO_BOTTOM_RIGHT, null);
                setGuideDirection(getArea(AreaType.HOUR24).getGuide(), GuideDirection.BOTTOM_LEFT_TO_TOP_RIGHT, null);
                break;
            case CASIO_EQB_800:
                setGuideDirection(getGuide(GuideType.WORLDTIME_AREA), GuideDirection.BOTTOM_RIGHT_TO_TOP_LEFT, null);
                setGuideDirection(getGuide(GuideType.FUNCTION_WDAY), GuideDirection.TOP_RIGHT_TO_BOTTOM_LEFT, null);
                setGuideDirection(getGuide(GuideType.FUNCTION_BATTERY), GuideDirection.BOTTOM_LEFT_TO_TOP_RIGHT, null);
                break;
            case CASIO_EQB_900:
                setGuideDirection(getGuide(GuideType.WORLDTIME_AREA), GuideDirection.BOTTOM_RIGHT_TO_TOP_LEFT, null);
                setGuideDirection(getGuide(GuideType.FUNCTION_WDAY), GuideDirection.TOP_LEFT_TO_BOTTOM_RIGHT, null);
                setGuideDirection(getGuide(GuideType.FUNCTION_BATTERY), GuideDirection.BOTTOM_LEFT_TO_TOP_RIGHT, null);
                break;
            default:
                break;
        }
    }

    /**
     * Prepares the guides and labels for the normal sweep: every listed guide and label is clipped
     * PARTIAL_IN, the world-time parts are blue and the rest white. There is no default branch, so
     * unlisted device types are left unchanged.
     */
    private void initializeNormalMode() {
        switch (mDeviceType) {
            case CASIO_EQB_500:
            case CASIO_EQB_501:
                // For each device case, the world-time guide's clip direction here is the reverse
                // of the one set in initializeChangeMode, so the change sweep runs the opposite
                // way.
                setPartsClippingSetting(getGuide(GuideType.WORLDTIME_AREA), ClipDirection.TOP_TO_BOTTOM, ClipType.PARTIAL_IN);
                setPartsClippingSetting(getArea(AreaType.FUNCTION_WDAY).getGuide(), ClipDirection.TOP_TO_BOTTOM, ClipType.PARTIAL_IN);
                setPartsClippingSetting(getArea(AreaType.HOUR24).getGuide(), ClipDirection.BOTTOM_TO_TOP, ClipType.PARTIAL_IN);

                {
                    Label label = getLabel(LabelType.WORLDTIME_AREA);
                    setPartsColor(label, PartsColor.BLUE);
                    setPartsClippingSetting(label, ClipDirection.LEFT_TO_RIGHT, ClipType.PARTIAL_IN);
                }
                {
                    Label label = getLabel(LabelType.FUNCTION_HAND);
                    setPartsColor(label, PartsColor.WHITE);
                    setPartsClippingSetting(label, ClipDirection.LEFT_TO_RIGHT, ClipType.PARTIAL_IN);
                }
                {
                    Label label = getLabel(LabelType.HOUR24_AREA);
                    setPartsColor(label, PartsColor.WHITE);
                    setPartsClippingSetting(label, ClipDirection.RIGHT_TO_LEFT, ClipType.PARTIAL_IN);
                }
                break;
            case CASIO_ECB_500:
                setPartsClippingSetting(getGuide(GuideType.WORLDTIME_AREA), ClipDirection.TOP_TO_BOTTOM, ClipType.PARTIAL_IN);
                setPartsClippingSetting(getGuide(GuideType.TOP_DIGITAL_DATE), ClipDirection.BOTTOM_TO_TOP, ClipType.PARTIAL_IN);
                setPartsClippingSetting(getGuide(GuideType.BOTTOM_DIGITAL_DAY), ClipDirection.TOP_TO_BOTTOM, ClipType.PARTIAL_IN);

                {
                    Label label = getLabel(LabelType.WORLDTIME_AREA);
                    setPartsColor(label, PartsColor.BLUE);
                    setPartsClippingSetting(label, ClipDirection.LEFT_TO_RIGHT, ClipType.PARTIAL_IN);
                }
                {
                    Label label = getLabel(LabelType.TOP_DIGITAL_DATE);
                    setPartsColor(label, PartsColor.WHITE);
                    setPartsClippingSetting(label, ClipDirection.RIGHT_TO_LEFT, ClipType.PARTIAL_IN);
                }
                {
                    Label label = getLabel(LabelType.BOTTOM_DIGITAL_DAY);
                    setPartsColor(label, PartsColor.WHITE);
                    setPartsClippingSetting(label, ClipDirection.LEFT_TO_RIGHT, ClipType.PARTIAL_IN);
                }
                break;
            case CASIO_EQB_510:
                setPartsClippingSetting(getGuide(GuideType.WORLDTIME_AREA), ClipDirection.BOTTOM_TO_TOP, ClipType.PARTIAL_IN);
                setPartsClippingSetting(getArea(AreaType.FUNCTION_WDAY).getGuide(), ClipDirection.BOTTOM_TO_TOP, ClipType.PARTIAL_IN);
                setPartsClippingSetting(getArea(AreaType.HOUR24).getGuide(), ClipDirection.TOP_TO_BOTTOM, ClipType.PARTIAL_IN);

                {
                    Label label = getLabel(LabelType.WORLDTIME_AREA);
                    setPartsColor(label, PartsColor.BLUE);
                    setPartsClippingSetting(label, ClipDirection.RIGHT_TO_LEFT, ClipType.PARTIAL_IN);
                }
                {
                    Label label = getLabel(LabelType.FUNCTION_HAND);
                    setPartsColor(label, PartsColor.WHITE);
                    setPartsClippingSetting(label, ClipDirection.LEFT_TO_RIGHT, ClipType.PARTIAL_IN);
                }
                {
                    Label label = getLabel(LabelType.HOUR24_AREA);
                    setPartsColor(label, PartsColor.WHITE);
                    setPartsClippingSetting(label, ClipDirection.LEFT_TO_RIGHT, ClipType.PARTIAL_IN);
                }
                break;
            case CASIO_EQB_800:
                // These two device types also color their weekday and battery areas white, and
                // they reach all three guides through GuideType rather than through an area.
                setPartsColor(getArea(AreaType.FUNCTION_WDAY), PartsColor.WHITE);
                setPartsColor(getArea(AreaType.FUNCTION_BATTERY), PartsColor.WHITE);
                {
                    Guide guide = getGuide(GuideType.WORLDTIME_AREA);
                    setPartsColor(guide, PartsColor.BLUE);
                    setPartsClippingSetting(guide, ClipDirection.TOP_TO_BOTTOM, ClipType.PARTIAL_IN);
                }
                {
                    Guide guide = getGuide(GuideType.FUNCTION_WDAY);
                    setPartsColor(guide, PartsColor.WHITE);
                    setPartsClippingSetting(guide, ClipDirection.BOTTOM_TO_TOP, ClipType.PARTIAL_IN);
                }
                {
                    Guide guide = getGuide(GuideType.FUNCTION_BATTERY);
                    setPartsColor(guide, PartsColor.WHITE);
                    setPartsClippingSetting(guide, ClipDirection.TOP_TO_BOTTOM, ClipType.PARTIAL_IN);
                }
                {
                    Label label = getLabel(LabelType.WORLDTIME_AREA);
                    setPartsColor(label, PartsColor.BLUE);
                    setPartsClippingSetting(label, ClipDirection.LEFT_TO_RIGHT, ClipType.PARTIAL_IN);
                }
                {
                    Label label = getLabel(LabelType.FUNCTION_WDAY);
                    setPartsColor(label, PartsColor.WHITE);
                    setPartsClippingSetting(label, ClipDirection.RIGHT_TO_LEFT, ClipType.PARTIAL_IN);
                }
                {
                    Label label = getLabel(LabelType.FUNCTION_BATTERY);
                    setPartsColor(label, PartsColor.WHITE);
                    setPartsClippingSetting(label, ClipDirection.LEFT_TO_RIGHT, ClipType.PARTIAL_IN);
                }
                break;
            case CASIO_EQB_900:
                setPartsColor(getArea(AreaType.FUNCTION_WDAY), PartsColor.WHITE);
                setPartsColor(getArea(AreaType.FUNCTION_BATTERY), PartsColor.WHITE);
                {
                    Guide guide = getGuide(GuideType.WORLDTIME_AREA);
                    setPartsColor(guide, PartsColor.BLUE);
                    setPartsClippingSetting(guide, ClipDirection.TOP_TO_BOTTOM, ClipType.PARTIAL_IN);
                }
                {
                    Guide guide = getGuide(GuideType.FUNCTION_WDAY);
                    setPartsColor(guide, PartsColor.WHITE);
                    setPartsClippingSetting(guide, ClipDirection.BOTTOM_TO_TOP, ClipType.PARTIAL_IN);
                }
                {
                    Guide guide = getGuide(GuideType.FUNCTION_BATTERY);
                    setPartsColor(guide, PartsColor.WHITE);
                    setPartsClippingSetting(guide, ClipDirection.TOP_TO_BOTTOM, ClipType.PARTIAL_IN);
                }
                {
                    Label label = getLabel(LabelType.WORLDTIME_AREA);
                    setPartsColor(label, PartsColor.BLUE);
                    setPartsClippingSetting(label, ClipDirection.LEFT_TO_RIGHT, ClipType.PARTIAL_IN);
                }
                {
                    Label label = getLabel(LabelType.FUNCTION_WDAY);
                    setPartsColor(label, PartsColor.WHITE);
                    setPartsClippingSetting(label, ClipDirection.RIGHT_TO_LEFT, ClipType.PARTIAL_IN);
                }
                {
                    Label label = getLabel(LabelType.FUNCTION_BATTERY);
                    setPartsColor(label, PartsColor.WHITE);
                    setPartsClippingSetting(label, ClipDirection.LEFT_TO_RIGHT, ClipType.PARTIAL_IN);
                }
                break;
        }
    }

    /**
     * Prepares the change sequence. Only the world-time guide keeps PARTIAL_IN clipping, and it is
     * reversed from normal mode. The other guides and the labels get ClipType.NONE, and the
     * world-time label and guide turn red to mark the city being replaced.
     */
    private void initializeChangeMode() {
        switch (mDeviceType) {
            case CASIO_EQB_500:
            case CASIO_EQB_501:
                setPartsClippingSetting(getGuide(GuideType.WORLDTIME_AREA), ClipDirection.BOTTOM_TO_TOP, ClipType.PARTIAL_IN);
                // ClipType.NONE on the function and 24-hour guides keeps them out of the sweep, so
                // only the world-time side animates during a change.
                setPartsClippingSetting(getArea(AreaType.FUNCTION_WDAY).getGuide(), ClipDirection.TOP_TO_BOTTOM, ClipType.NONE);
                setPartsClippingSetting(getArea(AreaType.HOUR24).getGuide(), ClipDirection.BOTTOM_TO_TOP, ClipType.NONE);

                {
                    Label label = getLabel(LabelType.WORLDTIME_AREA);
                    setPartsColor(label, PartsColor.RED);
                    setPartsClippingSetting(label, ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);
                }
                {
                    Label label = getLabel(LabelType.FUNCTION_HAND);
                    setPartsColor(label, PartsColor.WHITE);
                    setPartsClippingSetting(label, ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);
                }
                {
                    Label label = getLabel(LabelType.HOUR24_AREA);
                    setPartsColor(label, PartsColor.WHITE);
                    setPartsClippingSetting(label, ClipDirection.RIGHT_TO_LEFT, ClipType.NONE);
                }
                break;
            case CASIO_ECB_500:
                setPartsClippingSetting(getGuide(GuideType.WORLDTIME_AREA), ClipDirection.BOTTOM_TO_TOP, ClipType.PARTIAL_IN);
                setPartsClippingSetting(getGuide(GuideType.TOP_DIGITAL_DATE), ClipDirection.BOTTOM_TO_TOP, ClipType.NONE);
                setPartsClippingSetting(getGuide(GuideType.BOTTOM_DIGITAL_DAY), ClipDirection.TOP_TO_BOTTOM, ClipType.NONE);

                {
                    Label label = getLabel(LabelType.WORLDTIME_AREA);
                    setPartsColor(label, PartsColor.RED);
                    setPartsClippingSetting(label, ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);
                }
                {
                    Label label = getLabel(LabelType.TOP_DIGITAL_DATE);
                    setPartsColor(label, PartsColor.WHITE);
                    setPartsClippingSetting(label, ClipDirection.RIGHT_TO_LEFT, ClipType.NONE);
                }
                {
                    Label label = getLabel(LabelType.BOTTOM_DIGITAL_DAY);
                    setPartsColor(label, PartsColor.WHITE);
                    setPartsClippingSetting(label, ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);
                }
                break;
            case CASIO_EQB_510:
                setPartsClippingSetting(getGuide(GuideType.WORLDTIME_AREA), ClipDirection.TOP_TO_BOTTOM, ClipType.PARTIAL_IN);
                setPartsClippingSetting(getArea(AreaType.FUNCTION_WDAY).getGuide(), ClipDirection.BOTTOM_TO_TOP, ClipType.NONE);
                setPartsClippingSetting(getArea(AreaType.HOUR24).getGuide(), ClipDirection.TOP_TO_BOTTOM, ClipType.NONE);

                {
                    Label label = getLabel(LabelType.WORLDTIME_AREA);
                    setPartsColor(label, PartsColor.RED);
                    setPartsClippingSetting(label, ClipDirection.RIGHT_TO_LEFT, ClipType.NONE);
                }
                {
                    Label label = getLabel(LabelType.FUNCTION_HAND);
                    setPartsColor(label, PartsColor.WHITE);
                    setPartsClippingSetting(label, ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);
                }
                {
                    Label label = getLabel(LabelType.HOUR24_AREA);
                    setPartsColor(label, PartsColor.WHITE);
                    setPartsClippingSetting(label, ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);
                }
                break;
            case CASIO_EQB_800:
                setPartsColor(getArea(AreaType.FUNCTION_WDAY), PartsColor.WHITE);
                setPartsColor(getArea(AreaType.FUNCTION_BATTERY), PartsColor.WHITE);
                {
                    Guide guide = getGuide(GuideType.WORLDTIME_AREA);
                    setPartsColor(guide, PartsColor.RED);
                    setPartsClippingSetting(guide, ClipDirection.BOTTOM_TO_TOP, ClipType.PARTIAL_IN);
                }
                {
                    Guide guide = getGuide(GuideType.FUNCTION_WDAY);
                    setPartsColor(guide, PartsColor.WHITE);
                    setPartsClippingSetting(guide, ClipDirection.BOTTOM_TO_TOP, ClipType.NONE);
                }
                {
                    Guide guide = getGuide(GuideType.FUNCTION_BATTERY);
                    setPartsColor(guide, PartsColor.WHITE);
                    setPartsClippingSetting(guide, ClipDirection.TOP_TO_BOTTOM, ClipType.NONE);
                }
                {
                    Label label = getLabel(LabelType.WORLDTIME_AREA);
                    setPartsColor(label, PartsColor.RED);
                    setPartsClippingSetting(label, ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);
                }
                {
                    Label label = getLabel(LabelType.FUNCTION_WDAY);
                    setPartsColor(label, PartsColor.WHITE);
                    setPartsClippingSetting(label, ClipDirection.RIGHT_TO_LEFT, ClipType.NONE);
                }
                {
                    Label label = getLabel(LabelType.FUNCTION_BATTERY);
                    setPartsColor(label, PartsColor.WHITE);
                    setPartsClippingSetting(label, ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);
                }
                break;
            case CASIO_EQB_900:
                setPartsColor(getArea(AreaType.FUNCTION_WDAY), PartsColor.WHITE);
                setPartsColor(getArea(AreaType.FUNCTION_BATTERY), PartsColor.WHITE);
                {
                    Guide guide = getGuide(GuideType.WORLDTIME_AREA);
                    setPartsColor(guide, PartsColor.RED);
                    setPartsClippingSetting(guide, ClipDirection.BOTTOM_TO_TOP, ClipType.PARTIAL_IN);
                }
                {
                    Guide guide = getGuide(GuideType.FUNCTION_WDAY);
                    setPartsColor(guide, PartsColor.WHITE);
                    setPartsClippingSetting(guide, ClipDirection.BOTTOM_TO_TOP, ClipType.NONE);
                }
                {
                    Guide guide = getGuide(GuideType.FUNCTION_BATTERY);
                    setPartsColor(guide, PartsColor.WHITE);
                    setPartsClippingSetting(guide, ClipDirection.TOP_TO_BOTTOM, ClipType.NONE);
                }
                {
                    Label label = getLabel(LabelType.WORLDTIME_AREA);
                    setPartsColor(label, PartsColor.RED);
                    setPartsClippingSetting(label, ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);
                }
                {
                    Label label = getLabel(LabelType.FUNCTION_WDAY);
                    setPartsColor(label, PartsColor.WHITE);
                    setPartsClippingSetting(label, ClipDirection.RIGHT_TO_LEFT, ClipType.NONE);
                }
                {
                    Label label = getLabel(LabelType.FUNCTION_BATTERY);
                    setPartsColor(label, PartsColor.WHITE);
                    setPartsClippingSetting(label, ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);
                }
                break;
        }
    }

    /**
     * Prepares the swap sequence. Device types without a case keep the clipping and colors already
     * set, and the first two cases set clipping only, with no colors.
     */
    private void initializeSwapMode() {
        switch (mDeviceType) {
            case CASIO_ECB_500:
                setPartsClippingSetting(getGuide(GuideType.WORLDTIME_AREA), ClipDirection.BOTTOM_TO_TOP, ClipType.PARTIAL_IN);
                setPartsClippingSetting(getGuide(GuideType.TOP_DIGITAL_DATE), ClipDirection.BOTTOM_TO_TOP, ClipType.NONE);
                setPartsClippingSetting(getGuide(GuideType.BOTTOM_DIGITAL_DAY), ClipDirection.TOP_TO_BOTTOM, ClipType.NONE);

                setPartsClippingSetting(getLabel(LabelType.WORLDTIME_AREA), ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);
                setPartsClippingSetting(getLabel(LabelType.TOP_DIGITAL_DATE), ClipDirection.RIGHT_TO_LEFT, ClipType.NONE);
                setPartsClippingSetting(getLabel(LabelType.BOTTOM_DIGITAL_DAY), ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);
                break;
            case CASIO_EQB_510:
                setPartsClippingSetting(getGuide(GuideType.WORLDTIME_AREA), ClipDirection.TOP_TO_BOTTOM, ClipType.PARTIAL_IN);
                setPartsClippingSetting(getArea(AreaType.FUNCTION_WDAY).getGuide(), ClipDirection.BOTTOM_TO_TOP, ClipType.NONE);
                setPartsClippingSetting(getArea(AreaType.HOUR24).getGuide(), ClipDirection.TOP_TO_BOTTOM, ClipType.NONE);

                setPartsClippingSetting(getLabel(LabelType.WORLDTIME_AREA), ClipDirection.RIGHT_TO_LEFT, ClipType.NONE);
                setPartsClippingSetting(getLabel(LabelType.FUNCTION_HAND), ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);
                setPartsClippingSetting(getLabel(LabelType.HOUR24_AREA), ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);
                break;
            case CASIO_EQB_800:
                setPartsColor(getArea(AreaType.FUNCTION_WDAY), PartsColor.WHITE);
                setPartsColor(getArea(AreaType.FUNCTION_BATTERY), PartsColor.WHITE);
                {
                    Guide guide = getGuide(GuideType.WORLDTIME_AREA);
                    setPartsColor(guide, PartsColor.RED);
                    setPartsClippingSetting(guide, ClipDirection.BOTTOM_TO_TOP, ClipType.PARTIAL_IN);
                }
                {
                    Guide guide = getGuide(GuideType.FUNCTION_WDAY);
                    setPartsColor(guide, PartsColor.WHITE);
                    setPartsClippingSetting(guide, ClipDirection.BOTTOM_TO_TOP, ClipType.NONE);
                }
                {
                    Guide guide = getGuide(GuideType.FUNCTION_BATTERY);
                    setPartsColor(guide, PartsColor.WHITE);
                    setPartsClippingSetting(guide, ClipDirection.TOP_TO_BOTTOM, ClipType.NONE);
                }
                {
                    Label label = getLabel(LabelType.WORLDTIME_AREA);
                    setPartsColor(label, PartsColor.RED);
                    setPartsClippingSetting(label, ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);
                }
                {
                    Label label = getLabel(LabelType.FUNCTION_WDAY);
                    setPartsColor(label, PartsColor.WHITE);
                    setPartsClippingSetting(label, ClipDirection.RIGHT_TO_LEFT, ClipType.NONE);
                }
                {
                    Label label = getLabel(LabelType.FUNCTION_BATTERY);
                    setPartsColor(label, PartsColor.WHITE);
                    setPartsClippingSetting(label, ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);
                }
                break;
            case CASIO_EQB_900:
                setPartsColor(getArea(AreaType.FUNCTION_WDAY), PartsColor.WHITE);
                setPartsColor(getArea(AreaType.FUNCTION_BATTERY), PartsColor.WHITE);
                {
                    Guide guide = getGuide(GuideType.WORLDTIME_AREA);
                    setPartsColor(guide, PartsColor.RED);
                    setPartsClippingSetting(guide, ClipDirection.BOTTOM_TO_TOP, ClipType.PARTIAL_IN);
                }
                {
                    Guide guide = getGuide(GuideType.FUNCTION_WDAY);
                    setPartsColor(guide, PartsColor.WHITE);
                    setPartsClippingSetting(guide, ClipDirection.BOTTOM_TO_TOP, ClipType.NONE);
                }
                {
                    Guide guide = getGuide(GuideType.FUNCTION_BATTERY);
                    setPartsColor(guide, PartsColor.WHITE);
                    setPartsClippingSetting(guide, ClipDirection.TOP_TO_BOTTOM, ClipType.NONE);
                }
                {
                    Label label = getLabel(LabelType.WORLDTIME_AREA);
                    setPartsColor(label, PartsColor.RED);
                    setPartsClippingSetting(label, ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);
                }
                {
                    Label label = getLabel(LabelType.FUNCTION_WDAY);
                    setPartsColor(label, PartsColor.WHITE);
                    setPartsClippingSetting(label, ClipDirection.RIGHT_TO_LEFT, ClipType.NONE);
                }
                {
                    Label label = getLabel(LabelType.FUNCTION_BATTERY);
                    setPartsColor(label, PartsColor.WHITE);
                    setPartsClippingSetting(label, ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);
                }
                break;
        }
    }

    /**
     * Central entry point for all three sequences. It stores the request when the face is
     * disabled. Otherwise it hands pending cities to the base-class task helpers, resets the
     * animation views, applies guide directions and mode settings, then starts the matching
     * sequence.
     */
    private void onStartPickAnimation(final int animId) {
        // 表示前の場合は開始までストックし再表示時に開始する
        if (!mEnabled) {
            // Only the most recent request is kept. A second call before start() overwrites the
            // first ID.
            mAnimIdForOnStart = animId;
            return;
        }

        // 変更後の自都市はSWAPの場合のみ反映する
        {
            // 変更後が有効の場合
            final DSTCityInfo cityInfo = mHTCityInfoOnSetAnimation;
            // The pending home city is copied to a final local so the anonymous Runnable can
            // capture it. The field is cleared after the check in every case, so a pending home
            // city is dropped unless the request is a swap.
            if (cityInfo != null) {
                if (animId == ID_ANIM_WT_SWAP) { // SWAP
                    // The city is applied through the base class's hand-switch task rather than
                    // directly, so the home hands keep showing the placeholder city from
                    // startSetSwapCityInfoAnimation until that task runs.
                    postSetAnimationHandSwitchTask(new Runnable() {
                        @Override
                        public void run() {
                            setHTCityInfo(cityInfo);
                        }
                    });
                    // Passes red and white with the three home-time hands, matching the red swap
                    // coloring of the home side and the white color the home hands get in start().
                    postSetAnimationHandColorTask(PartsColor.RED, PartsColor.WHITE,
                            getHand(HandType.BASETIME_MINUTE),
                            getHand(HandType.BASETIME_HOUR12),
                            getHand(HandType.BASETIME_HOUR24)
                    );
                }
                mHTCityInfoOnSetAnimation = null;
            }
        }

        {
            // 変更後が有効の場合
            if (mWTCityInfoOnSetAnimation != null) {
                // Every ID that reaches this method is one of these three, so a pending world city
                // is always scheduled here. The field is cleared afterwards either way.
                if (animId == ID_ANIM_WT_NORMAL ||
                        animId == ID_ANIM_WT_CHANGE ||
                        animId == ID_ANIM_WT_SWAP) { // NORMAL or CHANGE or SWAP
                    final DSTCityInfo cityInfo = mWTCityInfoOnSetAnimation;
                    postSetAnimationHandSwitchTask(new Runnable() {
                        @Override
                        public void run() {
                            setWTCityInfo(cityInfo);
                        }
                    });
                    // Change and normal requests use the overload without explicit colors. A swap
                    // passes red and then blue, matching its red world-time parts and the blue
                    // world-time hands.
                    if (animId != ID_ANIM_WT_SWAP) {
                        postSetAnimationHandColorTask(
                                getHand(HandType.WORLDTIME_MINUTE),
                                getHand(HandType.WORLDTIME_HOUR12),
                                getHand(HandType.WORLDTIME_HOUR24)
                        );
                    } else {
                        postSetAnimationHandColorTask(PartsColor.RED, PartsColor.BLUE,
                                getHand(HandType.WORLDTIME_MINUTE),
                                getHand(HandType.WORLDTIME_HOUR12),
                                getHand(HandType.WORLDTIME_HOUR24)
                        );
                    }
                }
                mWTCityInfoOnSetAnimation = null;
            }
        }

        // Order matters: initializeAnimationView comes first, then guide directions, then the mode
        // settings, so the mode-specific clipping and colors are the last values applied before
        // the sequence starts.
        initializeAnimationView();
        initializeWorldTimeWatchface();

        // An ID that matches none of these branches still resets the animation views but starts no
        // sequence.
        if (animId == ID_ANIM_WT_CHANGE) {
            initializeChangeMode();
            startWorldTimeChangeAnimation();
        } else if (animId == ID_ANIM_WT_SWAP) {
            initializeSwapMode();
            startWorldTimeSwapAnimation();
        } else if (animId == ID_ANIM_WT_NORMAL) {
            initializeNormalMode();
            startWorldTimeNormalAnimation();
        }
    }

    /**
     * First stage of the normal sweep. It shows the world-time gage in gray at clipping rate 1,
     * and on the digital-combo device type it hides the AM/PM animation gage until
     * mNormalAnimation reveals it.
     */
    private void startWorldTimeNormalAnimation() {
        // 大都市
        {
            Gage gage = getGage(GageType.WORLDTIME);
            setPartsClippingSetting(gage, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_IN);
            setPartsColor(gage, PartsColor.GRAY);
            setPartsVisible(gage, true);
            setPartsClippingRate(gage, 1f);
            // Only the device type that uses the DIGITAL_COMBO ease areas goes through this
            // branch, because its world-time display includes the AM/PM segment.
            if (mDeviceType == GshockplusUtil.DeviceType.CASIO_ECB_500) {
                DigitalWorldtimeAmpmDisplay ampmDisp = getDigitalWorldtimeAmpmDisplay();
                if (ampmDisp != null) {
                    ampmDisp.setPartsColor(PartsColor.CLEAR);
                }
                IParts parts;
                // The AM/PM choice uses the world-time Calendar as last set by updateWorldTime.
                // For example, 13:05 gives hour 13, which is not below 12, so the PM gage is
                // chosen.
                if (mWorldTime.get(Calendar.HOUR_OF_DAY) < 12) {
                    parts = ampmDisp.getGageForAnimation(DisplayMode.AM);
                } else {
                    parts = ampmDisp.getGageForAnimation(DisplayMode.PM);
                }
                //目的の部品(gage)を見えないようにしておく
                setPartsVisible(parts, false);
            }
        }

        // mNormalAnimation runs 260 ms later and takes over from the parts prepared above.
        mHandler.postDelayed(mNormalAnimation, NORMAL_ANIMATION_DELAY);
    }

    /**
     * First stage of the change sequence. It sets the non-animating parts to their settled state,
     * with areas, gages and labels at rate 1 and guides at rate 0, then posts mChangeAnimation.
     * The world-time gage stays gray.
     */
    private void startWorldTimeChangeAnimation() {
        // 大都市
        {
            Gage gage = getGage(GageType.WORLDTIME);
            setPartsClippingSetting(gage, ClipDirection.IN_TO_OUT, ClipType.NONE);
            setPartsColor(gage, PartsColor.GRAY);
            setPartsVisible(gage, true);
            setPartsClippingRate(gage, 1f);
        }
        {
            Label label = getLabel(LabelType.WORLDTIME_AREA);
            setPartsClippingRate(label, 1f);
            setPartsVisible(label, true);
        }
        {
            // Here the AM/PM display is null-checked before use. Its animation gage is hidden and
            // becomes visible again on the first frame of the change area/gage animator.
            DigitalWorldtimeAmpmDisplay ampmDisp = getDigitalWorldtimeAmpmDisplay();
            if (ampmDisp != null) {
                ampmDisp.setPartsColor(PartsColor.CLEAR);
                IParts parts = null;

                if (mWorldTime.get(Calendar.HOUR_OF_DAY) < 12) {
                    parts = ampmDisp.getGageForAnimation(DisplayMode.AM);
                } else {
                    parts = ampmDisp.getGageForAnimation(DisplayMode.PM);
                }
                setPartsVisible(parts, false);
            }
        }
        // ECB500以外のデバイスの場合
        if (mDeviceType != GshockplusUtil.DeviceType.CASIO_ECB_500) {
            // BASETIME_W
            {
                Area area = getArea(AreaType.HOUR24_FOR_EASE);
                setPartsClippingSetting(area, ClipDirection.IN_TO_OUT, ClipType.NONE);
                setPartsColor(area, PartsColor.WHITE);
                setPartsClippingRate(area, 1f);
                setPartsVisible(area, true);
            }
            {
                Gage gage = getGage(GageType.BASETIME_HOUR24_FOR_EASE);
                setPartsClippingSetting(gage, ClipDirection.IN_TO_OUT, ClipType.NONE);
                setPartsColor(gage, PartsColor.WHITE);
                setPartsClippingRate(gage, 1f);
                setPartsVisible(gage, true);
            }
            {
                Label label = getLabel(LabelType.HOUR24_AREA);
                setPartsClippingRate(label, 1f);
                setPartsVisible(label, true);
            }
            {
                Area area = getArea(AreaType.HOUR24);
                if (area != null) {
                    Guide guide = area.getGuide();
                    setPartsColor(guide, PartsColor.WHITE);
                    // Guides are left at rate 0 here, while the areas, gages and labels are at
                    // rate 1. initializeChangeMode already set ClipType.NONE on these guides.
                    setPartsClippingRate(guide, 0.0f);
                    setPartsVisible(guide, true);
                }
            }
            // WDAY
            {
                Area area = getArea(AreaType.FUNCTION_WDAY_FOR_EASE);
                setPartsClippingSetting(area, ClipDirection.IN_TO_OUT, ClipType.NONE);
                setPartsColor(area, PartsColor.WHITE);
                setPartsClippingRate(area, 1f);
                setPartsVisible(area, true);
            }
            {
                Gage gage = getGage(GageType.FUNCTION_WDAY_FOR_EASE);
                setPartsClippingSetting(gage, ClipDirection.IN_TO_OUT, ClipType.NONE);
                setPartsColor(gage, PartsColor.WHITE);
                setPartsClippingRate(gage, 1f);
                setPartsVisible(gage, true);
            }
            {
                Label label = getLabel(LabelType.FUNCTION_HAND);
                setPartsClippingRate(label, 1f);
                setPartsVisible(label, true);
            }
            {
                Guide guide = getArea(AreaType.FUNCTION_WDAY).getGuide();
                setPartsColor(guide, PartsColor.WHITE);
                setPartsClippingRate(guide, 0.0f);
                setPartsVisible(guide, true);
            }
            //BATTERY
            {
                Area area = getArea(AreaType.FUNCTION_BATTERY);
                setPartsClippingRate(area, 1f);
                setPartsVisible(area, true);
            }
            {
                Guide guide = getGuide(GuideType.FUNCTION_BATTERY);
                setPartsClippingRate(guide, 1f);
                setPartsVisible(guide, true);
            }
            //WDAY
            {
                Label label = getLabel(LabelType.FUNCTION_BATTERY);
                setPartsClippingRate(label, 1f);
                setPartsVisible(label, true);
            }
            {
                Label label = getLabel(LabelType.FUNCTION_WDAY);
                setPartsClippingRate(label, 1f);
                setPartsVisible(label, true);
            }
        }else{
            // ECB500の場合
            {
                Area area = getArea(AreaType.DIGITAL_COMBO_1_FOR_EASE);
                setPartsClippingSetting(area, ClipDirection.IN_TO_OUT, ClipType.NONE);
                setPartsColor(area, PartsColor.WHITE);
                setPartsVisible(area, true);
                setPartsClippingRate(area, 1f);
            }
            {
                Guide guide = getGuide(GuideType.TOP_DIGITAL_DATE);
                setPartsColor(guide, PartsColor.WHITE);
                setPartsClippingRate(guide, 0.0f);
                setPartsVisible(guide, true);
            }
            {
                Area area = getArea(AreaType.DIGITAL_COMBO_2_FOR_EASE);
                setPartsClippingSetting(area, ClipDirection.IN_TO_OUT, ClipType.NONE);
                setPartsColor(area, PartsColor.WHITE);
                setPartsVisible(area, true);
                setPartsClippingRate(area, 1f);
            }
            {
                Guide guide = getGuide(GuideType.BOTTOM_DIGITAL_DAY);
                setPartsColor(guide, PartsColor.WHITE);
                setPartsClippingRate(guide, 0.0f);
                setPartsVisible(guide, true);
            }
            //DATE
            {
                Label label = getLabel(LabelType.TOP_DIGITAL_DATE);
                setPartsClippingRate(label, 1f);
                setPartsVisible(label, true);
            }
            //DAY
            {
                Label label = getLabel(LabelType.BOTTOM_DIGITAL_DAY);
                setPartsClippingRate(label, 1f);
                setPartsVisible(label, true);
            }

        }
        // mChangeAnimation runs 360 ms later.
        mHandler.postDelayed(mChangeAnimation, CHANGE_ANIMATION_DELAY);
    }

    /**
     * First stage of the swap sequence. The home-time ease area and gage turn red with clockwise
     * clipping at rate 0, the world-time gage turns gray, and the world-time label turns red. The
     * remaining parts are then settled as in the change sequence.
     */
    private void startWorldTimeSwapAnimation() {
        // 自都市
        {
            Area area = getArea(AreaType.BASETIME_HOUR_MINUTE_FOR_EASE);
            setPartsClippingSetting(area, ClipDirection.CLOCK_WISE, ClipType.NONE);
            setPartsColor(area, PartsColor.RED);
            setPartsVisible(area, true);
            setPartsClippingRate(area, 0.0f);
        }
        {
            Gage gage = getGage(GageType.BASETIME_FOR_EASE);
            setPartsClippingSetting(gage, ClipDirection.CLOCK_WISE, ClipType.NONE);
            setPartsColor(gage, PartsColor.RED);
            setPartsVisible(gage, true);
            setPartsClippingRate(gage, 0.0f);
        }
        // 大都市
        {
            Gage gage = getGage(GageType.WORLDTIME);
            // The swap clips the world-time gage clockwise, while the normal and change sequences
            // clip it IN_TO_OUT.
            setPartsClippingSetting(gage, ClipDirection.CLOCK_WISE, ClipType.NONE);
            setPartsColor(gage, PartsColor.GRAY);
            setPartsClippingRate(gage, 0.0f);
            setPartsVisible(gage, true);
        }
        {
            Label label = getLabel(LabelType.WORLDTIME_AREA);
            setPartsColor(label, PartsColor.RED);
            setPartsClippingRate(label, 1f);
            setPartsVisible(label, true);
        }

        // ECB S500の場合のテキスト表示非表示
        {
            // Hides whichever AM/PM animation gage matches the current world hour, so
            // mSwapAnimation can reveal it in red.
            DigitalWorldtimeAmpmDisplay ampmDisp = getDigitalWorldtimeAmpmDisplay();
            if (ampmDisp != null) {
                ampmDisp.setPartsColor(PartsColor.CLEAR);
                int hour = mWorldTime.get(Calendar.HOUR_OF_DAY);
                IParts parts = null;
                if (ampmDisp != null) {
                    if (hour < 12) {
                        parts = ampmDisp.getGageForAnimation(DisplayMode.AM);
                    } else {
                        parts = ampmDisp.getGageForAnimation(DisplayMode.PM);
                    }
                    setPartsVisible(parts, false);
                }
            }
        }



        // ECB500以外のデバイスの場合
        if (mDeviceType != GshockplusUtil.DeviceType.CASIO_ECB_500) {
            // BASETIME_W
            {
                Area area = getArea(AreaType.HOUR24_FOR_EASE);
                setPartsClippingSetting(area, ClipDirection.IN_TO_OUT, ClipType.NONE);
                setPartsColor(area, PartsColor.WHITE);
                setPartsClippingRate(area, 1f);
                setPartsVisible(area, true);
            }
            {
                Gage gage = getGage(GageType.BASETIME_HOUR24_FOR_EASE);
                setPartsClippingSetting(gage, ClipDirection.IN_TO_OUT, ClipType.NONE);
                setPartsColor(gage, PartsColor.WHITE);
                setPartsClippingRate(gage, 1f);
                setPartsVisible(gage, true);
            }
            {
                Label label = getLabel(LabelType.HOUR24_AREA);
                setPartsClippingRate(label, 1f);
                setPartsVisible(label, true);
            }
            {
                Area area = getArea(AreaType.HOUR24);
                if (area != null) {
                    Guide guide = area.getGuide();
                    setPartsColor(guide, PartsColor.WHITE);
                    setPartsClippingRate(guide, 0.0f);
                    setPartsVisible(guide, true);
                }
            }
            // WDAY
            {
                Area area = getArea(AreaType.FUNCTION_WDAY_FOR_EASE);
                setPartsClippingSetting(area, ClipDirection.IN_TO_OUT, ClipType.NONE);
                setPartsColor(area, PartsColor.WHITE);
                setPartsClippingRate(area, 1f);
                setPartsVisible(area, true);
            }
            {
                Gage gage = getGage(GageType.FUNCTION_WDAY_FOR_EASE);
                setPartsClippingSetting(gage, ClipDirection.IN_TO_OUT, ClipType.NONE);
                setPartsColor(gage, PartsColor.WHITE);
                setPartsClippingRate(gage, 1f);
                setPartsVisible(gage, true);
            }
            {
                Label label = getLabel(LabelType.FUNCTION_HAND);
                setPartsClippingRate(label, 1f);
                setPartsVisible(label, true);
            }
            {
                Guide guide = getArea(AreaType.FUNCTION_WDAY).getGuide();
                setPartsColor(guide, PartsColor.WHITE);
                setPartsClippingRate(guide, 0.0f);
                setPartsVisible(guide, true);
            }
            //BATTERY
            {
                Area area = getArea(AreaType.FUNCTION_BATTERY);
                setPartsClippingRate(area, 1f);
                setPartsVisible(area, true);
            }
            {
                Guide guide = getGuide(GuideType.FUNCTION_BATTERY);
                setPartsClippingRate(guide, 1f);
                setPartsVisible(guide, true);
            }
            //WDAY
            {
                Label label = getLabel(LabelType.FUNCTION_BATTERY);
                setPartsClippingRate(label, 1f);
                setPartsVisible(label, true);
            }
            {
                Label label = getLabel(LabelType.FUNCTION_WDAY);
                setPartsClippingRate(label, 1f);
                setPartsVisible(label, true);
            }
        }else {
            // ECB500の場合
            {
                Area area = getArea(AreaType.DIGITAL_COMBO_1_FOR_EASE);
                setPartsClippingSetting(area, ClipDirection.IN_TO_OUT, ClipType.NONE);
                setPartsColor(area, PartsColor.WHITE);
                setPartsVisible(area, true);
                setPartsClippingRate(area, 1f);
            }
            {
                Guide guide = getGuide(GuideType.TOP_DIGITAL_DATE);
                setPartsColor(guide, PartsColor.WHITE);
                setPartsClippingRate(guide, 0.0f);
                setPartsVisible(guide, true);
            }
            {
                Area area = getArea(AreaType.DIGITAL_COMBO_2_FOR_EASE);
                setPartsClippingSetting(area, ClipDirection.IN_TO_OUT, ClipType.NONE);
                setPartsColor(area, PartsColor.WHITE);
                setPartsVisible(area, true);
                setPartsClippingRate(area, 1f);
            }
            {
                Guide guide = getGuide(GuideType.BOTTOM_DIGITAL_DAY);
                setPartsColor(guide, PartsColor.WHITE);
                setPartsClippingRate(guide, 0.0f);
                setPartsVisible(guide, true);
            }
            //DATE
            {
                Label label = getLabel(LabelType.TOP_DIGITAL_DATE);
                setPartsClippingRate(label, 1f);
                setPartsVisible(label, true);
            }
            //DAY
            {
                Label label = getLabel(LabelType.BOTTOM_DIGITAL_DAY);
                setPartsClippingRate(label, 1f);
                setPartsVisible(label, true);
            }

        }

        // mSwapAnimation runs 500 ms later.
        mHandler.postDelayed(mSwapAnimation, SWAP_ANIMATION_DELAY);
    }

    /** HT情報設定
     * @param cityInfo Home Time CityInfo */
    public void setHTCityInfo(final DSTCityInfo cityInfo) {
        // cityInfo must not be null, because it is dereferenced right away to read its time zone
        // string and DST state.
        mHTCityInfo = cityInfo;

        // The home Calendar is switched to the city's zone as returned by TimeCorrectInfo. Any DST
        // offset is not part of this zone; updateHomeTime adds it separately.
        mHomeTime.setTimeZone(TimeCorrectInfo.getCommonTimeZoneGMT(mHTCityInfo.getCityInfo().getTimeZoneString(getDeviceType())));

        GshockplusUtil.DeviceType deviceType = getDeviceType();
        // This DST state uses the form of isSummerTime without a timestamp. The tick later
        // recomputes it with an explicit time at each minute change.
        mHTIsSummerTime = mHTCityInfo.isSummerTime(deviceType);
        // The hands are only redrawn immediately when the tick is running and home updates are not
        // paused. Otherwise the next tick or the fade's end listener picks up the new city.
        if (mEnabled && mIsUpdateHT) {
            long time = TimeCorrectInfo.getInstance().currentTimeMillis();
            updateHomeTime(time);
        }
    }

    /**
     * WT情報設定
     *
     * @param cityInfo World Time CityInfo
     */
    public void setWTCityInfo(final DSTCityInfo cityInfo) {
        // Same contract as setHTCityInfo, for the world city. A null argument fails at the next
        // line.
        mWTCityInfo = cityInfo;

        mWorldTime.setTimeZone(TimeCorrectInfo.getCommonTimeZoneGMT(mWTCityInfo.getCityInfo().getTimeZoneString(getDeviceType())));
        GshockplusUtil.DeviceType deviceType = getDeviceType();
        mWTIsSummerTime = mWTCityInfo.isSummerTime(deviceType);
        // While a sequence has paused world updates, the new zone is stored but the world hands
        // keep their current position until updates resume.
        if (mEnabled && mIsUpdateWT) {
            long time = TimeCorrectInfo.getInstance().currentTimeMillis();
            updateWorldTime(time);
        }
    }

    /**
     * Shows fakeCityInfo at once, and keeps animationCityInfo as the pending world city for
     * onStartPickAnimation to hand over. Then it runs the change sequence, or stores it until
     * start().
     */
    public void startSetWTCityInfoAnimation(final DSTCityInfo fakeCityInfo,
                                            final DSTCityInfo animationCityInfo) {
        setWTCityInfo(fakeCityInfo);

        mWTCityInfoOnSetAnimation = animationCityInfo;

        onStartPickAnimation(ID_ANIM_WT_CHANGE);
    }

    /**
     * Applies both placeholder cities immediately, stores both target cities and requests a swap.
     * Only a swap applies a pending home city; any other sequence clears it.
     */
    public void startSetSwapCityInfoAnimation(final DSTCityInfo fakeHTCityInfo,
                                              final DSTCityInfo htCityInfo,
                                              final DSTCityInfo fakeWTCityInfo,
                                              final DSTCityInfo wtCityInfo) {
        setHTCityInfo(fakeHTCityInfo);
        setWTCityInfo(fakeWTCityInfo);

        mHTCityInfoOnSetAnimation = htCityInfo;
        mWTCityInfoOnSetAnimation = wtCityInfo;

        onStartPickAnimation(ID_ANIM_WT_SWAP);
    }

    /**
     * Drives every home-time output from one timestamp: motors, date wheel, function motors, date
     * and weekday displays, the DST indicator and, on two device types, a weekday text label.
     */
    private void updateHomeTime(final long timeMillis) {
        mHomeTime.setTimeInMillis(timeMillis);
        // With DST active, the city's DST difference in minutes is added to the instant. For
        // example, a difference of 60 adds 3,600,000 ms, so 10:30 local time is shown as 11:30.
        if (mHTCityInfo != null && mHTIsSummerTime) {   //サマータイム
            long stmTimeDiff = TimeUnit.MINUTES.toMillis(mHTCityInfo.getCityInfo().getDstDiff(getDeviceType()));
            mHomeTime.setTimeInMillis(timeMillis + stmTimeDiff);
        }

        // All fields are read after the DST shift, so the date and weekday roll over together with
        // the shifted hour. For example, 23:30 plus 60 minutes moves the date to the next day.
        final int second24 = mHomeTime.get(Calendar.SECOND);
        final int minute24 = mHomeTime.get(Calendar.MINUTE);
        final int hour24 = mHomeTime.get(Calendar.HOUR_OF_DAY);
        final int day = mHomeTime.get(Calendar.DATE);
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. The same value goes to
        // the function motors and to the weekday display.
        final int week = mHomeTime.get(Calendar.DAY_OF_WEEK);

        {
            for (final HomeTimeMotor homeTimeMotor : getHomeTimeMotors()) {
                homeTimeMotor.setStepFromTime(hour24, minute24, second24);
            }
        }
        {
            DatewheelMotor motor = getDatewheelMotor();
            if (motor != null) {
                motor.setStepFromDate(day);
            }
        }

        {
            for (final FunctionMotor functionMotor : getFunctionMotors()) {
                functionMotor.setStepFromDateOfWeek(week);
            }
        }

        {
            final DigitalDateDisplay date = getDigitalDateDisplay();
            if (date != null) {
                date.setDate(day);
            }
        }

        {
            DigitalWdayDisplay wday = getDigitalWdayDisplay();
            if (wday != null) {
                wday.setWday(week);
            }
        }

        {
            DigitalDstIndicator indicator = getDigitalDstIndicator();
            if (indicator != null) {
                // The indicator is shown exactly when the home city is in summer time, and hidden
                // otherwise.
                setDigitalDisplayVisible(indicator, mHTIsSummerTime);
            }
        }

        // Only these two device types have a text label for the weekday. It gets a localized
        // prefix, a line break and the English weekday name, for example "<prefix>\nMonday".
        if (getDeviceType() == GshockplusUtil.DeviceType.CASIO_EQB_800
                || getDeviceType() == GshockplusUtil.DeviceType.CASIO_EQB_900
               ) {
            Label weekDayTextView = getLabel(LabelType.FUNCTION_WDAY);
            // Giving the formatter the home Calendar makes the weekday name follow the home time
            // zone instead of the device default zone.
            mWeekFormat.setCalendar(mHomeTime);
            String weekDay = mWeekFormat.format(mHomeTime.getTime());
            // The label's view is cast to TextView, so this label must be backed by a TextView on
            // these two device types.
            TextView textView = (TextView) findView(weekDayTextView);
            textView.setText(textView.getContext().getString(R.string.eqb800_watchface_text_day) + "\n" + weekDay);
        }
    }

    /**
     * Turns a timestamp into world-time motor steps and, while world updates are active, the AM/PM
     * mode. With no world city set, hour, minute and second stay 0, so the motor is driven to
     * 0:00:00 and the display shows AM.
     */
    private void updateWorldTime(final long timeMillis) {
        int hour = 0;
        int minute = 0;
        int second = 0;

        WorldTimeMotor worldTime = getWorldTimeMotor();
        if (mWTCityInfo != null) {
            // The DST shift works as for the home city. For example, a 30-minute difference moves
            // 09:45 to 10:15.
            if (mWTIsSummerTime) {  //サマータイム
                long stmTimeDiff = TimeUnit.MINUTES.toMillis(mWTCityInfo.getCityInfo().getDstDiff(getDeviceType()));
                mWorldTime.setTimeInMillis(timeMillis + stmTimeDiff);
            } else {                //非サマータイム
                mWorldTime.setTimeInMillis(timeMillis);
            }

            hour = mWorldTime.get(Calendar.HOUR_OF_DAY);
            minute = mWorldTime.get(Calendar.MINUTE);
            second = mWorldTime.get(Calendar.SECOND);
        }

        worldTime.setStepFromTime(hour, minute, second);

        DigitalWorldtimeAmpmDisplay ampmDisp = getDigitalWorldtimeAmpmDisplay();
        // The AM/PM display is left alone while a sequence has paused world updates, so its
        // animation gage keeps the color the sequence gave it.
        if (ampmDisp != null && mIsUpdateWT) {
            if (hour < 12) {
                ampmDisp.setMode(DisplayMode.AM);
            }else{
                ampmDisp.setMode(DisplayMode.PM);
            }
            // Recolors the animation gage for the mode just set back to blue, undoing the red or
            // cleared color left by an animation.
            setPartsColor(ampmDisp.getGageForAnimation(ampmDisp.getMode()), PartsColor.BLUE);
        }
    }

    /**
     * Drives the UTC motor from the UTC Calendar with no DST adjustment. It is skipped when the
     * device has no UTC motor.
     */
    private void updateUtcTime(final long timeMillis) {
        UtcMotor utcMotor = getUtcMotor();
        if (utcMotor != null) {
            mUtcTime.setTimeInMillis(timeMillis);
            int hour = mUtcTime.get(Calendar.HOUR_OF_DAY);
            int minute = mUtcTime.get(Calendar.MINUTE);
            int second = mUtcTime.get(Calendar.SECOND);

            utcMotor.setStepFromUtcTime(hour, minute, second);
        }
    }

    /**
     * Second stage of the normal sweep. It pauses world updates, sets up the world-time, weekday,
     * 24-hour, battery or digital-combo parts at rate 0, and starts three overlapping animators.
     * Measured from this run, the area/gage animator covers 0 to 340 ms, the guide animator 150 to
     * 390 ms and the label animator 290 to 530 ms.
     */
    private final Runnable mNormalAnimation = new Runnable() {
        @Override
        public void run() {
            // Paused so the tick cannot move the world hands or change the AM/PM mode during the
            // sweep. The area/gage animator's end listener turns updates back on.
            mIsUpdateWT = false;

            // 大都市
            {
                final Gage gage = getGage(GageType.WORLDTIME);
                // The gray world-time gage is clipped PARTIAL_OUT, while the blue ease area and
                // gage are clipped PARTIAL_IN. The same fraction is applied to all three on every
                // frame.
                setPartsClippingSetting(gage, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_OUT);
                setPartsColor(gage, PartsColor.GRAY);
                setPartsVisible(gage, true);
            }
            {
                final Area area = getArea(AreaType.WORLDTIME_FOR_EASE);
                setPartsClippingSetting(area, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_IN);
                setPartsColor(area, PartsColor.BLUE);
                setPartsVisible(area, true);
            }
            {
                final Gage gage = getGage(GageType.WORLDTIME_FOR_EASE);
                setPartsClippingSetting(gage, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_IN);
                setPartsColor(gage, PartsColor.BLUE);
                setPartsVisible(gage, true);
            }
            // The AM/PM animation gage hidden in startWorldTimeNormalAnimation is made visible
            // here in blue, with PARTIAL_IN clipping.
            int hour = mWorldTime.get(Calendar.HOUR_OF_DAY);
            IParts parts = null;
            DigitalWorldtimeAmpmDisplay ampmDisp = getDigitalWorldtimeAmpmDisplay();
            if (ampmDisp != null) {
                if (hour < 12) {
                    parts = ampmDisp.getGageForAnimation(DisplayMode.AM);
                } else {
                    parts = ampmDisp.getGageForAnimation(DisplayMode.PM);
                }
                setPartsClippingSetting(parts, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_IN);
                setPartsColor(parts, PartsColor.BLUE);
                setPartsVisible(parts, true);
            }

            {
                final Label label = getLabel(LabelType.WORLDTIME_AREA);
                // The label text and layout are set to the world-time variant before the label is
                // shown at rate 0. The label animator then grows it.
                setPartsText(label, PartsText.WORLDTIME);
                setPartsColor(label, PartsColor.BLUE);
                setPartsLayout(label, PartsText.WORLDTIME);
                setPartsClippingRate(label, 0.0f);
                setPartsVisible(label, true);
            }

            {
                final Guide guide = getGuide(GuideType.WORLDTIME_AREA);
                setPartsColor(guide, PartsColor.BLUE);
                setPartsClippingRate(guide, 0.0f);
                setPartsVisible(guide, true);
            }

            // ECB S500以外のデバイスの場合
            if (mDeviceType != GshockplusUtil.DeviceType.CASIO_ECB_500) {
                // BASETIME_W
                {
                    {
                        Gage gage = getGage(GageType.WORLDTIME_HOUR24_FOR_EASE);
                        setPartsClippingSetting(gage, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_IN);
                        setPartsColor(gage, PartsColor.BLUE);
                        setPartsClippingRate(gage, 0.0f);
                        setPartsVisible(gage, true);
                    }
                }

                // WDAY
                {
                    {
                        final Area area = getArea(AreaType.FUNCTION_WDAY_FOR_EASE);
                        setPartsClippingSetting(area, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_IN);
                        setPartsColor(area, PartsColor.WHITE);
                        setPartsClippingRate(area, 0.0f);
                        setPartsVisible(area, true);
                    }
                    {
                        Gage gage = getGage(GageType.FUNCTION_WDAY_FOR_EASE);
                        setPartsClippingSetting(gage, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_IN);
                        setPartsColor(gage, PartsColor.WHITE);
                        setPartsClippingRate(gage, 0.0f);
                        setPartsVisible(gage, true);
                    }
                    {
                        Label label = getLabel(LabelType.FUNCTION_HAND);
                        setPartsText(label, PartsText.WORLDTIME);
                        setPartsColor(label, PartsColor.WHITE);
                        setPartsLayout(label, PartsText.WORLDTIME);
                        setPartsClippingRate(label, 0.0f);
                        setPartsVisible(label, true);
                    }
                    {
                        Guide guide = getArea(AreaType.FUNCTION_WDAY).getGuide();
                        setPartsColor(guide, PartsColor.WHITE);
                        setPartsClippingRate(guide, 0.0f);
                        setPartsVisible(guide, true);
                    }
                }

                {
                    {
                        Area area = getArea(AreaType.HOUR24_FOR_EASE);
                        setPartsClippingSetting(area, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_IN);
                        setPartsColor(area, PartsColor.WHITE);
                        setPartsClippingRate(area, 0.0f);
                        setPartsVisible(area, true);
                    }
                    {
                        Gage gage = getGage(GageType.BASETIME_HOUR24_FOR_EASE);
                        setPartsClippingSetting(gage, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_IN);
                        setPartsColor(gage, PartsColor.WHITE);
                        setPartsClippingRate(gage, 0.0f);
                        setPartsVisible(gage, true);
                    }
                    {
                        Label label = getLabel(LabelType.HOUR24_AREA);
                        setPartsText(label, PartsText.WORLDTIME);
                        setPartsColor(label, PartsColor.WHITE);
                        setPartsLayout(label, PartsText.WORLDTIME);
                        setPartsClippingRate(label, 0.0f);
                        setPartsVisible(label, true);
                    }
                    {
                        Area area = getArea(AreaType.HOUR24);
                        if(area != null) {
                            Guide guide = area.getGuide();
                            setPartsColor(guide, PartsColor.WHITE);
                            setPartsClippingRate(guide, 0.0f);
                            setPartsVisible(guide, true);
                        }
                    }
                }
                //バッテリー
                {
                    {
                        Area area = getArea(AreaType.FUNCTION_BATTERY);
                        setPartsClippingSetting(area, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_IN);
                        setPartsClippingRate(area, 0.0f);
                        setPartsVisible(area, true);
                    }
                    {
                        Guide guide = getGuide(GuideType.FUNCTION_BATTERY);
                        setPartsClippingRate(guide, 0.0f);
                        setPartsVisible(guide, true);
                    }
                    //曜日アニメーション
                    {
                        Label label = getLabel(LabelType.FUNCTION_BATTERY);
                        setPartsClippingRate(label, 0.0f);
                        setPartsVisible(label, true);

                    }
                    {
                    	Label label = getLabel(LabelType.FUNCTION_WDAY);
						setPartsClippingRate(label, 0.0f);
						setPartsVisible(label, true);
                    }
                }
            } else {
                // ECB500の場合
                {
                    Area area = getArea(AreaType.DIGITAL_COMBO_1_FOR_EASE);
                    setPartsClippingSetting(area, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_IN);
                    setPartsColor(area, PartsColor.WHITE);
                    setPartsClippingRate(area, 0.0f);
                    setPartsVisible(area, true);
                }
                {
                    Guide guide = getGuide(GuideType.TOP_DIGITAL_DATE);
                    setPartsColor(guide, PartsColor.WHITE);
                    setPartsClippingRate(guide, 0.0f);
                    setPartsVisible(guide, true);
                }
                {
                    Label label = getLabel(LabelType.TOP_DIGITAL_DATE);
                    setPartsText(label, PartsText.WORLDTIME);
                    setPartsColor(label, PartsColor.WHITE);
                    setPartsLayout(label, PartsText.WORLDTIME);
                    setPartsClippingRate(label, 0.0f);
                    setPartsVisible(label, true);
                }
                {
                    Area area = getArea(AreaType.DIGITAL_COMBO_2_FOR_EASE);
                    setPartsClippingSetting(area, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_IN);
                    setPartsColor(area, PartsColor.WHITE);
                    setPartsVisible(area, true);
                }
                {
                    Guide guide = getGuide(GuideType.BOTTOM_DIGITAL_DAY);
                    setPartsColor(guide, PartsColor.WHITE);
                    setPartsClippingRate(guide, 0.0f);
                    setPartsVisible(guide, true);
                }
                {
                    Label label = getLabel(LabelType.BOTTOM_DIGITAL_DAY);
                    setPartsText(label, PartsText.WORLDTIME);
                    setPartsColor(label, PartsColor.WHITE);
                    setPartsLayout(label, PartsText.WORLDTIME);
                    setPartsClippingRate(label, 0.0f);
                    setPartsVisible(label, true);
                }

            }


            // Animation
            mAreaGageAnimator = ValueAnimator.ofFloat(0, NORMAL_AREAGAGE_ANIMATION_DURATION);
            // Each frame divides the animated value by the same duration. For example, a value of
            // 170 gives 170 / 340 = 0.5 as the clipping rate.
            mAreaGageAnimator.setDuration(NORMAL_AREAGAGE_ANIMATION_DURATION);
            // The AM/PM gage chosen above is copied to a final local so the listener can capture
            // it. It is only clipped on the digital-combo device type.
            final IParts p = parts;
            mAreaGageAnimator.addUpdateListener(new AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float percent = (Float) animation.getAnimatedValue() / NORMAL_AREAGAGE_ANIMATION_DURATION;
                    {
                        final Gage gage = getGage(GageType.WORLDTIME);
                        setPartsClippingRate(gage, percent);
                    }
                    {
                        final Gage gage = getGage(GageType.WORLDTIME_FOR_EASE);
                        setPartsClippingRate(gage, percent);
                    }
                    {
                        final Area area = getArea(AreaType.WORLDTIME_FOR_EASE);
                        setPartsClippingRate(area, percent);
                    }
                    // The fraction drives a different set of parts per device type, matching the
                    // parts prepared in the branches above.
                    if (mDeviceType != GshockplusUtil.DeviceType.CASIO_ECB_500) {
                        setPartsClippingRate(getGage(GageType.WORLDTIME_HOUR24_FOR_EASE), percent);
                        setPartsClippingRate(getArea(AreaType.FUNCTION_WDAY_FOR_EASE), percent);
                        setPartsClippingRate(getGage(GageType.FUNCTION_WDAY_FOR_EASE), percent);
                        setPartsClippingRate(getArea(AreaType.HOUR24_FOR_EASE), percent);
                        setPartsClippingRate(getGage(GageType.BASETIME_HOUR24_FOR_EASE), percent);
                        setPartsClippingRate(getArea(AreaType.FUNCTION_BATTERY), percent);
                    } else {
                        setPartsClippingRate(p, percent);
                        // ECB500の場合
                        setPartsClippingRate(getArea(AreaType.DIGITAL_COMBO_1_FOR_EASE), percent);
                        setPartsClippingRate(getArea(AreaType.DIGITAL_COMBO_2_FOR_EASE), percent);
                    }
                }
            });

            mAreaGageAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Resumes world updates. Because cancel also delivers onAnimationEnd, stopping
                    // this animator resumes them as well.
                    mIsUpdateWT = true;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            mAreaGageAnimator.start();

            // The label grows 290 ms after this runnable runs and over 240 ms. For example, 120 ms
            // into the label animation gives 120 / 240 = 0.5.
            mLabelAnimator = ValueAnimator.ofFloat(0, NORMAL_LABEL_ANIMATION_DURATION);
            mLabelAnimator.setDuration(NORMAL_LABEL_ANIMATION_DURATION);
            mLabelAnimator.addUpdateListener(new AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    final float percent = (Float) animation.getAnimatedValue() / NORMAL_LABEL_ANIMATION_DURATION;
                    {
                        final Label label = getLabel(LabelType.WORLDTIME_AREA);
                        setPartsClippingRate(label, percent);
                    }
                    // ECB S500以外のデバイスの場合
                    if (mDeviceType != GshockplusUtil.DeviceType.CASIO_ECB_500) {
                        {
                            final Label label = getLabel(LabelType.FUNCTION_HAND);
                            setPartsClippingRate(label, percent);
                        }
                        {
                            final Label label = getLabel(LabelType.HOUR24_AREA);
                            setPartsClippingRate(label, percent);
                        }
                        {
                            final Label label = getLabel(LabelType.FUNCTION_WDAY);
                            setPartsClippingRate(label, percent);
                        }
                        {
                            final Label label = getLabel(LabelType.FUNCTION_BATTERY);
                            setPartsClippingRate(label, percent);
                        }
                    }
                    // ECB S500の場合
                    else {
                        {
                            final Label label = getLabel(LabelType.TOP_DIGITAL_DATE);
                            setPartsClippingRate(label, percent);
                        }
                        {
                            final Label label = getLabel(LabelType.BOTTOM_DIGITAL_DAY);
                            setPartsClippingRate(label, percent);
                        }
                    }
                }
            });

            // Set before start(), so the label stays at the rate 0 set above until the delay has
            // passed.
            mLabelAnimator.setStartDelay(NORMAL_LABEL_ANIMATION_DELAY);
            mLabelAnimator.start();

            // Guide sweep for the same parts. It starts 150 ms in and lasts 240 ms, so it finishes
            // before the label animation.
            mGuideAnimator = ValueAnimator.ofFloat(0, NORMAL_GUIDE_ANIMATION_DURATION);
            mGuideAnimator.setDuration(NORMAL_GUIDE_ANIMATION_DURATION);
            mGuideAnimator.addUpdateListener(new AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    final float percent = (Float) animation.getAnimatedValue() / NORMAL_GUIDE_ANIMATION_DURATION;
                    {
                        final Guide guide = getGuide(GuideType.WORLDTIME_AREA);
                        setPartsClippingRate(guide, percent);
                    }

                    // ECB S500以外のデバイスの場合
                    if (mDeviceType != GshockplusUtil.DeviceType.CASIO_ECB_500) {
                        {
                            // The weekday guide is reached through its area, while the battery
                            // guide is fetched directly by GuideType.
                            final Guide guide = getArea(AreaType.FUNCTION_WDAY).getGuide();
                            setPartsClippingRate(guide, percent);
                        }
                        {
                            final Area area = getArea(AreaType.HOUR24);
                            if (area != null) {
                                final Guide guide = area.getGuide();
                                setPartsClippingRate(guide, percent);
                            }
                        }
                        {
                            final Guide guide = getGuide(GuideType.FUNCTION_BATTERY);
                            setPartsClippingRate(guide, percent);
                        }
                    }
                    // ECB S500アニメーション
                    else {
                        {
                            final Guide guide = getGuide(GuideType.TOP_DIGITAL_DATE);
                            setPartsClippingRate(guide, percent);
                        }
                        {
                            final Guide guide = getGuide(GuideType.BOTTOM_DIGITAL_DAY);
                            setPartsClippingRate(guide, percent);
                        }
                    }
                }
            });

            mGuideAnimator.setStartDelay(NORMAL_GUIDE_ANIMATION_DELAY);
            mGuideAnimator.start();
        }
    };

    /**
     * Each field holds the most recently started animator of its kind. Every sequence run replaces
     * the reference, and stopAnimation cancels whichever instance is stored.
     */
    private ValueAnimator mAreaGageAnimator;
    private ValueAnimator mGuideAnimator;
    private ValueAnimator mLabelAnimator;
    private ValueAnimator mColorAnimator;
    private ValueAnimator mFadeAnimator;

    /**
     * Second stage of the change sequence. It paints the world-time ease parts, AM/PM gage and
     * guide red at rate 0, sweeps the ease parts for 340 ms after a 100 ms delay and the guide for
     * 240 ms, then chains into mFadeAnimation.
     */
    private final Runnable mChangeAnimation = new Runnable() {
        @Override
        public void run() {
            // Unlike the normal sweep, nothing in this runnable restores the flag. It stays false
            // until mFadeAnimation's end listener or stopAnimation sets it back.
            mIsUpdateWT = false;

            // 大都市
            {
                final Gage gage = getGage(GageType.WORLDTIME);
                // The gray base gage is clipped PARTIAL_OUT, while the red ease area and gage are
                // clipped PARTIAL_IN, so the red overlay is driven over the world-time dial.
                setPartsClippingSetting(gage, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_OUT);
                setPartsColor(gage, PartsColor.GRAY);
                setPartsVisible(gage, true);
            }

            // 大都市 - 汚れ
            {
                final Area area = getArea(AreaType.WORLDTIME_FOR_EASE);
                setPartsClippingSetting(area, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_IN);
                setPartsClippingRate(area, 0.0f);
                setPartsColor(area, PartsColor.RED);
                setPartsVisible(area, true);
            }
            {
                final Gage gage = getGage(GageType.WORLDTIME_FOR_EASE);
                setPartsClippingSetting(gage, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_IN);
                setPartsClippingRate(gage, 0.0f);
                setPartsColor(gage, PartsColor.RED);
                setPartsVisible(gage, true);
            }
            // The hour comes from the world Calendar, which still holds the placeholder city's
            // time, because world updates are paused.
            int hour = mWorldTime.get(Calendar.HOUR_OF_DAY);
            IParts parts = null;
            DigitalWorldtimeAmpmDisplay ampmDisp = getDigitalWorldtimeAmpmDisplay();
            if (ampmDisp != null) {
                if (hour < 12) {
                    parts = ampmDisp.getGageForAnimation(DisplayMode.AM);
                } else {
                    parts = ampmDisp.getGageForAnimation(DisplayMode.PM);
                }
                setPartsClippingSetting(parts, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_IN);
                setPartsClippingRate(getGage(GageType.WORLDTIME_FOR_EASE), 0.0f);
                setPartsColor(parts, PartsColor.RED);
                // The red AM/PM gage stays hidden here. It is made visible on the first animator
                // frame, after the 100 ms start delay.
                setPartsVisible(parts, false);
            }

            // 大都市 - ガイド
            {
                final Guide guide = getGuide(GuideType.WORLDTIME_AREA);
                setPartsColor(guide, PartsColor.RED);
                setPartsClippingRate(guide, 0.0f);
                setPartsVisible(guide, true);
            }
            // ECB_S500以外のデバイスの場合
            if (mDeviceType != GshockplusUtil.DeviceType.CASIO_ECB_500) {
                // base_gage_hour24 - 汚れ
                {
                    {
                        final Gage gage = getGage(GageType.WORLDTIME_HOUR24_FOR_EASE);
                        setPartsClippingSetting(gage, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_IN);
                        setPartsClippingRate(gage, 0.0f);
                        setPartsColor(gage, PartsColor.RED);
                        setPartsVisible(gage, true);
                    }
                }
            }
            // Animation
            mAreaGageAnimator = ValueAnimator.ofFloat(0, CHANGE_AREAGAGE_ANIMATION_DURATION);
            // Timeline: the sweep starts 100 ms after this runnable and ends near 440 ms.
            // mFadeAnimation is then posted 350 ms later, at about 790 ms.
            mAreaGageAnimator.setDuration(CHANGE_AREAGAGE_ANIMATION_DURATION);
            final IParts p = parts;
            mAreaGageAnimator.addUpdateListener(new AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float percent = (Float) animation.getAnimatedValue() / CHANGE_AREAGAGE_ANIMATION_DURATION;
                    {
                        final Gage gage = getGage(GageType.WORLDTIME);
                        setPartsClippingRate(gage, percent);
                    }
                    {
                        final Gage gage = getGage(GageType.WORLDTIME_FOR_EASE);
                        setPartsClippingRate(gage, percent);
                    }
                    {
                        final Area area = getArea(AreaType.WORLDTIME_FOR_EASE);
                        setPartsClippingRate(area, percent);
                    }
                    // Visibility is set again on every frame, so the AM/PM gage appears together
                    // with the first nonzero sweep fraction.
                    setPartsVisible(p, true);
                    setPartsClippingRate(p, percent);
                    if (mDeviceType != GshockplusUtil.DeviceType.CASIO_ECB_500) {
                        setPartsClippingRate(getGage(GageType.WORLDTIME_HOUR24_FOR_EASE), percent);
                    }
                }
            });
            mAreaGageAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // This also runs when stopAnimation cancels the animator. stopAnimation
                    // therefore removes mFadeAnimation again after cancelling.
                    mHandler.postDelayed(mFadeAnimation, CHANGE_FADE_ANIMATION_DELAY);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            mAreaGageAnimator.setStartDelay(CHANGE_AREAGAGE_ANIMATION_DELAY);
            mAreaGageAnimator.start();

            // The world-time guide sweep has no start delay, so it begins before the area/gage
            // sweep and lasts 240 ms.
            mGuideAnimator = ValueAnimator.ofFloat(0, CHANGE_GUIDE_ANIMATION_DURATION);
            mGuideAnimator.setDuration(CHANGE_GUIDE_ANIMATION_DURATION);
            mGuideAnimator.addUpdateListener(new AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    final float percent = (Float) animation.getAnimatedValue() / CHANGE_GUIDE_ANIMATION_DURATION;
                    {
                        Guide guide = getGuide(GuideType.WORLDTIME_AREA);
                        setPartsClippingRate(guide, percent);
                    }
                }
            });
            mGuideAnimator.start();
        }
    };

    /**
     * Second stage of the swap sequence. The red home-time ease parts are clipped out clockwise
     * while the red world-time ease parts are clipped in. The sweep lasts 1000 ms after a 100 ms
     * delay, a 900 ms guide sweep runs alongside, and the chain then continues to mFadeAnimation.
     */
    private final Runnable mSwapAnimation = new Runnable() {
        @Override
        public void run() {
            // Both home and world updates pause because the swap redraws both sets of parts. Only
            // mFadeAnimation's end listener, or stopAnimation, restores them.
            mIsUpdateWT = false;
            mIsUpdateHT = false;

            // 自都市 - 汚れ消去
            {
                final Area area = getArea(AreaType.BASETIME_HOUR_MINUTE_FOR_EASE);
                // The home-time ease area and gage were shown red at rate 0 in
                // startWorldTimeSwapAnimation. Here they switch to PARTIAL_OUT, and the same
                // fraction then drives them.
                setPartsClippingSetting(area, ClipDirection.CLOCK_WISE, ClipType.PARTIAL_OUT);
                setPartsColor(area, PartsColor.RED);
                setPartsVisible(area, true);
            }
            {
                final Gage gage = getGage(GageType.BASETIME_FOR_EASE);
                setPartsClippingSetting(gage, ClipDirection.CLOCK_WISE, ClipType.PARTIAL_OUT);
                setPartsColor(gage, PartsColor.RED);
                setPartsVisible(gage, true);
            }

            // 大都市
            {
                {
                    final Gage gage = getGage(GageType.WORLDTIME);
                    // The gray world-time gage is restarted at rate 0 with clockwise PARTIAL_OUT
                    // clipping, while its red ease counterparts use PARTIAL_IN.
                    setPartsClippingSetting(gage, ClipDirection.CLOCK_WISE, ClipType.PARTIAL_OUT);
                    setPartsColor(gage, PartsColor.GRAY);
                    setPartsClippingRate(gage, 0.0f);
                    setPartsVisible(gage, true);
                }

                // 大都市 - 汚れ表示
                {
                    final Area area = getArea(AreaType.WORLDTIME_FOR_EASE);
                    setPartsClippingSetting(area, ClipDirection.CLOCK_WISE, ClipType.PARTIAL_IN);
                    setPartsClippingRate(area, 0.0f);
                    setPartsColor(area, PartsColor.RED);
                    setPartsVisible(area, true);
                }
                {
                    final Gage gage = getGage(GageType.WORLDTIME_FOR_EASE);
                    setPartsClippingSetting(gage, ClipDirection.CLOCK_WISE, ClipType.PARTIAL_IN);
                    setPartsClippingRate(gage, 0.0f);
                    setPartsColor(gage, PartsColor.RED);
                    setPartsVisible(gage, true);
                }
            }
            int hour = mWorldTime.get(Calendar.HOUR_OF_DAY);
            IParts parts = null;
            DigitalWorldtimeAmpmDisplay ampmDisp = getDigitalWorldtimeAmpmDisplay();
            if (ampmDisp != null) {
                if (hour < 12) {
                    parts = ampmDisp.getGageForAnimation(DisplayMode.AM);
                } else {
                    parts = ampmDisp.getGageForAnimation(DisplayMode.PM);
                }
                // Clockwise PARTIAL_IN clipping at rate 0, in red and visible, so the AM/PM gage
                // sweeps in together with the world-time ease parts.
                setPartsClippingSetting(parts, ClipDirection.CLOCK_WISE, ClipType.PARTIAL_IN);
                setPartsClippingRate(parts, 0.0f);
                setPartsColor(parts, PartsColor.RED);
                setPartsVisible(parts, true);
            }

            // 大都市 - ガイド
            {
                final Guide guide = getGuide(GuideType.WORLDTIME_AREA);
                setPartsColor(guide, PartsColor.RED);
                setPartsClippingRate(guide, 0.0f);
                setPartsVisible(guide, true);
            }
            // ECB S500以外のデバイスの場合
            if (mDeviceType != GshockplusUtil.DeviceType.CASIO_ECB_500) {
                // 大都市 - 24時間
                {
                    {
                        final Gage gage = getGage(GageType.WORLDTIME_HOUR24);
                        setPartsClippingSetting(gage, ClipDirection.CLOCK_WISE, ClipType.PARTIAL_OUT);
                        setPartsColor(gage, PartsColor.GRAY);
                        setPartsClippingRate(gage, 0.0f);
                        setPartsVisible(gage, true);
                    }
                    {
                        final Gage gage = getGage(GageType.WORLDTIME_HOUR24_FOR_EASE);
                        setPartsClippingSetting(gage, ClipDirection.CLOCK_WISE, ClipType.PARTIAL_IN);
                        setPartsColor(gage, PartsColor.RED);
                        setPartsClippingRate(gage, 0.0f);
                        setPartsVisible(gage, true);
                    }
                }
            }
            // Animation
            mAreaGageAnimator = ValueAnimator.ofFloat(0, SWAP_AREAGAGE_ANIMATION_DURATION);
            // Timeline: the sweep starts 100 ms after this runnable and ends near 1100 ms. The
            // fade is posted 600 ms later, at about 1700 ms.
            mAreaGageAnimator.setDuration(SWAP_AREAGAGE_ANIMATION_DURATION);
            final IParts p = parts;
            mAreaGageAnimator.addUpdateListener(new AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float percent = (Float) animation.getAnimatedValue() / SWAP_AREAGAGE_ANIMATION_DURATION;
                    {
                        final Gage gage = getGage(GageType.BASETIME_FOR_EASE);
                        setPartsClippingRate(gage, percent);
                    }
                    {
                        final Area area = getArea(AreaType.BASETIME_HOUR_MINUTE_FOR_EASE);
                        setPartsClippingRate(area, percent);
                    }
                    {
                        final Gage gage = getGage(GageType.WORLDTIME);
                        setPartsClippingRate(gage, percent);
                    }
                    {
                        final Gage gage = getGage(GageType.WORLDTIME_FOR_EASE);
                        setPartsClippingRate(gage, percent);
                    }
                    {
                        final Area area = getArea(AreaType.WORLDTIME_FOR_EASE);
                        setPartsClippingRate(area, percent);
                    }
                    if (mDeviceType != GshockplusUtil.DeviceType.CASIO_ECB_500) {
                        {
                            final Gage gage = getGage(GageType.WORLDTIME_HOUR24_FOR_EASE);
                            setPartsClippingRate(gage, percent);
                        }
                        {
                            final Gage gage = getGage(GageType.WORLDTIME_HOUR24);
                            setPartsClippingRate(gage, percent);
                        }
                    } else {
                        {
                            // ECB S500はAM/PM表示をクリップする
                            setPartsClippingRate(p, percent);
                        }
                    }
                }
            });
            mAreaGageAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The swap waits longer before fading than the change does (600 ms against 350
                    // ms). As in the change sequence, cancelling the animator also posts the fade.
                    mHandler.postDelayed(mFadeAnimation, SWAP_FADE_ANIMATION_DELAY);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            mAreaGageAnimator.setStartDelay(SWAP_AREAGAGE_ANIMATION_DELAY);
            mAreaGageAnimator.start();

            // A 900 ms guide sweep with no start delay, running inside the 1000 ms area/gage
            // sweep.
            mGuideAnimator = ValueAnimator.ofFloat(0, SWAP_GUIDE_ANIMATION_DURATION);
            mGuideAnimator.setDuration(SWAP_GUIDE_ANIMATION_DURATION);
            mGuideAnimator.addUpdateListener(new AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    final float percent = (Float) animation.getAnimatedValue() / SWAP_GUIDE_ANIMATION_DURATION;
                    {
                        Guide guide = getGuide(GuideType.WORLDTIME_AREA);
                        setPartsClippingRate(guide, percent);
                    }

                }
            });
            mGuideAnimator.start();
        }
    };

    /**
     * Final stage shared by the change and swap sequences. It shows the blue world-time parts at
     * alpha 0 and crossfades them in while the red ease parts fade out over 350 ms. At the same
     * time it tints the guides and label from red to blue over 500 ms. At the end it restores the
     * AM/PM gage and resumes both updates.
     */
    private final Runnable mFadeAnimation = new Runnable() {
        @Override
        public void run() {

            // 大都市
            {
                final Gage gage = getGage(GageType.WORLDTIME);
                setPartsClippingSetting(gage, ClipDirection.IN_TO_OUT, ClipType.NONE);
                setPartsColor(gage, PartsColor.BLUE);
                setPartsClippingRate(gage, 0.0f);
                // Visible but fully transparent, so the crossfade below can raise alpha without
                // the part popping in.
                setPartsAlpha(gage, 0.0f);
                setPartsVisible(gage, true);
            }

            // 大都市 - 表示
            {
                final Area area = getArea(AreaType.WORLDTIME);
                setPartsClippingSetting(area, ClipDirection.IN_TO_OUT, ClipType.NONE);
                setPartsColor(area, PartsColor.BLUE);
                setPartsClippingRate(area, 0.0f);
                setPartsAlpha(area, 0.0f);
                setPartsVisible(area, true);
            }

            // 大都市 - 汚れ非表示
            {
                // The ease parts keep their red color and current alpha; only their clipping is
                // reset, so the fade removes them through alpha alone.
                final Gage gage = getGage(GageType.WORLDTIME_FOR_EASE);
                setPartsClippingSetting(gage, ClipDirection.IN_TO_OUT, ClipType.NONE);
                setPartsClippingRate(gage, 0.0f);
            }
            {
                final Area area = getArea(AreaType.WORLDTIME_FOR_EASE);
                setPartsClippingSetting(area, ClipDirection.IN_TO_OUT, ClipType.NONE);
                setPartsClippingRate(area, 0.0f);
            }


            // Captured as final because the fade update listener and end listener both use it
            // after this method returns.
            final DigitalWorldtimeAmpmDisplay ampmDisp = getDigitalWorldtimeAmpmDisplay();
            if (mDeviceType != GshockplusUtil.DeviceType.CASIO_ECB_500) {
                // BASETIME_W
                {
                    {
                        final Gage gage = getGage(GageType.WORLDTIME_HOUR24_FOR_EASE);
                        setPartsClippingSetting(gage, ClipDirection.IN_TO_OUT, ClipType.NONE);
                        setPartsClippingRate(gage, 0.0f);
                    }
                    {
                        final Gage gage = getGage(GageType.WORLDTIME_HOUR24);
                        setPartsClippingSetting(gage, ClipDirection.IN_TO_OUT, ClipType.NONE);
                        setPartsColor(gage, PartsColor.BLUE);
                        setPartsClippingRate(gage, 0.0f);
                        setPartsAlpha(gage, 0.0f);
                        setPartsVisible(gage, true);
                    }
                }
            } else {
                {
                    // ECB500の場合
                    int hour = mWorldTime.get(Calendar.HOUR_OF_DAY);
                    if (ampmDisp != null) {
                        IParts parts1 = null;
                        IParts parts = null;
                        // The AM/PM mode is set from the world Calendar here, because
                        // updateWorldTime skipped it while updates were paused. For example, 18:00
                        // selects PM.
                        if (hour < 12) {
                            ampmDisp.setMode(DisplayMode.AM);
                            parts = ampmDisp.getGage(DisplayMode.AM);
                            parts1 = ampmDisp.getGageForAnimation(DisplayMode.AM);

                        } else {
                            ampmDisp.setMode(DisplayMode.PM);
                            parts = ampmDisp.getGage(DisplayMode.PM);
                            parts1 = ampmDisp.getGageForAnimation(DisplayMode.PM);
                        }
                        // The red animation gage is reset to no clipping at rate 0. The blue
                        // static gage is shown transparent and fades in below.
                        setPartsClippingSetting(parts1, ClipDirection.IN_TO_OUT, ClipType.NONE);
                        setPartsClippingRate(parts1, 0.0f);
                        setPartsClippingSetting(parts, ClipDirection.IN_TO_OUT, ClipType.NONE);
                        setPartsColor(parts, PartsColor.BLUE);
                        setPartsClippingRate(parts, 0.0f);
                        setPartsAlpha(parts, 0.0f);
                        setPartsVisible(parts, true);
                    }
                }
            }

            // Animation
            mFadeAnimator = ValueAnimator.ofFloat(0, CHANGE_FADE_ANIMATION_DURATION);
            mFadeAnimator.setDuration(CHANGE_FADE_ANIMATION_DURATION);
            mFadeAnimator.addUpdateListener(new AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float percent = (Float) animation.getAnimatedValue() / CHANGE_FADE_ANIMATION_DURATION;
                    {
                        final Gage gage = getGage(GageType.WORLDTIME_FOR_EASE);
                        setPartsAlpha(gage, 1.0f - percent);
                    }
                    {
                        final Area area = getArea(AreaType.WORLDTIME_FOR_EASE);
                        setPartsAlpha(area, 1.0f - percent);
                    }
                    {
                        final Area area = getArea(AreaType.WORLDTIME);
                        setPartsAlpha(area, percent);
                    }
                    {
                        final Gage gage = getGage(GageType.WORLDTIME);
                        setPartsAlpha(gage, percent);
                    }
                    if (mDeviceType != GshockplusUtil.DeviceType.CASIO_ECB_500) {
                        {
                            final Gage gage = getGage(GageType.WORLDTIME_HOUR24_FOR_EASE);
                            setPartsAlpha(gage, 1.0f - percent);
                        }
                        {
                            final Gage gage = getGage(GageType.WORLDTIME_HOUR24);
                            setPartsAlpha(gage, percent);
                        }

                    } else {
                        // On the digital-combo device type, the animation gage fades out and the
                        // static gage for the same mode fades in.
                        setPartsAlpha(ampmDisp.getGageForAnimation(ampmDisp.getMode()), 1.0f - percent);
                        setPartsAlpha(ampmDisp.getGage(ampmDisp.getMode()), percent);
                    }
                }
            });
            mFadeAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Afterwards, the AM/PM animation gage is set back to blue, opaque and
                    // unclipped, so it matches the state updateWorldTime expects.
                    if (mDeviceType == GshockplusUtil.DeviceType.CASIO_ECB_500) {
                        if (ampmDisp != null) {
                            IParts parts = ampmDisp.getGageForAnimation(ampmDisp.getMode());
                            setPartsClippingSetting(parts, ClipDirection.IN_TO_OUT, ClipType.NONE);
                            setPartsColor(parts, PartsColor.BLUE);
                            setPartsAlpha(parts, 1.0f);
                            setPartsClippingRate(parts, 0.0f);
                        }
                    }

                    // Both updates resume, and the hands are redrawn immediately from the current
                    // time, so they jump to the target city without waiting for the next tick.
                    mIsUpdateWT = true;
                    mIsUpdateHT = true;

                    long time = TimeCorrectInfo.getInstance().currentTimeMillis();
                    updateHomeTime(time);
                    updateWorldTime(time);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            mFadeAnimator.start();

            // Color
            final Integer startColor = Integer.valueOf(getResources().getColor(R.color.edf_watchface_red));
            final Integer endColor = Integer.valueOf(getResources().getColor(R.color.edf_watchface_blue));

            // ArgbEvaluator blends each ARGB channel separately between the red and blue color
            // resources. For example, halfway through, each channel is about the average of the
            // two colors.
            mColorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
            mColorAnimator.addUpdateListener(new AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    {
                        final Guide guide = getGuide(GuideType.WORLDTIME_AREA);
                        setPartsColor(guide, (Integer) animation.getAnimatedValue());
                    }
                    {
                        final Guide guide = getArea(AreaType.WORLDTIME).getGuide();
                        setPartsColor(guide, (Integer) animation.getAnimatedValue());
                    }
                    {
                        final Label label = getLabel(LabelType.WORLDTIME_AREA);
                        setPartsColor(label, ((Integer) animation.getAnimatedValue()).intValue());
                    }
                }
            });
            // Lasts 500 ms, so the color change keeps running for 150 ms after the 350 ms alpha
            // crossfade has ended.
            mColorAnimator.setDuration(500);
            mColorAnimator.start();
        }
    };

    /** 内部ティック */
    private final Runnable mTicker = new Runnable() {
        // Timestamp of the previous tick. It starts at 0, so the first tick after this Runnable is
        // created always sees a minute change and recomputes both DST states.
        private long mBeforeTime = 0; 	// 前回更新時間

        public void run() {
            final long time = TimeCorrectInfo.getInstance().currentTimeMillis();
            // Whole minutes since the epoch for now and for the previous tick. For example,
            // 120,500 gives 2 and 119,900 gives 1, so DST is rechecked.
            final long ms = time / ONE_MINUTE;
            final long bms = mBeforeTime / ONE_MINUTE;
            if ((ms - bms) != 0) {
                // 分が変わった場合はサマータイム状況を更新
                GshockplusUtil.DeviceType deviceType = getDeviceType();

                // Only cities already set are rechecked. Until a city is set, the matching DST
                // flag stays as it was.
                if (mHTCityInfo != null) {
                    mHTIsSummerTime = mHTCityInfo.isSummerTime(time, deviceType);
                }
                if (mWTCityInfo != null) {
                    mWTIsSummerTime = mWTCityInfo.isSummerTime(time, deviceType);
                }
            }

            // Each side is redrawn only while its update flag is true, so hands paused by a
            // sequence stay where the sequence left them.
            if (mIsUpdateHT) {
                updateHomeTime(time);
            }
            if (mIsUpdateWT) {
                updateWorldTime(time);
            }

            // UTC is always updated, because no sequence animates the UTC hand.
            updateUtcTime(time);

            // Stored after the updates, so the next tick compares its minute with this one.
            mBeforeTime = time;

            // 次の秒の区切りで再実行する
            long nextUpdateTime = 1000 - (time % 1000);
            // Reposts the tick on the next whole-second boundary. For example, if time % 1000 is
            // 250 the delay is 750 ms, and an exact multiple of 1000 gives a full 1000 ms.
            mHandler.postDelayed(this, nextUpdateTime);
        }
    };
}
