/*
 * Drives one lap-log transfer from end to end. Granted permissions and an enabled adapter let
 * GattClientService connect to a WatchStandIn that holds one stored log. A listener on the
 * ConvoyDataReceiveServer collects each finished lap-time transfer. The test then starts a LAPTIME
 * transfer with no time-out and pumps the main looper until a log has arrived and the watch's list
 * is empty. It checks that exactly one log came, what its total time is, and that the watch
 * cleared it.
 */
package com.dradania.watchplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.dradania.gshockplus.application.LaptimeInfo;
import com.dradania.gshockplus.ble.client.ConvoyDataReceiveServer;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.ble.client.GattClientService.ConnectionState;
import com.dradania.watchplus.stub.WatchStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in's Convoy transfer through the app's ConvoyDataReceiveServer: a lap log stored on
 * the watch reaches the app, is stored, and the watch clears it.
 */
@RunWith(RobolectricTestRunner.class)
public class LapLogTransferTest {

    @Test
    public void lapLogOfTheWatchIsReceivedAndClearedOnTheWatch() throws Exception {
        // The scan, connect and location permissions must be granted before connect and the
        // transfer run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        WatchStandIn watch = WatchStandIn.install("EQB-500");
        // 2026/12/17 10:20:30, 5000 m, no target, 2 laps of 61.5 s and 62 s.
        watch.storeLapLog(new byte[]{26, 12, 17, 10, 20, 30, (byte) 0x88, 0x13, 0, 0, 0, 0, 0, 0, 2, 0,
                (byte) 0x3C, (byte) 0xF0, 0, 0, (byte) 0x30, (byte) 0xF2, 0, 0});
        GattClientService service = ServiceHost.startGattClientService();
        service.connect(watch.getDevice());
        // The transfer is started only once the link is up; waitFor comes from ReconnectTest.
        ReconnectTest.waitFor(service, ConnectionState.CONNECTED);

        // Filled by the listener below, one entry per completed lap-time transfer.
        final List<LaptimeInfo> received = new ArrayList<LaptimeInfo>();
        service.getConvoyDataReceiveServer().addListener(new ConvoyDataReceiveServer.OnStateChangedListener() {
            @Override
            public void onStateChanged(ConvoyDataReceiveServer.State state) {
            }

            @Override
            public void onFinishLaptimeDataTrans(LaptimeInfo info, boolean isTimeOut, boolean isAppendable) {
                received.add(info);
                assertTrue(isAppendable);
            }
        });
        service.getConvoyDataReceiveServer().startDataTransfer(ConvoyDataReceiveServer.DataType.LAPTIME,
                ConvoyDataReceiveServer.TimeOutType.NONE);
        // This loop stops as soon as a log has arrived and the watch holds none, or after 200
        // rounds of about 20 ms each. Either way, the assertions below report what happened.
        for (int i = 0; i < 200 && (received.isEmpty() || !watch.getLapLogs().isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, received.size());
        // 123500 ms is the sum of the two laps named in the comment above, 61.5 s plus 62 s.
        assertEquals(123500L, received.get(0).getTotalTime());
        assertTrue(watch.getLapLogs().isEmpty());
    }
}
