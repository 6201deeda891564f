/*
 * Starts the app with one registered watch and follows the help screens from the settings to
 * clearing the app's pairing. It then confirms the dialog and checks both the database and the
 * screen. next() runs the looper and returns the top activity, so each click's new activity is
 * started before its buttons are looked up.
 */
package com.dradania.watchplus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradania.gshockplus.application.GshockplusApplicationBase;
import com.dradania.watchplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Help, from the settings to clearing the app's pairing. */
@RunWith(RobolectricTestRunner.class)
public class HelpJobTest extends AppTestBase {

    @Test
    public void clearingTheAppsPairingDeletesTheRegistration() throws Exception {
        registerWatch("00:11:22:33:44:55", "CASIO EQB-800", "My watch");
        launch();
        click(R.id.actionbar_right_button);
        click(R.id.layout_help);
        Activity top = next();
        assertTrue(top instanceof HelpTopActivity);
        top.findViewById(R.id.button_help_repairing).performClick();
        // Each button is looked up on the activity the previous click opened.
        next().findViewById(R.id.button_help_clear_pairing_new_models).performClick();
        next().findViewById(R.id.button_help_app_pairing).performClick();
        Activity clear = next();
        assertTrue(clear instanceof HelpClearAppPairingActivity);
        ViewGroup rows = clear.findViewById(R.id.layout_enable_clear_watch_list);
        // A row and its divider.
        assertEquals(2, rows.getChildCount());
        assertEquals("My watch", ((TextView) rows.getChildAt(0).findViewById(R.id.text_device_name)).getText());
        rows.getChildAt(0).findViewById(R.id.button_clear_pairing).performClick();
        // Idling lets the confirmation dialog appear before getLatestDialog reads it.
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling again lets the confirmed clearing finish before the checks.
        ShadowLooper.idleMainLooper();

        assertTrue(((GshockplusApplicationBase) mApp).getDBHelper().getPairedWatchInfoList().isEmpty());
        // With no pairing left, the list layout is GONE and the no-pairing layout is shown in its
        // place.
        assertEquals(View.GONE, clear.findViewById(R.id.layout_enable_clear_watch).getVisibility());
        assertEquals(View.VISIBLE, clear.findViewById(R.id.layout_no_peiring_info).getVisibility());
    }
}
