package com.dradania.gshockplus.ble.client;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.dradania.gshockplus.ble.common.BleConstants.GattUuid;
import com.dradania.gshockplus.ble.common.IGshockplusServer;
import com.dradania.gshockplus.ble.common.ScheduledTaskService;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;

/**
 * Keeps a part-time link open while the user works in the app: a watch of a part-time link model
 * ends the link after a period without traffic, so each request (screen shown, list scrolled,
 * button tapped) sends a harmless read of the watch's BLE features, at most once per
 * {@link #EXTEND_INTERVAL}. Lives for one connection.
 */
public class ExtendConnectingServer implements IGshockplusServer {

    /**
     * Shortest time between two extending reads.
     */
    static final long EXTEND_INTERVAL = 30 * 1000L;

    private final GattClientService mGattClientService;
    private final BluetoothGattWrapper mBluetoothGatt;
    private final GshockplusUtil.DeviceType mDeviceType;

    private volatile boolean mIsConfigured = false;

    /**
     * Constructor.
     *
     * @param aGattClientService the owning service
     * @param aBluetoothGatt the connection
     * @param aDeviceType model of the connected watch, may be null
     */
    public ExtendConnectingServer(final GattClientService aGattClientService,
                                  final BluetoothGattWrapper aBluetoothGatt,
                                  final GshockplusUtil.DeviceType aDeviceType) {
        mGattClientService = aGattClientService;
        mBluetoothGatt = aBluetoothGatt;
        mDeviceType = aDeviceType;
    }

    /**
     * Asks to keep the link open a while longer. Ignored for models with a permanent link, before
     * the configuration of the connection has finished, and within {@link #EXTEND_INTERVAL} of the
     * previous extension.
     */
    public void requestExtention() {
        if (!mIsConfigured || mDeviceType == null || !mDeviceType.isPartTimeLink()) {
            return;
        }
        if (mGattClientService.hasTask(ScheduledTaskService.TYPE_EXTEND_CONNECTING)) {
            return;
        }
        final BluetoothGattService service = mBluetoothGatt.getService(GattUuid.CASIO_WATCH_FEATURES_SERVICE.getUuid());
        final BluetoothGattCharacteristic characteristic = (service == null)
                ? null : service.getCharacteristic(GattUuid.CASIO_BLE_FEATURES.getUuid());
        if (characteristic == null) {
            Log.w(Log.Tag.BLUETOOTH, "requestExtention() no BLE features characteristic.");
            return;
        }
        Log.d(Log.Tag.BLUETOOTH, "requestExtention()");
        mBluetoothGatt.readCharacteristic(characteristic);
        // The task only marks the interval; running it does nothing.
        mGattClientService.schedule(ScheduledTaskService.TYPE_EXTEND_CONNECTING, new Runnable() {
            @Override
            public void run() {
            }
        }, EXTEND_INTERVAL);
    }

    @Override
    public void onFinishedConfiguration(final GattClientService.ConnectType aConnectType) {
        mIsConfigured = true;
    }

    @Override
    public void close() {
        mIsConfigured = false;
        mGattClientService.cancel(ScheduledTaskService.TYPE_EXTEND_CONNECTING);
    }
}
