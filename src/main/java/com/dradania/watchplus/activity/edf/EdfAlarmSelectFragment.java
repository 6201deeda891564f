/*
 * Shows five alarm rows, each with a label and either its time or an off text, decoded from one
 * alarm buffer that is read when the view is created. onAttach keeps the activity, and
 * onCreateView inflates the layout, wires the row clicks and calls loadAlarmValue. That buffer
 * comes from DemoModeSetting in demo mode and otherwise from the GATT client's remote value cache,
 * and each slot is decoded into its own AlarmInfo. Tapping a row puts that row's number in a
 * Bundle under EdfAlarmFragment.EXTRA_ALARM_NO and asks the activity to replace this screen with
 * EdfAlarmFragment. onStart sets the action bar, extends the connection period and sends a screen
 * tracker event.
 */
package com.dradania.watchplus.activity.edf;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.ble.client.RemoteCasioWatchFeaturesService;
import com.dradania.gshockplus.ble.client.RemoteCasioWatchFeaturesService.AlarmInfo;
import com.dradania.gshockplus.ble.client.RemoteCasioWatchFeaturesService.AlarmInfo.Condition;
import com.dradania.gshockplus.ble.common.BleConstants.GattUuid;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.DemoModeSetting;
import com.dradania.watchplus.activity.ScreenType;

/**
 * Display Alarm Select Fragment for edf application top screen.
 */
public class EdfAlarmSelectFragment extends EdfFragmentBase {

    /** Tag of this fragment. */
    public static final String TAG = EdfAlarmSelectFragment.class.getSimpleName();

    /**
     * Slot numbers 1 to 5 serve three uses: they choose which alarm getAlmToAlarmInfo decodes from
     * the shared buffer, they are the number sent to EdfAlarmFragment, and they are appended to
     * each row label, e.g. the alarm string followed by "3".
     */
    private static final int ALERM_NO_1 = 1;
    private static final int ALERM_NO_2 = 2;
    private static final int ALERM_NO_3 = 3;
    private static final int ALERM_NO_4 = 4;
    private static final int ALERM_NO_5 = 5;

    /** Instance of EdfTopActivity. */
    private EdfTopActivity mActivity;
    /** Instance of view. */
    private View mContentView = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Log.d(Log.Tag.USER, TAG + " onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        Log.d(Log.Tag.USER, TAG + " onCreateView");
        mContentView = inflater.inflate(R.layout.edf_fragment_alarm_select, container, false);

        // All five rows share one listener, which tells them apart by view id.
        mContentView.findViewById(R.id.layout_alarm1).setOnClickListener(mOnClickListener);
        mContentView.findViewById(R.id.layout_alarm2).setOnClickListener(mOnClickListener);
        mContentView.findViewById(R.id.layout_alarm3).setOnClickListener(mOnClickListener);
        mContentView.findViewById(R.id.layout_alarm4).setOnClickListener(mOnClickListener);
        mContentView.findViewById(R.id.layout_alarm5).setOnClickListener(mOnClickListener);

        // load alarm values from cache
        loadAlarmValue();

        return mContentView;
    }

    /**
     * mActivity is set here, and Android calls onAttach before onCreateView and onStart, so
     * loadAlarmValue and onStart can use it.
     */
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
        // Only the plain alarm string is used as the title here, while EdfAlarmFragment appends
        // the selected alarm number to its own title.
        actionBar.setTitle(R.string.alarm);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // Request extend period of connecting.
        mActivity.requestExtendConnecting();

        // Send screen tracker.
        mActivity.sendScreenTracker(ScreenType.ALARM_SELECT);
    }

    @Override
    public void onStop() {
        Log.d(Log.Tag.USER, TAG + " onStop");
        super.onStop();
    }

    /**
     * Load alarm value for display.
     */
    private void loadAlarmValue() {
        // Get the instance of activity.
        if (mActivity == null) {
            // Returning early here skips all label and time updates, so the rows keep whatever
            // text the layout defines.
            return;
        }
        // Get the instance of gatt client service.
        final GattClientService service = mActivity.getGattClientService();
        if (service == null) {
            return;
        }

        byte[] value;
        // In demo mode EdfAlarmFragment writes its edited buffer back to DemoModeSetting after a
        // save, so reading it here shows those edits when this list is built again.
        if (mActivity.isDemoMode()) {
            // load default alm value for demo mode
            value = DemoModeSetting.getInstance().getWfsAlarmValue();

        } else {
            // Get alarm value from cache.
            value = service.getRemoteValueCache().get(
                    GattUuid.CASIO_WATCH_FEATURES_SERVICE,
                    GattUuid.CASIO_SETTING_FOR_ALM);
        }

        // A separate AlarmInfo per slot is needed because getAlmToAlarmInfo fills the object it is
        // given with one slot's values.
        final AlarmInfo alarm1Info = new AlarmInfo(false);
        final AlarmInfo alarm2Info = new AlarmInfo(false);
        final AlarmInfo alarm3Info = new AlarmInfo(false);
        final AlarmInfo alarm4Info = new AlarmInfo(false);
        final AlarmInfo alarm5Info = new AlarmInfo(false);

        // When neither source yields a buffer, decoding is skipped, but the rows still get their
        // labels and show text from the AlarmInfo objects as constructed.
        if (value != null) {
            RemoteCasioWatchFeaturesService.getAlmToAlarmInfo(
                    value, alarm1Info, ALERM_NO_1);
            RemoteCasioWatchFeaturesService.getAlmToAlarmInfo(
                    value, alarm2Info, ALERM_NO_2);
            RemoteCasioWatchFeaturesService.getAlmToAlarmInfo(
                    value, alarm3Info, ALERM_NO_3);
            RemoteCasioWatchFeaturesService.getAlmToAlarmInfo(
                    value, alarm4Info, ALERM_NO_4);
            RemoteCasioWatchFeaturesService.getAlmToAlarmInfo(
                    value, alarm5Info, ALERM_NO_5);
        }

        // Set alarm names.
        ((TextView) mContentView.findViewById(R.id.text_alarm1)).setText(
                getString(R.string.alarm) + String.valueOf(ALERM_NO_1));
        ((TextView) mContentView.findViewById(R.id.text_alarm2)).setText(
                getString(R.string.alarm) + String.valueOf(ALERM_NO_2));
        ((TextView) mContentView.findViewById(R.id.text_alarm3)).setText(
                getString(R.string.alarm) + String.valueOf(ALERM_NO_3));
        ((TextView) mContentView.findViewById(R.id.text_alarm4)).setText(
                getString(R.string.alarm) + String.valueOf(ALERM_NO_4));
        ((TextView) mContentView.findViewById(R.id.text_alarm5)).setText(
                getString(R.string.alarm) + String.valueOf(ALERM_NO_5));

        // Set alarm values.
        ((TextView) mContentView.findViewById(R.id.text_alarm1_time)).setText(
                getAlarmValueString(alarm1Info));
        ((TextView) mContentView.findViewById(R.id.text_alarm2_time)).setText(
                getAlarmValueString(alarm2Info));
        ((TextView) mContentView.findViewById(R.id.text_alarm3_time)).setText(
                getAlarmValueString(alarm3Info));
        ((TextView) mContentView.findViewById(R.id.text_alarm4_time)).setText(
                getAlarmValueString(alarm4Info));
        ((TextView) mContentView.findViewById(R.id.text_alarm5_time)).setText(
                getAlarmValueString(alarm5Info));
    }

    /**
     * Get Alarm Info String.
     * @param alarmInfo instance of AlarmInfo.
     * @return alarm info string.
     */
    private String getAlarmValueString(final AlarmInfo alarmInfo) {
        // A slot whose condition is OFF shows the localized alarm_off text instead of its stored
        // time, while any other condition shows the time from getTimeString.
        if (alarmInfo.getCondition() == Condition.OFF) {
            return getString(R.string.alarm_off);
        }
        return alarmInfo.getTimeString();
    }

    /** Listener for click event of views. */
    private final OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(final View view) {
            // The value -1 marks a click from any view other than the five rows, so only a matched
            // row opens the alarm screen.
            int alermNo = -1;
            switch (view.getId()) {
                case R.id.layout_alarm1:
                    alermNo = ALERM_NO_1;
                    break;
                case R.id.layout_alarm2:
                    alermNo = ALERM_NO_2;
                    break;
                case R.id.layout_alarm3:
                    alermNo = ALERM_NO_3;
                    break;
                case R.id.layout_alarm4:
                    alermNo = ALERM_NO_4;
                    break;
                case R.id.layout_alarm5:
                    alermNo = ALERM_NO_5;
                    break;
                default:
                    break;
            }
            if (alermNo != -1) {
                // Show alarm display fragment.
                Bundle data = new Bundle();
                // EdfAlarmFragment reads this key in onCreate and uses the number for three
                // things: decoding and writing that slot, choosing the matching ALARM_SETTINGS
                // screen type and suffixing its title.
                data.putInt(EdfAlarmFragment.EXTRA_ALARM_NO, alermNo);
                // The target class and the bundle are handed to the activity's replaceFragment.
                mActivity.replaceFragment(EdfAlarmFragment.class, data);
            }
        }
    };

}
