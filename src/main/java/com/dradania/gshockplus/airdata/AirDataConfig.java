package com.dradania.gshockplus.airdata;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Settings of the air data (DST data) server: its address, the files it serves and where they
 * are stored, the UTC zone the access schedule is computed in, and the log time format.
 */
public final class AirDataConfig {

    /** UTC, the zone of the monthly access slot. */
    public static final TimeZone TIMEZONE_UTC = TimeZone.getTimeZone("UTC");

    /** Address of the air data server when none is set: a server on this machine. */
    private static final String DEFAULT_SERVER_URL = "http://localhost:8380/airdata/";

    private static final String PREFS_NAME = "airdata_config";
    private static final String KEY_SERVER_URL = "server_url";
    private static final String DOWNLOAD_DIRECTORY = "airdata";
    private static final String TIME_FORMAT = "yyyy/MM/dd HH:mm:ss.SSS z";

    /** The result of validating a DST data file. */
    public enum CheckFileResult {
        /** Nothing read yet (an empty file stays here). */
        NO_DATA,
        /** Every row is valid and the sums match the title line. */
        SUCCESS,
        /** A row or the title line could not be parsed or is out of range. */
        FORMAT_ERR,
        /** The column sums do not match the title line. */
        SIZE_CHECK_ERR,
    }

    /** The downloadable DST data files. */
    public enum DstFile {
        /** DST rules (DstRules). */
        RULE("dst_rule.txt"),
        /** DST rule selections per city (DstSelections). */
        SELECTION("dst_selection.txt"),
        /** Version of the data set (DstVersion); replaced last. */
        VERSION("dst_version.txt"),
        /** Ramadan periods (DstRamadan). */
        RAMADAN("dst_ramadan.txt");

        private final String mFileName;

        DstFile(String aFileName) {
            mFileName = aFileName;
        }

        /** The file's name on the server and on the device. */
        public String getFileName() {
            return mFileName;
        }

        /** The downloaded copy; it exists only after a successful update. */
        public File getFile(Context aContext) {
            return new File(getDownloadDirectory(aContext), mFileName);
        }
    }

    private AirDataConfig() {
    }

    /** The directory downloaded DST data files are kept in. */
    static File getDownloadDirectory(Context aContext) {
        return new File(aContext.getFilesDir(), DOWNLOAD_DIRECTORY);
    }

    /** The server's base address (ending in "/"); the files are fetched under it by name. */
    public static String getServerUrl(Context aContext) {
        String url = getPreferences(aContext).getString(KEY_SERVER_URL, null);
        if (url == null || url.isEmpty()) {
            url = DEFAULT_SERVER_URL;
        }
        return url.endsWith("/") ? url : url + "/";
    }

    /** Sets the server's base address; null goes back to the default. */
    public static void setServerUrl(Context aContext, String aUrl) {
        getPreferences(aContext).edit().putString(KEY_SERVER_URL, aUrl).apply();
    }

    private static SharedPreferences getPreferences(Context aContext) {
        return aContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** A time for the log, in the device's zone. */
    public static String toTimeString(long aMillis) {
        return toTimeString(aMillis, TimeZone.getDefault());
    }

    /** A time for the log, in the given zone. */
    public static String toTimeString(long aMillis, TimeZone aTimeZone) {
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT, Locale.ENGLISH);
        format.setTimeZone(aTimeZone);
        return format.format(new Date(aMillis));
    }
}
