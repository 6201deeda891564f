package com.dradania.gshockplus.ble.client;

import com.dradania.gshockplus.ble.common.BleConstants;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Proxy of the watch's Link Loss Service: the Alert Level the watch raises when the link is lost.
 */
public class RemoteLinkLossService extends RemoteGattServiceBase {

    /**
     * Listener of the Link Loss Service results.
     */
    public interface IRemoteLinkLossServiceListener {

        /**
         * Result of {@link #writeAlertLevel}.
         *
         * @param status     GATT status (0 = success)
         * @param isIndicate true when the written level makes the watch alert on link loss
         *                   (anything but {@link BleConstants.AlertLevel#NO_ALERT})
         */
        void onWriteAlertLevel(int status, boolean isIndicate);
    }

    private final List<IRemoteLinkLossServiceListener> mListeners
            = new CopyOnWriteArrayList<IRemoteLinkLossServiceListener>();

    /**
     * Level of the write in progress; reported with its result.
     */
    private volatile BleConstants.AlertLevel mWritingLevel = null;

    /**
     * @param gatt  queued GATT of the connection
     * @param model model of the connected watch
     */
    public RemoteLinkLossService(BluetoothGattWrapper gatt, GshockplusUtil.DeviceType model) {
        super(gatt, model, BleConstants.GattUuid.LINK_LOSS_SERVICE);
    }

    /**
     * Registers a listener (a listener added twice is called twice).
     */
    public void addListener(IRemoteLinkLossServiceListener listener) {
        mListeners.add(listener);
    }

    /**
     * Unregisters a listener; may be called from inside its callback.
     */
    public void removeListener(IRemoteLinkLossServiceListener listener) {
        mListeners.remove(listener);
    }

    private void notifyOnWriteAlertLevel(int status, boolean isIndicate) {
        for (IRemoteLinkLossServiceListener listener
                : new ArrayList<IRemoteLinkLossServiceListener>(mListeners)) {
            listener.onWriteAlertLevel(status, isIndicate);
        }
    }

    @Override
    /*package*/ boolean onCharacteristicWrite(BleConstants.GattUuid serviceUuid,
                                              BleConstants.GattUuid characteristicUuid,
                                              int status) {
        // Only a write of this proxy; the configuration sequence writes the level too.
        BleConstants.AlertLevel level = mWritingLevel;
        if (serviceUuid == BleConstants.GattUuid.LINK_LOSS_SERVICE
                && characteristicUuid == BleConstants.GattUuid.ALERT_LEVEL && level != null) {
            mWritingLevel = null;
            notifyOnWriteAlertLevel(status, level != BleConstants.AlertLevel.NO_ALERT);
            return true;
        }
        return false;
    }

    /**
     * Writes the Alert Level (one byte, with response); the result comes to the listeners, or
     * status 6 at once when the write could not be started.
     *
     * @param level level the watch raises when the link is lost
     */
    public void writeAlertLevel(BleConstants.AlertLevel level) {
        mWritingLevel = level;
        boolean isSuccess = writeCharacteristic(BleConstants.GattUuid.ALERT_LEVEL,
                new byte[]{level.getValue()});
        Log.d(Log.Tag.BLUETOOTH, "writeAlertLevel() level=" + level + ", success=" + isSuccess);
        if (!isSuccess) {
            mWritingLevel = null;
            notifyOnWriteAlertLevel(BleConstants.STATUS_NOT_OK, false);
        }
    }
}
