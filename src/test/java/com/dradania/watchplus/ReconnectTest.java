package com.dradania.watchplus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.dradania.gshockplus.application.BootCompletedReceiver;
import com.dradania.gshockplus.application.GshockplusApplicationBase;
import com.dradania.gshockplus.application.WatchInfo;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.ble.client.GattClientService.ConnectionState;
import com.dradania.watchplus.activity.MainActivity;
import com.dradania.watchplus.stub.WatchStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * On the watch stand-in: after the phone starts, BootCompletedReceiver starts
 * GattClientService, which reconnects the registered watch by itself, and again after a link loss.
 */
@RunWith(RobolectricTestRunner.class)
public class ReconnectTest {

    /** Runs the main looper (and lets the GATT threads work) until the state is reached. */
    public static void waitFor(GattClientService aService, ConnectionState aState) throws InterruptedException {
        // This runs up to 600 rounds of 100 ms looper time and 20 ms real sleep, which is about 60
        // s of looper time and at least 12 s of wall time. It stops as soon as the state matches.
        for (int i = 0; i < 600 && aService.getConnectionState() != aState; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real sleep gives threads outside the main looper time to post their results onto
            // it.
            Thread.sleep(20);
        }
        // If the loop ran out, this fails and reports the last state seen.
        assertEquals(aState, aService.getConnectionState());
    }

    @Test
    public void bootStartsTheServiceWhichReconnectsTheRegisteredWatch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions and an enabled adapter are set up before the watch is installed and before
        // anything is started.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        WatchStandIn watch = WatchStandIn.install("EQB-500");
        WatchInfo info = new WatchInfo(watch.getDevice());
        info.setDeviceName("CASIO EQB-500");
        info.setName("My watch");
        info.setPaired(true);
        ((GshockplusApplicationBase) app).getDBHelper().insertOrUpdatePairedWatchInfo(info);

        // onReceive is called directly in place of the system broadcast. Robolectric records the
        // service start instead of running it, so the request is read back with
        // getNextStartedService.
        new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GattClientService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and start id 1, as for a first start.
        GattClientService service = Robolectric.buildService(GattClientService.class, started)
                .create().startCommand(0, 1).get();
        // It runs in the foreground: its notification says so, with the app's icon, and opens the top screen.
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.notification_service_running),
                shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.launchericon, shown.getSmallIcon().getResId());
        assertEquals(MainActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        waitFor(service, ConnectionState.CONNECTED);
        assertEquals(watch.getDevice(), service.getConnectionDevice());

        // Idling the main looper once after the link loss is enough for the state to read
        // DISCONNECTED. The second waitFor then checks that the service reconnects with no further
        // calls from the test.
        watch.loseLink();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConnectionState.DISCONNECTED, service.getConnectionState());
        waitFor(service, ConnectionState.CONNECTED);
    }
}
