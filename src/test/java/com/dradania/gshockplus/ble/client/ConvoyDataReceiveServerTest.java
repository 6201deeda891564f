/*
 * Exercises the parser that turns a lap record into a LaptimeInfo, then a GATT transfer. In the
 * transfer, a request is written to the data-request characteristic, packets arrive as convoy
 * notifications, and the reassembled record reaches the listener. The transfer test runs on
 * FakeWatchGatt, where writes complete on the wrapper's threads, so their results must be awaited
 * with waitFor. The parser test checks only the byte layout; the transfer test also checks the
 * server's state before and after the exchange.
 */
package com.dradania.gshockplus.ble.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothGattCharacteristic;

import com.dradania.gshockplus.application.LaptimeInfo;
import com.dradania.gshockplus.ble.common.BleConstants.GattUuid;
import com.dradania.gshockplus.util.GshockplusUtil.DeviceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A lap record received over the convoy channel, turned into a lap log.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConvoyDataReceiveServerTest {

    @Test
    public void parsesALapRecord() {
        // Multi-byte fields are little-endian: 0xAF, 0x16 gives 0x16AF = 5807, and 0x60, 0xEA
        // gives 0xEA60 = 60000. The lap count of 2 says how many four-byte lap times follow.
        byte[] record = {
                26, 3, 14, 9, 30, 5,                    // 2026/03/14 09:30:05
                (byte) 0xAF, 0x16, 0, 0,                // 5807 m
                0x60, (byte) 0xEA, 0, 0,                // target 60000 ms
                2, 0,                                   // two laps
                (byte) 0x98, 0x3A, 0, 0,                // 15000 ms
                0x10, 0x27, 0, 0                        // 10000 ms
        };
        // The unit string is handed through and comes back unchanged from getLengthUnit.
        LaptimeInfo info = ConvoyDataReceiveServer.parseLaptimeInfo(DeviceType.CASIO_EQB_900, record, "km");
        assertEquals("2026/03/14 09:30:05", info.getTime());
        assertEquals(5807L, info.getLength());
        assertEquals(60000, info.getTargetTime());
        assertEquals("km", info.getLengthUnit());
        assertEquals(2, info.getLapSize());
        // Total time is the sum of the lap times: 0x3A98 = 15000 plus 0x2710 = 10000 gives 25000
        // ms.
        assertEquals(25000L, info.getTotalTime());
        assertEquals(DeviceType.CASIO_EQB_900, info.getDeviceType());
        // Ten bytes are fewer than the sixteen header bytes laid out above (six time bytes, two
        // four-byte fields, a two-byte count), and the parser returns null rather than a partly
        // filled info.
        assertNull(ConvoyDataReceiveServer.parseLaptimeInfo(DeviceType.CASIO_EQB_900, new byte[10], "km"));
    }

    @Test
    public void receivesARecordInPacketsOverGatt() throws Exception {
        // One service holds the convoy and data-request characteristics; no proxy or configuration
        // is registered, so the fake's callbacks reach only the wrapper.
        final FakeWatchGatt watch = new FakeWatchGatt(new GattUuid[][]{
                {GattUuid.CASIO_WATCH_FEATURES_SERVICE, GattUuid.CASIO_CONVOY,
                        GattUuid.CASIO_DATA_REQUEST_SP}});
        ConvoyDataReceiveServer server =
                new ConvoyDataReceiveServer(null, watch.mWrapper, DeviceType.CASIO_EQB_900);
        final List<byte[]> received = new CopyOnWriteArrayList<byte[]>();
        server.startDataTransfer(ConvoyDataReceiveServer.DataType.GOOGLE_ANALYTICS,
                ConvoyDataReceiveServer.TimeOutType.END, true,
                new ConvoyDataReceiveServer.IOnReceiveDataListener() {
                    @Override
                    public void onReceiveData(byte[] data, boolean isTimeOut) {
                        received.add(data);
                    }
                });
        // The state is TRANS as soon as startDataTransfer returns, before the request write has
        // completed.
        assertEquals(ConvoyDataReceiveServer.State.TRANS, server.getState());
        final BluetoothGattCharacteristic request =
                watch.get(GattUuid.CASIO_WATCH_FEATURES_SERVICE, GattUuid.CASIO_DATA_REQUEST_SP);
        // The request write finishes on the wrapper's threads, so the test polls until the
        // characteristic holds a value.
        FakeWatchGatt.waitFor(() -> request.getValue() != null);
        assertArrayEquals(new byte[]{2, 0}, request.getValue());

        // A packet starting with 0x00 is buffered: its remaining bytes 1, 2 are kept and the call
        // reports the notification as handled, yet nothing reaches the listener yet.
        assertTrue(server.onCharacteristicChanged(GattUuid.CASIO_WATCH_FEATURES_SERVICE,
                GattUuid.CASIO_CONVOY, new byte[]{0x00, 1, 2}));
        assertTrue(received.isEmpty());
        // A first byte of 0x80 marks the final packet: its payload 3 is appended to the buffered
        // 1, 2 and the whole {1, 2, 3} is delivered at once.
        server.onCharacteristicChanged(GattUuid.CASIO_WATCH_FEATURES_SERVICE,
                GattUuid.CASIO_CONVOY, new byte[]{(byte) 0x80, 3});
        assertArrayEquals(new byte[]{1, 2, 3}, received.get(0));
        // The end is acknowledged, asking the watch to clear the record.
        FakeWatchGatt.waitFor(() -> request.getValue().length == 3);
        assertArrayEquals(new byte[]{2, 1, 1}, request.getValue());
        // Before the connection is configured no user transfer starts.
        server.startDataTransfer(ConvoyDataReceiveServer.DataType.LAPTIME,
                ConvoyDataReceiveServer.TimeOutType.NONE);
        assertEquals(ConvoyDataReceiveServer.State.NONE, server.getState());
        watch.mWrapper.close();
    }
}
