package com.dradania.gshockplus.application;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.dradania.gshockplus.gts.TimeCorrectInfo;
import com.dradania.gshockplus.util.GshockplusUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * One watch that the app has seen or paired: its Bluetooth device, model name and nickname, the
 * world-time city history with its favourites, the battery logs read from the watch, and the
 * auto-connect history. Paired watches are stored in the database (GshockplusDBHelper).
 */
public class WatchInfo {

    /** Most auto-connect times kept. */
    public static final int MAX_AUTO_CONNECT_HISTORY = 10;

    private static final String HISTORY_FORMAT = "yyyy/MM/dd HH:mm";

    /**
     * Battery level read from the watch, LEVEL1 (full) to LEVEL5 (low), then the two states that
     * ask for charging.
     */
    public enum BatteryLevel {
        /** Full. */
        LEVEL1,
        /** Second level. */
        LEVEL2,
        /** Third level. */
        LEVEL3,
        /** Fourth level. */
        LEVEL4,
        /** Low. */
        LEVEL5,
        /** Low; the watch asks to be charged soon. */
        LEVEL5_CHARGE_TRY,
        /** Low; the watch must be charged now. */
        LEVEL5_CHARGE_NOW,
        /** Not read yet. */
        UNKNOWN;

        /**
         * The latest battery log holds the level in its low nibble: 1 to 5 for LEVEL1 to LEVEL5,
         * 6 for LEVEL5_CHARGE_TRY and 7 for LEVEL5_CHARGE_NOW. Any other value is UNKNOWN.
         */
        static BatteryLevel fromLog(int aLog) {
            int value = aLog & 0x0f;
            switch (value) {
            case 1: return LEVEL1;
            case 2: return LEVEL2;
            case 3: return LEVEL3;
            case 4: return LEVEL4;
            case 5: return LEVEL5;
            case 6: return LEVEL5_CHARGE_TRY;
            case 7: return LEVEL5_CHARGE_NOW;
            default: return UNKNOWN;
            }
        }
    }

    /**
     * One entry of a watch's connection log.
     */
    public static class ConnectionHistory {
        private final long mTime;
        private final String mEvent;

        /**
         * @param aTime when it happened (ms)
         * @param anEvent what happened
         */
        public ConnectionHistory(long aTime, String anEvent) {
            mTime = aTime;
            mEvent = anEvent;
        }

        /** @return when it happened (ms) */
        public long getTime() {
            return mTime;
        }

        /** @return what happened */
        public String getEvent() {
            return mEvent;
        }

        /**
         * @return "yyyy/MM/dd HH:mm:ss event", in the corrected time zone
         */
        @Override
        public String toString() {
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
            format.setTimeZone(TimeCorrectInfo.getInstance().getDefaultTimeZone());
            return format.format(TimeCorrectInfo.getCommonDate(mTime)) + " " + mEvent;
        }
    }

    private long mId = -1L;
    private final BluetoothDevice mDevice;
    private String mDeviceName = null;
    private String mName = null;
    private boolean mIsPaired = false;
    private boolean mIsAdvertising = false;
    private final List<String> mWTCityList = new ArrayList<String>();
    private final Set<String> mFavoriteWTCitySet = new LinkedHashSet<String>();
    private int mBatteryLogLatest = 0;
    private byte[] mBatteryLogHistory = new byte[0];
    private final List<Long> mAutoConnectHistory = new ArrayList<Long>();

    /**
     * @param aDevice the watch's Bluetooth device
     */
    public WatchInfo(BluetoothDevice aDevice) {
        mDevice = aDevice;
    }

    /** @return the database row id, or -1 while not stored */
    public long getId() {
        return mId;
    }

    /** @param anId the database row id */
    public void setId(long anId) {
        mId = anId;
    }

    /** @return the watch's Bluetooth device */
    public BluetoothDevice getDevice() {
        return mDevice;
    }

    /** @return the Bluetooth device name, which names the model */
    public String getDeviceName() {
        return mDeviceName;
    }

    /** @param aDeviceName the Bluetooth device name */
    public void setDeviceName(String aDeviceName) {
        mDeviceName = aDeviceName;
    }

    /** @return the model, or null for an unknown device name */
    public GshockplusUtil.DeviceType getDeviceType() {
        return mDeviceName == null ? null : GshockplusUtil.DeviceType.getDeviceType(mDeviceName);
    }

    /** @return the nickname of the watch */
    public String getName() {
        return mName;
    }

    /** @param aName the nickname of the watch */
    public void setName(String aName) {
        mName = aName;
    }

    /** @return whether the watch is registered (paired) with the app */
    public boolean isPaired() {
        return mIsPaired;
    }

    /** @param anIsPaired whether the watch is registered (paired) with the app */
    public void setPaired(boolean anIsPaired) {
        mIsPaired = anIsPaired;
    }

    /** @return whether the watch is advertising now */
    public boolean isAdvertising() {
        return mIsAdvertising;
    }

    /** @param anIsAdvertising whether the watch is advertising now */
    public void setAdvertising(boolean anIsAdvertising) {
        mIsAdvertising = anIsAdvertising;
    }

    /**
     * @return the id under which the watch's collected logs are sent: the SHA-256 of its address
     */
    public String getWatchIdForCollectLog() {
        return GshockplusUtil.getSHA256(mDevice.getAddress());
    }

    /** @return a copy of the world-time city history, newest first */
    public List<String> getWTCityList() {
        return new ArrayList<String>(mWTCityList);
    }

    /**
     * Replaces the world-time city history. Favourites of cities no longer in it are dropped.
     *
     * @param aList the cities, newest first
     */
    public void setWTCityList(List<String> aList) {
        mWTCityList.clear();
        mWTCityList.addAll(aList);
        mFavoriteWTCitySet.retainAll(mWTCityList);
    }

    /**
     * @param aCity a city of the world-time city history
     * @return whether it is a favourite
     */
    public boolean isFavoriteWTCity(String aCity) {
        return mFavoriteWTCitySet.contains(aCity);
    }

    /**
     * @param aCity a city of the world-time city history
     * @param anIsFavorite whether it is a favourite
     */
    public void setFavoriteWTCity(String aCity, boolean anIsFavorite) {
        if (anIsFavorite) {
            mFavoriteWTCitySet.add(aCity);
        } else {
            mFavoriteWTCitySet.remove(aCity);
        }
    }

    /** @return the favourite cities */
    public List<String> getFavoriteWTCityList() {
        return new ArrayList<String>(mFavoriteWTCitySet);
    }

    /** @return the latest battery log byte, as an unsigned value */
    public int getBatteryLogLatest() {
        return mBatteryLogLatest;
    }

    /** @param aLog the latest battery log byte read from the watch */
    public void setBatteryLogLatest(byte aLog) {
        mBatteryLogLatest = aLog & 0xff;
    }

    /** @return the battery log history read from the watch; empty until read */
    public byte[] getBatteryLogHistory() {
        return mBatteryLogHistory.clone();
    }

    /** @param aHistory the battery log history read from the watch; null clears it */
    public void setBatteryLogHistory(byte[] aHistory) {
        mBatteryLogHistory = aHistory == null ? new byte[0] : aHistory.clone();
    }

    /** @return the battery level from the latest battery log */
    public BatteryLevel getBatteryLevel() {
        return BatteryLevel.fromLog(mBatteryLogLatest);
    }

    /**
     * Records that the watch connected by itself (auto connect) now. The oldest entry is dropped
     * beyond {@link #MAX_AUTO_CONNECT_HISTORY}.
     */
    public void addAutoConnectHistory() {
        mAutoConnectHistory.add(0, TimeCorrectInfo.getInstance().currentTimeMillis());
        while (mAutoConnectHistory.size() > MAX_AUTO_CONNECT_HISTORY) {
            mAutoConnectHistory.remove(mAutoConnectHistory.size() - 1);
        }
    }

    /** @return the auto-connect times (ms), newest first */
    public List<Long> getAutoConnectTimes() {
        return Collections.unmodifiableList(mAutoConnectHistory);
    }

    /** @param aTimes the auto-connect times (ms), newest first */
    public void setAutoConnectTimes(List<Long> aTimes) {
        mAutoConnectHistory.clear();
        mAutoConnectHistory.addAll(aTimes);
    }

    /** @return the auto-connect times as "yyyy/MM/dd HH:mm", newest first */
    public List<String> getAutoConnectHistory() {
        SimpleDateFormat format = new SimpleDateFormat(HISTORY_FORMAT, Locale.US);
        format.setTimeZone(TimeCorrectInfo.getInstance().getDefaultTimeZone());
        List<String> list = new ArrayList<String>();
        for (long time : mAutoConnectHistory) {
            list.add(format.format(TimeCorrectInfo.getCommonDate(time)));
        }
        return list;
    }

    /**
     * @return the time of day of the newest auto connect, in minutes after midnight, or -1 if the
     *         watch never connected by itself
     */
    public int getAutoConnectTime() {
        if (mAutoConnectHistory.isEmpty()) {
            return -1;
        }
        Calendar calendar = TimeCorrectInfo.getCommonCalendar(TimeCorrectInfo.getInstance().getDefaultTimeZone());
        calendar.setTimeInMillis(mAutoConnectHistory.get(0));
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    /**
     * Records a connection event of this watch in its connection log.
     *
     * @param aContext a context of the app
     * @param anEvent what happened, for example "connected"
     */
    public void addConnectionHistory(Context aContext, String anEvent) {
        ((GshockplusApplicationBase) aContext.getApplicationContext()).getDBHelper()
                .insertConnectionHistory(mDevice.getAddress(), new ConnectionHistory(
                        TimeCorrectInfo.getInstance().currentTimeMillis(), anEvent));
    }

    /**
     * @param aContext a context of the app
     * @return the connection log of this watch, oldest first
     */
    public List<ConnectionHistory> getConnectionHistory(Context aContext) {
        return ((GshockplusApplicationBase) aContext.getApplicationContext()).getDBHelper()
                .getConnectionHistoryList(mDevice.getAddress());
    }

    @Override
    public String toString() {
        return "WatchInfo{id=" + mId + ", address=" + mDevice.getAddress() + ", deviceName=" + mDeviceName
                + ", name=" + mName + ", paired=" + mIsPaired + ", advertising=" + mIsAdvertising + "}";
    }
}
