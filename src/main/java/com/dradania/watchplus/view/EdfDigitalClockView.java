/*
 * Shows a world-time clock as four text views laid out in a row: hour, a colon separator,
 * two-digit minute, and smaller seconds. While attached to a window, a ticker reads the corrected
 * time from TimeCorrectInfo about once a second and redraws the digits. When the minute changes
 * and a DSTCityInfo is set, the ticker also checks whether summer time has switched on or off. The
 * summer-time flag drives both the time zone applied to the shared calendar and the visibility of
 * the optional DST image and UTC offset views that callers hand in through setters.
 */
package com.dradania.watchplus.view;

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

public class EdfDigitalClockView extends ClippedLinearLayout {
	private static final long ONE_MINUTE = 60000;

	private final TextView mHourView;
	private final TextView mSeparatorView;
	private final TextView mMinuteView;
	private final TextView mSecondView;
	/**
	 * Calendar reused by every redraw; setTimeZone replaces its time zone and onTimeChanged
	 * replaces its instant.
	 */
	private final Calendar mTime = TimeCorrectInfo.getCommonCalendar();

	private DSTCityInfo mDSTCityInfo = null;
	private GshockplusUtil.DeviceType mDeviceType = null;
	/**
	 * Time of the previous tick in ms, compared by whole minutes to decide when to recheck summer
	 * time; because it starts at 0, the first tick always rechecks unless the clock reads under
	 * one minute past the epoch.
	 */
	private long mBeforeTime = 0;
	/**
	 * Whether summer time is currently applied; setTimeZone reads it, so it must be set before the
	 * zone is recomputed, which is why setSummerTime always runs first.
	 */
	private boolean mIsEnabledSummerTime = false;
	private View mDstImage = null;
	private TextView mUtcView = null;
	private TextView mUtcValueView = null;
	/**
	 * Master switch for the DST image and UTC offset views; the DST image also needs summer time
	 * on, and the UTC views stay hidden for city number 65534.
	 */
	private boolean mIsDetailsVisible = true;

	private static final CharSequence FORMAT_HOUR = "H";
	private static final CharSequence FORMAT_MINUTE = "mm";
	private static final CharSequence FORMAT_SECOND = ":ss";

	/**
	 * Keeps a second ticker from starting if onAttachedToWindow runs again without a detach in
	 * between.
	 */
	private boolean mAttached = false;

	public EdfDigitalClockView(Context context) {
		this(context, null);

	}

	public EdfDigitalClockView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EdfDigitalClockView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// Index 0 is the hour/minute text size, 1 the include-font-padding flag and 2 the seconds
		// text size; each falls back to a dimension resource, or to true, when unset.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.EdfDigitalClockView, defStyleAttr, 0);

		setOrientation(HORIZONTAL);

		setGravity(Gravity.CENTER);

		// Baseline alignment is off, so the smaller seconds text is placed by gravity and padding
		// rather than on the hour digits' baseline.
		setBaselineAligned(false);

		// Each child is built from the same attributes and default style as this layout, so
		// styling set on the clock reaches all four pieces; the calls below then override their
		// text size.
		mHourView = new TextView(context, attrs, defStyleAttr);
		mSeparatorView = new TextView(context, attrs, defStyleAttr);
		mMinuteView = new TextView(context, attrs, defStyleAttr);
		mSecondView = new TextView(context, attrs, defStyleAttr);

		Resources r = context.getResources();

		float hourMinuteTextSize = a.getDimension(0, r.getDimension(R.dimen.edf_worldtime_hour_minute_text_size));
		mHourView.setTextSize(TypedValue.COMPLEX_UNIT_PX, hourMinuteTextSize);
		mSeparatorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, hourMinuteTextSize);
		mMinuteView.setTextSize(TypedValue.COMPLEX_UNIT_PX, hourMinuteTextSize);
		mSeparatorView.setText(":");
		// Only the colon gets bottom padding, which adjusts its vertical position against the
		// digits.
		mSeparatorView.setPadding(
				0,
				0,
				0,
				r.getDimensionPixelSize(R.dimen.edf_worldtime_hour_minute_separator_padding_bottom));

		mSecondView.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				a.getDimension(2, r.getDimension(R.dimen.edf_worldtime_second_text_size)));
		mSecondView.setPadding(
				r.getDimensionPixelSize(R.dimen.edf_worldtime_second_padding_left),
				0,
				0,
				r.getDimensionPixelSize(R.dimen.edf_worldtime_second_padding_bottom));

		boolean includePad = a.getBoolean(1, true);
		mHourView.setIncludeFontPadding(includePad);
		mSeparatorView.setIncludeFontPadding(includePad);
		mMinuteView.setIncludeFontPadding(includePad);
		mSecondView.setIncludeFontPadding(includePad);

		addView(mHourView);
		addView(mSeparatorView);
		addView(mMinuteView);
		addView(mSecondView);

		// Recycled only after every attribute has been read.
		a.recycle();
	}

	@Override
	public void setVisibility(int visibility) {
		// Children get the same visibility, which also overrides a GONE set on the seconds by
		// setSecondTimeVisible.
		super.setVisibility(visibility);
		mHourView.setVisibility(visibility);
		mSeparatorView.setVisibility(visibility);
		mMinuteView.setVisibility(visibility);
		mSecondView.setVisibility(visibility);
	}

	/**
	 * サマータイム表示対応したcityInfoを設定する
	 *
	 * @param cityInfo
	 */
	public void setDSTCityInfo(DSTCityInfo cityInfo, GshockplusUtil.DeviceType deviceType) {
		this.mDSTCityInfo = cityInfo;
		this.mDeviceType = deviceType;

		if (mDSTCityInfo != null) {
			// Summer time is evaluated at this one instant, which is then reused for the first
			// redraw so the zone and the digits agree.
			long now = TimeCorrectInfo.getInstance().currentTimeMillis();
			boolean isSummerTime = mDSTCityInfo.isSummerTime(now, mDeviceType);

			// サマータイムを設定
			setSummerTime(isSummerTime);

			CityInfo info = mDSTCityInfo.getCityInfo();

			int cityNo = mDSTCityInfo.getCityInfo().getCityNo();

			// タイムゾーン、時間を設定
			setTimeZone(info.getTimeZoneString(mDeviceType), info.getDstDiff(mDeviceType));
			// Redraws immediately instead of waiting up to a second for the next tick.
			onTimeChanged(now);

			int visibility = mIsDetailsVisible ? View.VISIBLE : View.INVISIBLE;
			// UTC都市の場合はUTC Offsetを表示しない
			if (cityNo == 65534) {
				visibility = View.INVISIBLE;
			}

			if (mUtcView != null) {
				mUtcView.setVisibility(visibility);
			}

			if (mUtcValueView != null) {
				mUtcValueView.setVisibility(visibility);
			}
		}
	}

	/**
	 * サマータイム時に点灯する時計上の画像を設定する。
	 *
	 * @param view
	 */
	public void setDstImage(View view) {
		this.mDstImage = view;
	}

	/**
	 * UTC Offset表示用のViewを設定する。
	 *
	 * @param utc
	 * @param utc_value
	 */
	public void setUtcView(TextView utc, TextView utc_value) {
		this.mUtcView = utc;
		this.mUtcValueView = utc_value;
	}

	/**
	 * サマータイムやUTC Offset等の各種リソースを画面に表示するかを設定する。
	 *
	 * @param visible
	 */
	public void setDetailsVisible(boolean visible) {
		mIsDetailsVisible = visible;
		updateDetailsVisibility();
	}

	public void setSecondTimeVisible(boolean visible) {
		// GONE removes the seconds from layout, so the centred row closes up around hour and
		// minute.
		mSecondView.setVisibility(visible ? VISIBLE : GONE);
	}

	/**
	 * Called by the ticker on each new minute; it does nothing without a city and only recomputes
	 * the zone when the summer-time result differs from the stored flag, for example the first
	 * minute after a DST transition.
	 */
	public synchronized void updateTimeZone() {
		// DSTCityInfoをきちんと設定している場合だけ更新する
		if (mDSTCityInfo != null) {
			long now = TimeCorrectInfo.getInstance().currentTimeMillis();
			boolean isSummerTime = mDSTCityInfo.isSummerTime(now, mDeviceType);
			// サマータイムの状態に変化があった場合だけ更新する
			if (mIsEnabledSummerTime != isSummerTime) {
				setSummerTime(isSummerTime);

				CityInfo cityInfo = mDSTCityInfo.getCityInfo();
				setTimeZone(cityInfo.getTimeZoneString(mDeviceType), cityInfo.getDstDiff(mDeviceType));

				onTimeChanged(now);
			}
		}
	}

	/**
	 * Runs on every summer-time change and on setDetailsVisible; it uses INVISIBLE rather than
	 * GONE, so hidden detail views keep their space.
	 */
	private synchronized void updateDetailsVisibility() {
		if (mDstImage != null) {
			mDstImage.setVisibility(mIsDetailsVisible && mIsEnabledSummerTime ? VISIBLE : INVISIBLE);
		}

		boolean utcVisible = mIsDetailsVisible
				&& !(mDSTCityInfo != null && mDSTCityInfo.getCityInfo().getCityNo() == 65534);

		if (mUtcView != null) {
			mUtcView.setVisibility(utcVisible ? VISIBLE : INVISIBLE);
		}

		if (mUtcValueView != null) {
			mUtcValueView.setVisibility(utcVisible ? VISIBLE : INVISIBLE);
		}
	}

	/**
	 * With summer time on, GshockplusUtil turns the standard zone string into a number, dstDiff is
	 * added and the sum is turned back into a string; otherwise the standard string is used as is,
	 * both for mTime and for the UTC label.
	 */
	private void setTimeZone(String defaultTimeZone, int dstDiff) {
		String timeZone = defaultTimeZone;

		if (mIsEnabledSummerTime) {
			int tzGMT = GshockplusUtil.getTimeZone(timeZone);
			tzGMT += dstDiff;
			timeZone = GshockplusUtil.getTimeZone(tzGMT);
		}
		mTime.setTimeZone(TimeCorrectInfo.getCommonTimeZoneGMT(timeZone));

		if (mUtcValueView != null) {
			mUtcValueView.setText(timeZone);
		}
	}

	private void setSummerTime(boolean isEnabled) {
		mIsEnabledSummerTime = isEnabled;
		updateDetailsVisibility();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!mAttached) {
			mAttached = true;
			// Runs the first tick synchronously, which draws the time and schedules the next tick.
			mTicker.run();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mAttached) {
			// Drops any pending tick so the runnable stops rescheduling itself once the view
			// leaves the window.
			getHandler().removeCallbacks(mTicker);
			mAttached = false;
		}
	}

	private final Runnable mTicker = new Runnable() {
		public void run() {
			long now = TimeCorrectInfo.getInstance().currentTimeMillis();
			if (mDSTCityInfo != null) {
				// Integer division compares minute numbers: 119,999 ms and 120,000 ms fall in
				// minutes 1 and 2, so summer time is rechecked about once a minute rather than
				// every second.
				if (now / ONE_MINUTE - mBeforeTime / ONE_MINUTE != 0) {
					updateTimeZone();
				}
			}

			onTimeChanged(now);

			mBeforeTime = now;

			// Aligns the next tick to the next whole second of the corrected clock: at now = 5,250
			// ms the delay is 750 ms, and exactly on a second it is a full 1000 ms.
			long delay = 1000 - (now % 1000);
			getHandler().postDelayed(mTicker, delay);
		}
	};

	/**
	 * The hour uses H (24-hour, no leading zero), the minute always has two digits and the seconds
	 * carry their own leading colon, so 9:05:07 shows as 9, 05 and :07.
	 */
	private void onTimeChanged(long time) {
		mTime.setTimeInMillis(time);
		mHourView.setText(DateFormat.format(FORMAT_HOUR, mTime));
		mMinuteView.setText(DateFormat.format(FORMAT_MINUTE, mTime));
		mSecondView.setText(DateFormat.format(FORMAT_SECOND, mTime));
	}
}
