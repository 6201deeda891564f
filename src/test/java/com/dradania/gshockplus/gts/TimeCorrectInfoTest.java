/*
 * Tests the shared time corrector. When global sync is on and an accurate time is set,
 * currentTimeMillis counts forward from that value by the monotonic time that Robolectric
 * advances. When sync is off or no accurate time is set, the result stays near the phone clock.
 * The tests also cover network time as the accurate source, fixed-offset zones parsed from GMT
 * texts, and the common Gregorian calendar. The instance is a singleton, so tearDown switches sync
 * off and clears the accurate time after every test.
 */
package com.dradania.gshockplus.gts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.TimeZone;

/**
 * The corrected clock rule, and the common calendar and time zone helpers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimeCorrectInfoTest {

    /**
     * All tests share this one instance, which is why tearDown has to reset it.
     */
    private final TimeCorrectInfo mInfo = TimeCorrectInfo.getInstance();

    @After
    public void tearDown() {
        mInfo.setGlobalTimeSyncEnabled(false);
        mInfo.clearAccurateTime();
    }

    @Test
    public void correctedTimeRunsFromTheAccurateTimeOnTheMonotonicClock() {
        long accurate = 1700000000000L;
        mInfo.setGlobalTimeSyncEnabled(true);
        mInfo.setAccurateTime(accurate);
        // Right after it is set, the corrected time equals the accurate time exactly.
        assertEquals(accurate, mInfo.currentTimeMillis());

        // Advancing the shadow clocks by 5 s moves the corrected time by exactly 5000 ms, and the
        // UTC calendar matches it to the millisecond.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        assertEquals(accurate + 5000L, mInfo.currentTimeMillis());
        assertEquals(accurate + 5000L, mInfo.currentCalendarUTC().getTimeInMillis());

        // Switched off, the app clock is the phone's clock again.
        mInfo.setGlobalTimeSyncEnabled(false);
        assertNearPhoneClock(mInfo.currentTimeMillis());
    }

    @Test
    public void networkTimeBecomesTheAccurateTime() {
        mInfo.setGlobalTimeSyncEnabled(true);
        ShadowSystemClock.setNetworkTimeAvailable(false);
        // With no network time, the update returns false and no accurate time is set, so the phone
        // clock stays in use.
        assertFalse(mInfo.updateAccurateTimeFromNetwork());
        assertNearPhoneClock(mInfo.currentTimeMillis());

        ShadowSystemClock.setNetworkTimeAvailable(true);
        assertTrue(mInfo.updateAccurateTimeFromNetwork());
        // Once network time is available it becomes the accurate time, and the corrected time
        // matches the network clock exactly because the shadow clocks have not advanced.
        assertEquals(SystemClock.currentNetworkTimeClock().millis(), mInfo.currentTimeMillis());
    }

    @Test
    public void withoutAnAccurateTimeThePhoneClockIsUsed() {
        mInfo.setGlobalTimeSyncEnabled(true);
        assertNearPhoneClock(mInfo.currentTimeMillis());
        // The static device reading gives the phone clock as well.
        assertNearPhoneClock(TimeCorrectInfo.getDeviceCurrentTimeMillis());
    }

    @Test
    public void gmtTextsGiveFixedOffsetZones() {
        // "+9" gives 9 h, or 32400000 ms. "GMT-03:30" gives minus 210 min, or -12600000 ms.
        // "GMT+0530" gives 330 min. Text that cannot be parsed gives offset 0.
        assertEquals(TimeUnit.HOURS.toMillis(9), TimeCorrectInfo.getCommonTimeZoneGMT("+9").getRawOffset());
        assertEquals(-TimeUnit.MINUTES.toMillis(210), TimeCorrectInfo.getCommonTimeZoneGMT("GMT-03:30").getRawOffset());
        assertEquals(TimeUnit.MINUTES.toMillis(330), TimeCorrectInfo.getCommonTimeZoneGMT("GMT+0530").getRawOffset());
        assertEquals(0, TimeCorrectInfo.getCommonTimeZoneGMT("somewhere").getRawOffset());
    }

    @Test
    public void commonCalendarIsGregorianWhateverTheLocale() {
        Locale saved = Locale.getDefault();
        try {
            // The Thai locale's default calendar is the Buddhist one, so a calendar taken from the
            // locale would show a different year from the Gregorian one asserted here.
            Locale.setDefault(new Locale("th", "TH"));
            TimeZone utc = TimeCorrectInfo.getCommonTimeZoneUTC();
            Calendar calendar = TimeCorrectInfo.getCommonCalendar(utc, 1700000000000L);
            assertTrue(calendar instanceof GregorianCalendar);
            assertEquals(2023, calendar.get(Calendar.YEAR));
            assertEquals(Calendar.NOVEMBER, calendar.get(Calendar.MONTH));
        } finally {
            // The default locale is JVM-wide, so it is restored even when an assertion fails.
            Locale.setDefault(saved);
        }
    }

    private static void assertNearPhoneClock(long aMillis) {
        // Allows a one-minute gap, since the two readings are taken at different moments.
        assertTrue(Math.abs(System.currentTimeMillis() - aMillis) < 60000L);
    }
}
