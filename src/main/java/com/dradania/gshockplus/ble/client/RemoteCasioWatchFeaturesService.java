package com.dradania.gshockplus.ble.client;

import android.content.Context;
import android.content.SharedPreferences;

import com.dradania.gshockplus.ble.common.BleConstants;
import com.dradania.gshockplus.ble.common.BleConstants.GattUuid;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Proxy of the watch's CASIO Watch Features Service.
 *
 * <p>Instance methods read and write the service's characteristics; their results reach the
 * registered {@link RemoteWatchFeatureServiceListenerBase listeners} with a status (0 = success,
 * {@link BleConstants#STATUS_NOT_OK} when a request could not be started). Every value read,
 * written or notified is kept in the connection's {@link RemoteValueCache}. A watch that pushes
 * its settings on CASIO All Features (notifications enabled during configuration) sends each as
 * the one-byte id of the characteristic (the low byte of its UUID) followed by the value; such a
 * value is handled like a read of that characteristic.</p>
 *
 * <p>Static methods decode and patch the raw values (arrays are changed in place):</p>
 * <ul>
 * <li>Setting for BLE: [0] bits 0-1 alert for mail (0 display only, 1 tone, 2 vibration,
 * 3 tone and vibration), bit 7 time data in use; [1] connecting period in minutes;
 * [2] bit 0 auto reconnect on; [3] auto reconnect hour; [4] auto reconnect minute.</li>
 * <li>Setting for BASIC: [0] flags, [1] light duration, [2..3] 2nd city number (little endian),
 * [4] 2nd city time zone in 15-minute steps (signed), [5] 2nd city DST offset (4 = DST on).</li>
 * <li>Setting for ALM: five slots of four bytes: [condition, hour, minute, reserved].</li>
 * <li>Setting for STW: [0..3] distance in metres, [4..7] target time in ms (little endian),
 * [8] bit 0 adapt to the fastest time, bit 1 beep at the goal.</li>
 * <li>Setting for Hand Set: commands of four bytes: [command id, motor, counter (little endian,
 * signed 16 bits)].</li>
 * <li>BLE Features: [0] kinds of connection.</li>
 * </ul>
 */
public class RemoteCasioWatchFeaturesService extends RemoteGattServiceBase {

    /** Number of alarm slots in the ALM value. */
    public static final int NUM_ALARMS = 5;
    /** Bytes per alarm slot. */
    private static final int ALARM_SLOT_LENGTH = 4;
    private static final int ALARM_CONDITION_ON = 0x40;
    private static final int ALARM_CONDITION_SNOOZE = 0x20;

    private static final int SBLE_INDEX_ALERT = 0;
    private static final int SBLE_ALERT_MASK = 0x03;
    private static final int SBLE_TIME_DATA_MASK = 0x80;
    private static final int SBLE_INDEX_CONNECTING_PERIOD = 1;
    private static final int SBLE_INDEX_AUTO_RECONNECT = 2;
    private static final int SBLE_INDEX_AUTO_RECONNECT_HOUR = 3;
    private static final int SBLE_INDEX_AUTO_RECONNECT_MINUTE = 4;
    /** Length of a Setting for BLE value. */
    public static final int SBLE_LENGTH = 5;

    private static final int BASIC_INDEX_2ND_CITY_CODE = 2;
    private static final int BASIC_INDEX_2ND_CITY_TIME_ZONE = 4;
    private static final int BASIC_INDEX_2ND_CITY_DST_OFFSET = 5;

    private static final int STW_INDEX_DISTANCE = 0;
    private static final int STW_INDEX_TARGET_TIME = 4;
    private static final int STW_INDEX_FLAGS = 8;
    private static final int STW_ADAPT_FASTEST_MASK = 0x01;
    private static final int STW_BEEP_FOR_GOAL_MASK = 0x02;

    private static final int HAND_SET_COMMAND_LENGTH = 4;

    /** Length of the App Information value (the app id as ASCII). */
    public static final int APP_INFORMATION_LENGTH = 16;
    private static final String PREFS_NAME = "remote_watch_features";
    private static final String KEY_APP_ID = "app_id";

    /** Longest watch name the watch takes, in bytes. */
    public static final int MAX_WATCH_NAME_LENGTH = 16;

    // ================================================================================
    // Listener
    // ================================================================================

    /**
     * Listener of the Watch Features Service with a no-op default for every callback.
     * Callbacks may come from any thread.
     */
    public abstract static class RemoteWatchFeatureServiceListenerBase {

        /** The watch changed its app-control destination (Destination of Key Commander). */
        public void onChangedDestinationOfKeyCommander(String name) {
        }

        /** Result of {@link #writeCasioSettingForBasic}. */
        public void onWriteSettingForBasic(int status) {
        }

        /** Result of {@link #readCasioSettingForBasic}. */
        public void onReadSettingForBasic(int status, byte[] value) {
        }

        /**
         * Result of {@link #writeCasioSettingForBLE}.
         *
         * @param written true when the value reached the watch
         */
        public void onWriteSettingForBLE(int status, boolean written) {
        }

        /**
         * Result of {@link #readCasioSettingForBLE}.
         *
         * @param useTimeData whether the watch takes the phone's time data on connection
         */
        public void onReadSettingForBLE(int status, byte[] value, boolean useTimeData) {
        }

        /** Result of {@link #writeCasioDstTransaction}. */
        public void onWriteDstTransaction(int status) {
        }

        /** Result of {@link #readCasioDstWatchState}. */
        public void onReadDstWatchState(int status, byte[] value) {
        }

        /** Result of {@link #writeCasioDstWatchState}. */
        public void onWriteDstWatchState(int status) {
        }

        /** Result of {@link #writeCasioCityName}. */
        public void onWriteCityName(int status) {
        }

        /** Result of {@link #writeCasioSettingForALM}. */
        public void onWriteSettingForALM(int status) {
        }

        /** Result of {@link #readCasioSettingForALM}. */
        public void onReadSettingForALM(int status, byte[] value) {
        }

        /** Result of {@link #writeCasioSettingForHandSet}. */
        public void onWriteSettingForHandSet(int status) {
        }

        /** The watch indicated hand-set commands (e.g. id 7: it left hand-set mode). */
        public void onChangedWfsSettingForHandSet(List<HandSetCommand> commands) {
        }

        /** Result of {@link #writeCasioSettingForSTW}. */
        public void onWriteSettingForSTW(int status) {
        }

        /** Result of {@link #readCasioSettingForSTW}. */
        public void onReadSettingForSTW(int status, byte[] value) {
        }

        /** Result of {@link #writeCasioSettingForTMR}. */
        public void onWriteSettingForTMR(int status) {
        }

        /** Result of {@link #readCasioSettingForTMR}. */
        public void onReadSettingForTMR(int status, byte[] value) {
        }

        /** Result of {@link #writeCasioWatchName}. */
        public void onWriteWatchName(int status) {
        }
    }

    // ================================================================================
    // Alarm and hand-set models
    // ================================================================================

    /**
     * One alarm slot of the ALM value.
     */
    public static final class AlarmInfo {

        /**
         * When the alarm sounds.
         */
        public enum Condition {
            /** Alarm off. */
            OFF,
            /** Every day. */
            DAILY,
            /** Every day, with snooze. */
            DAILY_SNOOZE
        }

        private final boolean mIs24Hour;
        private Condition mCondition = Condition.OFF;
        private int mHour = 0;
        private int mMinute = 0;

        /**
         * @param is24Hour whether {@link #getTimeString()} uses the 24-hour form
         */
        public AlarmInfo(boolean is24Hour) {
            mIs24Hour = is24Hour;
        }

        /** @return when the alarm sounds */
        public Condition getCondition() {
            return mCondition;
        }

        /** Sets when the alarm sounds (null: off). */
        public void setCondition(Condition condition) {
            mCondition = (condition == null) ? Condition.OFF : condition;
        }

        /** @return the hour, 0-23 */
        public int getHour() {
            return mHour;
        }

        /** Sets the hour, 0-23. */
        public void setHour(int hour) {
            mHour = hour;
        }

        /** @return the minute */
        public int getMinute() {
            return mMinute;
        }

        /** Sets the minute. */
        public void setMinute(int minute) {
            mMinute = minute;
        }

        /**
         * @return the alarm time, "7:05" style with AM/PM in the 12-hour form, "07:05" in the
         * 24-hour form
         */
        public String getTimeString() {
            if (mIs24Hour) {
                return String.format(Locale.US, "%02d:%02d", mHour, mMinute);
            }
            int hour12 = mHour % 12;
            if (hour12 == 0) {
                hour12 = 12;
            }
            return String.format(Locale.US, "%s %d:%02d", mHour < 12 ? "AM" : "PM", hour12, mMinute);
        }
    }

    /**
     * One hand-movement command of the Setting for Hand Set value.
     */
    public static final class HandSetCommand {
        private final int mCommandId;
        private int mMotor = 0;
        private int mCounter = 0;

        /**
         * @param commandId command (6 enters hand-set mode, 7 leaves it)
         */
        public HandSetCommand(int commandId) {
            mCommandId = commandId;
        }

        /** @return the command id */
        public int getCommandId() {
            return mCommandId;
        }

        /** @return the motor number */
        public int getMotor() {
            return mMotor;
        }

        /** Sets the motor number. */
        public void setMotor(int motor) {
            mMotor = motor;
        }

        /** @return the steps (negative: backwards) */
        public int getCounter() {
            return mCounter;
        }

        /** Sets the steps (negative: backwards). */
        public void setCounter(int counter) {
            mCounter = counter;
        }

        @Override
        public String toString() {
            return "HandSetCommand{id=" + mCommandId + ", motor=" + mMotor + ", counter=" + mCounter + "}";
        }
    }

    // ================================================================================
    // Fields
    // ================================================================================

    private final List<RemoteWatchFeatureServiceListenerBase> mListeners
            = new CopyOnWriteArrayList<RemoteWatchFeatureServiceListenerBase>();
    private final RemoteValueCache mRemoteValueCache;
    /**
     * Values being written by this proxy, per characteristic in the order they were written, each
     * put into the cache when the watch confirms it. A write callback without an entry here
     * belongs to someone else (the configuration sequence).
     */
    private final Map<GattUuid, LinkedList<byte[]>> mWritingValues = new HashMap<GattUuid, LinkedList<byte[]>>();
    /**
     * Reads in flight made by this proxy, per characteristic; other read callbacks are left to
     * the configuration sequence.
     */
    private final Map<GattUuid, Integer> mPendingReads = new HashMap<GattUuid, Integer>();

    // ================================================================================
    // Constructor
    // ================================================================================

    /**
     * @param gatt  queued GATT of the connection
     * @param model model of the connected watch
     * @param cache cache of the connection's values (may be null)
     */
    public RemoteCasioWatchFeaturesService(BluetoothGattWrapper gatt,
                                           GshockplusUtil.DeviceType model,
                                           RemoteValueCache cache) {
        super(gatt, model, GattUuid.CASIO_WATCH_FEATURES_SERVICE);
        mRemoteValueCache = cache;
    }

    // ================================================================================
    // Listeners
    // ================================================================================

    /**
     * Registers a listener (a listener added twice is called twice).
     */
    public void addListener(RemoteWatchFeatureServiceListenerBase listener) {
        mListeners.add(listener);
    }

    /**
     * Unregisters a listener; may be called from inside its callback.
     */
    public void removeListener(RemoteWatchFeatureServiceListenerBase listener) {
        mListeners.remove(listener);
    }

    private List<RemoteWatchFeatureServiceListenerBase> snapshot() {
        return new ArrayList<RemoteWatchFeatureServiceListenerBase>(mListeners);
    }

    // ================================================================================
    // GATT callbacks
    // ================================================================================

    @Override
    /*package*/ boolean onCharacteristicRead(GattUuid serviceUuid, GattUuid characteristicUuid,
                                             byte[] value, int status) {
        if (serviceUuid != GattUuid.CASIO_WATCH_FEATURES_SERVICE
                || !takePendingRead(characteristicUuid)) {
            return false;
        }
        if (status == BleConstants.STATUS_OK && value != null) {
            putCache(characteristicUuid, value);
        }
        return dispatchRead(characteristicUuid, status, value);
    }

    @Override
    /*package*/ boolean onCharacteristicWrite(GattUuid serviceUuid, GattUuid characteristicUuid,
                                              int status) {
        if (serviceUuid != GattUuid.CASIO_WATCH_FEATURES_SERVICE) {
            return false;
        }
        if (super.onCharacteristicWrite(serviceUuid, characteristicUuid, status)) {
            return true;
        }
        byte[] written = takeWriting(characteristicUuid);
        if (written == null) {
            return false;
        }
        if (status == BleConstants.STATUS_OK && written != null) {
            putCache(characteristicUuid, written);
        }
        return dispatchWrite(characteristicUuid, status);
    }

    @Override
    /*package*/ boolean onCharacteristicChanged(GattUuid serviceUuid, GattUuid characteristicUuid,
                                                byte[] value) {
        if (serviceUuid != GattUuid.CASIO_WATCH_FEATURES_SERVICE || value == null) {
            return false;
        }
        switch (characteristicUuid) {
            case CASIO_ALL_FEATURES: {
                if (value.length == 0) {
                    return true;
                }
                GattUuid target = getUuidFromFeatureId(value[0]);
                if (target == null) {
                    return true;
                }
                byte[] data = Arrays.copyOfRange(value, 1, value.length);
                putCache(target, data);
                if (target == GattUuid.CASIO_SETTING_FOR_HAND_SET
                        || target == GattUuid.CASIO_DESTINATION_OF_KEY_COMMANDER) {
                    return onCharacteristicChanged(serviceUuid, target, data);
                }
                return dispatchRead(target, BleConstants.STATUS_OK, data);
            }
            case CASIO_DESTINATION_OF_KEY_COMMANDER: {
                putCache(characteristicUuid, value);
                String name = decodeString(value);
                for (RemoteWatchFeatureServiceListenerBase l : snapshot()) {
                    l.onChangedDestinationOfKeyCommander(name);
                }
                return true;
            }
            case CASIO_SETTING_FOR_HAND_SET: {
                List<HandSetCommand> commands = decodeHandSetCommands(value);
                for (RemoteWatchFeatureServiceListenerBase l : snapshot()) {
                    l.onChangedWfsSettingForHandSet(commands);
                }
                return true;
            }
            default:
                putCache(characteristicUuid, value);
                return false;
        }
    }

    private boolean dispatchRead(GattUuid characteristicUuid, int status, byte[] value) {
        byte[] v = (status == BleConstants.STATUS_OK) ? value : null;
        switch (characteristicUuid) {
            case CASIO_SETTING_FOR_BLE: {
                boolean useTimeData = v != null && v.length > SBLE_INDEX_ALERT
                        && (v[SBLE_INDEX_ALERT] & SBLE_TIME_DATA_MASK) != 0;
                for (RemoteWatchFeatureServiceListenerBase l : snapshot()) {
                    l.onReadSettingForBLE(status, v, useTimeData);
                }
                return true;
            }
            case CASIO_SETTING_FOR_BASIC:
                for (RemoteWatchFeatureServiceListenerBase l : snapshot()) {
                    l.onReadSettingForBasic(status, v);
                }
                return true;
            case CASIO_SETTING_FOR_ALM:
                for (RemoteWatchFeatureServiceListenerBase l : snapshot()) {
                    l.onReadSettingForALM(status, v);
                }
                return true;
            case CASIO_SETTING_FOR_STW:
                for (RemoteWatchFeatureServiceListenerBase l : snapshot()) {
                    l.onReadSettingForSTW(status, v);
                }
                return true;
            case CASIO_SETTING_FOR_TMR:
                for (RemoteWatchFeatureServiceListenerBase l : snapshot()) {
                    l.onReadSettingForTMR(status, v);
                }
                return true;
            case CASIO_DST_WATCH_STATE:
                for (RemoteWatchFeatureServiceListenerBase l : snapshot()) {
                    l.onReadDstWatchState(status, v);
                }
                return true;
            default:
                return false;
        }
    }

    private boolean dispatchWrite(GattUuid characteristicUuid, int status) {
        switch (characteristicUuid) {
            case CASIO_SETTING_FOR_BLE:
                for (RemoteWatchFeatureServiceListenerBase l : snapshot()) {
                    l.onWriteSettingForBLE(status, status == BleConstants.STATUS_OK);
                }
                return true;
            case CASIO_SETTING_FOR_BASIC:
                for (RemoteWatchFeatureServiceListenerBase l : snapshot()) {
                    l.onWriteSettingForBasic(status);
                }
                return true;
            case CASIO_SETTING_FOR_ALM:
                for (RemoteWatchFeatureServiceListenerBase l : snapshot()) {
                    l.onWriteSettingForALM(status);
                }
                return true;
            case CASIO_SETTING_FOR_STW:
                for (RemoteWatchFeatureServiceListenerBase l : snapshot()) {
                    l.onWriteSettingForSTW(status);
                }
                return true;
            case CASIO_SETTING_FOR_TMR:
                for (RemoteWatchFeatureServiceListenerBase l : snapshot()) {
                    l.onWriteSettingForTMR(status);
                }
                return true;
            case CASIO_SETTING_FOR_HAND_SET:
                for (RemoteWatchFeatureServiceListenerBase l : snapshot()) {
                    l.onWriteSettingForHandSet(status);
                }
                return true;
            case CASIO_DST_TRANSACTION:
                for (RemoteWatchFeatureServiceListenerBase l : snapshot()) {
                    l.onWriteDstTransaction(status);
                }
                return true;
            case CASIO_DST_WATCH_STATE:
                for (RemoteWatchFeatureServiceListenerBase l : snapshot()) {
                    l.onWriteDstWatchState(status);
                }
                return true;
            case CASIO_WATCH_NAME:
                for (RemoteWatchFeatureServiceListenerBase l : snapshot()) {
                    l.onWriteWatchName(status);
                }
                return true;
            case CASIO_CITY_NAME:
                for (RemoteWatchFeatureServiceListenerBase l : snapshot()) {
                    l.onWriteCityName(status);
                }
                return true;
            case CASIO_DESTINATION_OF_KEY_COMMANDER:
                return true;
            default:
                return false;
        }
    }

    private void putCache(GattUuid characteristicUuid, byte[] value) {
        if (mRemoteValueCache != null) {
            mRemoteValueCache.put(GattUuid.CASIO_WATCH_FEATURES_SERVICE, characteristicUuid, value);
        }
    }

    // ================================================================================
    // Requests
    // ================================================================================

    /**
     * Reads one setting; on failure to start, the listeners get status 6 at once.
     */
    private void requestRead(GattUuid characteristicUuid) {
        synchronized (mPendingReads) {
            Integer count = mPendingReads.get(characteristicUuid);
            mPendingReads.put(characteristicUuid, (count == null) ? 1 : count + 1);
        }
        boolean isSuccess = readCharacteristic(characteristicUuid);
        if (!isSuccess) {
            takePendingRead(characteristicUuid);
        }
        Log.d(Log.Tag.BLUETOOTH, "read " + characteristicUuid + " success=" + isSuccess);
        if (!isSuccess) {
            dispatchRead(characteristicUuid, BleConstants.STATUS_NOT_OK, null);
        }
    }

    /**
     * @return true when a read of this proxy was in flight for the characteristic (and counts it
     * as answered)
     */
    private boolean takePendingRead(GattUuid characteristicUuid) {
        synchronized (mPendingReads) {
            Integer count = mPendingReads.get(characteristicUuid);
            if (count == null || count <= 0) {
                return false;
            }
            if (count == 1) {
                mPendingReads.remove(characteristicUuid);
            } else {
                mPendingReads.put(characteristicUuid, count - 1);
            }
            return true;
        }
    }

    /**
     * Writes one setting; on failure to start, the listeners get status 6 at once.
     */
    private void requestWrite(GattUuid characteristicUuid, byte[] value) {
        boolean isSuccess = false;
        if (value != null) {
            addWriting(characteristicUuid, value.clone());
            isSuccess = writeCharacteristic(characteristicUuid, value);
        }
        Log.d(Log.Tag.BLUETOOTH, "write " + characteristicUuid + " success=" + isSuccess);
        if (!isSuccess) {
            if (value != null) {
                dropLastWriting(characteristicUuid);
            }
            dispatchWrite(characteristicUuid, BleConstants.STATUS_NOT_OK);
        }
    }

    private void addWriting(GattUuid characteristicUuid, byte[] value) {
        synchronized (mWritingValues) {
            LinkedList<byte[]> queue = mWritingValues.get(characteristicUuid);
            if (queue == null) {
                queue = new LinkedList<byte[]>();
                mWritingValues.put(characteristicUuid, queue);
            }
            queue.addLast(value);
        }
    }

    private byte[] takeWriting(GattUuid characteristicUuid) {
        synchronized (mWritingValues) {
            LinkedList<byte[]> queue = mWritingValues.get(characteristicUuid);
            if (queue == null) {
                return null;
            }
            byte[] head = queue.removeFirst();
            if (queue.isEmpty()) {
                mWritingValues.remove(characteristicUuid);
            }
            return head;
        }
    }

    private void dropLastWriting(GattUuid characteristicUuid) {
        synchronized (mWritingValues) {
            LinkedList<byte[]> queue = mWritingValues.get(characteristicUuid);
            if (queue != null) {
                queue.removeLast();
                if (queue.isEmpty()) {
                    mWritingValues.remove(characteristicUuid);
                }
            }
        }
    }

    /** Reads Setting for BLE; result {@code onReadSettingForBLE}. */
    public void readCasioSettingForBLE() {
        requestRead(GattUuid.CASIO_SETTING_FOR_BLE);
    }

    /** Writes Setting for BLE; result {@code onWriteSettingForBLE}. */
    public void writeCasioSettingForBLE(byte[] value) {
        requestWrite(GattUuid.CASIO_SETTING_FOR_BLE, value);
    }

    /** Reads Setting for BASIC; result {@code onReadSettingForBasic}. */
    public void readCasioSettingForBasic() {
        requestRead(GattUuid.CASIO_SETTING_FOR_BASIC);
    }

    /** Writes Setting for BASIC; result {@code onWriteSettingForBasic}. */
    public void writeCasioSettingForBasic(byte[] value) {
        requestWrite(GattUuid.CASIO_SETTING_FOR_BASIC, value);
    }

    /** Reads Setting for ALM; result {@code onReadSettingForALM}. */
    public void readCasioSettingForALM() {
        requestRead(GattUuid.CASIO_SETTING_FOR_ALM);
    }

    /** Writes Setting for ALM; result {@code onWriteSettingForALM}. */
    public void writeCasioSettingForALM(byte[] value) {
        requestWrite(GattUuid.CASIO_SETTING_FOR_ALM, value);
    }

    /** Reads Setting for STW; result {@code onReadSettingForSTW}. */
    public void readCasioSettingForSTW() {
        requestRead(GattUuid.CASIO_SETTING_FOR_STW);
    }

    /** Writes Setting for STW; result {@code onWriteSettingForSTW}. */
    public void writeCasioSettingForSTW(byte[] value) {
        requestWrite(GattUuid.CASIO_SETTING_FOR_STW, value);
    }

    /** Reads Setting for TMR; result {@code onReadSettingForTMR}. */
    public void readCasioSettingForTMR() {
        requestRead(GattUuid.CASIO_SETTING_FOR_TMR);
    }

    /** Writes Setting for TMR; result {@code onWriteSettingForTMR}. */
    public void writeCasioSettingForTMR(byte[] value) {
        requestWrite(GattUuid.CASIO_SETTING_FOR_TMR, value);
    }

    /** Reads DST Watch State; result {@code onReadDstWatchState}. */
    public void readCasioDstWatchState() {
        requestRead(GattUuid.CASIO_DST_WATCH_STATE);
    }

    /** Writes DST Watch State; result {@code onWriteDstWatchState}. */
    public void writeCasioDstWatchState(byte[] value) {
        requestWrite(GattUuid.CASIO_DST_WATCH_STATE, value);
    }

    /** Writes one City Name value; result {@code onWriteCityName}. */
    public void writeCasioCityName(byte[] value) {
        requestWrite(GattUuid.CASIO_CITY_NAME, value);
    }

    /**
     * Brackets a DST / world-time write; result {@code onWriteDstTransaction}.
     *
     * @param isStart 0 = start, 1 = end
     * @param type    kind of change in the transaction
     */
    public void writeCasioDstTransaction(byte isStart, byte type) {
        requestWrite(GattUuid.CASIO_DST_TRANSACTION, new byte[]{isStart, type});
    }

    /**
     * Writes the watch's name; result {@code onWriteWatchName}.
     */
    public void writeCasioWatchName(String name) {
        requestWrite(GattUuid.CASIO_WATCH_NAME, encodeString(name, MAX_WATCH_NAME_LENGTH));
    }

    /**
     * Writes hand-movement commands; result {@code onWriteSettingForHandSet}.
     */
    public void writeCasioSettingForHandSet(List<HandSetCommand> commands) {
        requestWrite(GattUuid.CASIO_SETTING_FOR_HAND_SET, encodeHandSetCommands(commands));
    }

    /**
     * Switches the indications of Setting for Hand Set on or off (hand-set mode entry and exit).
     */
    public void writeEnabledCasioSettingForHandSetIndication(boolean enabled) {
        byte[] value = enabled ? BleConstants.ENABLE_INDICATION_VALUE
                : BleConstants.DISABLE_NOTIFICATION_VALUE;
        boolean isSuccess = writeDescriptor(GattUuid.CASIO_SETTING_FOR_HAND_SET, GattUuid.CCC, value);
        Log.d(Log.Tag.BLUETOOTH, "writeEnabledCasioSettingForHandSetIndication() success=" + isSuccess);
    }

    /**
     * Switches the watch's app-control destination.
     *
     * @param name             app-control name shown on the watch
     * @param isWaitForChanged true keeps the GATT queue waiting until the watch notifies the
     *                         change (or 20 s pass)
     */
    public void writeCasioDestinationOfKeyCommander(String name, boolean isWaitForChanged) {
        byte[] value = encodeString(name, 0);
        boolean isSuccess;
        if (isWaitForChanged) {
            isSuccess = writeCharacteristic(GattUuid.CASIO_DESTINATION_OF_KEY_COMMANDER, value,
                    BluetoothGattWrapper.WaitingType.WRITE_APP_CONTROL);
        } else {
            isSuccess = writeCharacteristic(GattUuid.CASIO_DESTINATION_OF_KEY_COMMANDER, value);
        }
        Log.d(Log.Tag.BLUETOOTH, "writeCasioDestinationOfKeyCommander() success=" + isSuccess);
    }

    // ================================================================================
    // Codecs: BLE features and Setting for BLE
    // ================================================================================

    /**
     * @return the kinds of connection of a BLE Features value (0, 1 connect, 2 lost watch, 3 auto
     * connection, 4 time adjustment), -1 when the value is empty
     */
    public static int getBLEFKindsOfConnection(byte[] value) {
        if (value == null || value.length < 1) {
            return -1;
        }
        return value[0] & 0xFF;
    }

    /**
     * @return alert for mail: 0 display only, 1 tone, 2 vibration, 3 tone and vibration
     */
    public static int getBLEAlertForMail(byte[] value) {
        if (value == null || value.length <= SBLE_INDEX_ALERT) {
            return -1;
        }
        return value[SBLE_INDEX_ALERT] & SBLE_ALERT_MASK;
    }

    /**
     * Sets the alert for mail.
     *
     * @return the same array
     */
    public static byte[] setBLEAlertForMail(byte[] value, int alert) {
        if (value != null && value.length > SBLE_INDEX_ALERT) {
            value[SBLE_INDEX_ALERT] = (byte) ((value[SBLE_INDEX_ALERT] & ~SBLE_ALERT_MASK)
                    | (alert & SBLE_ALERT_MASK));
        }
        return value;
    }

    /**
     * @return whether the watch takes the phone's time data on connection
     */
    public static boolean isBLEUseTimeData(byte[] value) {
        return value != null && value.length > SBLE_INDEX_ALERT
                && (value[SBLE_INDEX_ALERT] & SBLE_TIME_DATA_MASK) != 0;
    }

    /**
     * Sets whether the watch takes the phone's time data on connection.
     */
    public static void setBLEUseTimeData(byte[] value, boolean use) {
        if (value != null && value.length > SBLE_INDEX_ALERT) {
            value[SBLE_INDEX_ALERT] = (byte) (use ? (value[SBLE_INDEX_ALERT] | SBLE_TIME_DATA_MASK)
                    : (value[SBLE_INDEX_ALERT] & ~SBLE_TIME_DATA_MASK));
        }
    }

    /**
     * @return the connecting period in minutes, 0 when the value has none
     */
    public static int getBLEConnectingPeriod(byte[] value, GshockplusUtil.DeviceType type) {
        if (value == null || value.length <= SBLE_INDEX_CONNECTING_PERIOD) {
            return 0;
        }
        return value[SBLE_INDEX_CONNECTING_PERIOD] & 0xFF;
    }

    /**
     * Sets the connecting period in minutes.
     */
    public static void setBLEConnectingPeriod(byte[] value, GshockplusUtil.DeviceType type,
                                              int minutes) {
        if (value != null && value.length > SBLE_INDEX_CONNECTING_PERIOD) {
            value[SBLE_INDEX_CONNECTING_PERIOD] = (byte) minutes;
        }
    }

    /**
     * @return whether the daily auto reconnect (time adjustment) is on
     */
    public static boolean isBLEAutoReconnectEnable(byte[] value, GshockplusUtil.DeviceType type) {
        return value != null && value.length > SBLE_INDEX_AUTO_RECONNECT
                && (value[SBLE_INDEX_AUTO_RECONNECT] & 0x01) != 0;
    }

    /**
     * Switches the daily auto reconnect on or off.
     */
    public static void setBLEAutoReconnectEnable(byte[] value, boolean enable,
                                                 GshockplusUtil.DeviceType type) {
        if (value != null && value.length > SBLE_INDEX_AUTO_RECONNECT) {
            value[SBLE_INDEX_AUTO_RECONNECT] = (byte) (enable
                    ? (value[SBLE_INDEX_AUTO_RECONNECT] | 0x01)
                    : (value[SBLE_INDEX_AUTO_RECONNECT] & ~0x01));
        }
    }

    /**
     * @return the hour of the daily auto reconnect
     */
    public static int getBLEAutoReconnectHour(byte[] value, GshockplusUtil.DeviceType type) {
        if (value == null || value.length <= SBLE_INDEX_AUTO_RECONNECT_HOUR) {
            return 0;
        }
        return value[SBLE_INDEX_AUTO_RECONNECT_HOUR] & 0xFF;
    }

    /**
     * Sets the hour of the daily auto reconnect.
     */
    public static void setBLEAutoReconnectHour(byte[] value, int hour,
                                               GshockplusUtil.DeviceType type) {
        if (value != null && value.length > SBLE_INDEX_AUTO_RECONNECT_HOUR) {
            value[SBLE_INDEX_AUTO_RECONNECT_HOUR] = (byte) hour;
        }
    }

    /**
     * @return the minute of the daily auto reconnect
     */
    public static int getBLEAutoReconnectMinute(byte[] value, GshockplusUtil.DeviceType type) {
        if (value == null || value.length <= SBLE_INDEX_AUTO_RECONNECT_MINUTE) {
            return 0;
        }
        return value[SBLE_INDEX_AUTO_RECONNECT_MINUTE] & 0xFF;
    }

    /**
     * Sets the minute of the daily auto reconnect.
     */
    public static void setBLEAutoReconnectMinute(byte[] value, int minute,
                                                 GshockplusUtil.DeviceType type) {
        if (value != null && value.length > SBLE_INDEX_AUTO_RECONNECT_MINUTE) {
            value[SBLE_INDEX_AUTO_RECONNECT_MINUTE] = (byte) minute;
        }
    }

    /**
     * Copies the auto-reconnect part (on/off, hour, minute) of one Setting for BLE value into
     * another.
     *
     * @param source value holding the wanted auto-reconnect setting
     * @param target value to change
     */
    public static void setBLEAutoReconnectValue(byte[] source, byte[] target,
                                                GshockplusUtil.DeviceType type) {
        if (source == null || target == null) {
            return;
        }
        setBLEAutoReconnectEnable(target, isBLEAutoReconnectEnable(source, type), type);
        setBLEAutoReconnectHour(target, getBLEAutoReconnectHour(source, type), type);
        setBLEAutoReconnectMinute(target, getBLEAutoReconnectMinute(source, type), type);
    }

    // ================================================================================
    // Codecs: Setting for BASIC
    // ================================================================================

    /**
     * @return the 2nd (world time) city number, -1 when the value has none
     */
    public static int getBasic2ndCityCode(byte[] value) {
        if (value == null || value.length <= BASIC_INDEX_2ND_CITY_CODE + 1) {
            return -1;
        }
        return (value[BASIC_INDEX_2ND_CITY_CODE] & 0xFF)
                | ((value[BASIC_INDEX_2ND_CITY_CODE + 1] & 0xFF) << 8);
    }

    /**
     * Sets the 2nd (world time) city number.
     */
    public static void setBasic2ndCityCode(byte[] value, int cityNo) {
        if (value != null && value.length > BASIC_INDEX_2ND_CITY_CODE + 1) {
            value[BASIC_INDEX_2ND_CITY_CODE] = (byte) (cityNo & 0xFF);
            value[BASIC_INDEX_2ND_CITY_CODE + 1] = (byte) ((cityNo >> 8) & 0xFF);
        }
    }

    /**
     * Sets the 2nd city time zone (see {@link #getTimeZone(String)}).
     */
    public static void setBasic2ndCityTimeZone(byte[] value, int timeZone) {
        if (value != null && value.length > BASIC_INDEX_2ND_CITY_TIME_ZONE) {
            value[BASIC_INDEX_2ND_CITY_TIME_ZONE] = (byte) timeZone;
        }
    }

    /**
     * Sets the 2nd city DST offset (4 = DST on, 0 = off).
     */
    public static void setBasic2ndCityDstOffset(byte[] value, int dstOffset) {
        if (value != null && value.length > BASIC_INDEX_2ND_CITY_DST_OFFSET) {
            value[BASIC_INDEX_2ND_CITY_DST_OFFSET] = (byte) dstOffset;
        }
    }

    /**
     * Converts a GMT offset string ("+09:00", "GMT-3:30", "-0530", "UTC") into the watch's time
     * zone code: the offset in 15-minute steps.
     *
     * @return the code, 0 for an empty or unreadable string
     */
    public static int getTimeZone(String timeZone) {
        if (timeZone == null) {
            return 0;
        }
        String s = timeZone.trim().toUpperCase(Locale.US);
        if (s.startsWith("GMT") || s.startsWith("UTC")) {
            s = s.substring(3).trim();
        }
        if (s.isEmpty()) {
            return 0;
        }
        int sign = 1;
        if (s.charAt(0) == '+' || s.charAt(0) == '-') {
            sign = (s.charAt(0) == '-') ? -1 : 1;
            s = s.substring(1);
        }
        try {
            int hours;
            int minutes = 0;
            int colon = s.indexOf(':');
            if (colon >= 0) {
                hours = Integer.parseInt(s.substring(0, colon));
                minutes = Integer.parseInt(s.substring(colon + 1));
            } else if (s.length() > 2) {
                hours = Integer.parseInt(s.substring(0, s.length() - 2));
                minutes = Integer.parseInt(s.substring(s.length() - 2));
            } else {
                hours = Integer.parseInt(s);
            }
            return sign * (hours * 4 + minutes / 15);
        } catch (NumberFormatException e) {
            Log.w(Log.Tag.OTHER, "invalid time zone string: " + timeZone);
            return 0;
        }
    }

    // ================================================================================
    // Codecs: Setting for ALM
    // ================================================================================

    /**
     * Decodes one alarm slot into the given AlarmInfo (left as is when the slot is outside the
     * value).
     *
     * @param alarmNo slot number, 1 to {@link #NUM_ALARMS}
     */
    public static void getAlmToAlarmInfo(byte[] value, AlarmInfo info, int alarmNo) {
        int index = (alarmNo - 1) * ALARM_SLOT_LENGTH;
        if (value == null || info == null || alarmNo < 1
                || value.length < index + ALARM_SLOT_LENGTH) {
            return;
        }
        int condition = value[index] & 0xFF;
        if ((condition & ALARM_CONDITION_ON) == 0) {
            info.setCondition(AlarmInfo.Condition.OFF);
        } else if ((condition & ALARM_CONDITION_SNOOZE) != 0) {
            info.setCondition(AlarmInfo.Condition.DAILY_SNOOZE);
        } else {
            info.setCondition(AlarmInfo.Condition.DAILY);
        }
        info.setHour(value[index + 1] & 0xFF);
        info.setMinute(value[index + 2] & 0xFF);
    }

    /**
     * Encodes an AlarmInfo into one alarm slot; the slot's other bits are kept.
     *
     * @param alarmNo slot number, 1 to {@link #NUM_ALARMS}
     */
    public static void setAlmFromAlarmInfo(byte[] value, AlarmInfo info, int alarmNo) {
        int index = (alarmNo - 1) * ALARM_SLOT_LENGTH;
        if (value == null || info == null || alarmNo < 1
                || value.length < index + ALARM_SLOT_LENGTH) {
            return;
        }
        int condition = value[index] & ~(ALARM_CONDITION_ON | ALARM_CONDITION_SNOOZE);
        switch (info.getCondition()) {
            case DAILY:
                condition |= ALARM_CONDITION_ON;
                break;
            case DAILY_SNOOZE:
                condition |= ALARM_CONDITION_ON | ALARM_CONDITION_SNOOZE;
                break;
            default:
                break;
        }
        value[index] = (byte) condition;
        value[index + 1] = (byte) info.getHour();
        value[index + 2] = (byte) info.getMinute();
    }

    // ================================================================================
    // Codecs: Setting for STW
    // ================================================================================

    /**
     * @return the circuit distance in metres
     */
    public static int getSTWDistance(byte[] value) {
        return getInt32(value, STW_INDEX_DISTANCE);
    }

    /**
     * Sets the circuit distance in metres.
     */
    public static void setSTWDistance(byte[] value, int distance) {
        setInt32(value, STW_INDEX_DISTANCE, distance);
    }

    /**
     * @return the target time in ms (0 = none)
     */
    public static int getSTWTargetTime(byte[] value) {
        return getInt32(value, STW_INDEX_TARGET_TIME);
    }

    /**
     * Sets the target time in ms.
     */
    public static void setSTWTargetTime(byte[] value, int targetTime) {
        setInt32(value, STW_INDEX_TARGET_TIME, targetTime);
    }

    /**
     * @return whether the target adapts to the fastest time
     */
    public static boolean isSTWAdaptFastestTime(byte[] value) {
        return value != null && value.length > STW_INDEX_FLAGS
                && (value[STW_INDEX_FLAGS] & STW_ADAPT_FASTEST_MASK) != 0;
    }

    /**
     * Sets whether the target adapts to the fastest time.
     */
    public static void setSTWAdaptFastestTime(byte[] value, boolean adapt) {
        setFlag(value, STW_INDEX_FLAGS, STW_ADAPT_FASTEST_MASK, adapt);
    }

    /**
     * @return whether the watch beeps at the goal
     */
    public static boolean isSTWEnableBeepForGoal(byte[] value) {
        return value != null && value.length > STW_INDEX_FLAGS
                && (value[STW_INDEX_FLAGS] & STW_BEEP_FOR_GOAL_MASK) != 0;
    }

    /**
     * Sets whether the watch beeps at the goal.
     */
    public static void setSTWEnableBeepForGoal(byte[] value, boolean enable) {
        setFlag(value, STW_INDEX_FLAGS, STW_BEEP_FOR_GOAL_MASK, enable);
    }

    // ================================================================================
    // Codecs: hand set, app information, strings
    // ================================================================================

    /**
     * Encodes hand-set commands, four bytes each.
     */
    public static byte[] encodeHandSetCommands(List<HandSetCommand> commands) {
        if (commands == null) {
            return null;
        }
        byte[] value = new byte[commands.size() * HAND_SET_COMMAND_LENGTH];
        for (int i = 0; i < commands.size(); i++) {
            HandSetCommand c = commands.get(i);
            int index = i * HAND_SET_COMMAND_LENGTH;
            value[index] = (byte) c.getCommandId();
            value[index + 1] = (byte) c.getMotor();
            value[index + 2] = (byte) (c.getCounter() & 0xFF);
            value[index + 3] = (byte) ((c.getCounter() >> 8) & 0xFF);
        }
        return value;
    }

    /**
     * Decodes hand-set commands; a trailing partial command is dropped.
     */
    public static List<HandSetCommand> decodeHandSetCommands(byte[] value) {
        List<HandSetCommand> list = new ArrayList<HandSetCommand>();
        if (value == null) {
            return list;
        }
        for (int index = 0; index + HAND_SET_COMMAND_LENGTH <= value.length;
             index += HAND_SET_COMMAND_LENGTH) {
            HandSetCommand c = new HandSetCommand(value[index] & 0xFF);
            c.setMotor(value[index + 1] & 0xFF);
            c.setCounter((short) ((value[index + 2] & 0xFF) | ((value[index + 3] & 0xFF) << 8)));
            list.add(c);
        }
        return list;
    }

    /**
     * The id this app installation writes into the watch's App Information, made once and kept
     * in the app's preferences.
     *
     * @return the app id ({@link #APP_INFORMATION_LENGTH} hex digits)
     */
    public static String getAppInfoAppId(GattClientService service) {
        return getAppInfoAppId((Context) service);
    }

    /**
     * Same as {@link #getAppInfoAppId(GattClientService)} for any Context.
     */
    public static synchronized String getAppInfoAppId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_APP_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "")
                    .substring(0, APP_INFORMATION_LENGTH).toUpperCase(Locale.US);
            prefs.edit().putString(KEY_APP_ID, id).apply();
        }
        return id;
    }

    /**
     * @return the App Information value this app writes
     */
    public static byte[] createAppInformationValue(Context context) {
        return getAppInfoAppId(context).getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * Encodes a name in the watch's character set, cut to and padded with zeros to
     * {@code length} bytes; a length of 0 takes the whole name with no padding.
     */
    static byte[] encodeString(String text, int length) {
        byte[] bytes = GshockplusUtil.getBytes(text == null ? "" : text, length == 0 ? Integer.MAX_VALUE : length);
        return Arrays.copyOf(bytes, Math.max(length, bytes.length));
    }

    /**
     * Decodes a zero-padded name.
     */
    static String decodeString(byte[] value) {
        if (value == null) {
            return null;
        }
        int end = 0;
        while (end < value.length && value[end] != 0) {
            end++;
        }
        return new String(value, 0, end, StandardCharsets.UTF_8);
    }

    /**
     * @return the one-byte id of a watch-features characteristic (low byte of its UUID)
     */
    static byte getFeatureId(GattUuid characteristicUuid) {
        return (byte) (characteristicUuid.getUuid().getMostSignificantBits() >>> 32);
    }

    /**
     * @return the characteristic of a one-byte id, null when none
     */
    static GattUuid getUuidFromFeatureId(byte id) {
        for (GattUuid uuid : GattUuid.values()) {
            long head = uuid.getUuid().getMostSignificantBits() >>> 32;
            if ((head >>> 16) == 0x26eb && (byte) head == id && (head & 0xFF00) == 0) {
                return uuid;
            }
        }
        return null;
    }

    private static int getInt32(byte[] value, int index) {
        if (value == null || value.length < index + 4) {
            return 0;
        }
        return (value[index] & 0xFF) | ((value[index + 1] & 0xFF) << 8)
                | ((value[index + 2] & 0xFF) << 16) | ((value[index + 3] & 0xFF) << 24);
    }

    private static void setInt32(byte[] value, int index, int data) {
        if (value == null || value.length < index + 4) {
            return;
        }
        value[index] = (byte) data;
        value[index + 1] = (byte) (data >> 8);
        value[index + 2] = (byte) (data >> 16);
        value[index + 3] = (byte) (data >> 24);
    }

    private static void setFlag(byte[] value, int index, int mask, boolean on) {
        if (value != null && value.length > index) {
            value[index] = (byte) (on ? (value[index] | mask) : (value[index] & ~mask));
        }
    }
}
