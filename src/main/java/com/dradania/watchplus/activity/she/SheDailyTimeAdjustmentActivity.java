/*
 * Lets the user switch the auto-reconnect flag in a BLE settings byte array on or off and set its
 * hour and minute, then writes the array to the watch. The array arrives through EXTRA_BLE_VALUE.
 * The switch and the time picker write straight into mBLEValue through
 * RemoteCasioWatchFeaturesService and mark the screen as changed. The done button gets its
 * listener once the GATT service connects; it sends the array and waits up to 20 seconds for the
 * write acknowledgement. On success the cached value from the watch is shown and returned as the
 * activity result, and leaving with unsaved changes while connected asks whether to discard them
 * or write.
 */
package com.dradania.watchplus.activity.she;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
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

public final class SheDailyTimeAdjustmentActivity extends CasioplusActivityBase {
    /**
     * ダイアログ番号0です。<br>
     */
    private static final int DEFAULT_DIALOG_NO = 0;
    /**
     * タイムアウト(20秒)です。<br>
     */
    private static final int REQUEST_TIMEOUT = 1000 * 20;

    /**
     * Intentのエクストラキーです。<br>
     * 対象:<br>
     * 開始Intent {@link Intent}<br>
     */
    public static final String EXTRA_BLE_VALUE = "extra_ble_value";
    /**
     * Read once in onCreate and passed together with the array to every get and set call.
     */
    private GshockplusUtil.DeviceType mDeviceType;
    /**
     * Edited in place by the switch and picker listeners, and replaced by a copy of the cached
     * value after a successful write.
     */
    private byte[] mBLEValue;
    /**
     * Set by any change to the switch or the time and cleared only after a successful write;
     * finish checks it to decide whether to prompt.
     */
    private boolean mIsChanged = false;
    private TimePicker mTimePicker;

    public SheDailyTimeAdjustmentActivity() {
        super(ScreenType.DAILY_TIME_ADJUSTMENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBLEValue = getIntent().getByteArrayExtra(EXTRA_BLE_VALUE);
        // Without a starting array there is nothing to edit, so the activity closes before it
        // inflates its layout.
        if (mBLEValue == null) {
            finish();
            return;
        }

        setContentView(R.layout.she_activity_daily_time_adjustment);

        mDeviceType = getConnectedDeviceType();

        Switch switchButton = (Switch) findViewById(R.id.switch_daily_time_adjustment);
        boolean isEnable = RemoteCasioWatchFeaturesService.isBLEAutoReconnectEnable(mBLEValue, mDeviceType);
        switchButton.setChecked(isEnable);
        switchButton.setOnCheckedChangeListener(mOnCheckedChangeListener);

        // The picker and its spacer are visible only while auto-reconnect is enabled, both here
        // and after every switch change.
        findViewById(R.id.timepicker).setVisibility(isEnable ? View.VISIBLE : View.GONE);
        findViewById(R.id.space_timepicker).setVisibility(isEnable ? View.VISIBLE : View.GONE);

        int hour = RemoteCasioWatchFeaturesService.getBLEAutoReconnectHour(mBLEValue, mDeviceType);
        int minute = RemoteCasioWatchFeaturesService.getBLEAutoReconnectMinute(mBLEValue, mDeviceType);

        mTimePicker = (TimePicker) findViewById(R.id.timepicker);
        mTimePicker.setIs24HourView(true);
        mTimePicker.setCurrentHour(hour);
        mTimePicker.setCurrentMinute(minute);
        mTimePicker.setOnTimeChangedListener(mOnTimeChangedListener);

        updatePickerView(mTimePicker);
    }

    private final CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton v, boolean isChecked) {
            Log.d(Log.Tag.USER, "onCheckedChanged " + v + ", " + isChecked);
            if (v.getId() == R.id.switch_daily_time_adjustment) {
                // The flag is written into mBLEValue at once; nothing reaches the watch until the
                // array itself is written.
                RemoteCasioWatchFeaturesService.setBLEAutoReconnectEnable(mBLEValue, isChecked, mDeviceType);
                findViewById(R.id.timepicker).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                findViewById(R.id.space_timepicker).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                mIsChanged = true;
            }
        }
    };

    @Override
    protected void onServiceConnected(GattClientService gattClientService) {
        // The done button gets its listener only after the service connects, so taps before then
        // do nothing.
        findViewById(R.id.button_done).setOnClickListener(mOnClickListener);
    }

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.button_done:
                    requestWriteWFSforBle();
                    break;
            }
        }
    };

    private final TimePicker.OnTimeChangedListener mOnTimeChangedListener = new TimePicker.OnTimeChangedListener() {
        @Override
        public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
            Log.d(Log.Tag.USER, "onTimeChanged hour=" + hour + ", minute=" + minute);
            RemoteCasioWatchFeaturesService.setBLEAutoReconnectHour(mBLEValue, hour, mDeviceType);
            RemoteCasioWatchFeaturesService.setBLEAutoReconnectMinute(mBLEValue, minute, mDeviceType);

            mIsChanged = true;
        }
    };

    @Override
    public void finish() {
        GattClientService service = getGattClientService();
        // With no connected service there is nothing to write, so the screen closes without asking
        // even if values changed.
        if (service == null || service.getConnectionState() != GattClientService.ConnectionState.CONNECTED) {
            super.finish();
            return;
        }

        if (mIsChanged) {
            // Discard finishes through the superclass so that this check is skipped; Set starts
            // the write instead of closing.
            showSetWatchAlertDialog(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.button_destruct:
                            // 変更を破棄して終了する。
                            SheDailyTimeAdjustmentActivity.super.finish();
                            break;
                        case R.id.button_set:
                            requestWriteWFSforBle();
                            break;
                    }
                }
            }, false);
        } else {
            super.finish();
        }
    }

    /**
     * BLE設定の書き込みを要求します。<br>
     */
    private void requestWriteWFSforBle() {
        Log.d(Log.Tag.BLUETOOTH, "start requestWriteWFSforBle");

        final GattClientService service = getGattClientService();
        // A missing service, or a missing features service, shows the error dialog at once, with
        // no progress indicator or timeout.
        if (service == null) {
            Log.d(Log.Tag.BLUETOOTH, "not found GattClientService.");
            showWriteErrorDialog(6);
            return;
        }

        final RemoteCasioWatchFeaturesService wfService = service.getCasioWatchFeaturesService();
        if (wfService == null) {
            Log.d(Log.Tag.BLUETOOTH, "not found Watch Features Service.");
            showWriteErrorDialog(6);
            return;
        }

        showProgress(true);

        // A one-element array lets the timeout handler reach a listener that is created and
        // registered only further down.
        final RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase[] listener =
                new RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase[1];
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message 1 is the timeout; when it fires first it removes the listener and
                // reports an error.
                if (msg.what == 1) {
                    // タイムアウト
                    wfService.removeListener(listener[0]);
                    showProgress(false);
                    showWriteErrorDialog(6);
                }
            }
        };
        // タイムアウト処理を登録。
        handler.sendEmptyMessageDelayed(1, REQUEST_TIMEOUT);

        // ACKを受け取ったらタイムアウト処理を解除する。
        wfService.addListener(listener[0] = new RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase() {
            @Override
            public void onWriteSettingForBLE(final int status, boolean isEdgeDetection) {
                // 本メソッド内で status 値は変更しないこと。
                wfService.removeListener(this);
                // A pending message means the timeout has not fired yet; if it has already fired,
                // this acknowledgement is ignored because the error dialog was already shown.
                if (handler.hasMessages(1)) {
                    // タイムアウト処理を解除する
                    handler.removeMessages(1);

                    // The progress indicator, picker and dialogs are updated inside runOnUiThread,
                    // which runs the block on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showProgress(false);
                            // Status 0 is success: the result is set, the change flag is cleared
                            // so finish will not prompt, and the success dialog is shown; any
                            // other status goes to the error dialog.
                            if (status == 0) {
                                setResult(service);
                                mIsChanged = false;
                                showWriteSuccessDialog();
                            } else {
                                showWriteErrorDialog(status);
                            }
                        }
                    });
                }
            }
        });
        // The listener and the timeout are registered before the write so that an early
        // acknowledgement is not missed.
        wfService.writeCasioSettingForBLE(mBLEValue);
    }

    /**
     * エラーダイアログを表示します。<br>
     *
     * @param error エラーステータス<br>
     */
    private void showWriteErrorDialog(int error) {
        showWriteErrorDialog(error, DEFAULT_DIALOG_NO);
    }

    /**
     * 成功ダイアログを表示します。<br>
     */
    private void showWriteSuccessDialog() {
        showWriteSuccessDialog(DEFAULT_DIALOG_NO);
    }

    /**
     * 書き込んだ設定値を反映し、結果を設定します。<br>
     *
     * @param service 対象サービス。<br>
     */
    private void setResult(GattClientService service) {
        //保存した設定値を表示する
        byte[] settingData = service.getRemoteValueCache().get(BleConstants.GattUuid.CASIO_WATCH_FEATURES_SERVICE, BleConstants.GattUuid.CASIO_SETTING_FOR_BLE);
        // When the cache holds the setting, the screen switches to a copy of it and the picker
        // shows its hour and minute; otherwise the edited array is kept.
        if (settingData != null) {
            mBLEValue = Arrays.copyOf(settingData, settingData.length);
            int hour = RemoteCasioWatchFeaturesService.getBLEAutoReconnectHour(mBLEValue, mDeviceType);
            int minute = RemoteCasioWatchFeaturesService.getBLEAutoReconnectMinute(mBLEValue, mDeviceType);
            mTimePicker.setCurrentHour(hour);
            mTimePicker.setCurrentMinute(minute);
        }

        // The result carries its own copy of the array, so later edits to mBLEValue do not change
        // the returned value.
        byte[] bleValue = Arrays.copyOf(mBLEValue, mBLEValue.length);
        Intent rsp = new Intent();
        rsp.putExtra(EXTRA_BLE_VALUE, bleValue);
        setResult(RESULT_OK, rsp);
    }
}
