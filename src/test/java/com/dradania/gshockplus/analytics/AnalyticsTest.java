/*
 * Runs the app with the privacy questions answered and Google Analytics allowed, and launches
 * MainActivity through the package's launch intent. It then searches the log tag of the analytics
 * library for a screen view hit naming the splash screen. Next it stores a paired watch through
 * the application's DB helper and reads it back through the app's own content provider URI,
 * checking the address and name columns.
 */
package com.dradania.gshockplus.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.dradania.gshockplus.application.GshockplusApplicationBase;
import com.dradania.gshockplus.application.PrivacySettings;
import com.dradania.gshockplus.application.WatchInfo;
import com.dradania.gshockplus.util.GshockplusPrefs;
import com.dradania.watchplus.ServiceHost;
import com.dradania.watchplus.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * With the user's consent the app's screens reach the Google Analytics stand-in, and a
 * sister app reads the registered watch through the content provider.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void screensAreTrackedAndSisterAppsReadPairedWatch() {
        Application app = RuntimeEnvironment.getApplication();
        PrivacySettings.getSettings(app);
        GshockplusPrefs.setPrivacySettingAnswered(app, true);
        GshockplusPrefs.setEnablePrivacySettingMandatory(app, true);
        GshockplusPrefs.setEnablePrivacySettingOptionGoogleAnalytics(app, true);
        ServiceHost.startGattClientService();
        Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // Advances the main looper's clock by two seconds so tasks posted with delays up to then
        // run before the log is read.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        boolean splashTracked = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
            // A hit counts only when one log message carries both the screenview type and the
            // Splash screen name; the OR keeps any earlier match.
            splashTracked |= item.msg.contains("&t=screenview") && item.msg.contains("&cd=Splash");
        }
        assertTrue(splashTracked);

        WatchInfo watch = new WatchInfo(app.getSystemService(BluetoothManager.class).getAdapter()
                .getRemoteDevice("00:11:22:33:44:55"));
        watch.setDeviceName("CASIO EQB-500");
        watch.setPaired(true);
        ((GshockplusApplicationBase) app).getDBHelper().insertOrUpdatePairedWatchInfo(watch);
        // The authority is the package name plus ".provider" and the path is paired_watch;
        // try-with-resources closes the cursor even when an assertion fails.
        try (Cursor cursor = app.getContentResolver().query(
                Uri.parse("content://" + app.getPackageName() + ".provider/paired_watch"), null, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("00:11:22:33:44:55", cursor.getString(cursor.getColumnIndexOrThrow("address")));
            assertEquals("CASIO EQB-500", cursor.getString(cursor.getColumnIndexOrThrow("device_name")));
        }
    }
}
