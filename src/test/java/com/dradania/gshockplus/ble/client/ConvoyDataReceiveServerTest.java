package com.dradania.gshockplus.ble.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.dradania.gshockplus.application.LaptimeInfo;
import com.dradania.gshockplus.util.GshockplusUtil.DeviceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A lap record received over the convoy channel, turned into a lap log.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConvoyDataReceiveServerTest {

    @Test
    public void parsesALapRecord() {
        byte[] record = {
                26, 3, 14, 9, 30, 5,                    // 2026/03/14 09:30:05
                (byte) 0xAF, 0x16, 0, 0,                // 5807 m
                0x60, (byte) 0xEA, 0, 0,                // target 60000 ms
                2, 0,                                   // two laps
                (byte) 0x98, 0x3A, 0, 0,                // 15000 ms
                0x10, 0x27, 0, 0                        // 10000 ms
        };
        LaptimeInfo info = ConvoyDataReceiveServer.parseLaptimeInfo(DeviceType.CASIO_EQB_900, record, "km");
        assertEquals("2026/03/14 09:30:05", info.getTime());
        assertEquals(5807L, info.getLength());
        assertEquals(60000, info.getTargetTime());
        assertEquals("km", info.getLengthUnit());
        assertEquals(2, info.getLapSize());
        assertEquals(25000L, info.getTotalTime());
        assertEquals(DeviceType.CASIO_EQB_900, info.getDeviceType());
        assertNull(ConvoyDataReceiveServer.parseLaptimeInfo(DeviceType.CASIO_EQB_900, new byte[10], "km"));
    }
}
