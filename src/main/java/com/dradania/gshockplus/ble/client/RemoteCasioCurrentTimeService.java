package com.dradania.gshockplus.ble.client;

import com.dradania.gshockplus.ble.common.BleConstants;
import com.dradania.gshockplus.gts.TimeCorrectInfo;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Proxy of the watch's CASIO Current Time Service: the phone writes its time (Current Time) and
 * its time zone (Local Time Information) to the watch, in the layouts of the standard Current Time
 * Service characteristics.
 */
public class RemoteCasioCurrentTimeService extends RemoteGattServiceBase {

    /**
     * Adjust reason: manual time update.
     */
    public static final byte ADJUST_REASON_MANUAL = 0x01;
    /**
     * Adjust reason: change of time zone.
     */
    public static final byte ADJUST_REASON_TIME_ZONE = 0x04;
    /**
     * Adjust reason: change of DST.
     */
    public static final byte ADJUST_REASON_DST = 0x08;

    /**
     * Length of a Current Time value.
     */
    public static final int CURRENT_TIME_LENGTH = 10;

    /**
     * @param gatt  queued GATT of the connection
     * @param model model of the connected watch
     */
    public RemoteCasioCurrentTimeService(BluetoothGattWrapper gatt,
                                         GshockplusUtil.DeviceType model) {
        super(gatt, model, BleConstants.GattUuid.CASIO_CURRENT_TIME_SERVICE);
    }

    /**
     * Writes the phone's current (corrected) time.
     *
     * @param adjustReason adjust-reason byte of the value (0 = plain update)
     * @param retryCount   how many times the write is sent again when the watch refuses it
     */
    public void writeCurrentTime(byte adjustReason, int retryCount) {
        byte[] value = createCurrentTimeValue(TimeCorrectInfo.getInstance().currentCalendar(),
                adjustReason);
        boolean isSuccess = writeCharacteristic(BleConstants.GattUuid.CURRENT_TIME, value,
                retryCount, (byte) 0x07);
        Log.d(Log.Tag.BLUETOOTH, "writeCurrentTime() success=" + isSuccess);
    }

    /**
     * Builds a Current Time value: year (2 bytes, little endian), month (1-12), day, hours,
     * minutes, seconds, day of week (1 = Monday ... 7 = Sunday), fractions of a second in
     * 1/256 s, adjust reason.
     *
     * @param calendar     time to send, in the zone it is shown in
     * @param adjustReason adjust-reason byte
     * @return 10-byte value
     */
    public static byte[] createCurrentTimeValue(Calendar calendar, byte adjustReason) {
        byte[] value = new byte[CURRENT_TIME_LENGTH];
        int year = calendar.get(Calendar.YEAR);
        value[0] = (byte) (year & 0xFF);
        value[1] = (byte) ((year >> 8) & 0xFF);
        value[2] = (byte) (calendar.get(Calendar.MONTH) + 1);
        value[3] = (byte) calendar.get(Calendar.DAY_OF_MONTH);
        value[4] = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        value[5] = (byte) calendar.get(Calendar.MINUTE);
        value[6] = (byte) calendar.get(Calendar.SECOND);
        // Calendar: SUNDAY = 1 ... SATURDAY = 7; the value: MONDAY = 1 ... SUNDAY = 7.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        value[7] = (byte) (dayOfWeek == 0 ? 7 : dayOfWeek);
        value[8] = (byte) (calendar.get(Calendar.MILLISECOND) * 256 / 1000);
        value[9] = adjustReason;
        return value;
    }

    /**
     * Builds a Local Time Information value: time zone offset in 15-minute steps (signed byte)
     * and DST offset (0 = standard time, 2 = +0.5 h, 4 = +1 h, 8 = +2 h).
     *
     * @param timeZone time zone of the phone
     * @param time     instant whose DST state is sent
     * @return 2-byte value
     */
    public static byte[] createLocalTimeInformationValue(TimeZone timeZone, long time) {
        int rawQuarters = timeZone.getRawOffset() / (15 * 60 * 1000);
        int dstOffset = timeZone.inDaylightTime(new java.util.Date(time))
                ? timeZone.getDSTSavings() / (15 * 60 * 1000) : 0;
        return new byte[]{(byte) rawQuarters, (byte) dstOffset};
    }
}
