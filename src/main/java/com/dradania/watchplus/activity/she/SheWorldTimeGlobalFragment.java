/*
 * Shows the world-time map screen: the watch's world-time city and clock, the residence city, up
 * to five history cities with favourite checkboxes, and seven tappable map areas. Each tap first
 * saves the favourite flags and visit order through updateHistory, then opens SheWorldTimeFragment
 * for the chosen city or area. The search box and the right action-bar button open
 * SheCityListFragment for a result, and the returned city is kept in mArgSelectedCityList until
 * the next onCreateView forwards it. Panels are filled only once a GattClientService is available,
 * either in onCreateView or later in onActivityServiceConnected. A global layout listener scales
 * the area tap regions from a 320x204 reference map onto the real container, and the map is
 * swapped for a placeholder when the country type is CN.
 */
package com.dradania.watchplus.activity.she;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dradania.gshockplus.application.CityInfo;
import com.dradania.gshockplus.application.DSTCityInfo;
import com.dradania.gshockplus.application.WatchInfo;
import com.dradania.gshockplus.ble.client.DstWatchStateValuesCreator;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.location.CountryJudgmentServer;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.CasioplusActivityUtil;
import com.dradania.watchplus.activity.DemoModeSetting;
import com.dradania.watchplus.activity.FragmentBase;
import com.dradania.watchplus.activity.ScreenType;
import com.dradania.watchplus.application.CasioplusApplication;
import com.dradania.watchplus.view.CheckableLinearLayout;
import com.dradania.watchplus.view.ObjectAnimatorBuilder;
import com.dradania.watchplus.view.SheColorSetTextView;
import com.dradania.watchplus.view.SheDigitalClockView;
import com.dradania.watchplus.view.SheSearchView;

import java.util.ArrayList;
import java.util.List;

/**
 * WORLD MAPオプションの世界地図画面。
 */
public class SheWorldTimeGlobalFragment extends SheFragmentBase {
    /** シティインデックス番号を格納するkey. */
    public static final String EXTRA_CITY_INFO = "city_info";
    /** 現在のDST設定を格納するkey. */
    public static final String EXTRA_DST_SETTING = "dst_setting";
    /** 都市選択のActivityを呼び出す際に発行するrequestCode名. */
    protected static final int REQUEST_CITY_LIST = 2;
    /** 世界地図の画像の高さ. */
    private static final int WORLDTIME_PANEL_HEIGHT = 204;
    /** 世界地図の画像の幅. */
    private static final int WORLDTIME_PANEL_WIDTH = 320;
    /** 履歴都市名が設定されるレイアウト */
    private static final int[] CITY_HISTORY_LAYOUT_IDS = { R.id.layout_city_history1, R.id.layout_city_history2,
            R.id.layout_city_history3, R.id.layout_city_history4, R.id.layout_city_history5 };
    /** 世界地図の各エリアタップ領域. */
    private static final int[] AREA_LAYOUT_IDS = { R.id.layout_north_america, R.id.layout_sourth_america,
            R.id.layout_europe, R.id.layout_middle_east, R.id.layout_africa, R.id.layout_asia, R.id.layout_oceania };
    /** 都市選択画面に渡す各エリアの列挙型. */
    private static final SheWorldTimeFragmentBase.AreaInfo[] AREA_ENUM = {
            SheWorldTimeFragmentBase.AreaInfo.NORTH_AMERICA, SheWorldTimeFragmentBase.AreaInfo.SOUTH_AMERICA,
            SheWorldTimeFragmentBase.AreaInfo.EUROPE, SheWorldTimeFragmentBase.AreaInfo.MIDDLE_EAST,
            SheWorldTimeFragmentBase.AreaInfo.AFRICA, SheWorldTimeFragmentBase.AreaInfo.ASIA,
            SheWorldTimeFragmentBase.AreaInfo.OCEANIA };
    /** 各エリアの都市位置を表す座標【座標の原点は左上、右方向へx軸、右下方向へy軸が伸びている。単位は世界地図100%ピッチのピクセル値】. */
    private static final int[] CITY_LAYOUT_POSITION_X = { 15, 25, 190, 181, 170, 305, 305 };
    /** 各エリアの都市位置を表す座標【座標の原点は左上、右方向へx軸、右下方向へy軸が伸びている。単位は世界地図100%ピッチのピクセル値】. */
    private static final int[] CITY_LAYOUT_POSITION_Y = { 65, 141, 22, 70, 118, 94, 153 };

    /** 親アクティビティ. */
    private SheMainActivity mActivity;
    /** 世界地図全体のView. */
    private View mGlobalMapLayout;
    /** 中国の場合の背景画像を表示するView. */
    private View mNoMapImage;
    /** 地図非表示の場合のテキストを表示するView. */
    private View mNoMapText;
    /** 前回レイアウトした時のコンテナの高さ. */
    private int mHeightContainer = 0;
    /** 都市情報（緯度経度含む）のリスト. */
    private List<CityInfo> mCityInfos = null;
    /** gshock装置種別. */
    private GshockplusUtil.DeviceType mDeviceType = null;
    /** WT都市の時刻情報. */
    private DSTCityInfo mLoadedWTCityInfo = null;
    /** 履歴都市のリスト. */
    private final List<CityInfo> mHistoryCities = new ArrayList<CityInfo>();
    /** Bluetoothデバイス情報. */
    private BluetoothDevice mBluetoothDevice = null;
    /** 都市選択画面で選択されたCityInfo. */
    private CityInfo mArgSelectedCityList = null;
    /** 国判定の結果. */
    private CountryJudgmentServer.CountryType mCountryType = null;

    /** 居住都市が押された時のリスナ. */
    private final View.OnClickListener mOnClickResidenceListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Nothing happens until the GATT service is bound. Otherwise favourites and history
            // are saved before this screen is replaced by the world-time screen for the residence
            // city.
            GattClientService service = mActivity.getGattClientService();
            if (service != null) {
                updateHistory(getView());
                final CityInfo cityInfo;
                cityInfo = getResidenceCityInfo(service);
                moveToNext(SheWorldTimeFragment.newInstance(getTargetFragment(), getTargetRequestCode(), cityInfo));
            }
        }
    };

    /** 履歴都市が押された時のリスナ. */
    private final View.OnClickListener mOnClickHistoryListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final GattClientService service = mActivity.getGattClientService();
            if (service == null) {
                return;
            }
            // The index stays 0 when the clicked id is not in CITY_HISTORY_LAYOUT_IDS, so such a
            // view acts like the first slot.
            int index = 0;
            final int viewId = v.getId();
            for (int i = 0; i < CITY_HISTORY_LAYOUT_IDS.length; i++) {
                if (viewId == CITY_HISTORY_LAYOUT_IDS[i]) {
                    index = i;
                    break;
                }
            }
            // The tapped slot is mapped back to a city with the same rule updateCityList used to
            // fill the slots. The residence city is skipped without using up a slot, so slot n is
            // the n-th non-residence entry. Example: history [Tokyo, London, Paris] with residence
            // London gives slot 0 = Tokyo and slot 1 = Paris. A slot past the last such city ends
            // the loop without navigating.
            final CityInfo residenceCity = getResidenceCityInfo(service);
            int currentIndex = 0;
            for (final CityInfo cityInfo : mHistoryCities) {
                // Cities are matched by their toString text, not by object identity.
                if (residenceCity.toString().equals(cityInfo.toString())) {
                    // 居住都市は飛ばす
                    continue;
                }
                if (currentIndex != index) {
                    currentIndex++;
                    // 選択したものではないので飛ばす
                    continue;
                }
                updateHistory(getView());
                moveToNext(SheWorldTimeFragment.newInstance(getTargetFragment(), getTargetRequestCode(), cityInfo));
                break;
            }
        }
    };

    /** 世界地図の地域が押された時のリスナ. */
    private final View.OnClickListener mOnClickAreaListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final GattClientService service = mActivity.getGattClientService();
            if (service == null) {
                return;
            }
            // AREA_LAYOUT_IDS and AREA_ENUM are parallel arrays: the matching position i picks the
            // area passed to the next screen, so the two must keep the same order.
            final int viewId = v.getId();
            for (int i = 0; i < AREA_LAYOUT_IDS.length; i++) {
                if (viewId != AREA_LAYOUT_IDS[i]) {
                    continue;
                }
                // 選ばれたエリアの画面を生成する
                updateHistory(getView());
                moveToNext(SheWorldTimeFragment.newInstance(getTargetFragment(), getTargetRequestCode(), AREA_ENUM[i]));
                break;
            }
        }
    };

    /** 世界地図の各タップ領域の位置調整用リスナ. */
    ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The view can already be gone when a late layout pass arrives, so a null root is
            // ignored.
            View rootView = getView();
            if (rootView == null) {
                return;
            }
            final View container = rootView.findViewById(R.id.sheen_figure_worldmap_container);
            final int width = container.getWidth();
            final int height = container.getHeight();
            // Positions are recomputed only when the container height differs from the last pass.
            // setLayoutParams below triggers another layout, and without this guard the listener
            // would run endlessly. onCreateView resets the height to 0 so each new view is
            // positioned once.
            if (mHeightContainer != height) {
                final int lengthV = getResources().getDimensionPixelSize(R.dimen.she_worldtime_area_margin_vertical);
                for (int i = 0; i < AREA_LAYOUT_IDS.length; i++) {
                    // 各エリア画像が指す都市の座標を取得
                    final int x = CITY_LAYOUT_POSITION_X[i];
                    final int y = CITY_LAYOUT_POSITION_Y[i];
                    // エリア画像を任意の場所に移動させる
                    final FrameLayout local = (FrameLayout) container.findViewById(AREA_LAYOUT_IDS[i]);
                    final int localWidth = local.getWidth();
                    final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) local.getLayoutParams();
                    if (i >= 0 && i <= 1) {
                        // x is scaled from the 320-pixel reference width to the container width,
                        // multiplying before dividing to keep integer precision. Indices 0–1 put
                        // their left edge on the point, 2–4 are centred on it, and 5–6 put their
                        // right edge on it. Example: width 640 and Europe x=190 give 380, minus
                        // half the area view's width.
                        params.leftMargin = (x * width) / WORLDTIME_PANEL_WIDTH;
                    } else if (i >= 2 && i <= 4) {
                        // 中央寄せ
                        params.leftMargin = (x * width) / WORLDTIME_PANEL_WIDTH - localWidth / 2;
                    } else {
                        // 右詰め
                        params.leftMargin = (x * width) / WORLDTIME_PANEL_WIDTH - localWidth;
                    }
                    // y is scaled from the 204-pixel reference height, then raised by the
                    // she_worldtime_area_margin_vertical dimension. Example: height 408 and Asia
                    // y=94 give 188 minus that margin.
                    params.topMargin = (y * height) / WORLDTIME_PANEL_HEIGHT - lengthV;
                    // パラメーターの設定
                    local.setLayoutParams(params);
                    // ビューの表示
                    local.setVisibility(View.VISIBLE);
                }
                // 再レイアウト実行のループ防止の為、レイアウトした時の高さを保持
                mHeightContainer = height;
            }
        }
    };

    @Override
    protected ScreenType getScreenType() {
        return ScreenType.WORLDTIME_WORLDMAP;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The host must be a SheMainActivity, or this cast throws. The device type and a copy of
        // the application's city list are taken here for later lookups.
        this.mActivity = (SheMainActivity) activity;
        mCityInfos = new ArrayList<CityInfo>();
        mDeviceType = mActivity.getConnectedDeviceType();

        // 世界の都市リストを取得
        final CasioplusApplication app = (CasioplusApplication) activity.getApplication();
        final List<CityInfo> list = app.getCityInfoList();
        // 世界の都市情報を保存
        mCityInfos.addAll(list);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Log.d(Log.Tag.OTHER, "SheWorldTimeGlobalFragment#onCreateView()");
        // Any views left in the container are removed before the new layout is inflated into it.
        setContainerWidth(container);
        container.removeAllViews();
        final View rootView = inflater.inflate(R.layout.she_fragment_world_time_global, container, false);
        // A city returned from the city list suppresses the normal setup. The screen instead
        // forwards straight to that city and clears the field, so coming back to this fragment
        // does not forward again.
        if (mArgSelectedCityList == null) {
            rootView.findViewById(R.id.layout_city_residence).setOnClickListener(mOnClickResidenceListener);
            for (final int id : CITY_HISTORY_LAYOUT_IDS) {
                rootView.findViewById(id).setOnClickListener(mOnClickHistoryListener);
            }

            for (final int id : AREA_LAYOUT_IDS) {
                rootView.findViewById(id).setOnClickListener(mOnClickAreaListener);
            }

            rootView.findViewById(R.id.sheen_icon_worldtime_arrow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The arrow does nothing until updateCityInfoLayout has loaded a world-time
                    // city.
                    if (mLoadedWTCityInfo == null) {
                        return;
                    }
                    updateHistory(rootView);
                    moveToNext(SheWorldTimeFragment.newInstance(getTargetFragment(), getTargetRequestCode(),
                            mLoadedWTCityInfo.getCityInfo()));
                }
            });

            // Searchバーの表示及び入力時のリスナ設定
            SheSearchView searchView = (SheSearchView) rootView.findViewById(R.id.actionbar_searchbox);
            // The query text cannot take focus, so tapping it only opens the city search list for
            // a result instead of allowing typing.
            EditText et = searchView.getQueryText();
            // フォーカスを消して、クリックイベントのみ利用できるようにする
            et.setFocusable(false);

            // タップ時点で画面遷移する
            et.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    updateHistory(rootView);
                    moveToNextForResult(SheCityListFragment.newInstance(true, ScreenType.WORLDTIME_CITY_SEARCH),
                            REQUEST_CITY_LIST);
                }
            });
            searchView.applyColorSet(this.mActivity.getColorSet());

            // Without a bound service the panels stay empty here and are filled later by
            // onActivityServiceConnected.
            GattClientService service = mActivity.getGattClientService();
            if (service != null) {
                // サービス接続済み
                initialzePanelWhenServiceConnect(rootView, service);
            }
        } else {
            moveToNext(SheWorldTimeFragment.newInstance(getTargetFragment(), getTargetRequestCode(), mArgSelectedCityList));
            mArgSelectedCityList = null;
        }
        // Resetting the stored height makes the global layout listener position the area regions
        // for this freshly inflated view.
        mHeightContainer = 0;
        FrameLayout container2 = (FrameLayout) rootView.findViewById(R.id.sheen_figure_worldmap_container);
        ViewTreeObserver vto = container2.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(mOnGlobalLayoutListener);

        mGlobalMapLayout = rootView.findViewById(R.id.layout_worldmap_global);
        mNoMapImage = rootView.findViewById(R.id.image_nomap_bg);
        mNoMapText = rootView.findViewById(R.id.text_nomap);
        // The placeholder image and text start hidden, and only updateMapViewForChina shows them.
        // Tapping the image opens the city list for a result, like the right action-bar button.
        mNoMapImage.setVisibility(View.GONE);
        mNoMapText.setVisibility(View.GONE);
        mNoMapImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                updateHistory(getView());
                moveToNextForResult(SheCityListFragment.newInstance(false, ScreenType.WORLDTIME_CITY_SEARCH),
                        REQUEST_CITY_LIST);
            }
        });
        updateMapViewForChina();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The layout listener is removed from the same container observer it was added to in
        // onCreateView.
        final View rootView = getView();
        if (rootView != null) {
            rootView.findViewById(R.id.sheen_figure_worldmap_container).getViewTreeObserver()
                    .removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }
        super.onDestroyView();
    }

    private void initialzePanelWhenServiceConnect(View view, GattClientService service) {

        if (service != null) {
            // The device must be stored before updateCityList runs, because outside demo mode that
            // method returns early when no device is set.
            mBluetoothDevice = service.getConnectionDevice();
        }
        // 画面の都市情報を更新
        updateCityInfoLayout(view);
        // 都市名テキストの更新
        updateCityList(view);
    }

    @Override
    public void onPause() {
        // Favourites and history are saved whenever the fragment pauses, not only on taps and back
        // navigation.
        updateHistory(this.getView());
        super.onPause();
    }

    /**
     * バックキーが押された際に呼び出される.
     */
    @Override
    public boolean onBackPressed() {
        // Saving happens before the base class handles the back press.
        finish();
        return super.onBackPressed();
    }

    @Override
    protected void onActionBarLeftButtonClick(final View v) {
        finish();
        super.onActionBarLeftButtonClick(v);
    }

    @Override
    protected void onActionBarRightButtonClick(final View v) {
        updateHistory(this.getView());
        moveToNextForResult(SheCityListFragment.newInstance(false, ScreenType.WORLDTIME_CITY_SEARCH), REQUEST_CITY_LIST);
    }

    /**
     * 変更内容を保存する.
     */
    private void finish() {
        updateHistory(getView());
    }

    /**
     * 前画面から選択された結果を格納する.
     */
    @Override
    protected void onFragmentResult(final int requestCode, final FragmentBase.Result result, final Intent data) {
        Log.d(Log.Tag.USER, "onActivityResult " + getClass().getSimpleName());

        // Only a REQUEST_CITY_LIST result with OK and a non-null city is acted on. The city is
        // only stored here, and navigation happens in the next onCreateView.
        if (requestCode == getTargetRequestCode()) {
            // 状態遷移なし

        } else if (requestCode == REQUEST_CITY_LIST) {
            // 都市選択画面から戻ってきた場合
            if (result == FragmentBase.Result.OK) {
                final CityInfo cityInfo = (CityInfo) data.getParcelableExtra(EXTRA_CITY_INFO);
                if (cityInfo != null) {
                    this.mArgSelectedCityList = cityInfo;
                }
            }
        }
    }

    @Override
    public void onActivityServiceConnected(GattClientService service) {
        // The panels are filled first, then the map visibility is set from the country type.
        initialzePanelWhenServiceConnect(getView(), service);
        updateMapViewForChina();
    }

    /**
     * 都市情報レイアウトの値を更新する.
     *
     * @param view 都市情報レイアウトのView
     */
    private void updateCityInfoLayout(View view) {
        // In demo mode the world-time city comes from DemoModeSetting; otherwise it is read from
        // the watch state through the GATT service.
        if (isDemoMode()) {
            mLoadedWTCityInfo = DemoModeSetting.getInstance().getWTDSTCityInfo();
        } else {
            // WT都市時刻を取得
            mLoadedWTCityInfo = DstWatchStateValuesCreator.getWTDSTCityInfoOn5429(mActivity.getGattClientService());
        }
        // With no world-time city, the clock, city name and arrow keep their current state.
        if (mLoadedWTCityInfo == null) {
            return;
        }
        SheDigitalClockView clockView = (SheDigitalClockView) view.findViewById(R.id.tv_worldtime_time_hhmm);
        clockView.setDstImage(view.findViewById(R.id.image_dst));
        clockView.setUtcView((SheColorSetTextView) view.findViewById(R.id.text_utc),
                (SheColorSetTextView) view.findViewById(R.id.text_utc_value));
        // 都市時刻を設定
        clockView.setDSTCityInfo(mLoadedWTCityInfo, mDeviceType);
        // 都市名を設定
        setCityName(mLoadedWTCityInfo, (TextView) view.findViewById(R.id.tv_worldtime_city));

        View arrowView = view.findViewById(R.id.sheen_icon_worldtime_arrow);
        if (arrowView != null) {
            CityInfo cityInfo = mLoadedWTCityInfo.getCityInfo();
            // The arrow is enabled when the city info is absent or when a display name can be
            // resolved for it.
            arrowView.setEnabled(cityInfo == null
                    || CasioplusActivityUtil.getDisplayCityForApp(mActivity, cityInfo, true) != null);
        }

    }

    /**
     * 世界時計上部に表示する都市名を取得して表示する.
     *
     * @param wtDSTCityInfo WT都市情報
     */
    private void setCityName(final DSTCityInfo wtDSTCityInfo, final TextView cityNameView) {
        cityNameView
                .setText(CasioplusActivityUtil.getDisplayCityForApp(getActivity(), wtDSTCityInfo.getCityInfo(), false));
    }

    /**
     * 居住都市情報のCityInfoを返す.
     *
     * @return 居住都市情報
     */
    private CityInfo getResidenceCityInfo(GattClientService service) {
        // Callers call toString on the result, so both sources are expected to return a city.
        if (isDemoMode()) {
            return DemoModeSetting.getInstance().getResidenceCityInfo();
        }
        return CasioplusActivityUtil.getResidenceCityInfo(service, mDeviceType);
    }

    private void updateMapViewForChina() {
        GattClientService service = mActivity.getGattClientService();
        // Without a service the map is INVISIBLE, so it keeps its space in the layout.
        if (service == null) {
            mGlobalMapLayout.setVisibility(View.INVISIBLE);
        } else {
            // The country type is looked up once and then cached for the lifetime of this
            // fragment.
            if (mCountryType == null) {
                mCountryType = service.getCountryJudgmentServer().getCountryType();
            }
            // For CN the map is removed from the layout (GONE) and the placeholder image and text
            // are shown instead.
            if (mCountryType == CountryJudgmentServer.CountryType.CN) {
                mGlobalMapLayout.setVisibility(View.GONE);
                mNoMapImage.setVisibility(View.VISIBLE);
                mNoMapText.setVisibility(View.VISIBLE);
            } else {
                mGlobalMapLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Rebuilds mHistoryCities from the stored city-name list and fills the residence row and the
     * history slots. Stored names keep their order, and names that match no known city are
     * dropped.
     */
    private void updateCityList(final View view) {
        // UI生成用データの取得
        final GattClientService service = mActivity.getGattClientService();
        if (service == null) {
            return;
        }
        final List<String> cityNames;
        if (mActivity.isDemoMode()) {
            final DemoModeSetting dms = DemoModeSetting.getInstance();
            cityNames = dms.getWTCityList();
        } else {
            // Outside demo mode the watch info is looked up by device, so nothing is shown before
            // a device is known.
            if (mBluetoothDevice == null) {
                return;
            }
            cityNames = service.getWatchInfo(mBluetoothDevice).getWTCityList();
        }
        mHistoryCities.clear();
        for (final String name : cityNames) {
            for (final CityInfo cityInfo : mCityInfos) {
                if (name.equals(cityInfo.toString())) {
                    mHistoryCities.add(cityInfo);
                    break;
                }
            }
        }

        // View更新
        final View viewRes = view.findViewById(R.id.layout_city_residence);
        // The residence city is always shown in its own row and is excluded from the history
        // slots.
        final CityInfo residenceCity = getResidenceCityInfo(service);
        setCityText(viewRes, residenceCity);
        boolean favoriteChecked = false;
        int currentIndex = 0;
        // Slots are filled in history order, skipping the residence city. Example: names [A, R, B,
        // C] with residence R put A, B, C into slots 0–2. Slots beyond the last filled one keep
        // their earlier content.
        for (final CityInfo cityInfo : mHistoryCities) {
            // The check comes before the residence skip, so the loop stops as soon as all five
            // slots are filled.
            if (currentIndex >= CITY_HISTORY_LAYOUT_IDS.length) {
                break;
            }
            if (residenceCity.toString().equals(cityInfo.toString())) {
                // 居住都市は飛ばす
                continue;
            }
            if (mActivity.isDemoMode()) {
                final DemoModeSetting dms = DemoModeSetting.getInstance();
                favoriteChecked = dms.isFavoriteWTCity(cityInfo.toString());
            } else {
                // Without a device the loop stops mid-way, leaving the remaining slots untouched.
                if (mBluetoothDevice == null) {
                    return;
                }
                favoriteChecked = service.getWatchInfo(mBluetoothDevice).isFavoriteWTCity(cityInfo.toString());
            }

            final View viewLocal = view.findViewById(CITY_HISTORY_LAYOUT_IDS[currentIndex]);
            setCityText(viewLocal, cityInfo);
            final CheckableLinearLayout checkbox = (CheckableLinearLayout) viewLocal.findViewById(R.id.checkbox_favorite);
            checkbox.setChecked(favoriteChecked);
            // Each filled slot's checkbox shows and edits the favourite flag that updateHistory
            // later writes back.
            checkbox.setCheckboxMode(true);
            ++currentIndex;
        }
    }

    /**
     * Backキーなどで遷移する際に履歴を更新する.
     */
    private void updateHistory(final View view) {
        // UI生成用データの取得
        final GattClientService service = mActivity.getGattClientService();
        if (service == null) {
            return;
        }

        // 画面のお気に入り状態を保存する
        final CityInfo residenceCity = getResidenceCityInfo(service);
        int currentIndex = 0;
        for (final CityInfo cityInfo : mHistoryCities) {
            // Cities beyond the fifth slot have no checkbox, so their favourite flags are left as
            // they are.
            if (currentIndex >= CITY_HISTORY_LAYOUT_IDS.length) {
                break;
            }
            if (residenceCity.toString().equals(cityInfo.toString())) {
                // 居住都市は飛ばす
                continue;
            }
            final View viewLocal = view.findViewById(CITY_HISTORY_LAYOUT_IDS[currentIndex]);
            final CheckableLinearLayout checkbox = (CheckableLinearLayout) viewLocal
                    .findViewById(R.id.checkbox_favorite);

            if (mActivity.isDemoMode()) {
                final DemoModeSetting dms = DemoModeSetting.getInstance();
                dms.setFavoriteWTCity(cityInfo.toString(), checkbox.isChecked());
            } else {
                // Outside demo mode, a missing device stops the method before any flag or history
                // is written.
                if (mBluetoothDevice == null) {
                    return;
                }
                service.getWatchInfo(mBluetoothDevice).setFavoriteWTCity(cityInfo.toString(), checkbox.isChecked());
            }

            ++currentIndex;
        }

        // 訪問履歴の更新
        if (mActivity.isDemoMode()) {
            DemoModeSetting demoMode = DemoModeSetting.getInstance();
            // The stored list is replaced by the ordering that SheWorldTimeFragment.sortHistory
            // returns.
            demoMode.setWTCityList(SheWorldTimeFragment.sortHistory(demoMode.getWTCityList(), mActivity, mBluetoothDevice));
        } else {
            if (mBluetoothDevice == null) {
                return;
            }
            WatchInfo watchInfo = service.getWatchInfo(mBluetoothDevice);
            watchInfo.setWTCityList(SheWorldTimeFragment.sortHistory(watchInfo.getWTCityList(), mActivity,
                    mBluetoothDevice));

            // データをDBに保存
            CasioplusApplication app = (CasioplusApplication) mActivity.getApplication();
            app.getDBHelper().insertOrUpdatePairedWatchInfo(watchInfo);
        }
    }

    /**
     * Viewに対してテキストを設定する
     */
    private void setCityText(final View view, final CityInfo cityInfo) {
        // The given view must contain text_city and text_country children; the residence row and
        // every history slot share that structure.
        final TextView cityText = (TextView) view.findViewById(R.id.text_city);
        final TextView countryText = (TextView) view.findViewById(R.id.text_country);
        cityText.setText(CasioplusActivityUtil.getDisplayCityForApp(mActivity, cityInfo, true));
        countryText.setText(cityInfo.getDisplayCountryForApp());
    }

    /**
     * Empty implementations of all four callbacks, so a listener only overrides the ones it needs.
     */
    private abstract static class AbsAnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // The base animator is returned unchanged. For an entering open transition, the custom
        // enter animation is also started after the next layout pass.
        Animator anim = super.onCreateAnimator(transit, enter, nextAnim);

        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN && enter) {
            Log.d(Log.Tag.OTHER, "SheWorldTimeGlobalFragment#onCreateAnimator() Open && enter");
            View view = getView();
            if (view == null) {
                Log.e(Log.Tag.OTHER, "SheWorldTimeGlobalFragment#onCreateAnimator() getView() return null.");
            } else {
                new EnterAnimationController(view);
            }
        }
        return anim;
    }

    private final class EnterAnimationController implements ViewTreeObserver.OnGlobalLayoutListener {
        private final View mRootView;
        private final List<View> mAreaLayoutViews = new ArrayList<View>();
        private final View mWorldMapView;
        private final View mWorldTimeCityView;
        private final View mWorldTimeArrowView;
        private final View mWorldTimeHHMMView;
        private final View mWorldTimeUtcView;
        private final View mWorldTimeUtcValueView;
        private final View mWorldTimeDstView;

        public EnterAnimationController(View rootView) {
            mRootView = rootView;
            // The controller registers itself before collecting views. The animation waits for a
            // layout pass because the slide distance uses the root width, which is only valid
            // after layout.
            mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);

            for (int id : AREA_LAYOUT_IDS) {
                mAreaLayoutViews.add(mRootView.findViewById(id));
            }

            mWorldMapView = mRootView.findViewById(R.id.sheen_figure_worldmap);
            mWorldTimeCityView = mRootView.findViewById(R.id.tv_worldtime_city);
            mWorldTimeArrowView = mRootView.findViewById(R.id.sheen_icon_worldtime_arrow);
            mWorldTimeHHMMView = mRootView.findViewById(R.id.tv_worldtime_time_hhmm);
            mWorldTimeUtcView = mRootView.findViewById(R.id.text_utc);
            mWorldTimeUtcValueView = mRootView.findViewById(R.id.text_utc_value);
            mWorldTimeDstView = mRootView.findViewById(R.id.image_dst);
        }

        @Override
        public void onGlobalLayout() {
            // The listener removes itself first, so the enter animation runs only once per
            // controller.
            mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            startEnterAnim();
        }

        private void startEnterAnim() {
            List<Animator> animList = new ArrayList<Animator>();

            // Each map area view is cut out at 0 and then fades in linearly with the builder
            // arguments 600 and 200.
            for (View v : mAreaLayoutViews) {
                ObjectAnimatorBuilder oab = new ObjectAnimatorBuilder(v);
                oab.addCutOutAnimation(0);
                oab.addFadeInAnimation(600, 200, ObjectAnimatorBuilder.Easing.LINEAR);
                animList.add(oab.build());
            }

            ObjectAnimatorBuilder oab = new ObjectAnimatorBuilder(mWorldMapView, mWorldTimeCityView,
                    mWorldTimeArrowView, mWorldTimeHHMMView, mWorldTimeUtcView, mWorldTimeUtcValueView,
                    mWorldTimeDstView);
            oab.addCutOutAnimation(0);
            oab.addFadeInAnimation(300, 400, ObjectAnimatorBuilder.Easing.EASE_OUT);
            // The map and world-time views fade in while sliding in from the left by a tenth of
            // the root width. Example: a width of 1080 starts them at -108 and ends at 0.
            oab.addTranslateXAnimation(300, 400, ObjectAnimatorBuilder.Easing.EASE_OUT, -mRootView.getWidth() / 10, 0);
            animList.add(oab.build());

            AnimatorSet animatorSet = new AnimatorSet();
            // All area and panel animations run together in one set; the end listener takes no
            // action.
            animatorSet.playTogether(animList);
            animatorSet.addListener(new AbsAnimatorListener() {

                @Override
                public void onAnimationEnd(Animator animation) {
                }
            });
            animatorSet.start();
        }

    }
}
