/*
 * Writes world-time and summer-time settings to a connected watch as a chain of four asynchronous
 * Bluetooth steps: start a transaction, read the current watch state, write the new state values,
 * then end the transaction. Each public method builds its own Handler that acts as a small state
 * machine, and each step's completion message triggers the next step. The three private helpers
 * send one request each and report back to that handler with a completion message, or with
 * MSG_FAILED. The caller's ICallback receives the result once: true only after the
 * end-of-transaction write succeeds.
 */
package com.dradania.watchplus.activity;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Message;

import com.dradania.gshockplus.application.CityInfo;
import com.dradania.gshockplus.ble.client.DstWatchStateValuesCreator;
import com.dradania.gshockplus.ble.client.DstWatchStateValuesCreator.DstWatchStateValues;
import com.dradania.gshockplus.ble.client.DstWatchStateValuesCreator.IOnWriteDstWatchStateValuesListener;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.ble.client.RemoteCasioWatchFeaturesService;
import com.dradania.gshockplus.ble.client.RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;

import java.util.Arrays;

/**
 * ワールドタイム/冬・夏時間設定書き込みクラス<br>
 * ・リクエスト順<br>
 * 1. Watch Feature Service(WFS):DST Transaction Start 書き込み要求<br>
 * 2. WFS:DST Watch State 値取得要求<br>
 * 3. WFS:DST Watch State 値書き込み要求<br>
 * 4. WFS:DST Transaction End 書き込み要求<br>
 */
public final class WorldTimeWriter {

	/** Dst Transaction Start 完了ハンドラメッセージ　*/
	private static final int MSG_FINISH_WRITE_DST_TRANSACTION_START = 1;
	/** Dst Transaction End 完了メッセージ　*/
	private static final int MSG_FINISH_WRITE_DST_TRANSACTION_END = 2;
	/** Dst Watch State 読み出し完了メッセージ */
	private static final int MSG_FINISH_READ_DST_WATCH_STATE = 3;
	/** Dst Watch State 書き込み完了メッセージ */
	private static final int MSG_FINISH_WRITE_DST_WATCH_STATE_VALUES = 4;
	/** 失敗メッセージ */
	private static final int MSG_FAILED = 99;

	/**
	 * HT 冬・夏時間設定書き込みコールバック
	 */
	public interface ICallback {
		/**
		 * 書き込み結果を通知する
		 *
		 * @param aIsSuccess
		 *            書き込み結果 true:成功 false:失敗
		 */
		void onWrite(final boolean aIsSuccess);
	}

	/**
	 * Only static entry points exist, so instances are never created.
	 */
	private WorldTimeWriter() {
		super();
	}

	/**
	 * HT 冬・夏時間設定を書きこむ
	 *
	 * @param aService
	 *            リモートサービス接続用{@link GattClientService}
	 * @param aCallback
	 *            コールバック{@link ICallback}
	 * @param aDeviceType
	 *            時計の機種
	 * @param aIsDstOn
	 *            夏時間導入国の時は true
	 * @param aIsWorldTimeDstOn
	 *            ワールドタイム上で夏時間設定オンの時は true
	 */
	public static void writeHTDst(final GattClientService aService,
			final ICallback aCallback, final GshockplusUtil.DeviceType aDeviceType,
			final boolean aIsDstOn, final boolean aIsWorldTimeDstOn) {

		// new Handler() binds to the Looper of the calling thread, so writeHTDst must be called on
		// a thread with a Looper, and every step below runs on that thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(final Message aMsg) {
				switch (aMsg.what) {
				case MSG_FINISH_WRITE_DST_TRANSACTION_START:
					// Transaction start was acknowledged, so the current watch state is read next;
					// its bytes come back in MSG_FINISH_READ_DST_WATCH_STATE.
					requestReadWFSDstWatchState(aService, this);
					break;
				case MSG_FINISH_READ_DST_WATCH_STATE:
					// The array is the private copy made in requestReadWFSDstWatchState.
					byte[] buf = (byte[]) aMsg.obj;

					DstWatchStateValues values = null;
					// One device type uses the 5427 builder; every other type, including unknown
					// ones, falls through to the 5429 builder.
					if (aDeviceType == GshockplusUtil.DeviceType.CASIO_ECB_500) {
						values = DstWatchStateValuesCreator
								.getDstWatchStateValuesSetHTDstOn5427(aService,
										buf, aIsDstOn, aIsWorldTimeDstOn);
					} else {
						values = DstWatchStateValuesCreator
								.getDstWatchStateValuesSetHTDstOn5429(aService,
										buf, aIsDstOn, aIsWorldTimeDstOn);
					}

					// A null result means the builder produced no values from buf. The failure is
					// reported at once and the chain stops here, so no value write or transaction
					// end is sent.
					if (values == null) {
						aCallback.onWrite(false);
						break;
					}

					// values is known to be non-null here, which requestWriteDstWatchStateValues
					// relies on because it does not check it.
					requestWriteDstWatchStateValues(aService, this, values);
					break;
				case MSG_FINISH_WRITE_DST_WATCH_STATE_VALUES:
					// The end request must carry the same transaction type (3) as the start
					// request sent at the bottom of this method.
					requestWriteDstTransaction(aService, this, false,
							(byte) 3);
					break;
				case MSG_FINISH_WRITE_DST_TRANSACTION_END:
					// The only place this chain reports success, reached after all four steps
					// succeed.
					aCallback.onWrite(true);
					break;
				case MSG_FAILED:
					aCallback.onWrite(false);
					break;

				}
			}
		};

		// Starts the chain and returns immediately; the outcome arrives later through aCallback on
		// the handler's thread.
		requestWriteDstTransaction(aService, handler, true,
				(byte) 3);
	}

	/**
	 * WT現在地設定を書きこむ
	 *
	 * @param aService
	 *            リモートサービス接続用{@link GattClientService}
	 * @param aCallback
	 *            コールバック{@link ICallback}
	 * @param aDeviceType
	 *            時計の機種
	 * @param aCityInfo
	 *            現在都市情報{@link CityInfo}
	 * @param aIsDstOn
	 *            WT側に夏時間設定がある場合はtrue
	 * @param aIsWorldTimeDstOn
	 *            ワールドタイム上で夏時間設定オンの時は true
	 */
	public static void writeWTCity(final GattClientService aService,
			final ICallback aCallback, final GshockplusUtil.DeviceType aDeviceType,
			final CityInfo aCityInfo, final boolean aIsDstOn,
			final boolean aIsWorldTimeDstOn) {

		// Same four-step state machine as writeHTDst, but with the city-setting builders,
		// transaction type 1, and a warning logged on failure.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(final Message aMsg) {
				switch (aMsg.what) {
				case MSG_FINISH_WRITE_DST_TRANSACTION_START:
					requestReadWFSDstWatchState(aService, this);
					break;
				case MSG_FINISH_READ_DST_WATCH_STATE:
					byte[] buf = (byte[]) aMsg.obj;

					DstWatchStateValues values = null;
					if (aDeviceType == GshockplusUtil.DeviceType.CASIO_ECB_500) {
						values = DstWatchStateValuesCreator
								.getDstWatchStateValuesSetWTOn5427(aService,
										buf, aCityInfo, aIsDstOn,
										aIsWorldTimeDstOn);
					} else {
						values = DstWatchStateValuesCreator
								.getDstWatchStateValuesSetWTOn5429(aService,
										buf, aCityInfo, aIsDstOn,
										aIsWorldTimeDstOn);
					}

					if (values == null) {
						aCallback.onWrite(false);
						break;
					}

					requestWriteDstWatchStateValues(aService, this, values);
					break;
				case MSG_FINISH_WRITE_DST_WATCH_STATE_VALUES:
					// Type 1 matches the start request so the watch closes the same kind of
					// transaction.
					requestWriteDstTransaction(aService, this, false,
							(byte) 1);
					break;
				case MSG_FINISH_WRITE_DST_TRANSACTION_END:
					aCallback.onWrite(true);
					break;
				case MSG_FAILED:
					Log.w(Log.Tag.BLUETOOTH, "config is failed.");
					aCallback.onWrite(false);
					break;
				}
			}
		};

		// Starts the chain; results come back asynchronously through aCallback.
		requestWriteDstTransaction(aService, handler, true,
				(byte) 1);
	}

	/**
	 * ワールドタイム・世界時間 置き換え を書きこむ
	 *
	 * @param aService
	 *            リモートサービス接続用{@link GattClientService}
	 * @param aCallback
	 *            コールバック{@link ICallback}
	 * @param aDeviceType
	 *            時計の機種
	 */
	public static void writeReplaceHTWT(final GattClientService aService,
			final ICallback aCallback,
			final GshockplusUtil.DeviceType aDeviceType) {

		// Same four-step state machine, using the replace builders, which need only the read
		// bytes, and transaction type 2.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(final Message aMsg) {
				switch (aMsg.what) {
				case MSG_FINISH_WRITE_DST_TRANSACTION_START:
					requestReadWFSDstWatchState(aService, this);
					break;
				case MSG_FINISH_READ_DST_WATCH_STATE:
					byte[] buf = (byte[]) aMsg.obj;

					DstWatchStateValues values = null;
					if (aDeviceType == GshockplusUtil.DeviceType.CASIO_ECB_500) {
						values = DstWatchStateValuesCreator
								.getDstWatchStateValuesReplaceHTWTOn5427(
										aService, buf);
					} else {
						values = DstWatchStateValuesCreator
								.getDstWatchStateValuesReplaceHTWTOn5429(
										aService, buf);
					}

					if (values == null) {
						aCallback.onWrite(false);
						break;
					}

					requestWriteDstWatchStateValues(aService, this, values);
					break;
				case MSG_FINISH_WRITE_DST_WATCH_STATE_VALUES:
					// Type 2 matches the start request below.
					requestWriteDstTransaction(aService, this, false,
							(byte) 2);
					break;
				case MSG_FINISH_WRITE_DST_TRANSACTION_END:
					aCallback.onWrite(true);
					break;
				case MSG_FAILED:
					Log.w(Log.Tag.BLUETOOTH, "config is failed.");
					aCallback.onWrite(false);
					break;
				}
			}
		};

		requestWriteDstTransaction(aService, handler, true,
				(byte) 2);
	}

	/**
	 * 共通処理 <br>
	 * DST transaction をwriteする
	 *
	 * @param aService
	 *            Client GATT Profile service
	 * @param aHandler
	 *            callback process
	 * @param aIsStart
	 *            DST transactionの開始を変更するか終了を変更するか<br>
	 *            true: 開始, false: 終了<br>
	 * @param aType
	 *            DST transaction のタイプ<br>
	 *            1: WT現在地, 2: HT/WT置き換え, 3: HT冬・夏時間
	 */
	private static void requestWriteDstTransaction(
			final GattClientService aService, final Handler aHandler,
			final boolean aIsStart, final byte aType) {
		Log.d(Log.Tag.BLUETOOTH, "start requestWriteDstTransaction");

		// Validates
		if (aService == null) {
			Log.d(Log.Tag.BLUETOOTH, "not found GattClientService.");
			aHandler.sendEmptyMessage(MSG_FAILED);
			return;
		}

		final RemoteCasioWatchFeaturesService service = aService
				.getCasioWatchFeaturesService();
		if (service == null) {
			Log.d(Log.Tag.BLUETOOTH, "not found Watch Features Service.");
			aHandler.sendEmptyMessage(MSG_FAILED);
			return;
		}

		// The listener is added before the write is issued, so the completion cannot arrive
		// unheard. It removes itself on its first callback, so each transaction write gets exactly
		// one message, and the later end request registers a fresh listener.
		service.addListener(new RemoteWatchFeatureServiceListenerBase() {
			@Override
			public void onWriteDstTransaction(final int aStatus) {
				// de-register the listener
				service.removeListener(this);

				if (aStatus == BluetoothGatt.GATT_SUCCESS) {
					// aIsStart chooses which handler step runs next: reading the watch state after
					// a start, or reporting success after an end.
					aHandler.sendEmptyMessage((aIsStart) ? MSG_FINISH_WRITE_DST_TRANSACTION_START
							: MSG_FINISH_WRITE_DST_TRANSACTION_END);
				} else {
					aHandler.sendEmptyMessage(MSG_FAILED);
				}
			}
		});

		// 0: 開始, 1: 終了
		final byte isStart = (aIsStart) ? (byte) 0 : (byte) 1;
		// On success nothing is sent here; the handler hears only through the listener's
		// onWriteDstTransaction.
		service.writeCasioDstTransaction(isStart, aType);
	}

	/**
	 * 共通処理 <br>
	 * DST Watch State を読み出す
	 *
	 * @param aService
	 *            Client GATT Profile service
	 * @param aHandler
	 *            callback process
	 */
	private static void requestReadWFSDstWatchState(
			final GattClientService aService, final Handler aHandler) {
		Log.d(Log.Tag.BLUETOOTH, "start requestReadWFSDstWatchState");

		// Validates
		if (aService == null) {
			Log.d(Log.Tag.BLUETOOTH, "not found GattClientService.");
			aHandler.sendEmptyMessage(MSG_FAILED);
			return;
		}

		final RemoteCasioWatchFeaturesService service = aService
				.getCasioWatchFeaturesService();
		if (service == null) {
			Log.d(Log.Tag.BLUETOOTH, "not found Watch Features Service.");
			aHandler.sendEmptyMessage(MSG_FAILED);
			return;
		}

		service.addListener(new RemoteWatchFeatureServiceListenerBase() {
			@Override
			public void onReadDstWatchState(final int aStatus,
					final byte[] aDstWatchStateBuf) {
				// de-register the listener
				service.removeListener(this);

				if (aStatus == BluetoothGatt.GATT_SUCCESS) {
					// The bytes are copied so the handler works on its own array, unaffected by
					// later reuse of the buffer passed in by the service.
					Message msg = aHandler.obtainMessage(
							MSG_FINISH_READ_DST_WATCH_STATE, Arrays.copyOf(
									aDstWatchStateBuf, aDstWatchStateBuf.length));
					aHandler.sendMessage(msg);
				} else {
					aHandler.sendEmptyMessage(MSG_FAILED);
				}
			}
		});

		service.readCasioDstWatchState();
	}

	/**
	 * 共通処理 <br>
	 * Dst Watch State の value field の値を書き込む
	 *
	 * @param aService
	 *            Client GATT Profile service
	 * @param aHandler
	 *            callback process
	 * @param aValues
	 *            書き込む値
	 */
	private static void requestWriteDstWatchStateValues(
			final GattClientService aService, final Handler aHandler,
			final DstWatchStateValues aValues) {
		Log.d(Log.Tag.BLUETOOTH, "start requestWriteDstWatchStateValues");

		// Validates
		if (aService == null) {
			Log.d(Log.Tag.BLUETOOTH, "not found GattClientService.");
			aHandler.sendEmptyMessage(MSG_FAILED);
			return;
		}

		// The caller must pass non-null values. The values object performs the write and reports
		// once through this listener, which is not registered on the service and so needs no
		// removal.
		aValues.requestWriteWfs(aService,
				new IOnWriteDstWatchStateValuesListener() {

					@Override
					public void onWriteDstWatchStateValues(final int aStatus) {
						if (aStatus == BluetoothGatt.GATT_SUCCESS) {
							aHandler.sendEmptyMessage(MSG_FINISH_WRITE_DST_WATCH_STATE_VALUES);
						} else {
							aHandler.sendEmptyMessage(MSG_FAILED);
						}
					}
				});
	}
}
