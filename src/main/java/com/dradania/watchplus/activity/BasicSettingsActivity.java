/*
 * Lets the user view and edit a watch's basic settings: hour display, operation sound, beep or
 * vibration alert, auto light with its duration, and power saving. These live in a two-byte buffer
 * that is read from and written back to the watch through the Casio watch features service. When
 * the service connects, a read fills mBasicValue and the widgets are refreshed from it. Each
 * switch or choice then edits that buffer through paired get/set helpers and marks it changed, and
 * Done, or leaving with changes, sends it back in one write. Read and write each register a
 * one-shot listener plus a 20-second timeout message, and whichever of the two arrives first
 * decides the outcome.
 */
package com.dradania.watchplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.ble.client.RemoteCasioWatchFeaturesService;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.view.AlertDialogFragment;

/**
 * The screen type BASIC_SETTINGS is handed to the base class. The two AlertDialogFragment
 * interfaces report positive clicks and dismissals back by dialog number, which is how a failed
 * read closes the screen.
 */
public class BasicSettingsActivity extends CasioplusActivityBase
        implements AlertDialogFragment.ICallback, AlertDialogFragment.IDismissListener {

    /**
     * Milliseconds to wait for a read or write reply before the timeout handler reports failure:
     * 1000 * 20 = 20000, that is 20 seconds.
     */
    private static final int REQUEST_TIMEOUT = 1000 * 20;
    /**
     * These are labels only. The first light option, shown as "1.5" seconds, stores 3 in byte 1;
     * the second, shown as "3", stores 6.
     */
    private static final String TIME_OF_LIGHT1 = "1.5";
    private static final String TIME_OF_LIGHT2 = "3";

    /**
     * ダイアログの識別に使用する番号
     */
    private static final int DEFAULT_DIALOG_NO = 0;
    /**
     * Closing a dialog with this number, by positive click or dismissal, finishes the activity;
     * DEFAULT_DIALOG_NO dialogs leave the screen open.
     */
    private static final int READ_ERROR_DIALOG_NO = 1;

    /**
     * Set by every user edit and cleared after a successful read or write; finish() asks before
     * leaving only while it is true.
     */
    private boolean mIsChanged = false;

    /**
     * Stays false until the first successful read has updated the layout. This way the setChecked
     * calls in updateBasicLayout, which fire onCheckedChanged, do not show the battery warning.
     */
    private boolean mIsEnableShowButteryDialog = false;

    /**
     * Byte 0 holds on/off bit flags and byte 1 the light duration code. Every getter and setter
     * first checks for at least two bytes; on a shorter buffer getters return their default and
     * setters change nothing.
     */
    private byte[] mBasicValue;

    public BasicSettingsActivity() {
        super(ScreenType.BASIC_SETTINGS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_settings);

        // Reset so that no battery warning can appear before a read has completed.
        mIsEnableShowButteryDialog = false;

        // set listener
        ((Switch) findViewById(R.id.switch_24_hour_display)).setOnCheckedChangeListener(mOnCheckedChangeListener);
        ((Switch) findViewById(R.id.switch_operation_sound)).setOnCheckedChangeListener(mOnCheckedChangeListener);
        findViewById(R.id.checkedtext_electronic_sound).setOnClickListener(mOnClickListener);
        findViewById(R.id.checkedtext_vibration).setOnClickListener(mOnClickListener);
        ((Switch) findViewById(R.id.switch_auto_light)).setOnCheckedChangeListener(mOnCheckedChangeListener);
        // Each light option's label is filled in from the second_s string with its constant.
        CheckedTextView tmpCheckedTextView = (CheckedTextView) findViewById(R.id.checkedtext_time_of_light1);
        tmpCheckedTextView.setOnClickListener(mOnClickListener);
        tmpCheckedTextView.setText(getString(R.string.second_s, TIME_OF_LIGHT1));
        tmpCheckedTextView = (CheckedTextView) findViewById(R.id.checkedtext_time_of_light2);
        tmpCheckedTextView.setOnClickListener(mOnClickListener);
        tmpCheckedTextView.setText(getString(R.string.second_s, TIME_OF_LIGHT2));
        ((Switch) findViewById(R.id.switch_power_saving)).setOnCheckedChangeListener(mOnCheckedChangeListener);
        findViewById(R.id.button_link_loss_alert).setOnClickListener(mOnClickListener);
        // Done writes the current buffer at once, without the confirmation that finish() shows,
        // even if nothing was changed.
        findViewById(R.id.button_done).setOnClickListener(mOnButtonDownListener);

        // Placeholder until the read replies. With all bits zero, the getters report 12-hour
        // display with operation sound, beep, auto light and power saving all on, and a light code
        // of 3.
        mBasicValue = new byte[] {0x0, 0x0};

        // The spinner stays up until the read reply or a read error hides it.
        showProgress(true);
    }

    @Override
    protected void onServiceConnected(GattClientService aService) {
        Log.d(Log.Tag.BLUETOOTH, "onServiceConnected");
        // The read starts here because it needs the GattClientService passed to this callback.
        requestReadWFSforBasic(aService);
    }

    @Override
    public void finish() {
        GattClientService gattService = getGattClientService();
        // With no service or no connection a write could not be sent, so the screen closes without
        // asking about unsaved changes.
        if ((gattService == null) || (gattService.getConnectionState() != GattClientService.ConnectionState.CONNECTED)) {
            // Gattサービスが無いか未接続の場合確認ダイアログを表示しない
            super.finish();
            return;
        }

        if (mIsChanged) {
            // The Set button starts a write and leaves the screen open; the discard button closes
            // it without writing.
            showSetWatchAlertDialog(new View.OnClickListener() {
                @Override
                public void onClick(View aView) {
                    switch (aView.getId()) {
                        case R.id.button_set:
                            requestWriteWFSforBasic();
                            break;
                        case R.id.button_destruct:
                            // The qualified super call is needed here. Inside the anonymous
                            // listener, a plain finish() would re-enter this override and, with
                            // mIsChanged still true, show the same dialog again.
                            BasicSettingsActivity.super.finish();
                            break;
                    }
                }
            });
        } else {
            super.finish();
        }
    }

    private void startLinkLossAlertActivity() {
        Intent intent = new Intent(this, LinkLossAlertActivity.class);
        startActivityUnMultiple(intent);
    }

    /**
     * Pushes the buffer into the widgets. Switch.setChecked fires mOnCheckedChangeListener and so
     * sets mIsChanged, which is why the read callback clears mIsChanged only after calling this.
     * Light code 6 checks the second option and any other code the first.
     */
    private void updateBasicLayout() {
        // set value
        ((Switch) findViewById(R.id.switch_24_hour_display)).setChecked(isWFTBasic24HourDisplay());
        ((Switch) findViewById(R.id.switch_operation_sound)).setChecked(isWFTBasicOperationSound());
        ((CheckedTextView) findViewById(R.id.checkedtext_electronic_sound)).setChecked(isWFTBasicBeep());
        ((CheckedTextView) findViewById(R.id.checkedtext_vibration)).setChecked(isWFTBasicVibration());
        ((Switch) findViewById(R.id.switch_auto_light)).setChecked(isWFTBasicAutoLight());
        ((CheckedTextView) findViewById(R.id.checkedtext_time_of_light1)).setChecked(
                getWFTBasicSecondsForLight() == 3);
        ((CheckedTextView) findViewById(R.id.checkedtext_time_of_light2)).setChecked(
                getWFTBasicSecondsForLight() == 6);
        ((Switch) findViewById(R.id.switch_power_saving)).setChecked(isWFTBasicPowerSaving());
    }

    /**
     * Beep/vibration and the two light durations act as radio pairs: picking one checks it,
     * unchecks its partner and sets the matching buffer bits or byte.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View aView) {
            Log.d(Log.Tag.USER, "onClick view=" + aView);
            switch (aView.getId()) {
                case R.id.checkedtext_electronic_sound: {
                    CheckedTextView tmpCheckedText1 = (CheckedTextView) findViewById(R.id.checkedtext_electronic_sound);
                    CheckedTextView tmpCheckedText2 = (CheckedTextView) findViewById(R.id.checkedtext_vibration);
                    tmpCheckedText1.setChecked(true);
                    tmpCheckedText2.setChecked(false);
                    setWFTBasicBeep(true);
                    setWFTBasicVibration(false);
                    mIsChanged = true;
                    break;
                }
                // Beep is turned off and vibration on together, so bits 0x20 and 0x40 end up
                // opposite. The battery warning shows every time here and is not gated by
                // mIsEnableShowButteryDialog.
                case R.id.checkedtext_vibration:
                    CheckedTextView tmpCheckedText1 = (CheckedTextView) findViewById(R.id.checkedtext_electronic_sound);
                    CheckedTextView tmpCheckedText2 = (CheckedTextView) findViewById(R.id.checkedtext_vibration);
                    tmpCheckedText1.setChecked(false);
                    tmpCheckedText2.setChecked(true);
                    setWFTBasicBeep(false);
                    setWFTBasicVibration(true);
                    showDialog(R.string.warning_battery_message, false, DEFAULT_DIALOG_NO);
                    mIsChanged = true;
                    break;
                // The first option stores 3 in byte 1 and the second stores 6, matching the checks
                // in updateBasicLayout.
                case R.id.checkedtext_time_of_light1: {
                    CheckedTextView tmpCheckedText3 = (CheckedTextView) findViewById(R.id.checkedtext_time_of_light1);
                    CheckedTextView tmpCheckedText4 = (CheckedTextView) findViewById(R.id.checkedtext_time_of_light2);
                    tmpCheckedText3.setChecked(true);
                    tmpCheckedText4.setChecked(false);
                    setWFTBasicSecondsForLight(3);
                    mIsChanged = true;
                    break;
                }
                case R.id.checkedtext_time_of_light2:
                    CheckedTextView tmpCheckedText3 = (CheckedTextView) findViewById(R.id.checkedtext_time_of_light1);
                    CheckedTextView tmpCheckedText4 = (CheckedTextView) findViewById(R.id.checkedtext_time_of_light2);
                    tmpCheckedText3.setChecked(false);
                    tmpCheckedText4.setChecked(true);
                    setWFTBasicSecondsForLight(6);
                    mIsChanged = true;
                    break;
                // Opens the link loss alert screen through startActivityUnMultiple; the buffer is
                // not touched.
                case R.id.button_link_loss_alert:
                    startLinkLossAlertActivity();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Each switch writes its bit straight into the buffer. Turning auto light on or power saving
     * off shows the battery warning, but only after the first read has finished.
     */
    private final CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton aButton, boolean aIsChecked) {
            switch (aButton.getId()) {
                case R.id.switch_24_hour_display:
                    setWFTBasic24HourDisplay(aIsChecked);
                    mIsChanged = true;
                    break;
                case R.id.switch_operation_sound:
                    setWFTBasicOperationSound(aIsChecked);
                    mIsChanged = true;
                    break;
                case R.id.switch_auto_light:
                    setWFTBasicAutoLight(aIsChecked);
                    if (mIsEnableShowButteryDialog && aIsChecked) {
                        showDialog(R.string.warning_battery_message,
                                false, DEFAULT_DIALOG_NO);
                    }
                    mIsChanged = true;
                    break;
                case R.id.switch_power_saving:
                    setWFTBasicPowerSaving(aIsChecked);
                    if (mIsEnableShowButteryDialog && !aIsChecked) {
                        showDialog(R.string.warning_battery_message, false, DEFAULT_DIALOG_NO);
                    }
                    mIsChanged = true;
                    break;
            }
        }
    };

    private final View.OnClickListener mOnButtonDownListener = new View.OnClickListener() {
        @Override
        public void onClick(View aView) {
            Log.d(Log.Tag.USER, "onClick view=" + aView);
            requestWriteWFSforBasic();
        }
    };

    // ****************************************************************************
    // * From Callback from AlertDialogFragment
    // ****************************************************************************
    @Override
    public void onClickPositiveButton(int aDialogNo) {
        // Only the read-error dialog closes the screen; a positive click on any other dialog is
        // ignored.
        switch (aDialogNo) {
            case READ_ERROR_DIALOG_NO:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Dismissing the read-error dialog closes the screen as well, so it finishes whether or not
     * the positive button was used.
     */
    @Override
    public void onDismiss(int aDialogNo) {
        switch (aDialogNo) {
            case READ_ERROR_DIALOG_NO:
                finish();
                break;
            default:
                break;
        }
    }

    // ****************************************************************************
    // * From Watch Features Service
    // ****************************************************************************
    /**
     * 00：12時間表示
     * 01：24時間表示
     */
    private boolean isWFTBasic24HourDisplay() {
        // Bit 0x01 set means 24-hour display; for example, byte 0x05 has that bit, so this returns
        // true.
        return ((mBasicValue.length >= 0x02) && ((mBasicValue[0] & 0x01) != 0x00));
    }
    /**
     * Setting ORs in 0x01. Clearing ANDs with 0xFE, which keeps every other bit, e.g. 0x05 & 0xFE
     * = 0x04.
     */
    private void setWFTBasic24HourDisplay(final boolean aValue) {
        if (mBasicValue.length < 0x02) {
            return;
        }
        if (aValue) {
            mBasicValue[0] |= 0x01;           // 1
        } else {
            mBasicValue[0] = (byte) (mBasicValue[0] & 0xFE);  // 0
        }
    }

    /**
     * 0：操作音あり
     * 1：操作音なし
     */
    private boolean isWFTBasicOperationSound() {
        // Inverted flag: operation sound is on when bit 0x02 is zero.
        return ((mBasicValue.length >= 0x02) && ((mBasicValue[0] & 0x02) == 0x00));
    }
    private void setWFTBasicOperationSound(final boolean aValue) {
        if (mBasicValue.length < 0x02) {
            return;
        }
        if (aValue) {
            // 0xFD clears only bit 0x02, turning the sound on; the else branch sets the bit to
            // turn it off.
            mBasicValue[0] = (byte) (mBasicValue[0] & 0xFD);       // 0
        } else {
            mBasicValue[0] |= 0x02;           // 1
        }
    }

    /**
     * 0：電子音あり
     * 1：電子音なし
     */
    private boolean isWFTBasicBeep() {
        // Beep is on when bit 0x20 is zero.
        return ((mBasicValue.length >= 0x02) && ((mBasicValue[0] & 0x20) == 0x00));
    }
    private void setWFTBasicBeep(final boolean aValue) {
        if (mBasicValue.length < 0x02) {
            return;
        }
        if (aValue) {
            // Example: 0x25 & 0xDF = 0x05, which turns the beep on and leaves bits 0x01 and 0x04
            // as they were.
            mBasicValue[0] = (byte) (mBasicValue[0] & 0xDF);  // 0
        } else {
            mBasicValue[0] |= 0x20;             // 1
        }
    }

    /**
     * 0：バイブレーションあり
     * 1：バイブレーションなし
     */
    private boolean isWFTBasicVibration() {
        // Reads the beep bit 0x20, not bit 0x40, so vibration is reported whenever beep is off. On
        // a buffer shorter than two bytes isWFTBasicBeep is false, so this returns true.
        return !isWFTBasicBeep();
    }
    /**
     * Bit 0x40 is inverted like the others: AND with 0xBF clears it to turn vibration on, and OR
     * with 0x40 turns it off.
     */
    private void setWFTBasicVibration(final boolean aValue) {
        if (mBasicValue.length < 0x02) {
            return;
        }
        if (aValue) {
            mBasicValue[0] = (byte) (mBasicValue[0] & 0xBF);   // 0
        } else {
            mBasicValue[0] |= 0x40;             // 1
        }
    }

    /**
     * 0：ライトオート
     * 1：ライトオートなし
     */
    private boolean isWFTBasicAutoLight() {
        // Auto light is on when bit 0x04 is zero; the setter's 0xFB clears just that bit.
        return ((mBasicValue.length >= 0x02) && ((mBasicValue[0] & 0x04) == 0x00));
    }
    private void setWFTBasicAutoLight(final boolean aValue) {
        if (mBasicValue.length < 0x02) {
            return;
        }
        if (aValue) {
            mBasicValue[0] = (byte) (mBasicValue[0] & 0xFB);   // 0
        } else {
            mBasicValue[0] |= 0x04;             // 1
        }
    }

    /**
     * 0：パワーセービングあり
     * 1：パワーセービングなし
     */
    private boolean isWFTBasicPowerSaving() {
        // Power saving is on when bit 0x10 is zero; the setter's 0xEF clears just that bit.
        return ((mBasicValue.length >= 0x02) && ((mBasicValue[0] & 0x10) == 0x00));
    }
    private void setWFTBasicPowerSaving(final boolean aValue) {
        if (mBasicValue.length < 0x02) {
            return;
        }
        if (aValue) {
            mBasicValue[0] = (byte) (mBasicValue[0] & 0xEF);   // 0
        } else {
            mBasicValue[0] |= 0x10;             // 1
        }
    }

    /**
     * 0x03：3秒
     * 0x06：6秒
     */
    private int getWFTBasicSecondsForLight() {
        // Only a byte 1 of 0x06 yields 6; any other value, including 0 or a short buffer, yields
        // 3.
        return (mBasicValue.length < 0x02) ? (0x03) : ((mBasicValue[1] == 0x06) ? (0x01 + 0x05) : (0x03));
    }
    private void setWFTBasicSecondsForLight(final int aValue) {
        if (mBasicValue.length < 0x02) {
            return;
        }
        // Any argument other than 6 stores 3, so after a set, byte 1 is always 3 or 6.
        if (aValue == (0x01 + 0x05)) {
            mBasicValue[1] = 0x06;
        } else {
            mBasicValue[1] = 0x03;
        }
    }

    /**
     * Sends the whole buffer to the watch. The outcome comes through a one-shot listener and ends
     * in a success or error dialog, or in an error once REQUEST_TIMEOUT passes.
     */
    private void requestWriteWFSforBasic() {
        Log.d(Log.Tag.BLUETOOTH, "start requestWriteWFSforBasic");
        GattClientService gattService = getGattClientService();
        // A missing GattClientService or features service is reported with the same status, 6,
        // that the timeout uses.
        if (gattService == null) {
            Log.d(Log.Tag.BLUETOOTH, "not found GattClientService.");
            showWriteErrorDialog(6);
            return;
        }

        final RemoteCasioWatchFeaturesService service = gattService.getCasioWatchFeaturesService();
        if (service == null) {
            Log.d(Log.Tag.BLUETOOTH, "not found Watch Features Service.");
            showWriteErrorDialog(6);
            return;
        }

        showProgress(true);
        // The no-argument Handler binds to the Looper of the calling thread. Its message 1 carries
        // the listener, so a timeout can unregister it, hide the spinner and show the write error.
        final Handler timeoutHandler = new Handler() {
            @Override public void handleMessage(Message aMsg) {
                if (aMsg.what == 1) {
                    service.removeListener((RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase) aMsg.obj);
                    showProgress(false);
                    showWriteErrorDialog(6);
                }
            }
        };

        final RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase listener = new RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase() {
            @Override
            public void onWriteSettingForBasic(final int aStatus) {
                // Removed before the timeout check, so the listener fires at most once; after a
                // timeout it has been removed already and a late reply does not reach it.
                service.removeListener(this);
                // A still-queued timeout message means the timeout has not fired. If it is gone,
                // failure was already reported and this reply is dropped.
                if (timeoutHandler.hasMessages(1)) {
                    timeoutHandler.removeMessages(1);
                    // UI changes are run on the main thread through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (aStatus == 0) {
                                showProgress(false);
                                showWriteSuccessDialog();
                                // Only a successful write clears the changed flag, so after an
                                // error, leaving the screen asks again.
                                mIsChanged = false;
                            } else {
                                showProgress(false);
                                showWriteErrorDialog(aStatus);
                            }
                        }
                    });
                }
            }
        };
        // The timeout is queued before the listener is added and the write sent, so hasMessages(1)
        // is already true even for an immediate reply. In the reverse order, such a reply would be
        // treated as late and dropped.
        timeoutHandler.sendMessageDelayed(timeoutHandler.obtainMessage(1, listener), REQUEST_TIMEOUT);
        service.addListener(listener);
        service.writeCasioSettingForBasic(mBasicValue);
    }

    /**
     * Write設定失敗のダイアログを表示する
     * @param aStatus
     */
    private void showWriteErrorDialog(final int aStatus) {
        // Write errors use DEFAULT_DIALOG_NO, so closing them keeps the screen open for another
        // try.
        showWriteErrorDialog(aStatus, DEFAULT_DIALOG_NO);
    }

    /**
     * Write設定成功のダイアログを表示する
     */
    private void showWriteSuccessDialog() {
        // Shown after a write with status 0; DEFAULT_DIALOG_NO leaves the screen open.
        showWriteSuccessDialog(DEFAULT_DIALOG_NO);
    }

    /**
     * Called from onServiceConnected. Success replaces the buffer and enables the battery warning,
     * while a failure or timeout ends in the read-error dialog that closes the screen.
     */
    private void requestReadWFSforBasic(final GattClientService aGattService) {
        Log.d(Log.Tag.BLUETOOTH, "start requestReadWFSforBasic");

        final RemoteCasioWatchFeaturesService service = aGattService.getCasioWatchFeaturesService();
        if (service == null) {
            Log.d(Log.Tag.BLUETOOTH, "not found Watch Features Service.");
            showReadErrorDialog(6);
            return;
        }

        // On timeout the listener in the message is unregistered and status 6 is reported;
        // showReadErrorDialog hides the spinner.
        final Handler timeoutHandler = new Handler() {
            @Override public void handleMessage(Message aMsg) {
                if (aMsg.what == 1) {
                    service.removeListener((RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase) aMsg.obj);
                    showReadErrorDialog(6);
                }
            }
        };

        final RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase listener = new RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase() {
            @Override
            public void onReadSettingForBasic(final int aStatus, final byte[] aValue) {
                service.removeListener(this);
                // Same one-shot check as in the write: the reply counts only while the timeout
                // message is still queued.
                if (timeoutHandler.hasMessages(1)) {
                    timeoutHandler.removeMessages(1);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (aStatus == 0) {
                                // The buffer is replaced by the received array as is. If it has
                                // fewer than two bytes, every getter returns its default and no
                                // setter changes anything.
                                mBasicValue = aValue;
                                showProgress(false);
                                updateBasicLayout();
                                // Order matters here: the layout is updated first, then the
                                // warning is enabled and mIsChanged cleared. The change events
                                // fired by updateBasicLayout therefore neither show a dialog nor
                                // leave the screen marked as edited.
                                mIsEnableShowButteryDialog = true;
                                mIsChanged = false;
                            } else {
                                showReadErrorDialog(aStatus);
                            }
                        }
                    });
                }
            }
        };
        // Queued before addListener and the read request, for the same reason as in the write.
        timeoutHandler.sendMessageDelayed(timeoutHandler.obtainMessage(1, listener), REQUEST_TIMEOUT);
        service.addListener(listener);
        service.readCasioSettingForBasic();
    }

    /**
     * Read読み込み失敗のダイアログを表示する
     * @param aStatus
     */
    private void showReadErrorDialog(final int aStatus) {
        // Wrapped in runOnUiThread so any caller's thread ends up updating the UI on the main
        // thread. READ_ERROR_DIALOG_NO makes closing this dialog finish the activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgress(false);
                showReadErrorDialog(aStatus, READ_ERROR_DIALOG_NO);
            }
        });
    }
}
