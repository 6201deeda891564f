/*
 * Connects an on-screen watch dial to the parts of one watch model. The constructor picks one
 * Watchface implementation by device type, and every lookup of hands, gauges, guides, labels,
 * areas, digital displays and motors is passed on to it; a null or empty result means the part is
 * absent. Motor subclasses turn times, dates and modes into step positions for their hands,
 * reading those hands back through the controller. DigitalDisplay subclasses turn values into
 * image resource IDs per image slot and push them through setDigitalDisplayImage. The getAll*
 * overrides give the base class every present part in enum order, with separate lists that hold
 * only the FOR_EASE duplicates used for ease animation.
 */
package com.dradania.watchplus.watchface;

import android.os.Handler;
import android.view.View;

import com.dradania.gshockplus.application.WatchInfo;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 時計面操作クラス。<br>
 * 時計面時刻の指定等の操作を行う。
 */
public abstract class WatchfaceController extends WatchfaceControllerBase {

	/**
	 * パーツタイプ
	 */
	public enum HandType {
		/** 基準時刻 秒 */				BASETIME_SECOND,
		/** 基準時刻 秒(easeアニメーション実現のためのもう一つの秒針)*/				BASETIME_SECOND_FOR_EASE,
		/** 基準時刻 分 */				BASETIME_MINUTE,
		/** 基準時刻 分(easeアニメーション実現のためのもう一つの分針)*/				BASETIME_MINUTE_FOR_EASE,
		/** 基準時刻 時(12H換算) */		BASETIME_HOUR12,
		/** 基準時刻 時(12H換算)(easeアニメーション実現のためのもう一つの時針)*/		BASETIME_HOUR12_FOR_EASE,
		/** 基準時刻 時(24H換算) */		BASETIME_HOUR24,
		/** 世界時刻、タイマー 分 */		WORLDTIME_MINUTE,
		/** 世界時刻、タイマー 分(easeアニメーション実現のためのもう一つの世界時刻の分針) */		WORLDTIME_MINUTE_FOR_EASE,
		/** 世界時刻、タイマー 分(easeアニメーション実現のためのもう一つの世界時刻の分針) */		WORLDTIME_MINUTE_FOR_EASE2,
		/** 世界時刻 時(12H換算) */		WORLDTIME_HOUR12,
		/** 世界時刻 時(12H換算)(easeアニメーション実現のためのもう一つの世界時刻の時針) */		WORLDTIME_HOUR12_FOR_EASE,
		/** 世界時刻 時(12H換算)(easeアニメーション実現のためのもう一つの世界時刻の時針) */		WORLDTIME_HOUR12_FOR_EASE2,
		/** 世界時刻、タイマー 時(24H換算) */		WORLDTIME_HOUR24,
		/** 世界時刻、タイマー 時(24H換算)(easeアニメーション実現のためのもう一つの時針) */		WORLDTIME_HOUR24_FOR_EASE,
		/** 世界時刻、タイマー 時(24H換算)(easeアニメーション実現のためのもう一つの時針) */		WORLDTIME_HOUR24_FOR_EASE2,
		/** 機能毎の針 */				FUNCTION,
		/** 機能毎の針(easeアニメーション実現のためのもう一つの機能の針) */				FUNCTION_FOR_EASE,
		/** 機能秒針 */	FUNCTION_SECOND,
		/** 機能秒針(easeアニメーション実現のためのもう一つの機能秒針) */	FUNCTION_SECOND_FOR_EASE,
		/** 日付車 */					DATEWHEEL,
		/** UTC */						UTC,
		/** UTC(easeアニメーション実現のためのもう一つのUTC針) */						UTC_FOR_EASE,
		/** UTC(easeアニメーション実現のためのもう一つのUTC針) */						UTC_FOR_EASE2,
	};
	
	/**
	 * ゲージタイプ
	 */
	public enum GageType {
		/** 基準時刻ゲージ(分) */				BASETIME,
		/** 基準時刻ゲージ(時24) */				BASETIME_HOUR24,
		/** 世界時刻ゲージ(分) */				WORLDTIME,
		/** 世界時刻ゲージ(時) */				WORLDTIME_HOUR24,
		/** 機能ゲージ */						FUNCTION,
		/** 基準時刻アラームゲージ */			BASETIME_ALARM,
		/** BT準備ゲージ */					BT_READY,
		/** BT接続ゲージ */					BT_CONNECTED,
		/** 曜日ゲージ */						FUNCTION_WDAY,
		/** アラームゲージ */					FUNCTION_ALARM,
		/** 飛行機ゲージ */					FUNCTION_AIRPLANE,
		/** 受信ゲージ */						FUNCTION_MAIL,
		/** ストップモード */					FUNCTION_STOPWATCH,
		/** インジケータ */					FUNCTION_INDICATOR,
		/** バッテリゲージ */					FUNCTION_BATTERY,
		/** 日付ゲージ(日付車) */				DATEWHEEL,
		
		/**
		 * The second gauges used for ease animation; getAllGagesForAnimation returns exactly these
		 * FOR_EASE and FOR_EASE2 constants, so a new ease gauge type also needs a case added
		 * there.
		 */
		BASETIME_FOR_EASE,
		BASETIME_HOUR24_FOR_EASE,
		WORLDTIME_FOR_EASE,
		WORLDTIME_FOR_EASE2,
		WORLDTIME_HOUR24_FOR_EASE,
		WORLDTIME_HOUR24_FOR_EASE2,
		BT_READY_FOR_EASE,
		BT_CONNECTED_FOR_EASE,
		FUNCTION_FOR_EASE,
		BASETIME_ALARM_FOR_EASE,
		FUNCTION_WDAY_FOR_EASE,
		FUNCTION_ALARM_FOR_EASE,
		FUNCTION_TIMER_FOR_EASE,
		FUNCTION_STOPWATCH_FOR_EASE,
		FUNCTION_BATTERY_FOR_EASE,
		
	};

	/**
	 * ガイドタイプ
	 */
	public enum GuideType {
		/**
		 * getAllGuides walks these constants in declaration order and keeps each one the face
		 * returns as non-null.
		 */
		BASETIME_SECOND_HAND,
		BASETIME_SECOND_HAND_2,
		FUNCTION_HAND,
		FUNCTION_WDAY,
		FUNCTION_ALARM,
		FUNCTION_TIMER,
		FUNCTION_BATTERY,
		FUNCTION_INDICATOR,
		FUNCTION_STOPWATCH,
		WORLDTIME_AREA,
		HOUR24_AREA,
		BASETIME_SECOND_HAND_UNDER,
		TOP_DIGITAL_DATE,
		TOP_DIGITAL_MODE,
		BOTTOM_DIGITAL_DAY,
		BOTTOM_DIGITAL_SW,
		BOTTOM_DIGITAL_TIME
	};
	
	/**
	 * ラベルタイプ
	 */
	public enum LabelType {
		/**
		 * Mirrors GuideType except that it has no BOTTOM_DIGITAL_TIME entry; getAllLabels walks
		 * these in declaration order.
		 */
		BASETIME_SECOND_HAND,
		BASETIME_SECOND_HAND_2,
		FUNCTION_HAND,
		FUNCTION_WDAY,
		FUNCTION_ALARM,
		FUNCTION_TIMER,
		FUNCTION_BATTERY,
		FUNCTION_INDICATOR,
		FUNCTION_STOPWATCH,
		WORLDTIME_AREA,
		HOUR24_AREA,
		BASETIME_SECOND_HAND_UNDER,
		TOP_DIGITAL_DATE,
		TOP_DIGITAL_MODE,
		BOTTOM_DIGITAL_DAY,
		BOTTOM_DIGITAL_SW			
	};
	
	/**
	 * エリアタイプ
	 */
	public enum AreaType {
		/**
		 * getAllAreas applies no filter, so the FOR_EASE areas below are returned alongside the
		 * primary ones.
		 */
		WORLDTIME,
		HOUR24,
		FUNCTION,
		BASETIME_ALARM,
		FUNCTION_WDAY,
		FUNCTION_ALARM,
		FUNCTION_STOPWATCH,
		FUNCTION_BATTERY,
		FUNCTION_INDICATOR,
		DIGITAL_COMBO_1,
		DIGITAL_COMBO_2,
        WORLDTIME_FOR_EASE,
        HOUR24_FOR_EASE,
        FUNCTION_FOR_EASE,
        BASETIME_ALARM_FOR_EASE,
        FUNCTION_WDAY_FOR_EASE,
        FUNCTION_ALARM_FOR_EASE,
        FUNCTION_TIMER_FOR_EASE,
        FUNCTION_STOPWATCH_FOR_EASE,
		BASETIME_HOUR_MINUTE_FOR_EASE,
		DIGITAL_COMBO_1_FOR_EASE,
		DIGITAL_COMBO_2_FOR_EASE,
	};
	
	/**
	 * デジタル表示タイプ(表示グループ)
	 */
	public enum DigitalDisplayType {
		/**
		 * Each DigitalDisplay subclass passes one of these to its super constructor, and the
		 * controller's typed getters cast whatever the face returns for that type. So a face must
		 * return, for each type, an instance of the matching subclass or null.
		 */
		MODE,
		DATE,
		WDAY,
		TIME,
		WORLDTIME_AMPM,
		DST,
		ALARM,
	};

	/**
	 * 時計面固有情報保持クラス
	 *
	 */
	public static abstract class Watchface {
		
		public Watchface() {}
		
		/** 
		 * デバイスタイプ 
		 */
		public abstract GshockplusUtil.DeviceType getDeviceType();
		
		/**
		 * 針を取得する。
		 * @param handType
		 * @return
		 */
		public abstract Hand getHand(HandType handType);
		
		/**
		 * ゲージを取得する。
		 * @param gageType
		 * @return
		 */
		public Gage getGage(GageType gageType) {
			// Null is the "part not present" signal; every getAll* loop in the controller skips
			// nulls, so a face overrides only the types it actually has.
			return null;
		}
		
		/**
		 * ガイドを取得する。
		 * @param guideType
		 * @return
		 */
		public Guide getGuide(GuideType guideType) {
			return null;
		}

		/**
		 * ラベルを取得する。
		 * @param labelType
		 * @return
		 */
		public Label getLabel(LabelType labelType) {
			return null;
		}

		/**
		 * エリアを取得する。
		 * @param areaType
		 * @return
		 */
		public Area getArea(AreaType areaType) {
			return null;
		}

		/**
		 * デジタル表示を取得する。
		 * @param type
		 * @return
		 */
		public DigitalDisplay getDigitalDisplay(DigitalDisplayType type) {
			return null;
		}
		
		/**
		 * 全ての時計面におけるDigital表示一覧を取得する。
		 * このメソッドの仕様は時計面によって異なる。
		 * @return
		 */
		public DigitalDisplay[] getAllDigitalDisplays() {
			// A null array makes setDigitalDisplayVisibilities do nothing.
			return null;
		}
		
		/**
		 * 基準時刻ロータ
		 * ロータが無い機種では空リストとなる。
		 * @return
		 */
		public List<HomeTimeMotor> getHomeTimeMotors() {
			// Returns an empty list rather than null; getAllMotors also tolerates null here.
			return Collections.emptyList();
		}
		
		/**
		 * 機能ロータ
		 * ロータが無い機種では空リストとなる。
		 * @return
		 */
		public List<FunctionMotor> getFunctionMotors() {
			// setBatteryLevel iterates this list without a null check, so overrides must return an
			// empty list, never null, when there are no function motors.
			return Collections.emptyList();
		}
		
		/**
		 * 世界時刻ロータ
		 * ロータが無い機種ではnullとなる。
		 * @return
		 */
		public WorldTimeMotor getWorldTimeMotor() {
			return null;
		}
		
		/**
		 * UTCロータ
		 * UTCロータが無い機種では<code>null</code>を 取得する
		 * @return UTCロータ
		 */
		public UtcMotor getUtcMotor() {
			return null;
		}
		
		/**
		 * 日付車
		 * 日付車が無い機種では<code>null</code>を返す
		 * @return 日付車
		 */
		public DatewheelMotor getDatewheelMotor() {
			return null;
		}
		
		/**
		 * その他のMotorを取得する
		 * その他のMotorがない機種では<code>null</code>を返す
		 * @return MotorList
		 */
		public List<Motor> getOtherMotors() {
			// Unlike the list getters above, the default is null; getAllMotors checks for it.
			return null;
		}
		
		/**
		 * モータ取得
		 */
		public abstract void loadMotors();
	}

	/**
	 * デジタルタイプ表示の基本クラス。
	 */
	public static abstract class DigitalDisplay implements IDigitalDisplay {

		/**
		 * Kept so that subclasses send every image change through the controller that owns the
		 * panel.
		 */
		private final WatchfaceController mController;
		private final DigitalDisplayType mType;

		public DigitalDisplay(DigitalDisplayType type, WatchfaceController controller) {
			mType = type;
			mController = controller;
		}
		
		/**
		 * タイプを取得する。
		 * @return
		 */
		public DigitalDisplayType getType() {
			return mType;
		}

		protected WatchfaceController getController() {
			return mController;
		}
	}

	/**
	 * 時刻表示
	 */
	public static abstract class DigitalTimeDisplay extends DigitalDisplay {
		/**
		 * 時刻表示タイプ
		 */
		public static enum Type {
			STOPWATCH,
			CLOCK,
		}
		
		/**
		 * Set to STOPWATCH by the constructor, so setTimeMillis always finds one of the two switch
		 * cases.
		 */
		private Type mType;

		public DigitalTimeDisplay(WatchfaceController controller) {
			super(DigitalDisplayType.TIME, controller);
			// Setting the type here also places the separator image in slot 2 at construction.
			// This means getSeparatorImageResId runs before the subclass's own fields are
			// initialised, so it must not depend on them.
			setType(Type.STOPWATCH);
		}
		
		public void setType(Type type) {
			mType = type;
			getController().setDigitalDisplayImage(this, 2, getSeparatorImageResId(mType));
		}
		
		/**
		 * リソースインデックス2(セパレータ)の画像リソースIDを取得する
		 * @param type
		 * @return
		 */
		protected abstract int getSeparatorImageResId(Type type);
		
		// ms -> h:mm:ss
		public void setTimeMillis(long ms) {
			// STOPWATCH shows minutes and seconds; CLOCK shows hours and minutes through
			// setTimerTimeMillis, in the same four digit slots.
			switch (mType) {
			case STOPWATCH:
				setStopwatchTimeMillis(ms);
				break;
			case CLOCK:
				setTimerTimeMillis(ms);
				break;
			}
		}
		
		private void setStopwatchTimeMillis(long ms) {
			// Hours are discarded by the modulo. For example, 3,754,000 ms is 62 minutes (62 % 60
			// = 2) and 3754 seconds (3754 % 60 = 34), which displays as 02:34.
			int min = (int) TimeUnit.MILLISECONDS.toMinutes(ms) % 60;
			int sec = (int) TimeUnit.MILLISECONDS.toSeconds(ms) % 60;
			
			// minute 2digits -> sec 2digits (commas)
			int[] minImageIds = getImageResIds(0);
			// Digits go to slots 0, 1, 3 and 4, leaving slot 2 for the separator. Each array must
			// have an entry for every digit that can occur here: 0–5 for the tens and 0–9 for the
			// units.
			getController().setDigitalDisplayImage(this, 0, minImageIds[min / 10]);
			
			int[] secImageIds = getImageResIds(1);
			getController().setDigitalDisplayImage(this, 1, secImageIds[min % 10]);
			
			int[] minImageIds2 = getImageResIds(2);
			getController().setDigitalDisplayImage(this, 3, minImageIds2[sec / 10]);

			int[] secImageIds2 = getImageResIds(3);
			getController().setDigitalDisplayImage(this, 4, secImageIds2[sec % 10]);
		}

		private void setTimerTimeMillis(long ms) {
			// For 5,400,000 ms (1.5 h) this gives hour 1 and min 30. Hours are reduced modulo 99,
			// so 100 hours becomes 1.
			int hour = (int) TimeUnit.MILLISECONDS.toHours(ms) % 99;
			int min = (int) TimeUnit.MILLISECONDS.toMinutes(ms) % 60;		

			// hour 2digits -> min 2digits (commas)
			int tenHour = hour / 10;
			int[] hourImageIds = getImageResIds(0);
			// Suppresses a leading zero: in the 1:30 example, tenHour is 0, so slot 0 becomes
			// transparent, and slots 1, 3 and 4 show 1, 3 and 0.
			if(tenHour > 0){	//十の位が0な場合は非表示
				getController().setDigitalDisplayImage(this, 0, hourImageIds[tenHour]);
			}else{
				getController().setDigitalDisplayImage(this, 0, android.R.color.transparent);	// 透過
			}
			
			int[] minImageIds = getImageResIds(1);
			getController().setDigitalDisplayImage(this, 1, minImageIds[hour % 10]);
			
			int[] minImageIds2 = getImageResIds(2);
			getController().setDigitalDisplayImage(this, 3, minImageIds2[min / 10]);
			
			int[] secImageIds2 = getImageResIds(3);
			getController().setDigitalDisplayImage(this, 4, secImageIds2[min % 10]);
		}
	}
	
	/**
	 * 日付表示
	 */
	public static abstract class DigitalDateDisplay extends DigitalDisplay {
		
		public DigitalDateDisplay(WatchfaceController controller) {
			super(DigitalDisplayType.DATE, controller);
		}
		
		public void setDate(int date) {
			int[] resIds = getResIds();
			// Updates only displays made of exactly two images; with any other resource count, or
			// a null count, the call does nothing.
			if (resIds != null && resIds.length == 2) {
				int[] dateImageIds0 = getImageResIds(0);
				int dateImageId0;
				int tenDate = date / 10;
				// A tens digit of 0 (dates 1–9), a negative tens digit, or one beyond the array's
				// range shows transparent rather than throwing. For example, date 7 blanks slot 0
				// and puts 7 in slot 1, and date 31 shows 3 and 1.
				if (tenDate <= 0 || dateImageIds0.length <= tenDate) {
					dateImageId0 = android.R.color.transparent;
				} else {
					dateImageId0 = dateImageIds0[tenDate];
				}
				getController().setDigitalDisplayImage(this, 0, dateImageId0);
				
				int[] dateImageIds1 = getImageResIds(1);
				int dateImageId1;
				int oneDate = date % 10;
				// A negative date yields a negative remainder here and is blanked. An out-of-range
				// units digit is also blanked instead of indexing past the array.
				if (oneDate < 0 || dateImageIds1.length <= oneDate) {
					dateImageId1 = android.R.color.transparent;
				} else {
					dateImageId1 = dateImageIds1[oneDate];
				}
				getController().setDigitalDisplayImage(this, 1, dateImageId1);
			}
		}
	}
	
	/**
	 * 曜日表示
	 */
	public static abstract class DigitalWdayDisplay extends DigitalDisplay {
		
		/**
		 * 曜日表示種類
		 */
		public static enum Wday {
			MON(0),
			TUE(1),
			WED(2),
			THU(3),
			FRI(4),
			SAT(5),
			SUN(6);
			
			/**
			 * Index into mImageResIds; it must match the order of that array's initializer, which
			 * lists MON through SUN as 0 to 6.
			 */
			private final int mOrder;

			private Wday(int order) {
				mOrder = order;
			}
		}
		
		/**
		 * This array is built during construction, before the subclass's own fields are
		 * initialised, so getImageResId implementations must not rely on those fields.
		 */
		private final int[] mImageResIds = {
				getImageResId(Wday.MON),
				getImageResId(Wday.TUE),
				getImageResId(Wday.WED),
				getImageResId(Wday.THU),
				getImageResId(Wday.FRI),
				getImageResId(Wday.SAT),
				getImageResId(Wday.SUN),
				};
		
		public DigitalWdayDisplay(WatchfaceController controller) {
			super(DigitalDisplayType.WDAY, controller);
		}
		
		public void setWday(final Wday wday) {
			getController().setDigitalDisplayImage(this, 0, mImageResIds[wday.mOrder]);
		}
		
		public void setWday(final int wday) {
			Wday wdayType;
			// The numbering matches java.util.Calendar DAY_OF_WEEK, where SUNDAY is 1 and SATURDAY
			// is 7. Any value outside 1–7 falls back to Monday rather than failing.
			switch (wday) {
			case 1:
				wdayType = Wday.SUN;
				break;
			case 2:
				wdayType = Wday.MON;
				break;
			case 3:
				wdayType = Wday.TUE;
				break;
			case 4:
				wdayType = Wday.WED;
				break;
			case 5:
				wdayType = Wday.THU;
				break;
			case 6:
				wdayType = Wday.FRI;
				break;
			case 7:
				wdayType = Wday.SAT;
				break;
			default:
				wdayType = Wday.MON;
				break;
			}
			
			setWday(wdayType);
		}
		
		/**
		 * {@link Wday} を画像リソースIDに変換する。
		 * @param wday
		 * @return
		 */
		protected abstract int getImageResId(final Wday wday);

		@Override
		public int[] getImageResIds(int imageIndex) {
			// The weekday display has a single image slot; every other index returns null.
			if (imageIndex == 0) {
				return mImageResIds;
			}
			
			return null;
		}
		
		
	};

	/**
	 * モード表示
	 */
	public static abstract class DigitalModeDisplay extends DigitalDisplay {
		/**
		 * モード表示種類
		 */
		public static enum Mode {
			STOPWATCH,
			TIMER,
			ALARM,
		};
		
		/**
		 * Built during construction through the abstract getImageResId, so subclasses must be able
		 * to answer before their own fields are initialised. The array order is STOPWATCH, TIMER,
		 * ALARM.
		 */
		private final int[] mImageResIds = {getImageResId(Mode.STOPWATCH), getImageResId(Mode.TIMER), getImageResId(Mode.ALARM)};
		
		public DigitalModeDisplay(WatchfaceController controller) {
			super(DigitalDisplayType.MODE, controller);
		}
		
		public void setMode(final Mode mode) {
			// Calls getImageResId again instead of reading mImageResIds, so the cached array and
			// the displayed image agree only if getImageResId returns the same ID for a mode on
			// every call.
			getController().setDigitalDisplayImage(this, 0, getImageResId(mode));
		}
		
		/**
		 * Modeを画像リソースIDに変換する。
		 * @param mode
		 * @return
		 */
		protected abstract int getImageResId(final Mode mode);
		
		/**
		 * 画像リソースIDを取得
		 */
		@Override
		public int[] getImageResIds(int imageIndex) {
			if (imageIndex == 0) {
				return mImageResIds;
			}
			
			return null;
		}
	}

	/**
	 * 世界時刻AMPMデジタル表示
	 */
	public static abstract class DigitalWorldtimeAmpmDisplay extends DigitalDisplay {
		/**
		 * 表示モード
		 */
		public static enum DisplayMode {
			AM,
			PM,
		}
		/**
		 * Maps each of the four colours to a two-entry array, with AM at index 0 and PM at index
		 * 1. The field is initialised before the constructor body, so the puts below can use it.
		 */
		private final Map<WatchfaceControllerBase.PartsColor, int[]> mImageResIds = new LinkedHashMap<WatchfaceControllerBase.PartsColor, int[]>();
		private DisplayMode mMode = DisplayMode.AM;
		/**
		 * Starts as AM in CLEAR, but nothing is drawn until setMode or setPartsColor calls
		 * updateImage.
		 */
		private WatchfaceControllerBase.PartsColor mColor = WatchfaceControllerBase.PartsColor.CLEAR;
		
		public DigitalWorldtimeAmpmDisplay(WatchfaceController controller) {
			super(DigitalDisplayType.WORLDTIME_AMPM, controller);
			
			// The abstract getImageResId is called here from the base constructor, before subclass
			// fields exist, for every colour and mode pair.
			int[] blueImageResIds = {
					getImageResId(DisplayMode.AM, WatchfaceControllerBase.PartsColor.BLUE),
					getImageResId(DisplayMode.PM, WatchfaceControllerBase.PartsColor.BLUE),
					};
			mImageResIds.put(WatchfaceControllerBase.PartsColor.BLUE, blueImageResIds);
			int[] redImageResIds = {
					getImageResId(DisplayMode.AM, WatchfaceControllerBase.PartsColor.RED),
					getImageResId(DisplayMode.PM, WatchfaceControllerBase.PartsColor.RED),
					};
			mImageResIds.put(WatchfaceControllerBase.PartsColor.RED, redImageResIds);
			int[] whiteImageResIds = {
					getImageResId(DisplayMode.AM, WatchfaceControllerBase.PartsColor.WHITE),
					getImageResId(DisplayMode.PM, WatchfaceControllerBase.PartsColor.WHITE),
					};
			mImageResIds.put(WatchfaceControllerBase.PartsColor.WHITE, whiteImageResIds);
			int[] clearImageResIds = {
					getImageResId(DisplayMode.AM, WatchfaceControllerBase.PartsColor.CLEAR),
					getImageResId(DisplayMode.PM, WatchfaceControllerBase.PartsColor.CLEAR),
					};
			mImageResIds.put(WatchfaceControllerBase.PartsColor.CLEAR, clearImageResIds);
		}
		
		public void setMode(final DisplayMode mode) {
			mMode = mode;
			updateImage();
		}
		
		public DisplayMode getMode() {
			return mMode;
		}
		
		public void setPartsColor(final WatchfaceControllerBase.PartsColor color) {
			mColor = color;
			updateImage();
		}

		/**
		 * Ignores imageIndex and returns the AM/PM pair for the current colour, because this
		 * display has only one slot.
		 */
		@Override
		public int[] getImageResIds(int imageIndex) {
			return mImageResIds.get(mColor);
		}
		
		/**
		 * Both setters redraw, so a colour change keeps the current AM/PM choice. For example,
		 * switching to RED while in PM shows the red PM image at index 1.
		 */
		private void updateImage() {
			int[] ampmImageResIds = mImageResIds.get(mColor);
			int index = 0;
			if (mMode == DisplayMode.AM) {
				index = 0;
			} else {
				index = 1;
			}
			getController().setDigitalDisplayImage(this, 0, ampmImageResIds[index]);
		}

		/**
		 * {@link DisplayMode} を画像リソースIDに変換する。
		 * @param mode
		 * @param color
		 * @return
		 */
		protected abstract int getImageResId(DisplayMode mode, WatchfaceControllerBase.PartsColor color);
		
		/**
		 * 表示モードのGageを取得する。
		 * @param mode
		 * @return
		 */
		protected abstract Gage getGage(DisplayMode mode);
		
		/**
		 * 表示モードのGage(ease表現)を取得する。
		 * @param mode
		 * @return
		 */
		protected abstract Gage getGageForAnimation(DisplayMode mode);
	}

	/**
	 * アラームインジケータ
	 */
	public static abstract class DigitalAlarmIndicator extends DigitalDisplay {
		public DigitalAlarmIndicator(WatchfaceController controller) {
			super(DigitalDisplayType.ALARM, controller);
		}
	}

	/**
	 * サマータイムインジケータ
	 */
	public static abstract class DigitalDstIndicator extends DigitalDisplay implements IParts {
		/**
		 * 状態
		 */
		private PartsColor mColor = PartsColor.WHITE;
		
		
		public DigitalDstIndicator(WatchfaceController controller) {
			super(DigitalDisplayType.DST, controller);
		}
	
		@Override
		public int[] getResIds() {
			// The indicator is a single part, so its resource list has one element.
			return new int[]{getResId()};
		}
	
		@Override
		public int[] getImageResIds(int imageIndex) {
			// Ignores imageIndex and returns only the resource for the current colour, which
			// starts as WHITE.
			return new int[]{getColorResId(mColor)};
		}
	
		public void setPartsColor(PartsColor color) {		
			mColor = color;
			// Keeps the local colour in step with the controller's colour, so getImageResIds
			// reports what is actually shown.
			getController().setPartsColor(this, color);
		}
	}

	/**
	 * 基準時刻ロータ
	 */
	public static abstract class HomeTimeMotor extends Motor {

		private final WatchfaceController mController;

		public HomeTimeMotor(WatchfaceController controller, Hand... hands) {
			super(controller, hands);
			mController = controller;
		}

		@Override
		public int getStandardPositionStep(Calendar cal) {
			final Hand hour12 = mController.getHand(HandType.BASETIME_HOUR12);
			final Hand minute = mController.getHand(HandType.BASETIME_MINUTE);
			// Only a motor that carries both the 12-hour and minute hands uses the hour-based
			// position; any other home-time motor uses the base calculation.
			if (!hasHand(hour12) || !hasHand(minute)) {
				return super.getStandardPositionStep(cal);
			}
			// The minute hand makes one full round per hour, so the standard position is hour + 1
			// whole minute rounds, wrapped into a single round. For example, at 14:xx it is 15 ×
			// getRoundStep(), which normalizes to 0, so the minute hand sits at 0 degrees.
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			
			// (hour + 1) hour --> minute (0deg)
			// Within 0 .. getRoundStep()-1
			return normalizeStep(minute.getRoundStep() * (hour + 1));
		}
		
		/**
		 * システム時刻に合わせる。
		 */
		public void setStepFromTime(int h, int m, int s) {
			// Seconds since midnight; for 23:59:59 this is 86,399, well within int range before it
			// is widened to long.
			final long secInDay = (m + h * 60) * 60 + s;

			final Hand hour24 = mController.getHand(HandType.BASETIME_HOUR24);
			final Hand hour12 = mController.getHand(HandType.BASETIME_HOUR12);
			final Hand minute = mController.getHand(HandType.BASETIME_MINUTE);
			final Hand second = mController.getHand(HandType.BASETIME_SECOND);
			final int stepShort;
			final long stepLong;
			// The slowest hand present decides the step: the 24-hour hand, then the 12-hour hand,
			// then minute, then second. For example, with a 24-hour hand whose getRoundStep() is
			// 240, 12:00:00 gives 240 × 43,200 / 86,400 = 120. In the 12-hour, minute and second
			// branches the result can exceed one round, and it is passed to setStep as is.
			if (hasHand(hour24)) {
				// (sec/day) --> hour (round)
				stepLong = hour24.getRoundStep() * secInDay / TimeUnit.HOURS.toSeconds(24);
				stepShort = (int) stepLong;
			} else if (hasHand(hour12)) {
				// (sec/12h) --> hour (round)
				stepLong = hour12.getRoundStep() * secInDay / TimeUnit.HOURS.toSeconds(12);
				stepShort = (int) stepLong;
			} else if (hasHand(minute)) {
				// (sec/hour) --> minute (round)
				stepLong = minute.getRoundStep() * secInDay / TimeUnit.HOURS.toSeconds(1);
				stepShort = (int) stepLong;
			} else if (hasHand(second)) {
				// (sec/minute) --> second (round)
				stepLong = second.getRoundStep() * secInDay / TimeUnit.MINUTES.toSeconds(1);
				stepShort = (int) stepLong;
			} else {
				// -1 marks that the motor carries none of the four hands; in that case the step is
				// left untouched.
				stepShort = -1;
			}
			
			if (stepShort >= 0) {
				setStep(stepShort);
			}
		}
	}

	/**
	 * 基準時刻 秒ロータ
	 */
	public static abstract class SecondMotor extends HomeTimeMotor {

		public SecondMotor(WatchfaceController controller) {
			// A home-time motor that drives only the base second hand.
			super(controller, controller.getHand(HandType.BASETIME_SECOND));
		}

		public abstract void setStepFromAlarm(final boolean type24);
		
	}
	
	/**
	 * 世界時刻 時ロータ
	 */
	public static abstract class WorldTimeMotor extends Motor {

		private final WatchfaceController mController;

		public WorldTimeMotor(WatchfaceController controller, Hand... hands) {
			super(controller, hands);
			mController = controller;

		}

		public void setStepFromTime(int h, int m, int s) {
			final long secInDay = (m + h * 60) * 60 + s;
			
			final Hand hand = mController.getHand(HandType.WORLDTIME_HOUR24);
			final long step;
			// Falls back to the 12-hour world-time hand without a null check, so a face with this
			// motor must supply WORLDTIME_HOUR12 whenever it has no WORLDTIME_HOUR24 hand.
			if (hasHand(hand)) {
				// (sec/day) --> hour (round)
				step = hand.getRoundStep() * secInDay / TimeUnit.HOURS.toSeconds(24);
			} else {
				// (sec/12h) --> hour (round)
				step = mController.getHand(HandType.WORLDTIME_HOUR12).getRoundStep() * secInDay / TimeUnit.HOURS.toSeconds(12);
			}
			setStep((int) step);
		}

	}

	/**
	 * 機能ロータ
	 */
	public static abstract class FunctionMotor extends Motor {
		/**
		 * 機能モード
		 */
		public static enum FunctionMode {
			STOPWATCH,
			TIMER,
			ALARM,
		}
		
		public FunctionMotor(WatchfaceController controller) {
			// Drives only the FUNCTION hand; the other constructor accepts any set of hands and
			// any WatchfaceControllerBase.
			super(controller, controller.getHand(HandType.FUNCTION));
		}
		
		public FunctionMotor(WatchfaceControllerBase controller, Hand... hands) {
			super(controller, hands);
		}
		
		/**
		 * 日付車を設定するかどうか。
		 */
		public boolean isSetDatewheel() {
			// The default is true; subclasses return false to opt out.
			return true;
		}
		
		/**
		 * システム時刻(曜日)に合わせる。
		 */
		public void setStepFromDateOfWeek(int step){
				
		}
		
		/**
		 * バッテリーレベルに合わせる。
		 */
		public void setStepFromBattery(WatchInfo.BatteryLevel level) {
		}
		
		/**
		 * 速度単位に合わせる。
		 * @param type
		 */
		public void setStepFromSpeed(int type) {
		}
		
		/**
		 * 機能モードに合わせる。
		 * @param mode
		 */
		public void setStepOfMode(final FunctionMode mode) {
		}
	}

	/**
	 * 日付車
	 */
	public static abstract class DatewheelMotor extends Motor {

		private final WatchfaceController mController;

		public DatewheelMotor(WatchfaceController controller) {
			super(controller, controller.getHand(HandType.DATEWHEEL));
			mController = controller;
		}

		public DatewheelMotor(WatchfaceController controller, boolean changeHand){
			// This variant moves the date wheel together with the base 12-hour hand. It logs an
			// error when called with false, but still builds the same two-hand motor.
			super(controller, controller.getHand(HandType.DATEWHEEL), controller.getHand(HandType.BASETIME_HOUR12));
			
			if(!changeHand){
				Log.e(Log.Tag.OTHER, "code error. DatewheelMotor()");
			}
			mController = controller;
		}
		
		@Override
		public int getStandardPositionStep(Calendar cal) {
			// Spreads dates 1–31 evenly over one round, starting from the wheel's zero-angle step.
			// For example, with getRoundStep() = 310 and date 16 this gives 310 × 15 / 31 = 150
			// plus getZeroAngleStep(), wrapped into 0 to getRoundStep() − 1.
			int date = cal.get(Calendar.DATE);
			
			final Hand hand = mController.getHand(HandType.DATEWHEEL);
			// date (1..31) --> step
			// Within 0 .. getRoundStep()-1
			return normalizeStep(hand.getRoundStep() * (date-1) / 31 + hand.getZeroAngleStep());
		}
		
		/**
		 * Uses the same formula as getStandardPositionStep, but without normalizeStep, so a large
		 * zero-angle step can carry the value past one round.
		 */
		public void setStepFromDate(int date) {
			final Hand hand = mController.getHand(HandType.DATEWHEEL);
			// date (1..31) --> step
			setStep(hand.getRoundStep() * (date-1) / 31 + hand.getZeroAngleStep());
		}
	}

	/**
	 * UTCロータ
	 */
	public static abstract class UtcMotor extends Motor {

		private final WatchfaceController mController;

		public UtcMotor(WatchfaceController controller) {
			super(controller, controller.getHand(HandType.UTC));
			mController = controller;
		}

		public void setStepFromUtcTime(int h, int m, int s) {
			// utc time to seconds.
			final long secInDay = (m + h * 60) * 60 + s;

			final Hand hand = mController.getHand(HandType.UTC);
			// One round covers 24 hours. For example, 06:30:00 is 23,400 s, and with
			// getRoundStep() = 240 that gives 240 × 23,400 / 86,400 = 65.
			final long step = hand.getRoundStep() * secInDay / TimeUnit.HOURS.toSeconds(24);
			setStep((int) step);
		}
	}

	/*
	 * 時計面群
	 */
	private final Watchface mWatchface;

	public WatchfaceController(View panelView, Handler handler, GshockplusUtil.DeviceType deviceType) {
		this(panelView, handler, deviceType, false);
	}
	
	public WatchfaceController(View panelView, Handler handler, GshockplusUtil.DeviceType deviceType, boolean onlyForWatchfaceTest) {
		super(panelView, handler);
		
		// The test flag changes the result only for the two device types named in the condition;
		// otherwise each known type gets its own face class.
		if(onlyForWatchfaceTest
				&& (deviceType == GshockplusUtil.DeviceType.SHEEN_SHB_100 || deviceType == GshockplusUtil.DeviceType.SHEEN_SHB_200)) {
			mWatchface = new WatchfaceSHBSimple(this);
		}else if (deviceType == GshockplusUtil.DeviceType.CASIO_ECB_500) {
			mWatchface = new WatchfaceECB500(this);
		} else if (deviceType == GshockplusUtil.DeviceType.CASIO_EQB_510) {
			mWatchface = new WatchfaceEQB510(this);
		} else if (deviceType == GshockplusUtil.DeviceType.CASIO_EQB_600) {
			mWatchface = new WatchfaceEQB600(this);
		} else if (deviceType == GshockplusUtil.DeviceType.CASIO_EQB_700) {
			mWatchface = new WatchfaceEQB700(this);
		} else if (deviceType == GshockplusUtil.DeviceType.CASIO_EQB_501) {
			mWatchface = new WatchfaceEQB501(this);
		} else if (deviceType == GshockplusUtil.DeviceType.CASIO_EQB_800) {
			mWatchface = new WatchfaceEQB800(this);
		} else if (deviceType == GshockplusUtil.DeviceType.CASIO_EQB_900) {
			mWatchface = new WatchfaceEQB900(this);
		} else if (deviceType == GshockplusUtil.DeviceType.SHEEN_SHB_100) {
			mWatchface = new WatchfaceSHB100(this);
		} else if (deviceType == GshockplusUtil.DeviceType.SHEEN_SHB_200) {
			mWatchface = new WatchfaceSHB200(this);
		} else {
			// Any device type not matched above falls back to this default face instead of
			// failing.
			mWatchface = new WatchfaceEQB500(this);
		}
		// Motor constructors call controller.getHand, which reads mWatchface. So motors can be
		// built only after the assignment above, which is why loading happens here and not inside
		// the face's constructor.
		mWatchface.loadMotors();
		clearAllPartsColor();
	}
	
	/**
	 * デバイスタイプ
	 * @return
	 */
	public GshockplusUtil.DeviceType getDeviceType() {
		return mWatchface.getDeviceType();
	}
	
	/**
	 * 針を取得する。
	 * @param type
	 * @return
	 */
	public Hand getHand(HandType type) {
		// The controller-level getters below pass calls straight to the face, so their null and
		// empty results follow the face's conventions.
		return mWatchface.getHand(type);				
	}
	
	/**
	 * ゲージを取得する。
	 * @param type
	 * @return
	 */
	public Gage getGage(GageType type) {
		return mWatchface.getGage(type);				
	}
	
	/**
	 * ガイドを取得する。
	 * @param type
	 * @return
	 */
	public Guide getGuide(GuideType type) {
		return mWatchface.getGuide(type);
	}

	/**
	 * エリアを取得する。
	 * @param type
	 * @return
	 */
	public Area getArea(AreaType type) {
		return mWatchface.getArea(type);
	}

	/**
	 * ラベルを取得する。
	 * @param type
	 * @return
	 */
	public Label getLabel(LabelType type) {
		return mWatchface.getLabel(type);
	}	
	
	/**
	 * 基準時刻ロータ
	 * @return
	 */
	public List<HomeTimeMotor> getHomeTimeMotors() {
		return mWatchface.getHomeTimeMotors();
	}
	
	/**
	 * 世界時刻ロータ
	 * ロータが無い機種ではnullとなる。
	 * @return
	 */
	public WorldTimeMotor getWorldTimeMotor() {
		return mWatchface.getWorldTimeMotor();
	}
	
	/**
	 * UTCロータ
	 * UTCロータが無い機種では<code>null</code>を 取得する
	 * @return UTCロータ
	 */
	public UtcMotor getUtcMotor() {
		return mWatchface.getUtcMotor();
	}
	
	/**
	 * 日付車
	 * 日付車が無い機種では<code>null</code>を返す
	 * @return 日付車
	 */
	public DatewheelMotor getDatewheelMotor() {
		return mWatchface.getDatewheelMotor();
	}
	
	/**
	 * その他のMotorを取得する
	 * その他のMotorがない機種では<code>null</code>を返す
	 * @return MotorList
	 */
	public List<Motor> getOtherMotors() {
		return mWatchface.getOtherMotors();
	}
	
	/**
	 * 機能ロータ
	 * @return
	 */
	public List<FunctionMotor> getFunctionMotors() {
		return mWatchface.getFunctionMotors();
	}
	
	/**
	 * モータを取得する
	 * @return Motor
	 */
	protected List<Motor> getAllMotors() {
		// Collects motors in a fixed order: home time, world time, UTC, date wheel, function, then
		// others. Null lists and null single motors are skipped.
		List<Motor> motors = new ArrayList<Motor>();
		{
			List<HomeTimeMotor> homeTimeMotors = mWatchface.getHomeTimeMotors();
			if (homeTimeMotors != null) {
				motors.addAll(homeTimeMotors);
			}
		}
		{
			WorldTimeMotor worldTimeMotor = mWatchface.getWorldTimeMotor();
			if (worldTimeMotor != null) {
				motors.add(worldTimeMotor);
			}
		}
		{
			UtcMotor utcMotor = mWatchface.getUtcMotor();
			if (utcMotor != null) {
				motors.add(utcMotor);
			}
		}
		{
			DatewheelMotor datewheelMotor = mWatchface.getDatewheelMotor();
			if (datewheelMotor!=null) {
				motors.add(datewheelMotor);
			}
		}
		{
			List<FunctionMotor> functionMotors = mWatchface.getFunctionMotors();
			if (functionMotors != null) {
				motors.addAll(functionMotors);
			}
		}
		{
			List<Motor> otherMotors = mWatchface.getOtherMotors();
			if (otherMotors != null) {
				motors.addAll(otherMotors);
			}
		}
		
		
		return motors;
	}
	
	/**
	 * デジタル表示（日付）を取得する。
	 * 存在しない場合は<code>null</code>を返す。
	 * @return
	 */
	public DigitalDateDisplay getDigitalDateDisplay() {
		// These casts rely on the face returning the matching DigitalDisplay subclass for each
		// type; when the part is absent, null passes through the cast.
		return (DigitalDateDisplay) mWatchface.getDigitalDisplay(DigitalDisplayType.DATE);
	}
	
	/**
	 * デジタル表示（モード）を取得する。
	 * 存在しない場合は<code>null</code>を返す。
	 * @return
	 */
	public DigitalModeDisplay getDigitalModeDisplay() {
		return (DigitalModeDisplay) mWatchface.getDigitalDisplay(DigitalDisplayType.MODE);
	}
	
	/**
	 * デジタル表示（時刻）を取得する。
	 * 存在しない場合は<code>null</code>を返す。
	 * @return
	 */
	public DigitalTimeDisplay getDigitalTimeDisplay() {
		return (DigitalTimeDisplay) mWatchface.getDigitalDisplay(DigitalDisplayType.TIME);
	}

	/**
	 * デジタル表示（曜日）を取得する。
	 * 存在しない場合は<code>null</code>を返す。
	 * @return
	 */
	public DigitalWdayDisplay getDigitalWdayDisplay() {
		return (DigitalWdayDisplay) mWatchface.getDigitalDisplay(DigitalDisplayType.WDAY);
	}

	/**
	 * デジタル表示（世界時刻AMPM）を取得する。
	 * 存在しない場合は<code>null</code>を返す。
	 * @return
	 */
	public DigitalWorldtimeAmpmDisplay getDigitalWorldtimeAmpmDisplay() {
		return (DigitalWorldtimeAmpmDisplay) mWatchface.getDigitalDisplay(DigitalDisplayType.WORLDTIME_AMPM);
	}

	/**
	 * デジタル表示（アラーム）を取得する。
	 * 存在しない場合は<code>null</code>を返す。
	 * @return
	 */
	public DigitalAlarmIndicator getDigitalAlarmIndicator() {
		return (DigitalAlarmIndicator) mWatchface.getDigitalDisplay(DigitalDisplayType.ALARM);
	}
	
	/**
	 * デジタル表示（サマータイム）を取得する。
	 * 存在しない場合は<code>null</code>を返す。
	 * @return
	 */
	public DigitalDstIndicator getDigitalDstIndicator() {
		return (DigitalDstIndicator) mWatchface.getDigitalDisplay(DigitalDisplayType.DST);
	}
	
	/*
	 * 全体Get系
	 */

	/**
	 * 全Hand
	 * @return
	 */
	@Override
	public List<Hand> getAllHands() {
		final List<Hand> list = new ArrayList<Hand>();
		{
			// Includes the FOR_EASE duplicates as well as the primary hands, in enum declaration
			// order.
			for (HandType t : HandType.values()) {
				Hand h = mWatchface.getHand(t);
				if (h != null) {
					list.add(h);
				}
			}
		}
		return list;
	}

	/**
	 * 全Gage
	 * @return
	 */
	@Override
	protected List<Gage> getAllGages() {
		List<Gage> list = new ArrayList<Gage>();
		{
			for (GageType t : GageType.values()) {
				Gage p = mWatchface.getGage(t);
				if (p != null) {
					list.add(p);
				}
			}
		}
		return list;
	}
	
	/**
	 * 指定したタイプのデジタル表示のみを可視にし、それ以外を不可視にする
	 * @param types
	 */
	protected void setDigitalDisplayVisibilities(DigitalDisplayType[] types) {
		// Each display becomes visible only if its type appears in types: an empty array hides
		// them all, and a null types array is not allowed. A duplicate type in the array has no
		// extra effect.
		DigitalDisplay[] allDigitalDisplays = mWatchface.getAllDigitalDisplays();
		if (allDigitalDisplays != null) {
			for (DigitalDisplay afterDisplay : allDigitalDisplays) {
				boolean visible = false;
				for (DigitalDisplayType t : types) {
					if (t == afterDisplay.getType()) {
						visible = true;
						break;
					}
				}
				setDigitalDisplayVisible(afterDisplay, visible);
			}
		}
	}
	
	@Override
	protected List<Hand> getAllHandsForAnimation() {
		final List<Hand> list = new ArrayList<Hand>();
		{
			for (HandType t : HandType.values()) {
                // Exactly the thirteen FOR_EASE and FOR_EASE2 hand types are kept. BASETIME_HOUR24
                // and DATEWHEEL have no ease copy and never appear here, and a new ease hand type
                // needs its own case.
                switch (t) {
					case BASETIME_SECOND_FOR_EASE:
                    case BASETIME_MINUTE_FOR_EASE:
                    case BASETIME_HOUR12_FOR_EASE:

					case WORLDTIME_MINUTE_FOR_EASE:
					case WORLDTIME_MINUTE_FOR_EASE2:
					case WORLDTIME_HOUR12_FOR_EASE:
					case WORLDTIME_HOUR12_FOR_EASE2:
					case WORLDTIME_HOUR24_FOR_EASE:
					case WORLDTIME_HOUR24_FOR_EASE2:

					case FUNCTION_FOR_EASE:
					case FUNCTION_SECOND_FOR_EASE:
					case UTC_FOR_EASE:
					case UTC_FOR_EASE2:
                    	Hand h = mWatchface.getHand(t);
                        if (h != null) {
                            list.add(h);
                        }
                        break;
                    default:
                        break;
                }
			}
		}
			
		return list;
	}
	
	@Override
	protected List<Gage> getAllGagesForAnimation() {
		List<Gage> list = new ArrayList<Gage>();
		// Keeps only the fifteen ease gauge types declared at the end of GageType, in declaration
		// order.
		for (GageType t : GageType.values()) {
			switch (t) {
			case BASETIME_FOR_EASE:
			case BASETIME_HOUR24_FOR_EASE:
			case WORLDTIME_FOR_EASE:
			case WORLDTIME_FOR_EASE2:
			case WORLDTIME_HOUR24_FOR_EASE:
			case WORLDTIME_HOUR24_FOR_EASE2:
			case BASETIME_ALARM_FOR_EASE:
			case BT_CONNECTED_FOR_EASE:
			case BT_READY_FOR_EASE:
			case FUNCTION_FOR_EASE:
			case FUNCTION_WDAY_FOR_EASE:
			case FUNCTION_ALARM_FOR_EASE:
			case FUNCTION_TIMER_FOR_EASE:
			case FUNCTION_STOPWATCH_FOR_EASE:
			case FUNCTION_BATTERY_FOR_EASE:
				Gage p = mWatchface.getGage(t);
				if (p != null) {
					list.add(p);
				}
				break;
			default:
				break;
			}
		}

		return list;
	}
	
	/**
	 * エリア一覧を取得する。
	 * @return エリア一覧
	 */
	@Override
	protected List<Area> getAllAreas() {
		List<Area> list = new ArrayList<Area>();
		// Returns primary and FOR_EASE areas alike, because no filter is applied.
		for (AreaType t : AreaType.values()) {
			Area area = mWatchface.getArea(t);
			if (area != null) {
				list.add(area);
			}
		}
		return list;
	}
	
	/**
	 * ガイド一覧を取得する。
	 * @return ガイド一覧
	 */
	@Override
	protected List<Guide> getAllGuides() {
		List<Guide> list = new ArrayList<Guide>();
		for (GuideType t : GuideType.values()) {
			Guide guide = mWatchface.getGuide(t);
			if (guide != null) {
				list.add(guide);
			}
		}
		return list;
	}
	
	/**
	 * ラベル一覧を取得する。
	 * @return ラベル一覧
	 */
	@Override
	protected List<Label> getAllLabels() {
		List<Label> list = new ArrayList<Label>();
		for (LabelType t : LabelType.values()) {
			Label label = mWatchface.getLabel(t);
			if (label != null) {
				list.add(label);
			}
		}
		return list;
	}

	/**
	 * Handを持つMotorを取得する
	 * @param hand ハンド
	 * @return モータ
	 */
	protected Motor getMotorOfHand(final Hand hand) {
		// Returns the first matching motor in getAllMotors order. So if a hand belongs to two
		// motors, such as BASETIME_HOUR12 in the two-hand DatewheelMotor and in a home-time motor,
		// the earlier motor in that order wins. Null means no motor carries the hand.
		for (Motor m : getAllMotors()) {
			if (m.hasHand(hand)) {
				return m;
			}
		}
		
		return null;
	}

	/**
	 * バッテリーレベルを設定する。
	 * @param batteryLevel
	 */
	public void setBatteryLevel(WatchInfo.BatteryLevel batteryLevel) {
		// ロータをセットする。                  
		List<FunctionMotor> functionMotors = getFunctionMotors();             	                  
		// With the default empty list, or when no function motor overrides setStepFromBattery,
		// this loop changes nothing.
		for (FunctionMotor m : functionMotors) {                              	
			m.setStepFromBattery(batteryLevel);    	                    	
		}                                                                  	
	}
	
}
