/*
 * Defines the SHEEN_SHB_100 watchface: the view id, artwork and round step of each hand and dial,
 * and the three motors that move them. The second and minute bars share motor 0, the 12-hour hand
 * and the date wheel share motor 2, and the world-time minute and hour bars share motor 4. The
 * motor fields stay null until loadMotors runs, and each call creates fresh motors. Hand and dial
 * lookups go through static maps filled when the class loads. Per-motor overrides set the
 * animation speed and the pose shown when a hand is selected, and motor 2 switches behaviour on
 * which of its hands is being set.
 */
package com.dradania.watchplus.watchface;

import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.watchplus.R;
import com.dradania.watchplus.watchface.WatchfaceController.DatewheelMotor;
import com.dradania.watchplus.watchface.WatchfaceController.GageType;
import com.dradania.watchplus.watchface.WatchfaceController.HandType;
import com.dradania.watchplus.watchface.WatchfaceController.HomeTimeMotor;
import com.dradania.watchplus.watchface.WatchfaceController.Watchface;
import com.dradania.watchplus.watchface.WatchfaceController.WorldTimeMotor;
import com.dradania.watchplus.watchface.WatchfaceControllerBase.Gage;
import com.dradania.watchplus.watchface.WatchfaceControllerBase.Hand;
import com.dradania.watchplus.watchface.WatchfaceControllerBase.MotorAnimationLevel;
import com.dradania.watchplus.watchface.WatchfaceControllerBase.PartsColor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class WatchfaceSHB100 extends Watchface {
    /**
     * getHand returns null for any HandType not put here; only the six entries below exist.
     */
    private static final Map<HandType, Hand> HAND_MAP = new HashMap<>();
    private static final Map<GageType, Gage> GAGE_MAP;

    static {
        // Both 12-hour hour types map onto hour bars; the date wheel has its own entry although it
        // shares motor 2 with the home hour hand.
        HAND_MAP.put(HandType.BASETIME_SECOND, Hands.BASETIME_SECOND);
        HAND_MAP.put(HandType.BASETIME_MINUTE, Hands.BASETIME_MINUTE);
        HAND_MAP.put(HandType.BASETIME_HOUR12, Hands.BASETIME_HOUR);
        HAND_MAP.put(HandType.WORLDTIME_MINUTE, Hands.WORLDTIME_MINUTE);
        HAND_MAP.put(HandType.WORLDTIME_HOUR12, Hands.WORLDTIME_HOUR);
        HAND_MAP.put(HandType.DATEWHEEL, Hands.DATEWHEEL);
    }

    static {
        GAGE_MAP = new HashMap<>();
        // Three dials, each referenced by the getGage of the hands drawn on it; getGage returns
        // null for other types.
        GAGE_MAP.put(GageType.BASETIME, Gages.BASETIME);
        GAGE_MAP.put(GageType.WORLDTIME, Gages.WORLDTIME);
        GAGE_MAP.put(GageType.DATEWHEEL, Gages.DATEWHEEL);
    }

    /**
     * ホームタイム針の選択時の表示時刻
     */
    private static final int SELECT_HAND_HOUR = 22;
    private static final int SELECT_HAND_MINUTE = 8;
    private static final int SELECT_HAND_SECOND = 24;

    /**
     * ワールドタイム針の選択時の表示時刻
     */
    private static final int SELECT_HAND_WT_HOUR = 22;
    private static final int SELECT_HAND_WT_MINUTE = 8;
    private static final int SELECT_HAND_WT_SECOND = 0;

    private final WatchfaceController mController;
    /**
     * Assigned in loadMotors; each motor is built with the same controller as this watchface.
     */
    private DatewheelMotor mHourDatewheelMotor;
    private HomeTimeMotor mSecondMinuteMotor;
    private WorldTimeMotor mWorldTimeMotor;

    public WatchfaceSHB100(WatchfaceController controller) {
        mController = controller;
    }

    @Override
    public GshockplusUtil.DeviceType getDeviceType() {
        return GshockplusUtil.DeviceType.SHEEN_SHB_100;
    }

    @Override
    public void loadMotors() {
        mSecondMinuteMotor = newSecondMinuteMotor(mController);
        mHourDatewheelMotor = newHourDatewheelMotor(mController);
        mWorldTimeMotor = newWorldTimeMotor(mController);

        // Starting positions: motors 0 and 4 at step 0, and motor 2 at whatever step
        // setStepFromDate gives for date 1.
        mSecondMinuteMotor.setStep(0);
        mHourDatewheelMotor.setStepFromDate(1);
        mWorldTimeMotor.setStep(0);
    }

    @Override
    public Hand getHand(HandType handType) {
        return HAND_MAP.get(handType);
    }

    @Override
    public Gage getGage(GageType gageType) {
        return GAGE_MAP.get(gageType);
    }

    @Override
    public WorldTimeMotor getWorldTimeMotor() {
        return mWorldTimeMotor;
    }

    @Override
    public List<HomeTimeMotor> getHomeTimeMotors() {
        // A new one-element list is built on every call; the home hour hand is reached through
        // getDatewheelMotor instead.
        var list = new ArrayList<HomeTimeMotor>();
        list.add(mSecondMinuteMotor);
        return list;
    }

    @Override
    public DatewheelMotor getDatewheelMotor() {
        return mHourDatewheelMotor;
    }

    private HomeTimeMotor newSecondMinuteMotor(WatchfaceController controller) {
        // The second bar completes a round in 60 steps and the minute bar in 3600, both driven by
        // this one motor.
        return new HomeTimeMotor(controller, Hands.BASETIME_SECOND, Hands.BASETIME_MINUTE) {
            @Override
            public void setSelectHandStep() {
                setStepFromTime(SELECT_HAND_HOUR, SELECT_HAND_MINUTE, SELECT_HAND_SECOND);
            }

            @Override
            public int getAnimationStep(MotorAnimationLevel level) {
                // Level 1 moves 1 step every 66 ms, about 15 steps a second; every other level
                // moves 6 steps every 33 ms, about 182 a second.
                return switch (level) {
                    case LEVEL1 -> 1;
                    default     -> 6;
                };
            }

            @Override
            public int getAnimationFrameDuration(MotorAnimationLevel level) {
                return switch (level) {
                    case LEVEL1 -> 66;
                    default     -> 33;
                };
            }

            @Override
            public int getMotorNum() {
                return 0;
            }
        };
    }

    private DatewheelMotor newHourDatewheelMotor(WatchfaceController controller) {
        return new DatewheelMotor(controller, true) {
            @Override
            public int getOneMoveStep() {
                // While the date wheel is being set, one move is a full 720-step hour round, which
                // against the wheel's 720 × 2 × 31 round is half a day; otherwise the base step
                // applies.
                if (getHandSetHand() == Hands.DATEWHEEL) return Hands.BASETIME_HOUR.getRoundStep();
                return super.getOneMoveStep();
            }

            @Override
            public void setSelectHandStep() {
                setStep(Hands.DATEWHEEL.getZeroAngleStep());

                // 12時間を一周とした時針のステップに換算する
                int step = (int)(Hands.BASETIME_HOUR.getRoundStep() * 79704L / TimeUnit.HOURS.toSeconds(12));
                // Worked value: 720 × 79704, computed as long, is 57,386,880; divided by the
                // 43,200 seconds in 12 hours that gives 1328.4, truncated to step 1328, which
                // replaces the zero-angle step set just before.
                setStep(step);

                // 日付車の表示は回転させない
                controller.findView(Hands.DATEWHEEL).setRotation(0.0f);
            }

            @Override
            public int getAnimationStep(MotorAnimationLevel level) {
                // With no hand selected the motor moves 60 steps per frame. With the date wheel
                // selected it moves a whole 720-step round per frame, matching getOneMoveStep.
                // With the hour hand selected it moves 1 step at level 1, otherwise 12.
                final Hand handSetHand = getHandSetHand();
                if (handSetHand == null) {
                    return 60;
                } else if (handSetHand == Hands.DATEWHEEL) {
                    return Hands.BASETIME_HOUR.getRoundStep();
                } else {
                    return switch (level) {
                        case LEVEL1 -> 1;
                        default -> 12;
                    };
                }
            }

            @Override
            public int getAnimationFrameDuration(MotorAnimationLevel level) {
                // Frame times follow the same three cases: 33 ms with no hand, 83 ms per date
                // wheel round, and 66 or 33 ms for the hour hand.
                final Hand handSetHand = getHandSetHand();
                if (handSetHand == null) {
                    return 33;
                } else if (handSetHand == Hands.DATEWHEEL) {
                    return 83;
                } else {
                    return switch (level) {
                        case LEVEL1 -> 66;
                        default -> 33;
                    };
                }
            }

            @Override
            public int getMotorNum() {
                // Hand-set commands carry this number for both the hour hand and the date wheel.
                return 2;
            }
        };
    }

    private WorldTimeMotor newWorldTimeMotor(WatchfaceController controller) {
        return new WorldTimeMotor(controller, Hands.WORLDTIME_MINUTE, Hands.WORLDTIME_HOUR) {
            @Override
            public void setSelectHandStep() {
                // Seconds are zero because this motor carries only minute and hour bars.
                setStepFromTime(SELECT_HAND_WT_HOUR, SELECT_HAND_WT_MINUTE, SELECT_HAND_WT_SECOND);
            }

            @Override
            public int getAnimationStep(MotorAnimationLevel level) {
                // Same pace as the second-minute motor: 1 step per 66 ms at level 1, 6 steps per
                // 33 ms otherwise.
                return switch (level) {
                    case LEVEL1 -> 1;
                    default     -> 6;
                };
            }

            @Override
            public int getAnimationFrameDuration(MotorAnimationLevel level) {
                return switch (level) {
                    case LEVEL1 -> 66;
                    default     -> 33;
                };
            }

            @Override
            public int getMotorNum() {
                return 4;
            }
        };
    }

    /**
     * Round steps are chained: BASETIME_MINUTE derives from BASETIME_SECOND, WORLDTIME_HOUR from
     * WORLDTIME_MINUTE, and DATEWHEEL from BASETIME_HOUR, so changing one rescales the others.
     */
    private static final class Hands {
        public static final Hand BASETIME_SECOND = new Hand() {
            @Override
            public String getColorSetSrcBaseName(PartsColor color) {
                return switch (color) {
                    // BLUE and RED both select the active artwork and every other PartsColor the
                    // plain one; the bars and dials below follow the same rule.
                    case BLUE, RED -> "sheen_adjust_hometime_bar_second_active";
                    default -> "sheen_adjust_hometime_bar_second";
                };
            }

            @Override
            public Gage getGage() {
                return Gages.BASETIME;
            }

            @Override
            public int getResId() {
                return R.id.image_hand_basetime_second;
            }

            @Override
            public int getRoundStep() {
                return 60;
            }
        };

        public static final Hand BASETIME_MINUTE = new Hand() {
            @Override
            public String getColorSetSrcBaseName(PartsColor color) {
                return switch (color) {
                    case BLUE, RED -> "sheen_adjust_hometime_bar_minute_active";
                    default -> "sheen_adjust_hometime_bar_minute";
                };
            }

            @Override
            public Gage getGage() {
                return Gages.BASETIME;
            }

            @Override
            public int getRoundStep() {
                // 60 × 60 = 3600 steps per round.
                return BASETIME_SECOND.getRoundStep() * 60;
            }

            @Override
            public int getResId() {
                return R.id.image_hand_basetime_minute;
            }
        };

        public static final Hand BASETIME_HOUR = new Hand() {
            @Override
            public String getColorSetSrcBaseName(PartsColor color) {
                return switch (color) {
                    case BLUE, RED -> "sheen_adjust_hometime_bar_hour_active";
                    default -> "sheen_adjust_hometime_bar_hour";
                };
            }

            @Override
            public Gage getGage() {
                return Gages.BASETIME;
            }

            @Override
            public int getResId() {
                return R.id.image_hand_basetime_hour12;
            }

            @Override
            public int getRoundStep() {
                // 720 steps per 12-hour round; the date wheel's round and zero angle and motor 2's
                // select step are all built on this value.
                return 60 * 12;
            }
        };

        public static final Hand WORLDTIME_MINUTE = new Hand() {
            @Override
            public String getColorSetSrcBaseName(PartsColor color) {
                return switch (color) {
                    case BLUE, RED -> "sheen_adjust_worldtime_bar_minute_active";
                    default -> "sheen_adjust_worldtime_bar_minute";
                };
            }

            @Override
            public Gage getGage() {
                return Gages.WORLDTIME;
            }

            @Override
            public int getResId() {
                return R.id.image_hand_worldtime_minute;
            }

            @Override
            public int getRoundStep() {
                return 60;
            }
        };

        public static final Hand WORLDTIME_HOUR = new Hand() {
            @Override
            public String getColorSetSrcBaseName(PartsColor color) {
                return switch (color) {
                    case BLUE, RED -> "sheen_adjust_worldtime_bar_hour_active";
                    default -> "sheen_adjust_worldtime_bar_hour";
                };
            }

            @Override
            public Gage getGage() {
                return Gages.WORLDTIME;
            }

            @Override
            public int getRoundStep() {
                // 60 × 12 = 720, equal to the home hour hand but derived from the world-time
                // minute bar.
                return WORLDTIME_MINUTE.getRoundStep() * 12;
            }

            @Override
            public int getResId() {
                return R.id.image_hand_worldtime_hour12;
            }
        };

        public static final Hand DATEWHEEL = new Hand() {
            @Override
            public Gage getGage() {
                return Gages.DATEWHEEL;
            }

            // 720 × 2 × 31 = 44,640 steps for the whole wheel.
            @Override
            public int getRoundStep() {
                // 1日あたり時針2周分のステップで31日分
                return BASETIME_HOUR.getRoundStep() * 2 * 31;
            }

            @Override
            public int getZeroAngleStep() {
                // The zero angle sits one hour round in, at step 720.
                return BASETIME_HOUR.getRoundStep();
            }

            @Override
            public int getColorResId(PartsColor color) {
                // The same drawable is returned for every color, in place of a color-set base
                // name.
                return R.drawable.sheen_adjust_hometime_date;
            }

            @Override
            public int getResId() {
                return R.id.image_hand_datewheel;
            }
        };
    }

    /**
     * The date background dial takes the home-time base name and, like the other two dials,
     * switches to active artwork for BLUE and RED.
     */
    private static final class Gages {
        public static final Gage BASETIME = new Gage() {
            @Override
            public String getColorSetSrcBaseName(PartsColor color) {
                return switch (color) {
                    case BLUE, RED -> "sheen_adjust_hometime_dial_active";
                    default -> "sheen_adjust_hometime_dial";
                };
            }

            @Override
            public int getResId() {
                return R.id.image_gage_basetime;
            }
        };

        public static final Gage WORLDTIME = new Gage() {
            @Override
            public String getColorSetSrcBaseName(PartsColor color) {
                return switch (color) {
                    case BLUE, RED -> "sheen_adjust_worldtime_dial_active";
                    default -> "sheen_adjust_worldtime_dial";
                };
            }

            @Override
            public int getResId() {
                return R.id.image_gage_worldtime;
            }
        };

        public static final Gage DATEWHEEL = new Gage() {
            @Override
            public String getColorSetSrcBaseName(PartsColor color) {
                return switch (color) {
                    case BLUE, RED -> "sheen_adjust_hometime_date_background_active";
                    default -> "sheen_adjust_hometime_date_background";
                };
            }

            @Override
            public int getResId() {
                return R.id.image_gage_datewheel;
            }
        };
    }
}
