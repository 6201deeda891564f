/*
 * Maps one watch model's face onto Android layout view ids and drawable, string and dimen
 * resources, and builds the motors and digital display parts that the shared WatchfaceController
 * drives. The constructor stores the controller. loadMotors then creates three hand motors, sets
 * each to its zero step, and creates seven digital display objects, all bound to that same
 * controller. Until loadMotors runs, the motor and display getters return null values. Hands,
 * gages, areas, guides and labels are fixed static constants in inner classes, reached through
 * enum-keyed maps that return null for any key that was not put. Color, text and digit choices are
 * switch statements that fall back to a default for any value not named.
 */
package com.dradania.watchplus.watchface;

import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.watchplus.R;
import com.dradania.watchplus.watchface.WatchfaceController.AreaType;
import com.dradania.watchplus.watchface.WatchfaceController.DigitalAlarmIndicator;
import com.dradania.watchplus.watchface.WatchfaceController.DigitalDateDisplay;
import com.dradania.watchplus.watchface.WatchfaceController.DigitalDisplay;
import com.dradania.watchplus.watchface.WatchfaceController.DigitalDisplayType;
import com.dradania.watchplus.watchface.WatchfaceController.DigitalDstIndicator;
import com.dradania.watchplus.watchface.WatchfaceController.DigitalModeDisplay;
import com.dradania.watchplus.watchface.WatchfaceController.DigitalTimeDisplay;
import com.dradania.watchplus.watchface.WatchfaceController.DigitalWdayDisplay;
import com.dradania.watchplus.watchface.WatchfaceController.DigitalWorldtimeAmpmDisplay;
import com.dradania.watchplus.watchface.WatchfaceController.GageType;
import com.dradania.watchplus.watchface.WatchfaceController.GuideType;
import com.dradania.watchplus.watchface.WatchfaceController.HandType;
import com.dradania.watchplus.watchface.WatchfaceController.HomeTimeMotor;
import com.dradania.watchplus.watchface.WatchfaceController.LabelType;
import com.dradania.watchplus.watchface.WatchfaceController.SecondMotor;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ECB500 の WATCHFACE CONTROLLER
 */
public class WatchfaceECB500 extends WatchfaceController.Watchface {

    /** コンストラクタ */
    public WatchfaceECB500(WatchfaceController controller) {
        // The field is final and is assigned only here. loadMotors passes this same controller to
        // every motor and display it creates, so all of them report to one controller.
        mController = controller;
    }

    //********************* ACCESSOR *********************//
    @Override public GshockplusUtil.DeviceType getDeviceType() {
        // A single fixed device type that no other member of this class reads.
        return GshockplusUtil.DeviceType.CASIO_ECB_500;
    }

    //******************* MOTOR SETTING ******************//
    /** [ OVERRIDE ] モータをロードする */
    @Override public void loadMotors() {
        // 秒針モータをロードする
        mSecondMotor = newSecondMotor(mController);
        // 時分針モータをロードする
        mMinuteHourMotor = newMinuteHourMotor(mController);
        // ワールドタイム時分針モータをロードする
        mWorldTimeMotor = newWorldTimeMotor(mController);

        // モータに針位置情報をセットする
        mSecondMotor.setStep(ZERO_POSI_STEP_SECOND);
        // Every zero-position constant is 0, so all three motors start at step 0. These setStep
        // calls need the three motors created just above; running them first would dereference
        // null fields.
        mMinuteHourMotor.setStep(ZERO_POSI_STEP_MH);
        // The world time zero constant is declared with the world time constants, apart from the
        // home-time ones, so it can change without moving the other two motors.
        mWorldTimeMotor.setStep(ZERO_POSI_STEP_WT);

        // デジタル文字盤をロードする
        mDigitalDateDisp = newDigitalDateDisplay(mController);
        // Each factory returns a new anonymous subclass. Calling loadMotors a second time
        // therefore replaces every motor and display object, and anything that kept the earlier
        // ones still holds the old instances.
        mDigitalModeDisp = newDigitalModeDisplay(mController);
        mDigitalTimeDisp = newDigitalTimeDisplay(mController);
        mDigitalWdayDisp = newDigitalWdayDisplay(mController);
        mDigitalWtAmpmDisp = newDigitalWorldtimeAmpmDisplay(mController);
        mDigitalDstInd = newDigitalDstIndicator(mController);
        // The seven displays created here are the seven fields that getDigitalDisplay and
        // getAllDigitalDisplays return.
        mDigitalAlarmInd = newDigitalAlarmIndicator(mController);
    }

    //******************* COMPONENTS ACCESSOR ******************//
    /** [ OVERRIDE ] 針を取得する */
    @Override public Hand getHand(HandType type) {
        // Five HandType keys are mapped; any other HandType, or null, yields null from
        // HashMap.get. Both HOUR12 keys resolve to constants named HOUR, and these are the same
        // Hand objects passed to the minute-hour and world time motor constructors.
        return HAND_MAP.get(type);
    }

    /** [ OVERRIDE ] ゲージを取得する */
    @Override public Gage getGage(GageType type) {
        // Six gage entries exist: three for normal display and three FOR_EASE copies bound to
        // animation views. Any other GageType returns null.
        return GAGE_MAP.get(type);
    }

    /** [ OVERRIDE ] エリアを取得する */
    @Override public Area getArea(AreaType type) {
        // Nine area entries. DIGITAL_COMBO_1 and DIGITAL_COMBO_2 resolve to the top and bottom
        // digital backgrounds, and BASETIME_HOUR_MINUTE_FOR_EASE has only an animation entry, with
        // no normal counterpart.
        return AREA_MAP.get(type);
    }

    /** [ OVERRIDE ] 案内矢印を取得する */
    @Override public Guide getGuide(GuideType type) {
        // Eight guide arrows are mapped. The Guide objects carry no label of their own, because
        // each of their getLabel methods returns null.
        return GUIDE_MAP.get(type);
    }

    /** [ OVERRIDE ] 案内ラベルを取得する */
    @Override public Label getLabel(LabelType type) {
        // Seven label entries. The guide map also holds BOTTOM_DIGITAL_TIME, which has no
        // counterpart here, so a lookup for any type that was not put returns null.
        return LABEL_MAP.get(type);
    }

    //******************* COMPONENTS ACCESSOR ******************//
    /** [ OVERRIDE ] カレントタイムモータ(秒針, 時分針)を取得する */
    @Override public List<HomeTimeMotor> getHomeTimeMotors() {
        // Builds a new list on every call, with the second motor first and the minute-hour motor
        // second, so a caller can change the list without touching these fields. Before loadMotors
        // both elements are null, which ArrayList accepts.
        List<HomeTimeMotor> motors = new ArrayList<>();
        motors.add(mSecondMotor);
        motors.add(mMinuteHourMotor);
        return motors;
    }

    /** [ OVERRIDE ] ワールドタイムモータを取得する */
    @Override public WorldTimeMotor getWorldTimeMotor() {
        // Returns the field directly; it is null until loadMotors has run.
        return mWorldTimeMotor;
    }

    /** [ OVERRIDE ] 文字盤対象を取得する */
    @Override public DigitalDisplay getDigitalDisplay(DigitalDisplayType type) {
        // In Java, a switch on a null enum throws NullPointerException, so callers must pass a
        // non-null type.
        switch (type) {
            case DATE:
                return mDigitalDateDisp;
            case MODE:
                return mDigitalModeDisp;
            case TIME:
                return mDigitalTimeDisp;
            case WDAY:
                return mDigitalWdayDisp;
            case WORLDTIME_AMPM:
                return mDigitalWtAmpmDisp;
            case DST:
                return mDigitalDstInd;
            case ALARM:
                return mDigitalAlarmInd;
        }
        // Reached for any DigitalDisplayType not named above. The named cases themselves return
        // null until loadMotors has run.
        return null;
    }

    /** [ OVERRIDE ] 文字盤対象をすべて取得する */
    @Override public DigitalDisplay[] getAllDigitalDisplays() {
        // Builds a new seven-element array on each call, in the same order as the cases in
        // getDigitalDisplay. Elements are null before loadMotors.
        return new DigitalDisplay[]{
                mDigitalDateDisp,
                mDigitalModeDisp,
                mDigitalTimeDisp,
                mDigitalWdayDisp,
                mDigitalWtAmpmDisp,
                mDigitalDstInd,
                mDigitalAlarmInd
        };
    }

    //**********************************************************//
    //* CONSTS
    //**********************************************************//
    /** 針の位置情報 */
    // 基準時刻
    private static final int ZERO_POSI_STEP_SECOND = 0;
    /**
     * Both home-time zero positions are 0. loadMotors writes them straight in with setStep, not
     * through a time conversion.
     */
    private static final int ZERO_POSI_STEP_MH = 0;

    // 選択時刻
    private static final int SELECT_HAND_MINUTE = 8;
    /**
     * These are declared minute, hour, second but passed to setStepFromTime as hour, minute,
     * second. Both home-time motors therefore call setStepFromTime(22, 8, 36), so take care to
     * edit the right constant when changing the selected time.
     */
    private static final int SELECT_HAND_HOUR = 22;
    /**
     * The seconds value is passed to the minute-hour motor too, even though that motor drives only
     * the minute and hour hands.
     */
    private static final int SELECT_HAND_SECOND = 36;

    // ワールドタイム針
    private static final int ZERO_POSI_STEP_WT = 0;
    /**
     * The world time selection is separate from the home-time one. Its motor calls
     * setStepFromTime(22, 38, 0), and its hour of 22 is a constant of its own, so changing either
     * hour leaves the other in place.
     */
    private static final int SELECT_HAND_WT_MINUTE = 38;
    private static final int SELECT_HAND_WT_HOUR = 22;
    /**
     * With a seconds value of 0, the world time selection is set by hour and minute alone.
     */
    private static final int SELECT_HAND_WT_SECOND = 0;

    // アラーム情報
    private static final int ALARM_OFF_STEP = 8;
    /**
     * Read only by the second motor's setStepFromAlarm, which writes step 12 when the flag is true
     * and step 8 when it is false, using setStep directly rather than a time.
     */
    private static final int ALARM_ON_STEP = 12;

    //**********************************************************//
    //* COMPONENTS
    //**********************************************************//
    /** コントローラ */
    private final WatchfaceController mController;

    /** アナログ針マップ */
    private static final Map<HandType, Hand> HAND_MAP = new HashMap<>();
    static {
        // Static blocks run in source order, after the map field above each one has been created,
        // so every map is full once the class has initialized. The first read of a Hands constant
        // here initializes that nested class.
        HAND_MAP.put(HandType.BASETIME_SECOND, Hands.BASETIME_SECOND);
        HAND_MAP.put(HandType.BASETIME_MINUTE, Hands.BASETIME_MINUTE);
        HAND_MAP.put(HandType.BASETIME_HOUR12, Hands.BASETIME_HOUR);
        HAND_MAP.put(HandType.WORLDTIME_MINUTE, Hands.WORLDTIME_MINUTE);
        // Only these two world time hands exist; HAND_MAP has no world time second hand.
        HAND_MAP.put(HandType.WORLDTIME_HOUR12, Hands.WORLDTIME_HOUR);
    }
    /** ゲージのマップ */
    private static final Map<GageType, Gage> GAGE_MAP = new HashMap<>();
    static {
        //通常時用
        GAGE_MAP.put(GageType.BASETIME, Gages.BASETIME);
        // Normal gages sit on the base views. The FOR_EASE copies below use other view ids but the
        // same drawables, so a color change shows up identically on both sets.
        GAGE_MAP.put(GageType.WORLDTIME, Gages.WORLDTIME);
        GAGE_MAP.put(GageType.BASETIME_ALARM, Gages.BASETIME_ALARM);

        // アニメーション用
        GAGE_MAP.put(GageType.BASETIME_FOR_EASE, Gages.BASETIME_FOR_EASE);
        GAGE_MAP.put(GageType.WORLDTIME_FOR_EASE, Gages.WORLDTIME_FOR_EASE);
        // Each FOR_EASE gage mirrors a normal gage above, one for one, all three under matching
        // GageType names.
        GAGE_MAP.put(GageType.BASETIME_ALARM_FOR_EASE, Gages.BASETIME_ALARM_FOR_EASE);
    }
    /** エリア(色付き背景画像)のマップ */
    private static final Map<AreaType, Area> AREA_MAP = new HashMap<>();
    static {
        // 通常時用
        AREA_MAP.put(AreaType.WORLDTIME, Areas.WORLDTIME);
        AREA_MAP.put(AreaType.BASETIME_ALARM, Areas.BASETIME_ALARM);
        AREA_MAP.put(AreaType.DIGITAL_COMBO_1, Areas.TOP_DIGITAL);
        // The two combo types resolve to the top and bottom digital backgrounds, which appear in
        // Areas as TOP_DIGITAL and BOTTOM_DIGITAL.
        AREA_MAP.put(AreaType.DIGITAL_COMBO_2, Areas.BOTTOM_DIGITAL);

        // アニメーション用
        AREA_MAP.put(AreaType.WORLDTIME_FOR_EASE, Areas.WORLDTIME_FOR_EASE);
        AREA_MAP.put(AreaType.BASETIME_ALARM_FOR_EASE, Areas.BASETIME_ALARM_FOR_EASE);
        // Only the animation set has an hour-minute background. There is no normal-display
        // AreaType entry for it, so the normal hour-minute view is reached as the BASETIME gage
        // instead.
        AREA_MAP.put(AreaType.BASETIME_HOUR_MINUTE_FOR_EASE, Areas.BASETIME_HOUR_MINUTE_FOR_EASE);
        AREA_MAP.put(AreaType.DIGITAL_COMBO_1_FOR_EASE, Areas.TOP_DIGITAL_FOR_EASE);
        // Each digital FOR_EASE area reuses the drawables of its normal counterpart on a separate
        // animation view id.
        AREA_MAP.put(AreaType.DIGITAL_COMBO_2_FOR_EASE, Areas.BOTTOM_DIGITAL_FOR_EASE);

    }
    /** ガイドのマップ */
    private static final Map<GuideType, Guide> GUIDE_MAP = new HashMap<>();
    static {
        // Each key matches the Guides constant of the same name. The values carry only an arrow
        // view id.
        GUIDE_MAP.put(GuideType.WORLDTIME_AREA, Guides.WORLDTIME_AREA);
        GUIDE_MAP.put(GuideType.BASETIME_SECOND_HAND, Guides.BASETIME_SECOND_HAND);
        GUIDE_MAP.put(GuideType.BASETIME_SECOND_HAND_UNDER, Guides.BASETIME_SECOND_HAND_UNDER);
        GUIDE_MAP.put(GuideType.TOP_DIGITAL_DATE, Guides.TOP_DIGITAL_DATE);
        GUIDE_MAP.put(GuideType.TOP_DIGITAL_MODE, Guides.TOP_DIGITAL_MODE);
        GUIDE_MAP.put(GuideType.BOTTOM_DIGITAL_DAY, Guides.BOTTOM_DIGITAL_DAY);
        GUIDE_MAP.put(GuideType.BOTTOM_DIGITAL_SW, Guides.BOTTOM_DIGITAL_SW);
        // BOTTOM_DIGITAL_TIME is mapped here but has no Labels constant, so its arrow has no label
        // text.
        GUIDE_MAP.put(GuideType.BOTTOM_DIGITAL_TIME, Guides.BOTTOM_DIGITAL_TIME);
    }
    /** ラベル テキスト文字列設定用マップ */
    private static final Map<LabelType, Label> LABEL_MAP = new HashMap<>();
    static {
        // The keys WORLDTIME_AREA and BASETIME_SECOND_HAND point to constants with a GUIDE_LABEL
        // suffix; the other keys share names with their constants.
        LABEL_MAP.put(LabelType.WORLDTIME_AREA, Labels.WORLDTIME_AREA_GUIDE_LABEL);
        LABEL_MAP.put(LabelType.BASETIME_SECOND_HAND, Labels.BASETIME_SECOND_HAND_GUIDE_LABEL);
        LABEL_MAP.put(LabelType.BASETIME_SECOND_HAND_UNDER, Labels.BASETIME_SECOND_HAND_UNDER);
        LABEL_MAP.put(LabelType.TOP_DIGITAL_DATE, Labels.TOP_DIGITAL_DATE);
        LABEL_MAP.put(LabelType.TOP_DIGITAL_MODE, Labels.TOP_DIGITAL_MODE);
        LABEL_MAP.put(LabelType.BOTTOM_DIGITAL_DAY, Labels.BOTTOM_DIGITAL_DAY);
        // Three of these labels use text_right_bottom and two use text_left_top, so several map
        // entries drive the same TextView in different modes.
        LABEL_MAP.put(LabelType.BOTTOM_DIGITAL_SW, Labels.BOTTOM_DIGITAL_SW);
    }
    /** 秒針モータ */
    private SecondMotor mSecondMotor;
    /** 時分針モータ */
    private HomeTimeMotor mMinuteHourMotor;
    /** ワールドタイムモータ */
    private WorldTimeMotor mWorldTimeMotor;
    /** デジタル文字盤 - 日付 */
    private DigitalDateDisplay mDigitalDateDisp;
    /** デジタル文字盤 - モード */
    private DigitalModeDisplay mDigitalModeDisp;
    /** デジタル文字盤 - 時刻 */
    private DigitalTimeDisplay mDigitalTimeDisp;
    /** デジタル文字盤 - 曜日 */
    private DigitalWdayDisplay mDigitalWdayDisp;
    /** デジタル文字盤 - ワールドタイム AMPM */
    private DigitalWorldtimeAmpmDisplay mDigitalWtAmpmDisp;
    /** デジタル文字盤 - サマータイムインジケータ */
    private DigitalDstIndicator mDigitalDstInd;
    /** デジタル文字盤 - アラームインジケータ */
    private DigitalAlarmIndicator mDigitalAlarmInd;

    //**********************************************************//
    //* INTERNAL CLASS
    //**********************************************************//
    /****************************************************************//**
     * [ INTERNAL CLASS ] 針
     *******************************************************************/
    private static final class Hands {
        /**
         * Each Hand names its view, picks a tinted drawable for the part color, gives the number
         * of steps in one full turn, and points to the gage drawn behind it. No hand has a guide.
         */
        public static final Hand BASETIME_SECOND = new Hand() {
            @Override public int getResId() { return R.id.image_hand_basetime_second; }
            @Override public int getColorResId(PartsColor color) {
                switch (color) {
                    case BLUE : return R.drawable.ecb_watch_hand_main_s_blue;
                    case RED : return R.drawable.ecb_watch_hand_main_s_red;
                    case WHITE : return R.drawable.ecb_watch_hand_main_s_whi;
                    // Any PartsColor other than BLUE, RED or WHITE gets the _40 white variant, not
                    // the plain white drawable.
                    default: return R.drawable.ecb_watch_hand_main_s_whi_40;
                }
            }
            // 60 steps per revolution for the seconds hand.
            @Override public int getRoundStep() { return 60; }
            // All three home-time hands share the BASETIME gage, so one gage tint applies behind
            // all of them.
            @Override public Gage getGage() { return Gages.BASETIME; }
            @Override public Guide getGuide() { return null; }
        };

        public static final Hand BASETIME_MINUTE = new Hand() {
            @Override public int getResId() { return R.id.image_hand_basetime_minute; }
            @Override public int getColorResId(PartsColor color) {
                switch (color) {
                    case BLUE : return R.drawable.ecb_watch_hand_main_m_blue;
                    case RED : return R.drawable.ecb_watch_hand_main_m_red;
                    case WHITE : return R.drawable.ecb_watch_hand_main_m_whi;
                    default: return R.drawable.ecb_watch_hand_main_m_whi_40;
                }
            }
            // 360 steps per revolution for the minute hand.
            @Override public int getRoundStep() { return 360; }
            @Override public Gage getGage() { return Gages.BASETIME; }
            @Override public Guide getGuide() { return null; }
        };

        public static final Hand BASETIME_HOUR = new Hand() {
            @Override public int getResId() { return R.id.image_hand_basetime_hour12; }
            @Override public int getColorResId(PartsColor color) {
                switch (color) {
                    case BLUE : return R.drawable.ecb_watch_hand_main_h_blue;
                    case RED : return R.drawable.ecb_watch_hand_main_h_red;
                    case WHITE : return R.drawable.ecb_watch_hand_main_h_whi;
                    default: return R.drawable.ecb_watch_hand_main_h_whi_40;
                }
            }
            // Derived from the minute hand: 360 * 12 = 4320 steps per turn. Changing the minute
            // round step therefore rescales the hour hand as well.
            @Override public int getRoundStep() { return BASETIME_MINUTE.getRoundStep() * 12; }
            @Override public Gage getGage() { return Gages.BASETIME; }
            @Override public Guide getGuide() { return null; }
        };

        /**
         * The world time hands use the func drawables; the home-time hands use the main drawables.
         */
        public static final Hand WORLDTIME_MINUTE = new Hand() {
            @Override public int getResId() { return R.id.image_hand_worldtime_minute; }
            @Override public int getColorResId(PartsColor color) {
                switch (color) {
                    case BLUE : return R.drawable.ecb_watch_hand_func_m_blue;
                    case RED : return R.drawable.ecb_watch_hand_func_m_red;
                    case WHITE : return R.drawable.ecb_watch_hand_func_m_whi;
                    default: return R.drawable.ecb_watch_hand_func_m_whi_40;
                }
            }
            // 180 steps per turn, half of the home-time minute hand's 360.
            @Override public int getRoundStep() { return 180; }
            // Both world time hands point to the WORLDTIME gage, while the home-time hands point
            // to BASETIME.
            @Override public Gage getGage() { return Gages.WORLDTIME; }
            @Override public Guide getGuide() { return null; }
        };

        public static final Hand WORLDTIME_HOUR = new Hand() {
            @Override public int getResId() { return R.id.image_hand_worldtime_hour12; }
            @Override public int getColorResId(PartsColor color) {
                switch (color) {
                    case BLUE : return R.drawable.ecb_watch_hand_func_h_blue;
                    case RED : return R.drawable.ecb_watch_hand_func_h_red;
                    case WHITE : return R.drawable.ecb_watch_hand_func_h_whi;
                    default: return R.drawable.ecb_watch_hand_func_h_whi_40;
                }
            }
            // 180 * 12 = 2160 steps per turn. It is tied to WORLDTIME_MINUTE in the same way that
            // the home hour hand is tied to its minute hand.
            @Override public int getRoundStep() { return WORLDTIME_MINUTE.getRoundStep() * 12; }
            @Override public Gage getGage() { return Gages.WORLDTIME; }
            @Override public Guide getGuide() { return null; }
        };

    }

    /****************************************************************//**
     * [ INTERNAL CLASS ] ゲージ
     *******************************************************************/
    private static final class Gages {
        /**
         * Gages are text overlays tinted like the hands. Unlike the hands, their fallback for
         * other colors is an untinted drawable with no color suffix, rather than a white one.
         */
        public static final Gage BASETIME = new Gage() {
            @Override public int getResId() { return R.id.image_guide_hm_base; }
            @Override public int getColorResId(PartsColor color) {
                switch (color) {
                    case BLUE : return R.drawable.ecb_guide_hm_txt_blue;
                    case RED : return R.drawable.ecb_guide_hm_txt_red;
                    case WHITE : return R.drawable.ecb_guide_hm_txt_whi;
                    default: return R.drawable.ecb_guide_hm_txt;
                }
            }
            // No gage here has a guide; every getGuide in Gages returns null.
            @Override public Guide getGuide() { return null; }
        };

        public static final Gage WORLDTIME = new Gage() {
            @Override public int getResId() { return R.id.image_gage_worldtime_base; }
            @Override public int getColorResId(PartsColor color) {
                switch (color) {
                    case BLUE : return R.drawable.ecb_guide_wt_txt_blue;
                    case RED : return R.drawable.ecb_guide_wt_txt_red;
                    case WHITE : return R.drawable.ecb_guide_wt_txt_whi;
                    default: return R.drawable.ecb_guide_wt_txt;
                }
            }
            @Override public Guide getGuide() { return null; }
        };

        /**
         * Alarm text overlay. GAGE_MAP serves it as BASETIME_ALARM.
         */
        public static final Gage BASETIME_ALARM = new Gage() {
            @Override public int getResId() { return R.id.image_guide_alarm; }
            @Override public int getColorResId(PartsColor color) {
                switch (color) {
                    case BLUE : return R.drawable.ecb_guide_al_txt_blue;
                    case RED : return R.drawable.ecb_guide_al_txt_red;
                    case WHITE : return R.drawable.ecb_guide_al_txt_whi;
                    default: return R.drawable.ecb_guide_al_txt;
                }
            }
            @Override public Guide getGuide() { return null; }
        };

        /**
         * Uses the same four drawables as BASETIME on a separate animation view id. Keep the two
         * switches matching when colors change, or the animation copy will differ from the base.
         */
        public static final Gage BASETIME_FOR_EASE = new Gage() {
            @Override public int getResId() { return R.id.image_guide_hm_for_animation; }
            @Override public int getColorResId(PartsColor color) {
                switch (color) {
                    case BLUE : return R.drawable.ecb_guide_hm_txt_blue;
                    case RED : return R.drawable.ecb_guide_hm_txt_red;
                    case WHITE : return R.drawable.ecb_guide_hm_txt_whi;
                    default: return R.drawable.ecb_guide_hm_txt;
                }
            }
            @Override public Guide getGuide() { return null; }
        };

        /**
         * Animation copy of WORLDTIME, with the same drawables and its own view id.
         */
        public static final Gage WORLDTIME_FOR_EASE = new Gage() {
            @Override public int getResId() { return R.id.image_guide_worldtime_for_animation; }
            @Override public int getColorResId(PartsColor color) {
                switch (color) {
                    case BLUE : return R.drawable.ecb_guide_wt_txt_blue;
                    case RED : return R.drawable.ecb_guide_wt_txt_red;
                    case WHITE : return R.drawable.ecb_guide_wt_txt_whi;
                    default: return R.drawable.ecb_guide_wt_txt;
                }
            }
            @Override public Guide getGuide() { return null; }
        };

        /**
         * Animation copy of BASETIME_ALARM, with the same drawables and its own view id.
         */
        public static final Gage BASETIME_ALARM_FOR_EASE = new Gage() {
            @Override public int getResId() { return R.id.image_guide_alarm_for_animation; }
            @Override public int getColorResId(PartsColor color) {
                switch (color) {
                    case BLUE : return R.drawable.ecb_guide_al_txt_blue;
                    case RED : return R.drawable.ecb_guide_al_txt_red;
                    case WHITE : return R.drawable.ecb_guide_al_txt_whi;
                    default: return R.drawable.ecb_guide_al_txt;
                }
            }
            @Override public Guide getGuide() { return null; }
        };

    }

    /****************************************************************//**
     * [ INTERNAL CLASS ] エリア
     *******************************************************************/
    private static final class Areas {
        /**
         * Area backgrounds fall back to the WHITE drawable for any other color, so the default
         * case and WHITE give the same result.
         */
        public static final Area WORLDTIME = new Area() {
            @Override public int getResId() { return R.id.image_worldtime_base; }
            @Override public int getColorResId(PartsColor color) {
                switch (color) {
                    case BLUE : return R.drawable.ecb_guide_wt_blue;
                    case RED : return R.drawable.ecb_guide_wt_red;
                    case WHITE : return R.drawable.ecb_guide_wt_whi;
                    default: return R.drawable.ecb_guide_wt_whi;
                }
            }
            @Override public Guide getGuide() { return null; }
        };

        /**
         * Alarm background. AREA_MAP serves it as BASETIME_ALARM, alongside the gage of the same
         * name that draws text over it.
         */
        public static final Area BASETIME_ALARM = new Area() {
            @Override public int getResId() { return R.id.image_alarm; }
            @Override public int getColorResId(PartsColor color) {
                switch (color) {
                    case BLUE : return R.drawable.ecb_guide_al_blue;
                    case RED : return R.drawable.ecb_guide_al_red;
                    case WHITE : return R.drawable.ecb_guide_al_whi;
                    default: return R.drawable.ecb_guide_al_whi;
                }
            }
            @Override public Guide getGuide() { return null; }
        };

        /**
         * Top digital background, served by AREA_MAP as DIGITAL_COMBO_1. The digit, mode and DST
         * images from the display factories below sit in the same top area.
         */
        public static final Area TOP_DIGITAL = new Area() {
            @Override public int getResId() { return R.id.image_digidisp_top_base; }
            @Override public int getColorResId(PartsColor color) {
                switch (color) {
                    case BLUE : return R.drawable.ecb_degidisp_top_blue;
                    case RED : return R.drawable.ecb_degidisp_top_red;
                    case WHITE : return R.drawable.ecb_degidisp_top_whi;
                    default: return R.drawable.ecb_degidisp_top_whi;
                }
            }
            @Override public Guide getGuide() { return null; }
        };

        /**
         * Bottom digital background, served as DIGITAL_COMBO_2. It holds the time, weekday and
         * alarm indicator images.
         */
        public static final Area BOTTOM_DIGITAL = new Area() {
            @Override public int getResId() { return R.id.image_digidisp_under_base; }
            @Override public int getColorResId(PartsColor color) {
                switch (color) {
                    case BLUE : return R.drawable.ecb_degidisp_under_blue;
                    case RED : return R.drawable.ecb_degidisp_under_red;
                    case WHITE : return R.drawable.ecb_degidisp_under_whi;
                    default: return R.drawable.ecb_degidisp_under_whi;
                }
            }
            @Override public Guide getGuide() { return null; }
        };

        /** ワールドタイム背景 */
        public static final Area WORLDTIME_FOR_EASE = new Area() {
            // Same drawables as WORLDTIME, on the animation view.
            @Override public int getResId() { return R.id.image_worldtime_for_animation; }
            @Override public int getColorResId(PartsColor color) {
                switch (color) {
                    case BLUE : return R.drawable.ecb_guide_wt_blue;
                    case RED : return R.drawable.ecb_guide_wt_red;
                    case WHITE : return R.drawable.ecb_guide_wt_whi;
                    default: return R.drawable.ecb_guide_wt_whi;
                }
            }
            @Override public Guide getGuide() { return null; }
        };

        /** アラーム背景 */
        public static final Area BASETIME_ALARM_FOR_EASE = new Area() {
            @Override public int getResId() { return R.id.image_alarm_for_animation; }
            @Override public int getColorResId(PartsColor color) {
                switch (color) {
                    case BLUE : return R.drawable.ecb_guide_al_blue;
                    case RED : return R.drawable.ecb_guide_al_red;
                    case WHITE : return R.drawable.ecb_guide_al_whi;
                    default: return R.drawable.ecb_guide_al_whi;
                }
            }
            @Override public Guide getGuide() { return null; }
        };

        /** 時針分針背景 */
        public static final Area BASETIME_HOUR_MINUTE_FOR_EASE = new Area() {
            // The only hour-minute area in this class; it has no normal-display counterpart in
            // AREA_MAP.
            @Override public int getResId() { return R.id.image_gage_hm_for_animation; }
            @Override public int getColorResId(PartsColor color) {
                switch (color) {
                    case BLUE : return R.drawable.ecb_guide_hm_blue;
                    case RED : return R.drawable.ecb_guide_hm_red;
                    case WHITE : return R.drawable.ecb_guide_hm_whi;
                    default: return R.drawable.ecb_guide_hm_whi;
                }
            }
            @Override public Guide getGuide() { return null; }
        };

        /** デジタルコンボ上部背景 */
        public static final Area TOP_DIGITAL_FOR_EASE = new Area() {
            // Animation copy of TOP_DIGITAL with identical drawables.
            @Override public int getResId() { return R.id.image_digidisp_top_for_animation; }
            @Override public int getColorResId(PartsColor color) {
                switch (color) {
                    case BLUE : return R.drawable.ecb_degidisp_top_blue;
                    case RED : return R.drawable.ecb_degidisp_top_red;
                    case WHITE : return R.drawable.ecb_degidisp_top_whi;
                    default: return R.drawable.ecb_degidisp_top_whi;
                }
            }
            @Override public Guide getGuide() { return null; }
        };

        /** デジタルコンボ下部背景 */
        public static final Area BOTTOM_DIGITAL_FOR_EASE = new Area() {
            // Animation copy of BOTTOM_DIGITAL with identical drawables.
            @Override public int getResId() { return R.id.image_digidisp_under_for_animation; }
            @Override public int getColorResId(PartsColor color) {
                switch (color) {
                    case BLUE : return R.drawable.ecb_degidisp_under_blue;
                    case RED : return R.drawable.ecb_degidisp_under_red;
                    case WHITE : return R.drawable.ecb_degidisp_under_whi;
                    default: return R.drawable.ecb_degidisp_under_whi;
                }
            }
            @Override public Guide getGuide() { return null; }
        };

    }

    /****************************************************************//**
     * [ INTERNAL CLASS ] 案内矢印
     *******************************************************************/
    private static final class Guides {
        /**
         * A Guide holds only an arrow view id. Every getLabel in Guides returns null, so in this
         * class labels are reached through LABEL_MAP rather than through a guide.
         */
        public static final Guide WORLDTIME_AREA = new Guide() {
            @Override public int getResId() { return R.id.arrow_guide_worldtime_area; }
            @Override public Label getLabel() { return null; }
        };

        public static final Guide BASETIME_SECOND_HAND = new Guide() {
            // The second-hand guide is split into a top arrow and an under arrow, each with its
            // own constant and map entry.
            @Override public int getResId() { return R.id.arrow_guide_basetime_second_hand_top; }
            @Override public Label getLabel() { return null; }
        };

        public static final Guide BASETIME_SECOND_HAND_UNDER = new Guide() {
            @Override public int getResId() { return R.id.arrow_guide_basetime_second_hand_under; }
            @Override public Label getLabel() { return null; }
        };

        public static final Guide TOP_DIGITAL_DATE = new Guide() {
            @Override public int getResId() { return R.id.arrow_guide_top_disp_date; }
            @Override public Label getLabel() { return null; }
        };

        public static final Guide TOP_DIGITAL_MODE = new Guide() {
            @Override public int getResId() { return R.id.arrow_guide_top_disp_mode; }
            @Override public Label getLabel() { return null; }
        };

        public static final Guide BOTTOM_DIGITAL_DAY = new Guide() {
            @Override public int getResId() { return R.id.arrow_guide_under_disp_day; }
            @Override public Label getLabel() { return null; }
        };

        public static final Guide BOTTOM_DIGITAL_SW = new Guide() {
            @Override public int getResId() { return R.id.arrow_guide_under_disp_stopwatch; }
            @Override public Label getLabel() { return null; }
        };

        /**
         * This arrow has no matching constant in Labels.
         */
        public static final Guide BOTTOM_DIGITAL_TIME = new Guide() {
            @Override public int getResId() { return R.id.arrow_guide_under_disp_time; }
            @Override public Label getLabel() { return null; }
        };

    }

    /****************************************************************//**
     * [ INTERNAL CLASS ] ラベル
     *******************************************************************/
    private static final class Labels {
        public static final Label WORLDTIME_AREA_GUIDE_LABEL = new Label() {
            // Returns resource ids, not values. The text is an R.string id and the X and Y
            // positions are R.dimen ids, to be resolved through Android Resources.
            @Override public int getResId() { return R.id.text_left_bottom; }
            @Override public int getTextResId(PartsText text) {
                switch (text) {
                    case WORLDTIME : return R.string.ecb_watchface_text_left_bottom_worldtime;
                    case STOPWATCH : return R.string.ecb_watchface_text_left_bottom_stopwatch;
                    case ALARM     : return R.string.ecb_watchface_text_left_bottom_alarm;
                    case TIMER     : return R.string.ecb_watchface_text_left_bottom_timer;
                    // -1 marks a mode with no text for this label. The position switches return -1
                    // for the same modes, so all three switches in a label must list the same
                    // PartsText values.
                    default : return -1;
                }
            }
            // Each mode has its own pair of dimen ids; for example, WORLDTIME maps to the
            // margin_left_wt and margin_top_wt dimens.
            @Override public int getLabelPositionX(PartsText text) {
                switch (text) {
                    case WORLDTIME : return R.dimen.ecb_watchface_label_worldtime_margin_left_wt;
                    case STOPWATCH : return R.dimen.ecb_watchface_label_worldtime_margin_left_sw;
                    case ALARM     : return R.dimen.ecb_watchface_label_worldtime_margin_left_ar;
                    case TIMER     : return R.dimen.ecb_watchface_label_worldtime_margin_left_tm;
                    default : return -1;
                }
            }
            @Override public int getLabelPositionY(PartsText text) {
                switch (text) {
                    case WORLDTIME : return R.dimen.ecb_watchface_label_worldtime_margin_top_wt;
                    case STOPWATCH : return R.dimen.ecb_watchface_label_worldtime_margin_top_sw;
                    case ALARM     : return R.dimen.ecb_watchface_label_worldtime_margin_top_ar;
                    case TIMER     : return R.dimen.ecb_watchface_label_worldtime_margin_top_tm;
                    default : return -1;
                }
            }
        };

        public static final Label BASETIME_SECOND_HAND_GUIDE_LABEL = new Label() {
            // Shows text only in STOPWATCH and TIMER. Every other mode, WORLDTIME and ALARM
            // included, gets -1 from all three methods.
            @Override public int getResId() { return R.id.text_right_top; }
            @Override public int getTextResId(PartsText text) {
                switch (text) {
                    case STOPWATCH : return R.string.ecb_watchface_text_right_top_stopwatch;
                    case TIMER     : return R.string.ecb_watchface_text_right_top_timer;
                    default : return -1;
                }
            }
            @Override public int getLabelPositionX(PartsText text) {
                switch (text) {
                    case STOPWATCH : return R.dimen.ecb_watchface_label_basetime_second_hand_margin_left_sw;
                    case TIMER     : return R.dimen.ecb_watchface_label_basetime_second_hand_margin_left_tm;
                    default : return -1;
                }
            }
            @Override public int getLabelPositionY(PartsText text) {
                switch (text) {
                    case STOPWATCH : return R.dimen.ecb_watchface_label_basetime_second_hand_margin_top_sw;
                    case TIMER     : return R.dimen.ecb_watchface_label_basetime_second_hand_margin_top_tm;
                    default : return -1;
                }
            }
        };

        /**
         * Shares text_right_bottom with BOTTOM_DIGITAL_DAY and BOTTOM_DIGITAL_SW, but the three
         * cover separate modes: ALARM here, WORLDTIME and STOPWATCH there. For any one PartsText,
         * at most one of them returns a string id.
         */
        public static final Label BASETIME_SECOND_HAND_UNDER = new Label() {
            @Override public int getResId() { return R.id.text_right_bottom; }
            @Override public int getTextResId(PartsText text) {
                switch (text) {
                    case ALARM     : return R.string.ecb_watchface_text_right_bottom_alarm;
                    default : return -1;
                }
            }
            @Override public int getLabelPositionX(PartsText text) {
                switch (text) {
                    case ALARM     : return R.dimen.ecb_watchface_label_basetime_second_hand_under_margin_left_ar;
                    default : return -1;
                }
            }
            @Override public int getLabelPositionY(PartsText text) {
                switch (text) {
                    case ALARM     : return R.dimen.ecb_watchface_label_basetime_second_hand_under_margin_top_ar;
                    default : return -1;
                }
            }
        };

        /**
         * Shares text_left_top with TOP_DIGITAL_MODE. This label covers WORLDTIME only and that
         * one covers STOPWATCH, ALARM and TIMER, so the two never both return text for the same
         * mode.
         */
        public static final Label TOP_DIGITAL_DATE = new Label() {
            @Override public int getResId() { return R.id.text_left_top; }
            @Override public int getTextResId(PartsText text) {
                switch (text) {
                    case WORLDTIME : return R.string.ecb_watchface_text_left_top_worldtime;
                    default : return -1;
                }
            }
            @Override public int getLabelPositionX(PartsText text) {
                switch (text) {
                    case WORLDTIME     : return R.dimen.ecb_watchface_label_date_margin_left_wt;
                    default : return -1;
                }
            }
            @Override public int getLabelPositionY(PartsText text) {
                switch (text) {
                    case WORLDTIME     : return R.dimen.ecb_watchface_label_date_margin_top_wt;
                    default : return -1;
                }
            }
        };

        /**
         * Covers the three modes that TOP_DIGITAL_DATE leaves at -1, so the shared top-left view
         * has text in all four named modes.
         */
        public static final Label TOP_DIGITAL_MODE = new Label() {
            @Override public int getResId() { return R.id.text_left_top; }
            @Override public int getTextResId(PartsText text) {
                switch (text) {
                    case STOPWATCH : return R.string.ecb_watchface_text_left_top_stopwatch;
                    case ALARM     : return R.string.ecb_watchface_text_left_top_alarm;
                    case TIMER     : return R.string.ecb_watchface_text_left_top_timer;
                    default : return -1;
                }
            }
            @Override public int getLabelPositionX(PartsText text) {
                switch (text) {
                    case STOPWATCH : return R.dimen.ecb_watchface_label_mode_margin_left_sw;
                    case ALARM     : return R.dimen.ecb_watchface_label_mode_margin_left_ar;
                    case TIMER     : return R.dimen.ecb_watchface_label_mode_margin_left_tm;
                    default : return -1;
                }
            }
            @Override public int getLabelPositionY(PartsText text) {
                switch (text) {
                    case STOPWATCH : return R.dimen.ecb_watchface_label_mode_margin_top_sw;
                    case ALARM     : return R.dimen.ecb_watchface_label_mode_margin_top_ar;
                    case TIMER     : return R.dimen.ecb_watchface_label_mode_margin_top_tm;
                    default : return -1;
                }
            }
        };

        /**
         * Bottom-right text in WORLDTIME mode only; it shares the view with the alarm and
         * stopwatch labels.
         */
        public static final Label BOTTOM_DIGITAL_DAY = new Label() {
            @Override public int getResId() { return R.id.text_right_bottom; }
            @Override public int getTextResId(PartsText text) {
                switch (text) {
                    case WORLDTIME : return R.string.ecb_watchface_text_right_bottom_worldtime;
                    default : return -1;
                }
            }
            @Override public int getLabelPositionX(PartsText text) {
                switch (text) {
                    case WORLDTIME : return R.dimen.ecb_watchface_label_day_margin_left_wt;
                    default : return -1;
                }
            }
            @Override public int getLabelPositionY(PartsText text) {
                switch (text) {
                    case WORLDTIME : return R.dimen.ecb_watchface_label_day_margin_top_wt;
                    default : return -1;
                }
            }
        };

        /**
         * Bottom-right text in STOPWATCH mode only.
         */
        public static final Label BOTTOM_DIGITAL_SW = new Label() {
            @Override public int getResId() { return R.id.text_right_bottom; }
            @Override public int getTextResId(PartsText text) {
                switch (text) {
                    case STOPWATCH : return R.string.ecb_watchface_text_right_bottom_stopwatch;
                    default : return -1;
                }
            }
            @Override public int getLabelPositionX(PartsText text) {
                switch (text) {
                    case STOPWATCH : return R.dimen.ecb_watchface_label_sw_margin_left_sw;
                    default : return -1;
                }
            }
            @Override public int getLabelPositionY(PartsText text) {
                switch (text) {
                    case STOPWATCH : return R.dimen.ecb_watchface_label_sw_margin_top_sw;
                    default : return -1;
                }
            }
        };

    }

    //**********************************************************//
    //* MOTOR SETTING
    //**********************************************************//
    private SecondMotor newSecondMotor(WatchfaceController controller) {
        // Motor number 0. The minute-hour motor is 1 and the world time motor is 2, so each number
        // in this face is distinct.
        return new SecondMotor(controller) {
            @Override
            public int getMotorNum() {
                return 0;
            }
            @Override
            public void setSelectHandStep() {
                // Uses the same home-time selection constants as the minute-hour motor, so both
                // home motors aim at the one selected time.
                setStepFromTime(SELECT_HAND_HOUR, SELECT_HAND_MINUTE, SELECT_HAND_SECOND);
            }
            @Override
            public void setStepFromAlarm(boolean onAnaDigi) {
                // Alarm positions skip setStepFromTime: the flag picks step 12 when true and step
                // 8 when false.
                if (onAnaDigi) {
                    setStep(ALARM_ON_STEP);
                } else {
                    setStep(ALARM_OFF_STEP);
                }
            }
            // One step per frame with a frame duration of 66 at every level. Unlike the other two
            // motors, this one ignores the level.
            @Override public int getAnimationStep(MotorAnimationLevel level) { return 1; }
            @Override public int getAnimationFrameDuration(MotorAnimationLevel level) { return 66; }
        };
    }
    private HomeTimeMotor newMinuteHourMotor(WatchfaceController controller) {
        // Passes the minute and hour Hand constants, the same objects HAND_MAP returns for
        // BASETIME_MINUTE and BASETIME_HOUR12.
        return new HomeTimeMotor(controller, Hands.BASETIME_MINUTE, Hands.BASETIME_HOUR) {
            @Override
            public int getMotorNum() {
                return 1;
            }
            @Override
            public void setSelectHandStep() {
                setStepFromTime(SELECT_HAND_HOUR, SELECT_HAND_MINUTE, SELECT_HAND_SECOND);
            }
            @Override
            public int getAnimationStep(MotorAnimationLevel level) {
                // LEVEL1 moves 1 step per frame; every other level moves 6.
                switch (level) {
                    case LEVEL1:
                        return 1;
                    default:
                        return 6;
                }
            }
            @Override
            public int getAnimationFrameDuration(MotorAnimationLevel level) {
                // Paired with the step size: LEVEL1 uses 66 per frame and other levels 33. Over a
                // span of 66, LEVEL1 advances 1 step, while any other level runs two frames of 6,
                // which is 12 steps.
                switch (level) {
                    case LEVEL1:
                        return 66;
                    default:
                        return 33;
                }
            }
        };
    }
    private WorldTimeMotor newWorldTimeMotor(WatchfaceController controller) {
        // The world time hands have 180 and 2160 steps per turn. A 6-step frame is 6/180 = 1/30 of
        // a minute-hand turn here, against 1/60 on the home minute hand's 360.
        return new WorldTimeMotor(controller, Hands.WORLDTIME_MINUTE, Hands.WORLDTIME_HOUR) {
            @Override
            public int getMotorNum() {
                return 2;
            }
            @Override
            public void setSelectHandStep() {
                // Uses the world time constants, giving setStepFromTime(22, 38, 0).
                setStepFromTime(SELECT_HAND_WT_HOUR, SELECT_HAND_WT_MINUTE, SELECT_HAND_WT_SECOND);
            }
            @Override
            public int getAnimationStep(MotorAnimationLevel level) {
                // Same step and duration table as the minute-hour motor. Change both together to
                // keep the two hand pairs animating at the same rate.
                switch (level) {
                    case LEVEL1:
                        return 1;
                    default:
                        return 6;
                }
            }
            @Override
            public int getAnimationFrameDuration(MotorAnimationLevel level) {
                switch (level) {
                    case LEVEL1:
                        return 66;
                    default:
                        return 33;
                }
            }
        };
    }

    //**********************************************************//
    //* DIGITAL DISPLAY SETTING
    //**********************************************************//
    private DigitalDateDisplay newDigitalDateDisplay(WatchfaceController controller) {
        return new DigitalDateDisplay(controller) {
            @Override
            public int[] getResIds() {
                // Two digit views. getImageResIds below serves exactly positions 0 and 1, one
                // image set for each view.
                return new int[]{R.id.image_digidisp_top_d, R.id.image_digidisp_top__d};
            }
            @Override
            public int[] getImageResIds(int number) {
                // number selects a digit position, not a digit value. Each returned array lists
                // ten drawables whose names end in 0 through 9 in order, so index 7 holds the one
                // named with 7. Positions other than 0 and 1 return null.
                switch (number) {
                    case 0: return new int[] { R.drawable.ecb_degidisp_top_0, R.drawable.ecb_degidisp_top_1, R.drawable.ecb_degidisp_top_2, R.drawable.ecb_degidisp_top_3, R.drawable.ecb_degidisp_top_4, R.drawable.ecb_degidisp_top_5, R.drawable.ecb_degidisp_top_6, R.drawable.ecb_degidisp_top_7, R.drawable.ecb_degidisp_top_8, R.drawable.ecb_degidisp_top_9 };
                    case 1: return new int[] { R.drawable.ecb_degidisp_top__0, R.drawable.ecb_degidisp_top__1, R.drawable.ecb_degidisp_top__2, R.drawable.ecb_degidisp_top__3, R.drawable.ecb_degidisp_top__4, R.drawable.ecb_degidisp_top__5, R.drawable.ecb_degidisp_top__6, R.drawable.ecb_degidisp_top__7, R.drawable.ecb_degidisp_top__8, R.drawable.ecb_degidisp_top__9 };
                    default: return null;
                }
            }
        };
    }
    private DigitalModeDisplay newDigitalModeDisplay(WatchfaceController controller) {
        return new DigitalModeDisplay(controller) {
            @Override
            public int[] getResIds() {
                // A single view holds the mode image.
                return new int[]{R.id.image_digidisp_top_mode};
            }
            @Override
            protected int getImageResId(Mode mode) {
                // Only TIMER and ALARM have their own image; every other Mode value falls back to
                // the st image.
                switch (mode) {
                    case TIMER: return R.drawable.ecb_degidisp_top_tr;
                    case ALARM: return R.drawable.ecb_degidisp_top_al;
                    default: return R.drawable.ecb_degidisp_top_st;
                }
            }
        };
    }
    private DigitalTimeDisplay newDigitalTimeDisplay(WatchfaceController controller) {
        return new DigitalTimeDisplay(controller) {
            @Override
            public int[] getResIds() {
                // Five views: two digits, a separator, then two more digits. The separator image
                // comes from getSeparatorImageResId, not from the digit sets.
                return new int[]{R.id.image_digidisp_under_d, R.id.image_digidisp_under__d,
                        R.id.image_digidisp_under_sep, R.id.image_digidisp_under___d, R.id.image_digidisp_under____d};
            }
            @Override
            protected int getSeparatorImageResId(Type type) {
                // CLOCK gets one separator drawable; every other Type gets the one whose name
                // contains apos.
                switch (type) {
                    case CLOCK: return R.drawable.ecb_degidisp_under_____;
                    default: return R.drawable.ecb_degidisp_under___apos__;
                }
            }
            @Override
            public int[] getImageResIds(int number) {
                // Four digit positions, 0 to 3, for the four digit views, skipping the separator;
                // any other position returns null. As in the date display, array index n holds the
                // drawable whose name carries digit n.
                switch (number) {
                    case 0: return new int[] { R.drawable.ecb_degidisp_under_0___, R.drawable.ecb_degidisp_under_1___, R.drawable.ecb_degidisp_under_2___, R.drawable.ecb_degidisp_under_3___, R.drawable.ecb_degidisp_under_4___, R.drawable.ecb_degidisp_under_5___, R.drawable.ecb_degidisp_under_6___, R.drawable.ecb_degidisp_under_7___, R.drawable.ecb_degidisp_under_8___, R.drawable.ecb_degidisp_under_9___ };
                    case 1: return new int[] { R.drawable.ecb_degidisp_under__0__, R.drawable.ecb_degidisp_under__1__, R.drawable.ecb_degidisp_under__2__, R.drawable.ecb_degidisp_under__3__, R.drawable.ecb_degidisp_under__4__, R.drawable.ecb_degidisp_under__5__, R.drawable.ecb_degidisp_under__6__, R.drawable.ecb_degidisp_under__7__, R.drawable.ecb_degidisp_under__8__, R.drawable.ecb_degidisp_under__9__ };
                    case 2: return new int[] { R.drawable.ecb_degidisp_under___0_, R.drawable.ecb_degidisp_under___1_, R.drawable.ecb_degidisp_under___2_, R.drawable.ecb_degidisp_under___3_, R.drawable.ecb_degidisp_under___4_, R.drawable.ecb_degidisp_under___5_, R.drawable.ecb_degidisp_under___6_, R.drawable.ecb_degidisp_under___7_, R.drawable.ecb_degidisp_under___8_, R.drawable.ecb_degidisp_under___9_ };
                    case 3: return new int[] { R.drawable.ecb_degidisp_under____0, R.drawable.ecb_degidisp_under____1, R.drawable.ecb_degidisp_under____2, R.drawable.ecb_degidisp_under____3, R.drawable.ecb_degidisp_under____4, R.drawable.ecb_degidisp_under____5, R.drawable.ecb_degidisp_under____6, R.drawable.ecb_degidisp_under____7, R.drawable.ecb_degidisp_under____8, R.drawable.ecb_degidisp_under____9 };
                    default: return null;
                }
            }
        };
    }
    private DigitalWorldtimeAmpmDisplay newDigitalWorldtimeAmpmDisplay(WatchfaceController controller) {
        return new DigitalWorldtimeAmpmDisplay(controller) {
            @Override
            public int[] getResIds() {
                // Index 0 is the normal AM/PM view and index 1 the animation view. getGage and
                // getGageForAnimation below read them by these indexes.
                return new int[]{R.id.image_guide_ampm, R.id.image_guide_ampm_for_animation};
            }
            @Override
            protected int getImageResId(DisplayMode mode, PartsColor color) {
                // AM maps to the txt_03 drawables and any other DisplayMode to txt_02, in the
                // given color. Colors other than the three named use the untinted pair.
                switch (color) {
                    case BLUE: return mode == DisplayMode.AM ? R.drawable.ecb_guide_txt_03_blue : R.drawable.ecb_guide_txt_02_blue;
                    case RED: return mode == DisplayMode.AM ? R.drawable.ecb_guide_txt_03_red : R.drawable.ecb_guide_txt_02_red;
                    case WHITE: return mode == DisplayMode.AM ? R.drawable.ecb_guide_txt_03_whi : R.drawable.ecb_guide_txt_02_whi;
                    default: return mode == DisplayMode.AM ? R.drawable.ecb_guide_txt_03 : R.drawable.ecb_guide_txt_02;
                }

            }
            @Override
            protected Gage getGage(DisplayMode mode) {
                // A new Gage is built on every call. Its getColorResId ignores the mode parameter
                // and calls getMode() each time it runs, so the drawable follows the display's
                // mode at that moment, not the one passed in.
                return new Gage() {
                    @Override public Guide getGuide() {     return null; }
                    @Override public int getResId() {
                        // getResIds() builds a new array on each call; index 0 is the normal view.
                        return getResIds()[0];
                    }

                    @Override
                    public int getColorResId(PartsColor color) {
                        switch (color) {
                            case BLUE: return getMode() == DisplayMode.AM ? R.drawable.ecb_guide_txt_03_blue : R.drawable.ecb_guide_txt_02_blue;
                            case RED: return getMode() == DisplayMode.AM ? R.drawable.ecb_guide_txt_03_red : R.drawable.ecb_guide_txt_02_red;
                            case WHITE: return getMode() == DisplayMode.AM ? R.drawable.ecb_guide_txt_03_whi : R.drawable.ecb_guide_txt_02_whi;
                            default: return getMode() == DisplayMode.AM ? R.drawable.ecb_guide_txt_03 : R.drawable.ecb_guide_txt_02;
                        }
                    }

                };
            }
            @Override
            protected Gage getGageForAnimation(DisplayMode mode) {
                // Same as getGage, but bound to the animation view at index 1, and it likewise
                // reads getMode() at call time.
                return new Gage() {
                    @Override public Guide getGuide() {     return null; }
                    @Override public int getResId() {
                        return getResIds()[1];
                    }

                    @Override
                    public int getColorResId(PartsColor color) {
                        switch (color) {
                            case BLUE: return getMode() == DisplayMode.AM ? R.drawable.ecb_guide_txt_03_blue : R.drawable.ecb_guide_txt_02_blue;
                            case RED: return getMode() == DisplayMode.AM ? R.drawable.ecb_guide_txt_03_red : R.drawable.ecb_guide_txt_02_red;
                            case WHITE: return getMode() == DisplayMode.AM ? R.drawable.ecb_guide_txt_03_whi : R.drawable.ecb_guide_txt_02_whi;
                            default: return getMode() == DisplayMode.AM ? R.drawable.ecb_guide_txt_03 : R.drawable.ecb_guide_txt_02;
                        }
                    }

                };
            }
        };
    }
    private DigitalDstIndicator newDigitalDstIndicator(WatchfaceController controller) {
        return new DigitalDstIndicator(controller) {
            @Override
            public int getResId() {
                // A single view holds the DST image.
                return R.id.image_digidisp_top_dst;
            }
            @Override
            public int getColorResId(PartsColor color) {
                // WHITE has no case of its own; it shares the default whi drawable with any other
                // color.
                switch (color) {
                    case BLUE: return R.drawable.ecb_degidisp_top_dst_blue;
                    case RED: return R.drawable.ecb_degidisp_top_dst_red;
                    default: return R.drawable.ecb_degidisp_top_dst_whi;
                }
            }
        };
    }
    private DigitalWdayDisplay newDigitalWdayDisplay(WatchfaceController controller) {
        return new DigitalWdayDisplay(controller) {
            @Override
            public int[] getResIds() {
                // One view holds the weekday image.
                return new int[]{R.id.image_digidisp_under_wday};
            }
            @Override
            protected int getImageResId(Wday wday) {

                // MON has no case and is the default, so that image also covers any Wday value not
                // listed.
                switch (wday) {
                    case TUE: return R.drawable.ecb_degidisp_under_tue;
                    case WED: return R.drawable.ecb_degidisp_under_wed;
                    case THU: return R.drawable.ecb_degidisp_under_thu;
                    case FRI: return R.drawable.ecb_degidisp_under_fri;
                    case SAT: return R.drawable.ecb_degidisp_under_sat;
                    case SUN: return R.drawable.ecb_degidisp_under_sun;
                    default: return R.drawable.ecb_degidisp_under_mon;
                }
            }
        };
    }
    private DigitalAlarmIndicator newDigitalAlarmIndicator(WatchfaceController controller) {
        return new DigitalAlarmIndicator(controller) {
            @Override
            public int[] getResIds() {
                // One view holds the alarm indicator.
                return new int[]{R.id.image_digidisp_under_alm};
            }
            @Override
            public int[] getImageResIds(int overrapCount) {
                // overrapCount is ignored: the same single white drawable is returned for any
                // count, and this indicator has no color switch.
                return new int[]{R.drawable.ecb_degidisp_under_alm_whi};
            }
        };
    }
}
