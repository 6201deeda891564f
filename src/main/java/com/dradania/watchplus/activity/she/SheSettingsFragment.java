/*
 * Settings menu screen that shows the connected watch's name and the residence city, and routes
 * each row tap onward. Both labels are refreshed when the view is created and again when the
 * activity's service connects, because either update returns early while the service is not yet
 * bound. Rows either push another fragment, start an activity, or open a confirmation dialog. A
 * residence choice comes back through onFragmentResult, which stores the city number and redraws
 * the label, and the external site opens only after a positive dismissal of its dialog.
 */
package com.dradania.watchplus.activity.she;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradania.gshockplus.application.CityInfo;
import com.dradania.gshockplus.application.WatchInfo;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.CasioplusActivityBase;
import com.dradania.watchplus.activity.CasioplusActivityUtil;
import com.dradania.watchplus.activity.CmnAlertDialogFragment;
import com.dradania.watchplus.activity.FragmentBase;
import com.dradania.watchplus.activity.HelpTopActivity;
import com.dradania.watchplus.activity.MainActivity;
import com.dradania.watchplus.activity.ScreenType;
import com.dradania.watchplus.application.CasioplusUIPrefs;

/**
 * 設定画面を表示するFragmentです。
 */
public class SheSettingsFragment extends SheFragmentBase {

    /**
     * Set in onAttach; used for service lookups, preferences, and starting activities.
     */
    private CasioplusActivityBase mActivity;

    /** このFragmentを特定するためのtag */
    public static final String FRAGMENT_NAME = "SHE_SETTINGS";

    private static final int REQUEST_CHANGE_DESIGN = 1;

    /** 居住地設定のリクエスト番号 */
    private static final int RESIDENCE_CITY_LIST_REQUEST_NO = 0;

    @Override
    protected ScreenType getScreenType() {
        return ScreenType.SETTINGS;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (CasioplusActivityBase) activity;
    }

    /**
     * Assigned in onCreateView; both update methods look up their labels through it, so they must
     * not run before the view exists.
     */
    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewgroup, Bundle savedInstanceState) {
        setContainerWidth(viewgroup);
        mRootView = inflater.inflate(R.layout.she_fragment_settings, viewgroup, false);

        mRootView.findViewById(R.id.layout_connected_watch).setOnClickListener(mOnClickListener);
        mRootView.findViewById(R.id.layout_connect_another_watch).setOnClickListener(mOnClickListener);
        mRootView.findViewById(R.id.layout_setting_watch).setOnClickListener(mOnClickListener);
        mRootView.findViewById(R.id.layout_phone_finder).setOnClickListener(mOnClickListener);
        mRootView.findViewById(R.id.layout_change_design).setOnClickListener(mOnClickListener);
        mRootView.findViewById(R.id.layout_set_residence).setOnClickListener(mOnClickListener);
        mRootView.findViewById(R.id.layout_help).setOnClickListener(mOnClickListener);
        mRootView.findViewById(R.id.layout_casio_watch_site).setOnClickListener(mOnClickListener);
        mRootView.findViewById(R.id.layout_about).setOnClickListener(mOnClickListener);

        // 腕時計名
        updateWatchName();

        // 居住地情報
        updateResidence();

        showActionBarLeftButton(mRootView, "sheen_barbutton_back");
        showActionBarText(mRootView, R.string.settings);
        hideActionBarRightButton(mRootView);

        return mRootView;
    }

    @Override
    public void onActivityServiceConnected(GattClientService gattClientService) {

        // 腕時計名を取得して表示
        updateWatchName();

        // 居住地情報
        updateResidence();
    }

    @Override
    protected void onFragmentResult(int requestNo, FragmentBase.Result result, Intent data) {
        // A result is used only when all three hold: it is the residence request, the result is
        // OK, and intent data is present.
        if (requestNo == RESIDENCE_CITY_LIST_REQUEST_NO && result == FragmentBase.Result.OK && data != null) {
            // The chosen city arrives as the "city_info" parcelable extra; a missing extra leaves
            // the settings unchanged.
            CityInfo cityInfo = (CityInfo) data.getParcelableExtra("city_info");
            if (cityInfo != null) {
                // The city number is stored in the UI preferences before the label is redrawn.
                CasioplusUIPrefs.setResidenceCityNo(mActivity, cityInfo.getCityNo());
                updateResidence();
            }
        }
    }

    /**
     * 腕時計名を表示
     */
    private void updateWatchName() {
        GattClientService gattClientService = mActivity.getGattClientService();
        if (gattClientService == null) {
            return;
        }
        BluetoothDevice device = gattClientService.getConnectionDevice();
        // Without a connected device, the label keeps whatever text the layout gave it.
        if (device == null) {
            return;
        }
        WatchInfo watchInfo = gattClientService.getWatchInfo(device);

        TextView textView = (TextView) mRootView.findViewById(R.id.text_watch_name);
        textView.setText(watchInfo.getName());
    }

    /**
     * 居住地情報を表示する
     */
    private void updateResidence() {
        GattClientService gattClientService = mActivity.getGattClientService();
        if (gattClientService == null) {
            return;
        }
        // 居住地情報を取得
        CityInfo cityInfo = CasioplusActivityUtil.getResidenceCityInfo(gattClientService,
                gattClientService.getConnectionDeviceType());

        TextView textView = (TextView) mRootView.findViewById(R.id.text_residence);
        textView.setText(cityInfo.getDisplayCityForApp());
    }

    /**
     * 設定項目のクリックリスナ
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            // 接続中の腕時計ボタン
            case R.id.layout_connected_watch:
                // Plain navigation rows push their fragment with moveToNext and expect no result.
                moveToNext(new SheSettingsConnectedWatchFragment());
                break;
            // 別の腕時計に接続ボタン
            case R.id.layout_connect_another_watch:

                moveToNext(new SheSettingsConnectedAnotherWatchFragment());
                break;
            // 腕時計設定
            case R.id.layout_setting_watch:
                moveToNext(new SheSettingsWatchFragment());
                break;
            // スマートフォンを探すボタン
            case R.id.layout_phone_finder:
                moveToNext(new SheSettingsPhoneFinderFragment());
                break;
            // デザイン変更ボタン
            case R.id.layout_change_design:
                // The design screen is opened with moveToNextForResultWithTarget, so it reports
                // back to this fragment as its target.
                moveToNextForResultWithTarget(new SheSettingsChangeDesignFragment());
                break;
            // 居住地設定
            case R.id.layout_set_residence:
                // The city list is opened in residence mode with request number 0, and its choice
                // returns through onFragmentResult.
                moveToNextForResult(SheCityListFragment.newInstance(false, ScreenType.RESIDENCE_SETTINGS),
                        RESIDENCE_CITY_LIST_REQUEST_NO);
                break;
            // ヘルプ
            case R.id.layout_help:
                Intent intent = new Intent(mActivity, HelpTopActivity.class);
                mActivity.startActivityUnMultiple(intent);
                break;
            // カシオ腕時計オフィシャルサイト
            case R.id.layout_casio_watch_site:
                // The site is not opened here; onDismissDialog opens it only when the positive
                // button closes this dialog.
                CmnAlertDialogFragment.Builder builder = new CmnAlertDialogFragment.Builder(SheSettingsFragment.this);
                builder.setNegativeButton(true);// キャンセルボタンを表示
                builder.setMessage(R.string.open_casio_watch_site_message);
                builder.show(DIALOG_NUMBER_CASIO_WATCH);
                break;
            // about
            case R.id.layout_about:
                // MainActivityへ遷移
                intent = new Intent(mActivity, MainActivity.class);
                intent.setAction("com.dradania.watchplus.activity.she.action.ABOUT");
                mActivity.startActivityUnMultiple(intent);
                break;

            default:
                break;
            }
        }
    };

    private static final int DIALOG_NUMBER_CASIO_WATCH = 1;

    @Override
    public void onDismissDialog(int dialogNo, boolean isPositiveButtonClick) {
        // Any other dialog number, or a cancel, is ignored.
        if (dialogNo == DIALOG_NUMBER_CASIO_WATCH && isPositiveButtonClick) {
            // カシオ腕時計オフィシャルサイトを開く
            goToCasioWatchSite();
        }
    }

    /**
     * カシオ腕時計オフィシャルサイトを開く
     */
    private void goToCasioWatchSite() {
        Log.d(Log.Tag.USER, "goToCasioWatchSite");
        // The address comes from a string resource and is opened with ACTION_VIEW, leaving the
        // choice of app to the system.
        Uri uri = Uri.parse(getResources().getString(R.string.uri_casio_watch_site));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        mActivity.startActivityUnMultiple(intent);
    }
}
