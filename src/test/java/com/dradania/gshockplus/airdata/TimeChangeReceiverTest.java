/*
 * Runs a whole DST data check starting from a time change broadcast. The served folder gets the
 * bundled tables, newer version text and a rule table with one row fewer, and a DstDataServer
 * serves it. The broadcast should start ServerCheckService, which the test then creates and runs
 * through Robolectric, polling until the service stops itself. Afterwards the application's
 * DstVersion and DstRules must show the served data, and an alarm must be set for the next check.
 */
package com.dradania.gshockplus.airdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dradania.gshockplus.application.GshockplusApplicationBase;
import com.dradania.stubs.DstDataServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * A time change broadcast starts the DST data check, which fetches newer data from the
 * local server stand-in and loads its rules into the application's DstRules.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeChangeReceiverTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void timeChangeLoadsNewerRules() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An unnamed folder gets a unique directory inside the rule's temporary root.
        File served = mFolder.newFolder();
        for (AirDataConfig.DstFile file : AirDataConfig.DstFile.values()) {
            Files.copy(new File("src/main/assets/Texts", file.getFileName()).toPath(),
                    new File(served, file.getFileName()).toPath());
        }
        // The same version text as in FileUploaderTest, which is expected to count as newer than
        // the bundled set.
        Files.write(new File(served, "dst_version.txt").toPath(), "2,1,4\n2,1,1.01\n".getBytes(StandardCharsets.UTF_8));
        // The newer rules: the bundled ones but the last, under a header of their column sums.
        List<String> rows = Files.readAllLines(new File(served, "dst_rule.txt").toPath());
        // Drops the first line, the old header, and the last row: a file of a header and 50 rows
        // (51 lines) keeps indices 1 to 49, which is 49 rows.
        rows = rows.subList(1, rows.size() - 1);
        // One sum per column; every kept row needs at least twelve comma fields, or the inner loop
        // throws.
        int[] sums = new int[12];
        for (String row : rows) {
            String[] fields = row.split(",");
            for (int i = 0; i < sums.length; i++) {
                // Integer.decode rather than parseInt, so fields written in hex with a 0x prefix
                // also add up.
                sums[i] += Integer.decode(fields[i]);
            }
        }
        StringBuilder text = new StringBuilder();
        for (int sum : sums) {
            // Puts a comma before every sum but the first, which it detects by the builder still
            // being empty; for example, sums 3, 0 and 5 give "3,0,5".
            text.append(text.length() == 0 ? "" : ",").append(sum);
        }
        // The header line, then the kept rows joined by newlines, with a closing newline.
        text.append('\n').append(String.join("\n", rows)).append('\n');
        Files.write(new File(served, "dst_rule.txt").toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        DstDataServer server = new DstDataServer(served);
        AirDataConfig.setServerUrl(app, server.start(0));
        try {
            app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
            // Delivers the broadcast on the main looper so the receiver runs before the started
            // service gets looked up.
            shadowOf(Looper.getMainLooper()).idle();
            // Robolectric records startService calls instead of running them, so the service is
            // built by hand from the recorded intent.
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(ServerCheckService.class.getName(), started.getComponent().getClassName());
            ServiceController<ServerCheckService> controller =
                    Robolectric.buildService(ServerCheckService.class, started).create().startCommand(0, 1);
            // Up to 100 passes of 100 ms, about ten seconds in all; sleeping and idling in turn
            // lets work finished on other threads post back to the main looper.
            for (int i = 0; i < 100 && !shadowOf(controller.get()).isStoppedBySelf(); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // Stops the server even when the wait or an assertion throws.
            server.stop();
        }
        GshockplusApplicationBase base = (GshockplusApplicationBase) app;
        assertEquals(2, base.getDstVersion().getAppVersion());
        // The rule count equals the kept rows, so the new header line does not count as a rule.
        assertEquals(rows.size(), base.getDstRules().getSize());
        // The next check waits for the monthly slot.
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
    }
}
