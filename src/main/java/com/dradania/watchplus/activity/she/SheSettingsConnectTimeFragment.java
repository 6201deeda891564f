/*
 * Lets the user choose a Bluetooth connecting period of 3, 5 or 10 from three radio rows and write
 * it to the watch. The settings bytes come from the GATT service's remote value cache, read when
 * the view is created and again when the service connects, and a copy is kept as the baseline.
 * Each tap patches the working bytes with setBLEConnectingPeriod. A save button animates in when
 * the working bytes differ from the baseline and out when they match again. Saving registers a
 * listener, posts a timeout message and writes the bytes; whichever of the write callback or the
 * timeout comes first ends the request.
 */
package com.dradania.watchplus.activity.she;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.ble.client.RemoteCasioWatchFeaturesService;
import com.dradania.gshockplus.ble.common.BleConstants;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.CasioplusActivityBase;
import com.dradania.watchplus.activity.ScreenType;
import com.dradania.watchplus.view.CheckableLinearLayout;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Bluetooth接続設定。
 */
public class SheSettingsConnectTimeFragment extends SheFragmentBase {

    // 時間からリソースIDへの変換Map
    private static final Map<Integer, Integer> RADIO_PERIOD_RESOURCE_MAP = new HashMap<Integer, Integer>();
    static {
        // Keys are the values getBLEConnectingPeriod returns; any other period makes get return
        // null and the int unboxing in loadBleValue fail.
        RADIO_PERIOD_RESOURCE_MAP.put(3, R.id.layout_radio_button_1);
        RADIO_PERIOD_RESOURCE_MAP.put(5, R.id.layout_radio_button_2);
        RADIO_PERIOD_RESOURCE_MAP.put(10, R.id.layout_radio_button_3);
    }
    // リソースIDから時間への変換Map
    private static final Map<Integer, Integer> RADIO_RESOURCE_PERIOD_MAP = new HashMap<Integer, Integer>();
    static {
        // Inverse of RADIO_PERIOD_RESOURCE_MAP; its key set lists the rows for listener
        // registration and unchecking.
        RADIO_RESOURCE_PERIOD_MAP.put(R.id.layout_radio_button_1, 3);
        RADIO_RESOURCE_PERIOD_MAP.put(R.id.layout_radio_button_2, 5);
        RADIO_RESOURCE_PERIOD_MAP.put(R.id.layout_radio_button_3, 10);
    }

    private CasioplusActivityBase mActivity = null;

    private View mRoot = null;

    /** Bleの設定値を保持する。 */
    private byte[] mBleValue = null;
    /** 起動時に読み取ったBleの値を保持する。 */
    private byte[] mBleValueOrigin = null;

    /** ダイアログのリクエストID。 */
    private static final int DEFAULT_DIALOG_NO = 0;

    /** ｢保存｣ボタン表示フラグ。 */
    private boolean mShowButton = false;

    @Override
    protected ScreenType getScreenType() {
        return ScreenType.SET_CONNECTION_TIME;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mActivity = (CasioplusActivityBase) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContainerWidth(container);
        container.removeAllViews();
        // Inflated against the container for layout params but not attached, since the fragment
        // framework adds the returned view.
        View v = inflater.inflate(R.layout.she_fragment_settings_connect_time, container, false);
        mRoot = v;

        // アクションバーに表示するボタン類の設定。
        showActionBarLeftButton(v, "sheen_barbutton_back");
        showActionBarText(v, R.string.set_connection_time);
        hideActionBarRightButton(v);

        // ボタンにリスナ登録
        for (int id : RADIO_RESOURCE_PERIOD_MAP.keySet()) {
            CheckableLinearLayout buttonInfo = (CheckableLinearLayout) v.findViewById(id);
            buttonInfo.setOnClickListener(mOnClickListener);
        }

        // 保存ボタンリスナ登録
        v.findViewById(R.id.button_write_setting).setOnClickListener(mOnWriteClickListener);

        // スピナーを開始.
        CasioplusActivityBase activity = mActivity;
        // The spinner is hidden in loadBleValue only once a service exists; without one it stays
        // up until onActivityServiceConnected loads again.
        activity.showProgress(true);
        loadBleValue();

        return v;
    }

    @Override
    public void onActivityServiceConnected(GattClientService gattClientService) {
        // スピナーを開始.
        CasioplusActivityBase activity = mActivity;
        activity.showProgress(true);
        loadBleValue();
    }

    /** サービスから値を読み取って設定にセットする。 */
    private void loadBleValue() {
        GattClientService service = mActivity.getGattClientService();
        if (service == null) {
            return;
        }

        // The spinner is hidden as soon as the service is available, before the cached value is
        // checked.
        mActivity.showProgress(false);
        // SerivceのBLE設定値を取得し 表示チェックを行う
        mBleValue = service.getRemoteValueCache().get(BleConstants.GattUuid.CASIO_WATCH_FEATURES_SERVICE,
                BleConstants.GattUuid.CASIO_SETTING_FOR_BLE);
        // Without a cached settings value there is nothing to show, so the screen is left through
        // onBackPressed.
        if (mBleValue == null) {
            mActivity.onBackPressed();
        } else {

            // A separate copy is taken so that in-place edits to mBleValue never change the
            // baseline isChanged compares against.
            mBleValueOrigin = Arrays.copyOf(mBleValue, mBleValue.length);
            int period = RemoteCasioWatchFeaturesService.getBLEConnectingPeriod(mBleValue,
                    mActivity.getConnectedDeviceType());

            // For example, a period of 5 selects layout_radio_button_2, which is then shown
            // checked.
            int layoutId = RADIO_PERIOD_RESOURCE_MAP.get(period);
            CheckableLinearLayout checkedView = (CheckableLinearLayout) mRoot.findViewById(layoutId);
            checkRadioGroup(mRoot, checkedView);
        }
    }

    /**
     * 接続設定の内容に変化があったか確認するメソッド
     * @return 接続設定の内容に変化があった場合 true、ない場合 false
     */
    private boolean isChanged() {
        // 比較対象の値がない場合は変化なしとする
        if (mBleValue != null && mBleValueOrigin != null) {
        } else {
            // Until a load has set both arrays, no change is reported, so the save button stays
            // hidden.
            return false;
        }
        // 読み取った値とユーザーの変更した値が同じなら変化なし
        return !Arrays.equals(mBleValue, mBleValueOrigin);
    }


    /**
     * Unchecks every row under v, then checks checkView; a null checkView leaves all three
     * unchecked.
     */
    private void checkRadioGroup(View v, CheckableLinearLayout checkView) {
        for (int id : RADIO_RESOURCE_PERIOD_MAP.keySet()) {
            CheckableLinearLayout buttonInfo = (CheckableLinearLayout) v.findViewById(id);
            buttonInfo.setChecked(false);
        }
        if (checkView != null) {
            checkView.setChecked(true);
        }

    }

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            View button = mActivity.findViewById(R.id.button_write_setting);
            checkRadioGroup(getView(), (CheckableLinearLayout) v);
            // For example, with a baseline of 3, tapping 10 makes the arrays differ and shows the
            // button; tapping 3 again makes them equal and hides it.
            int period = RADIO_RESOURCE_PERIOD_MAP.get(v.getId());
            RemoteCasioWatchFeaturesService.setBLEConnectingPeriod(mBleValue, mActivity.getConnectedDeviceType(), period);

            // mShowButton keeps the show and hide animations from replaying when the button is
            // already in the wanted state.
            if (isChanged()) {
                if (!mShowButton) {
                    // The footer button height is passed as the distance the button animates in
                    // from.
                    int size = getResources().getDimensionPixelSize(R.dimen.she_footer_button_height);
                    showWriteSettingButtonAnimationFromArea(button, size, 0.0F);
                    mShowButton = true;
                }
            } else {
                if (mShowButton) {
                    hideWriteSettingButtonAnimation(button);
                    mShowButton = false;
                }
            }
        }
    };

    /** 保存ボタンを押したときに呼び出される。 */
    private final View.OnClickListener mOnWriteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            requestWriteWFSSforBle();
        }
    };

    /** Bluetooth接続間隔sWriteのRequest送信。 */
    private void requestWriteWFSSforBle() {
        Log.d(Log.Tag.BLUETOOTH, "start requestWriteWFSSforBle");
        // サービスがバインドされているか確認.
        GattClientService gattClientService = mActivity.getGattClientService();
        // With no bound service, the write is abandoned with error dialog status 6 before any
        // spinner is started.
        if (gattClientService == null) {
            Log.d(Log.Tag.BLUETOOTH, "not found GattClientService.");
            // 接続設定処理を中断する。
            showWriteErrorDialog(6, DEFAULT_DIALOG_NO);
            return;
        }
        // サービスを取得.
        final RemoteCasioWatchFeaturesService service = gattClientService.getCasioWatchFeaturesService();
        if (service == null) {
            Log.d(Log.Tag.BLUETOOTH, "not found Watch Features Service.");
            showWriteErrorDialog(6, DEFAULT_DIALOG_NO);
            return;
        }
        // スピナーを開始.
        CasioplusActivityBase activity = mActivity;
        activity.showProgress(true);

        // Message what 1 is the timeout; its obj is the listener, which is removed so a late write
        // callback is not delivered.
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    service.removeListener((RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase) msg.obj);
                    // スピナーを停止.
                    CasioplusActivityBase activity = mActivity;
                    activity.showProgress(false);
                    // NGダイアログを表示する。
                    showWriteErrorDialog(6, DEFAULT_DIALOG_NO);
                }
            }
        };
        // リスナを追加.
        final RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase listener =
                new RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase() {

            @Override
            public void onWriteSettingForBLE(final int status, boolean willSendDataToRemote) {
                // The listener removes itself first; when the timeout has already been handled,
                // message 1 is gone and the result is ignored. UI work goes through runOnUiThread
                // because the callback thread is not fixed here.
                service.removeListener(this);
                // メッセージがすでに削除されていればタイムアウトを迎えているので処理しない。
                if (handler.hasMessages(1)) {
                    handler.removeMessages(1);
                    mActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // スピナーを停止.
                            CasioplusActivityBase activity = mActivity;
                            activity.showProgress(false);
                            // Status 0 means success; any other status is passed unchanged to the
                            // error dialog.
                            if (status == 0) {
                                /**
                                 * 成功の場合保存ボタンを表示しない
                                 *  次回チェック用にBLE設定値をコピー
                                 */
                                mBleValueOrigin = Arrays.copyOf(mBleValue, mBleValue.length);
                                // After a successful write, the new baseline matches mBleValue, so
                                // isChanged stays false until the next tap.
                                View button = mRoot.findViewById(R.id.button_write_setting);
                                hideWriteSettingButtonAnimation(button);
                                mShowButton = false;
                                // 成功ダイアログを出す
                                showWriteSuccessDialog(DEFAULT_DIALOG_NO);
                            
                            } else {
                                // ｢保存できませんでした｣ダイアログを出す
                                showWriteErrorDialog(status, DEFAULT_DIALOG_NO);
                            }
                        }
                    });
                }
            }
        };
        // The listener is added before the timeout is posted and the write is sent, so even an
        // immediate callback finds itself registered and message 1 pending.
        service.addListener(listener);
        // タイムアウト待ち.
        handler.sendMessageDelayed(handler.obtainMessage(1, listener), REQUEST_TIMEOUT);
        // BLE設定値を書き込む.
        service.writeCasioSettingForBLE(mBleValue);
    }
}
