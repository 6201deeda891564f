package com.dradania.gshockplus.ble.client;

import android.bluetooth.BluetoothDevice;

import com.dradania.gshockplus.analytics.Analytics;
import com.dradania.gshockplus.application.GshockplusApplicationBase;
import com.dradania.gshockplus.ble.common.IGshockplusServer;
import com.dradania.gshockplus.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports each configured watch connection to {@link Analytics} (category connection status:
 * "connect", or "time_adjust" when the watch connected only to adjust its time), labelled with the
 * watch's model name. A connection to a watch whose App Information does not belong to this app
 * is not reported ({@link #setDisableAnalyticsOnCurrentConnection()}). Lives as long as the
 * service; the connection drives it.
 */
public class AnalyticsServer implements IGshockplusServer {

    /** BLE-features kinds of connection of a time-adjustment connection. */
    private static final int KINDS_OF_CONNECTION_TIME_ADJUST = 4;

    private final GattClientService mGattClientService;

    private volatile boolean mIsDisabledOnCurrentConnection = false;

    /**
     * Constructor.
     *
     * @param aGattClientService the owning service
     */
    public AnalyticsServer(final GattClientService aGattClientService) {
        mGattClientService = aGattClientService;
    }

    /**
     * Sends nothing for the current connection (the watch belongs to another phone or app).
     * The next connection is reported again.
     */
    public void setDisableAnalyticsOnCurrentConnection() {
        Log.d(Log.Tag.OTHER, "setDisableAnalyticsOnCurrentConnection()");
        mIsDisabledOnCurrentConnection = true;
    }

    /**
     * @return true when the current connection is not reported
     */
    public boolean isDisabledAnalyticsOnCurrentConnection() {
        return mIsDisabledOnCurrentConnection;
    }

    @Override
    public void onFinishedConfiguration(final GattClientService.ConnectType aConnectType) {
        if (mIsDisabledOnCurrentConnection) {
            return;
        }
        final BluetoothDevice device = mGattClientService.getConnectionDevice();
        if (device == null) {
            return;
        }
        final String modelName = mGattClientService.getWatchInfo(device).getDeviceName();
        final Analytics analytics = ((GshockplusApplicationBase) mGattClientService.getApplicationContext()).getAnalytics();
        if (analytics == null) {
            return;
        }
        final boolean isTimeAdjust = mGattClientService.getWfsBlefKindsOfConnection() == KINDS_OF_CONNECTION_TIME_ADJUST;
        analytics.sendEventTracker(Analytics.Category.CONNECTION_STATUS,
                isTimeAdjust ? Analytics.Action.TIME_ADJUST : Analytics.Action.CONNECT, modelName);
        final Map<String, Object> data = new HashMap<String, Object>();
        data.put("model", modelName);
        data.put("connectType", String.valueOf(aConnectType));
        analytics.sendAdobeTrackAction(Analytics.AdobeAction.BLE_CONNECT, data);
    }

    /**
     * The connection ended: the next one is reported again.
     */
    @Override
    public void close() {
        mIsDisabledOnCurrentConnection = false;
    }
}
