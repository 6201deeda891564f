/*
 * Edits an hour and minute held in a byte-array setting passed in through EXTRA_BLE_VALUE, shows
 * them on a 24-hour TimePicker, and writes the array back to the connected watch over the GATT
 * watch features service. Each picker change is written straight into mBLEValue and marks the
 * screen as changed. The done button, which is wired once the GATT service connects, sends the
 * whole array while a 20-second timeout races the write reply. On success the value is reread from
 * the client's cache, shown again and returned as the activity result; leaving with unsaved
 * changes while connected asks whether to set or discard.
 */
package com.dradania.watchplus.activity.edf;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TimePicker;

import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.ble.client.RemoteCasioWatchFeaturesService;
import com.dradania.gshockplus.ble.common.BleConstants;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.CasioplusActivityBase;
import com.dradania.watchplus.activity.ScreenType;

import java.util.Arrays;

/**
 * デイリーキャリブレーション設定Activity
 */
public final class EdfDailyTimeAdjustmentActivity extends CasioplusActivityBase {

    /**
     * EXTRA ID(onCreate/onActivityResult時の引数)<br>
     * 引数はbyte[]型。
     */
    public static final String EXTRA_BLE_VALUE = "extra_ble_value";

    /**
     * Milliseconds (20 s) to wait for the watch's write reply before showing an error.
     */
    private static final int REQUEST_TIMEOUT = 20000;
    // ダイアログ番号
    private static final int DEFAULT_DIALOG_NO = 0;
    /**
     * Working copy that the picker edits in place; after a successful write it is replaced by a
     * copy of the cached value.
     */
    private byte[] mBLEValue;
    private TimePicker mTimePicker;
    private GshockplusUtil.DeviceType mDeviceType;
    /**
     * Set by any picker change and cleared after a successful write or a connection state change;
     * finish uses it to decide whether to show the confirmation.
     */
    private boolean mIsChanged = false;

    public EdfDailyTimeAdjustmentActivity() {
        super(ScreenType.DAILY_TIME_ADJUSTMENT);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBLEValue = getIntent().getByteArrayExtra(EXTRA_BLE_VALUE);
        // Nothing can be shown without the input array, so the screen closes at once.
        if (mBLEValue == null) {
            finish();
            return;
        }

        setContentView(R.layout.edf_activity_daily_time_adjustment);

        mDeviceType = getConnectedDeviceType();
        int hour = RemoteCasioWatchFeaturesService.getBLEAutoReconnectHour(mBLEValue, mDeviceType);
        int minute = RemoteCasioWatchFeaturesService.getBLEAutoReconnectMinute(mBLEValue, mDeviceType);

        mTimePicker = (TimePicker) findViewById(R.id.timepicker);
        mTimePicker.setIs24HourView(true);
        // The initial values are set before the listener is registered, so they do not mark the
        // screen as changed.
        mTimePicker.setCurrentHour(hour);
        mTimePicker.setCurrentMinute(minute);
        mTimePicker.setOnTimeChangedListener(mOnTimeChangedListener);

        updatePickerView(mTimePicker);
    }

    @Override
    protected void onServiceConnected(final GattClientService gattClientService) {
        // Wired only once the GATT service is bound, so the button does nothing before then.
        final View button = findViewById(R.id.button_done);
        button.setOnClickListener(mOnClickListener);
    }

    @Override
    public void finish() {
        GattClientService service = getGattClientService();
        // With no connected service a write could not be sent, so the screen closes without
        // asking.
        if (service == null || service.getConnectionState() != GattClientService.ConnectionState.CONNECTED) {
            super.finish(); // GATTサービス未生成か未接続なら、アラート出さない
            return;
        }
        if (mIsChanged) {
            // 設定値が変更されている場合
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    switch (v.getId()) {
                    case R.id.button_set:
                        // 設定ボタン
                        requestWriteWFSforBle();
                        break;
                    case R.id.button_destruct:
                        // 破棄ボタン
                        EdfDailyTimeAdjustmentActivity.super.finish();
                        break;
                    }
                }
            };
            // 設定確認アラート表示
            showSetWatchAlertDialog(listener, true);
        } else {
            super.finish();
        }
    }

    @Override
    protected void startMainActivityOnConnectionStateChange(BluetoothDevice connectedDevice,
            GattClientService.ConnectionState connectionState) {
        // Clearing the flag before the base handling means any finish that follows the connection
        // change skips the confirmation dialog.
        mIsChanged = false;
        super.startMainActivityOnConnectionStateChange(connectedDevice, connectionState);
    }

    /**
     * 設定変更ボタン押下時の処理
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
            case R.id.button_done:
                // 設定変更ボタン
                requestWriteWFSforBle();
                break;
            }
        }
    };

    private final TimePicker.OnTimeChangedListener mOnTimeChangedListener = new TimePicker.OnTimeChangedListener() {
        @Override
        public void onTimeChanged(final TimePicker view, int hourOfDay, int minute) {
            Log.d(Log.Tag.USER, "onTimeChanged hour=" + hourOfDay + ", minute=" + minute);
            RemoteCasioWatchFeaturesService.setBLEAutoReconnectHour(mBLEValue, hourOfDay, mDeviceType);
            RemoteCasioWatchFeaturesService.setBLEAutoReconnectMinute(mBLEValue, minute, mDeviceType);
            mIsChanged = true;
        }
    };

    /**
     * BLEの設定変更依頼.
     */
    private void requestWriteWFSforBle() {
        // GATTのWatch Features Service経由でwatchに設定保存
        Log.d(Log.Tag.BLUETOOTH, "start requestWriteWFSforBle");
        final GattClientService gattClientService = getGattClientService();
        if (gattClientService == null) {
            Log.d(Log.Tag.BLUETOOTH, "not found GattClientService.");
            // A missing service is reported with status 6, the same code the timeout below uses.
            showWriteErrorDialog(6);
            return;
        }

        final RemoteCasioWatchFeaturesService service = gattClientService.getCasioWatchFeaturesService();
        if (service == null) {
            Log.d(Log.Tag.BLUETOOTH, "not found Watch Features Service.");
            showWriteErrorDialog(6);
            return;
        }

        showProgress(true);

        // A one-element array lets the timeout handler, created first, reach the listener that is
        // assigned afterwards.
        final RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase[] listener =
                new RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase[1];

        // タイムアウト設定
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                // Removing the listener on timeout means a reply that arrives later is ignored.
                if (msg.what == 1) {
                    service.removeListener(listener[0]);
                    showProgress(false);
                    showWriteErrorDialog(6);
                }
            }
        };
        // The timeout is started before the listener is added and the write is sent, so it covers
        // the whole request.
        handler.sendEmptyMessageDelayed(1, REQUEST_TIMEOUT);

        // 設定変更応答リスナー設定
        listener[0] = new RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase() {
            @Override
            public void onWriteSettingForBLE(int status, boolean isNotify) {
                service.removeListener(this);
                // タイムアウト中止
                boolean isTimeout = !handler.hasMessages(1);
                // If the timeout message is gone, the timeout already fired and showed its error,
                // so the reply is dropped; otherwise the pending timeout is cancelled.
                if (!isTimeout) {
                    handler.removeMessages(1);

                    // 実行スレッドを戻す
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // プログレス非表示
                            showProgress(false);
                            // ステータスチェック
                            if (status == 0) {
                                // 更新結果をActivityメンバーに格納、通知。
                                setResult(gattClientService);

                                // Cleared after setResult because updating the picker there can
                                // fire the time-changed listener, which sets the flag again.
                                mIsChanged = false;

                                showWriteSuccessDialog();

                            } else {
                                // エラー
                                showWriteErrorDialog(status);
                            }
                        }
                    });
                }
            }
        };
        service.addListener(listener[0]);

        service.writeCasioSettingForBLE(mBLEValue);
    }

    /**
     * 時計から読み直した設定値を画面に反映し、Activityの結果に設定する。
     */
    private void setResult(final GattClientService gattClientService) {
        // Rereads the setting from the client's remote value cache; if it is absent, the edited
        // array is kept and returned.
        final byte[] value = gattClientService.getRemoteValueCache().get(BleConstants.GattUuid.CASIO_WATCH_FEATURES_SERVICE, BleConstants.GattUuid.CASIO_SETTING_FOR_BLE);
        if (value != null) {
            // Copied so that later picker edits do not alter the cached array.
            mBLEValue = Arrays.copyOf(value, value.length);
            int hour = RemoteCasioWatchFeaturesService.getBLEAutoReconnectHour(mBLEValue, mDeviceType);
            int minute = RemoteCasioWatchFeaturesService.getBLEAutoReconnectMinute(mBLEValue, mDeviceType);
            mTimePicker.setCurrentHour(hour);
            mTimePicker.setCurrentMinute(minute);
        }

        // The intent gets its own copy, so later edits to mBLEValue do not reach the returned
        // array.
        final byte[] bleValue = Arrays.copyOf(mBLEValue, mBLEValue.length);

        // 結果設定
        final Intent intent = new Intent();
        intent.putExtra(EXTRA_BLE_VALUE, bleValue);
        setResult(RESULT_OK, intent);

    }

    private void showWriteErrorDialog(int status) {
        // Both dialog helpers use DEFAULT_DIALOG_NO (0) as the dialog number.
        showWriteErrorDialog(status, DEFAULT_DIALOG_NO);
    }

    private void showWriteSuccessDialog() {
        showWriteSuccessDialog(DEFAULT_DIALOG_NO);
    }
}
