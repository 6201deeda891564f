/*
 * Lists the paired watches as tappable rows, and tapping a row opens that watch's connection
 * history. onCreateView inflates the static layout and sets up the action bar. onStart runs after
 * the view exists and again each time the screen is started, and it rebuilds the rows from the
 * watch list held by the GATT client service, which it gets through the host activity. onAttach
 * must run first so that mActivity is set, and a tapped row passes its watch name to
 * startWatchConnectionLogsFragment.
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
import java.util.Locale;

public class CmnCasioMenuConnectionLogsFragment extends FragmentBase {

    /**
     * Host activity cast in onAttach; the cast throws if the fragment is attached to any other
     * activity type.
     */
    private CasioplusActivityBase mActivity;

    @Override
    protected ScreenType getScreenType() {
        return ScreenType.CONNECTION_LOGS;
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
        View view = aLayoutInflater.inflate(R.layout.cmn_fragment_casio_menu_connection_logs, aContainer, false);
        showActionBarLeftButton(view, R.drawable.common_barbutton_back);
        showActionBarText(view, R.string.connection_logs);
        hideActionBarRightButton(view);
        return view;
    }

    /**
     * Pushes the per-watch history screen, with the name carried in that fragment's arguments;
     * that screen then keeps only watches whose name is exactly equal.
     */
    protected void startWatchConnectionLogsFragment(final String watchName) {
        moveToNext(CmnCasioMenuWatchConnectionLogsFragment.newInstance(watchName));
    }

    @Override
    public void onStart() {
        super.onStart();

        GattClientService clientService = mActivity.getGattClientService();
        // With no service or no watches the method returns before the clearing step, so rows added
        // on an earlier start stay as they were.
        if (clientService == null) {
            return;
        }
        List<WatchInfo> watchInfoList = clientService.getAndUpdateWatchInfoList();
        if (watchInfoList.isEmpty()) {
            return;
        }

        // Remove all list item (except index 0, 1, 2)
        LinearLayout layoutList = (LinearLayout) getView().findViewById(R.id.layout_list);
        // Counts down from the last child so each removal leaves the indexes still to be visited
        // unchanged; children 0 to 2 are fixed rows of the layout and survive. With 6 children,
        // indexes 5, 4 and 3 are removed.
        for (int i = layoutList.getChildCount() - 1; 3 <= i; i--) {
            layoutList.removeViewAt(i);
        }

        // Add new list item (index 3, 4, ... one per paired watch)
        for (WatchInfo watchInfo : watchInfoList) {
            if (!watchInfo.isPaired()) {
                continue;
            }
            View view = View.inflate(getActivity(), R.layout.cmn_list_item_casio_menu, null);
            TextView textTitle = (TextView) view.findViewById(R.id.text_title);
            textTitle.setText(watchInfo.getName());

            // A negative value means no subtitle. Otherwise the value is split into the quotient
            // and remainder of 60, so 125 shows 02:05 and 3600 shows 60:00. Locale.ENGLISH keeps
            // the digits Latin whatever the device locale.
            int connectedTime = watchInfo.getAutoConnectTime();
            if (connectedTime >= 0) {
                TextView textSub = (TextView) view.findViewById(R.id.text_sub);
                textSub.setVisibility(View.VISIBLE);
                textSub.setText(String.format(Locale.ENGLISH, "%02d:%02d", connectedTime / 60, connectedTime % 60));
            }

            // Copied to a final local so the anonymous listener can capture it.
            final String watchName = watchInfo.getName();
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startWatchConnectionLogsFragment(watchName);
                }
            });
            // Each insert goes at index 3, ahead of the rows already added, so the last paired
            // watch in the list ends up first on screen.
            layoutList.addView(view, 3);
        }
    }
}
