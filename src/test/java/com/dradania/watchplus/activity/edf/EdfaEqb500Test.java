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
public class EdfaEqb500Test {
    static void pick(AppHost host, int h, int m) throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("DIALOG " + d);
        ((TimePickerDialog) d).updateTime(h, m);
        ((TimePickerDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(1000);
    }
    @Test
    public void run() throws Exception {
        AppHost host = EdfaScratchTest.pair("EQB-500", R.id.list_item_eqb_500);
        EdfJobHost.run(host, 4000);
        System.out.println("HOME wt=" + ((android.widget.TextView) host.top().findViewById(R.id.text_worldtime)).getText() + " alarm=" + ((android.widget.TextView) host.top().findViewById(R.id.text_alarm)).getText());
        System.out.println("BASIC before " + java.util.Arrays.toString(EdfaScratchTest.sWatch.getFeature(GattUuid.CASIO_SETTING_FOR_BASIC)));
        EdfaScratchTest.tryClick(host, R.id.layout_worldtime);
        host.top().onWindowFocusChanged(true);
        android.view.Menu menu = org.robolectric.Shadows.shadowOf(host.top()).getOptionsMenu();
        System.out.println("WTMENU " + menu);
        android.widget.SearchView sv = (android.widget.SearchView) menu.findItem(R.id.search_view).getActionView();
        sv.setIconified(false);
        host.run(1000);
        sv.setQuery("paris", false);
        host.run(1000);
        android.widget.ListView lv = (android.widget.ListView) host.top().findViewById(R.id.list_city);
        System.out.println("LIST " + lv.getCount() + " " + (lv.getCount() > 0 ? lv.getAdapter().getItem(0) : null));
        for (int k = 0; k < lv.getCount(); k++) if (lv.getAdapter().getItem(k) instanceof com.dradania.gshockplus.application.CityInfo) { lv.performItemClick(lv.getAdapter().getView(k, null, lv), k, k); break; }
        host.run(2000);
        EdfaScratchTest.tryClick(host, R.id.button_done);
        EdfJobHost.run(host, 4000);
        EdfaScratchTest.dump(host);
        System.out.println("BASIC after " + java.util.Arrays.toString(EdfaScratchTest.sWatch.getFeature(GattUuid.CASIO_SETTING_FOR_BASIC)));
        System.out.println("HOME wt=" + ((android.widget.TextView) host.top().findViewById(R.id.text_worldtime)).getText());
        EdfaScratchTest.tryClick(host, R.id.layout_stopwatch);
        host.top().getFragmentManager().findFragmentById(R.id.layout_fragment_front).onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(2));
        host.run(3000);
        lv = (android.widget.ListView) host.top().findViewById(R.id.list_circuit);
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        host.run(3000);
        EdfaScratchTest.dump(host);
        System.out.println("DIST " + ((android.widget.TextView) host.top().findViewById(R.id.edittext_distance)).getText());
        EdfaScratchTest.tryClick(host, R.id.button_done);
        EdfJobHost.run(host, 3000);
        System.out.println("STW after " + java.util.Arrays.toString(EdfaScratchTest.sWatch.getFeature(GattUuid.CASIO_SETTING_FOR_STW)) + " home=" + ((android.widget.TextView) host.top().findViewById(R.id.text_stopwatch)).getText());
    }
}
