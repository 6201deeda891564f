/*
 * Lets the user choose how the watch alerts on link loss (silent, vibration or alert) and writes
 * that level to the connected watch through the remote Link Loss Service. onCreate shows the level
 * saved in preferences. The option and Done listeners are attached only once onServiceConnected
 * delivers the GATT client service. A write waits up to REQUEST_TIMEOUT for the service's
 * callback, and the level is stored in preferences only after the watch reports GATT_SUCCESS.
 * Leaving with an unsaved choice while connected opens a dialog offering to write it or discard
 * it.
 */
package com.dradania.watchplus.activity;

import android.bluetooth.BluetoothGatt;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckedTextView;

import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.ble.client.RemoteLinkLossService;
import com.dradania.gshockplus.ble.common.BleConstants;
import com.dradania.gshockplus.util.GshockplusPrefs;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;

public final class LinkLossAlertActivity extends CasioplusActivityBase {

    /**
     * Milliseconds to wait for the write callback before showing an error; 20000 is 20 seconds.
     */
    private static final int REQUEST_TIMEOUT = 20000;

    private static final int DEFAULT_DIALOG_NO = 0;

    /**
     * Set when the user taps an option and cleared only after a successful write; finish uses it
     * to decide whether to prompt.
     */
    private boolean mIsChanged = false;

    private BleConstants.AlertLevel mSelectedAlertLevel;

    public LinkLossAlertActivity() {
        super(ScreenType.LINK_LOSS_ALERT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_loss_alert);

        mSelectedAlertLevel = GshockplusPrefs.getLinkLossAlertLevel(getApplicationContext());

        if (mSelectedAlertLevel == BleConstants.AlertLevel.MILD_ALERT) {
            setCheckedTextView(R.id.checkedtext_link_loss_vibration);
        } else if (mSelectedAlertLevel == BleConstants.AlertLevel.HIGH_ALERT) {
            setCheckedTextView(R.id.checkedtext_link_loss_alert);
        } else {// NO_ALERT
            setCheckedTextView(R.id.checkedtext_link_loss_silent);
        }
    }

    /**
     * Taps are wired up only once the service is bound, so before then the options and the Done
     * button do not respond.
     */
    @Override
    protected void onServiceConnected(GattClientService gattClientService) {
        ((CheckedTextView) findViewById(R.id.checkedtext_link_loss_silent)).setOnClickListener(mOnClickListener);
        ((CheckedTextView) findViewById(R.id.checkedtext_link_loss_vibration)).setOnClickListener(mOnClickListener);
        ((CheckedTextView) findViewById(R.id.checkedtext_link_loss_alert)).setOnClickListener(mOnClickListener);
        findViewById(R.id.button_done).setOnClickListener(mOnClickListener);
    }

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final int id = v.getId();
            if (id == R.id.button_done) {
                requestWriteLlsAlertLevel();
            } else {
                setCheckedTextView(id);
                if (id == R.id.checkedtext_link_loss_vibration) {
                    mSelectedAlertLevel = BleConstants.AlertLevel.MILD_ALERT;
                } else if (id == R.id.checkedtext_link_loss_alert) {
                    mSelectedAlertLevel = BleConstants.AlertLevel.HIGH_ALERT;
                } else {
                    mSelectedAlertLevel = BleConstants.AlertLevel.NO_ALERT;
                }
                mIsChanged = true;
            }
        }
    };

    @Override
    public void finish() {
        GattClientService gattService = getGattClientService();
        // With no service or no live connection there is nothing to write to, so the screen closes
        // without asking.
        if (gattService == null || gattService.getConnectionState() != GattClientService.ConnectionState.CONNECTED) {
            super.finish();
            return;
        }
        if (mIsChanged) {
            showSetWatchAlertDialog(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    final int id = v.getId();
                    // Set starts the write but leaves the screen open; the result dialog follows
                    // from the write callback.
                    if (id == R.id.button_set) {
                        requestWriteLlsAlertLevel();
                    } else if (id == R.id.button_destruct) {
                        // Calls the base finish directly so this override does not prompt again.
                        LinkLossAlertActivity.super.finish();
                    }
                }
            });
        } else {
            super.finish();
        }
    }

    private void requestWriteLlsAlertLevel() {
        Log.d(Log.Tag.BLUETOOTH, "start requestWriteLlsAlertLevel");
        GattClientService gattService = getGattClientService();
        if (gattService == null) {
            Log.d(Log.Tag.BLUETOOTH, "not found GattClientService.");
            // Both missing-service cases pass the fixed status 6 to the same error dialog.
            showWriteErrorDialog(6);
            return;
        }
        final RemoteLinkLossService service = gattService.getLinkLossService();
        if (service == null) {
            Log.d(Log.Tag.BLUETOOTH, "not found Link Loss Service.");
            showWriteErrorDialog(6);
            return;
        }
        showProgress(true);

        // Created on the calling thread, the UI thread when reached from a click, so the timeout
        // is handled there. Message 1 carries the listener in obj so the timeout can unregister
        // it.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // All of Write failed if timeout
                    service.removeListener((RemoteLinkLossService.IRemoteLinkLossServiceListener) msg.obj);
                    showProgress(false);
                    showWriteErrorDialog(6);
                }
            }
        };
        final RemoteLinkLossService.IRemoteLinkLossServiceListener listener = new RemoteLinkLossService.IRemoteLinkLossServiceListener() {

            @Override
            public void onWriteAlertLevel(final int status, final boolean isIndicate) {
                service.removeListener(this);
                // The pending timeout message acts as a one-shot flag. If the timeout has already
                // fired, the late result is dropped, so the user sees either the timeout error or
                // the write result, never both.
                if (handler.hasMessages(1)) {
                    handler.removeMessages(1);
                    // runOnUiThread moves the progress and dialog updates to the main thread,
                    // whatever thread delivers the callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showProgress(false);
                            if (status == BluetoothGatt.GATT_SUCCESS) {
                                // Preferences change only on success. A failed write keeps the
                                // last stored level, and mIsChanged stays true.
                                GshockplusPrefs.setLinkLossAlertLevel(getApplicationContext(), mSelectedAlertLevel);
                                mIsChanged = false;
                                showWriteSuccessDialog();
                            } else {
                                showWriteErrorDialog(status);
                            }
                        }
                    });
                }
            }
        };
        // The timeout is queued before the listener is added and the write starts. In the other
        // order, a fast callback would find no pending message and its result would be dropped.
        handler.sendMessageDelayed(handler.obtainMessage(1, listener), REQUEST_TIMEOUT);
        service.addListener(listener);
        service.writeAlertLevel(mSelectedAlertLevel);
    }

    private void showWriteErrorDialog(int status) {
        showWriteErrorDialog(status, DEFAULT_DIALOG_NO);
    }

    private void showWriteSuccessDialog() {
        showWriteSuccessDialog(DEFAULT_DIALOG_NO);
    }

    /**
     * Checks exactly one of the three options and unchecks the other two; an id outside the three
     * leaves all of them unchecked.
     */
    private void setCheckedTextView(int selectedViewId) {
        int[] textViewIds = new int[] { R.id.checkedtext_link_loss_silent, R.id.checkedtext_link_loss_vibration,
                R.id.checkedtext_link_loss_alert };
        for (int id : textViewIds) {
            CheckedTextView textView = (CheckedTextView) findViewById(id);
            if (id == selectedViewId) {
                textView.setChecked(true);
            } else {
                textView.setChecked(false);
            }
        }
    }
}
