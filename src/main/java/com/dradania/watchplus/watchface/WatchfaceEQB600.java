/*
 * Defines one watch face for the shared watch face controller: which image view and drawables make
 * up each hand and gauge, how many steps each hand takes per full turn, and which motor drives
 * which hands. The controller builds the face with itself as argument, then calls loadMotors to
 * create and position six motors, and afterwards reaches hands and gauges through getHand and
 * getGage, which read two static maps filled when the class loads. Each motor is an anonymous
 * subclass that supplies its motor number, its animation step and frame duration per level, and
 * the position it takes when a hand is selected. Most hands come with one or two ease copies,
 * listed by getSetAngleParts, that share the main hand's round step.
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
 * One instance per controller. The six motor fields stay null until loadMotors runs, so
 * getWorldTimeMotor, getUtcMotor and getDatewheelMotor return null if called earlier, and the two
 * list getters then return lists that hold null entries, since ArrayList accepts null.
 */
public class WatchfaceEQB600 extends WatchfaceController.Watchface {

    //針選択時のステップ値
    private static final int SELECT_HAND_WT_SECOND = 0;
    /**
     * The WT values go to setStepFromTime in the order hour, minute, second on the world time
     * motor. The plain SELECT_HAND values below are passed in the same order by both home time
     * motors.
     */
    private static final int SELECT_HAND_WT_MINUTE = 52;
    private static final int SELECT_HAND_WT_HOUR = 19;
    private static final int SELECT_HAND_SECOND = 34;
    private static final int SELECT_HAND_MINUTE = 8;
    private static final int SELECT_HAND_HOUR = 10;
    /**
     * Passed to setStep on the UTC motor. The globe hand it drives takes 360 steps per turn, so
     * 200 lies inside a single round.
     */
    private static final int SELECT_HAND_GLOBE = 200;
    /**
     * Unlike its neighbours this value is never a step: the world time motor passes it straight to
     * setRotation on the time zone hand's view.
     */
    private static final int SELECT_HAND_TZ_ANGLE = 131;
    /**
     * Step given to the function motor on select. It equals TO_THURSDAY_STEP, so on select the
     * function hand rests at the same step setStepFromDateOfWeek gives for Thursday.
     */
    private static final int SELECT_HAND_FUNCTION = 95;
    //曜日調整時のステップ値
    private static final int SUNDAY_STEP = 0;
    /**
     * The day steps rise from 0 for Sunday by 26 to Monday and then by 23 for each later day,
     * ending at 141 for Saturday. setStepFromDateOfWeek hands them to setStep unchanged, with no
     * offset added.
     */
    private static final int TO_MONDAY_STEP = 26;
    private static final int TO_TUESDAY_STEP = 49;
    private static final int TO_WEDNESDAY_STEP = 72;
    private static final int TO_THURSDAY_STEP = 95;
    private static final int TO_FRIDAY_STEP = 118;
    private static final int TO_SATURDAY_STEP = 141;
    //全てのモータ
    private WatchfaceController.HomeTimeMotor mSecondMinuteMotor;
    /**
     * Home time is split over two motors: the second-and-minute motor drives two hands and this
     * one drives only the hour hand, and getHomeTimeMotors returns them in that order.
     */
    private WatchfaceController.HomeTimeMotor mHourMotor;
    private WatchfaceController.WorldTimeMotor mWorldTimeMotor;
    private WatchfaceController.UtcMotor mUtcMotor;
    private WatchfaceController.FunctionMotor mFunctionMotor;
    private WatchfaceController.DatewheelMotor mDatewheelMotor;

    /**
     * Passed to every motor factory in loadMotors; the world time motor also keeps it to look up
     * the time zone hand's view by its hand.
     */
    private final WatchfaceController mController;

    //Hand
    private static final Map<WatchfaceController.HandType, WatchfaceControllerBase.Hand> HAND_MAP =
            new HashMap<WatchfaceController.HandType, WatchfaceControllerBase.Hand>();

    static {
        // Both maps are static, filled once when the class is initialized, and shared by all
        // instances. Reading Hands here initializes that nested class first, so every hand object
        // already exists when it is put. getHand returns null for any HandType not put here.
        HAND_MAP.put(WatchfaceController.HandType.BASETIME_SECOND, Hands.BASETIME_SECOND);
        HAND_MAP.put(WatchfaceController.HandType.BASETIME_SECOND_FOR_EASE, Hands.BASETIME_SECOND_FOR_EASE);
        HAND_MAP.put(WatchfaceController.HandType.BASETIME_MINUTE, Hands.BASETIME_MINUTE);
        HAND_MAP.put(WatchfaceController.HandType.BASETIME_MINUTE_FOR_EASE, Hands.BASETIME_MINUTE_FOR_EASE);
        HAND_MAP.put(WatchfaceController.HandType.BASETIME_HOUR12, Hands.BASETIME_HOUR);
        HAND_MAP.put(WatchfaceController.HandType.BASETIME_HOUR12_FOR_EASE, Hands.BASETIME_HOUR_FOR_EASE);
        HAND_MAP.put(WatchfaceController.HandType.WORLDTIME_MINUTE, Hands.WORLDTIME_MINUTE);
        // Each world time type with ease variants has two of them: FOR_EASE maps to the blue copy
        // and FOR_EASE2 to the red copy. The same pattern holds for the 24-hour and UTC types
        // below.
        HAND_MAP.put(WatchfaceController.HandType.WORLDTIME_MINUTE_FOR_EASE, Hands.WORLDTIME_MINUTE_FOR_EASE_BLUE);
        HAND_MAP.put(WatchfaceController.HandType.WORLDTIME_MINUTE_FOR_EASE2, Hands.WORLDTIME_MINUTE_FOR_EASE_RED);
        HAND_MAP.put(WatchfaceController.HandType.WORLDTIME_HOUR12, Hands.WORLDTIME_HOUR);
        HAND_MAP.put(WatchfaceController.HandType.WORLDTIME_HOUR12_FOR_EASE, Hands.WORLDTIME_HOUR_FOR_EASE_BLUE);
        HAND_MAP.put(WatchfaceController.HandType.WORLDTIME_HOUR12_FOR_EASE2, Hands.WORLDTIME_HOUR_FOR_EASE_RED);
        // The 24-hour world time types are served by the time zone hand and its copies, whose
        // round is 1440 steps, twice the world time hour hand's 720.
        HAND_MAP.put(WatchfaceController.HandType.WORLDTIME_HOUR24, Hands.WORLDTIME_TIMEZONE);
        HAND_MAP.put(WatchfaceController.HandType.WORLDTIME_HOUR24_FOR_EASE, Hands.WORLDTIME_TIMEZONE_FOR_EASE_BLUE);
        HAND_MAP.put(WatchfaceController.HandType.WORLDTIME_HOUR24_FOR_EASE2, Hands.WORLDTIME_TIMEZONE_FOR_EASE_RED);
        // The UTC types map to the globe hand, which draws time zone text drawables and turns with
        // isCW false.
        HAND_MAP.put(WatchfaceController.HandType.UTC, Hands.GLOBE);
        HAND_MAP.put(WatchfaceController.HandType.UTC_FOR_EASE, Hands.GLOBE_FOR_EASE_BLUE);
        HAND_MAP.put(WatchfaceController.HandType.UTC_FOR_EASE2, Hands.GLOBE_FOR_EASE_RED);
        HAND_MAP.put(WatchfaceController.HandType.FUNCTION, Hands.FUNCTION);
        HAND_MAP.put(WatchfaceController.HandType.FUNCTION_FOR_EASE, Hands.FUNCTION_FOR_EASE);
        // The date wheel has a single entry and no ease variant, and its hand returns no gauge.
        HAND_MAP.put(WatchfaceController.HandType.DATEWHEEL, Hands.DATEWHEEL);
    }

    //Gage
    private static final Map<WatchfaceController.GageType, WatchfaceControllerBase.Gage> GAGE_MAP =
            new HashMap<WatchfaceController.GageType, WatchfaceControllerBase.Gage>();

    static {
        // Both home time gauge types have entries: the plain one uses the hour-minute gauge and
        // the 24-hour one uses HOUR24. getGage returns null for any GageType not put here.
        GAGE_MAP.put(WatchfaceController.GageType.BASETIME, Gages.BASETIME);
        GAGE_MAP.put(WatchfaceController.GageType.BASETIME_HOUR24, Gages.HOUR24);
        GAGE_MAP.put(WatchfaceController.GageType.WORLDTIME, Gages.WORLDTIME);
        GAGE_MAP.put(WatchfaceController.GageType.WORLDTIME_FOR_EASE, Gages.WORLDTIME_FOR_EASE_BLUE);
        GAGE_MAP.put(WatchfaceController.GageType.WORLDTIME_FOR_EASE2, Gages.WORLDTIME_FOR_EASE_RED);
        GAGE_MAP.put(WatchfaceController.GageType.WORLDTIME_HOUR24, Gages.WORLDTIME_TIMEZONE);
        GAGE_MAP.put(WatchfaceController.GageType.WORLDTIME_HOUR24_FOR_EASE, Gages.WORLDTIME_TIMEZONE_FOR_EASE_BLUE);
        GAGE_MAP.put(WatchfaceController.GageType.WORLDTIME_HOUR24_FOR_EASE2, Gages.WORLDTIME_TIMEZONE_FOR_EASE_RED);
        // Both function weekday gauge types map here; the hand FUNCTION and its ease copy both
        // name FUNCTION_WDAY as their gauge.
        GAGE_MAP.put(WatchfaceController.GageType.FUNCTION_WDAY, Gages.FUNCTION_WDAY);
        GAGE_MAP.put(WatchfaceController.GageType.FUNCTION_WDAY_FOR_EASE, Gages.FUNCTION_WDAY_FOR_EASE);
    }

    /**
     * Only stores the controller; no motor exists until loadMotors is called.
     */
    public WatchfaceEQB600(WatchfaceController controller) {
        mController = controller;
    }

    @Override
    public GshockplusUtil.DeviceType getDeviceType() {
        return GshockplusUtil.DeviceType.CASIO_EQB_600;
    }

    /**
     * Creates all six motors first and only then positions them, since every positioning call
     * needs its motor object. Four motors start at step 0, the date wheel starts from date value 1
     * and the function motor from speed 0. Calling this again replaces every motor with a new one.
     */
    @Override
    public void loadMotors() {
        //モーターの生成
        mSecondMinuteMotor = newSecondMinuteMotor(mController);
        mHourMotor = newHourMotor(mController);
        mWorldTimeMotor = newWorldTimeMotor(mController);
        mUtcMotor = newUtcMotor(mController);
        mDatewheelMotor = newDatewheelMotor(mController);
        mFunctionMotor = newFunctionMotor(mController);


        //モーターの位置初期化が必要
        mSecondMinuteMotor.setStep(0);
        mHourMotor.setStep(0);
        mWorldTimeMotor.setStep(0);
        mUtcMotor.setStep(0);
        // The date wheel is placed through setStepFromDate with 1, the same call its
        // setSelectHandStep makes, and the function motor through setStepFromSpeed with 0 rather
        // than a raw step.
        mDatewheelMotor.setStepFromDate(1);
        mFunctionMotor.setStepFromSpeed(0);
    }

    /**
     * Plain lookup in HAND_MAP; a type with no entry yields null, so callers must handle a missing
     * hand.
     */
    @Override
    public WatchfaceControllerBase.Hand getHand(WatchfaceController.HandType type) {
        return HAND_MAP.get(type);
    }

    /**
     * Plain lookup in GAGE_MAP; a type with no entry yields null.
     */
    @Override
    public WatchfaceControllerBase.Gage getGage(WatchfaceController.GageType type) {
        return GAGE_MAP.get(type);
    }

    /**
     * Builds a new list on each call with the second-and-minute motor first and the hour motor
     * second; a caller can change the list without touching this face's fields.
     */
    @Override
    public List<WatchfaceController.HomeTimeMotor> getHomeTimeMotors() {
        final List<WatchfaceController.HomeTimeMotor> motors = new ArrayList<WatchfaceController.HomeTimeMotor>();
        motors.add(mSecondMinuteMotor);
        motors.add(mHourMotor);
        return motors;
    }

    @Override
    public WatchfaceController.WorldTimeMotor getWorldTimeMotor() {
        // Returns the field as is, null before loadMotors.
        return mWorldTimeMotor;
    }

    @Override
    public WatchfaceController.UtcMotor getUtcMotor() {
        return mUtcMotor;
    }

    @Override
    public WatchfaceController.DatewheelMotor getDatewheelMotor() {
        return mDatewheelMotor;
    }

    /**
     * Wraps the single function motor in a fresh one-element list on every call.
     */
    @Override
    public List<WatchfaceController.FunctionMotor> getFunctionMotors() {
        final List<WatchfaceController.FunctionMotor> motors = new ArrayList<WatchfaceController.FunctionMotor>();
        motors.add(mFunctionMotor);
        return motors;
    }

    /**
     * One motor drives both the second hand and the minute hand. On select it passes the hour,
     * minute and second select values to setStepFromTime, exactly the arguments the hour motor
     * passes.
     */
    private WatchfaceController.HomeTimeMotor newSecondMinuteMotor(WatchfaceController controller) {
        return new WatchfaceController.HomeTimeMotor(controller, Hands.BASETIME_SECOND, Hands.BASETIME_MINUTE) {
            @Override
            public void setSelectHandStep() {
                setStepFromTime(SELECT_HAND_HOUR, SELECT_HAND_MINUTE, SELECT_HAND_SECOND);
            }

            // Motor numbers on this face are 0 here, 2 for the hour motor, 3 for world time, 6 for
            // UTC, 5 for the date wheel and 4 for the function motor; none repeats and 1 is not
            // used.
            @Override
            public int getMotorNum() {
                return 0;
            }

            // LEVEL1 gives 1; every other level, including any level the switch does not list,
            // falls through to the default and gives 6.
            @Override
            public int getAnimationStep(WatchfaceControllerBase.MotorAnimationLevel level) {
                switch (level) {
                    case LEVEL1:
                        return 1;
                    case LEVEL2:
                    case LEVEL3:
                    case LEVEL4:
                    case LEVEL5:
                    default:
                        return 6;
                }
            }

            // Matches getAnimationStep level by level: LEVEL1 pairs step 1 with 66, every other
            // level pairs step 6 with 33.
            @Override
            public int getAnimationFrameDuration(WatchfaceControllerBase.MotorAnimationLevel level) {
                switch (level) {
                    case LEVEL1:
                        return 66;
                    case LEVEL2:
                    case LEVEL3:
                    case LEVEL4:
                    case LEVEL5:
                    default:
                        return 33;
                }
            }
        };
    }


    /**
     * Drives only the base time hour hand, whose round is 360 steps.
     */
    private WatchfaceController.HomeTimeMotor newHourMotor(WatchfaceController controller) {
        return new WatchfaceController.HomeTimeMotor(controller, Hands.BASETIME_HOUR) {
            @Override
            public void setSelectHandStep() {
                setStepFromTime(SELECT_HAND_HOUR, SELECT_HAND_MINUTE, SELECT_HAND_SECOND);
            }

            @Override
            public int getMotorNum() {
                return 2;
            }

            // Any level except LEVEL1 gives 3 here, half of the 6 the second-and-minute motor
            // uses; LEVEL1 gives 1 as in the other motors.
            @Override
            public int getAnimationStep(WatchfaceControllerBase.MotorAnimationLevel level) {
                switch (level) {
                    case LEVEL1:
                        return 1;
                    case LEVEL2:
                    case LEVEL3:
                    case LEVEL4:
                    case LEVEL5:
                    default:
                        return 3;

                }
            }

            // Same durations as the second-and-minute motor: 66 for LEVEL1 and 33 for any other
            // level.
            @Override
            public int getAnimationFrameDuration(WatchfaceControllerBase.MotorAnimationLevel level) {
                switch (level) {
                    case LEVEL1:
                        return 66;
                    case LEVEL2:
                    case LEVEL3:
                    case LEVEL4:
                    case LEVEL5:
                    default:
                        return 33;
                }
            }
        };
    }

    /**
     * The parameter is final so the anonymous motor can capture it and call findView from
     * setSelectHandStep. The motor receives the world time minute, hour and time zone hands in
     * that order.
     */
    private WatchfaceController.WorldTimeMotor newWorldTimeMotor(final WatchfaceController aWatchfaceController) {
        return new WatchfaceController.WorldTimeMotor(aWatchfaceController, Hands.WORLDTIME_MINUTE, Hands.WORLDTIME_HOUR, Hands.WORLDTIME_TIMEZONE) {
            @Override
            public void setSelectHandStep() {
                // Minute and hour are placed through steps first. The time zone view's rotation is
                // then set directly to SELECT_HAND_TZ_ANGLE; because this line runs last, it
                // replaces whatever rotation setStepFromTime may have given that view.
                setStepFromTime(SELECT_HAND_WT_HOUR, SELECT_HAND_WT_MINUTE, SELECT_HAND_WT_SECOND);
                //タイムゾーン針は角度を直接設定する
                aWatchfaceController.findView(Hands.WORLDTIME_TIMEZONE).setRotation(SELECT_HAND_TZ_ANGLE);
            }

            @Override
            public int getMotorNum() {
                // Motor number 3; see the list on the second-and-minute motor.
                return 3;
            }

            // 1 for LEVEL1 and 6 for any other level, like the second-and-minute motor.
            @Override
            public int getAnimationStep(WatchfaceControllerBase.MotorAnimationLevel level) {
                switch (level) {
                    case LEVEL1:
                        return 1;
                    case LEVEL2:
                    case LEVEL3:
                    case LEVEL4:
                    case LEVEL5:
                    default:
                        return 6;
                }
            }

            @Override
            public int getAnimationFrameDuration(WatchfaceControllerBase.MotorAnimationLevel level) {
                switch (level) {
                    case LEVEL1:
                        return 66;
                    case LEVEL2:
                    case LEVEL3:
                    case LEVEL4:
                    case LEVEL5:
                    default:
                        return 33;
                }
            }
        };
    }

    /**
     * Built from the controller alone; unlike the time motors no hand is passed to its constructor
     * here.
     */
    private WatchfaceController.UtcMotor newUtcMotor(WatchfaceController controller) {
        return new WatchfaceController.UtcMotor(controller) {
            @Override
            public void setSelectHandStep() {
                // Uses setStep rather than a time-based call, placing the globe at step 200 of its
                // 360-step round.
                setStep(SELECT_HAND_GLOBE);
            }

            @Override
            public int getMotorNum() {
                return 6;
            }

            // 1 for LEVEL1 and 3 for any other level, the same pair the hour motor uses.
            @Override
            public int getAnimationStep(WatchfaceControllerBase.MotorAnimationLevel level) {
                switch (level) {
                    case LEVEL1:
                        return 1;
                    case LEVEL2:
                    case LEVEL3:
                    case LEVEL4:
                    case LEVEL5:
                    default:
                        return 3;

                }
            }

            @Override
            public int getAnimationFrameDuration(WatchfaceControllerBase.MotorAnimationLevel level) {
                switch (level) {
                    case LEVEL1:
                        return 66;
                    case LEVEL2:
                    case LEVEL3:
                    case LEVEL4:
                    case LEVEL5:
                    default:
                        return 33;
                }
            }
        };
    }

    /**
     * Every timing value of this motor ignores the level: the one-move step and the animation step
     * both return FUNCTION's round step, 360, and each frame lasts 83.
     */
    private WatchfaceController.DatewheelMotor newDatewheelMotor(WatchfaceController controller) {
        return new WatchfaceController.DatewheelMotor(controller) {
            @Override
            public int getOneMoveStep() {
                // Read from FUNCTION on each call, so changing the function hand's round also
                // changes how far one date wheel move goes.
                return Hands.FUNCTION.getRoundStep();
            }

            @Override
            public void setSelectHandStep() {
                // Selection puts the wheel at date value 1, the same place loadMotors starts it.
                setStepFromDate(1);
            }

            @Override
            public int getMotorNum() {
                return 5;
            }

            @Override
            public int getAnimationStep(WatchfaceControllerBase.MotorAnimationLevel level) {
                // Returns 360 for every level, so the date wheel animation step does not shrink at
                // LEVEL1 as the other motors' steps do.
                return Hands.FUNCTION.getRoundStep();
            }

            @Override
            public int getAnimationFrameDuration(WatchfaceControllerBase.MotorAnimationLevel level) {
                return 83;
            }
        };
    }

    /**
     * Drives the function hand. Besides the usual select and animation members it maps days of the
     * week to steps and reports a standard position.
     */
    private WatchfaceController.FunctionMotor newFunctionMotor(WatchfaceController controller) {
        return new WatchfaceController.FunctionMotor(controller) {
            @Override
            public void setSelectHandStep() {
                // Step 95, also the Thursday step.
                setStep(SELECT_HAND_FUNCTION);
            }

            @Override
            public int getMotorNum() {
                return 4;
            }

            // 1 for LEVEL1 and 6 for any other level.
            @Override
            public int getAnimationStep(WatchfaceControllerBase.MotorAnimationLevel level) {
                switch (level) {
                    case LEVEL1:
                        return 1;
                    case LEVEL2:
                    case LEVEL3:
                    case LEVEL4:
                    case LEVEL5:
                    default:
                        return 6;

                }
            }

            @Override
            public int getAnimationFrameDuration(WatchfaceControllerBase.MotorAnimationLevel level) {
                switch (level) {
                    case LEVEL1:
                        return 66;
                    case LEVEL2:
                    case LEVEL3:
                    case LEVEL4:
                    case LEVEL5:
                    default:
                        return 33;
                }
            }

            // Maps a Calendar day constant to a step. Calendar.SUNDAY and any value outside SUNDAY
            // through SATURDAY, for example 0 or 8, both reach the default and give step 0.
            // Example: Calendar.WEDNESDAY, which is 4, selects TO_WEDNESDAY_STEP and calls setStep
            // with 72.
            @Override
            public void setStepFromDateOfWeek(int dateOfWeek) {
                int toStep;
                switch (dateOfWeek) {
                    case Calendar.MONDAY:
                        toStep = TO_MONDAY_STEP;
                        break;
                    case Calendar.TUESDAY:
                        toStep = TO_TUESDAY_STEP;
                        break;
                    case Calendar.WEDNESDAY:
                        toStep = TO_WEDNESDAY_STEP;
                        break;
                    case Calendar.THURSDAY:
                        toStep = TO_THURSDAY_STEP;
                        break;
                    case Calendar.FRIDAY:
                        toStep = TO_FRIDAY_STEP;
                        break;
                    case Calendar.SATURDAY:
                        toStep = TO_SATURDAY_STEP;
                        break;
                    case Calendar.SUNDAY:
                    default:
                        toStep = SUNDAY_STEP;
                }
                // Sole exit of the method; each branch, default included, assigns toStep before
                // this line.
                setStep(toStep);
            }

            // Ignores the calendar passed in and always returns the date wheel hand's zero angle
            // step, 2160, read through Hands.DATEWHEEL.
            @Override
            public int getStandardPositionStep(Calendar standardCal) {
                return Hands.DATEWHEEL.getZeroAngleStep();
            }
        };
    }

    /**
     * Holds every hand as a static singleton. Round steps chain from one another: BASETIME_MINUTE
     * and both base second and minute ease copies derive from BASETIME_SECOND, the world time hour
     * and time zone hands derive from WORLDTIME_MINUTE, and DATEWHEEL derives from FUNCTION, so
     * changing one base value rescales the hands built on it.
     */
    private static final class Hands {
        public static final WatchfaceControllerBase.Hand BASETIME_SECOND = new WatchfaceControllerBase.Hand() {
            @Override
            public int getResId() {
                return R.id.image_hand_basetime_second;
            }

            @Override
            public int getRoundStep() {
                // 12 * 5 gives 60 steps per turn.
                return 12 * 5;
            }

            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                // Any PartsColor other than RED, BLUE and WHITE gets the plain drawable.
                switch (color) {
                    case RED:
                        return R.drawable.eqb600_watchface_hand_main_s_red;
                    case BLUE:
                        return R.drawable.eqb600_watchface_hand_main_s_blue;
                    case WHITE:
                        return R.drawable.eqb600_watchface_hand_main_s_white;
                    default:
                        return R.drawable.eqb600_watchface_hand_main_s;
                }
            }

            @Override
            public WatchfaceControllerBase.Gage getGage() {
                return Gages.BASETIME;
            }
        };

        /**
         * Animation copy of the second hand: its own view id, the same 60-step round and the red
         * drawable whatever color is asked for.
         */
        public static final WatchfaceControllerBase.Hand BASETIME_SECOND_FOR_EASE = new WatchfaceControllerBase.Hand() {
            @Override
            public WatchfaceControllerBase.Gage getGage() {
                return Gages.BASETIME;
            }

            @Override
            public int getResId() {
                return R.id.image_hand_basetime_second_for_animation;
            }

            @Override
            public int getRoundStep() {
                return BASETIME_SECOND.getRoundStep();
            }

            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                return R.drawable.eqb600_watchface_hand_main_s_red;
            }
        };

        public static final WatchfaceControllerBase.Hand BASETIME_MINUTE = new WatchfaceControllerBase.Hand() {
            // Filled on the first call to getSetAngleParts instead of at construction. This object
            // is built while Hands is still initializing, before BASETIME_MINUTE_FOR_EASE is
            // assigned, so an array made here at once would hold null.
            private WatchfaceControllerBase.IParts[] mAngleParts = null;

            @Override
            public int getResId() {
                return R.id.image_hand_basetime_minute;
            }

            @Override
            public int getRoundStep() {
                // 60 * 60 gives 3600 steps per turn.
                return BASETIME_SECOND.getRoundStep() * 60;
            }

            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case RED:
                        return R.drawable.eqb600_watchface_hand_main_m_red;
                    case BLUE:
                        return R.drawable.eqb600_watchface_hand_main_m_blue;
                    case WHITE:
                        return R.drawable.eqb600_watchface_hand_main_m_white;
                    default:
                        return R.drawable.eqb600_watchface_hand_main_m;
                }
            }

            @Override
            public WatchfaceControllerBase.Gage getGage() {
                return Gages.BASETIME;
            }

            // After the first call every caller receives the same cached array, which lists the
            // single ease copy of this hand.
            @Override
            public WatchfaceControllerBase.IParts[] getSetAngleParts() {
                if (mAngleParts == null) {
                    mAngleParts = new WatchfaceControllerBase.IParts[]{BASETIME_MINUTE_FOR_EASE};
                }
                return mAngleParts;
            }
        };

        /**
         * Animation copy of the minute hand; it always draws the red minute drawable.
         */
        public static final WatchfaceControllerBase.Hand BASETIME_MINUTE_FOR_EASE = new WatchfaceControllerBase.Hand() {
            @Override
            public WatchfaceControllerBase.Gage getGage() {
                return Gages.BASETIME;
            }

            @Override
            public int getResId() {
                return R.id.image_hand_basetime_minute_for_animation;
            }

            @Override
            public int getRoundStep() {
                // Recomputes 3600 from BASETIME_SECOND instead of reading BASETIME_MINUTE, so both
                // expressions must change together to keep the copy on the same round.
                return BASETIME_SECOND.getRoundStep() * 60;
            }

            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                return R.drawable.eqb600_watchface_hand_main_m_red;
            }
        };

        /**
         * Base time hour hand on a 360-step round, driven alone by the hour motor.
         */
        public static final WatchfaceControllerBase.Hand BASETIME_HOUR = new WatchfaceControllerBase.Hand() {
            private WatchfaceControllerBase.IParts[] mAngleParts = null;

            @Override
            public int getResId() {
                return R.id.image_hand_basetime_hour12;
            }

            @Override
            public int getRoundStep() {
                // A fixed 360, not derived from the minute hand's 3600.
                return 360;
            }

            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case RED:
                        return R.drawable.eqb600_watchface_hand_main_h_red;
                    case BLUE:
                        return R.drawable.eqb600_watchface_hand_main_h_blue;
                    case WHITE:
                        return R.drawable.eqb600_watchface_hand_main_h_white;
                    default:
                        return R.drawable.eqb600_watchface_hand_main_h;
                }
            }

            @Override
            public WatchfaceControllerBase.Gage getGage() {
                return Gages.BASETIME;
            }

            // Returns no guide; the ease copy returns null as well.
            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }

            // Lazily built for the same reason as the minute hand: BASETIME_HOUR_FOR_EASE is
            // declared after this object.
            @Override
            public WatchfaceControllerBase.IParts[] getSetAngleParts() {
                if (mAngleParts == null) {
                    mAngleParts = new WatchfaceControllerBase.IParts[]{BASETIME_HOUR_FOR_EASE};
                }
                return mAngleParts;
            }
        };

        /**
         * Animation copy of the hour hand; always the red hour drawable.
         */
        public static final WatchfaceControllerBase.Hand BASETIME_HOUR_FOR_EASE = new WatchfaceControllerBase.Hand() {

            @Override
            public WatchfaceControllerBase.Gage getGage() {
                return Gages.BASETIME;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }

            @Override
            public int getResId() {
                return R.id.image_hand_basetime_hour12_for_animation;
            }

            @Override
            public int getRoundStep() {
                // Read from BASETIME_HOUR, so it follows any change to the 360 there.
                return BASETIME_HOUR.getRoundStep();
            }

            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                return R.drawable.eqb600_watchface_hand_main_h_red;
            }
        };


        /**
         * World time minute hand, first of the three hands the world time motor receives.
         */
        public static final WatchfaceControllerBase.Hand WORLDTIME_MINUTE = new WatchfaceControllerBase.Hand() {
            private WatchfaceControllerBase.IParts[] mAngleParts = null;

            @Override
            public int getResId() {
                return R.id.image_hand_worldtime_minute;
            }

            @Override
            public int getRoundStep() {
                // 60 steps per turn, the base for the world time hour and time zone rounds.
                return 12 * 5;
            }

            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case RED:
                        return R.drawable.eqb600_watchface_hand_worldtime_m_red;
                    case BLUE:
                        return R.drawable.eqb600_watchface_hand_worldtime_m_blue;
                    case WHITE:
                        return R.drawable.eqb600_watchface_hand_worldtime_m_white;
                    default:
                        return R.drawable.eqb600_watchface_hand_worldtime_m;
                }
            }

            @Override
            public WatchfaceControllerBase.Gage getGage() {
                return Gages.WORLDTIME;
            }

            @Override
            public WatchfaceControllerBase.IParts[] getSetAngleParts() {
                if (mAngleParts == null) {
                    // Two copies, blue first and red second, matching FOR_EASE and FOR_EASE2 in
                    // HAND_MAP.
                    mAngleParts = new WatchfaceControllerBase.IParts[]{WORLDTIME_MINUTE_FOR_EASE_BLUE, WORLDTIME_MINUTE_FOR_EASE_RED};
                }
                return mAngleParts;
            }
        };

        /**
         * The blue copy keeps the full color switch, while the red copy below returns its red
         * drawable for any color.
         */
        public static final WatchfaceControllerBase.Hand WORLDTIME_MINUTE_FOR_EASE_BLUE = new WatchfaceControllerBase.Hand() {
            @Override
            public WatchfaceControllerBase.Gage getGage() {
                return Gages.WORLDTIME;
            }

            @Override
            public int getResId() {
                return R.id.image_hand_worldtime_minute_for_animation_blue;
            }

            @Override
            public int getRoundStep() {
                // Read from WORLDTIME_MINUTE, so it always stays at that hand's round.
                return WORLDTIME_MINUTE.getRoundStep();
            }

            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case RED:
                        return R.drawable.eqb600_watchface_hand_worldtime_m_red;
                    case BLUE:
                        return R.drawable.eqb600_watchface_hand_worldtime_m_blue;
                    case WHITE:
                        return R.drawable.eqb600_watchface_hand_worldtime_m_white;
                    default:
                        return R.drawable.eqb600_watchface_hand_worldtime_m;
                }
            }
        };

        /**
         * Red copy of the world time minute hand; always the red drawable.
         */
        public static final WatchfaceControllerBase.Hand WORLDTIME_MINUTE_FOR_EASE_RED = new WatchfaceControllerBase.Hand() {
            @Override
            public WatchfaceControllerBase.Gage getGage() {
                return Gages.WORLDTIME;
            }

            @Override
            public int getResId() {
                return R.id.image_hand_worldtime_minute_for_animation_red;
            }

            @Override
            public int getRoundStep() {
                return WORLDTIME_MINUTE.getRoundStep();
            }

            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                return R.drawable.eqb600_watchface_hand_worldtime_m_red;
            }
        };

        /**
         * World time hour hand, second of the world time motor's hands.
         */
        public static final WatchfaceControllerBase.Hand WORLDTIME_HOUR = new WatchfaceControllerBase.Hand() {
            private WatchfaceControllerBase.IParts[] mAngleParts = null;

            @Override
            public int getResId() {
                return R.id.image_hand_worldtime_hour12;
            }

            @Override
            public int getRoundStep() {
                // 60 * 12 gives 720 steps per turn.
                return WORLDTIME_MINUTE.getRoundStep() * 12;
            }

            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case RED:
                        return R.drawable.eqb600_watchface_hand_worldtime_h_red;
                    case BLUE:
                        return R.drawable.eqb600_watchface_hand_worldtime_h_blue;
                    case WHITE:
                        return R.drawable.eqb600_watchface_hand_worldtime_h_white;
                    default:
                        return R.drawable.eqb600_watchface_hand_worldtime_h;
                }
            }

            @Override
            public WatchfaceControllerBase.Gage getGage() {
                return Gages.WORLDTIME;
            }

            @Override
            public WatchfaceControllerBase.IParts[] getSetAngleParts() {
                if (mAngleParts == null) {
                    // Blue then red, again in the order FOR_EASE, FOR_EASE2.
                    mAngleParts = new WatchfaceControllerBase.IParts[]{WORLDTIME_HOUR_FOR_EASE_BLUE, WORLDTIME_HOUR_FOR_EASE_RED};
                }
                return mAngleParts;
            }
        };


        /**
         * Blue copy with the full color switch. It computes 720 itself instead of asking
         * WORLDTIME_HOUR, so the two must be kept equal by hand.
         */
        public static final WatchfaceControllerBase.Hand WORLDTIME_HOUR_FOR_EASE_BLUE = new WatchfaceControllerBase.Hand() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case RED:
                        return R.drawable.eqb600_watchface_hand_worldtime_h_red;
                    case BLUE:
                        return R.drawable.eqb600_watchface_hand_worldtime_h_blue;
                    case WHITE:
                        return R.drawable.eqb600_watchface_hand_worldtime_h_white;
                    default:
                        return R.drawable.eqb600_watchface_hand_worldtime_h;
                }
            }

            @Override
            public WatchfaceControllerBase.Gage getGage() {
                return Gages.WORLDTIME;
            }

            @Override
            public int getResId() {
                return R.id.image_hand_worldtime_hour12_for_animation_blue;
            }

            @Override
            public int getRoundStep() {
                return WORLDTIME_MINUTE.getRoundStep() * 12;
            }
        };


        /**
         * Red copy of the world time hour hand; always the red drawable and the same 720-step
         * round.
         */
        public static final WatchfaceControllerBase.Hand WORLDTIME_HOUR_FOR_EASE_RED = new WatchfaceControllerBase.Hand() {
            @Override
            public WatchfaceControllerBase.Gage getGage() {
                return Gages.WORLDTIME;
            }

            @Override
            public int getResId() {
                return R.id.image_hand_worldtime_hour12_for_animation_red;
            }

            @Override
            public int getRoundStep() {
                return WORLDTIME_MINUTE.getRoundStep() * 12;
            }

            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                return R.drawable.eqb600_watchface_hand_worldtime_h_red;
            }
        };


        /**
         * Time zone hand, third of the world time motor's hands; on select its view gets a
         * rotation instead of a step.
         */
        public static final WatchfaceControllerBase.Hand WORLDTIME_TIMEZONE = new WatchfaceControllerBase.Hand() {
            private WatchfaceControllerBase.IParts[] mAngleParts = null;

            // Returns false, as both of its ease copies do; the globe and the date wheel return
            // false too.
            @Override
            public boolean isCW() {
                return false;
            }

            @Override
            public int getResId() {
                return R.id.image_hand_worldtime_hour24;
            }

            @Override
            public int getRoundStep() {
                // 60 * 24 gives 1440 steps per turn, twice the world time hour round.
                return WORLDTIME_MINUTE.getRoundStep() * 24;
            }

            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case RED:
                        return R.drawable.eqb600_watchface_hand_timezone_red;
                    case BLUE:
                        return R.drawable.eqb600_watchface_hand_timezone_blue;
                    case WHITE:
                        return R.drawable.eqb600_watchface_hand_timezone_white;
                    default:
                        return R.drawable.eqb600_watchface_hand_timezone;
                }
            }

            // Its gauge is WORLDTIME_TIMEZONE, shared with the globe hand and every copy of both.
            @Override
            public WatchfaceControllerBase.Gage getGage() {
                return Gages.WORLDTIME_TIMEZONE;
            }

            @Override
            public WatchfaceControllerBase.IParts[] getSetAngleParts() {
                if (mAngleParts == null) {
                    mAngleParts = new WatchfaceControllerBase.IParts[]{WORLDTIME_TIMEZONE_FOR_EASE_BLUE, WORLDTIME_TIMEZONE_FOR_EASE_RED};
                }
                return mAngleParts;
            }
        };

        /**
         * Blue copy of the time zone hand, with the full color switch and its own 1440-step
         * expression.
         */
        public static final WatchfaceControllerBase.Hand WORLDTIME_TIMEZONE_FOR_EASE_BLUE = new WatchfaceControllerBase.Hand() {
            @Override
            public boolean isCW() {
                return false;
            }

            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case RED:
                        return R.drawable.eqb600_watchface_hand_timezone_red;
                    case BLUE:
                        return R.drawable.eqb600_watchface_hand_timezone_blue;
                    case WHITE:
                        return R.drawable.eqb600_watchface_hand_timezone_white;
                    default:
                        return R.drawable.eqb600_watchface_hand_timezone;
                }
            }

            @Override
            public WatchfaceControllerBase.Gage getGage() {
                return Gages.WORLDTIME_TIMEZONE;
            }

            @Override
            public int getResId() {
                return R.id.image_hand_worldtime_hour24_for_animation_blue;
            }

            @Override
            public int getRoundStep() {
                return WORLDTIME_MINUTE.getRoundStep() * 24;
            }
        };

        /**
         * Red copy of the time zone hand; always the red drawable.
         */
        public static final WatchfaceControllerBase.Hand WORLDTIME_TIMEZONE_FOR_EASE_RED = new WatchfaceControllerBase.Hand() {
            @Override
            public boolean isCW() {
                return false;
            }

            @Override
            public WatchfaceControllerBase.Gage getGage() {
                return Gages.WORLDTIME_TIMEZONE;
            }

            @Override
            public int getResId() {
                return R.id.image_hand_worldtime_hour24_for_animation_red;
            }

            @Override
            public int getRoundStep() {
                return WORLDTIME_MINUTE.getRoundStep() * 24;
            }

            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                return R.drawable.eqb600_watchface_hand_timezone_red;
            }
        };


        /**
         * Globe hand driven by the UTC motor, using time zone text drawables and a 360-step round.
         */
        public static final WatchfaceControllerBase.Hand GLOBE = new WatchfaceControllerBase.Hand() {
            private WatchfaceControllerBase.IParts[] mAngleParts = null;

            @Override
            public boolean isCW() {
                return false;
            }

            @Override
            public int getResId() {
                return R.id.image_hand_utc;
            }

            @Override
            public int getRoundStep() {
                // A fixed 360, which is why SELECT_HAND_GLOBE at 200 stays within one turn.
                return 360;
            }

            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case RED:
                        return R.drawable.eqb600_guide_timezone_txt_red;
                    case BLUE:
                        return R.drawable.eqb600_guide_timezone_txt_blue;
                    case WHITE:
                        return R.drawable.eqb600_guide_timezone_txt_white;
                    default:
                        return R.drawable.eqb600_guide_timezone_txt;
                }
            }

            @Override
            public WatchfaceControllerBase.Gage getGage() {
                return Gages.WORLDTIME_TIMEZONE;
            }

            @Override
            public WatchfaceControllerBase.IParts[] getSetAngleParts() {
                if (mAngleParts == null) {
                    // Blue then red, matching UTC_FOR_EASE and UTC_FOR_EASE2 in HAND_MAP.
                    mAngleParts = new WatchfaceControllerBase.IParts[]{GLOBE_FOR_EASE_BLUE, GLOBE_FOR_EASE_RED};
                }
                return mAngleParts;
            }
        };

        /**
         * Blue copy of the globe with the full color switch and the globe's round.
         */
        public static final WatchfaceControllerBase.Hand GLOBE_FOR_EASE_BLUE = new WatchfaceControllerBase.Hand() {
            @Override
            public boolean isCW() {
                return false;
            }

            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case RED:
                        return R.drawable.eqb600_guide_timezone_txt_red;
                    case BLUE:
                        return R.drawable.eqb600_guide_timezone_txt_blue;
                    case WHITE:
                        return R.drawable.eqb600_guide_timezone_txt_white;
                    default:
                        return R.drawable.eqb600_guide_timezone_txt;
                }
            }

            @Override
            public WatchfaceControllerBase.Gage getGage() {
                return Gages.WORLDTIME_TIMEZONE;
            }

            @Override
            public int getResId() {
                return R.id.image_hand_utc_for_animation_blue;
            }

            @Override
            public int getRoundStep() {
                return GLOBE.getRoundStep();
            }
        };

        /**
         * Red copy of the globe; always the red text drawable.
         */
        public static final WatchfaceControllerBase.Hand GLOBE_FOR_EASE_RED = new WatchfaceControllerBase.Hand() {
            @Override
            public boolean isCW() {
                return false;
            }

            @Override
            public WatchfaceControllerBase.Gage getGage() {
                return Gages.WORLDTIME_TIMEZONE;
            }

            @Override
            public int getResId() {
                return R.id.image_hand_utc_for_animation_red;
            }

            @Override
            public int getRoundStep() {
                return GLOBE.getRoundStep();
            }

            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                return R.drawable.eqb600_guide_timezone_txt_red;
            }
        };

        /**
         * Function hand on a 360-step round. Its round also sets the date wheel's round, one move
         * and animation step.
         */
        public static final WatchfaceControllerBase.Hand FUNCTION = new WatchfaceControllerBase.Hand() {
            private WatchfaceControllerBase.IParts[] mAngleParts = null;

            @Override
            public int getResId() {
                return R.id.image_hand_function;
            }

            @Override
            public int getRoundStep() {
                return 360;
            }

            // Overridden here and passed on by FUNCTION_FOR_EASE; DATEWHEEL overrides it with its
            // own value, and no other hand here does.
            @Override
            public int getZeroAngleStep() {
                return 136;
            }

            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case RED:
                        return R.drawable.eqb600_watchface_hand_day_red;
                    case BLUE:
                        return R.drawable.eqb600_watchface_hand_day_blue;
                    case WHITE:
                        return R.drawable.eqb600_watchface_hand_day_white;
                    default:
                        return R.drawable.eqb600_watchface_hand_day;
                }
            }

            @Override
            public WatchfaceControllerBase.Gage getGage() {
                return Gages.FUNCTION_WDAY;
            }

            @Override
            public WatchfaceControllerBase.IParts[] getSetAngleParts() {
                if (mAngleParts == null) {
                    // A single ease copy, mapped from FUNCTION_FOR_EASE.
                    mAngleParts = new WatchfaceControllerBase.IParts[]{FUNCTION_FOR_EASE};
                }
                return mAngleParts;
            }
        };

        /**
         * Ease copy of the function hand that keeps the full color switch rather than fixing one
         * color.
         */
        public static final WatchfaceControllerBase.Hand FUNCTION_FOR_EASE = new WatchfaceControllerBase.Hand() {
            @Override
            public WatchfaceControllerBase.Gage getGage() {
                return Gages.FUNCTION_WDAY;
            }

            @Override
            public int getResId() {
                return R.id.image_hand_function_for_animation;
            }

            @Override
            public int getRoundStep() {
                return FUNCTION.getRoundStep();
            }

            @Override
            public int getZeroAngleStep() {
                // Read from FUNCTION so both stay at 136 together.
                return FUNCTION.getZeroAngleStep();
            }

            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case RED:
                        return R.drawable.eqb600_watchface_hand_day_red;
                    case BLUE:
                        return R.drawable.eqb600_watchface_hand_day_blue;
                    case WHITE:
                        return R.drawable.eqb600_watchface_hand_day_white;
                    default:
                        return R.drawable.eqb600_watchface_hand_day;
                }
            }
        };


        /**
         * Date wheel hand driven by the date wheel motor; it is the one hand here with no gauge
         * and no ease copy.
         */
        public static final WatchfaceControllerBase.Hand DATEWHEEL = new WatchfaceControllerBase.Hand() {
            @Override
            public WatchfaceControllerBase.Gage getGage() {
                // Returns null, unlike every other hand here, so callers of getGage must handle a
                // missing gauge for this hand.
                return null;
            }

            @Override
            public boolean isCW() {
                return false;
            }

            @Override
            public int getResId() {
                return R.id.image_hand_datewheel;
            }

            @Override
            public int getRoundStep() {
                // 360 * 12 * 31 gives 133920 steps per turn. The value derives from FUNCTION, so
                // changing the function round rescales the date wheel too.
                return FUNCTION.getRoundStep() * 12 * 31;
            }

            @Override
            public int getZeroAngleStep() {
                // The function motor's getStandardPositionStep returns this same value.
                return 2160;
            }

            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case RED:
                        return R.drawable.eqb600_watchface_hand_datewheel_red;
                    case BLUE:
                        return R.drawable.eqb600_watchface_hand_datewheel_blue;
                    case WHITE:
                        return R.drawable.eqb600_watchface_hand_datewheel_white;
                    default:
                        return R.drawable.eqb600_watchface_hand_datewheel;
                }
            }
        };
    }

    /**
     * Gauges carry only a view id, drawables and a guide. Every gauge here except BASETIME
     * overrides getGuide to return null.
     */
    private static final class Gages {
        public static final WatchfaceControllerBase.Gage BASETIME = new WatchfaceControllerBase.Gage() {
            @Override
            public int getResId() {
                return R.id.image_gage_basetime;
            }

            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                // Any PartsColor other than RED, BLUE and WHITE gets the plain drawable.
                switch (color) {
                    case RED:
                        return R.drawable.eqb600_watchface_gage_hour_minute_red;
                    case BLUE:
                        return R.drawable.eqb600_watchface_gage_hour_minute_blue;
                    case WHITE:
                        return R.drawable.eqb600_watchface_gage_hour_minute_white;
                    default:
                        return R.drawable.eqb600_watchface_gage_hour_minute;
                }
            }
        };


        /**
         * Gauge for the base time 24-hour type. Its drawables follow their own naming, and the
         * default branch falls to a gray drawable.
         */
        public static final WatchfaceControllerBase.Gage HOUR24 = new WatchfaceControllerBase.Gage() {

            @Override
            public int getResId() {
                return R.id.image_gage_24h;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }

            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {

                switch (color) {
                    case RED:
                        return R.drawable.eqb_guide_24h_txt_red;
                    case BLUE:
                        return R.drawable.eqb_guide_24h_txt_blu;
                    case WHITE:
                        return R.drawable.eqb_guide_24h_txt_whi;
                    default:
                        return R.drawable.eqb_guide_24h_txt_gray;

                }
            }
        };

        /**
         * World time gauge named by the world time minute and hour hands and both sets of their
         * ease copies.
         */
        public static final WatchfaceControllerBase.Gage WORLDTIME = new WatchfaceControllerBase.Gage() {
            @Override
            public int getResId() {
                return R.id.image_gage_worldtime;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }

            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case RED:
                        return R.drawable.eqb600_guide_wt_txt_red;
                    case BLUE:
                        return R.drawable.eqb600_guide_wt_txt_blue;
                    case WHITE:
                        return R.drawable.eqb600_guide_wt_txt_white;
                    default:
                        return R.drawable.eqb600_guide_wt_txt;
                }
            }
        };



        /**
         * Blue gauge copy mapped from WORLDTIME_FOR_EASE; it keeps the full color switch.
         */
        public static final WatchfaceControllerBase.Gage WORLDTIME_FOR_EASE_BLUE = new WatchfaceControllerBase.Gage() {

            @Override
            public int getResId() {
                return R.id.image_gage_worldtime_for_animation_blue;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }

            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case RED:
                        return R.drawable.eqb600_guide_wt_txt_red;
                    case BLUE:
                        return R.drawable.eqb600_guide_wt_txt_blue;
                    case WHITE:
                        return R.drawable.eqb600_guide_wt_txt_white;
                    default:
                        return R.drawable.eqb600_guide_wt_txt;
                }
            }
        };


        /**
         * Red gauge copy mapped from WORLDTIME_FOR_EASE2; always the red drawable.
         */
        public static final WatchfaceControllerBase.Gage WORLDTIME_FOR_EASE_RED = new WatchfaceControllerBase.Gage() {

            @Override
            public int getResId() {
                return R.id.image_gage_worldtime_for_animation_red;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }

            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                return R.drawable.eqb600_guide_wt_txt_red;
            }
        };



        /**
         * Gauge named by the time zone hand, the globe and all their copies.
         */
        public static final WatchfaceControllerBase.Gage WORLDTIME_TIMEZONE = new WatchfaceControllerBase.Gage() {

            @Override
            public int getResId() {
                return R.id.image_gage_worldtime_timezone;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }

            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case RED:
                        return R.drawable.eqb600_guide_timezone_top_red;
                    case BLUE:
                        return R.drawable.eqb600_guide_timezone_top_blue;
                    case WHITE:
                        return R.drawable.eqb600_guide_timezone_top_white;
                    default:
                        return R.drawable.eqb600_guide_timezone_top;
                }
            }
        };


        /**
         * Blue copy for WORLDTIME_HOUR24_FOR_EASE, with the full color switch.
         */
        public static final WatchfaceControllerBase.Gage WORLDTIME_TIMEZONE_FOR_EASE_BLUE = new WatchfaceControllerBase.Gage() {

            @Override
            public int getResId() {
                return R.id.image_gage_worldtime_timezone_for_animation_blue;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }

            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case RED:
                        return R.drawable.eqb600_guide_timezone_top_red;
                    case BLUE:
                        return R.drawable.eqb600_guide_timezone_top_blue;
                    case WHITE:
                        return R.drawable.eqb600_guide_timezone_top_white;
                    default:
                        return R.drawable.eqb600_guide_timezone_top;
                }
            }
        };


        /**
         * Red copy for WORLDTIME_HOUR24_FOR_EASE2; always the red drawable.
         */
        public static final WatchfaceControllerBase.Gage WORLDTIME_TIMEZONE_FOR_EASE_RED = new WatchfaceControllerBase.Gage() {

            @Override
            public int getResId() {
                return R.id.image_gage_worldtime_timezone_for_animation_red;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }

            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                return R.drawable.eqb600_guide_timezone_top_red;
            }
        };


        /**
         * Weekday gauge named by the function hand and its ease copy.
         */
        public static final WatchfaceControllerBase.Gage FUNCTION_WDAY = new WatchfaceControllerBase.Gage() {

            @Override
            public int getResId() {
                return R.id.image_gage_wday;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }

            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case RED:
                        return R.drawable.eqb600_guide_day_txt_red;
                    case BLUE:
                        return R.drawable.eqb600_guide_day_txt_blue;
                    case WHITE:
                        return R.drawable.eqb600_guide_day_txt_white;
                    default:
                        return R.drawable.eqb600_guide_day_txt;
                }
            }
        };

        /**
         * Copy for FUNCTION_WDAY_FOR_EASE with its own view id and the same drawables as
         * FUNCTION_WDAY for each color.
         */
        public static final WatchfaceControllerBase.Gage FUNCTION_WDAY_FOR_EASE = new WatchfaceControllerBase.Gage() {

            @Override
            public int getResId() {
                return R.id.image_gage_wday_for_animation;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }

            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case RED:
                        return R.drawable.eqb600_guide_day_txt_red;
                    case BLUE:
                        return R.drawable.eqb600_guide_day_txt_blue;
                    case WHITE:
                        return R.drawable.eqb600_guide_day_txt_white;
                    default:
                        return R.drawable.eqb600_guide_day_txt;
                }
            }
        };
    }
}
