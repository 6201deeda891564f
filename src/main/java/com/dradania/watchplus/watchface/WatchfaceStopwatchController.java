/*
 * Runs the stopwatch mode of a watch-face view: it sets the analog motors and digital displays to
 * a zeroed stopwatch state, keeps the home-time hands ticking, and plays a staged mode-change
 * animation. The constructor switches every function motor to stopwatch stepping and leaves only
 * the mode and time digital displays visible. start() begins a self-reposting one-second ticker,
 * and stop() ends it. The ticker and setHTCityInfo share the home-time calendar and the
 * summer-time flag to drive the home-time motors and the date wheel. startModeChangeAnimation
 * applies per-device guide and clipping directions, then posts a delayed runnable that starts
 * three ValueAnimators ramping clipping rates from 0 to 1.
 */
package com.dradania.watchplus.watchface;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.os.Handler;
import android.view.View;

import com.dradania.gshockplus.application.DSTCityInfo;
import com.dradania.gshockplus.application.WatchInfo.BatteryLevel;
import com.dradania.gshockplus.gts.TimeCorrectInfo;
import com.dradania.gshockplus.util.GshockplusUtil.DeviceType;
import com.dradania.watchplus.view.ClippedGuideArrowView.GuideDirection;
import com.dradania.watchplus.view.IClippedView.ClipDirection;
import com.dradania.watchplus.view.IClippedView.ClipType;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class WatchfaceStopwatchController extends WatchfaceController {
    /**
     * Passed to setDigitalDisplayVisibilities in the constructor, so in this mode only the mode
     * indicator and the time readout stay visible.
     */
    private static final WatchfaceController.DigitalDisplayType[] VISIBLE_DIGITAL_DISPLAYS = { WatchfaceController.DigitalDisplayType.MODE, WatchfaceController.DigitalDisplayType.TIME };

    /**
     * All timings are in milliseconds. The 260 ms delay runs from startModeChangeAnimation until
     * mNormalAnimation runs, and the other delays count from that runnable. Traced through:
     * area/gage clipping runs 0–340 ms, guides 150–390 ms and labels 290–530 ms, so the whole
     * transition ends about 790 ms after the mode change.
     */
    private static final int NORMAL_ANIMATION_DELAY = 260;
    private static final int NORMAL_AREAGAGE_ANIMATION_DURATION = 340;
    private static final int NORMAL_LABEL_ANIMATION_DELAY = 290;
    private static final int NORMAL_LABEL_ANIMATION_DURATION = 240;
    private static final int NORMAL_GUIDE_ANIMATION_DELAY = 150;
    private static final int NORMAL_GUIDE_ANIMATION_DURATION = 240;

    /**
     * The only animation id that onStartPickAnimation acts on. Any other id still runs the view
     * and guide initialisation but starts no animation.
     */
    private static final int ID_ANIM_SW_NORMAL = 0;
    /**
     * 60,000 ms. The ticker divides timestamps by this to get whole-minute indexes and compares
     * them.
     */
    private static final long ONE_MINUTE = TimeUnit.MINUTES.toMillis(1);

    /**
     * Carries both the repeating mTicker and the one-shot delayed mNormalAnimation, so
     * removeCallbacks on it can cancel either one.
     */
    private final Handler mHandler;
    private final DeviceType mDeviceType;
    /**
     * True while the ticker chain is posted. It stops a second start() from starting a parallel
     * chain, and it tells setHTCityInfo whether to refresh the hands immediately.
     */
    private boolean mEnabled = false;
    /**
     * One calendar is reused on every tick. Its time zone is replaced by setHTCityInfo, and
     * updateHomeTime only resets its instant.
     */
    private final Calendar mHomeTime = TimeCorrectInfo.getCommonCalendar();
    /**
     * Both stay null/false until setHTCityInfo runs. Until then updateHomeTime reads the calendar
     * in its initial zone and adds no summer-time offset.
     */
    private DSTCityInfo mHTCityInfo = null;
    private boolean mHTIsSummerTime = false;
    /**
     * Recreated each time mNormalAnimation runs. The fields keep only the latest instances, and
     * stopAnimation cancels those.
     */
    private ValueAnimator mAreaGageAnimator, mGuideAnimator, mLabelAnimator;

    public WatchfaceStopwatchController(View view, Handler handler, DeviceType deviceType) {
        super(view, handler, deviceType);
        mHandler = handler;
        mDeviceType = deviceType;
        // Step mode is set once here, before start() later resets the same motors with
        // setStepFromSpeed(0).
        for (FunctionMotor f : getFunctionMotors()) {
            f.setStepOfMode(WatchfaceController.FunctionMotor.FunctionMode.STOPWATCH);
        }
        setDigitalDisplayVisibilities(VISIBLE_DIGITAL_DISPLAYS);
        // Either digital display may be absent for a device, so each is configured only when its
        // getter returns non-null.
        DigitalModeDisplay mode = getDigitalModeDisplay();
        if (mode != null) {
            mode.setMode(DigitalModeDisplay.Mode.STOPWATCH);
        }
        DigitalTimeDisplay time = getDigitalTimeDisplay();
        if (time != null) {
            time.setType(DigitalTimeDisplay.Type.STOPWATCH);
        }
    }

    @Override
    public void start() {
        // The superclass start runs before this mode's colours and zeroed readouts are applied, so
        // these settings are applied after it.
        super.start();
        if (!mEnabled) {
            // The flag is set before the first run, and the direct run draws the home time at once
            // instead of waiting a second. Each run then re-posts itself, so exactly one chain
            // exists while enabled.
            mEnabled = true;
            // start the once-per-second home time ticker
            mTicker.run();
        }
        // The colours and zero readings are applied on every start(), even when the ticker was
        // already running.
        setPartsColor(getHand(HandType.BASETIME_SECOND), PartsColor.BLUE);
        setPartsColor(getHand(HandType.WORLDTIME_MINUTE), PartsColor.BLUE);
        setPartsColor(getHand(HandType.WORLDTIME_HOUR12), PartsColor.BLUE);
        setPartsColor(getHand(HandType.WORLDTIME_HOUR24), PartsColor.BLUE);
        setPartsColor(getHand(HandType.FUNCTION), PartsColor.BLUE);
        setPartsColor(getHand(HandType.FUNCTION_SECOND), PartsColor.BLUE);
        // Every function motor is stepped from a speed of 0, and the digital time is set to 0 ms
        // below, so each start shows the stopwatch from zero.
        for (FunctionMotor f : getFunctionMotors()) {
            f.setStepFromSpeed(0);
        }
        DigitalTimeDisplay time = getDigitalTimeDisplay();
        if (time != null) {
            time.setTimeMillis(0);
        }
    }

    @Override
    public void stop() {
        // Only the ticker is stopped here. Pending mode-change animations are cleared separately
        // by stopAnimation.
        super.stop();
        if (mEnabled) {
            // The ticker re-posts itself after each run, so removing the pending callback is
            // enough to end the chain. The flag then lets a later start() post it again.
            mHandler.removeCallbacks(mTicker);
            mEnabled = false;
        }
    }

    @Override
    public void stopAnimation() {
        // This removes mNormalAnimation if the 260 ms delay has not yet passed. In that case the
        // animators below are still the ones from an earlier transition, if any, and cancelling
        // them is harmless.
        if (mHandler != null) {
            mHandler.removeCallbacks(mNormalAnimation);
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
    }

    @Override
    public void startModeChangeAnimation() {
        // Always plays the normal stopwatch transition. It goes through onStartPickAnimation so
        // the view and guide setup runs first.
        onStartPickAnimation(ID_ANIM_SW_NORMAL);
    }

    @Override
    public void setBatteryLevel(BatteryLevel level) {
    }

    /**
     * Sets, for each supported device, which way each guide arrow points and which way each guide
     * and label is clipped as it is revealed. Every setting here uses PARTIAL_IN. Device types
     * without a case are left unchanged. The animation that follows only varies the clipping rate,
     * so these directions decide how the parts appear.
     */
    private void initializeNormalMode() {
        switch (mDeviceType) {
            // On this model the function guide is the standalone FUNCTION_STOPWATCH guide, while
            // the world-time guide is taken from the WORLDTIME area itself.
            case CASIO_EQB_900:
                Area analogTimeArea = getArea(AreaType.WORLDTIME);
                Guide analogWorldtimeGuide = analogTimeArea.getGuide();
                setGuideDirection(analogWorldtimeGuide, GuideDirection.BOTTOM_RIGHT_TO_TOP_LEFT, null);
                setPartsClippingSetting(analogWorldtimeGuide,
                        ClipDirection.TOP_TO_BOTTOM, ClipType.PARTIAL_IN);
                Guide functionStopwatchGuide = getGuide(GuideType.FUNCTION_STOPWATCH);
                setGuideDirection(functionStopwatchGuide, GuideDirection.TOP_RIGHT_TO_BOTTOM_LEFT, null);
                setPartsClippingSetting(functionStopwatchGuide,
                        ClipDirection.BOTTOM_TO_TOP, ClipType.PARTIAL_IN);
                Guide baseSecondHandGuide = getGuide(GuideType.BASETIME_SECOND_HAND);
                setGuideDirection(baseSecondHandGuide, GuideDirection.TOP_LEFT_TO_BOTTOM_RIGHT, null);
                setPartsClippingSetting(baseSecondHandGuide,
                        ClipDirection.BOTTOM_TO_TOP, ClipType.PARTIAL_IN);
                setPartsClippingSetting(getLabel(LabelType.WORLDTIME_AREA),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.PARTIAL_IN);
                setPartsClippingSetting(getLabel(LabelType.FUNCTION_STOPWATCH),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.PARTIAL_IN);
                setPartsClippingSetting(getLabel(LabelType.BASETIME_SECOND_HAND),
                        ClipDirection.RIGHT_TO_LEFT, ClipType.PARTIAL_IN);
                break;

            case CASIO_EQB_500:
            case CASIO_EQB_501:
                // A switch body is one Java scope. Locals declared in the first case are reused
                // here by plain assignment, so each case must assign them before use and must not
                // redeclare them.
                analogTimeArea = getArea(AreaType.WORLDTIME);
                analogWorldtimeGuide = analogTimeArea.getGuide();
                setGuideDirection(analogWorldtimeGuide, GuideDirection.BOTTOM_LEFT_TO_TOP_RIGHT, null);
                setPartsClippingSetting(analogWorldtimeGuide,
                        ClipDirection.TOP_TO_BOTTOM, ClipType.PARTIAL_IN);
                // These models take the function guide from the FUNCTION hand rather than from a
                // standalone guide. This matches the FUNCTION_HAND label clipped below.
                Hand hand = getHand(HandType.FUNCTION);
                Guide functionHandGuide = hand.getGuide();
                setGuideDirection(functionHandGuide, GuideDirection.BOTTOM_RIGHT_TO_TOP_LEFT, null);
                setPartsClippingSetting(functionHandGuide,
                        ClipDirection.TOP_TO_BOTTOM, ClipType.PARTIAL_IN);
                hand = getHand(HandType.BASETIME_SECOND);
                baseSecondHandGuide = hand.getGuide();
                setGuideDirection(baseSecondHandGuide, GuideDirection.TOP_RIGHT_TO_BOTTOM_LEFT, null);
                setPartsClippingSetting(baseSecondHandGuide,
                        ClipDirection.BOTTOM_TO_TOP, ClipType.PARTIAL_IN);
                setPartsClippingSetting(getLabel(LabelType.WORLDTIME_AREA),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.PARTIAL_IN);
                setPartsClippingSetting(getLabel(LabelType.FUNCTION_HAND),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.PARTIAL_IN);
                setPartsClippingSetting(getLabel(LabelType.BASETIME_SECOND_HAND),
                        ClipDirection.RIGHT_TO_LEFT, ClipType.PARTIAL_IN);
                break;

            // The 510 layout mirrors the 500/501 one. Most guide directions and clip directions
            // are reversed, so its parts reveal from the opposite sides.
            case CASIO_EQB_510:
                analogTimeArea = getArea(AreaType.WORLDTIME);
                analogWorldtimeGuide = analogTimeArea.getGuide();
                setGuideDirection(analogWorldtimeGuide, GuideDirection.TOP_RIGHT_TO_BOTTOM_LEFT, null);
                setPartsClippingSetting(analogWorldtimeGuide,
                        ClipDirection.BOTTOM_TO_TOP, ClipType.PARTIAL_IN);
                hand = getHand(HandType.FUNCTION);
                functionHandGuide = hand.getGuide();
                setGuideDirection(functionHandGuide, GuideDirection.TOP_LEFT_TO_BOTTOM_RIGHT, null);
                setPartsClippingSetting(functionHandGuide,
                        ClipDirection.BOTTOM_TO_TOP, ClipType.PARTIAL_IN);
                hand = getHand(HandType.BASETIME_SECOND);
                baseSecondHandGuide = hand.getGuide();
                setGuideDirection(baseSecondHandGuide, GuideDirection.BOTTOM_LEFT_TO_TOP_RIGHT, null);
                setPartsClippingSetting(baseSecondHandGuide,
                        ClipDirection.TOP_TO_BOTTOM, ClipType.PARTIAL_IN);
                setPartsClippingSetting(getLabel(LabelType.WORLDTIME_AREA),
                        ClipDirection.RIGHT_TO_LEFT, ClipType.PARTIAL_IN);
                setPartsClippingSetting(getLabel(LabelType.FUNCTION_HAND),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.PARTIAL_IN);
                setPartsClippingSetting(getLabel(LabelType.BASETIME_SECOND_HAND),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.PARTIAL_IN);
                break;

            // This model has both the stopwatch guide and a separate function-indicator guide, and
            // all four labels clip left to right.
            case CASIO_EQB_800:
                analogTimeArea = getArea(AreaType.WORLDTIME);
                analogWorldtimeGuide = analogTimeArea.getGuide();
                setGuideDirection(analogWorldtimeGuide, GuideDirection.BOTTOM_RIGHT_TO_TOP_LEFT, null);
                setPartsClippingSetting(analogWorldtimeGuide,
                        ClipDirection.TOP_TO_BOTTOM, ClipType.PARTIAL_IN);
                functionStopwatchGuide = getGuide(GuideType.FUNCTION_STOPWATCH);
                setGuideDirection(functionStopwatchGuide, GuideDirection.BOTTOM_LEFT_TO_TOP_RIGHT, null);
                setPartsClippingSetting(functionStopwatchGuide,
                        ClipDirection.TOP_TO_BOTTOM, ClipType.PARTIAL_IN);
                Guide functionIndicatorGuide = getGuide(GuideType.FUNCTION_INDICATOR);
                setGuideDirection(functionIndicatorGuide, GuideDirection.TOP_LEFT_TO_BOTTOM_RIGHT, null);
                setPartsClippingSetting(functionIndicatorGuide,
                        ClipDirection.BOTTOM_TO_TOP, ClipType.PARTIAL_IN);
                hand = getHand(HandType.BASETIME_SECOND);
                baseSecondHandGuide = hand.getGuide();
                setGuideDirection(baseSecondHandGuide, GuideDirection.TOP_RIGHT_TO_BOTTOM_LEFT, null);
                setPartsClippingSetting(baseSecondHandGuide,
                        ClipDirection.BOTTOM_TO_TOP, ClipType.PARTIAL_IN);
                setPartsClippingSetting(getLabel(LabelType.WORLDTIME_AREA),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.PARTIAL_IN);
                setPartsClippingSetting(getLabel(LabelType.FUNCTION_STOPWATCH),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.PARTIAL_IN);
                setPartsClippingSetting(getLabel(LabelType.FUNCTION_INDICATOR),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.PARTIAL_IN);
                setPartsClippingSetting(getLabel(LabelType.BASETIME_SECOND_HAND),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.PARTIAL_IN);
                break;

            // This model has no world-time area object here. Its world-time guide is fetched
            // directly by type, and it adds the top mode and bottom stopwatch digital guides that
            // the ECB_500 branches of the animation use.
            case CASIO_ECB_500:
                analogWorldtimeGuide = getGuide(GuideType.WORLDTIME_AREA);
                setGuideDirection(analogWorldtimeGuide, GuideDirection.BOTTOM_LEFT_TO_TOP_RIGHT, null);
                setPartsClippingSetting(analogWorldtimeGuide,
                        ClipDirection.TOP_TO_BOTTOM, ClipType.PARTIAL_IN);
                baseSecondHandGuide = getGuide(GuideType.BASETIME_SECOND_HAND);
                setGuideDirection(baseSecondHandGuide, GuideDirection.TOP_RIGHT_TO_BOTTOM_LEFT, null);
                setPartsClippingSetting(baseSecondHandGuide,
                        ClipDirection.BOTTOM_TO_TOP, ClipType.PARTIAL_IN);
                Guide topDigitalModeGuide = getGuide(GuideType.TOP_DIGITAL_MODE);
                setGuideDirection(topDigitalModeGuide, GuideDirection.TOP_LEFT_TO_BOTTOM_RIGHT, null);
                setPartsClippingSetting(topDigitalModeGuide,
                        ClipDirection.BOTTOM_TO_TOP, ClipType.PARTIAL_IN);
                Guide bottomDigitalSwGuide = getGuide(GuideType.BOTTOM_DIGITAL_SW);
                setGuideDirection(bottomDigitalSwGuide, GuideDirection.BOTTOM_RIGHT_TO_TOP_LEFT, null);
                setPartsClippingSetting(bottomDigitalSwGuide,
                        ClipDirection.TOP_TO_BOTTOM, ClipType.PARTIAL_IN);
                setPartsClippingSetting(getLabel(LabelType.WORLDTIME_AREA),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.PARTIAL_IN);
                setPartsClippingSetting(getLabel(LabelType.BASETIME_SECOND_HAND),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.PARTIAL_IN);
                setPartsClippingSetting(getLabel(LabelType.TOP_DIGITAL_MODE),
                        ClipDirection.RIGHT_TO_LEFT, ClipType.PARTIAL_IN);
                setPartsClippingSetting(getLabel(LabelType.BOTTOM_DIGITAL_SW),
                        ClipDirection.LEFT_TO_RIGHT, ClipType.PARTIAL_IN);
                break;
        }
    }

    private void onStartPickAnimation(int id) {
        // The order matters. Views are initialised before the per-device directions are applied,
        // and both happen before any part is made visible, so the directions are in place when
        // clipping starts.
        initializeAnimationView();
        initializeNormalMode();

        switch (id) {
            case ID_ANIM_SW_NORMAL:
                startStopwatchNormalAnimation();
                break;

            default:
                break;
        }
    }

    /**
     * This first stage runs synchronously. It shows the world-time gage in grey and fully
     * unclipped, then schedules the blue reveal after NORMAL_ANIMATION_DELAY.
     */
    private void startStopwatchNormalAnimation() {

        // Area and Gage -----------------

        Gage worldtimeGage = getGage(GageType.WORLDTIME);
        // Rate 1 with ClipType NONE shows the whole gage at once. mNormalAnimation later changes
        // the same gage to PARTIAL_OUT and ramps its rate again.
        setPartsClippingSetting(worldtimeGage, ClipDirection.IN_TO_OUT, ClipType.NONE);
        setPartsColor(worldtimeGage, PartsColor.GRAY);
        setPartsVisible(worldtimeGage, true);
        setPartsClippingRate(worldtimeGage, 1);

        // Only ECB_500 has the digital world-time AM/PM display. Both of its AM gages, the normal
        // one and the one used for animation, are hidden and its colour is cleared.
        if(mDeviceType == DeviceType.CASIO_ECB_500){
            DigitalWorldtimeAmpmDisplay ampm = getDigitalWorldtimeAmpmDisplay();
            if (ampm != null) {
                ampm.setPartsColor(PartsColor.CLEAR);
                setPartsVisible(ampm.getGage(DigitalWorldtimeAmpmDisplay.DisplayMode.AM),
                        false);
                setPartsVisible(ampm.getGageForAnimation(DigitalWorldtimeAmpmDisplay.DisplayMode.AM),
                        false);
            }
        }

        // The delay is posted on the shared handler so stopAnimation can withdraw it before any
        // animator exists.
        mHandler.postDelayed(mNormalAnimation,
                NORMAL_ANIMATION_DELAY);
    }

    /**
     * Second stage. It sets up every part that will be revealed, then starts the three animators.
     * Guides, labels and the function parts begin at clipping rate 0 and are made visible, so the
     * animators start them from rate 0. The world-time FOR_EASE area and gage get no explicit rate
     * here, so their rate comes only from mAreaGageAnimator.
     */
    private final Runnable mNormalAnimation = new Runnable() {
        @Override
        public void run() {
            // Area and Gage -----------------
            Area worldtime1stArea = getArea(AreaType.WORLDTIME_FOR_EASE);
            setPartsClippingSetting(worldtime1stArea, ClipDirection.IN_TO_OUT,
                    ClipType.PARTIAL_IN);
            setPartsColor(worldtime1stArea, PartsColor.BLUE);
            setPartsVisible(worldtime1stArea, true);

            Gage worldtime1stGage = getGage(GageType.WORLDTIME_FOR_EASE);
            setPartsClippingSetting(worldtime1stGage, ClipDirection.IN_TO_OUT,
                    ClipType.PARTIAL_IN);
            setPartsColor(worldtime1stGage, PartsColor.BLUE);
            setPartsVisible(worldtime1stGage, true);

            Gage worldtimeGage = getGage(GageType.WORLDTIME);
            // The grey world-time gage switches to PARTIAL_OUT while the blue FOR_EASE area and
            // gage use PARTIAL_IN. mAreaGageAnimator drives all three with the same rate, so the
            // grey gage and the blue parts are clipped in opposite modes together.
            setPartsClippingSetting(worldtimeGage, ClipDirection.IN_TO_OUT,
                    ClipType.PARTIAL_OUT);
            setPartsColor(worldtimeGage, PartsColor.GRAY);
            setPartsVisible(worldtimeGage, true);

            Label worldtimeSimpleLabel = getLabel(LabelType.WORLDTIME_AREA);
            // Labels get both text and a layout for the STOPWATCH text. The FUNCTION_STOPWATCH and
            // FUNCTION_INDICATOR labels further down get text but no layout call.
            setPartsText(worldtimeSimpleLabel, PartsText.STOPWATCH);
            setPartsColor(worldtimeSimpleLabel, PartsColor.BLUE);
            setPartsLayout(worldtimeSimpleLabel, PartsText.STOPWATCH);
            setPartsClippingRate(worldtimeSimpleLabel, 0);
            setPartsVisible(worldtimeSimpleLabel, true);

            Guide worldtimeSimpleGuide = getGuide(GuideType.WORLDTIME_AREA);
            setPartsColor(worldtimeSimpleGuide, PartsColor.BLUE);
            setPartsClippingRate(worldtimeSimpleGuide, 0);
            setPartsVisible(worldtimeSimpleGuide, true);

            Guide baseTimeSecondHandSimpleGuide = getGuide(GuideType.BASETIME_SECOND_HAND);
            setPartsColor(baseTimeSecondHandSimpleGuide, PartsColor.BLUE);
            setPartsClippingRate(baseTimeSecondHandSimpleGuide, 0);
            setPartsVisible(baseTimeSecondHandSimpleGuide, true);

            Label baseTimeSecondHandSimpleLabel = getLabel(LabelType.BASETIME_SECOND_HAND);
            setPartsText(baseTimeSecondHandSimpleLabel, PartsText.STOPWATCH);
            setPartsColor(baseTimeSecondHandSimpleLabel, PartsColor.BLUE);
            setPartsLayout(baseTimeSecondHandSimpleLabel, PartsText.STOPWATCH);
            setPartsClippingRate(baseTimeSecondHandSimpleLabel, 0);
            setPartsVisible(baseTimeSecondHandSimpleLabel, true);

            // This ECB_500 split is repeated in all three update listeners. A part added to either
            // branch here also needs its rate driven in the matching listener branch, or it stays
            // at rate 0.
            if (mDeviceType != DeviceType.CASIO_ECB_500) {
                Area function1stArea = getArea(AreaType.FUNCTION_FOR_EASE);
                setPartsClippingSetting(function1stArea, ClipDirection.IN_TO_OUT,
                        ClipType.PARTIAL_IN);
                setPartsColor(function1stArea, PartsColor.BLUE);
                setPartsClippingRate(function1stArea, 0);
                setPartsVisible(function1stArea, true);

                Gage function1stGage = getGage(GageType.FUNCTION_FOR_EASE);
                setPartsClippingSetting(function1stGage, ClipDirection.IN_TO_OUT,
                        ClipType.PARTIAL_IN);
                setPartsColor(function1stGage, PartsColor.BLUE);
                setPartsClippingRate(function1stGage, 0);
                setPartsVisible(function1stGage, true);

                Area functionStopwatch1stArea = getArea(AreaType.FUNCTION_STOPWATCH_FOR_EASE);
                setPartsClippingSetting(functionStopwatch1stArea, ClipDirection.IN_TO_OUT,
                        ClipType.PARTIAL_IN);
                setPartsColor(functionStopwatch1stArea, PartsColor.BLUE);
                setPartsClippingRate(functionStopwatch1stArea, 0);
                setPartsVisible(functionStopwatch1stArea, true);

                Gage functionStopwatch1stGage = getGage(GageType.FUNCTION_STOPWATCH_FOR_EASE);
                setPartsClippingSetting(functionStopwatch1stGage, ClipDirection.IN_TO_OUT,
                        ClipType.PARTIAL_IN);
                setPartsColor(functionStopwatch1stGage, PartsColor.BLUE);
                setPartsClippingRate(functionStopwatch1stGage, 0);
                setPartsVisible(functionStopwatch1stGage, true);

                Gage worldtime24h1stGage = getGage(GageType.WORLDTIME_HOUR24_FOR_EASE);
                setPartsClippingSetting(worldtime24h1stGage, ClipDirection.IN_TO_OUT,
                        ClipType.PARTIAL_IN);
                setPartsColor(worldtime24h1stGage, PartsColor.BLUE);
                setPartsClippingRate(worldtime24h1stGage, 0);
                setPartsVisible(worldtime24h1stGage, true);

                Label functionHandSimpleLabel = getLabel(LabelType.FUNCTION_HAND);
                setPartsText(functionHandSimpleLabel, PartsText.STOPWATCH);
                setPartsColor(functionHandSimpleLabel, PartsColor.BLUE);
                setPartsLayout(functionHandSimpleLabel, PartsText.STOPWATCH);
                setPartsClippingRate(functionHandSimpleLabel, 0);
                setPartsVisible(functionHandSimpleLabel, true);

                // This guide is reached through the FUNCTION hand, the same way
                // initializeNormalMode gets it for the EQB_500/501/510 models. Its rate is ramped
                // by the guide animator below.
                Guide functionHandSimpleGuide = getHand(HandType.FUNCTION).getGuide();
                setPartsColor(functionHandSimpleGuide, PartsColor.BLUE);
                setPartsClippingRate(functionHandSimpleGuide, 0);
                setPartsVisible(functionHandSimpleGuide, true);

                // Unlike the hand guide above, the stopwatch and indicator guides are ramped by
                // the area/gage animator, so they reveal on the faster 0–340 ms schedule instead
                // of the guide schedule.
                Guide functionStopwatchGuide = getGuide(GuideType.FUNCTION_STOPWATCH);
                setPartsColor(functionStopwatchGuide, PartsColor.BLUE);
                setPartsClippingRate(functionStopwatchGuide, 0);
                setPartsVisible(functionStopwatchGuide, true);

                Label functionStopwatchLabel = getLabel(LabelType.FUNCTION_STOPWATCH);
                setPartsText(functionStopwatchLabel, PartsText.STOPWATCH);
                setPartsColor(functionStopwatchLabel, PartsColor.BLUE);
                setPartsClippingRate(functionStopwatchLabel, 0);
                setPartsVisible(functionStopwatchLabel, true);

                Area functionIndicatorArea = getArea(AreaType.FUNCTION_INDICATOR);
                setPartsClippingSetting(functionIndicatorArea, ClipDirection.IN_TO_OUT,
                        ClipType.PARTIAL_IN);
                setPartsColor(functionIndicatorArea, PartsColor.BLUE);
                setPartsClippingRate(functionIndicatorArea, 0);
                setPartsVisible(functionIndicatorArea, true);

                Guide functionIndicatorGuide = getGuide(GuideType.FUNCTION_INDICATOR);
                setPartsColor(functionIndicatorGuide, PartsColor.BLUE);
                setPartsClippingRate(functionIndicatorGuide, 0);
                setPartsVisible(functionIndicatorGuide, true);

                Label functionIndicatorLabel = getLabel(LabelType.FUNCTION_INDICATOR);
                setPartsText(functionIndicatorLabel, PartsText.STOPWATCH);
                setPartsColor(functionIndicatorLabel, PartsColor.BLUE);
                setPartsClippingRate(functionIndicatorLabel, 0);
                setPartsVisible(functionIndicatorLabel, true);
            } else {
                // The digital combo FOR_EASE areas play the role of the function areas on ECB_500.
                // They receive no explicit starting rate, and their rate comes only from the
                // area/gage animator.
                Area combo1ForEase1stArea = getArea(AreaType.DIGITAL_COMBO_1_FOR_EASE);
                setPartsClippingSetting(combo1ForEase1stArea, ClipDirection.IN_TO_OUT,
                        ClipType.PARTIAL_IN);
                setPartsColor(combo1ForEase1stArea, PartsColor.BLUE);
                setPartsVisible(combo1ForEase1stArea, true);

                Guide topDigitalModeGuide = getGuide(GuideType.TOP_DIGITAL_MODE);
                setPartsColor(topDigitalModeGuide, PartsColor.BLUE);
                setPartsClippingRate(topDigitalModeGuide, 0);
                setPartsVisible(topDigitalModeGuide, true);

                Label topDigitalModeLabel = getLabel(LabelType.TOP_DIGITAL_MODE);
                setPartsText(topDigitalModeLabel, PartsText.STOPWATCH);
                setPartsColor(topDigitalModeLabel, PartsColor.BLUE);
                setPartsLayout(topDigitalModeLabel, PartsText.STOPWATCH);
                setPartsClippingRate(topDigitalModeLabel, 0);
                setPartsVisible(topDigitalModeLabel, true);

                Area combo2ForEase1stArea = getArea(AreaType.DIGITAL_COMBO_2_FOR_EASE);
                setPartsClippingSetting(combo2ForEase1stArea, ClipDirection.IN_TO_OUT,
                        ClipType.PARTIAL_IN);
                setPartsColor(combo2ForEase1stArea, PartsColor.BLUE);
                setPartsVisible(combo2ForEase1stArea, true);

                Guide bottomDigitalSwGuide = getGuide(GuideType.BOTTOM_DIGITAL_SW);
                setPartsColor(bottomDigitalSwGuide, PartsColor.BLUE);
                setPartsClippingRate(bottomDigitalSwGuide, 0);
                setPartsVisible(bottomDigitalSwGuide, true);

                Label bottomDigitalSwLabel = getLabel(LabelType.BOTTOM_DIGITAL_SW);
                setPartsText(bottomDigitalSwLabel, PartsText.STOPWATCH);
                setPartsColor(bottomDigitalSwLabel, PartsColor.BLUE);
                setPartsLayout(bottomDigitalSwLabel, PartsText.STOPWATCH);
                setPartsClippingRate(bottomDigitalSwLabel, 0);
                setPartsVisible(bottomDigitalSwLabel, true);
            }

            // Animating from 0 to the duration and then dividing by the duration gives a 0–1 rate.
            // With the default interpolator, at 170 ms of 340 the value is 170, so the rate is
            // 0.5.
            mAreaGageAnimator = ValueAnimator.ofFloat(0, NORMAL_AREAGAGE_ANIMATION_DURATION);
            mAreaGageAnimator.setDuration(NORMAL_AREAGAGE_ANIMATION_DURATION);
            mAreaGageAnimator.addUpdateListener(new AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // ofFloat yields Float values, so the unboxing cast is exact.
                    float rate = (Float) animation.getAnimatedValue()
                            / NORMAL_AREAGAGE_ANIMATION_DURATION;

                    // Each frame looks parts up again by type rather than capturing them, so it
                    // uses whatever instances the getters return at that moment.
                    Gage worldtimeGage = getGage(GageType.WORLDTIME);
                    setPartsClippingRate (worldtimeGage, rate);

                    Gage worldtime1stGage = getGage(GageType.WORLDTIME_FOR_EASE);
                    setPartsClippingRate(worldtime1stGage, rate);

                    Area worldtime1stArea = getArea(AreaType.WORLDTIME_FOR_EASE);
                    setPartsClippingRate(worldtime1stArea, rate);

                    if (mDeviceType != DeviceType.CASIO_ECB_500) {
                        Area function1stArea = getArea(AreaType.FUNCTION_FOR_EASE);
                        setPartsClippingRate(function1stArea, rate);

                        Gage function1stGage = getGage(GageType.FUNCTION_FOR_EASE);
                        setPartsClippingRate(function1stGage, rate);

                        Area functionStopwatch1stArea = getArea(AreaType.FUNCTION_STOPWATCH_FOR_EASE);
                        setPartsClippingRate(functionStopwatch1stArea, rate);

                        Gage functionStopwatch1stGage = getGage(GageType.FUNCTION_STOPWATCH_FOR_EASE);
                        setPartsClippingRate(functionStopwatch1stGage, rate);

                        Gage worldtime24h1stGage = getGage(GageType.WORLDTIME_HOUR24_FOR_EASE);
                        setPartsClippingRate(worldtime24h1stGage, rate);

                        Guide functionStopwatchGuide = getGuide(GuideType.FUNCTION_STOPWATCH);
                        setPartsClippingRate(functionStopwatchGuide, rate);

                        Area functionIndicatorArea = getArea(AreaType.FUNCTION_INDICATOR);
                        setPartsClippingRate(functionIndicatorArea, rate);
                        Guide functionIndicatorGuide = getGuide(GuideType.FUNCTION_INDICATOR);
                        setPartsClippingRate(functionIndicatorGuide, rate);
                    } else {
                        Area combo1ForEase1stArea = getArea(AreaType.DIGITAL_COMBO_1_FOR_EASE);
                        setPartsClippingRate(combo1ForEase1stArea, rate);
                        Area combo2ForEase1stArea = getArea(AreaType.DIGITAL_COMBO_2_FOR_EASE);
                        setPartsClippingRate(combo2ForEase1stArea, rate);
                    }
                }
            });
            // This animator has no start delay. It begins as soon as mNormalAnimation runs, 260 ms
            // after the mode change.
            mAreaGageAnimator.start();

            // Label -----------------

            mLabelAnimator = ValueAnimator.ofFloat(0, NORMAL_LABEL_ANIMATION_DURATION);
            // The label rate is derived the same way over 240 ms.
            mLabelAnimator.setDuration(NORMAL_LABEL_ANIMATION_DURATION);
            mLabelAnimator.addUpdateListener(new AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float rate = (Float) animation.getAnimatedValue()
                            / NORMAL_LABEL_ANIMATION_DURATION;

                    // These are the labels given text and rate 0 above. The labels of the branch
                    // not taken keep whatever rate they had.
                    Label worldtimeSimpleLabel = getLabel(LabelType.WORLDTIME_AREA);
                    setPartsClippingRate (worldtimeSimpleLabel, rate);

                    Label baseTimeSecondHandSimpleLabel = getLabel(LabelType.BASETIME_SECOND_HAND);
                    setPartsClippingRate (baseTimeSecondHandSimpleLabel, rate);

                    if (mDeviceType != DeviceType.CASIO_ECB_500) {
                        Label functionHandSimpleLabel = getLabel(LabelType.FUNCTION_HAND);
                        setPartsClippingRate (functionHandSimpleLabel, rate);

                        Label functionStopwatchLabel = getLabel(LabelType.FUNCTION_STOPWATCH);
                        setPartsClippingRate (functionStopwatchLabel, rate);

                        Label functionIndicatorLabel = getLabel(LabelType.FUNCTION_INDICATOR);
                        setPartsClippingRate(functionIndicatorLabel, rate);
                    } else {
                        Label topDigitalModeLabel = getLabel(LabelType.TOP_DIGITAL_MODE);
                        setPartsClippingRate (topDigitalModeLabel, rate);

                        Label bottomDigitalSwLabel = getLabel(LabelType.BOTTOM_DIGITAL_SW);
                        setPartsClippingRate (bottomDigitalSwLabel, rate);
                    }
                }
            });
            // The labels wait 290 ms, so they start revealing only near the end of the 340 ms
            // area/gage sweep.
            mLabelAnimator.setStartDelay(NORMAL_LABEL_ANIMATION_DELAY);
            mLabelAnimator.start();

            // Guide -----------------

            mGuideAnimator = ValueAnimator.ofFloat(0, NORMAL_GUIDE_ANIMATION_DURATION);
            // The guide rate is also 0–1 over 240 ms.
            mGuideAnimator.setDuration(NORMAL_GUIDE_ANIMATION_DURATION);
            mGuideAnimator.addUpdateListener(new AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float rate = (Float) animation.getAnimatedValue()
                            / NORMAL_GUIDE_ANIMATION_DURATION;

                    Guide worldtimeSimpleGuide = getGuide(GuideType.WORLDTIME_AREA);
                    setPartsClippingRate (worldtimeSimpleGuide, rate);

                    Guide baseTimeSecondHandSimpleGuide = getGuide(GuideType.BASETIME_SECOND_HAND);
                    setPartsClippingRate (baseTimeSecondHandSimpleGuide, rate);

                    // On non-ECB devices only the FUNCTION hand's guide is ramped here. The other
                    // function guides were already handled by the area/gage animator.
                    if (mDeviceType != DeviceType.CASIO_ECB_500) {
                        Hand functionHandSimpleHand = getHand(HandType.FUNCTION);
                        Guide functionHandSimpleGuide = functionHandSimpleHand.getGuide();
                        setPartsClippingRate (functionHandSimpleGuide, rate);
                    } else {
                        Guide topDigitalModeGuide = getGuide(GuideType.TOP_DIGITAL_MODE);
                        setPartsClippingRate(topDigitalModeGuide, rate);

                        Guide bottomDigitalSwGuide = getGuide(GuideType.BOTTOM_DIGITAL_SW);
                        setPartsClippingRate(bottomDigitalSwGuide, rate);
                    }
                }
            });
            // A 150 ms delay puts the guides halfway between the start of the areas and the start
            // of the labels.
            mGuideAnimator.setStartDelay(NORMAL_GUIDE_ANIMATION_DELAY);
            mGuideAnimator.start();
        }
    };

    /**
     * Runs on the handler thread, once immediately and then just after each whole second. It
     * recomputes the summer-time flag only when the minute index changes, so the city check runs
     * at most once a minute.
     */
    private final Runnable mTicker = new Runnable() {
        // Starting at 0, the first run always sees a minute change for any real clock value, so
        // the flag is refreshed on the first tick when city info is set. The value persists across
        // stop/start because the Runnable instance is kept.
        private long mBeforeTime = 0;

        @Override
        public void run() {
            long now = TimeCorrectInfo.getInstance().currentTimeMillis();
            // Minute indexes come from integer division. For example, 125,000 and 126,000 ms are
            // both minute 2, so there is no recheck, but 180,000 ms is minute 3, which triggers
            // one.
            long beforeMinutes = mBeforeTime / ONE_MINUTE;
            long nowMinutes = now / ONE_MINUTE;
            if ((nowMinutes - beforeMinutes) != 0 && mHTCityInfo != null) {
                mHTIsSummerTime = mHTCityInfo.isSummerTime(getDeviceType());
            }
            updateHomeTime(now);
            mBeforeTime = now;
            // Aligns the next tick to the next whole second of the corrected clock. For example,
            // now%1000 = 250 gives 750 ms, and a value exactly on a boundary gives a full 1000 ms.
            long delay = 1000 - now % 1000;
            mHandler.postDelayed(mTicker, delay);
        }
    };

    /**
     * cityInfo is dereferenced straight away, so it must be non-null. The time zone comes from the
     * city's zone string for this device type. If the ticker is off, the hands are not touched
     * until start() runs the ticker.
     */
    public void setHTCityInfo(DSTCityInfo cityInfo) {
        mHTCityInfo = cityInfo;
        DeviceType deviceType = getDeviceType();
        TimeZone timeZone = TimeCorrectInfo.getCommonTimeZoneGMT(cityInfo.getCityInfo().getTimeZoneString(deviceType));
        mHomeTime.setTimeZone(timeZone);
        // Summer time is computed now instead of waiting for the ticker's next minute change, so a
        // city switch takes effect on the next update.
        mHTIsSummerTime = cityInfo.isSummerTime(deviceType);
        if(mEnabled) {
            updateHomeTime(TimeCorrectInfo.getInstance().currentTimeMillis());
        }
    }

    /**
     * Computes the home time from a corrected timestamp and moves the hands and the date wheel to
     * match. Summer time is applied by shifting the instant forward in the city's standard zone,
     * not by changing the zone.
     */
    private void updateHomeTime(long millis) {
        mHomeTime.setTimeInMillis(millis);
        if(mHTCityInfo != null) {
            if(mHTIsSummerTime) {
                // getDstDiff is in minutes. For example, a diff of 60 gives 3,600,000 ms, so an
                // instant read as 10:15 is read as 11:15.
                long diff = TimeUnit.MINUTES.toMillis(mHTCityInfo.getCityInfo().getDstDiff(getDeviceType()));
                mHomeTime.setTimeInMillis(millis+diff);
            }
        }
        // Fields are read after the optional shift, so hour (0–23 from HOUR_OF_DAY), minute,
        // second and date all include the summer-time offset. A shift past midnight also advances
        // the date.
        int second = mHomeTime.get(Calendar.SECOND);
        int minute = mHomeTime.get(Calendar.MINUTE);
        int hour = mHomeTime.get(Calendar.HOUR_OF_DAY);
        int date = mHomeTime.get(Calendar.DATE);
        // A home-time motor that carries the BASETIME_SECOND hand is skipped, so home time never
        // moves that hand. The hand lookup is repeated for each motor.
        for(HomeTimeMotor h : getHomeTimeMotors()) {
            if(h.hasHand(getHand(HandType.BASETIME_SECOND))) {
                continue;
            }
            h.setStepFromTime(hour, minute, second);
        }
        // Not every device has a date wheel. When the getter returns null, only the hands are
        // updated.
        DatewheelMotor d = getDatewheelMotor();
        if(d != null) {
            d.setStepFromDate(date);
        }
    }
}
