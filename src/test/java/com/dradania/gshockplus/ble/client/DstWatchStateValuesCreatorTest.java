/*
 * Checks how DstWatchStateValuesCreator rewrites a six-byte DST watch state made of two three-byte
 * slots, each a little-endian city number followed by a DST byte. It also checks that unusable
 * input gives null. The builders return new arrays and leave the bytes they were given intact.
 */
package com.dradania.gshockplus.ble.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dradania.gshockplus.ble.client.DstWatchStateValuesCreator.DstWatchStateValues;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * DST Watch State values built from the bytes read from the watch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DstWatchStateValuesCreatorTest {

    /** HT city 1001 (0x03E9), auto DST; WT city 202 (0x00CA), DST forced on. */
    private static final byte[] STATE = {(byte) 0xE9, 0x03, 0x01, (byte) 0xCA, 0x00, 0x02};

    @Test
    public void replacesHomeAndWorldTime() {
        // Swapping home and world time exchanges the two three-byte slots whole, the city number
        // and its DST byte together.
        DstWatchStateValues values =
                DstWatchStateValuesCreator.getDstWatchStateValuesReplaceHTWTOn5429(null, STATE);
        assertArrayEquals(new byte[]{(byte) 0xCA, 0x00, 0x02, (byte) 0xE9, 0x03, 0x01},
                values.getWatchState());
        // The city-name list comes back empty, not null.
        assertTrue(values.getCityNames().isEmpty());
        // The read value itself is left alone.
        assertEquals((byte) 0xE9, STATE[0]);
    }

    @Test
    public void setsHomeTimeDst() {
        // Manual DST on sets the home slot's DST byte (index 2) to 0x02 and leaves the world slot
        // as it was.
        DstWatchStateValues manualOn =
                DstWatchStateValuesCreator.getDstWatchStateValuesSetHTDstOn5429(null, STATE, true, false);
        assertArrayEquals(new byte[]{(byte) 0xE9, 0x03, 0x02, (byte) 0xCA, 0x00, 0x02},
                manualOn.getWatchState());
        // With the two flags the other way round, byte 2 stays at 0x01.
        DstWatchStateValues auto =
                DstWatchStateValuesCreator.getDstWatchStateValuesSetHTDstOn5429(null, STATE, false, true);
        assertEquals(0x01, auto.getWatchState()[2]);
    }

    @Test
    public void refusesUnreadableStates() {
        assertNull(DstWatchStateValuesCreator.getDstWatchStateValuesReplaceHTWTOn5429(null, null));
        // Three bytes cannot hold two slots, so the result is null.
        assertNull(DstWatchStateValuesCreator.getDstWatchStateValuesSetHTDstOn5429(
                null, new byte[]{1, 2, 3}, true, true));
        // A null world-time argument gives null even with a valid state.
        assertNull(DstWatchStateValuesCreator.getDstWatchStateValuesSetWTOn5429(
                null, STATE, null, true, true));
    }

    @Test
    public void dstRulesDecideWatchTableCities() {
        assertTrue(DstWatchStateValuesCreator.isEnableDstRule(1001));
        // City 9001 reports no DST rule, unlike 1001, and the constant for a city without a
        // default time zone reports none either.
        assertFalse(DstWatchStateValuesCreator.isEnableDstRule(9001));
        assertFalse(DstWatchStateValuesCreator.isEnableDstRule(DstWatchStateValuesCreator.CITY_NO_DEFAULT_TIME_ZONE));
        // getCityNo reads the little-endian pair at the offset: 0xE9 + 0x03 * 256 = 1001, and at
        // offset 3, 0xCA + 0 = 202.
        assertEquals(1001, DstWatchStateValuesCreator.getCityNo(STATE, 0));
        assertEquals(202, DstWatchStateValuesCreator.getCityNo(STATE, 3));
    }
}
