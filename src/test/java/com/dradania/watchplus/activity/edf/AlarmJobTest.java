/*
 * Drives the app under Robolectric against a WatchStandIn watch: it connects, reads the home's
 * alarm row, sets the alarm in the alarm fragment through a time picker, and then checks both the
 * bytes the watch stored and the home's row. EdfJobHost.run is used wherever the watch's own
 * thread must make progress; host.run only turns the main looper.
 */
package com.dradania.watchplus.activity.edf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.dradania.gshockplus.ble.common.BleConstants.GattUuid;
import com.dradania.watchplus.AppHost;
import com.dradania.watchplus.R;
import com.dradania.watchplus.stub.WatchStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The watch's alarm, read on the home, is set on the alarm screen and written to the watch. */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobTest {

    @Test
    public void alarmIsSetAndWrittenToTheWatch() throws Exception {
        WatchStandIn watch = WatchStandIn.install("EQB-500");
        AppHost host = EdfJobHost.connect(watch);
        // Four seconds of looper and real time let the home finish reading the alarm from the
        // watch, so the row shows the off string before anything is changed.
        EdfJobHost.run(host, 4000);
        assertEquals(host.top().getString(R.string.off),
                ((TextView) host.top().findViewById(R.id.text_alarm)).getText().toString());
        host.top().findViewById(R.id.layout_alarm).performClick();
        host.run(1000);
        assertTrue(front(host) instanceof EdfAlarmFragment);
        host.top().findViewById(R.id.text_alarm).performClick();
        // The picker is taken as the latest dialog Robolectric saw, so this must come right after
        // the tap on the alarm text.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(6, 45);
        // The positive button is what hands 6:45 to the fragment; updateTime only changes the
        // dialog's own fields.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.top().findViewById(R.id.button_done).performClick();
        // Done writes to the watch, which needs the real time EdfJobHost.run gives the watch's
        // thread.
        EdfJobHost.run(host, 3000);
        // Alarm 1 on (daily) at 6:45.
        byte[] alarms = watch.getFeature(GattUuid.CASIO_SETTING_FOR_ALM);
        assertEquals(0x40, alarms[0]);
        assertEquals(6, alarms[1]);
        assertEquals(45, alarms[2]);
        // After the write, the front container holds the top fragment again, and the home's alarm
        // text ends with the new time.
        assertTrue(front(host) instanceof EdfTopFragment);
        assertTrue(((TextView) host.top().findViewById(R.id.text_alarm)).getText().toString().endsWith("6:45"));
    }

    /**
     * Returns whichever fragment fills the top activity's front container; the test uses it to
     * tell the alarm screen from the home.
     */
    private static Fragment front(AppHost aHost) {
        return aHost.top().getFragmentManager().findFragmentById(R.id.layout_fragment_front);
    }
}
