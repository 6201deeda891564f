/*
 * Describes the SHB-200 face for the controller. Static tables map each HandType and GageType to a
 * hand or dial, and each of those fixes a view id, an image base name per color and a step count
 * per full turn. Three motors animate the hands. loadMotors must run first: it builds the
 * second/minute, hour/date-wheel and world-time motors and sets their starting positions, and
 * until then the three motor getters return null. Each motor reports its motor number, the steps
 * one animation frame moves, the frame length and a hand-select position of 22:08:24 (22:08:00 for
 * world time).
 */
package com.dradania.watchplus.watchface;

import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.watchplus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class WatchfaceSHB200 extends WatchfaceController.Watchface {

	/**
	 * Filled once in the static block below. getHand returns null for any HandType not put here,
	 * so a new hand needs both an object in Hands and an entry in this map.
	 */
	private static final Map<WatchfaceController.HandType, WatchfaceControllerBase.Hand> HAND_MAP =
			new HashMap<WatchfaceController.HandType, WatchfaceControllerBase.Hand>();
	static {
		HAND_MAP.put(WatchfaceController.HandType.BASETIME_SECOND,   Hands.BASETIME_SECOND);
		HAND_MAP.put(WatchfaceController.HandType.BASETIME_MINUTE,   Hands.BASETIME_MINUTE);
		HAND_MAP.put(WatchfaceController.HandType.BASETIME_HOUR12,   Hands.BASETIME_HOUR);
		HAND_MAP.put(WatchfaceController.HandType.WORLDTIME_MINUTE,  Hands.WORLDTIME_MINUTE);
		HAND_MAP.put(WatchfaceController.HandType.WORLDTIME_HOUR12,  Hands.WORLDTIME_HOUR);
		HAND_MAP.put(WatchfaceController.HandType.WORLDTIME_HOUR24,  Hands.WORLDTIME_HOUR24);
		HAND_MAP.put(WatchfaceController.HandType.DATEWHEEL,         Hands.DATEWHEEL);
	}

	/**
	 * Same pattern for dials: getGage returns null for any GageType not put here. Each hand's own
	 * getGage returns one of these same four objects.
	 */
	private static final Map<WatchfaceController.GageType, WatchfaceControllerBase.Gage> GAGE_MAP =
			new HashMap<WatchfaceController.GageType, WatchfaceControllerBase.Gage>();
	static {
		GAGE_MAP.put(WatchfaceController.GageType.BASETIME,        Gages.BASETIME);
		GAGE_MAP.put(WatchfaceController.GageType.WORLDTIME,       Gages.WORLDTIME);
		GAGE_MAP.put(WatchfaceController.GageType.WORLDTIME_HOUR24,Gages.WORLDTIME_HOUR24);
		GAGE_MAP.put(WatchfaceController.GageType.DATEWHEEL,       Gages.DATEWHEEL);
	}

	/**
	 * All three motors stay null until loadMotors runs; the getters below return them as they are.
	 */
	private WatchfaceController.HomeTimeMotor  mSecondMinuteMotor; /** 秒分針のモーター */
	private WatchfaceController.DatewheelMotor mHourDatewheelMotor;/** 日付のモーター */
	private WatchfaceController.WorldTimeMotor mWorldTimeMotor;    /** ワールドタイム針のモーター */

	/** Controllerのインスタンス */
	private final WatchfaceController mController;

	/**
	 * Only keeps the controller; the motors are built later in loadMotors, which passes this
	 * controller to each of them.
	 */
	public WatchfaceSHB200(WatchfaceController aController) {
		mController = aController;
	}

	@Override
	public GshockplusUtil.DeviceType getDeviceType() {
		return GshockplusUtil.DeviceType.SHEEN_SHB_200;
	}

	/**
	 * Builds the motors first, then forces their starting positions: second/minute and world time
	 * at step 0, and the hour/date-wheel motor placed from the date with day 1. Calling it again
	 * replaces all three with new instances, so motors fetched earlier from the getters are no
	 * longer the ones held here.
	 */
	@Override
	public void loadMotors() {
		mSecondMinuteMotor  = newSecondMinuteMotor(mController);
		mHourDatewheelMotor = newHourDatewheelMotor(mController);
		mWorldTimeMotor     = newWorldTimeMotor(mController);
		mSecondMinuteMotor .setStep(0);
		mHourDatewheelMotor.setStepFromDate(1);
		mWorldTimeMotor    .setStep(0);
	}

	/** 各種針情報のMap <==> ID */
	@Override
	public WatchfaceControllerBase.Hand getHand(WatchfaceController.HandType aHandType) {
		return HAND_MAP.get(aHandType);
	}

	/** 各種目盛り情報のMap <==> ID */
	@Override
	public WatchfaceControllerBase.Gage getGage(WatchfaceController.GageType aGageType) {
		return GAGE_MAP.get(aGageType);
	}

	/**
	 * ワールドタイム針用モーターを取得する。
	 *
	 * @return ワールドタイム針用モーター
	 */
	@Override
	public WatchfaceController.WorldTimeMotor getWorldTimeMotor() {
		return mWorldTimeMotor;
	}

	/**
	 * ベースタイム針用モーターを取得する。
	 *
	 * @return ベースタイム針用モーター
	 */
	@Override
	public List<WatchfaceController.HomeTimeMotor> getHomeTimeMotors() {
		// Builds a new list on every call holding only the second/minute motor. The hour hand's
		// steps belong to the hour/date-wheel motor, whose select position is computed from the
		// hour round, so callers reach it through getDatewheelMotor.
		ArrayList<WatchfaceController.HomeTimeMotor> arrayList = new ArrayList<WatchfaceController.HomeTimeMotor>();
		arrayList.add(mSecondMinuteMotor);
		// mHourDatewheelMotor（mHourMotor）はarrayListに追加しない。
		return arrayList;
	}

	/**
	 * 日付車モーターを取得する。
	 *
	 * @return 日付車用モーター
	 */
	@Override
	public WatchfaceController.DatewheelMotor getDatewheelMotor() {
		return mHourDatewheelMotor;
	}

	/**
	 * 件名どおり
	 *
	 * @return 秒分モーターのインスタンス
	 */
	private WatchfaceController.HomeTimeMotor newSecondMinuteMotor(WatchfaceController aWatchfaceController) {
		// Motor 0 moves the base-time second and minute hands together.
		return new WatchfaceController.HomeTimeMotor(aWatchfaceController,
				Hands.BASETIME_SECOND, Hands.BASETIME_MINUTE) {

			// Places both hands at 22:08:24, taken from the SELECT_HAND_* constants.
			@Override
			public void setSelectHandStep() {
				this.setStepFromTime(
						SELECT_HAND_HOUR,
						SELECT_HAND_MINUTE,
						SELECT_HAND_SECOND);
			}

			@Override
			public int getMotorNum() {
				return 0;
			}

			// LEVEL1 moves 1 step per 66 ms frame; every other level moves 6 steps per 33 ms
			// frame, so 60 steps take 10 frames (330 ms) instead of 60 frames (3960 ms).
			@Override
			public int getAnimationStep(WatchfaceControllerBase.MotorAnimationLevel aLevel) {
				switch (aLevel) {
					case LEVEL1:
						return 1;
					default:
						return 6;
				}
			}

			@Override
			public int getAnimationFrameDuration(WatchfaceControllerBase.MotorAnimationLevel aLevel) {
				switch (aLevel) {
					case LEVEL1:
						return 66;
					default:
						return 33;
				}
			}
		};
	}

	/**
	 * 件名どおり
	 *
	 * @return 時日モーターのインスタンス
	 */
	private WatchfaceController.DatewheelMotor newHourDatewheelMotor(WatchfaceController aWatchfaceController) {
		// Motor 2 serves both the base-time hour hand and the date wheel. getHandSetHand tells
		// which one is being set, and the move size and frame timing below change with it.
		return new WatchfaceController.DatewheelMotor(aWatchfaceController, true) {

			@Override
			public void setSelectHandStep() {
				// First sets the wheel's zero-angle step (720), then the hour step for 22:08:24:
				// 22*3600 + 8*60 + 24 = 79704 s, and 720 * 79704 / 43200 = 1328.4, truncated to
				// 1328, one full 720-step turn plus 608. Last, the date-wheel view's rotation is
				// set back to 0.
				this.setStep(Hands.DATEWHEEL.getZeroAngleStep());
				this.setStep((int)(Hands.BASETIME_HOUR.getRoundStep() * 79704L / TimeUnit.HOURS.toSeconds(12)));	// 22時08分24秒
				aWatchfaceController.findView(Hands.DATEWHEEL).setRotation(0);
			}

			@Override
			public int getMotorNum() {
				return 2;
			}

			// While the date wheel is being set, one move is 720 steps, one full turn of the hour
			// hand. Against the wheel's 720*2*31 = 44640-step round, that is half of one day's
			// 1440 steps. Any other hand uses the base-class value.
			@Override
			public int getOneMoveStep() {
				if (this.getHandSetHand() == Hands.DATEWHEEL) {
					return Hands.BASETIME_HOUR.getRoundStep();
				} else {
					return super.getOneMoveStep();
				}
			}

			// With no hand being set: 60 steps per frame. Date wheel: 720 steps per frame at any
			// level. Hour hand: LEVEL1 moves 1 step, other levels 12 steps.
			@Override
			public int getAnimationStep(WatchfaceControllerBase.MotorAnimationLevel aLevel) {
				final WatchfaceControllerBase.Hand hand = this.getHandSetHand();
				if (hand == null) {
					return 60;
				} else if (hand == Hands.DATEWHEEL) {
					return Hands.BASETIME_HOUR.getRoundStep();
				} else {
					switch (aLevel) {
						case LEVEL1:
							return 1;
						default:
							return 12;
					}
				}
			}

			// Date-wheel frames last (int) 60000 ms / 720 = 83 ms, because integer division drops
			// the .33. At 720 steps a frame, the 44640-step wheel turns once in 62 frames, about
			// 5.1 s. With no hand being set, frames last 33 ms.
			@Override
			public int getAnimationFrameDuration(WatchfaceControllerBase.MotorAnimationLevel aLevel) {
				final WatchfaceControllerBase.Hand hand = this.getHandSetHand();
				if (hand == null) {
					return 33;
				} else if (hand == Hands.DATEWHEEL) {
					return (int)TimeUnit.MILLISECONDS.convert(1, TimeUnit.MINUTES) / 720;
				} else {
					switch (aLevel) {
						case LEVEL1:
							return 66;
						default:
							return 33;
					}
				}
			}
		};
	}

	/**
	 * 件名どおり
	 */
	private WatchfaceController.WorldTimeMotor newWorldTimeMotor(WatchfaceController aWatchfaceController) {
		// Motor 4 moves the world-time minute, 12-hour and 24-hour hands together. Hand-select
		// puts them at 22:08:00, and the frame timing matches motor 0.
		return new WatchfaceController.WorldTimeMotor(
				aWatchfaceController,
				Hands.WORLDTIME_MINUTE,
				Hands.WORLDTIME_HOUR,
				Hands.WORLDTIME_HOUR24) {

			@Override
			public void setSelectHandStep() {
				this.setStepFromTime(
						SELECT_HAND_WT_HOUR,
						SELECT_HAND_WT_MINUTE,
						SELECT_HAND_WT_SECOND);
			}

			@Override
			public int getMotorNum() {
				return 4;
			}

			@Override
			public int getAnimationStep(WatchfaceControllerBase.MotorAnimationLevel aLevel) {
				switch (aLevel) {
					case LEVEL1:
						return 1;
					default:
						return 6;
				}
			}

			@Override
			public int getAnimationFrameDuration(WatchfaceControllerBase.MotorAnimationLevel aLevel) {
				switch (aLevel) {
					case LEVEL1:
						return 66;
					default:
						return 33;
				}
			}
		};
	}

	/**********************************************************************************************/
	/* 針情報<ベースタイム、ワールドタイム、日付車>                                                   */
	/**********************************************************************************************/
	private static final class Hands {
		// ベースタイム<基準時刻>秒
		public static final WatchfaceControllerBase.Hand BASETIME_SECOND = new WatchfaceControllerBase.Hand() {

			@Override
			public int getResId() {
				return R.id.image_hand_basetime_second;
			}

			// BLUE and RED both select the _active image set, and every other color uses the plain
			// base name. The other hands and all four dials use the same split.
			@Override
			public String getColorSetSrcBaseName(WatchfaceControllerBase.PartsColor aColor) {
				switch (aColor) {
					case BLUE:
					case RED:
						return "sheen_adjust_hometime_bar_second_active";
					default:
						return "sheen_adjust_hometime_bar_second";
				}
			}

			// Steps per full turn: second 60, minute 60*60 = 3600, hour 720. The minute value
			// follows any change to the second value.
			@Override
			public int getRoundStep() {
				return 60;
			}

			@Override
			public WatchfaceControllerBase.Gage getGage() {
				return Gages.BASETIME;
			}
		};

		// ベースタイム<基準時刻>分
		public static final WatchfaceControllerBase.Hand BASETIME_MINUTE = new WatchfaceControllerBase.Hand() {

			@Override
			public int getResId() {
				return R.id.image_hand_basetime_minute;
			}

			@Override
			public String getColorSetSrcBaseName(WatchfaceControllerBase.PartsColor aColor) {
				switch (aColor) {
					case BLUE:
					case RED:
						return "sheen_adjust_hometime_bar_minute_active";
					default:
						return "sheen_adjust_hometime_bar_minute";
				}
			}

			@Override
			public int getRoundStep() {
				return BASETIME_SECOND.getRoundStep() * 60;
			}

			@Override
			public WatchfaceControllerBase.Gage getGage() {
				return Gages.BASETIME;
			}
		};

		// ベースタイム<基準時刻>時（12時間式）
		public static final WatchfaceControllerBase.Hand BASETIME_HOUR = new WatchfaceControllerBase.Hand() {

			@Override
			public int getResId() {
				return R.id.image_hand_basetime_hour12;
			}

			@Override
			public String getColorSetSrcBaseName(WatchfaceControllerBase.PartsColor aColor) {
				switch (aColor) {
					case BLUE:
					case RED:
						return "sheen_adjust_hometime_bar_hour_active";
					default:
						return "sheen_adjust_hometime_bar_hour";
				}
			}

			@Override
			public int getRoundStep() {
				return 720;
			}

			@Override
			public WatchfaceControllerBase.Gage getGage() {
				return Gages.BASETIME;
			}
		};

		// ワールドタイム<都市時刻>分
		public static final WatchfaceControllerBase.Hand WORLDTIME_MINUTE = new WatchfaceControllerBase.Hand() {

			@Override
			public int getResId() {
				return R.id.image_hand_worldtime_minute;
			}

			@Override
			public String getColorSetSrcBaseName(WatchfaceControllerBase.PartsColor aColor) {
				switch (aColor) {
					case BLUE:
					case RED:
						return "sheen_adjust_worldtime_bar_minute_active_shb200";
					default:
						return "sheen_adjust_worldtime_bar_minute_shb200";
				}
			}

			@Override
			public int getRoundStep() {
				return 60;
			}

			@Override
			public WatchfaceControllerBase.Gage getGage() {
				return Gages.WORLDTIME;
			}
		};

		// ワールドタイム<都市時刻>時（12時間）
		public static final WatchfaceControllerBase.Hand WORLDTIME_HOUR = new WatchfaceControllerBase.Hand() {

			@Override
			public int getResId() {
				return R.id.image_hand_worldtime_hour12;
			}

			@Override
			public String getColorSetSrcBaseName(WatchfaceControllerBase.PartsColor aColor) {
				switch (aColor) {
					case BLUE:
					case RED:
						return "sheen_adjust_worldtime_bar_hour_active_shb200";
					default:
						return "sheen_adjust_worldtime_bar_hour_shb200";
				}
			}

			// World-time hands build on a 60-step minute hand, so the 12-hour hand turns in 720
			// steps and the 24-hour hand in 1440.
			@Override
			public int getRoundStep() {
				return WORLDTIME_MINUTE.getRoundStep() * 12;
			}

			@Override
			public WatchfaceControllerBase.Gage getGage() {
				return Gages.WORLDTIME;
			}
		};

		// ワールドタイム<24時間>時
		public static final WatchfaceControllerBase.Hand WORLDTIME_HOUR24 = new WatchfaceControllerBase.Hand() {

			@Override
			public int getResId() {
				return R.id.image_hand_worldtime_hour24;
			}

			@Override
			public String getColorSetSrcBaseName(WatchfaceControllerBase.PartsColor aColor) {
				switch (aColor) {
					case BLUE:
					case RED:
						return "sheen_adjust_24_bar_active_shb200";
					default:
						return "sheen_adjust_24_bar_shb200";
				}
			}

			@Override
			public int getRoundStep() {
				return WORLDTIME_MINUTE.getRoundStep() * 24;
			}

			@Override
			public WatchfaceControllerBase.Gage getGage() {
				return Gages.WORLDTIME_HOUR24;
			}
		};

		/**
		 * The date wheel has 1440 steps per day over 31 days (720 * 2 * 31 = 44640 per turn), and
		 * its zero angle sits at step 720. Both come from the base-time hour round, so changing
		 * that round rescales the wheel as well.
		 */
		public static final WatchfaceControllerBase.Hand DATEWHEEL = new WatchfaceControllerBase.Hand() {

			@Override
			public int getResId() {
				return R.id.image_hand_datewheel;
			}

			@Override
			public int getRoundStep() {
				return Hands.BASETIME_HOUR.getRoundStep() * 2 * 31;
			}

			@Override
			public int getZeroAngleStep() {
				return Hands.BASETIME_HOUR.getRoundStep();
			}

			// 日付車は色に関わらず同じ画像を使う。
			@Override
			public int getColorResId(WatchfaceControllerBase.PartsColor aColor) {
				return R.drawable.sheen_adjust_hometime_date;
			}

			@Override
			public WatchfaceControllerBase.Gage getGage() {
				return WatchfaceSHB200.Gages.DATEWHEEL;
			}

		};
	}

	/**
	 * Hand-select times read by the setSelectHandStep overrides: world time 22:08:00, base time
	 * 22:08:24. The hour/date-wheel motor does not read these; it hard-codes the same time as
	 * 79704 seconds, so changing them leaves that motor's position as it is.
	 */
	private static final int SELECT_HAND_WT_SECOND = 0;
	private static final int SELECT_HAND_WT_HOUR = 22;
	private static final int SELECT_HAND_WT_MINUTE = 8;
	private static final int SELECT_HAND_SECOND = 24;
	private static final int SELECT_HAND_MINUTE = 8;
	private static final int SELECT_HAND_HOUR = 22;

	/**********************************************************************************************/
	/* 目盛<ベースタイム<基準時刻>目盛、ワールドタイム<都市時刻>目盛、24時間目盛、日付車目盛>          */
	/**********************************************************************************************/
	private static final class Gages {

		// ベースタイム<基準時刻>
		public static final WatchfaceControllerBase.Gage BASETIME = new WatchfaceControllerBase.Gage() {

			// Each dial sets only a view id and a color-dependent image base name.
			@Override
			public int getResId() {
				return R.id.image_gage_basetime;
			}

			@Override
			public String getColorSetSrcBaseName(WatchfaceControllerBase.PartsColor aColor) {
				switch (aColor) {
					case BLUE:
					case RED:
						return "sheen_adjust_hometime_dial_active";
					default:
						return "sheen_adjust_hometime_dial";
				}
			}

		};

		// ワールドタイム<都市時刻>
		public static final WatchfaceControllerBase.Gage WORLDTIME = new WatchfaceControllerBase.Gage() {

			@Override
			public int getResId() {
				return R.id.image_gage_worldtime;
			}

			@Override
			public String getColorSetSrcBaseName(WatchfaceControllerBase.PartsColor aColor) {
				switch (aColor) {
					case BLUE:
					case RED:
						return "sheen_adjust_worldtime_dial_active_shb200";
					default:
						return "sheen_adjust_worldtime_dial_shb200";
				}
			}
		};

		// ワールドタイム<都市時刻>24時間針
		public static final WatchfaceControllerBase.Gage WORLDTIME_HOUR24 = new WatchfaceControllerBase.Gage() {

			@Override
			public int getResId() {
				return R.id.image_gage_worldtime_hour24;
			}

			@Override
			public String getColorSetSrcBaseName(WatchfaceControllerBase.PartsColor aColor) {
				switch (aColor) {
					case BLUE:
					case RED:
						return "sheen_adjust_24_dial_active_shb200";
					default:
						return "sheen_adjust_24_dial_shb200";
				}
			}
		};

		// 日付車
		public static final WatchfaceControllerBase.Gage DATEWHEEL = new WatchfaceControllerBase.Gage() {

			// Backing behind the date wheel. The wheel itself uses one drawable for every color,
			// while this backing switches to _active for BLUE and RED.
			@Override
			public int getResId() {
				return R.id.image_gage_datewheel;
			}

			@Override
			public String getColorSetSrcBaseName(WatchfaceControllerBase.PartsColor aColor) {
				switch (aColor) {
					case BLUE:
					case RED:
						return "sheen_adjust_hometime_date_background_active";
					default:
						return "sheen_adjust_hometime_date_background";
				}
			}
		};
	}

}
