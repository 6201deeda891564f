/*
 * Drives GattClientService through Robolectric's shadows of the adapter, LE scanner, device and
 * main looper. Each listener call is recorded as a string in mEvents, so tests can check the exact
 * sequence of events. setUp grants the scan and connect permissions, enables the adapter and
 * chooses low-latency direct scanning; advertise injects results into the service's single scan
 * callback. Registration writes straight to the application's database helper before the service
 * starts, which decides whether it begins in RECONNECT or STOP. Time-dependent paths are driven by
 * advancing the main looper with idleFor.
 */
package com.dradania.gshockplus.ble.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dradania.gshockplus.application.GshockplusApplicationBase;
import com.dradania.gshockplus.application.WatchInfo;
import com.dradania.gshockplus.ble.client.GattClientService.ConnectionState;
import com.dradania.gshockplus.ble.common.IOnConnectionStateChangeListener;
import com.dradania.gshockplus.util.GshockplusPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The connection rules of GattClientService on Robolectric's Bluetooth: which advertisers count
 * as watches, the states the listeners see, reconnection of a registered watch, Bluetooth off and
 * a watch held by another app.
 */
@RunWith(RobolectricTestRunner.class)
public class GattClientServiceTest {

    private static final String WATCH_ADDRESS = "00:11:22:33:44:55";

    private Application mApp;
    private BluetoothAdapter mAdapter;
    private BluetoothDevice mWatch;
    /**
     * Listener calls in arrival order; CONNECTING entries omit the kinds value, every other
     * connection entry appends it.
     */
    private final List<String> mEvents = new ArrayList<String>();

    private final IOnConnectionStateChangeListener mListener = new IOnConnectionStateChangeListener() {
        @Override
        public void onBluetoothStateChange(int state) {
            mEvents.add("bt " + state);
        }

        @Override
        public void onConnectionStateChange(BluetoothDevice device, int status, ConnectionState state, int kinds) {
            mEvents.add(state + " " + device.getAddress() + (state == ConnectionState.CONNECTING ? "" : " kinds=" + kinds));
        }

        @Override
        public void onChangedAdvertiseState(WatchInfo watchInfo) {
            mEvents.add("advertising=" + watchInfo.isAdvertising() + " " + watchInfo.getDeviceName()
                    + " paired=" + watchInfo.isPaired());
        }
    };

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Grants the runtime permissions that Bluetooth scanning and connecting require on recent
        // Android versions.
        shadowOf(mApp).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        mAdapter = ((BluetoothManager) mApp.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Starts every test with Bluetooth available; the Bluetooth-off test switches it off
        // again.
        shadowOf(mAdapter).setEnabled(true);
        GshockplusPrefs.setScanMode(mApp, ScanSettings.SCAN_MODE_LOW_LATENCY);
        // Direct scanning, unless a test asks for the system's auto connect.
        GshockplusPrefs.setUseAutoConnect(mApp, false);
        mWatch = mAdapter.getRemoteDevice(WATCH_ADDRESS);
        // The name the watch shows in scan results; in the first test only this advertiser
        // produces an event.
        shadowOf(mWatch).setName("CASIO EQB-500");
    }

    private void registerWatch() {
        // Written straight into the paired-watch table, so the service finds a registered watch on
        // start without any pairing flow.
        WatchInfo info = new WatchInfo(mWatch);
        info.setDeviceName("CASIO EQB-500");
        info.setName("My watch");
        info.setPaired(true);
        ((GshockplusApplicationBase) mApp).getDBHelper().insertOrUpdatePairedWatchInfo(info);
    }

    private GattClientService startService() {
        // setupService creates the service before the listener is added, so events raised during
        // creation are not recorded.
        GattClientService service = Robolectric.setupService(GattClientService.class);
        service.addOnConnectionStateChangeListener(mListener);
        return service;
    }

    private void advertise(BluetoothDevice aDevice) {
        List<ScanCallback> callbacks = new ArrayList<ScanCallback>(
                shadowOf(mAdapter.getBluetoothLeScanner()).getScanCallbacks());
        // Exactly one scan callback must be registered; a missing or duplicate scan fails here.
        assertEquals(1, callbacks.size());
        // A result without a scan record, so the advertiser is known only by its device, that is
        // its address and name.
        callbacks.get(0).onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(aDevice, null, -60, 0L));
        // Runs anything the result posted to the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onlyTheAppsWatchesAreReportedWhileScanning() {
        GattClientService service = startService();
        // Nothing registered: no reconnection scan until a screen asks for one.
        assertEquals(ScanConnectorBase.Mode.STOP, service.getScanConnector().getMode());
        service.startScan();
        assertEquals(ScanConnectorBase.Mode.SCAN_AND_RECONNECT, service.getScanConnector().getMode());

        BluetoothDevice headset = mAdapter.getRemoteDevice("66:55:44:33:22:11");
        shadowOf(headset).setName("Headset 3000");
        // The headset is advertised first and produces no event, so the single event below comes
        // from the watch.
        advertise(headset);
        advertise(mWatch);

        assertEquals(1, mEvents.size());
        // paired=false because nothing was registered in this test.
        assertEquals("advertising=true CASIO EQB-500 paired=false", mEvents.get(0));
        // An unregistered watch waits for the user's registration; it is not connected.
        assertEquals(ConnectionState.DISCONNECTED, service.getConnectionState());

        service.stopScan();
        assertEquals(ScanConnectorBase.Mode.STOP, service.getScanConnector().getMode());
    }

    @Test
    public void registeredWatchIsReconnectedAfterLinkLoss() {
        registerWatch();
        GattClientService service = startService();
        // With a registered watch the service starts in RECONNECT without any screen asking.
        assertEquals(ScanConnectorBase.Mode.RECONNECT, service.getScanConnector().getMode());

        // A screen in the foreground may hold reconnection back.
        service.forceStopScanAndReconnect();
        assertEquals(ScanConnectorBase.Mode.STOP, service.getScanConnector().getMode());
        // While reconnection is forced off, isEnabledAutoConnection reports false.
        assertFalse(service.isEnabledAutoConnection());
        service.cancelForceStopScanAndReconnect();
        // Cancelling restores RECONNECT rather than leaving STOP.
        assertEquals(ScanConnectorBase.Mode.RECONNECT, service.getScanConnector().getMode());

        advertise(mWatch);
        // An advertisement from the registered watch starts a connection at once.
        assertEquals(ConnectionState.CONNECTING, service.getConnectionState());
        assertEquals(mWatch, service.getConnectionDevice());
        assertTrue(mEvents.contains("CONNECTING " + WATCH_ADDRESS));
        // No scanning while a connection exists.
        assertEquals(ScanConnectorBase.Mode.STOP, service.getScanConnector().getMode());

        // A failure status together with the disconnected state acts as link loss.
        shadowOf(mWatch).simulateGattConnectionChange(BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ConnectionState.DISCONNECTED, service.getConnectionState());
        assertNull(service.getConnectionDevice());
        // kinds=-1 because the watch never reported its kind of connection before the link
        // dropped.
        assertEquals("DISCONNECTED " + WATCH_ADDRESS + " kinds=-1", mEvents.get(mEvents.size() - 1));
        // Back in RECONNECT, so the watch is looked for again when it next advertises.
        assertEquals(ScanConnectorBase.Mode.RECONNECT, service.getScanConnector().getMode());
    }

    @Test
    public void watchTheUserDisconnectedIsNotReconnectedWhileItKeepsAdvertising() {
        registerWatch();
        GattClientService service = startService();
        advertise(mWatch);
        assertEquals(ConnectionState.CONNECTING, service.getConnectionState());

        service.disconnectCompatible();
        // Five seconds of looper time let any delayed steps of the disconnect run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(ConnectionState.DISCONNECTED, service.getConnectionState());

        mEvents.clear();
        // The same advertisement that started a connection above now yields neither an event nor a
        // connection.
        advertise(mWatch);
        assertEquals(ConnectionState.DISCONNECTED, service.getConnectionState());
        assertTrue(mEvents.isEmpty());

        // Connecting it explicitly (the connection screen) is always possible.
        service.connect(mWatch);
        assertEquals(ConnectionState.CONNECTING, service.getConnectionState());
    }

    @Test
    public void bluetoothOffDropsTheConnectionAndStopsScanning() {
        registerWatch();
        GattClientService service = startService();
        // connect is called directly, so the watch is CONNECTING without any scan result.
        service.connect(mWatch);
        assertEquals(ConnectionState.CONNECTING, service.getConnectionState());

        shadowOf(mAdapter).setEnabled(false);
        // The state-change broadcast carries STATE_OFF; the service learns of Bluetooth off only
        // through it.
        mApp.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ConnectionState.DISCONNECTED, service.getConnectionState());
        assertTrue(mEvents.contains("DISCONNECTED " + WATCH_ADDRESS + " kinds=-1"));
        // The disconnect is reported before the Bluetooth state, which is the last event.
        assertEquals("bt " + BluetoothAdapter.STATE_OFF, mEvents.get(mEvents.size() - 1));
        assertEquals(ScanConnectorBase.Mode.STOP, service.getScanConnector().getMode());
        assertFalse(GattClientService.isBluetoothEnabled(mApp));
    }

    @Test
    public void registeredWatchHeldByAnotherAppIsDetected() {
        registerWatch();
        GattClientService service = startService();
        assertFalse(service.isConnectOtherApp());

        // Marks the watch as GATT-connected at the system level while this service holds no
        // connection to it; that is what isConnectOtherApp detects.
        shadowOf((BluetoothManager) mApp.getSystemService(Context.BLUETOOTH_SERVICE))
                .addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, mWatch);
        assertTrue(service.isConnectOtherApp());
    }
    @Test
    public void configuredWatchIsRegisteredAndReportedConnected() {
        GattClientService service = startService();
        service.connect(mWatch);
        assertEquals(ConnectionState.CONNECTING, service.getConnectionState());
        // getWatchInfo answers for a watch that is not registered yet, with paired false.
        assertFalse(service.getWatchInfo(mWatch).isPaired());

        // The configuration sequence ends: the watch said it connected to adjust its time (4).
        service.setWfsBlefKindsOfConnection(4);
        // The configuration sequence is not run; its finishing call is made directly, with the
        // kinds set just before.
        service.onFinishedConfiguration(null);

        // Only after configuration does the state become CONNECTED, and the event carries the
        // kinds value set above.
        assertEquals(ConnectionState.CONNECTED, service.getConnectionState());
        assertEquals("CONNECTED " + WATCH_ADDRESS + " kinds=4", mEvents.get(mEvents.size() - 1));
        List<WatchInfo> registered = ((GshockplusApplicationBase) mApp).getDBHelper().getPairedWatchInfoList();
        // The watch is now registered, exactly once.
        assertEquals(1, registered.size());
        assertEquals(WATCH_ADDRESS, registered.get(0).getDevice().getAddress());
        assertEquals(ScanConnectorBase.Mode.STOP, service.getScanConnector().getMode());

        // Link loss: the now registered watch is looked for again.
        shadowOf(mWatch).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        // The kinds value outlives the connection, so the disconnect event still reports 4.
        assertEquals("DISCONNECTED " + WATCH_ADDRESS + " kinds=4", mEvents.get(mEvents.size() - 1));
        // RECONNECT now because the watch was registered during this connection; before it there
        // was nothing to reconnect.
        assertEquals(ScanConnectorBase.Mode.RECONNECT, service.getScanConnector().getMode());
    }

    @Test
    public void watchWhoseServicesCannotBeDiscoveredEndsDisconnected() throws InterruptedException {
        GattClientService service = startService();
        service.connect(mWatch);
        shadowOf(mWatch).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // Robolectric's GATT refuses the service discovery: the connection is given up and never
        // reported as connected.
        for (int i = 0; i < 100 && service.getConnectionState() != ConnectionState.DISCONNECTED; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(ConnectionState.DISCONNECTED, service.getConnectionState());
        // A connected event here would carry kinds=-1, since no configuration ran.
        assertFalse(mEvents.contains("CONNECTED " + WATCH_ADDRESS + " kinds=-1"));
        // A connection that failed does not register the watch.
        assertFalse(service.getWatchInfo(mWatch).isPaired());
    }
    @Test
    public void connectionThatNeverCompletesTimesOut() {
        GattClientService service = startService();
        service.connect(mWatch);
        // One second before the timeout the attempt is still pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GattClientService.CONNECTION_TIMEOUT - 1000));
        assertEquals(ConnectionState.CONNECTING, service.getConnectionState());
        // Five more seconds take the clock four seconds past the timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(ConnectionState.DISCONNECTED, service.getConnectionState());
        assertEquals("DISCONNECTED " + WATCH_ADDRESS + " kinds=-1", mEvents.get(mEvents.size() - 1));
    }
    @Test
    public void autoConnectWaitsForTheRegisteredWatchWithoutScanning() {
        // Set before the service is created so it takes effect from the start.
        GshockplusPrefs.setUseAutoConnect(mApp, true);
        registerWatch();
        GattClientService service = startService();
        // The system's auto connect waits for the watch: no scan, no state for the screens yet.
        assertEquals(ScanConnectorBase.Mode.STOP, service.getScanConnector().getMode());
        assertEquals(ConnectionState.DISCONNECTED, service.getConnectionState());
        // Exactly one GATT was opened on the watch: the pending auto-connect.
        assertEquals(1, shadowOf(mWatch).getBluetoothGatts().size());
        assertTrue(mEvents.isEmpty());

        // The watch comes into range.
        shadowOf(mWatch).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(mWatch, service.getConnectionDevice());
        // The first event is CONNECTING; nothing was reported while the system waited for the
        // watch.
        assertEquals("CONNECTING " + WATCH_ADDRESS, mEvents.get(0));
    }
    @Test
    public void rssiListenersGetTheLatestReadingsNewestFirst() {
        GattClientService service = startService();
        final List<int[]> readings = new ArrayList<int[]>();
        service.addOnRemoteRssiChangedListener(new com.dradania.gshockplus.ble.common.IOnRemoteRssiChangedListener() {
            @Override
            public void onChangedRemoteRssi(int[] rssi) {
                readings.add(rssi);
            }
        });
        // The final assertion holds five values, so six readings from -51 to -56 are sent and the
        // oldest, -51, falls out of the history.
        for (int i = 1; i <= GattClientService.RSSI_HISTORY_SIZE + 1; i++) {
            service.onRemoteRssiRead(-50 - i);
        }
        // The first callback already fires, with a one-element history.
        org.junit.Assert.assertArrayEquals(new int[] {-51}, readings.get(0));
        org.junit.Assert.assertArrayEquals(new int[] {-56, -55, -54, -53, -52}, readings.get(readings.size() - 1));
    }
}
