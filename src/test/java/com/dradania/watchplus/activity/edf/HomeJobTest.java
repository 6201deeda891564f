package com.dradania.watchplus.activity.edf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.dradania.watchplus.AppHost;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.edf.EdfWatchfaceFragment.WatchfaceMode;
import com.dradania.watchplus.stub.WatchStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDateTime;

/**
 * J7: the home shows the connected watch (its world city, signal strength, watch face) and opens
 * the feature chosen in its menu.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {

    @Test
    public void homeShowsTheWatchAndOpensTheChosenFeature() throws Exception {
        WatchStandIn watch = WatchStandIn.install("EQB-500");
        AppHost host = EdfJobHost.connect(watch);
        EdfJobHost.run(host, 6000);
        EdfTopActivity home = (EdfTopActivity) host.top();
        // Signal strength: the stand-in's -85 dBm lights four of the five bars.
        View rssi = home.findViewById(R.id.radio_field_strength);
        int bars = 0;
        for (int id : new int[]{R.id.image_strength1, R.id.image_strength2, R.id.image_strength3,
                R.id.image_strength4, R.id.image_strength5}) {
            bars += rssi.findViewById(id).isEnabled() ? 1 : 0;
        }
        Object svc = com.dradania.watchplus.ServiceHost.startGattClientService();
        for (String f : new String[]{"mRssiCount", "mRssiHistory", "mRemoteRssiChangedListeners", "mConnectionState"}) {
            java.lang.reflect.Field fld = svc.getClass().getDeclaredField(f); fld.setAccessible(true);
            Object v = fld.get(svc); System.out.println("EDFA " + f + "=" + (v instanceof int[] ? java.util.Arrays.toString((int[]) v) : v));
        }
        assertEquals(4, bars);
        // The watch face's minute hand shows the watch's time.
        LocalDateTime time = watch.getTime();
        float minuteHand = home.getEdfWatchfaceFragment().getView().findViewById(R.id.image_hand_basetime_minute).getRotation();
        float expected = (time.getMinute() + time.getSecond() / 60f) * 6;
        assertTrue(minuteHand + " for " + time, Math.abs(((minuteHand - expected) % 360 + 540) % 360 - 180) < 3);
        // Its world city.
        assertEquals("LON", ((TextView) home.findViewById(R.id.text_worldtime)).getText().toString());
        home.findViewById(R.id.image_alarm).performClick();
        assertEquals(WatchfaceMode.ALARM, home.getEdfWatchfaceFragment().getWatchfaceMode());
        home.findViewById(R.id.view_watchface_area).performClick();
        host.run(1000);
        assertTrue(home.getFragmentManager().findFragmentById(R.id.layout_fragment_front) instanceof EdfAlarmFragment);
    }
}
