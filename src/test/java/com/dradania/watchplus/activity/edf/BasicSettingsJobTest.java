/*
 * Exercises the basic settings screen against a WatchStandIn watch. Values are read from the watch
 * when the screen opens, edited through its widgets and written back on Done; the test then reads
 * the Basic and BLE setting bytes the watch stored. The second test makes the watch refuse one of
 * the two writes and checks that the failure dialog appears even though the other write landed.
 */
package com.dradania.watchplus.activity.edf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import android.widget.Switch;
import android.widget.TimePicker;

import com.dradania.gshockplus.ble.common.BleConstants.GattUuid;
import com.dradania.watchplus.AppHost;
import com.dradania.watchplus.R;
import com.dradania.watchplus.stub.WatchStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The watch's basic settings and its daily time adjustment, read from and written to the watch. */
@RunWith(RobolectricTestRunner.class)
public class BasicSettingsJobTest {

    @Test
    public void settingsAndDailyTimeAdjustmentAreWrittenToTheWatch() throws Exception {
        WatchStandIn watch = WatchStandIn.install("EQB-500");
        AppHost host = EdfJobHost.connect(watch);
        host.top().findViewById(R.id.layout_watch_settings).performClick();
        // The screen reads the watch's settings when it opens, so the watch thread must run; hence
        // EdfJobHost.run rather than host.run.
        EdfJobHost.run(host, 3000);
        assertSame(EdfBasicSettingsActivity.class, host.top().getClass());
        // Read from the watch: operation sound on.
        Switch sound = (Switch) host.top().findViewById(R.id.switch_operation_sound);
        assertTrue(sound.isChecked());
        // Given the check above, this click turns the operation sound from on to off.
        sound.performClick();
        host.top().findViewById(R.id.checkedtext_auto_disconnect_time_5_minute).performClick();
        host.top().findViewById(R.id.button_done).performClick();
        EdfJobHost.run(host, 3000);
        // Masked with 0x02, so only that bit of the Basic record's first byte is checked and the
        // other bits may hold anything.
        assertEquals(0x02, watch.getFeature(GattUuid.CASIO_SETTING_FOR_BASIC)[0] & 0x02);
        // The 5-minute auto-disconnect choice lands as the plain value 5 in the second BLE byte.
        assertEquals(5, watch.getFeature(GattUuid.CASIO_SETTING_FOR_BLE)[1]);

        host.top().findViewById(R.id.button_daily_time_adjustment).performClick();
        host.run(2000);
        assertSame(EdfDailyTimeAdjustmentActivity.class, host.top().getClass());
        TimePicker picker = (TimePicker) host.top().findViewById(R.id.timepicker);
        // The picker opens on the hour the watch already holds, 7 here.
        assertEquals(7, (int) picker.getCurrentHour());
        picker.setCurrentHour(6);
        picker.setCurrentMinute(45);
        host.top().findViewById(R.id.button_done).performClick();
        EdfJobHost.run(host, 3000);
        byte[] ble = watch.getFeature(GattUuid.CASIO_SETTING_FOR_BLE);
        // Hour and minute go to the fourth and fifth BLE bytes, in the same record as the
        // disconnect time written earlier.
        assertEquals(6, ble[3]);
        assertEquals(45, ble[4]);
    }

    @Test
    public void aRefusedBasicWriteIsNotFollowedBySuccess() throws Exception {
        WatchStandIn watch = WatchStandIn.install("EQB-500");
        AppHost host = EdfJobHost.connect(watch);
        host.top().findViewById(R.id.layout_watch_settings).performClick();
        EdfJobHost.run(host, 3000);
        // Both parts edited; the watch refuses the Basic part and takes the BLE part.
        host.top().findViewById(R.id.switch_operation_sound).performClick();
        host.top().findViewById(R.id.checkedtext_auto_disconnect_time_5_minute).performClick();
        // Set before Done so that the refusal hits the write Done triggers; only the next Basic
        // write is refused.
        watch.refuseNextWrite(GattUuid.CASIO_SETTING_FOR_BASIC);
        host.top().findViewById(R.id.button_done).performClick();
        EdfJobHost.run(host, 3000);
        // The BLE part is still stored, so the refused Basic write did not stop the other write.
        assertEquals(5, watch.getFeature(GattUuid.CASIO_SETTING_FOR_BLE)[1]);
        // The latest dialog must carry the failure message, so the refused write ends in a failure
        // report rather than a success.
        assertEquals(host.top().getString(R.string.failed_to_setting),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }
}
