/*
 * Shows a searchable, sectioned city list inside EdfWorldTimeActivity and hands the tapped city to
 * that activity. onAttach keeps the host, onCreateView builds the adapter and loads the cities,
 * and query changes narrow the current list when the new text contains the previous one but reload
 * the application's full list otherwise. The adapter keeps the matching cities plus a display list
 * in which null entries stand for section headers, and rebuilds its section indexes after every
 * load or filter. Scrolling, submitting the query, destroying the view and the first onStart after
 * each request ask the host to close the soft keyboard.
 */
package com.dradania.watchplus.activity.edf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dradania.gshockplus.application.CityInfo;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.application.CasioplusApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class EdfCityListFragment extends Fragment implements SearchView.OnQueryTextListener {
    /**
     * OnQueryTextChange後の値
     */
    private String mBeforeText = null;

    private ListView mCityListView;
    /**
     * Set in onAttach by a cast, so attaching to any other activity type throws
     * ClassCastException; while it is null, loading and the keyboard calls do nothing.
     */
    private EdfWorldTimeActivity mActivity = null;
    private CityListAdapter mCityListAdapter = null;

    /**
     * 次回onStart時にIMEを閉じるフラグ（onStartで閉じた後はfalseになる）
     */
    private boolean mCloseImeNextOnStart = true;

    /** タグ */
    public static final String TAG = EdfCityListFragment.class.getSimpleName();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (EdfWorldTimeActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.edf_fragment_city_list, container, false);

        // The explanation row reuses the city row's text ids as column captions and hides its
        // arrow image.
        View layoutExplanation = v.findViewById(R.id.layout_explanation);
        TextView text;
        text = (TextView) layoutExplanation.findViewById(R.id.text_city);
        text.setText(R.string.explanation_city_name);
        text = (TextView) layoutExplanation.findViewById(R.id.text_country);
        text.setText(R.string.explanation_country_name);
        View image = layoutExplanation.findViewById(R.id.image_next);
        image.setVisibility(View.GONE);

        mCityListAdapter = new CityListAdapter(inflater);
        mCityListView = (ListView) v.findViewById(R.id.list_city);
        mCityListView.setAdapter(mCityListAdapter);
        mCityListView.setOnItemClickListener(mOnItemClickListener);
        // The adapter also listens for scrolling so it can close the keyboard when the user
        // scrolls the list.
        mCityListView.setOnScrollListener(mCityListAdapter);

        // 単一選択モード
        mCityListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Listを読み込み
        mCityListAdapter.loadCityList();

        return v;
    }

    /**
     * 次回onStart時にソフトキーボードを閉じるよう設定する。
     */
    public void closeImeNextOnStart() {
        mCloseImeNextOnStart = true;
    }

    @Override
    public void onStart() {

        super.onStart();
        // The flag starts true, so the first onStart closes the keyboard; after that, only a call
        // to closeImeNextOnStart makes the next onStart do it again.
        if (mActivity != null && mCloseImeNextOnStart) {
            mActivity.closeSearchViewIme();
            mCloseImeNextOnStart = false;
        }
    }

    @Override
    public void onDestroyView() {
        if (mActivity != null) {
            mActivity.closeSearchViewIme();
        }
        super.onDestroyView();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        Log.d(Log.Tag.USER, "onQueryTextChange " + newText);
        // 入力値なければ全リスト、
        if (TextUtils.isEmpty(newText)) {
            // Reloads only when the previous text was non-empty; going from null or "" to "" keeps
            // the current list, while clearing "to" restores every city.
            if (!TextUtils.isEmpty(mBeforeText)) {
                mCityListAdapter.loadCityList();
            }
        } else {
            // Narrowing is enough here because any name containing newText also contains
            // mBeforeText: after "to", typing "tok" or "ato" filters the already reduced list
            // without a reload.
            if (mBeforeText != null && newText.contains(mBeforeText)) {
                // 値追加の場合はmBeforeTextなString.containでフィルタ
                mCityListAdapter.addFilter(newText);
            } else {
                // 値追加でない場合は、Listを読み込んでから再度フィルタリング
                mCityListAdapter.loadCityList();
                // A shorter or different query, such as "tok" back to "to", needs the full list
                // first, because addFilter can only remove entries.
                mCityListAdapter.addFilter(newText);
            }
        }
        // 値保持
        mBeforeText = newText;

        // Returning false leaves the SearchView to apply its own default handling of the change.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.d(Log.Tag.USER, "onQueryTextSubmit " + query);
        // ボタン押下でIMEを閉じる
        if (mActivity != null) {
            mActivity.closeSearchViewIme();
        }
        // Returning true marks the submit as handled, so the SearchView takes no default action of
        // its own.
        return true;
    }

    /**
     * 都市リストAdapter.
     */
    private class CityListAdapter extends BaseAdapter implements SectionIndexer, AbsListView.OnScrollListener {
        /**
         * Maps a section key, the first letter of a city or "#", to the list position of its
         * header row.
         */
        private final HashMap<String, Integer> mIndexer;
        /**
         * Maps a header row's position to the number of headers built before it, which getView
         * uses as an index into getSections().
         */
        private final SparseIntArray mSectionForPosition;
        private final LayoutInflater mInflater;
        private final List<CityInfo> mCityList;
        /**
         * Cities interleaved with null header markers; this is the sequence the ListView shows, so
         * its size is getCount().
         */
        private final List<CityInfo> mCityAndSectionList;
        /**
         * Section keys in sorted order, replaced each time resetSectionData runs.
         */
        private String[] mSections;

        public CityListAdapter(LayoutInflater inflater) {
            mIndexer = new HashMap<String, Integer>();
            mSectionForPosition = new SparseIntArray();
            mInflater = inflater;
            mCityList = new ArrayList<CityInfo>();
            mCityAndSectionList = new ArrayList<CityInfo>();
            mSections = new String[0];
        }

        @Override
        public int getCount() {
            return mCityAndSectionList.size();
        }

        @Override
        public CityInfo getItem(final int position) {
            // Out-of-range positions return null, the same as header rows, so isEnabled reports
            // them disabled too.
            if (position < 0 || mCityAndSectionList.size() <= position) {
                return null;
            }
            return mCityAndSectionList.get(position);
        }

        @Override
        public boolean isEnabled(final int position) {
            return getItem(position) != null;
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            CityInfo cityInfo = getItem(position);
            // A null item is a header row; its label is looked up through the position-to-section
            // table.
            if (cityInfo == null) {
                // セクション表示
                if (convertView == null || convertView.getId() != R.layout.edf_list_item_section) {
                    convertView = mInflater.inflate(R.layout.edf_list_item_section, null);
                }
                TextView textSection = (TextView) convertView.findViewById(R.id.text_section);
                String[] sections = getSections();
                textSection.setText(sections[mSectionForPosition.get(position)]);
            } else {
                // Cityの一覧表示
                if (convertView == null || convertView.getId() != R.layout.edf_city_list_item) {
                    convertView = mInflater.inflate(R.layout.edf_city_list_item, null);
                }
                // Viewコンポーネントを取得します。
                ImageView imageCountry = (ImageView) convertView.findViewById(R.id.image_country);
                TextView textCity = (TextView) convertView.findViewById(R.id.text_city);
                TextView textCountry = (TextView) convertView.findViewById(R.id.text_country);
                // 遷移イメージは非表示
                View imageNext = convertView.findViewById(R.id.image_next);
                imageNext.setVisibility(View.GONE);
                String iconFileName = cityInfo.getIconFileName();
                // An empty icon name hides the flag but keeps its space (INVISIBLE, not GONE) so
                // the text columns stay aligned; both branches set visibility because rows are
                // recycled.
                if (iconFileName.isEmpty()) {
                    imageCountry.setVisibility(View.INVISIBLE);
                } else {
                    imageCountry.setVisibility(View.VISIBLE);
                    // Looks up the drawable by its file name at runtime in the application's own
                    // package.
                    imageCountry.setImageResource(getResources().getIdentifier(iconFileName, "drawable", getActivity().getPackageName()));
                }
                textCity.setText(cityInfo.getCity());
                textCountry.setText(cityInfo.getCountry());
            }
            return convertView;
        }

        /**
         * true turns on the fast-scroll thumb permanently with the scrollbar inset outside the
         * list; false turns it off for filtered results.
         */
        private void showFastScroll(boolean vis) {
            mCityListView.setScrollBarStyle(vis ? View.SCROLLBARS_OUTSIDE_INSET : View.SCROLLBARS_OUTSIDE_OVERLAY);
            mCityListView.setFastScrollEnabled(vis);
            mCityListView.setFastScrollAlwaysVisible(vis);
        }

        /**
         * Walks mCityList in order and inserts a null header before each city whose key differs,
         * ignoring case, from the previous key. Example: Abu Dhabi, Accra, Berlin give header A at
         * 0, cities at 1 and 2, header B at 3 (i=2 plus one earlier header), Berlin at 4.
         */
        private void resetSectionData() {
            mCityAndSectionList.clear();
            mIndexer.clear();
            mSectionForPosition.clear();
            int sectionCount = 0;
            int count = mCityList.size();
            String initialAlpha = "";
            for (int i = 0; i < count; i++) {
                CityInfo cityInfo = mCityList.get(i);
                // UTC entries share the "#" key; any other city needs a non-empty name, or
                // substring(0, 1) throws StringIndexOutOfBoundsException.
                String key = (cityInfo.isUtc() ? "#" : cityInfo.getCity().substring(0, 1));
                if (!key.equalsIgnoreCase(initialAlpha)) {
                    int section = i + sectionCount;
                    mIndexer.put(key, section);
                    mSectionForPosition.put(section, sectionCount); // リスト位置からセクション番号を引く
                    mCityAndSectionList.add(null); // for section header.
                    sectionCount++;
                    initialAlpha = key;
                }
                mCityAndSectionList.add(cityInfo);
            }
            // The section array is the keys sorted in String order, built from the map rather than
            // in the order the headers were inserted.
            ArrayList<String> keyList = new ArrayList<String>(mIndexer.keySet());
            Collections.sort(keyList);
            mSections = new String[keyList.size()];
            keyList.toArray(mSections);
        }

        public void loadCityList() {
            if (mActivity == null) {
                // Activity未アタッチ時は何もしない。
                return;
            }
            mCityList.clear();
            // Rebuilds from the application's complete city list, dropping any earlier filter.
            List<CityInfo> cityInfoList = ((CasioplusApplication) mActivity.getApplication()).getCityInfoList();
            for (CityInfo cityInfo : cityInfoList) {
                // WT_APPかつ都市番号9000未満だけ対象
                if (cityInfo.getCityType() == CityInfo.CityType.WT_APP && cityInfo.getCityNo() < 9000) {
                    mCityList.add(cityInfo);
                }
            }
            // Sorting comes first because headers are inserted only where the key changes between
            // neighbours.
            Collections.sort(mCityList);
            resetSectionData();
            // スクロールバー表示とスクロールバーでの操作を許可する。
            showFastScroll(true);
            notifyDataSetChanged();
        }

        public void addFilter(String filter) {

            List<CityInfo> cityList = new ArrayList<CityInfo>(mCityList);
            mCityList.clear();
            // The filter and both names go through the same lowercasing, so matching ignores case;
            // a city is kept if either its city name or its country name contains the filter.
            final String lowerFilter = GshockplusUtil.toLowerCase(filter);
            for (CityInfo cityInfo : cityList) {
                // 都市名か国名にフィルタ文字列を含むものだけ残す
                if (GshockplusUtil.toLowerCase(cityInfo.getCity()).contains(lowerFilter)) {
                    mCityList.add(cityInfo);
                } else if (GshockplusUtil.toLowerCase(cityInfo.getCountry()).contains(lowerFilter)) {
                    mCityList.add(cityInfo);
                }
            }
            resetSectionData();
            showFastScroll(false);
            notifyDataSetChanged();
        }

        /*** SectionIndexer Implement ***/

        @Override
        public String[] getSections() {
            return mSections;
        }

        @Override
        public int getPositionForSection(int section) {
            // A section outside the array maps to getCount(), one past the last row.
            if (section < 0 || mSections.length <= section) {
                return getCount();
            }
            // Returns the position of that section's header row, looked up by its key.
            return mIndexer.get(mSections[section]);
        }

        @Override
        public int getSectionForPosition(int position) {
            return 1;
        }

        /*** SectionIndexer Implement ***/

        /*** AbsListView OnScrollListener implement ***/

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            /**
             * ソフトキーボードを非表示
             */
            if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mActivity != null) {
                mActivity.closeSearchViewIme();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        /*** AbsListView OnScrollListener implement ***/
    }

    private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            // getItem gives null for a header or out-of-range position, and that null is still
            // passed on to the host.
            CityInfo cityInfo = mCityListAdapter.getItem(position);
            Log.d(Log.Tag.USER, "onClick city=" + (cityInfo == null ? null : cityInfo.getCity()));

            if (mActivity != null) {
                mActivity.setCityInfo(cityInfo);
            }
        }
    };

}
