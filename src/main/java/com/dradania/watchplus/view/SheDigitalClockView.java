/*
 * Shows a city's current time as hour, colon, minute and seconds in four SheColorSetTextView
 * children laid out horizontally, alongside a DST icon, a UTC label and a zone label that callers
 * supply. setDSTCityInfo sets the calendar's zone, shifted by the DST difference during summer
 * time, and refreshes the text and label visibility. While attached, a ticker reformats the
 * corrected time at each second boundary and rechecks DST whenever the minute changes.
 * setEnableUpdate pauses those text updates so setHour and setMinute can set the shown time by
 * hand, and the colon blinks only when seconds are hidden at attach time.
 */
package com.dradania.watchplus.view;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dradania.gshockplus.application.CityInfo;
import com.dradania.gshockplus.application.DSTCityInfo;
import com.dradania.gshockplus.gts.TimeCorrectInfo;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.watchplus.R;

import java.util.Calendar;

/**
 * デジタル時計で時刻の表示をするためのクラス。<br>
 *
 * 時・区切り・分・秒をそれぞれSheColorSetTextViewで表示する。<br>
 */
public class SheDigitalClockView extends ClippedLinearLayout {

    /** サマータイム表示画像 */
    private View mDstImage = null;

    /** UTCの表示/非表示で利用 (null許容) */
    private TextView mUtcView = null;
    /** タイムゾーンの表示 (null許容) */
    private TextView mUtcValueView = null;

    /** 1分(ミリ秒) */
    private static final long ONE_MINUTE = 60000L;
    /** 時の形式 */
    private static final CharSequence FORMAT_HOUR = "H";
    /** 分の形式 */
    private static final CharSequence FORMAT_MINUTE = "mm";
    /** 秒の形式 */
    private static final CharSequence FORMAT_SECOND = ":ss";

    /** 表示する時刻情報 */
    private final Calendar mTime = TimeCorrectInfo.getCommonCalendar();

    /** 夏時間情報 */
    private DSTCityInfo mDSTCityInfo = null;
    /** 機種情報 */
    private GshockplusUtil.DeviceType mDeviceType = null;

    /** 前回の更新時刻 */
    private long mBeforeTime = 0;
    /** サマータイム有無 */
    private boolean mIsEnabledSummerTime = false;

    /** UTCやタイムゾーンなどの詳細表示の表示有無 */
    private boolean mIsDetailsVisible = true;

    /** ウィンドウにアタッチ済みか */
    private boolean mAttached = false;

    /** hour */
    private final TextView mHourView;
    /** : */
    private final TextView mSeparatorView;
    /** minute */
    private final TextView mMinuteView;
    /** second */
    private final TextView mSecondView;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param attrs 属性
     * @param defStyle 基本スタイル
     */
    public SheDigitalClockView(final Context context, final AttributeSet attrs,
            final int defStyle) {

        super(context, attrs, defStyle);

        final TypedArray typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.SheDigitalClockView, defStyle, 0);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setBaselineAligned(false);

        // Each child gets the same attrs and defStyle, so text styling from the layout XML reaches
        // all four parts; sizes and font padding are then overridden from this view's own
        // attributes.
        mHourView = new SheColorSetTextView(context, attrs, defStyle);
        mSeparatorView = new SheColorSetTextView(context, attrs, defStyle);
        mMinuteView = new SheColorSetTextView(context, attrs, defStyle);
        mSecondView = new SheColorSetTextView(context, attrs, defStyle);

        final Resources res = context.getResources();

        // 時・分 (属性0: 時・分の文字サイズ)
        final float hourMinuteSize = typedArray.getDimension(
                0,
                res.getDimension(R.dimen.she_worldtime_hour_minute_text_size));
        // COMPLEX_UNIT_PX is used because getDimension already returns pixels, so no second
        // density scaling is applied.
        mHourView.setTextSize(TypedValue.COMPLEX_UNIT_PX, hourMinuteSize);
        mSeparatorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, hourMinuteSize);
        mMinuteView.setTextSize(TypedValue.COMPLEX_UNIT_PX, hourMinuteSize);

        // ：
        mSeparatorView.setText(":");
        mSeparatorView.setPadding(0,
                res.getDimensionPixelSize(R.dimen.she_worldtime_hour_minute_separator_padding_top)
                , 0, 0);

        // 秒 (属性2: 秒の文字サイズ)
        final float secondSize = typedArray.getDimension(
                2,
                res.getDimension(R.dimen.she_worldtime_second_text_size));
        mSecondView.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondSize);
        mSecondView.setPadding(res.getDimensionPixelSize(R.dimen.she_worldtime_second_padding_left)
                , res.getDimensionPixelSize(R.dimen.she_worldtime_second_padding_top)
                , 0, 0);

        // フォントパディングの有効化 (属性1)
        final boolean includeFontPadding = typedArray
                .getBoolean(1, true);
        // Font padding is turned off only when attribute 1 is false; when the attribute is absent
        // it stays on.
        mHourView.setIncludeFontPadding(includeFontPadding);
        mSeparatorView.setIncludeFontPadding(includeFontPadding);
        mMinuteView.setIncludeFontPadding(includeFontPadding);
        mSecondView.setIncludeFontPadding(includeFontPadding);

        // Viewの有効化
        addView(mHourView);
        // The order of addView calls is the left-to-right order on screen.
        addView(mSeparatorView);
        addView(mMinuteView);
        addView(mSecondView);

        typedArray.recycle();
    }

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public SheDigitalClockView(final Context context) {
        this(context, null);
    }

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param attrs   属性情報
     */
    public SheDigitalClockView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /** {@inheritDoc} */
    @Override
    public void setVisibility(final int visibility) {
        super.setVisibility(visibility);

        mHourView.setVisibility(visibility);
        mSeparatorView.setVisibility(visibility);
        mMinuteView.setVisibility(visibility);
        // Seconds stay GONE while they are hidden, so showing the clock does not bring them back.
        mSecondView.setVisibility(mIsSecondViewVisible ? visibility : GONE);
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
        if (mDSTCityInfo != null) {
            setSummerTime(mDSTCityInfo.isSummerTime(mDeviceType));

            final CityInfo info = mDSTCityInfo.getCityInfo();
            setTimeZone(info.getTimeZoneString(mDeviceType), info.getDstDiff(mDeviceType));

            // The text is refreshed at once from the corrected clock instead of waiting for the
            // next tick.
            onTimeChanged(TimeCorrectInfo.getInstance().currentTimeMillis());

            // 都市番号65534の場合はUTC表示を隠す
            int vis;
            // City number 65534 hides both UTC labels whatever mIsDetailsVisible says. This runs
            // after setSummerTime, whose updateDetailsVisibility sets the same views from
            // mIsDetailsVisible alone, so the override has to come last; a later setDetailsVisible
            // or DST flip sets them from mIsDetailsVisible again.
            if (cityInfo.getCityInfo().getCityNo() == 65534) {
                vis = INVISIBLE;
            } else {
                vis = mIsDetailsVisible ? VISIBLE : INVISIBLE;
            }

            if (mUtcView != null) {
                mUtcView.setVisibility(vis);
            }

            if (mUtcValueView != null) {
                mUtcValueView.setVisibility(vis);
            }
        }
    }

    /**
     * サマータイムを表示するViewを設定する。
     *
     * @param dstImageView サマータイムを表示するView
     */
    public void setDstImage(final View dstImageView) {
        mDstImage = dstImageView;
    }

    /**
     * UTCとタイムゾーンを表示するViewを設定する。
     *
     * @param utc UTCを表示するTextView
     * @param utcValue タイムゾーンを表示するTextView
     */
    public void setUtcView(final TextView utc, final TextView utcValue) {
        // Only stores the views; setTimeZone writes the zone text and setDSTCityInfo sets their
        // visibility, so these must be set before setDSTCityInfo to receive the first values.
        mUtcView = utc;
        mUtcValueView = utcValue;
    }

    /**
     * UTC、サマータイムアイコン、タイムゾーン表示の表示/非表示を切り替える。
     *
     * @param detailsVisible trueで表示
     */
    public void setDetailsVisible(final boolean detailsVisible) {
        mIsDetailsVisible = detailsVisible;
        updateDetailsVisibility();
    }

    /**
     * 秒表示の表示/非表示設定を行う。
     *
     * @param visible 表示/非表示 trueで表示
     */
    public void setSecondTimeVisible(final boolean visible) {
        mIsSecondViewVisible = visible;
        // The separator animation is started or not in onAttachedToWindow from this flag, so
        // changing it later does not start or stop the blink.
        mSecondView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * タイムゾーンの補正を行う。
     */
    public synchronized void updateTimeZone() {
        if (mDSTCityInfo != null) {
            final boolean summerTime = mDSTCityInfo.isSummerTime(mDeviceType);
            // Acts only when the DST state flips; the clock text is then redrawn in the new zone.
            if (mIsEnabledSummerTime != summerTime) {
                setSummerTime(summerTime);

                final CityInfo info = mDSTCityInfo.getCityInfo();
                setTimeZone(info.getTimeZoneString(mDeviceType), info.getDstDiff(mDeviceType));

                // 時刻の更新
                onTimeChanged(TimeCorrectInfo.getInstance().currentTimeMillis());
            }
        }
    }

    /**
     * サマータイム (DSTアイコン) 、UTC表示、タイムゾーン表示(mUtcValueViewで実現) の
     * 表示/非表示の処理を行う。<br>
     *
     * 非表示の場合は、setVisibility(INVISIBLE)のみを用いてGoneを使わないようにする。
     */
    private synchronized void updateDetailsVisibility() {
        if (mDstImage != null) {
            // The DST icon needs both details shown and summer time on; INVISIBLE keeps each
            // view's space so the surrounding layout does not shift.
            mDstImage.setVisibility(mIsDetailsVisible && mIsEnabledSummerTime ? VISIBLE : INVISIBLE);
        }
        if (mUtcView != null) {
            mUtcView.setVisibility(mIsDetailsVisible ? VISIBLE : INVISIBLE);
        }
        if (mUtcValueView != null) {
            mUtcValueView.setVisibility(mIsDetailsVisible ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * 使用するタイムゾーンを設定する。<br/>
     *
     * サマータイム中はタイムゾーン値に夏時間シフト値を加えたものを使用する
     *
     * @param timeZone タイムゾーン情報
     * @param dstDiff 夏時間時のシフト時間
     */
    private void setTimeZone(final String timeZone, final int dstDiff) {

        String useZone = timeZone;
        // dstDiff is added to the numeric form that GshockplusUtil gives the zone string, and the
        // sum is converted back; that resulting string is also what the zone label shows.
        if (mIsEnabledSummerTime) {
            // タイムゾーン値に夏時間シフト値を加える
            final int timeZoneId = GshockplusUtil.getTimeZone(timeZone) + dstDiff;
            useZone = GshockplusUtil.getTimeZone(timeZoneId);
        }

        mTime.setTimeZone(TimeCorrectInfo.getCommonTimeZoneGMT(useZone));

        if (mUtcValueView != null) {
            mUtcValueView.setText(useZone);
        }
    }

    /**
     * 夏時間の設定をする。
     *
     * @param setTime サマータイムを設定するか否か
     */
    private void setSummerTime(final boolean setTime) {
        mIsEnabledSummerTime = setTime;

        // Because of this call, the icon and labels follow every DST change made through
        // setDSTCityInfo or updateTimeZone.
        updateDetailsVisibility();
    }

    /**
     * 時刻の定期更新と区切り文字のアニメーションを開始する。
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!mAttached) {
            mAttached = true;

            // Starts the per-second loop immediately, and run() reposts itself from then on.
            mTicker.run();

            ObjectAnimatorBuilder animatorBuilder;

            // The separator gets fade-in and fade-out steps from ObjectAnimatorBuilder plus its
            // repeat listener, and it is started only when seconds are hidden, so with seconds
            // shown the colon stays still.
            animatorBuilder = new ObjectAnimatorBuilder(mSeparatorView);
            animatorBuilder.addFadeInAnimation(
                    100, 200, ObjectAnimatorBuilder.Easing.LINEAR);
            animatorBuilder.addFadeOutAnimation(
                    800, 200, ObjectAnimatorBuilder.Easing.LINEAR);
            mSeparatorAnimator = animatorBuilder.build();
            mSeparatorAnimator.addListener(ObjectAnimatorBuilder.getRepeatAnimatorListener());

            if (!mIsSecondViewVisible) {
                mSeparatorAnimator.start();
            }
        }
    }

    /**
     * 時刻の定期更新と区切り文字のアニメーションを停止する。
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mAttached) {
            // Cancelling and removing the listeners keeps the repeat listener from restarting the
            // animator after detach; nulling it lets the next attach build a new one.
            mSeparatorAnimator.cancel();
            mSeparatorAnimator.removeAllListeners();
            mSeparatorAnimator = null;

            // Removing the posted ticker ends the loop, and resetting mAttached lets a later
            // attach restart it.
            getHandler().removeCallbacks(mTicker);
            mAttached = false;
        }
    }

    /**
     * 区切り文字の点滅アニメーション
     */
    private Animator mSeparatorAnimator = null;
    /**
     * 秒表示の表示/非表示
     */
    private boolean mIsSecondViewVisible = true;

    /**
     * 時計表示更新可/不可フラグ
     */
    private boolean mIsEnableUpdate = true;

    /**
     * 時計表示が更新可/不可かを設定する。
     *
     * @param enable - 更新フラグ
     */
    public void setEnableUpdate(boolean enable) {
        // With updates disabled the ticker keeps running and tracking mBeforeTime but leaves mTime
        // and the text alone, so values from setHour and setMinute stay on screen.
        mIsEnableUpdate = enable;
    }

    /**
     * 時間の変更を行う。(秒単位)
     * 補正済みの時刻を使う。
     */
    private final Runnable mTicker = new Runnable() {
        @Override
        public void run() {
            final TimeCorrectInfo timeCorrect = TimeCorrectInfo.getInstance();
            // The delay is computed from this value: at 12345 ms the next run is posted 1000 - 345
            // = 655 ms later, at 13000.
            final long currentTime = timeCorrect.currentTimeMillis();

            if (mIsEnableUpdate) {
                if (mDSTCityInfo != null) {
                    // Integer division compares minute numbers, not elapsed time: 119999 ms and
                    // 120500 ms are minutes 1 and 2, so DST is rechecked; mBeforeTime starting at
                    // 0 makes the first tick recheck as well.
                    final long differencesTime = currentTime / ONE_MINUTE
                            - mBeforeTime / ONE_MINUTE;
                    if (differencesTime != 0) {
                        updateTimeZone();
                    }
                }
                onTimeChanged(currentTime);
            }

            mBeforeTime = currentTime;

            // 次の秒の境目で再実行
            getHandler().postDelayed(this, 1000 - currentTime % 1000);
        }

    };

    /**
     * 時間を取得する。
     *
     * @return 現在時刻
     */
    public Calendar getCalendar() {
        // Returns the live calendar, not a copy, and the ticker overwrites it every second while
        // updates are enabled.
        return mTime;
    }

    /**
     * 時を設定する。
     *
     * @param hour 時
     */
    public void setHour(final int hour) {
        // Changes only the hour field in the current zone and redraws; the next tick replaces it
        // unless updates are disabled.
        mTime.set(Calendar.HOUR_OF_DAY, hour);
        onTimeChanged(mTime.getTimeInMillis());
    }

    /**
     * 時を取得する。
     *
     * @return hour 時
     */
    public int getHour() {
        return mTime.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * 分を設定する。
     *
     * @param minute 分
     */
    public void setMinute(final int minute) {
        mTime.set(Calendar.MINUTE, minute);
        onTimeChanged(mTime.getTimeInMillis());
    }

    /**
     * 分を取得する。
     *
     * @return minute 分
     */
    public int getMinute() {
        return mTime.get(Calendar.MINUTE);
    }

    /**
     * 時間が変わった時の処理
     *
     * @param timeMillis 時間
     */
    private void onTimeChanged(final long timeMillis) {
        // FORMAT_HOUR has no leading zero while minutes and seconds use two digits, and seconds
        // carry their own colon: 9:05:07 shows "9", "05" and ":07" beside the separator.
        mTime.setTimeInMillis(timeMillis);
        // 時間の取得
        mHourView.setText(DateFormat.format(FORMAT_HOUR, mTime));
        // 分の取得
        mMinuteView.setText(DateFormat.format(FORMAT_MINUTE, mTime));
        // 秒の取得
        mSecondView.setText(DateFormat.format(FORMAT_SECOND, mTime));
    }
}
