package com.dradania.watchplus.activity.edf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dradania.gshockplus.ble.common.BleConstants.GattUuid;
import com.dradania.watchplus.AppHost;
import com.dradania.watchplus.R;
import com.dradania.watchplus.stub.WatchStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** From the watch settings, the home city's summer time is turned off and written to the watch. */
@RunWith(RobolectricTestRunner.class)
public class SummerTimeJobTest {

    @Test
    public void summerTimeOffIsWrittenToTheWatch() throws Exception {
        WatchStandIn watch = WatchStandIn.install("EQB-800");
        AppHost host = EdfJobHost.connect(watch);
        host.top().findViewById(R.id.layout_watch_settings).performClick();
        EdfJobHost.run(host, 3000);
        host.top().findViewById(R.id.layout_summertime_setting).performClick();
        EdfJobHost.run(host, 2000);
        assertSame(EdfSummerTimeSettingsActivity.class, host.top().getClass());
        // The home city's DST rule is shown, and the watch has it follow the rules (auto).
        assertTrue(((TextView) host.top().findViewById(R.id.text_dst_setting_details)).getText().length() > 0);
        // Byte 2 of the DST watch state feature holds the home city's setting.
        assertEquals(1, watch.getFeature(GattUuid.CASIO_DST_WATCH_STATE)[2]);
        host.top().findViewById(R.id.button_dst_off).performClick();
        host.top().findViewById(R.id.button_done).performClick();
        EdfJobHost.run(host, 3000);
        assertEquals(0, watch.getFeature(GattUuid.CASIO_DST_WATCH_STATE)[2]);
        // A dialog is showing after the write, and the back press closes the screen.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        host.top().onBackPressed();
        EdfJobHost.run(host, 2000);
        assertSame(EdfBasicSettingsActivity.class, host.top().getClass());
        // The basic settings list shows the swap_time_off text for summer time.
        assertEquals(host.top().getString(R.string.swap_time_off),
                ((TextView) host.top().findViewById(R.id.text_summertime_setting_current)).getText().toString());
    }
}
