/*
 * Runs GATT reads, writes and RSSI requests on one BluetoothGatt one after another, waiting for
 * each to finish before the next starts. Each request method queues a task on a single-thread
 * queue executor. That task closes the shared ConditionVariable, records what it waits for, and
 * hands the real API call to a second single-thread executor. It then blocks until a matching
 * on... method opens the condition or a timeout passes. Those on... methods must be fed from the
 * GATT callback so waiting tasks move on. After close(), new requests are dropped with a log
 * entry.
 */
package com.dradania.gshockplus.ble.client;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Build;
import android.os.ConditionVariable;

import com.dradania.gshockplus.ble.common.BleConstants;
import com.dradania.gshockplus.util.Log;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * BlueToothGattのメソッドをラッピングするクラス。
 */
public final class BluetoothGattWrapper {

    /**
     * Milliseconds a queued task blocks for its callback before giving up and letting the next
     * queued task run.
     */
    private static final long WAITING_TIMEOUT = 10000L;
    /**
     * Longer wait, used only by writes tagged WRITE_APP_CONTROL, e.g. 20000 ms instead of 10000
     * ms.
     */
    private static final long WAITING_TIMEOUT_APP_CONTROL = 20000L;

    private final BluetoothGatt mBluetoothGatt;
    /**
     * Kind of callback the running task waits for, or null when nothing is pending; volatile
     * because the queue thread writes it and the callback thread reads it.
     */
    private volatile WaitingType mWaitingType = null;
    /**
     * Target compared by onCharacteristicRead/Write; it is not cleared after a wait, but it is
     * only consulted while mWaitingType names a characteristic operation.
     */
    private volatile BluetoothGattCharacteristic mWaitingCharacteristic = null;
    private volatile BluetoothGattDescriptor mWaitingDescriptor = null;
    /**
     * Starts open; each queued task closes it before issuing its call, and a callback, an API
     * failure or close() opens it again.
     */
    private final ConditionVariable mConditionVariable = new ConditionVariable(true);
    /**
     * One thread, so requests run in submission order and each blocks the queue until its
     * condition opens or times out.
     */
    private final ExecutorService mQueuingExecutor;
    /**
     * Separate thread for the BluetoothGatt call itself, so the queue thread can block on the
     * condition while the call is issued.
     */
    private final ExecutorService mCallBluetoothApiExecutor;

    private BluetoothGattWrapper(BluetoothGatt gatt) {
        mBluetoothGatt = gatt;
        mQueuingExecutor = Executors.newSingleThreadExecutor();
        mCallBluetoothApiExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * Returns null for a null gatt instead of building a wrapper around nothing.
     */
    static BluetoothGattWrapper newInstance(BluetoothGatt gatt) {
        return (gatt == null) ? null : new BluetoothGattWrapper(gatt);
    }

    /**
     * Opening the condition after closing the GATT releases a task blocked in block() so it does
     * not sit out its timeout; shutdownNow then drops queued tasks, and later requests see
     * isShutdown and return.
     */
    public void close() {
        mBluetoothGatt.close();
        mConditionVariable.open();
        mQueuingExecutor.shutdownNow();
        mCallBluetoothApiExecutor.shutdownNow();
    }

    public boolean connect() {
        return mBluetoothGatt.connect();
    }

    public void disconnect() {
        mBluetoothGatt.disconnect();
    }

    public BluetoothDevice getDevice() {
        return mBluetoothGatt.getDevice();
    }

    public BluetoothGattService getService(UUID uuid) {
        return mBluetoothGatt.getService(uuid);
    }

    public boolean discoverServices() {
        return mBluetoothGatt.discoverServices();
    }

    /**
     * リフレッシュする<br>
     *
     * BluetoothGatt#refresh をリフレクションで呼び出す。
     */
    public void refresh() {
        Log.d(Log.Tag.BLUETOOTH, "call refresh() API.");
        try {
            // refresh is looked up by name; any failure (method absent, access refused, invocation
            // error) ends in the warning below and is otherwise ignored.
            BluetoothGatt.class.getMethod("refresh").invoke(mBluetoothGatt);
        } catch (Exception e) {
            Log.w(Log.Tag.BLUETOOTH, "not found BluetoothGatt#refresh() method.");
        }
    }

    /**
     * 接続速度を変更する<br>
     *
     * {@link BluetoothGatt#requestConnectionPriority}
     *
     * @param connectionPriority 接続速度
     * @return 成功時はtrue、それ以外はfalse
     */
    public boolean requestConnectionPriority(int connectionPriority) {
        // requestConnectionPriority exists from API level 21; on older levels the call is skipped
        // and false returned.
        if (Build.VERSION.SDK_INT >= 21) {
            Log.d(Log.Tag.BLUETOOTH, "call requestConnectionPriority() API.");
            return mBluetoothGatt.requestConnectionPriority(connectionPriority);
        } else {
            Log.w(Log.Tag.BLUETOOTH, "cannot call requestConnectionPriority() API. sdk-int=" +
                    Build.VERSION.SDK_INT);
            return false;
        }
    }

    /**
     * Returns at once; the read runs later on the queue thread, and its value reaches the caller
     * only through the GATT callback.
     */
    public void readCharacteristic(final BluetoothGattCharacteristic aCharacteristic) {
        try {
            // Fast path for a closed wrapper; a shutdown racing past this check makes execute
            // throw RejectedExecutionException, caught below.
            if (mQueuingExecutor.isShutdown()) {
                Log.d(Log.Tag.BLUETOOTH, "readCharacteristic() executor is shutdown. characteristic=" +
                        aCharacteristic.getUuid());
                return;
            }
            mQueuingExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Closed before the call is issued so a callback arriving quickly opens it
                    // afterwards rather than being lost by a later close.
                    mConditionVariable.close();
                    mWaitingType = WaitingType.READ_CHARACTERISTIC;
                    mWaitingCharacteristic = aCharacteristic;
                    if (mCallBluetoothApiExecutor.isShutdown()) {
                        Log.d(
                                Log.Tag.BLUETOOTH,
                                "readCharacteristic() executor is shutdown. characteristic=" +
                                        aCharacteristic.getUuid()
                        );
                        return;
                    }
                    mCallBluetoothApiExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // A false return means no callback will come, so the condition is
                            // opened here to skip the full timeout.
                            if (!mBluetoothGatt.readCharacteristic(aCharacteristic)) {
                                Log.w(Log.Tag.BLUETOOTH, "failed to readCharacteristic. UUID=" +
                                        aCharacteristic.getUuid());
                                mConditionVariable.open();
                            }
                        }
                    });
                    // block returns false on timeout; this is only logged, and the queue moves on
                    // whether or not the read finished.
                    if (!mConditionVariable.block(WAITING_TIMEOUT)) {
                        Log.w(Log.Tag.BLUETOOTH, "timeout readCharacteristic. UUID=" +
                                aCharacteristic.getUuid());
                    }
                    // After clearing, a late callback for this read is ignored unless a later task
                    // is already waiting for the same type.
                    mWaitingType = null;
                }
            });
        } catch (RejectedExecutionException e) {
            Log.w(Log.Tag.BLUETOOTH, "catch:", e);
        }
    }

    public void writeCharacteristic(final BluetoothGattCharacteristic characteristic) {
        writeCharacteristic(characteristic, WaitingType.WRITE_CHARACTERISTIC);
    }

    /**
     * aType decides the timeout and which callback releases the wait; onCharacteristicWrite opens
     * only for WRITE_CHARACTERISTIC, so a WRITE_APP_CONTROL wait ends through openWaitingOfType or
     * its timeout.
     */
    public void writeCharacteristic(
            final BluetoothGattCharacteristic aCharacteristic,
            final WaitingType aType) {
        byte[] sourceValue = aCharacteristic.getValue();
        // Snapshot taken at call time, because the same characteristic object may be given other
        // values by later calls before this queued write runs.
        final byte[] caseBoxNoValue = Arrays.copyOf(sourceValue, sourceValue.length);
        try {
            if (mQueuingExecutor.isShutdown()) {
                Log.d(Log.Tag.BLUETOOTH, "writeCharacteristic() executor is shutdown. characteristic=" +
                        aCharacteristic.getUuid());
                return;
            }
            mQueuingExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    mConditionVariable.close();
                    mWaitingType = aType;
                    mWaitingCharacteristic = aCharacteristic;
                    if (mCallBluetoothApiExecutor.isShutdown()) {
                        Log.d(
                                Log.Tag.BLUETOOTH,
                                "writeCharacteristic() executor is shutdown. characteristic=" +
                                        aCharacteristic.getUuid()
                        );
                        return;
                    }
                    mCallBluetoothApiExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Restores the snapshot right before writing, so the value sent is the
                            // one present when this write was requested.
                            aCharacteristic.setValue(caseBoxNoValue);
                            Log.d(Log.Tag.BLUETOOTH, "writeCharacteristic. value=" +
                                    Arrays.toString(caseBoxNoValue));
                            if (!mBluetoothGatt.writeCharacteristic(aCharacteristic)) {
                                Log.w(Log.Tag.BLUETOOTH, "failed to writeCharacteristic. UUID=" +
                                        aCharacteristic.getUuid());
                                mConditionVariable.open();
                            }
                        }
                    });
                    // WRITE_APP_CONTROL waits up to 20000 ms; every other type waits 10000 ms.
                    long timeout = (aType == WaitingType.WRITE_APP_CONTROL) ?
                            WAITING_TIMEOUT_APP_CONTROL : WAITING_TIMEOUT;
                    if (!mConditionVariable.block(timeout)) {
                        Log.w(Log.Tag.BLUETOOTH, "timeout writeCharacteristic. UUID=" +
                                aCharacteristic.getUuid());
                    }
                    mWaitingType = null;
                }
            });
        } catch (RejectedExecutionException e) {
            Log.w(Log.Tag.BLUETOOTH, "catch:", e);
        }
    }

    public void writeDescriptor(final BluetoothGattDescriptor aDescriptor) {
        byte[] sourceValue = aDescriptor.getValue();
        // Same snapshot as in writeCharacteristic, so queued descriptor writes each keep their own
        // value.
        final byte[] caseBoxNoValue = Arrays.copyOf(sourceValue, sourceValue.length);
        try {
            if (mQueuingExecutor.isShutdown()) {
                Log.d(Log.Tag.BLUETOOTH, "writeDescriptor() executor is shutdown. descriptor=" +
                        aDescriptor.getUuid());
                return;
            }
            mQueuingExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    mConditionVariable.close();
                    mWaitingType = WaitingType.WRITE_DESCRIPTOR;
                    mWaitingDescriptor = aDescriptor;
                    if (mCallBluetoothApiExecutor.isShutdown()) {
                        Log.d(
                                Log.Tag.BLUETOOTH,
                                "writeDescriptor() executor is shutdown. descriptor=" +
                                        aDescriptor.getUuid()
                        );
                        return;
                    }
                    mCallBluetoothApiExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // For the Client Characteristic Configuration descriptor, local
                            // notification delivery is switched too; enable is true for any value
                            // except DISABLE_NOTIFICATION_VALUE, so both a notify and an indicate
                            // value turn it on.
                            if (BleConstants.GattUuid.CCC.getUuid().equals(aDescriptor.getUuid())) {
                                boolean enable = !Arrays.equals(BleConstants.DISABLE_NOTIFICATION_VALUE,
                                        caseBoxNoValue);
                                boolean success = mBluetoothGatt.setCharacteristicNotification(
                                        aDescriptor.getCharacteristic(), enable);
                                Log.d(Log.Tag.BLUETOOTH, "setCharacteristicNotification. success=" +
                                        success + ", enable=" + enable);
                            }
                            // The value is set after setCharacteristicNotification and before
                            // writeDescriptor, so the remote side receives the snapshot.
                            aDescriptor.setValue(caseBoxNoValue);
                            Log.d(Log.Tag.BLUETOOTH, "writeDescriptor. value=" +
                                    Arrays.toString(caseBoxNoValue));
                            if (!mBluetoothGatt.writeDescriptor(aDescriptor)) {
                                Log.w(Log.Tag.BLUETOOTH, "failed to writeDescriptor. UUID=" +
                                        aDescriptor.getUuid());
                                mConditionVariable.open();
                            }
                        }
                    });
                    if (!mConditionVariable.block(WAITING_TIMEOUT)) {
                        Log.w(Log.Tag.BLUETOOTH, "timeout writeDescriptor. UUID=" +
                                aDescriptor.getUuid());
                    }
                    mWaitingType = null;
                }
            });
        } catch (RejectedExecutionException e) {
            Log.w(Log.Tag.BLUETOOTH, "catch:", e);
        }
    }

    /**
     * No target is recorded; onReadRemoteRssi releases the wait on the type alone.
     */
    public void readRemoteRssi() {
        try {
            if (mQueuingExecutor.isShutdown()) {
                Log.d(Log.Tag.BLUETOOTH, "readRemoteRssi() executor is shutdown.");
                return;
            }
            mQueuingExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    mConditionVariable.close();
                    mWaitingType = WaitingType.READ_REMOTE_RSSI;
                    if (mCallBluetoothApiExecutor.isShutdown()) {
                        Log.d(Log.Tag.BLUETOOTH, "readRemoteRssi() executor is shutdown.");
                        return;
                    }
                    mCallBluetoothApiExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (!mBluetoothGatt.readRemoteRssi()) {
                                Log.w(Log.Tag.BLUETOOTH, "failed to readRemoteRssi.");
                                mConditionVariable.open();
                            }
                        }
                    });
                    if (!mConditionVariable.block(WAITING_TIMEOUT)) {
                        Log.w(Log.Tag.BLUETOOTH, "timeout readRemoteRssi.");
                    }
                    mWaitingType = null;
                }
            });
        } catch (RejectedExecutionException e) {
            Log.w(Log.Tag.BLUETOOTH, "catch:", e);
        }
    }

    /**
     * Opens the wait only when a characteristic read is pending and both service and
     * characteristic UUIDs match the recorded target; any other read result is ignored.
     */
    void onCharacteristicRead(BluetoothGattCharacteristic characteristic) {
        if (mWaitingType == WaitingType.READ_CHARACTERISTIC) {
            UUID waitingServiceUuid = mWaitingCharacteristic.getService().getUuid();
            UUID waitingCharacteristicUuid = mWaitingCharacteristic.getUuid();
            UUID serviceUuid = characteristic.getService().getUuid();
            UUID characteristicUuid = characteristic.getUuid();
            if (waitingServiceUuid.equals(serviceUuid)
                    && waitingCharacteristicUuid.equals(characteristicUuid)) {
                mConditionVariable.open();
            }
        }
    }

    /**
     * Same matching as onCharacteristicRead, but only for WRITE_CHARACTERISTIC waits; writes
     * tagged WRITE_APP_CONTROL are not released here.
     */
    void onCharacteristicWrite(BluetoothGattCharacteristic characteristic) {
        if (mWaitingType == WaitingType.WRITE_CHARACTERISTIC) {
            UUID waitingServiceUuid = mWaitingCharacteristic.getService().getUuid();
            UUID waitingCharacteristicUuid = mWaitingCharacteristic.getUuid();
            UUID serviceUuid = characteristic.getService().getUuid();
            UUID characteristicUuid = characteristic.getUuid();
            if (waitingServiceUuid.equals(serviceUuid)
                    && waitingCharacteristicUuid.equals(characteristicUuid)) {
                mConditionVariable.open();
            }
        }
    }

    /**
     * Matches service, characteristic and descriptor UUIDs, so a write to the same descriptor UUID
     * under another characteristic does not release the wait.
     */
    void onDescriptorWrite(BluetoothGattDescriptor descriptor) {
        if (mWaitingType == WaitingType.WRITE_DESCRIPTOR) {
            UUID waitingServiceUuid = mWaitingDescriptor.getCharacteristic().getService().getUuid();
            UUID waitingCharacteristicUuid = mWaitingDescriptor.getCharacteristic().getUuid();
            UUID waitingDescriptorUuid = mWaitingDescriptor.getUuid();
            UUID serviceUuid = descriptor.getCharacteristic().getService().getUuid();
            UUID characteristicUuid = descriptor.getCharacteristic().getUuid();
            UUID descriptorUuid = descriptor.getUuid();
            if (waitingServiceUuid.equals(serviceUuid)
                    && waitingCharacteristicUuid.equals(characteristicUuid)
                    && waitingDescriptorUuid.equals(descriptorUuid)) {
                mConditionVariable.open();
            }
        }
    }

    void onReadRemoteRssi() {
        openWaitingOfType(WaitingType.READ_REMOTE_RSSI);
    }

    /**
     * Releases a wait identified by type alone, for operations such as RSSI reads or
     * WRITE_APP_CONTROL writes that have no recorded target to compare.
     */
    void openWaitingOfType(WaitingType type) {
        if (mWaitingType == type) {
            mConditionVariable.open();
        }
    }

    /**
     * Tags what the running queued task waits for; each on... method opens the condition only for
     * its own tag.
     */
    public enum WaitingType {
        READ_CHARACTERISTIC,
        WRITE_CHARACTERISTIC,
        WRITE_DESCRIPTOR,
        READ_REMOTE_RSSI,
        WRITE_APP_CONTROL
    }
}
