/*
 * Walks the connected watch screen against a WatchStandIn watch. The link-check button must make
 * the watch receive an immediate alert. A new name must be saved to the paired-watch database and
 * shown on the home after going back. Disconnect must end the link. A listener on the GATT client
 * service records each connection state change, so the test can show that the watch, though it
 * advertises again, is not connected again.
 */
package com.dradania.watchplus.activity.edf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.dradania.gshockplus.application.GshockplusApplicationBase;
import com.dradania.gshockplus.application.WatchInfo;
import com.dradania.gshockplus.ble.client.GattClientService.ConnectionState;
import com.dradania.gshockplus.ble.common.IOnConnectionStateChangeListener;
import com.dradania.gshockplus.ble.common.BleConstants.GattUuid;
import com.dradania.watchplus.AppHost;
import com.dradania.watchplus.R;
import com.dradania.watchplus.ServiceHost;
import com.dradania.watchplus.activity.MainActivity;
import com.dradania.watchplus.stub.WatchStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The connected watch's screen: find the watch (immediate alert), rename it, disconnect it. */
@RunWith(RobolectricTestRunner.class)
public class ConnectedWatchJobTest {

    @Test
    public void watchIsFoundRenamedAndDisconnected() throws Exception {
        WatchStandIn watch = WatchStandIn.install("EQB-500");
        AppHost host = EdfJobHost.connect(watch);
        host.top().findViewById(R.id.layout_device_name).performClick();
        host.run(1000);
        assertSame(EdfSettingsConnectedWatchActivity.class, host.top().getClass());
        EditText name = (EditText) host.top().findViewById(R.id.edittext_watch_name);
        // The name field starts with the model name the watch was installed as.
        assertEquals("EQB-500", name.getText().toString());

        // Link check writes the alert level to the immediate alert service's characteristic; the
        // watch keeps the value written, which must be the single byte 2.
        host.top().findViewById(R.id.button_link_check).performClick();
        EdfJobHost.run(host, 1000);
        assertArrayEquals(new byte[]{2}, watch.get(GattUuid.IMMEDIATE_ALERT_SERVICE, GattUuid.ALERT_LEVEL));

        // Going back is what commits the new name here; the screen saves it and returns to the
        // home.
        name.setText("Racing");
        host.top().onBackPressed();
        host.run(1000);
        // Reads the first paired-watch entry straight from the database helper, so the name is
        // shown to be stored, not just displayed.
        assertEquals("Racing", ((GshockplusApplicationBase) host.top().getApplication()).getDBHelper()
                .getPairedWatchInfoList().get(0).getName());
        assertEquals("Racing", ((TextView) host.top().findViewById(R.id.text_device_name)).getText().toString());

        // Only states from onConnectionStateChange are collected; the Bluetooth and advertise
        // callbacks are left empty.
        final List<ConnectionState> states = new ArrayList<ConnectionState>();
        // Added after the rename, so states holds only changes from the disconnect onward, and
        // states.get(0) must be that disconnect.
        ServiceHost.startGattClientService().addOnConnectionStateChangeListener(new IOnConnectionStateChangeListener() {
            @Override
            public void onConnectionStateChange(BluetoothDevice aDevice, int aStatus, ConnectionState aState, int aKinds) {
                states.add(aState);
            }

            @Override
            public void onBluetoothStateChange(int aState) {
            }

            @Override
            public void onChangedAdvertiseState(WatchInfo aWatchInfo) {
            }
        });
        // Reopens the connected watch screen, because going back left the home on top.
        host.top().findViewById(R.id.layout_device_name).performClick();
        host.run(1000);
        host.top().findViewById(R.id.button_disconnect).performClick();
        host.run(500);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A short run: by now the disconnect must be recorded and the connection screen must be on
        // top.
        host.run(200);
        // The app ends the link and opens the connection screen; the stand-in advertises again, but
        // a watch the user disconnected is not connected again.
        assertEquals(ConnectionState.DISCONNECTED, states.get(0));
        assertSame(MainActivity.class, host.top().getClass());
        // Five seconds with real time for the watch's thread give the app every chance to
        // reconnect to the advertising watch, yet no CONNECTED entry may appear.
        EdfJobHost.run(host, 5000);
        // The whole state list is the failure message, so an unexpected reconnect shows its full
        // sequence.
        assertFalse(states.toString(), states.contains(ConnectionState.CONNECTED));
        assertSame(MainActivity.class, host.top().getClass());
    }
}
