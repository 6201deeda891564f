package com.dradania.gshockplus.gts;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import com.dradania.gshockplus.util.Log;

import java.text.SimpleDateFormat;
import java.time.DateTimeException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app-wide clock.
 * <p>
 * The rule: while global time sync is on and an accurate time has been taken, "now" is that
 * accurate time plus the time elapsed since it was taken (measured on the monotonic
 * {@link SystemClock#elapsedRealtime()} clock, so a later change of the phone's clock does not
 * move it). Otherwise "now" is the phone's own clock. The accurate time comes from the network
 * time the system keeps ({@link SystemClock#currentNetworkTimeClock()}), or is given directly.
 * </p>
 * <p>
 * The static getCommon* helpers build every Calendar, Date and TimeZone the app uses the same
 * way: a Gregorian calendar with US locale rules, whatever the phone's locale (a Thai or Japanese
 * locale would otherwise give a Buddhist or Japanese calendar from Calendar.getInstance()).
 * </p>
 */
public final class TimeCorrectInfo {

	/** "GMT+09:00", "GMT-3:30", "GMT+0930", "+09:00", "GMT" and the like. */
	private static final Pattern GMT_PATTERN =
			Pattern.compile("^(?:GMT|UTC)?\\s*(?:([+-])(\\d{1,2}):?(\\d{2})?)?$");

	private static final TimeCorrectInfo INSTANCE = new TimeCorrectInfo();

	/** Whether the correction applies. */
	private boolean mEnabled = false;
	/** The accurate time (ms since the epoch) last taken; valid when mHasAccurateTime. */
	private long mAccurateTimeMillis = 0L;
	/** elapsedRealtime() at the moment mAccurateTimeMillis was taken. */
	private long mAccurateTimeElapsed = 0L;
	/** The phone's clock at the moment mAccurateTimeMillis was taken. */
	private long mAccurateTimeDeviceMillis = 0L;
	/** Whether an accurate time has been taken. */
	private boolean mHasAccurateTime = false;

	private TimeCorrectInfo() {
	}

	/**
	 * @return the one app-wide instance
	 */
	public static TimeCorrectInfo getInstance() {
		return INSTANCE;
	}

	/**
	 * Switches the correction on or off. Off, the app clock is the phone's clock.
	 * @param aEnabled true to correct by the accurate time
	 */
	public synchronized void setGlobalTimeSyncEnabled(boolean aEnabled) {
		Log.d(Log.Tag.GTS, "TimeCorrectInfo setGlobalTimeSyncEnabled " + aEnabled);
		mEnabled = aEnabled;
	}

	/**
	 * @return whether the correction is switched on
	 */
	public synchronized boolean isGlobalTimeSyncEnabled() {
		return mEnabled;
	}

	/**
	 * Takes an accurate time known to be right now.
	 * @param aAccurateTimeMillis the accurate current time (ms since the epoch)
	 */
	public synchronized void setAccurateTime(long aAccurateTimeMillis) {
		mAccurateTimeMillis = aAccurateTimeMillis;
		mAccurateTimeElapsed = SystemClock.elapsedRealtime();
		mAccurateTimeDeviceMillis = System.currentTimeMillis();
		mHasAccurateTime = true;
		Log.d(Log.Tag.GTS, "TimeCorrectInfo setAccurateTime " + aAccurateTimeMillis
				+ " offset=" + (aAccurateTimeMillis - mAccurateTimeDeviceMillis));
	}

	/**
	 * Takes the network time the system keeps as the accurate time.
	 * @return false when the system has no network time, or the phone cannot give it (before
	 *         Android 13); nothing changes then
	 */
	public boolean updateAccurateTimeFromNetwork() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
			return false;
		}
		final long networkTime;
		try {
			networkTime = SystemClock.currentNetworkTimeClock().millis();
		} catch (DateTimeException | UnsupportedOperationException e) {
			Log.d(Log.Tag.GTS, "TimeCorrectInfo no network time: " + e.getMessage());
			return false;
		}
		setAccurateTime(networkTime);
		return true;
	}

	/**
	 * Forgets the accurate time, so the app clock is the phone's clock until a new one is taken.
	 */
	public synchronized void clearAccurateTime() {
		mHasAccurateTime = false;
	}

	/**
	 * @return the corrected current time (ms since the epoch)
	 */
	public synchronized long currentTimeMillis() {
		if (mEnabled && mHasAccurateTime) {
			return mAccurateTimeMillis + (SystemClock.elapsedRealtime() - mAccurateTimeElapsed);
		}
		return System.currentTimeMillis();
	}

	/**
	 * @return the corrected current time as a Date
	 */
	public Date currentDate() {
		return getCommonDate(currentTimeMillis());
	}

	/**
	 * @return a calendar in the default time zone at the corrected current time
	 */
	public Calendar currentCalendar() {
		return getCommonCalendar(getDefaultTimeZone(), currentTimeMillis());
	}

	/**
	 * @return a UTC calendar at the corrected current time
	 */
	public Calendar currentCalendarUTC() {
		return getCommonCalendar(getCommonTimeZoneUTC(), currentTimeMillis());
	}

	/**
	 * @return the time zone the app uses as local: the phone's current one
	 */
	public TimeZone getDefaultTimeZone() {
		return getDeviceTimeZone();
	}

	/**
	 * Text for the time sync log screen.
	 * @param aContext コンテキスト
	 * @return several lines describing the clock's state
	 */
	public synchronized String getDumpText(Context aContext) {
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z", Locale.US);
		format.setTimeZone(getDefaultTimeZone());
		final long device = getDeviceCurrentTimeMillis();
		final long corrected = currentTimeMillis();
		final StringBuilder text = new StringBuilder(256);
		text.append("--- Time Correct Info ---\n");
		text.append("Enabled=").append(mEnabled).append("\n");
		text.append("HasAccurateTime=").append(mHasAccurateTime).append("\n");
		if (mHasAccurateTime) {
			text.append("AccurateTime=").append(format.format(new Date(mAccurateTimeMillis)))
					.append("(").append(mAccurateTimeMillis).append(")\n");
			text.append("DeviceTimeAtAccurateTime=")
					.append(format.format(new Date(mAccurateTimeDeviceMillis)))
					.append("(").append(mAccurateTimeDeviceMillis).append(")\n");
			text.append("ElapsedSinceAccurateTime=")
					.append(SystemClock.elapsedRealtime() - mAccurateTimeElapsed).append("ms\n");
		}
		text.append("DeviceTime=").append(format.format(new Date(device)))
				.append("(").append(device).append(")\n");
		text.append("CorrectedTime=").append(format.format(new Date(corrected)))
				.append("(").append(corrected).append(")\n");
		text.append("Offset=").append(corrected - device).append("ms\n");
		text.append("TimeZone=").append(getDefaultTimeZone().getID()).append("\n");
		return text.toString();
	}

	// ---- common helpers ----

	/**
	 * @return a calendar in the default time zone at the corrected current time
	 */
	public static Calendar getCommonCalendar() {
		return getCommonCalendar(getInstance().getDefaultTimeZone());
	}

	/**
	 * @param aTimeZone time zone of the calendar
	 * @return a calendar in aTimeZone at the corrected current time
	 */
	public static Calendar getCommonCalendar(TimeZone aTimeZone) {
		return getCommonCalendar(aTimeZone, getInstance().currentTimeMillis());
	}

	/**
	 * @param aTimeZone time zone of the calendar
	 * @param aTimeMillis time of the calendar (ms since the epoch)
	 * @return a Gregorian calendar with US locale rules in aTimeZone at aTimeMillis
	 */
	public static Calendar getCommonCalendar(TimeZone aTimeZone, long aTimeMillis) {
		final Calendar calendar = new GregorianCalendar(aTimeZone, Locale.US);
		calendar.setTimeInMillis(aTimeMillis);
		return calendar;
	}

	/**
	 * @return a UTC calendar at the corrected current time
	 */
	public static Calendar getCommonCalendarUTC() {
		return getCommonCalendar(getCommonTimeZoneUTC());
	}

	/**
	 * @param aTimeMillis time (ms since the epoch)
	 * @return the Date of aTimeMillis
	 */
	public static Date getCommonDate(long aTimeMillis) {
		return new Date(aTimeMillis);
	}

	/**
	 * Makes a fixed-offset time zone from a GMT offset text such as "GMT+09:00", "GMT-3:30",
	 * "GMT+0530" or "GMT". Text that is not such an offset gives GMT.
	 * @param aGmtString the GMT offset text
	 * @return the time zone, with the id in the normal form "GMT+hh:mm"
	 */
	public static TimeZone getCommonTimeZoneGMT(String aGmtString) {
		final Matcher matcher = GMT_PATTERN.matcher(aGmtString == null ? "" : aGmtString.trim());
		if (!matcher.matches() || matcher.group(1) == null) {
			return TimeZone.getTimeZone("GMT");
		}
		final String minutes = matcher.group(3) == null ? "00" : matcher.group(3);
		final String id = String.format(Locale.US, "GMT%s%02d:%s", matcher.group(1),
				Integer.parseInt(matcher.group(2)), minutes);
		return TimeZone.getTimeZone(id);
	}

	/**
	 * @return the UTC time zone
	 */
	public static TimeZone getCommonTimeZoneUTC() {
		return TimeZone.getTimeZone("UTC");
	}

	/**
	 * @return the phone's own clock (ms since the epoch), never corrected
	 */
	public static long getDeviceCurrentTimeMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * @return the phone's current time zone
	 */
	public static TimeZone getDeviceTimeZone() {
		return TimeZone.getDefault();
	}
}
