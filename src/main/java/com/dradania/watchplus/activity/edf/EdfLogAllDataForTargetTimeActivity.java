/*
 * Lists the laps of a LaptimeInfo passed in the intent, sortable by lap number or by lap time,
 * with a bottom menu that slides away while the list scrolls. onCreate builds LogListAdapter,
 * which copies and sorts the laps, and wires the two sort buttons to setSort, which re-sorts the
 * adapter. When the window gains focus, a touch listener is attached only if the list reaches down
 * into the menu. That listener reads the adapter's scroll state to decide when to hide or show the
 * menu. Each row shows a lap or split time by the saved display type, plus a difference from the
 * previous row or the fastest lap.
 */
package com.dradania.watchplus.activity.edf;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradania.gshockplus.application.LaptimeInfo;
import com.dradania.gshockplus.util.GshockplusPrefs;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.CasioplusActivityBase;
import com.dradania.watchplus.activity.DemoModeSetting;
import com.dradania.watchplus.activity.ScreenType;
import com.dradania.watchplus.view.CasioplusAnimationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class EdfLogAllDataForTargetTimeActivity extends CasioplusActivityBase {
    public static final String EXTRA_LAPTIME_INFO = "laptime_info";

    private LaptimeInfo mLaptimeInfo;
    private LogListAdapter mLogListAdapter = null;
    /**
     * Sort key, either "lap" or "time"; any other value leaves the button selection and list order
     * unchanged.
     */
    private String mSort = "lap";

    public EdfLogAllDataForTargetTimeActivity() {
        super(ScreenType.LOG_ALL_DATA);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLaptimeInfo = getIntent().getParcelableExtra(EXTRA_LAPTIME_INFO);
        if (mLaptimeInfo == null) {
            finish();
            return;
        }

        setContentView(R.layout.edf_activity_log_all_data_for_target_time);

        // The adapter must exist before setSort below, which calls into it; its constructor
        // already sorts by the initial "lap" key.
        mLogListAdapter = new LogListAdapter();
        ListView dataListView = (ListView) findViewById(R.id.list_data);
        // The adapter is also the scroll listener, which tracks whether the list is scrolling for
        // OnScrollTouchListener.
        dataListView.setOnScrollListener(mLogListAdapter);
        dataListView.setAdapter(mLogListAdapter);
        dataListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        findViewById(R.id.button_sort_lap).setOnClickListener(mOnClickListener);
        findViewById(R.id.button_sort_time).setOnClickListener(mOnClickListener);

        setSort(getSort());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // View bounds are read on focus because they are only valid after layout. Example: list
        // bottom 1200 and menu top 1100 means overlap, so the hide-on-scroll listener is
        // installed; otherwise the listener is cleared to null.
        if (hasFocus && mLogListAdapter != null) {
            final View dataList = findViewById(R.id.list_data);
            final View menu = findViewById(R.id.layout_under_menu);

            Log.d(Log.Tag.OTHER, "list-bottom=" + dataList.getBottom() + ", under-menu-top=" + menu.getTop());
            View.OnTouchListener listener = null;

            if (dataList.getBottom() >= menu.getTop()) {
                // A new listener on each focus gain resets the menu to visible and enabled.
                listener = new OnScrollTouchListener(menu);
            }
            dataList.setOnTouchListener(listener);
        }
    }

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View aView) {
            switch (aView.getId()) {
                case R.id.button_sort_lap:
                    setSort("lap");
                    requestExtendConnecting();
                    break;
                case R.id.button_sort_time:
                    setSort("time");
                    requestExtendConnecting();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Hides the menu when the finger drags up while the list scrolls and shows it when the finger
     * drags down. A tap inside the menu's band while idle brings it back.
     */
    private final class OnScrollTouchListener implements View.OnTouchListener {
        /**
         * Minimum change in Y, in pixels, before direction counts: moving from 100 to 104 is
         * ignored, while 100 to 107 is a downward drag that shows the menu.
         */
        private static final float SAMPLING = 5.0f;
        private final CasioplusAnimationUtils.ViewAnimationController mAnimationController;
        private final View mView;
        private boolean mVisible;
        /**
         * The menu's top and bottom at construction serve as animation targets and as the tap band
         * checked on ACTION_UP.
         */
        private final int mTop;
        private final int mBottom;
        private float mBeforeY = 0f;
        private int mActivePointerId = MotionEvent.INVALID_POINTER_ID;

        public OnScrollTouchListener(View view) {
            mAnimationController = new CasioplusAnimationUtils.ViewAnimationController(view, true);

            mTop = view.getTop();
            mBottom = view.getBottom();
            mView = view;
            mVisible = true;
            view.clearAnimation();
            setButtonEnable(true);

        }

        @Override
        public boolean onTouch(View aView, MotionEvent aEvent) {
            float y;
            int index;
            boolean found;

            // Masking strips the pointer index bits, so POINTER_DOWN and POINTER_UP match their
            // case labels.
            final int action = aEvent.getAction() & MotionEvent.ACTION_MASK;

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mActivePointerId = aEvent.getPointerId(0);
                    mBeforeY = aEvent.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Drags count only while the list reports a non-idle scroll state, so a plain
                    // touch does not toggle the menu.
                    if (mLogListAdapter.isScrolling()) {
                        found = true;
                        index = aEvent.findPointerIndex(mActivePointerId);
                        // If the tracked pointer has gone, pointer 0 takes over and only the
                        // baseline is reset, so a jump between fingers does not toggle the menu.
                        if (index == -1) {
                            index = 0;
                            found = false;
                            mActivePointerId = aEvent.getPointerId(index);
                        }
                        y = aEvent.getY(index);
                        if (found == false) {
                            mBeforeY = y;
                        } else {
                            if (Math.abs(mBeforeY - y) > SAMPLING) {
                                setVisible(y > mBeforeY);
                                mBeforeY = y;
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                    index = aEvent.findPointerIndex(mActivePointerId);
                    if (index == -1) {
                        index = 0;
                        mActivePointerId = aEvent.getPointerId(index);
                    }
                    y = aEvent.getY(index);
                    // A release while idle, within the menu's band, brings a hidden menu back.
                    if (mLogListAdapter.isScrolling() == false && mTop < y && y < mBottom) {
                        if (mVisible == false) {
                            setVisible(true);
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A newly pressed finger becomes the tracked pointer with a fresh baseline.
                    index = aEvent.getActionIndex();
                    mActivePointerId = aEvent.getPointerId(index);
                    mBeforeY = aEvent.getY(index);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mActivePointerId = MotionEvent.INVALID_POINTER_ID;
                    break;
            }

            // Returning false leaves every event to the ListView, so scrolling and item clicks
            // still work.
            return false;
        }

        private void setVisible(boolean visible) {
            // No-op when unchanged, so repeated drags in the same direction don't restart the
            // animation.
            if (mVisible == visible) {
                return;
            }
            mVisible = visible;

            mAnimationController.startAnimation(visible ? mTop : mBottom);

            // Menu controls are disabled while hidden, so they take no taps in their off-screen
            // position.
            setButtonEnable(visible);
        }

        private void setButtonEnable(boolean enabled) {
            // The menu view must be a ViewGroup, or this cast throws ClassCastException.
            setDeepEnabled((ViewGroup) mView, enabled);
        }
    }

    private String getSort() {
        return mSort == null ? "lap" : mSort;
    }

    private void setSort(String aSort) {
        // Sets the selected state so exactly one sort button shows as chosen.
        if ("lap".equals(aSort)) {
            findViewById(R.id.button_sort_lap).setSelected(true);
            findViewById(R.id.button_sort_time).setSelected(false);
        } else if ("time".equals(aSort)) {
            findViewById(R.id.button_sort_lap).setSelected(false);
            findViewById(R.id.button_sort_time).setSelected(true);
        }
        mSort = aSort;
        mLogListAdapter.updateSort(aSort);
    }

    private boolean isDisplayTypeLap() {
        String displayTimeType =
                isDemoMode() ? DemoModeSetting.getInstance().getLaptimeDisplayTimeType()
                        : GshockplusPrefs.getLaptimeSelectedDisplayType(this);
        // Any value other than "split", including null, counts as lap display.
        return ("split".equals(displayTimeType) == false);
    }

    private class LogListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
        private final List<LaptimeInfo.Lap> mLapList;
        private final LayoutInflater mInflater;

        private boolean mIsScrolling = false;
        private final ExtendConnectingScrollListener mExtendConnectingScrollListener;

        public LogListAdapter() {
            super();
            mExtendConnectingScrollListener = new ExtendConnectingScrollListener(EdfLogAllDataForTargetTimeActivity.this);
            mInflater = LayoutInflater.from(EdfLogAllDataForTargetTimeActivity.this);
            mLapList = new ArrayList<LaptimeInfo.Lap>();

            updateLaptimeInfo();
        }

        /**
         * Copies the laps from mLaptimeInfo in index order, then sorts them by the current key.
         */
        public void updateLaptimeInfo() {
            mLapList.clear();
            for (int i = 0; i < mLaptimeInfo.getLapSize(); i++) {
                LaptimeInfo.Lap lap = mLaptimeInfo.getLap(i);
                mLapList.add(lap);
            }
            updateSort(getSort());
            notifyDataSetChanged();
        }

        public void updateSort(String aSort) {
            if ("lap".equals(aSort)) {
                Collections.sort(mLapList, new Comparator<LaptimeInfo.Lap>() {

                    @Override
                    public int compare(com.dradania.gshockplus.application.LaptimeInfo.Lap arg0,
                            com.dradania.gshockplus.application.LaptimeInfo.Lap arg1) {
                        // Sorts ascending by lap number.
                        int lapNo0 = arg0.getNumberFromIndex();
                        int lapNo1 = arg1.getNumberFromIndex();
                        return  lapNo0 - lapNo1;
                    }
                });
            } else if ("time".equals(aSort)) {
                Collections.sort(mLapList, new Comparator<LaptimeInfo.Lap>() {

                    @Override
                    public int compare(com.dradania.gshockplus.application.LaptimeInfo.Lap lhs,
                            com.dradania.gshockplus.application.LaptimeInfo.Lap rhs) {
                        long lapTime0 = lhs.getLapTime();
                        long lapTime1 = rhs.getLapTime();
                        // The sign of the long difference gives -1 or 1 without narrowing it to
                        // int; equal times fall back to lap number, so ties have a fixed order.
                        long diff = lapTime0 - lapTime1;
                        if (diff == 0) {
                            int lapNo0 = lhs.getNumberFromIndex();
                            int lapNo1 = rhs.getNumberFromIndex();
                            return lapNo0 - lapNo1;
                        } else {
                            return diff < 0 ? -1 : 1;
                        }
                    }
                });
            }
            notifyDataSetChanged();
        }

        public boolean isScrolling() {
            return mIsScrolling;
        }

        @Override
        public void onScroll(AbsListView l, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            mExtendConnectingScrollListener.onScroll(l, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            mExtendConnectingScrollListener.onScrollStateChanged(view, scrollState);
            // Any non-idle state, whether touch scrolling or a fling, counts as scrolling.
            mIsScrolling = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE ? false : true;
        }

        @Override
        public int getCount() {
            return mLapList.size();
        }

        @Override
        public LaptimeInfo.Lap getItem(int aPosition) {
            return mLapList.get(aPosition);
        }

        @Override
        public long getItemId(int aPosition) {
            // Item id is just the position, so ids change whenever the list is re-sorted.
            return aPosition;
        }

        @Override
        public View getView(int aPosition, View aView, ViewGroup aParent) {
            View listItem;
            // Reuses a recycled row when given one; every field is set below, so stale content is
            // overwritten.
            if (aView == null) {
                listItem = mInflater.inflate(R.layout.edf_log_lap_list_item_for_target_time, null);
            } else {
                listItem = aView;
            }

            View imgSelectIcon = listItem.findViewById(R.id.image_select_icn);
            TextView textNumber = (TextView) listItem.findViewById(R.id.text_number);
            TextView textLap = (TextView) listItem.findViewById(R.id.text_lap);
            View imgFastestLap = listItem.findViewById(R.id.image_fastestlap);
            TextView textDiff = (TextView) listItem.findViewById(R.id.text_diff);

            String number;
            final LaptimeInfo.Lap lap = getItem(aPosition);
            // The shown time follows the display type, but the difference below always uses lap
            // times.
            boolean isLaptime = isDisplayTypeLap();
            long lapTime = lap.getLapTime();
            long time;
            if (isLaptime) {
                time = lapTime;
            } else {
                time = lap.getSplitTime();
            }

            final String sort = getSort();
            String diffTime;

            // In lap order each row shows its lap time minus the previous row's, e.g. 31500 after
            // 30000 gives 1500; the first row shows 0 without the sign flag.
            if ("lap".equals(sort)) {
                if (aPosition == 0) {
                    diffTime = LaptimeInfo.getDisplayDiffTime(0, false);
                } else {
                    diffTime = LaptimeInfo.getDisplayDiffTime(lapTime - getItem(aPosition - 1).getLapTime(), true);
                }
            } else {
                // In time order each row is compared with the fastest lap; the first row, which
                // holds the smallest lap time, shows 0.
                if (aPosition == 0) {
                    diffTime = LaptimeInfo.getDisplayDiffTime(0, false);
                } else {
                    diffTime = LaptimeInfo.getDisplayDiffTime(lapTime - mLaptimeInfo.getFastestLap(), true);
                }
            }

            // Zero-padded to at least three digits, e.g. 7 becomes "007" while 1234 stays "1234";
            // Locale.US keeps ASCII digits.
            number = String.format(Locale.US, "%03d", lap.getNumberFromIndex());

            textNumber.setText(number);
            textLap.setText(LaptimeInfo.getTimeSpanned(time));
            textDiff.setText(diffTime);

            // Both icons are hidden on every row, which also clears them on recycled views.
            imgFastestLap.setVisibility(View.GONE);
            imgSelectIcon.setVisibility(View.GONE);

            return listItem;
        }
    }
}
