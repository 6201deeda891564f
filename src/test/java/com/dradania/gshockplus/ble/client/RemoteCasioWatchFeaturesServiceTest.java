/*
 * Checks the byte layouts that RemoteCasioWatchFeaturesService's static helpers read and write:
 * alarm slots, hand-set command lists, stopwatch fields, BLE setting bytes and time-zone strings.
 * It then checks the proxy's GATT reads and writes on FakeWatchGatt. In those tests the proxy is
 * added to the fake's mRemotes so completions reach it, results are gathered through its listener,
 * and a RemoteValueCache keeps the value last read or written. Completions arrive on other
 * threads, hence waitFor and the thread-safe result list.
 */
package com.dradania.gshockplus.ble.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dradania.gshockplus.ble.client.RemoteCasioWatchFeaturesService.AlarmInfo;
import com.dradania.gshockplus.ble.client.RemoteCasioWatchFeaturesService.HandSetCommand;
import com.dradania.gshockplus.ble.common.BleConstants.GattUuid;
import com.dradania.gshockplus.util.GshockplusUtil.DeviceType;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Byte layouts of the Watch Features Service settings: alarms, hand-set commands, stopwatch and
 * BLE settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteCasioWatchFeaturesServiceTest {

    @Test
    public void alarmSlotsRoundTrip() {
        // Slot 3 occupies bytes 8 to 11 of the value.
        byte[] alm = new byte[20];
        alm[8] = 0x01; // a bit of slot 3 that is not the condition: kept
        AlarmInfo info = new AlarmInfo(false);
        info.setHour(7);
        info.setMinute(5);
        info.setCondition(AlarmInfo.Condition.DAILY);
        RemoteCasioWatchFeaturesService.setAlmFromAlarmInfo(alm, info, 3);
        // Byte 8 becomes 0x41, the kept 0x01 ORed with 0x40 for DAILY; hour and minute follow as
        // plain bytes.
        assertArrayEquals(new byte[]{0x41, 7, 5, 0}, Arrays.copyOfRange(alm, 8, 12));

        AlarmInfo read = new AlarmInfo(false);
        RemoteCasioWatchFeaturesService.getAlmToAlarmInfo(alm, read, 3);
        assertEquals(AlarmInfo.Condition.DAILY, read.getCondition());
        assertEquals(7, read.getHour());
        assertEquals(5, read.getMinute());
        // Seven o'clock formats as AM with the minute in two digits.
        assertEquals("AM 7:05", read.getTimeString());

        AlarmInfo other = new AlarmInfo(true);
        RemoteCasioWatchFeaturesService.getAlmToAlarmInfo(alm, other, 1);
        // Slot 1 is all zero, which reads as OFF.
        assertEquals(AlarmInfo.Condition.OFF, other.getCondition());
        // A slot beyond the value leaves the info as it is.
        RemoteCasioWatchFeaturesService.getAlmToAlarmInfo(alm, read, 6);
        assertEquals(7, read.getHour());

        info.setCondition(AlarmInfo.Condition.OFF);
        RemoteCasioWatchFeaturesService.setAlmFromAlarmInfo(alm, info, 3);
        // Setting OFF clears only the condition bit, so the unrelated 0x01 remains.
        assertEquals(0x01, alm[8]);
    }

    @Test
    public void handSetCommandsRoundTrip() {
        // Each command encodes as four bytes: id, motor and a little-endian 16-bit counter.
        HandSetCommand enter = new HandSetCommand(6);
        HandSetCommand move = new HandSetCommand(2);
        move.setMotor(3);
        move.setCounter(-2);
        HandSetCommand big = new HandSetCommand(5);
        big.setMotor(1);
        big.setCounter(300);
        byte[] value = RemoteCasioWatchFeaturesService.encodeHandSetCommands(
                Arrays.asList(enter, move, big));
        // -2 becomes 0xFE 0xFF (two's complement 0xFFFE) and 300 becomes 0x2C 0x01 (0x012C); a
        // command with no motor or counter set encodes zeros.
        assertArrayEquals(new byte[]{6, 0, 0, 0, 2, 3, (byte) 0xFE, (byte) 0xFF, 5, 1, 0x2C, 0x01},
                value);

        List<HandSetCommand> decoded = RemoteCasioWatchFeaturesService.decodeHandSetCommands(
                new byte[]{7, 0, 0, 0, 2, 3, (byte) 0xFE, (byte) 0xFF, 9});
        assertEquals(2, decoded.size());
        assertEquals(7, decoded.get(0).getCommandId());
        assertEquals(3, decoded.get(1).getMotor());
        assertEquals(-2, decoded.get(1).getCounter());
    }

    @Test
    public void stopwatchAndBleSettings() {
        byte[] stw = new byte[20];
        // Distance fills bytes 0 to 3 little-endian (0x16AF = 5807), target time bytes 4 to 7
        // (0xEA60 = 60000), and the goal beep is bit 0x02 of byte 8.
        RemoteCasioWatchFeaturesService.setSTWDistance(stw, 5807);
        RemoteCasioWatchFeaturesService.setSTWTargetTime(stw, 60000);
        RemoteCasioWatchFeaturesService.setSTWEnableBeepForGoal(stw, true);
        assertArrayEquals(new byte[]{(byte) 0xAF, 0x16, 0, 0, 0x60, (byte) 0xEA, 0, 0, 0x02},
                Arrays.copyOf(stw, 9));
        assertEquals(5807, RemoteCasioWatchFeaturesService.getSTWDistance(stw));
        assertEquals(60000, RemoteCasioWatchFeaturesService.getSTWTargetTime(stw));
        // The fastest-time flag was never set, so it reads false even though byte 8 is non-zero.
        assertFalse(RemoteCasioWatchFeaturesService.isSTWAdaptFastestTime(stw));
        assertTrue(RemoteCasioWatchFeaturesService.isSTWEnableBeepForGoal(stw));

        byte[] ble = new byte[5];
        // Byte 0 is the mail alert, byte 1 the connecting period, and bytes 2 to 4 the
        // auto-reconnect enable, hour and minute for this device type.
        RemoteCasioWatchFeaturesService.setBLEAlertForMail(ble, 3);
        RemoteCasioWatchFeaturesService.setBLEConnectingPeriod(ble, DeviceType.CASIO_EQB_501, 10);
        RemoteCasioWatchFeaturesService.setBLEAutoReconnectEnable(ble, true, DeviceType.SHEEN_SHB_100);
        RemoteCasioWatchFeaturesService.setBLEAutoReconnectHour(ble, 23, DeviceType.SHEEN_SHB_100);
        RemoteCasioWatchFeaturesService.setBLEAutoReconnectMinute(ble, 45, DeviceType.SHEEN_SHB_100);
        assertArrayEquals(new byte[]{3, 10, 1, 23, 45}, ble);
        byte[] copy = new byte[5];
        // Only the three auto-reconnect bytes are copied, so the target's first two bytes stay
        // zero.
        RemoteCasioWatchFeaturesService.setBLEAutoReconnectValue(ble, copy, DeviceType.SHEEN_SHB_100);
        assertArrayEquals(new byte[]{0, 0, 1, 23, 45}, copy);
        // The kind of connection is read from byte 0.
        assertEquals(2, RemoteCasioWatchFeaturesService.getBLEFKindsOfConnection(new byte[]{2, 0}));

        // Offsets are counted in quarter-hours: +9 hours gives 36 and -3:30 gives -14.
        assertEquals(36, RemoteCasioWatchFeaturesService.getTimeZone("+9"));
        assertEquals(-14, RemoteCasioWatchFeaturesService.getTimeZone("GMT-3:30"));
        assertEquals(0, RemoteCasioWatchFeaturesService.getTimeZone("+0"));
    }

    @Test
    public void readsAndWritesSettingsOverGatt() throws Exception {
        FakeWatchGatt watch = new FakeWatchGatt(new GattUuid[][]{
                {GattUuid.CASIO_WATCH_FEATURES_SERVICE, GattUuid.CASIO_SETTING_FOR_BLE}});
        // Seeds the watch's value before the read; the first byte 0x81 prints as -127 because Java
        // bytes are signed.
        watch.get(GattUuid.CASIO_WATCH_FEATURES_SERVICE, GattUuid.CASIO_SETTING_FOR_BLE)
                .setValue(new byte[]{(byte) 0x81, 3, 0, 0, 0});
        RemoteValueCache cache = new RemoteValueCache();
        RemoteCasioWatchFeaturesService wfs = new RemoteCasioWatchFeaturesService(
                watch.mWrapper, DeviceType.CASIO_EQB_501, cache);
        // Added to mRemotes so the fake's callback routes this proxy's completions to it.
        watch.mRemotes.add(wfs);
        final List<Object> results = new CopyOnWriteArrayList<Object>();
        wfs.addListener(new RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase() {
            @Override
            public void onReadSettingForBLE(int status, byte[] value, boolean useTimeData) {
                results.add("read " + status + " " + Arrays.toString(value) + " " + useTimeData);
            }

            @Override
            public void onWriteSettingForBLE(int status, boolean written) {
                results.add("write " + status + " " + written);
            }

            @Override
            public void onReadSettingForALM(int status, byte[] value) {
                results.add("alm " + status + " " + Arrays.toString(value));
            }
        });

        wfs.readCasioSettingForBLE();
        FakeWatchGatt.waitFor(() -> results.size() == 1);
        // The read value reaches the listener and, as the next assertion shows, the cache as well.
        assertEquals("read 0 [-127, 3, 0, 0, 0] true", results.get(0));
        assertArrayEquals(new byte[]{(byte) 0x81, 3, 0, 0, 0},
                cache.get(GattUuid.CASIO_WATCH_FEATURES_SERVICE, GattUuid.CASIO_SETTING_FOR_BLE));

        // The written bytes land on the watch's characteristic, checked once the callback has
        // arrived.
        wfs.writeCasioSettingForBLE(new byte[]{2, 5, 1, 6, 30});
        FakeWatchGatt.waitFor(() -> results.size() == 2);
        assertEquals("write 0 true", results.get(1));
        assertArrayEquals(new byte[]{2, 5, 1, 6, 30}, watch.get(GattUuid.CASIO_WATCH_FEATURES_SERVICE,
                GattUuid.CASIO_SETTING_FOR_BLE).getValue());

        // A setting the watch lacks fails at once with status 6.
        wfs.readCasioSettingForALM();
        // No waitFor: the fake has no ALM characteristic, and the failure with status 6 and a null
        // value is reported before the call returns.
        assertEquals("alm 6 null", results.get(2));
        // An answer to a request this proxy did not make is left to the configuration.
        assertFalse(wfs.onCharacteristicRead(GattUuid.CASIO_WATCH_FEATURES_SERVICE,
                GattUuid.CASIO_SETTING_FOR_BLE, new byte[]{1}, 0));
        watch.mWrapper.close();
    }

    @Test
    public void twoQueuedWritesBothReportAndTheLastIsCached() throws Exception {
        FakeWatchGatt watch = new FakeWatchGatt(new GattUuid[][]{
                {GattUuid.CASIO_WATCH_FEATURES_SERVICE, GattUuid.CASIO_SETTING_FOR_BLE}});
        RemoteValueCache cache = new RemoteValueCache();
        RemoteCasioWatchFeaturesService wfs = new RemoteCasioWatchFeaturesService(
                watch.mWrapper, DeviceType.CASIO_EQB_501, cache);
        watch.mRemotes.add(wfs);
        final List<Object> results = new CopyOnWriteArrayList<Object>();
        wfs.addListener(new RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase() {
            @Override
            public void onWriteSettingForBLE(int status, boolean written) {
                results.add("write " + status + " " + written);
            }
        });

        // The second write is issued before the first completes, and both report success.
        wfs.writeCasioSettingForBLE(new byte[]{2, 5, 1, 6, 30});
        wfs.writeCasioSettingForBLE(new byte[]{3, 10, 0, 7, 45});
        FakeWatchGatt.waitFor(() -> results.size() == 2);
        assertEquals(Arrays.asList("write 0 true", "write 0 true"), results);
        // The writes are applied in order, so the second value is what remains on the watch and in
        // the cache.
        assertArrayEquals(new byte[]{3, 10, 0, 7, 45}, watch.get(GattUuid.CASIO_WATCH_FEATURES_SERVICE,
                GattUuid.CASIO_SETTING_FOR_BLE).getValue());
        assertArrayEquals(new byte[]{3, 10, 0, 7, 45},
                cache.get(GattUuid.CASIO_WATCH_FEATURES_SERVICE, GattUuid.CASIO_SETTING_FOR_BLE));
        watch.mWrapper.close();
    }
}
