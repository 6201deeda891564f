/*
 * Settings screen for a connected watch that offers only a disconnect button. Pressing it shows a
 * confirmation dialog with ID DIALOG_DISCONNECT. On the positive answer, the activity sets a
 * temporary-settings flag so that the model selection screen is shown on disconnect, then asks the
 * GATT client service to disconnect. When no service is available, the confirmation does nothing,
 * and the flag is not set either.
 */
package com.dradania.watchplus.activity.edf;

import android.os.Bundle;
import android.view.View;

import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.CasioplusActivityBase;
import com.dradania.watchplus.activity.ScreenType;
import com.dradania.watchplus.activity.TemporarySetting;
import com.dradania.watchplus.view.AlertDialogFragment;

/**
 * 接続済み(他の)腕時計設定活動
 */
public final class EdfSettingsConnectedAnotherWatchActivity extends CasioplusActivityBase implements AlertDialogFragment.ICallback {

    /** ダイアログ:接続解除 */
    private static final int DIALOG_DISCONNECT = 1;

    /**
     * ボタンOnClickListener
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.button_disconnect:
                onClickDisconnect();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Constructor
     */
    public EdfSettingsConnectedAnotherWatchActivity() {
        super(ScreenType.CONNECT_ANOTHER_WATCH);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 画面を表示する
        setContentView(R.layout.edf_activity_settings_connected_another_watch);

        // ボタンクリックリスナを設定する
        findViewById(R.id.button_disconnect).setOnClickListener(mOnClickListener);
    }

    /**
     * 接続解除ボタン押下
     */
    private void onClickDisconnect() {
        // The dialog's answer comes back through onClickPositiveButton with the same ID, which is
        // where the disconnect happens.
        showDialog(R.string.disconnect_bt, true, DIALOG_DISCONNECT);
    }

    /**
     * 接続解除を実行する
     */
    @Override
    public void onClickPositiveButton(int id) {

        switch (id) {
        case DIALOG_DISCONNECT:
            GattClientService service = getGattClientService();
            if (service == null) {
                return;
            }
            // 機種選択画面への遷移対象とする
            TemporarySetting.getInstance().setShowSelectModelOnDisconnect();
            service.disconnectCompatible();
            break;
        }
    }
}
