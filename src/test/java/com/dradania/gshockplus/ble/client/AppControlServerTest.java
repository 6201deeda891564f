/*
 * Tests app control registration end to end. register sends the REGISTER_APP_CONTROL broadcast and
 * idles the main looper, so the running GattClientService handles it at once. The database helper
 * then shows which names got stored, and the broadcasts Robolectric recorded show the error
 * causes. The second half grants the Bluetooth permissions, enables the adapter, installs a
 * WatchStandIn and connects the service. It then polls the watch's key-commander characteristic
 * until the registered name appears.
 */
package com.dradania.gshockplus.ble.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.dradania.gshockplus.application.GshockplusApplicationBase;
import com.dradania.gshockplus.ble.common.BleConstants.GattUuid;
import com.dradania.gshockplus.util.GshockplusDBHelper;
import com.dradania.watchplus.ReconnectTest;
import com.dradania.watchplus.ServiceHost;
import com.dradania.watchplus.stub.WatchStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * App control: other apps register the name the watch's app button controls by broadcast to
 * the running service; a name that is not allowed, one another app holds, or a change of control
 * with no watch connected is answered with an error broadcast to the app; with a watch connected,
 * the app that takes the control has its name written to the watch.
 */
@RunWith(RobolectricTestRunner.class)
public class AppControlServerTest {
    /**
     * Taken when the test object is built; Robolectric gives each test its own application.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void appsRegisterByBroadcast() throws Exception {
        GattClientService service = ServiceHost.startGattClientService();
        GshockplusDBHelper db = ((GshockplusApplicationBase) mApp).getDBHelper();

        // The first registration of a free name is stored under that name for the package.
        register("com.example.player", "Player", false);
        assertEquals("com.example.player", db.getAppControlInfo("Player").getPackageName());
        // These three calls are the refused ones, and their expected causes are 1, 2 and 3 in this
        // order.
        register("com.example.player", "Music", false);
        register("com.example.other", "Player", false);
        register("com.example.camera", "Camera", true);

        assertEquals("com.example.player", db.getAppControlInfo("Player").getPackageName());
        // The refused second name from the same package is not stored.
        assertNull(db.getAppControlInfo("Music"));
        List<String> errors = new ArrayList<String>();
        String pkg = mApp.getPackageName();
        // Robolectric keeps every sent broadcast; only the error action counts, and each error is
        // addressed to the registering package.
        for (Intent intent : shadowOf(mApp).getBroadcastIntents()) {
            if ((pkg + ".intent.action.ERROR_REGISTER_APP_CONTROL").equals(intent.getAction())) {
                errors.add(intent.getPackage() + " " + intent.getIntExtra(pkg + ".intent.extra.CAUSE", 0));
            }
        }
        assertEquals("[com.example.player 1, com.example.other 2, com.example.camera 3]", errors.toString());

        shadowOf(mApp).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        WatchStandIn watch = WatchStandIn.install("EQB-500");
        service.connect(watch.getDevice());
        // Waits for CONNECTED first, so this time the change of control finds a watch.
        ReconnectTest.waitFor(service, GattClientService.ConnectionState.CONNECTED);
        register("com.example.camera", "Camera", true);
        // Up to 100 passes, each advancing looper time by 100 ms and sleeping 20 ms, so writes
        // finished on other threads can complete.
        for (int i = 0; i < 100 && !"Camera".equals(destination(watch)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals("Camera", destination(watch));
    }

    /** @return the app-control name the watch holds */
    private static String destination(WatchStandIn aWatch) {
        // The characteristic's stored bytes read as UTF-8 text.
        return new String(aWatch.getFeature(GattUuid.CASIO_DESTINATION_OF_KEY_COMMANDER), StandardCharsets.UTF_8);
    }

    private void register(String aPackage, String aName, boolean aChangeControl) {
        String pkg = mApp.getPackageName();
        // Every action and extra key is prefixed with the app's package name, and the key
        // spellings must match the receiver's exactly.
        mApp.sendBroadcast(new Intent(pkg + ".intent.action.REGISTER_APP_CONTROL")
                .putExtra(pkg + ".intent.extra.PACKAGE_NAME", aPackage)
                .putExtra(pkg + ".intent.extra.APP_COTROL_NAME", aName)
                .putExtra(pkg + ".intent.extra.CHANGE_CONTROL", aChangeControl));
        // The broadcast is queued on the main looper, and idling delivers it before register
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
