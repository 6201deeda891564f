/*
 * Checks the stopwatch settings of two watch models and what each writes to the watch's stopwatch
 * setting feature. The first model opens a fragment with a circuit menu: a circuit's distance
 * fills the distance field and is written on done. The second model opens a target time fragment:
 * a fastest-lap target is written, while a target under 15 seconds, set through the unsaved-change
 * dialog on back, leaves the feature unchanged and shows an error message. Each test connects
 * through EdfJobHost and lets it run before touching the home.
 */
package com.dradania.watchplus.activity.edf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import com.dradania.gshockplus.ble.client.RemoteCasioWatchFeaturesService;
import com.dradania.gshockplus.ble.common.BleConstants.GattUuid;
import com.dradania.watchplus.AppHost;
import com.dradania.watchplus.R;
import com.dradania.watchplus.stub.WatchStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The stopwatch's lap distance is taken from a circuit of the circuit list and written to
 * the watch.
 */
@RunWith(RobolectricTestRunner.class)
public class StopwatchJobTest {

    @Test
    public void circuitDistanceIsWrittenToTheWatch() throws Exception {
        WatchStandIn watch = WatchStandIn.install("EQB-500");
        AppHost host = EdfJobHost.connect(watch);
        EdfJobHost.run(host, 4000);
        host.top().findViewById(R.id.layout_stopwatch).performClick();
        host.run(1000);
        // This model's stopwatch page is the distance fragment; the model in the next two tests
        // gets the target time fragment instead.
        assertTrue(host.top().getFragmentManager().findFragmentById(R.id.layout_fragment_front)
                instanceof EdfStopwatchFragment);
        Menu menu = shadowOf(host.top()).getOptionsMenu();
        // The action bar's circuit item.
        assertEquals(host.top().getString(R.string.circuit), menu.getItem(0).getTitle().toString());
        // Opens the circuit list through the options menu's first item.
        shadowOf(host.top()).clickMenuItem(menu.getItem(0).getItemId());
        host.run(1000);
        assertSame(EdfCircuitListActivity.class, host.top().getClass());
        ListView list = (ListView) host.top().findViewById(R.id.list_circuit);
        // The expected text is read from circuit row 1 in kilometres before the row is clicked, so
        // the field can be compared with it.
        String distance = ((CircuitLoader.CircuitInfo) list.getAdapter().getItem(1))
                .getDisplayDistance(CircuitLoader.Unit.KILOMETER);
        // Clicking row 1, with id 1, picks that circuit and returns to the stopwatch page with its
        // distance filled in.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        host.run(1000);
        assertEquals(distance, ((TextView) host.top().findViewById(R.id.edittext_distance)).getText().toString());
        host.top().findViewById(R.id.button_done).performClick();
        EdfJobHost.run(host, 3000);
        // The watch holds the distance in thousandths of a kilometre: a shown "5.2" is stored as
        // round(5.2 × 1000) = 5200.
        assertEquals(Math.round(Float.parseFloat(distance) * 1000), RemoteCasioWatchFeaturesService.getSTWDistance(
                watch.getFeature(GattUuid.CASIO_SETTING_FOR_STW)));
        // After done, the home's stopwatch label shows the distance with a " km" suffix.
        assertEquals(distance + " km", ((TextView) host.top().findViewById(R.id.text_stopwatch)).getText().toString());
    }

    @Test
    public void fastestLapTargetIsWrittenToTheWatch() throws Exception {
        WatchStandIn watch = WatchStandIn.install("EQB-800");
        AppHost host = EdfJobHost.connect(watch);
        EdfJobHost.run(host, 3000);
        host.top().findViewById(R.id.layout_stopwatch).performClick();
        host.run(1000);
        assertTrue(host.top().getFragmentManager().findFragmentById(R.id.layout_fragment_front)
                instanceof EdfStopwatchForTargetTimeFragment);
        // The fastest-lap choice and done are clicked without running the host in between.
        host.top().findViewById(R.id.button_fastest_lap).performClick();
        host.top().findViewById(R.id.button_done).performClick();
        EdfJobHost.run(host, 3000);
        // The setting's fastest-time flag is set, and the page has returned to the home fragment.
        assertTrue(RemoteCasioWatchFeaturesService.isSTWAdaptFastestTime(
                watch.getFeature(GattUuid.CASIO_SETTING_FOR_STW)));
        assertTrue(host.top().getFragmentManager().findFragmentById(R.id.layout_fragment_front)
                instanceof EdfTopFragment);
    }

    @Test
    public void targetTimeUnder15SecondsIsNotWrittenWhenSetOnBack() throws Exception {
        WatchStandIn watch = WatchStandIn.install("EQB-800");
        AppHost host = EdfJobHost.connect(watch);
        EdfJobHost.run(host, 3000);
        host.top().findViewById(R.id.layout_stopwatch).performClick();
        host.run(1000);
        // Captured before any edit, so an equal value afterwards proves that nothing was written.
        byte[] before = watch.getFeature(GattUuid.CASIO_SETTING_FOR_STW);
        host.top().findViewById(R.id.button_target_time).performClick();
        ((TextView) host.top().findViewById(R.id.edittext_hour)).setText("00");
        ((TextView) host.top().findViewById(R.id.edittext_minute)).setText("00");
        ((TextView) host.top().findViewById(R.id.edittext_second)).setText("10");
        ((TextView) host.top().findViewById(R.id.edittext_millis)).setText("000");
        // Back with the change unsaved, then set in the dialog: 10 s is under the 15 s minimum.
        host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back is sent as a down and up key pair through dispatchKeyEvent, so the activity's key
        // handling sees the press with the edit still unsaved.
        host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        host.run(500);
        // The set button of the unsaved-change dialog tries to write the 10-second target.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_set).performClick();
        EdfJobHost.run(host, 3000);
        assertArrayEquals(before, watch.getFeature(GattUuid.CASIO_SETTING_FOR_STW));
        // The latest dialog is now the error, whose message is the eqb800_55 string.
        assertEquals(host.top().getString(R.string.eqb800_55),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }
}
