/*
 * Shows the stopwatch distance stored in the watch's settings and lets the user edit it, change
 * the unit, or pick a circuit, then writes the new distance back over BLE. When the view is
 * created, the distance is read from the cached settings bytes (or from the demo-mode settings)
 * and shown in an edit field. The field is guarded by the shared range filter and by a text
 * watcher that puts back the last in-range value and matches the text against the circuit list
 * loaded in onAttach. Any user change sets mIsChanged and reveals the Done button. Done, or Set on
 * the back-key dialog, writes the distance into the settings bytes and sends them, racing the
 * write callback against a 20-second timeout message.
 */
package com.dradania.watchplus.activity.edf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradania.gshockplus.application.LaptimeInfo;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.ble.client.RemoteCasioWatchFeaturesService;
import com.dradania.gshockplus.ble.common.BleConstants.GattUuid;
import com.dradania.gshockplus.util.GshockplusPrefs;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.DemoModeSetting;
import com.dradania.watchplus.activity.ScreenType;
import com.dradania.watchplus.activity.edf.CircuitLoader.CircuitInfo;
import com.dradania.watchplus.activity.edf.CircuitLoader.Unit;
import com.dradania.watchplus.view.CasioplusAnimationUtils;

import java.util.List;

/**
 * ストップウォッチの Fragment. (EDIFICE)
 */
public class EdfStopwatchFragment extends EdfFragmentBase {

    public static final String TAG = EdfStopwatchFragment.class.getSimpleName();

    /**
     * Passed as the second argument of the host activity's write-error dialog for every error
     * shown here.
     */
    private static final int DEFAULT_DIALOG_NO = 0;

    /** 送信処理のタイムアウト時間 */
    private static final int REQUEST_TIMEOUT = 20000; // 20sec

    /**
     * Menu item id checked in onOptionsItemSelected.
     */
    private static final int MENU_CIRCUIT = 2;

    /**
     * Set in onAttach, so the host must be an EdfTopActivity; most methods below use it without a
     * null check.
     */
    private EdfTopActivity mActivity;
    private View mContentView = null;
    /**
     * Set by showDoneButton and cleared by finishFragment; onBackEvent asks for confirmation only
     * while it is true.
     */
    private boolean mIsChanged = false;
    /**
     * Shared by the InputFilter and DistanceTextWatcher, so typing and the Done key use the same
     * range check.
     */
    private RangedFilter mRangedFilter;
    /**
     * Loaded on attach; the index returned by the circuit list screen is looked up in this list,
     * and updateCircuitName scans it.
     */
    private List<CircuitInfo> mCircuitInfos;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Log.d(Log.Tag.USER, TAG + " " + "onCreate");
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, so the circuit menu item appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(Log.Tag.USER, TAG + " " + "onCreateView");
        mContentView = inflater
                .inflate(R.layout.edf_fragment_stopwatch, container, false);
        // Runs before the watcher is attached, so filling in the stored distance does not count as
        // a user change or reveal Done.
        loadDistanceValue();

        EditText distView = (EditText)mContentView.findViewById(R.id.edittext_distance);
        mRangedFilter = new RangedFilter(mActivity, distView);
        distView.setFilters(new InputFilter[] {
                mRangedFilter
        });
        DistanceTextWatcher distanceTextWatcher = new DistanceTextWatcher(distView);
        distView.addTextChangedListener(distanceTextWatcher);
        // The same watcher object handles the keyboard's Done action, so both paths read its
        // stored previous values.
        distView.setOnEditorActionListener(distanceTextWatcher);// 「完了」釦のハンドル用

        mContentView.findViewById(R.id.button_kilometer).setOnClickListener(mOnClickListener);
        mContentView.findViewById(R.id.button_mile).setOnClickListener(mOnClickListener);
        View doneButton = mContentView.findViewById(R.id.button_done);
        doneButton.setOnClickListener(mOnClickListener);
        // Stays hidden until showDoneButton is called after a real change.
        doneButton.setVisibility(View.INVISIBLE);
        final Unit currentUnit = Unit.getUnitFromSetting(mActivity);

        // Besides selecting the button, setUnit writes the unit back to storage and refreshes the
        // circuit label for the loaded distance.
        setUnit(currentUnit == Unit.KILOMETER);

        return mContentView;
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d(Log.Tag.USER, TAG + " " + "onAttach");
        super.onAttach(activity);
        mActivity = (EdfTopActivity)activity;
        // Reloaded on each attach; resultIndex in onActivityResult indexes into this list, so both
        // screens must use the same order.
        mCircuitInfos = CircuitLoader.loadCircuitList(activity);
    }

    @Override
    public void onDetach() {
        Log.d(Log.Tag.USER, TAG + " " + "onDetach");
        super.onDetach();
    }

    @Override
    public void onStart() {
        Log.d(Log.Tag.USER, TAG + " " + "onStart");
        super.onStart();
        ActionBar actionBar = mActivity.getActionBar();
        actionBar.setTitle(R.string.stopwatch);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        mActivity.requestExtendConnecting();
        mActivity.sendScreenTracker(ScreenType.STOPWATCH);
    }

    @Override
    public void onStop() {
        Log.d(Log.Tag.USER, TAG + " " + "onStop");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        if (mActivity != null) {
            // Hides the keyboard before the edit field is torn down, so the keyboard does not stay
            // on screen after the view is gone.
            mActivity.closeCurrentFocusIme();
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // -1 when the extra is missing, so the index check below skips the update.
            int resultIndex = data.getIntExtra("result_select_circuit_index", -1);
            Log.d(Log.Tag.USER, TAG + " " + "onActivityResult resultIndex=" + resultIndex);
            if (resultIndex >= 0) {
                CircuitInfo circuitInfo = mCircuitInfos.get(resultIndex);
                EditText distView = (EditText)mContentView.findViewById(R.id.edittext_distance);
                Unit unit = Unit.getUnitFromSetting(mActivity);
                String distanceStr = circuitInfo.getDisplayDistance(unit);
                // setText runs the text watcher, which validates the value and updates the flag
                // and circuit name.
                distView.setText(distanceStr);
                distView.setSelection(distanceStr.length());
                // Counts as a change even when the circuit's distance equals the current text.
                showDoneButton();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Always shown in the action bar instead of the overflow menu.
        menu.add(Menu.NONE, MENU_CIRCUIT, Menu.NONE, R.string.circuit)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case MENU_CIRCUIT:
            mActivity.startEdfCircuitListActivity();
            return true;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onBackEvent() {
        // Returns true to consume the back event and show the save/discard dialog while there are
        // unsaved edits; otherwise returns false so the host handles back. Discard leaves without
        // writing. Set starts the write, which leaves only on success.
        closeSearchViewIme();

        if (mIsChanged) {
            mActivity.showSetWatchAlertDialog(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                    case R.id.button_destruct:
                        // [Discard] ボタンが押されたとき
                        finishFragment();
                        break;
                    case R.id.button_set:
                        // [Set] ボタンが押されたとき
                        requestWriteWFSforSTW();
                        break;
                    default:
                        break;
                    }
                }
            }, true);
            return true;
        }
        return false;
    }

    /**
     * フォーカスがある View の IME を閉じる
     */
    public void closeSearchViewIme() {
        // Only hides the keyboard when some view has focus; the window token of that view is
        // needed to close it.
        View currentFocus = mActivity.getCurrentFocus();
        if (currentFocus != null) {
            InputMethodManager iMm = (InputMethodManager)mActivity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            iMm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    private void finishFragment() {
        // Clearing the flag first keeps onBackEvent from asking again while the fragment is
        // popped.
        mIsChanged = false;
        // Detaches the Done handler, so a tap during the pop cannot start a second write.
        mContentView.findViewById(R.id.button_done).setOnClickListener(null);
        mActivity.pullEdfFragmentStack();
    }

    /**
     * Keeps the text from before each edit so that out-of-range input can be replaced with the
     * last in-range value, and records whether the text ever changed.
     */
    private class DistanceTextWatcher implements TextWatcher, TextView.OnEditorActionListener {
        private final EditText mTextView;
        /**
         * Text just before the latest edit, whether valid or not.
         */
        private String mBeforeString = null;
        /**
         * Last text that parsed and passed the range filter; stays null until such text has been
         * seen.
         */
        private String mBeforeEnableString = null;
        /**
         * Becomes true once an edit changes the text and is never reset.
         */
        private boolean mIsChangedAtOnce = false;

        public DistanceTextWatcher(EditText textView) {
            mTextView = textView;
        }

        @Override
        public boolean onEditorAction(TextView aTextView, int aActionId, KeyEvent aEvent) {
            if (aActionId == EditorInfo.IME_ACTION_DONE) {
                float value = 0f;
                String oldText = mTextView.getText().toString();
                try {
                    float parsedValue = GshockplusUtil.toFloatFrom(oldText);
                    try {
                        if (mRangedFilter.isEnableValue(parsedValue)) {
                            value = parsedValue;
                        } else if (mBeforeEnableString != null) {
                            // 直前の使用可能な値に戻す
                            value = GshockplusUtil.toFloatFrom(mBeforeEnableString);
                        }
                    } catch (NumberFormatException e) {
                        // 直前の値を変換できなかった場合は入力値を使う
                        value = parsedValue;
                    }
                } catch (NumberFormatException e) {
                    // 入力値を変換できなかった場合は 0 とする
                }
                // Rounds the value to thousandths and formats it again, e.g. 5.8 gives 5800, which
                // toDisplayDistance turns back into display text.
                String newText = LaptimeInfo.toDisplayDistance(Math.round(value * 1000));
                // Skipping an identical setText avoids re-entering onTextChanged for no change.
                if (!oldText.equals(newText)) {
                    mTextView.setText(newText);
                    mTextView.setSelection(newText.length());
                }
                // Only an actual edit reveals Done, so pressing Done on unchanged text leaves
                // mIsChanged as it is.
                if (mIsChangedAtOnce) {
                    showDoneButton();
                }
            }
            return false;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String sStr = s.toString();
            Log.d(Log.Tag.OTHER, "onTextChanged s=" + sStr);
            boolean isEnable = false;
            if (TextUtils.isEmpty(sStr) || sStr.equals(".") || sStr.equals(",")) {
                isEnable = true;
            } else {
                try {
                    float value = GshockplusUtil.toFloatFrom(sStr);
                    isEnable = mRangedFilter.isEnableValue(value);
                } catch (NumberFormatException e) {
                    // 変換できない値は使用不可とする
                }
            }

            if (!isEnable) {
                float value = 0f;
                if (mBeforeEnableString != null) {
                    try {
                        // 直前の使用可能な値に戻す
                        value = GshockplusUtil.toFloatFrom(mBeforeEnableString);
                    } catch (NumberFormatException e) {
                        // 直前はそのまま変換可能の値の筈
                    }
                }
                sStr = LaptimeInfo.toDisplayDistance(Math.round(value * 1000));
                // This setText re-enters the watcher with the replacement text while this call is
                // still running.
                mTextView.setText(sStr);
                mTextView.setSelection(sStr.length());
            }
            // Updates the label from the text that stays in the field, which is the replacement
            // when input was rejected.
            updateCircuitName(sStr);

            // Compared with the text before this edit, so a rejected edit that restores the same
            // text is not counted as a change.
            if (!sStr.equals(mBeforeString)) {
                mIsChangedAtOnce = true;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.d(Log.Tag.OTHER, "beforeTextChanged s=" + s.toString());
            // onTextChangedで直前の値か、使用出来る直前の値を使いたい
            mBeforeString = s.toString();
            try {
                float value = GshockplusUtil.toFloatFrom(mBeforeString);
                if (mRangedFilter.isEnableValue(value)) {
                    mBeforeEnableString = mBeforeString;
                }
            } catch (NumberFormatException e) {
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Leaves the layout's default text when there is no activity or GATT service. Shows 0 when
     * there are no cached settings bytes. Demo mode reads the demo settings instead of the remote
     * cache.
     */
    private void loadDistanceValue() {
        if (mActivity == null) {
            return;
        }
        GattClientService clientService = mActivity.getGattClientService();
        if (clientService == null) {
            return;
        }
        byte[] stwValue = null;
        if (mActivity.isDemoMode()) {
            DemoModeSetting setting = DemoModeSetting.getInstance();
            stwValue = setting.getWfsStwValue();
        } else {
            stwValue = clientService.getRemoteValueCache().get(GattUuid.CASIO_WATCH_FEATURES_SERVICE,
                    GattUuid.CASIO_SETTING_FOR_STW);
        }

        int distance = stwValue != null ? RemoteCasioWatchFeaturesService.getSTWDistance(stwValue)
                : 0;
        EditText distView = (EditText)mContentView.findViewById(R.id.edittext_distance);
        // The distance is an int in thousandths, formatted the same way as edited values.
        String distanceStr = LaptimeInfo.toDisplayDistance(distance);
        distView.setText(distanceStr);
    }

    /**
     * 距離値からサーキット名を更新
     */
    private void updateCircuitName() {
        String distance = ((EditText)mContentView.findViewById(R.id.edittext_distance)).getText()
                .toString();
        updateCircuitName(distance);
    }

    /**
     * 与えられた距離値からサーキット名を更新
     *
     * @param distance 距離値
     */
    private void updateCircuitName(String distance) {
        CircuitInfo info = null;
        try {
            if (!TextUtils.isEmpty(distance)) {
                // Compares in thousandths of the current unit: "5.807" gives 5807, which must
                // equal the circuit's getIntDistance for that unit. The first match in list order
                // wins.
                int size = Math.round(GshockplusUtil.toFloatFrom(distance) * 1000f);
                Unit unit = Unit.getUnitFromSetting(mActivity);
                for (CircuitInfo circuit : mCircuitInfos) {
                    if (circuit.getIntDistance(unit) == size) {
                        info = circuit;
                        break;
                    }
                }
            }
        } catch (NumberFormatException e) {
            // 変換できない場合は該当サーキット無し
        }

        final ImageView image = (ImageView)mContentView.findViewById(R.id.image_flag);
        final TextView text = (TextView)mContentView.findViewById(R.id.text_circuit);

        // With no match, or empty or unparsable text, the flag is hidden and the generic distance
        // label is shown.
        if (info == null) {
            image.setVisibility(View.GONE);
            text.setText(R.string.distance_setting);
        } else {
            image.setVisibility(View.VISIBLE);
            image.setImageResource(info.getFlagResId());
            text.setText(info.getCircuitName());
        }
    }

    /**
     * Changes only the unit and its label. The number in the field is not converted, so the same
     * value can match a different circuit after a switch. The choice is stored in demo settings or
     * in preferences.
     */
    private void setUnit(boolean isKilo) {
        final View kiloButton = mContentView.findViewById(R.id.button_kilometer);
        final View mileButton = mContentView.findViewById(R.id.button_mile);
        final TextView unitText = (TextView)mContentView.findViewById(R.id.text_unit);

        kiloButton.setSelected(isKilo);
        mileButton.setSelected(!isKilo);
        unitText.setText(isKilo ? R.string.unit_kilometer : R.string.unit_mile);

        if (mActivity.isDemoMode()) {
            DemoModeSetting setting = DemoModeSetting.getInstance();
            setting.setStwUnit((isKilo ? Unit.KILOMETER : Unit.MILE).toString());
        } else {
            GshockplusPrefs.setStopwatchUnit(mActivity,
                    (isKilo ? Unit.KILOMETER : Unit.MILE).toString());
        }

        updateCircuitName();
    }

    /**
     * Marks the form as changed on every call, but runs the slide-in animation only the first time
     * the button becomes visible.
     */
    private void showDoneButton() {
        if (mActivity == null) {
            return;
        }
        mIsChanged = true;
        View doneButton = mContentView.findViewById(R.id.button_done);
        if (doneButton.getVisibility() == View.VISIBLE) {
            return;
        }
        doneButton.setVisibility(View.VISIBLE);

        // アニメーション開始
        CasioplusAnimationUtils.startAnimationSlideInFromBottom(doneButton);
    }

    /**
     * Handles the unit buttons and Done; Done writes at once without a confirmation dialog.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.button_kilometer:
                setUnit(true);
                break;
            case R.id.button_mile:
                setUnit(false);
                break;
            case R.id.button_done:
                requestWriteWFSforSTW();
                break;
            default:
                break;
            }
        };
    };

    /**
     * Unparsable text returns silently with no dialog. Failures to find the service or the cached
     * settings bytes show the write-error dialog. The distance is rounded to thousandths and
     * passed with the settings bytes to setSTWDistance; those same bytes are then stored in demo
     * mode or written to the watch.
     */
    private void requestWriteWFSforSTW() {
        Log.d(Log.Tag.BLUETOOTH, "start requestWriteWFSforSTW");
        String distance = ((EditText)mContentView.findViewById(R.id.edittext_distance)).getText()
                .toString();
        final float distanceFloat;
        try {
            distanceFloat = GshockplusUtil.toFloatFrom(distance);
        } catch (NumberFormatException e) {
            return;
        }

        final GattClientService clientService = mActivity.getGattClientService();
        if (clientService == null) {
            Log.d(Log.Tag.BLUETOOTH, "not found GattClientService.");
            showWriteErrorDialog(6);
            return;
        }

        // ローカルにあるSTWのsettingsの値を設定する
        byte[] stwValue = null;
        if (mActivity.isDemoMode()) {
            DemoModeSetting setting = DemoModeSetting.getInstance();
            stwValue = setting.getWfsStwValue();
        } else {
            stwValue = clientService.getRemoteValueCache().get(GattUuid.CASIO_WATCH_FEATURES_SERVICE,
                    GattUuid.CASIO_SETTING_FOR_STW);
        }
        if (stwValue == null) {
            Log.d(Log.Tag.BLUETOOTH, "Setting for STW value is null.");
            showWriteErrorDialog(6);
            return;
        }
        RemoteCasioWatchFeaturesService.setSTWDistance(stwValue, Math.round(distanceFloat * 1000));

        // Demo mode skips BLE entirely: it stores the bytes and leaves the screen as if the write
        // had succeeded.
        if (mActivity.isDemoMode()) {
            // デモモードの場合はwriteの処理を行わず画面遷移をさせる
            DemoModeSetting setting = DemoModeSetting.getInstance();
            setting.setWfsStwValue(stwValue);
            finishFragment();
            return;
        }

        // WFSのサービスが無い場合はエラーとする
        final RemoteCasioWatchFeaturesService watchFeaturesService = clientService
                .getCasioWatchFeaturesService();
        if (watchFeaturesService == null) {
            Log.d(Log.Tag.BLUETOOTH, "not found Watch Features Service.");
            showWriteErrorDialog(6);
            return;
        }

        // progressdialog表示
        mActivity.showProgress(true);

        // Created on the calling thread's looper (the UI thread for clicks and the dialog), so the
        // timeout code runs on the UI thread.
        final Handler timeOutHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                // Message 1 carries the listener in obj, so the timeout can unregister it; a late
                // callback then finds nothing to act on.
                case 1:
                    // 20sec以内にonWriteSettingForSTWが返らなかった場合
                    watchFeaturesService.removeListener(
                            (RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase)msg.obj);
                    mActivity.showProgress(false);
                    showWriteErrorDialog(6);
                    break;
                default:
                    break;
                }
            }
        };

        // Whichever comes first wins: the callback acts only while the timeout message is still
        // queued, and removing it stops the timeout from firing. The callback may arrive off the
        // UI thread, so its UI work is posted with runOnUiThread. A status of 0 leaves the screen;
        // any other status is shown as the error code.
        final RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase serviceListener = new RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase() {

            @Override
            public void onWriteSettingForSTW(final int status) {
                // リスナを削除し、タイムアウト前であれば結果を処理する
                watchFeaturesService.removeListener(this);
                if (timeOutHandler.hasMessages(1)) {
                    timeOutHandler.removeMessages(1);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.showProgress(false);
                            if (status == 0) {
                                // 戻る
                                finishFragment();
                            } else {
                                showWriteErrorDialog(status);
                            }
                        }
                    });
                }
            }
        };
        // Queued before the listener is added and the write starts, so even an immediate callback
        // finds the message pending and is not ignored.
        timeOutHandler.sendMessageDelayed(timeOutHandler.obtainMessage(1, serviceListener),
                REQUEST_TIMEOUT);
        watchFeaturesService.addListener(serviceListener);
        watchFeaturesService.writeCasioSettingForSTW(stwValue);
    }

    /**
     * Every error here goes through the host activity's dialog with the same dialog number.
     */
    private void showWriteErrorDialog(int errorCode) {
        mActivity.showWriteErrorDialog(errorCode, DEFAULT_DIALOG_NO);
    }
}
