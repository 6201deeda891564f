/*
 * Lets the user edit a byte array of watch BLE settings that arrives as an intent extra, and write
 * it back to the watch. onCreate reads the array and sets the switch from it. Switch changes edit
 * that same array in place and mark the screen as changed. onServiceConnected wires the Done
 * button and fills up to four auto-connect history rows from WatchInfo. requestWriteWFSforBle
 * sends the array and races a one-shot result listener against a 20-second timeout. On success the
 * result intent gets the watch's cached value, and finish() asks about unsaved changes only while
 * connected.
 */
package com.dradania.watchplus.activity.edf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dradania.gshockplus.application.WatchInfo;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.ble.client.RemoteCasioWatchFeaturesService;
import com.dradania.gshockplus.ble.common.BleConstants;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.CasioplusActivityBase;
import com.dradania.watchplus.activity.ScreenType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class EdfEQB600DailyTimeAdjustmentActivity extends CasioplusActivityBase {
    /**
     * Intent extra key for both the incoming settings array and the array returned by setResult.
     */
    public static final String EXTRA_BLE_VALUE = "extra_ble_value";

    /**
     * Milliseconds the write waits for onWriteSettingForBLE before the handler reports error 6;
     * 20000 ms is 20 s.
     */
    private static final int REQUEST_TIMEOUT = 20000;
    private static final int DEFAULT_DIALOG_NO = 0;

    /**
     * Cap on rendered history rows; getCount clamps to it, so a six-entry history shows its first
     * four.
     */
    private static final int MAX_HISTORY_COUNT = 4;

    /**
     * The switch listener edits this array in place, and writeCasioSettingForBLE sends it
     * unchanged; after a successful write it is replaced by a copy of the cached remote value.
     */
    private byte[] mBLEValue;
    /**
     * Set by a switch change; cleared by a successful write or a connection state change. finish()
     * reads it to decide whether to prompt.
     */
    private boolean mIsChanged = false;

    private HistoryListAdapter mHistoryListAdapter;

    public EdfEQB600DailyTimeAdjustmentActivity() {
        super(ScreenType.DAILY_TIME_ADJUSTMENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBLEValue = getIntent().getByteArrayExtra(EXTRA_BLE_VALUE);
        // Without the array there is nothing to show or write, so the screen closes before any
        // layout is set.
        if (mBLEValue == null) {
            finish();
            return;
        }

        setContentView(R.layout.edf_activity_daily_time_adjustment_eqb600);

        Switch switchDailyTimeAdjustment = (Switch) findViewById(R.id.switch_daily_time_adjustment);
        switchDailyTimeAdjustment.setChecked(
                RemoteCasioWatchFeaturesService.isBLEAutoReconnectEnable(mBLEValue, getConnectedDeviceType()));
        // The listener is attached after setChecked, so setting the initial state does not fire
        // onCheckedChanged or mark the screen changed.
        switchDailyTimeAdjustment.setOnCheckedChangeListener(mOnCheckedChangeListener);

        LinearLayout historyView = (LinearLayout) findViewById(R.id.layout_history);
        mHistoryListAdapter = new HistoryListAdapter(historyView);
    }

    @Override
    protected void onServiceConnected(GattClientService aService) {
        // Done is wired only once the service is bound, so a tap before binding does nothing.
        findViewById(R.id.button_done).setOnClickListener(mOnClickListener);

        GshockplusUtil.DeviceType deviceType;
        BluetoothDevice aDevice = aService.getConnectionDevice();
        // getWatchInfo is called only when a device exists; a missing device or device type closes
        // the screen.
        deviceType = aDevice == null ? null : aService.getWatchInfo(aDevice).getDeviceType();
        if (aDevice == null || deviceType == null) {
            finish();
        } else {
            if (deviceType.isLegacyDefaultAutoReconnectTime() == false) {
                ((TextView) findViewById(R.id.text_automatically_set_time)).setText(
                        R.string.automatically_adjusts_watch_when_comes_time);
            }

            WatchInfo wi = aService.getWatchInfo(aDevice);

            mHistoryListAdapter.setHistoryData(wi.getAutoConnectHistory());
            // With no history entries, the whole category-and-history block is hidden instead of
            // showing an empty header.
            if (mHistoryListAdapter.getCount() == 0) {
                findViewById(R.id.layout_category_and_history).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void finish() {
        GattClientService service = getGattClientService();
        // With no service or no live connection nothing can be written, so the screen closes at
        // once without asking about changes.
        if (service == null || service.getConnectionState() != GattClientService.ConnectionState.CONNECTED) {
            super.finish();
        } else {
            if (mIsChanged) {
                // While connected with unsaved changes, a dialog lets the user discard and leave,
                // or start the write; choosing set does not close the screen here.
                showSetWatchAlertDialog(new View.OnClickListener() {

                    @Override
                    public void onClick(View aView) {
                        switch (aView.getId()) {
                            case R.id.button_destruct:
                                // Calls the superclass finish directly, so this override's prompt
                                // is not shown again.
                                EdfEQB600DailyTimeAdjustmentActivity.super.finish();
                                break;
                            case R.id.button_set:
                                requestWriteWFSforBle();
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

    @Override
    protected void startMainActivityOnConnectionStateChange(BluetoothDevice aDevice,
            GattClientService.ConnectionState aState) {
        // The flag is cleared before the base class runs, so if that code calls finish() the
        // screen closes without the unsaved-changes dialog.
        mIsChanged = false;

        super.startMainActivityOnConnectionStateChange(aDevice, aState);
    }

    private final CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener =
            new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton aButton, boolean isChecked) {
            Log.d(Log.Tag.USER, "onCheckedChanged " + aButton + ", " + isChecked);

            switch (aButton.getId()) {
                case R.id.switch_daily_time_adjustment:
                    // Only the local array changes here; nothing reaches the watch until
                    // requestWriteWFSforBle runs.
                    RemoteCasioWatchFeaturesService.setBLEAutoReconnectEnable(
                            mBLEValue, isChecked, getConnectedDeviceType());
                    mIsChanged = true;
                    break;
                default:
                    break;
            }
        }
    };

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View aView) {
            switch (aView.getId()) {
                case R.id.button_done:
                    requestWriteWFSforBle();
                    break;
                default:
                    break;
            }
        }
    };

    private void requestWriteWFSforBle() {
        Log.d(Log.Tag.BLUETOOTH, "start requestWriteWFSforBle");
        GattClientService service = getGattClientService();

        if (service == null) {
            Log.d(Log.Tag.BLUETOOTH, "not found GattClientService.");
            // A missing client service or feature service is reported with the same error code as
            // a timeout.
            showWriteErrorDialog(6);
            return;
        }

        final RemoteCasioWatchFeaturesService aService = service.getCasioWatchFeaturesService();
        if (aService == null) {
            Log.d(Log.Tag.BLUETOOTH, "not found Watch Features Service.");
            showWriteErrorDialog(6);
            return;
        }
        showProgress(true);

        final GattClientService gattClientService = service;
        // A one-element array lets the timeout handler, created first, reach the listener created
        // after it; a captured local must be effectively final.
        final RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase[] listenerHolder =
                new RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase[1];
        // A Handler built with no arguments uses the calling thread's looper; this method runs
        // from click handlers on the UI thread, so handleMessage can touch views directly.
        final Handler handler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                // Message 1 is the only message used, and it marks the timeout.
                if(msg.what != 1){
                    return;
                }

                // write timed out
                aService.removeListener(listenerHolder[0]);
                showProgress(false);
                showWriteErrorDialog(6);
            }

        };
        handler.sendEmptyMessageDelayed(1, REQUEST_TIMEOUT);

        aService.addListener(listenerHolder[0] = new RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase() {

            @Override
            public void onWriteSettingForBLE(final int aStatus, boolean needReboot) {
                aService.removeListener(this);
                // If the timeout message is no longer pending, the timeout has already shown an
                // error, so a late result is dropped.
                if(handler.hasMessages(1) == false){
                    return;
                }
                handler.removeMessages(1);
                // View updates are posted with runOnUiThread rather than run directly in the
                // listener callback.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showProgress(false);
                        if (aStatus == BluetoothGatt.GATT_SUCCESS) {
                            // Success stores the result intent before clearing the flag, so the
                            // activity's result holds the written settings.
                            setResult(gattClientService);
                            mIsChanged = false;
                            showWriteSuccessDialog();
                        } else {
                            showWriteErrorDialog(aStatus);
                        }
                    }
                });
            }
        });

        // The listener and the timeout are set up before the write is sent, so a fast response is
        // not missed.
        aService.writeCasioSettingForBLE(mBLEValue);
    }

    private void showWriteErrorDialog(int aStatus) {
        showWriteErrorDialog(aStatus, DEFAULT_DIALOG_NO);
    }

    private void showWriteSuccessDialog() {
        showWriteSuccessDialog(DEFAULT_DIALOG_NO);
    }

    private void setResult(GattClientService gattClientService) {
        // The watch's cached value is preferred over the local edit; if the cache has no entry,
        // the locally edited array is returned.
        final byte[] value =
                gattClientService.getRemoteValueCache().get(
                        BleConstants.GattUuid.CASIO_WATCH_FEATURES_SERVICE,
                        BleConstants.GattUuid.CASIO_SETTING_FOR_BLE);
        if (value != null) {
            mBLEValue = Arrays.copyOf(value, value.length);
        }

        // The intent gets its own copy, so later switch edits to mBLEValue do not change the
        // returned array.
        final byte[] setupData = Arrays.copyOf(mBLEValue, mBLEValue.length);
        Intent data = new Intent();
        data.putExtra(EXTRA_BLE_VALUE, setupData);
        setResult(RESULT_OK, data);
    }

    /**
     * Builds history rows directly into a LinearLayout instead of using a ListView. Each row is
     * followed by a divider, so N rows produce 2N child views.
     */
    private class HistoryListAdapter {
        private final LinearLayout mHistoryView;
        private final List<String> mHistoryData;
        private final LayoutInflater mInflater;

        public HistoryListAdapter(LinearLayout aHistoryView) {
            mHistoryData = new ArrayList<String>();
            mInflater = LayoutInflater.from(EdfEQB600DailyTimeAdjustmentActivity.this);
            mHistoryView = aHistoryView;
        }

        public void setHistoryData(List<String> aData) {
            mHistoryData.clear();
            // aData must not be null; addAll would throw NullPointerException.
            mHistoryData.addAll(aData);
            notifyDataSetChanged();
        }

        public void notifyDataSetChanged() {
            // Rebuilds from scratch each call; without removeAllViews, repeated calls would stack
            // duplicate rows.
            mHistoryView.removeAllViews();
            for (int i = 0, length = getCount(); i < length; i++) {
                String aTime = mHistoryData.get(i);
                View itemView = getView(aTime);
                mHistoryView.addView(itemView);
                View dividerView = mInflater.inflate(R.layout.edf_divider, null);
                mHistoryView.addView(dividerView);
            }
            // Asks the content root to lay out again so the parent re-measures after rows are
            // added or removed.
            View root = findViewById(android.R.id.content);
            root.requestLayout();
        }

        public int getCount() {
            int length = mHistoryData.size();
            if (length > MAX_HISTORY_COUNT) {
                return MAX_HISTORY_COUNT;
            }
            return length;
        }

        private View getView(String aTime) {
            View itemView = mInflater.inflate(R.layout.edf_history_item, null);
            TextView text = (TextView) itemView.findViewById(R.id.text_history);
            text.setText(aTime);
            return itemView;
        }
    }
}
