/*
 * Shows the date in a city's local time as text such as "Mon.3/05" and notifies registered
 * listeners when that date changes. setDSTCityInfo stores the city and device type, sets the
 * calendar's zone, shifted by the DST difference during summer time, and notifies at once. A
 * listener added in the constructor formats each notified calendar into the view's text. While
 * attached, a ticker rereads the corrected clock at each second boundary and notifies only when
 * the day of year changes, rechecking DST first; until a city is set it only reschedules itself.
 */
package com.dradania.watchplus.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dradania.gshockplus.application.CityInfo;
import com.dradania.gshockplus.application.DSTCityInfo;
import com.dradania.gshockplus.gts.TimeCorrectInfo;
import com.dradania.gshockplus.util.GshockplusUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * デジタル時計で日付の表示をするためのクラス<br>
 *
 */
public class SheDateView extends SheColorSetTextView {

    /** 時刻補正情報 */
    private TimeCorrectInfo mTimeCorrectInfo;
    /** 日付の形式(E.M/dd) */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("E.M/dd", Locale.ENGLISH);
    /** 時間 */
    private Calendar mTime = TimeCorrectInfo.getCommonCalendar();
    /** 夏時間情報 */
    private DSTCityInfo mDSTCityInfo = null;
    /** 機種別判定 */
    private GshockplusUtil.DeviceType mDeviceType = null;

    /** 前回の年内通算日 */
    private long mBeforeDayOfYear = 0;
    /** サマータイム有無 */
    private boolean mIsEnabledSummerTime = false;
    /** ウィンドウにアタッチ済みか */
    private boolean mAttached = false;

    /** 日付ビューイベントリスナーリスト設定 */
    private final List<IOnSheDateViewListener> mListeners =
            new CopyOnWriteArrayList<IOnSheDateViewListener>();

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param attrs アトリビュート
     * @param defStyle デフォルトスタイル
     */
    public SheDateView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // This listener turns every notification into the displayed text; listeners added later
        // receive the same calendar copy.
        addListener(new IOnSheDateViewListener() {
            @Override
            public void onDateChanged(final Calendar times) {
                // setCalendar makes the format use the copy's time zone, so the text shows the
                // city's date rather than the device zone; with Locale.ENGLISH and "E.M/dd",
                // Monday March 5 becomes "Mon.3/05".
                mDateFormat.setCalendar(times);
                final String strDate = mDateFormat.format(times.getTime());
                SheDateView.this.setText(strDate);

            }
        });
    }

    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public SheDateView(final Context context) {
        this(context, null);
    }

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param attrs アトリビュート
     */
    public SheDateView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * DSTCityInfoを設定する。
     *
     * @param cityInfo 夏時間情報
     * @param deviceType 設定する機種
     */
    public void setDSTCityInfo(DSTCityInfo cityInfo, final GshockplusUtil.DeviceType deviceType) {
        mDSTCityInfo = cityInfo;
        mDeviceType  = deviceType;
        // A null city only clears the stored city, leaving zone and text as they were, and the
        // ticker then stops checking dates.
        if (mDSTCityInfo != null) {
            setSummerTime(mDSTCityInfo.isSummerTime(mDeviceType));

            final CityInfo info = mDSTCityInfo.getCityInfo();
            // setSummerTime must run first because setTimeZone reads mIsEnabledSummerTime to
            // decide whether dstDiff is added.
            setTimeZone(info.getTimeZoneString(mDeviceType), info.getDstDiff(mDeviceType));
            notifyOnDateChanged();
        }
    }

    /**
     * タイムゾーンの補正を行う。
     */
    public synchronized void updateTimeZone() {
        if (mDSTCityInfo != null) {
            final boolean summerTime = mDSTCityInfo.isSummerTime(mDeviceType);
            // Zone and listeners are touched only when the DST state differs from the cached one,
            // so a daily call otherwise costs only the isSummerTime check.
            if (mIsEnabledSummerTime != summerTime) {
                setSummerTime(summerTime);

                final CityInfo info = mDSTCityInfo.getCityInfo();
                setTimeZone(info.getTimeZoneString(mDeviceType), info.getDstDiff(mDeviceType));
                notifyOnDateChanged();
            }
        }
    }

    /** 日付変更リスナー */
    public interface IOnSheDateViewListener {
        /** 日付変更イベント
         * @param times 時間
         */
        void onDateChanged(Calendar times);
    }

    /**
     * リスナーを追加する。<br>
     *
     * @param listener リスナー
     */
    public void addListener(final IOnSheDateViewListener listener) {
        mListeners.add(listener);
    }

    /**
     * リスナーを解除する。<br>
     *
     * @param listener リスナー
     */
    public void removeListener(final IOnSheDateViewListener listener) {
        mListeners.remove(listener);
    }

    /**
     * 登録されているリスナーに日付が変わったことを通知する。<br>
     *
     */
    private void notifyOnDateChanged() {
        // Listeners get a copy, so they cannot alter mTime, which the ticker overwrites every
        // second; the listener list is also copied before iterating.
        final Calendar time = (Calendar) mTime.clone();
        final List<IOnSheDateViewListener> listeners =
                new ArrayList<IOnSheDateViewListener>(mListeners);
        for (final IOnSheDateViewListener listener : listeners) {
            listener.onDateChanged(time);
        }
    }

    /**
     * 使用するタイムゾーンを設定する。
     *
     * @param timeZoneStr タイムゾーン情報
     * @param dstDiff 夏時間時のシフト時間
     */
    private void setTimeZone(final String timeZoneStr, final int dstDiff) {
        String useZone = timeZoneStr;

        if (mIsEnabledSummerTime) {
            // タイムゾーン値に夏時間シフト値を加える
            final int timeZone = GshockplusUtil.getTimeZone(timeZoneStr) + dstDiff;
            useZone = GshockplusUtil.getTimeZone(timeZone);
        }

        mTime.setTimeZone(TimeCorrectInfo.getCommonTimeZoneGMT(useZone));
    }

    /**
     * 夏時間の設定をする。
     *
     * @param setTime サマータイムを設定するか否か
     */
    private void setSummerTime(final boolean setTime) {
        mIsEnabledSummerTime = setTime;
    }

    /**
     * 時刻の定期更新を開始する。
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // mAttached keeps repeated attach calls from starting a second ticker chain; one run()
        // starts the loop because it reposts itself.
        if (!mAttached) {
            mAttached = true;
            mTicker.run();
        }
    }

    /**
     * 時刻の定期更新を停止する。
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAttached) {
            getHandler().removeCallbacks(mTicker);
            mAttached = false;
        }
    }

    /**
     * 時間の変更を行う。(秒単位)
     * 補正済みの時刻を使う。
     */
    private final Runnable mTicker = new Runnable() {
        @Override
        public void run() {
            final TimeCorrectInfo timeCorrect = TimeCorrectInfo.getInstance();
            // The corrected time drives both the date and the delay: at 12345 ms the next run is
            // posted 1000 - 345 = 655 ms later, at 13000.
            final long currentTime = timeCorrect.currentTimeMillis();

            if (mTime != null && mDSTCityInfo != null) {
                mTime.setTimeInMillis(currentTime);

                // 前回の日付と異なる場合に、タイムゾーンを補正して通知を投げる
                final long newDayOfYear = mTime.get(Calendar.DAY_OF_YEAR);
                // mBeforeDayOfYear starts at 0 while DAY_OF_YEAR runs from 1 to 366, so the first
                // tick with a city always notifies; after that each day change in the city zone
                // does, including the step from 365 to 1.
                if (newDayOfYear != mBeforeDayOfYear) {
                    updateTimeZone();
                    notifyOnDateChanged();
                }
                mBeforeDayOfYear = newDayOfYear;
            }

            // 次の秒の境目で再実行
            getHandler().postDelayed(this, 1000 - currentTime % 1000);
        }

    };
}
