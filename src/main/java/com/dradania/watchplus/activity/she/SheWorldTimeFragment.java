/*
 * Shows the world-time city screen and sends the chosen city back to the fragment that opened it.
 * The factories record a target fragment and request code and put either a city or an area into
 * the arguments. The set button returns the selected city and its DST setting, moves that city to
 * the front of the world-time history and then pops back to the home entry. History is stored in
 * the demo settings in demo mode, and otherwise in the paired watch's info, which is also written
 * to the database. The search box and close button open the city list or switch back to map mode,
 * and updateWTHTCityInfo picks the current world-time city from the same demo-or-watch source.
 */
package com.dradania.watchplus.activity.she;

import android.app.Fragment;
import android.app.FragmentManager;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.dradania.gshockplus.application.CityInfo;
import com.dradania.gshockplus.application.DSTCityInfo;
import com.dradania.gshockplus.application.WatchInfo;
import com.dradania.gshockplus.ble.client.DstWatchStateValuesCreator;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.DemoModeSetting;
import com.dradania.watchplus.activity.FragmentBase;
import com.dradania.watchplus.activity.ScreenType;
import com.dradania.watchplus.activity.she.map.SheWorldMapView;
import com.dradania.watchplus.application.CasioplusApplication;
import com.dradania.watchplus.view.SheSearchView;

import java.util.List;

/**
 * ワールドタイム画面（シェル）
 */
public class SheWorldTimeFragment extends SheWorldTimeFragmentBase {
    @Override
    protected ScreenType getScreenType() {
        return ScreenType.WORLDTIME_CURRENT_CITY;
    }

    /**
     * The target fragment and request code let the result set on this screen reach the fragment
     * that opened it; the city goes in under "show_city".
     */
    public static SheWorldTimeFragment newInstance(Fragment target, int requestCode, CityInfo cityInfo) {
        SheWorldTimeFragment fragment = new SheWorldTimeFragment();
        fragment.setTargetFragment(target, requestCode);
        Bundle args = new Bundle();
        args.putParcelable("show_city", cityInfo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the city factory, except the bundle holds only the area, under "show_area".
     */
    public static SheWorldTimeFragment newInstance(Fragment target, int requestCode, AreaInfo areaInfo) {
        SheWorldTimeFragment fragment = new SheWorldTimeFragment();
        fragment.setTargetFragment(target, requestCode);
        Bundle args = new Bundle();
        args.putParcelable("show_area", areaInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.she_fragment_world_time, container, false);
        final View finalRootView = rootView;
        createView(rootView, savedInstanceState, true);
        SheWorldMapView mapView = (SheWorldMapView)rootView.findViewById(R.id.map_view);

        rootView.findViewById(R.id.button_set_worldtime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no service the tap does nothing: no result is set and the screen stays
                // open.
                GattClientService service = mActivity.getGattClientService();
                if (service == null) {
                    return;
                }
                BluetoothDevice device = getBluetoothDevice();
                DSTCityInfo selectedCityInfo = getSelectedCityInfo();
                DSTCityInfo WTHTCityInfo = getWTHTCityInfo();
                // The result is set before the history update, so it does not depend on whether
                // the history is changed.
                Intent i = new Intent();
                i.putExtra("city_info", selectedCityInfo.getCityInfo());
                i.putExtra("dst_setting", selectedCityInfo.getDSTSetting());
                setResult(FragmentBase.Result.OK, i);
                // History changes only when the city number is not 65533 and the selected display
                // name differs from the current world-time city. Choosing the city already shown
                // leaves the history alone but still returns the result and pops.
                if(selectedCityInfo.getCityInfo().getCityNo() != 65533
                        && !WTHTCityInfo.getCityInfo().getDisplayCityForApp().equals(selectedCityInfo.getCityInfo().getDisplayCityForApp())) {
                    String city = selectedCityInfo.getCityInfo().toString();
                    if (isDemoMode()) {
                        DemoModeSetting demoModeSetting = DemoModeSetting.getInstance();
                        List<String> wtCityList = demoModeSetting.getWTCityList();
                        // Removing the city and then inserting it at index 0 keeps each entry
                        // once. For example, [A, B, C] with B chosen becomes [B, A, C] before
                        // sorting, and a new city D gives [D, A, B, C].
                        wtCityList.remove(city);
                        wtCityList.add(0, city);
                        // デモモードでは履歴を並べ替えて保存
                        demoModeSetting.setWTCityList(sortHistory(wtCityList, mActivity, device));
                    } else {
                        // A missing device returns here, after the result was set but before the
                        // back-stack pop.
                        if (device == null) {
                            return;
                        }
                        // The watch info's list is changed and then the whole record is inserted
                        // or updated in the database.
                        WatchInfo info = service.getWatchInfo(device);
                        List<String> wtCityList = info.getWTCityList();
                        wtCityList.remove(city);
                        wtCityList.add(0, city);
                        // 履歴を並べ替えて保存
                        info.setWTCityList(sortHistory(wtCityList, mActivity, device));
                        ((CasioplusApplication) mActivity.getApplication()).getDBHelper().insertOrUpdatePairedWatchInfo(info);
                    }
                }
                // Pops every entry above the one named "SHE_HOME" and that entry too, removing
                // this screen and the ones that led to it.
                getFragmentManager().popBackStackImmediate("SHE_HOME", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });

        SheSearchView searchView = (SheSearchView)rootView.findViewById(R.id.actionbar).findViewById(R.id.actionbar_searchbox);
        EditText editText = searchView.getQueryText();
        // Turning focus off stops typing in place, so a tap opens the city search list instead,
        // with request code 1 for its result.
        editText.setFocusable(false);
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToNextForResult(SheCityListFragment.newInstance(true, ScreenType.WORLDTIME_CITY_SEARCH), 1);
            }
        });
        searchView.applyColorSet(mActivity.getColorSet());

        rootView.findViewById(R.id.sheen_btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GattClientService service = mActivity.getGattClientService();
                if (service == null) {
                    return;
                }
                // Switches this screen's own root view back to map mode; this also needs the
                // service to be present.
                setMode(Mode.MAP, finalRootView, true);
            }
        });

        RelativeLayout relativeLayout = (RelativeLayout)rootView.findViewById(R.id.she_background_city_panel);
        // 背面へのタッチを遮断する
        RelativeLayout.OnClickListener listener = new RelativeLayout.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };

        relativeLayout.setOnClickListener(listener);


        return rootView;
    }

    @Override
    protected void updateWTHTCityInfo() {
        // Uses the same source choice as the home-time path: demo settings in demo mode, otherwise
        // the world-time DST city info built from the service's watch state.
        if (isDemoMode()) {
            setWTHTCityInfo(DemoModeSetting.getInstance().getWTDSTCityInfo());
        } else {
            setWTHTCityInfo(DstWatchStateValuesCreator.getWTDSTCityInfoOn5429(mActivity.getGattClientService()));
        }
    }

}
