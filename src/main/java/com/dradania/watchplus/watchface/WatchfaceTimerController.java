/*
 * Drives the watch-face view while it is in timer mode. The constructor puts the function motors
 * and digital displays into timer mode, and start() begins a once-per-second ticker. Each tick
 * moves the home-time hands and the date wheel from the corrected current time, shifted by the
 * home city's summer-time offset. Two "pick" animations share mHandler and the animator fields.
 * The normal one plays on mode entry. The change one plays when the timer value is set, and it
 * chains a cross-fade once its sweep ends. startSetTimerAnimation shows the old value and parks
 * the new one in mHourOnSetAnimation and mMinuteOnSetAnimation. onStartPickAnimation hands that
 * pair to a posted hand-switch task and then clears it. stopAnimation removes the posted runnables
 * and cancels every animator.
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
import com.dradania.gshockplus.gts.TimeCorrectInfo;
import com.dradania.gshockplus.util.GshockplusUtil.DeviceType;
import com.dradania.watchplus.R;
import com.dradania.watchplus.view.ClippedGuideArrowView;
import com.dradania.watchplus.view.IClippedView.ClipDirection;
import com.dradania.watchplus.view.IClippedView.ClipType;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class WatchfaceTimerController extends WatchfaceController {
    /**
     * Passed to setDigitalDisplayVisibilities in the constructor, so in this mode only the mode
     * and time digital displays are visible.
     */
    private static final DigitalDisplayType[] VISIBLE_DIGITAL_DISPLAYS = new DigitalDisplayType[]{DigitalDisplayType.MODE, DigitalDisplayType.TIME};
    /**
     * Milliseconds in a minute. The ticker divides timestamps by it to get whole-minute indices.
     */
    private static final long ONE_MINUTE = 60000;
    // Animation IDs
    private static final int ID_ANIM_TM_NORMAL = 0;
    /**
     * onStartPickAnimation treats only this id as the change path. Any other value, including
     * ID_ANIM_TM_NORMAL, takes the normal path.
     */
    private static final int ID_ANIM_TM_CHANGE = 1;
    /**
     * Sentinel meaning "no pending timer value" for mHourOnSetAnimation and mMinuteOnSetAnimation.
     * It cannot collide with a real hour or minute.
     */
    private static final int NO_VALUE = Integer.MIN_VALUE;
    /**
     * The handler that receives the ticker and every animation runnable. The same instance is also
     * passed to the superclass constructor.
     */
    private final Handler mHandler;
    /**
     * Picked once in the constructor: the EQB_900 uses the second-hand-2 guide and label, and
     * every other device uses the plain second-hand ones.
     */
    private final GuideType mTimerSecondsGuideType;
    private final LabelType mTimerSecondsLabelType;
    /**
     * True while the ticker is scheduled. It stops start() from launching a second
     * self-rescheduling ticker and stop() from removing one twice.
     */
    private boolean mEnabled = false;
    /**
     * Reused on every tick. Its time zone comes from setHTCityInfo, and until then it keeps
     * whatever zone getCommonCalendar gave it.
     */
    private final Calendar mHomeTime = TimeCorrectInfo.getCommonCalendar();
    private DSTCityInfo mHTCityInfo = null;
    /**
     * Cached summer-time state of the home city. setHTCityInfo refreshes it, and so does the
     * ticker whenever the minute index changes, so a DST switch shows up within a minute.
     */
    private boolean mHTIsSummerTime = false;
    /**
     * Kept in fields so stopAnimation can cancel them. Each animation runnable replaces them with
     * new instances.
     */
    private ValueAnimator mAreaGageAnimator;
    /**
     * Timings in milliseconds. Normal path: the runnable runs 260 ms after start, and inside it
     * the area/gage sweep takes 340, the guide sweep waits 150 and runs 240, and the label sweep
     * waits 290 and runs 240, so labels finish at 260+290+240 = 790 ms. Change path: the runnable
     * runs at 360 ms, and the area/gage sweep waits 100 and runs 340. The fade is then posted 350
     * ms later, so it starts at 360+100+340+350 = 1150 ms and ends at 1500 ms.
     */
    private static final int NORMAL_ANIMATION_DELAY = 260;
    private static final int NORMAL_GUIDE_ANIMATION_DURATION = 240;
    private static final int NORMAL_GUIDE_ANIMATION_DELAY = 150;
    private static final int NORMAL_LABEL_ANIMATION_DURATION = 240;
    private static final int CHANGE_ANIMATION_DELAY = 360;
    private static final int NORMAL_AREAGAGE_ANIMATION_DURATION = 340;
    private static final int CHANGE_AREAGAGE_ANIMATION_DURATION = 340;
    private static final int CHANGE_GUIDE_ANIMATION_DURATION = 240;
    private static final int NORMAL_LABEL_ANIMATION_DELAY = 290;
    private static final int CHANGE_AREAGAGE_ANIMATION_DELAY = 100;
    private static final int CHANGE_FADE_ANIMATION_DELAY = 350;
    private ValueAnimator mGuideAnimator;
    private ValueAnimator mLabelAnimator;
    private ValueAnimator mFadeAnimator;
    private ValueAnimator mColorAnimator;
    /**
     * New timer value waiting to be applied. startSetTimerAnimation fills it, and
     * onStartPickAnimation consumes it and resets it to NO_VALUE.
     */
    private int mHourOnSetAnimation = NO_VALUE;
    private int mMinuteOnSetAnimation = NO_VALUE;
    /**
     * Self-rescheduling ticker on mHandler. start() runs it once directly, and each run posts the
     * next one, until stop() removes it.
     */
    private final Runnable mTicker = new Runnable() {
        // Starts at 0, so on the first run the minute indices almost surely differ and summer time
        // is re-evaluated at once.
        private long mBeforeTime = 0;

        @Override
        public void run() {
            long millis = TimeCorrectInfo.getInstance().currentTimeMillis();

            // Check if the minute has changed.
            if (millis / ONE_MINUTE - mBeforeTime / ONE_MINUTE != 0) {
                if (mHTCityInfo != null) {
                    mHTIsSummerTime = mHTCityInfo.isSummerTime(getDeviceType());
                }
            }

            updateHomeTime(millis);
            mBeforeTime = millis;

            // Aligns the next tick to the next whole second. At millis%1000 = 250 the delay is 750
            // ms. Exactly on a second boundary the delay is a full 1000 ms.
            mHandler.postDelayed(this, 1000 - millis % 1000);
        }
    };
    /**
     * Runs NORMAL_ANIMATION_DELAY after startTimerNormalAnimation. It sets each part's color, clip
     * mode and starting rate 0.0 and makes it visible, then starts three sweeps that drive
     * clipping rates from 0 to 1. The ECB_500 uses the digital combo areas and top/bottom digital
     * guides in place of the function-timer parts.
     */
    private final Runnable mNormalAnimation = new Runnable() {
        @Override
        public void run() {
            // Area
            Area worldtimeAreaForEaseArea = getArea(AreaType.WORLDTIME_FOR_EASE);
            setPartsClippingSetting(worldtimeAreaForEaseArea, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_IN);
            setPartsColor(worldtimeAreaForEaseArea, PartsColor.BLUE);
            setPartsVisible(worldtimeAreaForEaseArea, true);

            Gage worldtimeForEaseGage = getGage(GageType.WORLDTIME_FOR_EASE);
            setPartsClippingSetting(worldtimeForEaseGage, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_IN);
            setPartsColor(worldtimeForEaseGage, PartsColor.BLUE);
            setPartsVisible(worldtimeForEaseGage, true);

            Gage worldtimeGage = getGage(GageType.WORLDTIME);
            setPartsClippingSetting(worldtimeGage, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_OUT);
            setPartsColor(worldtimeGage, PartsColor.GRAY);
            setPartsVisible(worldtimeGage, true);

            Label worldtimeAreaLabel = getLabel(LabelType.WORLDTIME_AREA);
            setPartsText(worldtimeAreaLabel, PartsText.TIMER);
            setPartsColor(worldtimeAreaLabel, PartsColor.BLUE);
            setPartsLayout(worldtimeAreaLabel, PartsText.TIMER);
            setPartsClippingRate(worldtimeAreaLabel, 0.0f);
            setPartsVisible(worldtimeAreaLabel, true);

            Guide worldtimeAreaGuide = getGuide(GuideType.WORLDTIME_AREA);
            setPartsColor(worldtimeAreaGuide, PartsColor.BLUE);
            setPartsClippingRate(worldtimeAreaGuide, 0.0f);
            setPartsVisible(worldtimeAreaGuide, true);

            Guide settimeSecondsGuide = getGuide(mTimerSecondsGuideType);
            setPartsColor(settimeSecondsGuide, PartsColor.BLUE);
            setPartsClippingRate(settimeSecondsGuide, 0.0f);
            setPartsVisible(settimeSecondsGuide, true);

            Label settimeSecondsLabel = getLabel(mTimerSecondsLabelType);
            setPartsText(settimeSecondsLabel, PartsText.TIMER);
            setPartsColor(settimeSecondsLabel, PartsColor.BLUE);
            setPartsLayout(settimeSecondsLabel, PartsText.TIMER);
            setPartsClippingRate(settimeSecondsLabel, 0.0f);
            setPartsVisible(settimeSecondsLabel, true);

            if (getDeviceType() != DeviceType.CASIO_ECB_500) {
                Area functionTimerAreaForEaseArea = getArea(AreaType.FUNCTION_TIMER_FOR_EASE);
                setPartsClippingSetting(functionTimerAreaForEaseArea, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_IN);
                setPartsColor(functionTimerAreaForEaseArea, PartsColor.BLUE);
                setPartsClippingRate(functionTimerAreaForEaseArea, 0.0f);
                setPartsVisible(functionTimerAreaForEaseArea, true);

                Gage functionTimerForEaseGage = getGage(GageType.FUNCTION_TIMER_FOR_EASE);
                setPartsClippingSetting(functionTimerForEaseGage, ClipDirection.IN_TO_OUT, ClipType.NONE);
                setPartsColor(functionTimerForEaseGage, PartsColor.BLUE);
                setPartsClippingRate(functionTimerForEaseGage, 0.0f);
                setPartsVisible(functionTimerForEaseGage, true);

                Label functionTimerLabel = getLabel(LabelType.FUNCTION_TIMER);
                setPartsText(functionTimerLabel, PartsText.TIMER);
                setPartsColor(functionTimerLabel, PartsColor.BLUE);
                setPartsLayout(functionTimerLabel, PartsText.TIMER);
                setPartsClippingRate(functionTimerLabel, 0.0f);
                setPartsVisible(functionTimerLabel, true);

                Guide functionTimerGuide = getGuide(GuideType.FUNCTION_TIMER);
                setPartsColor(functionTimerGuide, PartsColor.BLUE);
                setPartsClippingRate(functionTimerGuide, 0.0f);
                setPartsVisible(functionTimerGuide, true);
            } else {
                Area top1Area = getArea(AreaType.DIGITAL_COMBO_1_FOR_EASE);
                setPartsClippingSetting(top1Area, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_IN);
                setPartsColor(top1Area, PartsColor.BLUE);
                setPartsVisible(top1Area, true);

                Guide topModeGuide = getGuide(GuideType.TOP_DIGITAL_MODE);
                setPartsColor(topModeGuide, PartsColor.BLUE);
                setPartsClippingRate(topModeGuide, 0.0f);
                setPartsVisible(topModeGuide, true);

                Label topModeLabel = getLabel(LabelType.TOP_DIGITAL_MODE);
                setPartsText(topModeLabel, PartsText.TIMER);
                setPartsColor(topModeLabel, PartsColor.BLUE);
                setPartsLayout(topModeLabel, PartsText.TIMER);
                setPartsClippingRate(topModeLabel, 0.0f);
                setPartsVisible(topModeLabel, true);

                Area digitalCombo2AreaForEaseArea = getArea(AreaType.DIGITAL_COMBO_2_FOR_EASE);
                setPartsClippingSetting(digitalCombo2AreaForEaseArea, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_IN);
                setPartsColor(digitalCombo2AreaForEaseArea, PartsColor.BLUE);
                setPartsVisible(digitalCombo2AreaForEaseArea, true);

                Guide bottomTimeGuide = getGuide(GuideType.BOTTOM_DIGITAL_TIME);
                setPartsColor(bottomTimeGuide, PartsColor.BLUE);
                setPartsClippingRate(bottomTimeGuide, 0.0f);
                setPartsVisible(bottomTimeGuide, true);
            }

            // The animator runs from 0 to the duration and each update divides by the same
            // constant, so rate goes 0.0 to 1.0. At 170 ms of 340 the rate is 0.5. This sweep has
            // no start delay.
            mAreaGageAnimator = ValueAnimator.ofFloat(0, NORMAL_AREAGAGE_ANIMATION_DURATION);
            mAreaGageAnimator.setDuration(NORMAL_AREAGAGE_ANIMATION_DURATION);
            mAreaGageAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float rate = (Float) animation.getAnimatedValue() / NORMAL_AREAGAGE_ANIMATION_DURATION;
                    setPartsClippingRate(getGage(GageType.WORLDTIME), rate);
                    setPartsClippingRate(getGage(GageType.WORLDTIME_FOR_EASE), rate);
                    setPartsClippingRate(getArea(AreaType.WORLDTIME_FOR_EASE), rate);
                    // The device branch here must match the one used when the parts were set up
                    // above. Otherwise a part that was made visible would never have its clipping
                    // rate advanced.
                    if (getDeviceType() != DeviceType.CASIO_ECB_500) {
                        setPartsClippingRate(getArea(AreaType.FUNCTION_TIMER_FOR_EASE), rate);
                        setPartsClippingRate(getGage(GageType.FUNCTION_TIMER_FOR_EASE), rate);
                    } else {
                        setPartsClippingRate(getArea(AreaType.DIGITAL_COMBO_1_FOR_EASE), rate);
                        setPartsClippingRate(getArea(AreaType.DIGITAL_COMBO_2_FOR_EASE), rate);
                    }
                }
            });
            mAreaGageAnimator.start();

            mLabelAnimator = ValueAnimator.ofFloat(0, NORMAL_LABEL_ANIMATION_DURATION);
            mLabelAnimator.setDuration(NORMAL_LABEL_ANIMATION_DURATION);
            mLabelAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float rate = (Float) animation.getAnimatedValue() / NORMAL_LABEL_ANIMATION_DURATION;
                    setPartsClippingRate(getLabel(LabelType.WORLDTIME_AREA), rate);
                    setPartsClippingRate(getLabel(mTimerSecondsLabelType), rate);

                    if (getDeviceType() != DeviceType.CASIO_ECB_500) {
                        setPartsClippingRate(getLabel(LabelType.FUNCTION_TIMER), rate);
                    } else {
                        setPartsClippingRate(getLabel(LabelType.TOP_DIGITAL_MODE), rate);
                    }
                }
            });
            // The label sweep starts 290 ms after the runnable, later than the 150 ms guide sweep,
            // so guides move before labels.
            mLabelAnimator.setStartDelay(NORMAL_LABEL_ANIMATION_DELAY);
            mLabelAnimator.start();

            mGuideAnimator = ValueAnimator.ofFloat(0, NORMAL_GUIDE_ANIMATION_DURATION);
            mGuideAnimator.setDuration(NORMAL_GUIDE_ANIMATION_DURATION);
            mGuideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float rate = (Float) animation.getAnimatedValue() / NORMAL_GUIDE_ANIMATION_DURATION;
                    setPartsClippingRate(getGuide(GuideType.WORLDTIME_AREA), rate);
                    setPartsClippingRate(getGuide(mTimerSecondsGuideType), rate);
                    if (getDeviceType() != DeviceType.CASIO_ECB_500) {
                        setPartsClippingRate(getGuide(GuideType.FUNCTION_TIMER), rate);
                    } else {
                        setPartsClippingRate(getGuide(GuideType.TOP_DIGITAL_MODE), rate);
                        setPartsClippingRate(getGuide(GuideType.BOTTOM_DIGITAL_TIME), rate);
                    }
                }
            });

            mGuideAnimator.setStartDelay(NORMAL_GUIDE_ANIMATION_DELAY);
            mGuideAnimator.start();
        }
    };

    /**
     * Runs CHANGE_ANIMATION_DELAY after startTimerChangeAnimation. It puts the ease area, ease
     * gage, world-time guide, digital combo 2 ease area and bottom digital-time guide in red and
     * sweeps their clipping. None of this body branches on device type.
     */
    private final Runnable mChangeAnimation = new Runnable() {
        @Override
        public void run() {
            Area worldtimeAreaForEaseArea = getArea(AreaType.WORLDTIME_FOR_EASE);
            setPartsClippingSetting(worldtimeAreaForEaseArea, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_IN);
            setPartsColor(worldtimeAreaForEaseArea, PartsColor.RED);
            setPartsAlpha(worldtimeAreaForEaseArea, 1.0f);
            setPartsClippingRate(worldtimeAreaForEaseArea, 0.0f);
            setPartsVisible(worldtimeAreaForEaseArea, true);

            Gage worldtimeForEaseGage = getGage(GageType.WORLDTIME_FOR_EASE);
            setPartsClippingSetting(worldtimeForEaseGage, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_IN);
            setPartsColor(worldtimeForEaseGage, PartsColor.RED);
            setPartsAlpha(worldtimeForEaseGage, 1.0f);
            setPartsClippingRate(worldtimeForEaseGage, 0.0f);
            setPartsVisible(worldtimeForEaseGage, true);

            Gage worldtimeGage = getGage(GageType.WORLDTIME);
            setPartsClippingSetting(worldtimeGage, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_OUT);
            setPartsColor(worldtimeGage, PartsColor.GRAY);
            setPartsClippingRate(worldtimeGage, 0.0f);
            setPartsVisible(worldtimeGage, true);

            Guide worldtimeAreaGuide = getGuide(GuideType.WORLDTIME_AREA);
            setPartsColor(worldtimeAreaGuide, PartsColor.RED);
            setPartsClippingRate(worldtimeAreaGuide, 0.0f);
            setPartsVisible(worldtimeAreaGuide, true);

            Guide settimeSecondsGuide = getGuide(mTimerSecondsGuideType);
            setPartsColor(settimeSecondsGuide, PartsColor.BLUE);
            setPartsClippingRate(settimeSecondsGuide, 0.0f);
            setPartsVisible(settimeSecondsGuide, true);

            // Despite the local name, this fetches the DIGITAL_COMBO_2_FOR_EASE area. On the
            // ECB_500, startTimerChangeAnimation left it invisible, and this call makes it
            // visible.
            Area functionTimerAreaForEaseArea = getArea(AreaType.DIGITAL_COMBO_2_FOR_EASE);
            setPartsClippingSetting(functionTimerAreaForEaseArea, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_IN);
            setPartsColor(functionTimerAreaForEaseArea, PartsColor.RED);
            setPartsClippingRate(functionTimerAreaForEaseArea, 0.0f);
            setPartsAlpha(functionTimerAreaForEaseArea, 1.0f);
            setPartsVisible(functionTimerAreaForEaseArea, true);

            Guide functionTimerGuide = getGuide(GuideType.BOTTOM_DIGITAL_TIME);
            setPartsColor(functionTimerGuide, PartsColor.RED);
            setPartsClippingRate(functionTimerGuide, 0.0f);
            setPartsVisible(functionTimerGuide, true);

            // エリア
            mAreaGageAnimator = ValueAnimator.ofFloat(0, CHANGE_AREAGAGE_ANIMATION_DURATION);
            mAreaGageAnimator.setDuration(CHANGE_AREAGAGE_ANIMATION_DURATION);
            mAreaGageAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float rate = (Float) animation.getAnimatedValue() / CHANGE_AREAGAGE_ANIMATION_DURATION;
                    setPartsClippingRate(getGage(GageType.WORLDTIME), rate);
                    setPartsClippingRate(getGage(GageType.WORLDTIME_FOR_EASE), rate);
                    setPartsClippingRate(getArea(AreaType.WORLDTIME_FOR_EASE), rate);
                    setPartsClippingRate(getArea(AreaType.DIGITAL_COMBO_2_FOR_EASE), rate);
                }
            });
            // Android's cancel() calls onAnimationCancel and then onAnimationEnd. The per-animator
            // flag keeps a cancelled sweep (for example from stopAnimation) from posting the fade.
            mAreaGageAnimator.addListener(new Animator.AnimatorListener() {
                private boolean mCanceled = false;

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!mCanceled) {
                        // The fade is posted rather than started inline, so stopAnimation can
                        // still remove it during the 350 ms wait.
                        mHandler.postDelayed(mFadeAnimation, CHANGE_FADE_ANIMATION_DELAY);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mCanceled = true;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            // The area/gage sweep waits 100 ms, while the guide sweep below starts at once.
            mAreaGageAnimator.setStartDelay(CHANGE_AREAGAGE_ANIMATION_DELAY);
            mAreaGageAnimator.start();

            mGuideAnimator = ValueAnimator.ofFloat(0, CHANGE_GUIDE_ANIMATION_DURATION);
            mGuideAnimator.setDuration(CHANGE_GUIDE_ANIMATION_DURATION);
            mGuideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float rate = (Float) animation.getAnimatedValue() / CHANGE_GUIDE_ANIMATION_DURATION;
                    setPartsClippingRate(getGuide(GuideType.WORLDTIME_AREA), rate);
                    setPartsClippingRate(getGuide(GuideType.BOTTOM_DIGITAL_TIME), rate);
                }
            });
            mGuideAnimator.start();
        }
    };

    /**
     * Cross-fade that follows an uncancelled change sweep. The world-time gage, world-time area
     * and digital combo 2 area are made visible at alpha 0. The red ease parts get clip type NONE
     * at rate 0. Then alpha moves from the ease parts to those parts while mColorAnimator blends
     * the guides and label from red to blue.
     */
    private final Runnable mFadeAnimation = new Runnable() {
        @Override
        public void run() {
            Gage worldtimeGage = getGage(GageType.WORLDTIME);
            setPartsClippingSetting(worldtimeGage, ClipDirection.IN_TO_OUT, ClipType.NONE);
            setPartsColor(worldtimeGage, PartsColor.BLUE);
            setPartsClippingRate(worldtimeGage, 0.0f);
            setPartsAlpha(worldtimeGage, 0.0f);
            setPartsVisible(worldtimeGage, true);

            Area worldtimeArea = getArea(AreaType.WORLDTIME);
            setPartsClippingSetting(worldtimeArea, ClipDirection.IN_TO_OUT, ClipType.NONE);
            setPartsColor(worldtimeArea, PartsColor.BLUE);
            setPartsClippingRate(worldtimeArea, 0.0f);
            setPartsAlpha(worldtimeArea, 0.0f);
            setPartsVisible(worldtimeArea, true);

            Area topArea = getArea(AreaType.DIGITAL_COMBO_2);
            setPartsClippingSetting(topArea, ClipDirection.IN_TO_OUT, ClipType.NONE);
            setPartsColor(topArea, PartsColor.BLUE);
            setPartsClippingRate(topArea, 0.0f);
            setPartsAlpha(topArea, 0.0f);
            setPartsVisible(topArea, true);

            Gage worldtimeForEaseGage = getGage(GageType.WORLDTIME_FOR_EASE);
            setPartsClippingSetting(worldtimeForEaseGage, ClipDirection.IN_TO_OUT, ClipType.NONE);
            setPartsClippingRate(worldtimeForEaseGage, 0.0f);

            Area worldtimeAreaForEaseArea = getArea(AreaType.WORLDTIME_FOR_EASE);
            setPartsClippingSetting(worldtimeAreaForEaseArea, ClipDirection.IN_TO_OUT, ClipType.NONE);
            setPartsClippingRate(worldtimeAreaForEaseArea, 0.0f);

            Area digitalCombo2AreaForEaseArea = getArea(AreaType.DIGITAL_COMBO_2_FOR_EASE);
            setPartsClippingSetting(digitalCombo2AreaForEaseArea, ClipDirection.IN_TO_OUT, ClipType.NONE);
            setPartsClippingRate(digitalCombo2AreaForEaseArea, 0.0f);

            // The literal 350 serves as both range and duration, so the divisor below gives a rate
            // from 0.0 to 1.0 over 350 ms.
            mFadeAnimator = ValueAnimator.ofFloat(0, 350);
            mFadeAnimator.setDuration(350);
            mFadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float rate = (Float) animation.getAnimatedValue() / 350.0f;

                    // Ease parts go from alpha 1 to 0 while the parts below go from 0 to 1. At
                    // rate 0.4 they sit at 0.6 and 0.4.
                    setPartsAlpha(getGage(GageType.WORLDTIME_FOR_EASE), 1.0f - rate);
                    setPartsAlpha(getArea(AreaType.WORLDTIME_FOR_EASE), 1.0f - rate);
                    setPartsAlpha(getArea(AreaType.DIGITAL_COMBO_2_FOR_EASE), 1.0f - rate);

                    setPartsAlpha(getArea(AreaType.WORLDTIME), rate);
                    setPartsAlpha(getGage(GageType.WORLDTIME), rate);
                    setPartsAlpha(getArea(AreaType.DIGITAL_COMBO_2), rate);
                }
            });
            mFadeAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                // Resets the fade parts to gray and hidden and the ease parts to blue at full
                // alpha, ready for the next animation. There is no cancel flag here, so this also
                // runs when stopAnimation cancels the fade.
                @Override
                public void onAnimationEnd(Animator animation) {
                    Gage worldtimeGage = getGage(GageType.WORLDTIME);
                    setPartsColor(worldtimeGage, PartsColor.GRAY);
                    setPartsVisible(worldtimeGage, false);

                    Area worldtimeArea = getArea(AreaType.WORLDTIME);
                    setPartsColor(worldtimeArea, PartsColor.GRAY);
                    setPartsVisible(worldtimeArea, false);

                    Area topArea = getArea(AreaType.DIGITAL_COMBO_2);
                    setPartsColor(topArea, PartsColor.GRAY);
                    setPartsVisible(topArea, false);

                    Gage worldtimeForEaseGage = getGage(GageType.WORLDTIME_FOR_EASE);
                    setPartsColor(worldtimeForEaseGage, PartsColor.BLUE);
                    setPartsAlpha(worldtimeForEaseGage, 1.0f);

                    Area worldtimeAreaForEaseArea = getArea(AreaType.WORLDTIME_FOR_EASE);
                    setPartsColor(worldtimeAreaForEaseArea, PartsColor.BLUE);
                    setPartsAlpha(worldtimeAreaForEaseArea, 1.0f);

                    Area digitalCombo2AreaForEaseArea = getArea(AreaType.DIGITAL_COMBO_2_FOR_EASE);
                    setPartsColor(digitalCombo2AreaForEaseArea, PartsColor.BLUE);
                    setPartsAlpha(digitalCombo2AreaForEaseArea, 1.0f);

                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            mFadeAnimator.start();

            // The two ends of the color blend are boxed as Integer because ValueAnimator.ofObject
            // takes Object values.
            Integer colorFrom = getResources().getColor(R.color.edf_watchface_red);
            Integer colorTo = getResources().getColor(R.color.edf_watchface_blue);
            // ArgbEvaluator interpolates each ARGB channel separately, so intermediate frames are
            // real red-to-blue mixes.
            mColorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
            mColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Colors here are raw ARGB ints, not PartsColor values, because they change on
                    // every frame.
                    setPartsColor(getArea(AreaType.WORLDTIME).getGuide(), (Integer) animation.getAnimatedValue());
                    setPartsColor(getLabel(LabelType.WORLDTIME_AREA), (Integer) animation.getAnimatedValue());

                    setPartsColor(getGuide(GuideType.BOTTOM_DIGITAL_TIME), (Integer) animation.getAnimatedValue());
                    setPartsColor(getGuide(GuideType.WORLDTIME_AREA), (Integer) animation.getAnimatedValue());
                }
            });
            mColorAnimator.setDuration(350);
            // A linear interpolator is set so the color blend tracks the linear alpha rate.
            // ValueAnimator otherwise defaults to accelerate-decelerate, which the other animators
            // here use.
            mColorAnimator.setInterpolator(new LinearInterpolator());
            mColorAnimator.start();
        }
    };

    /**
     * Builds the controller and puts its parts into timer mode. The ticker does not run until
     * start() is called.
     */
    public WatchfaceTimerController(View watchface, Handler handler, DeviceType deviceType) {
        super(watchface, handler, deviceType);

        mHandler = handler;

        if (getDeviceType() == DeviceType.CASIO_EQB_900) {
            mTimerSecondsGuideType = GuideType.BASETIME_SECOND_HAND_2;
            mTimerSecondsLabelType = LabelType.BASETIME_SECOND_HAND_2;
        } else {
            mTimerSecondsGuideType = GuideType.BASETIME_SECOND_HAND;
            mTimerSecondsLabelType = LabelType.BASETIME_SECOND_HAND;
        }


        // Every function motor is stepped to the position for timer mode.
        for (FunctionMotor functionMotor : getFunctionMotors()) {
            functionMotor.setStepOfMode(FunctionMotor.FunctionMode.TIMER);
        }
        setDigitalDisplayVisibilities(VISIBLE_DIGITAL_DISPLAYS);

        DigitalModeDisplay digitalModeDisplay = getDigitalModeDisplay();
        // Digital displays can be absent on some faces, so each one is null-checked before it is
        // configured.
        if (digitalModeDisplay != null) {
            digitalModeDisplay.setMode(DigitalModeDisplay.Mode.TIMER);
        }

        DigitalTimeDisplay digitalTimeDisplay = getDigitalTimeDisplay();
        if (digitalTimeDisplay != null) {
            digitalTimeDisplay.setType(DigitalTimeDisplay.Type.CLOCK);
        }
    }

    @Override
    public void start() {
        // The superclass start runs first, then the ticker. Calling run() directly makes the first
        // tick, and its reschedule, happen synchronously inside start().
        super.start();

        if (!mEnabled) {
            mEnabled = true;
            mTicker.run();
        }
        // Hand colors are reapplied on every start, whether or not the ticker was already running.
        setPartsColor(getHand(HandType.BASETIME_SECOND), PartsColor.BLUE);
        setPartsColor(getHand(HandType.WORLDTIME_MINUTE), PartsColor.BLUE);
        setPartsColor(getHand(HandType.WORLDTIME_HOUR12), PartsColor.BLUE);
        setPartsColor(getHand(HandType.WORLDTIME_HOUR24), PartsColor.BLUE);
        setPartsColor(getHand(HandType.FUNCTION), PartsColor.BLUE);
    }

    @Override
    public void stop() {
        // Removes only the pending ticker. Posted animation runnables and running animators are
        // cleared by stopAnimation, not here.
        super.stop();

        if (mEnabled) {
            mHandler.removeCallbacks(mTicker);
            mEnabled = false;
        }
    }

    /**
     * Pending runnables are removed before animators are cancelled. A runnable still queued would
     * otherwise build and start fresh animators after the cancel.
     */
    @Override
    public void stopAnimation() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mNormalAnimation);
            mHandler.removeCallbacks(mChangeAnimation);
            mHandler.removeCallbacks(mFadeAnimation);
        }
        if (mAreaGageAnimator != null) {
            mAreaGageAnimator.cancel();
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
            mFadeAnimator.cancel();
        }
    }

    /**
     * The mode-entry entry point, which always plays the normal animation. A pending timer value
     * is discarded without being applied.
     */
    @Override
    public void startModeChangeAnimation() {
        onStartPickAnimation(ID_ANIM_TM_NORMAL);
    }

    /**
     * Sets per-device clip directions and arrow directions for the change animation. Devices other
     * than EQB_900 and ECB_500 fall through unchanged.
     */
    private void initializeChangeMode() {
        Guide guide;
        Guide guideSecond;
        Guide guideEase;
        Guide guideDigitalMode;
        Guide guideDigitalTime;
        Label worldtimeLabel;
        Label timerSecondLabel;
        Label topModeLabel;

        switch (getDeviceType()) {
            case CASIO_EQB_900:
                guide = getGuide(GuideType.WORLDTIME_AREA);
                setPartsClippingSetting(guide, ClipDirection.BOTTOM_TO_TOP, ClipType.PARTIAL_IN);
                setGuideDirection(guide, ClippedGuideArrowView.GuideDirection.BOTTOM_RIGHT_TO_TOP_LEFT, null);

                guideSecond = getGuide(mTimerSecondsGuideType);
                setPartsClippingSetting(guideSecond, ClipDirection.TOP_TO_BOTTOM, ClipType.NONE);
                setGuideDirection(guideSecond, ClippedGuideArrowView.GuideDirection.TOP_LEFT_TO_BOTTOM_RIGHT, null);

                // On the EQB_900 the ease guide is taken from the function-timer ease area instead
                // of looked up by guide type.
                guideEase = getArea(AreaType.FUNCTION_TIMER_FOR_EASE).getGuide();
                setPartsClippingSetting(guideEase, ClipDirection.TOP_TO_BOTTOM, ClipType.NONE);
                setGuideDirection(guideEase, ClippedGuideArrowView.GuideDirection.TOP_RIGHT_TO_BOTTOM_LEFT, null);

                worldtimeLabel = getLabel(LabelType.WORLDTIME_AREA);
                setPartsClippingSetting(worldtimeLabel, ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);

                timerSecondLabel = getLabel(mTimerSecondsLabelType);
                setPartsClippingSetting(timerSecondLabel, ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);

                Label functionTimerLabel = getLabel(LabelType.FUNCTION_TIMER);
                setPartsClippingSetting(functionTimerLabel, ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);
                break;
            case CASIO_ECB_500:
                guide = getGuide(GuideType.WORLDTIME_AREA);
                setPartsClippingSetting(guide, ClipDirection.BOTTOM_TO_TOP, ClipType.PARTIAL_IN);
                setGuideDirection(guide, ClippedGuideArrowView.GuideDirection.BOTTOM_LEFT_TO_TOP_RIGHT, null);

                guideSecond = getGuide(mTimerSecondsGuideType);
                setPartsClippingSetting(guideSecond, ClipDirection.TOP_TO_BOTTOM, ClipType.NONE);
                setGuideDirection(guideSecond, ClippedGuideArrowView.GuideDirection.TOP_RIGHT_TO_BOTTOM_LEFT, null);

                guideDigitalMode = getGuide(GuideType.TOP_DIGITAL_MODE);
                setPartsClippingSetting(guideDigitalMode, ClipDirection.TOP_TO_BOTTOM, ClipType.NONE);
                setGuideDirection(guideDigitalMode, ClippedGuideArrowView.GuideDirection.TOP_LEFT_TO_BOTTOM_RIGHT, null);

                guideDigitalTime = getGuide(GuideType.BOTTOM_DIGITAL_TIME);
                setPartsClippingSetting(guideDigitalTime, ClipDirection.BOTTOM_TO_TOP, ClipType.PARTIAL_IN);
                // Dimension resources arrive as floats in pixels and are truncated to ints. The
                // resulting point goes to setGuideDirection as the corner for the time guide
                // arrow.
                int corner12x = (int) getResources().getDimension(R.dimen.ecb_watchface_guide_time_corner_x);
                int corner12y = (int) getResources().getDimension(R.dimen.ecb_watchface_guide_time_corner_y);
                setGuideDirection(guideDigitalTime, ClippedGuideArrowView.GuideDirection.BOTTOM_LEFT_TO_TOP_RIGHT, new Point(corner12x, corner12y));

                worldtimeLabel = getLabel(LabelType.WORLDTIME_AREA);
                setPartsClippingSetting(worldtimeLabel, ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);

                timerSecondLabel = getLabel(mTimerSecondsLabelType);
                setPartsClippingSetting(timerSecondLabel, ClipDirection.LEFT_TO_RIGHT, ClipType.NONE);

                topModeLabel = getLabel(LabelType.TOP_DIGITAL_MODE);
                setPartsClippingSetting(topModeLabel, ClipDirection.RIGHT_TO_LEFT, ClipType.NONE);
                break;
            default:
                break;
        }
    }

    /**
     * Mirror of initializeChangeMode for the normal animation. Several guides clip in the opposite
     * vertical direction, and the guides and labels use PARTIAL_IN instead of NONE.
     */
    private void initializeNormalMode() {
        Guide guide;
        Guide guideSecond;
        Guide guideEase;
        Guide guideDigitalMode;
        Guide guideDigitalTime;
        Label worldtimeLabel;
        Label secondLabel;
        Label topModeLabel;

        switch (getDeviceType()) {
            case CASIO_EQB_900:
                guide = getGuide(GuideType.WORLDTIME_AREA);
                setPartsClippingSetting(guide, ClipDirection.TOP_TO_BOTTOM, ClipType.PARTIAL_IN);
                setGuideDirection(guide, ClippedGuideArrowView.GuideDirection.BOTTOM_RIGHT_TO_TOP_LEFT, null);

                guideSecond = getGuide(mTimerSecondsGuideType);
                setPartsClippingSetting(guideSecond, ClipDirection.BOTTOM_TO_TOP, ClipType.PARTIAL_IN);
                setGuideDirection(guideSecond, ClippedGuideArrowView.GuideDirection.TOP_LEFT_TO_BOTTOM_RIGHT, null);

                guideEase = getArea(AreaType.FUNCTION_TIMER_FOR_EASE).getGuide();
                setPartsClippingSetting(guideEase, ClipDirection.BOTTOM_TO_TOP, ClipType.PARTIAL_IN);
                setGuideDirection(guideEase, ClippedGuideArrowView.GuideDirection.TOP_RIGHT_TO_BOTTOM_LEFT, null);

                worldtimeLabel = getLabel(LabelType.WORLDTIME_AREA);
                setPartsClippingSetting(worldtimeLabel, ClipDirection.LEFT_TO_RIGHT, ClipType.PARTIAL_IN);

                secondLabel = getLabel(mTimerSecondsLabelType);
                setPartsClippingSetting(secondLabel, ClipDirection.LEFT_TO_RIGHT, ClipType.PARTIAL_IN);

                Label functionTimerLabel = getLabel(LabelType.FUNCTION_TIMER);
                setPartsClippingSetting(functionTimerLabel, ClipDirection.LEFT_TO_RIGHT, ClipType.PARTIAL_IN);
                break;
            case CASIO_ECB_500:
                guide = getGuide(GuideType.WORLDTIME_AREA);
                setPartsClippingSetting(guide, ClipDirection.TOP_TO_BOTTOM, ClipType.PARTIAL_IN);
                setGuideDirection(guide, ClippedGuideArrowView.GuideDirection.BOTTOM_LEFT_TO_TOP_RIGHT, null);

                guideSecond = getGuide(mTimerSecondsGuideType);
                setPartsClippingSetting(guideSecond, ClipDirection.BOTTOM_TO_TOP, ClipType.PARTIAL_IN);
                setGuideDirection(guideSecond, ClippedGuideArrowView.GuideDirection.TOP_RIGHT_TO_BOTTOM_LEFT, null);

                guideDigitalMode = getGuide(GuideType.TOP_DIGITAL_MODE);
                setPartsClippingSetting(guideDigitalMode, ClipDirection.BOTTOM_TO_TOP, ClipType.PARTIAL_IN);
                setGuideDirection(guideDigitalMode, ClippedGuideArrowView.GuideDirection.TOP_LEFT_TO_BOTTOM_RIGHT, null);

                guideDigitalTime = getGuide(GuideType.BOTTOM_DIGITAL_TIME);
                setPartsClippingSetting(guideDigitalTime, ClipDirection.TOP_TO_BOTTOM, ClipType.PARTIAL_IN);
                int corner12x = (int) getResources().getDimension(R.dimen.ecb_watchface_guide_time_corner_x);
                int corner12y = (int) getResources().getDimension(R.dimen.ecb_watchface_guide_time_corner_y);
                setGuideDirection(guideDigitalTime, ClippedGuideArrowView.GuideDirection.BOTTOM_LEFT_TO_TOP_RIGHT, new Point(corner12x, corner12y));

                worldtimeLabel = getLabel(LabelType.WORLDTIME_AREA);
                setPartsClippingSetting(worldtimeLabel, ClipDirection.LEFT_TO_RIGHT, ClipType.PARTIAL_IN);

                secondLabel = getLabel(mTimerSecondsLabelType);
                setPartsClippingSetting(secondLabel, ClipDirection.LEFT_TO_RIGHT, ClipType.PARTIAL_IN);

                topModeLabel = getLabel(LabelType.TOP_DIGITAL_MODE);
                setPartsClippingSetting(topModeLabel, ClipDirection.RIGHT_TO_LEFT, ClipType.PARTIAL_IN);
                break;
            default:
                break;
        }
    }

    /**
     * Common start for both pick animations. It applies any pending timer value, resets the shared
     * animation views, configures clipping for the chosen mode, and posts that mode's runnable.
     */
    private void onStartPickAnimation(int animationId) {
        // The pending value is used only when both hour and minute are set. In either case both
        // fields are reset to NO_VALUE, so a value is applied at most once.
        if ((mHourOnSetAnimation != NO_VALUE) && (mMinuteOnSetAnimation != NO_VALUE)) {
            if (animationId == ID_ANIM_TM_CHANGE) {
                // The values are copied to finals before the fields are reset below. The posted
                // task then still sees, for example, 13 and 5 after the fields return to NO_VALUE.
                final int hour = mHourOnSetAnimation;
                final int minute = mMinuteOnSetAnimation;
                postSetAnimationHandSwitchTask(new Runnable() {
                    @Override
                    public void run() {
                        setTimer(hour, minute);
                    }
                });
                postSetAnimationHandColorTask(getHand(HandType.WORLDTIME_MINUTE), getHand(HandType.WORLDTIME_HOUR12), getHand(HandType.WORLDTIME_HOUR24));
            }
            mHourOnSetAnimation = NO_VALUE;
            mMinuteOnSetAnimation = NO_VALUE;
        }

        // Shared view reset runs before the mode-specific clipping setup, so the setup is not
        // overwritten.
        initializeAnimationView();

        if (animationId != ID_ANIM_TM_CHANGE) {
            initializeNormalMode();
            startTimerNormalAnimation();
        } else {
            initializeChangeMode();
            startTimerChangeAnimation();
        }
    }

    /**
     * Puts the world-time gage in gray at clipping rate 1.0 and hides the AM/PM gages. It then
     * posts mNormalAnimation, which makes the remaining parts visible.
     */
    private void startTimerNormalAnimation() {
        Gage worldtimeGage = getGage(GageType.WORLDTIME);
        setPartsColor(worldtimeGage, PartsColor.GRAY);
        setPartsClippingSetting(worldtimeGage, ClipDirection.IN_TO_OUT, ClipType.NONE);
        setPartsClippingRate(worldtimeGage, 1.0f);
        setPartsVisible(worldtimeGage, true);

        DigitalWorldtimeAmpmDisplay digitalWorldtimeAmPmDisplay = getDigitalWorldtimeAmpmDisplay();
        if (digitalWorldtimeAmPmDisplay != null) {
            digitalWorldtimeAmPmDisplay.setPartsColor(PartsColor.CLEAR);
            setPartsVisible(digitalWorldtimeAmPmDisplay.getGage(DigitalWorldtimeAmpmDisplay.DisplayMode.AM), false);
            setPartsVisible(digitalWorldtimeAmPmDisplay.getGageForAnimation(DigitalWorldtimeAmpmDisplay.DisplayMode.AM), false);
        }

        // The delay is measured from here, so the normal sweeps start 260 ms after this call.
        mHandler.postDelayed(mNormalAnimation, NORMAL_ANIMATION_DELAY);
    }

    /**
     * Sets the starting state for the change animation. Labels start at clipping rate 1.0 and the
     * second-hand and top-mode guides at 0.0. mChangeAnimation then sweeps the world-time and
     * digital-time parts.
     */
    private void startTimerChangeAnimation() {
        Gage gageWorldtime = getGage(GageType.WORLDTIME);
        setPartsClippingSetting(gageWorldtime, ClipDirection.IN_TO_OUT, ClipType.NONE);
        setPartsColor(gageWorldtime, PartsColor.GRAY);
        setPartsVisible(gageWorldtime, true);
        setPartsClippingRate(gageWorldtime, 1.0f);

        Label worldtimeAreaLabel = getLabel(LabelType.WORLDTIME_AREA);
        setPartsText(worldtimeAreaLabel, PartsText.TIMER);
        setPartsColor(worldtimeAreaLabel, PartsColor.RED);
        setPartsLayout(worldtimeAreaLabel, PartsText.TIMER);
        // mChangeAnimation does not touch this label's clipping again, so it stays at 1.0. Its red
        // turns to blue through mColorAnimator in the fade.
        setPartsClippingRate(worldtimeAreaLabel, 1.0f);
        setPartsVisible(worldtimeAreaLabel, true);

        Guide settimeSecondGuide = getGuide(mTimerSecondsGuideType);
        setPartsColor(settimeSecondGuide, PartsColor.BLUE);
        setPartsClippingRate(settimeSecondGuide, 0.0f);
        setPartsVisible(settimeSecondGuide, true);

        Label settimeSecondsLabel = getLabel(mTimerSecondsLabelType);
        setPartsColor(settimeSecondsLabel, PartsColor.BLUE);
        setPartsLayout(settimeSecondsLabel, PartsText.TIMER);
        setPartsClippingRate(settimeSecondsLabel, 1.0f);
        setPartsVisible(settimeSecondsLabel, true);

        // The ECB_500 branch leaves both digital combo 2 areas hidden. mChangeAnimation reveals
        // the ease one, and mFadeAnimation fades in the plain one.
        if (getDeviceType() != DeviceType.CASIO_ECB_500) {
            Area functionTimerAreaForEaseArea = getArea(AreaType.FUNCTION_TIMER_FOR_EASE);
            setPartsClippingSetting(functionTimerAreaForEaseArea, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_IN);
            setPartsColor(functionTimerAreaForEaseArea, PartsColor.BLUE);
            setPartsClippingRate(functionTimerAreaForEaseArea, 1.0f);
            setPartsVisible(functionTimerAreaForEaseArea, true);

            Gage functionTimerAreaForEaseGage = getGage(GageType.FUNCTION_TIMER_FOR_EASE);
            setPartsClippingSetting(functionTimerAreaForEaseGage, ClipDirection.IN_TO_OUT, ClipType.NONE);
            setPartsColor(functionTimerAreaForEaseGage, PartsColor.BLUE);
            setPartsClippingRate(functionTimerAreaForEaseGage, 1.0f);
            setPartsVisible(functionTimerAreaForEaseGage, true);

            Label functionTimerLabel = getLabel(LabelType.FUNCTION_TIMER);
            setPartsText(functionTimerLabel, PartsText.TIMER);
            setPartsColor(functionTimerLabel, PartsColor.BLUE);
            setPartsClippingRate(functionTimerLabel, 1.0f);
            setPartsVisible(functionTimerLabel, true);

            Guide functionTimerGuide = getGuide(GuideType.FUNCTION_TIMER);
            setPartsColor(functionTimerGuide, PartsColor.BLUE);
            setPartsClippingRate(functionTimerGuide, 1.0f);
            setPartsVisible(functionTimerGuide, true);
        } else {
            Area top1Area = getArea(AreaType.DIGITAL_COMBO_1_FOR_EASE);
            setPartsClippingSetting(top1Area, ClipDirection.IN_TO_OUT, ClipType.NONE);
            setPartsColor(top1Area, PartsColor.BLUE);
            setPartsVisible(top1Area, true);
            setPartsClippingRate(top1Area, 1.0f);

            Guide topModeGuide = getGuide(GuideType.TOP_DIGITAL_MODE);
            setPartsColor(topModeGuide, PartsColor.BLUE);
            setPartsClippingRate(topModeGuide, 0.0f);
            setPartsVisible(topModeGuide, true);

            Label topModeLabel = getLabel(LabelType.TOP_DIGITAL_MODE);
            setPartsColor(topModeLabel, PartsColor.BLUE);
            setPartsLayout(topModeLabel, PartsText.TIMER);
            setPartsClippingRate(topModeLabel, 1.0f);
            setPartsVisible(topModeLabel, true);

            Area topAreaForEase = getArea(AreaType.DIGITAL_COMBO_2_FOR_EASE);
            setPartsClippingSetting(topAreaForEase, ClipDirection.IN_TO_OUT, ClipType.PARTIAL_IN);
            setPartsColor(topAreaForEase, PartsColor.RED);
            setPartsClippingRate(topAreaForEase, 0.0f);
            setPartsVisible(topAreaForEase, false);

            Area topArea = getArea(AreaType.DIGITAL_COMBO_2);
            setPartsClippingSetting(topArea, ClipDirection.IN_TO_OUT, ClipType.NONE);
            setPartsColor(topArea, PartsColor.GRAY);
            setPartsClippingRate(topArea, 0.0f);
            setPartsVisible(topArea, false);
        }

        mHandler.postDelayed(mChangeAnimation, CHANGE_ANIMATION_DELAY);
    }

    /**
     * dstCityInfo must not be null, because it is dereferenced right away. The calendar zone and
     * the summer-time flag are both derived from it for the current device type.
     */
    public void setHTCityInfo(DSTCityInfo dstCityInfo) {
        mHTCityInfo = dstCityInfo;
        DeviceType deviceType = getDeviceType();

        // Timezoneの設定
        mHomeTime.setTimeZone(TimeCorrectInfo.getCommonTimeZoneGMT(mHTCityInfo.getCityInfo().getTimeZoneString(deviceType)));

        // Summertimeの判定
        mHTIsSummerTime = mHTCityInfo.isSummerTime(deviceType);

        // The hands are redrawn only while the ticker runs. Otherwise the first tick after start()
        // picks up the new city.
        if (mEnabled) {
            updateHomeTime(TimeCorrectInfo.getInstance().currentTimeMillis());
        }
    }

    /**
     * Moves the world-time hands to hour:minute at second 0 and updates the AM/PM and digital time
     * displays. For 13:05 the mode is PM, since 13 is not below 12, and the digital time is
     * 13×3,600,000 + 5×60,000 = 47,100,000 ms.
     */
    public void setTimer(int hour, int minute) {
        WorldTimeMotor worldTimeMotor = getWorldTimeMotor();
        worldTimeMotor.setStepFromTime(hour, minute, 0);

        DigitalWorldtimeAmpmDisplay digitalWorldtimeAmpmDisplay = getDigitalWorldtimeAmpmDisplay();
        if (digitalWorldtimeAmpmDisplay != null) {
            if (hour < 12) {
                digitalWorldtimeAmpmDisplay.setMode(DigitalWorldtimeAmpmDisplay.DisplayMode.AM);
            } else {
                digitalWorldtimeAmpmDisplay.setMode(DigitalWorldtimeAmpmDisplay.DisplayMode.PM);
            }
        }

        DigitalTimeDisplay digitalTimeDisplay = getDigitalTimeDisplay();
        if (digitalTimeDisplay != null) {
            digitalTimeDisplay.setTimeMillis(TimeUnit.HOURS.toMillis(hour) + TimeUnit.MINUTES.toMillis(minute));
        }
    }

    /**
     * The old value is shown first, so the change animation starts from it. The new value is
     * applied by the hand-switch task that onStartPickAnimation posts.
     */
    public void startSetTimerAnimation(int oldHour, int oldMinute, int newHour, int newMinute) {
        setTimer(oldHour, oldMinute);

        mHourOnSetAnimation = newHour;
        mMinuteOnSetAnimation = newMinute;

        onStartPickAnimation(ID_ANIM_TM_CHANGE);
    }

    /**
     * Sets the home-time calendar to the given instant plus the DST difference when summer time is
     * active. It then drives the home-time motors and the date wheel from that calendar's fields.
     */
    private void updateHomeTime(long currentTimeMillis) {
        mHomeTime.setTimeInMillis(currentTimeMillis);
        if ((mHTCityInfo != null) && mHTIsSummerTime) {
            // The DST difference is in minutes. A difference of 60 adds 3,600,000 ms before the
            // hour, minute and second are read.
            long sumRevice = TimeUnit.MINUTES.toMillis(mHTCityInfo.getCityInfo().getDstDiff(getDeviceType()));
            mHomeTime.setTimeInMillis(currentTimeMillis + sumRevice);
        }

        int second = mHomeTime.get(Calendar.SECOND);
        int minute = mHomeTime.get(Calendar.MINUTE);
        int hour = mHomeTime.get(Calendar.HOUR_OF_DAY);
        int day = mHomeTime.get(Calendar.DATE);

        java.util.List<HomeTimeMotor> homeTimeMotors = getHomeTimeMotors();
        for (HomeTimeMotor homeTimeMotor : homeTimeMotors) {
            // Motors that carry the base-time second hand are skipped, so the ticker never moves
            // that hand in this mode.
            if (!homeTimeMotor.hasHand(getHand(HandType.BASETIME_SECOND))) {
                homeTimeMotor.setStepFromTime(hour, minute, second);
            }
        }

        // 日付
        DatewheelMotor datewheelMotor = getDatewheelMotor();
        if (datewheelMotor != null) {
            datewheelMotor.setStepFromDate(day);
        }
    }
}
