/*
 * Covers two log flows. With a WatchStandIn watch holding one lap log, a data transfer from the
 * data box's menu moves the log off the watch into the list; its detail shows the summed total,
 * and deleting from the detail empties the list. In EQB-800 demo mode, a target-time log's title
 * is edited, the open detail updates, and its all-data screen lists the laps.
 */
package com.dradania.watchplus.activity.edf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dradania.watchplus.AppHost;
import com.dradania.watchplus.R;
import com.dradania.watchplus.stub.WatchStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Lap logs from the watch into the log list, their detail and deletion; a demo target-time log edited. */
@RunWith(RobolectricTestRunner.class)
public class LogJobTest {

    /**
     * Reads a TextView's text by id under any view, including rows built from an adapter.
     */
    private static String text(View aView, int aId) {
        return ((TextView) aView.findViewById(aId)).getText().toString();
    }

    /**
     * Clicks row 0 by building its view from the adapter and passing it to performItemClick, then
     * lets the looper open the next activity; the list needs at least one row.
     */
    private static void openFirstRow(AppHost aHost, int aListId) throws Exception {
        ListView list = (ListView) aHost.top().findViewById(aListId);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        aHost.run(2000);
    }

    @Test
    public void lapLogIsTransferredShownAndDeleted() throws Exception {
        WatchStandIn watch = WatchStandIn.install("EQB-500");
        // 2026/04/12 14:05:32, two laps: 1:40.000 and 0:40.000.
        watch.storeLapLog(new byte[]{26, 4, 12, 14, 5, 32, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0,
                (byte) 0xA0, (byte) 0x86, 1, 0, 0x40, (byte) 0x9C, 0, 0});
        // The log is stored before connecting, so the watch holds it when the transfer runs.
        AppHost host = EdfJobHost.connect(watch);
        host.top().findViewById(R.id.layout_data_box).performClick();
        host.run(1000);
        shadowOf(host.top()).clickMenuItem(0); // Data transfer
        EdfJobHost.run(host, 3000);
        // The watch's lap store is empty after the transfer, so the log was moved, not copied.
        assertTrue(watch.getLapLogs().isEmpty());
        ListView list = (ListView) host.top().findViewById(R.id.list_logs);
        // Exactly one row, matching the one log stored.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("2026/04/12 14:05:32", text(list.getAdapter().getView(0, null, list), R.id.text_time));

        openFirstRow(host, R.id.list_logs);
        assertSame(EdfLogDetailActivity.class, host.top().getClass());
        // The total is the sum of the two laps: 1:40.000 plus 0:40.000 gives 2:20.000.
        assertEquals("2:20.000", text(host.top().getWindow().getDecorView(), R.id.text_totaltime));
        // Deleting asks for confirmation first, which the positive click after the short run
        // answers.
        shadowOf(host.top()).clickMenuItem(3); // Delete
        host.run(500);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(2000);
        // Once deletion is confirmed, the detail closes and the list shows no rows.
        assertSame(EdfLogListActivity.class, host.top().getClass());
        assertEquals(0, ((ListView) host.top().findViewById(R.id.list_logs)).getAdapter().getCount());
    }

    @Test
    public void demoTargetTimeLogIsEditedAndShowsAllData() throws Exception {
        // The demo data supplies the target-time log, so no WatchStandIn is used.
        AppHost host = EdfJobHost.demo(R.id.layout_demo_eqb_800);
        host.top().findViewById(R.id.layout_data_box).performClick();
        host.run(2000);
        openFirstRow(host, R.id.list_logs);
        assertSame(EdfLogDetailForTargetTimeActivity.class, host.top().getClass());
        // This decor view is kept and read again after the edit, so the same detail activity must
        // update its title and lap text rather than be replaced.
        View detail = host.top().getWindow().getDecorView();
        assertEquals("Tokyo GP", text(detail, R.id.text_actionbar_title));
        assertEquals("1:40.000", text(detail, R.id.text_display_time));
        assertTrue(detail.findViewById(R.id.laptime_graph).isShown());
        shadowOf(host.top()).clickMenuItem(Menu.FIRST); // Edit
        host.run(2000);
        assertSame(EdfLogEditForTargetTimeActivity.class, host.top().getClass());
        ListView rows = (ListView) host.top().findViewById(R.id.list_data);
        ((EditText) rows.getAdapter().getView(0, null, rows).findViewById(R.id.edittext_title)).setText("Suzuka GP");
        // Done saves the edited title of row 0 and returns to the detail.
        host.top().findViewById(R.id.layout_done).performClick();
        host.run(2000);
        assertEquals("Suzuka GP", text(detail, R.id.text_actionbar_title));
        assertEquals("12", text(detail, R.id.text_lap));
        detail.findViewById(R.id.button_all_data).performClick();
        host.run(2000);
        assertSame(EdfLogAllDataForTargetTimeActivity.class, host.top().getClass());
        ListView laps = (ListView) host.top().findViewById(R.id.list_data);
        // The first row of the all-data list shows the first lap's time from the demo log.
        assertEquals("1:44.872", text(laps.getAdapter().getView(0, null, laps), R.id.text_lap));
    }
}
