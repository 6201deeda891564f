package com.dradania.gshockplus.ble.client;

import com.dradania.gshockplus.ble.common.BleConstants;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;

/**
 * Proxy of the watch's Immediate Alert Service: writing an Alert Level makes the watch ring
 * ("find the watch").
 */
public class RemoteImmediateAlertService extends RemoteGattServiceBase {

    /**
     * @param gatt  queued GATT of the connection
     * @param model model of the connected watch
     */
    public RemoteImmediateAlertService(BluetoothGattWrapper gatt,
                                       GshockplusUtil.DeviceType model) {
        super(gatt, model, BleConstants.GattUuid.IMMEDIATE_ALERT_SERVICE);
    }

    /**
     * Writes the Alert Level (one byte; the characteristic is written without response).
     *
     * @param level alert level to raise on the watch
     */
    public void writeAlertLevel(BleConstants.AlertLevel level) {
        boolean isSuccess = writeCharacteristicNoResponse(BleConstants.GattUuid.ALERT_LEVEL,
                new byte[]{level.getValue()});
        Log.d(Log.Tag.BLUETOOTH, "writeAlertLevel() level=" + level + ", success=" + isSuccess);
    }
}
