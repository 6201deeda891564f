/*
 * Checks the cache of remote values, keyed by a service and characteristic UUID pair. A lookup
 * misses until a value is put. The stored array is kept apart from the caller's array, yet every
 * get hands back the same instance. A key that differs in either UUID misses. Putting null makes a
 * key miss again, and clear empties the cache.
 */
package com.dradania.gshockplus.ble.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.dradania.gshockplus.ble.common.BleConstants.GattUuid;

import org.junit.Test;

/**
 * Hits and misses of the connection's value cache.
 */
public class RemoteValueCacheTest {

    @Test
    public void missesUntilPutAndAfterClear() {
        RemoteValueCache cache = new RemoteValueCache();
        // A new cache holds nothing, so even a known pair of UUIDs misses.
        assertNull(cache.get(GattUuid.CASIO_WATCH_FEATURES_SERVICE, GattUuid.CASIO_SETTING_FOR_ALM));

        byte[] value = {1, 2, 3};
        cache.put(GattUuid.CASIO_WATCH_FEATURES_SERVICE, GattUuid.CASIO_SETTING_FOR_ALM, value);
        value[0] = 9; // the cache keeps its own copy
        byte[] hit = cache.get(GattUuid.CASIO_WATCH_FEATURES_SERVICE, GattUuid.CASIO_SETTING_FOR_ALM);
        // The hit still reads 1, 2, 3 after the caller set its own array's first byte to 9.
        assertArrayEquals(new byte[]{1, 2, 3}, hit);
        // Callers edit the handed-out array in place: every get returns the same stored array.
        assertSame(hit, cache.get(GattUuid.CASIO_WATCH_FEATURES_SERVICE, GattUuid.CASIO_SETTING_FOR_ALM));
        // The same service with another characteristic misses.
        assertNull(cache.get(GattUuid.CASIO_WATCH_FEATURES_SERVICE, GattUuid.CASIO_SETTING_FOR_TMR));
        // The same characteristic under another service also misses, so the key is the pair and
        // not the characteristic alone.
        assertNull(cache.get(GattUuid.CASIO_CURRENT_TIME_SERVICE, GattUuid.CASIO_SETTING_FOR_ALM));

        cache.put(GattUuid.CASIO_WATCH_FEATURES_SERVICE, GattUuid.CASIO_SETTING_FOR_TMR, new byte[]{5});
        // Putting null over the stored {5} must not leave the old value behind: the next get
        // returns null.
        cache.put(GattUuid.CASIO_WATCH_FEATURES_SERVICE, GattUuid.CASIO_SETTING_FOR_TMR, null);
        assertNull(cache.get(GattUuid.CASIO_WATCH_FEATURES_SERVICE, GattUuid.CASIO_SETTING_FOR_TMR));

        // After clear, even the entry put earlier and never overwritten misses.
        cache.clear();
        assertNull(cache.get(GattUuid.CASIO_WATCH_FEATURES_SERVICE, GattUuid.CASIO_SETTING_FOR_ALM));
    }
}
