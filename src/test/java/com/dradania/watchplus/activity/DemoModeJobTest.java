/*
 * Walks demo mode end to end through AppHost: it agrees to the privacy notice, starts the
 * launcher, and opens the demo mode list from the action bar's right button. For each of four
 * model families it then opens the home screen and leaves it again. openDemo clicks a row and
 * checks the exact class of the new top activity. leaveDemo presses the finish-demo button and
 * checks that the very same main activity instance is back on top, not a new one.
 */
package com.dradania.watchplus.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;

import com.dradania.watchplus.AppHost;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.edf.EdfEQB600HomeActivity;
import com.dradania.watchplus.activity.edf.EdfEQB700HomeActivity;
import com.dradania.watchplus.activity.edf.EdfTopActivity;
import com.dradania.watchplus.activity.edf.EdfTopFragment;
import com.dradania.watchplus.activity.edf.EdfWatchfaceFragment;
import com.dradania.watchplus.activity.she.SheHomeFragment;
import com.dradania.watchplus.activity.she.SheMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Demo mode opens each model family's home with no watch, and leaving it returns. */
@RunWith(RobolectricTestRunner.class)
public class DemoModeJobTest {

    @Test
    public void demoModeOpensEachHomeAndReturns() throws Exception {
        // Bluetooth is on, but no watch is registered, so the homes open without a connection.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AppHost.agreeToPrivacyNotice();
        AppHost host = AppHost.start();
        // This first run is longer than the later ones, so the start-up screens have settled
        // before the first click.
        host.run(8000);
        host.fragment().getView().findViewById(R.id.actionbar_right_button).performClick();
        host.run(1000);
        host.top().findViewById(R.id.layout_demo_mode).performClick();
        host.run(1000);
        // This instance is kept so each return can be compared by identity with assertSame.
        Activity main = host.top();
        assertTrue(host.fragment() instanceof CmnDemoModeFragment);

        openDemo(host, R.id.layout_demo_eqb_500, EdfTopActivity.class);
        // The EQB-500 home shows two fragments, one in the back container and one in the front
        // container.
        assertTrue(host.top().getFragmentManager().findFragmentById(R.id.layout_fragment_back) instanceof EdfWatchfaceFragment);
        assertTrue(host.top().getFragmentManager().findFragmentById(R.id.layout_fragment_front) instanceof EdfTopFragment);
        leaveDemo(host, main);

        openDemo(host, R.id.layout_demo_eqb_600, EdfEQB600HomeActivity.class);
        assertTrue(host.top().findViewById(R.id.layout_watchface).isShown());
        assertNotNull(host.top().findViewById(R.id.drawer_layout));
        leaveDemo(host, main);

        openDemo(host, R.id.layout_demo_eqb_700, EdfEQB700HomeActivity.class);
        assertTrue(host.top().findViewById(R.id.layout_watchface).isShown());
        leaveDemo(host, main);

        openDemo(host, R.id.layout_demo_sheen, SheMainActivity.class);
        assertTrue(host.fragment() instanceof SheHomeFragment);
        // The Sheen home is left with a back press instead of the finish-demo button.
        host.top().onBackPressed();
        host.run(2000);
        assertSame(main, host.top());
    }

    private static void openDemo(AppHost aHost, int aRowId, Class<? extends Activity> aHome) throws Exception {
        aHost.top().findViewById(aRowId).performClick();
        aHost.run(3000);
        // The classes are compared with assertSame, so a subclass of the expected home fails the
        // check.
        assertSame(aHome, aHost.top().getClass());
    }

    private static void leaveDemo(AppHost aHost, Activity aMain) throws Exception {
        aHost.top().findViewById(R.id.button_finish_demo_mode).performClick();
        aHost.run(2000);
        assertSame(aMain, aHost.top());
    }
}
