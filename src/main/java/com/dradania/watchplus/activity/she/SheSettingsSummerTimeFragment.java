/*
 * Screen for setting the home-time city's daylight saving mode on the watch, built on the shared
 * world-time layout from the base class with the map used for display only. The set button reads
 * the DST buttons and writes the chosen mode through WorldTimeWriter while a progress indicator
 * shows. When the write finishes, a success or error dialog appears, the home-city data is read
 * again from the demo settings or the connected watch, and the screen mode is chosen by whether
 * the view still differs from that data.
 */
package com.dradania.watchplus.activity.she;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradania.gshockplus.application.CityInfo;
import com.dradania.gshockplus.application.DSTCityInfo;
import com.dradania.gshockplus.ble.client.DstWatchStateValuesCreator;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.DemoModeSetting;
import com.dradania.watchplus.activity.ScreenType;
import com.dradania.watchplus.activity.WorldTimeWriter;
import com.dradania.watchplus.activity.she.map.SheWorldMapView;

public class SheSettingsSummerTimeFragment extends SheWorldTimeFragmentBase {
    private static final int DEFAULT_DIALOG_NO = 0;

    /**
     * The city is stored in the fragment arguments under the key show_city.
     */
    public static SheSettingsSummerTimeFragment newInstance(CityInfo city) {
        SheSettingsSummerTimeFragment fragment = new SheSettingsSummerTimeFragment();
        Bundle args = new Bundle();
        args.putParcelable("show_city", city);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected ScreenType getScreenType() {
        return ScreenType.SUMMER_TIME_SETTING_FOR_HOME_TIME;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.she_fragment_summer_time, container, false);

        createView(ret, savedInstanceState, false);

        View setTimeButton = ret.findViewById(R.id.button_set_worldtime);
        setTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view is fetched at click time through getView instead of being captured from
                // onCreateView.
                View contentView = getView();
                DSTCityInfo.DSTSetting dst = getDstSettingButtonState(contentView);
                requestWriteHTDst(dst);
            }
        });

        // 地図側は表示のみ行う
        SheWorldMapView map = (SheWorldMapView)ret.findViewById(R.id.map_view);
        map.setEnabled(false);

        View actionBarView = ret.findViewById(R.id.actionbar);
        showActionBarLeftButton(actionBarView, "sheen_barbutton_back");
        showActionBarText(actionBarView, R.string.dst_settings_of_hometime);
        hideActionBarRightButton(actionBarView);

        View closeButton = ret.findViewById(R.id.sheen_btn_close);
        closeButton.setVisibility(View.INVISIBLE);

        View countryBaseCityTextView = ret.findViewById(R.id.tv_worldtime_country);
        countryBaseCityTextView.setVisibility(View.INVISIBLE);

        return ret;
    }

    @Override
    protected void updateWTHTCityInfo() {
        // Demo mode reads from DemoModeSetting instead of the watch; without a GATT service the
        // method returns and leaves the shown data as it is.
        if (isDemoMode()) {
            DemoModeSetting setting = DemoModeSetting.getInstance();
            DSTCityInfo cityInfo = setting.getHTDSTCityInfo();
            setWTHTCityInfo(cityInfo);
        } else {
            GattClientService gattClientService = mActivity.getGattClientService();
            if (gattClientService == null) {
                return;
            }
            DSTCityInfo cityInfo = DstWatchStateValuesCreator.getHTDSTCityInfoOn5429(gattClientService);
            setWTHTCityInfo(cityInfo);
        }
    }

    private void requestWriteHTDst(DSTCityInfo.DSTSetting dst) {
        // Maps the setting to two flags: AUTO gives isAuto true and isDstOn false, DST_ON gives
        // the reverse, and any other value gives both false.
        boolean isAuto = (dst == DSTCityInfo.DSTSetting.AUTO);
        boolean isDstOn = (dst == DSTCityInfo.DSTSetting.DST_ON);

        mActivity.showProgress(true);

        WorldTimeWriter.writeHTDst(mActivity.getGattClientService(), new WorldTimeWriter.ICallback() {
            @Override
            public void onWrite(boolean isSuccess) {
                // Progress is hidden before either dialog, whether the write succeeded or failed.
                mActivity.showProgress(false);

                if (isSuccess) {
                    mActivity.showProgress(false);
                    showWriteSuccessDialog(DEFAULT_DIALOG_NO);
                } else {
                    showWriteErrorDialog(6, DEFAULT_DIALOG_NO);
                }

                // The data is re-read after the write so the comparison in isChanged is made
                // against the watch's current values.
                updateWTHTCityInfo();
                View contentView = getView();
                Mode mode = (isChanged(contentView) ? Mode.SELECT_CITY_WITH_SETTING : Mode.SELECT_CITY);
                setMode(mode, contentView, true);
            }
        }, mActivity.getConnectedDeviceType(), isDstOn, isAuto);
    }
}
