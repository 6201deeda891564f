package com.dradania.watchplus.activity.edf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

/** The timer of a watch that has one (ECB-500) is read, set on the timer screen and written. */
@RunWith(RobolectricTestRunner.class)
public class TimerJobTest {

    @Test
    public void timerIsSetAndWrittenToTheWatch() throws Exception {
        WatchStandIn watch = WatchStandIn.install("ECB-500");
        AppHost host = EdfJobHost.connect(watch);
        EdfJobHost.run(host, 3000);
        assertEquals("0:01", ((TextView) host.top().findViewById(R.id.text_timer)).getText().toString());
        host.top().findViewById(R.id.layout_timer).performClick();
        host.run(1000);
        assertTrue(host.top().getFragmentManager().findFragmentById(R.id.layout_fragment_front)
                instanceof EdfTimerFragment);
        // Clicking the timer text opens a TimePickerDialog, taken as the latest dialog.
        host.top().findViewById(R.id.text_timer).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Hour 0 and minute 25 are confirmed with the positive button, then done writes them.
        picker.updateTime(0, 25);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.top().findViewById(R.id.button_done).performClick();
        EdfJobHost.run(host, 3000);
        byte[] timer = watch.getFeature(GattUuid.CASIO_SETTING_FOR_TMR);
        // Byte 0 carries the picker's hour (0) and byte 1 its minute (25).
        assertEquals(0, timer[0]);
        assertEquals(25, timer[1]);
        assertEquals("0:25", ((TextView) host.top().findViewById(R.id.text_timer)).getText().toString());
    }
}
