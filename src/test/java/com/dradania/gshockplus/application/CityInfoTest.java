/*
 * Checks the city data the application loads. This covers the list read through
 * CityInfo.loadCityInfoList, lookups by city number through find, and summer time decided both by
 * the app's DST rules and by the platform time zone at two fixed instants. It also covers
 * parceling, a placeholder city built from the watch's basic setting bytes, and the bundled DST
 * table files passing their own check methods. Every test reaches the running application through
 * app().
 */
package com.dradania.gshockplus.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.dradania.gshockplus.ble.client.RemoteCasioWatchFeaturesService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The city list the application loads from its assets, summer time through the app's DST rules,
 * and the bundled DST tables passing their own checks.
 */
@RunWith(RobolectricTestRunner.class)
public class CityInfoTest {

    /** 2025-07-15 12:00 UTC. */
    private static final long SUMMER = 1752580800000L;
    /** 2025-01-15 12:00 UTC. */
    private static final long WINTER = 1736942400000L;

    /**
     * The cast holds only while the test application is a GshockplusApplicationBase.
     */
    private static GshockplusApplicationBase app() {
        return (GshockplusApplicationBase) RuntimeEnvironment.getApplication();
    }

    /**
     * Linear search of the application's list; it returns the first city with the number, or null,
     * so a missing number fails the test at its first use.
     */
    private static CityInfo find(int aCityNo) {
        for (CityInfo city : app().getCityInfoList()) {
            if (city.getCityNo() == aCityNo) {
                return city;
            }
        }
        return null;
    }

    @Test
    public void loadsCitiesWithUniqueNumbersAndOneUtcCity() {
        GshockplusApplicationBase app = app();
        // Loads a fresh list with the app's config, so the uniqueness and UTC counts test the
        // loader itself.
        List<CityInfo> list = CityInfo.loadCityInfoList(app, app.getConfig());
        assertTrue(list.size() > 100);
        Set<Integer> numbers = new HashSet<Integer>();
        int utc = 0;
        for (CityInfo city : list) {
            // Set.add returns false on a repeat, and the message then names the duplicated number.
            assertTrue("duplicate " + city.getCityNo(), numbers.add(city.getCityNo()));
            if (city.isUtc()) {
                utc++;
            }
        }
        // Exactly one entry in the whole list may be flagged as UTC.
        assertEquals(1, utc);
        assertTrue(app.getUtcCityInfo().isUtc());
        assertEquals("+0", app.getUtcCityInfo().getTimeZoneString(null));

        CityInfo tokyo = find(101);
        assertEquals("Tokyo, Japan", tokyo.toString());
        assertEquals(CityInfo.CityType.WT_APP, tokyo.getCityType());
        // Offsets are in minutes: +9 hours is 540.
        assertEquals(540, tokyo.getTimeZone(null));
        assertEquals("+9", tokyo.getTimeZoneString(null));
        assertEquals(35.6762, tokyo.getLatLng().latitude, 1e-6);
        assertTrue(tokyo.isEnableWT(null));

        // The demo's default second city and the 5:45 zone.
        assertEquals("New York", find(202).getCity());
        // Half-hour and quarter-hour zones keep the minutes after a colon, while whole hours show
        // the hour alone, as "+9" above.
        assertEquals("+5:45", find(110).getTimeZoneString(null));
        // Watch table entries point at the app city by display name.
        CityInfo lon = null;
        for (CityInfo city : list) {
            // Matches only watch-table entries named LON; if several match, the last one wins.
            if (city.getCityType() == CityInfo.CityType.HT && "LON".equals(city.getCity())) {
                lon = city;
            }
        }
        assertEquals(CityInfo.CityType.HT, lon.getCityType());
        assertEquals("London", lon.getDisplayCityForApp());
        // Watch-table entries carry no coordinates and are not enabled for WT, unlike the app city
        // they name.
        assertNull(lon.getLatLng());
        assertFalse(lon.isEnableWT(null));
    }

    @Test
    public void summerTimeFollowsTheDstRules() {
        GshockplusApplicationBase app = app();
        CityInfo london = find(301);
        CityInfo tokyo = find(101);
        CityInfo sydney = find(116);

        // The summer time shift is in minutes, so 60 is one hour.
        assertEquals(60, london.getDstDiff(null));
        assertTrue(london.isSummerTime(app, SUMMER, null));
        assertFalse(london.isSummerTime(app, WINTER, null));
        // The platform time zone must agree with the rule-based answer at both instants.
        assertTrue(london.isSummerTimeOnAndroidTimeZone(SUMMER));
        assertFalse(london.isSummerTimeOnAndroidTimeZone(WINTER));

        // Southern hemisphere: the period spans New Year.
        assertFalse(sydney.isSummerTime(app, SUMMER, null));
        assertTrue(sydney.isSummerTime(app, WINTER, null));

        // No DST at all.
        assertEquals(0, tokyo.getDstRule(null));
        assertFalse(tokyo.isSummerTime(app, SUMMER, null));
        assertFalse(tokyo.isSummerTimeOnAndroidTimeZone(SUMMER));
    }

    @Test
    public void survivesAParcel() {
        CityInfo ny = find(202);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(ny, 0);
        // Rewinding to the start is needed; otherwise the read would begin where the write ended.
        parcel.setDataPosition(0);
        CityInfo copy = parcel.readParcelable(CityInfo.class.getClassLoader());
        parcel.recycle();
        assertEquals(ny.toString(), copy.toString());
        assertEquals(ny.getDstRule(null), copy.getDstRule(null));
        assertEquals(ny.getLatLng().longitude, copy.getLatLng().longitude, 1e-9);
        // A compareTo result of 0 means the copy sorts the same as the original.
        assertEquals(0, ny.compareTo(copy));
    }

    @Test
    public void placeholderFromTheWatchBasicSetting() {
        // An eleven-byte basic setting buffer, filled only through the service's setters.
        byte[] basic = new byte[11];
        RemoteCasioWatchFeaturesService.setBasic2ndCityCode(basic, 4321);
        RemoteCasioWatchFeaturesService.setBasic2ndCityTimeZone(basic,
                RemoteCasioWatchFeaturesService.getTimeZone("+5:30"));
        RemoteCasioWatchFeaturesService.setBasic2ndCityDstOffset(basic, 4);
        // The placeholder takes its number and zone from the bytes and is given an empty name.
        CityInfo city = CityInfo.createDummyCityInfoFromBasic(basic);
        assertEquals(4321, city.getCityNo());
        assertEquals("", city.getCity());
        assertEquals(330, city.getTimeZone(null));
        assertEquals(60, city.getDstDiff(null));
        // Expected true at the January instant for a placeholder built with a nonzero DST offset.
        assertTrue(city.isSummerTime(app(), WINTER, null));
    }

    @Test
    public void bundledDstTablesPassTheirChecks() throws IOException {
        GshockplusConfig config = app().getConfig();
        // Each check method reads a plain File, so every asset is first copied out.
        assertTrue(DstRules.checkDstRuleFile(copyAsset(config.mDstRuleFilePath)));
        assertTrue(DstSelections.checkDstSlectionFile(copyAsset(config.mDstSelectionFilePath)));
        assertTrue(DstRamadan.checkDstRamadanFile(copyAsset(config.mDstRamadanFilePath)));
        // The bundled version check returns 1, where the served data in the airdata tests counts
        // as newer.
        assertEquals(1, DstVersion.checkDstVersionFile(copyAsset(config.mDstVersionFilePath)));
        assertNotNull(app().getDstRules());
        assertTrue(app().getDstSelections().getSize() > 0);
    }

    private static File copyAsset(String aPath) throws IOException {
        // The temporary file is removed when the JVM exits.
        File file = File.createTempFile("asset", ".txt");
        file.deleteOnExit();
        try (InputStream in = app().getAssets().open(aPath); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            int read;
            // read returns -1 at the end of the stream; each pass writes only the bytes actually
            // read.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
        return file;
    }
}
