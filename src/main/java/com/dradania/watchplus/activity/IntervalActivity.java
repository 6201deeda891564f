/*
 * Lets the user pick one interval from the values in R.array.intervals and saves the choice under
 * a preference key supplied by the launching intent. onCreate builds the list adapter, reads the
 * current value for that key and marks its row as checked. Tapping a row moves the check mark
 * through the adapter, redraws the list and writes the new value to preferences immediately, so
 * there is no separate confirm step.
 */
package com.dradania.watchplus.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.dradania.gshockplus.util.GshockplusPrefs;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;

public class IntervalActivity extends CasioplusActivityBase {

    /**
     * Intent extra naming the preference key to read and write; the activity calls finish when it
     * is absent.
     */
    public static final String EXTRA_INTERVAL_PREF_KEY = "extra_interval_pref_key";

    private IntervalListAdapter mIntervalListAdapter;

    private String mIntervalPrefKey;

    public IntervalActivity() {
        super(ScreenType.INTERVAL);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interval);

        mIntervalListAdapter = new IntervalListAdapter();
        final ListView listView = (ListView) findViewById(R.id.list_intervals);
        listView.setAdapter(mIntervalListAdapter);

        mIntervalPrefKey = getIntent().getStringExtra(EXTRA_INTERVAL_PREF_KEY);
        if (mIntervalPrefKey == null) {
            Log.w(Log.Tag.OTHER, "preference key is null.");
            finish();
        }

        final int interval = GshockplusPrefs.getInterval(this, mIntervalPrefKey);
        // If the stored value matches no array entry, no row is checked.
        mIntervalListAdapter.setSelectedInterval(interval);
    }

    /**
     * Keeps the interval values in resource order. The list position serves as the item id and as
     * the index into mIntervals.
     */
    private class IntervalListAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        private final int[] mIntervals;
        private int mSelectedPosition;

        public IntervalListAdapter() {
            super();
            // -1 means no row is checked until setSelectedInterval or a tap picks one.
            mSelectedPosition = -1;
            mInflater = LayoutInflater.from(IntervalActivity.this);
            mIntervals = getResources().getIntArray(R.array.intervals);
        }

        /**
         * Returns the interval at the new position so the caller can save it. The position must
         * lie within mIntervals, or the array access throws.
         */
        public int setSelectedPosition(int position) {
            mSelectedPosition = position;
            return mIntervals[position];
        }

        public void setSelectedInterval(int interval) {
            // Linear search; if the array holds duplicates, the first matching entry wins.
            for (int i = 0; i < mIntervals.length; i++) {
                if (mIntervals[i] == interval) {
                    setSelectedPosition(i);
                    break;
                }
            }
        }

        @Override
        public int getCount() {
            return mIntervals.length;
        }

        @Override
        public Object getItem(int position) {
            return mIntervals[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewGroup row;
            // A recycled row may arrive from ListView, so every field below is reset on each bind,
            // including the checked state and the click listener.
            if (convertView != null) {
                row = (ViewGroup) convertView;
            } else {
                row = (ViewGroup) mInflater.inflate(R.layout.interval_list_item, null);
            }

            final int interval = mIntervals[position];
            final CheckedTextView intervalText = (CheckedTextView) row.findViewById(R.id.checkedtext_interval);
            intervalText.setText(getIntervalStr(IntervalActivity.this, interval));
            intervalText.setChecked(mSelectedPosition == position);
            // A fresh listener per bind captures this row's current position, since a recycled row
            // may have shown a different position before.
            intervalText.setOnClickListener(new ItemClickListener(position));
            return row;
        }
    }

    /**
     * Maps only 5, 10 and 15 to display strings and throws RuntimeException for any other value.
     * Because getView calls this for each entry, an array value outside these three throws when
     * its row is drawn.
     */
    public static String getIntervalStr(Context context, int interval) {
        switch (interval) {
            case 5: {
                return context.getString(R.string.interval_minute_5);
            }
            case 10: {
                return context.getString(R.string.interval_minute_10);
            }
            case 15: {
                return context.getString(R.string.interval_minute_15);
            }
            default:
                break;

        }
        throw new RuntimeException("unknown value:" + interval);
    }

    private class ItemClickListener implements View.OnClickListener {

        private final int mPosition;

        public ItemClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            final int interval = mIntervalListAdapter.setSelectedPosition(mPosition);
            // Redraws the rows so the old check mark clears and the new one shows.
            mIntervalListAdapter.notifyDataSetChanged();

            // Saved at once under the key taken from the intent.
            GshockplusPrefs.setInterval(IntervalActivity.this, mIntervalPrefKey, interval);
        }
    }
}
