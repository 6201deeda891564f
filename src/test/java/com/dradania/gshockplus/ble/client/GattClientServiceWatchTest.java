package com.dradania.gshockplus.ble.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanSettings;
import android.os.Looper;

import com.dradania.gshockplus.application.FindMeHandler;
import com.dradania.gshockplus.application.GshockplusApplicationBase;
import com.dradania.gshockplus.application.WatchInfo;
import com.dradania.gshockplus.ble.client.GattClientService.ConnectionState;
import com.dradania.gshockplus.ble.common.IOnConnectionStateChangeListener;
import com.dradania.gshockplus.util.GshockplusPrefs;
import com.dradania.watchplus.stub.WatchStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A whole connection with the watch stand-in: the watch the user registers is connected,
 * configured, registered and reported connected; after a link loss it is connected again when it
 * advertises; the watch's find-phone button starts the phone's find-me alert.
 */
@RunWith(RobolectricTestRunner.class)
public class GattClientServiceWatchTest {

    private final List<String> mStates = new ArrayList<String>();

    private void runUntil(GattClientService aService, ConnectionState aState, int aCount) throws InterruptedException {
        for (int i = 0; i < 300 && !(aService.getConnectionState() == aState && count(aState) >= aCount); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    private int count(ConnectionState aState) {
        int n = 0;
        for (String s : new ArrayList<String>(mStates)) {
            if (s.startsWith(aState.name())) {
                n++;
            }
        }
        return n;
    }

    private WatchStandIn setUp(Application aApp, boolean aUseAutoConnect) {
        shadowOf(aApp).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        GshockplusPrefs.setScanMode(aApp, ScanSettings.SCAN_MODE_BALANCED);
        GshockplusPrefs.setUseAutoConnect(aApp, aUseAutoConnect);
        return WatchStandIn.install("EQB-500");
    }

    private GattClientService startService() {
        GattClientService service = Robolectric.setupService(GattClientService.class);
        service.addOnConnectionStateChangeListener(new IOnConnectionStateChangeListener() {
            @Override
            public void onBluetoothStateChange(int state) {
            }

            @Override
            public void onConnectionStateChange(BluetoothDevice device, int status, ConnectionState state, int kinds) {
                mStates.add(state + " kinds=" + kinds);
            }

            @Override
            public void onChangedAdvertiseState(WatchInfo watchInfo) {
            }
        });
        return service;
    }

    @Test
    public void registeredWatchIsConfiguredAndReconnectedAfterLinkLoss() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        WatchStandIn watch = setUp(app, false);
        GattClientService service = startService();

        // The user registers the advertising watch (the connection screen's register dialog).
        service.connect(watch.getDevice());
        runUntil(service, ConnectionState.CONNECTED, 1);
        assertEquals(ConnectionState.CONNECTED, service.getConnectionState());
        assertEquals("CONNECTING kinds=-1", mStates.get(0));
        // The EQB-500 reads no kinds of connection from a watch with a public address.
        assertEquals("CONNECTED kinds=-1", mStates.get(mStates.size() - 1));
        assertTrue(service.getWatchInfo(watch.getDevice()).isPaired());
        assertEquals(1, ((GshockplusApplicationBase) app).getDBHelper().getPairedWatchInfoList().size());
        assertTrue(service.getCasioWatchFeaturesService() != null);

        // Out of range: the registered watch is reconnected when it advertises again.
        watch.loseLink();
        runUntil(service, ConnectionState.CONNECTED, 2);
        assertTrue(mStates.toString(), mStates.contains("DISCONNECTED kinds=-1"));
        assertEquals(ConnectionState.CONNECTED, service.getConnectionState());
        assertEquals(2, count(ConnectionState.CONNECTED));
    }

    @Test
    public void findPhoneButtonOfTheConnectedWatchStartsTheFindMeAlert() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // With auto connect the EQB-500's sequence subscribes to the watch's immediate alert.
        WatchStandIn watch = setUp(app, true);
        GattClientService service = startService();
        service.connect(watch.getDevice());
        runUntil(service, ConnectionState.CONNECTED, 1);
        assertEquals(ConnectionState.CONNECTED, service.getConnectionState());

        FindMeHandler findMe = ((GshockplusApplicationBase) app).getFindMeHandler();
        watch.pressFindPhoneButton();
        for (int i = 0; i < 50 && !findMe.isPlaysoud(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(findMe.isPlaysoud());
        findMe.stop();
    }
}
