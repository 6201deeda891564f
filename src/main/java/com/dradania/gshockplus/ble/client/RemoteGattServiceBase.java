package com.dradania.gshockplus.ble.client;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.dradania.gshockplus.ble.common.BleConstants;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the client-side proxies of one primary service of the connected watch.
 *
 * <p>Reads and writes go through the queued operations of {@link BluetoothGattWrapper}. The owner
 * of the GATT connection ({@link GattClientService}) hands each GATT callback to every proxy
 * through the package-private {@code onXxx} methods, with the UUIDs already turned into
 * {@link BleConstants.GattUuid}; a proxy returns {@code true} when the callback was its own.</p>
 */
public abstract class RemoteGattServiceBase {

    private final BluetoothGattWrapper mGatt;
    private final GshockplusUtil.DeviceType mDeviceType;
    private final BleConstants.GattUuid mServiceUuid;
    /**
     * Retries left per characteristic for writes made with a retry count (see
     * {@link #writeCharacteristic(BleConstants.GattUuid, byte[], int, byte)}).
     */
    private final Map<BleConstants.GattUuid, RetryWrite> mRetryWrites =
            new ConcurrentHashMap<BleConstants.GattUuid, RetryWrite>();

    /**
     * @param gatt        queued GATT of the connection
     * @param model       model of the connected watch (may be null when unknown)
     * @param serviceUuid primary service this proxy stands for
     */
    protected RemoteGattServiceBase(BluetoothGattWrapper gatt, GshockplusUtil.DeviceType model,
                                    BleConstants.GattUuid serviceUuid) {
        mGatt = gatt;
        mDeviceType = model;
        mServiceUuid = serviceUuid;
    }

    /**
     * @return the primary service this proxy stands for
     */
    public BleConstants.GattUuid getServiceUuid() {
        return mServiceUuid;
    }

    /**
     * @return the model of the connected watch, null when unknown
     */
    public GshockplusUtil.DeviceType getDeviceType() {
        return mDeviceType;
    }

    /**
     * @return the queued GATT this proxy works on
     */
    protected BluetoothGattWrapper getGatt() {
        return mGatt;
    }

    /**
     * @return whether the connected watch exposes this proxy's service
     */
    public boolean isAvailable() {
        return getService() != null;
    }

    // ================================================================================
    // GATT callbacks, routed by the owner of the connection
    // ================================================================================

    /**
     * A characteristic read of the connection completed.
     *
     * @return true when this proxy handled it
     */
    /*package*/ boolean onCharacteristicRead(BleConstants.GattUuid serviceUuid,
                                             BleConstants.GattUuid characteristicUuid,
                                             byte[] value, int status) {
        return false;
    }

    /**
     * A characteristic write of the connection completed. Writes made with a retry count are
     * re-queued here while the watch answers with an error and retries are left.
     *
     * @return true when this proxy handled it
     */
    /*package*/ boolean onCharacteristicWrite(BleConstants.GattUuid serviceUuid,
                                              BleConstants.GattUuid characteristicUuid,
                                              int status) {
        if (serviceUuid != mServiceUuid) {
            return false;
        }
        RetryWrite retry = mRetryWrites.get(characteristicUuid);
        if (retry == null) {
            return false;
        }
        if (status != BleConstants.STATUS_OK && retry.mLeft > 0) {
            retry.mLeft--;
            Log.d(Log.Tag.BLUETOOTH, "retry write. characteristic=" + characteristicUuid
                    + ", status=" + status + ", left=" + retry.mLeft);
            queueWrite(characteristicUuid, retry.mValue, retry.mWriteType);
        } else {
            mRetryWrites.remove(characteristicUuid);
        }
        return true;
    }

    /**
     * The watch notified or indicated a new value of a characteristic.
     *
     * @return true when this proxy handled it
     */
    /*package*/ boolean onCharacteristicChanged(BleConstants.GattUuid serviceUuid,
                                                BleConstants.GattUuid characteristicUuid,
                                                byte[] value) {
        return false;
    }

    /**
     * A descriptor write of the connection completed.
     *
     * @return true when this proxy handled it
     */
    /*package*/ boolean onDescriptorWrite(BleConstants.GattUuid serviceUuid,
                                          BleConstants.GattUuid characteristicUuid,
                                          BleConstants.GattUuid descriptorUuid,
                                          int status) {
        return false;
    }

    // ================================================================================
    // Requests
    // ================================================================================

    /**
     * Queues a read of a characteristic of this service.
     *
     * @return false when the service or characteristic is absent
     */
    protected boolean readCharacteristic(BleConstants.GattUuid characteristicUuid) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(characteristicUuid);
        if (characteristic == null) {
            return false;
        }
        mGatt.readCharacteristic(characteristic);
        return true;
    }

    /**
     * Queues a write (with response) of a characteristic of this service.
     *
     * @return false when the service or characteristic is absent or the value is null
     */
    protected boolean writeCharacteristic(BleConstants.GattUuid characteristicUuid, byte[] value) {
        mRetryWrites.remove(characteristicUuid);
        return queueWrite(characteristicUuid, value,
                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }

    /**
     * Queues a write of a characteristic of this service that is sent again when the watch
     * answers it with an error status.
     *
     * @param characteristicUuid characteristic of this service
     * @param value              value to write
     * @param retryCount         how many times a failed write is sent again
     * @param allowedWriteTypes  mask of the {@code BluetoothGattCharacteristic.WRITE_TYPE_*} bits
     *                           the write may use (0x07: any); the default type is taken when
     *                           allowed and the characteristic has the write property, then
     *                           write-without-response, then signed
     * @return false when the service or characteristic is absent, the value is null or no
     * allowed write type fits the characteristic
     */
    protected boolean writeCharacteristic(BleConstants.GattUuid characteristicUuid, byte[] value,
                                          int retryCount, byte allowedWriteTypes) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(characteristicUuid);
        if (characteristic == null || value == null) {
            return false;
        }
        int props = characteristic.getProperties();
        int type;
        if ((allowedWriteTypes & BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) != 0
                && (props & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0) {
            type = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
        } else if ((allowedWriteTypes & BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE) != 0
                && (props & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) {
            type = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
        } else if ((allowedWriteTypes & BluetoothGattCharacteristic.WRITE_TYPE_SIGNED) != 0
                && (props & BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE) != 0) {
            type = BluetoothGattCharacteristic.WRITE_TYPE_SIGNED;
        } else {
            Log.w(Log.Tag.BLUETOOTH, "no allowed write type. " + characteristicUuid
                    + ", properties=" + props);
            return false;
        }
        mRetryWrites.put(characteristicUuid, new RetryWrite(value, type, retryCount));
        return queueWrite(characteristicUuid, value, type);
    }

    /**
     * Queues a write of a characteristic that needs no answer from the watch.
     *
     * @return false when the service or characteristic is absent or the value is null
     */
    protected boolean writeCharacteristicNoResponse(BleConstants.GattUuid characteristicUuid,
                                                    byte[] value) {
        mRetryWrites.remove(characteristicUuid);
        return queueWrite(characteristicUuid, value,
                BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
    }

    /**
     * Queues a write of a characteristic that the queue keeps waiting for until the given
     * waiting type is released (see {@link BluetoothGattWrapper#openWaitingOfType}).
     *
     * @return false when the service or characteristic is absent or the value is null
     */
    protected boolean writeCharacteristic(BleConstants.GattUuid characteristicUuid, byte[] value,
                                          BluetoothGattWrapper.WaitingType waitingType) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(characteristicUuid);
        if (characteristic == null || value == null) {
            return false;
        }
        mRetryWrites.remove(characteristicUuid);
        characteristic.setWriteType(chooseWriteType(characteristic,
                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT));
        characteristic.setValue(value);
        mGatt.writeCharacteristic(characteristic, waitingType);
        return true;
    }

    /**
     * Queues a write of a descriptor of a characteristic of this service.
     *
     * @return false when the service, characteristic or descriptor is absent
     */
    protected boolean writeDescriptor(BleConstants.GattUuid characteristicUuid,
                                      BleConstants.GattUuid descriptorUuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(characteristicUuid);
        if (characteristic == null || value == null) {
            return false;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(descriptorUuid.getUuid());
        if (descriptor == null) {
            Log.w(Log.Tag.BLUETOOTH, "not found descriptor. " + characteristicUuid + "/"
                    + descriptorUuid);
            return false;
        }
        descriptor.setValue(value);
        mGatt.writeDescriptor(descriptor);
        return true;
    }

    /**
     * @return the service of the connected watch, null when absent
     */
    protected BluetoothGattService getService() {
        if (mGatt == null) {
            return null;
        }
        return mGatt.getService(mServiceUuid.getUuid());
    }

    /**
     * @return the characteristic of this service, null when absent
     */
    protected BluetoothGattCharacteristic getCharacteristic(BleConstants.GattUuid characteristicUuid) {
        BluetoothGattService service = getService();
        if (service == null) {
            Log.w(Log.Tag.BLUETOOTH, "not found service. " + mServiceUuid);
            return null;
        }
        BluetoothGattCharacteristic characteristic =
                service.getCharacteristic(characteristicUuid.getUuid());
        if (characteristic == null) {
            Log.w(Log.Tag.BLUETOOTH, "not found characteristic. " + characteristicUuid);
        }
        return characteristic;
    }

    private boolean queueWrite(BleConstants.GattUuid characteristicUuid, byte[] value,
                               int writeType) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(characteristicUuid);
        if (characteristic == null || value == null) {
            return false;
        }
        characteristic.setWriteType(chooseWriteType(characteristic, writeType));
        characteristic.setValue(value);
        mGatt.writeCharacteristic(characteristic);
        return true;
    }

    /**
     * The preferred write type when the characteristic allows it, else the other plain type it
     * allows (a watch may offer only one of write / write without response).
     */
    static int chooseWriteType(BluetoothGattCharacteristic characteristic, int preferred) {
        int props = characteristic.getProperties();
        boolean write = (props & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0;
        boolean noResponse = (props & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0;
        if (preferred == BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE) {
            return (noResponse || !write) ? preferred : BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
        }
        if (preferred == BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT && !write && noResponse) {
            return BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
        }
        return preferred;
    }

    /**
     * One write that is sent again on an error answer.
     */
    private static final class RetryWrite {
        private final byte[] mValue;
        private final int mWriteType;
        private int mLeft;

        private RetryWrite(byte[] value, int writeType, int left) {
            mValue = value.clone();
            mWriteType = writeType;
            mLeft = left;
        }
    }
}
