package com.dradania.gshockplus.ble.common;

import com.dradania.gshockplus.ble.client.GattClientService;

/**
 * Lifecycle of a feature server that works on one watch connection.
 * GattClientService creates its servers when a watch connects, calls
 * {@link #onFinishedConfiguration(GattClientService.ConnectType)} once the configuration sequence
 * of that connection has finished, and {@link #close()} when the connection ends.
 */
public interface IGshockplusServer {

    /**
     * The configuration sequence of the current connection has finished.
     *
     * @param connectType the kind of connection that was configured
     */
    void onFinishedConfiguration(GattClientService.ConnectType connectType);

    /**
     * The connection has ended (or the service is going away): release what the server holds.
     */
    void close();
}
