package com.dradania.gshockplus.ble.client;

import com.dradania.gshockplus.ble.common.BleConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * Last values of the watch's characteristics seen on the current connection (read from, written
 * to or notified by the watch), keyed by service and characteristic.
 *
 * <p>{@link #get} hands out the stored array itself, not a copy: callers that edit a value copy
 * it first.</p>
 */
public final class RemoteValueCache {

    private final Map<String, byte[]> mValues = new HashMap<String, byte[]>();

    /**
     * Creates an empty cache.
     */
    public RemoteValueCache() {
    }

    /**
     * @param service        service UUID
     * @param characteristic characteristic UUID
     * @return the cached value, null when nothing is cached for the pair
     */
    public synchronized byte[] get(BleConstants.GattUuid service,
                                   BleConstants.GattUuid characteristic) {
        return mValues.get(key(service, characteristic));
    }

    /**
     * Stores a copy of a value; a null value removes the entry.
     *
     * @param service        service UUID
     * @param characteristic characteristic UUID
     * @param value          value seen on the watch
     */
    public synchronized void put(BleConstants.GattUuid service,
                                 BleConstants.GattUuid characteristic, byte[] value) {
        if (value == null) {
            mValues.remove(key(service, characteristic));
        } else {
            mValues.put(key(service, characteristic), value.clone());
        }
    }

    /**
     * Forgets every value (the connection ended).
     */
    public synchronized void clear() {
        mValues.clear();
    }

    private static String key(BleConstants.GattUuid service, BleConstants.GattUuid characteristic) {
        return service + "/" + characteristic;
    }
}
