/*
 * Describes one analog watch face to a shared controller. It builds the motors that turn its
 * hands, and it maps abstract hand, gage, area, guide and label types to objects that carry
 * drawable, view and dimension resource ids. The controller must call loadMotors first: it creates
 * five motors bound to the controller and parks each at a start position, and later getters hand
 * out those same instances. Static helpers convert between dates and datewheel step counts, where
 * one day spans twelve full function-hand turns (12 × 360 = 4320 steps). Nested holder classes
 * keep the resource objects as shared singletons, cross-linked so a hand names its gage and guide
 * and a guide names its label.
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
 * Motor instances belong to each face object, while the five lookup tables and the resource
 * holders are static and shared by every instance.
 */
public class WatchfaceEQB501 extends WatchfaceController.Watchface {

    /** ステップ数 秒メーターの選択状態ステップ */
    private static final int SELECT_HAND_SECOND = 34;
    /** ステップ数 時メーターの選択状態ステップ */
    private static final int SELECT_HAND_HOUR = 22;
    /** ステップ数 分メーターの選択状態ステップ */
    private static final int SELECT_HAND_MINUTE = 9;
    /** ステップ数 ワールドタイムの時メーターの選択状態ステップ */
    private static final int SELECT_HAND_WT_HOUR = 22;
    /** ステップ数 ワールドタイムの分メーターの選択状態ステップ */
    private static final int SELECT_HAND_WT_MINUTE = 36;
    /** ステップ数 ワールドタイムの秒メーターの選択状態ステップ */
    private static final int SELECT_HAND_WT_SECOND = 0;
    /** ステップ数 ALARMのステップ */
    private static final int ALARM_STEP = 348;
    /** ステップ数 ALARMのオンになっているときのステップ */
    private static final int ALARM_ON_STEP = 32;
    /** ステップ数 ALARMのオフになっているときのステップ */
    private static final int ALARM_OFF_STEP = 28;
    /** ステップ数 機能モーターの選択状態ステップ */
    private static final int SELECT_HAND_FUNCTION = 235;
    /** ステップ数 曜日1日分のステップ */
    private static final int A_DATE_OF_WEEK_STEP = 12;
    /** ステップ数 SUNDAYのステップ */
    private static final int SUNDAY_STEP = 227;
    /** ステップ数 スピード速度0のステップ */
    private static final int SPEED_0_STEP = 210;
    /** ステップ数 スピード0から100のステップ */
    private static final int SPEED_0_100_STEP = 70;
    /** ステップ数 スピード100から200のステップ */
    private static final int SPEED_100_200_STEP = 80;
    /** ステップ数 スピード200から300のステップ */
    private static final int SPEED_200_300_STEP = 70;
    /** MapのHAND_MAP */
    private static final Map<WatchfaceController.HandType, WatchfaceControllerBase.Hand> HAND_MAP;
    /** MapのGAGE_MAP */
    private static final Map<WatchfaceController.GageType, WatchfaceControllerBase.Gage> GAGE_MAP;
    /** MapのAREA_MAP */
    private static final Map<WatchfaceController.AreaType, WatchfaceControllerBase.Area> AREA_MAP;
    /** MapのGUIDE_MAP */
    private static final Map<WatchfaceController.GuideType, WatchfaceControllerBase.Guide> GUIDE_MAP;
    /** MapのLABEL_MAP */
    private static final Map<WatchfaceController.LabelType, WatchfaceControllerBase.Label> LABEL_MAP;
    /**
     * Passed to every motor factory; set once in the constructor and never replaced.
     */
    private final WatchfaceController mController;
    /**
     * Motor number 0, null until loadMotors runs. It is added to a List of HomeTimeMotor, so
     * SecondMotor must be assignable to HomeTimeMotor for this to compile.
     */
    private WatchfaceController.SecondMotor mSecondMotor;
    /**
     * Motor number 1, which carries the base-time minute, 12-hour and 24-hour hands from one step
     * value; null until loadMotors.
     */
    private WatchfaceController.HomeTimeMotor mMinuteHourMotor;
    /**
     * Motor number 2, which carries the world-time minute and hour hands plus the AM_PM hand; null
     * until loadMotors.
     */
    private WatchfaceController.WorldTimeMotor mWorldTimeMotor;
    /**
     * Its motor number comes from getDatewheelMotorNum, 4 here. Each move covers 360 steps, one
     * function-hand turn.
     */
    private WatchfaceController.DatewheelMotor mDatewheelMotor;
    /**
     * Its motor number comes from getFunctionMotorNum, 3 here. Its positions come from fixed step
     * constants for selection, alarm and weekday, or from a piecewise speed scale.
     */
    private WatchfaceController.FunctionMotor mFunctionMotor;

    static {
        // The five tables are filled once when the class loads and are only read afterwards. Each
        // getter below is a plain HashMap lookup, so a type with no entry here yields null.
        HAND_MAP = new HashMap<WatchfaceController.HandType, WatchfaceControllerBase.Hand>();
        HAND_MAP.put(WatchfaceController.HandType.BASETIME_SECOND, Hands.BASETIME_SECOND);
        HAND_MAP.put(WatchfaceController.HandType.BASETIME_MINUTE, Hands.BASETIME_MINUTE);
        HAND_MAP.put(WatchfaceController.HandType.BASETIME_HOUR12, Hands.BASETIME_HOUR);
        // The base-time 24-hour slot maps to HOUR24, whose round step of 8640 is twice the 12-hour
        // hand's 4320.
        HAND_MAP.put(WatchfaceController.HandType.BASETIME_HOUR24, Hands.HOUR24);
        HAND_MAP.put(WatchfaceController.HandType.WORLDTIME_MINUTE, Hands.WORLDTIME_MINUTE);
        HAND_MAP.put(WatchfaceController.HandType.WORLDTIME_HOUR12, Hands.WORLDTIME_HOUR);
        // The world-time 24-hour slot is served by the AM_PM hand, whose round step of 1440 is
        // twice the world-time 12-hour hand's 720.
        HAND_MAP.put(WatchfaceController.HandType.WORLDTIME_HOUR24, Hands.AM_PM);
        HAND_MAP.put(WatchfaceController.HandType.FUNCTION, Hands.FUNCTION);
        // DATEWHEEL is driven by its own motor; its 133920-step turn is the modulus the static
        // date helpers normalize against.
        HAND_MAP.put(WatchfaceController.HandType.DATEWHEEL, Hands.DATEWHEEL);

        // Each gage type gets one concrete gage object. The FOR_EASE keys point to gages that
        // reuse the normal drawables but target view ids ending in _for_animation.
        GAGE_MAP = new HashMap<WatchfaceController.GageType, WatchfaceControllerBase.Gage>();
        GAGE_MAP.put(WatchfaceController.GageType.BASETIME, Gages.BASETIME);
        GAGE_MAP.put(WatchfaceController.GageType.BASETIME_HOUR24, Gages.HOUR24);
        GAGE_MAP.put(WatchfaceController.GageType.WORLDTIME, Gages.WORLDTIME);
        // WORLDTIME_HOUR24 resolves to the AM_PM gage, matching the hand table's use of the AM_PM
        // hand for that slot.
        GAGE_MAP.put(WatchfaceController.GageType.WORLDTIME_HOUR24, Gages.AM_PM);
        GAGE_MAP.put(WatchfaceController.GageType.FUNCTION, Gages.FUNCTION);
        GAGE_MAP.put(WatchfaceController.GageType.BASETIME_ALARM, Gages.BASETIME_ALARM);
        // No hand in this face names the BT_READY or BT_CONNECTED gages, so these two are
        // reachable only through this table.
        GAGE_MAP.put(WatchfaceController.GageType.BT_READY, Gages.BASETIME_BT_READY);
        GAGE_MAP.put(WatchfaceController.GageType.BT_CONNECTED, Gages.BASETIME_BT_CONNECTED);
        GAGE_MAP.put(WatchfaceController.GageType.FUNCTION_WDAY, Gages.FUNCTION_WDAY);
        GAGE_MAP.put(WatchfaceController.GageType.FUNCTION_ALARM, Gages.FUNCTION_ALARM);
        GAGE_MAP.put(WatchfaceController.GageType.FUNCTION_AIRPLANE, Gages.FUNCTION_AIRPLANE);
        GAGE_MAP.put(WatchfaceController.GageType.FUNCTION_MAIL, Gages.FUNCTION_MAIL);
        // From here the FOR_EASE keys map to the animation-view twins of the gages above; the
        // twins keep the same drawable choices per colour.
        GAGE_MAP.put(WatchfaceController.GageType.BASETIME_HOUR24_FOR_EASE, Gages.HOUR24_FOR_EASE);
        GAGE_MAP.put(WatchfaceController.GageType.WORLDTIME_FOR_EASE, Gages.WORLDTIME_FOR_EASE);
        GAGE_MAP.put(WatchfaceController.GageType.WORLDTIME_HOUR24_FOR_EASE, Gages.AM_PM_FOR_EASE);
        GAGE_MAP.put(WatchfaceController.GageType.FUNCTION_FOR_EASE, Gages.FUNCTION_FOR_EASE);
        GAGE_MAP.put(WatchfaceController.GageType.BASETIME_ALARM_FOR_EASE,
            Gages.BASETIME_ALARM_FOR_EASE);
        GAGE_MAP.put(WatchfaceController.GageType.FUNCTION_WDAY_FOR_EASE,
            Gages.FUNCTION_WDAY_FOR_EASE);
        GAGE_MAP.put(WatchfaceController.GageType.FUNCTION_ALARM_FOR_EASE,
            Gages.FUNCTION_ALARM_FOR_EASE);
        GAGE_MAP.put(WatchfaceController.GageType.BASETIME_FOR_EASE, Gages.BASETIME_FOR_EASE);

        // Areas are tinted overlays. Of the areas mapped here, only the non-ease WORLDTIME,
        // HOUR24, FUNCTION and FUNCTION_WDAY areas return a guide; every other entry returns null
        // from getGuide.
        AREA_MAP = new HashMap<WatchfaceController.AreaType, WatchfaceControllerBase.Area>();
        AREA_MAP.put(WatchfaceController.AreaType.WORLDTIME, Areas.WORLDTIME);
        AREA_MAP.put(WatchfaceController.AreaType.HOUR24, Areas.HOUR24);
        AREA_MAP.put(WatchfaceController.AreaType.FUNCTION, Areas.FUNCTION);
        AREA_MAP.put(WatchfaceController.AreaType.BASETIME_ALARM, Areas.BASETIME_ALARM);
        AREA_MAP.put(WatchfaceController.AreaType.FUNCTION_WDAY, Areas.FUNCTION_WDAY);
        AREA_MAP.put(WatchfaceController.AreaType.FUNCTION_ALARM, Areas.FUNCTION_ALARM);
        AREA_MAP.put(WatchfaceController.AreaType.WORLDTIME_FOR_EASE, Areas.WORLDTIME_FOR_EASE);
        AREA_MAP.put(WatchfaceController.AreaType.HOUR24_FOR_EASE, Areas.HOUR24_FOR_EASE);
        AREA_MAP.put(WatchfaceController.AreaType.FUNCTION_FOR_EASE, Areas.FUNCTION_FOR_EASE);
        AREA_MAP.put(WatchfaceController.AreaType.BASETIME_ALARM_FOR_EASE,
            Areas.BASETIME_ALARM_FOR_EASE);
        AREA_MAP.put(WatchfaceController.AreaType.FUNCTION_WDAY_FOR_EASE,
            Areas.FUNCTION_WDAY_FOR_EASE);
        AREA_MAP.put(WatchfaceController.AreaType.FUNCTION_ALARM_FOR_EASE,
            Areas.FUNCTION_ALARM_FOR_EASE);
        // BASETIME_HOUR_MINUTE_FOR_EASE has no non-ease partner in this table and supplies a
        // drawable only for BLUE and RED.
        AREA_MAP.put(WatchfaceController.AreaType.BASETIME_HOUR_MINUTE_FOR_EASE,
            Areas.BASETIME_HOUR_MINUTE_FOR_EASE);

        // Each guide pairs an arrow view with a label. FUNCTION_WDAY resolves to a guide object
        // that returns the same label and arrow view id as FUNCTION_HAND.
        GUIDE_MAP = new HashMap<WatchfaceController.GuideType, WatchfaceControllerBase.Guide>();
        GUIDE_MAP.put(WatchfaceController.GuideType.WORLDTIME_AREA, Guides.WORLDTIME_AREA);
        GUIDE_MAP.put(WatchfaceController.GuideType.HOUR24_AREA, Guides.HOUR24_AREA);
        GUIDE_MAP.put(WatchfaceController.GuideType.FUNCTION_HAND, Guides.FUNCTION_HAND);
        GUIDE_MAP.put(WatchfaceController.GuideType.FUNCTION_WDAY, Guides.FUNCTION_WDAY_AREA);
        GUIDE_MAP.put(WatchfaceController.GuideType.BASETIME_SECOND_HAND,
            Guides.BASETIME_SECOND_HAND);

        // Only four label types are entered. The FUNCTION_WDAY guide still reaches a label through
        // its own getLabel, not through this table.
        LABEL_MAP = new HashMap<WatchfaceController.LabelType, WatchfaceControllerBase.Label>();
        LABEL_MAP.put(WatchfaceController.LabelType.WORLDTIME_AREA,
            Labels.WORLDTIME_AREA_GUIDE_LABEL);
        LABEL_MAP.put(WatchfaceController.LabelType.HOUR24_AREA, Labels.HOUR24_AREA_GUIDE_LABEL);
        LABEL_MAP.put(WatchfaceController.LabelType.FUNCTION_HAND,
            Labels.FUNCTION_HAND_GUIDE_LABEL);
        // The label for BASETIME_SECOND_HAND uses the same strings and target view as the
        // HOUR24_AREA label. It differs only in the dimension ids used for placement.
        LABEL_MAP.put(WatchfaceController.LabelType.BASETIME_SECOND_HAND,
            Labels.BASETIME_SECOND_HAND_GUIDE_LABEL);
    }

    @Override
    public GshockplusUtil.DeviceType getDeviceType() {
        // Returns the same enum constant on every call; no instance state is involved.
        return GshockplusUtil.DeviceType.CASIO_EQB_501;
    }

    /**
     * Only stores the controller. Motors are built later in loadMotors, so until then the motor
     * getters return null and the list getters hold nulls.
     */
    public WatchfaceEQB501(final WatchfaceController controller) {
        mController = controller;
    }

    /**
     * Call this before any motor getter. Each call replaces all five motor fields with new
     * instances, so motors that callers obtained earlier are no longer the ones this face returns.
     */
    @Override
    public void loadMotors() {
        mSecondMotor = newSecondMotor(mController);
        mMinuteHourMotor = newMinuteHourMotor(mController);
        mWorldTimeMotor = newWorldTimeMotor(mController);
        mDatewheelMotor = newDatewheelMotor(mController);
        mFunctionMotor = newFunctionMotor(mController);

        // Start positions: the three time motors at step 0, the datewheel at date 1, and the
        // function hand at speed 0, which the setStepFromSpeed override maps to step 210.
        mSecondMotor.setStep(0);
        mMinuteHourMotor.setStep(0);
        mWorldTimeMotor.setStep(0);
        mDatewheelMotor.setStepFromDate(1);
        mFunctionMotor.setStepFromSpeed(0);
    }

    @Override
    public WatchfaceControllerBase.Hand getHand(final WatchfaceController.HandType type) {
        // Returns the shared singleton for the type; a null or unmapped type gives null because
        // HashMap.get finds no entry.
        return HAND_MAP.get(type);
    }

    @Override
    public WatchfaceControllerBase.Gage getGage(final WatchfaceController.GageType type) {
        // Same lookup pattern as getHand. The returned gage is the same static object that the
        // hands' getGage methods return.
        return GAGE_MAP.get(type);
    }

    @Override
    public WatchfaceControllerBase.Area getArea(final WatchfaceController.AreaType type) {
        // Returns a static area object; unmapped area types give null.
        return AREA_MAP.get(type);
    }

    @Override
    public WatchfaceControllerBase.Guide getGuide(final WatchfaceController.GuideType type) {
        // Returns a static guide object, which may be shared with areas and hands that return the
        // same guide.
        return GUIDE_MAP.get(type);
    }

    @Override
    public WatchfaceControllerBase.Label getLabel(final WatchfaceController.LabelType type) {
        // Returns one of four label objects; any other label type gives null.
        return LABEL_MAP.get(type);
    }

    @Override
    public List<WatchfaceController.HomeTimeMotor> getHomeTimeMotors() {
        // Builds a new list on each call, with the second motor first and the minute-hour motor
        // second. Changing the list does not affect the face, but the motors in it are the live
        // instances.
        final List<WatchfaceController.HomeTimeMotor> motors =
            new ArrayList<WatchfaceController.HomeTimeMotor>();
        motors.add(mSecondMotor);
        motors.add(mMinuteHourMotor);
        return motors;
    }

    @Override
    public WatchfaceController.WorldTimeMotor getWorldTimeMotor() {
        // Returns the stored field, so repeated calls yield the same motor until loadMotors runs
        // again.
        return mWorldTimeMotor;
    }

    @Override
    public WatchfaceController.DatewheelMotor getDatewheelMotor() {
        // Returns the stored datewheel motor; null before loadMotors.
        return mDatewheelMotor;
    }

    @Override
    public List<WatchfaceController.FunctionMotor> getFunctionMotors() {
        // Wraps the single function motor in a fresh one-element list.
        final List<WatchfaceController.FunctionMotor> motors =
            new ArrayList<WatchfaceController.FunctionMotor>();
        motors.add(mFunctionMotor);
        return motors;
    }

    /**
     *
     * @param step
     *            ステップ数
     * @return 日（1～）
     */
    public static int getDate(final int step) {
        // Divides the normalized datewheel step by the steps in one day (360 × 12 = 4320) and adds
        // 1, so the first day is 1. Example: a normalized step of 9000 gives 9000 / 4320 = 2, so
        // date 3. Every step from 8640 to 12959 gives date 3, because integer division drops the
        // remainder. The modulus passed to normalizeValue is 133920, which is 31 days' worth.
        return (WatchfaceControllerBase.normalizeValue(step, Hands.DATEWHEEL.getRoundStep())
            / (Hands.FUNCTION.getRoundStep() * 12)) + 1;
    }

    /**
     *
     * @param date
     *            日（1～）
     * @return ステップ数
     */
    public static int getStepFromDate(final int date) {
        // Inverse of getDate: date 1 maps to step 0 and each later day adds 4320, so date 31 gives
        // 129600. The product goes through normalizeValue with modulus 133920; date 32 enters as
        // 133920 and date 0 as −4320 before normalizing.
        return WatchfaceControllerBase.normalizeValue(Hands.FUNCTION.getRoundStep() * 12
            * (date - 1), Hands.DATEWHEEL.getRoundStep());
    }

    /**
     *
     * @param step
     *            ステップ数
     * @return モーター４のステップ数
     */
    public static int getMotor4StepOnMotor3(final int step) {
        // Gives the offset inside the current day's 4320-step span, the part that getDate
        // discards. Example: 9000 % 4320 = 360, so step 9000 is date 3 plus 360 steps, and
        // getStepFromDate(3) + 360 rebuilds 9000.
        return WatchfaceControllerBase.normalizeValue(step, Hands.DATEWHEEL.getRoundStep())
            % (Hands.FUNCTION.getRoundStep() * 12);
    }

    /**
     *
     * @param step
     *            ステップ数
     * @return ０位置にあるときのモーター４のステップ
     */
    public static int getMotor4StepOnStandardPosition(final int step) {
        // limitStep = 2010 − 360 / 2 = 1830. Division binds tighter than subtraction, so only the
        // round step is halved.
        final int limitStep = Hands.DATEWHEEL.getZeroAngleStep() - Hands.FUNCTION.getRoundStep()
            / 2;
        // The candidate starts one full 360-step turn below the normalized position, so the loop
        // can lift it to the first value above the limit without changing its place within a turn.
        int motor4Step = WatchfaceControllerBase.normalizeValue(step, Hands.FUNCTION.getRoundStep())
            - Hands.FUNCTION.getRoundStep();
        // Adds whole turns until the value passes 1830. If the start is at or below 1830, the
        // result falls in 1831..2190, the window from half a turn below to half a turn above the
        // datewheel zero-angle step 2010. Example: normalized 100 starts at −260 and climbs
        // through 100, 460, 820, 1180 and 1540 to 1900, which is returned.
        while (motor4Step <= limitStep) {
            motor4Step += Hands.FUNCTION.getRoundStep();
        }
        return motor4Step;
    }

    /**
     * @param controller
     *            コントローラー
     * @return 新しいSecondMotor
     */
    private WatchfaceController.SecondMotor newSecondMotor(
        final WatchfaceController controller) {
        // Motor 0. Its selection pose reuses the base-time select constants, and its alarm
        // override puts the hand at one of two nearby fixed steps.
        return new WatchfaceController.SecondMotor(controller) {

            @Override
            public int getMotorNum() {
                return 0;
            }

            @Override
            public void setSelectHandStep() {
                // Passes the select constants in hour, minute, second order (22, 9, 34). The
                // minute-hour motor passes the same triple, so both base-time motors receive
                // identical arguments.
                setStepFromTime(SELECT_HAND_HOUR, SELECT_HAND_MINUTE, SELECT_HAND_SECOND);
            }

            @Override
            public void setStepFromAlarm(final boolean isAlarmActive) {
                // The two alarm positions are four steps apart: 32 when the alarm is active and 28
                // when it is not.
                if (isAlarmActive) {
                    setStep(ALARM_ON_STEP);
                } else {
                    setStep(ALARM_OFF_STEP);
                }
            }

            @Override
            public int getAnimationFrameDuration(final WatchfaceControllerBase.MotorAnimationLevel level) {
                // Every level gets the same frame value of 66 and a 1-step increment, so this hand
                // never takes the faster 33/6 table that the other time motors use beyond LEVEL1.
                return 66;
            }

            @Override
            public int getAnimationStep(final WatchfaceControllerBase.MotorAnimationLevel level) {
                return 1;
            }

        };
    }

    /**
     * @param controller
     *            コントローラー
     * @return 新しいMinuteHourMotor
     */
    private WatchfaceController.HomeTimeMotor newMinuteHourMotor(
        final WatchfaceController controller) {
        // Motor 1 moves three hands from one step value: the base-time minute hand (360 per turn),
        // the 12-hour hand (4320) and the 24-hour hand (8640), passed in that order.
        return new WatchfaceController.HomeTimeMotor(controller, Hands.BASETIME_MINUTE, Hands.BASETIME_HOUR,
            Hands.HOUR24) {

            @Override
            public int getMotorNum() {
                return 1;
            }

            @Override
            public void setSelectHandStep() {
                // Same hour, minute, second triple as the second motor, so a selection request
                // puts both base-time motors in one shared pose.
                setStepFromTime(SELECT_HAND_HOUR, SELECT_HAND_MINUTE, SELECT_HAND_SECOND);
            }

            @Override
            public int getAnimationFrameDuration(final WatchfaceControllerBase.MotorAnimationLevel level) {
                // LEVEL1 uses a frame value of 66; every other level uses 33.
                switch (level) {
                case LEVEL1:
                    return 66;
                default:
                    return 33;
                }
            }

            @Override
            public int getAnimationStep(final WatchfaceControllerBase.MotorAnimationLevel level) {
                // LEVEL1 advances 1 step per frame and other levels advance 6. Combined with the
                // frame values, that is 6 steps per 33 against 1 per 66, twelve times the rate.
                switch (level) {
                case LEVEL1:
                    return 1;
                default:
                    return 6;
                }
            }

        };
    }

    /**
     * @param controller
     *            コントローラー
     * @return 新しいWorldTimeMotor
     */
    private WatchfaceController.WorldTimeMotor newWorldTimeMotor(
        final WatchfaceController controller) {
        // Motor 2 carries the world-time minute hand (60 per turn), the world-time 12-hour hand
        // (720) and the AM_PM hand (1440).
        return new WatchfaceController.WorldTimeMotor(controller, Hands.WORLDTIME_MINUTE, Hands.WORLDTIME_HOUR,
            Hands.AM_PM) {

            @Override
            public int getMotorNum() {
                return 2;
            }

            @Override
            public void setSelectHandStep() {
                // Uses its own select triple of 22, 36 and 0, so the world-time hands get a
                // different selection pose from the base-time hands.
                setStepFromTime(SELECT_HAND_WT_HOUR, SELECT_HAND_WT_MINUTE, SELECT_HAND_WT_SECOND);
            }

            @Override
            public int getAnimationFrameDuration(final WatchfaceControllerBase.MotorAnimationLevel level) {
                // Same frame table as the minute-hour motor: 66 at LEVEL1, 33 otherwise.
                switch (level) {
                case LEVEL1:
                    return 66;
                default:
                    return 33;
                }
            }

            @Override
            public int getAnimationStep(final WatchfaceControllerBase.MotorAnimationLevel level) {
                // Same step table as the minute-hour motor: 1 at LEVEL1, 6 otherwise.
                switch (level) {
                case LEVEL1:
                    return 1;
                default:
                    return 6;
                }
            }

        };
    }

    /**
     * @param controller
     *            コントローラー
     * @return 新しいDatewheelMotor
     */
    private WatchfaceController.DatewheelMotor newDatewheelMotor(
        final WatchfaceController controller) {
        // Date-disc motor. Each move and each animation frame covers 360 steps, one full
        // function-hand turn, so one day of 4320 steps takes twelve moves.
        return new WatchfaceController.DatewheelMotor(controller) {

            @Override
            public int getMotorNum() {
                // Delegates to the overridable getDatewheelMotorNum, so a subclass face can
                // renumber this motor without rewriting the factory.
                return WatchfaceEQB501.this.getDatewheelMotorNum();
            }

            @Override
            public int getOneMoveStep() {
                // Read through Hands.FUNCTION so it stays consistent with the 4320-step day used
                // by getDate and getStepFromDate.
                return Hands.FUNCTION.getRoundStep();
            }

            @Override
            public void setSelectHandStep() {
                // Selection parks the wheel on date 1, the same start position that loadMotors
                // uses.
                setStepFromDate(1);
            }

            @Override
            public int getAnimationFrameDuration(final WatchfaceControllerBase.MotorAnimationLevel level) {
                // The frame value of 83 is fixed for every level, as is the 360-step increment
                // returned below.
                return 83;
            }

            @Override
            public int getAnimationStep(final WatchfaceControllerBase.MotorAnimationLevel level) {
                return Hands.FUNCTION.getRoundStep();
            }

        };
    }

    /**
     * @param controller
     *            コントローラー
     * @return 新しいFunctionMotor
     */
    private WatchfaceController.FunctionMotor newFunctionMotor(
        final WatchfaceController controller) {
        // One hand shows several readings: a selection pose, a weekday, a speed, or the alarm
        // mark. Each is reached through setStep with a fixed or computed step.
        return new WatchfaceController.FunctionMotor(controller) {

            @Override
            public int getMotorNum() {
                // Delegates to getFunctionMotorNum, which returns 3 unless a subclass overrides
                // it.
                return WatchfaceEQB501.this.getFunctionMotorNum();
            }

            @Override
            public void setSelectHandStep() {
                // The selection pose is the fixed step 235.
                setStep(SELECT_HAND_FUNCTION);
            }

            @Override
            public void setStepFromDateOfWeek(final int dayOfWeek) {
                // Day 1 is the Sunday base step and each later day adds 12: 227 for day 1, 239 for
                // day 2, up to 299 for day 7. The day is not range-checked, so 0 gives 215 on the
                // same line.
                setStep(SUNDAY_STEP + (dayOfWeek - 1) * A_DATE_OF_WEEK_STEP);
            }

            @Override
            public void setStepFromSpeed(int speed) {
                // Speeds are clamped to 0..300 first, so the resulting step always lies between
                // 210 and 430.
                if (speed < 0) {
                    speed = 0;
                } else if (300 < speed) {
                    speed = 300;
                }

                // 0～100、100～200、200～300の区間ごとに目盛り幅が異なる
                int step = 0;
                // Below 100 the first segment is interpolated. Integer math multiplies before
                // dividing, so speed 55 gives 210 + 3850 / 100 = 248, with the .5 dropped. At 100
                // or more the whole first segment is taken, giving 280.
                if (speed < 100) {
                    step = SPEED_0_STEP + SPEED_0_100_STEP * speed / 100;
                } else {
                    step = SPEED_0_STEP + SPEED_0_100_STEP;
                }
                // The second segment adds up to 80 steps: speed 150 gives 280 + 80 × 50 / 100 =
                // 320. At 200 or more the full 80 is added, reaching 360.
                if (100 <= speed && speed < 200) {
                    step += SPEED_100_200_STEP * (speed % 100) / 100;
                } else if (200 <= speed) {
                    step += SPEED_100_200_STEP;
                }
                // The third segment adds up to 70. For 200..299, speed % 200 equals speed − 200,
                // so 250 gives 360 + 35 = 395. The clamped 300 gets the full 70, giving 430.
                if (200 <= speed && speed < 300) {
                    step += SPEED_200_300_STEP * (speed % 200) / 100;
                } else if (300 <= speed) {
                    step += SPEED_200_300_STEP;
                }
                setStep(step);
            }

            @Override
            public void setStepOfMode(final FunctionMode mode) {
                // Only ALARM moves the hand, to 348; any other mode leaves the current step
                // untouched.
                if (mode == FunctionMode.ALARM) {
                    setStep(ALARM_STEP);
                }
            }

            @Override
            public int getAnimationFrameDuration(final WatchfaceControllerBase.MotorAnimationLevel level) {
                // Same frame table as the time motors: 66 at LEVEL1, 33 otherwise.
                switch (level) {
                case LEVEL1:
                    return 66;
                default:
                    return 33;
                }
            }

            @Override
            public int getAnimationStep(final WatchfaceControllerBase.MotorAnimationLevel level) {
                // Same step table as the time motors: 1 at LEVEL1, 6 otherwise.
                switch (level) {
                case LEVEL1:
                    return 1;
                default:
                    return 6;
                }
            }

            @Override
            public int getStandardPositionStep(final Calendar calendar) {
                // Ignores the calendar and always reports the datewheel zero-angle step 2010, the
                // same value that getMotor4StepOnStandardPosition centres its window on.
                return Hands.DATEWHEEL.getZeroAngleStep();
            }

        };
    }

    /**
     * Protected hook read by the datewheel motor's getMotorNum; returns 4 here.
     */
    protected int getDatewheelMotorNum() {
        return 4;
    }

    /**
     * Protected hook read by the function motor's getMotorNum; returns 3 here.
     */
    protected int getFunctionMotorNum() {
        return 3;
    }

    /**
     * Each label returns, per PartsText, a string resource id, X and Y margin dimension ids, and
     * the view id it draws into. Any PartsText other than WORLDTIME, STOPWATCH and ALARM gets −1
     * from all three lookups.
     */
    private static final class Labels {
        /**
         * Label for the world-time area guide: it uses the left_bottom strings and the worldtime
         * margin dimensions.
         */
        public static final WatchfaceControllerBase.Label WORLDTIME_AREA_GUIDE_LABEL = new WatchfaceControllerBase.Label() {

            @Override
            public int getTextResId(final WatchfaceControllerBase.PartsText partsText) {
                switch (partsText) {
                case WORLDTIME:
                    return R.string.edf_watchface_text_left_bottom_worldtime;
                case STOPWATCH:
                    return R.string.edf_watchface_text_left_bottom_stopwatch;
                case ALARM:
                    return R.string.edf_watchface_text_left_bottom_alarm;
                default:
                    return -1;
                }
            }

            @Override
            public int getLabelPositionX(final WatchfaceControllerBase.PartsText partsText) {
                switch (partsText) {
                case WORLDTIME:
                    return R.dimen.edf_watchface_label_worldtime_margin_left_wt;
                case STOPWATCH:
                    return R.dimen.edf_watchface_label_worldtime_margin_left_sw;
                case ALARM:
                    return R.dimen.edf_watchface_label_worldtime_margin_left_ar;
                default:
                    return -1;
                }
            }

            @Override
            public int getLabelPositionY(final WatchfaceControllerBase.PartsText partsText) {
                switch (partsText) {
                case WORLDTIME:
                    return R.dimen.edf_watchface_label_worldtime_margin_top_wt;
                case STOPWATCH:
                    return R.dimen.edf_watchface_label_worldtime_margin_top_sw;
                case ALARM:
                    return R.dimen.edf_watchface_label_worldtime_margin_top_ar;
                default:
                    return -1;
                }
            }

            @Override
            public int getResId() {
                // View that receives this label's text.
                return R.id.text_left_top;
            }
        };
        /**
         * Label for the 24-hour area guide: center_top strings, 24h margin dimensions and the
         * text_center_bottom view.
         */
        public static final WatchfaceControllerBase.Label HOUR24_AREA_GUIDE_LABEL = new WatchfaceControllerBase.Label() {
            @Override
            public int getTextResId(final WatchfaceControllerBase.PartsText partsText) {
                switch (partsText) {
                case WORLDTIME:
                    return R.string.edf_watchface_text_center_top_worldtime;
                case STOPWATCH:
                    return R.string.edf_watchface_text_center_top_stopwatch;
                case ALARM:
                    return R.string.edf_watchface_text_center_top_alarm;
                default:
                    return -1;
                }
            }

            @Override
            public int getLabelPositionX(final WatchfaceControllerBase.PartsText partsText) {
                switch (partsText) {
                case WORLDTIME:
                    return R.dimen.edf_watchface_label_24h_margin_left_wt;
                case STOPWATCH:
                    return R.dimen.edf_watchface_label_24h_margin_left_sw;
                case ALARM:
                    return R.dimen.edf_watchface_label_24h_margin_left_ar;
                default:
                    return -1;
                }
            }

            @Override
            public int getLabelPositionY(final WatchfaceControllerBase.PartsText partsText) {
                switch (partsText) {
                case WORLDTIME:
                    return R.dimen.edf_watchface_label_24h_margin_top_wt;
                case STOPWATCH:
                    return R.dimen.edf_watchface_label_24h_margin_top_sw;
                case ALARM:
                    return R.dimen.edf_watchface_label_24h_margin_top_ar;
                default:
                    return -1;
                }
            }

            @Override
            public int getResId() {
                // The same view id as BASETIME_SECOND_HAND_GUIDE_LABEL, so the two labels write
                // into one text view.
                return R.id.text_center_bottom;
            }
        };
        /**
         * Label for the function-hand guide, also returned by the FUNCTION_WDAY_AREA guide. It
         * uses the right_bottom strings and function_hand margins.
         */
        public static final WatchfaceControllerBase.Label FUNCTION_HAND_GUIDE_LABEL = new WatchfaceControllerBase.Label() {

            @Override
            public int getTextResId(final WatchfaceControllerBase.PartsText partsText) {
                switch (partsText) {
                case WORLDTIME:
                    return R.string.edf_watchface_text_right_bottom_worldtime;
                case STOPWATCH:
                    return R.string.edf_watchface_text_right_bottom_stopwatch;
                case ALARM:
                    return R.string.edf_watchface_text_right_bottom_alarm;
                default:
                    return -1;
                }
            }

            @Override
            public int getLabelPositionX(final WatchfaceControllerBase.PartsText partsText) {
                switch (partsText) {
                case WORLDTIME:
                    return R.dimen.edf_watchface_label_function_hand_margin_left_wt;
                case STOPWATCH:
                    return R.dimen.edf_watchface_label_function_hand_margin_left_sw;
                case ALARM:
                    return R.dimen.edf_watchface_label_function_hand_margin_left_ar;
                default:
                    return -1;
                }
            }

            @Override
            public int getLabelPositionY(final WatchfaceControllerBase.PartsText partsText) {
                switch (partsText) {
                case WORLDTIME:
                    return R.dimen.edf_watchface_label_function_hand_margin_top_wt;
                case STOPWATCH:
                    return R.dimen.edf_watchface_label_function_hand_margin_top_sw;
                case ALARM:
                    return R.dimen.edf_watchface_label_function_hand_margin_top_ar;
                default:
                    return -1;
                }
            }

            @Override
            public int getResId() {
                return R.id.text_right_top;
            }
        };
        /**
         * Label for the second-hand guide. Its strings match the 24-hour label, and only its
         * basetime_second_hand margins set it apart.
         */
        public static final WatchfaceControllerBase.Label BASETIME_SECOND_HAND_GUIDE_LABEL = new WatchfaceControllerBase.Label() {

            @Override
            public int getTextResId(final WatchfaceControllerBase.PartsText partsText) {
                switch (partsText) {
                case WORLDTIME:
                    return R.string.edf_watchface_text_center_top_worldtime;
                case STOPWATCH:
                    return R.string.edf_watchface_text_center_top_stopwatch;
                case ALARM:
                    return R.string.edf_watchface_text_center_top_alarm;
                default:
                    return -1;
                }
            }

            @Override
            public int getLabelPositionX(final WatchfaceControllerBase.PartsText partsText) {
                switch (partsText) {
                case WORLDTIME:
                    return R.dimen.edf_watchface_label_basetime_second_hand_margin_left_wt;
                case STOPWATCH:
                    return R.dimen.edf_watchface_label_basetime_second_hand_margin_left_sw;
                case ALARM:
                    return R.dimen.edf_watchface_label_basetime_second_hand_margin_left_ar;
                default:
                    return -1;
                }
            }

            @Override
            public int getLabelPositionY(final WatchfaceControllerBase.PartsText partsText) {
                switch (partsText) {
                case WORLDTIME:
                    return R.dimen.edf_watchface_label_basetime_second_hand_margin_top_wt;
                case STOPWATCH:
                    return R.dimen.edf_watchface_label_basetime_second_hand_margin_top_sw;
                case ALARM:
                    return R.dimen.edf_watchface_label_basetime_second_hand_margin_top_ar;
                default:
                    return -1;
                }
            }

            @Override
            public int getResId() {
                return R.id.text_center_bottom;
            }

        };
    }

    /**
     * Each guide pairs an arrow view id with the label shown beside it. Guides are reached from
     * areas, hands and GUIDE_MAP.
     */
    private static final class Guides {
        /**
         * Returned by the WORLDTIME area and by GUIDE_MAP for WORLDTIME_AREA.
         */
        public static final WatchfaceControllerBase.Guide WORLDTIME_AREA = new WatchfaceControllerBase.Guide() {
            @Override
            public WatchfaceControllerBase.Label getLabel() {
                return Labels.WORLDTIME_AREA_GUIDE_LABEL;
            }

            @Override
            public int getResId() {
                return R.id.arrow_guide_worldtime_area;
            }
        };
        /**
         * Returned by the HOUR24 area and by GUIDE_MAP for HOUR24_AREA.
         */
        public static final WatchfaceControllerBase.Guide HOUR24_AREA = new WatchfaceControllerBase.Guide() {
            @Override
            public WatchfaceControllerBase.Label getLabel() {
                return Labels.HOUR24_AREA_GUIDE_LABEL;
            }

            @Override
            public int getResId() {
                return R.id.arrow_guide_24h_area;
            }
        };
        /**
         * Shared by the FUNCTION hand, the FUNCTION area and the FUNCTION_WDAY area.
         */
        public static final WatchfaceControllerBase.Guide FUNCTION_HAND = new WatchfaceControllerBase.Guide() {
            @Override
            public WatchfaceControllerBase.Label getLabel() {
                return Labels.FUNCTION_HAND_GUIDE_LABEL;
            }

            @Override
            public int getResId() {
                return R.id.arrow_guide_function_hand;
            }
        };

        /**
         * A separate object that returns the same label and arrow view id as FUNCTION_HAND; it is
         * reachable only through GUIDE_MAP.
         */
        public static final WatchfaceControllerBase.Guide FUNCTION_WDAY_AREA = new WatchfaceControllerBase.Guide() {
            @Override
            public WatchfaceControllerBase.Label getLabel() {
                return Labels.FUNCTION_HAND_GUIDE_LABEL;
            }

            @Override
            public int getResId() {
                return R.id.arrow_guide_function_hand;
            }
        };
        /**
         * Reached from the BASETIME_SECOND hand and from GUIDE_MAP.
         */
        public static final WatchfaceControllerBase.Guide BASETIME_SECOND_HAND = new WatchfaceControllerBase.Guide() {

            @Override
            public WatchfaceControllerBase.Label getLabel() {
                return Labels.BASETIME_SECOND_HAND_GUIDE_LABEL;
            }

            @Override
            public int getResId() {
                return R.id.arrow_guide_basetime_second_hand;
            }
        };
    }

    /**
     * Every area except BASETIME_HOUR_MINUTE_FOR_EASE sends BLUE and RED to their own drawables
     * and WHITE or any other colour to the white drawable. Each FOR_EASE area returns null from
     * getGuide.
     */
    private static final class Areas {
        /**
         * World-time area; its guide leads to the world-time arrow and label.
         */
        public static final WatchfaceControllerBase.Area WORLDTIME = new WatchfaceControllerBase.Area() {
            @Override
            public int getColorResId(final WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                case BLUE:
                    return R.drawable.edf_watchface_area_worldtime_blue;
                case RED:
                    return R.drawable.edf_watchface_area_worldtime_red;
                case WHITE:
                default:
                    return R.drawable.edf_watchface_area_worldtime_white;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_area_worldtime;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return Guides.WORLDTIME_AREA;
            }
        };
        /**
         * 24-hour area; its guide leads to the 24h arrow and label.
         */
        public static final WatchfaceControllerBase.Area HOUR24 = new WatchfaceControllerBase.Area() {
            @Override
            public int getColorResId(final WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                case BLUE:
                    return R.drawable.edf_watchface_area_24h_blue;
                case RED:
                    return R.drawable.edf_watchface_area_24h_red;
                case WHITE:
                default:
                    return R.drawable.edf_watchface_area_24h_white;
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
        /**
         * Area for the function hand's speed scale, drawn with the speed drawables.
         */
        public static final WatchfaceControllerBase.Area FUNCTION = new WatchfaceControllerBase.Area() {
            @Override
            public int getColorResId(final WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                case BLUE:
                    return R.drawable.edf_watchface_area_speed_blue;
                case RED:
                    return R.drawable.edf_watchface_area_speed_red;
                case WHITE:
                default:
                    return R.drawable.edf_watchface_area_speed_white;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_area_speed;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return Guides.FUNCTION_HAND;
            }
        };
        /**
         * Alarm on/off area for the base time; it returns no guide.
         */
        public static final WatchfaceControllerBase.Area BASETIME_ALARM = new WatchfaceControllerBase.Area() {
            @Override
            public int getColorResId(final WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                case BLUE:
                    return R.drawable.edf_watchface_area_onoff_blue;
                case RED:
                    return R.drawable.edf_watchface_area_onoff_red;
                case WHITE:
                default:
                    return R.drawable.edf_watchface_area_onoff_white;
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
        /**
         * Uses the FUNCTION_HAND guide object rather than FUNCTION_WDAY_AREA, though both show the
         * same arrow and label.
         */
        public static final WatchfaceControllerBase.Area FUNCTION_WDAY =
            new WatchfaceControllerBase.Area() {
            @Override
            public int getColorResId(final WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                case BLUE:
                    return R.drawable.edf_watchface_area_wday_blue;
                case RED:
                    return R.drawable.edf_watchface_area_wday_red;
                case WHITE:
                default:
                    return R.drawable.edf_watchface_area_wday_white;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_area_wday;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return Guides.FUNCTION_HAND;
            }
        };
        /**
         * Function-hand alarm area; it returns no guide.
         */
        public static final WatchfaceControllerBase.Area FUNCTION_ALARM =
            new WatchfaceControllerBase.Area() {
            @Override
            public int getColorResId(final WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                case BLUE:
                    return R.drawable.edf_watchface_area_alarm_blue;
                case RED:
                    return R.drawable.edf_watchface_area_alarm_red;
                case WHITE:
                default:
                    return R.drawable.edf_watchface_area_alarm_white;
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
        /**
         * Animation twin of WORLDTIME: same drawables, view id with an _for_animation suffix, and
         * no guide.
         */
        public static final WatchfaceControllerBase.Area WORLDTIME_FOR_EASE =
            new WatchfaceControllerBase.Area() {
            @Override
            public int getColorResId(final WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                case BLUE:
                    return R.drawable.edf_watchface_area_worldtime_blue;
                case RED:
                    return R.drawable.edf_watchface_area_worldtime_red;
                case WHITE:
                default:
                    return R.drawable.edf_watchface_area_worldtime_white;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_area_worldtime_for_animation;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }
        };
        /**
         * Animation twin of HOUR24, with the same drawables and no guide.
         */
        public static final WatchfaceControllerBase.Area HOUR24_FOR_EASE =
            new WatchfaceControllerBase.Area() {
            @Override
            public int getColorResId(final WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                case BLUE:
                    return R.drawable.edf_watchface_area_24h_blue;
                case RED:
                    return R.drawable.edf_watchface_area_24h_red;
                case WHITE:
                default:
                    return R.drawable.edf_watchface_area_24h_white;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_area_24h_for_animation;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }
        };
        /**
         * Animation twin of FUNCTION, with the same speed drawables and no guide.
         */
        public static final WatchfaceControllerBase.Area FUNCTION_FOR_EASE =
            new WatchfaceControllerBase.Area() {
            @Override
            public int getColorResId(final WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                case BLUE:
                    return R.drawable.edf_watchface_area_speed_blue;
                case RED:
                    return R.drawable.edf_watchface_area_speed_red;
                case WHITE:
                default:
                    return R.drawable.edf_watchface_area_speed_white;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_area_speed_for_animation;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }
        };
        /**
         * Animation twin of BASETIME_ALARM, with the same on/off drawables.
         */
        public static final WatchfaceControllerBase.Area BASETIME_ALARM_FOR_EASE =
            new WatchfaceControllerBase.Area() {
            @Override
            public int getColorResId(final WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                case BLUE:
                    return R.drawable.edf_watchface_area_onoff_blue;
                case RED:
                    return R.drawable.edf_watchface_area_onoff_red;
                case WHITE:
                default:
                    return R.drawable.edf_watchface_area_onoff_white;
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
        /**
         * Animation twin of FUNCTION_WDAY.
         */
        public static final WatchfaceControllerBase.Area FUNCTION_WDAY_FOR_EASE =
            new WatchfaceControllerBase.Area() {
            @Override
            public int getColorResId(final WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                case BLUE:
                    return R.drawable.edf_watchface_area_wday_blue;
                case RED:
                    return R.drawable.edf_watchface_area_wday_red;
                case WHITE:
                default:
                    return R.drawable.edf_watchface_area_wday_white;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_area_wday_for_animation;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }
        };
        /**
         * Animation twin of FUNCTION_ALARM.
         */
        public static final WatchfaceControllerBase.Area FUNCTION_ALARM_FOR_EASE =
            new WatchfaceControllerBase.Area() {
            @Override
            public int getColorResId(final WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                case BLUE:
                    return R.drawable.edf_watchface_area_alarm_blue;
                case RED:
                    return R.drawable.edf_watchface_area_alarm_red;
                case WHITE:
                default:
                    return R.drawable.edf_watchface_area_alarm_white;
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
        /**
         * Unlike the other areas, WHITE and any other colour return −1 here, and BLUE receives the
         * same red drawable as RED. Its view id has no _for_animation suffix.
         */
        public static final WatchfaceControllerBase.Area BASETIME_HOUR_MINUTE_FOR_EASE =
            new WatchfaceControllerBase.Area() {
            @Override
            public int getColorResId(final WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                case BLUE:
                case RED:
                    return R.drawable.eqb_guide_hm_red;
                default:
                    return -1;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_area_hm;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }
        };
    }

    /**
     * Gages send BLUE, RED and WHITE to tinted drawables and any other colour to an untinted base
     * drawable, unlike areas, which fold other colours into white. Every gage here returns null
     * from getGuide.
     */
    private static final class Gages {
        /**
         * Shared by the base-time second, minute and 12-hour hands.
         */
        public static final WatchfaceControllerBase.Gage BASETIME = new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(final WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                case BLUE:
                    return R.drawable.edf_watchface_gage_hour_minute_blue;
                case RED:
                    return R.drawable.edf_watchface_gage_hour_minute_red;
                case WHITE:
                    return R.drawable.edf_watchface_gage_hour_minute_white;
                default:
                    return R.drawable.edf_watchface_gage_hour_minute;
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
        /**
         * Gage of the base-time 24-hour hand.
         */
        public static final WatchfaceControllerBase.Gage HOUR24 = new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(final WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                case BLUE:
                    return R.drawable.edf_watchface_gage_24h_blue;
                case RED:
                    return R.drawable.edf_watchface_gage_24h_red;
                case WHITE:
                    return R.drawable.edf_watchface_gage_24h_white;
                default:
                    return R.drawable.edf_watchface_gage_24h;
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
        /**
         * Shared by the world-time minute and 12-hour hands.
         */
        public static final WatchfaceControllerBase.Gage WORLDTIME = new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(final WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                case BLUE:
                    return R.drawable.edf_watchface_gage_worldtime_blue;
                case RED:
                    return R.drawable.edf_watchface_gage_worldtime_red;
                case WHITE:
                    return R.drawable.edf_watchface_gage_worldtime_white;
                default:
                    return R.drawable.edf_watchface_gage_worldtime;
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
        /**
         * Gage of the AM_PM hand, which fills the world-time 24-hour slot.
         */
        public static final WatchfaceControllerBase.Gage AM_PM = new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(final WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                case BLUE:
                    return R.drawable.edf_watchface_gage_am_pm_blue;
                case RED:
                    return R.drawable.edf_watchface_gage_am_pm_red;
                case WHITE:
                    return R.drawable.edf_watchface_gage_am_pm_white;
                default:
                    return R.drawable.edf_watchface_gage_am_pm;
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
        /**
         * Gage of the function hand, drawn with the speed drawables.
         */
        public static final WatchfaceControllerBase.Gage FUNCTION = new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(final WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                case BLUE:
                    return R.drawable.edf_watchface_gage_speed_blue;
                case RED:
                    return R.drawable.edf_watchface_gage_speed_red;
                case WHITE:
                    return R.drawable.edf_watchface_gage_speed_white;
                default:
                    return R.drawable.edf_watchface_gage_speed;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_gage_speed;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }
        };
        /**
         * Base-time alarm on/off gage; no hand in this face returns it.
         */
        public static final WatchfaceControllerBase.Gage BASETIME_ALARM = new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(final WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                case BLUE:
                    return R.drawable.edf_watchface_gage_on_off_blue;
                case RED:
                    return R.drawable.edf_watchface_gage_on_off_red;
                case WHITE:
                    return R.drawable.edf_watchface_gage_on_off_white;
                default:
                    return R.drawable.edf_watchface_gage_on_off;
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
        /**
         * Bluetooth-ready indicator, reachable only through GAGE_MAP.
         */
        public static final WatchfaceControllerBase.Gage BASETIME_BT_READY = new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(final WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                case BLUE:
                    return R.drawable.edf_watchface_gage_bt_ready_blue;
                case RED:
                    return R.drawable.edf_watchface_gage_bt_ready_red;
                case WHITE:
                    return R.drawable.edf_watchface_gage_bt_ready_white;
                default:
                    return R.drawable.edf_watchface_gage_bt_ready;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_gage_bt_ready;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }
        };
        /**
         * Bluetooth-connected indicator, reachable only through GAGE_MAP.
         */
        public static final WatchfaceControllerBase.Gage BASETIME_BT_CONNECTED =
            new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(final WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                case BLUE:
                    return R.drawable.edf_watchface_gage_bt_connected_blue;
                case RED:
                    return R.drawable.edf_watchface_gage_bt_connected_red;
                case WHITE:
                    return R.drawable.edf_watchface_gage_bt_connected_white;
                default:
                    return R.drawable.edf_watchface_gage_bt_connected;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_gage_bt_connected;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }
        };
        /**
         * Weekday gage for the function hand; no hand returns it, so it is reachable only through
         * GAGE_MAP.
         */
        public static final WatchfaceControllerBase.Gage FUNCTION_WDAY =
            new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(final WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                case BLUE:
                    return R.drawable.edf_watchface_gage_wday_blue;
                case RED:
                    return R.drawable.edf_watchface_gage_wday_red;
                case WHITE:
                    return R.drawable.edf_watchface_gage_wday_white;
                default:
                    return R.drawable.edf_watchface_gage_wday;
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
        /**
         * Function-hand alarm gage, reachable only through GAGE_MAP.
         */
        public static final WatchfaceControllerBase.Gage FUNCTION_ALARM =
            new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(final WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                case BLUE:
                    return R.drawable.edf_watchface_gage_alarm_blue;
                case RED:
                    return R.drawable.edf_watchface_gage_alarm_red;
                case WHITE:
                    return R.drawable.edf_watchface_gage_alarm_white;
                default:
                    return R.drawable.edf_watchface_gage_alarm;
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
        /**
         * Airplane indicator gage, reachable only through GAGE_MAP.
         */
        public static final WatchfaceControllerBase.Gage FUNCTION_AIRPLANE =
            new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(final WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                case BLUE:
                    return R.drawable.edf_watchface_gage_airplane_blue;
                case RED:
                    return R.drawable.edf_watchface_gage_airplane_red;
                case WHITE:
                    return R.drawable.edf_watchface_gage_airplane_white;
                default:
                    return R.drawable.edf_watchface_gage_airplane;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_gage_airplane;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }
        };
        /**
         * Mail indicator gage, reachable only through GAGE_MAP.
         */
        public static final WatchfaceControllerBase.Gage FUNCTION_MAIL =
            new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(final WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                case BLUE:
                    return R.drawable.edf_watchface_gage_mail_blue;
                case RED:
                    return R.drawable.edf_watchface_gage_mail_red;
                case WHITE:
                    return R.drawable.edf_watchface_gage_mail_white;
                default:
                    return R.drawable.edf_watchface_gage_mail;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_gage_mail;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }
        };
        /**
         * From here each FOR_EASE gage repeats the drawables of its normal counterpart and differs
         * only in its _for_animation view id.
         */
        public static final WatchfaceControllerBase.Gage HOUR24_FOR_EASE =
            new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(final WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                case BLUE:
                    return R.drawable.edf_watchface_gage_24h_blue;
                case RED:
                    return R.drawable.edf_watchface_gage_24h_red;
                case WHITE:
                    return R.drawable.edf_watchface_gage_24h_white;
                default:
                    return R.drawable.edf_watchface_gage_24h;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_gage_24h_for_animation;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }
        };
        public static final WatchfaceControllerBase.Gage WORLDTIME_FOR_EASE =
            new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(final WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                case BLUE:
                    return R.drawable.edf_watchface_gage_worldtime_blue;
                case RED:
                    return R.drawable.edf_watchface_gage_worldtime_red;
                case WHITE:
                    return R.drawable.edf_watchface_gage_worldtime_white;
                default:
                    return R.drawable.edf_watchface_gage_worldtime;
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
        public static final WatchfaceControllerBase.Gage AM_PM_FOR_EASE =
            new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(final WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                case BLUE:
                    return R.drawable.edf_watchface_gage_am_pm_blue;
                case RED:
                    return R.drawable.edf_watchface_gage_am_pm_red;
                case WHITE:
                    return R.drawable.edf_watchface_gage_am_pm_white;
                default:
                    return R.drawable.edf_watchface_gage_am_pm;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_gage_am_pm_for_animation;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }
        };
        public static final WatchfaceControllerBase.Gage FUNCTION_FOR_EASE =
            new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(final WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                case BLUE:
                    return R.drawable.edf_watchface_gage_speed_blue;
                case RED:
                    return R.drawable.edf_watchface_gage_speed_red;
                case WHITE:
                    return R.drawable.edf_watchface_gage_speed_white;
                default:
                    return R.drawable.edf_watchface_gage_speed;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_gage_speed_for_animation;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }
        };
        public static final WatchfaceControllerBase.Gage BASETIME_ALARM_FOR_EASE =
            new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(final WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                case BLUE:
                    return R.drawable.edf_watchface_gage_on_off_blue;
                case RED:
                    return R.drawable.edf_watchface_gage_on_off_red;
                case WHITE:
                    return R.drawable.edf_watchface_gage_on_off_white;
                default:
                    return R.drawable.edf_watchface_gage_on_off;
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
        public static final WatchfaceControllerBase.Gage FUNCTION_WDAY_FOR_EASE =
            new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(final WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                case BLUE:
                    return R.drawable.edf_watchface_gage_wday_blue;
                case RED:
                    return R.drawable.edf_watchface_gage_wday_red;
                case WHITE:
                    return R.drawable.edf_watchface_gage_wday_white;
                default:
                    return R.drawable.edf_watchface_gage_wday;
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
        public static final WatchfaceControllerBase.Gage FUNCTION_ALARM_FOR_EASE =
            new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(final WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                case BLUE:
                    return R.drawable.edf_watchface_gage_alarm_blue;
                case RED:
                    return R.drawable.edf_watchface_gage_alarm_red;
                case WHITE:
                    return R.drawable.edf_watchface_gage_alarm_white;
                default:
                    return R.drawable.edf_watchface_gage_alarm;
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
        /**
         * Animation twin of BASETIME, with the same hour_minute drawables.
         */
        public static final WatchfaceControllerBase.Gage BASETIME_FOR_EASE =
            new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(final WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                case BLUE:
                    return R.drawable.edf_watchface_gage_hour_minute_blue;
                case RED:
                    return R.drawable.edf_watchface_gage_hour_minute_red;
                case WHITE:
                    return R.drawable.edf_watchface_gage_hour_minute_white;
                default:
                    return R.drawable.edf_watchface_gage_hour_minute;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_gage_basetime_for_animation;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }
        };
    }

    /**
     * Hands define step geometry as well as drawables: getRoundStep is the step count for one full
     * turn. Several hands derive theirs from another hand's value on each call, so changing
     * BASETIME_MINUTE, WORLDTIME_MINUTE or FUNCTION rescales the hands built on it. These
     * cross-references sit in method bodies, so the order in which the nested holders initialize
     * does not matter.
     */
    private static final class Hands {
        public static final WatchfaceControllerBase.Hand BASETIME_SECOND = new WatchfaceControllerBase.Hand() {
            @Override
            public int getColorResId(final WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                case BLUE:
                    return R.drawable.edf_watchface_hand_basetime_second_blue;
                case RED:
                    return R.drawable.edf_watchface_hand_basetime_second_red;
                case WHITE:
                    return R.drawable.edf_watchface_hand_basetime_second_white;
                default:
                    return R.drawable.edf_watchface_hand_basetime_second;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_hand_basetime_second;
            }

            @Override
            public int getRoundStep() {
                // 360 / 6 = 60 steps per turn, the same as the world-time minute hand.
                return 360 / 6;
            }

            @Override
            public WatchfaceControllerBase.Gage getGage() {
                return Gages.BASETIME;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                // One of two hands with a guide; the other is FUNCTION.
                return Guides.BASETIME_SECOND_HAND;
            }
        };
        public static final WatchfaceControllerBase.Hand BASETIME_MINUTE = new WatchfaceControllerBase.Hand() {
            @Override
            public int getColorResId(final WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                case BLUE:
                    return R.drawable.edf_watchface_hand_basetime_minute_blue;
                case RED:
                    return R.drawable.edf_watchface_hand_basetime_minute_red;
                case WHITE:
                    return R.drawable.edf_watchface_hand_basetime_minute_white;
                default:
                    return R.drawable.edf_watchface_hand_basetime_minute;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_hand_basetime_minute;
            }

            @Override
            public int getRoundStep() {
                // 360 steps per turn; the 12-hour and 24-hour hands multiply this to 4320 and
                // 8640.
                return 360;
            }

            @Override
            public WatchfaceControllerBase.Gage getGage() {
                return Gages.BASETIME;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }
        };
        public static final WatchfaceControllerBase.Hand BASETIME_HOUR = new WatchfaceControllerBase.Hand() {
            @Override
            public int getColorResId(final WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                case BLUE:
                    return R.drawable.edf_watchface_hand_basetime_hour_blue;
                case RED:
                    return R.drawable.edf_watchface_hand_basetime_hour_red;
                case WHITE:
                    return R.drawable.edf_watchface_hand_basetime_hour_white;
                default:
                    return R.drawable.edf_watchface_hand_basetime_hour;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_hand_basetime_hour12;
            }

            @Override
            public int getRoundStep() {
                // 360 × 12 = 4320, recomputed on every call rather than stored.
                return Hands.BASETIME_MINUTE.getRoundStep() * 12;
            }

            @Override
            public WatchfaceControllerBase.Gage getGage() {
                return Gages.BASETIME;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }
        };
        public static final WatchfaceControllerBase.Hand HOUR24 = new WatchfaceControllerBase.Hand() {
            @Override
            public int getColorResId(final WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                case BLUE:
                    return R.drawable.edf_watchface_hand_24h_blue;
                case RED:
                    return R.drawable.edf_watchface_hand_24h_red;
                case WHITE:
                    return R.drawable.edf_watchface_hand_24h_white;
                default:
                    return R.drawable.edf_watchface_hand_24h;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_hand_basetime_hour24;
            }

            @Override
            public int getRoundStep() {
                // 360 × 24 = 8640. This hand uses the HOUR24 gage rather than BASETIME.
                return Hands.BASETIME_MINUTE.getRoundStep() * 24;
            }

            @Override
            public WatchfaceControllerBase.Gage getGage() {
                return Gages.HOUR24;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }
        };
        public static final WatchfaceControllerBase.Hand WORLDTIME_MINUTE = new WatchfaceControllerBase.Hand() {
            @Override
            public int getColorResId(final WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                case BLUE:
                    return R.drawable.edf_watchface_hand_worldtime_minute_blue;
                case RED:
                    return R.drawable.edf_watchface_hand_worldtime_minute_red;
                case WHITE:
                    return R.drawable.edf_watchface_hand_worldtime_minute_white;
                default:
                    return R.drawable.edf_watchface_hand_worldtime_minute;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_hand_worldtime_minute;
            }

            @Override
            public int getRoundStep() {
                // 60 steps per turn, a sixth of the base-time minute hand's 360.
                return 360 / 6;
            }

            @Override
            public WatchfaceControllerBase.Gage getGage() {
                return Gages.WORLDTIME;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }
        };
        public static final WatchfaceControllerBase.Hand WORLDTIME_HOUR = new WatchfaceControllerBase.Hand() {
            @Override
            public int getColorResId(final WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                case BLUE:
                    return R.drawable.edf_watchface_hand_worldtime_hour_blue;
                case RED:
                    return R.drawable.edf_watchface_hand_worldtime_hour_red;
                case WHITE:
                    return R.drawable.edf_watchface_hand_worldtime_hour_white;
                default:
                    return R.drawable.edf_watchface_hand_worldtime_hour;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_hand_worldtime_hour12;
            }

            @Override
            public int getRoundStep() {
                // 60 × 12 = 720.
                return Hands.WORLDTIME_MINUTE.getRoundStep() * 12;
            }

            @Override
            public WatchfaceControllerBase.Gage getGage() {
                return Gages.WORLDTIME;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }
        };
        public static final WatchfaceControllerBase.Hand AM_PM = new WatchfaceControllerBase.Hand() {
            @Override
            public int getColorResId(final WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                case BLUE:
                    return R.drawable.edf_watchface_hand_am_pm_blue;
                case RED:
                    return R.drawable.edf_watchface_hand_am_pm_red;
                case WHITE:
                    return R.drawable.edf_watchface_hand_am_pm_white;
                default:
                    return R.drawable.edf_watchface_hand_am_pm;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_hand_worldtime_hour24;
            }

            @Override
            public int getRoundStep() {
                // 60 × 24 = 1440. This is the hand HAND_MAP returns for the world-time 24-hour
                // slot.
                return Hands.WORLDTIME_MINUTE.getRoundStep() * 24;
            }

            @Override
            public WatchfaceControllerBase.Gage getGage() {
                return Gages.AM_PM;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }
        };
        public static final WatchfaceControllerBase.Hand FUNCTION = new WatchfaceControllerBase.Hand() {
            @Override
            public int getColorResId(final WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                case BLUE:
                    return R.drawable.edf_watchface_hand_function_blue;
                case RED:
                    return R.drawable.edf_watchface_hand_function_red;
                case WHITE:
                    return R.drawable.edf_watchface_hand_function_white;
                default:
                    return R.drawable.edf_watchface_hand_function;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_hand_function;
            }

            @Override
            public int getZeroAngleStep() {
                // Zero-angle step 5 for this hand; the function motor's standard position uses the
                // datewheel's 2010 instead.
                return 5;
            }

            @Override
            public int getRoundStep() {
                // 360 per turn. This value also fixes the date scale of 12 turns per day and the
                // datewheel's move and animation step.
                return 360;
            }

            @Override
            public WatchfaceControllerBase.Gage getGage() {
                return Gages.FUNCTION;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return Guides.FUNCTION_HAND;
            }
        };
        public static final WatchfaceControllerBase.Hand DATEWHEEL = new WatchfaceControllerBase.Hand() {
            @Override
            public int getColorResId(final WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                case BLUE:
                    return R.drawable.edf_watchface_hand_datewheel_blue;
                case RED:
                    return R.drawable.edf_watchface_hand_datewheel_red;
                case WHITE:
                    return R.drawable.edf_watchface_hand_datewheel_white;
                default:
                    return R.drawable.edf_watchface_hand_datewheel;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_hand_datewheel;
            }

            @Override
            public int getZeroAngleStep() {
                // The reference step that getMotor4StepOnStandardPosition centres its window on
                // and that the function motor reports as its standard position.
                return 2010;
            }

            @Override
            public int getRoundStep() {
                // 360 × 12 × 31 = 133920, twelve function turns per day over 31 days; the static
                // date helpers normalize datewheel steps against this value.
                return Hands.FUNCTION.getRoundStep() * 12 * 31;
            }

            @Override
            public boolean isCW() {
                // Returns false; DATEWHEEL is the only hand in this file that overrides isCW.
                return false;
            }

            @Override
            public WatchfaceControllerBase.Gage getGage() {
                // The date wheel has no gage, and its getGuide below also returns null.
                return null;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }
        };
    }
}
