/*
 * Builds a BluetoothGatt on Robolectric's shadow from a table of service and characteristic
 * identifiers, then wraps it in the BluetoothGattWrapper that the code under test uses. Its
 * callback first tells the wrapper an operation finished. It then offers the event to each proxy
 * in mRemotes in order until one reports it handled, and only then to mConfiguration if one is
 * set. Tests add proxies to mRemotes before issuing requests and poll with waitFor, because reads
 * and writes complete on the wrapper's threads.
 */
package com.dradania.gshockplus.ble.client;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;

import com.dradania.gshockplus.ble.common.BleConstants.GattUuid;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.List;

/**
 * A watch's GATT on Robolectric's BluetoothGatt: the given services, each characteristic readable,
 * writable and notifying with a CCC descriptor, and every callback handed to the given remote
 * services and configuration as the connection's owner does.
 */
final class FakeWatchGatt {

    /**
     * The shadow-backed GATT; its characteristic objects hold the values tests seed before a read
     * and check after a write.
     */
    final BluetoothGatt mGatt;
    final BluetoothGattWrapper mWrapper;
    /**
     * Consulted in insertion order; the first handler returning true ends the dispatch for that
     * event.
     */
    final List<RemoteGattServiceBase> mRemotes = new ArrayList<RemoteGattServiceBase>();
    /**
     * Gets only the events no proxy handled; while it is null, those events stop after the
     * wrapper.
     */
    BleConfiguration mConfiguration;

    FakeWatchGatt(GattUuid[][] services) {
        mGatt = ShadowBluetoothGatt.newInstance(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        ShadowBluetoothGatt shadow = shadowOf(mGatt);
        // Element 0 of each row is the service and the rest become its characteristics, so a
        // one-element row yields a service without characteristics.
        for (GattUuid[] s : services) {
            BluetoothGattService service = new BluetoothGattService(s[0].getUuid(),
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            for (int i = 1; i < s.length; i++) {
                BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(s[i].getUuid(),
                        BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                                | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                        BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
                // Each characteristic gets a CCC descriptor, so enabling notifications always has
                // a descriptor to write.
                c.addDescriptor(new BluetoothGattDescriptor(GattUuid.CCC.getUuid(),
                        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
                service.addCharacteristic(c);
            }
            shadow.addDiscoverableService(service);
        }
        shadow.setGattCallback(new Callback());
        mGatt.discoverServices();
        mWrapper = BluetoothGattWrapper.newInstance(mGatt);
    }

    /**
     * @return the watch's characteristic
     */
    BluetoothGattCharacteristic get(GattUuid service, GattUuid characteristic) {
        // getService returns null for a service not in the constructor's table, so asking for one
        // fails with a NullPointerException.
        return mGatt.getService(service.getUuid()).getCharacteristic(characteristic.getUuid());
    }

    /**
     * Runs the main looper until the condition holds (GATT operations run on the wrapper's
     * threads), at most 5 s.
     */
    static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // The deadline uses wall-clock time because the work runs on real threads, not on the
        // paused main looper.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            // Idling runs whatever was posted to the main looper before the condition is checked;
            // the 10 ms sleep gives the other threads time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        // An AssertionError makes a timeout fail the test like any failed assertion.
        throw new AssertionError("timed out");
    }

    private static GattUuid uuid(java.util.UUID uuid) {
        // Maps a platform UUID back to its GattUuid constant, so proxies receive the same enum
        // values the tests build with.
        return GattUuid.getGattUuidFromUuid(uuid);
    }

    private final class Callback extends BluetoothGattCallback {
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c,
                                         byte[] value, int status) {
            // The wrapper is told first, so it learns of every completion even when a proxy then
            // consumes the event.
            mWrapper.onCharacteristicRead(c);
            GattUuid s = uuid(c.getService().getUuid());
            for (RemoteGattServiceBase remote : mRemotes) {
                // A true return means this proxy handled the read; later proxies and the
                // configuration are skipped.
                if (remote.onCharacteristicRead(s, uuid(c.getUuid()), value, status)) {
                    return;
                }
            }
            if (mConfiguration != null) {
                mConfiguration.onCharacteristicRead(s, uuid(c.getUuid()), value, status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            // Same order as reads: the wrapper, then the proxies in turn, then the configuration.
            mWrapper.onCharacteristicWrite(c);
            GattUuid s = uuid(c.getService().getUuid());
            for (RemoteGattServiceBase remote : mRemotes) {
                if (remote.onCharacteristicWrite(s, uuid(c.getUuid()), status)) {
                    return;
                }
            }
            if (mConfiguration != null) {
                mConfiguration.onCharacteristicWrite(s, uuid(c.getUuid()), status);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor d, int status) {
            mWrapper.onDescriptorWrite(d);
            // The service is reached through the descriptor's characteristic, and the
            // characteristic's UUID is passed along with the descriptor's own.
            BluetoothGattCharacteristic c = d.getCharacteristic();
            GattUuid s = uuid(c.getService().getUuid());
            for (RemoteGattServiceBase remote : mRemotes) {
                if (remote.onDescriptorWrite(s, uuid(c.getUuid()), uuid(d.getUuid()), status)) {
                    return;
                }
            }
            if (mConfiguration != null) {
                mConfiguration.onDescriptorWrite(s, uuid(c.getUuid()), uuid(d.getUuid()), status);
            }
        }
    }
}
