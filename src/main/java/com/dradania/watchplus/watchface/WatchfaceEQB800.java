/*
 * Describes one watch model's analog face to a shared controller. Static HashMaps translate the
 * controller's generic hand, gage, area, guide and label kinds into this model's view ids and
 * per-color drawables. Six anonymous motor subclasses turn time, date, weekday, alarm, speed and
 * battery values into hand step positions, each with its own motor number and animation pace. The
 * motor fields stay null until loadMotors runs, so the motor getters depend on that call happening
 * first. The nested Hands, Gages, Guides and Labels objects reference each other: a hand names its
 * gage and guide, and a guide names its label.
 */
package com.dradania.watchplus.watchface;

import com.dradania.gshockplus.application.WatchInfo.BatteryLevel;
import com.dradania.gshockplus.util.GshockplusUtil.DeviceType;
import com.dradania.watchplus.R;
import com.dradania.watchplus.watchface.WatchfaceController.AreaType;
import com.dradania.watchplus.watchface.WatchfaceController.DatewheelMotor;
import com.dradania.watchplus.watchface.WatchfaceController.FunctionMotor;
import com.dradania.watchplus.watchface.WatchfaceController.GageType;
import com.dradania.watchplus.watchface.WatchfaceController.GuideType;
import com.dradania.watchplus.watchface.WatchfaceController.HandType;
import com.dradania.watchplus.watchface.WatchfaceController.HomeTimeMotor;
import com.dradania.watchplus.watchface.WatchfaceController.LabelType;
import com.dradania.watchplus.watchface.WatchfaceController.SecondMotor;
import com.dradania.watchplus.watchface.WatchfaceController.Watchface;
import com.dradania.watchplus.watchface.WatchfaceController.WorldTimeMotor;
import com.dradania.watchplus.watchface.WatchfaceControllerBase.Area;
import com.dradania.watchplus.watchface.WatchfaceControllerBase.Gage;
import com.dradania.watchplus.watchface.WatchfaceControllerBase.Guide;
import com.dradania.watchplus.watchface.WatchfaceControllerBase.Hand;
import com.dradania.watchplus.watchface.WatchfaceControllerBase.Label;
import com.dradania.watchplus.watchface.WatchfaceControllerBase.MotorAnimationLevel;
import com.dradania.watchplus.watchface.WatchfaceControllerBase.PartsColor;
import com.dradania.watchplus.watchface.WatchfaceControllerBase.PartsText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WatchfaceEQB800 extends Watchface {
	/**
	 * Hour, minute and second passed to setStepFromTime when a time motor is asked for its
	 * select-hand pose. The second, minute/hour and world time motors all use these three values,
	 * giving 10:08:36.
	 */
	private static final int SELECT_HAND_HOUR = 10;
	private static final int SELECT_HAND_MINUTE = 8;
	private static final int SELECT_HAND_SECOND = 36;
	private static final int SELECT_HAND_WT_HOUR = 10;
	private static final int SELECT_HAND_WT_MINUTE = 8;
	private static final int SELECT_HAND_WT_SECOND = 36;
	/**
	 * Taken from the battery hand's zero-angle step of 135, so the battery motor's select pose
	 * parks that hand at its zero angle. Reading it triggers initialisation of the nested Hands
	 * class.
	 */
	private static final int SELECT_HAND_FUNCTION_BATTERY = Hands.FUNCTION_BATTERY.getZeroAngleStep();
	private static final int SELECT_HAND_FUNCTION_WDAY = 38;
	/**
	 * Positions for the seconds hand used by setStepFromAlarm: step 8 when the alarm is on, step
	 * 12 when it is off.
	 */
	private static final int ALARM_OFF_STEP = 12;
	private static final int ALARM_ON_STEP = 8;
	/**
	 * Weekday-hand position used by setStepOfMode when the function mode is ALARM.
	 */
	private static final int ALARM_STEP = 35;
	/**
	 * Weekday positions run three steps apart, from 38 for Sunday to 56 for Saturday. SUNDAY_STEP
	 * equals SELECT_HAND_FUNCTION_WDAY, so the fallback in setStepFromDateOfWeek lands on Sunday's
	 * mark.
	 */
	private static final int SUNDAY_STEP = 38;
	private static final int MONDAY_STEP = 41;
	private static final int TUESDAY_STEP = 44;
	private static final int WEDNESDAY_STEP = 47;
	private static final int THURSDAY_STEP = 50;
	private static final int FRIDAY_STEP = 53;
	private static final int SATURDAY_STEP = 56;
	/**
	 * Battery hand positions by level. Levels 1 and 2 share 138, levels 3 and 4 share 132, and
	 * level 5 and both charge states share 126. All of them lie inside the battery motor's
	 * STEP_RANGE of 108 to 175.
	 */
	private static final int BATTERY_LEVEL1_STEP = 138;
	private static final int BATTERY_LEVEL2_STEP = 138;
	private static final int BATTERY_LEVEL3_STEP = 132;
	private static final int BATTERY_LEVEL4_STEP = 132;
	private static final int BATTERY_LEVEL5_STEP = 126;
	private static final int BATTERY_LEVEL5_1_STEP = 126;
	private static final int BATTERY_LEVEL5_2_STEP = 126;

	/**
	 * Filled once in the static block below and only read afterwards, so every instance of this
	 * face shares the same tables.
	 */
	private static final Map<HandType, Hand> HAND_MAP;
	private static final Map<GageType, Gage> GAGE_MAP;
	private static final Map<AreaType, Area> AREA_MAP;
	private static final Map<GuideType, Guide> GUIDE_MAP;
	private static final Map<LabelType, Label> LABEL_MAP;

	static {
		// FUNCTION resolves to the battery hand and FUNCTION_SECOND to the weekday hand. Any
		// HandType not put here makes getHand return null.
		HAND_MAP = new HashMap<HandType, Hand>();
		HAND_MAP.put(HandType.BASETIME_SECOND, Hands.BASETIME_SECOND);
		HAND_MAP.put(HandType.BASETIME_MINUTE, Hands.BASETIME_MINUTE);
		HAND_MAP.put(HandType.BASETIME_HOUR12, Hands.BASETIME_HOUR);
		HAND_MAP.put(HandType.WORLDTIME_MINUTE, Hands.WORLDTIME_MINUTE);
		HAND_MAP.put(HandType.WORLDTIME_HOUR12, Hands.WORLDTIME_HOUR);
		HAND_MAP.put(HandType.WORLDTIME_HOUR24, Hands.WORLDTIME_HOUR24);
		HAND_MAP.put(HandType.FUNCTION, Hands.FUNCTION_BATTERY);
		HAND_MAP.put(HandType.FUNCTION_SECOND, Hands.FUNCTION_WDAY);
		HAND_MAP.put(HandType.DATEWHEEL, Hands.DATEWHEEL);

		// The same Gage object can serve more than one key; FUNCTION_ALARM and
		// FUNCTION_ALARM_FOR_EASE both resolve to Gages.FUNCTION_ALARM. Types not put here come
		// back as null from getGage.
		GAGE_MAP = new HashMap<GageType, Gage>();
		GAGE_MAP.put(GageType.BASETIME, Gages.BASETIME);
		GAGE_MAP.put(GageType.BASETIME_FOR_EASE, Gages.BASETIME_FOR_EASE);
		GAGE_MAP.put(GageType.WORLDTIME, Gages.WORLDTIME);
		GAGE_MAP.put(GageType.WORLDTIME_FOR_EASE, Gages.WORLDTIME_FOR_EASE);
		GAGE_MAP.put(GageType.FUNCTION_BATTERY, Gages.FUNCTION_BATTERY);
		GAGE_MAP.put(GageType.FUNCTION_WDAY, Gages.FUNCTION_WDAY);
		GAGE_MAP.put(GageType.FUNCTION_ALARM, Gages.FUNCTION_ALARM);
		GAGE_MAP.put(GageType.FUNCTION_ALARM_FOR_EASE, Gages.FUNCTION_ALARM);
		GAGE_MAP.put(GageType.BASETIME_ALARM, Gages.BASETIME_ALARM);
		GAGE_MAP.put(GageType.BASETIME_ALARM_FOR_EASE, Gages.BASETIME_ALARM_FOR_EASE);
		GAGE_MAP.put(GageType.BT_CONNECTED, Gages.FUNCTION_BT_CONNECTED);
		GAGE_MAP.put(GageType.BT_READY, Gages.FUNCTION_BT_READY);
		GAGE_MAP.put(GageType.FUNCTION_STOPWATCH, Gages.FUNCTION_STOPWATCH);
		GAGE_MAP.put(GageType.FUNCTION_STOPWATCH_FOR_EASE, Gages.FUNCTION_STOPWATCH_FOR_EASE);
		GAGE_MAP.put(GageType.FUNCTION_INDICATOR, Gages.FUNCTION_INDICATOR);

		// Gage objects are stored as Area values here, so Gage must be assignable to Area. Several
		// plain area kinds resolve to the *_FOR_EASE gages, which use the animation copies of the
		// views.
		AREA_MAP = new HashMap<AreaType, Area>();
		AREA_MAP.put(AreaType.WORLDTIME, Gages.WORLDTIME);
		AREA_MAP.put(AreaType.WORLDTIME_FOR_EASE, Gages.WORLDTIME_FOR_EASE);
		AREA_MAP.put(AreaType.FUNCTION_WDAY, Gages.FUNCTION_WDAY_FOR_EASE);
		AREA_MAP.put(AreaType.FUNCTION_WDAY_FOR_EASE, Gages.FUNCTION_WDAY_FOR_EASE);
		AREA_MAP.put(AreaType.FUNCTION_ALARM, Gages.FUNCTION_ALARM);
		AREA_MAP.put(AreaType.FUNCTION_ALARM_FOR_EASE, Gages.FUNCTION_ALARM);
		AREA_MAP.put(AreaType.FUNCTION_BATTERY, Gages.FUNCTION_BATTERY_FOR_EASE);
		AREA_MAP.put(AreaType.FUNCTION_INDICATOR, Gages.FUNCTION_INDICATOR_FOR_EASE);

		// Guides and labels are keyed in parallel. Each Guide's getLabel returns the Labels entry
		// of the same name, so for any kind the entry in this map and the one in LABEL_MAP point
		// at matching views.
		GUIDE_MAP = new HashMap<GuideType, Guide>();
		GUIDE_MAP.put(GuideType.WORLDTIME_AREA, Guides.WORLDTIME_AREA);
		GUIDE_MAP.put(GuideType.FUNCTION_WDAY, Guides.DAY_AREA);
		GUIDE_MAP.put(GuideType.FUNCTION_BATTERY, Guides.BATTERY_AREA);
		GUIDE_MAP.put(GuideType.FUNCTION_INDICATOR, Guides.INDICATOR_AREA);
		GUIDE_MAP.put(GuideType.FUNCTION_STOPWATCH, Guides.FUNCTION_LEFT_AREA);
		GUIDE_MAP.put(GuideType.FUNCTION_ALARM, Guides.ALARM_AREA);
		GUIDE_MAP.put(GuideType.BASETIME_SECOND_HAND, Guides.HT_TOP_RIGHT_AREA);
		GUIDE_MAP.put(GuideType.BASETIME_SECOND_HAND_2, Guides.HT_TOP_LEFT_AREA);

		LABEL_MAP = new HashMap<LabelType, Label>();
		LABEL_MAP.put(LabelType.WORLDTIME_AREA, Labels.WORLDTIME_AREA);
		LABEL_MAP.put(LabelType.FUNCTION_WDAY, Labels.DAY_AREA);
		LABEL_MAP.put(LabelType.FUNCTION_BATTERY, Labels.BATTERY_AREA);
		LABEL_MAP.put(LabelType.FUNCTION_INDICATOR, Labels.INDICATOR_AREA);
		LABEL_MAP.put(LabelType.FUNCTION_STOPWATCH, Labels.FUNCTION_LEFT_AREA);
		LABEL_MAP.put(LabelType.BASETIME_SECOND_HAND, Labels.HT_TOP_RIGHT_AREA);
		LABEL_MAP.put(LabelType.BASETIME_SECOND_HAND_2, Labels.HT_TOP_LEFT_AREA);
		LABEL_MAP.put(LabelType.FUNCTION_ALARM, Labels.ALARM_AREA);
	}

	/**
	 * Passed to every motor that loadMotors creates.
	 */
	private final WatchfaceController mController;

	/**
	 * All six motor fields are null until loadMotors runs. Each later call replaces them with
	 * fresh motor objects.
	 */
	private SecondMotor mSecondMotor;
	private HomeTimeMotor mMinuteHourMotor;
	private WorldTimeMotor mWorldTimeMotor;
	private DatewheelMotor mDatewheelMotor;
	private FunctionMotor mFunctionBatteryMotor;
	private FunctionMotor mFunctionWdayMotor;

	public WatchfaceEQB800(WatchfaceController controller) {
		mController = controller;
	}

	@Override
	public DeviceType getDeviceType() {
		// Identifies which device model this face draws.
		return DeviceType.CASIO_EQB_800;
	}

	@Override
	public void loadMotors() {
		// Motors are created first and positioned only afterwards. The setStep calls below
		// therefore act on the new objects, not on any motors from an earlier load.
		mSecondMotor = newSecondMotor(mController);
		mMinuteHourMotor = newMinuteHourMotor(mController);
		mWorldTimeMotor = newWorldTimeMotor(mController);
		mDatewheelMotor = newDatewheelMotor(mController);
		mFunctionBatteryMotor = newFunctionBatteryMotor(mController);
		mFunctionWdayMotor = newFunctionWdayMotor(mController);

		// Starting positions: the time and weekday motors go to step 0 and the datewheel to date
		// 1. The battery motor goes through setStepFromSpeed(0), which gives 0 * 6 + 117 = 117,
		// the same value its getStandardPositionStep returns.
		mSecondMotor.setStep(0);
		mMinuteHourMotor.setStep(0);
		mWorldTimeMotor.setStep(0);
		mDatewheelMotor.setStepFromDate(1);
		mFunctionBatteryMotor.setStepFromSpeed(0);
		mFunctionWdayMotor.setStep(0);
	}

	@Override
	public Hand getHand(HandType type) {
		// HashMap.get returns null for a kind this face does not map; the four getters below
		// behave the same way.
		return HAND_MAP.get(type);
	}

	@Override
	public Gage getGage(GageType type) {
		return GAGE_MAP.get(type);
	}

	@Override
	public Area getArea(AreaType type) {
		return AREA_MAP.get(type);
	}

	@Override
	public Guide getGuide(GuideType type) {
		return GUIDE_MAP.get(type);
	}

	@Override
	public Label getLabel(LabelType type) {
		return LABEL_MAP.get(type);
	}

	@Override
	public List<HomeTimeMotor> getHomeTimeMotors() {
		// Builds a new list on every call, with the second motor first and the minute/hour motor
		// second. Before loadMotors runs, the list holds two nulls.
		List<HomeTimeMotor> list = new ArrayList<HomeTimeMotor>();
		list.add(mSecondMotor);
		list.add(mMinuteHourMotor);
		return list;
	}

	@Override
	public WorldTimeMotor getWorldTimeMotor() {
		return mWorldTimeMotor;
	}

	@Override
	public DatewheelMotor getDatewheelMotor() {
		return mDatewheelMotor;
	}

	@Override
	public List<FunctionMotor> getFunctionMotors() {
		// Battery motor first, weekday motor second. The list is rebuilt on each call, so callers
		// may modify it without affecting this face.
		List<FunctionMotor> list = new ArrayList<FunctionMotor>();
		list.add(mFunctionBatteryMotor);
		list.add(mFunctionWdayMotor);
		return list;
	}

	/**
	 * Seconds hand motor, numbered 0. It advances one step per 66 ms frame at every animation
	 * level, and it also shows the alarm state through setStepFromAlarm.
	 */
	private SecondMotor newSecondMotor(final WatchfaceController controller) {
		return new SecondMotor(controller) {
			@Override
			public void setSelectHandStep() {
				setStepFromTime(SELECT_HAND_HOUR, SELECT_HAND_MINUTE, SELECT_HAND_SECOND);
			}

			@Override
			public void setStepFromAlarm(boolean isAlarmOn) {
				// Moves the seconds hand to step 8 when the alarm is on and step 12 when it is
				// off, instead of showing time.
				setStep(isAlarmOn ? ALARM_ON_STEP : ALARM_OFF_STEP);
			}

			@Override
			public int getAnimationStep(MotorAnimationLevel implLevel) {
				return 1;
			}

			@Override
			public int getAnimationFrameDuration(MotorAnimationLevel implLevel) {
				return 66;
			}

			@Override
			public int getMotorNum() {
				return 0;
			}
		};
	}

	/**
	 * Drives the home minute and hour hands together as motor 1. It uses the home minute round of
	 * 360 steps and the hour round of 4320 steps.
	 */
	private HomeTimeMotor newMinuteHourMotor(final WatchfaceController controller) {
		return new HomeTimeMotor(controller, Hands.BASETIME_MINUTE, Hands.BASETIME_HOUR) {
			@Override
			public void setSelectHandStep() {
				setStepFromTime(SELECT_HAND_HOUR, SELECT_HAND_MINUTE, SELECT_HAND_SECOND);
			}

			@Override
			public int getAnimationStep(MotorAnimationLevel implLevel) {
				// LEVEL1 moves 1 step per frame. LEVEL2 and any other level move 6 steps per
				// frame.
				switch (implLevel) {
				case LEVEL1:
					return 1;
				case LEVEL2:
					return 6;
				default:
					return 6;
				}
			}
			
			@Override
			public int getAnimationFrameDuration(MotorAnimationLevel implLevel) {
				// LEVEL1 frames last 66 ms and all other levels 33 ms. Combined with the step
				// sizes, that is about 15 steps per second at LEVEL1 and about 182 steps per
				// second otherwise (6 steps / 0.033 s).
				switch (implLevel) {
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
	 * Motor 3 drives the world time minute, 12-hour and 24-hour hands. Its select pose and
	 * animation pace match the home time motor.
	 */
	private WorldTimeMotor newWorldTimeMotor(final WatchfaceController controller) {

		return new WorldTimeMotor(controller, Hands.WORLDTIME_MINUTE, Hands.WORLDTIME_HOUR, Hands.WORLDTIME_HOUR24) {

			@Override
			public void setSelectHandStep() {
				setStepFromTime(SELECT_HAND_HOUR, SELECT_HAND_MINUTE, SELECT_HAND_SECOND);
			}

			@Override
			public int getAnimationStep(MotorAnimationLevel implLevel) {
				switch (implLevel) {
				case LEVEL1:
					return 1;
				case LEVEL2:
					return 6;
				default:
					return 6;
				}
			}

			@Override
			public int getAnimationFrameDuration(MotorAnimationLevel implLevel) {
				switch (implLevel) {
				case LEVEL1:
					return 66;
				default:
					return 33;
				}
			}

			@Override
			public int getMotorNum() {
				return 3;
			}
		};
	}

	/**
	 * Weekday hand motor, numbered 4. It shows the day of the week, or the alarm mark when the
	 * function mode is ALARM.
	 */
	private FunctionMotor newFunctionWdayMotor(final WatchfaceController controller) {
		return new FunctionMotor(controller, Hands.FUNCTION_WDAY) {
			@Override
			public void setSelectHandStep() {
				setStep(SELECT_HAND_FUNCTION_WDAY);
			}

			@Override
			public void setStepOfMode(FunctionMode mode) {
				// Only ALARM mode moves the hand; for every other mode the step is left where it
				// was.
				if (mode == FunctionMode.ALARM) {
					setStep(ALARM_STEP);
				}
			}

			@Override
			public void setStepFromDateOfWeek(int dateOfWeek) {
				// Starts from the Sunday/select position of 38, so any value that is not one of
				// Calendar's day constants ends on 38. For example, Calendar.WEDNESDAY gives 47
				// and Calendar.SATURDAY gives 56.
				int step = SELECT_HAND_FUNCTION_WDAY;
				switch (dateOfWeek) {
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
				case Calendar.SUNDAY:
					step = SUNDAY_STEP;
					break;
				}
				setStep(step);
			}

			@Override
			public int getAnimationStep(MotorAnimationLevel implLevel) {
				switch (implLevel) {
				case LEVEL1:
					return 1;
				case LEVEL2:
					return 6;
				default:
					return 6;
				}
			}

			@Override
			public int getAnimationFrameDuration(MotorAnimationLevel implLevel) {
				switch (implLevel) {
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

			@Override
			public int getStandardPositionStep(Calendar now) {
				// The standard position is the datewheel hand's zero-angle step, 60 * 6 = 360.
				return Hands.DATEWHEEL.getZeroAngleStep();
			}
		};
	}

	/**
	 * Datewheel motor, numbered 5. It turns the date ring, whose full round covers 31 dates.
	 */
	private DatewheelMotor newDatewheelMotor(final WatchfaceController controller) {
		return new DatewheelMotor(controller) {
			@Override
			public void setSelectHandStep() {
				// The select pose shows date 5.
				setStepFromDate(5);
			}

			@Override
			public int getAnimationStep(MotorAnimationLevel implLevel) {
				// one week-day hand round per animation frame
				return Hands.FUNCTION_WDAY.getRoundStep();
			}

			// Each frame lasts 83 ms at every level. With 60 steps per frame, that is about 723
			// steps per second.
			@Override
			public int getAnimationFrameDuration(MotorAnimationLevel implLevel) {
				return 83;
			}

			// Both this method and getAnimationStep return the weekday hand's round of 60, so they
			// stay equal if that round step changes.
			@Override
			public int getOneMoveStep() {
				return Hands.FUNCTION_WDAY.getRoundStep();
			}

			@Override
			public int getMotorNum() {
				return 5;
			}
		};
	}

	/**
	 * Battery motor, numbered 6, also used to show speed. Its hand is limited to steps 108 to 175
	 * out of a 180-step round.
	 */
	private FunctionMotor newFunctionBatteryMotor(final WatchfaceController controller) {
		return new FunctionMotor(controller, Hands.FUNCTION_BATTERY) {
			// getStepRange returns this same array instance on every call, not a copy.
			private final int[] STEP_RANGE = { 108, 175 };

			@Override
			public void setSelectHandStep() {
				setStep(SELECT_HAND_FUNCTION_BATTERY);
			}

			@Override
			public void setStepFromSpeed(int speedNum) {
				int slowSpeed = 0x0075; // 117
				// Each speed unit adds 6 steps to the base of 117: speed 0 gives 117, speed 5
				// gives 147, and speed 9 gives 171, the highest value below the 175 upper bound.
				int tmpval = speedNum * 6 + slowSpeed;
				setStep(tmpval);
			}

			@Override
			public void setStepFromBattery(BatteryLevel batteryLevel) {
				// Only the listed levels move the hand; any other BatteryLevel falls to the empty
				// default and leaves the step unchanged.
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
				case LEVEL5_CHARGE_TRY:
					setStep(BATTERY_LEVEL5_1_STEP);
					break;
				case LEVEL5_CHARGE_NOW:
					setStep(BATTERY_LEVEL5_2_STEP);
					break;
				default:
				}
			}

			// One step per frame at every animation level.
			@Override
			public int getAnimationStep(MotorAnimationLevel implLevel) {
				return 1;
			}

			@Override
			public int[] getStepRange() {
				return STEP_RANGE;
			}

			// 66 ms per frame at every level, so a full sweep of the 67-step range (108 to 175)
			// takes about 4.4 s.
			@Override
			public int getAnimationFrameDuration(MotorAnimationLevel implLevel) {
				return 66;
			}

			@Override
			public int getMotorNum() {
				return 6;
			}

			@Override
			public int getStandardPositionStep(Calendar now) {
				// 0x75 is 117, the same position that setStepFromSpeed(0) produces.
				return 0x75;
			}
			
			@Override
			public boolean isSetDatewheel() {
				// This motor reports false here, unlike any base default, so the controller is
				// told it does not set the datewheel.
				return false;
			}
		};
	}

	/**
	 * Each gage pairs a view id with a drawable for each PartsColor; RED, BLUE and WHITE have
	 * their own art, and other colors fall to the default. Each *_FOR_EASE variant uses a separate
	 * *_for_animation view but the same drawables as its plain twin, so the animated copy looks
	 * identical.
	 */
	private static final class Gages {
		public static final Gage BASETIME = new Gage() {
			@Override
			public int getResId() {
				return R.id.image_gage_basetime;
			}

			@Override
			public int getColorResId(PartsColor color) {
				switch (color) {
				case RED:
					return R.drawable.eqb800_watchface_gage_hour_minute_red;
				case BLUE:
					return R.drawable.eqb800_watchface_gage_hour_minute_blue;
				case WHITE:
					return R.drawable.eqb800_watchface_gage_hour_minute_white;
				default:
					return R.drawable.eqb800_watchface_gage_hour_minute;
				}
			}
		};

		public static final Gage BASETIME_FOR_EASE = new Gage() {
			@Override
			public int getResId() {
				return R.id.image_gage_basetime_for_animation;
			}

			@Override
			public int getColorResId(PartsColor color) {
				switch (color) {
				case RED:
					return R.drawable.eqb800_watchface_gage_hour_minute_red;
				case BLUE:
					return R.drawable.eqb800_watchface_gage_hour_minute_blue;
				case WHITE:
					return R.drawable.eqb800_watchface_gage_hour_minute_white;
				default:
					return R.drawable.eqb800_watchface_gage_hour_minute;
				}
			}
		};

		/**
		 * World time, battery, weekday and alarm gages override getGuide with their own guide. The
		 * base time, indicator, Bluetooth and stopwatch gages keep whatever the base Gage returns.
		 */
		public static final Gage WORLDTIME = new Gage() {
			@Override
			public Guide getGuide() {
				return Guides.WORLDTIME_AREA;
			}

			@Override
			public int getResId() {
				return R.id.image_gage_worldtime;
			}

			@Override
			public int getColorResId(PartsColor color) {
				switch (color) {
				case RED:
					return R.drawable.eqb800_watchface_base_worldtime_red;
				case BLUE:
					return R.drawable.eqb800_watchface_base_worldtime_blue;
				case WHITE:
					return R.drawable.eqb800_watchface_base_worldtime_white;
				default:
					return R.drawable.eqb800_watchface_base_worldtime;
				}
			}
		};

		public static final Gage WORLDTIME_FOR_EASE = new Gage() {
			@Override
			public Guide getGuide() {
				return Guides.WORLDTIME_AREA;
			}

			@Override
			public int getResId() {
				return R.id.image_gage_worldtime_for_animation;
			}

			@Override
			public int getColorResId(PartsColor color) {
				switch (color) {
				case RED:
					return R.drawable.eqb800_watchface_base_worldtime_red;
				case BLUE:
					return R.drawable.eqb800_watchface_base_worldtime_blue;
				case WHITE:
					return R.drawable.eqb800_watchface_base_worldtime_white;
				default:
					return R.drawable.eqb800_watchface_base_worldtime;
				}
			}
		};

		public static final Gage FUNCTION_BATTERY = new Gage() {
			@Override
			public Guide getGuide() {
				return Guides.BATTERY_AREA;
			}

			@Override
			public int getResId() {
				return R.id.image_gage_battery;
			}

			@Override
			public int getColorResId(PartsColor color) {
				switch (color) {
				case RED:
					return R.drawable.eqb800_watchface_base_battery_red;
				case BLUE:
					return R.drawable.eqb800_watchface_base_battery_blue;
				case WHITE:
					return R.drawable.eqb800_watchface_base_battery_white;
				default:
					return R.drawable.eqb800_watchface_base_battery;
				}
			}
		};

		public static final Gage FUNCTION_BATTERY_FOR_EASE = new Gage() {
			@Override
			public Guide getGuide() {
				return Guides.BATTERY_AREA;
			}

			@Override
			public int getResId() {
				return R.id.image_gage_battery_for_animation;
			}

			@Override
			public int getColorResId(PartsColor color) {
				switch (color) {
				case RED:
					return R.drawable.eqb800_watchface_base_battery_red;
				case BLUE:
					return R.drawable.eqb800_watchface_base_battery_blue;
				case WHITE:
					return R.drawable.eqb800_watchface_base_battery_white;
				default:
					return R.drawable.eqb800_watchface_base_battery;
				}
			}
		};

		public static final Gage FUNCTION_WDAY = new Gage() {
			@Override
			public Guide getGuide() {
				return Guides.DAY_AREA;
			}

			@Override
			public int getResId() {
				return R.id.image_gage_wday;
			}

			@Override
			public int getColorResId(PartsColor color) {
				switch (color) {
				case RED:
					return R.drawable.eqb800_watchface_base_week_red;
				case BLUE:
					return R.drawable.eqb800_watchface_base_week_blue;
				case WHITE:
					return R.drawable.eqb800_watchface_base_week_white;
				default:
					return R.drawable.eqb800_watchface_base_week;
				}
			}
		};

		public static final Gage FUNCTION_WDAY_FOR_EASE = new Gage() {
			@Override
			public Guide getGuide() {
				return Guides.DAY_AREA;
			}

			@Override
			public int getResId() {
				return R.id.image_gage_wday_for_animation;
			}

			@Override
			public int getColorResId(PartsColor color) {
				switch (color) {
				case RED:
					return R.drawable.eqb800_watchface_base_week_red;
				case BLUE:
					return R.drawable.eqb800_watchface_base_week_blue;
				case WHITE:
					return R.drawable.eqb800_watchface_base_week_white;
				default:
					return R.drawable.eqb800_watchface_base_week;
				}
			}
		};

		/**
		 * If the color is not RED, BLUE or WHITE, this returns 0 instead of a drawable id; Android
		 * never assigns 0 to a real resource. The FOR_EASE twin below behaves the same way.
		 */
		public static final Gage BASETIME_ALARM = new Gage() {
			@Override
			public int getResId() {
				return R.id.image_gage_on_off;
			}

			@Override
			public int getColorResId(PartsColor color) {
				switch (color) {
				case RED:
					return R.drawable.eqb800_watchface_guide_alm_red;
				case BLUE:
					return R.drawable.eqb800_watchface_guide_alm_blue;
				case WHITE:
					return R.drawable.eqb800_watchface_guide_alm_white;
				default:
					return 0;
				}
			}
		};

		public static final Gage BASETIME_ALARM_FOR_EASE = new Gage() {
			@Override
			public int getResId() {
				return R.id.image_gage_on_off_for_animation;
			}

			@Override
			public int getColorResId(PartsColor color) {
				switch (color) {
				case RED:
					return R.drawable.eqb800_watchface_guide_alm_red;
				case BLUE:
					return R.drawable.eqb800_watchface_guide_alm_blue;
				case WHITE:
					return R.drawable.eqb800_watchface_guide_alm_white;
				default:
					return 0;
				}
			}
		};

		public static final Gage FUNCTION_INDICATOR = new Gage() {
			@Override
			public int getResId() {
				return R.id.image_gage_speed;
			}

			@Override
			public int getColorResId(PartsColor color) {
				switch (color) {
				case RED:
					return R.drawable.eqb800_watchface_base_speed_red;
				case BLUE:
					return R.drawable.eqb800_watchface_base_speed_blue;
				case WHITE:
					return R.drawable.eqb800_watchface_base_speed_white;
				default:
					return R.drawable.eqb800_watchface_base_speed;
				}
			}
		};

		public static final Gage FUNCTION_INDICATOR_FOR_EASE = new Gage() {
			@Override
			public int getResId() {
				return R.id.image_gage_speed_for_animation;
			}

			@Override
			public int getColorResId(PartsColor color) {
				switch (color) {
				case RED:
					return R.drawable.eqb800_watchface_base_speed_red;
				case BLUE:
					return R.drawable.eqb800_watchface_base_speed_blue;
				case WHITE:
					return R.drawable.eqb800_watchface_base_speed_white;
				default:
					return R.drawable.eqb800_watchface_base_speed;
				}
			}
		};

		public static final Gage FUNCTION_ALARM = new Gage() {
			@Override
			public Guide getGuide() {
				return Guides.ALARM_AREA;
			}

			@Override
			public int getResId() {
				return R.id.image_gage_alarm;
			}

			@Override
			public int getColorResId(PartsColor color) {
				switch (color) {
				case RED:
					return R.drawable.eqb800_watchface_base_alm_red;
				case BLUE:
					return R.drawable.eqb800_watchface_base_alm_blue;
				case WHITE:
					return R.drawable.eqb800_watchface_base_alm_white;
				default:
					return R.drawable.eqb800_watchface_base_alm;
				}
			}
		};

		public static final Gage FUNCTION_BT_CONNECTED = new Gage() {
			@Override
			public int getResId() {
				return R.id.image_gage_bt_connected;
			}

			@Override
			public int getColorResId(PartsColor color) {
				switch (color) {
				case RED:
					return R.drawable.eqb800_watchface_base_blt_red;
				case BLUE:
					return R.drawable.eqb800_watchface_base_blt_blue;
				case WHITE:
					return R.drawable.eqb800_watchface_base_blt_white;
				default:
					return R.drawable.eqb800_watchface_base_blt;
				}
			}
		};

		public static final Gage FUNCTION_BT_READY = new Gage() {
			@Override
			public int getResId() {
				return R.id.image_gage_bt_ready;
			}

			@Override
			public int getColorResId(PartsColor color) {
				switch (color) {
				case RED:
					return R.drawable.eqb800_watchface_base_rmark_red;
				case BLUE:
					return R.drawable.eqb800_watchface_base_rmark_blue;
				case WHITE:
					return R.drawable.eqb800_watchface_base_rmark_white;
				default:
					return R.drawable.eqb800_watchface_base_rmark;
				}
			}
		};

		public static final Gage FUNCTION_STOPWATCH = new Gage() {
			@Override
			public int getResId() {
				return R.id.image_gage_st;
			}

			@Override
			public int getColorResId(PartsColor color) {
				switch (color) {
				case RED:
					return R.drawable.eqb800_watchface_base_120_red;
				case BLUE:
					return R.drawable.eqb800_watchface_base_120_blue;
				case WHITE:
					return R.drawable.eqb800_watchface_base_120_white;
				default:
					return R.drawable.eqb800_watchface_base_120;
				}
			}
		};

		public static final Gage FUNCTION_STOPWATCH_FOR_EASE = new Gage() {
			@Override
			public int getResId() {
				return R.id.image_gage_st_for_animation;
			}

			@Override
			public int getColorResId(PartsColor color) {
				switch (color) {
				case RED:
					return R.drawable.eqb800_watchface_base_120_red;
				case BLUE:
					return R.drawable.eqb800_watchface_base_120_blue;
				case WHITE:
					return R.drawable.eqb800_watchface_base_120_white;
				default:
					return R.drawable.eqb800_watchface_base_120;
				}
			}
		};
	}

	/**
	 * Guides are the arrow views pointing at areas of the face. Each one names the Labels entry
	 * that carries its text.
	 */
	private static final class Guides {
		public static final Guide WORLDTIME_AREA = new Guide() {
			@Override
			public Label getLabel() {
				return Labels.WORLDTIME_AREA;
			}

			@Override
			public int getResId() {
				return R.id.arrow_guide_worldtime_area;
			}
		};

		public static final Guide DAY_AREA = new Guide() {
			@Override
			public Label getLabel() {
				return Labels.DAY_AREA;
			}

			@Override
			public int getResId() {
				return R.id.arrow_guide_day_area;
			}
		};

		public static final Guide BATTERY_AREA = new Guide() {
			@Override
			public Label getLabel() {
				return Labels.BATTERY_AREA;
			}

			@Override
			public int getResId() {
				return R.id.arrow_guide_battery_area;
			}
		};

		public static final Guide INDICATOR_AREA = new Guide() {
			@Override
			public Label getLabel() {
				return Labels.INDICATOR_AREA;
			}

			@Override
			public int getResId() {
				return R.id.arrow_guide_indicator_area;
			}
		};

		public static final Guide FUNCTION_LEFT_AREA = new Guide() {
			@Override
			public Label getLabel() {
				return Labels.FUNCTION_LEFT_AREA;
			}

			@Override
			public int getResId() {
				return R.id.arrow_guide_function_left_area;
			}
		};

		public static final Guide HT_TOP_RIGHT_AREA = new Guide() {
			@Override
			public Label getLabel() {
				return Labels.HT_TOP_RIGHT_AREA;
			}

			@Override
			public int getResId() {
				return R.id.arrow_guide_ht_top_right_area;
			}
		};

		public static final Guide HT_TOP_LEFT_AREA = new Guide() {
			@Override
			public Label getLabel() {
				return Labels.HT_TOP_LEFT_AREA;
			}

			@Override
			public int getResId() {
				return R.id.arrow_guide_ht_top_left_area;
			}
		};

		public static final Guide ALARM_AREA = new Guide() {
			@Override
			public Label getLabel() {
				return Labels.ALARM_AREA;
			}

			@Override
			public int getResId() {
				return R.id.arrow_guide_alarm_area;
			}
		};
	}

	/**
	 * Each label returns a string resource for the PartsText modes in which its area carries text,
	 * and -1 for every other mode. Positions come from LabelBase.
	 */
	private static final class Labels {
		public static final Label WORLDTIME_AREA = new LabelBase() {
			@Override
			public int getTextResId(PartsText text) {
				switch (text) {
				case WORLDTIME:
					return R.string.eqb800_watchface_text_worldtime;
				case STOPWATCH:
					return R.string.eqb800_watchface_text_stopwatch_hm;
				case ALARM:
					return R.string.eqb800_watchface_text_alarm_time;
				default:
					return -1;
				}
			}

			@Override
			public int getResId() {
				return R.id.text_guide_worldtime_area;
			}
		};

		/**
		 * Returns -1 for every PartsText, so this area never gets text from this method.
		 */
		public static final Label DAY_AREA = new LabelBase() {
			@Override
			public int getTextResId(PartsText text) {
				switch (text) {
				default:
					return -1;
				}
			}

			@Override
			public int getResId() {
				return R.id.text_guide_day_area;
			}
		};

		/**
		 * The battery text is tied to PartsText.WORLDTIME; every other mode gives -1.
		 */
		public static final Label BATTERY_AREA = new LabelBase() {
			@Override
			public int getTextResId(PartsText text) {
				switch (text) {
				case WORLDTIME:
					return R.string.eqb800_watchface_text_battery;
				default:
					return -1;
				}
			}

			@Override
			public int getResId() {
				return R.id.text_guide_battery_area;
			}
		};

		public static final Label INDICATOR_AREA = new LabelBase() {
			@Override
			public int getTextResId(PartsText text) {
				switch (text) {
				case STOPWATCH:
					return R.string.eqb800_watchface_text_target_time;
				default:
					return -1;
				}
			}

			@Override
			public int getResId() {
				return R.id.text_guide_indicator_area;
			}
		};

		public static final Label FUNCTION_LEFT_AREA = new LabelBase() {
			@Override
			public int getTextResId(PartsText text) {
				switch (text) {
				case STOPWATCH:
					return R.string.eqb800_watchface_text_stopwatch_ms;
				default:
					return -1;
				}
			}

			@Override
			public int getResId() {
				return R.id.text_guide_function_left_area;
			}
		};

		public static final Label HT_TOP_RIGHT_AREA = new LabelBase() {
			@Override
			public int getTextResId(PartsText text) {
				switch (text) {
				case STOPWATCH:
					return R.string.eqb800_watchface_text_stopwatch_s;
				default:
					return -1;
				}
			}

			@Override
			public int getResId() {
				return R.id.text_guide_ht_top_right_area;
			}
		};

		public static final Label HT_TOP_LEFT_AREA = new LabelBase() {
			@Override
			public int getTextResId(PartsText text) {
				switch (text) {
				case ALARM:
					return R.string.eqb800_watchface_text_on_off;
				default:
					return -1;
				}
			}

			@Override
			public int getResId() {
				return R.id.text_guide_ht_top_left_area;
			}
		};

		public static final Label ALARM_AREA = new LabelBase() {
			@Override
			public int getTextResId(PartsText text) {
				switch (text) {
				case ALARM:
					return R.string.eqb800_watchface_text_alarm_mode;
				default:
					return -1;
				}
			}

			@Override
			public int getResId() {
				return R.id.text_guide_alarm_area;
			}
		};

		/**
		 * Returns -1 for both X and Y for every PartsText, so every label here uses the same
		 * coordinates.
		 */
		private abstract static class LabelBase extends Label {
			@Override
			public int getLabelPositionX(PartsText text) {
				return -1;
			}

			@Override
			public int getLabelPositionY(PartsText text) {
				return -1;
			}
		}
	}

	/**
	 * Hand definitions: view id, color art, steps per full turn, optional zero-angle offset, and
	 * linked gage and guide.
	 */
	private static final class Hands {
		/**
		 * The seconds hand takes 60 steps per turn and the home minute hand 360. The hour hand
		 * takes 360 * 12 = 4320, so it moves one step for each minute-hand step.
		 */
		private static final int BASETIME_SECOND_ROUND_STEP = 60;
		private static final int BASETIME_MINUTE_ROUND_STEP = 360;
		private static final int BASETIME_HOUR_ROUND_STEP = BASETIME_MINUTE_ROUND_STEP * 12;
		/**
		 * The weekday hand's 60-step round is also the unit for the datewheel round (60 * 12 * 31)
		 * and zero angle (60 * 6), and for the datewheel motor's per-frame and per-move steps.
		 */
		private static final int FUNCTION_WDAY_ROUND_STEP = 60;

		public static final Hand BASETIME_SECOND = new Hand() {
			@Override
			public int getResId() {
				return R.id.image_hand_basetime_second;
			}

			@Override
			public int getColorResId(PartsColor color) {
				switch (color) {
				case RED:
					return R.drawable.eqb800_watchface_hand_main_s_red;
				case BLUE:
					return R.drawable.eqb800_watchface_hand_main_s_blue;
				case WHITE:
					return R.drawable.eqb800_watchface_hand_main_s_white;
				default:
					return R.drawable.eqb800_watchface_hand_main_s;
				}
			}

			@Override
			public int getRoundStep() {
				return BASETIME_SECOND_ROUND_STEP;
			}

			// The seconds hand is the only home time hand here pointing at a guide, the top-right
			// area.
			@Override
			public Guide getGuide() {
				return Guides.HT_TOP_RIGHT_AREA;
			}

			@Override
			public Gage getGage() {
				return Gages.BASETIME;
			}
		};

		public static final Hand BASETIME_MINUTE = new Hand() {
			@Override
			public int getResId() {
				return R.id.image_hand_basetime_minute;
			}

			@Override
			public int getColorResId(PartsColor color) {
				switch (color) {
				case RED:
					return R.drawable.eqb800_watchface_hand_main_m_red;
				case BLUE:
					return R.drawable.eqb800_watchface_hand_main_m_blue;
				case WHITE:
					return R.drawable.eqb800_watchface_hand_main_m_white;
				default:
					return R.drawable.eqb800_watchface_hand_main_m;
				}
			}

			@Override
			public int getRoundStep() {
				return BASETIME_MINUTE_ROUND_STEP;
			}

			@Override
			public Gage getGage() {
				return Gages.BASETIME;
			}
		};

		public static final Hand BASETIME_HOUR = new Hand() {
			@Override
			public int getResId() {
				return R.id.image_hand_basetime_hour12;
			}

			@Override
			public int getColorResId(PartsColor color) {
				switch (color) {
				case RED:
					return R.drawable.eqb800_watchface_hand_main_h_red;
				case BLUE:
					return R.drawable.eqb800_watchface_hand_main_h_blue;
				case WHITE:
					return R.drawable.eqb800_watchface_hand_main_h_white;
				default:
					return R.drawable.eqb800_watchface_hand_main_h;
				}
			}

			@Override
			public int getRoundStep() {
				return BASETIME_HOUR_ROUND_STEP;
			}

			@Override
			public Gage getGage() {
				return Gages.BASETIME;
			}

			@Override
			public Guide getGuide() {
				// The hour hand has no guide arrow.
				return null;
			}
		};

		public static final Hand WORLDTIME_MINUTE = new Hand() {
			@Override
			public int getResId() {
				return R.id.image_hand_worldtime_minute;
			}

			@Override
			public int getColorResId(PartsColor color) {
				switch (color) {
				case RED:
					return R.drawable.eqb800_watchface_hand_worldtime_m_red;
				case BLUE:
					return R.drawable.eqb800_watchface_hand_worldtime_m_blue;
				case WHITE:
					return R.drawable.eqb800_watchface_hand_worldtime_m_white;
				default:
					return R.drawable.eqb800_watchface_hand_worldtime_m;
				}
			}

			// The world time minute hand takes 60 steps per turn, compared with 360 for the home
			// minute hand.
			@Override
			public int getRoundStep() {
				return 60;
			}

			@Override
			public Gage getGage() {
				return Gages.WORLDTIME;
			}
		};

		public static final Hand WORLDTIME_HOUR = new Hand() {
			@Override
			public int getResId() {
				return R.id.image_hand_worldtime_hour12;
			}

			@Override
			public int getColorResId(PartsColor color) {
				switch (color) {
				case RED:
					return R.drawable.eqb800_watchface_hand_worldtime_h_red;
				case BLUE:
					return R.drawable.eqb800_watchface_hand_worldtime_h_blue;
				case WHITE:
					return R.drawable.eqb800_watchface_hand_worldtime_h_white;
				default:
					return R.drawable.eqb800_watchface_hand_worldtime_h;
				}
			}

			@Override
			public int getRoundStep() {
				// 720 steps per turn, 12 times the world minute round, so one step per world
				// minute-hand step.
				return 60 * 12;
			}

			@Override
			public Gage getGage() {
				return Gages.WORLDTIME;
			}
		};

		public static final Hand WORLDTIME_HOUR24 = new Hand() {
			@Override
			public int getResId() {
				return R.id.image_hand_worldtime_hour24;
			}

			@Override
			public int getColorResId(PartsColor color) {
				switch (color) {
				case RED:
					return R.drawable.eqb800_watchface_hand_worldtime_ap_red;
				case BLUE:
					return R.drawable.eqb800_watchface_hand_worldtime_ap_blue;
				case WHITE:
					return R.drawable.eqb800_watchface_hand_worldtime_ap_white;
				default:
					return R.drawable.eqb800_watchface_hand_worldtime_ap;
				}
			}

			@Override
			public int getRoundStep() {
				// 1440 steps per turn, twice the 12-hour hand's round, so this hand turns once per
				// 24 hours.
				return 60 * 24;
			}

			@Override
			public Gage getGage() {
				return Gages.WORLDTIME;
			}
		};

		public static final Hand FUNCTION_BATTERY = new Hand() {
			// The 180-step round, together with the zero angle of 135 below, places the motor's
			// 108 to 175 range and the battery positions of 126 to 138 around that zero angle.
			private static final int FUNCTION_BATTERY_ROUND_STEP = 180;

			@Override
			public int getResId() {
				return R.id.image_hand_battery;
			}

			@Override
			public int getColorResId(PartsColor color) {
				switch (color) {
				case RED:
					return R.drawable.eqb800_watchface_hand_battery_red;
				case BLUE:
					return R.drawable.eqb800_watchface_hand_battery_blue;
				case WHITE:
					return R.drawable.eqb800_watchface_hand_battery_white;
				default:
					return R.drawable.eqb800_watchface_hand_battery;
				}
			}

			@Override
			public int getRoundStep() {
				return FUNCTION_BATTERY_ROUND_STEP;
			}

			@Override
			public int getZeroAngleStep() {
				return 135;
			}

			@Override
			public Gage getGage() {
				// The battery hand links to the stopwatch gage, while the speed and battery art
				// are handled by the FUNCTION_INDICATOR and FUNCTION_BATTERY gages.
				return Gages.FUNCTION_STOPWATCH;
			}
		};

		public static final Hand FUNCTION_WDAY = new Hand() {
			@Override
			public int getResId() {
				return R.id.image_hand_function_day;
			}

			@Override
			public int getColorResId(PartsColor color) {
				switch (color) {
				case RED:
					return R.drawable.eqb800_watchface_hand_speed_red;
				case BLUE:
					return R.drawable.eqb800_watchface_hand_speed_blue;
				case WHITE:
					return R.drawable.eqb800_watchface_hand_speed_white;
				default:
					return R.drawable.eqb800_watchface_hand_speed;
				}
			}

			@Override
			public int getRoundStep() {
				return FUNCTION_WDAY_ROUND_STEP;
			}

			@Override
			public int getZeroAngleStep() {
				// Zero-angle offset of 23 steps within the weekday hand's 60-step round.
				return 23;
			}

			@Override
			public Gage getGage() {
				return Gages.FUNCTION_INDICATOR;
			}
		};

		public static final Hand DATEWHEEL = new Hand() {
			@Override
			public int getResId() {
				return R.id.image_hand_datewheel;
			}

			@Override
			public int getColorResId(PartsColor color) {
				switch (color) {
				case RED:
					return R.drawable.eqb800_watchface_hand_datewheel_red;
				case BLUE:
					return R.drawable.eqb800_watchface_hand_datewheel_blue;
				case WHITE:
					return R.drawable.eqb800_watchface_hand_datewheel_white;
				default:
					return R.drawable.eqb800_watchface_hand_datewheel;
				}
			}

			@Override
			public int getRoundStep() {
				// 60 * 12 * 31 = 22320 steps per full turn of the date ring, which is 720 steps
				// for each of its 31 dates.
				return FUNCTION_WDAY_ROUND_STEP * 12 * 31;
			}

			@Override
			public int getZeroAngleStep() {
				return FUNCTION_WDAY_ROUND_STEP * 6;
			}

			@Override
			public boolean isCW() {
				// The datewheel is the only hand here that overrides isCW, and it reports true.
				return true;
			}

			@Override
			public Gage getGage() {
				// The datewheel has no gage, so callers that ask for its gage get null.
				return null;
			}
		};
	}
}
