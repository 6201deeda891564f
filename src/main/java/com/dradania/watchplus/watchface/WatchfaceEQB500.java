/*
 * Describes one analog watch face to WatchfaceController. Static tables map the controller's
 * generic hand, gauge, area, guide and label types to singleton objects. Those objects supply
 * drawable ids per PartsColor, view ids and steps per revolution. Five motor objects turn times,
 * dates, weekdays, speeds and alarm flags into step positions, and report animation step sizes and
 * frame durations per level. loadMotors must run before any motor getter, because it creates the
 * motors and sets their start positions. The static date helpers split the date wheel into 31
 * blocks of 4320 steps (twelve 360-step function-hand rounds each). All nested Hands, Gages,
 * Areas, Guides and Labels objects are static, so every instance of this face shares them.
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
 * Holds the controller reference and the five motors it owns. Everything else it hands out comes
 * from the static lookup tables and the nested singleton classes below.
 */
public class WatchfaceEQB500 extends WatchfaceController.Watchface {


    /**
     * Select-hand time for setSelectHandStep: minute 9 and second 34 with hour 22.
     * SELECT_HAND_WT_HOUR and SELECT_HAND_HOUR are both 22, so the second and minute/hour motors
     * get the same time. The world-time motor uses minute 36 and second 0 instead.
     */
    private static final int SELECT_HAND_MINUTE = 9;
	private static final int SELECT_HAND_WT_HOUR = 22;
	private static final int SELECT_HAND_HOUR = 22;
	private static final int SELECT_HAND_SECOND = 34;
	private static final int SELECT_HAND_WT_MINUTE = 36;
	private static final int SELECT_HAND_WT_SECOND = 0;

	/**
	 * Weekday positions for the function hand: day 1 sits at step 227 and each further day adds
	 * 12, so day 7 lands at 227 + 72 = 299.
	 */
	private static final int SUNDAY_STEP = 227;
	private static final int A_DATE_OF_WEEK_STEP = 12;

	/**
	 * Piecewise speed scale for setStepFromSpeed. Speed 0 sits at step 210, and the 0 to 100, 100
	 * to 200 and 200 to 300 bands span 70, 80 and 70 steps. That puts speeds 100, 200 and 300 at
	 * steps 280, 360 and 430.
	 */
	private static final int SPEED_0_STEP = 210;
	private static final int SPEED_0_100_STEP = 70;
	private static final int SPEED_100_200_STEP = 80;
	private static final int SPEED_200_300_STEP = 70;

	/**
	 * ALARM_STEP is where setStepOfMode parks the function hand for FunctionMode.ALARM. The ON and
	 * OFF values are second-motor steps picked by setStepFromAlarm.
	 */
	private static final int ALARM_STEP = 348;
	private static final int ALARM_ON_STEP = 32;
	private static final int ALARM_OFF_STEP = 28;


    /**
     * Function-hand step used by the function motor's setSelectHandStep.
     */
    private static final int SELECT_HAND_FUNCTION = 235;



	/**
	 * Lookup tables read by getHand, getGage, getArea, getGuide and getLabel. A type with no entry
	 * makes the getter return null, as HashMap.get does for a missing key.
	 */
	private static final Map<WatchfaceController.HandType, WatchfaceControllerBase.Hand> HAND_MAP =
			new HashMap<WatchfaceController.HandType, WatchfaceControllerBase.Hand>();
    static {
        // The first read of Hands here loads that nested class. Its objects reach Gages and Guides
        // only inside methods, so those classes load when the methods are first called.
        HAND_MAP.put(WatchfaceController.HandType.BASETIME_SECOND,  Hands.BASETIME_SECOND);
        HAND_MAP.put(WatchfaceController.HandType.BASETIME_MINUTE,  Hands.BASETIME_MINUTE);
        HAND_MAP.put(WatchfaceController.HandType.BASETIME_HOUR12,  Hands.BASETIME_HOUR);
        // The controller's 24-hour types map to differently named hands: BASETIME_HOUR24 to HOUR24
        // and WORLDTIME_HOUR24 to AM_PM.
        HAND_MAP.put(WatchfaceController.HandType.BASETIME_HOUR24,  Hands.HOUR24);
        HAND_MAP.put(WatchfaceController.HandType.WORLDTIME_MINUTE, Hands.WORLDTIME_MINUTE);
        HAND_MAP.put(WatchfaceController.HandType.WORLDTIME_HOUR12, Hands.WORLDTIME_HOUR);
        HAND_MAP.put(WatchfaceController.HandType.WORLDTIME_HOUR24, Hands.AM_PM);
        HAND_MAP.put(WatchfaceController.HandType.FUNCTION, 		Hands.FUNCTION);
        HAND_MAP.put(WatchfaceController.HandType.DATEWHEEL, 		Hands.DATEWHEEL);
    }

	/**
	 * Gauge lookup. The 24-hour keys resolve to the HOUR24 and AM_PM gauges, matching the hand
	 * table, so a hand's getGage and the table agree.
	 */
	private static final Map<WatchfaceController.GageType, WatchfaceControllerBase.Gage> GAGE_MAP =
			new HashMap<WatchfaceController.GageType, WatchfaceControllerBase.Gage>();
    static {
        GAGE_MAP.put(WatchfaceController.GageType.BASETIME,      Gages.BASETIME);
        GAGE_MAP.put(WatchfaceController.GageType.BASETIME_HOUR24,         Gages.HOUR24);
        GAGE_MAP.put(WatchfaceController.GageType.WORLDTIME,     Gages.WORLDTIME);
        GAGE_MAP.put(WatchfaceController.GageType.WORLDTIME_HOUR24,   		  Gages.AM_PM);
        GAGE_MAP.put(WatchfaceController.GageType.FUNCTION,        Gages.FUNCTION);
        GAGE_MAP.put(WatchfaceController.GageType.BASETIME_ALARM,   Gages.BASETIME_ALARM);
        GAGE_MAP.put(WatchfaceController.GageType.BT_READY,    Gages.BASETIME_BT_READY);
        GAGE_MAP.put(WatchfaceController.GageType.BT_CONNECTED,       Gages.BASETIME_BT_CONNECTED);
        GAGE_MAP.put(WatchfaceController.GageType.FUNCTION_WDAY,       Gages.FUNCTION_WDAY);
        GAGE_MAP.put(WatchfaceController.GageType.FUNCTION_ALARM,       Gages.FUNCTION_ALARM);
        GAGE_MAP.put(WatchfaceController.GageType.FUNCTION_AIRPLANE,       Gages.FUNCTION_AIRPLANE);
        GAGE_MAP.put(WatchfaceController.GageType.FUNCTION_MAIL,       Gages.FUNCTION_MAIL);
        // Each FOR_EASE key maps to a twin gauge with the same drawables but a separate
        // *_for_animation view id. Airplane, mail, Bluetooth and base-time gauges have no such
        // twin here.
        GAGE_MAP.put(WatchfaceController.GageType.BASETIME_HOUR24_FOR_EASE,         Gages.HOUR24_FOR_EASE);
        GAGE_MAP.put(WatchfaceController.GageType.WORLDTIME_FOR_EASE,     Gages.WORLDTIME_FOR_EASE);
        GAGE_MAP.put(WatchfaceController.GageType.WORLDTIME_HOUR24_FOR_EASE,   	      Gages.AM_PM_FOR_EASE);
        GAGE_MAP.put(WatchfaceController.GageType.FUNCTION_FOR_EASE,        Gages.FUNCTION_FOR_EASE);
        GAGE_MAP.put(WatchfaceController.GageType.BASETIME_ALARM_FOR_EASE,   Gages.BASETIME_ALARM_FOR_EASE);
        GAGE_MAP.put(WatchfaceController.GageType.FUNCTION_WDAY_FOR_EASE,       Gages.FUNCTION_WDAY_FOR_EASE);
        GAGE_MAP.put(WatchfaceController.GageType.FUNCTION_ALARM_FOR_EASE,       Gages.FUNCTION_ALARM_FOR_EASE);
    }

	/**
	 * Area lookup. Each visible area has a FOR_EASE twin that returns no guide and addresses its
	 * own *_for_animation view.
	 */
	private static final Map<WatchfaceController.AreaType, WatchfaceControllerBase.Area> AREA_MAP =
			new HashMap<WatchfaceController.AreaType, WatchfaceControllerBase.Area>();
    static {
        AREA_MAP.put(WatchfaceController.AreaType.WORLDTIME, 	  		Areas.WORLDTIME);
        AREA_MAP.put(WatchfaceController.AreaType.HOUR24,         		Areas.HOUR24);
        AREA_MAP.put(WatchfaceController.AreaType.FUNCTION,        		Areas.FUNCTION);
        AREA_MAP.put(WatchfaceController.AreaType.BASETIME_ALARM,  		Areas.BASETIME_ALARM);
        AREA_MAP.put(WatchfaceController.AreaType.FUNCTION_WDAY,  		Areas.FUNCTION_WDAY);
        AREA_MAP.put(WatchfaceController.AreaType.FUNCTION_ALARM,  		Areas.FUNCTION_ALARM);
        AREA_MAP.put(WatchfaceController.AreaType.WORLDTIME_FOR_EASE, 	  		Areas.WORLDTIME_FOR_EASE);
        AREA_MAP.put(WatchfaceController.AreaType.HOUR24_FOR_EASE,         		Areas.HOUR24_FOR_EASE);
        AREA_MAP.put(WatchfaceController.AreaType.FUNCTION_FOR_EASE,        		Areas.FUNCTION_FOR_EASE);
        AREA_MAP.put(WatchfaceController.AreaType.BASETIME_ALARM_FOR_EASE,  		Areas.BASETIME_ALARM_FOR_EASE);
        AREA_MAP.put(WatchfaceController.AreaType.FUNCTION_WDAY_FOR_EASE,  		Areas.FUNCTION_WDAY_FOR_EASE);
        AREA_MAP.put(WatchfaceController.AreaType.FUNCTION_ALARM_FOR_EASE,  		Areas.FUNCTION_ALARM_FOR_EASE);
    }

	/**
	 * Guide lookup. The FUNCTION_WDAY key resolves to FUNCTION_WDAY_AREA, which returns the same
	 * arrow view id and label as FUNCTION_HAND.
	 */
	private static final Map<WatchfaceController.GuideType, WatchfaceControllerBase.Guide> GUIDE_MAP =
			new HashMap<WatchfaceController.GuideType, WatchfaceControllerBase.Guide>();
    static {
        GUIDE_MAP.put(WatchfaceController.GuideType.WORLDTIME_AREA, Guides.WORLDTIME_AREA);
        GUIDE_MAP.put(WatchfaceController.GuideType.HOUR24_AREA, Guides.HOUR24_AREA);
        GUIDE_MAP.put(WatchfaceController.GuideType.FUNCTION_HAND, Guides.FUNCTION_HAND);
        GUIDE_MAP.put(WatchfaceController.GuideType.FUNCTION_WDAY, Guides.FUNCTION_WDAY_AREA);
        GUIDE_MAP.put(WatchfaceController.GuideType.BASETIME_SECOND_HAND, Guides.BASETIME_SECOND_HAND);
    }

	/**
	 * Label lookup has no weekday entry. The weekday guide still reaches a label through its
	 * getLabel, which returns the function-hand label.
	 */
	private static final Map<WatchfaceController.LabelType, WatchfaceControllerBase.Label> LABEL_MAP =
			new HashMap<WatchfaceController.LabelType, WatchfaceControllerBase.Label>();
    static {
        LABEL_MAP.put(WatchfaceController.LabelType.WORLDTIME_AREA, Labels.WORLDTIME_AREA_GUIDE_LABEL);
        LABEL_MAP.put(WatchfaceController.LabelType.HOUR24_AREA, Labels.HOUR24_AREA_GUIDE_LABEL);
        LABEL_MAP.put(WatchfaceController.LabelType.FUNCTION_HAND, Labels.FUNCTION_HAND_GUIDE_LABEL);
        LABEL_MAP.put(WatchfaceController.LabelType.BASETIME_SECOND_HAND, Labels.BASETIME_SECOND_HAND_GUIDE_LABEL);
    }


	/**
	 * Only loadMotors creates these motors. Until it runs, these fields are null: the motor
	 * getters return null, and the list getters put null into their lists.
	 */
	private WatchfaceController.SecondMotor mSecondMotor;
	private WatchfaceController.HomeTimeMotor mMinuteHourMotor;
	private WatchfaceController.DatewheelMotor mDatewheelMotor;
	private WatchfaceController.WorldTimeMotor mWorldTimeMotor;
	private WatchfaceController.FunctionMotor mFunctionMotor;

	/**
	 * Passed to the constructor of every motor built in loadMotors.
	 */
	private final WatchfaceController mController;



    /**
     * Stores the controller only; the motors that need it are built later in loadMotors.
     */
    public WatchfaceEQB500(WatchfaceController controller) {
        mController = controller;
    }



	@Override
	public GshockplusUtil.DeviceType getDeviceType() {
		return GshockplusUtil.DeviceType.CASIO_EQB_500;
	}

    @Override
    public void loadMotors() {
		// All five motors are built before any start position is set, so each setStep call below
		// has a non-null target.
		mSecondMotor = newSecondMotor(mController);
		mMinuteHourMotor = newMinuteHourMotor(mController);
		mWorldTimeMotor = newWorldTimeMotor(mController);
		mDatewheelMotor = newDatewheelMotor(mController);
		mFunctionMotor = newFunctionMotor(mController);
		// Start positions: the three time motors at step 0 and the date wheel on day 1. The
		// function hand starts at speed 0, which setStepFromSpeed turns into step SPEED_0_STEP,
		// 210.
		mSecondMotor.setStep(0);
        mMinuteHourMotor.setStep(0);
        mWorldTimeMotor.setStep(0);
        mDatewheelMotor.setStepFromDate(1);
        mFunctionMotor.setStepFromSpeed(0);
    }

    /**
     * Resolves through HAND_MAP. A HandType with no entry gives null, so callers get no hand
     * rather than an exception.
     */
    @Override
    public WatchfaceControllerBase.Hand getHand(WatchfaceController.HandType type) {
		return HAND_MAP.get(type);
	}

    /**
     * Resolves through GAGE_MAP; unmapped GageType values give null.
     */
    @Override
    public WatchfaceControllerBase.Gage getGage(WatchfaceController.GageType type) {
		return GAGE_MAP.get(type);
	}

    /**
     * Resolves through AREA_MAP; unmapped AreaType values give null.
     */
    @Override
    public WatchfaceControllerBase.Area getArea(WatchfaceController.AreaType type) {
		return AREA_MAP.get(type);
	}

    /**
     * Resolves through GUIDE_MAP; unmapped GuideType values give null.
     */
    @Override
    public WatchfaceControllerBase.Guide getGuide(WatchfaceController.GuideType type) {
		return GUIDE_MAP.get(type);
	}

    /**
     * Resolves through LABEL_MAP; unmapped LabelType values give null.
     */
    @Override
    public WatchfaceControllerBase.Label getLabel(WatchfaceController.LabelType type) {
        return LABEL_MAP.get(type);
    }

    /**
     * Builds a new list on each call, with the second motor first and the minute/hour motor
     * second. Changing the returned list does not touch this face's fields.
     */
    @Override
    public List<WatchfaceController.HomeTimeMotor> getHomeTimeMotors() {
		List<WatchfaceController.HomeTimeMotor> motors = new ArrayList<WatchfaceController.HomeTimeMotor>();
		motors.add(mSecondMotor);
		motors.add(mMinuteHourMotor);
		return motors;
	}

    /**
     * Returns the motor built by loadMotors, or null before it has run.
     */
    @Override
    public WatchfaceController.WorldTimeMotor getWorldTimeMotor() {
		return mWorldTimeMotor;
	}

    /**
     * Returns the motor built by loadMotors, or null before it has run.
     */
    @Override
    public WatchfaceController.DatewheelMotor getDatewheelMotor() {
		return mDatewheelMotor;
	}

    /**
     * Wraps the single function motor in a fresh one-element list on each call.
     */
    @Override
    public List<WatchfaceController.FunctionMotor> getFunctionMotors() {
		List<WatchfaceController.FunctionMotor> motors = new ArrayList<WatchfaceController.FunctionMotor>();
		motors.add(mFunctionMotor);
        return motors;
    }

	/**
	 * Turns a date-wheel step into a day number. The step is normalized against the wheel's round
	 * of 360 * 12 * 31 = 133920 steps. It is then divided by the 4320 steps one day occupies, plus
	 * one so the first day is 1. A normalized step of 8640 gives 8640 / 4320 + 1 = 3. Any
	 * normalized step from 0 to 4319 gives day 1, because integer division truncates within the
	 * day block.
	 */
	public static int getDate(int step) {
		return  WatchfaceControllerBase.normalizeValue(step, Hands.DATEWHEEL.getRoundStep()) /
			( Hands.FUNCTION.getRoundStep() * 12) + 1;
	}

	/**
	 * Inverse of getDate: day n starts at 4320 * (n - 1), normalized against the 133920-step
	 * round. Date 3 gives 8640, and date 1 gives 0. A date of 32 gives 133920, a full round,
	 * before normalizeValue is applied.
	 */
	public static int getStepFromDate(int date) {
        return WatchfaceControllerBase.normalizeValue(
				Hands.FUNCTION.getRoundStep() * 12 * (date - 1), Hands.DATEWHEEL.getRoundStep());
	}

	/**
	 * Offset of a date-wheel step inside its current day block: the normalized step modulo 4320,
	 * so a normalized 8700 gives 60. Together with getDate, this splits one wheel position into a
	 * day number and a remainder below 4320.
	 */
	public static int getMotor4StepOnMotor3(int step) {
		return WatchfaceControllerBase.normalizeValue(step,	Hands.DATEWHEEL.getRoundStep()) %
				( Hands.FUNCTION.getRoundStep() * 12 );
	}

	/**
	 * Finds the smallest step above a threshold that sits at the same place in the function hand's
	 * 360-step round as the given step.
	 */
	public static int getMotor4StepOnStandardPosition(int step) {
        // The threshold is the date wheel's zero-angle step 2010 minus half a function round
        // (180), which is 1830.
        int motor4step = Hands.DATEWHEEL.getZeroAngleStep() - Hands.FUNCTION.getRoundStep() / 2;
        int motor3moter4step = 0;

        // The search starts one round below the normalized value, so the loop always passes
        // through every candidate upward. If normalizeValue gives 100, the start is -260, and six
        // additions of 360 return 1900. A normalized 0 climbs to 1800, which is still not above
        // 1830, and so returns 2160. For normalized values 0 to 359, the result lies between 1831
        // and 2190.
        motor3moter4step = WatchfaceControllerBase.normalizeValue(step, Hands.FUNCTION.getRoundStep())
                - Hands.FUNCTION.getRoundStep();
        // The comparison is <=, so a value landing exactly on 1830 is pushed one more round: a
        // normalized 30 returns 2190, not 1830.
        while (motor3moter4step <= motor4step) {
            motor3moter4step += Hands.FUNCTION.getRoundStep();
        }

        return motor3moter4step;
	}




    /**
     * Second motor, motor number 0. The alarm flag chooses one of two fixed steps. Animation
     * always moves 1 step per frame with frame duration 66, whatever the level.
     */
    private WatchfaceController.SecondMotor newSecondMotor(WatchfaceController controller) {
        return new WatchfaceController.SecondMotor(controller) {

			@Override
			public void setSelectHandStep() {
				setStepFromTime(SELECT_HAND_WT_HOUR, SELECT_HAND_MINUTE, SELECT_HAND_SECOND);
			}
			@Override
			public void setStepFromAlarm(boolean alarm) {
				setStep(alarm ? ALARM_ON_STEP : ALARM_OFF_STEP);
			}
			@Override
			public int getMotorNum() {
				return 0;
			}
			@Override
			public int getAnimationFrameDuration(WatchfaceControllerBase.MotorAnimationLevel level) {
                return 66;
			}
			@Override
			public int getAnimationStep(WatchfaceControllerBase.MotorAnimationLevel level) {
				return 1;
			}
		};
    }



    /**
     * Minute/hour motor, motor number 1. It receives BASETIME_MINUTE, BASETIME_HOUR and HOUR24, in
     * that order. Their round steps are 360, 4320 and 8640.
     */
    private WatchfaceController.HomeTimeMotor newMinuteHourMotor(WatchfaceController controller) {
        return new WatchfaceController.HomeTimeMotor(controller,
                Hands.BASETIME_MINUTE, Hands.BASETIME_HOUR, Hands.HOUR24) {

            @Override
            public void setSelectHandStep() {
				setStepFromTime(SELECT_HAND_HOUR, SELECT_HAND_MINUTE, SELECT_HAND_SECOND);
            }

            @Override
            public int getAnimationStep(WatchfaceControllerBase.MotorAnimationLevel level) {
				// LEVEL1 moves 1 step per frame at duration 66. Every other level moves 6 steps at
				// duration 33, which covers 12 times as many steps in the same time.
				switch(level) {
				case LEVEL1:
					return 1;
				default:
					return 6;
				}
            }

			@Override
			public int getAnimationFrameDuration(WatchfaceControllerBase.MotorAnimationLevel level) {
				// Paired with getAnimationStep above; changing one without the other changes the
				// hand's apparent speed.
				switch (level) {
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



    /**
     * World-time motor, motor number 2. It receives WORLDTIME_MINUTE, WORLDTIME_HOUR and AM_PM,
     * whose round steps are 60, 720 and 1440, one sixth of the base-time hands' 360, 4320 and
     * 8640. Its animation table matches the minute/hour motor's.
     */
    private WatchfaceController.WorldTimeMotor newWorldTimeMotor(WatchfaceController controller) {
        return new WatchfaceController.WorldTimeMotor(controller,
                Hands.WORLDTIME_MINUTE, Hands.WORLDTIME_HOUR, Hands.AM_PM) {
			@Override
            public int getAnimationStep(WatchfaceControllerBase.MotorAnimationLevel level) {
				switch(level) {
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

			@Override
            public void setSelectHandStep() {
				// Select position for world time is hour 22, minute 36, second 0.
				setStepFromTime(SELECT_HAND_WT_HOUR, SELECT_HAND_WT_MINUTE, SELECT_HAND_WT_SECOND);
            }

            @Override
            public int getMotorNum() {
                return 2;
            }
        };
    }



    /**
     * Date-wheel motor. Each move and each animation frame advances one function-hand round, 360
     * steps. That is 1/12 of the 4320 steps getDate gives a day, so one day's travel takes 12
     * frames of duration 83, at every level.
     */
    private WatchfaceController.DatewheelMotor newDatewheelMotor(WatchfaceController controller) {
        return new WatchfaceController.DatewheelMotor(controller) {

            @Override
            public int getOneMoveStep() {
                return Hands.FUNCTION.getRoundStep();
            }

			@Override
			public int getMotorNum() {
				// The number comes from the overridable getDatewheelMotorNum (3 here), so a
				// subclass face can renumber this motor without rebuilding it.
				return getDatewheelMotorNum();
			}

			@Override
            public void setSelectHandStep() {
                // Select position is day 1.
                setStepFromDate(1);
            }

            @Override
            public int getAnimationStep(WatchfaceControllerBase.MotorAnimationLevel level) {
                return Hands.FUNCTION.getRoundStep();
            }

            @Override
            public int getAnimationFrameDuration(WatchfaceControllerBase.MotorAnimationLevel level) {
                return 83;
            }
        };
    }



    /**
     * Function motor. It positions one hand for weekday, speed, alarm mode and the select
     * position. Its motor number comes from the overridable getFunctionMotorNum. Its animation
     * table matches the time motors': 1 step at duration 66 for LEVEL1, otherwise 6 steps at 33.
     */
    private WatchfaceController.FunctionMotor newFunctionMotor(WatchfaceController controller) {
        return new WatchfaceController.FunctionMotor(controller) {

            @Override
            public int getStandardPositionStep(Calendar calendar) {
                return Hands.DATEWHEEL.getZeroAngleStep();
            }

			@Override
			public int getMotorNum() {
				return getFunctionMotorNum();
			}

			@Override
            public void setSelectHandStep() {
                setStep(SELECT_HAND_FUNCTION);
            }

            @Override
            public void setStepFromDateOfWeek(int dateOfWeek) {
                // dateOfWeek 1 maps to SUNDAY_STEP, in line with java.util.Calendar, where SUNDAY
                // is 1. Saturday, 7, gives 227 + 12 * 6 = 299. Values outside 1 to 7 are not
                // clamped and extend the line on either side.
                setStep(SUNDAY_STEP + A_DATE_OF_WEEK_STEP * (dateOfWeek - 1));
            }

            @Override
            public void setStepFromSpeed(int speed) {
				// Speed is clamped to 0 to 300 first, so negative input acts like 0 and anything
				// above 300 acts like 300.
				if (speed < 0) {
					speed = 0;
				}
				else if (speed > 300) {
					speed = 300;
				}
				// The three bands are added in turn. Each band below the speed's band adds its
				// full span, the band holding the speed adds a proportional share, and higher
				// bands add nothing.
				int step = 0;

				if (speed < 100) {
					// Speed 50 gives 210 + 70 * 50 / 100 = 245. Multiplying before dividing keeps
					// integer precision: speed 33 gives 210 + 2310 / 100 = 233.
					step = SPEED_0_STEP + SPEED_0_100_STEP * speed / 100;
				}
				else {
					step = SPEED_0_STEP + SPEED_0_100_STEP;
				}

				// Speed 150 gives 280 + 80 * 50 / 100 = 320. From speed 200 up, the full 80 is
				// added, reaching 360.
				if (100 <= speed && speed < 200) {
					step += SPEED_100_200_STEP * (speed % 100) / 100;
				}
				else if (200 <= speed) {
					step += SPEED_100_200_STEP;
				}

				// speed % 200 is the offset into the last band, so 250 gives 360 + 70 * 50 / 100 =
				// 395. The clamped maximum 300 takes the else branch and gets the full 70, ending
				// at 430.
				if (200 <= speed && speed < 300) {
					step += SPEED_200_300_STEP * (speed % 200) / 100;
				}
				else if (300 <= speed) {
					step += SPEED_200_300_STEP;
				}
				setStep(step);
            }

			@Override
			public void setStepOfMode(FunctionMode mode) {
				// Only ALARM moves the hand; for every other mode this method leaves the current
				// step unchanged.
				if (mode == FunctionMode.ALARM) {
					setStep(ALARM_STEP);
				}
			}

			@Override
			public int getAnimationStep(WatchfaceControllerBase.MotorAnimationLevel level) {
				switch(level) {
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

	/**
	 * The date-wheel and function-hand motor numbers (3 and 4) sit in protected methods, unlike
	 * the literal 0, 1 and 2 of the other motors, so a subclass can change them.
	 */
	protected int getDatewheelMotorNum() {
		return 3;
	}

	protected int getFunctionMotorNum() {
		return 4;
	}




	/**
	 * Highlight areas, one per watch-face region. For each, BLUE and RED pick their own drawable,
	 * while WHITE and any other color share the white one. getResId names the view to draw in, and
	 * getGuide links the area to its arrow; null means no arrow.
	 */
	private static final class Areas {

		public static final WatchfaceControllerBase.Area WORLDTIME = new WatchfaceControllerBase.Area() {
			@Override
			public WatchfaceControllerBase.Guide getGuide() {
				return Guides.WORLDTIME_AREA;
			}
			@Override
			public int getColorResId(WatchfaceControllerBase.PartsColor color) {
				switch (color) {
				case BLUE:
					return  R.drawable.edf_watchface_area_worldtime_blue;
				case RED:
					return  R.drawable.edf_watchface_area_worldtime_red;
				case WHITE:
				default:
					return  R.drawable.edf_watchface_area_worldtime_white;
				}
			}

			@Override
			public int getResId() {
				return  R.id.image_area_worldtime;
			}
		};
		public static final WatchfaceControllerBase.Area HOUR24 = new WatchfaceControllerBase.Area() {
			@Override
			public WatchfaceControllerBase.Guide getGuide() {
				return Guides.HOUR24_AREA;
			}
			@Override
			public int getColorResId(WatchfaceControllerBase.PartsColor color) {
				switch (color) {
				case BLUE:
					return  R.drawable.edf_watchface_area_24h_blue;
				case RED:
					return  R.drawable.edf_watchface_area_24h_red;
				case WHITE:
				default:
					return  R.drawable.edf_watchface_area_24h_white;
				}
			}

			@Override
			public int getResId() {
				return  R.id.image_area_24h;
			}
		};
		/**
		 * The function-dial area uses the speed drawables and the function-hand guide.
		 */
		public static final WatchfaceControllerBase.Area FUNCTION = new WatchfaceControllerBase.Area() {
			@Override
			public WatchfaceControllerBase.Guide getGuide() {
				return Guides.FUNCTION_HAND;
			}
			@Override
			public int getColorResId(WatchfaceControllerBase.PartsColor color) {
				switch (color) {
				case BLUE:
					return  R.drawable.edf_watchface_area_speed_blue;
				case RED:
					return  R.drawable.edf_watchface_area_speed_red;
				case WHITE:
				default:
					return  R.drawable.edf_watchface_area_speed_white;
				}
			}

			@Override
			public int getResId() {
				return  R.id.image_area_speed;
			}
		};
		/**
		 * The alarm on/off area shows no guide arrow.
		 */
		public static final WatchfaceControllerBase.Area BASETIME_ALARM = new WatchfaceControllerBase.Area() {
			@Override
			public WatchfaceControllerBase.Guide getGuide() {
				return null;
			}
			@Override
			public int getColorResId(WatchfaceControllerBase.PartsColor color) {
				switch (color) {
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
		};
		/**
		 * The weekday area returns FUNCTION_HAND, not FUNCTION_WDAY_AREA. Both give the same arrow
		 * view id and the same label.
		 */
		public static final WatchfaceControllerBase.Area FUNCTION_WDAY = new WatchfaceControllerBase.Area() {
			@Override
			public WatchfaceControllerBase.Guide getGuide() {
				return Guides.FUNCTION_HAND;
			}
			@Override
			public int getColorResId(WatchfaceControllerBase.PartsColor color) {
				switch (color) {
				case BLUE:
					return  R.drawable.edf_watchface_area_wday_blue;
				case RED:
					return  R.drawable.edf_watchface_area_wday_red;
				case WHITE:
				default:
					return  R.drawable.edf_watchface_area_wday_white;
				}
			}

			@Override
			public int getResId() {
				return  R.id.image_area_wday;
			}
		};
		/**
		 * The function-dial alarm area, like the on/off area, shows no guide arrow.
		 */
		public static final WatchfaceControllerBase.Area FUNCTION_ALARM = new WatchfaceControllerBase.Area() {
			@Override
			public WatchfaceControllerBase.Guide getGuide() {
				return null;
			}
			@Override
			public int getColorResId(WatchfaceControllerBase.PartsColor color) {
				switch (color) {
				case BLUE:
					return  R.drawable.edf_watchface_area_alarm_blue;
				case RED:
					return  R.drawable.edf_watchface_area_alarm_red;
				case WHITE:
				default:
					return  R.drawable.edf_watchface_area_alarm_white;
				}
			}

			@Override
			public int getResId() {
				return  R.id.image_area_alarm;
			}
		};




		/**
		 * FOR_EASE twins repeat the drawables of the areas above, point at separate
		 * *_for_animation views, and return no guide.
		 */
		public static final WatchfaceControllerBase.Area WORLDTIME_FOR_EASE = new WatchfaceControllerBase.Area() {
			@Override
			public WatchfaceControllerBase.Guide getGuide() {
				return null;
			}
			@Override
			public int getColorResId(WatchfaceControllerBase.PartsColor color) {
				switch (color) {
				case BLUE:
					return  R.drawable.edf_watchface_area_worldtime_blue;
				case RED:
					return  R.drawable.edf_watchface_area_worldtime_red;
				case WHITE:
				default:
					return  R.drawable.edf_watchface_area_worldtime_white;
				}
			}

			@Override
			public int getResId() {
				return  R.id.image_area_worldtime_for_animation;
			}
		};
		public static final WatchfaceControllerBase.Area HOUR24_FOR_EASE = new WatchfaceControllerBase.Area() {
			@Override
			public WatchfaceControllerBase.Guide getGuide() {
				return null;
			}
			@Override
			public int getColorResId(WatchfaceControllerBase.PartsColor color) {
				switch (color) {
				case BLUE:
					return  R.drawable.edf_watchface_area_24h_blue;
				case RED:
					return  R.drawable.edf_watchface_area_24h_red;
				case WHITE:
				default:
					return  R.drawable.edf_watchface_area_24h_white;
				}
			}

			@Override
			public int getResId() {
				return  R.id.image_area_24h_for_animation;
			}
		};
		public static final WatchfaceControllerBase.Area FUNCTION_FOR_EASE = new WatchfaceControllerBase.Area() {
			@Override
			public WatchfaceControllerBase.Guide getGuide() {
				return null;
			}
			@Override
			public int getColorResId(WatchfaceControllerBase.PartsColor color) {
				switch (color) {
				case BLUE:
					return  R.drawable.edf_watchface_area_speed_blue;
				case RED:
					return  R.drawable.edf_watchface_area_speed_red;
				case WHITE:
				default:
					return  R.drawable.edf_watchface_area_speed_white;
				}
			}

			@Override
			public int getResId() {
				return  R.id.image_area_speed_for_animation;
			}
		};
		public static final WatchfaceControllerBase.Area BASETIME_ALARM_FOR_EASE = new WatchfaceControllerBase.Area() {
			@Override
			public WatchfaceControllerBase.Guide getGuide() {
				return null;
			}
			@Override
			public int getColorResId(WatchfaceControllerBase.PartsColor color) {
				switch (color) {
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
		};
		public static final WatchfaceControllerBase.Area FUNCTION_WDAY_FOR_EASE = new WatchfaceControllerBase.Area() {
			@Override
			public WatchfaceControllerBase.Guide getGuide() {
				return null;
			}
			@Override
			public int getColorResId(WatchfaceControllerBase.PartsColor color) {
				switch (color) {
				case BLUE:
					return  R.drawable.edf_watchface_area_wday_blue;
				case RED:
					return  R.drawable.edf_watchface_area_wday_red;
				case WHITE:
				default:
					return  R.drawable.edf_watchface_area_wday_white;
				}
			}

			@Override
			public int getResId() {
				return  R.id.image_area_wday_for_animation;
			}
		};
		public static final WatchfaceControllerBase.Area FUNCTION_ALARM_FOR_EASE = new WatchfaceControllerBase.Area() {
			@Override
			public WatchfaceControllerBase.Guide getGuide() {
				return null;
			}
			@Override
			public int getColorResId(WatchfaceControllerBase.PartsColor color) {
				switch (color) {
				case BLUE:
					return  R.drawable.edf_watchface_area_alarm_blue;
				case RED:
					return  R.drawable.edf_watchface_area_alarm_red;
				case WHITE:
				default:
					return  R.drawable.edf_watchface_area_alarm_white;
				}
			}

			@Override
			public int getResId() {
				return  R.id.image_area_alarm_for_animation;
			}
		};
	}



	/**
	 * Hand singletons. Unlike Areas, WHITE has its own drawable here, and only colors other than
	 * BLUE, RED and WHITE fall to the plain one. getRoundStep is the step count for one full
	 * revolution of the hand.
	 */
	private static final class Hands {

        /**
         * Base-time second hand: 60 steps per round. It is the only hand whose guide is the
         * second-hand arrow.
         */
        public static final WatchfaceControllerBase.Hand BASETIME_SECOND = new WatchfaceControllerBase.Hand() {
			@Override
			public WatchfaceControllerBase.Gage getGage() {
				return Gages.BASETIME;
			}
			@Override
			public WatchfaceControllerBase.Guide getGuide() {
				return Guides.BASETIME_SECOND_HAND;
			}
			@Override
			public int getColorResId(WatchfaceControllerBase.PartsColor color) {
				switch (color) {
				case BLUE:
					return  R.drawable.edf_watchface_hand_basetime_second_blue;
				case RED:
					return  R.drawable.edf_watchface_hand_basetime_second_red;
				case WHITE:
					return  R.drawable.edf_watchface_hand_basetime_second_white;
				default:
					return  R.drawable.edf_watchface_hand_basetime_second;
				}
			}

			@Override
			public int getResId() {
				return  R.id.image_hand_basetime_second;
			}

			@Override
			public int getRoundStep() {
				return 60;
			}
		};
		/**
		 * Base-time minute hand: 360 steps per round, the unit both base-time hour hands scale
		 * from.
		 */
		public static final WatchfaceControllerBase.Hand BASETIME_MINUTE = new WatchfaceControllerBase.Hand() {
			@Override
			public WatchfaceControllerBase.Gage getGage() {
				return Gages.BASETIME;
			}
			@Override
			public WatchfaceControllerBase.Guide getGuide() {
				return null;
			}
			@Override
			public int getColorResId(WatchfaceControllerBase.PartsColor color) {
				switch (color) {
				case BLUE:
					return  R.drawable.edf_watchface_hand_basetime_minute_blue;
				case RED:
					return  R.drawable.edf_watchface_hand_basetime_minute_red;
				case WHITE:
					return  R.drawable.edf_watchface_hand_basetime_minute_white;
				default:
					return  R.drawable.edf_watchface_hand_basetime_minute;
				}
			}
			@Override
			public int getResId() {
				return  R.id.image_hand_basetime_minute;
			}

			@Override
			public int getRoundStep() {
				return 360;
			}
		};
		public static final WatchfaceControllerBase.Hand BASETIME_HOUR = new WatchfaceControllerBase.Hand() {
			@Override
			public WatchfaceControllerBase.Gage getGage() {
				return Gages.BASETIME;
			}

			@Override
			public WatchfaceControllerBase.Guide getGuide() {
				return null;
			}
			@Override
			public int getColorResId(WatchfaceControllerBase.PartsColor color) {
				switch (color) {
				case BLUE:
					return  R.drawable.edf_watchface_hand_basetime_hour_blue;
				case RED:
					return  R.drawable.edf_watchface_hand_basetime_hour_red;
				case WHITE:
					return  R.drawable.edf_watchface_hand_basetime_hour_white;
				default:
					return  R.drawable.edf_watchface_hand_basetime_hour;
				}
			}
			@Override
			public int getResId() {
				return  R.id.image_hand_basetime_hour12;
			}

			@Override
			public int getRoundStep() {
                // Computed from BASETIME_MINUTE on each call: 360 * 12 = 4320. Changing the minute
                // round step also changes this one.
                return Hands.BASETIME_MINUTE.getRoundStep() * 12;
            }
		};
        public static final WatchfaceControllerBase.Hand HOUR24 = new WatchfaceControllerBase.Hand() {
            @Override
            public WatchfaceControllerBase.Gage getGage() {
                return Gages.HOUR24;
            }

            @Override
            public WatchfaceControllerBase.Guide getGuide() {
                return null;
            }
			@Override
			public int getColorResId(WatchfaceControllerBase.PartsColor color) {
				switch (color) {
				case BLUE:
					return  R.drawable.edf_watchface_hand_24h_blue;
				case RED:
					return  R.drawable.edf_watchface_hand_24h_red;
				case WHITE:
					return  R.drawable.edf_watchface_hand_24h_white;
				default:
					return  R.drawable.edf_watchface_hand_24h;
				}
			}

			@Override
            public int getResId() {
                return  R.id.image_hand_basetime_hour24;
            }

			@Override
			public int getRoundStep() {
                // 360 * 24 = 8640, twice the 12-hour hand's round, again read from BASETIME_MINUTE
                // at call time.
                return Hands.BASETIME_MINUTE.getRoundStep() * 24;
            }
        };
		public static final WatchfaceControllerBase.Hand WORLDTIME_MINUTE = new WatchfaceControllerBase.Hand() {
			@Override
			public WatchfaceControllerBase.Gage getGage() {
                return Gages.WORLDTIME;
            }
			@Override
			public WatchfaceControllerBase.Guide getGuide() {
				return null;
			}
			@Override
			public int getColorResId(WatchfaceControllerBase.PartsColor color) {
				switch (color) {
				case BLUE:
					return  R.drawable.edf_watchface_hand_worldtime_minute_blue;
				case RED:
					return  R.drawable.edf_watchface_hand_worldtime_minute_red;
				case WHITE:
					return  R.drawable.edf_watchface_hand_worldtime_minute_white;
				default:
					return  R.drawable.edf_watchface_hand_worldtime_minute;
				}
			}
			@Override
			public int getResId() {
				return  R.id.image_hand_worldtime_minute;
			}
			// World-time minute hand rounds in 60 steps, not 360. The world-time 12-hour and
			// 24-hour hands scale from it to 720 and 1440.
			@Override
			public int getRoundStep() {
                return 60;
            }
		};
		public static final WatchfaceControllerBase.Hand WORLDTIME_HOUR = new WatchfaceControllerBase.Hand() {
			@Override
			public WatchfaceControllerBase.Gage getGage() {
				return Gages.WORLDTIME;
			}
			@Override
			public WatchfaceControllerBase.Guide getGuide() {
				return null;
			}
			@Override
			public int getColorResId(WatchfaceControllerBase.PartsColor color) {
				switch (color) {
				case BLUE:
					return  R.drawable.edf_watchface_hand_worldtime_hour_blue;
				case RED:
					return  R.drawable.edf_watchface_hand_worldtime_hour_red;
				case WHITE:
					return  R.drawable.edf_watchface_hand_worldtime_hour_white;
				default:
					return  R.drawable.edf_watchface_hand_worldtime_hour;
				}
			}
			@Override
			public int getResId() {
				return  R.id.image_hand_worldtime_hour12;
			}
			@Override
			public int getRoundStep() {
                return Hands.WORLDTIME_MINUTE.getRoundStep() * 12;
            }
		};

		public static final WatchfaceControllerBase.Hand AM_PM = new WatchfaceControllerBase.Hand() {
			@Override
			public WatchfaceControllerBase.Gage getGage() {
				return Gages.AM_PM;
			}
			@Override
			public WatchfaceControllerBase.Guide getGuide() {
				return null;
			}
			@Override
			public int getColorResId(WatchfaceControllerBase.PartsColor color) {
				switch (color) {
				case BLUE:
					return  R.drawable.edf_watchface_hand_am_pm_blue;
				case RED:
					return  R.drawable.edf_watchface_hand_am_pm_red;
				case WHITE:
					return  R.drawable.edf_watchface_hand_am_pm_white;
				default:
					return  R.drawable.edf_watchface_hand_am_pm;
				}
			}
			@Override
			public int getResId() {
				// AM_PM draws in the world-time 24-hour view, matching the WORLDTIME_HOUR24 entry
				// in HAND_MAP.
				return  R.id.image_hand_worldtime_hour24;
			}

			@Override
			public int getRoundStep() {
                return Hands.WORLDTIME_MINUTE.getRoundStep() * 24;
            }
		};
		public static final WatchfaceControllerBase.Hand FUNCTION = new WatchfaceControllerBase.Hand() {
			@Override
			public WatchfaceControllerBase.Gage getGage() {
                return Gages.FUNCTION;
            }
			@Override
			public WatchfaceControllerBase.Guide getGuide() {
				return Guides.FUNCTION_HAND;
			}
			@Override
			public int getColorResId(WatchfaceControllerBase.PartsColor color) {
				switch (color) {
				case BLUE:
					return  R.drawable.edf_watchface_hand_function_blue;
				case RED:
					return  R.drawable.edf_watchface_hand_function_red;
				case WHITE:
					return  R.drawable.edf_watchface_hand_function_white;
				default:
					return  R.drawable.edf_watchface_hand_function;
				}
			}
			@Override
			public int getResId() {
				return  R.id.image_hand_function;
			}
			// This 360-step round is the unit that the date-wheel motor, DATEWHEEL's round and the
			// static date helpers build on.
			@Override
			public int getRoundStep() {
				return 360;
			}

			// Only FUNCTION and DATEWHEEL override getZeroAngleStep here: this one returns 5, the
			// date wheel 2010.
			@Override
			public int getZeroAngleStep() {
				return 5;
			}
		};
		/**
		 * Date wheel. It has no gauge or guide, and isCW returns false.
		 */
		public static final WatchfaceControllerBase.Hand DATEWHEEL = new WatchfaceControllerBase.Hand() {
			@Override
			public WatchfaceControllerBase.Gage getGage() {
				return null;
			}

			@Override
			public boolean isCW() {
				return false;
			}

			@Override
			public WatchfaceControllerBase.Guide getGuide() {
				return null;
			}
			@Override
			public int getColorResId(WatchfaceControllerBase.PartsColor color) {
				switch (color) {
				case BLUE:
					return  R.drawable.edf_watchface_hand_datewheel_blue;
				case RED:
					return  R.drawable.edf_watchface_hand_datewheel_red;
				case WHITE:
					return  R.drawable.edf_watchface_hand_datewheel_white;
				default:
					return  R.drawable.edf_watchface_hand_datewheel;
				}
			}
			@Override
			public int getResId() {
				return  R.id.image_hand_datewheel;
			}
			@Override
			public int getRoundStep() {
				// 360 * 12 * 31 = 133920 steps: 31 day blocks of 4320, the figures getDate and
				// getStepFromDate divide and multiply by.
				return Hands.FUNCTION.getRoundStep() * 12 * 31;
			}

			@Override
			public int getZeroAngleStep() {
				// Step 2010 is also the function motor's standard position and the base of the
				// 1830 threshold in getMotor4StepOnStandardPosition.
				return 2010;
			}
		};
	}



	/**
	 * Gauge singletons, one per dial or indicator, with the same color rule as Hands. Every gauge
	 * that overrides getGuide returns null.
	 */
	private static final class Gages {

		/**
		 * The base-time gauge is shared by the second, minute and 12-hour hands through their
		 * getGage.
		 */
		public static final WatchfaceControllerBase.Gage BASETIME = new WatchfaceControllerBase.Gage() {
			@Override
			public WatchfaceControllerBase.Guide getGuide() {
				return null;
			}
			@Override
			public int getColorResId(WatchfaceControllerBase.PartsColor color) {
				switch (color) {
				case BLUE:
					return  R.drawable.edf_watchface_gage_hour_minute_blue;
				case RED:
					return  R.drawable.edf_watchface_gage_hour_minute_red;
				case WHITE:
					return  R.drawable.edf_watchface_gage_hour_minute_white;
				default:
					return  R.drawable.edf_watchface_gage_hour_minute;
				}
			}

			@Override
			public int getResId() {
				return  R.id.image_gage_basetime;
			}
		};
		public static final WatchfaceControllerBase.Gage HOUR24 = new WatchfaceControllerBase.Gage() {
			@Override
			public WatchfaceControllerBase.Guide getGuide() {
				return null;
			}
			@Override
			public int getColorResId(WatchfaceControllerBase.PartsColor color) {
				switch (color) {
				case BLUE:
					return  R.drawable.edf_watchface_gage_24h_blue;
				case RED:
					return  R.drawable.edf_watchface_gage_24h_red;
				case WHITE:
					return  R.drawable.edf_watchface_gage_24h_white;
				default:
					return  R.drawable.edf_watchface_gage_24h;
				}
			}

			@Override
			public int getResId() {
				return  R.id.image_gage_24h;
			}
		};
		public static final WatchfaceControllerBase.Gage WORLDTIME = new WatchfaceControllerBase.Gage() {
			@Override
			public WatchfaceControllerBase.Guide getGuide() {
				return null;
			}
			@Override
			public int getColorResId(WatchfaceControllerBase.PartsColor color) {
				switch (color) {
				case BLUE:
					return  R.drawable.edf_watchface_gage_worldtime_blue;
				case RED:
					return  R.drawable.edf_watchface_gage_worldtime_red;
				case WHITE:
					return  R.drawable.edf_watchface_gage_worldtime_white;
				default:
					return  R.drawable.edf_watchface_gage_worldtime;
				}
			}

			@Override
			public int getResId() {
				return  R.id.image_gage_worldtime;
			}
		};
		public static final WatchfaceControllerBase.Gage AM_PM = new WatchfaceControllerBase.Gage() {
			@Override
			public WatchfaceControllerBase.Guide getGuide() {
				return null;
			}
			@Override
			public int getColorResId(WatchfaceControllerBase.PartsColor color) {
				switch (color) {
				case BLUE:
					return  R.drawable.edf_watchface_gage_am_pm_blue;
				case RED:
					return  R.drawable.edf_watchface_gage_am_pm_red;
				case WHITE:
					return  R.drawable.edf_watchface_gage_am_pm_white;
				default:
					return  R.drawable.edf_watchface_gage_am_pm;
				}
			}

			@Override
			public int getResId() {
				return  R.id.image_gage_am_pm;
			}
		};
		public static final WatchfaceControllerBase.Gage FUNCTION = new WatchfaceControllerBase.Gage() {
			@Override
			public WatchfaceControllerBase.Guide getGuide() {
				return null;
			}
			@Override
			public int getColorResId(WatchfaceControllerBase.PartsColor color) {
				switch (color) {
				case BLUE:
					return  R.drawable.edf_watchface_gage_speed_blue;
				case RED:
					return  R.drawable.edf_watchface_gage_speed_red;
				case WHITE:
					return  R.drawable.edf_watchface_gage_speed_white;
				default:
					return  R.drawable.edf_watchface_gage_speed;
				}
			}

			@Override
			public int getResId() {
				return  R.id.image_gage_speed;
			}
		};
		public static final WatchfaceControllerBase.Gage BASETIME_ALARM = new WatchfaceControllerBase.Gage() {
			@Override
			public WatchfaceControllerBase.Guide getGuide() {
				return null;
			}
			@Override
			public int getColorResId(WatchfaceControllerBase.PartsColor color) {
				switch (color) {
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
		};
		/**
		 * No hand returns the two Bluetooth gauges from getGage; they are reached only through the
		 * BT_READY and BT_CONNECTED keys in GAGE_MAP.
		 */
		public static final WatchfaceControllerBase.Gage BASETIME_BT_READY = new WatchfaceControllerBase.Gage() {
			@Override
			public WatchfaceControllerBase.Guide getGuide() {
				return null;
			}
			@Override
			public int getColorResId(WatchfaceControllerBase.PartsColor color) {
				switch (color) {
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
		};
		public static final WatchfaceControllerBase.Gage BASETIME_BT_CONNECTED = new WatchfaceControllerBase.Gage() {
			@Override
			public WatchfaceControllerBase.Guide getGuide() {
				return null;
			}
			@Override
			public int getColorResId(WatchfaceControllerBase.PartsColor color) {
				switch (color) {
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
		};

		/**
		 * Function-dial indicators for weekday, alarm, airplane and mail. No hand refers to them,
		 * so the controller reaches them through GAGE_MAP.
		 */
		public static final WatchfaceControllerBase.Gage FUNCTION_WDAY = new WatchfaceControllerBase.Gage() {
			@Override
			public int getColorResId(WatchfaceControllerBase.PartsColor color) {
				switch (color) {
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

		public static final WatchfaceControllerBase.Gage FUNCTION_ALARM = new WatchfaceControllerBase.Gage() {
			@Override
			public int getColorResId(WatchfaceControllerBase.PartsColor color) {
				switch (color) {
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
         * Airplane and mail gauges have no FOR_EASE twin in GAGE_MAP, unlike weekday and alarm.
         */
        public static final WatchfaceControllerBase.Gage FUNCTION_AIRPLANE = new WatchfaceControllerBase.Gage() {
            @Override
            public int getColorResId(WatchfaceControllerBase.PartsColor color) {
                switch (color) {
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

		public static final WatchfaceControllerBase.Gage FUNCTION_MAIL = new WatchfaceControllerBase.Gage() {
			@Override
			public int getColorResId(WatchfaceControllerBase.PartsColor color) {
				switch (color) {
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
		 * FOR_EASE gauges reuse the drawables above with *_for_animation view ids.
		 */
		public static final WatchfaceControllerBase.Gage HOUR24_FOR_EASE = new WatchfaceControllerBase.Gage() {
			@Override
			public WatchfaceControllerBase.Guide getGuide() {
				return null;
			}
			@Override
			public int getColorResId(WatchfaceControllerBase.PartsColor color) {
				switch (color) {
				case BLUE:
					return  R.drawable.edf_watchface_gage_24h_blue;
				case RED:
					return  R.drawable.edf_watchface_gage_24h_red;
				case WHITE:
					return  R.drawable.edf_watchface_gage_24h_white;
				default:
					return  R.drawable.edf_watchface_gage_24h;
				}
			}

			@Override
			public int getResId() {
				return  R.id.image_gage_24h_for_animation;
			}
		};
		public static final WatchfaceControllerBase.Gage WORLDTIME_FOR_EASE = new WatchfaceControllerBase.Gage() {
			@Override
			public WatchfaceControllerBase.Guide getGuide() {
				return null;
			}
			@Override
			public int getColorResId(WatchfaceControllerBase.PartsColor color) {
				switch (color) {
				case BLUE:
					return  R.drawable.edf_watchface_gage_worldtime_blue;
				case RED:
					return  R.drawable.edf_watchface_gage_worldtime_red;
				case WHITE:
					return  R.drawable.edf_watchface_gage_worldtime_white;
				default:
					return  R.drawable.edf_watchface_gage_worldtime;
				}
			}

			@Override
			public int getResId() {
				return  R.id.image_gage_worldtime_for_animation;
			}
		};
		public static final WatchfaceControllerBase.Gage AM_PM_FOR_EASE = new WatchfaceControllerBase.Gage() {
			@Override
			public WatchfaceControllerBase.Guide getGuide() {
				return null;
			}
			@Override
			public int getColorResId(WatchfaceControllerBase.PartsColor color) {
				switch (color) {
				case BLUE:
					return  R.drawable.edf_watchface_gage_am_pm_blue;
				case RED:
					return  R.drawable.edf_watchface_gage_am_pm_red;
				case WHITE:
					return  R.drawable.edf_watchface_gage_am_pm_white;
				default:
					return  R.drawable.edf_watchface_gage_am_pm;
				}
			}

			@Override
			public int getResId() {
				return  R.id.image_gage_am_pm_for_animation;
			}
		};
		public static final WatchfaceControllerBase.Gage FUNCTION_FOR_EASE = new WatchfaceControllerBase.Gage() {
			@Override
			public WatchfaceControllerBase.Guide getGuide() {
				return null;
			}
			@Override
			public int getColorResId(WatchfaceControllerBase.PartsColor color) {
				switch (color) {
				case BLUE:
					return  R.drawable.edf_watchface_gage_speed_blue;
				case RED:
					return  R.drawable.edf_watchface_gage_speed_red;
				case WHITE:
					return  R.drawable.edf_watchface_gage_speed_white;
				default:
					return  R.drawable.edf_watchface_gage_speed;
				}
			}

			@Override
			public int getResId() {
				return  R.id.image_gage_speed_for_animation;
			}
		};
		public static final WatchfaceControllerBase.Gage BASETIME_ALARM_FOR_EASE = new WatchfaceControllerBase.Gage() {
			@Override
			public WatchfaceControllerBase.Guide getGuide() {
				return null;
			}
			@Override
			public int getColorResId(WatchfaceControllerBase.PartsColor color) {
				switch (color) {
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
		};
		/**
		 * This gauge does not override getGuide, unlike every other gauge here, so it keeps
		 * whatever Gage provides.
		 */
		public static final WatchfaceControllerBase.Gage FUNCTION_WDAY_FOR_EASE = new WatchfaceControllerBase.Gage() {
			@Override
			public WatchfaceControllerBase.Guide getGuide() {
				return null;
			}
			@Override
			public int getColorResId(WatchfaceControllerBase.PartsColor color) {
				switch (color) {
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
        };

		public static final WatchfaceControllerBase.Gage FUNCTION_ALARM_FOR_EASE = new WatchfaceControllerBase.Gage() {
			@Override
			public int getColorResId(WatchfaceControllerBase.PartsColor color) {
				switch (color) {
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
	}



	/**
	 * Arrow guides, each naming the view of its arrow and the label drawn beside it.
	 */
	private static final class Guides {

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
		 * Returns the same label and arrow view id as FUNCTION_HAND, so the weekday key in
		 * GUIDE_MAP shows the function-hand arrow.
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
	 * Text labels for the guides. getResId is the text view. getTextResId picks a string, and
	 * getLabelPositionX and getLabelPositionY pick dimension resource ids, not pixel values. Only
	 * the WORLDTIME, STOPWATCH and ALARM texts get resources; every other PartsText value gets -1.
	 */
	private static final class Labels {

		/**
		 * Shown in the text_left_top view, with margins from the worldtime dimension resources.
		 */
		public static final WatchfaceControllerBase.Label WORLDTIME_AREA_GUIDE_LABEL = new WatchfaceControllerBase.Label() {
			@Override
			public int getResId() {
				return R.id.text_left_top;
			}
			@Override
			public int getTextResId(WatchfaceControllerBase.PartsText text) {
				switch (text) {
				case WORLDTIME:
					return  R.string.edf_watchface_text_left_bottom_worldtime;
				case STOPWATCH:
					return  R.string.edf_watchface_text_left_bottom_stopwatch;
				case ALARM:
					return  R.string.edf_watchface_text_left_bottom_alarm;
				default:
					return -1;
				}
			}
			@Override
			public int getLabelPositionX(WatchfaceControllerBase.PartsText text) {
				switch (text) {
				case WORLDTIME:
					return  R.dimen.edf_watchface_label_worldtime_margin_left_wt;
				case STOPWATCH:
					return  R.dimen.edf_watchface_label_worldtime_margin_left_sw;
				case ALARM:
					return  R.dimen.edf_watchface_label_worldtime_margin_left_ar;
				default:
					return -1;
				}
			}
			@Override
			public int getLabelPositionY(WatchfaceControllerBase.PartsText text) {
				switch (text) {
				case WORLDTIME:
					return  R.dimen.edf_watchface_label_worldtime_margin_top_wt;
				case STOPWATCH:
					return  R.dimen.edf_watchface_label_worldtime_margin_top_sw;
				case ALARM:
					return  R.dimen.edf_watchface_label_worldtime_margin_top_ar;
				default:
					return -1;
				}
			}
		};
		/**
		 * Shown in text_center_bottom, with margins from the 24h dimension resources.
		 */
		public static final WatchfaceControllerBase.Label HOUR24_AREA_GUIDE_LABEL = new WatchfaceControllerBase.Label() {
			@Override
			public int getResId() {
				return R.id.text_center_bottom;
			}
			@Override
			public int getTextResId(WatchfaceControllerBase.PartsText text) {
				switch (text) {
				case WORLDTIME:
					return  R.string.edf_watchface_text_center_top_worldtime;
				case STOPWATCH:
					return  R.string.edf_watchface_text_center_top_stopwatch;
				case ALARM:
					return  R.string.edf_watchface_text_center_top_alarm;
				default:
					return -1;
				}
			}
			@Override
			public int getLabelPositionX(WatchfaceControllerBase.PartsText text) {
				switch (text) {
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
			public int getLabelPositionY(WatchfaceControllerBase.PartsText text) {
				switch (text) {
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
		};
		/**
		 * Shown in text_right_top. Both FUNCTION_HAND and FUNCTION_WDAY_AREA return it, so the
		 * function and weekday guides share one label.
		 */
		public static final WatchfaceControllerBase.Label FUNCTION_HAND_GUIDE_LABEL = new WatchfaceControllerBase.Label() {
			@Override
			public int getResId() {
				return R.id.text_right_top;
			}
			@Override
			public int getTextResId(WatchfaceControllerBase.PartsText text) {
				switch (text) {
				case WORLDTIME:
					return  R.string.edf_watchface_text_right_bottom_worldtime;
				case STOPWATCH:
					return  R.string.edf_watchface_text_right_bottom_stopwatch;
				case ALARM:
					return  R.string.edf_watchface_text_right_bottom_alarm;
				default:
					return -1;
				}
			}
			@Override
			public int getLabelPositionX(WatchfaceControllerBase.PartsText text) {
				switch (text) {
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
			public int getLabelPositionY(WatchfaceControllerBase.PartsText text) {
				switch (text) {
				case WORLDTIME:
					return  R.dimen.edf_watchface_label_function_hand_margin_top_wt;
				case STOPWATCH:
					return  R.dimen.edf_watchface_label_function_hand_margin_top_sw;
				case ALARM:
					return  R.dimen.edf_watchface_label_function_hand_margin_top_ar;
				default:
					return -1;
				}
			}
		};
		/**
		 * Shares the text_center_bottom view and all three strings with HOUR24_AREA_GUIDE_LABEL.
		 * Only the margin dimension resources differ.
		 */
		public static final WatchfaceControllerBase.Label BASETIME_SECOND_HAND_GUIDE_LABEL = new WatchfaceControllerBase.Label() {
			@Override
			public int getResId() {
				return R.id.text_center_bottom;
			}
			@Override
			public int getTextResId(WatchfaceControllerBase.PartsText text) {
				switch (text) {
				case WORLDTIME:
					return  R.string.edf_watchface_text_center_top_worldtime;
				case STOPWATCH:
					return  R.string.edf_watchface_text_center_top_stopwatch;
				case ALARM:
					return  R.string.edf_watchface_text_center_top_alarm;
				default:
					return -1;
				}
			}
			@Override
			public int getLabelPositionX(WatchfaceControllerBase.PartsText text) {
				switch (text) {
				case WORLDTIME:
					return  R.dimen.edf_watchface_label_basetime_second_hand_margin_left_wt;
				case STOPWATCH:
					return  R.dimen.edf_watchface_label_basetime_second_hand_margin_left_sw;
				case ALARM:
					return  R.dimen.edf_watchface_label_basetime_second_hand_margin_left_ar;
				default:
					return -1;
				}
			}
			@Override
			public int getLabelPositionY(WatchfaceControllerBase.PartsText text) {
				switch (text) {
				case WORLDTIME:
					return  R.dimen.edf_watchface_label_basetime_second_hand_margin_top_wt;
				case STOPWATCH:
					return  R.dimen.edf_watchface_label_basetime_second_hand_margin_top_sw;
				case ALARM:
					return  R.dimen.edf_watchface_label_basetime_second_hand_margin_top_ar;
				default:
					return -1;
				}
			}
		};
	}


}
