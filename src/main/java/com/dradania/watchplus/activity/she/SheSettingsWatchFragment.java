/*
 * Shows the watch settings menu and opens a sub-screen for whichever of its four rows is tapped.
 * onAttach keeps the host activity, onCreateView inflates the layout and wires every row to one
 * shared click listener, and that listener picks the next fragment by the tapped view's id. The
 * summer-time row also needs the activity's GATT client service, because that screen is seeded
 * with city data read from demo settings or from watch state.
 */
package com.dradania.watchplus.activity.she;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradania.gshockplus.application.DSTCityInfo;
import com.dradania.gshockplus.ble.client.DstWatchStateValuesCreator;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.CasioplusActivityBase;
import com.dradania.watchplus.activity.DemoModeSetting;
import com.dradania.watchplus.activity.ScreenType;

/**
 * 時計設定画面（シェル）
 */
public class SheSettingsWatchFragment extends SheFragmentBase {
    /**
     * Set in onAttach by a cast, so the host must be a CasioplusActivityBase; the click listener
     * uses it to reach the GATT client service.
     */
    private CasioplusActivityBase mActivity;
    private View mRootView;

    @Override
    protected ScreenType getScreenType() {
        return ScreenType.WATCH_SETTINGS;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (CasioplusActivityBase) activity;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContainerWidth(container);
        // The container is emptied before inflating, so earlier screens' views do not stay behind
        // this one.
        container.removeAllViews();
        // attachToRoot is false because the returned view is added by the fragment framework.
        mRootView = inflater.inflate(R.layout.she_fragment_settings_watch, container, false);

        mRootView.findViewById(R.id.layout_setting_connect_time)
                .setOnClickListener(mOnClickListener);
        mRootView.findViewById(R.id.layout_setting_synchronize_time)
                .setOnClickListener(mOnClickListener);
        mRootView.findViewById(R.id.layout_handset)
                .setOnClickListener(mOnClickListener);
        mRootView.findViewById(R.id.layout_setting_summer_time)
                .setOnClickListener(mOnClickListener);

        showActionBarLeftButton(mRootView, "sheen_barbutton_back");
        showActionBarText(mRootView, R.string.shb_watch_settings);
        hideActionBarRightButton(mRootView);

        return mRootView;
    }

    /**
     * One listener serves all four rows and dispatches on the view id; an id with no case does
     * nothing.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.layout_setting_connect_time:
                    moveToNext(new SheSettingsConnectTimeFragment());
                    break;
                case R.id.layout_setting_synchronize_time:
                    moveToNext(new SheSettingsDailyTimeAdjustmentFragment());
                    break;
                case R.id.layout_setting_summer_time:{
                    GattClientService service = mActivity.getGattClientService();
                    // Without a connected service the tap is ignored and no screen opens.
                    if (service == null) {
                        return;
                    }
                    DSTCityInfo info;
                    // In demo mode the city comes from the demo settings singleton; otherwise it
                    // is built from the service's watch state.
                    if(isDemoMode()) {
                        info = DemoModeSetting.getInstance().getHTDSTCityInfo();
                    } else {
                        info = DstWatchStateValuesCreator.getHTDSTCityInfoOn5429(service);
                    }
                    // Only the CityInfo part of the DST city info is handed to the summer-time
                    // screen.
                    SheSettingsSummerTimeFragment fragment = SheSettingsSummerTimeFragment.newInstance(info.getCityInfo());
                    moveToNext(fragment);}
                    break;
                case R.id.layout_handset:
                    moveToNext(new SheHandSetFragment());
                    break;
            }

        }
    };

}
