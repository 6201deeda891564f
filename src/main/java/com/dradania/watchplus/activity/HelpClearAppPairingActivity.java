/*
 * Lists the watches paired with the app in two sections: those whose pairing record can be deleted
 * here, and the currently connected watch, whose record cannot. onCreate creates both section
 * adapters empty, and requestLayout fills them once the GATT client service connects. It splits
 * paired watch records by whether their device equals the service's connected device. A clear tap
 * stores the chosen watch in mClearWatchInfo and opens a confirmation dialog. The dialog's
 * positive button deletes the record through the service and rebuilds both sections.
 */
package com.dradania.watchplus.activity;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradania.gshockplus.application.WatchInfo;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.watchplus.R;
import com.dradania.watchplus.view.AlertDialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * アプリのペアリング設定を解除するには
 */
public class HelpClearAppPairingActivity extends CasioplusActivityBase implements AlertDialogFragment.ICallback{
    /**
     * Dialog id passed to showDialog and checked in onClickPositiveButton, so a positive button
     * from any other dialog does not trigger a deletion.
     */
    private static final int DIALOG_NO_CLEAR = 1;

    /**
     * Holds the connected watch, shown without a clear button; mEnableWatchListAdapter holds every
     * other paired watch.
     */
    private WatchListAdapter mDisableWatchListAdapter;
    private WatchListAdapter mEnableWatchListAdapter;

    /**
     * Adapter-style helper that fills a plain LinearLayout instead of a ListView, inflating every
     * row again on each rebuild and hiding its whole section when it has no watches.
     */
    private class WatchListAdapter {
        private final LayoutInflater mInflater;
        private final ArrayList<WatchInfo> mWatches;
        private final LinearLayout mLayout;
        private final LinearLayout mList;
        /**
         * Decides whether rows get an enabled name and a visible clear button (true) or a disabled
         * name and no button (false).
         */
        private final boolean mEnableClear;

        public WatchListAdapter(LinearLayout layout, LinearLayout list, boolean enableClear) {
            mInflater = LayoutInflater.from(HelpClearAppPairingActivity.this);
            mLayout = layout;
            mList = list;
            mEnableClear = enableClear;
            mWatches = new ArrayList<>();
        }

        /**
         * Copies the given watches into this adapter's own list and then redraws, so later changes
         * to the caller's list do not change what is shown.
         */
        public void setWatchList(List<WatchInfo> watches) {
            mWatches.clear();
            mWatches.addAll(watches);
            notifyDataSetChanged();
        }

        /**
         * Removes all rows and adds one row plus one divider per watch, so three watches give six
         * children, with a divider after the last row too.
         */
        public void notifyDataSetChanged() {
            mList.removeAllViews();
            int count = getCount();
            for (int i=0; i<count; i++) {
                mList.addView(getView(i));
                mList.addView(getBorderView());
            }
            // An empty list hides the section, including its layout around the list, rather than
            // showing an empty frame.
            mLayout.setVisibility((count==0)?View.GONE:View.VISIBLE);
            // Asks the activity's content view to lay out again so the other sections move when
            // this one appears or disappears.
            findViewById(android.R.id.content).requestLayout();
        }

        public int getCount() {
            return mWatches.size();
        }

        public WatchInfo getItem(int position) {
            return mWatches.get(position);
        }

        public View getView(int position) {
            // Inflated without a parent; notifyDataSetChanged attaches it to mList with addView.
            ViewGroup view = (ViewGroup)mInflater.inflate(R.layout.help_clear_watch_pairing_list_item, null);
            TextView nameView = (TextView)view.findViewById(R.id.text_device_name);
            View clearButton = (View)view.findViewById(R.id.button_clear_pairing);
            // Final so the click listener below captures this row's watch rather than reading the
            // position later.
            final WatchInfo info = getItem(position);
            nameView.setText(info.getName());
            nameView.setEnabled(mEnableClear);
            if (mEnableClear) {
                clearButton.setVisibility(View.VISIBLE);
                clearButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickClearWatchPairing(info);
                    }
                });
            } else {
                clearButton.setVisibility(View.GONE);
            }

            return view;
        }

        public View getBorderView() {
            return mInflater.inflate(R.layout.divider, null);
        }
    }

    /**
     * Watch picked for deletion, held from the clear tap until the dialog's positive button; null
     * when no deletion is pending.
     */
    private WatchInfo mClearWatchInfo = null;

    /**
     * Optional BluetoothDevice extra; when present, only that device's record is considered
     * instead of the full watch list.
     */
    public static final String EXTRA_BLUETOOTH_DEVICE = "extra_bluetooth_device";

    public HelpClearAppPairingActivity() {
        super(ScreenType.HELP_CLEAR_APP_PAIRING);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_clear_app_pairing);

        // Both adapters start empty, so both sections stay hidden until the service connects and
        // requestLayout fills them.
        mEnableWatchListAdapter = new WatchListAdapter(
                (LinearLayout)findViewById(R.id.layout_enable_clear_watch),
                (LinearLayout)findViewById(R.id.layout_enable_clear_watch_list),
                true
        );
        mEnableWatchListAdapter.notifyDataSetChanged();

        mDisableWatchListAdapter = new WatchListAdapter(
                (LinearLayout)findViewById(R.id.layout_disable_clear_watch),
                (LinearLayout)findViewById(R.id.layout_disable_clear_watch_list),
                false
        );
        mDisableWatchListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onServiceConnected(GattClientService gattClientService) {
        // The first real fill happens here, because the watch records come from the service.
        requestLayout();
    }

    /**
     * Rebuilds both sections from the service's current state, and does nothing while the service
     * is unavailable.
     */
    private void requestLayout() {
        GattClientService gattClientService = getGattClientService();
        if (gattClientService == null) {
            return;
        }

        List<WatchInfo> enableWatches = new ArrayList<>();
        List<WatchInfo> disableWatches = new ArrayList<>();
        // May be null when no watch is connected; equals against null is false, so every paired
        // watch then goes into the clearable list.
        BluetoothDevice connectedDevice = gattClientService.getConnectionDevice();

        BluetoothDevice bluetoothDevice = getIntent().getParcelableExtra(EXTRA_BLUETOOTH_DEVICE);

        List<WatchInfo> watches;
        if (bluetoothDevice == null) {
            watches = gattClientService.getAndUpdateWatchInfoList();
        } else {
            watches = new ArrayList<>(1);
            watches.add(gattClientService.getWatchInfo(bluetoothDevice));
        }
        // Sorting runs for both branches, and both sections keep the comparator's order because
        // watches are appended in sorted order.
        Collections.sort(watches, CasioplusActivityUtil.getWatchInfoComparator());
        for (WatchInfo watch : watches) {
            // Unpaired watches appear in neither section.
            if (watch.isPaired()) {
                if (watch.getDevice().equals(connectedDevice)) {
                    disableWatches.add(watch);
                } else {
                    enableWatches.add(watch);
                }
            }
        }

        // The no-pairing message shows only when both sections are empty; for example, a single
        // unpaired watch leaves both empty and shows the message.
        boolean hasWatch = enableWatches.isEmpty()==false || disableWatches.isEmpty()==false;
        findViewById(R.id.layout_no_peiring_info).setVisibility(hasWatch ? View.GONE:View.VISIBLE);

        mEnableWatchListAdapter.setWatchList(enableWatches);
        mDisableWatchListAdapter.setWatchList(disableWatches);
    }

    private void onClickClearWatchPairing(WatchInfo info) {
        mClearWatchInfo = info;
        // The dialog text is the watch name, a blank line, then the deletion message.
        showDialog(info.getName() + "\n\n" + getString(R.string.delete_registration_message), true, DIALOG_NO_CLEAR);
    }

    @Override
    public void onClickPositiveButton(int dialogNo) {
        // mClearWatchInfo is reset after the deletion, so a repeated positive callback does
        // nothing; requestLayout then drops the deleted watch from the lists.
        if (dialogNo == DIALOG_NO_CLEAR && mClearWatchInfo != null) {
            clearWatchPairing(mClearWatchInfo);
            mClearWatchInfo = null;
            requestLayout();
        }
    }

    /**
     * ペアリング情報をクリアする
     *
     * @param info クリアする時計のWatchInfo
     */
    private void clearWatchPairing(WatchInfo info) {
        GattClientService gattClientService = getGattClientService();
        if (gattClientService == null) {
            return;
        }

        BluetoothDevice device = info.getDevice();
        // The connection is checked again here, because the sections were split when requestLayout
        // last ran and the connected device may differ now.
        if (device.equals(gattClientService.getConnectionDevice())) {
            // 接続中の場合はペアリングのクリアはできない
            return;
        }

        gattClientService.deleteWatchInfo(device);
    }
}
