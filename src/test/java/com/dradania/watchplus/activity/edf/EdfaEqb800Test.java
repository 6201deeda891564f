package com.dradania.watchplus.activity.edf;

import com.dradania.watchplus.AppHost;
import com.dradania.watchplus.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EdfaEqb800Test {
    @Test
    public void run() throws Exception {
        AppHost host = EdfaScratchTest.pair("EQB-800", R.id.list_item_eqb_800);
        EdfaScratchTest.tryClick(host, R.id.layout_watch_settings);
        EdfaScratchTest.tryClick(host, R.id.layout_summertime_setting);
        System.out.println("DSTWS before " + java.util.Arrays.toString(EdfaScratchTest.sWatch.getFeature(com.dradania.gshockplus.ble.common.BleConstants.GattUuid.CASIO_DST_WATCH_STATE)));
        EdfaScratchTest.tryClick(host, R.id.button_dst_off);
        EdfaScratchTest.tryClick(host, R.id.button_done);
        EdfJobHost.run(host, 4000);
        EdfaScratchTest.dump(host);
        System.out.println("DSTWS after " + java.util.Arrays.toString(EdfaScratchTest.sWatch.getFeature(com.dradania.gshockplus.ble.common.BleConstants.GattUuid.CASIO_DST_WATCH_STATE)));
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("DLG " + d + " " + (d != null && d.isShowing()));
    }
}
