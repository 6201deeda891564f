package com.dradania.gshockplus.ble.client;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import com.dradania.gshockplus.analytics.WatchGoogleAnalyticsDataSender;
import com.dradania.gshockplus.application.GshockplusApplicationBase;
import com.dradania.gshockplus.application.WatchInfo;
import com.dradania.gshockplus.ble.common.BleConstants;
import com.dradania.gshockplus.ble.common.BleConstants.GattUuid;
import com.dradania.gshockplus.ble.common.IGshockplusServer;
import com.dradania.gshockplus.ble.common.IOnConnectionStateChangeListener;
import com.dradania.gshockplus.ble.common.IOnRemoteRssiChangedListener;
import com.dradania.gshockplus.ble.common.ScheduledTaskService;
import com.dradania.gshockplus.ble.server.GattServerService;
import com.dradania.gshockplus.docomo.DocomoMailServer;
import com.dradania.gshockplus.email.MailServer;
import com.dradania.gshockplus.gts.TimeCorrectInfo;
import com.dradania.gshockplus.kddi.AuMailServer;
import com.dradania.gshockplus.location.CasioLocationManager;
import com.dradania.gshockplus.location.CountryJudgmentServer;
import com.dradania.gshockplus.location.LocationSettings;
import com.dradania.gshockplus.sns.TwitterAlertServer;
import com.dradania.gshockplus.softbank.SoftBankMailServer;
import com.dradania.gshockplus.speed.SpeedServer;
import com.dradania.gshockplus.timeadjustment.TimeAdjustmentServer;
import com.dradania.gshockplus.util.GMix;
import com.dradania.gshockplus.util.GshockplusPrefs;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's Bluetooth LE client: owns the connection to one watch.
 *
 * <p>It scans ({@link ScanConnectorBase}), connects with {@link BluetoothDevice#connectGatt},
 * discovers the watch's services, runs the model's configuration sequence
 * ({@link BleConfiguration}), registers the watch (WatchInfo in the DB), reconnects a registered
 * watch when it advertises again, reads the RSSI while connected, and hands the connection to the
 * remote service proxies and the feature servers ({@link IGshockplusServer}). Activities bind it
 * with {@link #bindService(Context, ServiceConnection)}; it is also started by intent (boot, mail
 * notices). Listener calls may come from any thread.</p>
 */
public class GattClientService extends ScheduledTaskService {

    /**
     * Kind of connection being configured.
     */
    public enum ConnectType {
        /** Normal connection: the watch exposes its watch features service. */
        NORMAL,
        /** The watch connected only to find the phone (it exposes only its immediate alert service). */
        FIND_ME,
    }

    /**
     * State of the connection to the watch.
     */
    public enum ConnectionState {
        /** No connection. */
        DISCONNECTED,
        /** Connecting, discovering services or running the configuration sequence. */
        CONNECTING,
        /** Connected and configured. */
        CONNECTED,
    }

    /**
     * Told when the service is about to go away, so bound screens can finish.
     */
    public interface IOnRequestServiceDestroyListener {

        /**
         * The service is being destroyed.
         *
         * @param aService the service
         */
        void onRequestServiceDestroy(Service aService);
    }

    /**
     * Binder handed to bound clients of this process.
     */
    public class LocalBinder extends Binder {

        /**
         * @return the service
         */
        public GattClientService getService() {
            return GattClientService.this;
        }
    }

    /** Manual mail check request (MailActivity). */
    public static final String ACTION_REQUEST_MANUAL_MAIL_CHECK = "com.dradania.gshockplus.intent.action.REQUEST_MANUAL_MAIL_CHECK";

    /** docomo mail notice (extras as for au mail). */
    public static final String ACTION_REQUEST_NOTIFICATION_DOCOMO_MAIL = "com.dradania.gshockplus.intent.action.REQUEST_NOTIFICATION_DOCOMO_MAIL";

    /** au mail notice (AuMailReceiver). */
    public static final String ACTION_REQUEST_NOTIFICATION_AU_MAIL = "com.dradania.gshockplus.intent.action.REQUEST_NOTIFICATION_AU_MAIL";

    /** Time a connection may take until its configuration has finished. */
    static final long CONNECTION_TIMEOUT = 60 * 1000L;

    /** Interval of the RSSI reading while connected. */
    static final long READ_REMOTE_RSSI_PERIOD = 5 * 1000L;

    /** Number of RSSI readings handed to the listeners. */
    static final int RSSI_HISTORY_SIZE = 5;

    /** A watch not seen for this long is no longer advertising. */
    static final long ADVERTISE_TIMEOUT = 10 * 1000L;

    /** A watch the user disconnected is reconnected automatically again only after a silence this long. */
    static final long USER_DISCONNECT_SILENCE = 30 * 1000L;

    /** Wait before a failed auto connect request is made again. */
    static final long AUTO_CONNECT_RETRY_DELAY = 5 * 1000L;

    /** Time the adapter gets to switch off and on again when Bluetooth is restarted. */
    static final long REBOOT_BT_TIMEOUT = 10 * 1000L;

    private final IBinder mBinder = new LocalBinder();

    private final List<IOnConnectionStateChangeListener> mConnectionStateChangeListeners =
            new CopyOnWriteArrayList<IOnConnectionStateChangeListener>();
    private final List<IOnRemoteRssiChangedListener> mRemoteRssiChangedListeners =
            new CopyOnWriteArrayList<IOnRemoteRssiChangedListener>();
    private final List<IOnRequestServiceDestroyListener> mRequestServiceDestroyListeners =
            new CopyOnWriteArrayList<IOnRequestServiceDestroyListener>();

    /** Every watch seen or registered, by address. Guarded by itself. */
    private final Map<String, WatchInfo> mWatchInfoMap = new HashMap<String, WatchInfo>();
    /** Last time each watch was seen advertising, by address. Guarded by mWatchInfoMap. */
    private final Map<String, Long> mLastSeenMap = new HashMap<String, Long>();

    private final RemoteValueCache mRemoteValueCache = new RemoteValueCache();

    /** Pending timeouts by task type (main thread only). */
    private final Map<String, Runnable> mTimeouts = new HashMap<String, Runnable>();

    /** Connection state: everything below is touched on the main thread only. */
    private Handler mHandler;
    private HandlerThread mConfigurationThread;

    private volatile ConnectionState mConnectionState = ConnectionState.DISCONNECTED;
    private volatile BluetoothDevice mConnectionDevice = null;
    private volatile BluetoothGattWrapper mBluetoothGatt = null;
    private volatile ConnectType mConnectType = ConnectType.NORMAL;
    private volatile int mWfsBlefKindsOfConnection = -1;
    private volatile BluetoothGatt mRawGatt = null;
    /** A pending connection of the system's auto connect to the registered watch (no state yet). */
    private BluetoothGatt mAutoConnectGatt = null;
    private BluetoothDevice mAutoConnectDevice = null;
    private BleConfiguration mBleConfiguration = null;
    private boolean mIsDisconnectRequested = false;
    private boolean mIsRebootBtOnDisconnect = false;
    private boolean mIsRebootingBt = false;
    private boolean mIsBluetoothJustEnabled = false;
    private boolean mIsDestroyed = false;
    private final int[] mRssiHistory = new int[RSSI_HISTORY_SIZE];
    private int mRssiCount = 0;

    /** Scanning. */
    private ScanConnectorBase mScanConnector = null;
    private int mScanRequestCount = 0;
    private boolean mIsForceStopScanAndReconnect = false;
    private String mUserDisconnectedAddress = null;

    /** Remote service proxies of the current connection (null while absent). */
    private volatile RemoteCasioWatchFeaturesService mCasioWatchFeaturesService = null;
    private volatile RemoteCasioAlertNotificationService mCasioAlertNotificationService = null;
    private volatile RemoteCasioCurrentTimeService mCasioCurrentTimeService = null;
    private volatile RemoteImmediateAlertService mImmediateAlertService = null;
    private volatile RemoteLinkLossService mLinkLossService = null;
    private volatile RemoteMoreAlertNotificationService mMoreAlertNotificationService = null;
    private final List<RemoteGattServiceBase> mRemoteServices = new CopyOnWriteArrayList<RemoteGattServiceBase>();

    /** Feature servers of the current connection (null while disconnected). */
    private volatile AppControlServer mAppControlServer = null;
    private volatile ExtendConnectingServer mExtendConnectingServer = null;
    private volatile ConvoyDataReceiveServer mConvoyDataReceiveServer = null;
    private final List<IGshockplusServer> mConnectionServers = new CopyOnWriteArrayList<IGshockplusServer>();

    /** Parts that live as long as the service. */
    private GattServerService mGattServerService = null;
    private SpeedServer mSpeedServer = null;
    private AuMailServer mAuMailServer = null;
    private SoftBankMailServer mSoftBankMailServer = null;
    private MailServer mMailServer = null;
    private DocomoMailServer mDocomoMailServer = null;
    private WatchGoogleAnalyticsDataSender mWatchGoogleAnalyticsDataSender = null;
    private AnalyticsServer mAnalyticsServer = null;
    private InhibitServiceDiscoveryServer mInhibitServiceDiscoveryServer = null;
    private CasioLocationManager mCasioLocationManager = null;
    private CountryJudgmentServer mCountryJudgmentServer = null;
    private LocationSettings mLocationSettings = null;
    /** Servers that live as long as the service but follow each connection. */
    private final List<IGshockplusServer> mServiceServers = new CopyOnWriteArrayList<IGshockplusServer>();

    // ================================================================================
    // Static helpers
    // ================================================================================

    /**
     * Binds a context to this service.
     *
     * @param aContext the client
     * @param aConnection receives a {@link LocalBinder}
     * @return true when the binding was requested
     */
    public static boolean bindService(final Context aContext, final ServiceConnection aConnection) {
        final Intent intent = new Intent(aContext, GattClientService.class);
        return aContext.bindService(intent, aConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Whether Bluetooth is usable: an adapter exists and is on.
     *
     * @param aContext a context
     * @return true when Bluetooth is on
     */
    public static boolean isBluetoothEnabled(final Context aContext) {
        final BluetoothAdapter adapter = GshockplusUtil.getBluetoothAdapter(aContext);
        return adapter != null && adapter.isEnabled();
    }

    // ================================================================================
    // Service lifecycle
    // ================================================================================

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(Log.Tag.BLUETOOTH, "GattClientService#onCreate()");
        mHandler = new Handler(Looper.getMainLooper());
        mConfigurationThread = new HandlerThread("GattClientService-Configuration");
        mConfigurationThread.start();

        // Started as well as bound, so that it keeps looking after the registered watch when the
        // last screen unbinds.
        GshockplusUtil.startService(this, new Intent(this, GattClientService.class));
        GshockplusUtil.startForeground(this, true);

        loadWatchInfoList();

        mAnalyticsServer = new AnalyticsServer(this);
        mInhibitServiceDiscoveryServer = new InhibitServiceDiscoveryServer(this);
        mServiceServers.add(mAnalyticsServer);
        mServiceServers.add(mInhibitServiceDiscoveryServer);
        mSpeedServer = new SpeedServer(this);
        mAuMailServer = new AuMailServer(this);
        mSoftBankMailServer = new SoftBankMailServer(this);
        mServiceServers.add(mAuMailServer);
        mServiceServers.add(mSoftBankMailServer);
        mMailServer = new MailServer(this);
        mDocomoMailServer = new DocomoMailServer(this);
        mServiceServers.add(mMailServer);
        mServiceServers.add(mDocomoMailServer);
        mWatchGoogleAnalyticsDataSender = new WatchGoogleAnalyticsDataSender(this);
        mCasioLocationManager = new CasioLocationManager(this);
        mCountryJudgmentServer = new CountryJudgmentServer(this);
        mLocationSettings = new LocationSettings(this);

        final IntentFilter btFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        btFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        registerReceiver(mBluetoothReceiver, btFilter);
        final IntentFilter appControlFilter = new IntentFilter(AppControlServer.getActionRegisterAppControl(this));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Other apps register their app-control names by broadcast.
            registerReceiver(mAppControlReceiver, appControlFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(mAppControlReceiver, appControlFilter);
        }

        mGattServerService = new GattServerService(this);
        mGattServerService.onCreate();

        reloadScanConnector();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        final String action = (intent == null) ? null : intent.getAction();
        Log.d(Log.Tag.BLUETOOTH, "GattClientService#onStartCommand() action=" + action);
        if (ACTION_REQUEST_NOTIFICATION_AU_MAIL.equals(action)) {
            if (mAuMailServer != null) {
                mAuMailServer.onNewMailReceive(intent);
            }
        } else if (ACTION_REQUEST_NOTIFICATION_DOCOMO_MAIL.equals(action)) {
            if (mDocomoMailServer != null) {
                mDocomoMailServer.onNewMailReceive(intent);
            }
        } else if (ACTION_REQUEST_MANUAL_MAIL_CHECK.equals(action)) {
            if (mMailServer != null) {
                mMailServer.requestManualMailCheck();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        Log.d(Log.Tag.BLUETOOTH, "GattClientService#onDestroy()");
        mIsDestroyed = true;
        for (final IOnRequestServiceDestroyListener listener : mRequestServiceDestroyListeners) {
            listener.onRequestServiceDestroy(this);
        }
        mRequestServiceDestroyListeners.clear();

        if (mScanConnector != null) {
            mScanConnector.setMode(ScanConnectorBase.Mode.STOP);
        }
        cancelAutoConnect();
        mIsDisconnectRequested = true;
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
        onGattDisconnected(BluetoothGatt.GATT_SUCCESS);
        mHandler.removeCallbacksAndMessages(null);

        mGattServerService.onDestroy();
        unregisterReceiver(mBluetoothReceiver);
        unregisterReceiver(mAppControlReceiver);

        for (final IGshockplusServer server : mServiceServers) {
            server.close();
        }
        mSpeedServer.close();
        mWatchGoogleAnalyticsDataSender.close();
        mCasioLocationManager.close();
        mCountryJudgmentServer.close();
        mLocationSettings.close();
        mConfigurationThread.quit();
        mConnectionStateChangeListeners.clear();
        mRemoteRssiChangedListeners.clear();
        super.onDestroy();
    }

    // ================================================================================
    // Listeners
    // ================================================================================

    /**
     * @param aListener receives Bluetooth, connection and advertising changes
     */
    public void addOnConnectionStateChangeListener(final IOnConnectionStateChangeListener aListener) {
        if (aListener != null && !mConnectionStateChangeListeners.contains(aListener)) {
            mConnectionStateChangeListeners.add(aListener);
        }
    }

    /**
     * @param aListener a listener added before
     */
    public void removeOnConnectionStateChangeListener(final IOnConnectionStateChangeListener aListener) {
        mConnectionStateChangeListeners.remove(aListener);
    }

    /**
     * @param aListener receives the RSSI of the connected watch
     */
    public void addOnRemoteRssiChangedListener(final IOnRemoteRssiChangedListener aListener) {
        if (aListener != null && !mRemoteRssiChangedListeners.contains(aListener)) {
            mRemoteRssiChangedListeners.add(aListener);
            if (mConnectionState == ConnectionState.CONNECTED && !hasTask(TYPE_READ_REMOTE_RSSI)) {
                startReadRemoteRssi();
            }
        }
    }

    /**
     * @param aListener a listener added before
     */
    public void removeOnRemoteRssiChangedListener(final IOnRemoteRssiChangedListener aListener) {
        mRemoteRssiChangedListeners.remove(aListener);
        if (mRemoteRssiChangedListeners.isEmpty()) {
            // Nobody shows the signal strength: no polling.
            stopReadRemoteRssi();
        }
    }

    /**
     * @param aListener told when the service goes away
     */
    public void addRequestServiceDestroyListener(final IOnRequestServiceDestroyListener aListener) {
        if (aListener != null && !mRequestServiceDestroyListeners.contains(aListener)) {
            mRequestServiceDestroyListeners.add(aListener);
        }
    }

    /**
     * @param aListener a listener added before
     */
    public void removeRequestServiceDestroyListener(final IOnRequestServiceDestroyListener aListener) {
        mRequestServiceDestroyListeners.remove(aListener);
    }

    private void notifyConnectionStateChange(final BluetoothDevice aDevice, final int aStatus,
                                             final ConnectionState aState, final int aKinds) {
        Log.d(Log.Tag.BLUETOOTH, "notifyConnectionStateChange device=" + aDevice + ", status=" + aStatus
                + ", state=" + aState + ", kinds=" + aKinds);
        for (final IOnConnectionStateChangeListener listener : mConnectionStateChangeListeners) {
            listener.onConnectionStateChange(aDevice, aStatus, aState, aKinds);
        }
    }

    private void notifyBluetoothStateChange(final int aState) {
        for (final IOnConnectionStateChangeListener listener : mConnectionStateChangeListeners) {
            listener.onBluetoothStateChange(aState);
        }
    }

    private void notifyChangedAdvertiseState(final WatchInfo aWatchInfo) {
        for (final IOnConnectionStateChangeListener listener : mConnectionStateChangeListeners) {
            listener.onChangedAdvertiseState(aWatchInfo);
        }
    }

    private void notifyChangedRemoteRssi(final int[] aRssi) {
        for (final IOnRemoteRssiChangedListener listener : mRemoteRssiChangedListeners) {
            listener.onChangedRemoteRssi(aRssi);
        }
    }

    // ================================================================================
    // Watches
    // ================================================================================

    private GshockplusApplicationBase getApplicationBase() {
        return (GshockplusApplicationBase) getApplication();
    }

    private void loadWatchInfoList() {
        final List<WatchInfo> paired = getApplicationBase().getDBHelper().getPairedWatchInfoList();
        synchronized (mWatchInfoMap) {
            // Registered watches come from the DB; the advertising state of known ones is kept.
            final Map<String, WatchInfo> old = new HashMap<String, WatchInfo>(mWatchInfoMap);
            for (final Map.Entry<String, WatchInfo> e : old.entrySet()) {
                if (e.getValue().isPaired()) {
                    mWatchInfoMap.remove(e.getKey());
                }
            }
            for (final WatchInfo info : paired) {
                final String address = info.getDevice().getAddress();
                final WatchInfo known = old.get(address);
                info.setPaired(true);
                if (known != null) {
                    info.setAdvertising(known.isAdvertising());
                }
                mWatchInfoMap.put(address, info);
            }
        }
    }

    /**
     * The info of a watch; created on first use (not registered, not advertising).
     *
     * @param aDevice the watch
     * @return its info, never null
     */
    public WatchInfo getWatchInfo(final BluetoothDevice aDevice) {
        synchronized (mWatchInfoMap) {
            WatchInfo info = mWatchInfoMap.get(aDevice.getAddress());
            if (info == null) {
                info = new WatchInfo(aDevice);
                info.setDeviceName(getDeviceName(aDevice));
                mWatchInfoMap.put(aDevice.getAddress(), info);
            } else if (info.getDeviceName() == null) {
                info.setDeviceName(getDeviceName(aDevice));
            }
            return info;
        }
    }

    private static String getDeviceName(final BluetoothDevice aDevice) {
        try {
            return aDevice.getName();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * Reloads the registered watches from the DB.
     *
     * @return every known watch (registered ones and ones seen advertising), never null
     */
    public List<WatchInfo> getAndUpdateWatchInfoList() {
        loadWatchInfoList();
        synchronized (mWatchInfoMap) {
            return new ArrayList<WatchInfo>(mWatchInfoMap.values());
        }
    }

    /**
     * Forgets the registration of a watch (app side), disconnecting it first if it is connected.
     *
     * @param aDevice the watch
     */
    public void deleteWatchInfo(final BluetoothDevice aDevice) {
        if (aDevice == null) {
            return;
        }
        if (aDevice.equals(mConnectionDevice)) {
            disconnectCompatible();
        }
        synchronized (mWatchInfoMap) {
            mWatchInfoMap.remove(aDevice.getAddress());
        }
        getApplicationBase().getDBHelper().deletePairedWatchInfo(aDevice.getAddress());
        updateScanMode();
    }

    /**
     * Registers the connected watch (stores it as paired).
     *
     * @param aInfo the watch
     */
    void saveWatchInfo(final WatchInfo aInfo) {
        aInfo.setPaired(true);
        // Sequences that read no name from the watch (EQB-500 and the like) name it after its
        // model, as the connection screen shows it ("CASIO " dropped).
        if (aInfo.getName() == null && aInfo.getDeviceName() != null) {
            aInfo.setName(aInfo.getDeviceName().replace("CASIO ", ""));
        }
        getApplicationBase().getDBHelper().insertOrUpdatePairedWatchInfo(aInfo);
    }

    private boolean hasPairedWatch() {
        synchronized (mWatchInfoMap) {
            for (final WatchInfo info : mWatchInfoMap.values()) {
                if (info.isPaired()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Applies a name to the connected watch of a model with limited watch names and writes it to
     * the watch.
     *
     * @param aDeviceType model of the connected watch
     * @param aName the wanted name
     * @return the name applied
     */
    public String updateLimitedWatchName(final GshockplusUtil.DeviceType aDeviceType, final String aName) {
        final BluetoothDevice device = mConnectionDevice;
        if (device == null || aName == null) {
            return aName;
        }
        final WatchInfo info = getWatchInfo(device);
        info.setName(aName);
        final RemoteCasioWatchFeaturesService service = mCasioWatchFeaturesService;
        if (service != null && aDeviceType != null && aDeviceType.isLimitedWatchName()) {
            service.writeCasioWatchName(aName);
        }
        return aName;
    }

    // ================================================================================
    // Scanning and reconnection
    // ================================================================================

    private final ScanConnectorBase.IScanCallback mScanCallback = new ScanConnectorBase.IScanCallback() {
        @Override
        public boolean onScanned(final BluetoothDevice aDevice, final int aRssi, final byte[] aScanRecord) {
            return onWatchScanned(aDevice);
        }
    };

    /**
     * A watch was seen advertising: update its advertising state and decide whether the scan
     * connector may reconnect it.
     */
    boolean onWatchScanned(final BluetoothDevice aDevice) {
        final WatchInfo info = getWatchInfo(aDevice);
        final long now = SystemClock.elapsedRealtime();
        final boolean changed;
        final Long lastSeen;
        synchronized (mWatchInfoMap) {
            lastSeen = mLastSeenMap.put(aDevice.getAddress(), now);
            changed = !info.isAdvertising();
            info.setAdvertising(true);
        }
        if (changed) {
            notifyChangedAdvertiseState(info);
        }
        mHandler.removeCallbacks(mAdvertiseCheckTask);
        mHandler.postDelayed(mAdvertiseCheckTask, ADVERTISE_TIMEOUT);

        // A watch the user disconnected is left alone until it has been silent for a while (a new
        // advertising session is a new request from the watch).
        if (aDevice.getAddress().equals(mUserDisconnectedAddress)) {
            if (lastSeen != null && now - lastSeen < USER_DISCONNECT_SILENCE) {
                return false;
            }
            mUserDisconnectedAddress = null;
        }
        return true;
    }

    private final Runnable mAdvertiseCheckTask = new Runnable() {
        @Override
        public void run() {
            final long now = SystemClock.elapsedRealtime();
            final List<WatchInfo> stopped = new ArrayList<WatchInfo>();
            boolean anyAdvertising = false;
            synchronized (mWatchInfoMap) {
                for (final WatchInfo info : mWatchInfoMap.values()) {
                    if (!info.isAdvertising()) {
                        continue;
                    }
                    final Long lastSeen = mLastSeenMap.get(info.getDevice().getAddress());
                    if (lastSeen == null || now - lastSeen >= ADVERTISE_TIMEOUT) {
                        info.setAdvertising(false);
                        stopped.add(info);
                    } else {
                        anyAdvertising = true;
                    }
                }
            }
            for (final WatchInfo info : stopped) {
                notifyChangedAdvertiseState(info);
            }
            if (anyAdvertising) {
                mHandler.postDelayed(this, ADVERTISE_TIMEOUT);
            }
        }
    };

    /**
     * Re-creates the scan connector from the stored preferences (scan API and mode).
     */
    public void reloadScanConnector() {
        if (mScanConnector != null) {
            mScanConnector.setMode(ScanConnectorBase.Mode.STOP);
        }
        mScanConnector = new ManualScanConnector(this, mScanCallback, mHandler);
        updateScanMode();
    }

    /**
     * @return the current scan connector
     */
    ScanConnectorBase getScanConnector() {
        return mScanConnector;
    }

    /**
     * Whether a watch found by the scan may be connected now: Bluetooth is on, no connection
     * exists and no screen has stopped reconnection.
     *
     * @return true when automatic connection is allowed
     */
    public boolean isEnabledAutoConnection() {
        return !mIsForceStopScanAndReconnect && !mIsRebootingBt
                && mConnectionState == ConnectionState.DISCONNECTED && isBluetoothEnabled(this);
    }

    /**
     * A screen starts scanning for watches (new ones are reported through
     * {@link IOnConnectionStateChangeListener#onChangedAdvertiseState(WatchInfo)}).
     */
    public void startScan() {
        mScanRequestCount++;
        updateScanMode();
    }

    /**
     * The screen that called {@link #startScan()} stops scanning (reconnection scanning of a
     * registered watch goes on).
     */
    public void stopScan() {
        if (mScanRequestCount > 0) {
            mScanRequestCount--;
        }
        updateScanMode();
    }

    /**
     * Stops scanning and reconnecting while a screen is in the foreground.
     */
    public void forceStopScanAndReconnect() {
        mIsForceStopScanAndReconnect = true;
        updateScanMode();
    }

    /**
     * Undoes {@link #forceStopScanAndReconnect()}.
     */
    public void cancelForceStopScanAndReconnect() {
        mIsForceStopScanAndReconnect = false;
        updateScanMode();
    }

    /**
     * Puts the scan connector into the mode the current state asks for.
     */
    void updateScanMode() {
        final ScanConnectorBase connector = mScanConnector;
        if (connector == null || mIsDestroyed) {
            return;
        }
        final ScanConnectorBase.Mode mode;
        if (!isBluetoothEnabled(this) || mIsForceStopScanAndReconnect || mIsRebootingBt
                || mConnectionState != ConnectionState.DISCONNECTED) {
            mode = ScanConnectorBase.Mode.STOP;
        } else if (mScanRequestCount > 0) {
            mode = ScanConnectorBase.Mode.SCAN_AND_RECONNECT;
        } else if (hasPairedWatch() && !GshockplusPrefs.isUseAutoConnect(this)) {
            mode = ScanConnectorBase.Mode.RECONNECT;
        } else {
            // With auto connect the system waits for the registered watch; no scan is needed.
            mode = ScanConnectorBase.Mode.STOP;
        }
        // A scan that could not start before (permission granted or Bluetooth on since) is
        // started again by setting the same mode.
        if (connector.getMode() != mode || (mode != ScanConnectorBase.Mode.STOP && !connector.isScanning())) {
            Log.d(Log.Tag.BLUETOOTH, "scan mode " + connector.getMode() + " -> " + mode);
            connector.setMode(mode);
        }
        updateAutoConnect();
    }

    /**
     * With the auto connect preference, keeps a pending connection of the system's auto connect
     * to the registered watch (the newest one) while reconnection is allowed.
     */
    private void updateAutoConnect() {
        final BluetoothDevice target = (GshockplusPrefs.isUseAutoConnect(this) && isEnabledAutoConnection())
                ? getAutoConnectDevice() : null;
        if (mAutoConnectDevice != null && !mAutoConnectDevice.equals(target)) {
            cancelAutoConnect();
        }
        if (target != null && mAutoConnectGatt == null) {
            Log.d(Log.Tag.BLUETOOTH, "auto connect device=" + target);
            mAutoConnectDevice = target;
            mAutoConnectGatt = connectGatt(target, true);
            if (mAutoConnectGatt == null) {
                mAutoConnectDevice = null;
            }
        }
    }

    private BluetoothDevice getAutoConnectDevice() {
        WatchInfo newest = null;
        synchronized (mWatchInfoMap) {
            for (final WatchInfo info : mWatchInfoMap.values()) {
                if (info.isPaired() && !info.getDevice().getAddress().equals(mUserDisconnectedAddress)
                        && (newest == null || info.getId() > newest.getId())) {
                    newest = info;
                }
            }
        }
        return (newest == null) ? null : newest.getDevice();
    }

    private void cancelAutoConnect() {
        final BluetoothGatt gatt = mAutoConnectGatt;
        mAutoConnectGatt = null;
        mAutoConnectDevice = null;
        if (gatt != null) {
            try {
                gatt.disconnect();
                gatt.close();
            } catch (SecurityException e) {
                Log.w(Log.Tag.BLUETOOTH, "catch:", e);
            }
        }
    }

    /**
     * The pending auto connection changed its state: once the watch is there it becomes the
     * current connection.
     */
    private void onAutoConnectStateChange(final BluetoothGatt aGatt, final int aNewState) {
        if (aNewState == BluetoothProfile.STATE_CONNECTED) {
            mAutoConnectGatt = null;
            mAutoConnectDevice = null;
            if (mConnectionState != ConnectionState.DISCONNECTED) {
                aGatt.disconnect();
                aGatt.close();
                return;
            }
            Log.d(Log.Tag.BLUETOOTH, "auto connected. device=" + aGatt.getDevice());
            beginConnection(aGatt.getDevice(), aGatt, "auto connect");
            if (mBluetoothGatt != null) {
                onGattConnected();
            }
        } else if (aNewState == BluetoothProfile.STATE_DISCONNECTED) {
            // The pending request ended without a connection: ask again a little later.
            cancelAutoConnect();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateScanMode();
                }
            }, AUTO_CONNECT_RETRY_DELAY);
        }
    }

    // ================================================================================
    // Connection
    // ================================================================================

    /**
     * @return state of the connection
     */
    public ConnectionState getConnectionState() {
        return mConnectionState;
    }

    /**
     * @return the watch connected or being connected, null when none
     */
    public BluetoothDevice getConnectionDevice() {
        return mConnectionDevice;
    }

    /**
     * @return model of the connected watch, null when none or unknown
     */
    public GshockplusUtil.DeviceType getConnectionDeviceType() {
        final BluetoothDevice device = mConnectionDevice;
        return (device == null) ? null : getWatchInfo(device).getDeviceType();
    }

    /**
     * @return kind of the current connection
     */
    public ConnectType getConnectType() {
        return mConnectType;
    }

    /**
     * @return BLE-features kinds of connection reported by the watch on this connection, -1 when
     *         not known
     */
    public int getWfsBlefKindsOfConnection() {
        return mWfsBlefKindsOfConnection;
    }

    /**
     * Remembers the kinds of connection the watch reported (read during configuration).
     *
     * @param aKinds the value
     */
    void setWfsBlefKindsOfConnection(final int aKinds) {
        mWfsBlefKindsOfConnection = aKinds;
    }

    /**
     * @return true on the first connection after Bluetooth was switched on
     */
    boolean isBluetoothJustEnabled() {
        return mIsBluetoothJustEnabled;
    }

    /**
     * Whether the connected GATT exposes a primary service.
     *
     * @param aService the service
     * @return true when present
     */
    public boolean hasService(final GattUuid aService) {
        final BluetoothGattWrapper gatt = mBluetoothGatt;
        return gatt != null && gatt.getService(aService.getUuid()) != null;
    }

    /**
     * Starts connecting a watch. Ignored while another connection exists or Bluetooth is off.
     *
     * @param aDevice the watch
     */
    public void connect(final BluetoothDevice aDevice) {
        if (aDevice == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                connectInternal(aDevice);
            }
        });
    }

    private void connectInternal(final BluetoothDevice aDevice) {
        if (mConnectionState != ConnectionState.DISCONNECTED) {
            Log.d(Log.Tag.BLUETOOTH, "connect() ignored. state=" + mConnectionState + ", device=" + mConnectionDevice);
            return;
        }
        if (!isBluetoothEnabled(this)) {
            Log.d(Log.Tag.BLUETOOTH, "connect() ignored. bluetooth off.");
            return;
        }
        Log.d(Log.Tag.BLUETOOTH, "connect() device=" + aDevice);
        if (aDevice.getAddress().equals(mUserDisconnectedAddress)) {
            mUserDisconnectedAddress = null;
        }
        cancelAutoConnect();
        beginConnection(aDevice, connectGatt(aDevice, false), "connect");
    }

    private BluetoothGatt connectGatt(final BluetoothDevice aDevice, final boolean aAutoConnect) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return aDevice.connectGatt(this, aAutoConnect, mGattCallback, BluetoothDevice.TRANSPORT_LE);
            }
            return aDevice.connectGatt(this, aAutoConnect, mGattCallback);
        } catch (SecurityException e) {
            Log.w(Log.Tag.BLUETOOTH, "catch:", e);
            return null;
        }
    }

    /**
     * Makes a GATT connection (being made or just made) the current one: CONNECTING for the
     * listeners, scanning stopped, timeout armed.
     */
    private void beginConnection(final BluetoothDevice aDevice, final BluetoothGatt aGatt, final String aEvent) {
        final WatchInfo info = getWatchInfo(aDevice);
        mConnectionDevice = aDevice;
        mConnectionState = ConnectionState.CONNECTING;
        mConnectType = ConnectType.NORMAL;
        mWfsBlefKindsOfConnection = -1;
        mIsDisconnectRequested = false;
        updateScanMode();
        notifyConnectionStateChange(aDevice, BluetoothGatt.GATT_SUCCESS, ConnectionState.CONNECTING, -1);

        mRawGatt = aGatt;
        mBluetoothGatt = BluetoothGattWrapper.newInstance(aGatt);
        if (mBluetoothGatt == null) {
            Log.w(Log.Tag.BLUETOOTH, "connectGatt failed. device=" + aDevice);
            onGattDisconnected(BluetoothGatt.GATT_FAILURE);
            return;
        }
        info.addConnectionHistory(this, aEvent);
        scheduleTimeout(TYPE_CONNECTION_TIMEOUT, new Runnable() {
            @Override
            public void run() {
                if (mConnectionState == ConnectionState.CONNECTING && aDevice.equals(mConnectionDevice)) {
                    Log.w(Log.Tag.BLUETOOTH, "connection timeout. device=" + aDevice);
                    disconnectInternal();
                }
            }
        }, CONNECTION_TIMEOUT);
    }

    /**
     * Disconnects the current watch at the user's request; it is not reconnected automatically
     * until it starts a new advertising session or it is connected explicitly.
     */
    public void disconnectCompatible() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                final BluetoothDevice device = mConnectionDevice;
                if (device != null) {
                    mUserDisconnectedAddress = device.getAddress();
                    // Its silence is counted from now: the scan does not see a connected watch.
                    synchronized (mWatchInfoMap) {
                        mLastSeenMap.put(device.getAddress(), SystemClock.elapsedRealtime());
                    }
                }
                disconnectInternal();
            }
        });
    }

    /**
     * Ends the current connection on the app's side (not a link loss).
     */
    private void disconnectInternal() {
        final BluetoothGattWrapper gatt = mBluetoothGatt;
        if (mConnectionState == ConnectionState.DISCONNECTED) {
            return;
        }
        Log.d(Log.Tag.BLUETOOTH, "disconnect()");
        mIsDisconnectRequested = true;
        if (gatt != null) {
            gatt.disconnect();
        }
        // A connection still being set up may never report its end: finish it here after a
        // moment if the stack stays silent.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mBluetoothGatt == gatt && mConnectionState != ConnectionState.DISCONNECTED) {
                    onGattDisconnected(BluetoothGatt.GATT_SUCCESS);
                }
            }
        }, 3000);
    }

    /**
     * Whether a registered watch is connected to another app on this phone while this app has
     * no connection to it.
     *
     * @return true when another app holds a registered watch
     */
    public boolean isConnectOtherApp() {
        final BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager == null || !isBluetoothEnabled(this)) {
            return false;
        }
        final List<BluetoothDevice> devices;
        try {
            devices = manager.getConnectedDevices(BluetoothProfile.GATT);
        } catch (SecurityException e) {
            return false;
        }
        final BluetoothDevice own = (mConnectionState == ConnectionState.DISCONNECTED) ? null : mConnectionDevice;
        for (final BluetoothDevice device : devices) {
            if (device.equals(own)) {
                continue;
            }
            synchronized (mWatchInfoMap) {
                final WatchInfo info = mWatchInfoMap.get(device.getAddress());
                if (info != null && info.isPaired()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Frees the registered watches from other apps' connections: when another app holds one,
     * Bluetooth is restarted (the only way to end another app's GATT connection).
     */
    public void disconnectAllApps() {
        if (isConnectOtherApp()) {
            rebootBluetooth();
        }
    }

    /**
     * Switches Bluetooth off and on again.
     */
    void rebootBluetooth() {
        final BluetoothAdapter adapter = GshockplusUtil.getBluetoothAdapter(this);
        if (adapter == null || !adapter.isEnabled() || mIsRebootingBt) {
            return;
        }
        Log.d(Log.Tag.BLUETOOTH, "reboot bluetooth.");
        mIsRebootingBt = true;
        updateScanMode();
        try {
            adapter.disable();
        } catch (SecurityException e) {
            Log.w(Log.Tag.BLUETOOTH, "catch:", e);
            mIsRebootingBt = false;
            return;
        }
        scheduleTimeout(TYPE_REBOOT_BT, new Runnable() {
            @Override
            public void run() {
                finishRebootBluetooth();
            }
        }, REBOOT_BT_TIMEOUT);
    }

    /**
     * Schedules a timeout as a task of this service and also on the main thread's handler, since
     * the task's alarm is only inexact (it may fire late) where exact alarms are not allowed. The
     * timeout runs once, on the main thread, whichever comes first.
     */
    private void scheduleTimeout(final String aType, final Runnable aTimeout, final long aDelay) {
        cancelTimeout(aType);
        final Runnable guard = new Runnable() {
            @Override
            public void run() {
                if (mTimeouts.remove(aType) == this) {
                    mHandler.removeCallbacks(this);
                    cancel(aType);
                    aTimeout.run();
                }
            }
        };
        mTimeouts.put(aType, guard);
        mHandler.postDelayed(guard, aDelay);
        schedule(aType, new Runnable() {
            @Override
            public void run() {
                mHandler.post(guard);
                releaseWakeLock();
            }
        }, aDelay);
    }

    private void cancelTimeout(final String aType) {
        final Runnable guard = mTimeouts.remove(aType);
        if (guard != null) {
            mHandler.removeCallbacks(guard);
        }
        cancel(aType);
    }

    private void finishRebootBluetooth() {
        if (!mIsRebootingBt) {
            return;
        }
        mIsRebootingBt = false;
        cancelTimeout(TYPE_REBOOT_BT);
        final BluetoothAdapter adapter = GshockplusUtil.getBluetoothAdapter(this);
        try {
            if (adapter != null && !adapter.isEnabled()) {
                adapter.enable();
            }
        } catch (SecurityException e) {
            Log.w(Log.Tag.BLUETOOTH, "catch:", e);
        }
        updateScanMode();
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            Log.d(Log.Tag.BLUETOOTH, "onConnectionStateChange status=" + status + ", newState=" + newState);
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (gatt == mAutoConnectGatt) {
                        onAutoConnectStateChange(gatt, newState);
                        return;
                    }
                    if (gatt != mRawGatt) {
                        // A late callback of an earlier connection.
                        gatt.close();
                        return;
                    }
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        onGattConnected();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        onGattDisconnected(status);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            Log.d(Log.Tag.BLUETOOTH, "onServicesDiscovered status=" + status);
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (gatt == mRawGatt) {
                        onGattServicesDiscovered(status);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            onRead(gatt, characteristic, characteristic.getValue(), status);
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final byte[] value, final int status) {
            // Android 13 and later hand the value over here (and no longer call the form above).
            onRead(gatt, characteristic, value, status);
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            if (gatt != mRawGatt) {
                return;
            }
            final BluetoothGattWrapper wrapper = mBluetoothGatt;
            final byte[] value = copy(characteristic.getValue());
            if (wrapper != null) {
                wrapper.onCharacteristicWrite(characteristic);
            }
            final GattUuid service = GattUuid.getGattUuidFromUuid(characteristic.getService().getUuid());
            final GattUuid uuid = GattUuid.getGattUuidFromUuid(characteristic.getUuid());
            if (status == BluetoothGatt.GATT_SUCCESS && service != null && uuid != null && value != null) {
                mRemoteValueCache.put(service, uuid, value);
            }
            dispatchCharacteristicWrite(service, uuid, status);
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            onChanged(gatt, characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final byte[] value) {
            onChanged(gatt, characteristic, value);
        }

        private void onRead(final BluetoothGatt aGatt, final BluetoothGattCharacteristic aCharacteristic, final byte[] aValue, final int aStatus) {
            if (aGatt != mRawGatt) {
                return;
            }
            final BluetoothGattWrapper wrapper = mBluetoothGatt;
            final byte[] value = copy(aValue);
            if (wrapper != null) {
                wrapper.onCharacteristicRead(aCharacteristic);
            }
            final GattUuid service = GattUuid.getGattUuidFromUuid(aCharacteristic.getService().getUuid());
            final GattUuid uuid = GattUuid.getGattUuidFromUuid(aCharacteristic.getUuid());
            if (aStatus == BluetoothGatt.GATT_SUCCESS && service != null && uuid != null) {
                mRemoteValueCache.put(service, uuid, value);
            }
            dispatchCharacteristicRead(service, uuid, value, aStatus);
        }

        private void onChanged(final BluetoothGatt aGatt, final BluetoothGattCharacteristic aCharacteristic, final byte[] aValue) {
            if (aGatt != mRawGatt) {
                return;
            }
            final byte[] value = copy(aValue);
            final GattUuid service = GattUuid.getGattUuidFromUuid(aCharacteristic.getService().getUuid());
            final GattUuid uuid = GattUuid.getGattUuidFromUuid(aCharacteristic.getUuid());
            Log.d(Log.Tag.BLUETOOTH, "onCharacteristicChanged " + service + "/" + uuid + " value=" + Arrays.toString(value));
            if (service != null && uuid != null) {
                mRemoteValueCache.put(service, uuid, value);
            }
            dispatchCharacteristicChanged(service, uuid, value);
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            if (gatt != mRawGatt) {
                return;
            }
            final BluetoothGattWrapper wrapper = mBluetoothGatt;
            if (wrapper != null) {
                wrapper.onDescriptorWrite(descriptor);
            }
            final BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
            dispatchDescriptorWrite(GattUuid.getGattUuidFromUuid(characteristic.getService().getUuid()),
                    GattUuid.getGattUuidFromUuid(characteristic.getUuid()),
                    GattUuid.getGattUuidFromUuid(descriptor.getUuid()), status);
        }

        @Override
        public void onReadRemoteRssi(final BluetoothGatt gatt, final int rssi, final int status) {
            if (gatt != mRawGatt) {
                return;
            }
            final BluetoothGattWrapper wrapper = mBluetoothGatt;
            if (wrapper != null) {
                wrapper.onReadRemoteRssi();
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                onRemoteRssiRead(rssi);
            }
        }
    };

    private static byte[] copy(final byte[] aValue) {
        return (aValue == null) ? null : aValue.clone();
    }

    private void onGattConnected() {
        final BluetoothDevice device = mConnectionDevice;
        final BluetoothGattWrapper gatt = mBluetoothGatt;
        if (device == null || gatt == null) {
            return;
        }
        Log.d(Log.Tag.BLUETOOTH, "connected. device=" + device);
        mInhibitServiceDiscoveryServer.onConnected(device, GshockplusUtil.isRandomAddress(this));
        if (mInhibitServiceDiscoveryServer.isNeedRefresh()) {
            gatt.refresh();
        }
        if (!gatt.discoverServices()) {
            Log.w(Log.Tag.BLUETOOTH, "discoverServices failed.");
            disconnectInternal();
        }
    }

    private void onGattServicesDiscovered(final int aStatus) {
        final BluetoothGattWrapper gatt = mBluetoothGatt;
        final BluetoothDevice device = mConnectionDevice;
        if (gatt == null || device == null || mConnectionState != ConnectionState.CONNECTING) {
            return;
        }
        if (aStatus != BluetoothGatt.GATT_SUCCESS) {
            disconnectInternal();
            return;
        }
        final GshockplusUtil.DeviceType deviceType = getWatchInfo(device).getDeviceType();
        // A watch that connects only to find the phone exposes its immediate alert service alone.
        mConnectType = (!hasService(GattUuid.CASIO_WATCH_FEATURES_SERVICE) && hasService(GattUuid.CASIO_IMMEDIATE_ALERT_SERVICE))
                ? ConnectType.FIND_ME : ConnectType.NORMAL;
        createRemoteServices(gatt, deviceType);
        createConnectionServers(gatt, deviceType);
        startConfiguration(gatt, deviceType);
    }

    private void createRemoteServices(final BluetoothGattWrapper aGatt, final GshockplusUtil.DeviceType aDeviceType) {
        mRemoteServices.clear();
        mCasioWatchFeaturesService = hasService(GattUuid.CASIO_WATCH_FEATURES_SERVICE)
                ? addRemote(new RemoteCasioWatchFeaturesService(aGatt, aDeviceType, mRemoteValueCache)) : null;
        mCasioAlertNotificationService = hasService(GattUuid.CASIO_ALERT_NOTIFICATION_SERVICE)
                ? addRemote(new RemoteCasioAlertNotificationService(aGatt, aDeviceType)) : null;
        mCasioCurrentTimeService = hasService(GattUuid.CASIO_CURRENT_TIME_SERVICE)
                ? addRemote(new RemoteCasioCurrentTimeService(aGatt, aDeviceType)) : null;
        mImmediateAlertService = hasService(GattUuid.IMMEDIATE_ALERT_SERVICE)
                ? addRemote(new RemoteImmediateAlertService(aGatt, aDeviceType)) : null;
        mLinkLossService = hasService(GattUuid.LINK_LOSS_SERVICE)
                ? addRemote(new RemoteLinkLossService(aGatt, aDeviceType)) : null;
        mMoreAlertNotificationService = hasService(GattUuid.MORE_ALERT_NOTIFICATION_SERVICE)
                ? addRemote(new RemoteMoreAlertNotificationService(aGatt, aDeviceType)) : null;
    }

    private <T extends RemoteGattServiceBase> T addRemote(final T aService) {
        mRemoteServices.add(aService);
        return aService;
    }

    private void createConnectionServers(final BluetoothGattWrapper aGatt, final GshockplusUtil.DeviceType aDeviceType) {
        mConnectionServers.clear();
        mAppControlServer = new AppControlServer(this, aGatt, mHandler);
        mExtendConnectingServer = new ExtendConnectingServer(this, aGatt, aDeviceType);
        mConnectionServers.add(mAppControlServer);
        mConnectionServers.add(mExtendConnectingServer);
        if (hasService(GattUuid.CASIO_WATCH_FEATURES_SERVICE)) {
            mConvoyDataReceiveServer = addRemote(new ConvoyDataReceiveServer(this, aGatt, aDeviceType));
            mConnectionServers.add(mConvoyDataReceiveServer);
        }
        mConnectionServers.add(new TimeAdjustmentServer(this, aDeviceType));
        mConnectionServers.add(new TwitterAlertServer(this));
        mConnectionServers.add(new GMix.Server(this));
    }

    private void startConfiguration(final BluetoothGattWrapper aGatt, final GshockplusUtil.DeviceType aDeviceType) {
        final BluetoothDevice device = mConnectionDevice;
        final WatchInfo info = getWatchInfo(device);
        mBleConfiguration = new BleConfiguration(this, aGatt, info, aDeviceType, mConnectType,
                mConfigurationThread.getLooper(), mOnFinishConfigurationListener);
        mIsBluetoothJustEnabled = false;
        mBleConfiguration.start();
    }

    private final BleConfiguration.IOnFinishListener mOnFinishConfigurationListener = new BleConfiguration.IOnFinishListener() {
        @Override
        public void onFinish(final BleConfiguration aConfiguration, final BleConfiguration.FailureCause aCause) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (aConfiguration == mBleConfiguration) {
                        onFinishedConfiguration(aCause);
                    }
                }
            });
        }
    };

    /**
     * The configuration sequence of the current connection ended.
     *
     * @param aCause null on success, otherwise the outcome the handler recorded
     */
    void onFinishedConfiguration(final BleConfiguration.FailureCause aCause) {
        final BluetoothDevice device = mConnectionDevice;
        if (device == null || mConnectionState != ConnectionState.CONNECTING) {
            return;
        }
        Log.d(Log.Tag.BLUETOOTH, "onFinishedConfiguration cause=" + aCause);
        cancelTimeout(TYPE_CONNECTION_TIMEOUT);
        if (aCause == BleConfiguration.FailureCause.FORCE_BT_REBOOT) {
            disconnectInternal();
            rebootBluetooth();
            return;
        }
        if (aCause == BleConfiguration.FailureCause.FORCE_BT_REBOOT_ON_DISCONNECT) {
            mIsRebootBtOnDisconnect = true;
        } else if (aCause != null && !aCause.isSuccess()) {
            disconnectInternal();
            return;
        }

        // The sequence worked on its own copy of the watch's info (names, battery logs).
        final WatchInfo info = (mBleConfiguration != null && mBleConfiguration.getWatchInfo() != null)
                ? mBleConfiguration.getWatchInfo() : getWatchInfo(device);
        synchronized (mWatchInfoMap) {
            mWatchInfoMap.put(device.getAddress(), info);
        }
        if (!info.isPaired() && mConnectType == ConnectType.NORMAL) {
            saveWatchInfo(info);
        }
        info.addConnectionHistory(this, "connected");
        mConnectionState = ConnectionState.CONNECTED;
        for (final IGshockplusServer server : mConnectionServers) {
            server.onFinishedConfiguration(mConnectType);
        }
        for (final IGshockplusServer server : mServiceServers) {
            server.onFinishedConfiguration(mConnectType);
        }
        mSpeedServer.onFinishedConfiguration();
        if (!mRemoteRssiChangedListeners.isEmpty()) {
            startReadRemoteRssi();
        }
        notifyConnectionStateChange(device, BluetoothGatt.GATT_SUCCESS, ConnectionState.CONNECTED, mWfsBlefKindsOfConnection);

        if (aCause == BleConfiguration.FailureCause.SUCCESS_FINDME) {
            getApplicationBase().showFindMe(true);
        } else if (aCause == BleConfiguration.FailureCause.SUCCESS_AND_DISCONNECT) {
            // An automatic (time adjustment) connection ends once it is configured.
            disconnectInternal();
        }
    }

    private void onGattDisconnected(final int aStatus) {
        final BluetoothDevice device = mConnectionDevice;
        final ConnectionState oldState = mConnectionState;
        final BluetoothGattWrapper gatt = mBluetoothGatt;
        Log.d(Log.Tag.BLUETOOTH, "disconnected. device=" + device + ", status=" + aStatus + ", state=" + oldState);
        cancelTimeout(TYPE_CONNECTION_TIMEOUT);
        stopReadRemoteRssi();
        mBluetoothGatt = null;
        mRawGatt = null;
        if (gatt != null) {
            gatt.close();
        }
        if (mBleConfiguration != null) {
            mBleConfiguration.close();
            mBleConfiguration = null;
        }
        for (final IGshockplusServer server : mConnectionServers) {
            server.close();
        }
        mConnectionServers.clear();
        mAppControlServer = null;
        mExtendConnectingServer = null;
        mConvoyDataReceiveServer = null;
        mRemoteServices.clear();
        mCasioWatchFeaturesService = null;
        mCasioAlertNotificationService = null;
        mCasioCurrentTimeService = null;
        mImmediateAlertService = null;
        mLinkLossService = null;
        mMoreAlertNotificationService = null;
        mRemoteValueCache.clear();
        if (oldState == ConnectionState.DISCONNECTED) {
            return;
        }
        for (final IGshockplusServer server : mServiceServers) {
            server.close();
        }
        mSpeedServer.onDeviceDisconnected();
        getApplicationBase().closeOverlay();

        final boolean isLinkLoss = oldState == ConnectionState.CONNECTED && !mIsDisconnectRequested;
        if (device != null) {
            getWatchInfo(device).addConnectionHistory(this, isLinkLoss ? "link loss" : "disconnected");
        }
        mConnectionState = ConnectionState.DISCONNECTED;
        mConnectionDevice = null;
        final int kinds = mWfsBlefKindsOfConnection;
        mWfsBlefKindsOfConnection = -1;
        mIsDisconnectRequested = false;
        notifyChangedRemoteRssi(null);
        notifyConnectionStateChange(device, aStatus, ConnectionState.DISCONNECTED, kinds);

        if (mIsRebootBtOnDisconnect) {
            mIsRebootBtOnDisconnect = false;
            rebootBluetooth();
        }
        // Reconnection: the scan connector looks for the registered watch again.
        updateScanMode();
    }

    // ================================================================================
    // GATT callback dispatch
    // ================================================================================

    private void dispatchCharacteristicRead(final GattUuid aService, final GattUuid aCharacteristic, final byte[] aValue, final int aStatus) {
        for (final RemoteGattServiceBase remote : mRemoteServices) {
            if (remote.onCharacteristicRead(aService, aCharacteristic, aValue, aStatus)) {
                return;
            }
        }
        final BleConfiguration configuration = mBleConfiguration;
        if (configuration != null) {
            configuration.onCharacteristicRead(aService, aCharacteristic, aValue, aStatus);
        }
    }

    private void dispatchCharacteristicWrite(final GattUuid aService, final GattUuid aCharacteristic, final int aStatus) {
        for (final RemoteGattServiceBase remote : mRemoteServices) {
            if (remote.onCharacteristicWrite(aService, aCharacteristic, aStatus)) {
                return;
            }
        }
        final BleConfiguration configuration = mBleConfiguration;
        if (configuration != null) {
            configuration.onCharacteristicWrite(aService, aCharacteristic, aStatus);
        }
    }

    private void dispatchCharacteristicChanged(final GattUuid aService, final GattUuid aCharacteristic, final byte[] aValue) {
        if (aService == GattUuid.CASIO_IMMEDIATE_ALERT_SERVICE && aCharacteristic == GattUuid.ALERT_LEVEL) {
            onFindMeAlert(aValue);
        }
        final BleConfiguration configuration = mBleConfiguration;
        if (configuration != null) {
            configuration.onCharacteristicChanged(aService, aCharacteristic, aValue);
        }
        for (final RemoteGattServiceBase remote : mRemoteServices) {
            if (remote.onCharacteristicChanged(aService, aCharacteristic, aValue)) {
                return;
            }
        }
    }

    private void dispatchDescriptorWrite(final GattUuid aService, final GattUuid aCharacteristic, final GattUuid aDescriptor, final int aStatus) {
        for (final RemoteGattServiceBase remote : mRemoteServices) {
            if (remote.onDescriptorWrite(aService, aCharacteristic, aDescriptor, aStatus)) {
                return;
            }
        }
        final BleConfiguration configuration = mBleConfiguration;
        if (configuration != null) {
            configuration.onDescriptorWrite(aService, aCharacteristic, aDescriptor, aStatus);
        }
    }

    /**
     * The watch's find-phone button on a configured connection: alert level other than 0 starts
     * the find-me alert, 0 ends it. (During the configuration the sequence itself handles it and
     * ends with SUCCESS_FINDME.)
     */
    private void onFindMeAlert(final byte[] aValue) {
        if (aValue == null || aValue.length == 0 || mConnectionState != ConnectionState.CONNECTED) {
            return;
        }
        final boolean isAlert = aValue[0] != BleConstants.AlertLevel.NO_ALERT.getValue();
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (isAlert) {
                    getApplicationBase().showFindMe(true);
                } else {
                    getApplicationBase().hideFindMe();
                }
            }
        });
    }

    // ================================================================================
    // RSSI
    // ================================================================================

    private void startReadRemoteRssi() {
        synchronized (mRssiHistory) {
            mRssiCount = 0;
        }
        schedule(TYPE_READ_REMOTE_RSSI, new Runnable() {
            @Override
            public void run() {
                final BluetoothGattWrapper gatt = mBluetoothGatt;
                if (gatt != null && mConnectionState == ConnectionState.CONNECTED) {
                    gatt.readRemoteRssi();
                }
                releaseWakeLock();
            }
        }, 0, READ_REMOTE_RSSI_PERIOD);
    }

    private void stopReadRemoteRssi() {
        cancel(TYPE_READ_REMOTE_RSSI);
        synchronized (mRssiHistory) {
            mRssiCount = 0;
        }
    }

    /**
     * A new RSSI reading of the connected watch.
     *
     * @param aRssi the reading in dBm
     */
    void onRemoteRssiRead(final int aRssi) {
        final int[] rssi;
        synchronized (mRssiHistory) {
            System.arraycopy(mRssiHistory, 0, mRssiHistory, 1, RSSI_HISTORY_SIZE - 1);
            mRssiHistory[0] = aRssi;
            mRssiCount = Math.min(mRssiCount + 1, RSSI_HISTORY_SIZE);
            rssi = Arrays.copyOf(mRssiHistory, mRssiCount);
        }
        notifyChangedRemoteRssi(rssi);
    }

    // ================================================================================
    // Broadcasts
    // ================================================================================

    private final BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context aContext, final Intent aIntent) {
            final String action = aIntent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                onBluetoothStateChanged(aIntent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR));
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                final BluetoothDevice device = aIntent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                final int bondState = aIntent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
                if (device != null && device.equals(mConnectionDevice)) {
                    // "Please wait for the pairing" while the watch bonds.
                    if (bondState == BluetoothDevice.BOND_BONDING) {
                        getApplicationBase().showOverlay();
                    } else {
                        getApplicationBase().closeOverlay();
                    }
                }
            }
        }
    };

    /**
     * The Bluetooth adapter changed its state.
     *
     * @param aState the new adapter state
     */
    void onBluetoothStateChanged(final int aState) {
        Log.d(Log.Tag.BLUETOOTH, "onBluetoothStateChanged state=" + aState);
        if (aState == BluetoothAdapter.STATE_OFF) {
            cancelAutoConnect();
            if (mConnectionState != ConnectionState.DISCONNECTED) {
                onGattDisconnected(BluetoothGatt.GATT_FAILURE);
            }
            if (mScanConnector != null) {
                mScanConnector.setMode(ScanConnectorBase.Mode.STOP);
            }
            if (mIsRebootingBt) {
                finishRebootBluetooth();
            }
        } else if (aState == BluetoothAdapter.STATE_ON) {
            mIsBluetoothJustEnabled = true;
            mUserDisconnectedAddress = null;
        }
        notifyBluetoothStateChange(aState);
        if (aState == BluetoothAdapter.STATE_ON) {
            updateScanMode();
        }
    }

    private final BroadcastReceiver mAppControlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context aContext, final Intent aIntent) {
            AppControlServer.onReceiveActionRegisterAppControl(GattClientService.this, aIntent);
        }
    };

    private void runOnMain(final Runnable aTask) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            aTask.run();
        } else {
            mHandler.post(aTask);
        }
    }

    // ================================================================================
    // Getters of the parts
    // ================================================================================

    /**
     * @return the last values of the watch's characteristics on this connection
     */
    public RemoteValueCache getRemoteValueCache() {
        return mRemoteValueCache;
    }

    /**
     * @return proxy of the watch features service, null when disconnected or absent
     */
    public RemoteCasioWatchFeaturesService getCasioWatchFeaturesService() {
        return mCasioWatchFeaturesService;
    }

    /**
     * @return proxy of the alert notification service, null when disconnected or absent
     */
    public RemoteCasioAlertNotificationService getCasioAlertNotificationService() {
        return mCasioAlertNotificationService;
    }

    /**
     * @return proxy of the current time service, null when disconnected or absent
     */
    public RemoteCasioCurrentTimeService getCasioCurrentTimeService() {
        return mCasioCurrentTimeService;
    }

    /**
     * @return proxy of the immediate alert service, null when disconnected or absent
     */
    public RemoteImmediateAlertService getImmediateAlertService() {
        return mImmediateAlertService;
    }

    /**
     * @return proxy of the link loss service, null when disconnected or absent
     */
    public RemoteLinkLossService getLinkLossService() {
        return mLinkLossService;
    }

    /**
     * @return proxy of the more alert notification service, null when disconnected or absent
     */
    public RemoteMoreAlertNotificationService getMoreAlertNotificationService() {
        return mMoreAlertNotificationService;
    }

    /**
     * @return app control of the current connection, null when disconnected
     */
    public AppControlServer getAppControlServer() {
        return mAppControlServer;
    }

    /**
     * @return connection extension of the current connection, null when disconnected
     */
    public ExtendConnectingServer getExtendConnectingServer() {
        return mExtendConnectingServer;
    }

    /**
     * @return bulk data receiver of the current connection, null when disconnected
     */
    public ConvoyDataReceiveServer getConvoyDataReceiveServer() {
        return mConvoyDataReceiveServer;
    }

    /**
     * @return the random-address service-discovery inhibitor
     */
    public InhibitServiceDiscoveryServer getInhibitServiceDiscoveryServer() {
        return mInhibitServiceDiscoveryServer;
    }

    /**
     * @return connection analytics
     */
    public AnalyticsServer getAnalyticsServer() {
        return mAnalyticsServer;
    }

    /**
     * @return sender of the analytics data read from the watch
     */
    public WatchGoogleAnalyticsDataSender getWatchGoogleAnalyticsDataSender() {
        return mWatchGoogleAnalyticsDataSender;
    }

    /**
     * @return the GATT server side
     */
    public GattServerService getGattServerService() {
        return mGattServerService;
    }

    /**
     * @return speed display
     */
    public SpeedServer getSpeedServer() {
        return mSpeedServer;
    }

    /**
     * @return IMAP/POP mail checker
     */
    public MailServer getMailServer() {
        return mMailServer;
    }

    /**
     * @return docomo mail notices
     */
    public DocomoMailServer getDocomoMailServer() {
        return mDocomoMailServer;
    }

    /**
     * @return au mail notices
     */
    public AuMailServer getAuMailServer() {
        return mAuMailServer;
    }

    /**
     * @return SoftBank mail notices
     */
    public SoftBankMailServer getSoftBankMailServer() {
        return mSoftBankMailServer;
    }

    /**
     * SMS notices are not part of this app.
     *
     * @return null
     */
    public Object getSmsServer() {
        return null;
    }

    /**
     * @return location updates
     */
    public CasioLocationManager getCasioLocationManager() {
        return mCasioLocationManager;
    }

    /**
     * @return judgement of the country the phone is in
     */
    public CountryJudgmentServer getCountryJudgmentServer() {
        return mCountryJudgmentServer;
    }

    /**
     * @return watcher of the system location setting
     */
    public LocationSettings getLocationSettings() {
        return mLocationSettings;
    }

    // ================================================================================
    // Corrected time
    // ================================================================================

    /**
     * Switches global time sync (the preference has been written by the caller).
     *
     * @param aEnabled the new setting
     */
    public void setGlobalTimeSyncEnabled(final boolean aEnabled) {
        Log.d(Log.Tag.GTS, "setGlobalTimeSyncEnabled " + aEnabled);
        final TimeCorrectInfo timeCorrectInfo = TimeCorrectInfo.getInstance();
        timeCorrectInfo.setGlobalTimeSyncEnabled(aEnabled);
        if (aEnabled) {
            timeCorrectInfo.updateAccurateTimeFromNetwork();
        }
    }

    /**
     * Switches the test mode of global time sync (the preference has been written by the caller).
     *
     * @param aEnabled the new setting
     */
    public void setGlobalTimeSyncTestEnabled(final boolean aEnabled) {
        Log.d(Log.Tag.GTS, "setGlobalTimeSyncTestEnabled " + aEnabled);
        // The test mode starts from a fresh accurate time; switched off, the phone clock is used
        // until the next accurate time is taken.
        if (aEnabled) {
            TimeCorrectInfo.getInstance().updateAccurateTimeFromNetwork();
        } else {
            TimeCorrectInfo.getInstance().clearAccurateTime();
        }
    }

    /**
     * Demo mode starts: the corrected time is brought up to date.
     */
    public void requestUpdateTimeCorrectInfoForDemoMode() {
        TimeCorrectInfo.getInstance().updateAccurateTimeFromNetwork();
    }
}
