/*
 * Checks LaptimeInfo's static text formatters and its lap list. The formatters cover times as
 * hours, minutes, seconds and milliseconds, signed differences, and distances in the default
 * locale. The lap tests check how laps come from added split times, the target time and
 * highlights, and how deleting a lap folds its time into the next one.
 */
package com.dradania.gshockplus.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dradania.gshockplus.util.GshockplusUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Locale;

/**
 * The time, difference and distance texts of the lap-log screens, and the lap arithmetic behind
 * them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LaptimeInfoTest {

    @Test
    public void formatsTimes() {
        // 4671968 ms is 1 h (3600000) plus 1071968, which is 17 min (1020000) plus 51968, giving
        // 51.968 s.
        assertEquals("1:17:51.968", LaptimeInfo.getTimeString(4671968L));
        assertEquals("0:00:00.000", LaptimeInfo.getTimeString(0L));
        // The spanned form leaves out a zero hour field, while getTimeString always shows it.
        assertEquals("1:23.456", LaptimeInfo.getTimeSpanned(83456L).toString());
        assertEquals("1:00:00.001", LaptimeInfo.getTimeSpanned(3600001L).toString());
    }

    @Test
    public void formatsDifferencesAndDistances() {
        assertEquals("+1.234", LaptimeInfo.getDisplayDiffTime(1234L, true));
        // The sign is always shown, and minutes appear once the value reaches one: -61000 gives
        // -1:01.000.
        assertEquals("-1:01.000", LaptimeInfo.getDisplayDiffTime(-61000L, true));
        assertEquals("---", LaptimeInfo.getDisplayDiffTime(0L, false));
        // The decimal separator follows the default locale, a dot for US and a comma for Germany;
        // the last line puts US back for later tests.
        Locale.setDefault(Locale.US);
        // Metres become kilometres with three decimals: 5807 gives 5.807 and 50 gives 0.050.
        assertEquals("5.807", LaptimeInfo.toDisplayDistance(5807L));
        assertEquals("0.050", LaptimeInfo.toDisplayDistance(50L));
        Locale.setDefault(Locale.GERMANY);
        assertEquals("232,280", LaptimeInfo.toDisplayDistance(232280L));
        Locale.setDefault(Locale.US);
    }

    @Test
    public void lapsFollowTheSplitTimes() {
        LaptimeInfo info = new LaptimeInfo(GshockplusUtil.DeviceType.CASIO_EQB_800, "2016/10/09 14:00:00");
        info.setLength(5807);
        info.setTargetTime(90500);
        // addLap takes cumulative split times, so the laps are 90000, then 92000-90000=2000, then
        // 183000-92000=91000.
        info.addLap(90000L);
        info.addLap(92000L);
        info.addLap(183000L);
        info.setTotalTime(183000L);

        assertEquals("2016/10/09", info.getTimeOnDate());
        assertEquals("14:00:00", info.getTimeOnTimes());
        assertEquals(2000, info.getLap(1).getLapTime());
        assertEquals(2000, info.getFastestLap());
        // 5.807 km in 90 s is 232.280 km/h.
        assertEquals(232280, info.getLap(0).getLengthPerHour());
        // Lap 0 at 90000 beats the 90500 target and is highlighted; lap 2 at 91000 misses it.
        assertTrue(info.getLap(0).isHighlight());
        assertFalse(info.getLap(2).isHighlight());
        // 91000 - 90500 = 500 ms over the target.
        assertEquals("+0.500", info.getLap(2).getDisplayDiffTime());

        // The accidental lap 2 goes into lap 3; the splits stay.
        info.deleteLap(1);
        // Deleting index 1 folds its 2000 into the next lap, 2000+91000=93000, while the splits
        // 90000 and 183000 stay.
        assertEquals(2, info.getLapSize());
        assertEquals(93000, info.getLap(1).getLapTime());
        // Lap numbers count from 1, so index 1 is lap 2.
        assertEquals(2, info.getLap(1).getNumberFromIndex());
        assertEquals(90000, info.getFastestLap());
        // 93000 - 90500 = 2500 ms over the target.
        assertEquals("+2.500", info.getLap(1).getDisplayDiffTime());
    }
}
