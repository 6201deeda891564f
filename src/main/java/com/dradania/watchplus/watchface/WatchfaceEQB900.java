/*
 * Describes one analog watch face layout for the device type that getDeviceType reports. It maps
 * the controller's abstract hand, gage, area, guide and label types onto concrete drawables, view
 * ids and string resources, and it builds the motors that move the hands. Static lookup tables are
 * filled once when the class initializes and send each requested type to a shared singleton in the
 * nested Hands, Gages, Areas, Guides and Labels holders. Those singletons chain further: a hand
 * names its gage, a gage or area names its guide, and a guide names its label. loadMotors must run
 * first, because it creates the five motors from the stored controller and sets their starting
 * steps; the motor getters return those same instances. The motors turn times, dates, weekdays,
 * alarm states and function modes into step positions, using the step constants near the end of
 * the class.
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
 * Extends the controller's nested Watchface base. The five motor fields belong to each instance,
 * while every hand, gage, area, guide and label object is a static singleton shared by all
 * instances.
 */
public class WatchfaceEQB900 extends WatchfaceController.Watchface {

    /**
     * This controller is passed to every motor built in loadMotors, and no other code in this
     * class reads it.
     */
    private final WatchfaceController mController;

    /**
     * The constructor only stores the controller. No motor exists until loadMotors is called, so
     * before then the motor getters return null, or lists that hold null.
     */
    public WatchfaceEQB900(WatchfaceController controller) {
        mController = controller;
    }

    @Override
    public GshockplusUtil.DeviceType getDeviceType() {
        return GshockplusUtil.DeviceType.CASIO_EQB_900;
    }

    @Override
    public void loadMotors() {
        // Each call builds all five motors anew and replaces any earlier instances. Lists returned
        // by earlier getter calls still hold the old motor objects.
        mSecondMotor = newSecondMotor(mController);
        mMinuteHourMotor = newMinuteHourMotor(mController);
        mWorldTimeMotor = newWorldTimeMotor(mController);
        mDatewheelMotor = newDatewheelMotor(mController);
        mFunctionWdayMotor = newFunctionWdayMotor(mController);

        // The second, home minute-hour, world-time and function motors each start at raw step 0,
        // set after all five are built.
        mSecondMotor.setStep(0);
        mMinuteHourMotor.setStep(0);
        mWorldTimeMotor.setStep(0);
        // The datewheel is placed from a date value rather than a raw step. It starts from 1 here,
        // while setSelectHandStep below makes the same call with 5.
        mDatewheelMotor.setStepFromDate(1);
        mFunctionWdayMotor.setStep(0);
    }

    @Override
    public WatchfaceControllerBase.Hand getHand(WatchfaceController.HandType type) {
        // HashMap lookup: any HandType that was not put in HAND_MAP, and also a null type, yields
        // null rather than throwing, so callers must handle a missing hand.
        return HAND_MAP.get(type);
    }

    @Override
    public WatchfaceControllerBase.Gage getGage(WatchfaceController.GageType type) {
        // Uses the same null-on-miss lookup as getHand. The three function-mode ease types all
        // return one shared gage object.
        return GAGE_MAP.get(type);
    }

    @Override
    public WatchfaceControllerBase.Area getArea(WatchfaceController.AreaType type) {
        // May return a Gage as well as an Area, because AREA_MAP holds values of both kinds.
        return AREA_MAP.get(type);
    }

    @Override
    public WatchfaceControllerBase.Guide getGuide(WatchfaceController.GuideType type) {
        // Returns null for any GuideType that is not registered in GUIDE_MAP.
        return GUIDE_MAP.get(type);
    }

    @Override
    public WatchfaceControllerBase.Label getLabel(WatchfaceController.LabelType type) {
        // Returns null for any LabelType that is not registered in LABEL_MAP.
        return LABEL_MAP.get(type);
    }

    @Override
    public List<WatchfaceController.HomeTimeMotor> getHomeTimeMotors() {
        // Builds a new list on each call, holding the second motor and then the minute-hour motor
        // in that order. If loadMotors has not yet run, both entries are null.
        List<WatchfaceController.HomeTimeMotor> motors = new ArrayList<>();
        motors.add(mSecondMotor);
        motors.add(mMinuteHourMotor);
        return motors;
    }

    @Override
    public WatchfaceController.WorldTimeMotor getWorldTimeMotor() {
        return mWorldTimeMotor;
    }

    @Override
    public WatchfaceController.DatewheelMotor getDatewheelMotor() {
        return mDatewheelMotor;
    }

    @Override
    public List<WatchfaceController.FunctionMotor> getFunctionMotors() {
        // Returns a one-element list with the weekday motor. That same motor object also points
        // the hand at function modes through setStepOfMode.
        List<WatchfaceController.FunctionMotor> motors = new ArrayList<>();
        motors.add(mFunctionWdayMotor);
        return motors;
    }

    /**
     * Filled once in the static block below, and nothing else in this class writes to it
     * afterwards. It holds eight HandType keys, and each maps to a different Hands singleton.
     */
    private static final Map<WatchfaceController.HandType, WatchfaceControllerBase.Hand> HAND_MAP;
    static {
        HAND_MAP = new HashMap<>();
        HAND_MAP.put(WatchfaceController.HandType.BASETIME_SECOND, Hands.BASETIME_SECOND);
        HAND_MAP.put(WatchfaceController.HandType.BASETIME_MINUTE, Hands.BASETIME_MINUTE);
        // Both HOUR12 keys map to the 12-hour hands. Only the world-time side also registers an
        // HOUR24 hand.
        HAND_MAP.put(WatchfaceController.HandType.BASETIME_HOUR12, Hands.BASETIME_HOUR);
        HAND_MAP.put(WatchfaceController.HandType.WORLDTIME_MINUTE, Hands.WORLDTIME_MINUTE);
        HAND_MAP.put(WatchfaceController.HandType.WORLDTIME_HOUR12, Hands.WORLDTIME_HOUR);
        HAND_MAP.put(WatchfaceController.HandType.WORLDTIME_HOUR24, Hands.WORLDTIME_HOUR24);
        // The generic FUNCTION hand type resolves to the weekday hand.
        HAND_MAP.put(WatchfaceController.HandType.FUNCTION, Hands.FUNCTION_WDAY);
        HAND_MAP.put(WatchfaceController.HandType.DATEWHEEL, Hands.DATEWHEEL);
    }

    /**
     * Keys without the ease suffix point at gages bound to the normal view ids. The _FOR_EASE keys
     * point at copies bound to the animation view ids, and each copy uses the same drawables as
     * its normal gage.
     */
    private static final Map<WatchfaceController.GageType, WatchfaceControllerBase.Gage> GAGE_MAP;
    static {
        GAGE_MAP = new HashMap<>();
        GAGE_MAP.put(WatchfaceController.GageType.BASETIME, Gages.BASETIME);
        GAGE_MAP.put(WatchfaceController.GageType.BASETIME_FOR_EASE, Gages.BASETIME_FOR_EASE);
        GAGE_MAP.put(WatchfaceController.GageType.WORLDTIME, Gages.WORLDTIME);
        GAGE_MAP.put(WatchfaceController.GageType.WORLDTIME_FOR_EASE, Gages.WORLDTIME_FOR_EASE);
        GAGE_MAP.put(WatchfaceController.GageType.FUNCTION_BATTERY, Gages.FUNCTION_BATTERY);
        GAGE_MAP.put(WatchfaceController.GageType.FUNCTION_WDAY, Gages.FUNCTION_WDAY);
        // The stopwatch, timer and alarm ease keys all share FUNCTION_MODE_FOR_EASE, so one view
        // and one drawable set stand for all three modes in this table.
        GAGE_MAP.put(WatchfaceController.GageType.FUNCTION_STOPWATCH_FOR_EASE, Gages.FUNCTION_MODE_FOR_EASE);
        GAGE_MAP.put(WatchfaceController.GageType.FUNCTION_TIMER_FOR_EASE, Gages.FUNCTION_MODE_FOR_EASE);
        GAGE_MAP.put(WatchfaceController.GageType.FUNCTION_ALARM_FOR_EASE, Gages.FUNCTION_MODE_FOR_EASE);
    }

    /**
     * Mixes values from Gages and from Areas. This compiles because Gage is a subtype of Area,
     * which is what lets getArea hand back gage objects.
     */
    private static final Map<WatchfaceController.AreaType, WatchfaceControllerBase.Area> AREA_MAP;
    static {
        AREA_MAP = new HashMap<>();
        AREA_MAP.put(WatchfaceController.AreaType.WORLDTIME, Gages.WORLDTIME);
        AREA_MAP.put(WatchfaceController.AreaType.WORLDTIME_FOR_EASE, Gages.WORLDTIME_FOR_EASE);
        // Here FUNCTION_WDAY, and FUNCTION_BATTERY below, resolve to the animation-bound gage
        // copies. GAGE_MAP sends its matching non-ease keys to the normal copies instead.
        AREA_MAP.put(WatchfaceController.AreaType.FUNCTION_WDAY, Gages.FUNCTION_WDAY_FOR_EASE);
        AREA_MAP.put(WatchfaceController.AreaType.FUNCTION_WDAY_FOR_EASE, Gages.FUNCTION_WDAY_FOR_EASE);
        AREA_MAP.put(WatchfaceController.AreaType.FUNCTION_STOPWATCH_FOR_EASE, Areas.FUNCTION_STOPWATCH_FOR_EASE);
        AREA_MAP.put(WatchfaceController.AreaType.FUNCTION_TIMER_FOR_EASE, Areas.FUNCTION_TIMER_FOR_EASE);
        AREA_MAP.put(WatchfaceController.AreaType.FUNCTION_ALARM_FOR_EASE, Areas.FUNCTION_ALARM_FOR_EASE);
        // The base-time alarm ease key resolves to the ON_OFF area, which reports no guide.
        AREA_MAP.put(WatchfaceController.AreaType.BASETIME_ALARM_FOR_EASE, Areas.ON_OFF);
        AREA_MAP.put(WatchfaceController.AreaType.FUNCTION_BATTERY, Gages.FUNCTION_BATTERY_FOR_EASE);
    }

    /**
     * Each guide in this table returns, through getLabel, exactly the label that LABEL_MAP gives
     * for the LabelType of the same name. Keep the two tables in step when editing either one.
     */
    private static final Map<WatchfaceController.GuideType, WatchfaceControllerBase.Guide> GUIDE_MAP;
    static {
        GUIDE_MAP = new HashMap<>();
        GUIDE_MAP.put(WatchfaceController.GuideType.WORLDTIME_AREA, Guides.WORLDTIME_AREA);
        // The weekday key maps to the day guide, whose label returns -1 for every text part.
        GUIDE_MAP.put(WatchfaceController.GuideType.FUNCTION_WDAY, Guides.DAY_AREA);
        // The stopwatch, timer and alarm keys share one function-area guide and therefore one
        // arrow view.
        GUIDE_MAP.put(WatchfaceController.GuideType.FUNCTION_STOPWATCH, Guides.FUNCTION_AREA);
        GUIDE_MAP.put(WatchfaceController.GuideType.FUNCTION_TIMER, Guides.FUNCTION_AREA);
        GUIDE_MAP.put(WatchfaceController.GuideType.FUNCTION_ALARM, Guides.FUNCTION_AREA);
        GUIDE_MAP.put(WatchfaceController.GuideType.FUNCTION_BATTERY, Guides.BATTERY_AREA);
        // The two base-time second-hand keys point at different guides. The second is the top-left
        // guide, which the base-time second hand also reports from its own getGuide.
        GUIDE_MAP.put(WatchfaceController.GuideType.BASETIME_SECOND_HAND, Guides.STOPWATCH_SECOND_AREA);
        GUIDE_MAP.put(WatchfaceController.GuideType.BASETIME_SECOND_HAND_2, Guides.HT_TOP_LEFT_AREA);
    }

    /**
     * Mirrors GUIDE_MAP key for key. For example, FUNCTION_TIMER gives Labels.FUNCTION_AREA here
     * and Guides.FUNCTION_AREA there, whose getLabel returns that same label.
     */
    private static final Map<WatchfaceController.LabelType, WatchfaceControllerBase.Label> LABEL_MAP;
    static {
        LABEL_MAP = new HashMap<>();
        LABEL_MAP.put(WatchfaceController.LabelType.WORLDTIME_AREA, Labels.WORLDTIME_AREA);
        LABEL_MAP.put(WatchfaceController.LabelType.FUNCTION_WDAY, Labels.DAY_AREA);
        LABEL_MAP.put(WatchfaceController.LabelType.FUNCTION_STOPWATCH, Labels.FUNCTION_AREA);
        LABEL_MAP.put(WatchfaceController.LabelType.FUNCTION_TIMER, Labels.FUNCTION_AREA);
        LABEL_MAP.put(WatchfaceController.LabelType.FUNCTION_ALARM, Labels.FUNCTION_AREA);
        LABEL_MAP.put(WatchfaceController.LabelType.FUNCTION_BATTERY, Labels.BATTERY_AREA);
        LABEL_MAP.put(WatchfaceController.LabelType.BASETIME_SECOND_HAND, Labels.STOPWATCH_SECOND_AREA);
        LABEL_MAP.put(WatchfaceController.LabelType.BASETIME_SECOND_HAND_2, Labels.HT_TOP_LEFT_AREA);
    }

    /**
     * Each hand pairs a colour-to-drawable choice with a view id, the gage it sits on and a round
     * step. Several round steps are derived from other hands, so changing one base value also
     * changes the hands derived from it.
     */
    private static final class Hands {
        public static final WatchfaceControllerBase.Hand BASETIME_SECOND = new WatchfaceControllerBase.Hand() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                // BLUE, RED and WHITE each pick a tinted drawable, and any other colour falls to
                // the untinted one. A null colour makes the enum switch throw
                // NullPointerException, and the same holds for every colour switch in this class.
                switch (color) {
                    case BLUE: return R.drawable.eqb900_watchface_hand_main_s_blue;
                    case RED: return R.drawable.eqb900_watchface_hand_main_s_red;
                    case WHITE: return R.drawable.eqb900_watchface_hand_main_s_white;
                    default: return R.drawable.eqb900_watchface_hand_main_s;
                }
            }
            @Override
            public int getResId() {
                return R.id.image_hand_basetime_second;
            }

            @Override public WatchfaceControllerBase.Gage getGage() { return Gages.BASETIME; }
            // The base-time second hand makes 60 steps per round.
            @Override public int getRoundStep() { return 60; }
            // Only this hand and the base-time hour hand override getGuide. This one points at the
            // top-left guide.
            @Override public WatchfaceControllerBase.Guide getGuide() { return Guides.HT_TOP_LEFT_AREA; }
        };

        public static final WatchfaceControllerBase.Hand BASETIME_MINUTE = new WatchfaceControllerBase.Hand() {

            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case BLUE: return R.drawable.eqb900_watchface_hand_main_m_blue;
                    case RED: return R.drawable.eqb900_watchface_hand_main_m_red;
                    case WHITE: return R.drawable.eqb900_watchface_hand_main_m_white;
                    default: return R.drawable.eqb900_watchface_hand_main_m;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_hand_basetime_minute;
            }

            @Override public WatchfaceControllerBase.Gage getGage() { return Gages.BASETIME; }
            // The base-time minute hand makes 360 steps per round, six times the world-time minute
            // hand's 60. The base-time hour hand derives its own round from this value.
            @Override public int getRoundStep() { return 360; }
        };

        public static final WatchfaceControllerBase.Hand BASETIME_HOUR = new WatchfaceControllerBase.Hand() {

            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case BLUE: return R.drawable.eqb900_watchface_hand_main_h_blue;
                    case RED: return R.drawable.eqb900_watchface_hand_main_h_red;
                    case WHITE: return R.drawable.eqb900_watchface_hand_main_h_white;
                    default: return R.drawable.eqb900_watchface_hand_main_h;
                }
            }

            @Override 
            public int getResId() {
                return R.id.image_hand_basetime_hour12;
            }
            @Override public WatchfaceControllerBase.Gage getGage() { return Gages.BASETIME; }
            // Derived as 360 × 12 = 4320 steps per round, so it follows any change to the minute
            // hand's value.
            @Override public int getRoundStep() { return BASETIME_MINUTE.getRoundStep()*12; }
            // Explicitly reports no guide for the hour hand.
            @Override public WatchfaceControllerBase.Guide getGuide() { return null; }
        };

        public static final WatchfaceControllerBase.Hand WORLDTIME_MINUTE = new WatchfaceControllerBase.Hand() {

            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case BLUE: return R.drawable.eqb900_watchface_hand_worldtime_m_blue;
                    case RED: return R.drawable.eqb900_watchface_hand_worldtime_m_red;
                    case WHITE: return R.drawable.eqb900_watchface_hand_worldtime_m_white;
                    default: return R.drawable.eqb900_watchface_hand_worldtime_m;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_hand_worldtime_minute;
            }

            @Override public WatchfaceControllerBase.Gage getGage() { return Gages.WORLDTIME; }
            // 60 steps per round. Both world-time hour hands below derive their rounds from this
            // value.
            @Override public int getRoundStep() { return 60; }
        };

        public static final WatchfaceControllerBase.Hand WORLDTIME_HOUR = new WatchfaceControllerBase.Hand() {

            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case BLUE: return R.drawable.eqb900_watchface_hand_worldtime_h_blue;
                    case RED: return R.drawable.eqb900_watchface_hand_worldtime_h_red;
                    case WHITE: return R.drawable.eqb900_watchface_hand_worldtime_h_white;
                    default: return R.drawable.eqb900_watchface_hand_worldtime_h;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_hand_worldtime_hour12;
            }

            @Override public WatchfaceControllerBase.Gage getGage() { return Gages.WORLDTIME; }
            // Derived as 60 × 12 = 720 steps per round.
            @Override public int getRoundStep() { return WORLDTIME_MINUTE.getRoundStep()*12; }
        };

        public static final WatchfaceControllerBase.Hand WORLDTIME_HOUR24 = new WatchfaceControllerBase.Hand() {

            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case BLUE: return R.drawable.eqb900_watchface_hand_worldtime_ap_blue;
                    case RED: return R.drawable.eqb900_watchface_hand_worldtime_ap_red;
                    case WHITE: return R.drawable.eqb900_watchface_hand_worldtime_ap_white;
                    default: return R.drawable.eqb900_watchface_hand_worldtime_ap;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_hand_worldtime_hour24;
            }

            @Override public WatchfaceControllerBase.Gage getGage() { return Gages.WORLDTIME; }
            // Derived as 60 × 24 = 1440 steps per round, twice the round of the 12-hour world-time
            // hand.
            @Override public int getRoundStep() { return WORLDTIME_MINUTE.getRoundStep()*24; }
        };

        /**
         * The weekday hand is driven by the function motor. Its 60-step round is the unit for the
         * datewheel figures below.
         */
        public static final WatchfaceControllerBase.Hand FUNCTION_WDAY = new WatchfaceControllerBase.Hand() {

            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case BLUE: return R.drawable.eqb900_watchface_hand_week_blue;
                    case RED: return R.drawable.eqb900_watchface_hand_week_red;
                    case WHITE: return R.drawable.eqb900_watchface_hand_week_white;
                    default: return R.drawable.eqb900_watchface_hand_week;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_hand_function;
            }

            @Override public WatchfaceControllerBase.Gage getGage() { return Gages.FUNCTION_WDAY; }
            @Override public int getRoundStep() { return 60; }
            // Zero-angle offset of -7 steps. Among the hands, only this one and the datewheel
            // override getZeroAngleStep.
            @Override public int getZeroAngleStep() { return -7; }
        };

        /**
         * The datewheel hand has no gage and is the only hand here that overrides isCW.
         */
        public static final WatchfaceControllerBase.Hand DATEWHEEL = new WatchfaceControllerBase.Hand() {

            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case BLUE: return R.drawable.eqb900_watchface_hand_datewheel_blue;
                    case RED: return R.drawable.eqb900_watchface_hand_datewheel_red;
                    case WHITE: return R.drawable.eqb900_watchface_hand_datewheel_white;
                    default: return R.drawable.eqb900_watchface_hand_datewheel;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_hand_datewheel;
            }

            @Override public WatchfaceControllerBase.Gage getGage() { return null; }
            // Derived as 60 × 12 × 31 = 22320 steps per round. With the motor's one-move step of
            // 60, one full turn takes 372 moves.
            @Override public int getRoundStep() { return FUNCTION_WDAY.getRoundStep()*12*31; }
            // Derived as 60 × 6 = 360. The weekday motor's getStandardPositionStep returns this
            // same value.
            @Override public int getZeroAngleStep() { return FUNCTION_WDAY.getRoundStep()*6; }
            @Override public boolean isCW() { return true; }
        };
    }

    /**
     * Most gages come as a normal copy plus a _FOR_EASE copy that differ only in view id. A
     * drawable change must therefore be made in both copies.
     */
    private static final class Gages {
        public static final WatchfaceControllerBase.Gage BASETIME = new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                // There is no WHITE case, so a WHITE request falls to the default untinted
                // drawable. The same applies to the ease copy.
                switch (color) {
                    case BLUE: return R.drawable.eqb900_watchface_tokiji_blue;
                    case RED: return R.drawable.eqb900_watchface_tokiji_red;
                    default: return R.drawable.eqb900_watchface_tokiji;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_gage_basetime;
            }
        };
        public static final WatchfaceControllerBase.Gage BASETIME_FOR_EASE = new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case BLUE: return R.drawable.eqb900_watchface_tokiji_blue;
                    case RED: return R.drawable.eqb900_watchface_tokiji_red;
                    default: return R.drawable.eqb900_watchface_tokiji;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_gage_basetime_for_animation;
            }
        };

        /**
         * Unlike the base-time gages, both world-time copies have a WHITE drawable and a guide.
         */
        public static final WatchfaceControllerBase.Gage WORLDTIME = new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case BLUE: return R.drawable.eqb900_watchface_base_worldtime_blue;
                    case RED: return R.drawable.eqb900_watchface_base_worldtime_red;
                    case WHITE: return R.drawable.eqb900_watchface_base_worldtime_white;
                    default: return R.drawable.eqb900_watchface_base_worldtime;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_gage_worldtime;
            }

            // Both world-time gages lead to the world-time guide, and through it to that guide's
            // label.
            @Override public WatchfaceControllerBase.Guide getGuide() { return Guides.WORLDTIME_AREA; }
        };
        public static final WatchfaceControllerBase.Gage WORLDTIME_FOR_EASE = new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case BLUE: return R.drawable.eqb900_watchface_base_worldtime_blue;
                    case RED: return R.drawable.eqb900_watchface_base_worldtime_red;
                    case WHITE: return R.drawable.eqb900_watchface_base_worldtime_white;
                    default: return R.drawable.eqb900_watchface_base_worldtime;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_gage_worldtime_for_animation;
            }

            @Override public WatchfaceControllerBase.Guide getGuide() { return Guides.WORLDTIME_AREA; }
        };

        public static final WatchfaceControllerBase.Gage FUNCTION_BATTERY = new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case BLUE: return R.drawable.eqb900_watchface_battery_blue;
                    case RED: return R.drawable.eqb900_watchface_battery_red;
                    case WHITE: return R.drawable.eqb900_watchface_battery_white;
                    default: return R.drawable.eqb900_watchface_battery;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_gage_battery;
            }
            // Both battery copies lead to the battery guide.
            @Override public WatchfaceControllerBase.Guide getGuide() { return Guides.BATTERY_AREA; }
        };
        public static final WatchfaceControllerBase.Gage FUNCTION_BATTERY_FOR_EASE = new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case BLUE: return R.drawable.eqb900_watchface_battery_blue;
                    case RED: return R.drawable.eqb900_watchface_battery_red;
                    case WHITE: return R.drawable.eqb900_watchface_battery_white;
                    default: return R.drawable.eqb900_watchface_battery;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_gage_battery_for_animation;
            }
            @Override public WatchfaceControllerBase.Guide getGuide() { return Guides.BATTERY_AREA; }
        };

        public static final WatchfaceControllerBase.Gage FUNCTION_WDAY = new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case BLUE: return R.drawable.eqb900_watchface_base_week_blue;
                    case RED: return R.drawable.eqb900_watchface_base_week_red;
                    case WHITE: return R.drawable.eqb900_watchface_base_week_white;
                    default: return R.drawable.eqb900_watchface_base_week;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_gage_wday;
            }
            // Both weekday copies lead to the day guide, whose label supplies no text.
            @Override public WatchfaceControllerBase.Guide getGuide() { return Guides.DAY_AREA; }
        };

        public static final WatchfaceControllerBase.Gage FUNCTION_WDAY_FOR_EASE = new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case BLUE: return R.drawable.eqb900_watchface_base_week_blue;
                    case RED: return R.drawable.eqb900_watchface_base_week_red;
                    case WHITE: return R.drawable.eqb900_watchface_base_week_white;
                    default: return R.drawable.eqb900_watchface_base_week;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_gage_wday_for_animation;
            }
            @Override public WatchfaceControllerBase.Guide getGuide() { return Guides.DAY_AREA; }
        };

        /**
         * This gage exists only in an animation-bound form and serves the stopwatch, timer and
         * alarm ease keys.
         */
        public static final WatchfaceControllerBase.Gage FUNCTION_MODE_FOR_EASE = new WatchfaceControllerBase.Gage() {

            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case BLUE: return R.drawable.eqb900_watchface_txt_altmst_blue;
                    case RED: return R.drawable.eqb900_watchface_txt_altmst_red;
                    case WHITE: return R.drawable.eqb900_watchface_txt_altmst_white;
                    // Any colour other than BLUE, RED or WHITE yields 0 instead of an untinted
                    // drawable. Android never uses 0 as a valid resource id.
                    default: return 0;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_gage_function_mode_for_animation;
            }
            // Leads to the shared function-area guide.
            @Override public WatchfaceControllerBase.Guide getGuide() { return Guides.FUNCTION_AREA; }
        };
    }

    /**
     * Areas for the mode and alarm-state views. Each returns 0 for colours other than BLUE, RED
     * and WHITE, just as FUNCTION_MODE_FOR_EASE does.
     */
    private static final class Areas {
        public static final WatchfaceControllerBase.Area FUNCTION_STOPWATCH_FOR_EASE = new WatchfaceControllerBase.Area() {

            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case BLUE: return R.drawable.eqb900_watchface_st_blue;
                    case RED: return R.drawable.eqb900_watchface_st_red;
                    case WHITE: return R.drawable.eqb900_watchface_st_white;
                    // No untinted fallback, matching the other areas.
                    default: return 0;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_area_stopwatch_for_animation;
            }
            // The three mode areas all share the function-area guide, so they point at the same
            // arrow and label.
            @Override public WatchfaceControllerBase.Guide getGuide() { return Guides.FUNCTION_AREA; }
        };
        public static final WatchfaceControllerBase.Area FUNCTION_TIMER_FOR_EASE = new WatchfaceControllerBase.Area() {

            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case BLUE: return R.drawable.eqb900_watchface_tr_blue;
                    case RED: return R.drawable.eqb900_watchface_tr_red;
                    case WHITE: return R.drawable.eqb900_watchface_tr_white;
                    default: return 0;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_area_timer_for_animation;
            }
            @Override public WatchfaceControllerBase.Guide getGuide() { return Guides.FUNCTION_AREA; }
        };
        public static final WatchfaceControllerBase.Area FUNCTION_ALARM_FOR_EASE = new WatchfaceControllerBase.Area() {

            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case BLUE: return R.drawable.eqb900_watchface_al_blue;
                    case RED: return R.drawable.eqb900_watchface_al_red;
                    case WHITE: return R.drawable.eqb900_watchface_al_white;
                    default: return 0;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_area_alarm_for_animation;
            }
            @Override public WatchfaceControllerBase.Guide getGuide() { return Guides.FUNCTION_AREA; }
        };
        /**
         * This alarm on/off area is used for the base-time alarm ease key.
         */
        public static final WatchfaceControllerBase.Area ON_OFF = new WatchfaceControllerBase.Area() {

            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
                    case BLUE: return R.drawable.eqb900_watchface_alonoff_blue;
                    case RED: return R.drawable.eqb900_watchface_alonoff_red;
                    case WHITE: return R.drawable.eqb900_watchface_alonoff_white;
                    default: return 0;
                }
            }

            @Override
            public int getResId() {
                return R.id.image_area_on_off;
            }
            // Explicitly reports no guide, so no arrow or label is reached from this area.
            @Override public WatchfaceControllerBase.Guide getGuide() { return null; }
        };
    }

    /**
     * Each guide pairs an arrow view id with the label shown beside it. The hands, gages, areas
     * and lookup tables all share these singletons.
     */
    private static final class Guides {
        public static final WatchfaceControllerBase.Guide WORLDTIME_AREA = new WatchfaceControllerBase.Guide() {

            @Override
            public WatchfaceControllerBase.Label getLabel() {
                return Labels.WORLDTIME_AREA;
            }

            @Override
            public int getResId() {
                return R.id.arrow_guide_worldtime_area;
            }
        };

        public static final WatchfaceControllerBase.Guide DAY_AREA = new WatchfaceControllerBase.Guide() {

            @Override
            public WatchfaceControllerBase.Label getLabel() {
                return Labels.DAY_AREA;
            }

            @Override
            public int getResId() {
                return R.id.arrow_guide_day_area;
            }
        };

        public static final WatchfaceControllerBase.Guide BATTERY_AREA = new WatchfaceControllerBase.Guide() {

            @Override
            public WatchfaceControllerBase.Label getLabel() {
                return Labels.BATTERY_AREA;
            }

            @Override
            public int getResId() {
                return R.id.arrow_guide_battery_area;
            }
        };

        public static final WatchfaceControllerBase.Guide FUNCTION_AREA = new WatchfaceControllerBase.Guide() {

            @Override
            public WatchfaceControllerBase.Label getLabel() {
                return Labels.FUNCTION_AREA;
            }

            @Override
            public int getResId() {
                return R.id.arrow_guide_function_area;
            }
        };

        /**
         * Reached only from GUIDE_MAP through the BASETIME_SECOND_HAND key; no hand, gage or area
         * here returns it.
         */
        public static final WatchfaceControllerBase.Guide STOPWATCH_SECOND_AREA = new WatchfaceControllerBase.Guide() {

            @Override
            public WatchfaceControllerBase.Label getLabel() {
                return Labels.STOPWATCH_SECOND_AREA;
            }

            @Override
            public int getResId() {
                return R.id.arrow_guide_sw_second;
            }
        };

        /**
         * Reached both through GUIDE_MAP and through the base-time second hand's getGuide.
         */
        public static final WatchfaceControllerBase.Guide HT_TOP_LEFT_AREA = new WatchfaceControllerBase.Guide() {

            @Override
            public WatchfaceControllerBase.Label getLabel() {
                return Labels.HT_TOP_LEFT_AREA;
            }

            @Override
            public int getResId() {
                return R.id.arrow_guide_ht_top_left_area;
            }
        };
    }

    /**
     * The text a label shows depends on the PartsText requested, and -1 means that part has no
     * text.
     */
    private static final class Labels {

        /**
         * Shared base that returns -1 for both coordinates for every text part, so no label in
         * this class supplies its own position.
         */
        private static abstract class LabelBase extends WatchfaceControllerBase.Label {
            @Override
            public int getLabelPositionX(WatchfaceControllerBase.PartsText part) {
                return -1;
            }

            @Override
            public int getLabelPositionY(WatchfaceControllerBase.PartsText part) {
                return -1;
            }
        }

        public static final LabelBase WORLDTIME_AREA = new LabelBase() {

            @Override
            public int getTextResId(WatchfaceControllerBase.PartsText textParts) {
                // Answers WORLDTIME, STOPWATCH, TIMER and ALARM with separate strings, and any
                // other part gives -1.
                switch (textParts) {
                    case WORLDTIME:
                        return R.string.eqb900_watchface_text_worldtime;
                    case STOPWATCH:
                        return R.string.eqb900_watchface_text_stopwatch_hm;
                    case TIMER:
                        return R.string.eqb900_watchface_text_timer_time;
                    case ALARM:
                        return R.string.eqb900_watchface_text_alarm_time;
                    default:
                        return -1;
                }
            }

            @Override
            public int getResId() {
                return R.id.text_guide_worldtime_area;
            }
        };

        public static final LabelBase DAY_AREA = new LabelBase() {

            @Override
            public int getTextResId(WatchfaceControllerBase.PartsText textParts) {
                // The switch has only a default branch, so this label returns -1 for every
                // non-null part.
                switch (textParts) {
                    default:
                        return -1;
                }
            }

            @Override
            public int getResId() {
                return R.id.text_guide_day_area;
            }
        };

        public static final LabelBase BATTERY_AREA = new LabelBase() {

            @Override
            public int getTextResId(WatchfaceControllerBase.PartsText textParts) {
                // Only the WORLDTIME part gets text, the battery string, and every other part
                // returns -1.
                switch (textParts) {
                    case WORLDTIME:
                        return R.string.eqb900_watchface_text_battery;
                    default:
                        return -1;
                }
            }

            @Override
            public int getResId() {
                return R.id.text_guide_battery_area;
            }
        };

        public static final LabelBase FUNCTION_AREA = new LabelBase() {

            @Override
            public int getTextResId(WatchfaceControllerBase.PartsText textParts) {
                // Each of the three modes gets its own mode string from this single label, which
                // the shared function-area guide uses.
                switch (textParts) {
                    case STOPWATCH:
                        return R.string.eqb900_watchface_text_stopwatch_mode;
                    case TIMER:
                        return R.string.eqb900_watchface_text_timer_mode;
                    case ALARM:
                        return R.string.eqb900_watchface_text_alarm_mode;
                    default:
                        return -1;
                }
            }

            @Override
            public int getResId() {
                return R.id.text_guide_function_area;
            }
        };

        public static final LabelBase STOPWATCH_SECOND_AREA = new LabelBase() {

            @Override
            public int getTextResId(WatchfaceControllerBase.PartsText textParts) {
                // Only STOPWATCH gets text on the second-hand label.
                switch (textParts) {
                    case STOPWATCH:
                        return R.string.eqb900_watchface_text_stopwatch_s;
                    default:
                        return -1;
                }
            }

            @Override
            public int getResId() {
                return R.id.text_guide_sw_second;
            }
        };

        public static final LabelBase HT_TOP_LEFT_AREA = new LabelBase() {

            @Override
            public int getTextResId(WatchfaceControllerBase.PartsText textParts) {
                // TIMER and ALARM get texts on the top-left label, and STOPWATCH returns -1 here.
                switch (textParts) {
                    case TIMER:
                        return R.string.eqb900_watchface_text_timer_s;
                    case ALARM:
                        return R.string.eqb900_watchface_text_on_off;
                    default:
                        return -1;
                }
            }

            @Override
            public int getResId() {
                return R.id.text_guide_ht_top_left_area;
            }
        };
    }

    /**
     * Step constants for the select-hand pose and the function motor's positions. The
     * SELECT_HAND_* values are passed to setStepFromTime in hour, minute, second order, and the
     * world-time set equals the home-time set.
     */
    private static final int SELECT_HAND_HOUR = 10;
    private static final int SELECT_HAND_MINUTE = 8;
    private static final int SELECT_HAND_SECOND = 36;
    private static final int SELECT_HAND_WT_HOUR = 10;
    private static final int SELECT_HAND_WT_MINUTE = 8;
    private static final int SELECT_HAND_WT_SECOND = 36;
    /**
     * Function-mode steps on the weekday hand's 60-step round: stopwatch 8, timer 12 and alarm 16.
     */
    private static final int STOPWATCH_STEP = 8;
    private static final int ALARM_STEP = 16;
    private static final int TIMER_STEP = 12;
    /**
     * Second-hand steps for alarm on (17) and alarm off (23), read only by setStepFromAlarm.
     */
    private static final int ALARM_ON_STEP = 17;
    private static final int ALARM_OFF_STEP = 23;
    /**
     * Weekday steps: Sunday through Friday sit 5 apart, from 30 to 55, while Saturday is 0.
     */
    private static final int SATURDAY_STEP = 0;
    private static final int SUNDAY_STEP = 30;
    private static final int MONDAY_STEP = 35;
    private static final int TUESDAY_STEP = 40;
    private static final int WEDNESDAY_STEP = 45;
    private static final int THURSDAY_STEP = 50;
    private static final int FRIDAY_STEP = 55;
    /**
     * Both the select-hand pose and the fallback for an unrecognised weekday use Sunday's step,
     * 30.
     */
    private static final int SELECT_HAND_FUNCTION_WDAY = SUNDAY_STEP;


    /**
     * Set only by loadMotors and null before it runs.
     */
    private WatchfaceController.SecondMotor mSecondMotor;
    private WatchfaceController.HomeTimeMotor mMinuteHourMotor;
    private WatchfaceController.WorldTimeMotor mWorldTimeMotor;
    private WatchfaceController.DatewheelMotor mDatewheelMotor;
    private WatchfaceController.FunctionMotor mFunctionWdayMotor;

    /**
     * Builds the second-hand motor. Like the datewheel motor, its base is constructed with the
     * controller alone and is given no hand here.
     */
    private WatchfaceController.SecondMotor newSecondMotor(WatchfaceController controller) {
        return new WatchfaceController.SecondMotor(controller) {

            @Override
            public int getMotorNum() {
                // Motor number 0. Each motor in this class returns a different number: 0, 1, 3, 4
                // or 5.
                return 0;
            }

            @Override
            public void setSelectHandStep() {
                // Uses the home-time select constants, the same call that the minute-hour motor
                // makes.
                setStepFromTime(SELECT_HAND_HOUR, SELECT_HAND_MINUTE, SELECT_HAND_SECOND);
            }

            @Override
            public void setStepFromAlarm(boolean isOn) {
                // true steps to ALARM_ON_STEP (17) and false to ALARM_OFF_STEP (23).
                if (isOn)
                    setStep(ALARM_ON_STEP);
                else
                    setStep(ALARM_OFF_STEP);
            }

            @Override
            public int getAnimationStep(WatchfaceControllerBase.MotorAnimationLevel level) {
                // Returns step 1 for every level, unlike the other time motors, which vary by
                // level.
                return 1;
            }

            @Override
            public int getAnimationFrameDuration(WatchfaceControllerBase.MotorAnimationLevel level) {
                // Returns 66 for every level, matching the LEVEL1 value of the other time motors.
                return 66;
            }
        };
    }

    private WatchfaceController.HomeTimeMotor newMinuteHourMotor(WatchfaceController controller) {
        // Drives the home minute and hour hands together, passing both to the HomeTimeMotor base.
        return new WatchfaceController.HomeTimeMotor(controller, Hands.BASETIME_MINUTE, Hands.BASETIME_HOUR) {
            @Override
            public int getMotorNum() {
                return 1;
            }

            @Override
            public void setSelectHandStep() {
                setStepFromTime(SELECT_HAND_HOUR, SELECT_HAND_MINUTE, SELECT_HAND_SECOND);
            }

            @Override
            public int getAnimationStep(WatchfaceControllerBase.MotorAnimationLevel level) {
                // LEVEL1 returns 1, and every other level returns 6.
                switch (level) {
                    case LEVEL1:
                        return 1;
                    default:
                        return 6;
                }
            }

            @Override
            public int getAnimationFrameDuration(WatchfaceControllerBase.MotorAnimationLevel level) {
                // LEVEL1 returns 66, and every other level returns 33. Compared with LEVEL1, the
                // other levels pair six times the animation step with half the frame duration.
                switch (level) {
                    case LEVEL1:
                        return 66;
                    default:
                        return 33;
                }
            }
        };
    }

    private WatchfaceController.WorldTimeMotor newWorldTimeMotor(WatchfaceController controller) {
        // Receives all three world-time hands, including the 24-hour one, so a single motor drives
        // them together.
        return new WatchfaceController.WorldTimeMotor(controller, Hands.WORLDTIME_MINUTE, Hands.WORLDTIME_HOUR, Hands.WORLDTIME_HOUR24) {

            @Override
            public int getMotorNum() {
                return 3;
            }

            @Override
            public void setSelectHandStep() {
                // The world-time select constants equal the home-time ones, so both pose at the
                // same time.
                setStepFromTime(SELECT_HAND_WT_HOUR, SELECT_HAND_WT_MINUTE, SELECT_HAND_WT_SECOND);
            }

            @Override
            public int getAnimationStep(WatchfaceControllerBase.MotorAnimationLevel level) {
                // Uses the same level table as the minute-hour motor: 1 or 6 steps, with 66 or 33
                // as the frame duration.
                switch (level) {
                    case LEVEL1:
                        return 1;
                    default:
                        return 6;
                }
            }

            @Override
            public int getAnimationFrameDuration(WatchfaceControllerBase.MotorAnimationLevel level) {
                switch (level) {
                    case LEVEL1:
                        return 66;
                    default:
                        return 33;
                }
            }
        };
    }


    private WatchfaceController.FunctionMotor newFunctionWdayMotor(WatchfaceController controller) {
        // One motor moves the weekday hand both for weekdays and for function modes.
        // setStepFromDateOfWeek and setStepOfMode both end in setStep on this same motor.
        return new WatchfaceController.FunctionMotor(controller, Hands.FUNCTION_WDAY) {
            @Override
            public int getMotorNum() {
                return 4;
            }

            @Override
            public int getStandardPositionStep(Calendar today) {
                // Ignores the date and always returns the datewheel's zero-angle step, 60 × 6 =
                // 360.
                return Hands.DATEWHEEL.getZeroAngleStep();
            }

            @Override
            public void setSelectHandStep() {
                // The select pose is Sunday's step, 30.
                setStep(SELECT_HAND_FUNCTION_WDAY);
            }

            @Override
            public void setStepFromDateOfWeek(int dateOfWeek) {
                int step;
                // Expects Calendar.DAY_OF_WEEK values, where SUNDAY is 1 and SATURDAY is 7; any
                // other int falls to Sunday's step. For example, Calendar.WEDNESDAY gives 45.
                switch (dateOfWeek) {
                    case Calendar.SUNDAY:
                        step = SUNDAY_STEP;
                        break;
                    case Calendar.MONDAY:
                        step = MONDAY_STEP;
                        break;
                    case Calendar.TUESDAY:
                        step = TUESDAY_STEP;
                        break;
                    case Calendar.WEDNESDAY:
                        step = WEDNESDAY_STEP;
                        break;
                    case Calendar.THURSDAY:
                        step = THURSDAY_STEP;
                        break;
                    case Calendar.FRIDAY:
                        step = FRIDAY_STEP;
                        break;
                    case Calendar.SATURDAY:
                        step = SATURDAY_STEP;
                        break;
                    default:
                        step = SELECT_HAND_FUNCTION_WDAY;
                        break;
                }
                setStep(step);
            }

            @Override
            public void setStepOfMode(WatchfaceController.FunctionMotor.FunctionMode mode) {
                // Only ALARM, TIMER and STOPWATCH call setStep. With no default branch, any other
                // mode leaves the step unchanged, and a null mode throws.
                switch (mode) {
                    case ALARM:
                        setStep(ALARM_STEP);
                        break;
                    case TIMER:
                        setStep(TIMER_STEP);
                        break;
                    case STOPWATCH:
                        setStep(STOPWATCH_STEP);
                        break;
                }
            }

            @Override
            public int getAnimationStep(WatchfaceControllerBase.MotorAnimationLevel level) {
                // Same level table as the other time motors.
                switch (level) {
                    case LEVEL1:
                        return 1;
                    default:
                        return 6;
                }
            }

            @Override
            public int getAnimationFrameDuration(WatchfaceControllerBase.MotorAnimationLevel level) {
                switch (level) {
                    case LEVEL1:
                        return 66;
                    default:
                        return 33;
                }
            }


        };
    }

    private WatchfaceController.DatewheelMotor newDatewheelMotor(final WatchfaceController controller) {
        // Datewheel motor whose one-move step and animation step both equal the weekday hand's
        // 60-step round.
        return new WatchfaceController.DatewheelMotor(controller) {

            @Override
            public int getMotorNum() {
                // Motor number 5.
                return 5;
            }

            @Override
            public void setSelectHandStep() {
                // The select pose uses date value 5, whereas loadMotors starts from 1.
                setStepFromDate(5);
            }

            @Override
            public int getOneMoveStep() {
                // One move is 60 steps, so a full datewheel turn of 22320 steps takes 372 moves.
                return Hands.FUNCTION_WDAY.getRoundStep();
            }

            @Override
            public int getAnimationStep(WatchfaceControllerBase.MotorAnimationLevel level) {
                // The animation step equals the move size, 60, at every level, so the datewheel
                // never takes a finer step than one move.
                return Hands.FUNCTION_WDAY.getRoundStep();
            }

            @Override
            public int getAnimationFrameDuration(WatchfaceControllerBase.MotorAnimationLevel level) {
                // Returns 83 at every level, the longest frame duration any motor in this class
                // returns.
                return 83;
            }
        };
    }
}
