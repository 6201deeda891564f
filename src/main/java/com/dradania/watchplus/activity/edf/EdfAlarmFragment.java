package com.dradania.watchplus.activity.edf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.ble.client.RemoteCasioWatchFeaturesService;
import com.dradania.gshockplus.ble.client.RemoteCasioWatchFeaturesService.AlarmInfo;
import com.dradania.gshockplus.ble.client.RemoteCasioWatchFeaturesService.AlarmInfo.Condition;
import com.dradania.gshockplus.ble.client.RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase;
import com.dradania.gshockplus.ble.common.BleConstants.GattUuid;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.DemoModeSetting;
import com.dradania.watchplus.activity.ScreenType;
import com.dradania.watchplus.view.CasioplusAnimationUtils;

import java.util.Arrays;
import java.util.Locale;

/**
 * Display Alarm Fragment for edf application top screen.
 */
public class EdfAlarmFragment extends EdfFragmentBase {

    /** Tag of this fragment. */
    public static final String TAG = EdfAlarmFragment.class.getSimpleName();

    /** Time out of send and receive data (Unit: Millisecond). */
    private static final int REQUEST_TIMEOUT = 20000;
    /** No of dialog when request fail. */
    private static final int DEFAULT_DIALOG_NO = 0;

    /** Bundle key of alarm no. */
    public static final String EXTRA_ALARM_NO = "alarm_no";

    /** Instance of EdfTopActivity. */
    private EdfTopActivity mActivity;
    /** Instance of view. */
    private View mContentView = null;
    /** The alarm buffer value. */
    private byte[] mAlmValue = null;
    /** The original alarm buffer value (for animation). */
    private byte[] mAlmValueOrigin = null;
    /** The structure of alarm info. */
    private final AlarmInfo mAlarmInfo = new AlarmInfo(false);
    /** The no of alarm selection. */
    private int mAlarmNo = -1;
    /** The flag whether alarm on/off buttons were changed. */
    private boolean mIsChangedOnOff = false;
    /** The flag whether time of alarm was changed. */
    private boolean mIsChangedTime = false;

    /**
     * mActivity is already set here because onAttach always runs before onCreate. A missing or
     * absent argument leaves mAlarmNo at -1, which getAlarmNo treats as alarm 1.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Log.d(Log.Tag.USER, TAG + " onCreate");
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            mAlarmNo = data.getInt(EXTRA_ALARM_NO, -1);
        }
        // dependent animation
        EdfWatchfaceFragment fragment = mActivity.getEdfWatchfaceFragment();
        if (fragment != null) {
            fragment.setAlarmNo(getAlarmNo());
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        Log.d(Log.Tag.USER, TAG + " onCreateView");
        mContentView = inflater.inflate(R.layout.edf_fragment_alarm, container, false);

        mContentView.findViewById(R.id.text_alarm).setOnClickListener(mOnClickListener);
        mContentView.findViewById(R.id.button_daily).setOnClickListener(mOnClickListener);
        mContentView.findViewById(R.id.button_off).setOnClickListener(mOnClickListener);
        View doneButton = mContentView.findViewById(R.id.button_done);
        doneButton.setOnClickListener(mOnClickListener);
        // INVISIBLE rather than GONE keeps the button's layout space, so the slide-in on the first
        // edit does not shift other views.
        doneButton.setVisibility(View.INVISIBLE);

        if (mActivity.getConnectedDeviceType() == GshockplusUtil.DeviceType.CASIO_ECB_500) {
            mContentView.findViewById(R.id.layout_top_menus).setBackgroundResource(
                    R.drawable.edf_top_list_item_background_ecb);
        }

        // load alarm values from cache
        loadAlarmValue();

        return mContentView;
    }

    @Override
    public void onAttach(final Activity activity) {
        Log.d(Log.Tag.USER, TAG + " onAttach");
        super.onAttach(activity);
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

        // Set action bar.
        final ActionBar actionBar = mActivity.getActionBar();
        String string = getString(R.string.alarm);
        // With no alarm number the title is the bare string. Otherwise the number is appended with
        // no separator, e.g. alarm 3 appends "3".
        actionBar.setTitle((mAlarmNo != -1) ? string + String.valueOf(mAlarmNo) : string);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // Request extend period of connecting.
        mActivity.requestExtendConnecting();

        // Set screen type.
        if (mAlarmNo == -1) {
            mActivity.setScreenType(ScreenType.ALARM);
        } else if (mAlarmNo == 1) {
            mActivity.setScreenType(ScreenType.ALARM_SETTINGS_ALARM1);
        } else if (mAlarmNo == 2) {
            mActivity.setScreenType(ScreenType.ALARM_SETTINGS_ALARM2);
        } else if (mAlarmNo == 3) {
            mActivity.setScreenType(ScreenType.ALARM_SETTINGS_ALARM3);
        } else if (mAlarmNo == 4) {
            mActivity.setScreenType(ScreenType.ALARM_SETTINGS_ALARM4);
        } else if (mAlarmNo == 5) {
            mActivity.setScreenType(ScreenType.ALARM_SETTINGS_ALARM5);
        }
    }

    @Override
    public void onStop() {
        Log.d(Log.Tag.USER, TAG + " onStop");
        super.onStop();
    }

    @Override
    public boolean onBackEvent() {
        // Returning false lets the activity handle back normally. Returning true consumes it while
        // the discard-or-set dialog is shown.
        if (!mIsChangedOnOff && !mIsChangedTime) {
            // restore transparency
            EdfWatchfaceFragment fragment = mActivity.getEdfWatchfaceFragment();
            if (fragment != null) {
                fragment.setSemitransparent(false);
            }
            return false;
        }
        // data changed.
        mActivity.showSetWatchAlertDialog(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                switch (view.getId()) {
                    case R.id.button_destruct:
                        // Discarding skips the watch-face animation, since nothing was written.
                        finishFragment(false);
                        break;
                    case R.id.button_set:
                        requestWriteWFSforALM();
                        break;
                    default:
                        break;
                }
            }
        }, true);
        return true;
    }

    /**
     * Get alarm no.
     *
     * @return no of alarm.
     */
    private int getAlarmNo() {
        // -1 means no alarm was chosen, so slot 1 is read and written.
        return (mAlarmNo == -1) ? 1 : mAlarmNo;
    }

    /**
     * Finish alarm fragment.
     */
    private void finishFragment(final boolean isAnimation) {
        // perform animation
        if (isAnimation) {
            EdfWatchfaceFragment fragment = mActivity.getEdfWatchfaceFragment();
            if (fragment != null) {
                // started animation with the parameter that was in the previous direction.
                fragment.startAlmSetAnimation(mAlmValueOrigin, mIsChangedOnOff, mIsChangedTime);
            }
        }
        // change flags for next operations
        mIsChangedOnOff = false;
        mIsChangedTime = false;
        // release listeners
        mContentView.findViewById(R.id.button_done).setOnClickListener(null);

        // The done listener is detached first, so a late tap cannot start a second write during
        // the pop.
        mActivity.pullEdfFragmentStack();
    }

    /**
     * Load alarm value for display.
     */
    private void loadAlarmValue() {
        // Get the instance of activity.
        if (mActivity == null) {
            // Without an activity or GATT service, even in demo mode, nothing is loaded. The views
            // keep their layout defaults and mAlarmInfo stays as constructed.
            return;
        }
        // Get the instance of gatt client service.
        final GattClientService service = mActivity.getGattClientService();
        if (service == null) {
            return;
        }

        if (mActivity.isDemoMode()) {
            // load default alm value for demo mode
            mAlmValue = DemoModeSetting.getInstance().getWfsAlarmValue();

        } else {
            // Get alarm value from cache.
            mAlmValue = service.getRemoteValueCache().get(
                    GattUuid.CASIO_WATCH_FEATURES_SERVICE,
                    GattUuid.CASIO_SETTING_FOR_ALM);
        }

        // A null buffer, e.g. an empty cache, leaves mAlmValue null. requestWriteWFSforALM then
        // does nothing.
        if (mAlmValue != null) {
            // make a copy of original alarm data for animation
            mAlmValueOrigin = Arrays.copyOf(mAlmValue, mAlmValue.length);
            // Store alarm value to alarm infomation.
            RemoteCasioWatchFeaturesService.getAlmToAlarmInfo(mAlmValue, mAlarmInfo, getAlarmNo());
            // Display the alarm time.
            setTime(mAlarmInfo.getHour(), mAlarmInfo.getMinute());
            // Display the alarm on/off value.
            setEnabledAlarm(isEnabledAlarm());
        }
    }

    /**
     * Display a dialog of time-picker.
     */
    private void showTimePickerDialog() {
        // Create a dialog of time-picker.
        new AlarmPickerDialog(mActivity, new OnTimeSetListener() {
            // Picking a time marks the time as changed. If the alarm was off, it is also switched
            // on and the on/off flag is set, so both flags can end up true.
            @Override
            public void onTimeSet(final TimePicker view, final int hourOfDay, final int minute) {
                // Set the time.
                setTime(hourOfDay, minute);

                // Show the write button to Watch.
                showDoneButton(true);

                // Check the alarm is on or not.
                if (!isEnabledAlarm()) {
                    // Set the alarm on.
                    setEnabledAlarm(true);

                    // Show the write button to Watch.
                    showDoneButton(false);
                }
            }
        }, mAlarmInfo.getHour(), mAlarmInfo.getMinute()).show();
    }

    /**
     * Make the value into time-format string.
     *
     * @param hourOfDay The hour of day.
     * @param minute The minute.
     * @return The time-format string.
     */
    private static String getTimeString(final int hourOfDay, final int minute) {
        // The hour is not padded and the minute always has two digits, e.g. 7 and 5 give "7:05".
        // The picker is 24-hour, so 18 and 30 give "18:30".
        return String.format(Locale.getDefault(), "%d:%02d", hourOfDay, minute);
    }

    /**
     * Set the time.
     *
     * @param hourOfDay The hour of day.
     * @param minute The minute.
     */
    private void setTime(final int hourOfDay, final int minute) {
        // Store the time to alarm info.
        mAlarmInfo.setHour(hourOfDay);
        mAlarmInfo.setMinute(minute);

        // Show the time to view.
        ((TextView) mContentView.findViewById(R.id.text_alarm)).setText(
                mAlarmInfo.getTimeString());
    }

    /**
     * Set the alarm on/off state.
     *
     * @param state True if the alarm is on.
     */
    private void setEnabledAlarm(final boolean state) {
        // Set the alarm button state.
        mContentView.findViewById(R.id.button_daily).setSelected(state);
        // Daily and off are kept mutually exclusive in the view.
        mContentView.findViewById(R.id.button_off).setSelected(!state);
        // Store the state to alarm info.
        mAlarmInfo.setCondition(
                state ? Condition.DAILY : Condition.OFF);
        EdfWatchfaceFragment fragment = mActivity.getEdfWatchfaceFragment();
        if (fragment != null) {
            // The watch face is dimmed exactly while the alarm is off.
            fragment.setSemitransparent(!state);
        }
    }

    /**
     * Whether alarm is on.
     *
     * @return True if the alarm is on.
     */
    private boolean isEnabledAlarm() {
        // Any condition other than OFF counts as on, so the daily button leaves a non-DAILY
        // condition unchanged.
        return mAlarmInfo.getCondition() != Condition.OFF;
    }

    /**
     * Display done button.
     */
    private void showDoneButton(final boolean isTimeChange) {
        // Check activity is finished.
        if (mActivity == null) {
            return;
        }
        // change flags
        if (isTimeChange) {
            // The flags record what changed even when the button is already visible. Only the
            // slide-in animation is skipped then, so it is not restarted.
            mIsChangedTime = true;
        } else {
            mIsChangedOnOff = true;
        }

        // Get the done button.
        final View doneButton = mContentView.findViewById(R.id.button_done);

        // Check the done button is already visible.
        if (doneButton.getVisibility() == View.VISIBLE) {
            return;
        }

        // Show the done button.
        doneButton.setVisibility(View.VISIBLE);
        CasioplusAnimationUtils.startAnimationSlideInFromBottom(doneButton);
    }

    /**
     * Request to write alarm data to watch side.
     */
    private void requestWriteWFSforALM() {
        Log.d(Log.Tag.BLUETOOTH, "start requestWriteWFSforALM");
        if (mAlmValue == null) {
            // With no loaded buffer there is nothing to merge the edit into, so no write and no
            // dialog happen and the fragment stays open.
            return;
        }

        // Store the alarm info into the WFS alarm buffer.
        RemoteCasioWatchFeaturesService.setAlmFromAlarmInfo(mAlmValue, mAlarmInfo, getAlarmNo());

        if (mActivity.isDemoMode()) {
            // keep updated alm value and constantly return success for demo mode
            DemoModeSetting demoSetting = DemoModeSetting.getInstance();
            // Demo mode stores the buffer and always reports success, so the next load in demo
            // mode shows the edited values.
            demoSetting.setWfsAlarmValue(mAlmValue);
            finishFragment(true);
            return;
        }

        // Get a GATT client service.
        GattClientService gattClientService = mActivity.getGattClientService();
        if (gattClientService == null) {
            Log.d(Log.Tag.BLUETOOTH, "not found GattClientService.");
            // Missing-service failures pass the same status 6 that the timeout uses.
            showWriteErrorDialog(6);
            return;
        }

        // Get the Watch Features Service.
        final RemoteCasioWatchFeaturesService service =
                gattClientService.getCasioWatchFeaturesService();
        if (service == null) {
            Log.d(Log.Tag.BLUETOOTH, "not found Watch Features Service.");
            showWriteErrorDialog(6);
            return;
        }

        // Show the progress circle with dim-background.
        mActivity.showProgress(true);
        final RemoteWatchFeatureServiceListenerBase[] listener =
                new RemoteWatchFeatureServiceListenerBase[1];

        // Create a handler of time-out.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                if (msg.what == 1) {
                    service.removeListener(listener[0]);
                    mActivity.showProgress(false);
                    showWriteErrorDialog(6);
                }
            }
        };
        // A pending message with what 1 marks the request as still outstanding. After 20000 ms it
        // is delivered and reports failure.
        handler.sendEmptyMessageDelayed(1, REQUEST_TIMEOUT);

        // Add listeners to the Watch Features Service.
        service.addListener(listener[0] = new RemoteWatchFeatureServiceListenerBase() {
            @Override
            public void onWriteSettingForALM(final int aStatus) {
                // The listener removes itself on the first result, so later write results on this
                // service never reach it.
                service.removeListener(this);
                // Check the time-out occurred.
                if (!handler.hasMessages(1)) {
                    return;
                }
                // Remove the time-out handler.
                handler.removeMessages(1);
                // The result may arrive off the UI thread, while the progress and navigation calls
                // below touch views.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Close the progress circle.
                        mActivity.showProgress(false);

                        // Status 0 is success. Any other value is passed on unchanged to the error
                        // dialog.
                        if (aStatus == 0) {
                            finishFragment(true);
                        } else {
                            showWriteErrorDialog(aStatus);
                        }
                    }
                });
            }
        });
        service.writeCasioSettingForALM(mAlmValue);
    }

    /**
     * Display a dialog which requests the re-execution or the abandonment
     * when the error occurred.
     *
     * @param status The GATT status code.
     */
    private void showWriteErrorDialog(final int status) {
        // All write errors from this screen use dialog number 0.
        mActivity.showWriteErrorDialog(status, DEFAULT_DIALOG_NO);
    }

    /** Listener for click event of views. */
    private final OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(final View view) {
            switch (view.getId()) {
                // Each user action here also extends the connection period, so the link stays up
                // while the user edits.
                case R.id.text_alarm:
                    // Show a dialog of selecting a time.
                    showTimePickerDialog();
                    // Request to extend period of connection.
                    mActivity.requestExtendConnecting();
                    break;

                // Tapping daily while already on, or off while already off, changes nothing and
                // does not show the done button.
                case R.id.button_daily:
                    // Check the state of alarm.
                    if (!isEnabledAlarm()) {
                        // Set alarm on.
                        setEnabledAlarm(true);

                        // Show the write button to Watch.
                        showDoneButton(false);
                    }
                    // Request to extend period of connection.
                    mActivity.requestExtendConnecting();
                    break;

                case R.id.button_off:
                    // Check the state of alarm.
                    if (isEnabledAlarm()) {
                        // Set alarm off.
                        setEnabledAlarm(false);

                        // Show the write button to Watch.
                        showDoneButton(false);
                    }
                    // Request to extend period of connection.
                    mActivity.requestExtendConnecting();
                    break;

                case R.id.button_done:
                    // Request to write the alarm value to the Watch.
                    requestWriteWFSforALM();
                    break;

                default:
                    break;
            }
        }
    };

    /** Picker dialog for alarm time. */
    private static final class AlarmPickerDialog extends TimePickerDialog {

        /** Instance of main activity. */
        private final EdfTopActivity mActivity;

        /**
         * Constructor.
         *
         * @param activity Instance of activity.
         * @param listener Listener for this class.
         * @param hourOfDay Default hour of day.
         * @param minute Default minute.
         */
        public AlarmPickerDialog(final EdfTopActivity activity,
                final TimePickerDialog.OnTimeSetListener listener,
                final int hourOfDay, final int minute) {
            // The final true makes the picker use a 24-hour view, so hours arrive as 0 to 23.
            super(activity, listener, hourOfDay, minute, true);
            mActivity = activity;
        }

        @Override
        public void onTimeChanged(final TimePicker view, final int hourOfDay, final int minute) {
            // Show the time with time-format to title bar of dialog.
            setTitle(getTimeString(hourOfDay, minute));

            // Request to extend period of connection.
            mActivity.requestExtendConnecting();
        }
    }

}
