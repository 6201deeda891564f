// Stand-in for a watch of the app's lines (EQB-500/501/510/600/700/800/900, ECB-500, SHB-100/200):
// the device at the other end of the app's Bluetooth LE link, on Robolectric's Bluetooth shadows
// (test source root: main code never refers to it). It models the values the protocol carries as
// the app's code reads and writes them, nothing of the watch's hardware.
package com.dradania.watchplus.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.dradania.gshockplus.ble.common.BleConstants.GattUuid;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for a watch of the app's lines (EQB-500/501/510/600/700/800/900, ECB-500,
 * SHB-100/200), the device at the other end of the app's Bluetooth LE link, on Robolectric's
 * Bluetooth shadows. It advertises as the chosen model ("CASIO EQB-500"); when the app connects
 * (ShadowBluetoothDevice's GATT connection interceptor) it accepts the link, bonds, and offers
 * the services and characteristics of BleConstants.GattUuid. It keeps what the app writes as its
 * own state (each characteristic's value: settings, cities, DST, alarms, timer, stopwatch, names;
 * its clock from Current Time; hand positions from Hand Set commands; DST rules) and answers reads
 * from it. It notifies what the app waits for: the time request on A-Not W-Req-Not, the
 * find-phone button on the CASIO Immediate Alert Level, All Features answers, and records on
 * Convoy (lap logs; the analytics record with its battery level and battery history). It models
 * the values of the protocol as the app's code reads and writes them, nothing of the watch's
 * hardware.
 */
public final class WatchStandIn {

    /** Bluetooth address of a stand-in watch (a public address). */
    public static final String ADDRESS = "00:11:22:33:44:55";

    private static final int PROPERTIES = BluetoothGattCharacteristic.PROPERTY_READ
            | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY
            | BluetoothGattCharacteristic.PROPERTY_INDICATE;
    private static final int PERMISSIONS = BluetoothGattCharacteristic.PERMISSION_READ
            | BluetoothGattCharacteristic.PERMISSION_WRITE;
    /** Link-loss status of onConnectionStateChange (connection timeout). */
    private static final int STATUS_LINK_LOSS = 8;
    private static final long ADVERTISE_INTERVAL = 500;
    private static final int CONVOY_PAYLOAD = 19;
    /** Analytics record (Convoy type 2): its length, battery history at 87-98, latest level at 99. */
    private static final int ANALYTICS_LENGTH = 102;
    private static final int BATTERY_HISTORY_INDEX = 87;
    private static final int BATTERY_LATEST_INDEX = 99;
    /** Signal strength the phone reads from the watch, in dBm (a watch at some distance). */
    private static final int RSSI = -85;

    /** Services offered and their characteristics. */
    private static final GattUuid[][] SERVICES = {
            {GattUuid.GAP_SERVICE, GattUuid.DEVICE_NAME},
            {GattUuid.TX_POWER_SERVICE, GattUuid.TX_POWER_LEVEL},
            {GattUuid.LINK_LOSS_SERVICE, GattUuid.ALERT_LEVEL},
            {GattUuid.IMMEDIATE_ALERT_SERVICE, GattUuid.ALERT_LEVEL},
            {GattUuid.CASIO_IMMEDIATE_ALERT_SERVICE, GattUuid.ALERT_LEVEL},
            {GattUuid.CASIO_ALERT_NOTIFICATION_SERVICE, GattUuid.NEW_ALERT,
                    GattUuid.ALERT_NOTIFICATION_CONTROL_POINT},
            {GattUuid.CASIO_PHONE_ALERT_STATUS_SERVICE, GattUuid.ALERT_STATUS, GattUuid.RINGER_SETTING,
                    GattUuid.RINGER_CONTROL_POINT},
            {GattUuid.MORE_ALERT_NOTIFICATION_SERVICE, GattUuid.MORE_ALERT, GattUuid.MORE_ALERT_FOR_LONG},
            {GattUuid.CASIO_CURRENT_TIME_SERVICE, GattUuid.CURRENT_TIME, GattUuid.LOCAL_TIME_INFORMATION},
            {GattUuid.CASIO_VIRTUAL_SERVER_SERVICE, GattUuid.CASIO_A_NOT_W_REQ_NOT,
                    GattUuid.CASIO_A_NOT_COM_SET_NOT, GattUuid.CASIO_VIRTUAL_SERVER_FEATURE},
            {GattUuid.CASIO_WATCH_FEATURES_SERVICE, GattUuid.CASIO_BLE_FEATURES, GattUuid.CASIO_SETTING_FOR_BLE,
                    GattUuid.CASIO_SETTING_FOR_ALM, GattUuid.CASIO_SETTING_FOR_TMR, GattUuid.CASIO_DST_FLAG,
                    GattUuid.CASIO_SETTING_FOR_BASIC, GattUuid.CASIO_SETTING_FOR_HAND_SET,
                    GattUuid.CASIO_SETTING_FOR_STW, GattUuid.CASIO_DATA_REQUEST_SP, GattUuid.CASIO_CONVOY,
                    GattUuid.CASIO_DST_WATCH_STATE, GattUuid.CASIO_DST_SETTING, GattUuid.CASIO_CITY_NAME,
                    GattUuid.CASIO_DST_VERSION, GattUuid.CASIO_DST_TRANSACTION, GattUuid.CASIO_APP_INFORMATION,
                    GattUuid.CASIO_WATCH_NAME, GattUuid.CASIO_READ_REQUEST_FOR_ALL_FEATURES,
                    GattUuid.CASIO_ALL_FEATURES, GattUuid.CASIO_DESTINATION_OF_KEY_COMMANDER,
                    GattUuid.CASIO_MODULE_ID},
    };

    private final String mName;
    private final BluetoothDevice mDevice;
    private final Map<GattUuid, BluetoothGattService> mServices = new HashMap<GattUuid, BluetoothGattService>();
    private final Set<BluetoothGattCharacteristic> mSubscribed =
            Collections.synchronizedSet(new HashSet<BluetoothGattCharacteristic>());
    private final ScheduledExecutorService mWatchThread = Executors.newSingleThreadScheduledExecutor(
            new java.util.concurrent.ThreadFactory() {
                @Override
                public Thread newThread(Runnable aTask) {
                    Thread thread = new Thread(aTask, "watch");
                    thread.setDaemon(true);
                    return thread;
                }
            });
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /** The application of the test that installed this watch. */
    private final Application mApplication = RuntimeEnvironment.getApplication();
    /** Lap records kept on the watch, oldest first (Convoy record layout). */
    private final List<byte[]> mLapLogs = Collections.synchronizedList(new ArrayList<byte[]>());
    /** Characteristics whose next write the watch answers with an error. */
    private final Set<GattUuid> mRefusedWrites = Collections.synchronizedSet(new HashSet<GattUuid>());
    /** DST rule rows received in the last DST transaction. */
    private final List<byte[]> mDstRules = Collections.synchronizedList(new ArrayList<byte[]>());
    /** Hand position of each motor, in steps from the home position. */
    private final Map<Integer, Integer> mHandPositions = new HashMap<Integer, Integer>();
    private final List<LocalDateTime> mTimeWrites = Collections.synchronizedList(new ArrayList<LocalDateTime>());
    /** The battery's earlier levels, oldest first (12, as the analytics record holds them). */
    private final byte[] mBatteryHistory = new byte[BATTERY_LATEST_INDEX - BATTERY_HISTORY_INDEX];

    private volatile BluetoothGatt mGatt;
    private volatile BluetoothGattCallback mAppCallback;
    private volatile boolean mAdvertising;
    private volatile boolean mHeldByOtherApp;
    /** Watch time minus phone time, in ms (the watch's clock runs on from the last time written). */
    private volatile long mClockOffset;
    private volatile int mKindsOfConnection = 0;
    private volatile byte mConvoyType;
    /** Battery level: 1 (full) to 5 (low), 6 charge soon, 7 charge now. */
    private volatile int mBatteryLevel = 1;

    /**
     * The radio, every half second: a link the app closed (or Bluetooth off) ends; Bluetooth off
     * also ends other apps' links; while advertising, the app's running scans see the watch.
     */
    private final Runnable mRadioTask = new Runnable() {
        @Override
        public void run() {
            BluetoothAdapter adapter = adapter();
            BluetoothGatt gatt = mGatt;
            if (gatt != null && (!adapter.isEnabled() || shadowOf(gatt).isClosed())) {
                disconnected();
            }
            if (!adapter.isEnabled() && mHeldByOtherApp) {
                mHeldByOtherApp = false;
                mAdvertising = true;
            }
            if (mAdvertising && mGatt == null && adapter.isEnabled()) {
                ScanResult result = new ScanResult(mDevice, ScanRecord.parseFromBytes(advertisingData()),
                        -60, System.nanoTime());
                for (ScanCallback callback : new ArrayList<ScanCallback>(
                        shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
                    callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }
            mMainHandler.postDelayed(this, ADVERTISE_INTERVAL);
        }
    };

    /**
     * Puts a watch in place and lets it advertise.
     *
     * @param aModel the model as the watch advertises it, e.g. "EQB-500"
     * @return the watch
     */
    public static WatchStandIn install(String aModel) {
        WatchStandIn watch = new WatchStandIn(aModel.startsWith("CASIO ") ? aModel : "CASIO " + aModel);
        watch.startAdvertising();
        return watch;
    }

    private WatchStandIn(String aName) {
        mName = aName;
        mDevice = adapter().getRemoteDevice(ADDRESS);
        shadowOf(mDevice).setName(aName);
        for (GattUuid[] s : SERVICES) {
            BluetoothGattService service = new BluetoothGattService(s[0].getUuid(),
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            for (int i = 1; i < s.length; i++) {
                BluetoothGattCharacteristic c = s[i] == GattUuid.CURRENT_TIME
                        ? new Clock() : new BluetoothGattCharacteristic(s[i].getUuid(), PROPERTIES, PERMISSIONS);
                c.addDescriptor(new BluetoothGattDescriptor(GattUuid.CCC.getUuid(),
                        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
                service.addCharacteristic(c);
            }
            mServices.put(s[0], service);
        }
        byte[] name = Arrays.copyOf(aName.substring("CASIO ".length()).getBytes(StandardCharsets.US_ASCII), 16);
        set(GattUuid.GAP_SERVICE, GattUuid.DEVICE_NAME, aName.getBytes(StandardCharsets.US_ASCII));
        set(GattUuid.TX_POWER_SERVICE, GattUuid.TX_POWER_LEVEL, new byte[]{0});
        set(GattUuid.CASIO_WATCH_FEATURES_SERVICE, GattUuid.CASIO_WATCH_NAME, name);
        // Mail alert by tone, time data in use; 3 min connecting period (of 3, 5, 10); auto reconnect at 7:00.
        setFeature(GattUuid.CASIO_SETTING_FOR_BLE, new byte[]{(byte) 0x81, 3, 1, 7, 0});
        // 2nd city London (world-time table), UTC+0, no DST.
        setFeature(GattUuid.CASIO_SETTING_FOR_BASIC, new byte[]{0, 1, (byte) 0xE0, 0x07, 0, 0});
        setFeature(GattUuid.CASIO_SETTING_FOR_ALM, new byte[20]);
        setFeature(GattUuid.CASIO_SETTING_FOR_TMR, new byte[]{0, 1, 0, 0, 0, 0, 0});
        setFeature(GattUuid.CASIO_SETTING_FOR_STW, new byte[9]);
        setFeature(GattUuid.CASIO_DST_FLAG, new byte[]{0});
        // Home city Tokyo (1034), world city London (2016), both following the DST rules.
        setFeature(GattUuid.CASIO_DST_WATCH_STATE, new byte[]{0x0A, 0x04, 1, (byte) 0xE0, 0x07, 1});
        setFeature(GattUuid.CASIO_DST_VERSION, new byte[]{0, 0, 0});
        setFeature(GattUuid.CASIO_APP_INFORMATION, new byte[16]);
        setFeature(GattUuid.CASIO_MODULE_ID, new byte[]{0x54, 0x29});
        setFeature(GattUuid.CASIO_SETTING_FOR_HAND_SET, new byte[0]);
        setFeature(GattUuid.CASIO_DESTINATION_OF_KEY_COMMANDER, new byte[0]);
        shadowOf(mDevice).setGattConnectionInterceptor(new ShadowBluetoothDeviceInterceptor());
        mMainHandler.post(mRadioTask);
    }

    /**
     * @return whether the test that installed this watch is over: its late tasks on the watch's
     *         thread then do nothing, so that no callback of that test's app reaches the next test
     */
    private boolean isOver() {
        return RuntimeEnvironment.getApplication() != mApplication;
    }

    private static BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** Advertising data: flags and the complete local name. */
    private byte[] advertisingData() {
        byte[] name = mName.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        out.write(name.length + 1);
        out.write(0x09);
        out.write(name, 0, name.length);
        return out.toByteArray();
    }

    // ================================================================================
    // What a user or a test does with the watch
    // ================================================================================

    /** @return the watch as the phone sees it */
    public BluetoothDevice getDevice() {
        return mDevice;
    }

    /** Starts advertising (the watch's connect button, or the watch looking for its phone). */
    public void startAdvertising() {
        mAdvertising = true;
    }

    /** Stops advertising. */
    public void stopAdvertising() {
        mAdvertising = false;
    }

    /** @return whether the app holds a GATT link to the watch */
    public boolean isConnected() {
        return mGatt != null;
    }

    /**
     * The kinds of connection the watch reports in BLE Features on the next connections (0, 1 the
     * user connects, 2 looking for the phone, 3 auto reconnect, 4 time adjustment).
     */
    public void setKindsOfConnection(int aKinds) {
        mKindsOfConnection = aKinds;
    }

    /**
     * Another app on the phone holds the watch: it stops advertising and refuses this app.
     */
    public void holdByOtherApp() {
        mHeldByOtherApp = true;
        stopAdvertising();
        shadowOf((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE))
                .addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, mDevice);
    }

    /** The watch answers the app's next write of this characteristic with an error. */
    public void refuseNextWrite(GattUuid aCharacteristic) {
        mRefusedWrites.add(aCharacteristic);
    }

    /** The link breaks (the watch went out of range); it advertises again. */
    public void loseLink() {
        BluetoothGatt gatt = mGatt;
        BluetoothGattCallback callback = mAppCallback;
        if (gatt != null && callback != null) {
            disconnected();
            callback.onConnectionStateChange(gatt, STATUS_LINK_LOSS, BluetoothProfile.STATE_DISCONNECTED);
        }
    }

    /** The watch's find-phone button: alert level high on the CASIO Immediate Alert Service. */
    public void pressFindPhoneButton() {
        notifyApp(GattUuid.CASIO_IMMEDIATE_ALERT_SERVICE, GattUuid.ALERT_LEVEL, new byte[]{2});
    }

    /**
     * Stores a lap log as the stopwatch does (the Convoy lap record).
     *
     * @param aRecord [year - 2000, month, day, hour, minute, second, length (4), target time (4),
     *                laps (2), each lap in ms (4)], little endian
     */
    public void storeLapLog(byte[] aRecord) {
        mLapLogs.add(aRecord.clone());
    }

    /** @return the lap logs still on the watch */
    public List<byte[]> getLapLogs() {
        return new ArrayList<byte[]>(mLapLogs);
    }

    /**
     * The battery reaches a level; the level it had goes into its history.
     *
     * @param aLevel 1 (full) to 5 (low), 6 the watch asks to be charged soon, 7 to be charged now
     */
    public void setBatteryLevel(int aLevel) {
        synchronized (mBatteryHistory) {
            System.arraycopy(mBatteryHistory, 1, mBatteryHistory, 0, mBatteryHistory.length - 1);
            mBatteryHistory[mBatteryHistory.length - 1] = (byte) mBatteryLevel;
            mBatteryLevel = aLevel;
        }
    }

    /** @return the watch's current time (its clock runs on from the last time the app wrote) */
    public LocalDateTime getTime() {
        return LocalDateTime.now().plusNanos(mClockOffset * 1000000L);
    }

    /** @return the times the app wrote to Current Time, oldest first */
    public List<LocalDateTime> getTimeWrites() {
        return new ArrayList<LocalDateTime>(mTimeWrites);
    }

    /** @return the DST rule rows the app sent last */
    public List<byte[]> getDstRules() {
        return new ArrayList<byte[]>(mDstRules);
    }

    /** @return the hand position of a motor, in steps from its home position */
    public int getHandPosition(int aMotor) {
        synchronized (mHandPositions) {
            Integer position = mHandPositions.get(aMotor);
            return position == null ? 0 : position;
        }
    }

    /** @return the watch's value of a Watch Features characteristic */
    public byte[] getFeature(GattUuid aCharacteristic) {
        return get(GattUuid.CASIO_WATCH_FEATURES_SERVICE, aCharacteristic);
    }

    /** @return the watch's value of a characteristic */
    public byte[] get(GattUuid aService, GattUuid aCharacteristic) {
        byte[] value = characteristic(aService, aCharacteristic).getValue();
        return value == null ? null : value.clone();
    }

    /** Sets the watch's value of a Watch Features characteristic (as the watch's own buttons do). */
    public void setFeature(GattUuid aCharacteristic, byte[] aValue) {
        set(GattUuid.CASIO_WATCH_FEATURES_SERVICE, aCharacteristic, aValue);
    }

    private void set(GattUuid aService, GattUuid aCharacteristic, byte[] aValue) {
        characteristic(aService, aCharacteristic).setValue(aValue.clone());
    }

    private BluetoothGattCharacteristic characteristic(GattUuid aService, GattUuid aCharacteristic) {
        return mServices.get(aService).getCharacteristic(aCharacteristic.getUuid());
    }

    /**
     * The watch as a GATT client of the phone: reads a characteristic of the phone's GATT server
     * and returns the phone's answer.
     *
     * @param aServer the phone's open GATT server
     * @return the value the phone sent, null when it sent none
     */
    public byte[] readFromPhone(BluetoothGattServer aServer, GattUuid aService, GattUuid aCharacteristic) {
        BluetoothGattService service = aServer.getService(aService.getUuid());
        if (service == null || service.getCharacteristic(aCharacteristic.getUuid()) == null) {
            return null;
        }
        int before = shadowOf(aServer).getResponses().size();
        shadowOf(aServer).notifyConnection(mDevice);
        shadowOf(aServer).getGattServerCallback().onCharacteristicReadRequest(mDevice, before + 1, 0,
                service.getCharacteristic(aCharacteristic.getUuid()));
        List<byte[]> responses = shadowOf(aServer).getResponses();
        return responses.size() > before ? responses.get(responses.size() - 1) : null;
    }

    // ================================================================================
    // The link
    // ================================================================================

    private final class ShadowBluetoothDeviceInterceptor
            implements org.robolectric.shadows.ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
        @Override
        public void onNewGattConnection(final BluetoothGatt aGatt) {
            if (mHeldByOtherApp) {
                return;
            }
            final ShadowBluetoothGatt shadow = shadowOf(aGatt);
            shadow.setRssi(RSSI);
            for (BluetoothGattService service : mServices.values()) {
                shadow.addDiscoverableService(service);
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    shadow.allowCharacteristicNotification(c);
                }
            }
            final BluetoothGattCallback appCallback = shadow.getGattCallback();
            shadow.setGattCallback(new Relay(appCallback));
            mWatchThread.schedule(new Runnable() {
                @Override
                public void run() {
                    if (isOver() || !adapter().isEnabled()) {
                        return;
                    }
                    stopAdvertising();
                    mSubscribed.clear();
                    mGatt = aGatt;
                    mAppCallback = appCallback;
                    setFeature(GattUuid.CASIO_BLE_FEATURES, new byte[]{(byte) mKindsOfConnection});
                    shadow.notifyConnection(ADDRESS);
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            bond();
                        }
                    });
                }
            }, 50, TimeUnit.MILLISECONDS);
        }
    }

    /** The first link bonds the watch with the phone (BONDING, then BONDED). */
    private void bond() {
        if (mDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
            return;
        }
        broadcastBondState(BluetoothDevice.BOND_BONDING);
        shadowOf(mDevice).setBondState(BluetoothDevice.BOND_BONDED);
        broadcastBondState(BluetoothDevice.BOND_BONDED);
    }

    private void broadcastBondState(int aState) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, mDevice).putExtra(BluetoothDevice.EXTRA_BOND_STATE, aState));
    }

    private void disconnected() {
        mGatt = null;
        mAppCallback = null;
        mSubscribed.clear();
        if (!mHeldByOtherApp) {
            mAdvertising = true;
        }
    }

    private void notifyApp(GattUuid aService, GattUuid aCharacteristic, byte[] aValue) {
        BluetoothGatt gatt = mGatt;
        BluetoothGattCallback callback = mAppCallback;
        BluetoothGattCharacteristic c = characteristic(aService, aCharacteristic);
        if (gatt == null || callback == null || !mSubscribed.contains(c)) {
            return;
        }
        c.setValue(aValue);
        callback.onCharacteristicChanged(gatt, c, aValue);
    }

    private void notifyLater(final GattUuid aService, final GattUuid aCharacteristic, final byte[] aValue) {
        mWatchThread.schedule(new Runnable() {
            @Override
            public void run() {
                if (!isOver()) {
                    notifyApp(aService, aCharacteristic, aValue);
                }
            }
        }, 100, TimeUnit.MILLISECONDS);
    }

    /** A CCC the app wrote: the watch notifies that characteristic from now on. */
    private void onSubscribe(BluetoothGattDescriptor aDescriptor) {
        BluetoothGattCharacteristic c = aDescriptor.getCharacteristic();
        byte[] value = aDescriptor.getValue();
        boolean enable = value != null && value.length > 0 && value[0] != 0;
        if (!enable) {
            mSubscribed.remove(c);
            return;
        }
        mSubscribed.add(c);
        if (GattUuid.CASIO_A_NOT_W_REQ_NOT.getUuid().equals(c.getUuid())) {
            // The watch asks for the phone's current time once it may send its requests.
            notifyLater(GattUuid.CASIO_VIRTUAL_SERVER_SERVICE, GattUuid.CASIO_A_NOT_W_REQ_NOT, new byte[]{1});
        }
    }

    /** A value the app wrote: the watch takes it into its state and answers where it must. */
    private void onWrite(BluetoothGattCharacteristic aCharacteristic, byte[] aValue) {
        GattUuid uuid = GattUuid.getGattUuidFromUuid(aCharacteristic.getUuid());
        if (uuid == null || aValue == null) {
            return;
        }
        switch (uuid) {
            case CASIO_READ_REQUEST_FOR_ALL_FEATURES: {
                if (aValue.length == 0) {
                    break;
                }
                for (BluetoothGattCharacteristic c : mServices.get(GattUuid.CASIO_WATCH_FEATURES_SERVICE)
                        .getCharacteristics()) {
                    long head = c.getUuid().getMostSignificantBits() >>> 32;
                    if ((byte) head == aValue[0] && c.getValue() != null) {
                        byte[] answer = new byte[c.getValue().length + 1];
                        answer[0] = aValue[0];
                        System.arraycopy(c.getValue(), 0, answer, 1, c.getValue().length);
                        notifyLater(GattUuid.CASIO_WATCH_FEATURES_SERVICE, GattUuid.CASIO_ALL_FEATURES, answer);
                    }
                }
                break;
            }
            case CASIO_SETTING_FOR_HAND_SET:
                for (int i = 0; i + 3 < aValue.length; i += 4) {
                    int motor = aValue[i + 1] & 0xFF;
                    int counter = (short) ((aValue[i + 2] & 0xFF) | (aValue[i + 3] << 8));
                    synchronized (mHandPositions) {
                        mHandPositions.put(motor, getHandPosition(motor) + counter);
                    }
                }
                // The watch indicates the commands it carried out once its hands have moved: on the
                // characteristic, or on All Features after its id for the models subscribed there.
                // It indicates the end of hand setting (7) only when its own button ends it.
                if (aValue.length == 0 || aValue[0] == 7) {
                    break;
                }
                notifyLater(GattUuid.CASIO_WATCH_FEATURES_SERVICE, GattUuid.CASIO_SETTING_FOR_HAND_SET, aValue.clone());
                byte[] answer = new byte[aValue.length + 1];
                answer[0] = (byte) (aCharacteristic.getUuid().getMostSignificantBits() >>> 32);
                System.arraycopy(aValue, 0, answer, 1, aValue.length);
                notifyLater(GattUuid.CASIO_WATCH_FEATURES_SERVICE, GattUuid.CASIO_ALL_FEATURES, answer);
                break;
            case CASIO_DST_TRANSACTION:
                if (aValue.length > 0 && aValue[0] == 0) {
                    mDstRules.clear();
                }
                break;
            case CASIO_DST_SETTING:
                mDstRules.add(aValue.clone());
                break;
            case CASIO_DATA_REQUEST_SP:
                onDataRequest(aValue);
                break;
            default:
                break;
        }
    }

    /** Data Request SP: [type, 0] starts a Convoy transfer, [type, 1, clear] ends it. */
    private void onDataRequest(byte[] aValue) {
        if (aValue.length < 2) {
            return;
        }
        if (aValue[1] == 1) {
            if (aValue[0] == mConvoyType && aValue.length > 2 && aValue[2] == 1 && aValue[0] == 1
                    && !mLapLogs.isEmpty()) {
                mLapLogs.remove(mLapLogs.size() - 1);
            }
            return;
        }
        mConvoyType = aValue[0];
        byte[] record = (aValue[0] == 1 && !mLapLogs.isEmpty()) ? mLapLogs.get(mLapLogs.size() - 1) : null;
        if (aValue[0] == 2) {
            record = analyticsRecord();
        }
        if (record == null) {
            notifyLater(GattUuid.CASIO_WATCH_FEATURES_SERVICE, GattUuid.CASIO_CONVOY, new byte[]{(byte) 0xC0});
            return;
        }
        for (int start = 0; start < record.length; start += CONVOY_PAYLOAD) {
            int end = Math.min(record.length, start + CONVOY_PAYLOAD);
            byte[] packet = new byte[end - start + 1];
            packet[0] = (byte) (end == record.length ? 0x80 : 0);
            System.arraycopy(record, start, packet, 1, end - start);
            notifyLater(GattUuid.CASIO_WATCH_FEATURES_SERVICE, GattUuid.CASIO_CONVOY, packet);
        }
    }

    /** @return the analytics record: zero counters, the battery history and its latest level */
    private byte[] analyticsRecord() {
        byte[] record = new byte[ANALYTICS_LENGTH];
        synchronized (mBatteryHistory) {
            System.arraycopy(mBatteryHistory, 0, record, BATTERY_HISTORY_INDEX, mBatteryHistory.length);
            record[BATTERY_LATEST_INDEX] = (byte) mBatteryLevel;
        }
        return record;
    }

    /**
     * Passes every callback of the link on to the app, letting the watch see the app's writes
     * first (what the radio would carry to it).
     */
    private final class Relay extends BluetoothGattCallback {
        private final BluetoothGattCallback mApp;

        Relay(BluetoothGattCallback aApp) {
            mApp = aApp;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt aGatt, int aStatus, int aNewState) {
            if (aNewState == BluetoothProfile.STATE_DISCONNECTED && aGatt == mGatt) {
                disconnected();
            }
            mApp.onConnectionStateChange(aGatt, aStatus, aNewState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt aGatt, int aStatus) {
            mApp.onServicesDiscovered(aGatt, aStatus);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt aGatt, BluetoothGattCharacteristic aCharacteristic,
                                         byte[] aValue, int aStatus) {
            mApp.onCharacteristicRead(aGatt, aCharacteristic, aValue, aStatus);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt aGatt, BluetoothGattCharacteristic aCharacteristic,
                                         int aStatus) {
            mApp.onCharacteristicRead(aGatt, aCharacteristic, aStatus);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt aGatt, BluetoothGattCharacteristic aCharacteristic,
                                          int aStatus) {
            if (mRefusedWrites.remove(GattUuid.getGattUuidFromUuid(aCharacteristic.getUuid()))) {
                mApp.onCharacteristicWrite(aGatt, aCharacteristic, BluetoothGatt.GATT_FAILURE);
                return;
            }
            if (aCharacteristic instanceof Clock) {
                ((Clock) aCharacteristic).take();
            }
            onWrite(aCharacteristic, aCharacteristic.getValue());
            mApp.onCharacteristicWrite(aGatt, aCharacteristic, aStatus);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt aGatt, BluetoothGattDescriptor aDescriptor, int aStatus) {
            onSubscribe(aDescriptor);
            mApp.onDescriptorWrite(aGatt, aDescriptor, aStatus);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt aGatt, int aRssi, int aStatus) {
            mApp.onReadRemoteRssi(aGatt, aRssi, aStatus);
        }

        @Override
        public void onMtuChanged(BluetoothGatt aGatt, int aMtu, int aStatus) {
            mApp.onMtuChanged(aGatt, aMtu, aStatus);
        }
    }

    /**
     * Current Time: the watch's clock. A value written sets it; a read gives its time now
     * (year (2, little endian), month, day, hours, minutes, seconds, day of week 1 = Monday,
     * 1/256 s, adjust reason).
     */
    private final class Clock extends BluetoothGattCharacteristic {
        /** The value the app put in to send; the watch takes it when the write arrives. */
        private volatile byte[] mSent;

        Clock() {
            super(GattUuid.CURRENT_TIME.getUuid(), PROPERTIES, PERMISSIONS);
        }

        @Override
        public boolean setValue(byte[] aValue) {
            mSent = aValue;
            return true;
        }

        /** The write arrived: the clock is set to the time sent. */
        void take() {
            byte[] value = mSent;
            if (value == null || value.length < 7) {
                return;
            }
            LocalDateTime time = LocalDateTime.of((value[0] & 0xFF) | ((value[1] & 0xFF) << 8),
                    value[2], value[3], value[4], value[5], value[6],
                    value.length > 8 ? (int) ((value[8] & 0xFF) * 1000000000L / 256) : 0);
            mClockOffset = java.time.Duration.between(LocalDateTime.now(), time).toMillis();
            mTimeWrites.add(time);
        }

        @Override
        public byte[] getValue() {
            LocalDateTime now = getTime();
            return new byte[]{(byte) now.getYear(), (byte) (now.getYear() >> 8), (byte) now.getMonthValue(),
                    (byte) now.getDayOfMonth(), (byte) now.getHour(), (byte) now.getMinute(),
                    (byte) now.getSecond(), (byte) now.getDayOfWeek().getValue(),
                    (byte) (now.getNano() / 1000000 * 256 / 1000), 0};
        }
    }
}
