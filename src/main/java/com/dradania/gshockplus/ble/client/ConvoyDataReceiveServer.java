package com.dradania.gshockplus.ble.client;

import com.dradania.gshockplus.application.GshockplusApplicationBase;
import com.dradania.gshockplus.application.LaptimeInfo;
import com.dradania.gshockplus.ble.common.BleConstants;
import com.dradania.gshockplus.ble.common.BleConstants.GattUuid;
import com.dradania.gshockplus.ble.common.IGshockplusServer;
import com.dradania.gshockplus.ble.common.ScheduledTaskService;
import com.dradania.gshockplus.util.GshockplusPrefs;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives bulk data from the watch over the Watch Features Service's "convoy" channel: lap logs
 * for the log list and the analytics record read during configuration. Lives for one connection;
 * the owner routes the service's GATT callbacks to it like to any {@link RemoteGattServiceBase}.
 *
 * <p>Protocol: the phone switches notifications of CASIO Convoy on and writes
 * [data type, 0 = start] to CASIO Data Request SP. The watch then notifies packets on Convoy,
 * [flags, payload...], where flag bit 7 marks the last packet and bit 6 means "no data"; the
 * payloads joined make the record. The phone ends with [data type, 1 = end, 1 = clear the record
 * on the watch / 0 = keep it]. With no packet for {@link #TIMEOUT} the transfer times out.</p>
 *
 * <p>Lap record: [0] year - 2000, [1] month, [2] day, [3] hour, [4] minute, [5] second,
 * [6..9] length in metres, [10..13] target time in ms, [14..15] number of laps, then each lap's
 * time in ms (4 bytes); numbers little endian.</p>
 */
public class ConvoyDataReceiveServer extends RemoteGattServiceBase implements IGshockplusServer {

    /** Longest wait for the next packet. */
    public static final long TIMEOUT = 10 * 1000L;

    private static final int FLAG_LAST = 0x80;
    private static final int FLAG_NO_DATA = 0x40;
    private static final byte REQUEST_START = 0;
    private static final byte REQUEST_END = 1;
    private static final int LAP_HEADER_LENGTH = 16;

    /**
     * What happens when the watch stops sending.
     */
    public enum TimeOutType {
        /** A transfer the user started: a time-out fails it and is reported as such. */
        NONE,
        /** The transfer is dropped. */
        ABORT,
        /** The data received so far is taken as the whole record. */
        END
    }

    /**
     * The record asked for.
     */
    public enum DataType {
        /** Lap log (stopwatch "databox"). */
        LAPTIME((byte) 0x01),
        /** Analytics and battery log record. */
        GOOGLE_ANALYTICS((byte) 0x02);

        private final byte mValue;

        DataType(byte value) {
            mValue = value;
        }

        /**
         * @return the code written to Data Request SP
         */
        public byte getValue() {
            return mValue;
        }
    }

    /**
     * State of the server.
     */
    public enum State {
        /** The connection is not configured yet or has ended: no transfer possible. */
        NONE,
        /** Idle: a transfer can be started. */
        WAIT,
        /** A transfer is running. */
        TRANS
    }

    /**
     * Listener of the lap log transfers and of the state.
     */
    public interface OnStateChangedListener {
        /** The state changed. */
        void onStateChanged(State state);

        /**
         * A lap log transfer ended.
         *
         * @param laptimeInfo  the received log, null on failure
         * @param isTimeOut    the watch stopped sending
         * @param isAppendable the log was new and has been stored; false when a log taken at the
         *                     same time is stored already (the caller decides on overwriting)
         */
        void onFinishLaptimeDataTrans(LaptimeInfo laptimeInfo, boolean isTimeOut, boolean isAppendable);
    }

    /**
     * Receiver of one raw record (used by the configuration sequence).
     */
    interface IOnReceiveDataListener {
        /**
         * @param data      the record, null on failure or when the watch has none
         * @param isTimeOut the watch stopped sending
         */
        void onReceiveData(byte[] data, boolean isTimeOut);
    }

    private final GattClientService mGattClientService;
    private final List<OnStateChangedListener> mListeners =
            new CopyOnWriteArrayList<OnStateChangedListener>();
    private final Object mLock = new Object();
    private State mState = State.NONE;
    private DataType mDataType;
    private TimeOutType mTimeOutType;
    private boolean mIsReset;
    private IOnReceiveDataListener mReceiver;
    /** State to go back to when the running transfer ends. */
    private State mStateAfterTrans = State.WAIT;
    private ByteArrayOutputStream mBuffer;
    private boolean mIsNotificationEnabled = false;

    private final Runnable mTimeoutTask = new Runnable() {
        @Override
        public void run() {
            onTimeout();
        }
    };

    /**
     * @param aGattClientService the owning service
     * @param aBluetoothGatt     the connection
     * @param aDeviceType        model of the connected watch, may be null
     */
    public ConvoyDataReceiveServer(GattClientService aGattClientService,
                                   BluetoothGattWrapper aBluetoothGatt,
                                   GshockplusUtil.DeviceType aDeviceType) {
        super(aBluetoothGatt, aDeviceType, GattUuid.CASIO_WATCH_FEATURES_SERVICE);
        mGattClientService = aGattClientService;
    }

    // ================================================================================
    // IGshockplusServer
    // ================================================================================

    @Override
    public void onFinishedConfiguration(GattClientService.ConnectType connectType) {
        boolean changed;
        synchronized (mLock) {
            changed = mState == State.NONE;
            if (changed) {
                mState = State.WAIT;
            } else if (mState == State.TRANS) {
                mStateAfterTrans = State.WAIT;
            }
        }
        if (changed) {
            notifyOnStateChanged(State.WAIT);
        }
    }

    @Override
    public void close() {
        IOnReceiveDataListener receiver;
        DataType type;
        synchronized (mLock) {
            receiver = mReceiver;
            type = (mState == State.TRANS) ? mDataType : null;
            mReceiver = null;
            mBuffer = null;
            mState = State.NONE;
        }
        cancelTimeout();
        if (receiver != null) {
            receiver.onReceiveData(null, false);
        } else if (type == DataType.LAPTIME) {
            notifyOnFinishLaptimeDataTrans(null, false, false);
        }
        notifyOnStateChanged(State.NONE);
    }

    // ================================================================================
    // Public API
    // ================================================================================

    /** Registers a listener. */
    public void addListener(OnStateChangedListener listener) {
        mListeners.add(listener);
    }

    /** Unregisters a listener; may be called from inside its callback. */
    public void removeListener(OnStateChangedListener listener) {
        mListeners.remove(listener);
    }

    /**
     * @return the current state
     */
    public State getState() {
        synchronized (mLock) {
            return mState;
        }
    }

    /**
     * Starts a transfer the user asked for; the result comes to the listeners. Ignored unless the
     * state is {@link State#WAIT}.
     */
    public void startDataTransfer(DataType dataType, TimeOutType timeOutType) {
        if (!start(dataType, timeOutType, true, null, false)) {
            Log.d(Log.Tag.BLUETOOTH, "startDataTransfer() ignored. state=" + getState());
        }
    }

    /**
     * Starts a transfer for the configuration sequence (allowed before it has finished).
     *
     * @param isReset  clear the record on the watch after it has been received
     * @param receiver gets the raw record (null on failure)
     */
    void startDataTransfer(DataType dataType, TimeOutType timeOutType, boolean isReset,
                           IOnReceiveDataListener receiver) {
        if (!start(dataType, timeOutType, isReset, receiver, true)) {
            receiver.onReceiveData(null, false);
        }
    }

    private boolean start(DataType dataType, TimeOutType timeOutType, boolean isReset,
                          IOnReceiveDataListener receiver, boolean isConfiguration) {
        synchronized (mLock) {
            if (mState == State.TRANS || (!isConfiguration && mState != State.WAIT)) {
                return false;
            }
            mDataType = dataType;
            mTimeOutType = (timeOutType == null) ? TimeOutType.NONE : timeOutType;
            mIsReset = isReset;
            mReceiver = receiver;
            mBuffer = new ByteArrayOutputStream();
            mStateAfterTrans = mState;
            mState = State.TRANS;
        }
        notifyOnStateChanged(State.TRANS);
        boolean isSuccess = true;
        if (!mIsNotificationEnabled) {
            isSuccess = writeDescriptor(GattUuid.CASIO_CONVOY, GattUuid.CCC,
                    BleConstants.ENABLE_NOTIFICATION_VALUE);
            mIsNotificationEnabled = isSuccess;
        }
        if (isSuccess) {
            isSuccess = writeCharacteristic(GattUuid.CASIO_DATA_REQUEST_SP,
                    new byte[]{dataType.getValue(), REQUEST_START});
        }
        if (!isSuccess) {
            finish(null, false);
            return true;
        }
        scheduleTimeout();
        return true;
    }

    // ================================================================================
    // GATT callbacks
    // ================================================================================

    @Override
    /*package*/ boolean onCharacteristicChanged(GattUuid serviceUuid, GattUuid characteristicUuid,
                                                byte[] value) {
        if (serviceUuid != GattUuid.CASIO_WATCH_FEATURES_SERVICE
                || characteristicUuid != GattUuid.CASIO_CONVOY) {
            return false;
        }
        onReceivePacket(value);
        return true;
    }

    @Override
    /*package*/ boolean onCharacteristicWrite(GattUuid serviceUuid, GattUuid characteristicUuid,
                                              int status) {
        if (serviceUuid != GattUuid.CASIO_WATCH_FEATURES_SERVICE
                || characteristicUuid != GattUuid.CASIO_DATA_REQUEST_SP) {
            return false;
        }
        if (status != BleConstants.STATUS_OK && getState() == State.TRANS) {
            Log.w(Log.Tag.BLUETOOTH, "data request failed. status=" + status);
            finish(null, false);
        }
        return true;
    }

    @Override
    /*package*/ boolean onDescriptorWrite(GattUuid serviceUuid, GattUuid characteristicUuid,
                                          GattUuid descriptorUuid, int status) {
        if (serviceUuid != GattUuid.CASIO_WATCH_FEATURES_SERVICE
                || characteristicUuid != GattUuid.CASIO_CONVOY) {
            return false;
        }
        if (status != BleConstants.STATUS_OK) {
            mIsNotificationEnabled = false;
        }
        return true;
    }

    /**
     * One packet from the watch.
     */
    void onReceivePacket(byte[] packet) {
        if (packet == null || packet.length == 0) {
            return;
        }
        boolean isLast;
        boolean isNoData;
        byte[] data = null;
        synchronized (mLock) {
            if (mState != State.TRANS || mBuffer == null) {
                return;
            }
            int flags = packet[0] & 0xFF;
            isLast = (flags & FLAG_LAST) != 0;
            isNoData = (flags & FLAG_NO_DATA) != 0;
            mBuffer.write(packet, 1, packet.length - 1);
            if (isLast) {
                data = mBuffer.toByteArray();
            }
        }
        cancelTimeout();
        if (isNoData) {
            finish(null, false);
        } else if (isLast) {
            finish(data, false);
        } else {
            scheduleTimeout();
        }
    }

    private void onTimeout() {
        byte[] data = null;
        synchronized (mLock) {
            if (mState != State.TRANS) {
                return;
            }
            if (mTimeOutType == TimeOutType.END && mBuffer != null && mBuffer.size() > 0) {
                data = mBuffer.toByteArray();
            }
        }
        Log.w(Log.Tag.BLUETOOTH, "convoy data receive timeout. type=" + mTimeOutType);
        finish(data, data == null);
    }

    private void finish(byte[] data, boolean isTimeOut) {
        IOnReceiveDataListener receiver;
        DataType type;
        boolean isReset;
        synchronized (mLock) {
            if (mState != State.TRANS) {
                return;
            }
            receiver = mReceiver;
            type = mDataType;
            isReset = mIsReset;
            mReceiver = null;
            mBuffer = null;
            mState = mStateAfterTrans;
        }
        cancelTimeout();
        if (type != null) {
            writeCharacteristic(GattUuid.CASIO_DATA_REQUEST_SP, new byte[]{type.getValue(),
                    REQUEST_END, (byte) ((isReset && data != null) ? 1 : 0)});
        }
        if (receiver != null) {
            receiver.onReceiveData(data, isTimeOut);
        } else if (type == DataType.LAPTIME) {
            LaptimeInfo info = (data == null) ? null : parseLaptimeInfo(getDeviceType(), data,
                    GshockplusPrefs.getStopwatchUnit(mGattClientService));
            boolean isAppendable = false;
            if (info != null) {
                isAppendable = ((GshockplusApplicationBase) mGattClientService.getApplicationContext())
                        .getDBHelper().insertLaptimeInfo(info);
            }
            notifyOnFinishLaptimeDataTrans(info, isTimeOut, isAppendable);
        }
        notifyOnStateChanged(getState());
    }

    /**
     * Decodes a lap record.
     *
     * @param unit length unit stored with the log ("km" / "mi")
     * @return the log, null when the record is too short
     */
    public static LaptimeInfo parseLaptimeInfo(GshockplusUtil.DeviceType deviceType, byte[] data,
                                               String unit) {
        if (data == null || data.length < LAP_HEADER_LENGTH) {
            return null;
        }
        String time = String.format(Locale.US, "%04d/%02d/%02d %02d:%02d:%02d",
                2000 + (data[0] & 0xFF), data[1] & 0xFF, data[2] & 0xFF,
                data[3] & 0xFF, data[4] & 0xFF, data[5] & 0xFF);
        LaptimeInfo info = new LaptimeInfo(deviceType, time);
        info.setLength(getInt32(data, 6));
        info.setTargetTime(getInt32(data, 10));
        if (unit != null) {
            info.setLengthUnit(unit);
        }
        int laps = (data[14] & 0xFF) | ((data[15] & 0xFF) << 8);
        long split = 0;
        for (int i = 0; i < laps; i++) {
            int index = LAP_HEADER_LENGTH + i * 4;
            if (index + 4 > data.length) {
                break;
            }
            split += getInt32(data, index) & 0xFFFFFFFFL;
            info.addLap(split);
        }
        info.setTotalTime(split);
        return info;
    }

    private static int getInt32(byte[] data, int index) {
        return (data[index] & 0xFF) | ((data[index + 1] & 0xFF) << 8)
                | ((data[index + 2] & 0xFF) << 16) | ((data[index + 3] & 0xFF) << 24);
    }

    private void scheduleTimeout() {
        if (mGattClientService != null) {
            mGattClientService.schedule(ScheduledTaskService.TYPE_CONVOY_DATA_RECEIVE,
                    mTimeoutTask, TIMEOUT);
        }
    }

    private void cancelTimeout() {
        if (mGattClientService != null) {
            mGattClientService.cancel(ScheduledTaskService.TYPE_CONVOY_DATA_RECEIVE);
        }
    }

    private void notifyOnStateChanged(State state) {
        for (OnStateChangedListener l : new ArrayList<OnStateChangedListener>(mListeners)) {
            l.onStateChanged(state);
        }
    }

    private void notifyOnFinishLaptimeDataTrans(LaptimeInfo info, boolean isTimeOut,
                                                boolean isAppendable) {
        for (OnStateChangedListener l : new ArrayList<OnStateChangedListener>(mListeners)) {
            l.onFinishLaptimeDataTrans(info, isTimeOut, isAppendable);
        }
    }
}
