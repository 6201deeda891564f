/*
 * Lists the recorded connection history of one watch, chosen by name. newInstance stores the name
 * in the fragment arguments, and onCreate copies it into mWatchName. onCreateView uses that name
 * as the action bar title. onStart rebuilds the rows from the watches held by the GATT client
 * service, keeping only those whose name equals mWatchName.
 */
package com.dradania.watchplus.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradania.gshockplus.application.WatchInfo;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.watchplus.R;

import java.util.List;

public class CmnCasioMenuWatchConnectionLogsFragment extends FragmentBase {

    /**
     * Bundle key that newInstance writes and onCreate reads.
     */
    private static final String ARG_WATCH_NAME = "watch_name";

    private CasioplusActivityBase mActivity;

    /**
     * Stays empty when the fragment was created without arguments; then onStart matches only a
     * watch whose name is empty.
     */
    private String mWatchName = "";

    /**
     * Use this instead of the constructor: arguments set here are restored by the framework when
     * the fragment is recreated, so the name survives.
     */
    public static CmnCasioMenuWatchConnectionLogsFragment newInstance(final String watchName) {
        CmnCasioMenuWatchConnectionLogsFragment fragment = new CmnCasioMenuWatchConnectionLogsFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_WATCH_NAME, watchName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected ScreenType getScreenType() {
        return ScreenType.NO_DATA;
    }

    @Override
    public void onAttach(Activity aActivity) {
        super.onAttach(aActivity);
        mActivity = (CasioplusActivityBase) aActivity;
    }

    @Override
    public void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);

        // Runs before onCreateView, so the title already has the name.
        if (getArguments() != null) {
            mWatchName = getArguments().getString(ARG_WATCH_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater aLayoutInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
        setContainerWidth(aContainer);
        View view = aLayoutInflater.inflate(R.layout.cmn_fragment_casio_menu_watch_connection_logs, aContainer, false);
        showActionBarLeftButton(view, R.drawable.common_barbutton_back);
        showActionBarText(view, mWatchName);
        hideActionBarRightButton(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        GattClientService clientService = mActivity.getGattClientService();
        // These early returns skip the clearing step, leaving any rows from an earlier start in
        // place.
        if (clientService == null) {
            return;
        }
        List<WatchInfo> watchInfoList = clientService.getAndUpdateWatchInfoList();
        if (watchInfoList.isEmpty()) {
            return;
        }

        // Remove all list item (except index 0, 1, 2)
        LinearLayout layoutList = (LinearLayout) getView().findViewById(R.id.layout_list);
        // Walks down from the end so removals do not shift indexes still to be visited; the first
        // three children are fixed rows and stay.
        for (int i = layoutList.getChildCount() - 1; 3 <= i; i--) {
            layoutList.removeViewAt(i);
        }

        // Add new list item (index 3, 4, ... one per connection history entry)
        for (WatchInfo watchInfo : watchInfoList) {
            // Exact, case-sensitive match; if several watches share the name, the histories of all
            // of them are listed.
            if (!watchInfo.getName().equals(mWatchName)) {
                continue;
            }
            for (WatchInfo.ConnectionHistory history : watchInfo.getConnectionHistory(mActivity)) {
                View view = View.inflate(getActivity(), R.layout.cmn_list_item_casio_menu, null);
                TextView textTitle = (TextView) view.findViewById(R.id.text_title);
                textTitle.setText(history.toString());
                View imageNext = view.findViewById(R.id.image_next);
                // INVISIBLE rather than GONE keeps the arrow's space so the titles stay aligned;
                // these rows get no click listener.
                imageNext.setVisibility(View.INVISIBLE);
                // Inserting at index 3 puts each entry above the ones added before it, so the last
                // history entry returned appears at the top.
                layoutList.addView(view, 3);
            }
        }
    }
}
