package com.dradania.gshockplus.ble.common;

/**
 * Listener for the signal strength of the connected watch, registered with
 * {@code GattClientService#addOnRemoteRssiChangedListener}. Calls may come from any thread.
 */
public interface IOnRemoteRssiChangedListener {

    /**
     * A new RSSI was read from the connected watch.
     *
     * @param rssi the latest readings in dBm, newest first; null or empty when there is no signal
     *             (the watch disconnected)
     */
    void onChangedRemoteRssi(int[] rssi);
}
