/*
 * Reaches the settings and About screens from the launched app's action bar, as a user does. It
 * checks three things: forgetting a watch through the re-pairing help, opening a registered watch
 * of an unknown model, and updating the DST data. The update is checked against a local
 * DstDataServer that serves files from a temporary folder. watchList() and shown() run the looper
 * before reading, so each read sees the fragment that the last action brought up.
 */
package com.dradania.watchplus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradania.gshockplus.airdata.AirDataConfig;
import com.dradania.gshockplus.application.GshockplusApplicationBase;
import com.dradania.stubs.DstDataServer;
import com.dradania.watchplus.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Settings and info, reached from the app's start as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest extends AppTestBase {

    /**
     * JUnit creates a fresh temporary folder for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private ViewGroup watchList() throws ClassNotFoundException {
        return shown().getView().findViewById(R.id.layout_watch_list);
    }

    @Test
    public void forgettingAWatchRemovesItFromTheDbAndTheList() throws Exception {
        registerWatch("00:11:22:33:44:55", "CASIO EQB-500", "My watch");
        launch();
        click(R.id.actionbar_right_button);
        // The watch, then the row that adds a new watch.
        assertEquals(2, watchList().getChildCount());
        assertEquals("My watch", ((TextView) watchList().getChildAt(0).findViewById(R.id.text_watch_name)).getText());
        watchList().getChildAt(0).performClick();
        click(R.id.button_delete);
        // A watch that bonds is forgotten through the re-pairing help, on the app's part.
        Activity help = next();
        help.findViewById(R.id.button_help_app_pairing).performClick();
        Activity clear = next();
        ViewGroup rows = clear.findViewById(R.id.layout_enable_clear_watch_list);
        rows.getChildAt(0).findViewById(R.id.button_clear_pairing).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The same row container is now empty, so the screen removed the row in place.
        assertEquals(0, rows.getChildCount());
        assertTrue(((GshockplusApplicationBase) mApp).getDBHelper().getPairedWatchInfoList().isEmpty());

        // Finishing both help activities by hand returns to the settings; the next shown() runs
        // the looper so they can resume.
        clear.finish();
        help.finish();
        // Back on the settings, which list only the add-watch row.
        assertTrue(shown() instanceof CmnSettingsFragment);
        // Only the add-watch row is left, so there is 1 child.
        assertEquals(1, watchList().getChildCount());
    }

    @Test
    public void aRegisteredWatchOfAnUnknownModelOpensWithItsName() throws Exception {
        // A model name the app does not know still opens the connected-watch screen with the
        // stored name.
        registerWatch("00:11:22:33:44:66", "CASIO XYZ-999", "Odd watch");
        launch();
        click(R.id.actionbar_right_button);
        watchList().getChildAt(0).performClick();
        assertTrue(shown() instanceof CmnSettingsConnectedWatchFragment);
        assertEquals("Odd watch",
                ((TextView) shown().getView().findViewById(R.id.edittext_watch_name)).getText().toString());
    }

    @Test
    public void aboutChecksTheDstDataServerForNewerData() throws Exception {
        File served = mFolder.newFolder("served");
        // Every DstFile the config lists is copied from the bundled assets, so the server holds a
        // complete set.
        for (AirDataConfig.DstFile file : AirDataConfig.DstFile.values()) {
            Files.copy(new File("src/main/assets/Texts", file.getFileName()).toPath(),
                    new File(served, file.getFileName()).toPath());
        }
        // The version file is replaced so the server's data is newer: the screen moves from "1.00"
        // to "1.01" after the check.
        Files.write(new File(served, AirDataConfig.DstFile.VERSION.getFileName()).toPath(),
                "9,1,4\n9,1,1.01\n".getBytes(StandardCharsets.US_ASCII));
        DstDataServer server = new DstDataServer(served);
        // The URL returned by start is stored as the app's server URL before launching.
        AirDataConfig.setServerUrl(mApp, server.start(0));
        try {
            launch();
            click(R.id.actionbar_right_button);
            click(R.id.layout_about);
            TextView version = shown().getView().findViewById(R.id.text_summer_time_version);
            // Before the check, the screen shows the bundled version.
            assertEquals("1.00", version.getText().toString());
            click(R.id.image_summer_time_reload);
            // The check runs on a worker thread; its answer comes in a dialog after the progress one.
            TextView message = null;
            // This polls up to 100 times at 50 ms, about 5 s in all. The sleep lets the worker
            // thread run and the idle delivers its result. Polling continues while the latest
            // dialog has no text_message view.
            for (int i = 0; i < 100 && message == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
                message = ShadowDialog.getLatestDialog().findViewById(R.id.text_message);
            }
            assertEquals(mApp.getString(R.string.sheet5_197), message.getText().toString());
            assertEquals("1.01", version.getText().toString());
        } finally {
            // The server is stopped in finally, so it stops even when an assertion fails.
            server.stop();
        }
    }
}
