/*
 * Settings menu screen with three toggles and three navigation rows. onCreateView reads each
 * toggle's starting state from GshockplusPrefs and installs a listener that writes the preference
 * back. The two time-sync listeners also push the new value to the GATT client service. The
 * navigation rows share one click listener that dispatches on view id and calls moveToNext with a
 * fresh fragment. mActivity, set in onAttach, is used both for preference access and to look up
 * the service.
 */
package com.dradania.watchplus.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.util.GshockplusPrefs;
import com.dradania.watchplus.R;

public class CmnCasioMenuFragment extends FragmentBase {

    /**
     * Set in onAttach, which the framework calls before onCreateView, so the initial setChecked
     * calls and the listeners can use it.
     */
    private CasioplusActivityBase mActivity;

    @Override
    protected ScreenType getScreenType() {
        return ScreenType.CASIO;
    }

    @Override
    public void onAttach(Activity aActivity) {
        super.onAttach(aActivity);
        mActivity = (CasioplusActivityBase) aActivity;
    }

    @Override
    public void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater aLayoutInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
        setContainerWidth(aContainer);
        View view = aLayoutInflater.inflate(R.layout.cmn_fragment_casio_menu, aContainer, false);

        // Logs
        view.findViewById(R.id.button_logs).setOnClickListener(mOnClickListener);

        // Use global time sync
        Switch useGTS = (Switch) view.findViewById(R.id.switch_use_gts);
        // setChecked runs before the listener is installed, so restoring the saved state does not
        // write to preferences or to the service.
        useGTS.setChecked(GshockplusPrefs.isGlobalTimeSyncEnabled(mActivity));
        useGTS.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The preference and the service are updated only when the service exists.
                        // Otherwise the switch moves but nothing is stored, and the next
                        // onCreateView shows the stored value again.
                        GattClientService service = mActivity.getGattClientService();
                        if (service != null) {
                            GshockplusPrefs.setGlobalTimeSyncEnabled(mActivity, isChecked);
                            service.setGlobalTimeSyncEnabled(isChecked);
                        }
                    }
                });
        // Use global time sync. (Test)
        Switch useGTSTest = (Switch) view.findViewById(R.id.switch_use_gts_test);
        useGTSTest.setChecked(GshockplusPrefs.isGlobalTimeSyncTestEnabled(mActivity));
        useGTSTest.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Same pattern as the switch above, for the test flag: the preference and
                        // the service change together or not at all.
                        GattClientService service = mActivity.getGattClientService();
                        if (service != null) {
                            GshockplusPrefs.setGlobalTimeSyncTestEnabled(mActivity, isChecked);
                            service.setGlobalTimeSyncTestEnabled(isChecked);
                        }
                    }
                });
        // Use update timezone data
        Switch useUpdateTimezoneData = (Switch) view.findViewById(R.id.switch_use_update_timezone_data);
        useUpdateTimezoneData.setChecked(GshockplusPrefs.isUpdateTimezoneDataEnabled(mActivity));
        useUpdateTimezoneData.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Unlike the two time-sync switches, this one is saved whether or not the
                        // service exists, and no service call is made.
                        GshockplusPrefs.setUpdateTimezoneDataEnabled(mActivity, isChecked);
                    }
                });

        // Bluetooth API
        view.findViewById(R.id.button_bluetooth_api).setOnClickListener(mOnClickListener);

        // China support
        view.findViewById(R.id.button_china_support).setOnClickListener(mOnClickListener);

        showActionBarLeftButton(view, R.drawable.common_barbutton_back);
        // A literal string rather than a string resource, so this title is not looked up per
        // locale.
        showActionBarText(view, "CASIO");
        hideActionBarRightButton(view);
        return view;
    }

    protected void startLogsFragment() {
        moveToNext(new CmnCasioMenuLogsFragment());
    }

    private void startBluetoothApiFragment() {
        moveToNext(new CmnCasioMenuBluetoothApiFragment());
    }

    private void startChinaSupportFragment() {
        moveToNext(new CmnCasioMenuChinaSupportFragment());
    }

    /**
     * The field initialiser runs at construction, so the listener exists before onCreateView
     * attaches it to the three navigation rows. A clicked view whose id is not one of the three
     * cases is ignored.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View aView) {
            switch (aView.getId()) {
                case R.id.button_logs:
                    startLogsFragment();
                    break;
                case R.id.button_bluetooth_api:
                    startBluetoothApiFragment();
                    break;
                case R.id.button_china_support:
                    startChinaSupportFragment();
                    break;
            }
        }
    };
}
