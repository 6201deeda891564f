package com.dradania.gshockplus.application;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One stopwatch log read from the watch: when it was taken, its split times, and what the user
 * added (title, course length and unit, photo, target time). Stored in the database per model.
 * <p>
 * Times are in ms. Lengths are in thousandths of the length unit (metres for km). The log keeps
 * the split times; a lap time is the difference to the previous split, so deleting a lap adds its
 * time to the lap after it.
 * </p>
 */
public class LaptimeInfo implements Parcelable, Comparable<LaptimeInfo> {

    /** Display type: laps are compared with the target time. */
    public static final int DISPLAY_TYPE_TARGET_TIME = 0;
    /** Display type: laps are compared with the fastest lap. */
    public static final int DISPLAY_TYPE_FASTEST_LAP = 1;

    private static final float SMALL_DIGITS_SIZE = 0.7f;
    private static final String NO_DIFF = "---";

    private long mId = -1L;
    private final GshockplusUtil.DeviceType mDeviceType;
    private final String mTime;
    private String mTitle = "";
    private long mLength = 0L;
    private String mLengthUnit = null;
    private long mPhotoId = -1L;
    private int mTargetTime = 0;
    private int mDisplayType = DISPLAY_TYPE_TARGET_TIME;
    private long mTotalTime = 0L;
    private final List<Long> mSplitTimes = new ArrayList<Long>();
    private final List<Lap> mLaps = new ArrayList<Lap>();

    /**
     * One lap of the log.
     */
    public class Lap {
        private final int mIndex;

        private Lap(int anIndex) {
            mIndex = anIndex;
        }

        /** @return the lap number, starting at 1 */
        public int getNumberFromIndex() {
            return mIndex + 1;
        }

        /** @return the time from the start to the end of this lap (ms) */
        public long getSplitTime() {
            return mSplitTimes.get(mIndex);
        }

        /** @return the time of this lap (ms) */
        public int getLapTime() {
            long previous = mIndex == 0 ? 0L : mSplitTimes.get(mIndex - 1);
            return (int) (getSplitTime() - previous);
        }

        /**
         * @return the speed of this lap in thousandths of the length unit per hour, or -1 when the
         *         log has no length
         */
        public int getLengthPerHour() {
            int lapTime = getLapTime();
            if (mLength <= 0 || lapTime <= 0) {
                return -1;
            }
            return (int) (mLength * 3600000L / lapTime);
        }

        /**
         * @return whether this lap stands out: with the target time shown, a lap within the
         *         target; with the fastest lap shown, the fastest lap
         */
        public boolean isHighlight() {
            if (mDisplayType == DISPLAY_TYPE_FASTEST_LAP) {
                return getLapTime() == getFastestLap();
            }
            return mTargetTime > 0 && getLapTime() <= mTargetTime;
        }

        /**
         * @return the difference of this lap to the target time or to the fastest lap, whichever
         *         is shown; "---" when there is no target time
         */
        public String getDisplayDiffTime() {
            if (mDisplayType == DISPLAY_TYPE_FASTEST_LAP) {
                return LaptimeInfo.getDisplayDiffTime(getLapTime() - getFastestLap(), true);
            }
            return LaptimeInfo.getDisplayDiffTime(getLapTime() - mTargetTime, mTargetTime > 0);
        }
    }

    /**
     * Reads a log from a text file of the assets (demo data). Lines starting with "#" are comments;
     * every other line is "key,value": title,
     * time ("yyyy/MM/dd HH:mm:ss"), length (thousandths of the unit), unit ("km" or "mi"), target
     * (ms), display (0 or 1), and one "lap,ms" line per lap with its lap time.
     */
    public static class Loader {

        private Loader() {
        }

        /**
         * @param aDeviceType the model the log belongs to
         * @param aContext a context
         * @param anAssetPath the file in the assets
         * @return the log, or null if the file can't be read
         */
        public static LaptimeInfo load(GshockplusUtil.DeviceType aDeviceType, Context aContext, String anAssetPath) {
            List<String[]> rows = new ArrayList<String[]>();
            String time = "";
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(aContext.getAssets().open(anAssetPath), "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] fields = line.split(",", 2);
                    if (line.startsWith("#") || fields.length < 2) {
                        continue;
                    }
                    fields[0] = fields[0].trim();
                    fields[1] = fields[1].trim();
                    if ("time".equals(fields[0])) {
                        time = fields[1];
                    } else {
                        rows.add(fields);
                    }
                }
            } catch (IOException e) {
                Log.w(Log.Tag.FILE, "LaptimeInfo.Loader can't read " + anAssetPath, e);
                return null;
            }
            LaptimeInfo info = new LaptimeInfo(aDeviceType, time);
            long split = 0L;
            try {
                for (String[] fields : rows) {
                    String key = fields[0];
                    String value = fields[1];
                    if ("title".equals(key)) {
                        info.setTitle(value);
                    } else if ("length".equals(key)) {
                        info.setLength(Integer.parseInt(value));
                    } else if ("unit".equals(key)) {
                        info.setLengthUnit(value);
                    } else if ("target".equals(key)) {
                        info.setTargetTime(Integer.parseInt(value));
                    } else if ("display".equals(key)) {
                        info.setDisplayType(Integer.parseInt(value));
                    } else if ("lap".equals(key)) {
                        split += Long.parseLong(value);
                        info.addLap(split);
                    }
                }
            } catch (NumberFormatException e) {
                Log.w(Log.Tag.FILE, "LaptimeInfo.Loader bad value in " + anAssetPath, e);
                return null;
            }
            info.setTotalTime(split);
            return info;
        }
    }

    /**
     * Creates a log without laps.
     *
     * @param aDeviceType the model the log comes from
     * @param aTime when the log was taken, "yyyy/MM/dd HH:mm:ss" in the watch's time
     */
    public LaptimeInfo(GshockplusUtil.DeviceType aDeviceType, String aTime) {
        mDeviceType = aDeviceType;
        mTime = aTime;
    }

    /** Parcelable creator. */
    public static final Parcelable.Creator<LaptimeInfo> CREATOR = new Parcelable.Creator<LaptimeInfo>() {
        @Override
        public LaptimeInfo createFromParcel(Parcel aParcel) {
            String type = aParcel.readString();
            LaptimeInfo info = new LaptimeInfo(type == null ? null : GshockplusUtil.DeviceType.valueOf(type), aParcel.readString());
            info.mId = aParcel.readLong();
            info.mTitle = aParcel.readString();
            info.mLength = aParcel.readLong();
            info.mLengthUnit = aParcel.readString();
            info.mPhotoId = aParcel.readLong();
            info.mTargetTime = aParcel.readInt();
            info.mDisplayType = aParcel.readInt();
            info.mTotalTime = aParcel.readLong();
            long[] splits = aParcel.createLongArray();
            for (long split : splits) {
                info.addLap(split);
            }
            return info;
        }

        @Override
        public LaptimeInfo[] newArray(int aSize) {
            return new LaptimeInfo[aSize];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel aParcel, int aFlags) {
        aParcel.writeString(mDeviceType == null ? null : mDeviceType.name());
        aParcel.writeString(mTime);
        aParcel.writeLong(mId);
        aParcel.writeString(mTitle);
        aParcel.writeLong(mLength);
        aParcel.writeString(mLengthUnit);
        aParcel.writeLong(mPhotoId);
        aParcel.writeInt(mTargetTime);
        aParcel.writeInt(mDisplayType);
        aParcel.writeLong(mTotalTime);
        aParcel.writeLongArray(getSplitTimes());
    }

    /**
     * Newest log first; logs taken at the same time by row id, newest first.
     */
    @Override
    public int compareTo(LaptimeInfo anOther) {
        int result = anOther.mTime.compareTo(mTime);
        if (result != 0) {
            return result;
        }
        return Long.compare(anOther.mId, mId);
    }

    /** @return the database row id, or -1 while not stored */
    public long getId() {
        return mId;
    }

    /** @param anId the database row id */
    public void setId(long anId) {
        mId = anId;
    }

    /** @return the model the log comes from */
    public GshockplusUtil.DeviceType getDeviceType() {
        return mDeviceType;
    }

    /** @return when the log was taken, "yyyy/MM/dd HH:mm:ss" */
    public String getTime() {
        return mTime;
    }

    /** @return the date the log was taken, "yyyy/MM/dd" */
    public String getTimeOnDate() {
        int space = mTime.indexOf(' ');
        return space < 0 ? mTime : mTime.substring(0, space);
    }

    /** @return the time of day the log was taken, "HH:mm:ss" */
    public String getTimeOnTimes() {
        int space = mTime.indexOf(' ');
        return space < 0 ? "" : mTime.substring(space + 1);
    }

    /** @return the title */
    public String getTitle() {
        return mTitle;
    }

    /** @param aTitle the title */
    public void setTitle(String aTitle) {
        mTitle = aTitle;
    }

    /** @return the course length in thousandths of the length unit */
    public long getLength() {
        return mLength;
    }

    /** @param aLength the course length in thousandths of the length unit */
    public void setLength(int aLength) {
        mLength = aLength;
    }

    /** @return the length unit, "km" or "mi"; null means km */
    public String getLengthUnit() {
        return mLengthUnit;
    }

    /** @param aLengthUnit the length unit, "km" or "mi" */
    public void setLengthUnit(String aLengthUnit) {
        mLengthUnit = aLengthUnit;
    }

    /** @return the id of the photo in the database, or a negative value for none */
    public long getPhotoId() {
        return mPhotoId;
    }

    /** @param aPhotoId the id of the photo in the database, or -1 for none */
    public void setPhotoId(long aPhotoId) {
        mPhotoId = aPhotoId;
    }

    /** @return the target lap time (ms); 0 for none */
    public int getTargetTime() {
        return mTargetTime;
    }

    /** @param aTargetTime the target lap time (ms); 0 for none */
    public void setTargetTime(int aTargetTime) {
        mTargetTime = aTargetTime;
    }

    /** @return {@link #DISPLAY_TYPE_TARGET_TIME} or {@link #DISPLAY_TYPE_FASTEST_LAP} */
    public int getDisplayType() {
        return mDisplayType;
    }

    /** @param aDisplayType {@link #DISPLAY_TYPE_TARGET_TIME} or {@link #DISPLAY_TYPE_FASTEST_LAP} */
    public void setDisplayType(int aDisplayType) {
        mDisplayType = aDisplayType;
    }

    /** @return the stopwatch time of the whole log (ms) */
    public long getTotalTime() {
        return mTotalTime;
    }

    /** @param aTotalTime the stopwatch time of the whole log (ms) */
    public void setTotalTime(long aTotalTime) {
        mTotalTime = aTotalTime;
    }

    /**
     * Adds a lap at the end.
     *
     * @param aSplitTime the time from the start to the end of the lap (ms)
     */
    public void addLap(long aSplitTime) {
        mSplitTimes.add(aSplitTime);
        mLaps.add(new Lap(mLaps.size()));
    }

    /**
     * Deletes a lap. Its time goes to the lap after it; the split times of the others stay.
     *
     * @param anIndex the index of the lap, from 0
     */
    public void deleteLap(int anIndex) {
        mSplitTimes.remove(anIndex);
        mLaps.remove(mLaps.size() - 1);
    }

    /** @return the number of laps */
    public int getLapSize() {
        return mSplitTimes.size();
    }

    /**
     * @param anIndex the index of the lap, from 0
     * @return the lap; the same object until the laps change
     */
    public Lap getLap(int anIndex) {
        return mLaps.get(anIndex);
    }

    /** @return the split times of all laps (ms) */
    public long[] getSplitTimes() {
        long[] splits = new long[mSplitTimes.size()];
        for (int i = 0; i < splits.length; i++) {
            splits[i] = mSplitTimes.get(i);
        }
        return splits;
    }

    /** @return the shortest lap time (ms), or 0 without laps */
    public int getFastestLap() {
        int fastest = 0;
        for (Lap lap : mLaps) {
            int lapTime = lap.getLapTime();
            if (fastest == 0 || lapTime < fastest) {
                fastest = lapTime;
            }
        }
        return fastest;
    }

    /**
     * @return the text shared from the log screen: title, date, length, total time and one line
     *         per lap with its time and speed
     */
    public CharSequence getSharedText() {
        String unit = mLengthUnit == null ? "km" : mLengthUnit;
        StringBuilder builder = new StringBuilder();
        builder.append(mTitle).append('\n');
        builder.append(mTime).append('\n');
        builder.append(toDisplayDistance(mLength)).append(unit).append('\n');
        builder.append(getTimeString(mTotalTime)).append('\n');
        for (Lap lap : mLaps) {
            builder.append(String.format(Locale.US, "%03d", lap.getNumberFromIndex())).append(' ');
            builder.append(getTimeSpanned(lap.getLapTime())).append(' ');
            int speed = lap.getLengthPerHour();
            builder.append(speed < 0 ? "---" : toDisplayDistance(speed)).append(unit).append("/h\n");
        }
        return builder.toString();
    }

    /**
     * @return the text shared from the target-time log screen: title, date, total time, target or
     *         fastest lap, and one line per lap with its time and difference
     */
    public CharSequence getSharedTextForTargetTime() {
        StringBuilder builder = new StringBuilder();
        builder.append(mTitle).append('\n');
        builder.append(mTime).append('\n');
        builder.append(getTimeString(mTotalTime)).append('\n');
        int reference = mDisplayType == DISPLAY_TYPE_FASTEST_LAP ? getFastestLap() : mTargetTime;
        builder.append(getTimeSpanned(reference)).append('\n');
        for (Lap lap : mLaps) {
            builder.append(String.format(Locale.US, "%03d", lap.getNumberFromIndex())).append(' ');
            builder.append(getTimeSpanned(lap.getLapTime())).append(' ');
            builder.append(lap.getDisplayDiffTime()).append('\n');
        }
        return builder.toString();
    }

    /**
     * Formats a time as "H:mm:ss.SSS", for example 4671968 as "1:17:51.968".
     *
     * @param aTime the time (ms); negative values count as 0
     * @return the text
     */
    public static String getTimeString(long aTime) {
        long time = Math.max(aTime, 0L);
        return String.format(Locale.US, "%d:%02d:%02d.%03d", time / 3600000L, time / 60000L % 60,
                time / 1000L % 60, time % 1000L);
    }

    /**
     * Formats a lap time as "m:ss.SSS", or "H:mm:ss.SSS" from one hour on, with the thousandths
     * drawn smaller. For example 83456 is "1:23.456".
     *
     * @param aTime the time (ms); negative values count as 0
     * @return the text
     */
    public static CharSequence getTimeSpanned(long aTime) {
        String text = toLapText(Math.max(aTime, 0L));
        SpannableString spanned = new SpannableString(text);
        spanned.setSpan(new RelativeSizeSpan(SMALL_DIGITS_SIZE), text.length() - 4, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanned;
    }

    /**
     * Formats a time difference with its sign, for example 1234 as "+1.234", -61000 as
     * "-1:01.000".
     *
     * @param aDiff the difference (ms)
     * @param anIsValid false when there is nothing to compare with, which gives "---"
     * @return the text
     */
    public static String getDisplayDiffTime(long aDiff, boolean anIsValid) {
        if (!anIsValid) {
            return NO_DIFF;
        }
        long diff = Math.abs(aDiff);
        String text = diff < 60000L ? String.format(Locale.US, "%d.%03d", diff / 1000L, diff % 1000L) : toLapText(diff);
        return (aDiff < 0 ? "-" : "+") + text;
    }

    /**
     * Formats a length or a speed given in thousandths with three decimals, for example 5807 as
     * "5.807", with the locale's decimal separator.
     *
     * @param aValue the value in thousandths
     * @return the text
     */
    public static String toDisplayDistance(long aValue) {
        char separator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
        String sign = aValue < 0 ? "-" : "";
        long value = Math.abs(aValue);
        return String.format(Locale.US, "%s%d%c%03d", sign, value / 1000L, separator, value % 1000L);
    }

    private static String toLapText(long aTime) {
        if (aTime >= 3600000L) {
            return getTimeString(aTime);
        }
        return String.format(Locale.US, "%d:%02d.%03d", aTime / 60000L, aTime / 1000L % 60, aTime % 1000L);
    }

    @Override
    public String toString() {
        return "LaptimeInfo{id=" + mId + ", type=" + mDeviceType + ", time=" + mTime + ", title=" + mTitle
                + ", laps=" + mSplitTimes.size() + "}";
    }
}
