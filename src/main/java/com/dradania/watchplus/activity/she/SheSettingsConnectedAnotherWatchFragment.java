/*
 * Screen shown while the phone is being set up with another watch. Its disconnect button opens a
 * confirmation dialog with a negative button. On OK it sets the TemporarySetting flag for showing
 * model selection on disconnect, then calls disconnectCompatible on the GATT service. If the
 * service is not bound, neither step runs.
 */
package com.dradania.watchplus.activity.she;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.CasioplusActivityBase;
import com.dradania.watchplus.activity.CmnAlertDialogFragment;
import com.dradania.watchplus.activity.ScreenType;
import com.dradania.watchplus.activity.TemporarySetting;

/**
 * 他の時計で設定中画面。
 */
public final class SheSettingsConnectedAnotherWatchFragment extends SheFragmentBase {

    /**
     * Request code that ties the confirmation dialog to onDismissDialog.
     */
    private static final int DIALOG_DISCONNECT = 1;

    private CasioplusActivityBase mActivity;

    /** (非 Javadoc) {@inheritDoc} */
    @Override
    protected ScreenType getScreenType() {
        return ScreenType.CONNECT_ANOTHER_WATCH;
    }

    /** (非 Javadoc) {@inheritDoc} */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (CasioplusActivityBase) activity;
    }

    /** (非 Javadoc) {@inheritDoc} */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup view, Bundle args) {
        setContainerWidth(view);
        view.removeAllViews();

        View fragment = inflater.inflate(R.layout.she_fragment_settings_connected_another_watch, view, false);
        showActionBarLeftButton(fragment, "sheen_barbutton_back");
        showActionBarText(fragment, R.string.connect_another_watch);
        hideActionBarRightButton(fragment);
        // 接続解除ボタンリスナ登録
        fragment.findViewById(R.id.button_disconnect).setOnClickListener(mOnClickListener);

        return fragment;
    }

    @Override
    public void onDismissDialog(int requestCode, boolean ok) {
        // Only DIALOG_DISCONNECT dismissed with OK leads to a disconnect; cancel and other codes
        // do nothing.
        switch (requestCode) {
        case DIALOG_DISCONNECT:
            if (ok) {
                onClickDisconnect();
            }
            break;
        }
    }

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.button_disconnect:
                // The dialog is built for this fragment, so its dismissal comes back to
                // onDismissDialog with DIALOG_DISCONNECT.
                CmnAlertDialogFragment.Builder builder = new CmnAlertDialogFragment.Builder(SheSettingsConnectedAnotherWatchFragment.this).setNegativeButton(true);
                builder.setMessage(R.string.disconnect_phone);
                builder.show(DIALOG_DISCONNECT);
                break;
            default:
                break;
            }
        }
    };

    /** 接続解除ボタンタップ時の処理。 */
    private void onClickDisconnect() {
        // The flag is set before disconnectCompatible so it is already in place when the
        // disconnect is handled; without a bound service neither happens.
        GattClientService service = mActivity.getGattClientService();
        if (service == null) {
            return;
        }
        // デバイス選択を表示のフラグを立てる
        TemporarySetting.getInstance().setShowSelectModelOnDisconnect();
        service.disconnectCompatible();
    }
}
