package com.dradania.watchplus.activity.edf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import com.dradania.gshockplus.ble.common.BleConstants.GattUuid;
import com.dradania.watchplus.AppHost;
import com.dradania.watchplus.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EdfaEcbTest {
    static void pick(AppHost host, int h, int m) throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("DIALOG " + d);
        ((TimePickerDialog) d).updateTime(h, m);
        ((TimePickerDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(1000);
    }
    @Test
    public void run() throws Exception {
        AppHost host = EdfaScratchTest.pair("ECB-500", R.id.list_item_ecb_500);
        System.out.println("TMR before " + java.util.Arrays.toString(EdfaScratchTest.sWatch.getFeature(GattUuid.CASIO_SETTING_FOR_TMR)));
        EdfaScratchTest.tryClick(host, R.id.layout_timer);
        EdfaScratchTest.tryClick(host, R.id.text_timer);
        pick(host, 0, 25);
        EdfaScratchTest.tryClick(host, R.id.button_done);
        host.run(3000);
        System.out.println("TMR after " + java.util.Arrays.toString(EdfaScratchTest.sWatch.getFeature(GattUuid.CASIO_SETTING_FOR_TMR)));
        System.out.println("TOPTEXT " + ((android.widget.TextView) host.top().findViewById(R.id.text_timer)).getText());
        EdfaScratchTest.tryClick(host, R.id.layout_alarm);
        EdfaScratchTest.tryClick(host, R.id.layout_alarm2);
        EdfaScratchTest.back(host);
        EdfaScratchTest.back(host);
    }
}
