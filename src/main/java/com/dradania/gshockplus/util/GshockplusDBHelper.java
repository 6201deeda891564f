package com.dradania.gshockplus.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.dradania.gshockplus.application.AppControlInfo;
import com.dradania.gshockplus.application.GshockplusApplicationBase;
import com.dradania.gshockplus.application.LaptimeInfo;
import com.dradania.gshockplus.application.MailAccountInfo;
import com.dradania.gshockplus.application.SoundListInfo;
import com.dradania.gshockplus.application.TwitterAccountInfo;
import com.dradania.gshockplus.application.WatchInfo;
import com.dradania.gshockplus.gts.AccurateTimeCollectLogInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The library's database: registered watches and every watch ever paired, their connection logs,
 * lap logs and their photos, mail accounts, the music list of the phone finder, app-control
 * entries, Twitter accounts and the accurate-time logs. Changes of the Twitter accounts are told
 * to the registered {@link SnsAccountObserver}s of that table.
 */
public class GshockplusDBHelper extends SQLiteOpenHelper {

    /** File name of the database. */
    public static final String DB_NAME = "gshockplus.db";
    private static final int DB_VERSION = 1;

    /** Registered watches; also read by GshockplusContentProvider. */
    public static final String TABLE_PAIRED_WATCH = "paired_watch";
    /** Every watch ever paired. */
    public static final String TABLE_PAIRED_WATCH_HISTORY = "paired_watch_history";
    /** Connection logs of the watches. */
    public static final String TABLE_CONNECTION_HISTORY = "connection_history";
    /** Lap logs. */
    public static final String TABLE_LAPTIME = "laptime";
    /** Photos of the lap logs. */
    public static final String TABLE_PHOTO = "photo";
    /** Mail accounts. */
    public static final String TABLE_MAIL_ACCOUNT = "mail_account";
    /** Music chosen for the phone finder. */
    public static final String TABLE_MUSIC_LIST = "music_list";
    /** Apps that can take the watch's keys. */
    public static final String TABLE_APP_CONTROL = "app_control";
    /** Twitter accounts. */
    public static final String TABLE_TWITTER_ACCOUNT = "twitter_account";
    /** Accurate-time logs. */
    public static final String TABLE_ACCURATE_TIME_COLLECT_LOG = "accurate_time_collect_log";

    private static final String[] ALL_TABLES = {
            TABLE_PAIRED_WATCH, TABLE_PAIRED_WATCH_HISTORY, TABLE_CONNECTION_HISTORY, TABLE_LAPTIME,
            TABLE_PHOTO, TABLE_MAIL_ACCOUNT, TABLE_MUSIC_LIST, TABLE_APP_CONTROL,
            TABLE_TWITTER_ACCOUNT, TABLE_ACCURATE_TIME_COLLECT_LOG,
    };

    /** Most connection log entries kept per watch. */
    private static final int MAX_CONNECTION_HISTORY = 100;
    /** Separates the entries of list columns; city names contain commas. */
    private static final String LIST_SEPARATOR = "\n";

    private static final String ID = "_id";
    private static final String ADDRESS = "address";
    private static final String DEVICE_NAME = "device_name";
    private static final String NAME = "name";
    private static final String PAIRED = "paired";
    private static final String WT_CITY_LIST = "wt_city_list";
    private static final String FAVORITE_WT_CITY_LIST = "favorite_wt_city_list";
    private static final String BATTERY_LOG_LATEST = "battery_log_latest";
    private static final String BATTERY_LOG_HISTORY = "battery_log_history";
    private static final String AUTO_CONNECT_HISTORY = "auto_connect_history";
    private static final String PAIRED_TIME = "paired_time";
    private static final String TIME = "time";
    private static final String EVENT = "event";
    private static final String DEVICE_TYPE = "device_type";
    private static final String TITLE = "title";
    private static final String LENGTH = "length";
    private static final String LENGTH_UNIT = "length_unit";
    private static final String PHOTO_ID = "photo_id";
    private static final String TARGET_TIME = "target_time";
    private static final String DISPLAY_TYPE = "display_type";
    private static final String TOTAL_TIME = "total_time";
    private static final String SPLIT_TIMES = "split_times";
    private static final String DATA = "data";
    private static final String DESCRIPTION = "description";
    private static final String ACCOUNT_NAME = "account_name";
    private static final String ACCOUNT_PASSWORD = "account_password";
    private static final String SERVER_NAME = "server_name";
    private static final String SERVER_PORT = "server_port";
    private static final String USE_SSL = "use_ssl";
    private static final String IS_IMAP = "is_imap";
    private static final String IS_ENABLED = "is_enabled";
    private static final String NEWEST_DATE = "newest_date";
    private static final String FILE_NAME = "file_name";
    private static final String PACKAGE_NAME = "package_name";
    private static final String APP_NAME = "app_name";
    private static final String OWNER = "owner";
    private static final String USER_ID = "user_id";
    private static final String USER_NAME = "user_name";
    private static final String ACCESS_TOKEN = "access_token";
    private static final String ACCESS_TOKEN_SECRET = "access_token_secret";
    private static final String GTS_CURRENT_TIME = "gts_current_time";
    private static final String GTS_CURRENT_TIME_MILLIS = "gts_current_time_millis";

    private final Context mContext;
    private final List<SnsAccountObserver> mSnsObservers = new ArrayList<SnsAccountObserver>();

    /**
     * @param aContext a context of the app
     */
    public GshockplusDBHelper(Context aContext) {
        super(aContext, DB_NAME, null, DB_VERSION);
        mContext = aContext.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_PAIRED_WATCH + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + ADDRESS + " TEXT NOT NULL UNIQUE, " + DEVICE_NAME + " TEXT, " + NAME + " TEXT, "
                + PAIRED + " INTEGER NOT NULL DEFAULT 0, " + WT_CITY_LIST + " TEXT, " + FAVORITE_WT_CITY_LIST + " TEXT, "
                + BATTERY_LOG_LATEST + " INTEGER NOT NULL DEFAULT 0, " + BATTERY_LOG_HISTORY + " BLOB, "
                + AUTO_CONNECT_HISTORY + " TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_PAIRED_WATCH_HISTORY + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + ADDRESS + " TEXT NOT NULL UNIQUE, " + DEVICE_NAME + " TEXT, " + NAME + " TEXT, "
                + PAIRED_TIME + " INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE " + TABLE_CONNECTION_HISTORY + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + ADDRESS + " TEXT NOT NULL, " + TIME + " INTEGER NOT NULL, " + EVENT + " TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_LAPTIME + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DEVICE_TYPE + " TEXT NOT NULL, " + TIME + " TEXT NOT NULL, " + TITLE + " TEXT, "
                + LENGTH + " INTEGER NOT NULL DEFAULT 0, " + LENGTH_UNIT + " TEXT, " + PHOTO_ID + " INTEGER NOT NULL DEFAULT -1, "
                + TARGET_TIME + " INTEGER NOT NULL DEFAULT 0, " + DISPLAY_TYPE + " INTEGER NOT NULL DEFAULT 0, "
                + TOTAL_TIME + " INTEGER NOT NULL DEFAULT 0, " + SPLIT_TIMES + " TEXT, "
                + "UNIQUE (" + DEVICE_TYPE + ", " + TIME + "))");
        db.execSQL("CREATE TABLE " + TABLE_PHOTO + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + DATA + " BLOB)");
        db.execSQL("CREATE TABLE " + TABLE_MAIL_ACCOUNT + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + ADDRESS + " TEXT NOT NULL UNIQUE, " + DESCRIPTION + " TEXT, " + ACCOUNT_NAME + " TEXT, "
                + ACCOUNT_PASSWORD + " TEXT, " + SERVER_NAME + " TEXT, " + SERVER_PORT + " INTEGER NOT NULL DEFAULT 0, "
                + USE_SSL + " INTEGER NOT NULL DEFAULT 0, " + IS_IMAP + " INTEGER NOT NULL DEFAULT 1, "
                + IS_ENABLED + " INTEGER NOT NULL DEFAULT 0, " + NEWEST_DATE + " INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE " + TABLE_MUSIC_LIST + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + TITLE + " TEXT, " + FILE_NAME + " TEXT NOT NULL)");
        db.execSQL("CREATE TABLE " + TABLE_APP_CONTROL + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + APP_NAME + " TEXT NOT NULL UNIQUE, " + PACKAGE_NAME + " TEXT, " + OWNER + " INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE " + TABLE_TWITTER_ACCOUNT + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + USER_ID + " INTEGER NOT NULL UNIQUE, " + USER_NAME + " TEXT, " + ACCESS_TOKEN + " TEXT, "
                + ACCESS_TOKEN_SECRET + " TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_ACCURATE_TIME_COLLECT_LOG + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + GTS_CURRENT_TIME + " TEXT, " + GTS_CURRENT_TIME_MILLIS + " INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only version so far.
    }

    /**
     * Deletes every row of every table.
     */
    public void deleteAllData() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (String table : ALL_TABLES) {
                db.delete(table, null, null);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifySnsObservers(TABLE_TWITTER_ACCOUNT);
    }

    // ---- watches ----

    /**
     * Stores a watch in the registered watches, by its address, and, if it is paired, in the
     * watches ever paired. A watch stored for the first time gets its row id set.
     *
     * @param aWatchInfo the watch
     */
    public void insertOrUpdatePairedWatchInfo(WatchInfo aWatchInfo) {
        String address = aWatchInfo.getDevice().getAddress();
        ContentValues values = new ContentValues();
        values.put(ADDRESS, address);
        values.put(DEVICE_NAME, aWatchInfo.getDeviceName());
        values.put(NAME, aWatchInfo.getName());
        values.put(PAIRED, aWatchInfo.isPaired() ? 1 : 0);
        values.put(WT_CITY_LIST, TextUtils.join(LIST_SEPARATOR, aWatchInfo.getWTCityList()));
        values.put(FAVORITE_WT_CITY_LIST, TextUtils.join(LIST_SEPARATOR, aWatchInfo.getFavoriteWTCityList()));
        values.put(BATTERY_LOG_LATEST, aWatchInfo.getBatteryLogLatest());
        values.put(BATTERY_LOG_HISTORY, aWatchInfo.getBatteryLogHistory());
        values.put(AUTO_CONNECT_HISTORY, TextUtils.join(LIST_SEPARATOR, aWatchInfo.getAutoConnectTimes()));

        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            String[] args = {address};
            if (db.update(TABLE_PAIRED_WATCH, values, ADDRESS + "=?", args) == 0) {
                aWatchInfo.setId(db.insertOrThrow(TABLE_PAIRED_WATCH, null, values));
            } else if (aWatchInfo.getId() < 0) {
                aWatchInfo.setId(queryId(db, TABLE_PAIRED_WATCH, ADDRESS + "=?", args));
            }
            if (aWatchInfo.isPaired()) {
                ContentValues history = new ContentValues();
                history.put(DEVICE_NAME, aWatchInfo.getDeviceName());
                history.put(NAME, aWatchInfo.getName());
                if (db.update(TABLE_PAIRED_WATCH_HISTORY, history, ADDRESS + "=?", args) == 0) {
                    history.put(ADDRESS, address);
                    history.put(PAIRED_TIME, System.currentTimeMillis());
                    db.insertOrThrow(TABLE_PAIRED_WATCH_HISTORY, null, history);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes a watch from the registered watches. The watches ever paired keep it.
     *
     * @param anAddress the Bluetooth address of the watch
     */
    public void deletePairedWatchInfo(String anAddress) {
        getWritableDatabase().delete(TABLE_PAIRED_WATCH, ADDRESS + "=?", new String[] {anAddress});
    }

    /**
     * @return the registered watches, oldest registration first
     */
    public List<WatchInfo> getPairedWatchInfoList() {
        List<WatchInfo> list = new ArrayList<WatchInfo>();
        Cursor cursor = getReadableDatabase().query(TABLE_PAIRED_WATCH, null, null, null, null, null, ID);
        try {
            while (cursor.moveToNext()) {
                WatchInfo watchInfo = new WatchInfo(getRemoteDevice(getString(cursor, ADDRESS)));
                watchInfo.setId(getLong(cursor, ID));
                watchInfo.setDeviceName(getString(cursor, DEVICE_NAME));
                watchInfo.setName(getString(cursor, NAME));
                watchInfo.setPaired(getLong(cursor, PAIRED) != 0);
                watchInfo.setWTCityList(splitList(getString(cursor, WT_CITY_LIST)));
                for (String city : splitList(getString(cursor, FAVORITE_WT_CITY_LIST))) {
                    watchInfo.setFavoriteWTCity(city, true);
                }
                watchInfo.setBatteryLogLatest((byte) getLong(cursor, BATTERY_LOG_LATEST));
                watchInfo.setBatteryLogHistory(cursor.getBlob(cursor.getColumnIndexOrThrow(BATTERY_LOG_HISTORY)));
                List<Long> times = new ArrayList<Long>();
                for (String time : splitList(getString(cursor, AUTO_CONNECT_HISTORY))) {
                    times.add(Long.parseLong(time));
                }
                watchInfo.setAutoConnectTimes(times);
                list.add(watchInfo);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * @return every watch ever paired (device, device name and nickname), oldest first
     */
    public List<WatchInfo> getPairedWatchHistoryInfoList() {
        List<WatchInfo> list = new ArrayList<WatchInfo>();
        Cursor cursor = getReadableDatabase().query(TABLE_PAIRED_WATCH_HISTORY, null, null, null, null, null, ID);
        try {
            while (cursor.moveToNext()) {
                WatchInfo watchInfo = new WatchInfo(getRemoteDevice(getString(cursor, ADDRESS)));
                watchInfo.setId(getLong(cursor, ID));
                watchInfo.setDeviceName(getString(cursor, DEVICE_NAME));
                watchInfo.setName(getString(cursor, NAME));
                watchInfo.setPaired(true);
                list.add(watchInfo);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Adds an entry to a watch's connection log, dropping the oldest beyond 100 entries.
     *
     * @param anAddress the Bluetooth address of the watch
     * @param aHistory the entry
     */
    public void insertConnectionHistory(String anAddress, WatchInfo.ConnectionHistory aHistory) {
        ContentValues values = new ContentValues();
        values.put(ADDRESS, anAddress);
        values.put(TIME, aHistory.getTime());
        values.put(EVENT, aHistory.getEvent());
        SQLiteDatabase db = getWritableDatabase();
        db.insert(TABLE_CONNECTION_HISTORY, null, values);
        db.delete(TABLE_CONNECTION_HISTORY, ADDRESS + "=? AND " + ID + " NOT IN (SELECT " + ID + " FROM "
                + TABLE_CONNECTION_HISTORY + " WHERE " + ADDRESS + "=? ORDER BY " + ID + " DESC LIMIT ?)",
                new String[] {anAddress, anAddress, String.valueOf(MAX_CONNECTION_HISTORY)});
    }

    /**
     * @param anAddress the Bluetooth address of the watch
     * @return the watch's connection log, oldest first
     */
    public List<WatchInfo.ConnectionHistory> getConnectionHistoryList(String anAddress) {
        List<WatchInfo.ConnectionHistory> list = new ArrayList<WatchInfo.ConnectionHistory>();
        Cursor cursor = getReadableDatabase().query(TABLE_CONNECTION_HISTORY, null, ADDRESS + "=?",
                new String[] {anAddress}, null, null, ID);
        try {
            while (cursor.moveToNext()) {
                list.add(new WatchInfo.ConnectionHistory(getLong(cursor, TIME), getString(cursor, EVENT)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    // ---- lap logs ----

    /**
     * Stores a new lap log, unless one of the same model taken at the same time is stored.
     *
     * @param aLaptimeInfo the log; its row id is set
     * @return false if such a log was already stored (nothing is written)
     */
    public boolean insertLaptimeInfo(LaptimeInfo aLaptimeInfo) {
        SQLiteDatabase db = getWritableDatabase();
        if (queryId(db, TABLE_LAPTIME, DEVICE_TYPE + "=? AND " + TIME + "=?", laptimeKey(aLaptimeInfo)) >= 0) {
            return false;
        }
        aLaptimeInfo.setId(db.insertOrThrow(TABLE_LAPTIME, null, toContentValues(aLaptimeInfo)));
        return true;
    }

    /**
     * Stores a lap log: over its row, or, without a row id, over the log of the same model taken at
     * the same time; a log not stored yet is added.
     *
     * @param aLaptimeInfo the log
     */
    public void updateLaptimeInfo(LaptimeInfo aLaptimeInfo) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = toContentValues(aLaptimeInfo);
        int count;
        if (aLaptimeInfo.getId() >= 0) {
            count = db.update(TABLE_LAPTIME, values, ID + "=?", new String[] {String.valueOf(aLaptimeInfo.getId())});
        } else {
            count = db.update(TABLE_LAPTIME, values, DEVICE_TYPE + "=? AND " + TIME + "=?", laptimeKey(aLaptimeInfo));
            if (count > 0) {
                aLaptimeInfo.setId(queryId(db, TABLE_LAPTIME, DEVICE_TYPE + "=? AND " + TIME + "=?", laptimeKey(aLaptimeInfo)));
            }
        }
        if (count == 0) {
            aLaptimeInfo.setId(db.insertOrThrow(TABLE_LAPTIME, null, values));
        }
    }

    /**
     * Deletes a lap log and its photo.
     *
     * @param aLaptimeInfo the log
     */
    public void deleteLaptimeInfo(LaptimeInfo aLaptimeInfo) {
        SQLiteDatabase db = getWritableDatabase();
        if (aLaptimeInfo.getId() >= 0) {
            db.delete(TABLE_LAPTIME, ID + "=?", new String[] {String.valueOf(aLaptimeInfo.getId())});
        } else {
            db.delete(TABLE_LAPTIME, DEVICE_TYPE + "=? AND " + TIME + "=?", laptimeKey(aLaptimeInfo));
        }
        if (aLaptimeInfo.getPhotoId() >= 0) {
            deletePhoto(aLaptimeInfo.getPhotoId());
        }
    }

    /**
     * @param aDeviceType the model; null for the logs of every model
     * @return the model's lap logs, in row order
     */
    public List<LaptimeInfo> getLaptimeInfoList(GshockplusUtil.DeviceType aDeviceType) {
        List<LaptimeInfo> list = new ArrayList<LaptimeInfo>();
        String selection = aDeviceType == null ? null : DEVICE_TYPE + "=?";
        String[] args = aDeviceType == null ? null : new String[] {aDeviceType.name()};
        Cursor cursor = getReadableDatabase().query(TABLE_LAPTIME, null, selection, args, null, null, ID);
        try {
            while (cursor.moveToNext()) {
                String type = getString(cursor, DEVICE_TYPE);
                LaptimeInfo info = new LaptimeInfo(TextUtils.isEmpty(type) ? null : GshockplusUtil.DeviceType.valueOf(type),
                        getString(cursor, TIME));
                info.setId(getLong(cursor, ID));
                info.setTitle(getString(cursor, TITLE));
                info.setLength((int) getLong(cursor, LENGTH));
                info.setLengthUnit(getString(cursor, LENGTH_UNIT));
                info.setPhotoId(getLong(cursor, PHOTO_ID));
                info.setTargetTime((int) getLong(cursor, TARGET_TIME));
                info.setDisplayType((int) getLong(cursor, DISPLAY_TYPE));
                info.setTotalTime(getLong(cursor, TOTAL_TIME));
                for (String split : splitList(getString(cursor, SPLIT_TIMES))) {
                    info.addLap(Long.parseLong(split));
                }
                list.add(info);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Stores a photo.
     *
     * @param aData the image data
     * @return the id of the photo
     */
    public long insertPhoto(byte[] aData) {
        ContentValues values = new ContentValues();
        values.put(DATA, aData);
        return getWritableDatabase().insertOrThrow(TABLE_PHOTO, null, values);
    }

    /**
     * @param aPhotoId the id of the photo
     * @return the image data, or null if there is no such photo
     */
    public byte[] getPhoto(long aPhotoId) {
        Cursor cursor = getReadableDatabase().query(TABLE_PHOTO, new String[] {DATA}, ID + "=?",
                new String[] {String.valueOf(aPhotoId)}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getBlob(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * @param aPhotoId the id of the photo to delete
     */
    public void deletePhoto(long aPhotoId) {
        getWritableDatabase().delete(TABLE_PHOTO, ID + "=?", new String[] {String.valueOf(aPhotoId)});
    }

    // ---- mail accounts ----

    /**
     * Stores a mail account by its address.
     *
     * @param anInfo the account
     */
    public void insertOrUpdateMailAccountInfo(MailAccountInfo anInfo) {
        ContentValues values = new ContentValues();
        values.put(ADDRESS, anInfo.getAddress());
        values.put(DESCRIPTION, anInfo.getDescription());
        values.put(ACCOUNT_NAME, anInfo.getAccountName());
        values.put(ACCOUNT_PASSWORD, anInfo.getAccountPassword());
        values.put(SERVER_NAME, anInfo.getServerName());
        values.put(SERVER_PORT, anInfo.getServerPort());
        values.put(USE_SSL, anInfo.getUseSSL() ? 1 : 0);
        values.put(IS_IMAP, anInfo.isImap() ? 1 : 0);
        values.put(IS_ENABLED, anInfo.isEnabled() ? 1 : 0);
        values.put(NEWEST_DATE, anInfo.getNewestData());
        SQLiteDatabase db = getWritableDatabase();
        if (db.update(TABLE_MAIL_ACCOUNT, values, ADDRESS + "=?", new String[] {anInfo.getAddress()}) == 0) {
            db.insertWithOnConflict(TABLE_MAIL_ACCOUNT, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * @param anAddress the address of the account to delete
     */
    public void deleteMailAccount(String anAddress) {
        getWritableDatabase().delete(TABLE_MAIL_ACCOUNT, ADDRESS + "=?", new String[] {anAddress});
    }

    /**
     * @param anAddress the address of an account
     * @param anIsEnabled whether new mail of the account is notified
     */
    public void updateIsEnabledMailAccount(String anAddress, boolean anIsEnabled) {
        ContentValues values = new ContentValues();
        values.put(IS_ENABLED, anIsEnabled ? 1 : 0);
        getWritableDatabase().update(TABLE_MAIL_ACCOUNT, values, ADDRESS + "=?", new String[] {anAddress});
    }

    /**
     * @param anAddress the address of an account
     * @return the account, or null if there is none with that address
     */
    public MailAccountInfo getMailAccountInfo(String anAddress) {
        List<MailAccountInfo> list = queryMailAccounts(ADDRESS + "=?", new String[] {anAddress});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * @return every mail account, in the order they were first stored
     */
    public List<MailAccountInfo> getMailAccountDescriptionList() {
        return queryMailAccounts(null, null);
    }

    private List<MailAccountInfo> queryMailAccounts(String aSelection, String[] anArgs) {
        List<MailAccountInfo> list = new ArrayList<MailAccountInfo>();
        Cursor cursor = getReadableDatabase().query(TABLE_MAIL_ACCOUNT, null, aSelection, anArgs, null, null, ID);
        try {
            while (cursor.moveToNext()) {
                MailAccountInfo info = new MailAccountInfo();
                info.setAddress(getString(cursor, ADDRESS));
                info.setDescription(getString(cursor, DESCRIPTION));
                info.setAccountName(getString(cursor, ACCOUNT_NAME));
                info.setAccountPassword(getString(cursor, ACCOUNT_PASSWORD));
                info.setServerName(getString(cursor, SERVER_NAME));
                info.setServerPort((int) getLong(cursor, SERVER_PORT));
                info.setUseSSL(getLong(cursor, USE_SSL) != 0);
                info.setIsImap(getLong(cursor, IS_IMAP) != 0);
                info.setIsEnabled(getLong(cursor, IS_ENABLED) != 0);
                info.setNewestData(getLong(cursor, NEWEST_DATE));
                list.add(info);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    // ---- music list ----

    /**
     * Adds the stored music to a list.
     *
     * @param aList the list to fill
     */
    public void loadMusicList(List<SoundListInfo> aList) {
        String defaultSoundTitle = null;
        if (mContext instanceof GshockplusApplicationBase) {
            defaultSoundTitle = ((GshockplusApplicationBase) mContext).getConfig().mDefaultSoundTitle;
        }
        Cursor cursor = getReadableDatabase().query(TABLE_MUSIC_LIST, null, null, null, null, null, ID);
        try {
            while (cursor.moveToNext()) {
                aList.add(new SoundListInfo(getString(cursor, TITLE), getString(cursor, FILE_NAME), defaultSoundTitle));
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Replaces the stored music with a list.
     *
     * @param aList the music, in the order to keep
     */
    public void saveMusicList(List<SoundListInfo> aList) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(TABLE_MUSIC_LIST, null, null);
            for (SoundListInfo info : aList) {
                ContentValues values = new ContentValues();
                values.put(TITLE, info.getTitle());
                values.put(FILE_NAME, info.getFileName());
                db.insertOrThrow(TABLE_MUSIC_LIST, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // ---- app control ----

    /**
     * Stores an app-control entry by its app name.
     *
     * @param anInfo the entry
     * @return whether it was stored (not when another app holds the name)
     */
    public boolean insertOrUpdateAppControlInfo(AppControlInfo anInfo) {
        if (anInfo.getAppName() == null) {
            return false;
        }
        AppControlInfo registered = getAppControlInfo(anInfo.getAppName());
        if (registered != null && !TextUtils.equals(registered.getPackageName(), anInfo.getPackageName())) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(APP_NAME, anInfo.getAppName());
        values.put(PACKAGE_NAME, anInfo.getPackageName());
        values.put(OWNER, anInfo.getOwner());
        return getWritableDatabase().insertWithOnConflict(TABLE_APP_CONTROL, null, values,
                SQLiteDatabase.CONFLICT_REPLACE) >= 0;
    }

    /**
     * @param anAppName the app name
     * @return the entry, or null if there is none with that name
     */
    public AppControlInfo getAppControlInfo(String anAppName) {
        Cursor cursor = getReadableDatabase().query(TABLE_APP_CONTROL, null, APP_NAME + "=?",
                new String[] {anAppName}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            AppControlInfo info = new AppControlInfo(getString(cursor, PACKAGE_NAME), getString(cursor, APP_NAME));
            info.setOwner((int) getLong(cursor, OWNER));
            return info;
        } finally {
            cursor.close();
        }
    }

    // ---- twitter accounts ----

    /**
     * Stores a Twitter account by its user id and tells the observers of the table.
     *
     * @param anInfo the account
     */
    public void insertOrUpdateTwitterAccountInfo(TwitterAccountInfo anInfo) {
        ContentValues values = new ContentValues();
        values.put(USER_ID, anInfo.getUserId());
        values.put(USER_NAME, anInfo.getUserName());
        values.put(ACCESS_TOKEN, anInfo.getAccessToken());
        values.put(ACCESS_TOKEN_SECRET, anInfo.getAccessTokenSecret());
        SQLiteDatabase db = getWritableDatabase();
        if (db.update(TABLE_TWITTER_ACCOUNT, values, USER_ID + "=?", new String[] {String.valueOf(anInfo.getUserId())}) == 0) {
            db.insertWithOnConflict(TABLE_TWITTER_ACCOUNT, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
        notifySnsObservers(TABLE_TWITTER_ACCOUNT);
    }

    /**
     * Deletes a Twitter account and tells the observers of the table.
     *
     * @param aUserId the user id of the account
     */
    public void deleteTwitterAccountInfo(long aUserId) {
        getWritableDatabase().delete(TABLE_TWITTER_ACCOUNT, USER_ID + "=?", new String[] {String.valueOf(aUserId)});
        notifySnsObservers(TABLE_TWITTER_ACCOUNT);
    }

    /**
     * @return every Twitter account, in the order they were first stored
     */
    public List<TwitterAccountInfo> getTwitterAccountInfos() {
        List<TwitterAccountInfo> list = new ArrayList<TwitterAccountInfo>();
        Cursor cursor = getReadableDatabase().query(TABLE_TWITTER_ACCOUNT, null, null, null, null, null, ID);
        try {
            while (cursor.moveToNext()) {
                TwitterAccountInfo info = new TwitterAccountInfo();
                info.setUserId(getLong(cursor, USER_ID));
                info.setUserName(getString(cursor, USER_NAME));
                info.setAccessToken(getString(cursor, ACCESS_TOKEN));
                info.setAccessTokenSecret(getString(cursor, ACCESS_TOKEN_SECRET));
                list.add(info);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Registers an observer; it is told when the rows of its table change.
     *
     * @param anObserver the observer
     */
    public void registerSnsContentObserver(SnsAccountObserver anObserver) {
        synchronized (mSnsObservers) {
            if (!mSnsObservers.contains(anObserver)) {
                mSnsObservers.add(anObserver);
            }
        }
    }

    /**
     * @param anObserver an observer registered before
     */
    public void unregisterSnsContentObserver(SnsAccountObserver anObserver) {
        synchronized (mSnsObservers) {
            mSnsObservers.remove(anObserver);
        }
    }

    private void notifySnsObservers(String aTableName) {
        List<SnsAccountObserver> observers;
        synchronized (mSnsObservers) {
            observers = new ArrayList<SnsAccountObserver>(mSnsObservers);
        }
        for (SnsAccountObserver observer : observers) {
            if (aTableName.equals(observer.getTableName())) {
                observer.onAccountChanged();
            }
        }
    }

    // ---- accurate-time logs ----

    /**
     * Adds an accurate-time log.
     *
     * @param aGtsCurrentTime the corrected time as text
     * @param aGtsCurrentTimeMillis the corrected time (ms)
     * @return the id of the log
     */
    public long insertAccurateTimeCollectLog(String aGtsCurrentTime, long aGtsCurrentTimeMillis) {
        ContentValues values = new ContentValues();
        values.put(GTS_CURRENT_TIME, aGtsCurrentTime);
        values.put(GTS_CURRENT_TIME_MILLIS, aGtsCurrentTimeMillis);
        return getWritableDatabase().insertOrThrow(TABLE_ACCURATE_TIME_COLLECT_LOG, null, values);
    }

    /**
     * Deletes the accurate-time logs up to an id.
     *
     * @param aLastId the id of the newest log to delete
     */
    public void deleteAccurateTimeCollectLogs(long aLastId) {
        getWritableDatabase().delete(TABLE_ACCURATE_TIME_COLLECT_LOG, ID + "<=?", new String[] {String.valueOf(aLastId)});
    }

    /**
     * @return every accurate-time log, oldest first
     */
    public List<AccurateTimeCollectLogInfo> getAccurateTimeCollectLogList() {
        List<AccurateTimeCollectLogInfo> list = new ArrayList<AccurateTimeCollectLogInfo>();
        Cursor cursor = getReadableDatabase().query(TABLE_ACCURATE_TIME_COLLECT_LOG, null, null, null, null, null, ID);
        try {
            while (cursor.moveToNext()) {
                AccurateTimeCollectLogInfo info = new AccurateTimeCollectLogInfo();
                info.mId = getLong(cursor, ID);
                info.mGtsCurrentTime = getString(cursor, GTS_CURRENT_TIME);
                info.mGtsCurrentTimeMillis = getLong(cursor, GTS_CURRENT_TIME_MILLIS);
                list.add(info);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    // ---- helpers ----

    private static ContentValues toContentValues(LaptimeInfo anInfo) {
        ContentValues values = new ContentValues();
        values.put(DEVICE_TYPE, laptimeKey(anInfo)[0]);
        values.put(TIME, anInfo.getTime());
        values.put(TITLE, anInfo.getTitle());
        values.put(LENGTH, anInfo.getLength());
        values.put(LENGTH_UNIT, anInfo.getLengthUnit());
        values.put(PHOTO_ID, anInfo.getPhotoId());
        values.put(TARGET_TIME, anInfo.getTargetTime());
        values.put(DISPLAY_TYPE, anInfo.getDisplayType());
        values.put(TOTAL_TIME, anInfo.getTotalTime());
        StringBuilder splits = new StringBuilder();
        for (long split : anInfo.getSplitTimes()) {
            if (splits.length() > 0) {
                splits.append(LIST_SEPARATOR);
            }
            splits.append(split);
        }
        values.put(SPLIT_TIMES, splits.toString());
        return values;
    }

    private static String[] laptimeKey(LaptimeInfo anInfo) {
        String type = anInfo.getDeviceType() == null ? "" : anInfo.getDeviceType().name();
        return new String[] {type, anInfo.getTime()};
    }

    private static long queryId(SQLiteDatabase aDb, String aTable, String aSelection, String[] anArgs) {
        Cursor cursor = aDb.query(aTable, new String[] {ID}, aSelection, anArgs, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1L;
        } finally {
            cursor.close();
        }
    }

    private static List<String> splitList(String aValue) {
        if (aValue == null || aValue.isEmpty()) {
            return new ArrayList<String>();
        }
        return new ArrayList<String>(Arrays.asList(aValue.split(LIST_SEPARATOR)));
    }

    private static String getString(Cursor aCursor, String aColumn) {
        return aCursor.getString(aCursor.getColumnIndexOrThrow(aColumn));
    }

    private static long getLong(Cursor aCursor, String aColumn) {
        return aCursor.getLong(aCursor.getColumnIndexOrThrow(aColumn));
    }

    private BluetoothDevice getRemoteDevice(String anAddress) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null ? null : adapter.getRemoteDevice(anAddress);
    }
}
