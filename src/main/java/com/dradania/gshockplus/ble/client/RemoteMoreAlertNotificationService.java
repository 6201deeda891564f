package com.dradania.gshockplus.ble.client;

import com.dradania.gshockplus.ble.common.BleConstants;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;

/**
 * Proxy of the watch's More Alert Notification Service: a short text the watch shows at once
 * (e.g. the speed of the speed display).
 */
public class RemoteMoreAlertNotificationService extends RemoteGattServiceBase {

    /**
     * Most bytes of text the More Alert characteristic takes; longer text goes to More Alert for
     * Long Text.
     */
    public static final int MAX_BYTE_LENGTH_MORE_ALERT = 18;

    /**
     * Most bytes of text More Alert for Long Text takes.
     */
    public static final int MAX_BYTE_LENGTH_MORE_ALERT_FOR_LONG = 100;

    /**
     * @param gatt  queued GATT of the connection
     * @param model model of the connected watch
     */
    public RemoteMoreAlertNotificationService(BluetoothGattWrapper gatt,
                                              GshockplusUtil.DeviceType model) {
        super(gatt, model, BleConstants.GattUuid.MORE_ALERT_NOTIFICATION_SERVICE);
    }

    /**
     * Sends a text to the watch, in the watch's character set (see
     * {@link GshockplusUtil#getBytes(String, int)}).
     *
     * @param alert text to show
     */
    public void writeMoreAlert(String alert) {
        byte[] value = GshockplusUtil.getBytes(alert, MAX_BYTE_LENGTH_MORE_ALERT_FOR_LONG);
        boolean isSuccess;
        if (value.length <= MAX_BYTE_LENGTH_MORE_ALERT) {
            isSuccess = writeCharacteristic(BleConstants.GattUuid.MORE_ALERT, value);
        } else {
            isSuccess = writeCharacteristic(BleConstants.GattUuid.MORE_ALERT_FOR_LONG, value);
        }
        Log.d(Log.Tag.BLUETOOTH, "writeMoreAlert() success=" + isSuccess);
    }
}
