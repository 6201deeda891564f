/*
 * Describes the simpler SHB-100 face: base-time second, minute and hour hands and world-time
 * minute and hour hands, with color resource 0 and no dial, guide or date wheel. loadMotors builds
 * three motors and sets each to step 0: second/minute as number 0, the hour hand alone as 2 and
 * world time as 4. The motor getters return null until it runs. No motor sets a hand-select
 * position. Extra views for the second-hand gradation and for the minute and hour animation copies
 * reach the controller through getSetAngleParts.
 */
package com.dradania.watchplus.watchface;

import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.watchplus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WatchfaceSHBSimple extends WatchfaceController.Watchface {

	/**
	 * Only five hand types are mapped; getHand returns null for the 24-hour hand, the date wheel
	 * and any other type not put here.
	 */
	private static final Map<WatchfaceController.HandType, WatchfaceControllerBase.Hand> HAND_MAP =
			new HashMap<WatchfaceController.HandType, WatchfaceControllerBase.Hand>();
	static {
		HAND_MAP.put(WatchfaceController.HandType.BASETIME_SECOND,  Hands.BASETIME_SECOND);
		HAND_MAP.put(WatchfaceController.HandType.BASETIME_MINUTE,  Hands.BASETIME_MINUTE);
		HAND_MAP.put(WatchfaceController.HandType.BASETIME_HOUR12,  Hands.BASETIME_HOUR);
		HAND_MAP.put(WatchfaceController.HandType.WORLDTIME_MINUTE, Hands.WORLDTIME_MINUTE);
		HAND_MAP.put(WatchfaceController.HandType.WORLDTIME_HOUR12, Hands.WORLDTIME_HOUR);
	}

	/** 秒・分のモーター */
	private WatchfaceController.HomeTimeMotor   mSecondMinuteMotor;
	/** ベースタイム時のモーター */
	private WatchfaceController.HomeTimeMotor   mHourMotor;
	/**
	 * World-time minute and hour hands, motor 4; null until loadMotors runs.
	 */
	private WatchfaceController.WorldTimeMotor  mWorldTimeMotor;

	/** Controllerのインスタンス */
	private final WatchfaceController mController;

	public WatchfaceSHBSimple(WatchfaceController aController) {
		mController = aController;
	}

	@Override
	public GshockplusUtil.DeviceType getDeviceType() {
		return GshockplusUtil.DeviceType.SHEEN_SHB_100;
	}

	/**
	 * Creation comes first so that the three forced setStep(0) calls have motors to act on. Unlike
	 * the SHB-200, the hour hand has its own motor and is reset to 0 rather than placed from a
	 * date.
	 */
	@Override
	public void loadMotors() {
		// 生成
		mSecondMinuteMotor = newSecondMinuteMotor(mController);
		mHourMotor         = newHourMotor(mController);
		mWorldTimeMotor    = newWorldTimeMotor(mController);
		// 強制位置調整
		mSecondMinuteMotor.setStep(0);
		mHourMotor        .setStep(0);
		mWorldTimeMotor   .setStep(0);
	}

	/** 各種針情報のMap <==> ID */
	@Override
	public WatchfaceControllerBase.Hand getHand(WatchfaceController.HandType aHandType) {
		return HAND_MAP.get(aHandType);
	}

	/**
	 * ベースタイム針用モーターを取得する。
	 *
	 * @return ベースタイム針用モーター
	 */
	@Override
	public List<WatchfaceController.HomeTimeMotor> getHomeTimeMotors() {
		// Builds a new list on each call, with the second/minute motor first and the hour motor
		// second. Both entries are null if loadMotors has not run.
		ArrayList<WatchfaceController.HomeTimeMotor> arrayList = new ArrayList<WatchfaceController.HomeTimeMotor>();
		arrayList.add(mSecondMinuteMotor);
		arrayList.add(mHourMotor);
		return arrayList;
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
	 * 件名どおり
	 *
	 * @return 秒分モーターのインスタンス
	 */
	private WatchfaceController.HomeTimeMotor newSecondMinuteMotor(WatchfaceController aWatchfaceController) {
		// Motor 0 moves the second and minute hands together, 1 step per 33 ms frame at every
		// animation level.
		return new WatchfaceController.HomeTimeMotor(aWatchfaceController,
				Hands.BASETIME_SECOND, Hands.BASETIME_MINUTE) {

			// Empty: no select position is set for these hands.
			@Override
			public void setSelectHandStep() {
				// do nothing.
			}

			@Override
			public int getMotorNum() {
				return 0;
			}

			@Override
			public int getAnimationStep(WatchfaceControllerBase.MotorAnimationLevel aLevel) {
				return 1;
			}

			@Override
			public int getAnimationFrameDuration(WatchfaceControllerBase.MotorAnimationLevel aLevel) {
				return 33;
			}
		};
	}

	/**
	 * 件名どおり
	 *
	 * @return 時モーターのインスタンス
	 */
	private WatchfaceController.HomeTimeMotor newHourMotor(WatchfaceController aWatchfaceController) {
		// Motor 2 moves only the base-time hour hand, with the same 1-step, 33 ms timing as motor
		// 0.
		return new WatchfaceController.HomeTimeMotor(aWatchfaceController, Hands.BASETIME_HOUR) {

			@Override
			public void setSelectHandStep() {
				// do nothing.
			}

			@Override
			public int getMotorNum() {
				return 2;
			}

			@Override
			public int getAnimationStep(WatchfaceControllerBase.MotorAnimationLevel aLevel) {
				return 1;
			}

			@Override
			public int getAnimationFrameDuration(WatchfaceControllerBase.MotorAnimationLevel aLevel) {
				return 33;
			}
		};
	}

	/**
	 * 件名どおり
	 */
	private WatchfaceController.WorldTimeMotor newWorldTimeMotor(WatchfaceController aWatchfaceController) {
		// Built with only the minute and 12-hour world-time hands. LEVEL1 moves 1 step per 66 ms
		// frame; other levels move 6 steps per 33 ms frame.
		return new WatchfaceController.WorldTimeMotor(aWatchfaceController,
				Hands.WORLDTIME_MINUTE, Hands.WORLDTIME_HOUR) {

			@Override
			public void setSelectHandStep() {
				// do nothing.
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

	/**
	 * {@inheritDoc}
	 *
	 * <p>"SHB-100"には日付車がないのでnullを返します。</p>
	 *
	 * @return null（常に）
	 */
	@Override
	public WatchfaceController.DatewheelMotor getDatewheelMotor() {
		return null;
	}

	/**********************************************************************************************/
	/* 針情報<ベースタイム秒・分・時、ワールドタイム分・時>                                           */
	/**********************************************************************************************/
	private static final class Hands {
		// ベースタイム<基準時刻>秒
		public static final WatchfaceControllerBase.Hand BASETIME_SECOND = new WatchfaceControllerBase.Hand() {

			// Each hand on this face returns color resource 0, a null Gage and a null Guide, so
			// callers receive those values rather than a dial or image.
			@Override
			public int getResId() { return R.id.sheen_hometime_bar_second; }

			@Override
			public int getRoundStep() { return 60; }

			@Override
			public int getColorResId(WatchfaceControllerBase.PartsColor aColor) { return 0; }

			@Override
			public WatchfaceControllerBase.Gage getGage() { return null; }

			@Override
			public WatchfaceControllerBase.Guide getGuide() { return null; }

			// 秒針と同じ角度に合わせる目盛りのグラデーション
			private final WatchfaceControllerBase.IParts mGradation = new WatchfaceControllerBase.IParts() {

				@Override
				public int getColorResId(WatchfaceControllerBase.PartsColor aColor) {
					return 0;
				}

				@Override
				public int getResId() {
					return R.id.sheen_hometime_gradation_second;
				}
			};
			// A single-element array created once per hand object; getSetAngleParts returns this
			// same array on every call.
			private final WatchfaceControllerBase.IParts[] mSetParts = {
					mGradation,
				};
			@Override
			public WatchfaceControllerBase.IParts[] getSetAngleParts() { return mSetParts; }
		};

		// ベースタイム<基準時刻>分
		public static final WatchfaceControllerBase.Hand BASETIME_MINUTE = new WatchfaceControllerBase.Hand() {

			@Override
			public int getResId() {
				return R.id.sheen_hometime_bar_minute;
			}

			// The minute round is 60 * 60 = 3600 steps, one step for each second of the hour.
			@Override
			public int getRoundStep() {
				return BASETIME_SECOND.getRoundStep() * 60;
			}

			@Override
			public int getColorResId(WatchfaceControllerBase.PartsColor aColor) {
				return 0;
			}

			@Override
			public WatchfaceControllerBase.Gage getGage() {
				return null;
			}

			@Override
			public WatchfaceControllerBase.Guide getGuide() {
				return null;
			}

			// An extra view for the minute hand's animation copy, listed in getSetAngleParts in
			// the same way as the second hand's gradation.
			private final WatchfaceControllerBase.IParts mForAnimation = new WatchfaceControllerBase.IParts() {

				@Override
				public int getColorResId(WatchfaceControllerBase.PartsColor aColor) {
					return 0;
				}

				@Override
				public int getResId() {
					return R.id.sheen_hometime_bar_minute_for_animation;
				}
			};
			private final WatchfaceControllerBase.IParts[] mSetParts = {
					mForAnimation,
				};
			@Override
			public WatchfaceControllerBase.IParts[] getSetAngleParts() { return mSetParts; }
		};

		// ベースタイム<基準時刻>時
		public static final WatchfaceControllerBase.Hand BASETIME_HOUR = new WatchfaceControllerBase.Hand() {

			@Override
			public int getResId() {
				return R.id.sheen_hometime_bar_hour;
			}

			// The hour round is 720 steps, one step for each minute of 12 hours.
			@Override
			public int getRoundStep() {
				return 720;
			}

			@Override
			public int getColorResId(WatchfaceControllerBase.PartsColor aColor) {
				return 0;
			}

			@Override
			public WatchfaceControllerBase.Gage getGage() {
				return null;
			}

			@Override
			public WatchfaceControllerBase.Guide getGuide() {
				return null;
			}

			// The hour hand's animation copy, handed out through getSetAngleParts like the minute
			// one.
			private final WatchfaceControllerBase.IParts mForAnimation = new WatchfaceControllerBase.IParts() {

				@Override
				public int getColorResId(WatchfaceControllerBase.PartsColor aColor) {
					return 0;
				}

				@Override
				public int getResId() {
					return R.id.sheen_hometime_bar_hour_for_animation;
				}
			};
			private final WatchfaceControllerBase.IParts[] mSetParts = {
					mForAnimation,
				};
			@Override
			public WatchfaceControllerBase.IParts[] getSetAngleParts() { return mSetParts; }
		};

		// ワールドタイム<都市時刻>分
		public static final WatchfaceControllerBase.Hand WORLDTIME_MINUTE = new WatchfaceControllerBase.Hand() {

			@Override
			public int getResId() {
				return R.id.sheen_worldtime_bar_minute;
			}

			// Reuses the base-time minute's 3600 steps. The world hour multiplies this by 12 to
			// get 43200, so both world hands step once per second, while the base-time hour hand
			// steps once per minute.
			@Override
			public int getRoundStep() {
				return BASETIME_MINUTE.getRoundStep();
			}

			@Override
			public int getColorResId(WatchfaceControllerBase.PartsColor aColor) {
				return 0;
			}

			@Override
			public WatchfaceControllerBase.Gage getGage() {
				return null;
			}

			@Override
			public WatchfaceControllerBase.Guide getGuide() {
				return null;
			}

		};

		// ワールドタイム<都市時刻>時（12時間）
		public static final WatchfaceControllerBase.Hand WORLDTIME_HOUR = new WatchfaceControllerBase.Hand() {

			@Override
			public int getResId() {
				return R.id.sheen_worldtime_bar_hour;
			}

			@Override
			public int getRoundStep() {
				return WORLDTIME_MINUTE.getRoundStep() * 12;
			}

			@Override
			public int getColorResId(WatchfaceControllerBase.PartsColor aColor) {
				return 0;
			}

			@Override
			public WatchfaceControllerBase.Gage getGage() {
				return null;
			}

			@Override
			public WatchfaceControllerBase.Guide getGuide() {
				return null;
			}

		};
	}

}
