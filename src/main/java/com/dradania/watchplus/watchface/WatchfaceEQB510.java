/*
 * Describes one analog watch model to the shared watchface controller. getDeviceType names the
 * model, and loadMotors builds five motor objects that the motor getters then hand out. Five
 * static maps turn the controller's enum values into this model's hand, gage, area, guide and
 * label objects. Each of these part objects pairs an R.id view with drawables, strings or dimens
 * chosen by color or text state, and the parts link to each other: hands point to gages and
 * guides, and guides point to labels. The static helpers convert between datewheel steps and dates
 * at 4320 steps per date, which is twelve 360-step turns of the function hand. loadMotors must run
 * before any motor getter is used, because the motor fields stay null until then.
 */
package com.dradania.watchplus.watchface;

import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.watchplus.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * For EQB-510
 */
public class WatchfaceEQB510 extends WatchfaceController.Watchface {

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // constants for initialize step of motors
    ////////////////////////////////////////////////////////////////////////////////////////////////

    // 曜日のステップ値
    private static final int SUNDAY_STEP = 0;
    /**
     * Function-hand steps for each weekday, counted from Sunday at step 0, which
     * setStepFromDateOfWeek chooses between. The gaps are uneven (17, 19, 21, 20, 19, 18), so each
     * day needs its own constant and cannot be worked out as a multiple of one width.
     */
    private static final int TO_MONDAY_STEP = 17;
    private static final int TO_TUESDAY_STEP = 36;
    private static final int TO_WEDNESDAY_STEP = 57;
    private static final int TO_THURSDAY_STEP = 77;
    private static final int TO_FRIDAY_STEP = 96;
    private static final int TO_SATURDAY_STEP = 114;

    // ストップウォッチ
    private static final int STOPWATCH_STEP = -34;
    // アラーム
    private static final int ALARM_STEP = -50;

    // アラームOFF時の秒針
    private static final int ALARM_OFF_STEP = 28;
    // アラームON時の秒針
    private static final int ALARM_ON_STEP = 32;


    // 設定モード 基準時刻 秒
    private static final int SELECT_HAND_SECOND = ALARM_OFF_STEP + 8;

    // 設定モード 基準時刻 分
    private static final int SELECT_HAND_MINUTE = 8;

    // 設定モード 基準時刻 時
    private static final int SELECT_HAND_HOUR = SELECT_HAND_MINUTE + 2;

    // 設定モード 世界時刻 秒
    private static final int SELECT_HAND_WT_SECOND = 0;

    // 設定モード 世界時刻 分
    private static final int SELECT_HAND_WT_MINUTE = 8;

    // 設定モード 世界時刻 時
    private static final int SELECT_HAND_WT_HOUR = SELECT_HAND_WT_MINUTE + 9;


    // 設定モード 機能針
    private static final int SELECT_HAND_FUNCTION = SUNDAY_STEP + 57;


    ////////////////////////////////////////////////////////////////////////////////////////////////
    // constants for DataMap
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private static final Map<WatchfaceController.HandType, WatchfaceControllerBase.Hand> HAND_MAP =
            new HashMap<>();
    /**
     * These maps are filled once in the static block below and are only read afterwards through
     * the get* overrides. HashMap.get returns null for any enum value that was never put in, so a
     * missing entry shows up as a null part, not an exception.
     */
    private static final Map<WatchfaceController.GageType, WatchfaceControllerBase.Gage> GAGE_MAP =
            new HashMap<>();
    private static final Map<WatchfaceController.AreaType, WatchfaceControllerBase.Area> AREA_MAP =
            new HashMap<>();
    private static final Map<WatchfaceController.GuideType, WatchfaceControllerBase.Guide> GUIDE_MAP =
            new HashMap<>();
    private static final Map<WatchfaceController.LabelType, WatchfaceControllerBase.Label> LABEL_MAP =
            new HashMap<>();
    static {
        // Controller hand types map to this model's Hands constants. The 24-hour types map to
        // HOUR24 and AM_PM, whose rounds of 8640 and 1440 steps are twice those of the matching
        // 12-hour hands.
        HAND_MAP.put(WatchfaceController.HandType.BASETIME_SECOND, Hands.BASETIME_SECOND);
        HAND_MAP.put(WatchfaceController.HandType.BASETIME_MINUTE, Hands.BASETIME_MINUTE);
        HAND_MAP.put(WatchfaceController.HandType.BASETIME_HOUR12, Hands.BASETIME_HOUR);
        HAND_MAP.put(WatchfaceController.HandType.BASETIME_HOUR24, Hands.HOUR24);
        HAND_MAP.put(WatchfaceController.HandType.WORLDTIME_MINUTE, Hands.WORLDTIME_MINUTE);
        HAND_MAP.put(WatchfaceController.HandType.WORLDTIME_HOUR12, Hands.WORLDTIME_HOUR);
        // The world-time 24-hour type resolves to the AM_PM hand, so a request for the world
        // 24-hour hand receives that object with its 1440-step round.
        HAND_MAP.put(WatchfaceController.HandType.WORLDTIME_HOUR24, Hands.AM_PM);
        HAND_MAP.put(WatchfaceController.HandType.FUNCTION, Hands.FUNCTION);
        // The datewheel is mapped like a hand even though it has no gage or guide; its getGage and
        // getGuide both return null.
        HAND_MAP.put(WatchfaceController.HandType.DATEWHEEL, Hands.DATEWHEEL);

        // Gage types map one to one. The plain entries and their _FOR_EASE partners share
        // drawables and differ only in the view id each returns.
        GAGE_MAP.put(WatchfaceController.GageType.BASETIME, Gages.BASETIME);
        // The 24-hour gage types point at Gages.HOUR24 and Gages.AM_PM, which follows the same
        // naming as the hand map above.
        GAGE_MAP.put(WatchfaceController.GageType.BASETIME_HOUR24, Gages.HOUR24);
        GAGE_MAP.put(WatchfaceController.GageType.WORLDTIME, Gages.WORLDTIME);
        GAGE_MAP.put(WatchfaceController.GageType.WORLDTIME_HOUR24, Gages.AM_PM);
        GAGE_MAP.put(WatchfaceController.GageType.FUNCTION_STOPWATCH, Gages.FUNCTION_STOPWATCH);
        GAGE_MAP.put(WatchfaceController.GageType.BASETIME_ALARM, Gages.BASETIME_ALARM);
        GAGE_MAP.put(WatchfaceController.GageType.FUNCTION_WDAY, Gages.FUNCTION_WDAY);
        GAGE_MAP.put(WatchfaceController.GageType.FUNCTION_ALARM, Gages.FUNCTION_ALARM);
        // The _FOR_EASE gages return the separate *_for_animation view ids, so each plain gage and
        // its ease partner always name two different views.
        GAGE_MAP.put(WatchfaceController.GageType.BASETIME_FOR_EASE, Gages.BASETIME_FOR_EASE);
        GAGE_MAP.put(WatchfaceController.GageType.BASETIME_HOUR24_FOR_EASE, Gages.HOUR24_FOR_EASE);
        GAGE_MAP.put(WatchfaceController.GageType.WORLDTIME_FOR_EASE, Gages.WORLDTIME_FOR_EASE);
        GAGE_MAP.put(WatchfaceController.GageType.WORLDTIME_HOUR24_FOR_EASE, Gages.AM_PM_FOR_EASE);
        GAGE_MAP.put(WatchfaceController.GageType.FUNCTION_STOPWATCH_FOR_EASE, Gages.FUNCTION_STOPWATCH_FOR_EASE);
        GAGE_MAP.put(WatchfaceController.GageType.BASETIME_ALARM_FOR_EASE, Gages.BASETIME_ALARM_FOR_EASE);
        GAGE_MAP.put(WatchfaceController.GageType.FUNCTION_WDAY_FOR_EASE, Gages.FUNCTION_WDAY_FOR_EASE);
        GAGE_MAP.put(WatchfaceController.GageType.FUNCTION_ALARM_FOR_EASE, Gages.FUNCTION_ALARM_FOR_EASE);

        // Area types map one to one. Several of these areas return -1 from getColorResId for some
        // colors, so callers can get -1 where a drawable id is expected.
        AREA_MAP.put(WatchfaceController.AreaType.WORLDTIME, Areas.WORLDTIME);
        AREA_MAP.put(WatchfaceController.AreaType.HOUR24, Areas.HOUR24);
        AREA_MAP.put(WatchfaceController.AreaType.BASETIME_ALARM, Areas.BASETIME_ALARM);
        AREA_MAP.put(WatchfaceController.AreaType.FUNCTION_WDAY, Areas.FUNCTION_WDAY);
        AREA_MAP.put(WatchfaceController.AreaType.FUNCTION_ALARM, Areas.FUNCTION_ALARM);
        AREA_MAP.put(WatchfaceController.AreaType.FUNCTION_STOPWATCH, Areas.FUNCTION_STOPWATCH);
        AREA_MAP.put(WatchfaceController.AreaType.WORLDTIME_FOR_EASE, Areas.WORLDTIME_FOR_EASE);
        AREA_MAP.put(WatchfaceController.AreaType.HOUR24_FOR_EASE, Areas.HOUR24_FOR_EASE);
        AREA_MAP.put(WatchfaceController.AreaType.BASETIME_ALARM_FOR_EASE, Areas.BASETIME_ALARM_FOR_EASE);
        AREA_MAP.put(WatchfaceController.AreaType.FUNCTION_WDAY_FOR_EASE, Areas.FUNCTION_WDAY_FOR_EASE);
        AREA_MAP.put(WatchfaceController.AreaType.FUNCTION_ALARM_FOR_EASE, Areas.FUNCTION_ALARM_FOR_EASE);
        AREA_MAP.put(WatchfaceController.AreaType.FUNCTION_STOPWATCH_FOR_EASE, Areas.FUNCTION_STOPWATCH_FOR_EASE);
        // BASETIME_HOUR_MINUTE_FOR_EASE is the only area type here that has an ease entry and no
        // plain partner.
        AREA_MAP.put(WatchfaceController.AreaType.BASETIME_HOUR_MINUTE_FOR_EASE, Areas.BASETIME_HOUR_MINUTE_FOR_EASE);

        // Five guide types are mapped. Each guide returned here is the same instance that the
        // hands and areas return from their own getGuide.
        GUIDE_MAP.put(WatchfaceController.GuideType.WORLDTIME_AREA, Guides.WORLDTIME_AREA);
        GUIDE_MAP.put(WatchfaceController.GuideType.HOUR24_AREA, Guides.HOUR24_AREA);
        GUIDE_MAP.put(WatchfaceController.GuideType.FUNCTION_HAND, Guides.FUNCTION_HAND);
        // GuideType.FUNCTION_WDAY maps to the constant named FUNCTION_WDAY_AREA, so the key and
        // value names differ here.
        GUIDE_MAP.put(WatchfaceController.GuideType.FUNCTION_WDAY, Guides.FUNCTION_WDAY_AREA);
        GUIDE_MAP.put(WatchfaceController.GuideType.BASETIME_SECOND_HAND, Guides.BASETIME_SECOND_HAND);

        // Only four label types are put here. FUNCTION_WDAY_AREA_GUIDE_LABEL can be reached only
        // through Guides.FUNCTION_WDAY_AREA.getLabel, and getLabel returns null for any LabelType
        // left out of this map.
        LABEL_MAP.put(WatchfaceController.LabelType.WORLDTIME_AREA, Labels.WORLDTIME_AREA_GUIDE_LABEL);
        LABEL_MAP.put(WatchfaceController.LabelType.HOUR24_AREA, Labels.HOUR24_AREA_GUIDE_LABEL);
        LABEL_MAP.put(WatchfaceController.LabelType.FUNCTION_HAND, Labels.FUNCTION_HAND_GUIDE_LABEL);
        LABEL_MAP.put(WatchfaceController.LabelType.BASETIME_SECOND_HAND, Labels.BASETIME_SECOND_HAND_GUIDE_LABEL);
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    // fields
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private final WatchfaceController mController;
    /**
     * The motor fields stay null until loadMotors assigns them. Each motor getter below returns
     * these fields either directly or inside a new list, so calling a getter before loadMotors
     * yields nulls.
     */
    private WatchfaceController.SecondMotor mSecondMotor;
    private WatchfaceController.HomeTimeMotor mMinuteHourMotor;
    private WatchfaceController.WorldTimeMotor mWorldTimeMotor;
    private WatchfaceController.DatewheelMotor mDatewheelMotor;
    private WatchfaceController.FunctionMotor mFunctionMotor;



    ////////////////////////////////////////////////////////////////////////////////////////////////
    // constructor
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public WatchfaceEQB510(WatchfaceController controller) {
        // The controller is kept so that loadMotors can pass it to each motor constructor; no
        // motor is created here.
        mController = controller;
    }



    ////////////////////////////////////////////////////////////////////////////////////////////////
    // method ( override ) : getter from ( Enum -> instance )
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public GshockplusUtil.DeviceType getDeviceType() {
        return GshockplusUtil.DeviceType.CASIO_EQB_510;
    }

    /**
     * Builds one motor for each motor number 0 through 4, then puts each at its starting step.
     * Calling it again replaces every motor field with a fresh instance, and lists returned
     * earlier by the getters keep the old instances.
     */
    @Override
    public void loadMotors() {
        mSecondMotor = newSecondMotor(mController);
        mMinuteHourMotor = newMinuteHourMotor(mController);
        mWorldTimeMotor = newWorldTimeMotor(mController);
        mDatewheelMotor = newDatewheelMotor(mController);
        mFunctionMotor = newFunctionMotor(mController);

        // Initialize Step
        mSecondMotor.setStep(0);
        // Starting steps: the second motor and the minute-hour motor start at 0, and the
        // world-time motor also starts at 0 on the next line.
        mMinuteHourMotor.setStep(0);
        mWorldTimeMotor.setStep(0);
        // Date 1 is the first slot of the wheel. Under this class's getStepFromDate it is step
        // 4320 × (1 − 1) = 0.
        mDatewheelMotor.setStepFromDate(1);
        // This model's setStepFromSpeed ignores its argument and always sets STOPWATCH_STEP (−34),
        // so the 0 passed here has no effect on the result.
        mFunctionMotor.setStepFromSpeed(0);
    }

    /**
     * Plain map lookup. A HandType missing from HAND_MAP, or a null key, gives null.
     */
    @Override
    public WatchfaceControllerBase.Hand getHand(WatchfaceController.HandType handType) {
        return HAND_MAP.get(handType);
    }

    /**
     * Returns null for a GageType that was not put in GAGE_MAP.
     */
    @Override
    public WatchfaceControllerBase.Gage getGage(WatchfaceController.GageType gageType) {
        return GAGE_MAP.get(gageType);
    }

    /**
     * Returns null for an AreaType that was not put in AREA_MAP.
     */
    @Override
    public WatchfaceControllerBase.Area getArea(WatchfaceController.AreaType areaType) {
        return AREA_MAP.get(areaType);
    }

    @Override
    public WatchfaceControllerBase.Guide getGuide(WatchfaceController.GuideType guideType) {
        return GUIDE_MAP.get(guideType);
    }

    /**
     * Returns null for any LabelType other than the four put in LABEL_MAP.
     */
    @Override
    public WatchfaceControllerBase.Label getLabel(WatchfaceController.LabelType labelType) {
        return LABEL_MAP.get(labelType);
    }

    /**
     * Builds a new two-element list on each call, with the second motor first and the minute-hour
     * motor second. Before loadMotors both elements are null, and changing the list does not touch
     * the fields.
     */
    @Override
    public List<WatchfaceController.HomeTimeMotor> getHomeTimeMotors() {
        List<WatchfaceController.HomeTimeMotor> list = new ArrayList<>();
        list.add(mSecondMotor);
        list.add(mMinuteHourMotor);
        return list;
    }

    /**
     * Returns the field as it is, which is null before loadMotors.
     */
    @Override
    public WatchfaceController.WorldTimeMotor getWorldTimeMotor() {
        return mWorldTimeMotor;
    }

    @Override
    public WatchfaceController.DatewheelMotor getDatewheelMotor() {
        return mDatewheelMotor;
    }

    /**
     * Builds a new single-element list on each call, holding only the function motor; before
     * loadMotors that element is null.
     */
    @Override
    public List<WatchfaceController.FunctionMotor> getFunctionMotors() {
        List<WatchfaceController.FunctionMotor> list = new ArrayList<>();
        list.add(mFunctionMotor);
        return list;
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    // methods public static
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static int getDate(int step) {
        // Turns a datewheel step into a 1-based date. normalizeValue gets the step and the
        // 133920-step wheel round (360 × 12 × 31), and its result is integer-divided by 4320 steps
        // per date. A normalized value of 8640 gives 8640 / 4320 + 1 = 3, while 8639 gives 2, so
        // every step inside one date slot maps to that slot's date.
        return WatchfaceControllerBase.normalizeValue(step, Hands.DATEWHEEL.getRoundStep())
                / (Hands.FUNCTION.getRoundStep() * 12) + 1;
    }

    /**
     * Works the other way from getDate. Date d starts at 4320 × (d − 1) steps, and that value goes
     * through normalizeValue with the wheel round. Date 3 gives 8640 and date 1 gives 0, and date
     * 32 gives 133920, one full wheel round, before normalization.
     */
    public static int getStepFromDate(int date) {
        return WatchfaceControllerBase.normalizeValue(
                Hands.FUNCTION.getRoundStep() * 12 * (date - 1), Hands.DATEWHEEL.getRoundStep());
    }

    /**
     * Gives the offset inside one date slot: the argument goes into normalizeValue with the
     * 133920-step wheel round, and then modulo 4320 is taken. A normalized value of 8700 gives
     * 8700 % 4320 = 60, and any slot start such as 8640 gives 0.
     */
    public static int getMotor4StepOnMotor3(int date) {
        return WatchfaceControllerBase.normalizeValue(date, Hands.DATEWHEEL.getRoundStep())
                % (Hands.FUNCTION.getRoundStep() * 12);
    }

    public static int getMotor4StepOnStandardPosition(int motor4) {
        // limit is 2160 − 360 / 2 = 1980, which is half a function-hand turn below the datewheel's
        // zero-angle step.
        int limit = Hands.DATEWHEEL.getZeroAngleStep() - Hands.FUNCTION.getRoundStep() / 2;
        // The empty-bodied loop starts one 360-step turn below the value normalized against 360
        // and adds whole turns until it passes 1980. For a normalized value from 0 to 359, the
        // result is that value plus a multiple of 360 in the range 1981 to 2340, within half a
        // turn of 2160. For example, 100 starts at −260 and stops at 2260, and 0 stops at 2160.
        int step;
        // 基準位置を超えるまで1周ずつ進める
        for (step = WatchfaceControllerBase.normalizeValue(motor4, Hands.FUNCTION.getRoundStep())
                       - Hands.FUNCTION.getRoundStep();
             step <= limit;
             step += Hands.FUNCTION.getRoundStep()) ;
        // Always greater than limit, because the loop exits only once step has passed it.
        return step;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // methods private
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private WatchfaceController.SecondMotor newSecondMotor(WatchfaceController controller) {
        // The second hand runs on motor 0 and uses one step per 66-unit frame at every animation
        // level. The other hand motors speed up above LEVEL1; this one does not.
        return new WatchfaceController.SecondMotor(controller) {
            @Override
            public void setSelectHandStep() {
                // Select-hand pose 10:08:36, where SELECT_HAND_SECOND is 28 + 8 and the hour is 8
                // + 2. The minute-hour motor uses the same three constants, so both base-time
                // motors go to the same time.
                setStepFromTime(SELECT_HAND_HOUR, SELECT_HAND_MINUTE, SELECT_HAND_SECOND);
            }

            @Override
            public void setStepFromAlarm(boolean isStarted) {
                // Shows the alarm state with the second hand: step 32 when started and 28 when
                // not. SELECT_HAND_SECOND is defined as ALARM_OFF_STEP + 8, so changing 28 also
                // moves the select-pose second.
                setStep(isStarted ? ALARM_ON_STEP : ALARM_OFF_STEP);
            }

            @Override
            public int getAnimationFrameDuration(
                    WatchfaceControllerBase.MotorAnimationLevel animationLevel) {
                // The same duration for every level, because animationLevel is not read here.
                return 66;
            }

            @Override
            public int getAnimationStep(WatchfaceControllerBase.MotorAnimationLevel animationLevel) {
                return 1;
            }

            @Override
            public int getMotorNum() {
                return 0;
            }
        };
    }

    private WatchfaceController.HomeTimeMotor newMinuteHourMotor(WatchfaceController controller) {
        // Motor 1 drives the base-time minute, 12-hour and 24-hour hands, whose rounds are 360,
        // 4320 and 8640 steps.
        return new WatchfaceController.HomeTimeMotor(controller, Hands.BASETIME_MINUTE,
                Hands.BASETIME_HOUR, Hands.HOUR24) {
            @Override
            public void setSelectHandStep() {
                // Same 10:08:36 pose as the second motor, built from the same constants.
                setStepFromTime(SELECT_HAND_HOUR, SELECT_HAND_MINUTE, SELECT_HAND_SECOND);
            }

            @Override
            public int getAnimationStep(WatchfaceControllerBase.MotorAnimationLevel animationLevel) {
                // LEVEL1 moves 1 step per frame, and every other level moves 6 steps per frame.
                // Together with the frame durations below, that is 1 step per 66 units against 6
                // per 33, twelve times as many steps per unit.
                switch (animationLevel) {
                    case LEVEL1:
                        return 1;
                    default:
                        return 6;
                }
            }

            @Override
            public int getAnimationFrameDuration(
                    WatchfaceControllerBase.MotorAnimationLevel animationLevel) {
                // Pairs with getAnimationStep above; change the two switches together to keep the
                // speed ratio between levels.
                switch (animationLevel) {
                    case LEVEL1:
                        return 66;
                    default:
                        return 33;
                }
            }

            @Override
            public int getMotorNum() {
                return 1;
            }
        };
    }

    private WatchfaceController.WorldTimeMotor newWorldTimeMotor(WatchfaceController controller) {
        // Motor 2 carries the world minute, world 12-hour and AM_PM hands, whose rounds are 60,
        // 720 and 1440 steps.
        return new WatchfaceController.WorldTimeMotor(controller, Hands.WORLDTIME_MINUTE,
                Hands.WORLDTIME_HOUR, Hands.AM_PM) {
            @Override
            public void setSelectHandStep() {
                // Select pose 17:08:00, with the hour derived as SELECT_HAND_WT_MINUTE + 9 = 17
                // and the second fixed at 0.
                setStepFromTime(SELECT_HAND_WT_HOUR, SELECT_HAND_WT_MINUTE, SELECT_HAND_WT_SECOND);
            }

            @Override
            public int getAnimationStep(WatchfaceControllerBase.MotorAnimationLevel animationLevel) {
                // Same two-speed scheme as the minute-hour motor: 1 step at LEVEL1, otherwise 6.
                switch (animationLevel) {
                    case LEVEL1:
                        return 1;
                    default:
                        return 6;
                }
            }

            @Override
            public int getAnimationFrameDuration(
                    WatchfaceControllerBase.MotorAnimationLevel animationLevel) {
                // 66 units per frame at LEVEL1 and 33 otherwise, matching the minute-hour and
                // function motors.
                switch (animationLevel) {
                    case LEVEL1:
                        return 66;
                    default:
                        return 33;
                }
            }

            @Override
            public int getMotorNum() {
                return 2;
            }
        };
    }

    private WatchfaceController.DatewheelMotor newDatewheelMotor(WatchfaceController controller) {
        // Motor 3 turns the datewheel in whole 360-step moves, each the size of one function-hand
        // round. One date spans 12 of these moves, or 4320 steps.
        return new WatchfaceController.DatewheelMotor(controller) {
            @Override
            public int getOneMoveStep() {
                // getOneMoveStep and getAnimationStep both read FUNCTION's round. Changing that
                // round therefore changes the datewheel's move size, getDate and getStepFromDate
                // all at once.
                return Hands.FUNCTION.getRoundStep();
            }

            @Override
            public void setSelectHandStep() {
                // The select pose is date 1, the same date loadMotors starts the wheel on.
                setStepFromDate(1);
            }

            @Override
            public int getAnimationStep(WatchfaceControllerBase.MotorAnimationLevel animationLevel) {
                // Each animation frame advances one full 360-step move, and not a single step as
                // the hand motors do at LEVEL1.
                return Hands.FUNCTION.getRoundStep();
            }

            @Override
            public int getAnimationFrameDuration(
                    WatchfaceControllerBase.MotorAnimationLevel animationLevel) {
                // Uses a fixed 83-unit frame at every level, longer than the 66 and 33 used by the
                // hand motors.
                return 83;
            }

            @Override
            public int getMotorNum() {
                return 3;
            }
        };
    }

    private WatchfaceController.FunctionMotor newFunctionMotor(WatchfaceController controller) {
        // Motor 4 turns the function hand. Its weekday, stopwatch and alarm positions are fixed
        // steps taken from the constants at the top of the class.
        return new WatchfaceController.FunctionMotor(controller) {
            @Override
            public int getStandardPositionStep(Calendar calendar) {
                // Ignores calendar. The standard position is always DATEWHEEL's zero-angle step
                // 2160, the same value getMotor4StepOnStandardPosition centres on.
                return Hands.DATEWHEEL.getZeroAngleStep();
            }

            @Override
            public void setSelectHandStep() {
                // The select pose is step 57, SUNDAY_STEP + 57, which equals TO_WEDNESDAY_STEP.
                setStep(SELECT_HAND_FUNCTION);
            }

            @Override
            public void setStepFromDateOfWeek(int dateOfWeek) {
                // dateOfWeek values 1 to 7 match Calendar's SUNDAY (1) to SATURDAY (7). Any other
                // value falls to default and leaves step at SUNDAY_STEP 0. For example, 3 gives
                // TO_TUESDAY_STEP 36 and 7 gives 114.
                int step = SUNDAY_STEP;
                switch (dateOfWeek) {
                    case 1:
                        step = SUNDAY_STEP;
                        break;
                    case 2:
                        step = TO_MONDAY_STEP;
                        break;
                    case 3:
                        step = TO_TUESDAY_STEP;
                        break;
                    case 4:
                        step = TO_WEDNESDAY_STEP;
                        break;
                    case 5:
                        step = TO_THURSDAY_STEP;
                        break;
                    case 6:
                        step = TO_FRIDAY_STEP;
                        break;
                    case 7:
                        step = TO_SATURDAY_STEP;
                        break;
                    default:
                        break;
                }
                setStep(step);
            }

            @Override
            public void setStepFromSpeed(int speed) {
                // speed is never read, so every call moves the hand to STOPWATCH_STEP, −34,
                // whatever value is passed.
                setStep(STOPWATCH_STEP);
            }

            @Override
            public void setStepOfMode(FunctionMode mode) {
                // Only ALARM moves the hand, to −50. For any other mode the method returns and
                // leaves the current step unchanged.
                if (mode == FunctionMode.ALARM) {
                    setStep(ALARM_STEP);
                }
            }

            @Override
            public int getAnimationStep(WatchfaceControllerBase.MotorAnimationLevel animationLevel) {
                // Same two-speed scheme as the hour motors: LEVEL1 moves 1 step per frame, and
                // other levels move 6.
                switch (animationLevel) {
                    case LEVEL1:
                        return 1;
                    default:
                        return 6;
                }
            }

            @Override
            public int getAnimationFrameDuration(
                    WatchfaceControllerBase.MotorAnimationLevel animationLevel) {
                // 66 units per frame at LEVEL1 and 33 otherwise, which keeps the function hand at
                // the same speeds as the hour hands.
                switch (animationLevel) {
                    case LEVEL1:
                        return 66;
                    default:
                        return 33;
                }
            }

            @Override
            public int getMotorNum() {
                return 4;
            }
        };
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    // local classes
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private static final class Hands {
        /**
         * Each Hand gives a drawable for each PartsColor, a view id, a linked gage and guide, and
         * its steps per full round. A color with no case of its own falls to the _40 drawable.
         */
        public static final WatchfaceControllerBase.Hand BASETIME_SECOND = new WatchfaceControllerBase.Hand() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case BLUE:
                        return R.drawable.eqb_watch_hand_main_s_blu;
                    case RED:
                        return R.drawable.eqb_watch_hand_main_s_red;
                    case WHITE:
                        return R.drawable.eqb_watch_hand_main_s_whi;
                    default:
                        return R.drawable.eqb_watch_hand_main_s_whi_40;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_hand_basetime_second;
            }

            @Override
            public WatchfaceControllerBase.Gage getGage() {
                return Gages.BASETIME;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                // The base-time second hand is the only base-time hand here that links a guide;
                // the minute and hour hands return null.
                return Guides.BASETIME_SECOND_HAND;
            }

            @Override
            public int getRoundStep() {
                // 60 steps per round.
                return 60;
            }
        };

        public static final WatchfaceControllerBase.Hand BASETIME_MINUTE = new WatchfaceControllerBase.Hand() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case BLUE:
                        return R.drawable.eqb_watch_hand_main_m_blu;
                    case RED:
                        return R.drawable.eqb_watch_hand_main_m_red;
                    case WHITE:
                        return R.drawable.eqb_watch_hand_main_m_whi;
                    default:
                        return R.drawable.eqb_watch_hand_main_m_whi_40;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_hand_basetime_minute;
            }

            @Override
            public WatchfaceControllerBase.Gage getGage() {
                return Gages.BASETIME;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }

            @Override
            public int getRoundStep() {
                // 360 steps per round. BASETIME_HOUR and HOUR24 work out their own rounds from
                // this value.
                return 360;
            }
        };

        public static final WatchfaceControllerBase.Hand BASETIME_HOUR = new WatchfaceControllerBase.Hand() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case BLUE:
                        return R.drawable.eqb_watch_hand_main_h_blu;
                    case RED:
                        return R.drawable.eqb_watch_hand_main_h_red;
                    case WHITE:
                        return R.drawable.eqb_watch_hand_main_h_whi;
                    default:
                        return R.drawable.eqb_watch_hand_main_h_whi_40;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_hand_basetime_hour12;
            }

            @Override
            public WatchfaceControllerBase.Gage getGage() {
                return Gages.BASETIME;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }

            @Override
            public int getRoundStep() {
                // Worked out at call time: 360 × 12 = 4320. The field is read when the method is
                // called and not during class initialization, so the declaration order of these
                // constants does not matter.
                return BASETIME_MINUTE.getRoundStep() * 12;
            }
        };

        public static final WatchfaceControllerBase.Hand HOUR24 = new WatchfaceControllerBase.Hand() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case BLUE:
                        return R.drawable.eqb_watch_hand_24h_blu;
                    case RED:
                        return R.drawable.eqb_watch_hand_24h_red;
                    case WHITE:
                        return R.drawable.eqb_watch_hand_24h_whi;
                    default:
                        return R.drawable.eqb_watch_hand_24h_whi_40;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_hand_basetime_hour24;
            }

            @Override
            public WatchfaceControllerBase.Gage getGage() {
                return Gages.HOUR24;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }

            @Override
            public int getRoundStep() {
                // 360 × 24 = 8640, twice the 12-hour round.
                return BASETIME_MINUTE.getRoundStep() * 24;
            }
        };

        public static final WatchfaceControllerBase.Hand WORLDTIME_MINUTE = new WatchfaceControllerBase.Hand() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case BLUE:
                        return R.drawable.eqb_watch_hand_func_m_blu;
                    case RED:
                        return R.drawable.eqb_watch_hand_func_m_red;
                    case WHITE:
                        return R.drawable.eqb_watch_hand_func_m_whi;
                    default:
                        return R.drawable.eqb_watch_hand_func_m_whi_40;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_hand_worldtime_minute;
            }

            @Override
            public WatchfaceControllerBase.Gage getGage() {
                return Gages.WORLDTIME;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }

            @Override
            public int getRoundStep() {
                // 60 steps per round for the world minute, against 360 for the base-time minute.
                return 60;
            }
        };

        public static final WatchfaceControllerBase.Hand WORLDTIME_HOUR = new WatchfaceControllerBase.Hand() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case BLUE:
                        return R.drawable.eqb_watch_hand_func_h_blu;
                    case RED:
                        return R.drawable.eqb_watch_hand_func_h_red;
                    case WHITE:
                        return R.drawable.eqb_watch_hand_func_h_whi;
                    default:
                        return R.drawable.eqb_watch_hand_func_h_whi_40;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_hand_worldtime_hour12;
            }

            @Override
            public WatchfaceControllerBase.Gage getGage() {
                return Gages.WORLDTIME;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }

            @Override
            public int getRoundStep() {
                // 60 × 12 = 720 steps per world 12-hour round.
                return WORLDTIME_MINUTE.getRoundStep() * 12;
            }
        };

        public static final WatchfaceControllerBase.Hand AM_PM = new WatchfaceControllerBase.Hand() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case BLUE:
                        return R.drawable.eqb_watch_hand_ampm_blu;
                    case RED:
                        return R.drawable.eqb_watch_hand_ampm_red;
                    case WHITE:
                        return R.drawable.eqb_watch_hand_ampm_whi;
                    default:
                        return R.drawable.eqb_watch_hand_ampm_whi_40;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_hand_worldtime_hour24;
            }

            @Override
            public WatchfaceControllerBase.Gage getGage() {
                return Gages.AM_PM;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }

            @Override
            public int getRoundStep() {
                // 60 × 24 = 1440 steps, twice the world 12-hour round.
                return WORLDTIME_MINUTE.getRoundStep() * 24;
            }
        };

        public static final WatchfaceControllerBase.Hand FUNCTION = new WatchfaceControllerBase.Hand() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                // BLUE has its own drawable, RED and WHITE share the white one, and only other
                // colors get _40.
                switch (color) {
                    case BLUE:
                        return R.drawable.eqb_watch_hand_week_blu;
                    case RED:
                    case WHITE:
                        return R.drawable.eqb_watch_hand_week_whi;
                    default:
                        return R.drawable.eqb_watch_hand_week_whi_40;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_hand_function;
            }

            @Override
            public WatchfaceControllerBase.Gage getGage() {
                // The function hand links to the weekday gage, even though it also serves the
                // stopwatch and alarm positions.
                return Gages.FUNCTION_WDAY;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return Guides.FUNCTION_HAND;
            }

            @Override
            public int getRoundStep() {
                // 360 steps per round. getDate, getStepFromDate, getMotor4StepOnMotor3,
                // getMotor4StepOnStandardPosition and the datewheel motor all read this value.
                return 360;
            }

            @Override
            public int getZeroAngleStep() {
                // Zero-angle step 102. FUNCTION and DATEWHEEL are the only hands in this class
                // that override getZeroAngleStep.
                return 102;
            }
        };

        public static final WatchfaceControllerBase.Hand DATEWHEEL = new WatchfaceControllerBase.Hand() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                // BLUE has its own drawable; RED, WHITE and CLEAR share the white one, and every
                // other color gets gray.
                switch (color) {
                    case BLUE:
                        return R.drawable.eqb_watch_hand_date_blu;
                    case RED:
                    case WHITE:
                    case CLEAR:
                        return R.drawable.eqb_watch_hand_date_white;
                    default:
                        return R.drawable.eqb_watch_hand_date_gray;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_hand_datewheel;
            }

            @Override
            public WatchfaceControllerBase.Gage getGage() {
                return null;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }

            @Override
            public int getRoundStep() {
                // 360 × 12 × 31 = 133920 steps for a full wheel of 31 dates, at 4320 per date.
                return FUNCTION.getRoundStep() * 12 * 31;
            }

            @Override
            public int getZeroAngleStep() {
                // 2160 is half of one 4320-step date slot. The function motor's standard position
                // and getMotor4StepOnStandardPosition both use this value.
                return 2160;
            }

            @Override
            public boolean isCW() {
                // 日車は反時計回り
                return false;
            }
        };
    }


    private static final class Gages {
        /**
         * Each Gage returns a drawable chosen by PartsColor and one view id. Every gage in this
         * class returns null from getGuide.
         */
        public static final WatchfaceControllerBase.Gage BASETIME = new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case BLUE:
                        return R.drawable.eqb_guide_hm_txt_blu;
                    case RED:
                        return R.drawable.eqb_guide_hm_txt_red;
                    case WHITE:
                        return R.drawable.eqb_guide_hm_txt_whi;
                    default:
                        return R.drawable.eqb_guide_hm_txt_gray;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_gage_basetime;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }
        };

        public static final WatchfaceControllerBase.Gage HOUR24 = new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                // Same color layout as BASETIME: blue, red and white drawables, and gray for any
                // other color.
                switch (color) {
                    case BLUE:
                        return R.drawable.eqb_guide_24h_txt_blu;
                    case RED:
                        return R.drawable.eqb_guide_24h_txt_red;
                    case WHITE:
                        return R.drawable.eqb_guide_24h_txt_whi;
                    default:
                        return R.drawable.eqb_guide_24h_txt_gray;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_gage_24h;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }
        };

        public static final WatchfaceControllerBase.Gage WORLDTIME = new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case BLUE:
                        return R.drawable.eqb_guide_wt_txt_blu;
                    case RED:
                        return R.drawable.eqb_guide_wt_txt_red;
                    case WHITE:
                        return R.drawable.eqb_guide_wt_txt_whi;
                    default:
                        return R.drawable.eqb_guide_wt_txt_gray;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_gage_worldtime;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }
        };

        public static final WatchfaceControllerBase.Gage AM_PM = new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                // These are the _02 variants of the world-time gage drawables, used for the AM/PM
                // view.
                switch (color) {
                    case BLUE:
                        return R.drawable.eqb_guide_wt_txt_blu_02;
                    case RED:
                        return R.drawable.eqb_guide_wt_txt_red_02;
                    case WHITE:
                        return R.drawable.eqb_guide_wt_txt_whi_02;
                    default:
                        return R.drawable.eqb_guide_wt_txt_gray_02;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_gage_am_pm;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }
        };

        public static final WatchfaceControllerBase.Gage BASETIME_ALARM = new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                // There is no WHITE case, so white falls through to the gray drawable, unlike the
                // gages above.
                switch (color) {
                    case BLUE:
                        return R.drawable.eqb_guide_onoff_txt_blu;
                    case RED:
                        return R.drawable.eqb_guide_onoff_txt_red;
                    default:
                        return R.drawable.eqb_guide_onoff_txt_gray;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_gage_on_off;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }
        };

        public static final WatchfaceControllerBase.Gage FUNCTION_WDAY = new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                // BLUE, RED and WHITE all use the white drawable, and only other colors use gray.
                switch (color) {
                    case BLUE:
                    case RED:
                    case WHITE:
                        return R.drawable.eqb_guide_day_txt_whi;
                    default:
                        return R.drawable.eqb_guide_day_txt_gray;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_gage_wday;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }
        };

        public static final WatchfaceControllerBase.Gage FUNCTION_ALARM = new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                // RED and WHITE share the white drawable, while BLUE keeps its own.
                switch (color) {
                    case BLUE:
                        return R.drawable.eqb_guide_al_txt_blu;
                    case RED:
                    case WHITE:
                        return R.drawable.eqb_guide_al_txt_whi;
                    default:
                        return R.drawable.eqb_guide_al_txt_gray;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_gage_alarm;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }
        };

        public static final WatchfaceControllerBase.Gage FUNCTION_STOPWATCH = new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                // Same layout as FUNCTION_ALARM: blue alone, red and white together, then gray.
                switch (color) {
                    case BLUE:
                        return R.drawable.eqb_guide_st_txt_blu;
                    case RED:
                    case WHITE:
                        return R.drawable.eqb_guide_st_txt_whi;
                    default:
                        return R.drawable.eqb_guide_st_txt_gray;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_gage_st;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }
        };

        public static final WatchfaceControllerBase.Gage BASETIME_FOR_EASE = new WatchfaceControllerBase.Gage() {
            // Same drawables as BASETIME; only getResId differs. Keep the two switches matched
            // when colors change.
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case BLUE:
                        return R.drawable.eqb_guide_hm_txt_blu;
                    case RED:
                        return R.drawable.eqb_guide_hm_txt_red;
                    case WHITE:
                        return R.drawable.eqb_guide_hm_txt_whi;
                    default:
                        return R.drawable.eqb_guide_hm_txt_gray;
                }
            }

            @Override
            public int getResId() {
                // Returns image_gage_basetime_for_animation, a different view from the plain
                // gage's image_gage_basetime.
                return R.id.image_gage_basetime_for_animation;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }
        };

        public static final WatchfaceControllerBase.Gage HOUR24_FOR_EASE = new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case BLUE:
                        return R.drawable.eqb_guide_24h_txt_blu;
                    case RED:
                        return R.drawable.eqb_guide_24h_txt_red;
                    case WHITE:
                        return R.drawable.eqb_guide_24h_txt_whi;
                    default:
                        return R.drawable.eqb_guide_24h_txt_gray;
                }
            }
            @Override
            public int getResId() {
                // Returns image_gage_24h_for_animation, while the plain HOUR24 gage returns
                // image_gage_24h.
                return R.id.image_gage_24h_for_animation;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }
        };

        public static final WatchfaceControllerBase.Gage WORLDTIME_FOR_EASE = new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case BLUE:
                        return R.drawable.eqb_guide_wt_txt_blu;
                    case RED:
                        return R.drawable.eqb_guide_wt_txt_red;
                    case WHITE:
                        return R.drawable.eqb_guide_wt_txt_whi;
                    default:
                        return R.drawable.eqb_guide_wt_txt_gray;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_gage_worldtime_for_animation;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }
        };

        public static final WatchfaceControllerBase.Gage AM_PM_FOR_EASE = new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case BLUE:
                        return R.drawable.eqb_guide_wt_txt_blu_02;
                    case RED:
                        return R.drawable.eqb_guide_wt_txt_red_02;
                    case WHITE:
                        return R.drawable.eqb_guide_wt_txt_whi_02;
                    default:
                        return R.drawable.eqb_guide_wt_txt_gray_02;
                }
            }

            @Override
            public int getResId() {
                // Returns image_gage_am_pm_for_animation; the drawables repeat the _02 set used by
                // AM_PM.
                return R.id.image_gage_am_pm_for_animation;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }
        };

        public static final WatchfaceControllerBase.Gage BASETIME_ALARM_FOR_EASE = new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                // Like BASETIME_ALARM, WHITE gets the gray drawable here.
                switch (color) {
                    case BLUE:
                        return R.drawable.eqb_guide_onoff_txt_blu;
                    case RED:
                        return R.drawable.eqb_guide_onoff_txt_red;
                    default:
                        return R.drawable.eqb_guide_onoff_txt_gray;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_gage_on_off_for_animation;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }
        };

        public static final WatchfaceControllerBase.Gage FUNCTION_WDAY_FOR_EASE = new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                // All three named colors map to the white drawable, as in FUNCTION_WDAY.
                switch (color) {
                    case BLUE:
                    case RED:
                    case WHITE:
                        return R.drawable.eqb_guide_day_txt_whi;
                    default:
                        return R.drawable.eqb_guide_day_txt_gray;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_gage_wday_for_animation;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }
        };

        public static final WatchfaceControllerBase.Gage FUNCTION_ALARM_FOR_EASE = new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case BLUE:
                        return R.drawable.eqb_guide_al_txt_blu;
                    case RED:
                    case WHITE:
                        return R.drawable.eqb_guide_al_txt_whi;
                    default:
                        return R.drawable.eqb_guide_al_txt_gray;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_gage_alarm_for_animation;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }
        };

        public static final WatchfaceControllerBase.Gage FUNCTION_STOPWATCH_FOR_EASE = new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case BLUE:
                        return R.drawable.eqb_guide_st_txt_blu;
                    case RED:
                    case WHITE:
                        return R.drawable.eqb_guide_st_txt_whi;
                    default:
                        return R.drawable.eqb_guide_st_txt_gray;
                }
            }

            @Override
            public int getResId() {
                // Returns image_gage_stopwatch_for_animation, while the plain gage uses
                // image_gage_st; the naming of the two views differs.
                return R.id.image_gage_stopwatch_for_animation;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }
        };
    }

    private static final class Areas {
        /**
         * Each Area returns a drawable for each color and may name a guide. For some colors
         * getColorResId returns -1 instead of a drawable id.
         */
        public static final WatchfaceControllerBase.Area WORLDTIME = new WatchfaceControllerBase.Area() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case BLUE:
                        return R.drawable.eqb_guide_wt_blu;
                    case RED:
                        return R.drawable.eqb_guide_wt_red;
                    default:
                        return R.drawable.eqb_guide_wt_whi;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_area_worldtime;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                // Links Guides.WORLDTIME_AREA, whose label sits in the text_right_top view.
                return Guides.WORLDTIME_AREA;
            }
        };

        public static final WatchfaceControllerBase.Area HOUR24 = new WatchfaceControllerBase.Area() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case BLUE:
                    case RED:
                        // BLUE and RED both give the red drawable, so there is no blue version of
                        // this area.
                        return R.drawable.eqb_guide_24h_red;
                    default:
                        return R.drawable.eqb_guide_24h_whi;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_area_24h;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return Guides.HOUR24_AREA;
            }
        };

        public static final WatchfaceControllerBase.Area BASETIME_ALARM = new WatchfaceControllerBase.Area() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case BLUE:
                        return R.drawable.eqb_guide_onoff_blu;
                    case RED:
                        return R.drawable.eqb_guide_onoff_red;
                    default:
                        // Returns -1 for WHITE and every other color, because only BLUE and RED
                        // have on/off area drawables.
                        return -1;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_area_on_off;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }
        };

        public static final WatchfaceControllerBase.Area FUNCTION_WDAY = new WatchfaceControllerBase.Area() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    // A switch with only a default case, so every color gives the white drawable.
                    default:
                        return R.drawable.eqb_guide_day_whi;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_area_wday;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return Guides.FUNCTION_WDAY_AREA;
            }
        };

        public static final WatchfaceControllerBase.Area FUNCTION_ALARM = new WatchfaceControllerBase.Area() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case BLUE:
                        return R.drawable.eqb_guide_al_blu;
                    default:
                        // Only BLUE has an alarm-area drawable; every other color yields -1.
                        return -1;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_area_alarm;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }
        };

        public static final WatchfaceControllerBase.Area FUNCTION_STOPWATCH = new WatchfaceControllerBase.Area() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case BLUE:
                        return R.drawable.eqb_guide_st_blu;
                    default:
                        // Only BLUE has a stopwatch-area drawable; every other color yields -1.
                        return -1;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_area_stopwatch;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }
        };

        public static final WatchfaceControllerBase.Area WORLDTIME_FOR_EASE = new WatchfaceControllerBase.Area() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                // Same colors as WORLDTIME; only the view id differs.
                switch (color) {
                    case BLUE:
                        return R.drawable.eqb_guide_wt_blu;
                    case RED:
                        return R.drawable.eqb_guide_wt_red;
                    default:
                        return R.drawable.eqb_guide_wt_whi;
                }
            }
            @Override
            public int getResId() {
                return R.id.image_area_worldtime_for_animation;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                // Shares the guide instance with the plain WORLDTIME area, so both reach the same
                // arrow and label.
                return Guides.WORLDTIME_AREA;
            }
        };

        public static final WatchfaceControllerBase.Area HOUR24_FOR_EASE = new WatchfaceControllerBase.Area() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case BLUE:
                    case RED:
                        // BLUE and RED give the red drawable, as in the plain HOUR24 area.
                        return R.drawable.eqb_guide_24h_red;
                    default:
                        return R.drawable.eqb_guide_24h_whi;
                }
            }
            @Override
            public int getResId() {
                return R.id.image_area_24h_for_animation;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return Guides.HOUR24_AREA;
            }
        };

        public static final WatchfaceControllerBase.Area BASETIME_ALARM_FOR_EASE = new WatchfaceControllerBase.Area() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case BLUE:
                        return R.drawable.eqb_guide_onoff_blu;
                    case RED:
                        return R.drawable.eqb_guide_onoff_red;
                    default:
                        // Returns -1 for colors other than BLUE and RED, as BASETIME_ALARM does.
                        return -1;
                }
            }
            @Override
            public int getResId() {
                return R.id.image_area_on_off_for_animation;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }
        };

        public static final WatchfaceControllerBase.Area FUNCTION_WDAY_FOR_EASE = new WatchfaceControllerBase.Area() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    default:
                        return R.drawable.eqb_guide_day_whi;
                }
            }
            @Override
            public int getResId() {
                return R.id.image_area_wday_for_animation;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                // Shares Guides.FUNCTION_WDAY_AREA with the plain weekday area.
                return Guides.FUNCTION_WDAY_AREA;
            }
        };

        public static final WatchfaceControllerBase.Area FUNCTION_ALARM_FOR_EASE = new WatchfaceControllerBase.Area() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case BLUE:
                        return R.drawable.eqb_guide_al_blu;
                    default:
                        // Returns -1 for every color except BLUE, as in FUNCTION_ALARM.
                        return -1;
                }
            }
            @Override
            public int getResId() {
                return R.id.image_area_alarm_for_animation;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }
        };

        public static final WatchfaceControllerBase.Area FUNCTION_STOPWATCH_FOR_EASE = new WatchfaceControllerBase.Area() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case BLUE:
                        return R.drawable.eqb_guide_st_blu;
                    default:
                        // Returns -1 for every color except BLUE, as in FUNCTION_STOPWATCH.
                        return -1;
                }
            }
            @Override
            public int getResId() {
                return R.id.image_area_stopwatch_for_animation;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }
        };

        public static final WatchfaceControllerBase.Area BASETIME_HOUR_MINUTE_FOR_EASE = new WatchfaceControllerBase.Area() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case BLUE:
                    case RED:
                        // BLUE and RED share the red drawable, and any other color gives -1.
                        return R.drawable.eqb_guide_hm_red;
                    default:
                        return -1;
                }
            }
            @Override
            public int getResId() {
                // Returns image_area_hm, which has no _for_animation suffix even though this is an
                // ease entry.
                return R.id.image_area_hm;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }
        };
    }

    private static final class Guides {
        /**
         * Each Guide is an arrow view id plus the label shown with it. The maps and the parts
         * above all hand out these same instances.
         */
        public static final WatchfaceControllerBase.Guide WORLDTIME_AREA = new WatchfaceControllerBase.Guide() {
            @Override
            public int getResId() {
                return R.id.arrow_guide_worldtime_area;
            }

            @Override
            public WatchfaceControllerBase.Label getLabel() {
                // Returns the label that writes into text_right_top.
                return Labels.WORLDTIME_AREA_GUIDE_LABEL;
            }
        };

        public static final WatchfaceControllerBase.Guide HOUR24_AREA = new WatchfaceControllerBase.Guide() {
            @Override
            public int getResId() {
                return R.id.arrow_guide_24h_area;
            }

            @Override
            public WatchfaceControllerBase.Label getLabel() {
                // Returns the label that writes into text_center_bottom.
                return Labels.HOUR24_AREA_GUIDE_LABEL;
            }
        };

        public static final WatchfaceControllerBase.Guide FUNCTION_HAND = new WatchfaceControllerBase.Guide() {
            @Override
            public int getResId() {
                return R.id.arrow_guide_function_hand;
            }

            @Override
            public WatchfaceControllerBase.Label getLabel() {
                // Returns the label that writes into text_left_top.
                return Labels.FUNCTION_HAND_GUIDE_LABEL;
            }
        };

        public static final WatchfaceControllerBase.Guide FUNCTION_WDAY_AREA = new WatchfaceControllerBase.Guide() {
            @Override
            public int getResId() {
                return R.id.arrow_guide_day_area;
            }

            @Override
            public WatchfaceControllerBase.Label getLabel() {
                // Returns FUNCTION_WDAY_AREA_GUIDE_LABEL, the one label missing from LABEL_MAP.
                return Labels.FUNCTION_WDAY_AREA_GUIDE_LABEL;
            }
        };

        public static final WatchfaceControllerBase.Guide BASETIME_SECOND_HAND = new WatchfaceControllerBase.Guide() {
            @Override
            public int getResId() {
                return R.id.arrow_guide_basetime_second_hand;
            }

            @Override
            public WatchfaceControllerBase.Label getLabel() {
                // Returns the second-hand label, which shares text_center_bottom with the 24-hour
                // label.
                return Labels.BASETIME_SECOND_HAND_GUIDE_LABEL;
            }
        };
    }

    private static final class Labels {
        /**
         * Each Label names one text view. For the PartsText values WORLDTIME, STOPWATCH and ALARM
         * it gives a string id and R.dimen ids for X and Y, and any other value gives -1 from all
         * three methods.
         */
        public static final WatchfaceControllerBase.Label WORLDTIME_AREA_GUIDE_LABEL = new WatchfaceControllerBase.Label() {
            @Override
            public int getResId() {
                return R.id.text_right_top;
            }

            @Override
            public int getTextResId(WatchfaceControllerBase.PartsText text) {
                // Picks the string for the current state; every label in this class handles the
                // same three states.
                switch (text) {
                    case WORLDTIME:
                        return R.string.eqb_watchface_text_right_top_worldtime;
                    case STOPWATCH:
                        return R.string.eqb_watchface_text_right_top_stopwatch;
                    case ALARM:
                        return R.string.eqb_watchface_text_right_top_alarm;
                    default:
                        return -1;
                }
            }

            @Override
            public int getLabelPositionX(WatchfaceControllerBase.PartsText text) {
                switch (text) {
                    case WORLDTIME:
                        // Returns an R.dimen resource id, not a measured size, and gives each
                        // state its own left margin.
                        return R.dimen.eqb_watchface_label_worldtime_margin_left_wt;
                    case STOPWATCH:
                        return R.dimen.eqb_watchface_label_worldtime_margin_left_sw;
                    case ALARM:
                        return R.dimen.eqb_watchface_label_worldtime_margin_left_ar;
                    default:
                        return -1;
                }
            }

            @Override
            public int getLabelPositionY(WatchfaceControllerBase.PartsText text) {
                switch (text) {
                    case WORLDTIME:
                        // Returns an R.dimen id for the top margin, with one for each of the three
                        // states.
                        return R.dimen.eqb_watchface_label_worldtime_margin_top_wt;
                    case STOPWATCH:
                        return R.dimen.eqb_watchface_label_worldtime_margin_top_sw;
                    case ALARM:
                        return R.dimen.eqb_watchface_label_worldtime_margin_top_ar;
                    default:
                        return -1;
                }
            }
        };

        public static final WatchfaceControllerBase.Label HOUR24_AREA_GUIDE_LABEL = new WatchfaceControllerBase.Label() {
            @Override
            public int getResId() {
                // text_center_bottom is also the view of BASETIME_SECOND_HAND_GUIDE_LABEL, so
                // these two labels write to the same view.
                return R.id.text_center_bottom;
            }

            @Override
            public int getTextResId(WatchfaceControllerBase.PartsText stateText) {
                switch (stateText) {
                    case WORLDTIME:
                        return R.string.eqb_watchface_text_center_bottom_worldtime;
                    case STOPWATCH:
                        return R.string.eqb_watchface_text_center_bottom_stopwatch;
                    case ALARM:
                        return R.string.eqb_watchface_text_center_bottom_alarm;
                    default:
                        return -1;
                }
            }

            @Override
            public int getLabelPositionX(WatchfaceControllerBase.PartsText stateText) {
                switch (stateText) {
                    case WORLDTIME:
                        // Uses the 24h margin dimens, which are separate from the second-hand
                        // label's dimens for the same view.
                        return R.dimen.eqb_watchface_label_24h_margin_left_wt;
                    case STOPWATCH:
                        return R.dimen.eqb_watchface_label_24h_margin_left_sw;
                    case ALARM:
                        return R.dimen.eqb_watchface_label_24h_margin_left_ar;
                    default:
                        return -1;
                }
            }

            @Override
            public int getLabelPositionY(WatchfaceControllerBase.PartsText stateText) {
                switch (stateText) {
                    case WORLDTIME:
                        return R.dimen.eqb_watchface_label_24h_margin_top_wt;
                    case STOPWATCH:
                        return R.dimen.eqb_watchface_label_24h_margin_top_sw;
                    case ALARM:
                        return R.dimen.eqb_watchface_label_24h_margin_top_ar;
                    default:
                        return -1;
                }
            }
        };

        public static final WatchfaceControllerBase.Label FUNCTION_HAND_GUIDE_LABEL = new WatchfaceControllerBase.Label() {
            @Override
            public int getResId() {
                // text_left_top is shared with FUNCTION_WDAY_AREA_GUIDE_LABEL.
                return R.id.text_left_top;
            }

            @Override
            public int getTextResId(WatchfaceControllerBase.PartsText text) {
                switch (text) {
                    case WORLDTIME:
                        return R.string.eqb_watchface_text_left_top_worldtime;
                    case STOPWATCH:
                        return R.string.eqb_watchface_text_left_top_stopwatch;
                    case ALARM:
                        return R.string.eqb_watchface_text_left_top_alarm;
                    default:
                        return -1;
                }
            }

            @Override
            public int getLabelPositionX(WatchfaceControllerBase.PartsText text) {
                switch (text) {
                    case WORLDTIME:
                        // Uses the function_hand dimens, which FUNCTION_WDAY_AREA_GUIDE_LABEL
                        // reuses unchanged.
                        return R.dimen.eqb_watchface_label_function_hand_margin_left_wt;
                    case STOPWATCH:
                        return R.dimen.eqb_watchface_label_function_hand_margin_left_sw;
                    case ALARM:
                        return R.dimen.eqb_watchface_label_function_hand_margin_left_ar;
                    default:
                        return -1;
                }
            }

            @Override
            public int getLabelPositionY(WatchfaceControllerBase.PartsText text) {
                switch (text) {
                    case WORLDTIME:
                        return R.dimen.eqb_watchface_label_function_hand_margin_top_wt;
                    case STOPWATCH:
                        return R.dimen.eqb_watchface_label_function_hand_margin_top_sw;
                    case ALARM:
                        return R.dimen.eqb_watchface_label_function_hand_margin_top_ar;
                    default:
                        return -1;
                }
            }
        };

        public static final WatchfaceControllerBase.Label FUNCTION_WDAY_AREA_GUIDE_LABEL = new WatchfaceControllerBase.Label() {
            @Override
            public int getResId() {
                // Same view, strings and dimens as FUNCTION_HAND_GUIDE_LABEL. The two differ only
                // in which guide reaches them and in this one being absent from LABEL_MAP.
                return R.id.text_left_top;
            }

            @Override
            public int getTextResId(WatchfaceControllerBase.PartsText text) {
                switch (text) {
                    case WORLDTIME:
                        return R.string.eqb_watchface_text_left_top_worldtime;
                    case STOPWATCH:
                        return R.string.eqb_watchface_text_left_top_stopwatch;
                    case ALARM:
                        return R.string.eqb_watchface_text_left_top_alarm;
                    default:
                        return -1;
                }
            }

            @Override
            public int getLabelPositionX(WatchfaceControllerBase.PartsText text) {
                switch (text) {
                    case WORLDTIME:
                        // Reuses the function_hand margins, so both left-top labels are placed at
                        // the same spot for each state.
                        return R.dimen.eqb_watchface_label_function_hand_margin_left_wt;
                    case STOPWATCH:
                        return R.dimen.eqb_watchface_label_function_hand_margin_left_sw;
                    case ALARM:
                        return R.dimen.eqb_watchface_label_function_hand_margin_left_ar;
                    default:
                        return -1;
                }
            }

            @Override
            public int getLabelPositionY(WatchfaceControllerBase.PartsText text) {
                switch (text) {
                    case WORLDTIME:
                        return R.dimen.eqb_watchface_label_function_hand_margin_top_wt;
                    case STOPWATCH:
                        return R.dimen.eqb_watchface_label_function_hand_margin_top_sw;
                    case ALARM:
                        return R.dimen.eqb_watchface_label_function_hand_margin_top_ar;
                    default:
                        return -1;
                }
            }
        };

        public static final WatchfaceControllerBase.Label BASETIME_SECOND_HAND_GUIDE_LABEL = new WatchfaceControllerBase.Label() {
            @Override
            public int getResId() {
                // Shares its view and strings with HOUR24_AREA_GUIDE_LABEL, but has its own
                // basetime_second_hand dimens.
                return R.id.text_center_bottom;
            }

            @Override
            public int getTextResId(WatchfaceControllerBase.PartsText text) {
                switch (text) {
                    case WORLDTIME:
                        return R.string.eqb_watchface_text_center_bottom_worldtime;
                    case STOPWATCH:
                        return R.string.eqb_watchface_text_center_bottom_stopwatch;
                    case ALARM:
                        return R.string.eqb_watchface_text_center_bottom_alarm;
                    default:
                        return -1;
                }
            }

            @Override
            public int getLabelPositionX(WatchfaceControllerBase.PartsText text) {
                switch (text) {
                    case WORLDTIME:
                        // basetime_second_hand dimens, one for each state; these keep this label
                        // apart from the 24-hour label in the same view.
                        return R.dimen.eqb_watchface_label_basetime_second_hand_margin_left_wt;
                    case STOPWATCH:
                        return R.dimen.eqb_watchface_label_basetime_second_hand_margin_left_sw;
                    case ALARM:
                        return R.dimen.eqb_watchface_label_basetime_second_hand_margin_left_ar;
                    default:
                        return -1;
                }
            }

            @Override
            public int getLabelPositionY(WatchfaceControllerBase.PartsText text) {
                switch (text) {
                    case WORLDTIME:
                        return R.dimen.eqb_watchface_label_basetime_second_hand_margin_top_wt;
                    case STOPWATCH:
                        return R.dimen.eqb_watchface_label_basetime_second_hand_margin_top_sw;
                    case ALARM:
                        return R.dimen.eqb_watchface_label_basetime_second_hand_margin_top_ar;
                    default:
                        // Returns -1 for any PartsText other than the three handled, matching
                        // getTextResId and getLabelPositionX.
                        return -1;
                }
            }
        };
    }
}
