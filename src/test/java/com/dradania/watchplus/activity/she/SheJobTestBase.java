package com.dradania.watchplus.activity.she;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.view.View;

import com.dradania.gshockplus.application.PrivacySettings;
import com.dradania.gshockplus.util.GshockplusPrefs;
import com.dradania.watchplus.AppHost;
import com.dradania.watchplus.R;
import com.dradania.watchplus.stub.WatchStandIn;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/**
 * The She jobs on a paired SHB-100 stand-in: the app is started, the She brand chosen, the watch
 * paired and registered, and SheMainActivity opened on its first screen (the nickname screen).
 */
public abstract class SheJobTestBase {

    private final TimeZone mTimeZone = TimeZone.getDefault();
    protected WatchStandIn mWatch;
    protected AppHost mHost;

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(mTimeZone);
    }

    /** Pairs the watch from the app's start until SheMainActivity is on top. */
    protected void pairShb100() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ShadowSettings.setCanDrawOverlays(true);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        PrivacySettings.getSettings(app);
        GshockplusPrefs.setPrivacySettingAnswered(app, true);
        GshockplusPrefs.setEnablePrivacySettingMandatory(app, true);
        mWatch = WatchStandIn.install("SHB-100");
        mWatch.stopAdvertising();
        mHost = AppHost.start();
        mHost.run(8000);
        mHost.top().findViewById(R.id.common_logo_sheen).performClick();
        long end = System.currentTimeMillis() + 90000;
        while (!(mHost.top() instanceof SheMainActivity) && System.currentTimeMillis() < end) {
            mHost.run(200);
            Thread.sleep(20);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                View ok = dialog.findViewById(R.id.button_ok);
                (ok != null ? ok : dialog.findViewById(R.id.button_register)).performClick();
            } else if (!mWatch.isConnected()) {
                // The user presses the watch's connect button.
                mWatch.startAdvertising();
            }
        }
        assertTrue(mHost.top() instanceof SheMainActivity);
        mHost.run(2000);
    }

    /** Clicks a view of the shown screen and lets the app run. */
    protected void click(int aId) throws Exception {
        mHost.top().findViewById(aId).performClick();
        mHost.run(2000);
    }

    /** Pairs the watch and opens the home from the nickname screen, keeping the name. */
    protected void openHome() throws Exception {
        pairShb100();
        click(R.id.button_start);
        waitFor(() -> mHost.fragment() instanceof SheHomeFragment);
    }

    /** Lets the app and the watch (its own thread) run until the condition holds. */
    protected void waitFor(BooleanSupplier aCondition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!aCondition.getAsBoolean() && System.currentTimeMillis() < end) {
            mHost.run(200);
            Thread.sleep(20);
        }
        assertTrue(aCondition.getAsBoolean());
    }
}
