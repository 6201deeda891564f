/*
 * Builds the settings top screen: a list of paired watches taken from the GattClientService,
 * followed by fixed rows for data box, demo mode, help, a watch web site and about.
 * WatchListAdapter does not back an AdapterView; it clears and re-inflates the rows itself each
 * time notifyDataSetChanged runs, which happens on view creation, on service connection and on
 * every resume. The service is read in onCreateView and replaced when the activity reports a
 * connection; while it is null, the list shows only the empty view and the "add watch" row. The
 * data box row is shown only when the database holds a paired watch of one of four device types.
 */
package com.dradania.watchplus.activity;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradania.gshockplus.application.WatchInfo;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.watchplus.R;
import com.dradania.watchplus.application.CasioplusApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CmnSettingsFragment extends FragmentBase {

    /**
     * Request code for the web site confirmation dialog, matched in onDismissDialog.
     */
    private static final int REQUEST_CODE_CASIO_WATCH_SITE = 1;

    private CasioplusActivityBase mActivity;
    /**
     * May be null until onActivityServiceConnected runs; the watch list then comes out empty.
     */
    private GattClientService mGattClientService;
    private WatchListAdapter mWatchListAdapter;

    @Override
    protected ScreenType getScreenType() {
        return ScreenType.SETTINGS;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (CasioplusActivityBase)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup aContainer, Bundle savedInstanceState) {
        setContainerWidth(aContainer);
        mGattClientService = mActivity.getGattClientService();
        View rootView = inflater.inflate(R.layout.cmn_fragment_settings, aContainer, false);

        rootView.findViewById(R.id.layout_data_box).setOnClickListener(mOnClickListener);
        rootView.findViewById(R.id.layout_demo_mode).setOnClickListener(mOnClickListener);
        rootView.findViewById(R.id.layout_help).setOnClickListener(mOnClickListener);
        rootView.findViewById(R.id.layout_casio_watch_site).setOnClickListener(mOnClickListener);
        rootView.findViewById(R.id.layout_about).setOnClickListener(mOnClickListener);

        ViewGroup list = (ViewGroup)rootView.findViewById(R.id.layout_watch_list);
        View emptyView = rootView.findViewById(R.id.layout_watch_list_empty);
        mWatchListAdapter = new WatchListAdapter(inflater, list, emptyView);
        // First build of the list; if the service is not bound yet, it shows the empty view and
        // the "add watch" row.
        mWatchListAdapter.notifyDataSetChanged();

        showActionBarLeftButton(rootView, R.drawable.common_barbutton_back);
        showActionBarText(rootView, R.string.settings);
        hideActionBarRightButton(rootView);

        return rootView;
    }

    @Override
    public void onActivityServiceConnected(GattClientService service) {
        // Stores the new service before rebuilding, because the adapter reads this field.
        mGattClientService = service;

        // The service can connect before onCreateView has created the adapter, hence the null
        // check.
        if (mWatchListAdapter != null) {
            mWatchListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilding on resume shows names renamed or watches deleted on the watch detail screen.
        if (mWatchListAdapter != null) {
            mWatchListAdapter.notifyDataSetChanged();
        }

        // Data box visibility is recomputed on every resume from the database, not from the
        // service list.
        View rootView = getView();
        rootView.findViewById(R.id.layout_data_box)
            .setVisibility(isEnableDataBox() ? View.VISIBLE : View.GONE);

    }

    /**
     * Data Box を使用可能な時計がペアリング済みであるかを判定する。
     * @return Data Boxを使用する場合は true
     */
    private boolean isEnableDataBox() {
        // Reads the paired watches stored in the database, unlike the watch list, which uses the
        // service.
        final CasioplusApplication app = (CasioplusApplication)getActivity().getApplication();

        for (WatchInfo watchInfo : app.getDBHelper().getPairedWatchInfoList()) {
            GshockplusUtil.DeviceType deviceType = GshockplusUtil.DeviceType.getDeviceType(watchInfo.getDeviceName());

            // getDeviceType can return null; the == comparisons treat that as no match, so unknown
            // names never enable the row.
            if (deviceType == GshockplusUtil.DeviceType.CASIO_EQB_500
                    || deviceType == GshockplusUtil.DeviceType.CASIO_EQB_501
                    || deviceType == GshockplusUtil.DeviceType.CASIO_EQB_800
                    || deviceType == GshockplusUtil.DeviceType.CASIO_EQB_900) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onDismissDialog(int requestCode, boolean isPositiveButtonClicked) {
        if (requestCode == REQUEST_CODE_CASIO_WATCH_SITE && isPositiveButtonClicked) {
            // The target address comes from a string resource and is opened with ACTION_VIEW, so
            // another app handles it.
            Uri uri = Uri.parse(getResources().getString(R.string.uri_casio_watch_site));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            mActivity.startActivityUnMultiple(intent);
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every row handled here has a listener set in onCreateView; other ids do nothing.
            switch (v.getId()) {
            case R.id.layout_data_box:
                moveToNext(new CmnDataboxFragment());
                break;

            case R.id.layout_demo_mode:
                moveToNext(new CmnDemoModeFragment());
                break;

            case R.id.layout_help:
                mActivity.startActivityUnMultiple(new Intent(mActivity, HelpTopActivity.class));
                break;

            case R.id.layout_casio_watch_site:
                // The dialog is built on the outer fragment so that its result reaches
                // onDismissDialog with this request code.
                CmnAlertDialogFragment.Builder builder = new CmnAlertDialogFragment.Builder(CmnSettingsFragment.this);
                builder
                    .setMessage(R.string.open_casio_watch_site_message)
                    .setNegativeButton(true);

                builder.show(REQUEST_CODE_CASIO_WATCH_SITE);
                break;

            case R.id.layout_about:
                moveToNext(new CmnAboutFragment());
                break;
            }
        }
    };

    /**
     * 時計リストを表示する View のアダプター。
     *
     */
    private class WatchListAdapter {

        /**
         * Used to inflate every row, both watch rows and the "add watch" row.
         */
        private final LayoutInflater mInflater;
        /**
         * Parent that rows are added to directly; it is cleared on each rebuild.
         */
        private final ViewGroup mList;
        /**
         * Shown only when no paired watch is listed.
         */
        private final View mEmptyView;

        public WatchListAdapter(final LayoutInflater aInflater, final ViewGroup aList, final View aEmptyView) {
            mInflater = aInflater;
            mList = aList;
            mEmptyView = aEmptyView;
        }

        /**
         * 時計リストの View を更新
         */
        public void notifyDataSetChanged() {
            // The list is fetched fresh from the service on every call; nothing is cached between
            // rebuilds.
            final List<WatchInfo> list = getConnectedWatchInfoList();

            // 一旦リストのViewを全削除
            mList.removeAllViews();

            final int size = list.size();
            // Example: two paired watches give three children and a hidden empty view; none gives
            // one child (the "add watch" row) and a visible empty view.
            mEmptyView.setVisibility(size == 0 ? View.VISIBLE : View.GONE);

            // データ分Viewを追加
            for (int i = 0; i < size; i++) {
                View view = getView(list.get(i));
                mList.addView(view);
            }

            // 最後に"add watch"のViewを追加
            mList.addView(getAddWatchView());
        }

        /**
         * ペアリング済みの時計情報リストを取得する。
         *
         * @return 時計リスト
         */
        private List<WatchInfo> getConnectedWatchInfoList() {
            final List<WatchInfo> list = new ArrayList<WatchInfo>();
            // No bound service yields an empty list rather than null, so the caller can call
            // size() directly.
            if (mGattClientService == null) {
                return list;
            }

            // Only entries reporting isPaired are kept from the service's list.
            for (WatchInfo info : mGattClientService.getAndUpdateWatchInfoList()) {
                if (info.isPaired()) list.add(info);
            }

            // 時計情報をソート
            Collections.sort(list, CasioplusActivityUtil.getWatchInfoComparator());

            // Sorted with the shared comparator, so the row order matches other watch lists that
            // use it.
            return list;
        }

        /**
         * 時計情報リストの1アイテムを表す View を取得する。
         *
         * @param aWatchInfo 表示する時計情報
         * @return リストのアイテムとして追加する View
         */
        private View getView(final WatchInfo aWatchInfo) {
            // 全設定共通のリストアイテムViewを取得
            View view = mInflater.inflate(R.layout.cmn_watch_list_item, null);
            ImageView iconView = (ImageView)view.findViewById(R.id.image_watch_left_icon);
            TextView nameView = (TextView)view.findViewById(R.id.text_watch_name);

            // Watch rows and the "add watch" row use the same layout and differ only in icon, text
            // and click target.
            iconView.setImageResource(R.drawable.common_cell_icon_watch);
            nameView.setText(aWatchInfo.getName());

            // 端末をFragment引数に設定し、ペアリング端末設定画面へ遷移させるリスナ設定
            final BluetoothDevice device = aWatchInfo.getDevice();
            // Each row captures its own device, so a tap opens the detail screen for that watch
            // through newInstanceFrom.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moveToNext(CmnSettingsConnectedWatchFragment.newInstanceFrom(device));
                }
            });

            return view;
        }

        /**
         * "add watch" View を取得する。
         *
         * @return リストのアイテムとして追加する View
         */
        private View getAddWatchView() {
            // 全設定共通のリストアイテムViewを取得
            View view = mInflater.inflate(R.layout.cmn_watch_list_item, null);
            ImageView iconView = (ImageView)view.findViewById(R.id.image_watch_left_icon);
            TextView nameView = (TextView)view.findViewById(R.id.text_watch_name);

            // Always added last by notifyDataSetChanged, so it follows the sorted watch rows.
            iconView.setImageResource(R.drawable.common_cell_icon_add_watch);
            nameView.setText(R.string._connect_new_watch);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the "add watch" row moves to CmnSplashFragment.
                    moveToNext(new CmnSplashFragment());
                }
            });

            return view;
        }
    }

}
