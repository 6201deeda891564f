package com.dradania.watchplus.activity.edf;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.FrameLayout;

import com.dradania.gshockplus.util.GshockplusUtil.DeviceType;
import com.dradania.watchplus.R;
import com.dradania.watchplus.watchface.WatchfaceController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EdfaDiagTest {
    void walk(View v, String lay) {
        if (v instanceof ViewGroup) { for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) walk(((ViewGroup) v).getChildAt(i), lay); }
        else if (v instanceof ImageView && ((ImageView) v).getDrawable() == null) System.out.println("NULLDRAW " + lay + " " + v.getResources().getResourceEntryName(v.getId()));
    }
    @Test
    public void run() {
        int[] lays = {R.layout.edf_fragment_watchface_ecb500, R.layout.edf_fragment_watchface_eqb510, R.layout.edf_fragment_watchface_eqb501, R.layout.edf_fragment_watchface_eqb800, R.layout.edf_fragment_watchface_eqb900, R.layout.edf_fragment_watchface,
            R.layout.edf_watchface_wipe, R.layout.edf_watchface_wipe, R.layout.edf_watchface_wipe_eqb510, R.layout.edf_watchface_wipe_ecb500};
        DeviceType[] types = {DeviceType.CASIO_ECB_500, DeviceType.CASIO_EQB_510, DeviceType.CASIO_EQB_501, DeviceType.CASIO_EQB_800, DeviceType.CASIO_EQB_900, DeviceType.CASIO_EQB_500,
            DeviceType.CASIO_EQB_500, DeviceType.CASIO_EQB_501, DeviceType.CASIO_EQB_510, DeviceType.CASIO_ECB_500};
        for (int i = 0; i < lays.length; i++) {
            try {
                View v = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(lays[i], new FrameLayout(RuntimeEnvironment.getApplication()), false);
                WatchfaceController c = new com.dradania.watchplus.watchface.WatchfaceWorldTimeController(v, new Handler(), types[i]); c.start(); org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
                walk(v.findViewById(R.id.layout_watch_base), types[i] + "/" + i);
                if (i < 6) {
                    WatchfaceController[] cs = {new com.dradania.watchplus.watchface.WatchfaceStopwatchController(v, new Handler(), types[i]),
                        new com.dradania.watchplus.watchface.WatchfaceTimerController(v, new Handler(), types[i]),
                        new com.dradania.watchplus.watchface.WatchfaceAlarmController(v, new Handler(), types[i])};
                    for (int k = 0; k < 3; k++) {
                        c.stop(); c = cs[k]; c.start(); org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
                        walk(v.findViewById(R.id.layout_watch_base), types[i] + "/" + i + "/mode" + k);
                    }
                }
            } catch (Throwable t) { System.out.println("NULLDRAW ERR " + i + " " + t); }
        }
    }
}
