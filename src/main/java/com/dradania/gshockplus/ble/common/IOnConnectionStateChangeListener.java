package com.dradania.gshockplus.ble.common;

import android.bluetooth.BluetoothDevice;

import com.dradania.gshockplus.application.WatchInfo;
import com.dradania.gshockplus.ble.client.GattClientService;

/**
 * Listener registered with
 * {@link GattClientService#addOnConnectionStateChangeListener(IOnConnectionStateChangeListener)}.
 * Calls may come from any thread.
 */
public interface IOnConnectionStateChangeListener {

    /**
     * The Bluetooth adapter changed its state.
     *
     * @param state the new adapter state, e.g. {@link android.bluetooth.BluetoothAdapter#STATE_ON}
     *              or {@link android.bluetooth.BluetoothAdapter#STATE_OFF}
     */
    void onBluetoothStateChange(int state);

    /**
     * The connection to a watch changed its state.
     *
     * @param device the watch
     * @param status the GATT status of the change (0 = success)
     * @param state the state just entered
     * @param kindsOfConnection the BLE-features "kinds of connection" the watch reported for this
     *                          connection (4 = time adjusted), or -1 when not known
     */
    void onConnectionStateChange(BluetoothDevice device, int status,
            GattClientService.ConnectionState state, int kindsOfConnection);

    /**
     * A watch started or stopped advertising ({@link WatchInfo#isAdvertising()}).
     *
     * @param watchInfo the watch
     */
    void onChangedAdvertiseState(WatchInfo watchInfo);
}
