/*
 * Shows and edits a connected watch's basic settings (24-hour display, operation sound, light
 * duration, power saving and the auto-disconnect period) and launches sub-screens for daily time
 * adjustment, hand setting and summer time. When the GATT service connects it reads two byte
 * buffers from the watch, Basic and BLE, and keeps an untouched origin copy of each. UI handlers
 * edit the working buffers in place. On the done button, or on leaving with unsaved edits, it
 * writes back only the buffers that differ from their origins. Each BLE read or write runs with a
 * 20-second timeout.
 */
package com.dradania.watchplus.activity.edf;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.dradania.gshockplus.application.DSTCityInfo;
import com.dradania.gshockplus.ble.client.DstWatchStateValuesCreator;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.ble.client.RemoteCasioWatchFeaturesService;
import com.dradania.gshockplus.util.GshockplusUtil.DeviceType;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.CasioplusActivityBase;
import com.dradania.watchplus.activity.ScreenType;
import com.dradania.watchplus.view.AlertDialogFragment;

import java.util.Arrays;

/**
 * Screen for one connected watch. Dialog callbacks with READ_ERROR_DIALOG_NO close it, and every
 * other dialog number is ignored.
 */
public class EdfBasicSettingsActivity extends CasioplusActivityBase implements AlertDialogFragment.ICallback, AlertDialogFragment.IDismissListener {
    /**
     * Dirty flag: set by any UI edit and cleared after a completed read or a fully successful
     * write; finish() prompts to save or discard only while it is true.
     */
    private boolean mIsChanged = false;

    /**
     * Bit flags kept in mDoneWriteFlag; a set bit means that buffer needs no further write, either
     * because it was unchanged or because its write succeeded.
     */
    private final static int DONE_WRITE_BASIC_FLAG = 0x0001;
    private final static int DONE_WRITE_BLE_FLAG = 0x0002;
    private final static int DEFAULT_DIALOG_NO = 0;
    private static final int REQUEST_CODE_DAILY_TIME_ADJUSTMENT = 1;
    private static final int REQUEST_CODE_SUMMER_TIME_SETTING = 2;

    private final static int READ_ERROR_DIALOG_NO = 1;
    /**
     * Combination of the DONE_WRITE_* bits, reset at the start of each requestWriteWFS and filled
     * in as writes succeed.
     */
    private int mDoneWriteFlag = 0;

    /**
     * Milliseconds before an unanswered read or write is treated as failed and reported with
     * status 6.
     */
    private static final int REQUEST_TIMEOUT = 20000;        // 20秒

    /**
     * Working copies are edited in place by the setters and listeners below; the origin copies are
     * compared with Arrays.equals to decide what to write.
     */
    private byte[] mBasicValue;              // Watch Features Service(Basic)用取得値
    private byte[] mBasicValueOrigin = null; // Watch Features Service(Basic)用初期値
    private byte[] mBleValue = null;         // Watch Features Service(BLE)用取得値
    private byte[] mBleValueOrigin = null;   // Watch Features Service(BLE)用初期値

    /**
     * Placeholder assigned to all four buffers before any read completes; the read callbacks
     * compare against it by identity (!=), not by content, to tell whether the other read has
     * finished.
     */
    private static final byte[] EMPTY_VALUE = new byte[20]; // 未取得時の値

    private static final String TIME_OF_LIGHT1 = "1.5";
    private static final String TIME_OF_LIGHT2 = "3";

    /**
     * 初期値取得後にのみバッテリー警告ダイアログを表示するためのフラグ
     */
    private boolean mIsEnableShowButteryDialog = false;

    /**
     * Passes BASIC_SETTINGS so the base activity knows which screen this is.
     */
    public EdfBasicSettingsActivity() {
        super(ScreenType.BASIC_SETTINGS);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edf_activity_basic_settings);

        // Reset so that switch events fired while the layout is being filled, before the Basic
        // read completes, raise no battery warning.
        mIsEnableShowButteryDialog = false;

        /* View intitialize */
        ((Switch) findViewById(R.id.switch_24_hour_display)).setOnCheckedChangeListener(
                mOnCheckedChangeListener
        );
        ((Switch) findViewById(R.id.switch_operation_sound)).setOnCheckedChangeListener(
                mOnCheckedChangeListener
        );
        final CheckedTextView checkedTextView =
                (CheckedTextView) findViewById(R.id.checkedtext_time_of_light1);
        checkedTextView.setOnClickListener(mOnClickListener);
        checkedTextView.setText(getString(R.string.second_s, TIME_OF_LIGHT1));
        final CheckedTextView checkedtext_time_of_light2 =
                (CheckedTextView) findViewById(R.id.checkedtext_time_of_light2);
        checkedtext_time_of_light2.setOnClickListener(mOnClickListener);
        checkedtext_time_of_light2.setText(getString(R.string.second_s, TIME_OF_LIGHT2));
        findViewById(R.id.checkedtext_auto_disconnect_time_3_minute)
                .setOnClickListener(mOnClickListener);
        findViewById(R.id.checkedtext_auto_disconnect_time_5_minute)
                .setOnClickListener(mOnClickListener);
        findViewById(R.id.checkedtext_auto_disconnect_time_10_minute)
                .setOnClickListener(mOnClickListener);
        ((Switch) findViewById(R.id.switch_power_saving)).setOnCheckedChangeListener(
                mOnCheckedChangeListener
        );
        findViewById(R.id.button_daily_time_adjustment).setOnClickListener(mOnClickListener);

        // The wording depends on how many automatic adjustments per day the connected model makes:
        // more than one selects the "adjusts" text; one, zero or an unknown device selects the
        // "set time" text.
        final DeviceType deviceType = getConnectedDeviceType();

        // 時刻合わせ回数に応じた説明文
        final TextView textView = (TextView) findViewById(R.id.text_daily_time_adjustment);
        if (deviceType != null && deviceType.getTimeAdjustmentCount() > 1) {
            textView.setText(R.string.automatically_adjusts_watch_when_comes_time);
        } else {
            textView.setText(R.string.automatically_set_time_watch_when_comes_time);
        }

        findViewById(R.id.button_hand_set).setOnClickListener(mOnClickListener);

        findViewById(R.id.layout_summertime_setting).setOnClickListener(mOnClickListener);

        findViewById(R.id.button_done).setOnClickListener(mOnButtonDownListener);

        // All four fields now point to the same 20-byte array until the read callbacks replace
        // them with the bytes from the watch.
        mBasicValueOrigin = mBasicValue = mBleValueOrigin = mBleValue = EMPTY_VALUE;

        final String str = getString(R.string.summer_time_setting_detail_first) + " "
                + getString(R.string.summer_time_setting_detail_second);
        ((TextView) findViewById(R.id.text_summer_time_setting_detail)).setText(str);

        // TODO 初期取得が終わるまではEditing禁止。そのためダイアログ表示を行う。
        showProgress(true);
    }

    /**
     * Entry point of the data flow: fits the layout to the model, then starts both reads in
     * parallel; each read registers its own listener and timeout.
     */
    @Override
    protected void onServiceConnected(final GattClientService gattClientService) {
        Log.d(Log.Tag.BLUETOOTH, "onServiceConnected");
        updateLayout(gattClientService);
        requestReadWFSforBasic(gattClientService);
        requestReadWFSforBle(gattClientService);
    }

    /**
     * ECB_500 keeps every row and gets its own power-saving explanation; all other models hide the
     * 24-hour, light-duration and power-saving rows, whose bits this screen would otherwise edit.
     */
    private void updateLayout(final GattClientService service) {
        final DeviceType deviceType = service.getConnectionDeviceType();

        final TextView textView = (TextView) findViewById(R.id.text_power_saving_detail);
        if (deviceType == DeviceType.CASIO_ECB_500) {
            textView.setText(R.string.power_saving_detail_ecb);
        } else {
            findViewById(R.id.switch_24_hour_display).setVisibility(View.GONE);
            findViewById(R.id.space_24_hour_display).setVisibility(View.GONE);
            findViewById(R.id.layout_time_of_light).setVisibility(View.GONE);
            findViewById(R.id.layout_power_saving).setVisibility(View.GONE);
        }

        //　ＤＳＴ　表示切替
        updateHtSummerTimeSettings();
    }

    /**
     * Only RESULT_OK is handled. A daily-adjustment result carries BLE bytes under
     * "extra_ble_value"; a summer-time result only refreshes the DST label. The BLE checkboxes are
     * redrawn in both cases.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) { // 戻り値OK時
            byte[] ableValue = null;
            DeviceType deviceType = getConnectedDeviceType();
            if (requestCode == REQUEST_CODE_DAILY_TIME_ADJUSTMENT) {
                if (deviceType == DeviceType.CASIO_EQB_500 || deviceType == DeviceType.CASIO_EQB_510
                        || deviceType == DeviceType.CASIO_ECB_500) {
                    ableValue = data.getByteArrayExtra("extra_ble_value");
                } else {
                    ableValue = data.getByteArrayExtra("extra_ble_value");
                }
            } else if (requestCode == REQUEST_CODE_SUMMER_TIME_SETTING) {
                updateHtSummerTimeSettings();
            }
            //　Watch Features Service(BLE)用初期値、Watch Features Service(BLE)用取得値の両方を更新
            if (ableValue != null) {
                // Applied to the working buffer and the origin alike, so the two stay comparable
                // when requestWriteWFS later checks for edits.
                RemoteCasioWatchFeaturesService.setBLEAutoReconnectValue(ableValue,mBleValue,deviceType);
                RemoteCasioWatchFeaturesService.setBLEAutoReconnectValue(ableValue,mBleValueOrigin,deviceType);
            }

            updateBleLayout();
        }
    }

    /**
     * Leaves at once when there is no service or it is not CONNECTED, since nothing could be
     * written. Otherwise, with pending edits, asks first: "destruct" closes without saving and
     * "set" starts requestWriteWFS, which does not close the screen by itself.
     */
    @Override
    public void finish() {
        final GattClientService service = getGattClientService();
        if (service == null
                || service.getConnectionState() != GattClientService.ConnectionState.CONNECTED) {
            super.finish();
        } else {
            if (mIsChanged) {
                showSetWatchAlertDialog(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.button_destruct:
                                // Calls the superclass finish directly; calling this.finish()
                                // would run the mIsChanged check again and show the dialog a
                                // second time.
                                EdfBasicSettingsActivity.super.finish();
                                break;
                            case R.id.button_set:
                                requestWriteWFS();
                                break;
                            default:
                                break;
                        }
                    }
                }, true);
            } else {
                super.finish();
            }
        }
    }

    /**
     * Clears the dirty flag before the base class reacts to the connection change, so a finish()
     * reached that way closes without the save prompt.
     */
    @Override
    protected void startMainActivityOnConnectionStateChange(BluetoothDevice device,
                                                            GattClientService.ConnectionState state) {
        mIsChanged = false;
        super.startMainActivityOnConnectionStateChange(device, state);
    }

    /**
     * HT用サマータイム設定決定
     */
    private void updateHtSummerTimeSettings() {
        // Does nothing until a GATT service exists; it is called from onServiceConnected and again
        // after the summer-time screen returns.
        if (getGattClientService() != null) {
            String summerTimeSettings = "";
            final DeviceType deviceType = getConnectedDeviceType();
            DSTCityInfo dstCityInfo = null;
            // EQB_500 hides the whole summer-time block; ECB_500 and every other model read their
            // DST city info through two different helper lookups.
            if (deviceType != DeviceType.CASIO_EQB_500) { // EQB_500以外の場合
                switch (deviceType) {
                    case CASIO_ECB_500:
                        dstCityInfo = DstWatchStateValuesCreator
                                .getHTDSTCityInfoOn5427(getGattClientService());
                        break;
                    default:
                        dstCityInfo = DstWatchStateValuesCreator
                                .getHTDSTCityInfoOn5429(getGattClientService());
                        break;
                }
                // The label stays an empty string when no city info is found or the setting is not
                // one of the three mapped values.
                if (dstCityInfo != null) {
                    switch (dstCityInfo.getDSTSetting()) {
                        case AUTO:
                            summerTimeSettings = getString(R.string.swap_time_auto);
                            break;
                        case DST_ON:
                            summerTimeSettings = getString(R.string.swap_time_on);
                            break;
                        case DST_OFF:
                            summerTimeSettings = getString(R.string.swap_time_off);
                            break;
                        default:
                            break;
                    }
                }
                final TextView textView = (TextView) findViewById(
                        R.id.text_summertime_setting_current);
                textView.setText(summerTimeSettings);
            } else { // EQB_500の場合
                findViewById(R.id.layout_summertime_setting).setVisibility(View.GONE);
                findViewById(R.id.layout_summertime_setting_divider_top).setVisibility(
                        View.GONE);
                findViewById(R.id.layout_summertime_setting_divider_bottom).setVisibility(
                        View.GONE);
                findViewById(R.id.layout_summertime_setting_desc).setVisibility(
                        View.GONE);
            }
        }
    }

    /**
     * Both branches pass the BLE origin buffer, so the sub-screen starts from the values last read
     * from or written to the watch rather than from unsaved edits; the target screen depends on
     * the model.
     */
    private void startDailyTimeAdjustmentActivity() {
        Intent intent;
        final DeviceType deviceType = getConnectedDeviceType();
        if (deviceType == DeviceType.CASIO_EQB_500 || deviceType == DeviceType.CASIO_EQB_510
                || deviceType == DeviceType.CASIO_ECB_500) {
            intent = new Intent(this, EdfDailyTimeAdjustmentActivity.class);
            intent.putExtra("extra_ble_value",mBleValueOrigin);
        } else {
            intent = new Intent(this, EdfEQB600DailyTimeAdjustmentActivity.class);
            intent.putExtra("extra_ble_value",mBleValueOrigin);
        }
        startActivityForResultUnMultiple(intent, REQUEST_CODE_DAILY_TIME_ADJUSTMENT);
    }

    /**
     * The result is handled in onActivityResult under REQUEST_CODE_SUMMER_TIME_SETTING.
     */
    private void startSummerTimeSettingsActivity() {
        final Intent intent = new Intent(this, EdfSummerTimeSettingsActivity.class);
        startActivityForResultUnMultiple(intent, REQUEST_CODE_SUMMER_TIME_SETTING);
    }

    /**
     * Started without a request code, so no result comes back to this screen.
     */
    private void startHandSetActivity() {
        startActivityUnMultiple(new Intent(this, EdfHandSetActivity.class));
    }

    /**
     * Calling setChecked here fires mOnCheckedChangeListener for the switches, which writes the
     * same bits back and sets mIsChanged; the Basic read callback clears mIsChanged afterwards.
     * Internal light value 3 checks the "1.5" option and 6 checks the "3" option.
     */
    private void updateBasicLayout() {
        ((Switch) findViewById(R.id.switch_24_hour_display))
                .setChecked(isWFTBasic24HourDisplay());
        ((Switch) findViewById(R.id.switch_operation_sound))
                .setChecked(isWFTBasicOperationSound());
        ((CheckedTextView) findViewById(R.id.checkedtext_time_of_light1))
                .setChecked(getWFTBasicSecondsForLight() == 3);
        ((CheckedTextView) findViewById(R.id.checkedtext_time_of_light2))
                .setChecked(getWFTBasicSecondsForLight() == 6);
        ((Switch) findViewById(R.id.switch_power_saving))
                .setChecked(isWFTBasicPowerSaving());
    }

    /**
     * Reads the period from the working BLE buffer; any value other than 3, 5 or 10 falls back to
     * showing the 3-minute option checked, so one option is always marked.
     */
    private void updateBleLayout() {
        final int period =
                RemoteCasioWatchFeaturesService.getBLEConnectingPeriod(mBleValue, getConnectedDeviceType());
        final CheckedTextView checkedTextView =
                (CheckedTextView) findViewById(R.id.checkedtext_auto_disconnect_time_3_minute);
        if (period == 3) {
            checkedTextView.setChecked(true);
        } else if (period == 5 || period == 10) {
            checkedTextView.setChecked(false);
        } else {
            checkedTextView.setChecked(true);
        }
        ((CheckedTextView) findViewById(R.id.checkedtext_auto_disconnect_time_5_minute))
                .setChecked(period == 5);
        ((CheckedTextView) findViewById(R.id.checkedtext_auto_disconnect_time_10_minute))
                .setChecked(period == 10);
    }

    /**
     * Only the read-error dialog leads anywhere: the screen cannot be edited without the initial
     * values, so it closes.
     */
    @Override
    public void onClickPositiveButton(int dialogNo) {
        if (dialogNo == READ_ERROR_DIALOG_NO) {
            finish();
        }
    }

    /**
     * Dismissing the read-error dialog closes the screen just as its positive button does.
     */
    @Override
    public void onDismiss(int dialogNo) {
        if (dialogNo == READ_ERROR_DIALOG_NO) {
            finish();
        }
    }

    /**
     * Bit 0x01 of byte 0 set means 24-hour display is on; buffers shorter than 2 bytes read as
     * off. Example: byte 0 = 0x13 gives true.
     */
    private boolean isWFTBasic24HourDisplay() {
        if (mBasicValue.length >= 2 && (mBasicValue[0] & 0x01) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Same 2-byte minimum as the getter; shorter buffers are left untouched.
     */
    private void setWFTBasic24HourDisplay(boolean value) {
        if (mBasicValue.length < 2) {
            return;
        }
        if (value) {
            mBasicValue[0] |= 0x01;
        } else {
            // Clears only bit 0x01; for example 0x13 becomes 0x12.
            mBasicValue[0] &= 0xFE;
        }
    }

    /**
     * Inverted bit: operation sound is on when bit 0x02 of byte 0 is clear. Example: 0x13 has 0x02
     * set, so sound reads as off.
     */
    private boolean isWFTBasicOperationSound() {
        if (mBasicValue.length >= 2 && (mBasicValue[0] & 0x02) == 0) {
            return true;
        }
        return false;
    }

    /**
     * Inverted as in the getter: enabling clears 0x02 (0x13 & 0xFD = 0x11) and disabling sets it.
     */
    private void setWFTBasicOperationSound(boolean value) {
        if (mBasicValue.length < 2) {
            return;
        }
        if (value) {
            mBasicValue[0] &= 0xFD;
        } else {
            mBasicValue[0] |= 0x02;
        }
    }

    /**
     * Inverted bit: power saving is on when bit 0x10 of byte 0 is clear, so 0x13 reads as off and
     * 0x03 as on.
     */
    private boolean isWFTBasicPowerSaving() {
        if (mBasicValue.length >= 2 && (mBasicValue[0] & 0x10) == 0) {
            return true;
        }
        return false;
    }

    /**
     * Enabling clears 0x10 (0x13 & 0xEF = 0x03) and disabling sets it; other bits of byte 0 are
     * kept.
     */
    private void setWFTBasicPowerSaving(boolean value) {
        if (mBasicValue.length < 2) {
            return;
        }
        if (value) {
            mBasicValue[0] &= 0xEF;
        } else {
            mBasicValue[0] |= 0x10;
        }
    }

    /**
     * Byte 1 equal to 0x06 gives 6; every other value, and a buffer that is too short, gives 3.
     */
    private int getWFTBasicSecondsForLight() {
        if (mBasicValue.length < 2 || mBasicValue[1] != 0x06) {
            return 3;
        }
        return 6;
    }

    /**
     * Any argument other than 6 stores 0x03, so byte 1 only ever takes those two values from this
     * screen.
     */
    private void setWFTBasicSecondsForLight(int value) {
        if (mBasicValue.length < 2) {
            return;
        }
        if (value == 6) {
            mBasicValue[1] = 0x06;
        } else {
            mBasicValue[1] = 0x03;
        }
    }

    /**
     * Handles the light-duration and auto-disconnect options, which act as single-choice groups,
     * and the buttons that open sub-screens.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(Log.Tag.USER, "onClick view=" + v);
            switch (v.getId()) {
                // Light options: both checkboxes are set by hand so exactly one stays checked,
                // then byte 1 of the Basic buffer is updated.
                case R.id.checkedtext_time_of_light1:
                    // TODO ここで値セットできるけど、変更ボタン押下まで書き換えちゃってもいいのか
                    final CheckedTextView checkedTextView =
                            (CheckedTextView) findViewById(R.id.checkedtext_time_of_light1);
                    final CheckedTextView checkedtext_time_of_light2 =
                            (CheckedTextView) findViewById(R.id.checkedtext_time_of_light2);
                    checkedTextView.setChecked(true);
                    checkedtext_time_of_light2.setChecked(false);
                    setWFTBasicSecondsForLight(3);
                    mIsChanged = true;
                    break;
                case R.id.checkedtext_time_of_light2:
                    // TODO ここで値セットできるけど、変更ボタン押下まで書き換えちゃってもいいのか
                    final CheckedTextView checkedTextView2 =
                            (CheckedTextView) findViewById(R.id.checkedtext_time_of_light1);
                    final CheckedTextView checkedTextView3 =
                            (CheckedTextView) findViewById(R.id.checkedtext_time_of_light2);
                    checkedTextView2.setChecked(false);
                    checkedTextView3.setChecked(true);
                    setWFTBasicSecondsForLight(6);
                    mIsChanged = true;
                    break;
                // Auto-disconnect options write the period into the BLE buffer first, then redraw
                // all three checkboxes from that buffer so they match what will be written.
                case R.id.checkedtext_auto_disconnect_time_3_minute:
                    RemoteCasioWatchFeaturesService.setBLEConnectingPeriod(mBleValue,
                            getConnectedDeviceType(), 3);
                    updateBleLayout();
                    mIsChanged = true;
                    break;
                case R.id.checkedtext_auto_disconnect_time_5_minute:
                    RemoteCasioWatchFeaturesService.setBLEConnectingPeriod(mBleValue,
                            getConnectedDeviceType(), 5);
                    updateBleLayout();
                    mIsChanged = true;
                    break;
                case R.id.checkedtext_auto_disconnect_time_10_minute:
                    RemoteCasioWatchFeaturesService.setBLEConnectingPeriod(mBleValue,
                            getConnectedDeviceType(), 10);
                    updateBleLayout();
                    mIsChanged = true;
                    break;
                // Navigation buttons change no settings, so mIsChanged is left as it is.
                case R.id.button_daily_time_adjustment:
                    startDailyTimeAdjustmentActivity();
                    break;
                case R.id.button_hand_set:
                    startHandSetActivity();
                    break;
                case R.id.layout_summertime_setting:
                    startSummerTimeSettingsActivity();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Each switch writes straight into byte 0 of the Basic buffer and marks the screen dirty,
     * including when the change comes from updateBasicLayout rather than the user.
     */
    private final CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    switch (buttonView.getId()) {
                        case R.id.switch_24_hour_display:
                            setWFTBasic24HourDisplay(isChecked);
                            mIsChanged = true;
                            break;
                        case R.id.switch_operation_sound:
                            setWFTBasicOperationSound(isChecked);
                            mIsChanged = true;
                            break;
                        case R.id.switch_power_saving:
                            // The buffer is updated before the warning check, so turning power
                            // saving off changes the value even when no dialog is shown.
                            setWFTBasicPowerSaving(isChecked);
                            // 初期値取得前のイベントでは警告を表示しない
                            if (mIsEnableShowButteryDialog) {
                                if(!isChecked)
                                    showDialog(R.string.warning_battery_message,
                                            false, DEFAULT_DIALOG_NO);
                            }
                            mIsChanged = true;
                            break;
                        default:
                            break;
                    }
                }
            };

    /**
     * The done button always writes, even with no edits; requestWriteWFS then sends the BLE buffer
     * anyway.
     */
    private final View.OnClickListener mOnButtonDownListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(Log.Tag.USER, "onClick view=" + v);
            requestWriteWFS();
        }
    };


    /**
     * Writes only the parts whose buffers differ from their origins. A set bit in mDoneWriteFlag
     * means that part needs no further write, and each write callback sets its own bit when the
     * watch answers with success.
     */
    private void requestWriteWFS() {
        // Example: only the light option changed, so Basic differs and BLE equals its origin. The
        // flags become BLE, only the Basic write is sent, and its success sets BASIC, which
        // completes the pair.
        mDoneWriteFlag = 0;
        if (Arrays.equals(mBasicValue, mBasicValueOrigin)) {
            mDoneWriteFlag = mDoneWriteFlag | DONE_WRITE_BASIC_FLAG;
        }
        if (Arrays.equals(mBleValue, mBleValueOrigin)) {
            mDoneWriteFlag = mDoneWriteFlag | DONE_WRITE_BLE_FLAG;
        }
        if((mDoneWriteFlag & DONE_WRITE_BASIC_FLAG) == 0){
            requestWriteWFSforBasic();
        }
        if((mDoneWriteFlag & DONE_WRITE_BLE_FLAG)==0){
            requestWriteWFSforBle();
        }
        // どちらも変更がない場合でもBLE設定は書き込む
        if((mDoneWriteFlag & DONE_WRITE_BASIC_FLAG) != 0 && (mDoneWriteFlag & DONE_WRITE_BLE_FLAG) != 0){
            // With no differences at all, the BLE bit is cleared again so that the BLE write
            // callback, finding BASIC already set, shows the success dialog.
            mDoneWriteFlag &= ~DONE_WRITE_BLE_FLAG;
            requestWriteWFSforBle();
        }
    }

    /**
     * Sends the Basic buffer and reports the outcome through the shared flags. A missing service
     * or feature service is reported as status 6, the same code the timeout uses.
     */
    private void requestWriteWFSforBasic() {
        Log.d(Log.Tag.BLUETOOTH, "start requestWriteWFSforBasic");
        final GattClientService service = getGattClientService();
        if (service == null) {
            Log.d(Log.Tag.BLUETOOTH, "not found GattClientService.");
            showWriteErrorDialog(6);
            return;
        }
        final RemoteCasioWatchFeaturesService bleService =
            service.getCasioWatchFeaturesService();
        if (bleService == null) {
            Log.d(Log.Tag.BLUETOOTH, "not found Watch Features Service.");
            showWriteErrorDialog(6);
            return;
        }
        // The progress indicator stays up until either this write or the BLE write reports the
        // final outcome.
        showProgress(true);

        // One-slot array so the timeout handler, created before the listener, can still remove
        // that listener later.
        final RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase[] listenerHolder =
                new RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase[1];
        // The timeout is message 1. Its presence in the queue marks the request as still pending,
        // so the listener and the timeout act exclusively: whichever runs first wins.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) { // タイムアウト時の処理
                    bleService.removeListener(listenerHolder[0]);
                    showProgress(false);
                    showWriteErrorDialog(6);
                }
            }
        };
        // Armed before the listener is added and the write is sent, so a quick reply always finds
        // message 1 queued.
        handler.sendEmptyMessageDelayed(1, REQUEST_TIMEOUT);

        bleService.addListener(
                listenerHolder[0] = new RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase() {
                    @Override
                    public void onWriteSettingForBasic(final int status) {
                        bleService.removeListener(this);
                        // A reply after the timeout has fired is dropped; the error dialog has
                        // already been shown.
                        if (handler.hasMessages(1)) { // タイムアウト発生前の処理
                            handler.removeMessages(1);
                            // Moved to the UI thread because this touches views and the fields
                            // that the UI handlers also change.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (status == 0x00) {
                                        mDoneWriteFlag = mDoneWriteFlag | DONE_WRITE_BASIC_FLAG;
                                        // Only the second write to finish shows success, and only
                                        // when both succeeded. When only one part was changed,
                                        // requestWriteWFS pre-set the other flag, so this write
                                        // alone completes the pair.
                                        if ((mDoneWriteFlag & DONE_WRITE_BLE_FLAG) > 0) {
                                            showProgress(false);
                                            showWriteSuccessDialog();
                                            mIsChanged = false;
                                        }
                                        // The new origin holds a copy, so later edits to
                                        // mBasicValue register as differences again.
                                        mBasicValueOrigin = Arrays
                                                .copyOf(mBasicValue, mBasicValue.length);
                                    } else {
                                        showProgress(false);
                                        showWriteErrorDialog(status);
                                    }
                                }
                            });
                        }
                    }
                }
        );
        // Sent after the listener is registered so the reply cannot arrive before anyone is
        // listening.
        bleService.writeCasioSettingForBasic(mBasicValue);

    }

    /**
     * Mirrors requestWriteWFSforBasic for the BLE buffer, including status 6 for a missing service
     * and for timeout.
     */
    private void requestWriteWFSforBle() {
        Log.d(Log.Tag.BLUETOOTH, "start requestWriteWFSforBle");
        final GattClientService service = getGattClientService();
        if (service == null) {
            Log.d(Log.Tag.BLUETOOTH, "not found GattClientService.");
            showWriteErrorDialog(6);
            return;
        }
        final RemoteCasioWatchFeaturesService bleService =
                service.getCasioWatchFeaturesService();
        if (bleService == null) {
            Log.d(Log.Tag.BLUETOOTH, "not found Watch Features Service.");
            showWriteErrorDialog(6);
            return;
        }
        showProgress(true);

        final RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase[] listenerHolder =
                new RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase[1];
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) { // タイムアウト時の処理
                    bleService.removeListener(listenerHolder[0]);
                    showProgress(false);
                    showWriteErrorDialog(6);
                }
            }
        };
        handler.sendEmptyMessageDelayed(1, REQUEST_TIMEOUT);

        bleService.addListener(
                listenerHolder[0] = new RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase() {
                    @Override
                    public void onWriteSettingForBLE(final int status, final boolean useTimeData) {
                        bleService.removeListener(this);
                        if (handler.hasMessages(1)) { // タイムアウト発生前の処理
                            handler.removeMessages(1);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (status == 0x00) {
                                        // Success is shown only once both bits are set; a failure
                                        // skips the flag and shows the error with the watch's
                                        // status.
                                        mDoneWriteFlag = mDoneWriteFlag | DONE_WRITE_BLE_FLAG;
                                        if ((mDoneWriteFlag & DONE_WRITE_BASIC_FLAG) > 0) {
                                            showProgress(false);
                                            showWriteSuccessDialog();
                                            mIsChanged = false;
                                        }
                                        // Refreshes the origin so that a second press of done sees
                                        // this buffer as unchanged.
                                        mBleValueOrigin = Arrays
                                                .copyOf(mBleValue, mBleValue.length);
                                    } else {
                                        showProgress(false);
                                        showWriteErrorDialog(status);
                                    }
                                }
                            });
                        }
                    }
                }
        );
        bleService.writeCasioSettingForBLE(mBleValue);
    }

    /**
     * Writes and success messages use the default dialog number, so closing them does not close
     * the screen.
     */
    private void showWriteErrorDialog(final int status) {
        showWriteErrorDialog(status, DEFAULT_DIALOG_NO);
    }

    private void showWriteSuccessDialog() {
        showWriteSuccessDialog(DEFAULT_DIALOG_NO);
    }

    /**
     * Reads the Basic buffer once after connecting and fills the switches and light options. Any
     * failure uses READ_ERROR_DIALOG_NO, which closes the screen.
     */
    private void requestReadWFSforBasic(final GattClientService service) {
        Log.d(Log.Tag.BLUETOOTH, "start requestReadWFSforBasic");
        final RemoteCasioWatchFeaturesService bleService =
                service.getCasioWatchFeaturesService();
        if (bleService == null) {
            Log.d(Log.Tag.BLUETOOTH, "not found Watch Features Service.");
            showReadErrorDialog(6);
            return;
        }

        // Same holder and timeout pattern as the writes; on timeout only the read-error dialog
        // appears, and it also hides the progress indicator.
        final RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase[] listenerHolder =
                new RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase[1];
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) { // タイムアウト時の処理
                    bleService.removeListener(listenerHolder[0]);
                    showReadErrorDialog(6);
                }
            }
        };
        handler.sendEmptyMessageDelayed(1, REQUEST_TIMEOUT);

        bleService.addListener(
                listenerHolder[0] = new RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase() {
                    @Override
                    public void onReadSettingForBasic(final int status, final byte[] value) {
                        bleService.removeListener(this);
                        if (handler.hasMessages(1)) { // タイムアウト発生前の処理
                            handler.removeMessages(1);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (status == 0x00) {
                                        // The working buffer takes the received array itself while
                                        // the origin gets its own copy, so in-place edits never
                                        // reach the origin.
                                        mBasicValue = value;
                                        mBasicValueOrigin = Arrays.copyOf(value, value.length);
                                        // The progress indicator is hidden only once mBleValue no
                                        // longer points to EMPTY_VALUE, meaning the BLE read has
                                        // also finished; whichever read completes second hides it.
                                        if(mBleValue != EMPTY_VALUE) showProgress(false);
                                        updateBasicLayout();
                                        // Enabled only after updateBasicLayout, so the setChecked
                                        // call on the power-saving switch inside it raises no
                                        // warning.
                                        mIsEnableShowButteryDialog = true;
                                        // Undoes the dirty flag that updateBasicLayout set through
                                        // the switch listeners.
                                        mIsChanged = false;
                                    } else {
                                        showReadErrorDialog(status);
                                    }
                                }
                            });
                        }
                    }
                }
        );
        bleService.readCasioSettingForBasic();
    }

    /**
     * Reads the BLE buffer once after connecting, in parallel with the Basic read, and fills the
     * auto-disconnect options.
     */
    private void requestReadWFSforBle(final GattClientService service) {
        Log.d(Log.Tag.BLUETOOTH, "start requestReadWFSforBle");
        final RemoteCasioWatchFeaturesService bleService =
                service.getCasioWatchFeaturesService();
        if (bleService == null) {
            Log.d(Log.Tag.BLUETOOTH, "not found Watch Features Service.");
            showReadErrorDialog(6);
            return;
        }

        final RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase[] listenerHolder =
                new RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase[1];
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) { // タイムアウト時の処理
                    bleService.removeListener(listenerHolder[0]);
                    showReadErrorDialog(6);
                }
            }
        };
        handler.sendEmptyMessageDelayed(1, REQUEST_TIMEOUT);

        bleService.addListener(
                listenerHolder[0] = new RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase() {
                    @Override
                    public void onReadSettingForBLE(final int status, final byte[] value, final boolean useTimeData) {
                        bleService.removeListener(this);
                        if (handler.hasMessages(1)) { // タイムアウト発生前の処理
                            handler.removeMessages(1);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (status == 0x00) {
                                        // As with Basic, the working buffer uses the received
                                        // array and the origin keeps a separate copy.
                                        mBleValue = value;
                                        mBleValueOrigin = Arrays.copyOf(value, value.length);
                                        // Identity check against the placeholder: the progress
                                        // indicator stays up until the Basic read has also stored
                                        // its array.
                                        if(mBasicValue != EMPTY_VALUE) showProgress(false);
                                        updateBleLayout();
                                        mIsChanged = false;
                                    } else {
                                        showReadErrorDialog(status);
                                    }
                                }
                            });
                        }
                    }
                }
        );
        bleService.readCasioSettingForBLE();
    }

    /**
     * Wrapped in runOnUiThread because it is called both from the UI thread and from timeout
     * handlers; it always hides the progress indicator before showing the dialog that closes the
     * screen.
     */
    private void showReadErrorDialog(final int aStatus) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgress(false);
                showReadErrorDialog(aStatus, READ_ERROR_DIALOG_NO);
            }
        });
    }
}
