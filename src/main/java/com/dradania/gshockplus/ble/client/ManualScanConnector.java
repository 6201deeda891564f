/*
 * Drives BLE scanning from an explicitly set mode and connects to devices the scan finds. setMode
 * records the mode, stops scanning for STOP and starts it for SCAN_AND_RECONNECT or RECONNECT; any
 * other mode is only recorded. Each scan result arrives in onLeScan, which connects through the
 * shared GattClientService only when that service has automatic connection enabled and reports the
 * device as paired.
 */
package com.dradania.gshockplus.ble.client;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.dradania.gshockplus.util.Log;

public class ManualScanConnector extends ScanConnectorBase {

    // ================================================================================
    // Fields
    // ================================================================================

    private Mode mMode = Mode.STOP;

    // ================================================================================
    // Constructor (1)
    // ================================================================================

    public ManualScanConnector(GattClientService gattClientService,
                               IScanCallback iScanCallback,
                               Handler handler) {
        super(gattClientService, iScanCallback, handler, true);
    }

    // ================================================================================
    // Implementation of ScanConnectorBase (3)
    // ================================================================================

    @Override
    public void setMode(Mode mode) {
        // The mode is stored before the scan call, so getMode already returns the new mode while
        // stopScan or startScan runs.
        mMode = mode;
        if (mode == Mode.STOP) {
            stopScan();

        } else if (mode == Mode.SCAN_AND_RECONNECT || mode == Mode.RECONNECT) {
            startScan();
        }
    }

    @Override
    public Mode getMode() {
        return mMode;
    }

    @Override
    protected void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // With automatic connection off, scan results are dropped without any log line; the
        // pairing check and its log only run when it is on.
        if (mGattClientService.isEnabledAutoConnection()) {
            if (mGattClientService.getWatchInfo(device).isPaired()) {
                mGattClientService.connect(device);
            } else {
                Log.d(Log.Tag.BLUETOOTH, "not connect because not paired. bondState=" + device.getBondState());
            }
        }
    }
}
