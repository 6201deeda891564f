/*
 * Pushes the current time to the watch when the phone's daylight-saving state or time zone
 * changes. When configuration finishes, two receivers are registered on the GATT service: one
 * rechecks DST on every minute tick, and one compares time zone IDs on each zone-change broadcast.
 * Each receiver stores the value seen when it was created and writes the time only when a new
 * value differs. Every write goes through sendTimeData, which first unregisters both receivers, so
 * after one send nothing fires again until configuration finishes again.
 */
package com.dradania.gshockplus.timeadjustment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dradania.gshockplus.application.CityInfo;
import com.dradania.gshockplus.ble.client.DstWatchStateValuesCreator;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.ble.client.GattClientService.ConnectType;
import com.dradania.gshockplus.ble.client.RemoteCasioCurrentTimeService;
import com.dradania.gshockplus.ble.common.IGshockplusServer;
import com.dradania.gshockplus.gts.TimeCorrectInfo;
import com.dradania.gshockplus.util.GshockplusUtil.DeviceType;
import com.dradania.gshockplus.util.Log;
import com.dradania.gshockplus.util.Log.Tag;

import java.util.TimeZone;

/**
 * BLE提供サーバ
 */
public class TimeAdjustmentServer implements IGshockplusServer {

	/** GATTサービス */
	private final GattClientService mGattClientService;

	/** デバイスの種類 */
	private final DeviceType mDeviceType;

	/** サマータイム変化検知用 */
	private BroadcastReceiver mDSTBroadcastReceiver = null;

	/** タイムゾーン用 */
	private BroadcastReceiver mTimeZoneBroadcastReceiver = null;

	/**
	 * コンストラクタ
	 * @param gattClientService GATTサービス
	 * @param deviceType デバイスの種類
	 */
	public TimeAdjustmentServer(GattClientService gattClientService, DeviceType deviceType) {
		mGattClientService = gattClientService;
		mDeviceType = deviceType;
	}

	@Override
	public void onFinishedConfiguration(ConnectType type) {
		{ // サマータイムへの変化
			// ACTION_TIME_TICK arrives once a minute, so a DST switch is noticed within about a
			// minute; the receiver's field initializer captures the baseline DST state at this
			// point.
			IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
			mDSTBroadcastReceiver = new DSTBroadcastReceiver();
			mGattClientService.registerReceiver(mDSTBroadcastReceiver, intentFilter);
		}
		{ // タイムゾーン変更
			IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
			mTimeZoneBroadcastReceiver = new TimeZoneBroadcastReceiver();
			mGattClientService.registerReceiver(mTimeZoneBroadcastReceiver, intentFilter);
		}
	}

	@Override
	public void close() {
		// The null checks let close run twice, or before configuration, without unregistering a
		// receiver that was never registered.
		if (mDSTBroadcastReceiver != null) {
			mGattClientService.unregisterReceiver(mDSTBroadcastReceiver);
			mDSTBroadcastReceiver = null;
		}
		if (mTimeZoneBroadcastReceiver != null) {
			mGattClientService.unregisterReceiver(mTimeZoneBroadcastReceiver);
			mTimeZoneBroadcastReceiver = null;
		}
	}

	/**
	 * サマータイム判定
	 * @return サマータイムの場合に真
	 */
	private boolean inDaylightTime() {
		CityInfo cityInfo = DstWatchStateValuesCreator.getHTCityInfo(
				mGattClientService, TimeCorrectInfo.getInstance().getDefaultTimeZone());
		// City number 65533 falls back to the default time zone's own DST flag for the current
		// date; any other city uses its own summer-time rule for this device type.
		if (cityInfo.getCityNo() == 65533) {
			return TimeCorrectInfo.getInstance().getDefaultTimeZone().inDaylightTime(TimeCorrectInfo.getInstance().currentDate());
		} else {
			return cityInfo.isSummerTime(mGattClientService, mDeviceType);
		}
	}

	/**
	 * 時刻データ送信
	 * @param dateType 送信データの種別
	 */
	private void sendTimeData(byte dateType) {
		Log.d(Tag.USER, "sendTimeData : " + dateType);
		// Both receivers are unregistered before the write, so one change produces one write and
		// the other receiver cannot send a second one.
		close();

		RemoteCasioCurrentTimeService casioCurrentTimeService = mGattClientService.getCasioCurrentTimeService();
		// If the current-time service is not available, the write is skipped without notice.
		if (casioCurrentTimeService != null) {
			casioCurrentTimeService.writeCurrentTime(dateType, 1);
		}
	}

	/** サマータイムの変化検知用のReceiver */
	private class DSTBroadcastReceiver extends BroadcastReceiver {

		/** 現在サマータイム使用中か */
		private boolean mIsDaylightTime = inDaylightTime();

		@Override
		public void onReceive(Context context, Intent intent) {
			// Example: the baseline is false and a tick finds true, so the values differ and the
			// time is written.
			boolean isPre = mIsDaylightTime;
			mIsDaylightTime = inDaylightTime();

			Log.d(Tag.OTHER, "update inDaylightTime. before=" + isPre + ", after=" + mIsDaylightTime);

			if (isPre != mIsDaylightTime) {
				sendTimeData((byte) 0);
			}
		}
	}

	/** タイムゾーン用のBroadcastReceiver */
	private class TimeZoneBroadcastReceiver extends BroadcastReceiver {

		/** 設定中のタイムゾーン */
		private TimeZone mTimeZone = TimeCorrectInfo.getDeviceTimeZone();

		@Override
		public void onReceive(Context context, Intent intent) {
			TimeZone prev = mTimeZone;
			mTimeZone = TimeCorrectInfo.getDeviceTimeZone();

			// If either zone is null, no comparison is made, but the new value is still kept as
			// the baseline for the next broadcast.
			if (prev != null && mTimeZone != null) {
				String beforeId = prev.getID();
				String afterId = mTimeZone.getID();
				Log.d(Tag.OTHER, "update TimeZone. before=" + beforeId + ", after=" + afterId);

				if (!beforeId.equals(afterId)) {
					sendTimeData((byte) 0);
				}
			}
		}
	}
}
