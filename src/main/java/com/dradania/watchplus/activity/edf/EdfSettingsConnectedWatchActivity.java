/*
 * Settings screen for the currently connected watch: the user can rename it, run a link check, or
 * disconnect. The name field is filled only when the GATT service connects, which is also the only
 * place mDevice is stored. onPause then saves the edited name to the paired-watch data; it falls
 * back to the hint when the field is empty and skips the write when nothing changed. The link
 * check writes a high alert level through the immediate alert service, and disconnect asks for
 * confirmation in a dialog before calling the service.
 */
package com.dradania.watchplus.activity.edf;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.dradania.gshockplus.application.WatchInfo;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.ble.client.RemoteImmediateAlertService;
import com.dradania.gshockplus.ble.common.BleConstants;
import com.dradania.gshockplus.util.GshockplusDBHelper;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.CasioplusActivityBase;
import com.dradania.watchplus.activity.ScreenType;
import com.dradania.watchplus.application.CasioplusApplication;
import com.dradania.watchplus.view.AlertDialogFragment;

/**
 * 登録(接続済み)腕時計設定活動(EDF)
 */
public final class EdfSettingsConnectedWatchActivity extends CasioplusActivityBase implements AlertDialogFragment.ICallback {
    /** ダイアログ:接続解除 */
    private static final int DIALOG_DISCONNECT = 1;

    /** 接続中のデバイス */
    private BluetoothDevice mDevice = null;

    /** 腕時計名設定項目 */
    private EditText mWatchNameView = null;

    /**
     * ボタンOnClickListener
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.button_disconnect:
                // Disconnect is confirmed first; the actual call is made from
                // onClickPositiveButton.
                showDialog(R.string.disconnect_bt, true, DIALOG_DISCONNECT);
                break;
            case R.id.button_link_check:
                onClickLinkCheck();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Constructor
     */
    public EdfSettingsConnectedWatchActivity() {
        super(ScreenType.MANAGEMENT_WATCH_DETAIL);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 起動時はソフトキーボードを表示しない
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // 画面を表示し、接続情報を表示する
        setContentView(R.layout.edf_activity_settings_connected_watch);
        // The field stays empty until onServiceConnected fills it with the watch's current name.
        mWatchNameView = (EditText) findViewById(R.id.edittext_watch_name);

        // ボタンクリックリスナを設定する
        findViewById(R.id.button_disconnect).setOnClickListener(mOnClickListener);
        findViewById(R.id.button_link_check).setOnClickListener(mOnClickListener);
    }

    /**
     * BLEサービス起動。
     * 腕時計名称表示欄の文字列を設定する
     */
    @Override
    public void onServiceConnected(GattClientService service) {
        // 腕時計名称設定
        setWatchNameViewLimited();
    }

    /**
     * 腕時計名称表示欄設定
     */
    private void setWatchNameViewLimited() {
        GattClientService service = getGattClientService();
        if (service == null) {
            return;
        }

        // mDevice is assigned only here, so saveWatchName does nothing until the service has
        // connected and reported a device.
        mDevice = service.getConnectionDevice();
        if (mDevice == null) {
            return;
        }

        WatchInfo mWatchInfo = service.getWatchInfo(mDevice);

        // 腕時計名称の設定
        GshockplusUtil.DeviceType deviceType = GshockplusUtil.DeviceType.getDeviceType(mWatchInfo.getDeviceName());
        // The current name goes into both the text and the hint; the hint is what saveWatchName
        // uses when the user clears the field. The cursor is placed at the end of the text.
        mWatchNameView.setText(mWatchInfo.getName());
        mWatchNameView.setHint(mWatchInfo.getName());
        mWatchNameView.setSelection(mWatchInfo.getName().length());

        // For device types with limited names, GshockplusUtil's input filters restrict what can be
        // typed, and the email-address text variation is set. Other device types keep the field's
        // default filters and input type.
        if (deviceType.isLimitedWatchName()) {
            // 入力フィルタ設定
            mWatchNameView.setFilters(GshockplusUtil.getWatchNameInputFilters(deviceType));

            // メールアドレス用の入力タイプを設定
            mWatchNameView.setInputType( 
                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS );
        }
    }

    /**
     * 設定された腕時計名称を保存する.
     */
    @Override
    public void onPause() {
        // Saving here writes the name each time the screen is paused, not only when it is closed.
        super.onPause();
        // 設定を保存する
        saveWatchName();
    }

    @Override
    public void onDestroy() {
        // IMEを前面に残さない
        closeCurrentFocusIme();

        super.onDestroy();
    }

    /**
     * 設定された腕時計名称を保存する.
     */
    private void saveWatchName() {
        // mDevice stays null until the service has connected, so a pause before then saves
        // nothing.
        if (mWatchNameView == null || mDevice == null) {
            return;
        }

        GattClientService service = getGattClientService();
        if (service == null) {
            return;
        }

        WatchInfo watchInfo = service.getWatchInfo(mDevice);
        // 設定値
        String watchName = mWatchNameView.getText().toString();

        // 文字数0の場合は代替としてのhintを設定しなおす。
        if (TextUtils.isEmpty(watchName)) {
            // The hint holds the name shown when the service connected. Clearing the field
            // therefore keeps that name, and it usually equals the stored one, so the write below
            // is skipped.
            watchName = mWatchNameView.getHint().toString();
        }

        // 何もしていない場合は保存しない。
        if (watchInfo.getName().equals(watchName)) {
            return;
        }
        // 腕時計名をDB更新
        watchInfo.setName(watchName);
        GshockplusDBHelper service_db_helper = ((CasioplusApplication) getApplication()).getDBHelper();
        service_db_helper.insertOrUpdatePairedWatchInfo(watchInfo);
    }

    /**
     * 接続解除を実行する
     */
    private void onClickDisconnect() {
        GattClientService service = getGattClientService();
        if (service == null) {
            return;
        }

        service.disconnectCompatible();
    }

    /**
     * リンクチェックを行う
     */
    private void onClickLinkCheck() {
        GattClientService service = getGattClientService();
        if (service == null) {
            return;
        }

        // A missing alert service is only logged, and no alert is written.
        RemoteImmediateAlertService immediateAlertService = service.getImmediateAlertService();
        if (immediateAlertService == null) {
            Log.w(Log.Tag.USER, "onClickLinkCheck Immediate Alert Service is null.");
            return;
        }

        // The watch is sent the high alert level, so the link can be confirmed by the watch's
        // response.
        immediateAlertService.writeAlertLevel(BleConstants.AlertLevel.HIGH_ALERT);
    }

    @Override
    public void onClickPositiveButton(int id) {
        // Only the disconnect dialog is handled; any other ID is ignored.
        switch (id) {
        case DIALOG_DISCONNECT:
            onClickDisconnect();
            break;
        }
    }
}
