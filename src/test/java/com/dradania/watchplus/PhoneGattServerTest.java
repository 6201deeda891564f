/*
 * Checks the phone's own GATT server and its time sync against a WatchStandIn for an EQB-500.
 * setUp grants the Bluetooth permissions, enables the adapter, installs the watch and starts
 * GattClientService. The tests change the JVM-wide default time zone, so the zone found when the
 * test object is built is kept in a field and put back in tearDown. One test reads the
 * app-information characteristic through the server taken by reflection. The other connects under
 * one zone, switches to another, broadcasts the change and waits for exactly one more time write.
 */
package com.dradania.watchplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattServer;
import android.content.Intent;
import android.os.Looper;

import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.ble.client.GattClientService.ConnectionState;
import com.dradania.gshockplus.ble.client.RemoteCasioWatchFeaturesService;
import com.dradania.gshockplus.ble.common.BleConstants.GattUuid;
import com.dradania.watchplus.stub.WatchStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.TimeZone;

/**
 * On the watch stand-in: the phone-side GATT server answers the watch's reads; the
 * watch takes the phone's time on connection, and a time-zone change has the phone write the new
 * time.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneGattServerTest {

    private Application mApp;
    private WatchStandIn mWatch;
    private GattClientService mService;
    /**
     * This is captured when the test instance is built, which is before either test sets a zone.
     */
    private final TimeZone mTimeZone = TimeZone.getDefault();

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        shadowOf(mApp).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        mWatch = WatchStandIn.install("EQB-500");
        mService = ServiceHost.startGattClientService();
    }

    @After
    public void tearDown() {
        // TimeZone.setDefault affects the whole JVM; without this restore, later tests in the same
        // run would still see Tokyo.
        TimeZone.setDefault(mTimeZone);
    }

    @Test
    public void phoneServerAnswersTheWatchsReads() {
        // The server GattServerService opened when the service started (the radio's side of it).
        BluetoothGattServer server =
                ReflectionHelpers.getField(mService.getGattServerService(), "mBluetoothGattServer");
        // The expected bytes come from the same method the app uses to build the value, so the
        // test checks that the server serves them rather than checking a fixed array.
        assertArrayEquals(RemoteCasioWatchFeaturesService.createAppInformationValue(mApp),
                mWatch.readFromPhone(server, GattUuid.CASIO_WATCH_FEATURES_SERVICE, GattUuid.CASIO_APP_INFORMATION));
    }

    @Test
    public void watchKeepsThePhonesTimeAcrossATimeZoneChange() throws Exception {
        // The zone is set before connecting, so the first time sync happens under a known zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
        mService.connect(mWatch.getDevice());
        ReconnectTest.waitFor(mService, ConnectionState.CONNECTED);
        // LocalDateTime.now uses the default zone, so the watch must hold London local time to
        // within 5 seconds.
        assertTrue(Math.abs(Duration.between(LocalDateTime.now(), mWatch.getTime()).getSeconds()) < 5);
        // The baseline is counted after the connection's own sync, so only writes caused by the
        // zone change are counted afterwards.
        int writes = mWatch.getTimeWrites().size();

        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        mApp.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        // This waits for up to 100 rounds of about 20 ms each, and stops at the first new write.
        for (int i = 0; i < 100 && mWatch.getTimeWrites().size() == writes; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(writes + 1, mWatch.getTimeWrites().size());
        // now() is Tokyo time at this point, so a watch left on London time would be hours off and
        // fail this check.
        assertTrue(Math.abs(Duration.between(LocalDateTime.now(), mWatch.getTime()).getSeconds()) < 5);
    }
}
