/*
 * Supplies the EQB-700 definitions that the watch face controller uses: descriptors for each hand
 * and gage, and the six motors that move the hands. The nested Hands and Gages classes hold fixed
 * singletons that pair a view id with drawables for each PartsColor. The static HAND_MAP and
 * GAGE_MAP let getHand and getGage turn the controller's generic HandType and GageType keys into
 * those singletons. Each hand also points to its gage and to the copies moved with it during
 * animation. The constructor only stores the controller; loadMotors must run before the motor
 * getters return anything other than null.
 */
package com.dradania.watchplus.watchface;

import com.dradania.gshockplus.application.WatchInfo;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.watchplus.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * EQB-700固有の定義を管理します。
 */
public class WatchfaceEQB700 extends WatchfaceController.Watchface {

    /**
     * Keyed by the controller's generic hand types and filled once in the static block below.
     * Several ease types map to a blue or red copy of the same hand, so one HandType value reaches
     * exactly one descriptor.
     */
    private static final Map<WatchfaceController.HandType, WatchfaceControllerBase.Hand> HAND_MAP = new HashMap<>();
    /**
     * Final but assigned inside the static block rather than at its declaration, so Java requires
     * that block to assign it exactly once before the class is usable.
     */
    private static final Map<WatchfaceController.GageType, WatchfaceControllerBase.Gage> GAGE_MAP;

    static {
        // Reading a Hands constant here first initialises the Hands class, so every value put into
        // the map is an already-built descriptor and never null.
        HAND_MAP.put(WatchfaceController.HandType.BASETIME_SECOND, Hands.BASETIME_SECOND);
        HAND_MAP.put(WatchfaceController.HandType.BASETIME_SECOND_FOR_EASE, Hands.BASETIME_SECOND_FOR_EASE);
        HAND_MAP.put(WatchfaceController.HandType.BASETIME_MINUTE, Hands.BASETIME_MINUTE);
        HAND_MAP.put(WatchfaceController.HandType.BASETIME_MINUTE_FOR_EASE, Hands.BASETIME_MINUTE_FOR_EASE);
        HAND_MAP.put(WatchfaceController.HandType.BASETIME_HOUR12, Hands.BASETIME_HOUR);
        HAND_MAP.put(WatchfaceController.HandType.BASETIME_HOUR12_FOR_EASE, Hands.BASETIME_HOUR_FOR_EASE);
        HAND_MAP.put(WatchfaceController.HandType.WORLDTIME_MINUTE, Hands.WORLDTIME_MINUTE);
        // For world time, the plain _FOR_EASE type maps to the blue copy and _FOR_EASE2 maps to
        // the red copy. The hour12 and hour24 entries below follow the same pattern.
        HAND_MAP.put(WatchfaceController.HandType.WORLDTIME_MINUTE_FOR_EASE, Hands.WORLDTIME_MINUTE_FOR_EASE_BLUE);
        HAND_MAP.put(WatchfaceController.HandType.WORLDTIME_MINUTE_FOR_EASE2, Hands.WORLDTIME_MINUTE_FOR_EASE_RED);
        HAND_MAP.put(WatchfaceController.HandType.WORLDTIME_HOUR12, Hands.WORLDTIME_HOUR);
        HAND_MAP.put(WatchfaceController.HandType.WORLDTIME_HOUR12_FOR_EASE, Hands.WORLDTIME_HOUR_FOR_EASE_BLUE);
        HAND_MAP.put(WatchfaceController.HandType.WORLDTIME_HOUR12_FOR_EASE2, Hands.WORLDTIME_HOUR_FOR_EASE_RED);
        HAND_MAP.put(WatchfaceController.HandType.WORLDTIME_HOUR24, Hands.WORLDTIME_HOUR24);
        HAND_MAP.put(WatchfaceController.HandType.WORLDTIME_HOUR24_FOR_EASE, Hands.WORLDTIME_HOUR24_FOR_EASE_BLUE);
        HAND_MAP.put(WatchfaceController.HandType.WORLDTIME_HOUR24_FOR_EASE2, Hands.WORLDTIME_HOUR24_FOR_EASE_RED);
        // The generic FUNCTION slots are filled with this model's battery hand (first slot) and
        // weekday hand (second slot). getFunctionMotors lists their motors in that same order.
        HAND_MAP.put(WatchfaceController.HandType.FUNCTION, Hands.FUNCTION_BATTERY);
        HAND_MAP.put(WatchfaceController.HandType.FUNCTION_FOR_EASE, Hands.FUNCTION_BATTERY_FOR_EASE);
        HAND_MAP.put(WatchfaceController.HandType.FUNCTION_SECOND, Hands.FUNCTION_WDAY);
        HAND_MAP.put(WatchfaceController.HandType.FUNCTION_SECOND_FOR_EASE, Hands.FUNCTION_WDAY_FOR_EASE);
        HAND_MAP.put(WatchfaceController.HandType.DATEWHEEL, Hands.DATEWHEEL);

        // Assigned here instead of at the declaration; the puts that follow must stay after this
        // line or they would hit a null map.
        GAGE_MAP = new HashMap<>();
        GAGE_MAP.put(WatchfaceController.GageType.BASETIME, Gages.BASETIME);
        // The controller's BASETIME_HOUR24 gage type is served by the HOUR24 gage, whose drawables
        // use a different naming set from the other gages.
        GAGE_MAP.put(WatchfaceController.GageType.BASETIME_HOUR24, Gages.HOUR24);
        GAGE_MAP.put(WatchfaceController.GageType.WORLDTIME, Gages.WORLDTIME);
        GAGE_MAP.put(WatchfaceController.GageType.WORLDTIME_FOR_EASE, Gages.WORLDTIME_FOR_EASE_BLUE);
        GAGE_MAP.put(WatchfaceController.GageType.WORLDTIME_FOR_EASE2, Gages.WORLDTIME_FOR_EASE_RED);
        GAGE_MAP.put(WatchfaceController.GageType.FUNCTION_BATTERY, Gages.FUNCTION_BATTERY);
        GAGE_MAP.put(WatchfaceController.GageType.FUNCTION_BATTERY_FOR_EASE, Gages.FUNCTION_BATTERY_FOR_EASE);
        GAGE_MAP.put(WatchfaceController.GageType.FUNCTION_WDAY, Gages.FUNCTION_WDAY);
        GAGE_MAP.put(WatchfaceController.GageType.FUNCTION_WDAY_FOR_EASE, Gages.FUNCTION_WDAY_FOR_EASE);
        // The Bluetooth gages have no hand that links to them, so this map is the way the
        // controller reaches them.
        GAGE_MAP.put(WatchfaceController.GageType.BT_CONNECTED, Gages.FUNCTION_BT_CONNECTED);
        GAGE_MAP.put(WatchfaceController.GageType.BT_CONNECTED_FOR_EASE, Gages.FUNCTION_BT_CONNECTED_FOR_EASE);
        GAGE_MAP.put(WatchfaceController.GageType.BT_READY, Gages.FUNCTION_BT_READY);
        GAGE_MAP.put(WatchfaceController.GageType.BT_READY_FOR_EASE, Gages.FUNCTION_BT_READY_FOR_EASE);
    }

    /**
     * Only keeps the controller. The motor fields stay null until loadMotors builds them, because
     * every motor factory needs this controller.
     */
    public WatchfaceEQB700(WatchfaceController controller) {
        mController = controller;
    }

    @Override
    public GshockplusUtil.DeviceType getDeviceType() {
        // Identifies which device model these definitions belong to.
        return GshockplusUtil.DeviceType.CASIO_EQB_700;
    }

    @Override
    public void loadMotors() {
        mSecondMinuteMotor = newSecondMinuteMotor(mController);         // 0
        mHourMotor = newHourMotor(mController);                         // 2
        mWorldTimeMotor = newWorldTimeMotor(mController);               // 3
        mDatewheelMotor = newDatewheelMotor(mController);               // 5
        mFunctionBatteryMotor = newFunctionBatteryMotor(mController);   // 4
        mFunctionWdayMotor = newFunctionWdayMotor(mController);         // 6

        // set step
        mSecondMinuteMotor.setStep(0);
        // Starting steps are set only after all motors exist, and each uses the motor's own step
        // API. Most motors start at step 0.
        mHourMotor.setStep(0);
        mWorldTimeMotor.setStep(0);
        // The datewheel is positioned by date (day 1) rather than by a raw step, the same call its
        // setSelectHandStep makes.
        mDatewheelMotor.setStepFromDate(1);
        mFunctionBatteryMotor.setStep(0);
        mFunctionWdayMotor.setStep(0);
    }

    @Override
    public WatchfaceControllerBase.Hand getHand(WatchfaceController.HandType handType) {
        // HashMap.get returns null for any HandType not put in the static block, including null.
        // Callers must handle a missing hand.
        return HAND_MAP.get(handType);
    }

    @Override
    public WatchfaceControllerBase.Gage getGage(WatchfaceController.GageType gageType) {
        // Same lookup rule as getHand: an unmapped or null GageType yields null.
        return GAGE_MAP.get(gageType);
    }

    @Override
    public List<WatchfaceController.HomeTimeMotor> getHomeTimeMotors() {
        // Builds a new list on each call, with the second/minute motor first and the hour motor
        // second. Before loadMotors the list holds two nulls, since ArrayList accepts null
        // elements.
        List<WatchfaceController.HomeTimeMotor> motors = new ArrayList<>();
        motors.add(mSecondMinuteMotor);
        motors.add(mHourMotor);
        return motors;
    }

    @Override
    public WatchfaceController.WorldTimeMotor getWorldTimeMotor() {
        // Returns the field directly, so it is null until loadMotors has run.
        return mWorldTimeMotor;
    }

    @Override
    public WatchfaceController.DatewheelMotor getDatewheelMotor() {
        // Null until loadMotors has run, like the other motor getters.
        return mDatewheelMotor;
    }

    @Override
    public List<WatchfaceController.FunctionMotor> getFunctionMotors() {
        // Battery motor first, weekday motor second, matching the FUNCTION and FUNCTION_SECOND
        // order in HAND_MAP. A new list is built on each call.
        List<WatchfaceController.FunctionMotor> motors = new ArrayList<>();
        motors.add(mFunctionBatteryMotor);
        motors.add(mFunctionWdayMotor);
        return motors;
    }

    /**
     * One motor drives both the home-time second hand and minute hand; the hour hand has its own
     * motor.
     */
    private WatchfaceController.HomeTimeMotor newSecondMinuteMotor(final WatchfaceController watchfaceController) {
        return new WatchfaceController.HomeTimeMotor(watchfaceController, Hands.BASETIME_SECOND, Hands.BASETIME_MINUTE) {
            @Override
            public void setSelectHandStep() {
                // Passes the fixed select-hand time (hour 10, minute 8, second 34) from the class
                // constants as hour, minute and second, in that order.
                this.setStepFromTime(SELECT_HAND_HOUR, SELECT_HAND_MINUTE, SELECT_HAND_SECOND);
            }

            @Override
            public int getAnimationStep(WatchfaceControllerBase.MotorAnimationLevel motorAnimationLevel) {
                // LEVEL1 returns 1. Every other animation level falls to the default, which
                // returns 6.
                switch (motorAnimationLevel) {
                    case LEVEL1:
                        return 1;
                    default:
                        return 6;
                }
            }

            @Override
            public int getAnimationFrameDuration(WatchfaceControllerBase.MotorAnimationLevel motorAnimationLevel) {
                // LEVEL1 frames last 66 and all other levels 33, so the finer step also gets the
                // longer frame.
                switch (motorAnimationLevel) {
                    case LEVEL1:
                        return 66;
                    default:
                        return 33;
                }
            }

            @Override
            public int getMotorNum() {
                // Motor number 0, as noted in loadMotors.
                return 0;
            }
        };
    }

    private WatchfaceController.HomeTimeMotor newHourMotor(final WatchfaceController watchfaceController) {
        // Moves only the home-time hour hand, which has a round step of 360.
        return new WatchfaceController.HomeTimeMotor(watchfaceController, Hands.BASETIME_HOUR) {
            @Override
            public void setSelectHandStep() {
                // Uses the same select-hand time as the second/minute motor, so both home-time
                // motors point at one shared time.
                this.setStepFromTime(SELECT_HAND_HOUR, SELECT_HAND_MINUTE, SELECT_HAND_SECOND);
            }

            @Override
            public int getAnimationStep(WatchfaceControllerBase.MotorAnimationLevel motorAnimationLevel) {
                switch (motorAnimationLevel) {
                    case LEVEL1:
                        return 1;
                    default:
                        // The default animation step here is 3, half the 6 used by the other hand
                        // motors, while the frame durations match theirs.
                        return 3;
                }
            }

            @Override
            public int getAnimationFrameDuration(WatchfaceControllerBase.MotorAnimationLevel motorAnimationLevel) {
                switch (motorAnimationLevel) {
                    case LEVEL1:
                        return 66;
                    default:
                        return 33;
                }
            }

            @Override
            public int getMotorNum() {
                // Motor number 2.
                return 2;
            }
        };
    }

    private WatchfaceController.WorldTimeMotor newWorldTimeMotor(final WatchfaceController watchfaceController) {
        // A single motor carries all three world-time hands: minute (round step 60), 12-hour (720)
        // and 24-hour (1440).
        return new WatchfaceController.WorldTimeMotor(watchfaceController, Hands.WORLDTIME_MINUTE, Hands.WORLDTIME_HOUR, Hands.WORLDTIME_HOUR24) {
            @Override
            public void setSelectHandStep() {
                // Uses its own select-hand time, 19:52:00, from the SELECT_HAND_WT constants, not
                // the home-time one.
                this.setStepFromTime(SELECT_HAND_WT_HOUR, SELECT_HAND_WT_MINUTE, SELECT_HAND_WT_SECOND);
            }

            @Override
            public int getAnimationStep(WatchfaceControllerBase.MotorAnimationLevel motorAnimationLevel) {
                switch (motorAnimationLevel) {
                    case LEVEL1:
                        return 1;
                    default:
                        return 6;
                }
            }

            @Override
            public int getAnimationFrameDuration(WatchfaceControllerBase.MotorAnimationLevel motorAnimationLevel) {
                switch (motorAnimationLevel) {
                    case LEVEL1:
                        return 66;
                    default:
                        return 33;
                }
            }

            @Override
            public int getMotorNum() {
                // Motor number 3.
                return 3;
            }
        };
    }

    private WatchfaceController.DatewheelMotor newDatewheelMotor(final WatchfaceController watchfaceController) {
        // Unlike the other motors, it gets no Hand in its constructor call, and its size values
        // come from other descriptors instead of its own.
        return new WatchfaceController.DatewheelMotor(watchfaceController) {
            @Override
            public int getOneMoveStep() {
                // Borrows the battery hand's round step, 360, as the size of one datewheel move.
                // Changing FUNCTION_BATTERY.getRoundStep changes this and DATEWHEEL's round step
                // as well.
                return Hands.FUNCTION_BATTERY.getRoundStep();
            }

            @Override
            public void setSelectHandStep() {
                // Selecting the hand returns the wheel to date 1, the same position loadMotors
                // sets at start.
                this.setStepFromDate(1);
            }

            @Override
            public int getAnimationStep(WatchfaceControllerBase.MotorAnimationLevel motorAnimationLevel) {
                // Ignores the animation level and always returns 360, the same borrowed value as
                // getOneMoveStep.
                return Hands.FUNCTION_BATTERY.getRoundStep();
            }

            @Override
            public int getAnimationFrameDuration(WatchfaceControllerBase.MotorAnimationLevel motorAnimationLevel) {
                // A fixed 83 for every animation level, unlike the level-dependent durations of
                // the other motors.
                return 83;
            }

            @Override
            public int getMotorNum() {
                // Motor number 5.
                return 5;
            }
        };
    }

    private WatchfaceController.FunctionMotor newFunctionBatteryMotor(final WatchfaceController watchfaceController) {
        // Drives the battery hand and maps WatchInfo battery levels to fixed negative steps.
        return new WatchfaceController.FunctionMotor(watchfaceController, Hands.FUNCTION_BATTERY) {
            @Override
            public int getStandardPositionStep(Calendar calendar) {
                // Ignores the calendar argument and always returns DATEWHEEL's zero-angle step,
                // 2160.
                return Hands.DATEWHEEL.getZeroAngleStep();
            }

            @Override
            public void setSelectHandStep() {
                // The select position is -50, the same step value as battery LEVEL3.
                this.setStep(SELECT_HAND_FUNCTION_BATTERY);
            }

            @Override
            public void setStepFromBattery(WatchInfo.BatteryLevel batteryLevel) {
                // Each level is 25 steps below the previous one: 0, -25, -50, -75, -100, then -125
                // and -150 for the two charging states. A level with no case calls no setStep, so
                // the motor keeps its position. A null level throws NullPointerException because
                // Java switches on enums dereference the value.
                switch (batteryLevel) {
                    case LEVEL1:
                        setStep(BATTERY_LEVEL1_STEP);
                        break;
                    case LEVEL2:
                        setStep(BATTERY_LEVEL2_STEP);
                        break;
                    case LEVEL3:
                        setStep(BATTERY_LEVEL3_STEP);
                        break;
                    case LEVEL4:
                        setStep(BATTERY_LEVEL4_STEP);
                        break;
                    case LEVEL5:
                        setStep(BATTERY_LEVEL5_STEP);
                        break;
                    case LEVEL5_CHARGE_TRY:/* 充電中充電計が5部に回っていない表示 */
                        setStep(BATTERY_LEVEL5_1_STEP);
                        break;
                    case LEVEL5_CHARGE_NOW:/* 充電中充電計が5部に回った表示 */
                        setStep(BATTERY_LEVEL5_2_STEP);
                        break;
                }
            }

            @Override
            public int getAnimationStep(WatchfaceControllerBase.MotorAnimationLevel motorAnimationLevel) {
                switch (motorAnimationLevel) {
                    case LEVEL1:
                        return 1;
                    default:
                        return 6;
                }
            }

            @Override
            public int getAnimationFrameDuration(WatchfaceControllerBase.MotorAnimationLevel motorAnimationLevel) {
                switch (motorAnimationLevel) {
                    case LEVEL1:
                        return 66;
                    default:
                        return 33;
                }
            }

            @Override
            public int getMotorNum() {
                // Motor number 4.
                return 4;
            }
        };
    }

    private WatchfaceController.FunctionMotor newFunctionWdayMotor(final WatchfaceController watchfaceController) {
        // Drives the weekday hand and turns Calendar.DAY_OF_WEEK values into steps measured from
        // SUNDAY_STEP.
        return new WatchfaceController.FunctionMotor(watchfaceController, Hands.FUNCTION_WDAY) {
            @Override
            public void setSelectHandStep() {
                // The select position is step 77, which is none of the weekday steps computed
                // below.
                this.setStep(SELECT_HAND_FUNCTION_WDAY);
            }

            /**
             * 曜日ステップからモータを移動させる。
             * @param dayOfWeek Calendar.DAY_OF_WEEK
             */
            @Override
            public void setStepFromDateOfWeek(int dayOfWeek) {
                // Declared final without an initialiser. Every branch, including default, must
                // assign it exactly once, or the code does not compile.
                final int step;
                switch (dayOfWeek) {
                    // Example: Monday gives 29 + 18 = 47 and Tuesday 29 + 33 = 62. From Monday
                    // onward, each day is 15 steps further than the previous one, up to Saturday
                    // at 29 + 93 = 122.
                    case Calendar.MONDAY:
                        step = SUNDAY_STEP + TO_MONDAY_STEP;
                        break;
                    case Calendar.TUESDAY:
                        step = SUNDAY_STEP + TO_TUESDAY_STEP;
                        break;
                    case Calendar.WEDNESDAY:
                        step = SUNDAY_STEP + TO_WEDNESDAY_STEP;
                        break;
                    case Calendar.THURSDAY:
                        step = SUNDAY_STEP + TO_THURSDAY_STEP;
                        break;
                    case Calendar.FRIDAY:
                        step = SUNDAY_STEP + TO_FRIDAY_STEP;
                        break;
                    case Calendar.SATURDAY:
                        step = SUNDAY_STEP + TO_SATURDAY_STEP;
                        break;
                    // Covers Calendar.SUNDAY and also any value outside 1..7 (for example 0 or 8),
                    // which all land on Sunday's step, 29.
                    default:
                        step = SUNDAY_STEP;
                        break;
                }

                setStep(step);
            }

            @Override
            public boolean isSetDatewheel() {
                // This motor reports false here. The battery motor does not override this method
                // and keeps the inherited answer.
                return false;
            }

            @Override
            public int getAnimationStep(WatchfaceControllerBase.MotorAnimationLevel motorAnimationLevel) {
                switch (motorAnimationLevel) {
                    case LEVEL1:
                        return 1;
                    default:
                        return 6;
                }
            }

            @Override
            public int getAnimationFrameDuration(WatchfaceControllerBase.MotorAnimationLevel motorAnimationLevel) {
                switch (motorAnimationLevel) {
                    case LEVEL1:
                        return 66;
                    default:
                        return 33;
                }
            }

            @Override
            public int getMotorNum() {
                // Motor number 6.
                return 6;
            }
        };
    }

    /**
     * 各針の定義。
     */
    private static final class Hands {
        /**
         * ホームタイム秒針
         */
        public static final WatchfaceControllerBase.Hand BASETIME_SECOND = new WatchfaceControllerBase.Hand() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor partsColor) {
                // The switch has no default: any PartsColor other than BLUE, RED or WHITE falls
                // out to the plain drawable after it. A null colour throws NullPointerException.
                switch (partsColor) {
                    case BLUE:
                        return R.drawable.eqb700_watchface_hand_main_s_blue;
                    case RED:
                        return R.drawable.eqb700_watchface_hand_main_s_red;
                    case WHITE:
                        return R.drawable.eqb700_watchface_hand_main_s_white;
                }
                return R.drawable.eqb700_watchface_hand_main_s;
            }

            @Override
            public WatchfaceControllerBase.Gage getGage() {
                // Every home-time hand and its ease copy returns the same BASETIME gage.
                return Gages.BASETIME;
            }

            @Override
            public int getRoundStep() {
                // 60 steps per turn. The minute hands derive their round step from this value.
                return 60;
            }

            @Override
            public int getResId() {
                return R.id.image_hand_basetime_second;
            }
        };

        public static final WatchfaceControllerBase.Hand BASETIME_SECOND_FOR_EASE = new WatchfaceControllerBase.Hand() {
            @Override
            public WatchfaceControllerBase.Gage getGage() {
                return Gages.BASETIME;
            }

            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor partsColor) {
                // The ease copy always uses the red drawable, whatever colour is requested.
                return R.drawable.eqb700_watchface_hand_main_s_red;
            }

            @Override
            public int getResId() {
                // A separate view id lets this copy be drawn alongside the regular second hand
                // while it animates.
                return R.id.image_hand_basetime_second_for_animation;
            }

            @Override
            public int getRoundStep() {
                return 60;
            }
        };

        /**
         * ホームタイム分針
         */
        public static final WatchfaceControllerBase.Hand BASETIME_MINUTE = new WatchfaceControllerBase.Hand() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                    case BLUE:
                        return R.drawable.eqb700_watchface_hand_main_m_blue;
                    case RED:
                        return R.drawable.eqb700_watchface_hand_main_m_red;
                    case WHITE:
                        return R.drawable.eqb700_watchface_hand_main_m_white;
                }
                return R.drawable.eqb700_watchface_hand_main_m;
            }

            @Override
            public WatchfaceControllerBase.Gage getGage() {
                return Gages.BASETIME;
            }

            @Override
            public int getRoundStep() {
                // 60 × 60 = 3600 steps per turn, derived from the second hand. Changing
                // BASETIME_SECOND.getRoundStep also changes this value and the one in
                // BASETIME_MINUTE_FOR_EASE.
                return Hands.BASETIME_SECOND.getRoundStep() * 60;
            }

            @Override
            public WatchfaceControllerBase.IParts[] getSetAngleParts() {
                // Built on first call instead of in a field initialiser. BASETIME_MINUTE_FOR_EASE
                // is declared after this constant, so reading it while Hands is still initialising
                // would store null. Later calls return the same array.
                if (mAngleParts == null) {
                    mAngleParts = new WatchfaceControllerBase.IParts[]{Hands.BASETIME_MINUTE_FOR_EASE};
                }
                return mAngleParts;
            }

            @Override
            public int getResId() {
                return R.id.image_hand_basetime_minute;
            }

            // Per-instance cache for getSetAngleParts; null until the first call.
            private WatchfaceControllerBase.IParts[] mAngleParts = null;
        };

        /**
         * ホームタイム分針運針用
         */
        public static final WatchfaceControllerBase.Hand BASETIME_MINUTE_FOR_EASE = new WatchfaceControllerBase.Hand() {
            @Override
            public WatchfaceControllerBase.Gage getGage() {
                return Gages.BASETIME;
            }

            @Override
            public int getRoundStep() {
                // Must stay equal to BASETIME_MINUTE's round step, 3600, so the copy turns with
                // the hand it mirrors.
                return Hands.BASETIME_SECOND.getRoundStep() * 60;
            }

            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor partsColor) {
                // Always the red minute drawable, for every PartsColor.
                return R.drawable.eqb700_watchface_hand_main_m_red;
            }

            @Override
            public int getResId() {
                return R.id.image_hand_basetime_minute_for_animation;
            }
        };

        /**
         * ホームタイム時針 12Hour
         */
        public static final WatchfaceControllerBase.Hand BASETIME_HOUR = new WatchfaceControllerBase.Hand() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                    case BLUE:
                        return R.drawable.eqb700_watchface_hand_main_h_blue;
                    case RED:
                        return R.drawable.eqb700_watchface_hand_main_h_red;
                    case WHITE:
                        return R.drawable.eqb700_watchface_hand_main_h_white;
                }
                return R.drawable.eqb700_watchface_hand_main_h;
            }

            @Override
            public WatchfaceControllerBase.Gage getGage() {
                return Gages.BASETIME;
            }

            @Override
            public int getRoundStep() {
                // A fixed 360 steps per turn; it is not derived from the minute hand the way the
                // world-time hour hand is.
                return 360;
            }

            @Override
            public WatchfaceControllerBase.IParts[] getSetAngleParts() {
                // Lazy for the same reason as the minute hand: BASETIME_HOUR_FOR_EASE is declared
                // further down in Hands.
                if (mAngleParts == null) {
                    mAngleParts = new WatchfaceControllerBase.IParts[]{Hands.BASETIME_HOUR_FOR_EASE};
                }
                return mAngleParts;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                // Returns no guide, and BASETIME_HOUR_FOR_EASE does the same.
                return null;
            }

            @Override
            public int getResId() {
                return R.id.image_hand_basetime_hour12;
            }

            private WatchfaceControllerBase.IParts[] mAngleParts = null;
        };

        /**
         * ホームタイム時針運針用 12Hour
         */
        public static final WatchfaceControllerBase.Hand BASETIME_HOUR_FOR_EASE = new WatchfaceControllerBase.Hand() {
            @Override
            public WatchfaceControllerBase.Gage getGage() {
                return Gages.BASETIME;
            }

            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor partsColor) {
                // Always the red hour drawable.
                return R.drawable.eqb700_watchface_hand_main_h_red;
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
                // Kept at 360 to match BASETIME_HOUR.
                return 360;
            }
        };

        /**
         * ワールドタイム＜分＞
         */
        public static final WatchfaceControllerBase.Hand WORLDTIME_MINUTE = new WatchfaceControllerBase.Hand() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor partsColor) {
                // Missing colours fall back to the plain world-time minute drawable, following the
                // same switch pattern as the home-time hands.
                switch (partsColor) {
                    case BLUE:
                        return R.drawable.eqb700_watchface_hand_worldtime_m_blue;
                    case RED:
                        return R.drawable.eqb700_watchface_hand_worldtime_m_red;
                    case WHITE:
                        return R.drawable.eqb700_watchface_hand_worldtime_m_white;
                }
                return R.drawable.eqb700_watchface_hand_worldtime_m;
            }

            @Override
            public WatchfaceControllerBase.Gage getGage() {
                // All world-time hands and their copies point to the WORLDTIME gage, not to the
                // blue or red ease gages.
                return Gages.WORLDTIME;
            }

            @Override
            public int getRoundStep() {
                // 60 steps per turn, compared with 3600 for the home-time minute hand. Both
                // world-time hour hands multiply this value.
                return 60;
            }

            @Override
            public WatchfaceControllerBase.IParts[] getSetAngleParts() {
                if (mAngleParts == null) {
                    // Two copies are moved with this hand, blue first and red second; both are
                    // declared later, hence the lazy build.
                    mAngleParts = new WatchfaceControllerBase.IParts[]{Hands.WORLDTIME_MINUTE_FOR_EASE_BLUE, Hands.WORLDTIME_MINUTE_FOR_EASE_RED};
                }
                return mAngleParts;
            }

            @Override
            public int getResId() {
                return R.id.image_hand_worldtime_minute;
            }

            private WatchfaceControllerBase.IParts[] mAngleParts = null;
        };

        /**
         * ワールドタイム＜分＞運針用 青
         */
        public static final WatchfaceControllerBase.Hand WORLDTIME_MINUTE_FOR_EASE_BLUE = new WatchfaceControllerBase.Hand() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor partsColor) {
                // Unlike the red copy, the blue copy follows the requested colour with the same
                // drawables as WORLDTIME_MINUTE.
                switch (partsColor) {
                    case BLUE:
                        return R.drawable.eqb700_watchface_hand_worldtime_m_blue;
                    case RED:
                        return R.drawable.eqb700_watchface_hand_worldtime_m_red;
                    case WHITE:
                        return R.drawable.eqb700_watchface_hand_worldtime_m_white;
                }
                return R.drawable.eqb700_watchface_hand_worldtime_m;
            }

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
                return 60;
            }
        };

        /**
         * ワールドタイム＜分＞運針用 赤
         */
        public static final WatchfaceControllerBase.Hand WORLDTIME_MINUTE_FOR_EASE_RED = new WatchfaceControllerBase.Hand() {
            @Override
            public WatchfaceControllerBase.Gage getGage() {
                return Gages.WORLDTIME;
            }

            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor partsColor) {
                // Fixed red drawable for every colour.
                return R.drawable.eqb700_watchface_hand_worldtime_m_red;
            }

            @Override
            public int getResId() {
                return R.id.image_hand_worldtime_minute_for_animation_red;
            }

            @Override
            public int getRoundStep() {
                // Matches WORLDTIME_MINUTE's 60 steps.
                return 60;
            }
        };

        /**
         * ワールドタイム＜時＞(分の12倍)
         */
        public static final WatchfaceControllerBase.Hand WORLDTIME_HOUR = new WatchfaceControllerBase.Hand() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                    case BLUE:
                        return R.drawable.eqb700_watchface_hand_worldtime_h_blue;
                    case RED:
                        return R.drawable.eqb700_watchface_hand_worldtime_h_red;
                    case WHITE:
                        return R.drawable.eqb700_watchface_hand_worldtime_h_white;
                }
                return R.drawable.eqb700_watchface_hand_worldtime_h;
            }

            @Override
            public WatchfaceControllerBase.Gage getGage() {
                return Gages.WORLDTIME;
            }

            @Override
            public int getRoundStep() {
                // 60 × 12 = 720 steps per turn, so one full minute-hand turn moves this hand one
                // twelfth of a turn.
                return Hands.WORLDTIME_MINUTE.getRoundStep() * 12;
            }

            @Override
            public WatchfaceControllerBase.IParts[] getSetAngleParts() {
                if (mAngleParts == null) {
                    // Both ease copies are declared below this constant, so the array is built on
                    // first call.
                    mAngleParts = new WatchfaceControllerBase.IParts[]{Hands.WORLDTIME_HOUR_FOR_EASE_BLUE, Hands.WORLDTIME_HOUR_FOR_EASE_RED};
                }
                return mAngleParts;
            }

            @Override
            public int getResId() {
                return R.id.image_hand_worldtime_hour12;
            }

            private WatchfaceControllerBase.IParts[] mAngleParts = null;
        };

        /**
         * ワールドタイム＜時＞運針用 青
         */
        public static final WatchfaceControllerBase.Hand WORLDTIME_HOUR_FOR_EASE_BLUE = new WatchfaceControllerBase.Hand() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor partsColor) {
                // Follows the requested colour, the same as WORLDTIME_HOUR.
                switch (partsColor) {
                    case BLUE:
                        return R.drawable.eqb700_watchface_hand_worldtime_h_blue;
                    case RED:
                        return R.drawable.eqb700_watchface_hand_worldtime_h_red;
                    case WHITE:
                        return R.drawable.eqb700_watchface_hand_worldtime_h_white;
                }
                return R.drawable.eqb700_watchface_hand_worldtime_h;
            }

            @Override
            public WatchfaceControllerBase.Gage getGage() {
                return Gages.WORLDTIME;
            }

            @Override
            public int getRoundStep() {
                // Repeats the 720 derivation so the copy stays in step with WORLDTIME_HOUR.
                return Hands.WORLDTIME_MINUTE.getRoundStep() * 12;
            }

            @Override
            public int getResId() {
                return R.id.image_hand_worldtime_hour12_for_animation_blue;
            }
        };

        /**
         * ワールドタイム＜時＞運針用 赤
         */
        public static final WatchfaceControllerBase.Hand WORLDTIME_HOUR_FOR_EASE_RED = new WatchfaceControllerBase.Hand() {
            @Override
            public WatchfaceControllerBase.Gage getGage() {
                return Gages.WORLDTIME;
            }

            @Override
            public int getRoundStep() {
                return Hands.WORLDTIME_MINUTE.getRoundStep() * 12;
            }

            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor partsColor) {
                // Fixed red drawable.
                return R.drawable.eqb700_watchface_hand_worldtime_h_red;
            }

            @Override
            public int getResId() {
                return R.id.image_hand_worldtime_hour12_for_animation_red;
            }
        };

        /**
         * ワールドタイム＜24時＞
         */
        public static final WatchfaceControllerBase.Hand WORLDTIME_HOUR24 = new WatchfaceControllerBase.Hand() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor partsColor) {
                // Uses the ap drawable set rather than the h set of the 12-hour hand.
                switch (partsColor) {
                    case BLUE:
                        return R.drawable.eqb700_watchface_hand_worldtime_ap_blue;
                    case RED:
                        return R.drawable.eqb700_watchface_hand_worldtime_ap_red;
                    case WHITE:
                        return R.drawable.eqb700_watchface_hand_worldtime_ap_white;
                }
                return R.drawable.eqb700_watchface_hand_worldtime_ap;
            }

            @Override
            public WatchfaceControllerBase.Gage getGage() {
                return Gages.WORLDTIME;
            }

            @Override
            public int getRoundStep() {
                // 60 × 24 = 1440 steps per turn, twice the 12-hour hand's 720.
                return Hands.WORLDTIME_MINUTE.getRoundStep() * 24;
            }

            @Override
            public WatchfaceControllerBase.IParts[] getSetAngleParts() {
                if (mAngleParts == null) {
                    // Blue and red copies, built lazily as with the other hands.
                    mAngleParts = new WatchfaceControllerBase.IParts[]{Hands.WORLDTIME_HOUR24_FOR_EASE_BLUE, Hands.WORLDTIME_HOUR24_FOR_EASE_RED};
                }
                return mAngleParts;
            }

            @Override
            public int getResId() {
                return R.id.image_hand_worldtime_hour24;
            }

            private WatchfaceControllerBase.IParts[] mAngleParts = null;
        };

        /**
         * ワールドタイム＜24時＞運針用　青
         */
        public static final WatchfaceControllerBase.Hand WORLDTIME_HOUR24_FOR_EASE_BLUE = new WatchfaceControllerBase.Hand() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                    case BLUE:
                        return R.drawable.eqb700_watchface_hand_worldtime_ap_blue;
                    case RED:
                        return R.drawable.eqb700_watchface_hand_worldtime_ap_red;
                    case WHITE:
                        return R.drawable.eqb700_watchface_hand_worldtime_ap_white;
                }
                return R.drawable.eqb700_watchface_hand_worldtime_ap;
            }

            @Override
            public WatchfaceControllerBase.Gage getGage() {
                return Gages.WORLDTIME;
            }

            @Override
            public int getRoundStep() {
                // Kept equal to WORLDTIME_HOUR24's 1440.
                return Hands.WORLDTIME_MINUTE.getRoundStep() * 24;
            }

            @Override
            public int getResId() {
                return R.id.image_hand_worldtime_hour24_for_animation_blue;
            }
        };

        /**
         * ワールドタイム＜24時＞運針用　赤
         */
        public static final WatchfaceControllerBase.Hand WORLDTIME_HOUR24_FOR_EASE_RED = new WatchfaceControllerBase.Hand() {
            @Override
            public WatchfaceControllerBase.Gage getGage() {
                return Gages.WORLDTIME;
            }

            @Override
            public int getRoundStep() {
                return Hands.WORLDTIME_MINUTE.getRoundStep() * 24;
            }

            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor partsColor) {
                // Fixed red drawable.
                return R.drawable.eqb700_watchface_hand_worldtime_ap_red;
            }

            @Override
            public int getResId() {
                return R.id.image_hand_worldtime_hour24_for_animation_red;
            }
        };

        /**
         * ファンクション:充電
         */
        public static final WatchfaceControllerBase.Hand FUNCTION_BATTERY = new WatchfaceControllerBase.Hand() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor partsColor) {
                // Same colour fallback pattern, with the battery drawable set.
                switch (partsColor) {
                    case BLUE:
                        return R.drawable.eqb700_watchface_hand_battery_blue;
                    case RED:
                        return R.drawable.eqb700_watchface_hand_battery_red;
                    case WHITE:
                        return R.drawable.eqb700_watchface_hand_battery_white;
                }
                return R.drawable.eqb700_watchface_hand_battery;
            }

            @Override
            public WatchfaceControllerBase.Gage getGage() {
                // The battery hand and its ease copy both return the FUNCTION_BATTERY gage.
                return Gages.FUNCTION_BATTERY;
            }

            @Override
            public int getZeroAngleStep() {
                // The zero angle is step 0. The battery motor's level steps (0 down to -150) are
                // counted against this.
                return 0;
            }

            @Override
            public int getRoundStep() {
                // 360 steps per turn. DATEWHEEL and the datewheel motor both take their sizes from
                // this value.
                return 360;
            }

            @Override
            public WatchfaceControllerBase.IParts[] getSetAngleParts() {
                if (mAngleParts == null) {
                    // FUNCTION_BATTERY_FOR_EASE is declared after this constant, so it is read
                    // only on the first call.
                    mAngleParts = new WatchfaceControllerBase.IParts[]{Hands.FUNCTION_BATTERY_FOR_EASE};
                }
                return mAngleParts;
            }

            @Override
            public int getResId() {
                return R.id.image_hand_battery;
            }

            private WatchfaceControllerBase.IParts[] mAngleParts = null;
        };

        /**
         * ファンクション:充電運針用
         */
        public static final WatchfaceControllerBase.Hand FUNCTION_BATTERY_FOR_EASE = new WatchfaceControllerBase.Hand() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                    case BLUE:
                        return R.drawable.eqb700_watchface_hand_battery_blue;
                    case RED:
                        return R.drawable.eqb700_watchface_hand_battery_red;
                    case WHITE:
                        return R.drawable.eqb700_watchface_hand_battery_white;
                }
                return R.drawable.eqb700_watchface_hand_battery;
            }

            @Override
            public WatchfaceControllerBase.Gage getGage() {
                return Gages.FUNCTION_BATTERY;
            }

            @Override
            public int getZeroAngleStep() {
                // Kept at 0 to match FUNCTION_BATTERY, so the copy lines up with the hand.
                return 0;
            }

            @Override
            public int getRoundStep() {
                return 360;
            }

            @Override
            public int getResId() {
                return R.id.image_hand_battery_for_animation;
            }
        };

        /**
         * ファンクション:曜日
         */
        public static final WatchfaceControllerBase.Hand FUNCTION_WDAY = new WatchfaceControllerBase.Hand() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                    case BLUE:
                        return R.drawable.eqb700_watchface_hand_day_blue;
                    case RED:
                        return R.drawable.eqb700_watchface_hand_day_red;
                    case WHITE:
                        return R.drawable.eqb700_watchface_hand_day_white;
                }
                return R.drawable.eqb700_watchface_hand_day;
            }

            @Override
            public WatchfaceControllerBase.Gage getGage() {
                return Gages.FUNCTION_WDAY;
            }

            @Override
            public int getZeroAngleStep() {
                // The weekday hand's zero angle is step 20, unlike the battery hand's 0.
                return 20;
            }

            @Override
            public int getRoundStep() {
                return 360;
            }

            @Override
            public WatchfaceControllerBase.IParts[] getSetAngleParts() {
                if (mAngleParts == null) {
                    // Lazy for the same ordering reason: FUNCTION_WDAY_FOR_EASE comes next in the
                    // class.
                    mAngleParts = new WatchfaceControllerBase.IParts[]{Hands.FUNCTION_WDAY_FOR_EASE};
                }
                return mAngleParts;
            }

            @Override
            public int getResId() {
                return R.id.image_hand_function_day;
            }

            private WatchfaceControllerBase.IParts[] mAngleParts = null;
        };

        /**
         * ファンクション:曜日運針用
         */
        public static final WatchfaceControllerBase.Hand FUNCTION_WDAY_FOR_EASE = new WatchfaceControllerBase.Hand() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                    case BLUE:
                        return R.drawable.eqb700_watchface_hand_day_blue;
                    case RED:
                        return R.drawable.eqb700_watchface_hand_day_red;
                    case WHITE:
                        return R.drawable.eqb700_watchface_hand_day_white;
                }
                return R.drawable.eqb700_watchface_hand_day;
            }

            @Override
            public WatchfaceControllerBase.Gage getGage() {
                return Gages.FUNCTION_WDAY;
            }

            @Override
            public int getZeroAngleStep() {
                // Must match FUNCTION_WDAY's zero angle, 20, and round step, 360.
                return 20;
            }

            @Override
            public int getRoundStep() {
                return 360;
            }

            @Override
            public int getResId() {
                return R.id.image_hand_function_day_for_animation;
            }
        };

        /**
         * デイトホイール
         */
        public static final WatchfaceControllerBase.Hand DATEWHEEL = new WatchfaceControllerBase.Hand() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor partsColor) {
                // Same colour fallback pattern, using the datewheel drawables.
                switch (partsColor) {
                    case BLUE:
                        return R.drawable.eqb700_watchface_hand_datewheel_blue;
                    case RED:
                        return R.drawable.eqb700_watchface_hand_datewheel_red;
                    case WHITE:
                        return R.drawable.eqb700_watchface_hand_datewheel_white;
                }
                return R.drawable.eqb700_watchface_hand_datewheel;
            }

            @Override
            public boolean isCW() {
                // The only hand here that returns false from isCW.
                return false;
            }

            @Override
            public int getZeroAngleStep() {
                // The zero angle is step 2160. The battery motor's getStandardPositionStep returns
                // this same value.
                return 2160;
            }

            @Override
            public int getRoundStep() {
                // 360 × 12 × 31 = 133920 steps per turn. That is 372 of the datewheel motor's
                // 360-step moves.
                return Hands.FUNCTION_BATTERY.getRoundStep() * 12 * 31;
            }

            @Override
            public WatchfaceControllerBase.Gage getGage() {
                // The datewheel has no gage, so code that reads a hand's gage must handle null
                // here.
                return null;
            }

            @Override
            public int getResId() {
                return R.id.image_hand_datewheel;
            }
        };
    }

    private static final class Gages {
        /**
         * Shared by every home-time hand and both home-time ease copies. It is the only gage here
         * that does not override getGuide, so it keeps the inherited guide.
         */
        public static final WatchfaceControllerBase.Gage BASETIME = new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                    case BLUE:
                        return R.drawable.eqb700_watchface_gage_hour_minute_blue;
                    case RED:
                        return R.drawable.eqb700_watchface_gage_hour_minute_red;
                    case WHITE:
                        return R.drawable.eqb700_watchface_gage_hour_minute_white;
                }
                return R.drawable.eqb700_watchface_gage_hour_minute;
            }

            @Override
            public int getResId() {
                return R.id.image_gage_basetime;
            }
        };

        /**
         * The gage mapped from the controller's BASETIME_HOUR24 type. It falls back to the gray
         * 24h text drawable for unlisted colours.
         */
        public static final WatchfaceControllerBase.Gage HOUR24 = new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                    case BLUE:
                        return R.drawable.eqb_guide_24h_txt_blu;
                    case RED:
                        return R.drawable.eqb_guide_24h_txt_red;
                    case WHITE:
                        return R.drawable.eqb_guide_24h_txt_whi;
                }
                return R.drawable.eqb_guide_24h_txt_gray;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }

            @Override
            public int getResId() {
                return R.id.image_gage_24h;
            }
        };

        /**
         * Gage for all world-time hands. It returns no guide, as every gage below does.
         */
        public static final WatchfaceControllerBase.Gage WORLDTIME = new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                    case BLUE:
                        return R.drawable.eqb700_guide_wt_txt_blue;
                    case RED:
                        return R.drawable.eqb700_guide_wt_txt_red;
                    case WHITE:
                        return R.drawable.eqb700_guide_wt_txt_white;
                }
                return R.drawable.eqb700_guide_wt_txt;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }

            @Override
            public int getResId() {
                return R.id.image_gage_worldtime;
            }
        };

        /**
         * Same drawables as WORLDTIME, but a separate view id so it can be shown during animation.
         */
        public static final WatchfaceControllerBase.Gage WORLDTIME_FOR_EASE_BLUE = new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                    case BLUE:
                        return R.drawable.eqb700_guide_wt_txt_blue;
                    case RED:
                        return R.drawable.eqb700_guide_wt_txt_red;
                    case WHITE:
                        return R.drawable.eqb700_guide_wt_txt_white;
                }
                return R.drawable.eqb700_guide_wt_txt;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }

            @Override
            public int getResId() {
                return R.id.image_gage_worldtime_for_animation_blue;
            }
        };

        /**
         * The red ease gage ignores the requested colour and always returns the red world-time
         * text drawable.
         */
        public static final WatchfaceControllerBase.Gage WORLDTIME_FOR_EASE_RED = new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor partsColor) {
                return R.drawable.eqb700_guide_wt_txt_red;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }

            @Override
            public int getResId() {
                return R.id.image_gage_worldtime_for_animation_red;
            }
        };

        /**
         * Gage for the battery hand and its ease copy.
         */
        public static final WatchfaceControllerBase.Gage FUNCTION_BATTERY = new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                    case BLUE:
                        return R.drawable.eqb700_guide_battery_txt_blue;
                    case RED:
                        return R.drawable.eqb700_guide_battery_txt_red;
                    case WHITE:
                        return R.drawable.eqb700_guide_battery_txt_white;
                }
                return R.drawable.eqb700_guide_battery_txt;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }

            @Override
            public int getResId() {
                return R.id.image_gage_battery;
            }
        };

        /**
         * Same drawables as FUNCTION_BATTERY, with the animation view id.
         */
        public static final WatchfaceControllerBase.Gage FUNCTION_BATTERY_FOR_EASE = new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                    case BLUE:
                        return R.drawable.eqb700_guide_battery_txt_blue;
                    case RED:
                        return R.drawable.eqb700_guide_battery_txt_red;
                    case WHITE:
                        return R.drawable.eqb700_guide_battery_txt_white;
                }
                return R.drawable.eqb700_guide_battery_txt;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }

            @Override
            public int getResId() {
                return R.id.image_gage_battery_for_animation;
            }
        };

        /**
         * Gage returned by both weekday hands.
         */
        public static final WatchfaceControllerBase.Gage FUNCTION_WDAY = new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                    case BLUE:
                        return R.drawable.eqb700_guide_day_txt_blue;
                    case RED:
                        return R.drawable.eqb700_guide_day_txt_red;
                    case WHITE:
                        return R.drawable.eqb700_guide_day_txt_white;
                }
                return R.drawable.eqb700_guide_day_txt;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }

            @Override
            public int getResId() {
                return R.id.image_gage_wday;
            }
        };

        /**
         * Animation counterpart of FUNCTION_WDAY.
         */
        public static final WatchfaceControllerBase.Gage FUNCTION_WDAY_FOR_EASE = new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                    case BLUE:
                        return R.drawable.eqb700_guide_day_txt_blue;
                    case RED:
                        return R.drawable.eqb700_guide_day_txt_red;
                    case WHITE:
                        return R.drawable.eqb700_guide_day_txt_white;
                }
                return R.drawable.eqb700_guide_day_txt;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }

            @Override
            public int getResId() {
                return R.id.image_gage_wday_for_animation;
            }
        };

        /**
         * Bluetooth-connected indicator. No hand refers to it; it is looked up through GAGE_MAP
         * only.
         */
        public static final WatchfaceControllerBase.Gage FUNCTION_BT_CONNECTED = new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                    case BLUE:
                        return R.drawable.eqb700_watchface_gage_bt_conected_blue;
                    case RED:
                        return R.drawable.eqb700_watchface_gage_bt_conected_red;
                    case WHITE:
                        return R.drawable.eqb700_watchface_gage_bt_conected_white;
                }
                return R.drawable.eqb700_watchface_gage_bt_conected;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }

            @Override
            public int getResId() {
                return R.id.image_gage_bt_connected;
            }
        };

        /**
         * Animation counterpart of the connected gage, with the same drawables.
         */
        public static final WatchfaceControllerBase.Gage FUNCTION_BT_CONNECTED_FOR_EASE = new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                    case BLUE:
                        return R.drawable.eqb700_watchface_gage_bt_conected_blue;
                    case RED:
                        return R.drawable.eqb700_watchface_gage_bt_conected_red;
                    case WHITE:
                        return R.drawable.eqb700_watchface_gage_bt_conected_white;
                }
                return R.drawable.eqb700_watchface_gage_bt_conected;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }

            @Override
            public int getResId() {
                return R.id.image_gage_bt_connected_for_animation;
            }
        };

        /**
         * Bluetooth-ready indicator, reached only through GAGE_MAP.
         */
        public static final WatchfaceControllerBase.Gage FUNCTION_BT_READY = new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                    case BLUE:
                        return R.drawable.eqb700_watchface_gage_bt_ready_blue;
                    case RED:
                        return R.drawable.eqb700_watchface_gage_bt_ready_red;
                    case WHITE:
                        return R.drawable.eqb700_watchface_gage_bt_ready_white;
                }
                return R.drawable.eqb700_watchface_gage_bt_ready;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }

            @Override
            public int getResId() {
                return R.id.image_gage_bt_ready;
            }
        };

        /**
         * Animation counterpart of the ready gage.
         */
        public static final WatchfaceControllerBase.Gage FUNCTION_BT_READY_FOR_EASE = new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor partsColor) {
                switch (partsColor) {
                    case BLUE:
                        return R.drawable.eqb700_watchface_gage_bt_ready_blue;
                    case RED:
                        return R.drawable.eqb700_watchface_gage_bt_ready_red;
                    case WHITE:
                        return R.drawable.eqb700_watchface_gage_bt_ready_white;
                }
                return R.drawable.eqb700_watchface_gage_bt_ready;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }

            @Override
            public int getResId() {
                return R.id.image_gage_bt_ready_for_animation;
            }
        };
    }

    /**
     * The home-time select position, passed to setStepFromTime by both home-time motors as
     * 10:08:34.
     */
    private static final int SELECT_HAND_HOUR = 10;
    private static final int SELECT_HAND_MINUTE = 8;
    private static final int SELECT_HAND_SECOND = 34;

    /**
     * The world-time select position, 19:52:00, used by the world-time motor.
     */
    private static final int SELECT_HAND_WT_HOUR = 19;
    private static final int SELECT_HAND_WT_MINUTE = 52;
    private static final int SELECT_HAND_WT_SECOND = 0;

    /**
     * Battery levels step down by 25 from 0. The two charging states continue the same spacing to
     * -125 and -150.
     */
    private static final int BATTERY_LEVEL1_STEP = 0;
    private static final int BATTERY_LEVEL2_STEP = -25;
    private static final int BATTERY_LEVEL3_STEP = -50;
    private static final int BATTERY_LEVEL4_STEP = -75;
    private static final int BATTERY_LEVEL5_STEP = -100;
    private static final int BATTERY_LEVEL5_1_STEP = -125;   // 5部まで達していない時
    private static final int BATTERY_LEVEL5_2_STEP = -150;   // 5分に達している時

    /**
     * Select position for the battery hand, equal to BATTERY_LEVEL3_STEP.
     */
    private static final int SELECT_HAND_FUNCTION_BATTERY = -50;

    /**
     * Select position for the weekday hand, applied directly with setStep and not derived from the
     * weekday table.
     */
    private static final int SELECT_HAND_FUNCTION_WDAY = 77;
    /**
     * Base step for Sunday and for any unrecognised day. Each TO_ value below is added to it, so
     * changing it shifts every weekday position.
     */
    private static final int SUNDAY_STEP = 29;      // 日曜日
    private static final int TO_MONDAY_STEP = 18;   // 月曜日
    private static final int TO_TUESDAY_STEP = 33;  // 火曜日
    private static final int TO_WEDNESDAY_STEP = 48;// 水曜日
    private static final int TO_THURSDAY_STEP = 63; // 木曜日
    private static final int TO_FRIDAY_STEP = 78;   // 金曜日
    private static final int TO_SATURDAY_STEP = 93; // 土曜日

    /**
     * The six motor fields are null until loadMotors assigns them, and the getters above return
     * them as they stand.
     */
    private WatchfaceController.HomeTimeMotor mSecondMinuteMotor;
    private WatchfaceController.HomeTimeMotor mHourMotor;
    private WatchfaceController.WorldTimeMotor mWorldTimeMotor;
    private WatchfaceController.DatewheelMotor mDatewheelMotor;
    private WatchfaceController.FunctionMotor mFunctionBatteryMotor;
    private WatchfaceController.FunctionMotor mFunctionWdayMotor;
    /**
     * Set once in the constructor and passed to every motor factory in loadMotors.
     */
    private final WatchfaceController mController;
}
