/*
 * Edits one auto-reconnect flag inside the cached settings byte array of the connected watch and
 * lists up to four auto-connect history entries. loadBleValue reads the cached array, keeps a copy
 * as the baseline, sets the switch from the array and fills the history; if either the cached
 * value or the device is missing, it navigates back. Toggling the switch changes mBleValue in
 * place, and the write button is shown only while the array differs from the baseline. The write
 * button sends mBleValue to the watch features service, and a 20-second timeout races the write
 * callback; a successful write makes the written value the new baseline.
 */
package com.dradania.watchplus.activity.she;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradania.gshockplus.application.WatchInfo;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.ble.client.RemoteCasioWatchFeaturesService;
import com.dradania.gshockplus.ble.common.BleConstants;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.CasioplusActivityBase;
import com.dradania.watchplus.activity.ScreenType;
import com.dradania.watchplus.view.SheColorSetSwitch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SheSettingsDailyTimeAdjustmentFragment extends SheFragmentBase {

    /**
     * Set in onAttach and used for every service lookup, for the progress indicator and for
     * navigation.
     */
    private CasioplusActivityBase mActivity = null;

    /**
     * Root of the inflated layout, kept so the listeners and loadBleValue can look up views after
     * onCreateView returns.
     */
    private View mRoot = null;

    /**
     * 現時点のBleValue
     */
    private byte[] mBleValue = null;

    /**
     * 変更前の設定（chacheから取得した時のBleValue）
     */
    private byte[] mBleValueOrigin = null;

    /**
     * Dialog number used for every error dialog here; onDismissDialog is not overridden in this
     * class, so dismissals carry no action.
     */
    private static final int DEFAULT_DIALOG_NO = 0;

    /**
     * 表示する履歴の最大数
     */
    private static final int MAX_HISTORY_COUNT = 4;

    /**
     * 履歴のリトアダプタ
     */
    private HistoryListAdapter mHistoryListAdapter;

    @Override
    protected ScreenType getScreenType() {
        return ScreenType.DAILY_TIME_ADJUSTMENT;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (CasioplusActivityBase) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewgroup, Bundle savedInstanceState) {

        setContainerWidth(viewgroup);
        View view = inflater.inflate(R.layout.she_fragment_settings_daily_adjustment, viewgroup, false);
        mRoot = view;

        showActionBarLeftButton(view, "sheen_barbutton_back");
        showActionBarText(view, R.string.daily_time_adjustment);
        hideActionBarRightButton(view);

        LinearLayout history = (LinearLayout) view.findViewById(R.id.layout_history);
        mHistoryListAdapter = new HistoryListAdapter(history);

        view.findViewById(R.id.button_write_setting).setOnClickListener(mOnClickListener);

        // The progress indicator is shown first; loadBleValue hides it only once the service is
        // available, otherwise it stays up until onActivityServiceConnected loads again.
        mActivity.showProgress(true);
        loadBleValue();
        return view;
    }

    @Override
    public void onActivityServiceConnected(GattClientService gattClientService) {
        mActivity.showProgress(true);
        loadBleValue();
    }

    private void loadBleValue() {

        GattClientService gattClientService = mActivity.getGattClientService();
        if (gattClientService == null) {
            return;
        }

        // Hidden as soon as the service exists, whether or not a cached value is found.
        mActivity.showProgress(false);

        mBleValue = gattClientService.getRemoteValueCache()
                .get(BleConstants.GattUuid.CASIO_WATCH_FEATURES_SERVICE, BleConstants.GattUuid.CASIO_SETTING_FOR_BLE);

        BluetoothDevice device = gattClientService.getConnectionDevice();
        // Both a cached settings value and a connected device are needed; without either, the
        // screen cannot show anything and goes back.
        if (mBleValue != null && device != null) {
            mBleValueOrigin = Arrays.copyOf(mBleValue, mBleValue.length);

            SheColorSetSwitch sw = (SheColorSetSwitch) mRoot.findViewById(R.id.switch_daily_time_adjustment);
            boolean onOffSwitch = RemoteCasioWatchFeaturesService.isBLEAutoReconnectEnable(mBleValue,
                    mActivity.getConnectedDeviceType());
            sw.setChecked(onOffSwitch);
            // The listener is attached after setChecked, so setting the initial state does not run
            // the listener and edit the array.
            sw.setOnCheckedChangeListener(mOnCheckedChangeListener);

            WatchInfo watchInfo = gattClientService.getWatchInfo(device);
            mHistoryListAdapter.setHistoryData(watchInfo.getAutoConnectHistory());
            // The whole history section is hidden when there are no entries.
            if (mHistoryListAdapter.getCount() == 0) {
                mRoot.findViewById(R.id.layout_category_and_history).setVisibility(View.GONE);
            }
        } else {
            mActivity.onBackPressed();
        }
    }

    /**
     * 設定を変更したか？
     */
    private boolean isChanged() {
        // Reports no change while either array is missing, for example before a value has been
        // loaded.
        if ((mBleValue != null) && (mBleValueOrigin != null)) {
            return !Arrays.equals(mBleValue, mBleValueOrigin);
        } else {
            return false;
        }
    }

    /**
     * BLEの自動接続スイッチがイベント
     */
    private final CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            Log.d(Log.Tag.USER, "onCheckedChanged " + buttonView + ", " + isChecked);

            switch (buttonView.getId()) {
            // 海外自動接続スイッチがONになったら、設定書き込みボタンをDisplayする
            case R.id.switch_daily_time_adjustment:
                // 海外自動接続の設定変更を行う
                RemoteCasioWatchFeaturesService.setBLEAutoReconnectEnable(mBleValue, isChecked,
                        mActivity.getConnectedDeviceType());

                // 変更があれば、設定ボタン表示。無ければ非表示。
                View buttonWriteSetting = mRoot.findViewById(R.id.button_write_setting);
                // Example: switching on and then off again leaves the array equal to the baseline,
                // so the button is hidden again.
                if (isChanged()) {
                    int buttonHeight = getResources().getDimensionPixelSize(R.dimen.she_footer_button_height);
                    showWriteSettingButtonAnimationFromArea(buttonWriteSetting, buttonHeight, 0f);
                } else {
                    hideWriteSettingButtonAnimation(buttonWriteSetting);
                }
                break;
            default:
                break;
            }
        }
    };

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.button_write_setting:
                requestWriteWFSSforBle();
                break;
            default:
                break;
            }
        }
    };

    private void requestWriteWFSSforBle() {
        Log.d(Log.Tag.BLUETOOTH, "start requestWriteWFSSforBle");

        // BLEにデータを書き込み

        GattClientService gattClientService = mActivity.getGattClientService();
        if (gattClientService == null) {
            Log.d(Log.Tag.BLUETOOTH, "not found GattClientService.");
            // The same error dialog is used for a missing service, a missing features service and
            // a timeout.
            showWriteErrorDialog(6, DEFAULT_DIALOG_NO);
            return;
        }

        final RemoteCasioWatchFeaturesService service = gattClientService.getCasioWatchFeaturesService();
        if (service == null) {
            Log.d(Log.Tag.BLUETOOTH, "not found Watch Features Service.");
            showWriteErrorDialog(6, DEFAULT_DIALOG_NO);
            return;
        }

        mActivity.showProgress(true);

        // A one-element array lets the handler, created before the listener, refer to the listener
        // from its final context.
        final RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase[] listenerHolder =
                new RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase[1];

        // タイムアウト用ハンドラ
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // Message 1 means the timeout fired first: the listener is dropped so a late reply
                // is ignored, and the error is shown.
                if (msg.what == 1) {
                    // タイムアウト
                    if (listenerHolder[0] != null) {
                        service.removeListener(listenerHolder[0]);
                    }
                    mActivity.showProgress(false);
                    showWriteErrorDialog(6, DEFAULT_DIALOG_NO);
                }
                return;
            }
        };

        // タイムアウト時間
        final int timeOut = 20000;
        // While message 1 is still queued, the write has not timed out; the callback checks for it
        // to decide whether it won the race.
        handler.sendEmptyMessageDelayed(1, timeOut);

        // リスナーを追加
        service.addListener(listenerHolder[0] = new RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase() {
            @Override
            public void onWriteSettingForBLE(final int aStatus, final boolean watchReflect) {
                // The listener removes itself on its first callback, whether or not it arrived in
                // time.
                service.removeListener(this);

                // If the message is gone, the timeout has already reported an error, and this late
                // result is discarded.
                if (handler.hasMessages(1)) {
                    // タイムアウトしていない場合
                    handler.removeMessages(1);
                    // The result is applied to the views through runOnUiThread.
                    mActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mActivity.showProgress(false);
                            if (aStatus == 0) {
                                // 成功の場合
                                mBleValueOrigin = Arrays.copyOf(mBleValue, mBleValue.length);

                                // 変更ボタンを非表示
                                View buttonWriteSetting = mRoot.findViewById(R.id.button_write_setting);
                                hideWriteSettingButtonAnimation(buttonWriteSetting);

                                final int dialogNo = 0;
                                showWriteSuccessDialog(dialogNo);

                            } else {
                                // 失敗の場合
                                showWriteErrorDialog(aStatus, DEFAULT_DIALOG_NO);
                            }

                        }
                    });
                }
            }

        });

        // The write starts only after the listener and timeout are in place, so a fast reply is
        // not missed.
        service.writeCasioSettingForBLE(mBleValue);

    }

    /**
     * 履歴表示を生成するアダプター
     */
    private class HistoryListAdapter {

        /**
         * Keeps the full list; only the number of rows shown is capped.
         */
        private final List<String> mHistoryData = new ArrayList<String>();
        private final LayoutInflater mInflater;
        private final LinearLayout mHistoryView;

        public HistoryListAdapter(LinearLayout historyView) {
            mInflater = LayoutInflater.from(getActivity());
            mHistoryView = historyView;
        }

        public void setHistoryData(List<String> historyData) {
            mHistoryData.clear();
            mHistoryData.addAll(historyData);
            // The rows are rebuilt at once from the new data.
            notifyDataSetChanged();
        }

        public void notifyDataSetChanged() {
            // Rebuilds every row: each entry is followed by a divider, so six entries give four
            // rows and four dividers, eight child views in all.
            mHistoryView.removeAllViews();
            int count = getCount();
            for (int i = 0; i < count; i++) {
                mHistoryView.addView(getView(mHistoryData.get(i)));
                mHistoryView.addView(mInflater.inflate(R.layout.she_divider_min, null));
            }
            // Asks the activity's content root to lay out again, since rows were added outside a
            // normal adapter.
            getActivity().findViewById(android.R.id.content).requestLayout();
        }

        public int getCount() {
            int count = mHistoryData.size();
            // Caps the count at MAX_HISTORY_COUNT: six entries give 4, three give 3, and an empty
            // list gives 0.
            return (count > MAX_HISTORY_COUNT) ? MAX_HISTORY_COUNT : count;
        }

        private View getView(String data) {
            View view = mInflater.inflate(R.layout.she_history_item, null);
            ((TextView) view.findViewById(R.id.text_history)).setText(data);
            return view;
        }
    }

}
