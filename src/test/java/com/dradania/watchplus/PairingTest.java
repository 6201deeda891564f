package com.dradania.watchplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dradania.gshockplus.application.CityInfo;
import com.dradania.gshockplus.application.GshockplusApplicationBase;
import com.dradania.gshockplus.application.PrivacySettings;
import com.dradania.gshockplus.application.WatchInfo;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.ble.common.BleConstants.GattUuid;
import com.dradania.gshockplus.util.GshockplusPrefs;
import com.dradania.watchplus.activity.CmnBluetoothOnPhoneFragment;
import com.dradania.watchplus.activity.MainActivity;
import com.dradania.watchplus.activity.edf.EdfEQB600HomeActivity;
import com.dradania.watchplus.activity.edf.EdfEQB700HomeActivity;
import com.dradania.watchplus.activity.edf.EdfTopActivity;
import com.dradania.watchplus.activity.she.SheMainActivity;
import com.dradania.watchplus.stub.WatchStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;

/**
 * On the watch stand-in, from the app's start: on the connection screen the app finds the
 * watch, connects, pairs, runs the model's configuration, registers the watch and opens that
 * model's home, which shows the watch's home city (the watch took the phone's time); Bluetooth
 * off on the home leads back to the main screen, which asks for Bluetooth;
 * a registered watch held by another app is freed by restarting Bluetooth.
 */
@RunWith(RobolectricTestRunner.class)
public class PairingTest {

    private Application mApp;

    /** A phone with Bluetooth on, the permissions granted and the terms already accepted. */
    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        shadowOf(mApp).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ShadowSettings.setCanDrawOverlays(true);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        PrivacySettings.getSettings(mApp);
        GshockplusPrefs.setPrivacySettingAnswered(mApp, true);
        GshockplusPrefs.setEnablePrivacySettingMandatory(mApp, true);
    }

    /**
     * Starts the app, picks the model's brand (and model), answers the dialogs, lets the watch
     * advertise once the connection screen waits for it, registers it in the dialog, and runs
     * until the model's home is on top.
     */
    private AppHost pair(String aModel, Class<? extends Activity> aHome, int aHomeCityView, int... aClicks)
            throws Exception {
        WatchStandIn watch = WatchStandIn.install(aModel);
        watch.stopAdvertising();
        AppHost host = AppHost.start();
        int next = 0;
        long end = System.currentTimeMillis() + 90000;
        while (!aHome.isInstance(host.top()) && System.currentTimeMillis() < end) {
            host.run(200);
            Thread.sleep(20);
            Dialog dialog = ShadowDialog.getLatestDialog();
            View ok = (dialog == null || !dialog.isShowing()) ? null : dialog.findViewById(R.id.button_ok);
            View register = (dialog == null || !dialog.isShowing()) ? null : dialog.findViewById(R.id.button_register);
            if (ok != null || register != null) {
                if (register != null) {
                    assertEquals("Register", ((TextView) register).getText().toString());
                }
                (ok != null ? ok : register).performClick();
            } else if (next < aClicks.length) {
                View view = host.top().findViewById(aClicks[next]);
                if (view != null && view.isShown() && view.hasOnClickListeners()) {
                    view.performClick();
                    next++;
                }
            } else if (next == aClicks.length && !watch.isConnected()) {
                // The user presses the watch's connect button.
                watch.startAdvertising();
                next++;
            }
        }
        assertTrue("home " + aHome.getSimpleName() + ", top " + host.top(), aHome.isInstance(host.top()));
        List<WatchInfo> registered = ((GshockplusApplicationBase) mApp).getDBHelper().getPairedWatchInfoList();
        assertEquals(1, registered.size());
        assertEquals(WatchStandIn.ADDRESS, registered.get(0).getDevice().getAddress());
        // The watch took the phone's time during the configuration.
        assertTrue(Math.abs(Duration.between(LocalDateTime.now(), watch.getTime()).getSeconds()) < 5);
        if (aHomeCityView != 0) {
            // The home shows the home city the watch holds in its DST Watch State.
            host.run(1000);
            byte[] state = watch.getFeature(GattUuid.CASIO_DST_WATCH_STATE);
            int cityNo = (state[0] & 0xFF) | ((state[1] & 0xFF) << 8);
            String shown = ((TextView) host.top().findViewById(aHomeCityView)).getText().toString();
            boolean found = false;
            for (CityInfo city : ((GshockplusApplicationBase) mApp).getCityInfoList()) {
                found |= city.getCityNo() == cityNo && shown.equals(city.getDisplayCityForApp());
            }
            assertTrue(cityNo + " " + shown, found);
        }
        return host;
    }

    @Test
    public void pairsAnEqb500AndOpensItsHome() throws Exception {
        pair("EQB-500", EdfTopActivity.class, 0,
                R.id.common_logo_edifice, R.id.list_item_eqb_500);
    }

    @Test
    public void pairsAnEqb600AndOpensItsHome() throws Exception {
        pair("EQB-600", EdfEQB600HomeActivity.class, R.id.text_ht_city,
                R.id.common_logo_edifice, R.id.list_item_eqb_600);
    }

    @Test
    public void pairsAnEqb700AndOpensItsHome() throws Exception {
        pair("EQB-700", EdfEQB700HomeActivity.class, R.id.text_ht_city,
                R.id.common_logo_edifice, R.id.list_item_eqb_700);
    }

    @Test
    public void pairsAnShb100AndOpensItsHome() throws Exception {
        pair("SHB-100", SheMainActivity.class, R.id.text_residence,
                R.id.common_logo_sheen);
    }

    @Test
    public void bluetoothOffOnTheHomeLeadsBackToTheMainScreen() throws Exception {
        AppHost host = pair("EQB-500", EdfTopActivity.class, 0,
                R.id.common_logo_edifice, R.id.list_item_eqb_500);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        mApp.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        host.run(3000);
        // The home closes; the main screen shows the connection screen, which asks to switch
        // Bluetooth on.
        assertTrue(host.top() instanceof MainActivity);
        assertTrue(String.valueOf(host.fragment()), host.fragment() instanceof CmnBluetoothOnPhoneFragment);
    }

    @Test
    public void registeredWatchHeldByAnotherAppIsFreedByRestartingBluetooth() throws Exception {
        WatchStandIn watch = WatchStandIn.install("EQB-500");
        WatchInfo info = new WatchInfo(watch.getDevice());
        info.setDeviceName("CASIO EQB-500");
        info.setPaired(true);
        ((GshockplusApplicationBase) mApp).getDBHelper().insertOrUpdatePairedWatchInfo(info);
        watch.holdByOtherApp();
        GattClientService service = ServiceHost.startGattClientService();
        assertTrue(service.isConnectOtherApp());

        // What the connection screen does when it opens for a new watch.
        service.disconnectAllApps();
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // The restart ended the other app's link: the watch is reconnected.
        ReconnectTest.waitFor(service, GattClientService.ConnectionState.CONNECTED);
    }
}
