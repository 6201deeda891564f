package com.dradania.gshockplus.ble.client;

import android.bluetooth.BluetoothDevice;

import com.dradania.gshockplus.ble.common.IGshockplusServer;
import com.dradania.gshockplus.ble.common.ScheduledTaskService;
import com.dradania.gshockplus.util.Log;

/**
 * Inhibits a fresh service discovery for a watch with a random address that comes back soon after
 * a configured connection. A random address may belong to another watch next time, so the GATT
 * cache of such a watch is normally refreshed before discovery; within {@link #INHIBIT_PERIOD}
 * after the end of a configured connection the same address is trusted ("limited" random
 * address): the cache is kept and the configuration handlers take their short sequence.
 * Lives as long as the service; the connection drives it.
 */
public class InhibitServiceDiscoveryServer implements IGshockplusServer {

    /**
     * How long after a configured connection ended a reconnect of the same random address counts
     * as limited.
     */
    static final long INHIBIT_PERIOD = 5 * 60 * 1000L;

    private final GattClientService mGattClientService;

    private final Object mLock = new Object();

    /** Guarded by mLock: random address of the last configured connection. */
    private String mInhibitedAddress = null;

    /** Guarded by mLock: the current connection, while there is one. */
    private BluetoothDevice mDevice = null;
    private boolean mIsRandomAddress = false;
    private boolean mIsLimited = false;

    /**
     * Constructor.
     *
     * @param aGattClientService the owning service
     */
    public InhibitServiceDiscoveryServer(final GattClientService aGattClientService) {
        mGattClientService = aGattClientService;
    }

    /**
     * A connection to a watch was established (before service discovery).
     *
     * @param aDevice the watch
     * @param aIsRandomAddress whether the watch uses a random address
     */
    public void onConnected(final BluetoothDevice aDevice, final boolean aIsRandomAddress) {
        synchronized (mLock) {
            mDevice = aDevice;
            mIsRandomAddress = aIsRandomAddress;
            mIsLimited = aIsRandomAddress && aDevice.getAddress().equals(mInhibitedAddress)
                    && mGattClientService.hasTask(ScheduledTaskService.TYPE_INHIBIT_SERVICE_DISCOVERY);
            Log.d(Log.Tag.BLUETOOTH, "InhibitServiceDiscoveryServer#onConnected random=" + aIsRandomAddress + ", limited=" + mIsLimited);
        }
    }

    /**
     * @return true when the GATT cache of the current connection must be refreshed before the
     *         service discovery (random address that is not limited)
     */
    public boolean isNeedRefresh() {
        synchronized (mLock) {
            return mIsRandomAddress && !mIsLimited;
        }
    }

    /**
     * @return true when the connected watch is a random-address watch that came back within the
     *         inhibit period
     */
    public boolean isLimitedRandomAddress() {
        synchronized (mLock) {
            return mIsLimited;
        }
    }

    @Override
    public void onFinishedConfiguration(final GattClientService.ConnectType aConnectType) {
        synchronized (mLock) {
            mInhibitedAddress = (mDevice != null && mIsRandomAddress) ? mDevice.getAddress() : null;
            // The window opens when the connection ends.
            mGattClientService.cancel(ScheduledTaskService.TYPE_INHIBIT_SERVICE_DISCOVERY);
        }
    }

    @Override
    public void close() {
        synchronized (mLock) {
            mDevice = null;
            mIsRandomAddress = false;
            mIsLimited = false;
            if (mInhibitedAddress != null) {
                mGattClientService.schedule(ScheduledTaskService.TYPE_INHIBIT_SERVICE_DISCOVERY, new Runnable() {
                    @Override
                    public void run() {
                        synchronized (mLock) {
                            mInhibitedAddress = null;
                        }
                    }
                }, INHIBIT_PERIOD);
            }
        }
    }
}
