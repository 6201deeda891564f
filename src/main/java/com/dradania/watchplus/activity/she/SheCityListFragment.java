/*
 * Shows a searchable list of the cities the connected watch supports, sorted alphabetically and
 * split into sections, and returns the city the user taps as a fragment result. onCreateView
 * builds the list view and search box. The inner adapter loads cities once a device type is known,
 * which can happen at activity creation or when the GATT service connects. The query listener
 * narrows the adapter's list in place, and reloads the full list first whenever the new text does
 * not extend the previous text. Tapping a city or cancelling sets an OK or CANCELED result, hides
 * the keyboard and goes back.
 */
package com.dradania.watchplus.activity.she;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dradania.gshockplus.application.CityInfo;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.CasioplusActivityBase;
import com.dradania.watchplus.activity.FragmentBase;
import com.dradania.watchplus.activity.ScreenType;
import com.dradania.watchplus.application.CasioplusApplication;
import com.dradania.watchplus.view.SheColorSet;
import com.dradania.watchplus.view.SheSearchView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 都市情報リスト画面です。<br>
 */
public final class SheCityListFragment extends SheFragmentBase {

    /**
     * 都市情報です。<br>
     */
    public static final String EXTRA_CITY_INFO = "city_info";

    /**
     * Argument keys that newInstance writes and onCreateView reads back.
     */
    private static final String ARG_SHOW_BUTTON = "show_button";
    private static final String ARG_SCREEN_TYPE = "screen_type";

    private ListView mCityListView;
    private SheSearchView mSearchView;
    private CityListAdapter mCityListAdapter = null;
    private SheMainActivity mActivity;
    /**
     * True when the screen opens with a cancel button: the right action bar text is shown, the
     * left button is hidden, and the search box takes focus and raises the keyboard.
     */
    private boolean mShowActionbarCancel = false;
    /**
     * Defaults to CITY until onCreateView replaces it from the arguments; getScreenType reports
     * whatever value it holds at that moment.
     */
    private ScreenType mScreenType = ScreenType.CITY;

    /**
     * インスタンスを生成します。<br>
     *
     * @param showButton キャンセルボタンを表示するか
     * @return インスタンス
     */
    public static SheCityListFragment newInstance(boolean showButton) {
        return newInstance(showButton, ScreenType.CITY);
    }

    /**
     * インスタンスを生成します。<br>
     *
     * @param showButton キャンセルボタンを表示するか
     * @param screenType 画面種別
     * @return インスタンス
     */
    public static SheCityListFragment newInstance(boolean showButton, ScreenType screenType) {
        SheCityListFragment fragment = new SheCityListFragment();

        Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_BUTTON, showButton);
        args.putSerializable(ARG_SCREEN_TYPE, screenType);

        fragment.setArguments(args);

        // The flag that chooses the cancel-button layout also chooses the transition: FADE with
        // the button, SLIDE without it.
        if (showButton) {
            fragment.setAnimationType(CasioplusActivityBase.FragmentAnimationType.FADE);
        } else {
            fragment.setAnimationType(CasioplusActivityBase.FragmentAnimationType.SLIDE);
        }

        return fragment;
    }

    @Override
    protected ScreenType getScreenType() {
        return mScreenType;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a SheMainActivity, whose color set is read for the
        // search box and for every list row.
        mActivity = (SheMainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.she_fragment_city_list, container, false);

        // With no arguments the field defaults stay in place: no cancel button and screen type
        // CITY.
        if (getArguments() != null) {
            mShowActionbarCancel = getArguments().getBoolean(ARG_SHOW_BUTTON);
            mScreenType = (ScreenType) getArguments().getSerializable(ARG_SCREEN_TYPE);
        }

        if (mShowActionbarCancel) {
            view.findViewById(R.id.actionbar_right_image).setVisibility(View.GONE);
            view.findViewById(R.id.actionbar_right_text).setVisibility(View.VISIBLE);

            hideActionBarLeftButton(view);
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the action bar layout.
            view.findViewById(R.id.actionbar_right_button).setVisibility(View.INVISIBLE);
        }

        // The fixed header above the list uses the row's city and country text views as column
        // captions and hides its divider.
        View headerView = view.findViewById(R.id.layout_explanation);
        ((TextView) headerView.findViewById(R.id.text_city)).setText(R.string.explanation_city_name);
        ((TextView) headerView.findViewById(R.id.text_country)).setText(R.string.explanation_country_name);
        headerView.findViewById(R.id.item_divider).setVisibility(View.GONE);

        mCityListAdapter = new CityListAdapter(inflater);
        mCityListView = (ListView) view.findViewById(R.id.list_city);
        mCityListView.setAdapter(mCityListAdapter);
        mCityListView.setOnItemClickListener(mOnItemClickListener);
        // The adapter also listens to scrolling so that it can hide the keyboard when a scroll
        // starts.
        mCityListView.setOnScrollListener(mCityListAdapter);
        mCityListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        mSearchView = (SheSearchView) view.findViewById(R.id.actionbar_searchbox);
        // ヒント
        mSearchView.setQueryHint(getString(R.string.query_city));
        mSearchView.setOnQueryTextListener(new SearchViewQueryTextListener(mSearchView));

        SheColorSet selectColorSet = mActivity.getColorSet();
        mSearchView.applyColorSet(selectColorSet);

        EditText input = mSearchView.getQueryText();
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        // フォーカスを合わす
        if (mShowActionbarCancel) {
            // Only the cancel-button variant opens with the keyboard showing.
            mSearchView.requestFocus();
            showSoftInput(input);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter ignores loadCityList until it has a device type, so the list fills on
        // whichever of this call or the service-connected call first finds a connected device
        // type.
        setDeviceType();
        mCityListAdapter.loadCityList();
    }

    @Override
    public void onActivityServiceConnected(GattClientService gattClientService) {
        // Repeats the load for the case where no device type was available at activity creation;
        // the adapter keeps the first type it receives.
        setDeviceType();
        mCityListAdapter.loadCityList();
    }

    @Override
    public void onActionBarRightButtonClick(View view) {
        cancel();
    }

    @Override
    public void onActionBarLeftButtonClick(View view) {
        cancel();
    }

    @Override
    public void onDestroyView() {
        // キーボード非表示
        hideSoftInput(mSearchView.getQueryText());

        super.onDestroyView();
    }

    private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View target, int position, long id) {
            // getItem returns null for section rows and out-of-range positions; section rows are
            // disabled through isEnabled, and a null city would still be logged and put into the
            // extra.
            CityInfo city = mCityListAdapter.getItem(position);

            Log.d(Log.Tag.USER, "onClick city=" + (city == null ? null : city.getCity()));

            Intent intent = new Intent();
            intent.putExtra(EXTRA_CITY_INFO, city);
            setResult(FragmentBase.Result.OK, intent);

            hideSoftInput(mSearchView.getQueryText());
            // The result is set before leaving through the activity's back handling; cancel
            // follows the same order.
            getActivity().onBackPressed();
        }
    };

    private void cancel() {
        Log.d(Log.Tag.USER, "cancel");

        // キャンセル
        Intent intent = new Intent();
        setResult(FragmentBase.Result.CANCELED, intent);

        hideSoftInput(mSearchView.getQueryText());

        getActivity().onBackPressed();
    }

    private void setDeviceType() {
        // A null device type leaves the adapter unchanged, so loadCityList remains a no-op.
        GshockplusUtil.DeviceType deviceType = ((SheMainActivity) getActivity()).getConnectedDeviceType();
        if (deviceType != null) {
            mCityListAdapter.setDeviceType(deviceType);
        }
    }

    /**
     * Holds two lists: mCityList is the sorted and possibly filtered set of cities, and
     * mCityAndSectionList is what the ListView shows, which is the same cities with a null entry
     * before each new initial to act as a section header. resetSectionData must run after every
     * change to mCityList to rebuild the second list and the two index maps.
     */
    private class CityListAdapter extends BaseAdapter implements SectionIndexer, AbsListView.OnScrollListener {

        private final LayoutInflater mInflater;
        private final List<CityInfo> mCityList;
        private final List<CityInfo> mCityAndSectionList;
        /**
         * Maps a section initial to the list position of its header row.
         */
        private final HashMap<String, Integer> mIndexer = new HashMap<>();
        /**
         * Maps a header row's position to its section number, counted in order of appearance.
         */
        private final SparseIntArray mSectionForPosition = new SparseIntArray();
        private String[] mSections;
        private GshockplusUtil.DeviceType mDeviceType = null;

        public CityListAdapter(LayoutInflater inflater) {
            mInflater = inflater;
            mCityList = new ArrayList<>();
            mCityAndSectionList = new ArrayList<>();
            mSections = new String[0];
        }

        /**
         * Only the first type set is kept; later calls are ignored even when they pass a different
         * device type.
         */
        public void setDeviceType(GshockplusUtil.DeviceType deviceType) {
            if (mDeviceType != null) {
                return;
            }
            mDeviceType = deviceType;
        }

        /**
         * The full list gets fast scroll with its index bar always visible, and a filtered list
         * has it turned off; the scrollbar style is switched to match.
         */
        private void showFastScroll(boolean show) {
            mCityListView.setScrollBarStyle(show ? View.SCROLLBARS_OUTSIDE_INSET : View.SCROLLBARS_OUTSIDE_OVERLAY);
            mCityListView.setFastScrollEnabled(show);
            mCityListView.setFastScrollAlwaysVisible(show);

        }

        /**
         * Example: the sorted cities Abu Dhabi, Athens and Berlin give a header at 0, Abu Dhabi at
         * 1, Athens at 2, a header at 3 and Berlin at 4. mIndexer then holds A→0 and B→3, and
         * mSectionForPosition holds 0→0 and 3→1.
         */
        private void resetSectionData() {
            mCityAndSectionList.clear();
            mIndexer.clear();
            mSectionForPosition.clear();

            int size = mCityList.size();
            String initialCharacter = "";
            int sectionCount = 0;
            for (int i = 0; i < size; i++) {
                CityInfo city = mCityList.get(i);

                String initial;
                if (city.isUtc()) {
                    // UTCのものは特殊文字として扱う
                    initial = "#";
                } else {
                    // The initial is the first character of the stored name; it is compared with
                    // the previous initial ignoring case, but it goes into the map exactly as
                    // written.
                    initial = city.getCity().substring(0, 1);
                }

                if (!initial.equalsIgnoreCase(initialCharacter)) {
                    // i + sectionCount is the position of the header about to be inserted, because
                    // sectionCount headers already come before it; sectionCount++ then gives this
                    // section its number.
                    mIndexer.put(initial, i + sectionCount);
                    mSectionForPosition.put(i + sectionCount, sectionCount++);
                    mCityAndSectionList.add(null);
                    initialCharacter = initial;
                }
                mCityAndSectionList.add(city);
            }

            // The fast-scroll labels are the distinct initials in sorted order.
            List<String> sectionList = new ArrayList<>(mIndexer.keySet());
            Collections.sort(sectionList);
            mSections = new String[sectionList.size()];
            sectionList.toArray(mSections);
        }

        /**
         * Rebuilds the list from the application's full city list, keeping only cities enabled for
         * the device type, so any active filter is dropped; until a device type is set it changes
         * nothing.
         */
        public void loadCityList() {
            if (mDeviceType == null) {
                return;
            }

            mCityList.clear();

            // 都市一覧読み込み。
            CasioplusApplication application = (CasioplusApplication) getActivity().getApplication();
            for (CityInfo city : application.getCityInfoList()) {
                // 対応する機種のみを使用する
                if (city.isEnableWT(mDeviceType)) {
                    mCityList.add(city);
                }
            }

            // アルファベット順にソート。
            Collections.sort(mCityList);

            resetSectionData();
            showFastScroll(true);

            notifyDataSetChanged();
        }

        /**
         * Narrows the current mCityList rather than the full set, which is why the query listener
         * reloads first when the new text does not extend the old text. A city matches when its
         * city or country name contains the filter, compared in lower case through
         * GshockplusUtil.toLowerCase.
         */
        public void addFilter(String filter) {
            List<CityInfo> cityCopyList = new ArrayList<>(mCityList);
            mCityList.clear();

            filter = GshockplusUtil.toLowerCase(filter);
            for (CityInfo city : cityCopyList) {

                if (GshockplusUtil.toLowerCase(city.getCity()).contains(filter)
                        || GshockplusUtil.toLowerCase(city.getCountry()).contains(filter)) {
                    mCityList.add(city);
                }
            }
            resetSectionData();
            showFastScroll(false);

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mCityAndSectionList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public CityInfo getItem(int position) {
            // Null stands both for out-of-range positions and for section headers, and isEnabled,
            // getView and the divider check all rely on this.
            if (position < 0 || mCityAndSectionList.size() <= position) {
                return null;
            }
            return mCityAndSectionList.get(position);
        }

        @Override
        public boolean isEnabled(int position) {
            return getItem(position) != null;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            CityInfo city = getItem(position);
            SheColorSet colorSet = mActivity.getColorSet();

            if (city == null) {
                // セクション
                if (v == null || v.getId() != R.layout.she_list_item_section) {
                    v = mInflater.inflate(R.layout.she_list_item_section, null);
                }
                TextView headerView = (TextView) v.findViewById(R.id.text_section);
                // The header shows the label at this header's section number.
                headerView.setText(getSections()[mSectionForPosition.get(position)]);

                applyHeaderColorSet(v, colorSet);
            } else {
                // 都市のリスト
                if (v == null || v.getId() != R.layout.she_city_list_item) {
                    v = mInflater.inflate(R.layout.she_city_list_item, null);
                }

                ImageView countryImageView = (ImageView) v.findViewById(R.id.image_country);
                TextView cityTextView = (TextView) v.findViewById(R.id.text_city);
                TextView countryTextView = (TextView) v.findViewById(R.id.text_country);

                final String iconFileName = city.getIconFileName();
                // An empty icon name hides the flag image but keeps its space; any other name is
                // looked up as a drawable in the app's package.
                if (iconFileName.isEmpty()) {
                    countryImageView.setVisibility(View.INVISIBLE);
                } else {
                    countryImageView.setVisibility(View.VISIBLE);
                    countryImageView.setImageResource(getResources()
                            .getIdentifier(iconFileName, "drawable", SheCityListFragment.this.getActivity().getPackageName()));
                }
                // The divider is hidden when the next row is a header or lies past the end, so
                // dividers appear only between cities in the same section.
                CityInfo nextCity = getItem(position + 1);
                v.findViewById(R.id.item_divider).setVisibility(nextCity == null ? View.GONE : View.VISIBLE);

                cityTextView.setText(city.getCity());
                countryTextView.setText(city.getCountry());

                if (v instanceof ViewGroup) {
                    SheMainActivity.applyColorSetToChildren((ViewGroup) v, colorSet);
                }
            }

            return v;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // リストがスクロールを始める時にキーボードを非表示にする
            if (scrollState != SCROLL_STATE_IDLE && mSearchView != null) {
                // Any state other than idle, such as touch scrolling or a fling, hides the
                // keyboard.
                hideSoftInput(mSearchView.getQueryText());
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // nop
        }

        @Override
        public String[] getSections() {
            return mSections;
        }

        @Override
        public int getPositionForSection(int section) {
            // An out-of-range section maps to getCount, which is one past the last row.
            if (section < 0 || mSections.length <= section) {
                return getCount();
            }
            return mIndexer.get(mSections[section]);
        }

        @Override
        public int getSectionForPosition(int position) {
            return 1;
        }

        private void applyHeaderColorSet(View view, SheColorSet colorSet) {

            if (view instanceof ViewGroup) {
                SheMainActivity.applyColorSetToChildren((ViewGroup) view, colorSet);
            }

            // Each listed color set gives the header its own fixed background; a set that is not
            // listed keeps the inflated background.
            switch (colorSet) {
                case SH1:
                    view.setBackgroundColor(Color.parseColor("#f3d7cb"));
                    break;
                case SH2:
                    view.setBackgroundColor(Color.parseColor("#958283"));
                    break;
                case SH3:
                    view.setBackgroundColor(Color.parseColor("#d2ccc2"));
                    break;
                case SH4:
                    view.setBackgroundColor(Color.parseColor("#9b9a92"));
                    break;
            }
        }
    }

    private class SearchViewQueryTextListener implements SearchView.OnQueryTextListener {
        /**
         * The last query text seen, used to choose between filtering the current list and
         * reloading it first.
         */
        private String mBeforeText = null;
        private final SearchView mSearchView;

        public SearchViewQueryTextListener(SearchView searchView) {
            mSearchView = searchView;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            Log.d(Log.Tag.USER, "onQueryTextChange " + newText);

            // Example: typing "pa" and then "par" filters the list already narrowed to "pa".
            // Deleting back to "pa" fails the contains test, so the full list is reloaded and then
            // filtered by "pa". Clearing the box after any text reloads the full list with no
            // filter.
            if (TextUtils.isEmpty(newText)) {
                if (!TextUtils.isEmpty(mBeforeText)) {
                    mCityListAdapter.loadCityList();
                }
            } else if (mBeforeText == null || !newText.contains(mBeforeText)) {
                mCityListAdapter.loadCityList();
                mCityListAdapter.addFilter(newText);
            } else {
                mCityListAdapter.addFilter(newText);
            }
            mBeforeText = newText;

            // Returning false leaves the SearchView to run its default handling.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String queryString) {
            Log.d(Log.Tag.USER, "onQueryTextSubmit " + queryString);

            //入力が終わったらキーボードを非表示にする
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);

            // Returning true marks the submit as handled, so the SearchView takes no further
            // action on it.
            return true;

        }
    }
}
