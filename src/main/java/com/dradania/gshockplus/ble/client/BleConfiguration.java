package com.dradania.gshockplus.ble.client;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dradania.gshockplus.analytics.WatchGoogleAnalyticsInfo;
import com.dradania.gshockplus.application.CityInfo;
import com.dradania.gshockplus.application.DSTCityInfo;
import com.dradania.gshockplus.application.DstRules;
import com.dradania.gshockplus.application.GshockplusApplicationBase;
import com.dradania.gshockplus.application.WatchInfo;
import com.dradania.gshockplus.ble.common.BleConstants;
import com.dradania.gshockplus.ble.common.BleConstants.GattUuid;
import com.dradania.gshockplus.gts.TimeCorrectInfo;
import com.dradania.gshockplus.util.GshockplusPrefs;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockpluslib.R;
import com.dradania.gshockplus.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The configuration sequence run after each connection.
 *
 * <p>The model's handler ({@link BleConfigurationHandlers#createHandler}) drives the sequence: it
 * calls the {@code requestXxx} methods here, each of which queues one GATT operation; when the
 * watch answers, the result comes back to the handler as a message whose {@code what} is the step
 * code of that request ({@code obj} = the value read, when there is one). The watch's own
 * requests on CASIO A-Not W-Req-Not (first byte: 1 current time, 2 end of the connection's
 * notifications, 3 DST version check, 4 DST flag / app start, 5 settings finished, 6 find me)
 * become the steps 50 to 55; an alert level notified on the CASIO Immediate Alert Service
 * becomes 55. Message 99 fails the sequence.</p>
 *
 * <p>The sequence has two phases: the app's writes ({@link ConfigurationHandlerBase#finishWriteSetting})
 * and the watch's requests ({@link ConfigurationHandlerBase#finishWriteNotifiedSetting}); once both
 * are finished, {@link #notifyOnFinishIfNeeded()} reports the outcome once to the listener.</p>
 *
 * <p>The owner of the connection routes every GATT callback of the connection to the
 * package-private {@code onXxx} methods; only answers to this sequence's own requests are
 * taken.</p>
 */
public class BleConfiguration {

    // ================================================================================
    // Step codes
    // ================================================================================

    static final int MSG_START = 2;
    static final int MSG_WRITE_IAS_AL = 3;
    static final int MSG_READ_CWFS_SBLE = 4;
    static final int MSG_WRITE_CWFS_SBLE = 5;
    static final int MSG_WRITE_LLS_AL = 6;
    static final int MSG_WRITE_CIAS_AL_CCC = 7;
    static final int MSG_WRITE_CANS_ANCP_CCC = 8;
    static final int MSG_WRITE_CPASS_RCP_CCC = 9;
    static final int MSG_WRITE_CWFS_SHS_CCC = 10;
    static final int MSG_WRITE_CWFS_SBLE_CCC = 11;
    static final int MSG_WRITE_CVSS_A_NOT_W_REQ_NOT_CCC = 12;
    static final int MSG_WRITE_CVSS_A_NOT_COM_SET_NOT_CCC = 13;
    static final int MSG_READ_CWFS_SALM = 14;
    static final int MSG_WRITE_CVSS_CVSF = 15;
    static final int MSG_WRITE_CCTS_LTI = 16;
    static final int MSG_READ_CWFS_BLEF = 17;
    static final int MSG_WRITE_CWFS_CDKC = 21;
    static final int MSG_WRITE_CWFS_CDKC_CCC = 22;
    static final int MSG_READ_CWFS_WN = 23;
    static final int MSG_WRITE_CWFS_WN = 24;
    static final int MSG_READ_CWFS_AI = 25;
    static final int MSG_WRITE_CWFS_AI = 26;
    static final int MSG_READ_CWFS_DF = 30;
    static final int MSG_WRITE_CWFS_DF = 31;
    static final int MSG_READ_CWFS_SBASIC = 32;
    static final int MSG_WRITE_CWFS_SBASIC = 33;
    static final int MSG_READ_CWFS_DST_WATCH_STATE = 34;
    static final int MSG_WRITE_CWFS_DST_WATCH_STATE = 35;
    static final int MSG_READ_CWFS_DST_VERSION = 36;
    static final int MSG_WRITE_CWFS_DST_VERSION = 37;
    static final int MSG_WRITE_CWFS_AF_CCC = 38;
    static final int MSG_SEND_DST_DATA = 40;
    static final int MSG_WRITE_DST_DATA = 41;
    static final int MSG_TRANS_GOOGLE_ANALYTICS_DATA = 42;
    static final int MSG_READ_CWFS_MODULE_ID = 44;
    static final int MSG_WRITE_CCTS_CT = 50;
    static final int MSG_REQUEST_DISCONNECT_SEQUENCE = 51;
    static final int MSG_REQUEST_DST_VERSION_CHECK = 52;
    static final int MSG_REQUEST_DF = 53;
    static final int MSG_FINISH_NOTIFIED = 54;
    static final int MSG_FIND_ME = 55;
    static final int MSG_FAILED = 99;

    /** Request codes of CASIO A-Not W-Req-Not (first byte). */
    static final int W_REQ_CURRENT_TIME = 1;
    static final int W_REQ_DISCONNECT_SEQUENCE = 2;
    static final int W_REQ_DST_VERSION_CHECK = 3;
    static final int W_REQ_DF = 4;
    static final int W_REQ_FINISHED = 5;
    static final int W_REQ_FIND_ME = 6;

    /** Virtual server features this app offers (written to CASIO Virtual Server Feature). */
    static final byte[] VIRTUAL_SERVER_FEATURE_VALUE = {(byte) 0x01};

    /** DST Flag value bit: DST is on in the phone's time zone now. */
    static final int DF_DST_ON = 0x01;

    /** DST transaction type for a DST rule update. */
    static final byte DST_TRANSACTION_RULES = 4;

    // ================================================================================
    // Types
    // ================================================================================

    /**
     * Outcome recorded by the handlers; null (none recorded) means plain success.
     */
    public enum FailureCause {
        /** Configured, the watch asked to find the phone. */
        SUCCESS_FINDME(true),
        /** Configured (automatic time-adjustment connection); disconnect now. */
        SUCCESS_AND_DISCONNECT(true),
        /** The watch's App Information belongs to another phone / app install. */
        MISMATCH_AI(false),
        /** The watch lacks a service: Bluetooth must be restarted now. */
        FORCE_BT_REBOOT(true),
        /** The watch lacks a service: restart Bluetooth once disconnected. */
        FORCE_BT_REBOOT_ON_DISCONNECT(true),
        /** A primary service the model needs is missing. */
        NOT_FOUND_SERVICE(false),
        /** The watch stopped answering. */
        NO_RESPONSE(false),
        /** A step failed. */
        FAILED(false);

        private final boolean mIsSuccess;

        FailureCause(boolean isSuccess) {
            mIsSuccess = isSuccess;
        }

        /**
         * @return whether the connection is configured despite this outcome
         */
        public boolean isSuccess() {
            return mIsSuccess;
        }
    }

    /**
     * Receiver of the outcome.
     */
    public interface IOnFinishListener {
        /**
         * Called once, on the configuration thread.
         *
         * @param configuration the sequence
         * @param cause         null on plain success, else the recorded outcome
         */
        void onFinish(BleConfiguration configuration, FailureCause cause);
    }

    /**
     * Base of the model handlers: a Handler on the configuration thread that hands each message
     * to {@link #onHandleMessage} and takes message 99 (failure) itself.
     */
    public abstract static class ConfigurationHandlerBase extends Handler {
        /** obj of the message 99 that the no-response timeout sends */
        private static final Object NO_RESPONSE_TIMEOUT = new Object();

        private final BleConfiguration mConfiguration;

        /**
         * @param looper        looper of the configuration thread
         * @param configuration the owning sequence
         */
        protected ConfigurationHandlerBase(Looper looper, BleConfiguration configuration) {
            super(looper);
            mConfiguration = configuration;
        }

        @Override
        public final void handleMessage(Message msg) {
            BleConfiguration conf = mConfiguration;
            if (conf.isClosed()) {
                return;
            }
            if (msg.what == MSG_FAILED) {
                conf.onFailed(msg.obj == NO_RESPONSE_TIMEOUT);
                return;
            }
            onHandleMessage(msg.what, msg.obj);
        }

        /**
         * One step of the sequence.
         *
         * @param what step code
         * @param obj  result of the request, if any
         */
        protected abstract void onHandleMessage(int what, Object obj);

        /**
         * @return the primary services the model must expose
         */
        protected abstract GattUuid[] getPrimaryServiceUuids();

        /** @return the owning sequence */
        protected BleConfiguration getConfiguration() {
            return mConfiguration;
        }

        /** @return the owner of the connection (also a Context) */
        protected GattClientService getGattClientService() {
            return mConfiguration.mService;
        }

        /** Marks the app's writes finished. */
        protected void finishWriteSetting() {
            mConfiguration.mIsFinishedWriteSetting = true;
        }

        /** Marks the watch's requests finished. */
        protected void finishWriteNotifiedSetting() {
            mConfiguration.mIsFinishedNotifiedSetting = true;
        }

        /** Marks both phases finished. */
        protected void finishAllSettings() {
            mConfiguration.mIsFinishedWriteSetting = true;
            mConfiguration.mIsFinishedNotifiedSetting = true;
        }

        /** @return whether the watch's requests are finished */
        protected boolean isFinishedNotifiedSetting() {
            return mConfiguration.mIsFinishedNotifiedSetting;
        }

        /** Records the outcome reported at the end (success variants included). */
        protected void setFailureCause(FailureCause cause) {
            mConfiguration.mFailureCause = cause;
        }

        /**
         * Fails the sequence after the given time unless message 99 is removed first.
         */
        protected void setNoResponseFailedMessage(long millis) {
            removeMessages(MSG_FAILED);
            sendMessageDelayed(obtainMessage(MSG_FAILED, NO_RESPONSE_TIMEOUT), millis);
        }

        /**
         * @return true on the first connection after Bluetooth was switched on
         */
        protected boolean isWaitOnFirstWrite() {
            return mConfiguration.mIsWaitOnFirstWrite;
        }

        /**
         * @return true when this connection registers the watch
         */
        protected boolean isPairingConnect() {
            return !mConfiguration.mIsRegistered;
        }

        /**
         * @return true when the watch is registered already (reconnection)
         */
        protected boolean isRegisteredWatchInfo() {
            return mConfiguration.mIsRegistered;
        }
    }

    // ================================================================================
    // Fields
    // ================================================================================

    private final GattClientService mService;
    private final BluetoothGattWrapper mGatt;
    private final WatchInfo mWatchInfo;
    private final GshockplusUtil.DeviceType mDeviceType;
    private final IOnFinishListener mListener;
    private final boolean mIsRegistered;
    private final boolean mIsWaitOnFirstWrite;
    private final ConfigurationHandlerBase mHandler;

    private volatile boolean mIsFinishedWriteSetting = false;
    private volatile boolean mIsFinishedNotifiedSetting = false;
    private volatile FailureCause mFailureCause = null;
    private volatile boolean mIsNotified = false;
    private volatile boolean mIsClosed = false;
    private volatile int mWfsBlefKindsOfConnection = -1;
    private volatile byte[] mModuleId = null;

    /** Step of each request in flight, keyed by service/characteristic[/descriptor] and kind. */
    private final Map<String, List<Integer>> mPending = new HashMap<String, List<Integer>>();
    /** Remaining DST rule writes of requestSendDstData / requestWriteDstData. */
    private int mDstDataLeft = 0;
    private int mDstDataStep = 0;
    private boolean mDstDataTransaction = false;

    // ================================================================================
    // Constructor
    // ================================================================================

    /**
     * @param service    owner of the connection
     * @param gatt       queued GATT of the connection
     * @param watchInfo  the connected watch
     * @param deviceType its model (null: unknown)
     * @param connect    kind of connection
     * @param looper     looper of the configuration thread (it may be blocked by pauses)
     * @param listener   receiver of the outcome
     */
    public BleConfiguration(GattClientService service, BluetoothGattWrapper gatt,
                            WatchInfo watchInfo, GshockplusUtil.DeviceType deviceType,
                            GattClientService.ConnectType connect, Looper looper,
                            IOnFinishListener listener) {
        mService = service;
        mGatt = gatt;
        mWatchInfo = watchInfo;
        mDeviceType = deviceType;
        mListener = listener;
        mIsRegistered = watchInfo != null && watchInfo.isPaired();
        mIsWaitOnFirstWrite = service != null && service.isBluetoothJustEnabled();
        mHandler = BleConfigurationHandlers.createHandler(deviceType, connect, looper, this);
    }

    /**
     * Checks that the model's primary services are there and starts the sequence; a missing
     * service ends it at once with {@link FailureCause#NOT_FOUND_SERVICE}.
     */
    public void start() {
        for (GattUuid uuid : mHandler.getPrimaryServiceUuids()) {
            if (mGatt == null || mGatt.getService(uuid.getUuid()) == null) {
                Log.w(Log.Tag.BLUETOOTH, "configuration: not found primary service " + uuid);
                mFailureCause = FailureCause.NOT_FOUND_SERVICE;
                mHandler.sendEmptyMessage(MSG_FAILED);
                return;
            }
        }
        mHandler.sendEmptyMessage(MSG_START);
    }

    /**
     * Stops the sequence (connection ended); nothing is reported afterwards.
     */
    public void close() {
        mIsClosed = true;
        mHandler.removeCallbacksAndMessages(null);
        synchronized (mPending) {
            mPending.clear();
        }
    }

    boolean isClosed() {
        return mIsClosed;
    }

    /**
     * @return the kinds of connection the watch reported, -1 when not read
     */
    public int getWfsBlefKindsOfConnection() {
        return mWfsBlefKindsOfConnection;
    }

    /**
     * @return whether the outcome has been reported
     */
    public boolean isFinished() {
        return mIsNotified;
    }

    /**
     * @return the model handler (package use: tests)
     */
    ConfigurationHandlerBase getHandler() {
        return mHandler;
    }

    // ================================================================================
    // Outcome
    // ================================================================================

    /**
     * Reports the outcome once both phases are finished.
     *
     * @return true when it reported now
     */
    public boolean notifyOnFinishIfNeeded() {
        if (mIsNotified || mIsClosed || !mIsFinishedWriteSetting || !mIsFinishedNotifiedSetting) {
            return false;
        }
        mIsNotified = true;
        mHandler.removeMessages(MSG_FAILED);
        Log.d(Log.Tag.BLUETOOTH, "configuration finished. cause=" + mFailureCause);
        if (mListener != null) {
            mListener.onFinish(this, mFailureCause);
        }
        return true;
    }

    private void onFailed(boolean isNoResponse) {
        if (mIsNotified) {
            return;
        }
        mIsNotified = true;
        FailureCause cause = mFailureCause;
        if (cause == null || cause.isSuccess()) {
            cause = isNoResponse ? FailureCause.NO_RESPONSE : FailureCause.FAILED;
        }
        Log.w(Log.Tag.BLUETOOTH, "configuration failed. cause=" + cause);
        if (mListener != null) {
            mListener.onFinish(this, cause);
        }
    }

    // ================================================================================
    // Watch info
    // ================================================================================

    /**
     * @return the watch being configured
     */
    public WatchInfo getWatchInfo() {
        return mWatchInfo;
    }

    /** Stores the watch (registered). */
    public void saveWatchInfo() {
        mService.saveWatchInfo(mWatchInfo);
    }

    /** Forgets the watch's registration. */
    public void deleteWatchInfo() {
        mService.deleteWatchInfo(mWatchInfo.getDevice());
    }

    /** Remembers the kinds of connection read from the watch. */
    public void setWfsBlefKindsOfConnection(int kinds) {
        mWfsBlefKindsOfConnection = kinds;
        if (mService != null) {
            mService.setWfsBlefKindsOfConnection(kinds);
        }
    }

    /**
     * Posts a notification asking to charge the watch when its latest battery log says so.
     */
    public void sendBatteryChargeNotificationIfNeeded() {
        WatchInfo.BatteryLevel level = mWatchInfo.getBatteryLevel();
        if (level == WatchInfo.BatteryLevel.LEVEL5_CHARGE_TRY
                || level == WatchInfo.BatteryLevel.LEVEL5_CHARGE_NOW) {
            GshockplusUtil.notifyMessage(mService, mService.getString(R.string.battery_charge_message), 0x4241);
        }
    }

    /**
     * Posts a notification asking to reconnect so that the watch gets the new DST rules.
     */
    public void sendReconnectToUpdateDstRuleNotification() {
        GshockplusUtil.notifyMessage(mService, mService.getString(R.string.reconnect_to_update_dst_rule_message), 0x4244);
    }

    // ================================================================================
    // Value helpers
    // ================================================================================

    /**
     * Applies the app's settings to a Setting for BLE value read from the watch: the watch takes
     * the phone's time on each connection.
     */
    public void updateCwfsSBLE(byte[] value) {
        RemoteCasioWatchFeaturesService.setBLEUseTimeData(value, true);
    }

    /**
     * Brings the DST Flag value up to date with the phone's time zone.
     *
     * @param value DST Flag read from the watch (may be null)
     * @return true when it changed and must be written
     */
    public boolean checkAndUpdateCwfsDf(byte[] value) {
        if (value == null || value.length < 1) {
            return false;
        }
        TimeZone tz = TimeCorrectInfo.getInstance().getDefaultTimeZone();
        boolean dstOn = tz.inDaylightTime(TimeCorrectInfo.getInstance().currentDate());
        int old = value[0] & 0xFF;
        int updated = dstOn ? (old | DF_DST_ON) : (old & ~DF_DST_ON);
        if (updated == old) {
            return false;
        }
        value[0] = (byte) updated;
        return true;
    }

    /**
     * Brings the DST offset of the Setting for BASIC's 2nd city up to date.
     *
     * @param value Setting for BASIC read from the watch (may be null)
     * @return true when it changed and must be written
     */
    public boolean checkAndUpdateCwfsSBasic(byte[] value) {
        int cityNo = RemoteCasioWatchFeaturesService.getBasic2ndCityCode(value);
        if (cityNo < 0 || value.length < 6) {
            return false;
        }
        CityInfo city = findCity(cityNo);
        if (city == null) {
            return false;
        }
        int offset = new DSTCityInfo(mService, city).isSummerTime(mDeviceType) ? 4 : 0;
        if ((value[5] & 0xFF) == offset) {
            return false;
        }
        RemoteCasioWatchFeaturesService.setBasic2ndCityDstOffset(value, offset);
        return true;
    }

    private CityInfo findCity(int cityNo) {
        Context app = mService.getApplicationContext();
        if (!(app instanceof GshockplusApplicationBase)) {
            return null;
        }
        List<CityInfo> list = ((GshockplusApplicationBase) app).getCityInfoList();
        if (list == null) {
            return null;
        }
        for (CityInfo city : list) {
            if (city.getCityNo() == cityNo) {
                return city;
            }
        }
        return null;
    }

    /**
     * @return the module id read from the watch, null when not read
     */
    public byte[] getModuleId() {
        return mModuleId;
    }

    // ================================================================================
    // Requests
    // ================================================================================

    /** Alert level of the Immediate Alert Service: no alert (ends a ringing watch). */
    public void requestWriteIasAl() {
        write(GattUuid.IMMEDIATE_ALERT_SERVICE, GattUuid.ALERT_LEVEL,
                new byte[]{BleConstants.AlertLevel.NO_ALERT.getValue()}, MSG_WRITE_IAS_AL);
    }

    /** Link Loss alert level chosen in the app. */
    public void requestWriteLlsAlertLevel() {
        BleConstants.AlertLevel level = GshockplusPrefs.getLinkLossAlertLevel(mService);
        write(GattUuid.LINK_LOSS_SERVICE, GattUuid.ALERT_LEVEL, new byte[]{level.getValue()},
                MSG_WRITE_LLS_AL);
    }

    /** Reads Setting for BLE (step 4, byte[] or null). */
    public void requestReadCwfsSBLE() {
        read(GattUuid.CASIO_SETTING_FOR_BLE, MSG_READ_CWFS_SBLE);
    }

    /** Writes Setting for BLE (step 5). */
    public void requestWriteCwfsSBLE(byte[] value) {
        write(GattUuid.CASIO_WATCH_FEATURES_SERVICE, GattUuid.CASIO_SETTING_FOR_BLE, value,
                MSG_WRITE_CWFS_SBLE);
    }

    /** Reads BLE Features (step 17, byte[] or null). */
    public void requestReadCwfsBLEF() {
        read(GattUuid.CASIO_BLE_FEATURES, MSG_READ_CWFS_BLEF);
    }

    /** Reads Setting for ALM into the cache (step 14). */
    public void requestReadCwfsSALM() {
        read(GattUuid.CASIO_SETTING_FOR_ALM, MSG_READ_CWFS_SALM);
    }

    /**
     * @param withNotification unused flag of the callers (always false)
     */
    public void requestReadCwfsSBasic(boolean withNotification) {
        read(GattUuid.CASIO_SETTING_FOR_BASIC, MSG_READ_CWFS_SBASIC);
    }

    /** Writes Setting for BASIC (step 33). */
    public void requestWriteCwfsSBasic(byte[] value) {
        write(GattUuid.CASIO_WATCH_FEATURES_SERVICE, GattUuid.CASIO_SETTING_FOR_BASIC, value,
                MSG_WRITE_CWFS_SBASIC);
    }

    /** Reads the DST Flag (step 30, byte[] or null). */
    public void requestReadCwfsDf() {
        read(GattUuid.CASIO_DST_FLAG, MSG_READ_CWFS_DF);
    }

    /** Writes the DST Flag (step 31). */
    public void requestWriteCwfsDf(byte[] value) {
        write(GattUuid.CASIO_WATCH_FEATURES_SERVICE, GattUuid.CASIO_DST_FLAG, value,
                MSG_WRITE_CWFS_DF);
    }

    /** Reads the watch name (step 23, String or null). */
    public void requestReadCwfsWn() {
        read(GattUuid.CASIO_WATCH_NAME, MSG_READ_CWFS_WN);
    }

    /** Writes the watch name (step 24). */
    public void requestWriteCwfsWn(String name) {
        write(GattUuid.CASIO_WATCH_FEATURES_SERVICE, GattUuid.CASIO_WATCH_NAME,
                RemoteCasioWatchFeaturesService.encodeString(name,
                        RemoteCasioWatchFeaturesService.MAX_WATCH_NAME_LENGTH),
                MSG_WRITE_CWFS_WN);
    }

    /** Reads the App Information; the step gets whether it is this app's. */
    public void requestReadCwfsAi() {
        read(GattUuid.CASIO_APP_INFORMATION, MSG_READ_CWFS_AI);
    }

    /** Writes this app's App Information. */
    public void requestWriteCwfsAi() {
        write(GattUuid.CASIO_WATCH_FEATURES_SERVICE, GattUuid.CASIO_APP_INFORMATION,
                RemoteCasioWatchFeaturesService.createAppInformationValue(mService),
                MSG_WRITE_CWFS_AI);
    }

    /** Reads the module id (step 44, byte[] or null). */
    public void requestReadCwfsModuleId() {
        read(GattUuid.CASIO_MODULE_ID, MSG_READ_CWFS_MODULE_ID);
    }

    /** Reads DST Watch State (step 34, byte[] or null). */
    public void requestReadCwfsDstWatchState() {
        read(GattUuid.CASIO_DST_WATCH_STATE, MSG_READ_CWFS_DST_WATCH_STATE);
    }

    /**
     * Writes the values built by {@link DstWatchStateValuesCreator} (city names first); null
     * values skip the write.
     */
    public void requestWriteCwfsDstWatchStateValues(DstWatchStateValuesCreator.DstWatchStateValues values) {
        if (values == null || values.getWatchState() == null) {
            mHandler.sendEmptyMessage(MSG_WRITE_CWFS_DST_WATCH_STATE);
            return;
        }
        for (byte[] name : values.getCityNames()) {
            write(GattUuid.CASIO_WATCH_FEATURES_SERVICE, GattUuid.CASIO_CITY_NAME, name, 0);
        }
        write(GattUuid.CASIO_WATCH_FEATURES_SERVICE, GattUuid.CASIO_DST_WATCH_STATE,
                values.getWatchState(), MSG_WRITE_CWFS_DST_WATCH_STATE);
    }

    /** Reads the watch's DST rule version (step 36, Integer or null). */
    public void requestReadCwfsDstVersion() {
        read(GattUuid.CASIO_DST_VERSION, MSG_READ_CWFS_DST_VERSION);
    }

    /**
     * Writes the DST rule version: [version (2 bytes, little endian), 1 = rules were just sent /
     * 0 = unchanged].
     */
    public void requestWriteCwfsDstVersion(int version, boolean isUpdated) {
        write(GattUuid.CASIO_WATCH_FEATURES_SERVICE, GattUuid.CASIO_DST_VERSION,
                createDstVersionValue(version, isUpdated), MSG_WRITE_CWFS_DST_VERSION);
    }

    /**
     * Sends the app's DST rules (step 40).
     *
     * @param isTransaction bracket the rules with DST Transaction start / end
     */
    public void requestSendDstData(boolean isTransaction) {
        writeDstData(isTransaction, MSG_SEND_DST_DATA);
    }

    /**
     * Writes the app's DST rules (step 41).
     *
     * @param isTransaction bracket the rules with DST Transaction start / end
     */
    public void requestWriteDstData(boolean isTransaction) {
        writeDstData(isTransaction, MSG_WRITE_DST_DATA);
    }

    private void writeDstData(boolean isTransaction, int step) {
        List<byte[]> rows = new ArrayList<byte[]>();
        Context app = mService.getApplicationContext();
        if (app instanceof GshockplusApplicationBase) {
            DstRules rules = ((GshockplusApplicationBase) app).getDstRules();
            if (rules != null) {
                for (int i = 0; i < rules.getSize(); i++) {
                    rows.add(rules.getData(i));
                }
            }
        }
        if (isTransaction) {
            write(GattUuid.CASIO_WATCH_FEATURES_SERVICE, GattUuid.CASIO_DST_TRANSACTION,
                    new byte[]{0, DST_TRANSACTION_RULES}, 0);
        }
        synchronized (mPending) {
            mDstDataLeft = rows.size();
            mDstDataStep = step;
            mDstDataTransaction = isTransaction;
        }
        if (rows.isEmpty()) {
            finishDstData();
            return;
        }
        for (byte[] row : rows) {
            if (!queueWrite(GattUuid.CASIO_WATCH_FEATURES_SERVICE, GattUuid.CASIO_DST_SETTING, row)) {
                Log.w(Log.Tag.BLUETOOTH, "configuration: cannot write DST rules");
                synchronized (mPending) {
                    mDstDataLeft = 0;
                }
                finishDstData();
                return;
            }
        }
    }

    private void onDstDataWritten(int status) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            synchronized (mPending) {
                mDstDataLeft = 0;
            }
            mHandler.sendEmptyMessage(MSG_FAILED);
            return;
        }
        boolean done;
        synchronized (mPending) {
            mDstDataLeft--;
            done = mDstDataLeft == 0;
        }
        if (done) {
            finishDstData();
        }
    }

    private void finishDstData() {
        int step;
        boolean transaction;
        synchronized (mPending) {
            step = mDstDataStep;
            transaction = mDstDataTransaction;
            mDstDataStep = 0;
        }
        if (transaction) {
            write(GattUuid.CASIO_WATCH_FEATURES_SERVICE, GattUuid.CASIO_DST_TRANSACTION,
                    new byte[]{1, DST_TRANSACTION_RULES}, step);
        } else if (step != 0) {
            mHandler.sendEmptyMessage(step);
        }
    }

    /**
     * Pulls the analytics record over the convoy channel; step 42 gets a
     * {@link WatchGoogleAnalyticsInfo}, or null when there is none.
     *
     * @param isReset clear the record on the watch afterwards
     */
    public void requestTransGoogleAnalyticsData(ConvoyDataReceiveServer.TimeOutType type,
                                                boolean isReset) {
        ConvoyDataReceiveServer server = mService.getConvoyDataReceiveServer();
        if (server == null) {
            mHandler.sendEmptyMessage(MSG_TRANS_GOOGLE_ANALYTICS_DATA);
            return;
        }
        server.startDataTransfer(ConvoyDataReceiveServer.DataType.GOOGLE_ANALYTICS, type, isReset,
                new ConvoyDataReceiveServer.IOnReceiveDataListener() {
                    @Override
                    public void onReceiveData(byte[] data, boolean isTimeOut) {
                        Object obj = (data == null || data.length == 0)
                                ? null : new WatchGoogleAnalyticsInfo(data);
                        mHandler.obtainMessage(MSG_TRANS_GOOGLE_ANALYTICS_DATA, obj).sendToTarget();
                    }
                });
    }

    /** Writes the phone's current time (step 50 on the answer). */
    public void requestWriteCctsCt() {
        write(GattUuid.CASIO_CURRENT_TIME_SERVICE, GattUuid.CURRENT_TIME, createCurrentTime(),
                MSG_WRITE_CCTS_CT);
    }

    /** Writes the phone's current time without waiting for the answer (step 50 at once). */
    public void requestWriteCctsCtNoWaitResponse() {
        if (!queueWrite(GattUuid.CASIO_CURRENT_TIME_SERVICE, GattUuid.CURRENT_TIME,
                createCurrentTime())) {
            Log.w(Log.Tag.BLUETOOTH, "configuration: cannot write current time");
        }
        mHandler.sendEmptyMessage(MSG_WRITE_CCTS_CT);
    }

    /** Writes the phone's time zone and DST offset. */
    public void requestWriteCctsLti() {
        TimeZone tz = TimeCorrectInfo.getInstance().getDefaultTimeZone();
        write(GattUuid.CASIO_CURRENT_TIME_SERVICE, GattUuid.LOCAL_TIME_INFORMATION,
                RemoteCasioCurrentTimeService.createLocalTimeInformationValue(tz,
                        TimeCorrectInfo.getInstance().currentTimeMillis()),
                MSG_WRITE_CCTS_LTI);
    }

    /** Tells the watch which virtual server features the phone offers. */
    public void requestWriteCvssCvsf() {
        write(GattUuid.CASIO_VIRTUAL_SERVER_SERVICE, GattUuid.CASIO_VIRTUAL_SERVER_FEATURE,
                VIRTUAL_SERVER_FEATURE_VALUE, MSG_WRITE_CVSS_CVSF);
    }

    /** Writes the app-control destination name. */
    public void requestWriteCwfsCdkc(String name) {
        write(GattUuid.CASIO_WATCH_FEATURES_SERVICE, GattUuid.CASIO_DESTINATION_OF_KEY_COMMANDER,
                RemoteCasioWatchFeaturesService.encodeString(name, 0), MSG_WRITE_CWFS_CDKC);
    }

    /** Back to a balanced connection interval. */
    public void requestConnectionPriority() {
        mGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_BALANCED);
    }

    /** Switches notifications of the CASIO Immediate Alert Level (step 7). */
    public void requestWriteCiasAlCcc(boolean enable) {
        writeCcc(GattUuid.CASIO_IMMEDIATE_ALERT_SERVICE, GattUuid.ALERT_LEVEL, enable, false,
                MSG_WRITE_CIAS_AL_CCC);
    }

    /** Switches indications of the Alert Notification Control Point (step 8). */
    public void requestWriteCansAncpCcc(boolean enable) {
        writeCcc(GattUuid.CASIO_ALERT_NOTIFICATION_SERVICE,
                GattUuid.ALERT_NOTIFICATION_CONTROL_POINT, enable, true, MSG_WRITE_CANS_ANCP_CCC);
    }

    /** Switches notifications of the Ringer Control Point (step 9). */
    public void requestWriteCpassRcpCcc(boolean enable) {
        writeCcc(GattUuid.CASIO_PHONE_ALERT_STATUS_SERVICE, GattUuid.RINGER_CONTROL_POINT, enable,
                false, MSG_WRITE_CPASS_RCP_CCC);
    }

    /** Switches indications of Setting for Hand Set (step 10). */
    public void requestWriteCwfsSHSCcc(boolean enable) {
        writeCcc(GattUuid.CASIO_WATCH_FEATURES_SERVICE, GattUuid.CASIO_SETTING_FOR_HAND_SET,
                enable, true, MSG_WRITE_CWFS_SHS_CCC);
    }

    /** Switches notifications of Setting for BLE (step 11). */
    public void requestWriteCwfsSBleCcc(boolean enable) {
        writeCcc(GattUuid.CASIO_WATCH_FEATURES_SERVICE, GattUuid.CASIO_SETTING_FOR_BLE, enable,
                false, MSG_WRITE_CWFS_SBLE_CCC);
    }

    /** Switches notifications of Destination of Key Commander (step 22). */
    public void requestWriteCwfsCdkcCcc(boolean enable) {
        writeCcc(GattUuid.CASIO_WATCH_FEATURES_SERVICE,
                GattUuid.CASIO_DESTINATION_OF_KEY_COMMANDER, enable, false,
                MSG_WRITE_CWFS_CDKC_CCC);
    }

    /** Switches notifications of All Features (step 38). */
    public void requestWriteCwfsAfCcc(boolean enable) {
        writeCcc(GattUuid.CASIO_WATCH_FEATURES_SERVICE, GattUuid.CASIO_ALL_FEATURES, enable, false,
                MSG_WRITE_CWFS_AF_CCC);
    }

    /** Switches notifications of the watch's requests, A-Not W-Req-Not (step 12). */
    public void requestWriteCvssANotWReqNotCcc(boolean enable) {
        writeCcc(GattUuid.CASIO_VIRTUAL_SERVER_SERVICE, GattUuid.CASIO_A_NOT_W_REQ_NOT, enable,
                false, MSG_WRITE_CVSS_A_NOT_W_REQ_NOT_CCC);
    }

    /** Switches notifications of A-Not Com-Set-Not (step 13). */
    public void requestWriteCvssANotComSetNotCcc(boolean enable) {
        writeCcc(GattUuid.CASIO_VIRTUAL_SERVER_SERVICE, GattUuid.CASIO_A_NOT_COM_SET_NOT, enable,
                false, MSG_WRITE_CVSS_A_NOT_COM_SET_NOT_CCC);
    }

    // ================================================================================
    // Value builders
    // ================================================================================

    /**
     * @return a DST Version value
     */
    static byte[] createDstVersionValue(int version, boolean isUpdated) {
        return new byte[]{(byte) (version & 0xFF), (byte) ((version >> 8) & 0xFF),
                (byte) (isUpdated ? 1 : 0)};
    }

    /**
     * @return the version of a DST Version value, null when too short
     */
    static Integer parseDstVersion(byte[] value) {
        if (value == null || value.length < 2) {
            return null;
        }
        return (value[0] & 0xFF) | ((value[1] & 0xFF) << 8);
    }

    private static byte[] createCurrentTime() {
        return RemoteCasioCurrentTimeService.createCurrentTimeValue(
                TimeCorrectInfo.getInstance().currentCalendar(), (byte) 0);
    }

    // ================================================================================
    // GATT plumbing
    // ================================================================================

    private static String key(GattUuid service, GattUuid characteristic, GattUuid descriptor,
                              char kind) {
        return kind + ":" + service + "/" + characteristic + (descriptor == null ? "" : "/" + descriptor);
    }

    private void addPending(String key, int step) {
        synchronized (mPending) {
            List<Integer> list = mPending.get(key);
            if (list == null) {
                list = new ArrayList<Integer>();
                mPending.put(key, list);
            }
            list.add(step);
        }
    }

    /**
     * @return the step of the oldest request in flight for the key, null when none
     */
    private Integer takePending(String key) {
        synchronized (mPending) {
            List<Integer> list = mPending.get(key);
            if (list == null || list.isEmpty()) {
                return null;
            }
            Integer step = list.remove(0);
            if (list.isEmpty()) {
                mPending.remove(key);
            }
            return step;
        }
    }

    private BluetoothGattCharacteristic getCharacteristic(GattUuid service, GattUuid characteristic) {
        if (mGatt == null) {
            return null;
        }
        BluetoothGattService s = mGatt.getService(service.getUuid());
        return (s == null) ? null : s.getCharacteristic(characteristic.getUuid());
    }

    private void read(GattUuid characteristic, int step) {
        BluetoothGattCharacteristic c = getCharacteristic(GattUuid.CASIO_WATCH_FEATURES_SERVICE,
                characteristic);
        if (c == null) {
            Log.w(Log.Tag.BLUETOOTH, "configuration: cannot read " + characteristic);
            mHandler.sendEmptyMessage(step);
            return;
        }
        addPending(key(GattUuid.CASIO_WATCH_FEATURES_SERVICE, characteristic, null, 'r'), step);
        mGatt.readCharacteristic(c);
    }

    /**
     * Queues a write; its answer posts the step (0: none). A characteristic the watch lacks
     * skips the write and posts the step at once.
     */
    private void write(GattUuid service, GattUuid characteristic, byte[] value, int step) {
        BluetoothGattCharacteristic c = getCharacteristic(service, characteristic);
        if (c == null || value == null) {
            Log.w(Log.Tag.BLUETOOTH, "configuration: cannot write " + service + "/" + characteristic);
            if (step != 0) {
                mHandler.sendEmptyMessage(step);
            }
            return;
        }
        addPending(key(service, characteristic, null, 'w'), step);
        c.setWriteType(RemoteGattServiceBase.chooseWriteType(c,
                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT));
        c.setValue(value);
        mGatt.writeCharacteristic(c);
    }

    private boolean queueWrite(GattUuid service, GattUuid characteristic, byte[] value) {
        BluetoothGattCharacteristic c = getCharacteristic(service, characteristic);
        if (c == null || value == null) {
            return false;
        }
        if (characteristic == GattUuid.CASIO_DST_SETTING) {
            addPending(key(service, characteristic, null, 'w'), -1);
        }
        c.setWriteType(RemoteGattServiceBase.chooseWriteType(c,
                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT));
        c.setValue(value);
        mGatt.writeCharacteristic(c);
        return true;
    }

    private void writeCcc(GattUuid service, GattUuid characteristic, boolean enable,
                          boolean indication, int step) {
        BluetoothGattCharacteristic c = getCharacteristic(service, characteristic);
        BluetoothGattDescriptor d = (c == null) ? null : c.getDescriptor(GattUuid.CCC.getUuid());
        if (d == null) {
            Log.w(Log.Tag.BLUETOOTH, "configuration: cannot write CCC of " + characteristic);
            mHandler.sendEmptyMessage(step);
            return;
        }
        byte[] value = !enable ? BleConstants.DISABLE_NOTIFICATION_VALUE
                : (indication ? BleConstants.ENABLE_INDICATION_VALUE
                : BleConstants.ENABLE_NOTIFICATION_VALUE);
        addPending(key(service, characteristic, GattUuid.CCC, 'd'), step);
        d.setValue(value);
        mGatt.writeDescriptor(d);
    }

    // ================================================================================
    // GATT callbacks, routed by the owner of the connection
    // ================================================================================

    /**
     * A read completed; the answer to a request of this sequence becomes its step.
     *
     * @return true when it was this sequence's
     */
    /*package*/ boolean onCharacteristicRead(GattUuid service, GattUuid characteristic,
                                             byte[] value, int status) {
        if (mIsClosed || service == null || characteristic == null) {
            return false;
        }
        Integer step = takePending(key(service, characteristic, null, 'r'));
        if (step == null) {
            return false;
        }
        byte[] data = (status == BluetoothGatt.GATT_SUCCESS && value != null) ? value.clone() : null;
        Object obj = data;
        switch (characteristic) {
            case CASIO_WATCH_NAME:
                obj = (data == null) ? null : RemoteCasioWatchFeaturesService.decodeString(data);
                break;
            case CASIO_APP_INFORMATION:
                obj = (data == null) ? null : Boolean.valueOf(Arrays.equals(data,
                        RemoteCasioWatchFeaturesService.createAppInformationValue(mService)));
                break;
            case CASIO_DST_VERSION:
                obj = parseDstVersion(data);
                break;
            case CASIO_MODULE_ID:
                mModuleId = data;
                break;
            default:
                break;
        }
        mHandler.obtainMessage(step, obj).sendToTarget();
        return true;
    }

    /**
     * A write completed; the answer to a request of this sequence becomes its step, an error
     * fails the sequence.
     *
     * @return true when it was this sequence's
     */
    /*package*/ boolean onCharacteristicWrite(GattUuid service, GattUuid characteristic,
                                              int status) {
        if (mIsClosed || service == null || characteristic == null) {
            return false;
        }
        Integer step = takePending(key(service, characteristic, null, 'w'));
        if (step == null) {
            return false;
        }
        if (step == -1) {
            onDstDataWritten(status);
            return true;
        }
        if (status != BluetoothGatt.GATT_SUCCESS) {
            Log.w(Log.Tag.BLUETOOTH, "configuration: write failed " + characteristic + " status=" + status);
            mHandler.sendEmptyMessage(MSG_FAILED);
        } else if (step != 0) {
            mHandler.sendEmptyMessage(step);
        }
        return true;
    }

    /**
     * A descriptor write completed.
     *
     * @return true when it was this sequence's
     */
    /*package*/ boolean onDescriptorWrite(GattUuid service, GattUuid characteristic,
                                          GattUuid descriptor, int status) {
        if (mIsClosed || service == null || characteristic == null || descriptor == null) {
            return false;
        }
        Integer step = takePending(key(service, characteristic, descriptor, 'd'));
        if (step == null) {
            return false;
        }
        if (status != BluetoothGatt.GATT_SUCCESS) {
            Log.w(Log.Tag.BLUETOOTH, "configuration: CCC write failed " + characteristic + " status=" + status);
            mHandler.sendEmptyMessage(MSG_FAILED);
        } else {
            mHandler.sendEmptyMessage(step);
        }
        return true;
    }

    /**
     * The watch notified a value: its requests become the steps 50 to 55.
     *
     * @return true when it was a request to this sequence
     */
    /*package*/ boolean onCharacteristicChanged(GattUuid service, GattUuid characteristic,
                                                byte[] value) {
        if (mIsClosed || service == null || characteristic == null) {
            return false;
        }
        if (service == GattUuid.CASIO_IMMEDIATE_ALERT_SERVICE
                && characteristic == GattUuid.ALERT_LEVEL) {
            if (value != null && value.length > 0 && value[0] != 0) {
                mHandler.sendEmptyMessage(MSG_FIND_ME);
            }
            return false;
        }
        if (service != GattUuid.CASIO_VIRTUAL_SERVER_SERVICE
                || characteristic != GattUuid.CASIO_A_NOT_W_REQ_NOT
                || value == null || value.length == 0) {
            return false;
        }
        int request = value[0] & 0xFF;
        Log.d(Log.Tag.BLUETOOTH, "configuration: watch request " + request);
        switch (request) {
            case W_REQ_CURRENT_TIME:
                requestWriteCctsCt();
                break;
            case W_REQ_DISCONNECT_SEQUENCE:
                mHandler.sendEmptyMessage(MSG_REQUEST_DISCONNECT_SEQUENCE);
                break;
            case W_REQ_DST_VERSION_CHECK:
                mHandler.sendEmptyMessage(MSG_REQUEST_DST_VERSION_CHECK);
                break;
            case W_REQ_DF:
                mHandler.sendEmptyMessage(MSG_REQUEST_DF);
                break;
            case W_REQ_FINISHED:
                mHandler.sendEmptyMessage(MSG_FINISH_NOTIFIED);
                break;
            case W_REQ_FIND_ME:
                mHandler.sendEmptyMessage(MSG_FIND_ME);
                break;
            default:
                return false;
        }
        return true;
    }
}
