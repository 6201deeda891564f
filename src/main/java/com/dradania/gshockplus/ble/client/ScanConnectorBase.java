package com.dradania.gshockplus.ble.client;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;

import com.dradania.gshockplus.application.GshockplusApplicationBase;
import com.dradania.gshockplus.util.GshockplusPrefs;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Base of the scan strategies of {@link GattClientService}: runs an LE scan with the API chosen in
 * the preferences (-2 = the legacy {@link BluetoothAdapter#startLeScan}, otherwise
 * {@link BluetoothLeScanner} with that {@code ScanSettings.SCAN_MODE_*}), keeps only devices whose
 * name matches the application's device name filter, reports them to the {@link IScanCallback} and
 * hands those the callback accepts to the subclass through {@link #onLeScan(BluetoothDevice, int, byte[])}, always on the
 * handler's thread.
 */
public abstract class ScanConnectorBase {

    /**
     * Scan-mode preference value that selects the legacy scan API.
     */
    public static final int SCAN_MODE_LEGACY = -2;

    /**
     * What the scan connector is asked to do.
     */
    public enum Mode {
        /** No scan. */
        STOP,
        /** Scan for watches (new and registered) and reconnect a registered one. */
        SCAN_AND_RECONNECT,
        /** Scan only to reconnect a registered watch. */
        RECONNECT,
    }

    /**
     * Receives every watch the scan finds (after the device name filter).
     */
    public interface IScanCallback {

        /**
         * A watch was found advertising.
         *
         * @param device the watch
         * @param rssi the received signal strength
         * @param scanRecord the raw advertisement, may be null
         * @return true to hand the watch on to the connector, false to drop it
         */
        boolean onScanned(BluetoothDevice device, int rssi, byte[] scanRecord);
    }

    /**
     * The service that owns this connector.
     */
    protected final GattClientService mGattClientService;

    private final IScanCallback mScanCallback;

    private final Handler mHandler;

    /**
     * true: every advertisement is handed on (to follow watches that keep advertising); false:
     * only the first advertisement of each device in one scan session.
     */
    private final boolean mIsReportAllAdvertisements;

    private final Set<String> mReportedAddresses = new HashSet<String>();

    private final Object mLock = new Object();

    /** Guarded by mLock: the legacy callback while a legacy scan runs. */
    private BluetoothAdapter.LeScanCallback mLegacyCallback = null;

    /** Guarded by mLock: the callback while a BluetoothLeScanner scan runs. */
    private ScanCallback mLeScanCallback = null;

    /**
     * Constructor.
     *
     * @param aGattClientService the owning service
     * @param aScanCallback receives every matching device, may be null
     * @param aHandler the handler on whose thread results are delivered
     * @param aIsReportAllAdvertisements true to hand on every advertisement, false only the first of
     *                                   each device per scan session
     */
    public ScanConnectorBase(final GattClientService aGattClientService, final IScanCallback aScanCallback,
                             final Handler aHandler, final boolean aIsReportAllAdvertisements) {
        mGattClientService = aGattClientService;
        mScanCallback = aScanCallback;
        mHandler = aHandler;
        mIsReportAllAdvertisements = aIsReportAllAdvertisements;
    }

    /**
     * Sets what the connector does (starts or stops the scan accordingly).
     *
     * @param mode the new mode
     */
    public abstract void setMode(Mode mode);

    /**
     * @return the current mode
     */
    public abstract Mode getMode();

    /**
     * A matching device was found, on the handler's thread.
     *
     * @param device the device
     * @param rssi the received signal strength
     * @param scanRecord the raw advertisement, may be null
     */
    protected abstract void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord);

    /**
     * @return true while a scan runs
     */
    public boolean isScanning() {
        synchronized (mLock) {
            return mLegacyCallback != null || mLeScanCallback != null;
        }
    }

    /**
     * Starts the LE scan if it is not running. Does nothing while Bluetooth is off or the
     * Bluetooth permission is missing.
     */
    protected void startScan() {
        final BluetoothAdapter adapter = GshockplusUtil.getBluetoothAdapter(mGattClientService);
        if (adapter == null || !adapter.isEnabled() || !GshockplusUtil.isSetBluetoothPermission(mGattClientService)) {
            Log.d(Log.Tag.BLUETOOTH, "startScan() bluetooth not available.");
            return;
        }
        synchronized (mLock) {
            if (mLegacyCallback != null || mLeScanCallback != null) {
                return;
            }
            mReportedAddresses.clear();
            final int scanMode = GshockplusPrefs.getScanMode(mGattClientService);
            try {
                if (scanMode == SCAN_MODE_LEGACY) {
                    mLegacyCallback = new BluetoothAdapter.LeScanCallback() {
                        @Override
                        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                            onFound(device, null, rssi, scanRecord);
                        }
                    };
                    Log.d(Log.Tag.BLUETOOTH, "startLeScan (legacy)");
                    if (!adapter.startLeScan(mLegacyCallback)) {
                        Log.w(Log.Tag.BLUETOOTH, "failed to startLeScan.");
                        mLegacyCallback = null;
                    }
                } else {
                    final BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
                    if (scanner == null) {
                        Log.w(Log.Tag.BLUETOOTH, "BluetoothLeScanner is null.");
                        return;
                    }
                    mLeScanCallback = new ScanCallback() {
                        @Override
                        public void onScanResult(final int callbackType, final ScanResult result) {
                            final ScanRecord record = result.getScanRecord();
                            onFound(result.getDevice(), (record == null) ? null : record.getDeviceName(),
                                    result.getRssi(), (record == null) ? null : record.getBytes());
                        }

                        @Override
                        public void onBatchScanResults(final List<ScanResult> results) {
                            for (final ScanResult result : results) {
                                onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                            }
                        }

                        @Override
                        public void onScanFailed(final int errorCode) {
                            Log.w(Log.Tag.BLUETOOTH, "onScanFailed errorCode=" + errorCode);
                            synchronized (mLock) {
                                mLeScanCallback = null;
                            }
                        }
                    };
                    final ScanSettings settings = new ScanSettings.Builder()
                            .setScanMode(isValidScanMode(scanMode) ? scanMode : ScanSettings.SCAN_MODE_BALANCED)
                            .build();
                    Log.d(Log.Tag.BLUETOOTH, "startScan scanMode=" + scanMode);
                    scanner.startScan(null, settings, mLeScanCallback);
                }
            } catch (SecurityException e) {
                Log.w(Log.Tag.BLUETOOTH, "catch:", e);
                mLegacyCallback = null;
                mLeScanCallback = null;
            }
        }
    }

    /**
     * Stops the LE scan if it runs.
     */
    protected void stopScan() {
        final BluetoothAdapter adapter = GshockplusUtil.getBluetoothAdapter(mGattClientService);
        synchronized (mLock) {
            try {
                if (mLegacyCallback != null) {
                    Log.d(Log.Tag.BLUETOOTH, "stopLeScan (legacy)");
                    if (adapter != null && adapter.isEnabled()) {
                        adapter.stopLeScan(mLegacyCallback);
                    }
                }
                if (mLeScanCallback != null) {
                    Log.d(Log.Tag.BLUETOOTH, "stopScan");
                    final BluetoothLeScanner scanner = (adapter == null || !adapter.isEnabled()) ? null : adapter.getBluetoothLeScanner();
                    if (scanner != null) {
                        scanner.stopScan(mLeScanCallback);
                    }
                }
            } catch (SecurityException | IllegalStateException e) {
                Log.w(Log.Tag.BLUETOOTH, "catch:", e);
            }
            mLegacyCallback = null;
            mLeScanCallback = null;
        }
    }

    /**
     * Whether a device name passes the application's device name filter
     * ({@code GshockplusConfig#mEnableDeviceNameFilter}, lower-case model names; null or empty lets
     * every named device pass).
     *
     * @param aFilter the filter list
     * @param aName the advertised device name
     * @return true when the device is one of the application's watches
     */
    public static boolean isTargetDeviceName(final String[] aFilter, final String aName) {
        if (aName == null) {
            return false;
        }
        if (aFilter == null || aFilter.length == 0) {
            return true;
        }
        final String lowerName = aName.toLowerCase(Locale.US);
        for (final String filter : aFilter) {
            if (filter != null && lowerName.contains(filter.toLowerCase(Locale.US))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isValidScanMode(final int aScanMode) {
        return aScanMode == ScanSettings.SCAN_MODE_LOW_POWER
                || aScanMode == ScanSettings.SCAN_MODE_BALANCED
                || aScanMode == ScanSettings.SCAN_MODE_LOW_LATENCY;
    }

    private void onFound(final BluetoothDevice aDevice, final String aAdvertisedName, final int aRssi, final byte[] aScanRecord) {
        if (aDevice == null) {
            return;
        }
        String name = aAdvertisedName;
        if (name == null) {
            try {
                name = aDevice.getName();
            } catch (SecurityException e) {
                name = null;
            }
        }
        final String[] filter = ((GshockplusApplicationBase) mGattClientService.getApplication()).getConfig().mEnableDeviceNameFilter;
        if (!isTargetDeviceName(filter, name)) {
            return;
        }
        synchronized (mLock) {
            // A result delivered after stopScan() belongs to no session any more.
            if (mLegacyCallback == null && mLeScanCallback == null) {
                return;
            }
            if (!mIsReportAllAdvertisements && !mReportedAddresses.add(aDevice.getAddress())) {
                return;
            }
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mScanCallback == null || mScanCallback.onScanned(aDevice, aRssi, aScanRecord)) {
                    onLeScan(aDevice, aRssi, aScanRecord);
                }
            }
        });
    }
}
