/*
 * Shows the settings screen for one paired watch, passed in as a BluetoothDevice through
 * newInstanceFrom, where the user can rename the watch or delete its pairing. The name field is
 * filled from the GattClientService's WatchInfo once both the service and the device are known, so
 * it is filled in onCreateView and again in onActivityServiceConnected. checkDeviceIsPaired runs
 * on resume and on service connection, and pops the back stack when the device is gone or
 * unpaired; mIsResume keeps it from doing so while paused. onStop hides the layout and saves an
 * edited name to the database helper. Delete either opens HelpRepairingActivity or asks for
 * confirmation and then removes the watch info.
 */
package com.dradania.watchplus.activity;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.dradania.gshockplus.application.WatchInfo;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.watchplus.R;
import com.dradania.watchplus.application.CasioplusApplication;

public class CmnSettingsConnectedWatchFragment extends FragmentBase {

    /**
     * Bundle key under which newInstanceFrom stores the device and onCreate reads it back.
     */
    private static final String ARG_DEVICE = "device";
    /**
     * Request code given to the delete confirmation dialog; onDismissDialog checks it so only this
     * dialog's positive answer deletes the pairing.
     */
    private static final int REQUEST_CODE_DELETE = 1;

    private CasioplusActivityBase mActivity;
    private BluetoothDevice mDevice;
    private View mRootView = null;
    private EditText mWatchNameView = null;
    /**
     * True only between onResume and onPause; while it is false, checkDeviceIsPaired reports
     * "paired" and never pops the back stack.
     */
    private boolean mIsResume = false;

    /**
     * The device travels in the fragment arguments rather than a field, so it is read back in
     * onCreate even when the fragment is re-created.
     */
    public static CmnSettingsConnectedWatchFragment newInstanceFrom(BluetoothDevice aDevice) {
        CmnSettingsConnectedWatchFragment fragment = new CmnSettingsConnectedWatchFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_DEVICE, aDevice);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected ScreenType getScreenType() {
        return ScreenType.PAIRED_WATCH;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (CasioplusActivityBase)activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // With no arguments mDevice stays null: the fill, save and delete helpers then return
            // early, and a resumed check pops the screen.
            mDevice = (BluetoothDevice)args.getParcelable(ARG_DEVICE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup aContainer, Bundle savedInstanceState) {
        setContainerWidth(aContainer);
        mRootView = inflater.inflate(R.layout.cmn_fragment_settings_connected_watch, aContainer, false);
        mWatchNameView = (EditText)mRootView.findViewById(R.id.edittext_watch_name);
        Button button = (Button)mRootView.findViewById(R.id.button_delete);

        // Fills the field only if the service is already bound; otherwise
        // onActivityServiceConnected repeats this call.
        setWatchNameViewLimited();
        button.setOnClickListener(mOnClickListener);

        showActionBarLeftButton(mRootView, R.drawable.common_barbutton_back);
        showActionBarText(mRootView, R.string.paired_watch);
        hideActionBarRightButton(mRootView);

        // These rows share the listener only so a tap on them hides the soft keyboard; only
        // button_delete starts an action.
        mRootView.findViewById(R.id.layout_watch_name).setOnClickListener(mOnClickListener);
        mRootView.findViewById(R.id.layout_divider).setOnClickListener(mOnClickListener);
        mRootView.findViewById(R.id.layout_detail_message).setOnClickListener(mOnClickListener);

        return mRootView;
    }

    @Override
    public void onActivityServiceConnected(GattClientService service) {
        // The service can connect after onCreateView, so the name field is filled again here.
        setWatchNameViewLimited();

        // Result ignored; when resumed and the watch is no longer paired, this leaves the screen.
        checkDeviceIsPaired();
    }

    @Override
    protected void onActionBarLeftButtonClick(View aView) {
        // Keyboard is hidden before going back so it does not stay over the previous screen.
        hideSoftInput(mWatchNameView);

        getActivity().onBackPressed();
    }

    /**
     * 時計の種類に応じて、時計名入力エリアを設定する。
     */
    private void setWatchNameViewLimited() {
        GattClientService service = mActivity.getGattClientService();
        if (service == null || mDevice == null) {
            return;
        }

        WatchInfo watchInfo = service.getWatchInfo(mDevice);
        if (watchInfo == null) {
            return;
        }

        // getDeviceType may return null for an unknown device name; the limit check below then
        // skips the input restrictions.
        GshockplusUtil.DeviceType deviceType = GshockplusUtil.DeviceType.getDeviceType(watchInfo.getDeviceName());
        mWatchNameView.setText(watchInfo.getName());
        // Text and hint both hold the current name; saveWatchName falls back to the hint when the
        // field is cleared, so an empty field keeps the existing name.
        mWatchNameView.setHint(watchInfo.getName());
        // Puts the cursor after the last character of the name.
        mWatchNameView.setSelection(mWatchNameView.getText().length());

        // 時計名表示エリアの制約項目設定
        if (deviceType != null && deviceType.isLimitedWatchName()) {
            // Input filters and the restricted keyboard type are applied only to device types that
            // report a limited watch name; other types keep the layout's defaults.
            mWatchNameView.setFilters(
                    GshockplusUtil.getWatchNameInputFilters(deviceType));
            mWatchNameView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set before the check so that checkDeviceIsPaired really queries the service instead of
        // returning true early.
        mIsResume = true;

        // onStop made the rows invisible; they are shown again only while the watch is still
        // paired, so a screen that is being popped stays blank.
        if (checkDeviceIsPaired()) {
            setVisibleLayout(View.VISIBLE);
        }
    }

    /**
     * 表示中の端末がペアリング解除されたか確認する。
     *
     * @return 端末がペアリングされている場合は <b>true</b>
     */
    private boolean checkDeviceIsPaired() {
        GattClientService service = mActivity.getGattClientService();
        // Reports "paired" while the service is unbound or the fragment is not resumed. The real
        // check runs later, from onResume or onActivityServiceConnected, so the screen never backs
        // out while paused. Going back is queued: onResume runs while the fragment manager is
        // busy, where an immediate pop (Activity.onBackPressed) throws.
        if (service == null || !mIsResume) {
            return true;
        }
        else if (mDevice == null) {
            getFragmentManager().popBackStack();
            return false;
        }

        WatchInfo watchInfo = service.getWatchInfo(mDevice);
        if (watchInfo == null) {
            // Clearing mDevice makes saveWatchName in the following onStop skip writing a name for
            // a watch that is gone.
            mDevice = null;
            getFragmentManager().popBackStack();
            return false;
        }
        else if (!watchInfo.isPaired()) {
            mDevice = null;
            getFragmentManager().popBackStack();
            return false;
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        mIsResume = false;
    }

    @Override
    public void onStop() {
        // Hidden before stopping and restored in onResume, so a stale screen is not visible while
        // the pairing check runs.
        setVisibleLayout(View.INVISIBLE);
        super.onStop();

        // Edits are saved whenever the screen leaves the foreground; there is no separate save
        // action.
        saveWatchName();
    }

    @Override
    public void onDestroyView() {
        hideSoftInput(mWatchNameView);

        super.onDestroyView();
    }

    /**
     * 編集された時計名を保存する。
     */
    private void saveWatchName() {
        if (mWatchNameView == null || mDevice == null) {
            return;
        }

        GattClientService service = mActivity.getGattClientService();
        if (service == null) {
            return;
        }

        WatchInfo watchInfo = service.getWatchInfo(mDevice);
        if (watchInfo == null) {
            return;
        }

        String currentWatchName = mWatchNameView.getText().toString();

        // 空文字の場合、Hintの値を適用する
        if (TextUtils.isEmpty(currentWatchName)) {
            // Example: field cleared, hint "Watch A" gives currentWatchName "Watch A", which
            // equals the stored name, so nothing is written.
            currentWatchName = mWatchNameView.getHint().toString();
        }

        // Skips the database write when the name is unchanged.
        if (watchInfo.getName().equals(currentWatchName)) {
            return;
        }

        // Updates the in-memory WatchInfo from the service and then writes it through the
        // application's database helper.
        watchInfo.setName(currentWatchName);
        ((CasioplusApplication)mActivity.getApplication()).getDBHelper()
                .insertOrUpdatePairedWatchInfo(watchInfo);
    }

    private void onClickDeletePairing() {
        if (isUsePairing()) {
            // ペアリング必須デバイスの場合
            Intent intent = new Intent(mActivity, HelpRepairingActivity.class);
            // Passes the device and two flags marking a pairing-required device and entry from the
            // delete action.
            intent.putExtra("extra_bluetooth_device", mDevice);
            intent.putExtra("extra_use_pairing_device", true);
            intent.putExtra("extra_start_from_delete_pairing", true);
            mActivity.startActivityUnMultiple(intent);
        }
        else {
            // ペアリング不要なデバイスの場合
            CmnAlertDialogFragment.Builder builder = new CmnAlertDialogFragment.Builder(this);
            builder
                .setMessage(R.string.delete_registration_message)
                .setNegativeButton(true)
                .setPositiveButtonTitle(R.string.delete);

            builder.show(REQUEST_CODE_DELETE);
        }
    }

    /**
     * 表示されている時計がペアリング必須のデバイスかどうか確認する。
     * @return ペアリング必須デバイスの場合は <b>true</b>
     */
    private boolean isUsePairing() {
        // Without a service or device this reports "not pairing-required", so the confirmation
        // dialog path is taken.
        GattClientService service = mActivity.getGattClientService();
        if (service == null || mDevice == null) {
            return false;
        }

        WatchInfo watchInfo = service.getWatchInfo(mDevice);
        GshockplusUtil.DeviceType type = GshockplusUtil.DeviceType.getDeviceType(watchInfo.getDeviceName());
        // An unknown device type or one flagged as no-pairing uses the confirmation dialog instead
        // of the repairing help flow.
        if (type == null || type.isNoPairing()) {
            return false;
        }

        return true;
    }

    @Override
    public void onDismissDialog(int requestCode, boolean isPositiveButtonClicked) {
        // DELETE ボタンが押された場合は、ペアリングを解除する。
        if (requestCode == REQUEST_CODE_DELETE && isPositiveButtonClicked) {
            deletePairing();
        }

    }

    private void deletePairing() {
        GattClientService service = mActivity.getGattClientService();
        if (service == null) {
            return;
        }

        // Removes the watch info through the service; mDevice is cleared afterwards so onStop does
        // not save a name for the deleted watch.
        service.deleteWatchInfo(mDevice);

        // 端末を削除したので mDevice を null にして、一つ前のページへ戻る。
        mDevice = null;
        getActivity().onBackPressed();
    }

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every click on a registered view hides the keyboard first, ending name editing.
            if (mWatchNameView != null) {
                hideSoftInput(mWatchNameView);
            }

            switch (v.getId()) {
                case R.id.button_delete:
                    onClickDeletePairing();
                    break;
            }
        }
    };

    /**
     * 画面を構成する各レイアウトの表示状態を設定する。
     */
    private void setVisibleLayout(int aVisibility) {
        // Needs mRootView from onCreateView; it is called from onResume and onStop, which run
        // after the view has been created.
        mRootView.findViewById(R.id.layout_actionbar).setVisibility(aVisibility);
        mRootView.findViewById(R.id.layout_watch_name).setVisibility(aVisibility);
        mRootView.findViewById(R.id.layout_divider).setVisibility(aVisibility);
        mRootView.findViewById(R.id.button_delete).setVisibility(aVisibility);
        mRootView.findViewById(R.id.layout_detail_message).setVisibility(aVisibility);
    }

}
