/*
 * Shows the connected watch's name in an editable field and lets the user disconnect that watch.
 * The name field is filled from the watch info of the service's connected device, either when the
 * view is created or later when the activity's service connects, and the device found then is the
 * one whose name saveWatchName writes back. Saving happens in onStop and on every connection-state
 * change reported to the listener registered with the service, and only when the text differs from
 * the stored name. Disconnecting goes through a confirmation dialog, and only a positive dismissal
 * of that dialog calls the service.
 */
package com.dradania.watchplus.activity.she;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dradania.gshockplus.application.WatchInfo;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.ble.common.IOnConnectionStateChangeListener;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.CasioplusActivityBase;
import com.dradania.watchplus.activity.CmnAlertDialogFragment;
import com.dradania.watchplus.activity.ScreenType;
import com.dradania.watchplus.application.CasioplusApplication;

/**
 * 接続中の腕時計画面です。
 * 
 */
public final class SheSettingsConnectedWatchFragment extends SheFragmentBase {

    /**
     * 切断確認ダイアログのダイアログ番号
     */
    private static final int DIALOG_DISCONNECT = 1;

    /**
     * Set in onAttach; every service lookup in this fragment goes through it, so none of the
     * methods below may run before attachment.
     */
    private CasioplusActivityBase mActivity;
    /**
     * Captured by setWatchNameViewLimited and null until a connected device has been seen;
     * saveWatchName does nothing while it is null.
     */
    private BluetoothDevice mDevice = null;
    private EditText mWatchNameView = null;

    @Override
    protected ScreenType getScreenType() {
        return ScreenType.PAIRED_WATCH;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (CasioplusActivityBase) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewgroup, Bundle savedInstanceState) {
        setContainerWidth(viewgroup);
        View view = inflater.inflate(R.layout.she_fragment_settings_connected_watch, viewgroup, false);

        mWatchNameView = (EditText) view.findViewById(R.id.edittext_watch_name);
        view.findViewById(R.id.button_disconnect).setOnClickListener(mOnClickListener);

        // Returns early if the service is not bound yet; onActivityServiceConnected repeats this
        // call once it is.
        setWatchNameViewLimited();

        showActionBarLeftButton(view, "sheen_barbutton_back");
        showActionBarText(view, R.string.connected_watch);
        hideActionBarRightButton(view);

        // The service can still be null here, in which case the listener is registered from
        // onActivityServiceConnected instead.
        GattClientService gattClientService = mActivity.getGattClientService();
        if (gattClientService != null) {
            gattClientService.addOnConnectionStateChangeListener(mOnConnectionStateChangeListener);
        }

        // 腕時計名タップ時のリスナ
        view.findViewById(R.id.layout_watch_name).setOnClickListener(mOnClickListener);

        // 詳細タップ時のリスナ
        view.findViewById(R.id.layout_detail_message).setOnClickListener(mOnClickListener);

        return view;
    }

    @Override
    public void onActivityServiceConnected(GattClientService gattClientService) {

        setWatchNameViewLimited();
        // Covers the case where the service was not yet available when onCreateView ran.
        gattClientService.addOnConnectionStateChangeListener(mOnConnectionStateChangeListener);
    }

    @Override
    public void onDestroyView() {

        // The keyboard is hidden while the field still exists, before the base class tears the
        // view down.
        if (mWatchNameView != null) {
            hideSoftInput(mWatchNameView);
        }
        super.onDestroyView();

        // Unregisters the listener so that connection changes after the view is gone no longer
        // trigger saveWatchName.
        GattClientService gattClientService = mActivity.getGattClientService();
        if (gattClientService != null) {
            gattClientService.removeOnConnectionStateChangeListener(mOnConnectionStateChangeListener);
        }
    }

    @Override
    protected void onActionBarLeftButtonClick(View view) {

        hideSoftInput(mWatchNameView);
        getActivity().onBackPressed();
    }

    /**
     * 腕時計名には、接続中の腕時計に合わせたフィルタを設定する
     */
    private void setWatchNameViewLimited() {
        GattClientService gattClientService = mActivity.getGattClientService();
        if (gattClientService == null) {
            return;
        }

        // Remembered so that saveWatchName later looks up the same watch's info, even if nothing
        // else refreshes it.
        mDevice = gattClientService.getConnectionDevice();
        if (mDevice == null) {
            return;
        }

        WatchInfo watchInfo = gattClientService.getWatchInfo(mDevice);
        GshockplusUtil.DeviceType deviceType = GshockplusUtil.DeviceType.getDeviceType(watchInfo.getDeviceName());
        // Text and hint both get the current name; the hint is the fallback that saveWatchName
        // uses when the field has been cleared.
        mWatchNameView.setText(watchInfo.getName());
        mWatchNameView.setHint(watchInfo.getName());

        // 腕時計の文字数制限に合わせた入力制限を掛ける
        if (deviceType.isLimitedWatchName()) {
            // Only device types that report a limited name get the length filters and the
            // text-class, email-variation input type; other types keep the layout's defaults.
            mWatchNameView.setFilters(GshockplusUtil.getWatchNameInputFilters(deviceType));
            mWatchNameView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saving on stop stores an edited name whenever the user leaves the screen, including
        // through the back button.
        saveWatchName();
    }

    /**
     * 入力された腕時計の表示名を保存する
     */
    private void saveWatchName() {
        // Nothing to save before the view exists or before a connected device was recorded.
        if (mWatchNameView == null || mDevice == null) {
            return;
        }
        GattClientService gattClientService = mActivity.getGattClientService();
        if (gattClientService == null) {
            return;
        }
        WatchInfo watchInfo = gattClientService.getWatchInfo(mDevice);

        String newName = mWatchNameView.getText().toString();
        // Example: the stored name is "ABC" and the user clears the field; newName falls back to
        // the hint "ABC", equals the stored name, and nothing is written.
        if (TextUtils.isEmpty(newName)) {
            // 何も入力されていない場合、ヒント値（＝腕時計から取得した名前）に戻す。
            newName = mWatchNameView.getHint().toString();
        }

        if (watchInfo.getName().equals(newName)) {
            // 名前が変更されていないなら、保存しない。
            return;
        }

        // The name is set on the watch info object returned by the service, and that same object
        // is then passed to the database helper.
        watchInfo.setName(newName);

        // DBに保存
        ((CasioplusApplication) mActivity.getApplication()).getDBHelper().insertOrUpdatePairedWatchInfo(watchInfo);
    }

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The keyboard is hidden for every tapped item, including the name and detail rows,
            // which have no case of their own below.
            if (mWatchNameView != null) {
                hideSoftInput(mWatchNameView);
            }

            switch (view.getId()) {
            // 接続解除ボタン
            case R.id.button_disconnect:

                CmnAlertDialogFragment.Builder builder = new CmnAlertDialogFragment.Builder(SheSettingsConnectedWatchFragment.this);
                builder.setNegativeButton(true);// キャンセルボタンを表示
                builder.setMessage(R.string.disconnect_phone);
                // Dialog number 1 comes back through onDismissDialog, which performs the actual
                // disconnect.
                builder.show(DIALOG_DISCONNECT);

                break;

            default:
                break;
            }
        }
    };

    /**
     * 切断ボタンをクリックした
     */
    private void onClickDisconnect() {
        GattClientService gattClientService = mActivity.getGattClientService();
        if (gattClientService == null) {
            return;
        }

        gattClientService.disconnectCompatible();
    }

    @Override
    public void onDismissDialog(int dialogNo, boolean isPositiveButtonClick) {
        // Only a positive click on the disconnect dialog disconnects; a cancel or any other dialog
        // number does nothing.
        switch (dialogNo) {
        case DIALOG_DISCONNECT:
            if (isPositiveButtonClick) {
                // 接続解除
                onClickDisconnect();
            }
            break;
        default:
            // 想定外のダイアログ
            break;
        }
    }

    /**
     * Registered with the service while the view exists; only connection-state changes do any
     * work.
     */
    private IOnConnectionStateChangeListener mOnConnectionStateChangeListener = new IOnConnectionStateChangeListener() {

        @Override
        public void onConnectionStateChange(BluetoothDevice device, int profile,
                GattClientService.ConnectionState prevState, int status) {

            // 接続状態が変化した場合、入力されている腕時計の表示名を保存する。
            saveWatchName();
        }

        @Override
        public void onChangedAdvertiseState(WatchInfo info) {
            // 処理なし
        }

        @Override
        public void onBluetoothStateChange(int blueToothState) {
            // 処理なし
        }
    };

}
