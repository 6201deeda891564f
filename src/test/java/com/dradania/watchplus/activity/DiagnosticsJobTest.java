/*
 * Reaches the hidden diagnostics menu as a user does and exercises its logs, its Bluetooth API
 * scan mode and its China support screen. One registered watch with one connection history entry
 * fixes the list sizes the test expects. view() re-reads the shown fragment after running the
 * looper, so it finds views of whichever fragment the last click brought up.
 */
package com.dradania.watchplus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.le.ScanSettings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.dradania.gshockplus.application.WatchInfo;
import com.dradania.gshockplus.util.GshockplusPrefs;
import com.dradania.watchplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The diagnostics menu behind five taps on the logo of the About screen. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsJobTest extends AppTestBase {

    private View view(int aId) throws ClassNotFoundException {
        return shown().getView().findViewById(aId);
    }

    @Test
    public void logsBluetoothApiAndChinaSupport() throws Exception {
        // The stored "connected" entry is what the watch's connection log shows later.
        new WatchInfo(registerWatch("00:11:22:33:44:55", "CASIO EQB-501", "My watch"))
                .addConnectionHistory(mApp, "connected");
        launch();
        click(R.id.actionbar_right_button);
        click(R.id.layout_about);
        // Five clicks on the logo open the diagnostics; each click() first runs the looper for 2
        // s.
        for (int i = 0; i < 5; i++) {
            click(R.id.image_logo_casio);
        }
        click(R.id.button_logs);
        click(R.id.button_connection_logs);
        // Three fixed rows, then one per paired watch.
        ViewGroup list = (ViewGroup) view(R.id.layout_list);
        // Three fixed rows plus the one registered watch gives 4.
        assertEquals(4, list.getChildCount());
        // Clicking the watch row opens its log, which also has four rows; row 3 holds the stored
        // entry.
        list.getChildAt(3).performClick();
        list = (ViewGroup) view(R.id.layout_list);
        assertEquals(4, list.getChildCount());
        assertTrue(((TextView) list.getChildAt(3).findViewById(R.id.text_title)).getText().toString().endsWith(" connected"));
        // The two back presses pop the two screens that were opened. BackStackShadowActivity pops
        // the fragment back stack instead of finishing the activity.
        mHost.top().onBackPressed();
        mHost.top().onBackPressed();
        click(R.id.button_battery_logs);
        list = (ViewGroup) view(R.id.layout_list);
        assertEquals(4, list.getChildCount());
        assertTrue(((TextView) list.getChildAt(3).findViewById(R.id.text_title)).getText().toString().startsWith("My watch\n"));
        mHost.top().onBackPressed();
        mHost.top().onBackPressed();

        click(R.id.button_bluetooth_api);
        click(R.id.checkedtext_scan_low_power);
        // One click both stores the low-power scan mode in the prefs and checks the row.
        assertEquals(ScanSettings.SCAN_MODE_LOW_POWER, GshockplusPrefs.getScanMode(mApp));
        assertTrue(((CheckedTextView) view(R.id.checkedtext_scan_low_power)).isChecked());
        mHost.top().onBackPressed();

        // A test country code of CN hides the world map behind the screens.
        click(R.id.button_china_support);
        // Before the switch is used, the current country reads OTHER.
        assertEquals("OTHER", ((TextView) view(R.id.text_current_country)).getText().toString());
        click(R.id.switch_use_test_country_code);
        assertEquals("CN", ((TextView) view(R.id.text_current_country)).getText().toString());
        // The map is made INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, mHost.top().findViewById(R.id.background_worldmap).getVisibility());
    }
}
