/*
 * Edits the watch's stopwatch setting: a target time in hours, minutes, seconds and milliseconds,
 * a fastest-lap mode or off, plus a beep-at-goal switch. onCreateView inflates the layout, and
 * loadStwValue then reads the current setting bytes from demo settings or the remote value cache
 * and shows them through setMode, before filters and listeners are attached. Later edits reveal
 * the done button and set mIsChanged. The done button or the back dialog validates the input and
 * hands it to requestWriteWFSforSTW, which changes the bytes in place and either stores them in
 * demo settings or writes them through the watch features service, with a 20 s timeout racing the
 * write callback. onAttach must have set mActivity before the view is created.
 */
package com.dradania.watchplus.activity.edf;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;

import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.ble.client.RemoteCasioWatchFeaturesService;
import com.dradania.gshockplus.ble.common.BleConstants;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.CasioplusActivityBase;
import com.dradania.watchplus.activity.DemoModeSetting;
import com.dradania.watchplus.activity.ScreenType;
import com.dradania.watchplus.view.CasioplusAnimationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Host activity must be an EdfTopActivity; views are looked up from mContentView, so most methods
 * here are valid only after onCreateView.
 */
public class EdfStopwatchForTargetTimeFragment extends EdfFragmentBase {
    /**
     * log tag
     */
    public static final String TAG = EdfStopwatchForTargetTimeFragment.class.getSimpleName();

    /**
     * Item id of the data transfer menu entry, matched in onOptionsItemSelected.
     */
    private static final int MENU_LOGLIST = 2;

    /**
     * Delay in milliseconds before handler message 1 reports a write timeout in
     * requestWriteWFSforSTW.
     */
    private static final int REQUEST_TIMEOUT = 20000;    // 20s
    /**
     * Dialog number passed to showDialog when the target time is rejected.
     */
    private static final int DEFAULT_DIALOG_NO = 0;
    /**
     * 60000 ms; used when the stored target time is 0, so switching out of OFF shows 00:01:00.000.
     */
    private static final int DEFAULT_TARGET_TIME = (int) TimeUnit.MINUTES.toMillis(1);
    /**
     * 15000 ms; checkTargetTimeValue rejects smaller target times, but only in TARGET_TIME mode.
     */
    private static final int ENABLE_MIN_TARGET_TIME = (int) TimeUnit.SECONDS.toMillis(15);

    /**
     * Assigned in onAttach; the cast throws ClassCastException for any other host activity.
     */
    private EdfTopActivity mActivity;

    private View mContentView = null;

    /**
     * Set by showDoneButton on any edit and cleared by finishFragment; while true, onBackEvent
     * shows the set-watch dialog instead of leaving.
     */
    private boolean mIsChanged = false;

    /**
     * Filled in hour, minute, second, millis order in onCreateView; setMode enables these filters
     * in every mode except OFF.
     */
    private final List<RangedFilterBase> mTargetTimeEditFilters = new ArrayList<>();

    /**
     * TARGET_TIME writes the typed time, FASTEST_TIME sets the adapt-fastest flag, OFF is what a
     * stored target time of 0 without that flag reads as.
     */
    private enum Mode {
        TARGET_TIME,
        FASTEST_TIME,
        OFF
    }

    private Mode mMode = Mode.TARGET_TIME;
    /**
     * Keeps the last target time while the fields show dashes, so returning to TARGET_TIME
     * redisplays it.
     */
    private int mTargetTime = DEFAULT_TARGET_TIME;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(Log.Tag.USER, TAG + " onCreate");
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu is never called and the data transfer item does not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(Log.Tag.USER, TAG + " onCreateView");

        mContentView = inflater.inflate(
                R.layout.edf_fragment_stopwatch_for_target_time, container, false);

        // load WFS
        loadStwValue();

        //EditTextタイマーの設定
        TargetTimeTextWatcher targetTimeTextWatcher = new TargetTimeTextWatcher();

        // Filters and text watchers are attached only after loadStwValue has filled the fields, so
        // its setText calls do not reach showDoneButton, and its setFilterEnable loop runs over a
        // still empty list. Ranges are 0–23 for hours and 0–59 for minutes and seconds.
        EditText et = (EditText) mContentView.findViewById(R.id.edittext_hour);
        RangedFilter filter = new RangedFilter(mActivity, et, 0.0f, 23.0f, 0, true);
        et.setFilters(new InputFilter[]{filter});
        et.addTextChangedListener(targetTimeTextWatcher);

        et = (EditText) mContentView.findViewById(R.id.edittext_minute);
        RangedFilter filter2 = new RangedFilter(mActivity, et, 0.0f, 59.0f, 0, true);
        et.setFilters(new InputFilter[]{filter2});
        et.addTextChangedListener(targetTimeTextWatcher);

        et = (EditText) mContentView.findViewById(R.id.edittext_second);
        RangedFilter filter3 = new RangedFilter(mActivity, et, 0.0f, 59.0f, 0, true);
        et.setFilters(new InputFilter[]{filter3});
        et.addTextChangedListener(targetTimeTextWatcher);

        et = (EditText) mContentView.findViewById(R.id.edittext_millis);
        // Millisecond field takes up to 3 decimal digits; getTargetTimeFromView right-pads shorter
        // input.
        RangedFilterForDecimal filter4 = new RangedFilterForDecimal(mActivity, et, 3);
        et.setFilters(new InputFilter[]{filter4});
        et.addTextChangedListener(targetTimeTextWatcher);

        // Order matches the fields above; setMode treats all four filters the same.
        mTargetTimeEditFilters.add(filter);
        mTargetTimeEditFilters.add(filter2);
        mTargetTimeEditFilters.add(filter3);
        mTargetTimeEditFilters.add(filter4);

        // setting button initial state
        mContentView.findViewById(R.id.button_target_time).setOnClickListener(mOnClickListener);
        mContentView.findViewById(R.id.button_fastest_lap).setOnClickListener(mOnClickListener);
        mContentView.findViewById(R.id.button_off).setOnClickListener(mOnClickListener);

        View doneButton = mContentView.findViewById(R.id.button_done);
        doneButton.setOnClickListener(mOnClickListener);
        // Hidden until the first change; showDoneButton slides it in.
        doneButton.setVisibility(View.INVISIBLE);

        Switch enableBeepSwitch = (Switch) mContentView.findViewById(R.id.switch_enable_beep);
        // Attached after loadStwValue has called setChecked, so restoring the stored beep flag
        // does not count as a change.
        enableBeepSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);

        return mContentView;
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d(Log.Tag.USER, TAG + " onAttach");

        super.onAttach(activity);
        // Needed before onCreateView, since loadStwValue returns early when mActivity is null.
        mActivity = (EdfTopActivity) activity;
    }

    @Override
    public void onDetach() {
        Log.d(Log.Tag.USER, TAG + " onDetach");

        super.onDetach();
    }

    @Override
    public void onStart() {
        Log.d(Log.Tag.USER, TAG + " onStart");
        super.onStart();

        ActionBar ab = mActivity.getActionBar();
        ab.setTitle(R.string.stopwatch);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);

        // process for ble connection state
        mActivity.requestExtendConnecting();

        // notify current screen to tracker.
        mActivity.sendScreenTracker(ScreenType.STOPWATCH);
    }

    @Override
    public void onStop() {
        Log.d(Log.Tag.USER, TAG + " onStop");
        super.onStop();
    }

    @Override
    public void onDestroyView() {

        // close current focus ime
        if (mActivity != null) {
            // Hides the keyboard before the views go away; guarded because onDetach may have run
            // already.
            mActivity.closeCurrentFocusIme();
        }

        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Always shown in the action bar; the selection is handled in onOptionsItemSelected.
        menu.add(0, MENU_LOGLIST, 0, R.string.data_transfer).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem aMenuItem) {
        switch (aMenuItem.getItemId()) {
            // Opens the data box screen and consumes the event; other ids go to the superclass.
            case MENU_LOGLIST:
                // start DataboxActivity
                mActivity.startDataboxActivity(true);
                break;

            default:
                return super.onOptionsItemSelected(aMenuItem);
        }

        return true;
    }


    /**
     * Returns true to consume back while there are unsaved changes: the dialog's discard button
     * leaves without writing, its set button validates and writes. Without changes it clears the
     * watch face semitransparency that OFF mode sets and returns false.
     */
    @Override
    public boolean onBackEvent() {
        closeSearchViewIme();
        if (mIsChanged) {
            mActivity.showSetWatchAlertDialog(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.button_destruct:
                            finishFragment();
                            break;

                        case R.id.button_set:
                            if (checkTargetTimeValue()) {
                                requestWriteWFSforSTW();
                            }
                            break;
                    }
                }
            }, true);
            return true;
        } else {
            final EdfWatchfaceFragment edfWatchfaceFragment = mActivity.getEdfWatchfaceFragment();
            if (edfWatchfaceFragment != null) {
                edfWatchfaceFragment.setSemitransparent(false);
            }
            return false;
        }
    }

    /**
     * Hides the soft keyboard for whichever view has focus; does nothing when no view is focused.
     */
    public void closeSearchViewIme() {
        View view = mActivity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    /**
     * Clears mIsChanged and removes the done button's listener so a further tap cannot start
     * another write, then pops this fragment off the stack.
     */
    private void finishFragment() {
        mIsChanged = false;
        View doneButton = mContentView.findViewById(R.id.button_done);
        doneButton.setOnClickListener(null);


        mActivity.pullEdfFragmentStack();
    }

    /**
     * loading WFS Setting for STW
     */
    private void loadStwValue() {

        // On these early returns the fields keep their layout defaults, mode stays TARGET_TIME,
        // and setMode is not called.
        if (mActivity == null) {
            return;
        }
        final GattClientService gattClientService = mActivity.getGattClientService();
        if (gattClientService == null) {
            return;
        }

        // get value of WFS
        byte[] stwValue;

        // Demo mode reads the demo settings copy; otherwise the last cached value for the
        // stopwatch setting characteristic is used.
        if (mActivity.isDemoMode()) {
            // get value from DemoMode
            stwValue = DemoModeSetting.getInstance().getWfsStwValue();
        } else {
            // get value from WFS Cache
            stwValue = gattClientService.getRemoteValueCache().get(
                    BleConstants.GattUuid.CASIO_WATCH_FEATURES_SERVICE,
                    BleConstants.GattUuid.CASIO_SETTING_FOR_STW);
        }

        // read value from WFS StwValue
        int targetTime = 0;
        boolean isResponseFastestSplitTime = false;
        boolean isAlertGoalTime = false;
        // With no stored value, every default applies: target 0 becomes 60000 ms, mode OFF, beep
        // off.
        if (stwValue != null) {
            targetTime = RemoteCasioWatchFeaturesService.getSTWTargetTime(stwValue);
            isResponseFastestSplitTime = RemoteCasioWatchFeaturesService.isSTWAdaptFastestTime(stwValue);
            isAlertGoalTime = RemoteCasioWatchFeaturesService.isSTWEnableBeepForGoal(stwValue);
        }

        // alert setting
        ((Switch) mContentView.findViewById(R.id.switch_enable_beep)).setChecked(isAlertGoalTime);

        // target time
        if (targetTime == 0) {
            mTargetTime = DEFAULT_TARGET_TIME;
        } else {
            mTargetTime = targetTime;
        }

        // target mode
        if (isResponseFastestSplitTime) {
            mMode = Mode.FASTEST_TIME;
        } else {
            // Examples: fastest flag set with stored 0 gives FASTEST_TIME with 60000 ms kept; flag
            // clear with stored 0 gives OFF; flag clear with 90000 gives TARGET_TIME.
            mMode = (targetTime == 0) ? Mode.OFF : Mode.TARGET_TIME;
        }

        setMode(mMode);
    }

    /**
     * Applies a mode to every dependent view: filters, the three mode buttons, field enablement
     * and text, the beep switch and the watch face.
     */
    private void setMode(Mode newMode) {
        mMode = newMode;
        //EditText のEnable設定更新
        for (RangedFilterBase filter : mTargetTimeEditFilters) {
            filter.setFilterEnable(mMode != Mode.OFF);
        }

        // ToggleButtonの選択状態更新
        mContentView.findViewById(R.id.button_target_time).setSelected(mMode == Mode.TARGET_TIME);
        mContentView.findViewById(R.id.button_fastest_lap).setSelected(mMode == Mode.FASTEST_TIME);
        mContentView.findViewById(R.id.button_off).setSelected(mMode == Mode.OFF);

        // Target Timeの入力部分の変更
        ViewGroup layoutTargetTime = (ViewGroup) mContentView.findViewById(R.id.layout_edit_target_time);
        // Fields are editable only in TARGET_TIME; in FASTEST_TIME they still show the remembered
        // digits, disabled.
        CasioplusActivityBase.setDeepEnabled(layoutTargetTime, mMode == Mode.TARGET_TIME);
        //区切り文字がsetEnabled()でdisableにならないため、setEnabled()をかけた上で明示的に変更
        for (int i = 0; i < layoutTargetTime.getChildCount(); i++) {
            View v = layoutTargetTime.getChildAt(i);
            if (v instanceof ImageView) {
                v.setAlpha(mMode == Mode.TARGET_TIME ? 1.0f : 0.3f);
            }
        }
        EditText etHour = (EditText) mContentView.findViewById(R.id.edittext_hour);
        EditText etMinute = (EditText) mContentView.findViewById(R.id.edittext_minute);
        EditText etSecond = (EditText) mContentView.findViewById(R.id.edittext_second);
        EditText etMillis = (EditText) mContentView.findViewById(R.id.edittext_millis);

        // OFF shows dashes and drops select-all-on-focus.
        if (mMode == Mode.OFF) {
            etHour.setText("--");
            etMinute.setText("--");
            etSecond.setText("--");
            etMillis.setText("---");
            etHour.setSelectAllOnFocus(false);
            etMinute.setSelectAllOnFocus(false);
            etSecond.setSelectAllOnFocus(false);
            etMillis.setSelectAllOnFocus(false);
        } else {
            // Example: mTargetTime 3723456 gives "01", "02", "03", "456"; hours above 23 wrap
            // modulo 24.
            int hour = (int) TimeUnit.MILLISECONDS.toHours(mTargetTime) % 24;
            etHour.setText(String.format(Locale.ENGLISH, "%02d", hour));
            int minute = (int) TimeUnit.MILLISECONDS.toMinutes(mTargetTime) % 60;
            etMinute.setText(String.format(Locale.ENGLISH, "%02d", minute));
            int second = (int) TimeUnit.MILLISECONDS.toSeconds(mTargetTime) % 60;
            etSecond.setText(String.format(Locale.ENGLISH, "%02d", second));
            int millis = (int) TimeUnit.MILLISECONDS.toMillis(mTargetTime) % 1000;
            etMillis.setText(String.format(Locale.ENGLISH, "%03d", millis));

            etHour.setSelectAllOnFocus(true);
            etMinute.setSelectAllOnFocus(true);
            etSecond.setSelectAllOnFocus(true);
            etMillis.setSelectAllOnFocus(true);
        }

        // 終了時ブザーの有効・無効変更
        mContentView.findViewById(R.id.switch_enable_beep).setEnabled(mMode != Mode.OFF);

        EdfWatchfaceFragment edfWatchFaceFragment = mActivity.getEdfWatchfaceFragment();
        if (edfWatchFaceFragment != null) {
            // Watch face is drawn semitransparent only in OFF.
            edfWatchFaceFragment.setSemitransparent(mMode == Mode.OFF);
        }
    }

    /**
     * 画面からターゲットタイムを取り出す。<br>
     * <pre>
     * ミリ秒の入力文字列が3桁未満の場合は、右にゼロ埋めした値とみなす
     * また、数値として解析できない場合は0を返す
     * </pre>
     *
     * @return Target Time
     */
    public int getTargetTimeFromView() {
        // OFF yields 0, which requestWriteWFSforSTW writes and loadStwValue later reads back as
        // OFF.
        if (mMode == Mode.OFF) {
            return 0;
        }

        EditText etHour = (EditText) mContentView.findViewById(R.id.edittext_hour);
        EditText etMinute = (EditText) mContentView.findViewById(R.id.edittext_minute);
        EditText etSecond = (EditText) mContentView.findViewById(R.id.edittext_second);
        EditText etMillis = (EditText) mContentView.findViewById(R.id.edittext_millis);

        String strHour = etHour.getText().toString();
        String strMinute = etMinute.getText().toString();
        String strSecond = etSecond.getText().toString();
        String strMillis = etMillis.getText().toString();

        try {
            int targetTime = 0;

            // Empty fields count as 0, so a cleared hour field is treated as 00.
            if (!TextUtils.isEmpty(strHour)) {
                targetTime += TimeUnit.HOURS.toMillis(Integer.parseInt(strHour));
            }
            if (!TextUtils.isEmpty(strMinute)) {
                targetTime += TimeUnit.MINUTES.toMillis(Integer.parseInt(strMinute));
            }
            if (!TextUtils.isEmpty(strSecond)) {
                targetTime += TimeUnit.SECONDS.toMillis(Integer.parseInt(strSecond));
            }
            if (!TextUtils.isEmpty(strMillis)) {
                int millis = (int) TimeUnit.MILLISECONDS.toMillis(Integer.parseInt(strMillis));
                // Short input is scaled as a fraction: "5" gives 500, "05" gives 50, "050" gives
                // 50.
                for (int i = 3; i > strMillis.length(); i--) {
                    millis *= 10;
                }
                targetTime += millis;
            }
            // Largest value is 23:59:59.999, or 86399999 ms, which fits in an int.
            return targetTime;
        } catch (NumberFormatException e) {
            // Any text that is not an integer, such as dashes, makes the whole result 0.
            return 0;
        }
    }

    /**
     * Reads the beep switch directly, so the written flag always matches what is shown.
     */
    public boolean isEnableBeepFromView() {
        return ((Switch) mContentView.findViewById(R.id.switch_enable_beep)).isChecked();
    }

    /**
     * check target time value.
     *
     * @return true: 正常な値、false: 異常値（ENABLE_MIN_TARGET_TIMEを下回っている）
     */
    private boolean checkTargetTimeValue() {
        // FASTEST_TIME and OFF always pass.
        if (mMode != Mode.TARGET_TIME) {
            return true;
        }

        int targetTime = getTargetTimeFromView();
        // Example: 00:00:14.999 is 14999 < 15000, so the dialog is shown and false is returned.
        if (targetTime >= ENABLE_MIN_TARGET_TIME) {
            return true;
        }

        if (mActivity != null) {
            mActivity.showDialog(R.string.eqb800_55, false, DEFAULT_DIALOG_NO);
        }

        return false;
    }

    private void showDoneButton() {
        if (mActivity == null) {
            return;
        }
        // Marks the screen changed on every call, even when the button is already showing, so the
        // slide-in animation runs only once.
        mIsChanged = true;

        View doneButton = mContentView.findViewById(R.id.button_done);
        if (doneButton.getVisibility() == View.VISIBLE) {
            return;
        }

        doneButton.setVisibility(View.VISIBLE);
        CasioplusAnimationUtils.startAnimationSlideInFromBottom(doneButton);
    }

    /**
     * Each mode button acts only when the mode actually changes. Leaving TARGET_TIME first saves
     * the typed time into mTargetTime so setMode can redisplay it later.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View button) {
            switch (button.getId()) {
                case R.id.button_target_time:
                    if (mMode != Mode.TARGET_TIME) {
                        setMode(Mode.TARGET_TIME);
                        showDoneButton();
                    }
                    break;

                case R.id.button_fastest_lap:
                    if (mMode != Mode.FASTEST_TIME) {
                        if (mMode == Mode.TARGET_TIME) {
                            mTargetTime = getTargetTimeFromView();
                        }
                        setMode(Mode.FASTEST_TIME);
                        showDoneButton();
                    }
                    break;

                case R.id.button_off:
                    if (mMode != Mode.OFF) {
                        // From FASTEST_TIME the fields still show mTargetTime, so this reading
                        // keeps the same value.
                        mTargetTime = getTargetTimeFromView();
                        setMode(Mode.OFF);
                        showDoneButton();
                    }
                    break;

                case R.id.button_done:
                    // Writes only if validation passes; otherwise the rejection dialog is already
                    // shown.
                    if (checkTargetTimeValue()) {
                        requestWriteWFSforSTW();
                    }
                    break;
            }
        }
    };

    private final CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    switch (buttonView.getId()) {
                        case R.id.switch_enable_beep:
                            // Toggling the beep switch counts as a change even when it is switched
                            // back.
                            showDoneButton();
                            break;
                    }
                }
            };

    /**
     * Changes three fields of the current setting bytes in place and writes them back; local
     * failures report status 6 through the error dialog.
     */
    private void requestWriteWFSforSTW() {
        Log.d(Log.Tag.BLUETOOTH, "start requestWriteWFSforSTW");

        // get GattClientService
        final GattClientService gattClientService = mActivity.getGattClientService();
        if (gattClientService == null) {
            Log.d(Log.Tag.BLUETOOTH, "not found GattClientService.");
            showWriteErrorDialog(6);
            return;
        }

        // get value of WFS
        byte[] stwValue;
        if (mActivity.isDemoMode()) {
            // get value from DemoMode
            stwValue = DemoModeSetting.getInstance().getWfsStwValue();
        } else {
            // get value from WFS Cache
            stwValue = gattClientService.getRemoteValueCache().get(
                    BleConstants.GattUuid.CASIO_WATCH_FEATURES_SERVICE,
                    BleConstants.GattUuid.CASIO_SETTING_FOR_STW);
        }

        if (stwValue == null) {
            Log.d(Log.Tag.BLUETOOTH, "Setting for STW value is null.");
            showWriteErrorDialog(6);
            return;
        }

        // In FASTEST_TIME the displayed remembered time is written too; in OFF it is 0.
        int targetTime = getTargetTimeFromView();
        boolean isAlertGoalTime = isEnableBeepFromView();

        RemoteCasioWatchFeaturesService.setSTWTargetTime(stwValue, targetTime);
        RemoteCasioWatchFeaturesService.setSTWAdaptFastestTime(stwValue, mMode == Mode.FASTEST_TIME);
        RemoteCasioWatchFeaturesService.setSTWEnableBeepForGoal(stwValue, isAlertGoalTime);

        if (mActivity.isDemoMode()) {
            // Demo mode stores the bytes locally and leaves without any BLE traffic.
            DemoModeSetting.getInstance().setWfsStwValue(stwValue);
            finishFragment();
            return;
        }

        // get Watch Features Service
        final RemoteCasioWatchFeaturesService service =
                gattClientService.getCasioWatchFeaturesService();
        if (service == null) {
            Log.d(Log.Tag.BLUETOOTH, "not found Watch Features Service.");
            showWriteErrorDialog(6);
            return;
        }

        // starting request.
        mActivity.showProgress(true);

        // One-element array so the timeout handler, created before the listener exists, can still
        // remove that listener.
        final RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase[] listenerHolder =
                new RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase[1];

        // set handler for timeout.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        service.removeListener(listenerHolder[0]);
                        mActivity.showProgress(false);
                        showWriteErrorDialog(6);
                        break;
                }
            }
        };
        // Message 1 fires after 20 s unless the write callback removes it first.
        handler.sendEmptyMessageDelayed(1, REQUEST_TIMEOUT);

        service.addListener(listenerHolder[0] = new RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase() {
            @Override
            public void onWriteSettingForSTW(final int status) {
                service.removeListener(this);
                // The pending timeout message acts as a flag: once the timeout has fired, a late
                // callback is dropped; otherwise removing the message cancels the timeout.
                if (handler.hasMessages(1)) {
                    handler.removeMessages(1);

                    // The result is handed to the UI thread before any views are touched.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.showProgress(false);

                            // Status 0 means success and closes the screen; other statuses go to
                            // the error dialog unchanged.
                            if (status == 0) {
                                finishFragment();

                            } else {
                                showWriteErrorDialog(status);
                            }
                        }
                    });
                }
            }
        });

        // The listener is registered before the write is issued, so even an immediate reply finds
        // it.
        service.writeCasioSettingForSTW(stwValue);
    }

    private void showWriteErrorDialog(int status) {
        // Forwards the status to the activity's write error dialog with 0 as the second argument.
        mActivity.showWriteErrorDialog(status, 0);
    }

    /**
     * One instance is shared by all four fields; any text change there calls showDoneButton,
     * including text set programmatically after onCreateView, such as by setMode.
     */
    private class TargetTimeTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            showDoneButton();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }
}
