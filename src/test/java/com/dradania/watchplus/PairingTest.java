package com.dradania.watchplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.view.View;

import com.dradania.gshockplus.application.GshockplusApplicationBase;
import com.dradania.gshockplus.application.PrivacySettings;
import com.dradania.gshockplus.application.WatchInfo;
import com.dradania.gshockplus.util.GshockplusPrefs;
import com.dradania.watchplus.activity.edf.EdfTopActivity;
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
 * J2 on the watch stand-in, from the app's start: on the connection screen the app finds the
 * watch, connects, pairs, runs the model's configuration, registers the watch and opens that
 * model's home.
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
    private Activity pair(String aModel, Class<? extends Activity> aHome, int... aClicks) throws Exception {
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
        return host.top();
    }

    @Test
    public void pairsAnEqb500AndOpensItsHome() throws Exception {
        pair("EQB-500", EdfTopActivity.class, R.id.common_logo_edifice, R.id.list_item_eqb_500);
    }
}
