/*
 * Drives two phone-side GATT service handlers against Robolectric's shadow GATT server. The test
 * creates the client service and opens a server with an empty callback. It wraps the client in a
 * GattServerService owner and gives server, owner and a main-looper handler to each handler. A
 * handler's onCharacteristicReadRequest returns true and sends a response when the service and
 * characteristic are its own, and false otherwise. The bytes sent are read back from the shadow
 * server's recorded responses, the newest last.
 */
package com.dradania.gshockplus.ble.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.ble.client.RemoteCasioWatchFeaturesService;
import com.dradania.gshockplus.ble.common.BleConstants.GattUuid;
import com.dradania.gshockplus.util.GshockplusPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The phone-side services answer the watch's reads: the app's App Information and the name of the
 * application the watch's buttons control; requests for other characteristics are left to others.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchFeaturesServiceTest {

    @Test
    public void watchReadsAppInformationAndNameOfApplication() {
        // The Bluetooth scan and connect runtime permissions are granted before the service is set
        // up and the server is opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        GattClientService client = Robolectric.setupService(GattClientService.class);
        BluetoothManager manager = (BluetoothManager) client.getSystemService(Context.BLUETOOTH_SERVICE);
        // The callback is empty because the test calls the handlers' read methods directly instead
        // of going through the server callback.
        BluetoothGattServer server = manager.openGattServer(client, new BluetoothGattServerCallback() {
        });
        GattServerService owner = new GattServerService(client);
        Handler handler = new Handler(Looper.getMainLooper());
        // getRemoteDevice only needs a well-formed MAC address; this one names no real watch.
        BluetoothDevice watch = manager.getAdapter().getRemoteDevice("00:11:22:33:44:55");

        WatchFeaturesService features = new WatchFeaturesService(server, owner, handler);
        // Each read passes its own request id: 1, 2, 3 and 4.
        assertTrue(features.onCharacteristicReadRequest(GattUuid.CASIO_WATCH_FEATURES_SERVICE,
                GattUuid.CASIO_APP_INFORMATION, watch, 1));
        List<byte[]> responses = shadowOf(server).getResponses();
        // The expected bytes come from the client-side builder called with the same context, so
        // both sides must produce identical App Information.
        assertArrayEquals(RemoteCasioWatchFeaturesService.createAppInformationValue(client),
                responses.get(responses.size() - 1));
        // A characteristic of this service that the handler does not answer gets false, leaving
        // the request to other handlers.
        assertFalse(features.onCharacteristicReadRequest(GattUuid.CASIO_WATCH_FEATURES_SERVICE,
                GattUuid.CASIO_WATCH_NAME, watch, 2));

        // The name is stored in the preferences before the handler is built and read, and the
        // response carries its UTF-8 bytes.
        GshockplusPrefs.setNameOfApplication(client, "Music");
        KeyCommanderService keyCommander = new KeyCommanderService(server, owner, handler);
        assertTrue(keyCommander.onCharacteristicReadRequest(GattUuid.KEY_COMMANDER_SERVICE,
                GattUuid.NAME_OF_APPLICATION, watch, 3));
        responses = shadowOf(server).getResponses();
        assertArrayEquals("Music".getBytes(StandardCharsets.UTF_8), responses.get(responses.size() - 1));
        // A request for another service's characteristic is refused by this handler, even one the
        // features handler answers.
        assertFalse(keyCommander.onCharacteristicReadRequest(GattUuid.CASIO_WATCH_FEATURES_SERVICE,
                GattUuid.CASIO_APP_INFORMATION, watch, 4));
    }
}
