/*
 * Lists watch models as tappable rows, and each of the eight model rows opens the connection
 * screen preset to its device type. The action bar's right button opens settings. The "other" row
 * checks whether a separate companion app package is installed, then launches it, or else opens
 * its store details page so the user can install it.
 */
package com.dradania.watchplus.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.watchplus.R;

public class CmnSelectEdificeModelFragment extends FragmentBase {
    /** EDIFICE Connected パッケージ名 */
    private static final String EDIFICE_CONNECTED_PACKAGE_NAME = "com.dradania.edificeconnected";

    @Override
    protected ScreenType getScreenType() {
        return ScreenType.EDIFICE_MODEL_SELECT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup aContainer, Bundle savedInstanceState) {
        setContainerWidth(aContainer);
        final View view = inflater.inflate(R.layout.cmn_fragment_select_edifice_model, aContainer, false);

        showActionBarLeftButton(view, R.drawable.common_barbutton_back);
        // The title is passed as a literal string rather than a string resource.
        showActionBarText(view, "EDIFICE");
        showActionBarRightButton(view, R.drawable.common_barbutton_setting);

        // 機種選択ボタン
        view.findViewById(R.id.list_item_eqb_500).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                moveToNext(CmnConnectionFragment.newInstanceFrom(GshockplusUtil.DeviceType.CASIO_EQB_500));
            }
        });
        view.findViewById(R.id.list_item_eqb_510).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                moveToNext(CmnConnectionFragment.newInstanceFrom(GshockplusUtil.DeviceType.CASIO_EQB_510));
            }
        });
        view.findViewById(R.id.list_item_ecb_500).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                moveToNext(CmnConnectionFragment.newInstanceFrom(GshockplusUtil.DeviceType.CASIO_ECB_500));
            }
        });
        view.findViewById(R.id.list_item_eqb_600).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                moveToNext(CmnConnectionFragment.newInstanceFrom(GshockplusUtil.DeviceType.CASIO_EQB_600));
            }
        });
        view.findViewById(R.id.list_item_eqb_700).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                moveToNext(CmnConnectionFragment.newInstanceFrom(GshockplusUtil.DeviceType.CASIO_EQB_700));
            }
        });
        view.findViewById(R.id.list_item_eqb_501).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                moveToNext(CmnConnectionFragment.newInstanceFrom(GshockplusUtil.DeviceType.CASIO_EQB_501));
            }
        });
        view.findViewById(R.id.list_item_eqb_800).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                moveToNext(CmnConnectionFragment.newInstanceFrom(GshockplusUtil.DeviceType.CASIO_EQB_800));
            }
        });
        view.findViewById(R.id.list_item_eqb_900).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                moveToNext(CmnConnectionFragment.newInstanceFrom(GshockplusUtil.DeviceType.CASIO_EQB_900));
            }
        });

        // Branches on the install check done at click time, so installing the app while this
        // screen is open takes effect on the next tap.
        view.findViewById(R.id.list_item_other_edifice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInstalledEdificeConnected()) {
                    // EDIFICE Connectedアプリを起動する
                    final PackageManager pm = getActivity().getPackageManager();
                    // Uses the package's launcher entry point, which the package manager looks up
                    // by package name.
                    final Intent launchIntent = pm.getLaunchIntentForPackage(EDIFICE_CONNECTED_PACKAGE_NAME);
                    startActivity(launchIntent);
                } else {
                    // EDIFICE Connectedアプリのストア内詳細画面を開くことで、アプリをインストールしてもらう
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    // A market: URI with the package id opens that app's details page in a store
                    // app through ACTION_VIEW.
                    intent.setData(Uri.parse("market://details?id=" + EDIFICE_CONNECTED_PACKAGE_NAME));
                    startActivity(intent);
                }
            }
        });

        return view;
    }

    /**
     * Opens the screen behind the settings icon set on the right of the action bar.
     */
    @Override
    protected void onActionBarRightButtonClick(View aView) {
        moveToNext(new CmnSettingsFragment());
    }

    /**
     * EDIFICE Connectedアプリがインストールされているか
     *
     * @return インストールされていればtrue
     */
    private boolean isInstalledEdificeConnected(){
        // Used only to test whether the package exists; the returned info is ignored, and a
        // missing package throws NameNotFoundException, which maps to false.
        final PackageManager pm = getActivity().getPackageManager();
        try{
            pm.getApplicationInfo(EDIFICE_CONNECTED_PACKAGE_NAME, PackageManager.GET_META_DATA);
            return true;
        }catch(final PackageManager.NameNotFoundException e){
            return false;
        }
    }
}
