/*
 * Decides whether summer time applies at an instant for a numbered rule, and finds rule numbers
 * and transition instants from those decisions. Rules come from 12-byte rows parsed from a
 * comma-separated file, with a downloaded copy tried before the bundled asset; rule numbers 41 to
 * 45 and -1 are computed in code rather than read from rows. The table check rebuilds each row's
 * start and end as calendars in the instant's own year. getDstRule and the rule-guessing methods
 * locate real change instants with a weekly scan followed by minute-level bisection over an
 * IDstCheckable predicate. checkDstRuleFile validates a file's rows and column sums, and
 * checkDstRamadanPeriod checks that a given period lies inside one rule's summer span.
 */
package com.dradania.gshockplus.application;

import android.text.format.DateFormat;

import com.dradania.gshockplus.airdata.AirDataConfig.CheckFileResult;
import com.dradania.gshockplus.airdata.AirDataConfig.DstFile;
import com.dradania.gshockplus.ble.common.BleUtil;
import com.dradania.gshockplus.gts.TimeCorrectInfo;
import com.dradania.gshockplus.util.FileReader;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.GshockplusUtil.DeviceType;
import com.dradania.gshockplus.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Holds the parsed rule rows for one application; instances come only from the static loaders
 * because the constructor is private.
 */
public final class DstRules {
    static final boolean ENABLE_LOG = false;
    private final GshockplusApplicationBase mApplication;

    /**
     * One byte array per accepted file row, in file order, each DST_RULE_VALUE_LENGTH long and
     * laid out by the INDEX_ constants; lookups take the first row whose number matches.
     */
    private final List<byte[]> mData;
    /**
     * Rule number meaning summer time is always on: the dispatching isSummerTime returns true for
     * it before any other check.
     */
    public static final int DST_RULE_DST_ON = -1;

    /**
     * Byte positions inside a row; month, day, hour and minute fields are read as BCD, the week
     * fields as two nibbles, the number as unsigned and the flag as bits.
     */
    private static final int INDEX_NO = 0;
    private static final int INDEX_START_MONTH = 1;
    private static final int INDEX_START_DAY = 2;
    private static final int INDEX_START_WEEK = 3;
    private static final int INDEX_START_HOUR = 4;
    private static final int INDEX_START_MINUTE = 5;

    private static final int INDEX_END_MONTH = 6;
    private static final int INDEX_END_DAY = 7;
    private static final int INDEX_END_WEEK = 8;
    private static final int INDEX_END_HOUR = 9;
    private static final int INDEX_END_MINUTE = 10;
    private static final int INDEX_FLAG = 11;
    private static final int DST_RULE_VALUE_LENGTH = 12;
    /**
     * Flag bit set when the summer span runs across the new year, so the time between end and
     * start is treated as the non-summer part.
     */
    private static final int FLAG_OVER_YEAR_MASK = 0x02;
    /**
     * Flag bit set when the row's times are read in UTC rather than the city's zone; such rows
     * also skip the end shift by the DST difference.
     */
    private static final int FLAG_USE_UTC_MASK = 0x01;
    /**
     * Turns the signed number byte into 0..255, so a number byte of 0x80 or more still compares
     * equal to the int rule number.
     */
    private static final int NO_MASK = 0xFF;

    /**
     * Pattern used only by the debug log lines in checkDstRamadanPeriod.
     */
    private static final CharSequence FORMAT = "yyyy年MM月dd日 E曜日 HH:mm z";
    private static final int BCD_BIT_MASK = 0x0f;
    private static final int BCD_BIT_SHIFT = 4;
    private static final int DST_RULE_NO_USE = 0;
    /**
     * High week nibble meaning the last such weekday of the month; it becomes -1 for
     * DAY_OF_WEEK_IN_MONTH.
     */
    private static final int LAST_WEEK_VALUE = 0x0e;
    /**
     * Any byte with this value marks the whole row as undefined in isUndefine.
     */
    private static final byte UNDEFINE_DATA = (byte) 0xFF;
    /**
     * Day byte saying the day comes from the week byte instead of a day of month.
     */
    private static final byte UNUSE_DAY_DATA = (byte) 0xFE;

    /**
     * Subtracted from the computed end, and from rule 41's start, in the rules built in code.
     */
    private static final long DST_OFFSET_ONE_HOUR = 60L * 60 * 1000;

    /**
     * Highest rule number probed by the guessing loops, which run from 0 through this value
     * inclusive, so 46 numbers are tried.
     */
    private static final int DST_DEFINE_SIZE = 45;
    /**
     * Zone used for rows carrying the UTC flag.
     */
    private static final TimeZone TIME_ZONE_UTC = TimeCorrectInfo.getCommonTimeZoneUTC();

    private DstRules(GshockplusApplicationBase anApplication,
            List<byte[]> idDstRuleDataList) {
        mApplication = anApplication;
        mData = idDstRuleDataList;
    }

    /**
     * @param aCityInfo CityInfo
     * @param aDeviceType DeviceType
     * @return true:夏時間
     * @deprecated 判定する時刻を渡す
     * @see #isSummerTime(CityInfo, DeviceType, long)
     */
    @Deprecated
    public boolean isSummerTime(CityInfo aCityInfo, DeviceType aDeviceType) {
        // Takes the instant from TimeCorrectInfo's current time and keeps the Ramadan exclusion
        // on.
        return isSummerTime(aCityInfo, aDeviceType,
                TimeCorrectInfo.getInstance().currentTimeMillis());
    }

    /**
     * 夏時間判定
     * 
     * @param aCityInfo CityInfo
     * @param aDeviceType DeviceType
     * @param aDstTime 判定する時刻
     * @return true:夏時間中
     */
    public boolean isSummerTime(CityInfo aCityInfo, DeviceType aDeviceType, long aDstTime) {
        // Public checks always apply the Ramadan exclusion; only the private overload can turn it
        // off.
        return isSummerTime(aCityInfo, aDeviceType, aDstTime, true);
    }

    private boolean isSummerTime(CityInfo aCityInfo, DeviceType aDeviceType, long aDstTime,
            boolean isCheckRamadan) {
        // Resolves the rule number, the zone TimeCorrectInfo builds from the city's zone string,
        // and the DST difference in minutes, all for the given device type.
        return isSummerTime(aCityInfo.getDstRule(aDeviceType),
                TimeCorrectInfo.getCommonTimeZoneGMT(aCityInfo.getTimeZoneString(aDeviceType)),
                aCityInfo.getDstDiff(aDeviceType), aDstTime, isCheckRamadan);
    }

    private boolean isSummerTime(int aDstRule, TimeZone aTimeZone, int aDstDiff, long aDstTime,
            boolean isCheckRamadan) {
        // A rule of -1 wins before the built-in and table cases, so no row or Ramadan check
        // applies to it.
        if (aDstRule == DST_RULE_DST_ON)
            return true;

        // Rules 41 to 45 are computed from calendar logic and never consult the table or the
        // Ramadan exclusion, even if a row with the same number exists.
        switch (aDstRule) {
            case 41:
                return isSummerTimeOnDstRule41(aTimeZone, aDstTime);
            case 42:
                return isSummerTimeOnDstRule42(aTimeZone, aDstTime);
            case 43:
                return isSummerTimeOnDstRule43(aTimeZone, aDstTime);
            case 44:
                return isSummerTimeOnDstRule44(aTimeZone, aDstTime);
            case 45:
                return isSummerTimeOnDstRule45(aTimeZone, aDstTime);
        }

        // Linear search: only the first row with the number counts, and a number absent from the
        // table means no summer time.
        final int size = getSize();
        for (int i = 0; i < size; i++) {
            if (getNo(i) == aDstRule) {
                // An undefined row returns false at once, without falling through to a later row
                // of the same number.
                if (isUndefine(i)) {
                    return false;
                }
                // Inside a Ramadan period for this rule, summer time reads as off even when the
                // row's span covers the instant.
                if (isCheckRamadan) {
                    if (mApplication.getDstRamadan().isRamadan(aDstRule, aTimeZone, aDstTime, aDstDiff)) {
                        return false;
                    }
                }
                return isSummerTime(aTimeZone, aDstTime, aDstDiff, getData(i));
            }
        }
        return false;
    }

    /**
     * Says whether a rule can ever be in summer time: true for the built-in rules, otherwise
     * whether its first table row exists and is defined.
     */
    private boolean hasSummerTime(int aDstRule) {
        switch (aDstRule) {
            case 41:
                return true;
            case 42:
                return true;
            case 43:
                return true;
            case 44:
                return true;
            case 45:
                return true;
        }

        final int size = getSize();
        for (int i = 0; i < size; i++) {
            if (getNo(i) == aDstRule) {
                return !isUndefine(i);
            }
        }
        return false;
    }

    /**
     * True when the first row for the rule has identical start and end fields, the case the table
     * check treats as permanent summer time; built-in numbers without a row give false.
     */
    private boolean isAlwaysSummerTime(int aDstRule) {
        final int size = getSize();
        byte[] data = null;
        for (int i = 0; i < size; i++) {
            if (getNo(i) == aDstRule) {
                if (isUndefine(i)) {
                    return false;
                }
                data = getData(i);
                break;
            }
        }
        if (data == null) {
            return false;
        }
        // Compares raw bytes field by field, so the flag byte plays no part; e.g. start and end
        // both 3, 0xFE, 0xE0, 2, 0 match.
        return data[INDEX_START_MONTH] == data[INDEX_END_MONTH]
                & data[INDEX_START_DAY] == data[INDEX_END_DAY]
                & data[INDEX_START_WEEK] == data[INDEX_END_WEEK]
                & data[INDEX_START_HOUR] == data[INDEX_END_HOUR]
                & data[INDEX_START_MINUTE] == data[INDEX_END_MINUTE];
    }

    /**
     * @param aCityInfo CityInfo
     * @param aDeviceType DeviceType
     * @return DSTに変更する時間とDST終了する時間
     */
    public long[] getDstRule(final CityInfo aCityInfo, final DeviceType aDeviceType) {
        // Returns null for a missing city, a rule that never has summer time, or a failed search;
        // {0,0} for an always-on rule; otherwise the current or next start and the end after it,
        // in epoch milliseconds.
        if (aCityInfo == null) {
            return null;
        }

        final int ruleNo = aCityInfo.getDstRule(aDeviceType);
        if (!hasSummerTime(ruleNo)) {
            return null;
        }
        // Checked before the search, since an always-on rule has no transition for the search to
        // find.
        if (isAlwaysSummerTime(ruleNo)) {
            return new long[] {
                    0,
                    0
            };
        }
        // Probes skip the Ramadan exclusion so a Ramadan break inside the span is not found as a
        // transition.
        IDstCheckable checker = new IDstCheckable() {
            @Override
            public boolean isSummerTime(long aDstCheckTime) {
                return DstRules.this.isSummerTime(aCityInfo, aDeviceType, aDstCheckTime, false);
            }
        };
        long sourceDstTime = TimeCorrectInfo.getInstance().currentTimeMillis();
        // Only rule 22 may move the search origin; every other rule keeps the current time.
        sourceDstTime = updateDstRuleStartTime(sourceDstTime, aCityInfo, aDeviceType);

        long start;
        long end;
        // While in summer time the backward search finds when the current span began; otherwise
        // the forward search finds the next start.
        if (isSummerTime(aCityInfo, aDeviceType, sourceDstTime, false)) {
            // DST中の場合
            start = getChangeDstTime(checker, sourceDstTime, true);
        } else {
            // DST中でない場合
            start = getChangeDstTime(checker, sourceDstTime, false);
        }
        // Searching forward from the start, whose status is summer, stops at the next change back
        // to standard time.
        end = getChangeDstTime(checker, start, false);
        // A search that found nothing within its weekly limit gives 0 or -1, and both are folded
        // into null here.
        if (start <= 0 || end <= 0) {
            return null;
        } else {
            return new long[] { start, end };
        }
    }

    private long updateDstRuleStartTime(long aStartSourceDstTime, CityInfo aCityInfo,
            DeviceType aDeviceType) {
        // For rule 22 only: if the city-local time lies strictly inside the fixed window built
        // below, the search origin jumps to the fixed later instant so the transition search
        // begins past that window.
        if (aCityInfo.getDstRule(aDeviceType) == 22) {
            // DST番号22は2014/9/25〜2015/12/31の間なら2016/1/1から検索する
            TimeZone timeZone = TimeCorrectInfo.getCommonTimeZoneGMT(aCityInfo
                    .getTimeZoneString(aDeviceType));
            Calendar date = createCalendar(timeZone, aStartSourceDstTime);
            // Hour-precision copies; HOUR_OF_DAY 24 on a lenient calendar rolls to 00:00 of the
            // next day, so each bound is the end of its day.
            Calendar start = createHourCalendar(timeZone, aStartSourceDstTime);
            Calendar end = createHourCalendar(timeZone, aStartSourceDstTime);
            start.set(Calendar.YEAR, 2014);
            start.set(Calendar.MONTH, Calendar.SEPTEMBER);
            start.set(Calendar.DAY_OF_MONTH, 25);
            start.set(Calendar.HOUR_OF_DAY, 24);

            end.set(Calendar.YEAR, 2015);
            end.set(Calendar.MONTH, Calendar.DECEMBER);
            end.set(Calendar.DAY_OF_MONTH, 31);
            end.set(Calendar.HOUR_OF_DAY, 24);
            if (isSummerTime(date, start, end)) {
                date.set(Calendar.YEAR, 2016);
                date.set(Calendar.MONTH, Calendar.JANUARY);
                date.set(Calendar.DAY_OF_MONTH, 1);
                date.set(Calendar.HOUR_OF_DAY, 1);
                // Year, month, day and hour are replaced, while minute and second carry over from
                // the current time.
                aStartSourceDstTime = date.getTimeInMillis();
            }
        }
        return aStartSourceDstTime;
    }

    /**
     * Predicate over an instant that lets the transition search run over either table rules or the
     * platform TimeZone.
     */
    private interface IDstCheckable {
        boolean isSummerTime(long aDstCheckTime);
    }

    /**
     * Guesses a rule number by matching a platform TimeZone's next two transitions against every
     * rule; 0 means no match, including a zone without DST savings.
     */
    public int getDstRuleFromTimeZone(final TimeZone aTimeZone) {
        // DST savings in minutes, e.g. 3600000 ms gives 60; the value also serves as the DST
        // difference for the table probes.
        int dstDiff = (int) TimeUnit.MILLISECONDS.toMinutes(aTimeZone.getDSTSavings());
        if (dstDiff == DST_RULE_NO_USE) {
            return DST_RULE_NO_USE;
        }
        IDstCheckable checker = new IDstCheckable() {
            @Override
            public boolean isSummerTime(long aDstCheckTime) {
                return DstRules.isSummerTime(aTimeZone, aDstCheckTime);
            }
        };

        long dstTime = TimeCorrectInfo.getInstance().currentTimeMillis();
        // Forward search from now: -1 means standard time with no change within the weekly limit,
        // 0 means summer time with no change, taken as permanent summer time.
        long start = getChangeDstTime(checker, dstTime, false);
        if (start < 0) {
            return DST_RULE_NO_USE;
        } else if (start == 0) {
            int len = DstRules.DST_DEFINE_SIZE;
            // Returns the lowest rule number whose row has equal start and end; built-in numbers
            // match only through such a row.
            for (int i = 0; i <= len; i++) {
                if (isAlwaysSummerTime(i)) {
                    return i;
                }
            }
            return DST_RULE_NO_USE;
        }
        long end = getChangeDstTime(checker, start, false);
        if (end <= 0) {
            return DST_RULE_NO_USE;
        }
        // Rules must agree with the zone just outside the span and disagree just inside it,
        // because start and end are the zone's next two transitions in whichever direction comes
        // first.
        boolean isCurrentSummerTime = isSummerTime(aTimeZone, dstTime);
        int result = DST_RULE_NO_USE;
        List<Integer> dstRules = new ArrayList<Integer>();
        int len = DstRules.DST_DEFINE_SIZE;
        for (int i = 0; i <= len; i++) {
            if (hasSummerTime(i)) {
                // Probes sit one minute on each side of both transitions, with the Ramadan
                // exclusion on.
                boolean isSummerTimeBefore = isSummerTime(i, aTimeZone, dstDiff, start
                        - 60000L, true);
                boolean isSummerTimeInside = isSummerTime(i, aTimeZone, dstDiff, start
                        + 60000L, true);
                boolean isSummerTimeAfter1 = isSummerTime(i, aTimeZone, dstDiff, end
                        - 60000L, true);
                boolean isSummerTimeAfter2 = isSummerTime(i, aTimeZone, dstDiff, end
                        + 60000L, true);
                // E.g. a zone now in standard time matches a rule that is off one minute before
                // start, on one minute after, on one minute before end and off one minute after.
                if (isSummerTimeBefore == isCurrentSummerTime
                        && isSummerTimeInside != isCurrentSummerTime
                        && isSummerTimeAfter1 != isCurrentSummerTime
                        && isSummerTimeAfter2 == isCurrentSummerTime) {
                    dstRules.add(i);
                }
            }
        }

        if (dstRules.isEmpty()) {
            result = DST_RULE_NO_USE;
        } else {
            // The lowest matching number is the default; the blocks below run only when several
            // rules match, in order, so a later block overwrites an earlier block's choice.
            result = dstRules.get(0);
        }
        if (dstRules.size() > 1) {
            // Raw offset in milliseconds without DST, e.g. -3 hours is -10800000.
            long timeZone = aTimeZone.getRawOffset();
            // E.g. matches {2, 14} with a +1 hour offset give 2; with a +5 hour offset they give
            // 0, since neither offset test holds.
            if (dstRules.contains(Integer.valueOf(45))
                    && TimeUnit.HOURS.toMillis(-3) == timeZone) {
                // DST番号45はタイムゾーンで判別する
                result = 45;
            } else if (dstRules.contains(Integer.valueOf(2))
                    && TimeUnit.HOURS.toMillis(-1) <= timeZone
                    && timeZone <= TimeUnit.HOURS.toMillis(2)) {
                // DST番号2はタイムゾーンで判別する
                result = 2;
            } else if (dstRules.contains(Integer.valueOf(2)) ||
                    dstRules.contains(Integer.valueOf(3)) ||
                    dstRules.contains(Integer.valueOf(14)) ||
                    dstRules.contains(Integer.valueOf(45))) {
                // DST判定不可
                result = DST_RULE_NO_USE;
            }

            // This block replaces the choice above whenever 5, 20 or 23 is among the matches.
            if (dstRules.contains(Integer.valueOf(23))
                    && TimeUnit.MINUTES.toMillis(12 * 60 + 45) == timeZone) {
                // DST番号23はタイムゾーンで判別する
                result = 23;
            } else if (dstRules.contains(Integer.valueOf(20))
                    && TimeUnit.HOURS.toMillis(13) == timeZone) {
                // DST番号20はタイムゾーンで判別する
                result = 20;
            } else if (dstRules.contains(Integer.valueOf(5))
                    || dstRules.contains(Integer.valueOf(23))
                    || dstRules.contains(Integer.valueOf(20))) {
                // タイムゾーンで判別できない場合は5
                result = 5;
            }
            // Likewise, a match list holding 17 or 24 ends as 24 or 17 regardless of the blocks
            // above.
            if (dstRules.contains(Integer.valueOf(24))
                    && TimeUnit.HOURS.toMillis(-6) == timeZone) {
                // DST番号24はタイムゾーンで判別する
                result = 24;
            } else if (dstRules.contains(Integer.valueOf(17))
                    || dstRules.contains(Integer.valueOf(24))) {
                // タイムゾーンで判別できない場合は17
                result = 17;
            }
        }
        return result;
    }

    /**
     * Guesses a rule number from the start and end of a summer span, a DST difference and a zone
     * value, with the same probes and tie rules as getDstRuleFromTimeZone.
     */
    public int getDstRuleFromStartEnd(final Calendar aStart, final Calendar aEnd,
            final int aDstDiff, int aTimeZone) {
        int result = DST_RULE_NO_USE;

        // No DST difference means no rule.
        if (aDstDiff == 0) {
            return result;
        }

        long start = aStart.getTimeInMillis();
        long end = aEnd.getTimeInMillis();

        // A {0,0} pair, the shape getDstRule gives for an always-on rule, also yields 0, since
        // both calendars sit at the epoch.
        if (start == 0 && end == 0) {
            return result;
        }
        String timeZoneString = GshockplusUtil.getTimeZone(aTimeZone);
        // The zone for the probes comes from aTimeZone through GshockplusUtil, while the tie rules
        // below compare aTimeZone itself as milliseconds.
        TimeZone timeZone = TimeCorrectInfo.getCommonTimeZoneGMT(timeZoneString);
        List<Integer> dstRules = new ArrayList<Integer>();
        int len = DstRules.DST_DEFINE_SIZE;
        for (int i = 0; i <= len; i++) {
            if (!hasSummerTime(i)) {
                continue;
            }
            boolean isSummerTimeBefore = isSummerTime(i, timeZone, aDstDiff, start
                    - 60000L, true);
            boolean isSummerTimeInside = isSummerTime(i, timeZone, aDstDiff, start
                    + 60000L, true);
            boolean isSummerTimeAfter1 = isSummerTime(i, timeZone, aDstDiff, end
                    - 60000L, true);
            boolean isSummerTimeAfter2 = isSummerTime(i, timeZone, aDstDiff, end
                    + 60000L, true);
            // The pattern is fixed: off just before start, on just after it, on just before end
            // and off just after.
            if (!isSummerTimeBefore && isSummerTimeInside
                    && isSummerTimeAfter1 && !isSummerTimeAfter2) {
                dstRules.add(i);
            }
        }

        if (dstRules.isEmpty()) {
            result = DST_RULE_NO_USE;
        } else {
            result = dstRules.get(0);
        }
        if (dstRules.size() > 1) {
            // Widened to long so it compares directly against the TimeUnit millisecond values.
            long aTimeZoneMs = aTimeZone;
            if (dstRules.contains(Integer.valueOf(45))
                    && TimeUnit.HOURS.toMillis(-3) == aTimeZoneMs) {
                // DST番号45はタイムゾーンで判別する
                result = 45;
            } else if (dstRules.contains(Integer.valueOf(2))
                    && TimeUnit.HOURS.toMillis(-1) <= aTimeZoneMs
                    && aTimeZoneMs <= TimeUnit.HOURS.toMillis(2)) {
                // DST番号2はタイムゾーンで判別する
                result = 2;
            } else if (dstRules.contains(Integer.valueOf(2)) ||
                    dstRules.contains(Integer.valueOf(3)) ||
                    dstRules.contains(Integer.valueOf(14)) ||
                    dstRules.contains(Integer.valueOf(45))) {
                // DST判定不可
                result = DST_RULE_NO_USE;
            }

            if (dstRules.contains(Integer.valueOf(23))
                    && TimeUnit.MINUTES.toMillis(12 * 60 + 45) == aTimeZoneMs) {
                // DST番号23はタイムゾーンで判別する
                result = 23;
            } else if (dstRules.contains(Integer.valueOf(20))
                    && TimeUnit.HOURS.toMillis(13) == aTimeZoneMs) {
                // DST番号20はタイムゾーンで判別する
                result = 20;
            } else if (dstRules.contains(Integer.valueOf(5))
                    || dstRules.contains(Integer.valueOf(23))
                    || dstRules.contains(Integer.valueOf(20))) {
                // タイムゾーンで判別できない場合は5
                result = 5;
            }
            if (dstRules.contains(Integer.valueOf(24))
                    && TimeUnit.HOURS.toMillis(-6) == aTimeZoneMs) {
                // DST番号24はタイムゾーンで判別する
                result = 24;
            } else if (dstRules.contains(Integer.valueOf(17))
                    || dstRules.contains(Integer.valueOf(24))) {
                // タイムゾーンで判別できない場合は17
                result = 17;
            }
        }
        return result;
    }

    /**
     * Platform view of summer time: any nonzero DST_OFFSET at the instant in the given zone.
     */
    private static boolean isSummerTime(TimeZone aTimeZone, long aDstTime) {
        Calendar date = TimeCorrectInfo.getCommonCalendar(aTimeZone, aDstTime);
        return date.get(Calendar.DST_OFFSET) != 0;
    }

    /**
     * Scans in whole weeks from aDstTime, forward or backward, until the status differs from that
     * at aDstTime, then bisects between the two instants; 60 steps without a change give 0 if
     * aDstTime was in summer time and -1 if not.
     */
    private static long getChangeDstTime(IDstCheckable aChecker, long aDstTime, boolean isReverse) {
        boolean dstStatus = aChecker.isSummerTime(aDstTime);
        // Seven days in milliseconds, negative for a backward scan.
        long calendarDiff = (isReverse ? -1 : 1) * TimeUnit.DAYS.toMillis(7L);
        long checkDstTime = aDstTime;
        // Sixty weekly steps reach about 420 days away, so a yearly change on either side is
        // within reach.
        for (int i = 0; i <= 60; i++) {
            if (i == 60) {
                Log.w(Log.Tag.OTHER, "not found change Dst Time. dst=" + dstStatus);
                if (dstStatus) {
                    return 0L;
                } else {
                    // 引数が非DST時間、返す値がないときは-1
                    return -1L;
                }
            }
            checkDstTime += calendarDiff;
            if (dstStatus != aChecker.isSummerTime(checkDstTime)) {
                break;
            }
        }
        // The bisection takes the earlier instant first: backward, the week found precedes
        // aDstTime; forward, aDstTime comes first.
        if (isReverse) {
            aDstTime = getChangeDstTime(aChecker, checkDstTime, aDstTime);
        } else {
            aDstTime = getChangeDstTime(aChecker, aDstTime, checkDstTime);
        }
        return aDstTime;
    }

    /**
     * Bisects between two instants of differing status down to one minute and returns about the
     * minute, plus one millisecond, at which the status first differs from that of the earlier
     * instant.
     */
    private static long getChangeDstTime(IDstCheckable aChecker, long aStartDstTime,
            long aEndDstTime) {
        final long RESOLUTION = 60000L;

        // RESOLUTION内のときは開始時間を返す
        long startDstTime = aStartDstTime - aStartDstTime % RESOLUTION + 1;
        // Both ends are floored to the minute plus 1 ms, e.g. 90500 becomes 60001; the extra
        // millisecond keeps a probe strictly after a boundary, which the strict after and before
        // tests of the Calendar check need.
        long endDstTime = aEndDstTime - aEndDstTime % RESOLUTION + 1;
        // Stops when the floored ends are equal or one minute apart; the later minute is returned
        // if the status changes across it.
        if (startDstTime == endDstTime || (startDstTime + RESOLUTION) == endDstTime) {
            boolean dstStatus = aChecker.isSummerTime(startDstTime);
            if (dstStatus != aChecker.isSummerTime(startDstTime + RESOLUTION)) {
                startDstTime += RESOLUTION;
            }
            return startDstTime;
        }

        // Midpoint of the unrounded ends; keeping the half whose ends differ in status keeps the
        // change inside, and a 60-week range shrinks to one minute after about 20 halvings.
        long newDstTime = (aStartDstTime + aEndDstTime) / 2;
        if (aChecker.isSummerTime(aStartDstTime) == aChecker.isSummerTime(newDstTime)) {
            return getChangeDstTime(aChecker, newDstTime, aEndDstTime);
        } else {
            return getChangeDstTime(aChecker, aStartDstTime, newDstTime);
        }
    }

    private static boolean isSummerTime(Calendar aTarget, Calendar aStart, Calendar aEnd) {
        // Strict on both sides: an instant equal to either bound is outside.
        return aTarget.after(aStart) && aTarget.before(aEnd);
    }

    private static Calendar createCalendar(TimeZone aTimeZone, long aDstTime) {
        return TimeCorrectInfo.getCommonCalendar(aTimeZone, aDstTime);
    }

    private static Calendar createMinuteCalendar(TimeZone aTimeZone, long aDstTime) {
        // Minute precision keeps row times exact; createHourCalendar also clears minutes for the
        // built-in rules, which set whole hours.
        Calendar result = createCalendar(aTimeZone, aDstTime);
        result.set(Calendar.SECOND, 0);
        result.set(Calendar.MILLISECOND, 0);
        return result;
    }

    private static Calendar createHourCalendar(TimeZone aTimeZone, long aDstTime) {
        Calendar result = createMinuteCalendar(aTimeZone, aDstTime);
        result.set(Calendar.MINUTE, 0);
        return result;
    }

    /**
     * Applies one table row to an instant: start and end are built in the instant's own year from
     * the row fields, and the instant is tested against them.
     */
    private static boolean isSummerTime(TimeZone aTimeZone, long aDstTime, int aDstDiff,
            byte[] aData) {
        boolean useUtcTime = (aData[INDEX_FLAG] & FLAG_USE_UTC_MASK) != 0;
        TimeZone timeZone = useUtcTime ? TIME_ZONE_UTC : aTimeZone;
        Calendar date = createCalendar(timeZone, aDstTime);
        // Start and end begin as copies of the instant at minute precision, so the year and any
        // field the row leaves alone come from the instant.
        Calendar start = createMinuteCalendar(timeZone, aDstTime);
        Calendar end = createMinuteCalendar(timeZone, aDstTime);
        setDstStartData(aData, start);
        setDstEndData(aData, end);
        // Calendar.equals also compares settings such as the zone, which match here because both
        // come from the same zone.
        if (start.equals(end)) {// 開始と終了が同じデータは常にDST
            return true;
        }
        if (!useUtcTime) {
            // Moves the local end earlier by the DST difference, e.g. 60 minutes makes a 02:00 end
            // compare as 01:00 in the zone.
            long endMs = end.getTimeInMillis();
            long diffMs = TimeUnit.MINUTES.toMillis(aDstDiff);
            end.setTimeInMillis(endMs - diffMs);
        }
        boolean f2btof1 = (aData[INDEX_FLAG] & FLAG_OVER_YEAR_MASK) != 0;
        // Over-year rows: summer time is everything not strictly between end and start; e.g. start
        // in October and end in March puts a January instant in summer time.
        if (!f2btof1) {
            return isSummerTime(date, start, end);
        } else {
            return !isSummerTime(date, end, start);
        }
    }

    private static void setDstStartData(byte[] aData, Calendar aCalendar) {
        // BCD month to the zero-based Calendar month, e.g. 0x10 reads as 10 and becomes OCTOBER.
        aCalendar.set(Calendar.MONTH,
                BleUtil.toIntFromBCD(aData[INDEX_START_MONTH]) - 1 + Calendar.JANUARY);

        if (aData[INDEX_START_DAY] == UNUSE_DAY_DATA) {
            // Week byte: high nibble is the week in the month, low nibble the weekday counted from
            // 0 for Sunday; e.g. 0xE0 gives the last Sunday, 0x21 the second Monday.
            int startWeekType = (aData[INDEX_START_WEEK] >> BCD_BIT_SHIFT) & BCD_BIT_MASK;
            int startWeekDay = (aData[INDEX_START_WEEK] & BCD_BIT_MASK);
            if (startWeekType == LAST_WEEK_VALUE) {
                startWeekType = -1; // GregorianCalendarのメソッドでも最終週は-1を設定する必要がある。
            }

            aCalendar.set(Calendar.DAY_OF_WEEK, startWeekDay + 1);
            // Setting both fields after MONTH makes the calendar resolve the date by weekday
            // position, overriding the day of month copied from the instant.
            aCalendar.set(Calendar.DAY_OF_WEEK_IN_MONTH, startWeekType);
        } else {
            aCalendar.set(Calendar.DAY_OF_MONTH, BleUtil.toIntFromBCD(aData[INDEX_START_DAY]));
        }
        // Hour and minute are BCD too; in the calendars built by isSummerTime, seconds and
        // milliseconds are already zero.
        aCalendar.set(Calendar.HOUR_OF_DAY, BleUtil.toIntFromBCD(aData[INDEX_START_HOUR]));
        aCalendar.set(Calendar.MINUTE, BleUtil.toIntFromBCD(aData[INDEX_START_MINUTE]));
    }

    private static void setDstEndData(byte[] aData, Calendar aCalendar) {
        // Same decoding as setDstStartData, applied to the end fields.
        aCalendar.set(Calendar.MONTH,
                BleUtil.toIntFromBCD(aData[INDEX_END_MONTH]) - 1 + Calendar.JANUARY);

        if (aData[INDEX_END_DAY] == UNUSE_DAY_DATA) {
            int startWeekType = (aData[INDEX_END_WEEK] >> BCD_BIT_SHIFT) & BCD_BIT_MASK;
            int startWeekDay = (aData[INDEX_END_WEEK] & BCD_BIT_MASK);
            if (startWeekType == LAST_WEEK_VALUE) {
                startWeekType = -1; // GregorianCalendarのメソッドでも最終週は-1を設定する必要がある。
            }
            aCalendar.set(Calendar.DAY_OF_WEEK, startWeekDay + 1);
            aCalendar.set(Calendar.DAY_OF_WEEK_IN_MONTH, startWeekType);
        } else {
            aCalendar.set(Calendar.DAY_OF_MONTH, BleUtil.toIntFromBCD(aData[INDEX_END_DAY]));
        }
        aCalendar.set(Calendar.HOUR_OF_DAY, BleUtil.toIntFromBCD(aData[INDEX_END_HOUR]));
        aCalendar.set(Calendar.MINUTE, BleUtil.toIntFromBCD(aData[INDEX_END_MINUTE]));
    }

    /**
     * Built-in rule whose summer span wraps the year: the instant is in summer time unless it lies
     * strictly between a February start and an October end.
     */
    private static boolean isSummerTimeOnDstRule41(TimeZone aTimeZone, long aDstTime) {
        boolean flag1 = false;
        Calendar date = createCalendar(aTimeZone, aDstTime);
        int year = date.get(Calendar.YEAR);
        // Years in this list take the fourth Sunday of February as the boundary, all others the
        // third.
        switch (year) {
            case 2012:
            case 2015:
            case 2023:
            case 2026:
            case 2034:
            case 2037:
            case 2039:
            case 2042:
            case 2045:
            case 2048:
            case 2050:
            case 2053:
            case 2061:
            case 2064:
            case 2066:
            case 2072:
            case 2075:
            case 2077:
            case 2080:
            case 2091:
                break;
            default:
                flag1 = true;
                break;
        }
        Calendar end = createHourCalendar(aTimeZone, aDstTime);
        // Zero-based month 9 is October; the boundary is 00:00 of its third Sunday.
        end.set(Calendar.MONTH, 9);
        end.set(Calendar.DAY_OF_WEEK, 1);
        end.set(Calendar.DAY_OF_WEEK_IN_MONTH, 3);
        end.set(Calendar.HOUR_OF_DAY, 0);

        Calendar start = createHourCalendar(aTimeZone, aDstTime);
        start.set(Calendar.MONTH, 1);
        start.set(Calendar.DAY_OF_WEEK, 1);
        start.set(Calendar.DAY_OF_WEEK_IN_MONTH, flag1 ? 3 : 4);
        start.set(Calendar.HOUR_OF_DAY, 0);
        // One hour earlier, so the boundary falls at 23:00 on the Saturday before.
        start.setTimeInMillis(start.getTimeInMillis() - DST_OFFSET_ONE_HOUR);

        return !isSummerTime(date, start, end);
    }

    /**
     * Built-in rule whose span runs from the Friday before March's last Sunday to October's last
     * Sunday.
     */
    private static boolean isSummerTimeOnDstRule42(TimeZone aTimeZone, long aDstTime) {
        Calendar date = createCalendar(aTimeZone, aDstTime);
        Calendar start = createHourCalendar(aTimeZone, aDstTime);
        start.set(Calendar.MONTH, 2);
        start.set(Calendar.DAY_OF_WEEK, 1);
        start.set(Calendar.DAY_OF_WEEK_IN_MONTH, -1);
        start.set(Calendar.HOUR_OF_DAY, 2);
        // The get forces the last-Sunday fields to resolve first, so subtracting 2 moves from that
        // Sunday to the Friday before it, at 02:00.
        start.set(Calendar.DAY_OF_MONTH, start.get(Calendar.DAY_OF_MONTH) - 2);

        Calendar end = createHourCalendar(aTimeZone, aDstTime);
        end.set(Calendar.MONTH, 9);
        end.set(Calendar.DAY_OF_WEEK, 1);
        end.set(Calendar.DAY_OF_WEEK_IN_MONTH, -1);
        end.set(Calendar.HOUR_OF_DAY, 2);
        // End becomes 01:00 on October's last Sunday.
        end.setTimeInMillis(end.getTimeInMillis() - DST_OFFSET_ONE_HOUR);

        return isSummerTime(date, start, end);
    }

    /**
     * Built-in rule whose span begins on the 21st or 22nd of March and ends on the same day number
     * of September.
     */
    private static boolean isSummerTimeOnDstRule43(TimeZone aTimeZone, long aDstTime) {
        Calendar date = createCalendar(aTimeZone, aDstTime);
        boolean flag = false;
        int year = date.get(Calendar.YEAR);
        // うるう年の並びで開始日・終了日が21日か22日かを決める
        if (2000 <= year && year <= 2023) {
            // Each range widens the years that take day 21: a leap year alone, then a leap year or
            // the one after it, then up to two after; in the last range every year takes 21, and a
            // year outside all ranges takes 22.
            flag = (year == 2000) || isLeapYear(year);
        } else if (2024 <= year && year <= 2055) {
            flag = (isLeapYear(year) || isLeapYear(year - 1));
        } else if (2056 <= year && year <= 2087) {
            flag = (isLeapYear(year) || isLeapYear(year - 1) || isLeapYear(year - 2));
        } else if (2088 <= year && year <= 2099) {
            flag = true;
        }

        Calendar start = createHourCalendar(aTimeZone, aDstTime);
        start.set(Calendar.MONTH, 2);
        // E.g. in the second range a year whose predecessor is leap gives day 21, while a year
        // with no leap year in its window gives 22.
        start.set(Calendar.DAY_OF_MONTH, flag ? 21 : 22);
        start.set(Calendar.HOUR_OF_DAY, 0);

        Calendar end = createHourCalendar(aTimeZone, aDstTime);
        // Zero-based month 8 is September; after the one-hour subtraction the end is 23:00 on the
        // day before the chosen day.
        end.set(Calendar.MONTH, 8);
        end.set(Calendar.DAY_OF_MONTH, flag ? 21 : 22);
        end.set(Calendar.HOUR_OF_DAY, 0);
        end.setTimeInMillis(end.getTimeInMillis() - DST_OFFSET_ONE_HOUR);
        return isSummerTime(date, start, end);
    }

    /**
     * Built-in rule from the day after March's last Thursday to a Friday near the end of
     * September.
     */
    private static boolean isSummerTimeOnDstRule44(TimeZone aTimeZone, long aDstTime) {
        Calendar date = createCalendar(aTimeZone, aDstTime);
        Calendar start = createHourCalendar(aTimeZone, aDstTime);
        start.set(Calendar.MONTH, 2);
        start.set(Calendar.DAY_OF_WEEK, 5 /* Calendar.THURSDAY */);
        start.set(Calendar.DAY_OF_WEEK_IN_MONTH, -1);
        // Hour 24 rolls to 00:00 of the next day, so the span begins at the start of the Friday
        // after the last Thursday.
        start.set(Calendar.HOUR_OF_DAY, 24);

        Calendar end = createHourCalendar(aTimeZone, aDstTime);
        end.set(Calendar.MONTH, 8);
        end.set(Calendar.DAY_OF_WEEK, 6 /* Calendar.FRIDAY */);
        end.set(Calendar.DAY_OF_WEEK_IN_MONTH, -1);
        end.set(Calendar.HOUR_OF_DAY, 0);

        // E.g. when the last Friday is the 29th, the Friday before it, the 22nd, is used instead.
        if (end.get(Calendar.DAY_OF_MONTH) >= 28) {
            // 最終金曜日が28日以降なら1つ前の金曜日にする
            end.set(Calendar.DAY_OF_WEEK_IN_MONTH, -2);
        }
        // End then falls at 23:00 on the Thursday before the chosen Friday.
        end.setTimeInMillis(end.getTimeInMillis() - DST_OFFSET_ONE_HOUR);

        return isSummerTime(date, start, end);
    }

    /**
     * Built-in rule from 22:00 on the Saturday before March's last Sunday to 22:00 on the Saturday
     * before October's last Sunday.
     */
    private static boolean isSummerTimeOnDstRule45(TimeZone aTimeZone, long aDstTime) {
        Calendar date = createCalendar(aTimeZone, aDstTime);
        Calendar start = createHourCalendar(aTimeZone, aDstTime);
        start.set(Calendar.MONTH, 2);
        start.set(Calendar.DAY_OF_WEEK, 1); /* Calendar.SUNDAY */
        start.set(Calendar.DAY_OF_WEEK_IN_MONTH, -1);
        start.set(Calendar.HOUR_OF_DAY, 22);
        // The get resolves the last Sunday first; going back one date gives the Saturday.
        start.set(Calendar.DATE, start.get(Calendar.DATE) - 1);

        Calendar end = createHourCalendar(aTimeZone, aDstTime);
        end.set(Calendar.MONTH, 9);
        end.set(Calendar.DAY_OF_WEEK, 1); /* Calendar.SUNDAY */
        end.set(Calendar.DAY_OF_WEEK_IN_MONTH, -1);
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.DATE, end.get(Calendar.DATE) - 1);
        // 23:00 minus one hour leaves the end at 22:00.
        end.setTimeInMillis(end.getTimeInMillis() - DST_OFFSET_ONE_HOUR);

        return isSummerTime(date, start, end);
    }

    /**
     * @param aYear 年（西暦4桁）
     * @return うるう年ならtrue
     */
    private static boolean isLeapYear(int aYear) {
        // Gregorian rule: divisible by 4, except centuries unless divisible by 400.
        return (aYear % 4) == 0 && ((aYear % 100) != 0 || (aYear % 400) == 0);
    }

    /**
     * Counts accepted rows, not distinct rule numbers; duplicate numbers count separately.
     */
    public int getSize() {
        return mData.size();
    }

    /**
     * Returns the stored array itself, so writes into it change the rule for later checks.
     */
    public byte[] getData(int aIndex) {
        return mData.get(aIndex);
    }

    /**
     * A single 0xFF anywhere in the row, including the number or flag byte, marks it undefined.
     */
    private boolean isUndefine(int aIndex) {
        byte[] data = mData.get(aIndex);
        for (byte d : data) {
            if (d == UNDEFINE_DATA) {
                return true;
            }
        }
        return false;
    }

    private int getNo(int aIndex) {
        return mData.get(aIndex)[INDEX_NO] & NO_MASK;
    }

    /**
     * ラマダンの期間がDSTに矛盾していないかチェック
     * 
     * @param aDstRule {@link CityInfo#getDstRule(DeviceType)}
     * @param aStart 開始時刻
     * @param aEnd 終了時刻
     * @param aInfo 引数情報のログ表記用
     * @return ラマダンの期間が正しいならtrue
     */
    boolean checkDstRamadanPeriod(int aDstRule, Calendar aStart, Calendar aEnd, String aInfo) {
        // Checks in order that aStart precedes aEnd, the rule has a defined row, the years fit the
        // row's year flag, and both ends lie strictly inside that rule's summer span; each failure
        // is logged with aInfo and returns false.
        if (!aStart.before(aEnd)) {
            Log.w(Log.Tag.OTHER, "invalid ramadan (start < end):" + aInfo);
            return false;
        }

        // DST期間を取得する
        byte[] data = null;
        final int size = getSize();
        // Only the first row with the number is considered; if it is undefined, later rows are not
        // tried.
        for (int i = 0; i < size; i++) {
            if (getNo(i) == aDstRule) {
                if (!isUndefine(i)) {
                    data = getData(i);
                }
                break;
            }
        }
        if (data == null) {
            Log.w(Log.Tag.OTHER, "invalid ramadan (undefine dst rule):" + aInfo);
            return false;
        }
        // 年をまたぐか判定する
        boolean isCrossYear = (data[INDEX_FLAG] & FLAG_OVER_YEAR_MASK) != 0;
        if (isCrossYear) {
            // Over-year rules let the period end in the same or the next year; other rules must
            // stay within one year.
            if (aStart.get(Calendar.YEAR) != aEnd.get(Calendar.YEAR)
                    && aStart.get(Calendar.YEAR) + 1 != aEnd.get(Calendar.YEAR)) {
                Log.w(Log.Tag.OTHER, "invalid ramadan (yaer flag 1):" + aInfo);
                return false;
            }
        } else {
            if (aStart.get(Calendar.YEAR) != aEnd.get(Calendar.YEAR)) {
                Log.w(Log.Tag.OTHER, "invalid ramadan (yaer flag 0):" + aInfo);
                return false;
            }
        }
        // Both DST bounds start as copies of aStart, so they take its year, zone and seconds
        // before the row fields are applied.
        Calendar dstStart = (Calendar) aStart.clone();
        Calendar dstEnd = (Calendar) aStart.clone();
        setDstStartData(data, dstStart);
        if (isCrossYear) {
            // If the period starts before this year's DST start, its span began the year before,
            // and the start is reapplied because a weekday-based day changes with the year;
            // otherwise the span ends next year.
            if (aStart.before(dstStart)) {
                dstStart.set(Calendar.YEAR, dstStart.get(Calendar.YEAR) - 1);
                setDstStartData(data, dstStart);
            } else {
                dstEnd.set(Calendar.YEAR, dstEnd.get(Calendar.YEAR) + 1);
            }
        }
        // The end is set after any year change so its weekday-based day resolves for the right
        // year.
        setDstEndData(data, dstEnd);

        Log.d(Log.Tag.OTHER, "DST    :"
                + DateFormat.format(FORMAT, dstStart) + ", "
                + DateFormat.format(FORMAT, dstEnd));

        Log.d(Log.Tag.OTHER, "Ramadan:"
                + DateFormat.format(FORMAT, aStart) + ", "
                + DateFormat.format(FORMAT, aEnd));

        // チェック
        if (dstStart.equals(dstEnd)) {// 開始と終了が同じデータは常にDSTのため不可
            Log.w(Log.Tag.OTHER, "invalid ramadan (dst on):" + aInfo);
            return false;
        }

        // Both period ends must lie strictly inside the span; an end equal to a DST bound fails.
        if (!(dstStart.before(aStart) && aStart.before(dstEnd))) {
            Log.w(Log.Tag.OTHER, "invalid ramadan (start year period):" + aInfo);
            return false;
        }

        if (!(dstStart.before(aEnd) && aEnd.before(dstEnd))) {
            Log.w(Log.Tag.OTHER, "invalid ramadan (end year period):" + aInfo);
            return false;
        }
        return true;
    }

    /**
     * サマータイムルールデータ取得
     * 
     * @param aApplication GshockplusApplicationBase
     * @return DstRules DSTルールデータ
     */
    public static DstRules loadDstRules(GshockplusApplicationBase aApplication) {
        List<byte[]> dataList = new ArrayList<byte[]>();
        // A null configured path returns an empty rule set without trying the download.
        String dstRuleFileName = aApplication.getConfig().mDstRuleFilePath;
        if (dstRuleFileName == null) {
            return new DstRules(aApplication, dataList);
        }

        // The downloaded file is read only when the version settings allow it and the file exists.
        if (aApplication.getDstVersion().isUseDownloadFile()) {
            File downloadFile = DstFile.RULE.getFile(aApplication);
            if (downloadFile.exists()) {
                FileReader readData = null;
                try {
                    readData = FileReader.createFromFile(downloadFile);
                    load(readData, dataList);
                } catch (IOException ex) {
                    Log.w(Log.Tag.OTHER, "catch:", ex);
                } finally {
                    if (readData != null) {
                        readData.close();
                    }
                }
            }
        }
        // The asset is the fallback whenever the download produced no rows: not allowed, missing,
        // failing on its first read, or with every line rejected.
        if (dataList.isEmpty()) {
            FileReader readData = null;
            try {
                readData = FileReader.createFromAssets(aApplication, dstRuleFileName);
                load(readData, dataList);
            } catch (IOException ex) {
                Log.w(Log.Tag.OTHER, "catch:", ex);
            } finally {
                if (readData != null) {
                    readData.close();
                }
            }
        }
        return new DstRules(aApplication, dataList);
    }

    /**
     * 指定したファイルからDSTルールを読み込む。
     */
    public static DstRules loadDstRulesFromFile(GshockplusApplicationBase aApplication, File aFile) {
        // A missing or unreadable file yields an instance with no rows, for which every table rule
        // has no summer time.
        List<byte[]> dataList = new ArrayList<byte[]>();

        if (aFile.exists()) {
            FileReader readData = null;
            try {
                readData = FileReader.createFromFile(aFile);
                load(readData, dataList);
            } catch (IOException ex) {
                Log.w(Log.Tag.OTHER, "catch:", ex);
            } finally {
                if (readData != null) {
                    readData.close();
                }
            }
        }
        return new DstRules(aApplication, dataList);
    }

    /**
     * Parses rows after the first line, which is skipped as a header; a bad line is logged and
     * skipped without stopping the load.
     */
    private static void load(FileReader aReadData, List<byte[]> aDataList) throws IOException {
        boolean isHeader = true;
        String line = null;
        while ((line = aReadData.readLine()) != null) {
            if (isHeader) {
                isHeader = false;
                continue;
            }
            String[] datas = line.split(",");
            // Exactly 12 fields are required; a line with 11 or 13 is dropped.
            if (datas.length != DST_RULE_VALUE_LENGTH) {
                Log.w(Log.Tag.OTHER, "Unknown DST Rule data:" + line);
                continue;
            }
            try {
                byte[] data = new byte[DST_RULE_VALUE_LENGTH];
                for (int i = 0; i < DST_RULE_VALUE_LENGTH; i++) {
                    // Integer.decode accepts decimal, 0x or # hex and leading-zero octal;
                    // byteValue keeps the low 8 bits, so 255 or 0xFF becomes -1, equal to
                    // UNDEFINE_DATA.
                    data[i] = Integer.decode(datas[i]).byteValue();
                }
                // The row is added only after all twelve fields parse, so a bad field never leaves
                // a partial row.
                aDataList.add(data);
            } catch (NumberFormatException ex) {
                Log.w(Log.Tag.OTHER, "Unknown value:" + line, ex);
            }
        }
    }

    /**
     * サマータイムデータファイルのチェック
     * 
     * @param aFile チェック対象ファイル
     * @return true:データが正常 false:データが異常
     */
    public static boolean checkDstRuleFile(File aFile) {
        // Validates a rule file without loading it: a header of expected column sums, then rows
        // numbered 1, 2, 3 upward with each field in its accepted set; true only when every check
        // passes and all sums match.
        if (!aFile.exists()) {
            Log.w(Log.Tag.OTHER, "checkDstRuleFile() file is not found.");
            return false;
        }
        CheckFileResult result = CheckFileResult.NO_DATA;
        FileReader readData = null;
        String line = null;
        try {
            readData = FileReader.createFromFile(aFile);
            // ヘッダー部分
            boolean isHeader = true;

            // Header values stay -1 when no line is read, which leaves the result NO_DATA and the
            // check false.
            int[] header = new int[DST_RULE_VALUE_LENGTH];
            int[] calcValue = new int[DST_RULE_VALUE_LENGTH];
            Arrays.fill(header, -1);
            Arrays.fill(calcValue, 0);
            int maxNo = 0;
            while ((line = readData.readLine()) != null) {
                String[] datas = line.split(",");
                // Fewer than 12 fields is a format error; fields past the twelfth are not checked
                // here.
                if (datas.length < DST_RULE_VALUE_LENGTH) {
                    Log.w(Log.Tag.OTHER, "Unknown value:" + line);
                    result = CheckFileResult.FORMAT_ERR;
                    break;
                }
                if (isHeader) {
                    // Header sums use parseInt, so they must be plain decimal, while rows may use
                    // any Integer.decode form.
                    header[INDEX_NO] = Integer.parseInt(datas[INDEX_NO]);
                    header[INDEX_START_MONTH] = Integer.parseInt(datas[INDEX_START_MONTH]);
                    header[INDEX_START_DAY] = Integer.parseInt(datas[INDEX_START_DAY]);
                    header[INDEX_START_WEEK] = Integer.parseInt(datas[INDEX_START_WEEK]);
                    header[INDEX_START_HOUR] = Integer.parseInt(datas[INDEX_START_HOUR]);
                    header[INDEX_START_MINUTE] = Integer.parseInt(datas[INDEX_START_MINUTE]);
                    header[INDEX_END_MONTH] = Integer.parseInt(datas[INDEX_END_MONTH]);
                    header[INDEX_END_DAY] = Integer.parseInt(datas[INDEX_END_DAY]);
                    header[INDEX_END_WEEK] = Integer.parseInt(datas[INDEX_END_WEEK]);
                    header[INDEX_END_HOUR] = Integer.parseInt(datas[INDEX_END_HOUR]);
                    header[INDEX_END_MINUTE] = Integer.parseInt(datas[INDEX_END_MINUTE]);
                    header[INDEX_FLAG] = Integer.parseInt(datas[INDEX_FLAG]);
                    isHeader = false;
                    continue;
                }
                int no = Integer.decode(datas[INDEX_NO]);
                int startMonth = Integer.decode(datas[INDEX_START_MONTH]);
                int startDay = Integer.decode(datas[INDEX_START_DAY]);
                int startWeek = Integer.decode(datas[INDEX_START_WEEK]);
                int startHour = Integer.decode(datas[INDEX_START_HOUR]);
                int startMinute = Integer.decode(datas[INDEX_START_MINUTE]);
                int endMonth = Integer.decode(datas[INDEX_END_MONTH]);
                int endDay = Integer.decode(datas[INDEX_END_DAY]);
                int endWeek = Integer.decode(datas[INDEX_END_WEEK]);
                int endHour = Integer.decode(datas[INDEX_END_HOUR]);
                int endMinute = Integer.decode(datas[INDEX_END_MINUTE]);
                int flag = Integer.decode(datas[INDEX_FLAG]);

                // Sums every column over the rows, e.g. rows numbered 1 and 2 need a header number
                // of 3.
                calcValue[INDEX_NO] += no;
                calcValue[INDEX_START_MONTH] += startMonth;
                calcValue[INDEX_START_DAY] += startDay;
                calcValue[INDEX_START_WEEK] += startWeek;
                calcValue[INDEX_START_HOUR] += startHour;
                calcValue[INDEX_START_MINUTE] += startMinute;
                calcValue[INDEX_END_MONTH] += endMonth;
                calcValue[INDEX_END_DAY] += endDay;
                calcValue[INDEX_END_WEEK] += endWeek;
                calcValue[INDEX_END_HOUR] += endHour;
                calcValue[INDEX_END_MINUTE] += endMinute;
                calcValue[INDEX_FLAG] += flag;
                maxNo++;
                // Row numbers must run consecutively from 1 with no gaps or repeats and may not
                // exceed 40.
                if (maxNo != no || !(1 <= no && no <= 40)) {
                    Log.w(Log.Tag.OTHER, "invalid no:" + line);
                    result = CheckFileResult.FORMAT_ERR;
                    break;
                }
                // Accepted values are BCD forms as the loader's decoding reads them, e.g. 16 to 18
                // are 0x10 to 0x12, months 10 to 12, plus 255 for undefined.
                if (!((1 <= startMonth && startMonth <= 9) || (16 <= startMonth && startMonth <= 18)
                        || startMonth == 255)) {
                    Log.w(Log.Tag.OTHER, "invalid start month:" + line);
                    result = CheckFileResult.FORMAT_ERR;
                    break;
                }
                // BCD days 1 to 31, plus 254 for a weekday-based day and 255 for undefined.
                if (!((1 <= startDay && startDay <= 9) || (16 <= startDay && startDay <= 25)
                        || (32 <= startDay && startDay <= 41) || (48 <= startDay && startDay <= 49)
                        || startDay == 254 || startDay == 255)) {
                    Log.w(Log.Tag.OTHER, "invalid start day:" + line);
                    result = CheckFileResult.FORMAT_ERR;
                    break;
                }
                // High nibble 0 to 5 or 0xE for last, low nibble 0 to 6 for the weekday, e.g. 224
                // is 0xE0, the last Sunday.
                if (!((0 <= startWeek && startWeek <= 6) || (16 <= startWeek && startWeek <= 22)
                        || (32 <= startWeek && startWeek <= 38) || (48 <= startWeek && startWeek <= 54)
                        || (64 <= startWeek && startWeek <= 70) || (80 <= startWeek && startWeek <= 86)
                        || (224 <= startWeek && startWeek <= 230) || startWeek == 254 || startWeek == 255)) {
                    Log.w(Log.Tag.OTHER, "invalid start week:" + line);
                    result = CheckFileResult.FORMAT_ERR;
                    break;
                }
                // BCD hours 0 to 24, e.g. 36 is 0x24.
                if (!((0 <= startHour && startHour <= 9) || (16 <= startHour && startHour <= 25)
                        || (32 <= startHour && startHour <= 36) || startHour == 255)) {
                    Log.w(Log.Tag.OTHER, "invalid start hour:" + line);
                    result = CheckFileResult.FORMAT_ERR;
                    break;
                }
                // Only quarter hours: 0, 0x15, 0x30 and 0x45 as BCD, written here in decimal.
                if (!(startMinute == 0 || startMinute == 21 || startMinute == 48
                        || startMinute == 69 || startMinute == 255)) {
                    Log.w(Log.Tag.OTHER, "invalid start minute:" + line);
                    result = CheckFileResult.FORMAT_ERR;
                    break;
                }
                if (!((1 <= endMonth && endMonth <= 9) || (16 <= endMonth && endMonth <= 18)
                        || endMonth == 255)) {
                    Log.w(Log.Tag.OTHER, "invalid end month:" + line);
                    result = CheckFileResult.FORMAT_ERR;
                    break;
                }
                if (!((1 <= endDay && endDay <= 9) || (16 <= endDay && endDay <= 25)
                        || (32 <= endDay && endDay <= 41) || (48 <= endDay && endDay <= 49)
                        || endDay == 254 || endDay == 255)) {
                    Log.w(Log.Tag.OTHER, "invalid end day:" + line);
                    result = CheckFileResult.FORMAT_ERR;
                    break;
                }
                if (!((0 <= endWeek && endWeek <= 6) || (16 <= endWeek && endWeek <= 22)
                        || (32 <= endWeek && endWeek <= 38) || (48 <= endWeek && endWeek <= 54)
                        || (64 <= endWeek && endWeek <= 70) || (80 <= endWeek && endWeek <= 86)
                        || (224 <= endWeek && endWeek <= 230) || endWeek == 254 || endWeek == 255)) {
                    Log.w(Log.Tag.OTHER, "invalid end week:" + line);
                    result = CheckFileResult.FORMAT_ERR;
                    break;
                }
                if (!((0 <= endHour && endHour <= 9) || (16 <= endHour && endHour <= 25)
                        || (32 <= endHour && endHour <= 36) || (endHour == 255))) {
                    Log.w(Log.Tag.OTHER, "invalid end hour:" + line);
                    result = CheckFileResult.FORMAT_ERR;
                    break;
                }
                if (!((endMinute == 0) || (endMinute == 21) || (endMinute == 48)
                        || (endMinute == 69) || (endMinute == 255))) {
                    Log.w(Log.Tag.OTHER, "invalid end minute:" + line);
                    result = CheckFileResult.FORMAT_ERR;
                    break;
                }
                // Only the two flag bits may be set, or 255 for undefined.
                if (!((0 <= flag && flag <= 3) || (flag == 255))) {
                    Log.w(Log.Tag.OTHER, "invalid flag:" + line);
                    result = CheckFileResult.FORMAT_ERR;
                    break;
                }
            }

            boolean dataOK = true;
            // サイズチェック
            if (header[INDEX_NO] != -1 && result != CheckFileResult.FORMAT_ERR) {
                for (int i = 0; i < DST_RULE_VALUE_LENGTH; i++) {
                    dataOK &= (header[i] == calcValue[i]);
                }
                if (dataOK) {
                    result = CheckFileResult.SUCCESS;
                } else {
                    result = CheckFileResult.SIZE_CHECK_ERR;
                }
                if (!dataOK) {
                    Log.w(Log.Tag.OTHER, "checkDstRuleFile size="
                            + Arrays.toString(header) + ", count=" + Arrays.toString(calcValue));
                }
            }
        } catch (NumberFormatException ex) {
            // A field that does not parse, in the header or a row, makes the whole file a format
            // error.
            Log.w(Log.Tag.OTHER, "Unknown value:" + line, ex);
            result = CheckFileResult.FORMAT_ERR;
        } catch (IOException ex) {
            // An IOException can only come from opening or reading lines, before SUCCESS is set,
            // so the check returns false.
            Log.w(Log.Tag.OTHER, "catch:", ex);
        } finally {
            if (readData != null) {
                readData.close();
            }
        }
        boolean ret = result == CheckFileResult.SUCCESS;

        Log.d(Log.Tag.OTHER, "checkDstRuleFile() ret=" + ret);
        Log.d(Log.Tag.OTHER, "[VALD] " + aFile.getName() + ", result=" + result);
        return ret;
    }
}
