/*
 * Exercises GshockplusUtil's static helpers and its DeviceType lookup. Advertised Bluetooth names
 * map to watch models or to null, and every name in the app's configured filter maps to a type
 * named CASIO_E or SHEEN_. Zone texts turn into minute offsets and back, and text is prepared for
 * the watch display with a substitute-character check. Alert bytes are cut on character
 * boundaries, and blurBitmap must change an immutable bitmap.
 */
package com.dradania.gshockplus.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.dradania.gshockplus.util.GshockplusUtil.DeviceType;
import com.dradania.watchplus.application.CasioplusApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Watch models from advertised names, the app's name filter, time zone offsets and text for the
 * watch's display.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GshockplusUtilTest {

    @Test
    public void advertisedNamesGiveTheirModel() {
        assertEquals(DeviceType.CASIO_EQB_500, DeviceType.getDeviceType("CASIO EQB-500"));
        // The "CASIO " prefix is optional, and case does not matter, as the lower-case SHB name
        // shows.
        assertEquals(DeviceType.CASIO_EQB_501, DeviceType.getDeviceType("EQB-501"));
        assertEquals(DeviceType.SHEEN_SHB_100, DeviceType.getDeviceType("casio shb-100"));
        assertEquals(DeviceType.CASIO_ECB_500, DeviceType.getDeviceType("CASIO ECB-500"));
        assertEquals(DeviceType.GMIX_GBA_400, DeviceType.getDeviceType("CASIO GBA-400"));
        // The longer code wins over a shorter one that is also a prefix of the name.
        assertEquals(DeviceType.GSHOCK_TYPE_B_3KEY, DeviceType.getDeviceType("CASIO GB-X6900B"));

        assertNull(DeviceType.getDeviceType("Pixel Buds"));
        // The maker's name alone, another maker's device, an empty name and null all give null.
        assertNull(DeviceType.getDeviceType("CASIO"));
        assertNull(DeviceType.getDeviceType(""));
        assertNull(DeviceType.getDeviceType(null));
    }

    @Test
    public void everyNameTheAppAcceptsIsAnEdificeOrSheenModel() {
        // The filter is read from CasioplusApplication's configuration and must hold ten models.
        String[] filter = new CasioplusApplication().getConfig().mEnableDeviceNameFilter;
        assertEquals(10, filter.length);
        for (String model : filter) {
            // Upper-cased with Locale.US so the result does not depend on the default locale's
            // case rules.
            String advertised = "CASIO " + model.toUpperCase(Locale.US);
            DeviceType type = DeviceType.getDeviceType(advertised);
            assertNotNull(advertised, type);
            // The two families are told apart by their enum name prefixes.
            assertTrue(advertised, type.toString().startsWith("CASIO_E") || type.toString().startsWith("SHEEN_"));
        }
        // Library-only models are known, but the app's filter lets none of them through.
        for (String other : new String[] {"casio gba-400", "casio stb-1000", "casio gb-6900b"}) {
            assertNotNull(DeviceType.getDeviceType(other));
            for (String model : filter) {
                assertFalse(other.contains(model));
            }
        }
    }

    @Test
    public void timeZoneOffsetsRoundTripWithDstShift() {
        // Offsets are in minutes: +09:00 is 9 times 60, which is 540; -3:30 is -210; +5:30 is 330;
        // text with no offset gives 0.
        assertEquals(540, GshockplusUtil.getTimeZone("GMT+09:00"));
        assertEquals(-210, GshockplusUtil.getTimeZone("-3:30"));
        assertEquals(330, GshockplusUtil.getTimeZone("+5:30"));
        assertEquals(0, GshockplusUtil.getTimeZone("+0"));
        assertEquals(0, GshockplusUtil.getTimeZone("no zone"));
        // As the clock views do: offset plus the DST difference, back to a zone text.
        assertEquals("GMT+06:30", GshockplusUtil.getTimeZone(GshockplusUtil.getTimeZone("+5:30") + 60));
        assertEquals("GMT-02:30", GshockplusUtil.getTimeZone(GshockplusUtil.getTimeZone("-3:30") + 60));
    }

    @Test
    public void displayTextKeepsWhatTheWatchCanShow() {
        // With no device type, accented letters become plain ASCII letters.
        assertEquals("Cafe Muller", GshockplusUtil.convertToDisplayString("Café Müller", null));
        // For this model the converted text has no substitute character in its first 18
        // characters, so the result is -1.
        assertEquals(-1, GshockplusUtil.getIndexOfSubstituteChar(
                GshockplusUtil.convertToDisplayString("Café Müller", DeviceType.CASIO_EQB_500), 18));

        String japanese = GshockplusUtil.convertToDisplayString("Yamada 山田", DeviceType.CASIO_EQB_500);
        // "Yamada " is 7 characters long, so the first character the watch cannot show, 山, is at
        // index 7.
        assertEquals(7, GshockplusUtil.getIndexOfSubstituteChar(japanese, 18));
        // Only the first characters count.
        assertEquals(-1, GshockplusUtil.getIndexOfSubstituteChar(japanese, 7));

        // Alert bytes are cut before a character that would not fit whole.
        byte[] bytes = GshockplusUtil.getBytes("あいう", 7);
        assertEquals("あい", new String(bytes, StandardCharsets.UTF_8));
    }

    @Test
    public void blurSpreadsAPointAlsoInADecodedImmutableBitmap() {
        // A 9 by 9 black image with one white pixel in the middle.
        Bitmap source = Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLACK);
        source.setPixel(4, 4, Color.WHITE);
        // Like BitmapFactory's result, the copy cannot be changed through setPixel.
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, false);
        assertFalse(bitmap.isMutable());

        // Blurs with radius 1 into the bitmap passed in, which is immutable.
        GshockplusUtil.blurBitmap(null, bitmap, 1f);

        int centre = Color.red(bitmap.getPixel(4, 4));
        int beside = Color.red(bitmap.getPixel(5, 4));
        // The centre loses some white and its neighbour gains some, while the corner, four pixels
        // away, stays black and alpha stays opaque.
        assertTrue(centre > 0 && centre < 255);
        assertTrue(beside > 0);
        assertEquals(0, Color.red(bitmap.getPixel(0, 0)));
        assertEquals(255, Color.alpha(bitmap.getPixel(4, 4)));
    }
}
