package com.dradania.watchplus.activity.edf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
 * J7: the home shows the connected watch (its time on the watch face, its world city) and opens
 * the feature chosen in its menu.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {

    @Test
    public void homeShowsTheWatchAndOpensTheChosenFeature() throws Exception {
        WatchStandIn watch = WatchStandIn.install("EQB-500");
        AppHost host = EdfJobHost.connect(watch);
        EdfJobHost.run(host, 4000);
        EdfTopActivity home = (EdfTopActivity) host.top();
        // The watch face's minute hand shows the watch's time.
        LocalDateTime time = watch.getTime();
        float minuteHand = home.getEdfWatchfaceFragment().getView()
                .findViewById(R.id.image_hand_basetime_minute).getRotation();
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
