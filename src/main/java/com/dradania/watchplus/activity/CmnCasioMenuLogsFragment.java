/*
 * Menu screen that links to three log viewers: time-sync logs, connection logs and battery logs.
 * onCreateView sets up the action bar and attaches one shared click listener to the three buttons.
 * The listener maps the clicked view's id to a start method, and each start method pushes a new
 * fragment instance with moveToNext.
 */
package com.dradania.watchplus.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradania.watchplus.R;

public class CmnCasioMenuLogsFragment extends FragmentBase {

    private CasioplusActivityBase mActivity;

    @Override
    protected ScreenType getScreenType() {
        return ScreenType.LOGS;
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
        View view = aLayoutInflater.inflate(R.layout.cmn_fragment_casio_menu_logs, aContainer, false);

        // GTS logs
        view.findViewById(R.id.button_gts_logs).setOnClickListener(mOnClickListener);
        // Connection logs
        view.findViewById(R.id.button_connection_logs).setOnClickListener(mOnClickListener);
        // Battery logs
        view.findViewById(R.id.button_battery_logs).setOnClickListener(mOnClickListener);

        showActionBarLeftButton(view, R.drawable.common_barbutton_back);
        showActionBarText(view, R.string.logs);
        hideActionBarRightButton(view);
        return view;
    }

    /**
     * Each call creates a fresh fragment with no arguments, so nothing is carried over from this
     * screen.
     */
    protected void startGTSLogsFragment() {
        moveToNext(new CmnCasioMenuGTSLogsFragment());
    }

    protected void startConnectionLogsFragment() {
        moveToNext(new CmnCasioMenuConnectionLogsFragment());
    }

    protected void startBatteryLogsFragment() {
        moveToNext(new CmnCasioMenuBatteryLogsFragment());
    }

    /**
     * Created at construction, before onCreateView attaches it; an id outside the three cases does
     * nothing.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View aView) {
            switch (aView.getId()) {
                case R.id.button_gts_logs:
                    startGTSLogsFragment();
                    break;
                case R.id.button_connection_logs:
                    startConnectionLogsFragment();
                    break;
                case R.id.button_battery_logs:
                    startBatteryLogsFragment();
                    break;
            }
        }
    };
}
