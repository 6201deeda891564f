/*
 * Drives the world-time screen for a connected watch: a map, a digital clock, a list of recent
 * cities, DST buttons and an optional panel for swapping home and world time, all switched between
 * by the Mode kept in mMode. A city choice comes from a map tap, a history row or a public
 * setCityInfo method, passes through the setCityInfo overloads into mSelectedCityInfo, and is
 * written to the watch when the done button is pressed. The write is either a patched
 * basic-settings byte array (EQB_500) or a call through WorldTimeWriter. The host must be an
 * EdfWorldTimeActivity, which supplies the GATT service, the demo-mode flag, progress and dialogs,
 * and is told after each successful write. mLoadedHTCityInfo, mLoadedWTCityInfo and mBasicValue
 * keep what was last loaded from the watch so back navigation can restore it, and the swap panel
 * plays a chain of Runnables on mHandler that closing the panel cancels.
 */
package com.dradania.watchplus.activity.edf;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.bluetooth.BluetoothDevice;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradania.gshockplus.application.CityInfo;
import com.dradania.gshockplus.application.CityInfo.CityType;
import com.dradania.gshockplus.application.DSTCityInfo;
import com.dradania.gshockplus.application.DSTCityInfo.DSTSetting;
import com.dradania.gshockplus.application.WatchInfo;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.ble.client.RemoteCasioWatchFeaturesService;
import com.dradania.gshockplus.gts.TimeCorrectInfo;
import com.dradania.gshockplus.location.CountryJudgmentServer;
import com.dradania.gshockplus.location.CountryJudgmentServer.CountryType;
import com.dradania.gshockplus.util.GshockplusUtil.DeviceType;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.CasioplusActivityUtil;
import com.dradania.watchplus.activity.DemoModeSetting;
import com.dradania.watchplus.activity.WorldTimeWriter;
import com.dradania.watchplus.activity.edf.map.CityLocation;
import com.dradania.watchplus.activity.edf.map.WorldMapView;
import com.dradania.watchplus.application.CasioplusApplication;
import com.dradania.watchplus.view.CasioplusAnimationUtils.ViewAnimationController;
import com.dradania.watchplus.view.EdfAnalogClockView;
import com.dradania.watchplus.view.EdfDigitalClockView;
import com.dradania.watchplus.watchface.WatchfaceWorldTimeController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The type Edf world time fragment.
 */
public final class EdfWorldTimeFragment extends Fragment {

    /**
     * Row views of the history list, indexed in step with mHistoryCities: city i is drawn into,
     * and clicked from, the view with the i-th id. All seven ids get the shared click listener and
     * are switched together for clickability and visibility.
     */
    private static final int[] CITY_HISTORY_LAYOUT_IDS = {R.id.layout_citiy_history1, R.id.layout_citiy_history2, R.id.layout_citiy_history3,
            R.id.layout_citiy_history4, R.id.layout_citiy_history5, R.id.layout_citiy_history6, R.id.layout_citiy_history1_divider};

    /**
     * Dialog number passed to every error and info dialog this fragment opens.
     */
    private static final int DEFAULT_DIALOG_NO = 0;
    /**
     * Milliseconds the basic-value write waits for the watch's reply before the timeout message on
     * its local Handler fires and an error dialog is shown (20000 ms is 20 seconds).
     */
    private static final int REQUEST_TIMEOUT = 20000;
    /**
     * City number for which isTimeSwappable returns false. A selected city with this number blocks
     * the swap panel and, on models other than EQB_500, hides the clock details.
     */
    private static final int TIME_SWAP_UNAVAILABLE_CITY = 65534;

    /**
     * The Tag.
     */
    public static final String TAG = EdfWorldTimeFragment.class.getSimpleName();

    /**
     * Map zoom levels chosen in setCityInfo: the largest for an ordinary city, the middle one for
     * UTC, unnamed or negative-numbered cities, and 1 for a virtual city. The virtual-city zoom is
     * also applied without the vertical offset.
     */
    private static final float SCALE_ON_SELECT_CITY = 5f;
    private static final float SCALE_ON_UTC = 2f;
    private static final float SCALE_ON_VIRTUAL_CITY = 1f;

    /**
     * Present only for the device types that get a watchface layout in onCreateView and null
     * otherwise, so every use checks for null first.
     */
    private WatchfaceWorldTimeController mWatchfaceController = null;

    private WorldMapView mMapView;
    private EdfDigitalClockView mClockView;
    private View mSettingCityView;
    private View mCityTimeView;
    private ViewAnimationController mCityTimeViewAnim;
    private View mHistoryCitiesView;
    private ViewAnimationController mHistoryCitiesViewAnim;
    private View mDoneButtonView;
    private ViewAnimationController mDoneButtonViewAnim;
    private View mSwapTimeView;
    private View mDstSettingView;
    private ViewAnimationController mSwapTimeViewAnim;
    private Button mDstAutoButton;
    private Button mDstOnButton;
    private Button mDstOffButton;
    private ProgressBar mMapProgress;

    /**
     * Host activity cast in onAttach; a host of any other class throws ClassCastException there.
     */
    private EdfWorldTimeActivity mActivity;
    /**
     * Copy of the application's city list taken in onAttach. getCityInfo and updateCityList search
     * it linearly.
     */
    private List<CityInfo> mCityInfos = null;
    private DeviceType mDeviceType = null;
    /**
     * Cities currently drawn in the history rows, rebuilt by updateCityList in the order of the
     * watch's list.
     */
    private final List<CityInfo> mHistoryCities = new ArrayList<>();
    /**
     * Current screen state. After onCreateView only setMode writes it, and setMode refuses any
     * change once DONE is reached.
     */
    private Mode mMode = Mode.TOP;
    /**
     * Home and world time as last loaded from the watch. setCityInfoFromDSTCityInfo sets both and
     * setCityInfoFromBasicValue sets the world one; onBack restores them and the swap panel
     * displays them.
     */
    private DSTCityInfo mLoadedHTCityInfo = null;
    private DSTCityInfo mLoadedWTCityInfo = null;
    /**
     * City being edited, with its DST setting. The DST buttons change it in place, and the write
     * methods read it when done is pressed.
     */
    private DSTCityInfo mSelectedCityInfo = null;
    /**
     * Basic-settings bytes from the watch. It is null until setCityInfoFromBasicValue runs, and it
     * is replaced by the patched copy after a successful write or a demo write.
     */
    private byte[] mBasicValue = null;
    /**
     * Watch whose WatchInfo holds the history and the favorites. It is set in onServiceConnected,
     * and until then the history methods return early outside demo mode.
     */
    private BluetoothDevice mBluetoothDevice = null;
    /**
     * Makes setDstSettingViewVisible hide the inner DST sublayouts only on the first hide. setMode
     * clears it on entering SET_FROM_SWAP so they are hidden again.
     */
    private boolean mIsDstSettingViewVisibilityInitialized = false;
    /**
     * Country type cached by the first call that finds a GATT service, so the country server is
     * queried once per fragment instance.
     */
    private CountryType mCountryType = null;
    private View mNoMapText;
    private View mNoMapImage;

    /**
     * Runs before onCreateView, which relies on the device type and the city list filled in here.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        mActivity = (EdfWorldTimeActivity) activity;
        mCityInfos = new ArrayList<>();
        mDeviceType = mActivity.getConnectedDeviceType();
        final CasioplusApplication app = (CasioplusApplication) activity.getApplication();
        final List<CityInfo> cityInfos = app.getCityInfoList();
        mCityInfos.addAll(cityInfos);
    }

    /**
     * Builds the layout for the connected model. It picks a watchface wipe layout by device type,
     * hides the swap row for EQB_500, EQB_600 and EQB_700 and the DST row for EQB_500, wires the
     * listeners, and creates the slide controllers that setMode drives. It reads mDeviceType in
     * the switch, so onAttach must have run first.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edf_fragment_world_time, container, false);

        ViewGroup viewGroup = (ViewGroup) view.findViewById(R.id.layout_worldtime_wipe);
        int watchfaceLayoutRes;
        switch (mDeviceType) {
            case CASIO_EQB_500:
            case CASIO_EQB_501:
                watchfaceLayoutRes = R.layout.edf_watchface_wipe;
                break;
            case CASIO_EQB_510:
                watchfaceLayoutRes = R.layout.edf_watchface_wipe_eqb510;
                break;
            case CASIO_ECB_500:
                watchfaceLayoutRes = R.layout.edf_watchface_wipe_ecb500;
                break;
            case CASIO_EQB_600:
                watchfaceLayoutRes = R.layout.edf_watchface_wipe_eqb600;
                break;
            case CASIO_EQB_700:
                watchfaceLayoutRes = R.layout.edf_watchface_wipe_eqb700;
                break;
            // Any other device type gets no watchface, which leaves mWatchfaceController null.
            default:
                watchfaceLayoutRes = -1;
                break;
        }

        if (watchfaceLayoutRes != -1) {
            View watchface = inflater.inflate(watchfaceLayoutRes, container, false);
            viewGroup.addView(watchface);

            // The controller is built with a Handler for this thread and runs only between onStart
            // and onStop.
            mWatchfaceController = new WatchfaceWorldTimeController(watchface, new Handler(), mDeviceType);
        }
        mMapProgress = (ProgressBar) view.findViewById(R.id.progress_world_map);
        mSwapTimeView = view.findViewById(R.id.layout_swap_time);
        mDstSettingView = view.findViewById(R.id.layout_dst_setting);
        mMapView = (WorldMapView) view.findViewById(R.id.world_map_view);
        mMapView.setDeviceType(mDeviceType);

        if (mDeviceType == DeviceType.CASIO_EQB_500 || mDeviceType == DeviceType.CASIO_EQB_600 || mDeviceType == DeviceType.CASIO_EQB_700) {
            mSwapTimeView.setVisibility(View.GONE);
            mSwapTimeView.setOnClickListener(null);
        } else {
            mSwapTimeView.setVisibility(View.VISIBLE);
            mSwapTimeView.setOnClickListener(mSwapTimeClickListener);
        }
        // Only EQB_500 drops the DST row. The GONE state is what later makes
        // setDstSettingViewVisible and updateHistoryCitiesViewVisibilities do nothing.
        mDstSettingView.setVisibility(mDeviceType == DeviceType.CASIO_EQB_500 ? View.GONE : View.VISIBLE);
        mMapView.setOnMapGestureEventListener(mMapGestureEventListener);
        mMapView.setOnMapStartListener(mMapStartListener);
        mClockView = (EdfDigitalClockView) view.findViewById(R.id.degitalclock_city_time);
        final View dstImageView = view.findViewById(R.id.image_dst);
        mClockView.setDstImage(dstImageView);
        final TextView utcNameView = (TextView) view.findViewById(R.id.text_utc);
        final TextView utcValueView = (TextView) view.findViewById(R.id.text_utc_value);
        mClockView.setUtcView(utcNameView, utcValueView);
        mSettingCityView = view.findViewById(R.id.layout_setting_city);
        final TextView cityView = (TextView) mSettingCityView.findViewById(R.id.text_city);
        final TextView countryView = (TextView) mSettingCityView.findViewById(R.id.text_country);
        cityView.setText("");
        countryView.setText("");
        mCityTimeView = view.findViewById(R.id.layout_city_time);
        mHistoryCitiesView = view.findViewById(R.id.layout_cities_history);
        // The history list is anchored to the bottom of the parent when the swap row is hidden,
        // and above the swap row otherwise. Without this it would leave a gap or overlap the swap
        // row.
        final RelativeLayout.LayoutParams historyCitiesViewOldParams = (RelativeLayout.LayoutParams) mHistoryCitiesView.getLayoutParams();
        if (mSwapTimeView.getVisibility() == View.GONE) {
            historyCitiesViewOldParams.removeRule(RelativeLayout.ABOVE);
            historyCitiesViewOldParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        } else {
            historyCitiesViewOldParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            historyCitiesViewOldParams.addRule(RelativeLayout.ABOVE, R.id.layout_swap_time);
        }
        mHistoryCitiesView.setLayoutParams(historyCitiesViewOldParams);
        for (final int cityHistoryLayoutId : CITY_HISTORY_LAYOUT_IDS) {
            final View cityHistoryView = mHistoryCitiesView.findViewById(cityHistoryLayoutId);
            cityHistoryView.setOnClickListener(mOnClickListener);
        }
        mDoneButtonView = view.findViewById(R.id.button_done);
        mDoneButtonView.setOnClickListener(mOnClickListener);
        // Stays hidden until setMode enters a SET mode and slides it in.
        mDoneButtonView.setVisibility(View.INVISIBLE);

        // The starting state is TOP, with the city markers hidden on the map.
        mMode = Mode.TOP;
        mMapView.setCityVisible(false);
        mCityTimeViewAnim = new ViewAnimationController(mCityTimeView, false);
        mHistoryCitiesViewAnim = new ViewAnimationController(mHistoryCitiesView, true, mSettingCityView);
        // The history and done-button controllers each take a second view, the setting-city row
        // and the DST row, which setMode uses as the reference for their slide distances.
        mDoneButtonViewAnim = new ViewAnimationController(mDoneButtonView, true, mDstSettingView);
        mSwapTimeViewAnim = new ViewAnimationController(mSwapTimeView, true);

        mDstAutoButton = (Button) view.findViewById(R.id.button_dst_auto);
        mDstAutoButton.setOnClickListener(mDstSettingButtonClickListener);
        mDstOnButton = (Button) view.findViewById(R.id.button_dst_on);
        mDstOnButton.setOnClickListener(mDstSettingButtonClickListener);
        mDstOffButton = (Button) view.findViewById(R.id.button_dst_off);
        mDstOffButton.setOnClickListener(mDstSettingButtonClickListener);
        // Hides the DST row and, because the flag is still false, also its inner labels, buttons
        // and background.
        setDstSettingViewVisible(false);

        mWorldTimeCityContainer = view.findViewById(R.id.layout_worldtime_city_container);
        mWorldTimeSwapContainer = view.findViewById(R.id.layout_wt_ht_swap);
        // The swap panel stays invisible until openWorldTimeHomeTimeSwapView shows it.
        mWorldTimeSwapContainer.setVisibility(View.INVISIBLE);
        TextView swapDesc = (TextView) mWorldTimeSwapContainer.findViewById(R.id.text_swap_wt_ht_desc);
        // Only EQB_510 uses the right-hand wording in the swap description; every other model uses
        // the left-hand one.
        if (mDeviceType == DeviceType.CASIO_EQB_510) {
            swapDesc.setText(R.string.swap_right_wt_ht_desc);
        } else {
            swapDesc.setText(R.string.swap_left_wt_ht_desc);
        }

        mNoMapImage = view.findViewById(R.id.image_nomap_bg);
        mNoMapText = view.findViewById(R.id.text_nomap);
        // Both no-map views start hidden; updateMapViewForChina shows them when the country type
        // is CN.
        mNoMapImage.setVisibility(View.GONE);
        mNoMapText.setVisibility(View.GONE);

        // Centers the no-map text vertically between the city time view and the setting city view
        final OnLayoutChangeListener listener = new OnLayoutChangeListener() {
            // Each value stays -1 until its view has reported a layout, and the text is placed
            // only once all three are known.
            private int mMapSpaceTop = -1;
            private int mMapSpaceBottom = -1;
            private int mNoMapTextHeight = -1;

            @Override
            public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
                if (v == mCityTimeView) {
                    mMapSpaceTop = v.getBottom();
                } else if (v == mSettingCityView) {
                    mMapSpaceBottom = v.getTop();
                } else if (v == mNoMapText) {
                    mNoMapTextHeight = v.getHeight();
                }
                if (mMapSpaceTop != -1 && mMapSpaceBottom != -1 && mNoMapTextHeight != -1) {
                    // Centres the text in the gap between the two views. With a top of 300, a
                    // bottom of 900 and a height of 60, y = 300 + (600 - 60) / 2 = 570.
                    int y = mMapSpaceTop + (mMapSpaceBottom - mMapSpaceTop - mNoMapTextHeight) / 2;
                    mNoMapText.layout(mNoMapText.getLeft(), y, mNoMapText.getRight(), y + mNoMapTextHeight);
                }

            }
        };
        mCityTimeView.addOnLayoutChangeListener(listener);
        mSettingCityView.addOnLayoutChangeListener(listener);
        mNoMapText.addOnLayoutChangeListener(listener);
        // Tapping the no-map image opens the city list, so a city can still be picked while the
        // map is hidden.
        mNoMapImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                mActivity.requestOpenCityList();
            }
        });
        // Applies the choice between map and no-map to the new views. The same check repeats in
        // onResume, onServiceConnected and each setMode.
        updateMapViewForChina();
        return view;

    }

    /**
     * The watchface controller only runs while the fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mWatchfaceController != null) {
            mWatchfaceController.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mWatchfaceController != null) {
            mWatchfaceController.stop();
        }
    }

    /**
     * Shows the spinner on each resume. mMapStartListener hides it once the map reports that it
     * has started, and updateMapViewForChina hides it for CN.
     */
    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        mMapProgress.setVisibility(View.VISIBLE);
        updateMapViewForChina();
    }

    /**
     * Pauses the map in step with the fragment; onResume restarts it.
     */
    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * On back boolean.
     *
     * @return the boolean
     */
    public boolean onBack() {
        // Returns true when the back press was handled here. From MAP or SET_FROM_TOP the last
        // loaded watch values are redrawn (the basic bytes first, otherwise the HT/WT pair)
        // without a mode change, and then the mode becomes TOP. SET_FROM_MAP goes back to MAP, and
        // both swap modes close the panel. TOP and DONE leave the press to the activity.
        switch (mMode) {
            case MAP:
            case SET_FROM_TOP:
                if (mBasicValue != null) {
                    setCityInfoFromBasicValue(mBasicValue);
                } else if (mLoadedHTCityInfo != null && mLoadedWTCityInfo != null) {
                    setCityInfoFromDSTCityInfo(mLoadedHTCityInfo, mLoadedWTCityInfo);
                }
                setMode(Mode.TOP);
                return true;
            case TOP:
                return false;
            case SET_FROM_MAP:
                setMode(Mode.MAP);
                return true;
            case DONE:
                return false;
            case SWAP:
                closeWorldTimeHomeTimeSwapView();
                setMode(Mode.TOP);
                return true;
            case SET_FROM_SWAP:
                closeWorldTimeHomeTimeSwapView();
                setMode(Mode.TOP);
                return true;
        }
        return false;
    }

    /**
     * Builds the DST wrapper for a picked city. If it is the world-time city last loaded from the
     * watch, its AUTO, ON or OFF choice is carried over; otherwise the short DSTCityInfo
     * constructor sets the defaults.
     */
    private DSTCityInfo createDSTCityInfo(final CityInfo cityInfo) {
        final DSTCityInfo dstCityInfo;
        if (mLoadedWTCityInfo != null && mLoadedWTCityInfo.getCityInfo().getCityNo() == cityInfo.getCityNo()) {
            final DSTSetting dstSetting = mLoadedWTCityInfo.getDSTSetting();
            final boolean isAutoDSTSupport = dstSetting == DSTSetting.AUTO;
            final boolean isSummerTime = dstSetting == DSTSetting.DST_ON;
            dstCityInfo = new DSTCityInfo(mActivity, cityInfo, isAutoDSTSupport, isSummerTime);
        } else {
            dstCityInfo = new DSTCityInfo(mActivity, cityInfo);
        }
        return dstCityInfo;

    }

    /**
     * Sets city info from basic value.
     *
     * @param basicValue the basic value
     */
    public void setCityInfoFromBasicValue(final byte[] basicValue) {
        mBasicValue = basicValue;
        // Looks up the second-city code from the bytes. An unknown code gives a dummy city built
        // from the same bytes, so the screen still shows something.
        final CityInfo secondCityInfo = getCityInfo(RemoteCasioWatchFeaturesService.getBasic2ndCityCode(basicValue));
        final CityInfo cityInfo = (secondCityInfo == null) ? CityInfo.createDummyCityInfoFromBasic(basicValue) : secondCityInfo;

        // A new DSTCityInfo is built here, so no earlier DST choice is carried over. changesMode
        // false keeps the current mode.
        mLoadedWTCityInfo = new DSTCityInfo(mActivity, cityInfo);
        setCityInfo(mLoadedWTCityInfo, false);
    }

    /**
     * Sets city info from ht and wt from dsts value.
     *
     * @param htDstCityInfo the ht dst city info
     * @param wtDstCityInfo the wt dst city info
     */
    public void setCityInfoFromDSTCityInfo(final DSTCityInfo htDstCityInfo, final DSTCityInfo wtDstCityInfo) {
        mLoadedHTCityInfo = htDstCityInfo;
        mLoadedWTCityInfo = wtDstCityInfo;

        final CityInfo cityInfo = wtDstCityInfo.getCityInfo();
        // A city of type WT_APP is shown as it is. Any other city is mapped to a display city that
        // only steers the map, while the clock still uses wtDstCityInfo.
        if (cityInfo.getCityType() == CityType.WT_APP) {
            setCityInfo(wtDstCityInfo, false);
        } else {
            final CityInfo target = CasioplusActivityUtil.getDisplayCityInfo(mActivity, cityInfo, mDeviceType);
            setCityInfo(wtDstCityInfo, target, false);
        }
    }

    /**
     * Sets city info.
     *
     * @param cityInfo the city info
     */
    public void setCityInfo(final CityInfo cityInfo) {
        // Public entry used by the history rows. It wraps the city with createDSTCityInfo and then
        // moves to a SET mode.
        setCityInfo(createDSTCityInfo(cityInfo));
    }

    private void setCityInfo(final DSTCityInfo dstCityInfo) {
        setCityInfo(dstCityInfo, true);
    }

    private void setCityInfo(final DSTCityInfo dstCityInfo, final boolean changesMode) {
        setCityInfo(dstCityInfo, null, changesMode);
    }

    /**
     * Applies a city to the map, clock, DST row and watchface. When globalCityInfo is given it
     * only steers the map; everything else uses dstCityInfo. With changesMode set, a call made in
     * TOP or SET_FROM_TOP moves to SET_FROM_TOP, and a call made in any other mode moves to
     * SET_FROM_MAP.
     */
    private void setCityInfo(final DSTCityInfo dstCityInfo, final CityInfo globalCityInfo, final boolean changesMode) {
        final CityInfo targetCityInfo;
        if (globalCityInfo != null) {
            targetCityInfo = globalCityInfo;
        } else {
            targetCityInfo = dstCityInfo.getCityInfo();
        }

        int selectCityIndex;
        float mapScale;
        int mapOffset;
        boolean showCityName;
        // An unnamed city is framed like UTC at index 0 but without the name highlight. The one
        // city number excluded here falls through to the checks below.
        if (TextUtils.isEmpty(dstCityInfo.getCityInfo().getCity()) && dstCityInfo.getCityInfo().getCityNo() != 65533) {
            selectCityIndex = 0;
            mapScale = SCALE_ON_UTC;
            mapOffset = 0;
            showCityName = false;
        } else if (targetCityInfo.isUtc() || targetCityInfo.getCityNo() < 0) {
            selectCityIndex = 0;
            mapScale = SCALE_ON_UTC;
            mapOffset = 0;
            showCityName = true;
        } else {
            // Virtual cities get the widest zoom and no offset. Real cities are zoomed in and
            // shifted vertically by getSelectCityOffset.
            if (CityLocation.isVirtualCity(targetCityInfo.getCityNo())) {
                mapScale = SCALE_ON_VIRTUAL_CITY;
                mapOffset = 0;
            } else {
                mapScale = SCALE_ON_SELECT_CITY;
                mapOffset = getSelectCityOffset();
            }
            selectCityIndex = targetCityInfo.getCityNo();
            showCityName = true;
        }
        // The highlight flag and scale must be set before selectCity, which is passed the index
        // and offset chosen above.
        mMapView.setHighlightTimezone(showCityName, false);
        mMapView.setScale(mapScale);
        mMapView.selectCity(selectCityIndex, mapOffset);

        updateCityTime(dstCityInfo);
        // mSelectedCityInfo must be set before the two DST updates, because both of them read it.
        mSelectedCityInfo = dstCityInfo;
        updateDstRule();
        updateDstSettingButtons();

        Mode afterMode;
        if (changesMode) {
            afterMode = (mMode == Mode.TOP || mMode == Mode.SET_FROM_TOP) ? Mode.SET_FROM_TOP : Mode.SET_FROM_MAP;
            setMode(afterMode);
        }
    }

    /**
     * Returns half of (history list top minus map bottom), because mapTop cancels out. Example: a
     * map from 0 to 1000 and a history top of 800 give virtualCenter 1000, mapCenter 800 + 0 -
     * 1000 = -200, and an offset of -100.
     */
    private int getSelectCityOffset() {
        final int mapTop = mMapView.getTop();
        final int mapBottom = mMapView.getBottom();
        final int topHistoryCityTop = mHistoryCitiesView.getTop();
        final int virtualCenter = mapTop + mapBottom;
        final int mapCenter = topHistoryCityTop + mapTop - virtualCenter;
        final int mapOffset = mapCenter / 2;
        return mapOffset;

    }

    /**
     * Refreshes the digital clock, its detail area, the watchface and the city and country label.
     * On EQB_500 the details show only for a named city; on other models they show only for a
     * swappable city.
     */
    private void updateCityTime(final DSTCityInfo dstCityInfo) {
        mClockView.setDSTCityInfo(dstCityInfo, mDeviceType);
        if (mActivity.getConnectedDeviceType() == DeviceType.CASIO_EQB_500) {
            boolean visibility = !TextUtils.isEmpty(dstCityInfo.getCityInfo().getCity());
            mClockView.setDetailsVisible(visibility);
        } else {
            boolean visibility = isTimeSwappable(dstCityInfo);
            mClockView.setDetailsVisible(visibility);
        }

        if (mWatchfaceController != null) {
            mWatchfaceController.setWTCityInfo(dstCityInfo);
        }
        setCityText(mSettingCityView, dstCityInfo.getCityInfo());
    }

    /**
     * Used for both the setting row and each history row, which share the text_city and
     * text_country ids.
     */
    private void setCityText(final View view, final CityInfo cityInfo) {
        final TextView cityView = (TextView) view.findViewById(R.id.text_city);
        final TextView countryView = (TextView) view.findViewById(R.id.text_country);
        cityView.setText(CasioplusActivityUtil.getDisplayCityForApp(mActivity, cityInfo, true));
        countryView.setText(cityInfo.getDisplayCountryForApp());
    }

    /**
     * On service connected.
     *
     * @param service the service
     */
    public void onServiceConnected(GattClientService service) {
        // The connected device is needed for every WatchInfo lookup in the history methods.
        mBluetoothDevice = service.getConnectionDevice();
        updateMapViewForChina();
    }

    /**
     * Without a GATT service the map is made invisible and the country is not checked. Otherwise
     * CN replaces the map and its spinner with the no-map image, whose text is hidden in the two
     * swap modes, and any other country shows the map.
     */
    private void updateMapViewForChina() {
        GattClientService service = mActivity.getGattClientService();
        if (service == null) {
            mMapView.setVisibility(View.INVISIBLE);
            return;
        }
        if (mCountryType == null) {
            CountryJudgmentServer countryJudgmentServer = service.getCountryJudgmentServer();
            mCountryType = countryJudgmentServer.getCountryType();
        }
        if (mCountryType == CountryType.CN) {
            mMapView.setVisibility(View.GONE);
            mMapProgress.setVisibility(View.GONE);
            mNoMapImage.setVisibility(View.VISIBLE);
            if (mMode == Mode.SWAP || mMode == Mode.SET_FROM_SWAP) {
                mNoMapText.setVisibility(View.INVISIBLE);
            } else {
                mNoMapText.setVisibility(View.VISIBLE);
            }

        } else {
            mMapView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Update city list.
     */
    public void updateCityList() {
        // Rebuilds mHistoryCities from the world-time city list of the watch, or of the demo
        // settings. It keeps the list order and matches each name against CityInfo.toString();
        // names with no match are skipped, so later rows move up. Each row i then gets its
        // favourite checkbox and city text. It returns before touching the list when the service,
        // or outside demo mode the device, is missing.
        final GattClientService service = mActivity.getGattClientService();
        if (service == null) {
            return;
        }
        List<String> wtCityList;
        if (mActivity.isDemoMode()) {
            wtCityList = DemoModeSetting.getInstance().getWTCityList();
        } else {
            if (mBluetoothDevice == null) {
                return;
            }
            final WatchInfo watchInfo = service.getWatchInfo(mBluetoothDevice);
            wtCityList = watchInfo.getWTCityList();
        }
        mHistoryCities.clear();
        // For each name the first matching city wins (break), so a name adds at most one entry.
        for (String cityName : wtCityList) {
            for (CityInfo city : mCityInfos) {
                if (cityName.equals(city.toString())) {
                    mHistoryCities.add(city);
                    break;
                }
            }
        }
        for (int i = 0; i < mHistoryCities.size(); i++) {
            final CityInfo historyCity = mHistoryCities.get(i);
            boolean isChecked;
            if (mActivity.isDemoMode()) {
                DemoModeSetting.getInstance();
                isChecked = DemoModeSetting.getInstance().isFavoriteWTCity(historyCity.toString());
            } else {
                if (mBluetoothDevice == null) {
                    return;
                }
                final WatchInfo watchInfo = service.getWatchInfo(mBluetoothDevice);
                isChecked = watchInfo.isFavoriteWTCity(historyCity.toString());
            }
            // Row i is the view whose id is at index i in CITY_HISTORY_LAYOUT_IDS, the same
            // pairing the click listener uses.
            final View view = mHistoryCitiesView.findViewById(CITY_HISTORY_LAYOUT_IDS[i]);
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox_favorite);
            checkBox.setChecked(isChecked);
            setCityText(view, historyCity);
        }
    }

    /**
     * Sort history list.
     *
     * @param src the src
     * @return the list
     */
    public List<String> sortHistory(List<String> src) {
        // Stable partition that puts favourites first and keeps the order within each group: [A,
        // B, C] with only C a favourite becomes [C, A, B]. It returns src itself, unsorted, when
        // there is no service or, outside demo mode, no device.
        List<String> ret = new ArrayList<>();
        final GattClientService service = mActivity.getGattClientService();
        if (service == null) {
            return src;
        }
        if (mActivity.isDemoMode()) {
            for (String city : src) {
                if (DemoModeSetting.getInstance().isFavoriteWTCity(city)) {
                    ret.add(city);
                }
            }
            for (String city : src) {
                if (!DemoModeSetting.getInstance().isFavoriteWTCity(city)) {
                    ret.add(city);
                }
            }
        } else {
            if (mBluetoothDevice == null) {
                return src;
            }
            WatchInfo watchInfo = service.getWatchInfo(mBluetoothDevice);
            for (String city : src) {
                if (watchInfo.isFavoriteWTCity(city)) {
                    ret.add(city);
                }
            }
            for (String city : src) {
                if (!watchInfo.isFavoriteWTCity(city)) {
                    ret.add(city);
                }
            }
        }
        return ret;

    }


    /**
     * Update history cities.
     */
    public void updateHistory() {
        // Copies each history row's checkbox back as the favourite flag of that city, then
        // reorders the stored city list with sortHistory. Outside demo mode it also saves the
        // WatchInfo to the database. setMode calls it for modes other than TOP, SWAP and DONE, and
        // the done button calls it, so favourite toggles are kept.
        final GattClientService service = mActivity.getGattClientService();
        if (service == null) {
            return;
        }
        for (int i = 0; i < mHistoryCities.size(); i++) {
            final CityInfo historyCity = mHistoryCities.get(i);
            final View view = mHistoryCitiesView.findViewById(CITY_HISTORY_LAYOUT_IDS[i]);
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox_favorite);
            boolean isChecked = checkBox.isChecked();
            if (mActivity.isDemoMode()) {
                DemoModeSetting.getInstance().setFavoriteWTCity(historyCity.toString(), isChecked);
            } else {
                if (mBluetoothDevice == null) {
                    return;
                }
                final WatchInfo watchInfo = service.getWatchInfo(mBluetoothDevice);
                watchInfo.setFavoriteWTCity(historyCity.toString(), isChecked);
            }
        }
        // Sort favorites first
        if (mActivity.isDemoMode()) {
            DemoModeSetting demoModeSetting = DemoModeSetting.getInstance();
            List<String> after = sortHistory(demoModeSetting.getWTCityList());
            demoModeSetting.setWTCityList(after);
        } else {
            if (mBluetoothDevice == null) {
                return;
            }
            // The reordered list is saved through the application's DB helper so the favourites
            // outlast this screen.
            final WatchInfo watchInfo = service.getWatchInfo(mBluetoothDevice);
            List<String> after = sortHistory(watchInfo.getWTCityList());
            watchInfo.setWTCityList(after);
            final CasioplusApplication app = (CasioplusApplication) mActivity.getApplication();
            app.getDBHelper().insertOrUpdatePairedWatchInfo(watchInfo);
        }
    }

    /**
     * Fills the DST detail text for the selected city on models other than EQB_500. No rule gives
     * the no-DST text, a rule whose two times are equal gives the plain DST text, and any other
     * rule gives a formatted start and end. Only the range case with AUTO selected uses the main
     * text colour; all other cases use the sub colour.
     */
    private void updateDstRule() {
        if (mSelectedCityInfo != null) {
            CityInfo cityInfo = mSelectedCityInfo.getCityInfo();

            if (mDeviceType != DeviceType.CASIO_EQB_500) {
                DSTSetting dstSetting = mSelectedCityInfo.getDSTSetting();

                int textColorRes = R.color.edf_text_sub;

                TextView dstSettingDetailsTextView = (TextView) mDstSettingView.findViewById(R.id.text_dst_setting_details);
                final CasioplusApplication app = (CasioplusApplication) mActivity.getApplication();
                final long[] dstRule = app.getDstRules().getDstRule(cityInfo, mDeviceType);
                if (dstRule == null) {
                    dstSettingDetailsTextView.setText(R.string.no_dst);
                } else if (dstRule[0] == dstRule[1]) {
                    dstSettingDetailsTextView.setText(R.string.dst);
                } else {
                    String dstRuleDateFormat = getString(R.string.dst_setting_rule_date_format);
                    String dstRuleText = getString(R.string.dst_setting_rule_format);
                    // Both times are formatted with a calendar set to the city's time zone. The
                    // end is moved later by the city's DST difference in minutes, so a 60-minute
                    // difference adds 3,600,000 ms.
                    Calendar calendar = TimeCorrectInfo.getCommonCalendar(TimeCorrectInfo.getCommonTimeZoneGMT(cityInfo.getTimeZoneString(mDeviceType)));
                    calendar.setTimeInMillis(dstRule[0]);
                    String start = DateFormat.format(dstRuleDateFormat, calendar).toString();
                    calendar.setTimeInMillis(dstRule[1] + TimeUnit.MINUTES.toMillis(cityInfo.getDstDiff(mDeviceType)));
                    String end = DateFormat.format(dstRuleDateFormat, calendar).toString();
                    dstSettingDetailsTextView.setText(String.format(dstRuleText, start, end));
                    textColorRes = (dstSetting == DSTSetting.AUTO) ? R.color.edf_text : R.color.edf_text_sub;
                }

                dstSettingDetailsTextView.setTextColor(getResources().getColor(textColorRes));

            }
        }
    }

    /**
     * Linear search by city number that returns null for an unknown number; callers then fall back
     * to a dummy city or to MAP.
     */
    private CityInfo getCityInfo(final int cityNo) {
        CityInfo cityInfo = null;
        if (mCityInfos != null) {
            for (CityInfo ci : mCityInfos) {
                if (ci.getCityNo() == cityNo) {
                    cityInfo = ci;
                    break;
                }
            }
        }
        return cityInfo;
    }

    /**
     * Central state switch. It ignores repeats and any change after DONE, rechecks map visibility,
     * and sets the title and search menu. For every mode except SWAP and DONE it then saves or
     * reloads history, keeps the connection alive, sets clickability, and slides the city-time,
     * done/DST and history views to their places for the new mode.
     */
    private void setMode(Mode mode) {
        if (mMode == mode || mMode == Mode.DONE) {
            return;
        }
        Mode beforeMode = mMode;
        mMode = mode;
        Log.d(Log.Tag.USER, "setMode() before=" + beforeMode + ", after=" + mode);
        updateMapViewForChina();

        // DONE only disables the done button; the views keep their last layout and no later mode
        // change is accepted.
        if (mode == Mode.DONE) {
            mDoneButtonView.setClickable(false);
            return;
        }
        // The swap modes title the screen as time swapping and drop the search menu; leaving a
        // swap mode puts the search menu back.
        if (mode == Mode.SWAP || mode == Mode.SET_FROM_SWAP) {
            mActivity.setTitle(R.string.time_swapping);
            mActivity.removeSearchMenu();
        } else {
            mActivity.setTitle(R.string.world_time);
            if (beforeMode == Mode.SWAP || beforeMode == Mode.SET_FROM_SWAP) {
                mActivity.setSearchMenu();
            }
        }

        // SWAP stops here, because openWorldTimeHomeTimeSwapView runs the layout changes for the
        // panel.
        if (mode == Mode.SWAP) {
            return;
        }

        // Entering TOP reloads the history rows from the watch; every other mode first saves the
        // checkbox states through updateHistory.
        if (mode == Mode.TOP) {
            updateCityList();
        } else {
            updateHistory();
        }
        mActivity.requestExtendConnecting();

        // City markers show only in MAP, and history rows are clickable only in TOP. The swap row
        // is clickable in TOP, SET_FROM_TOP and SET_FROM_MAP.
        mMapView.setCityVisible(mMode == Mode.MAP);

        for (final int cityHistoryLayoutId : CITY_HISTORY_LAYOUT_IDS) {
            final View cityHistoryView = mHistoryCitiesView.findViewById(cityHistoryLayoutId);
            cityHistoryView.setClickable(mMode == Mode.TOP);
        }
        mSwapTimeView.setClickable(mMode == Mode.TOP || mMode == Mode.SET_FROM_MAP || mMode == Mode.SET_FROM_TOP);

        // In MAP the city-time view slides up by its own height; in every other mode it goes back
        // to its laid-out top.
        if (mode == Mode.MAP) {
            mCityTimeViewAnim.startAnimation(mCityTimeView.getTop() - mCityTimeView.getHeight());
        } else {
            mCityTimeViewAnim.startAnimation(mCityTimeView.getTop());
        }

        // The SET modes slide the done button in and make it clickable. SET_FROM_SWAP hides the
        // DST row and clears the flag, so its inner parts hide again; the other SET modes show the
        // DST row.
        if (mode == Mode.SET_FROM_TOP || mode == Mode.SET_FROM_MAP || mode == Mode.SET_FROM_SWAP) {
            mDoneButtonViewAnim.startAnimation(mDoneButtonView.getTop());
            mDoneButtonView.setVisibility(View.VISIBLE);
            if (mode == Mode.SET_FROM_SWAP) {
                mIsDstSettingViewVisibilityInitialized = false;
                setDstSettingViewVisible(false);
            } else {
                setDstSettingViewVisible(true);
            }

            mDoneButtonView.setClickable(true);
        } else {
            // Other modes push the done button below its bottom edge, plus the DST row's height
            // when that row is in use, so both leave the screen together.
            int distance = (mDstSettingView.getVisibility() != View.GONE) ? mDstSettingView.getHeight() : 0;
            mDoneButtonViewAnim.startAnimation(mDoneButtonView.getBottom() + distance);
            setDstSettingViewVisible(false);
            mDoneButtonView.setClickable(false);
        }

        // TOP returns the history and swap rows to their laid-out tops. MAP slides them down,
        // moving the history list a further setting-row height below. The SET modes move the
        // history list to the top of the DST row, or of the done button when there is no DST row,
        // and mHistoryViewAnimListener then hides its rows.
        if (mode == Mode.TOP) {
            updateHistoryCitiesViewVisibilities();
            mHistoryCitiesViewAnim.startAnimation(mHistoryCitiesView.getTop());
            if (mSwapTimeView.getVisibility() != View.GONE) {
                mSwapTimeViewAnim.startAnimation(mSwapTimeView.getTop());
            }
        } else if (mode == Mode.MAP) {
            final int target;
            if (mSwapTimeView.getVisibility() == View.GONE) {
                target = mHistoryCitiesView.getBottom();
            } else {
                target = mSwapTimeView.getBottom();
                mSwapTimeViewAnim.startAnimation(target);
            }
            mHistoryCitiesViewAnim.startAnimation(target + mSettingCityView.getHeight());
        } else {
            final int target;
            if (mDstSettingView.getVisibility() == View.GONE) {
                target = mDoneButtonView.getTop();
            } else {
                target = mDstSettingView.getTop();
            }
            mHistoryCitiesViewAnim.startAnimation(target, mHistoryViewAnimListener);
        }

    }

    /**
     * EQB_500 write path. It patches a copy of the loaded basic bytes with the selected city's
     * code, time zone and DST offset (4 when the city is in summer time, else 0) and writes the
     * copy. Nothing happens without a selected city or loaded bytes. Demo mode stores the bytes
     * and finishes at once; otherwise a Handler timeout and a one-shot listener race, and only one
     * of them acts.
     */
    private void requestWriteWFSforBasic() {
        if (mSelectedCityInfo == null || mBasicValue == null) {
            return;
        }
        final CityInfo cityInfo = mSelectedCityInfo.getCityInfo();
        // basicValue is a copy of mBasicValue. It is what the three setters below receive, what is
        // written to the watch and what is passed to onWriteBasicValue.
        final byte[] basicValue = mBasicValue.clone();
        RemoteCasioWatchFeaturesService.setBasic2ndCityCode(basicValue, cityInfo.getCityNo());
        final int timeZone = RemoteCasioWatchFeaturesService.getTimeZone(cityInfo.getTimeZoneString(mDeviceType));
        RemoteCasioWatchFeaturesService.setBasic2ndCityTimeZone(basicValue, timeZone);
        final int dstOffset = cityInfo.isSummerTime(mActivity, mDeviceType) ? 4 : 0;
        RemoteCasioWatchFeaturesService.setBasic2ndCityDstOffset(basicValue, dstOffset);

        if (mActivity.isDemoMode()) {
            DemoModeSetting.getInstance().setWfsBasicValue(basicValue);
            mBasicValue = basicValue;
            setMode(Mode.DONE);
            mActivity.onWriteBasicValue(mBasicValue, cityInfo);
            return;
        }

        Log.d(Log.Tag.BLUETOOTH, "start requestWriteWFSforBasic");

        final GattClientService gattClientService = mActivity.getGattClientService();
        if (gattClientService == null) {
            Log.d(Log.Tag.BLUETOOTH, "not found GattClientService.");
            // A missing GATT service or features service shows the error dialog with status 6, the
            // same status the timeout uses.
            showWriteErrorDialog(6);
            return;
        }
        final RemoteCasioWatchFeaturesService service = gattClientService.getCasioWatchFeaturesService();
        if (service == null) {
            Log.d(Log.Tag.BLUETOOTH, "not found Watch Features Service.");
            showWriteErrorDialog(6);
            return;
        }
        mActivity.showProgress(true);
        // A one-element array lets the timeout Handler, which is created before the listener
        // exists, remove that listener later from inside its anonymous class.
        final RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase[] listenerHolder = new RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase[1];
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    service.removeListener(listenerHolder[0]);
                    showWriteErrorDialog(6);
                }
            }
        };
        // Timeout message 1: if the watch has not answered within REQUEST_TIMEOUT, the listener is
        // detached and an error dialog is shown.
        handler.sendEmptyMessageDelayed(1, REQUEST_TIMEOUT);

        listenerHolder[0] = new RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase() {
            @Override
            public void onWriteSettingForBasic(final int aStatus) {
                service.removeListener(this);
                // A reply counts only while the timeout is still pending, and removing the message
                // stops the timeout from firing too. The UI work is then posted to the UI thread
                // with runOnUiThread.
                if (handler.hasMessages(1)) {
                    handler.removeMessages(1);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.showProgress(false);
                            // Status 0 is success. The patched copy becomes mBasicValue, so a
                            // later back press restores the new value; any other status goes to
                            // the error dialog.
                            if (aStatus == 0) {
                                mBasicValue = basicValue;
                                setMode(Mode.DONE);
                                mActivity.onWriteBasicValue(mBasicValue, cityInfo);
                            } else {
                                showWriteErrorDialog(aStatus);
                            }
                        }
                    });

                }
            }
        };
        // The listener is registered before the write starts, so a reply that comes quickly is
        // still delivered to it.
        service.addListener(listenerHolder[0]);

        service.writeCasioSettingForBasic(basicValue);

    }

    /**
     * Hides the progress indicator before opening the activity's error dialog for the given
     * status.
     */
    private void showWriteErrorDialog(final int status) {
        mActivity.showProgress(false);
        mActivity.showWriteErrorDialog(status, DEFAULT_DIALOG_NO);
    }

    /**
     * Acts only when the DST row is in use: the history list and its rows are visible in TOP and
     * invisible otherwise. Without a DST row their visibility is left as it is.
     */
    private void updateHistoryCitiesViewVisibilities() {
        if (mDstSettingView.getVisibility() != View.GONE) {
            final int visibility = (mMode == Mode.TOP) ? View.VISIBLE : View.INVISIBLE;
            mHistoryCitiesView.setVisibility(visibility);
            for (final int cityHistoryLayoutId : CITY_HISTORY_LAYOUT_IDS) {
                final View cityHistoryView = mHistoryCitiesView.findViewById(cityHistoryLayoutId);
                cityHistoryView.setVisibility(visibility);
            }
        }
    }

    /**
     * Does nothing when the DST row is GONE, which is the EQB_500 case. Otherwise it sets the
     * row's visibility and the buttons' clickability. The inner labels, buttons and background are
     * shown on every show but hidden only on the first hide after the flag is cleared.
     */
    private void setDstSettingViewVisible(boolean visible) {
        if (mDstSettingView.getVisibility() != View.GONE) {
            mDstAutoButton.setClickable(visible);
            mDstOnButton.setClickable(visible);
            mDstOffButton.setClickable(visible);

            int visibility = visible ? View.VISIBLE : View.INVISIBLE;
            mDstSettingView.setVisibility(visibility);
            if (!visible) {
                if (!mIsDstSettingViewVisibilityInitialized) {
                    mIsDstSettingViewVisibilityInitialized = true;
                    mDstSettingView.findViewById(R.id.layout_dst_setting_labels).setVisibility(View.INVISIBLE);
                    mDstSettingView.findViewById(R.id.layout_dst_setting_buttons).setVisibility(View.INVISIBLE);
                    mDstSettingView.findViewById(R.id.layout_dst_setting_background).setVisibility(View.INVISIBLE);
                }
            } else {
                mDstSettingView.findViewById(R.id.layout_dst_setting_labels).setVisibility(View.VISIBLE);
                mDstSettingView.findViewById(R.id.layout_dst_setting_buttons).setVisibility(View.VISIBLE);
                mDstSettingView.findViewById(R.id.layout_dst_setting_background).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A city with a DST difference of zero gets all three buttons disabled and unselected.
     * Otherwise all three are enabled, and only the button for the current setting is selected.
     */
    private void updateDstSettingButtons() {
        if (mSelectedCityInfo == null) {
            return;
        }
        final int cityDstDiff = mSelectedCityInfo.getCityInfo().getDstDiff(mDeviceType);
        if (cityDstDiff == 0) {
            mDstAutoButton.setSelected(false);
            mDstAutoButton.setEnabled(false);
            mDstOnButton.setSelected(false);
            mDstOnButton.setEnabled(false);
            mDstOffButton.setSelected(false);
            mDstOffButton.setEnabled(false);
        } else {
            final DSTSetting dstSetting = mSelectedCityInfo.getDSTSetting();
            mDstAutoButton.setEnabled(true);
            mDstAutoButton.setSelected(dstSetting == DSTSetting.AUTO);
            mDstOnButton.setEnabled(true);
            mDstOnButton.setSelected(dstSetting == DSTSetting.DST_ON);
            mDstOffButton.setEnabled(true);
            mDstOffButton.setSelected(dstSetting == DSTSetting.DST_OFF);

        }
    }

    /**
     * Writes the selected city as world time. AUTO uses the city's current summer-time state,
     * DST_ON forces summer time, and DST_OFF leaves it false. Demo mode stores the city and
     * finishes at once; otherwise WorldTimeWriter reports success or failure, and on success the
     * mode becomes DONE before the activity is told.
     */
    private void requestWriteWTCity() {
        if (null == mSelectedCityInfo) {
            return;
        }
        final CityInfo cityInfo = mSelectedCityInfo.getCityInfo();
        final DSTSetting dstSetting = mSelectedCityInfo.getDSTSetting();
        final boolean isAutoDSTSupport = (dstSetting == DSTSetting.AUTO);
        boolean isSummerTime = false;
        if (isAutoDSTSupport) {
            isSummerTime = cityInfo.isSummerTime(mActivity, mDeviceType);
        } else if (dstSetting == DSTSetting.DST_ON) {
            isSummerTime = true;
        }
        final DSTCityInfo dwsCityInfo = new DSTCityInfo(mActivity, cityInfo, isAutoDSTSupport, isSummerTime);
        if (mActivity.isDemoMode()) {
            DemoModeSetting.getInstance().setWTDSTCityInfo(dwsCityInfo);
            setMode(Mode.DONE);
            mActivity.onWriteDWSValue(dwsCityInfo);
            return;
        }
        mActivity.showProgress(true);
        WorldTimeWriter.writeWTCity(mActivity.getGattClientService(), new WorldTimeWriter.ICallback() {
            @Override
            public void onWrite(final boolean success) {
                mActivity.showProgress(false);
                if (success) {
                    setMode(Mode.DONE);
                    mActivity.onWriteDWSValue(dwsCityInfo);
                } else {
                    showWriteErrorDialog(6);
                }
            }
        }, mDeviceType, cityInfo, isSummerTime, isAutoDSTSupport);
    }

    /**
     * Exchanges home and world time. In demo mode the two stored cities are swapped directly;
     * otherwise WorldTimeWriter does the replace, and its callback finishes the same way as in
     * requestWriteWTCity.
     */
    private void requestWriteReplaceHTWT() {
        if (mActivity.isDemoMode()) {
            DemoModeSetting casioplusSetting = DemoModeSetting.getInstance();
            DSTCityInfo htCityInfo = casioplusSetting.getHTDSTCityInfo();
            DSTCityInfo wtCityInfo = casioplusSetting.getWTDSTCityInfo();
            casioplusSetting.setHTDSTCityInfo(wtCityInfo);
            casioplusSetting.setWTDSTCityInfo(htCityInfo);
            setMode(Mode.DONE);
            mActivity.onWriteReplaceHTWT();
            return;
        }
        mActivity.showProgress(true);
        WorldTimeWriter.writeReplaceHTWT(mActivity.getGattClientService(), new WorldTimeWriter.ICallback() {
            @Override
            public void onWrite(final boolean success) {
                mActivity.showProgress(false);
                if (success) {
                    setMode(Mode.DONE);
                    mActivity.onWriteReplaceHTWT();
                } else {
                    showWriteErrorDialog(6);
                }
            }
        }, mDeviceType);
    }

    /**
     * TOP is the start screen and MAP is map browsing. The SET_FROM_* modes have a city chosen and
     * the done button shown, and they remember where back returns to. SWAP shows the swap panel,
     * and DONE is final once a write has succeeded.
     */
    private enum Mode {
        TOP, MAP, SET_FROM_TOP, SET_FROM_MAP, DONE, SWAP, SET_FROM_SWAP
    }

    /**
     * A tap on empty map or on an unknown city, or any tap outside MAP, only asks for MAP. A tap
     * on a known city while in MAP selects it, moves the map to it with the usual offset, and
     * enters SET_FROM_MAP. Dragging asks for MAP.
     */
    private final WorldMapView.OnMapGestureEventListener mMapGestureEventListener = new WorldMapView.OnMapGestureEventListener() {
        @Override
        public void onTapped(final int cityNo) {
            // Negative numbers are treated as no city, without a lookup.
            final CityInfo cityInfo = (cityNo < 0) ? null : getCityInfo(cityNo);
            if (cityInfo == null) {
                setMode(Mode.MAP);
            } else {
                if (mMode != Mode.MAP) {
                    setMode(Mode.MAP);
                } else {
                    Log.d(Log.Tag.USER, "onTapped() city=" + cityInfo);
                    final DSTCityInfo dstCityInfo = createDSTCityInfo(cityInfo);
                    updateCityTime(dstCityInfo);
                    mSelectedCityInfo = dstCityInfo;
                    updateDstRule();
                    updateDstSettingButtons();
                    mMapView.selectCity(cityInfo.getCityNo(), getSelectCityOffset());
                    setMode(Mode.SET_FROM_MAP);
                }
            }
        }

        @Override
        public void onDragged() {
            setMode(Mode.MAP);
        }
    };

    /**
     * Hides the spinner shown by onResume once the map reports that it has started.
     */
    private final WorldMapView.OnMapStartListener mMapStartListener = new WorldMapView.OnMapStartListener() {
        @Override
        public void onMapStart() {
            mMapProgress.setVisibility(View.GONE);
        }
    };

    /**
     * For the done button it saves the favourites, then picks the write path: basic bytes for
     * EQB_500, the HT/WT replace after a swap, and the world-time city otherwise. For a history
     * row the clicked id is matched to its index in CITY_HISTORY_LAYOUT_IDS and the city at that
     * index is applied; ids past the loaded cities do nothing.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final int id = v.getId();
            if (id == R.id.button_done) {
                updateHistory();
                if (mDeviceType == DeviceType.CASIO_EQB_500) {
                    requestWriteWFSforBasic();
                } else {
                    if (mMode == Mode.SET_FROM_SWAP) {
                        requestWriteReplaceHTWT();
                    } else {
                        requestWriteWTCity();
                    }
                }
                return;
            }
            // The index only advances while cities remain, so at most mHistoryCities.size() ids
            // are checked.
            int i = 0;
            for (final CityInfo city : mHistoryCities) {
                final int cityHistoryViewId = CITY_HISTORY_LAYOUT_IDS[i];
                if (cityHistoryViewId == id) {
                    setCityInfo(city);
                    return;
                }
                i++;
            }
        }
    };

    /* Time Swap functions */

    private static final int HT_WT_CHANGE_BACKGROUND_DURATION_1 = 200;
    /**
     * Durations in ms for the swap sequence, 200, 300, 200 and 500. The first, second and third
     * time the three flashes; the second also times the background fade and the pause before the
     * labels move, and the fourth times the label slide and the final fade.
     */
    private static final int HT_WT_CHANGE_BACKGROUND_DURATION_2 = 300;
    private static final int HT_WT_CHANGE_BACKGROUND_DURATION_3 = 200;
    private static final int HT_WT_CHANGE_BACKGROUND_DURATION_4 = 500;


    /**
     * The normal city area and the swap panel; startSwapAnimation slides them sideways past each
     * other.
     */
    private View mWorldTimeCityContainer;
    private View mWorldTimeSwapContainer;
    /**
     * Animator most recently started by the swap code; resetSwapAnimation cancels it if it is
     * still running.
     */
    private ValueAnimator mValueAnimator;


    /**
     * Created when the swap panel opens and set to null when it closes. Each step of the chain
     * checks it before posting the next step, so closing the panel stops the chain.
     */
    private Handler mHandler;

    /**
     * Last step of the sequence: switches to SET_FROM_SWAP, which shows the done button for
     * confirming the swap.
     */
    private final Runnable mShowDoneButtonFromSwap = new Runnable() {
        @Override
        public void run() {
            setMode(Mode.SET_FROM_SWAP);
        }
    };

    /**
     * Slides the home-time labels down and the world-time labels up by the configured distance
     * over the fourth duration and keeps them at their end positions. When the world-time slide
     * ends, the first flash starts.
     */
    private final Runnable mHtwtSwapAnimation = new Runnable() {
        @Override
        public void run() {
            LinearLayout htLabelContainer = (LinearLayout) mWorldTimeSwapContainer.findViewById(R.id.layout_wt_ht_swap_ht_label_container);
            LinearLayout wtLabelContainer = (LinearLayout) mWorldTimeSwapContainer.findViewById(R.id.layout_wt_ht_swap_wt_label_container);

            final Resources res = mActivity.getResources();
            float distance = res.getDimension(R.dimen.edf_watchface_swap_distance);

            TranslateAnimation htAnimation = new TranslateAnimation(0, 0, 0, distance);
            htAnimation.setFillAfter(true);
            htAnimation.setDuration(HT_WT_CHANGE_BACKGROUND_DURATION_4);
            htLabelContainer.setAnimation(htAnimation);
            htLabelContainer.startLayoutAnimation();
            htLabelContainer.invalidate();

            TranslateAnimation wtAnimation = new TranslateAnimation(0, 0, 0, -1 * distance);
            wtAnimation.setFillAfter(true);
            wtAnimation.setDuration(HT_WT_CHANGE_BACKGROUND_DURATION_4);
            wtAnimation.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The next step is posted rather than run directly, and only while the panel
                    // is still open.
                    if (mHandler != null) {
                        mHandler.post(mHtwtFlushAnimation1);
                    }
                }
            });
            wtLabelContainer.setAnimation(wtAnimation);
            wtLabelContainer.startLayoutAnimation();
            wtLabelContainer.invalidate();

        }
    };

    /**
     * Exchanges the analog icons: the home icon shows the loaded world-time city and the world
     * icon shows the loaded home city, so the panel shows the result of the swap.
     */
    private final Runnable mHtwtSwapIconAnimation = new Runnable() {
        @Override
        public void run() {
            updateHomeTimeAnalogClock(mLoadedWTCityInfo);
            updateWorldTimeAnalogClock(mLoadedHTCityInfo);
        }
    };

    /**
     * Fades the panel background in over the second duration, then starts the label slide after
     * another pause of the same length.
     */
    private final Runnable mHtwtBackgroundAnimation = new Runnable() {
        @Override
        public void run() {
            View background = mWorldTimeSwapContainer.findViewById(R.id.layout_wt_ht_swap_background);
            background.setVisibility(View.VISIBLE);

            AlphaAnimation animation = new AlphaAnimation(0, 1);
            animation.setDuration(HT_WT_CHANGE_BACKGROUND_DURATION_2);
            animation.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (mHandler != null) {
                        mHandler.postDelayed(mHtwtSwapAnimation, HT_WT_CHANGE_BACKGROUND_DURATION_2);
                    }
                }
            });
            background.startAnimation(animation);
        }
    };

    /**
     * First flash: both icon backgrounds go from the fill colour to white over the first duration,
     * then the second flash follows. From here to the end of the third flash takes 200 + 300 + 200
     * = 700 ms plus posting delays.
     */
    private final Runnable mHtwtFlushAnimation1 = new Runnable() {
        @Override
        public void run() {
            final Resources res = getResources();
            Integer swapWhite = res.getColor(R.color.edf_watchface_swap_white);
            Integer swapFill = res.getColor(R.color.edf_watchface_swap_fill);
            mValueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), swapFill, swapWhite);
            mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    View htIcon = mWorldTimeSwapContainer.findViewById(R.id.layout_wt_ht_swap_ht_icon_container);
                    View wtIcon = mWorldTimeSwapContainer.findViewById(R.id.layout_wt_ht_swap_wt_icon_container);
                    htIcon.setBackgroundColor((Integer) animation.getAnimatedValue());
                    wtIcon.setBackgroundColor((Integer) animation.getAnimatedValue());

                }
            });
            mValueAnimator.setDuration(HT_WT_CHANGE_BACKGROUND_DURATION_1);
            mValueAnimator.setInterpolator(new LinearInterpolator());
            mValueAnimator.addListener(new ValueAnimator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mHandler != null) {
                        mHandler.post(mHtwtFlushAnimation2);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            mValueAnimator.start();
        }
    };

    /**
     * Second flash: white back to the fill colour over the second duration, then the third flash.
     */
    private final Runnable mHtwtFlushAnimation2 = new Runnable() {
        @Override
        public void run() {
            final Resources res = getResources();
            Integer swapWhite = res.getColor(R.color.edf_watchface_swap_white);
            Integer swapFill = res.getColor(R.color.edf_watchface_swap_fill);
            mValueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), swapWhite, swapFill);
            mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    View htIcon = mWorldTimeSwapContainer.findViewById(R.id.layout_wt_ht_swap_ht_icon_container);
                    View wtIcon = mWorldTimeSwapContainer.findViewById(R.id.layout_wt_ht_swap_wt_icon_container);
                    htIcon.setBackgroundColor((Integer) animation.getAnimatedValue());
                    wtIcon.setBackgroundColor((Integer) animation.getAnimatedValue());

                }
            });
            mValueAnimator.setDuration(HT_WT_CHANGE_BACKGROUND_DURATION_2);
            mValueAnimator.setInterpolator(new LinearInterpolator());
            mValueAnimator.addListener(new ValueAnimator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mHandler != null) {
                        mHandler.post(mHtwtFlushAnimation3);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            mValueAnimator.start();
        }
    };

    /**
     * Third flash: fill colour to white over the third duration. Its end posts the final fade, the
     * icon exchange and the switch to SET_FROM_SWAP, which run in that order on the same Handler.
     */
    private final Runnable mHtwtFlushAnimation3 = new Runnable() {
        @Override
        public void run() {
            final Resources res = getResources();
            Integer swapWhite = res.getColor(R.color.edf_watchface_swap_white);
            Integer swapFill = res.getColor(R.color.edf_watchface_swap_fill);
            mValueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), swapFill, swapWhite);
            mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    View htIcon = mWorldTimeSwapContainer.findViewById(R.id.layout_wt_ht_swap_ht_icon_container);
                    View wtIcon = mWorldTimeSwapContainer.findViewById(R.id.layout_wt_ht_swap_wt_icon_container);
                    htIcon.setBackgroundColor((Integer) animation.getAnimatedValue());
                    wtIcon.setBackgroundColor((Integer) animation.getAnimatedValue());

                }
            });
            mValueAnimator.setDuration(HT_WT_CHANGE_BACKGROUND_DURATION_3);
            mValueAnimator.setInterpolator(new LinearInterpolator());
            mValueAnimator.addListener(new ValueAnimator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mHandler != null) {
                        mHandler.post(mHtwtFlushAnimation4);
                        mHandler.post(mHtwtSwapIconAnimation);
                        mHandler.post(mShowDoneButtonFromSwap);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            mValueAnimator.start();
        }
    };


    /**
     * Final fade from white back to the fill colour over the fourth duration; no step follows it.
     */
    private final Runnable mHtwtFlushAnimation4 = new Runnable() {
        @Override
        public void run() {
            final Resources res = getResources();
            Integer swapWhite = res.getColor(R.color.edf_watchface_swap_white);
            Integer swapFill = res.getColor(R.color.edf_watchface_swap_fill);
            mValueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), swapWhite, swapFill);
            mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    View htIcon = mWorldTimeSwapContainer.findViewById(R.id.layout_wt_ht_swap_ht_icon_container);
                    View wtIcon = mWorldTimeSwapContainer.findViewById(R.id.layout_wt_ht_swap_wt_icon_container);
                    htIcon.setBackgroundColor((Integer) animation.getAnimatedValue());
                    wtIcon.setBackgroundColor((Integer) animation.getAnimatedValue());

                }
            });
            mValueAnimator.setDuration(HT_WT_CHANGE_BACKGROUND_DURATION_4);
            mValueAnimator.setInterpolator(new LinearInterpolator());
            mValueAnimator.start();
        }
    };


    /**
     * Opens the swap panel only for a swappable selected city, setting SWAP before the panel opens
     * and making the swap row unclickable. Otherwise it shows a not-supported dialog.
     */
    private final OnClickListener mSwapTimeClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            if (isTimeSwappable(mSelectedCityInfo)) {
                setMode(Mode.SWAP);
                mSwapTimeView.setClickable(false);
                openWorldTimeHomeTimeSwapView();
            } else {
                mActivity.showDialog(R.string.swap_not_supported_message, false, DEFAULT_DIALOG_NO);
            }
        }
    };

    /**
     * Changes the DST choice on mSelectedCityInfo in place, then refreshes the rule text, the
     * button states, the clock's time zone and the watchface. Nothing is written to the watch
     * until done is pressed.
     */
    private final OnClickListener mDstSettingButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mSelectedCityInfo != null) {
                if (view == mDstAutoButton) {
                    mSelectedCityInfo.setDSTSetting(DSTSetting.AUTO);
                } else if (view == mDstOnButton) {
                    mSelectedCityInfo.setDSTSetting(DSTSetting.DST_ON);
                } else if (view == mDstOffButton) {
                    mSelectedCityInfo.setDSTSetting(DSTSetting.DST_OFF);
                }

                updateDstRule();
                updateDstSettingButtons();

                mClockView.updateTimeZone();
                if (mWatchfaceController != null) {
                    mWatchfaceController.setWTCityInfo(mSelectedCityInfo);
                }
            }
        }
    };

    /**
     * After the history list has slid into place in a SET mode, hides its rows when a DST row is
     * in use.
     */
    private final AnimationListener mHistoryViewAnimListener = new AnimationListener() {
        @Override
        public void onAnimationEnd(final Animation animation) {
            updateHistoryCitiesViewVisibilities();
        }

        @Override
        public void onAnimationRepeat(final Animation animation) {
            // Do nothing
        }

        @Override
        public void onAnimationStart(final Animation animation) {
            // Do nothing
        }
    };

    /**
     * Removes every pending step of the swap sequence and sets mHandler to null, so steps already
     * running stop chaining. It then slides the panels back, hides the background, and gives back
     * the map gestures and the swap row.
     */
    private void closeWorldTimeHomeTimeSwapView() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mHtwtBackgroundAnimation);
            mHandler.removeCallbacks(mHtwtSwapAnimation);
            mHandler.removeCallbacks(mHtwtFlushAnimation1);
            mHandler.removeCallbacks(mHtwtFlushAnimation2);
            mHandler.removeCallbacks(mHtwtFlushAnimation3);
            mHandler.removeCallbacks(mHtwtFlushAnimation4);
            mHandler.removeCallbacks(mHtwtSwapIconAnimation);
            mHandler.removeCallbacks(mShowDoneButtonFromSwap);
            mHandler = null;
        }

        startSwapAnimation(false);

        View background = mWorldTimeSwapContainer.findViewById(R.id.layout_wt_ht_swap_background);
        background.setVisibility(View.INVISIBLE);
        mMapView.setOnMapGestureEventListener(mMapGestureEventListener);
        mMapView.setTouchable(true);
        mSwapTimeView.setClickable(true);

    }

    /**
     * Stops the running view animations and the current animator and puts both icon backgrounds
     * back to the fill colour, so a new slide starts from a known state.
     */
    private void resetSwapAnimation(boolean swapIn) {
        Animation cityContainerAnimation = mWorldTimeCityContainer.getAnimation();
        if (cityContainerAnimation != null) {
            cityContainerAnimation.cancel();
        }
        Animation swapContainerAnimation = mWorldTimeSwapContainer.getAnimation();
        if (swapContainerAnimation != null) {
            swapContainerAnimation.cancel();
        }

        if (mValueAnimator != null && mValueAnimator.isStarted()) {
            mValueAnimator.cancel();
        }

        final Resources res = getResources();
        Integer swapFill = res.getColor(R.color.edf_watchface_swap_fill);
        View htIcon = mWorldTimeSwapContainer.findViewById(R.id.layout_wt_ht_swap_ht_icon_container);
        View wtIcon = mWorldTimeSwapContainer.findViewById(R.id.layout_wt_ht_swap_wt_icon_container);
        htIcon.setBackgroundColor(swapFill);
        wtIcon.setBackgroundColor(swapFill);

        View htLabelContainer = mWorldTimeSwapContainer.findViewById(R.id.layout_wt_ht_swap_ht_label_container);
        View wtLabelContainer = mWorldTimeSwapContainer.findViewById(R.id.layout_wt_ht_swap_wt_label_container);
        Animation htAnimation = htLabelContainer.getAnimation();
        if (htAnimation != null) {
            htAnimation.cancel();
        }
        Animation wtAnimation = wtLabelContainer.getAnimation();
        if (wtAnimation != null) {
            wtAnimation.cancel();
        }
    }


    /**
     * Slides both containers by the panel width over 250 ms. Opening moves the city area from 0 to
     * -width and the panel from width to 0, and closing reverses both. With a width of 1080,
     * opening moves the panel from 1080 to 0. Only an opening slide, with a Handler present,
     * schedules the background step 500 ms after it ends.
     */
    private void startSwapAnimation(final boolean swapIn) {
        final int width = mWorldTimeSwapContainer.getWidth();
        final int cityStartX, cityEndX, swapStartX, swapEndX;
        if (swapIn) {
            cityStartX = 0;
            cityEndX = width * -1;
            swapStartX = width;
            swapEndX = 0;
        } else {
            cityStartX = width * -1;
            cityEndX = 0;
            swapStartX = 0;
            swapEndX = width;
        }

        // Cancelling earlier animations first stops a slide still running from a quick open and
        // close from fighting the new one.
        resetSwapAnimation(swapIn);

        mValueAnimator = ValueAnimator.ofFloat(cityStartX, cityEndX);
        mValueAnimator.setDuration(250L);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                mWorldTimeCityContainer.setX(alpha);
                mWorldTimeCityContainer.invalidate();
            }
        });
        mValueAnimator.start();

        mValueAnimator = ValueAnimator.ofFloat(swapStartX, swapEndX);
        mValueAnimator.setDuration(250L);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                mWorldTimeSwapContainer.setX(alpha);
                mWorldTimeSwapContainer.invalidate();
            }
        });
        mValueAnimator.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (swapIn && mHandler != null) {
                    mHandler.postDelayed(mHtwtBackgroundAnimation, 500L);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        mValueAnimator.start();
    }

    /**
     * Fills the world-time side of the panel: a digital clock without seconds, the city name and
     * the analog icon.
     */
    private void updateWorldTimeOnSwapView(final DSTCityInfo dstCityInfo) {
        EdfDigitalClockView clockView = (EdfDigitalClockView) mWorldTimeSwapContainer.findViewById(R.id.swap_wt_city_time);
        clockView.setSecondTimeVisible(false);
        clockView.setDSTCityInfo(dstCityInfo, mDeviceType);

        TextView cityView = (TextView) mWorldTimeSwapContainer.findViewById(R.id.swap_wt_city_name);
        cityView.setText(CasioplusActivityUtil.getDisplayCityForApp(mActivity, dstCityInfo.getCityInfo(), true));

        updateWorldTimeAnalogClock(dstCityInfo);
    }

    private void updateWorldTimeAnalogClock(final DSTCityInfo dstCityInfo) {
        EdfAnalogClockView clockView = (EdfAnalogClockView) mWorldTimeSwapContainer.findViewById(R.id.layout_wt_ht_swap_wt_icon);
        clockView.setDSTCityInfo(dstCityInfo, mDeviceType);
        clockView.setClockType(EdfAnalogClockView.ClockType.WT);
    }


    /**
     * Fills the home-time side of the panel in the same way as the world-time side.
     */
    private void updateHomeTimeOnSwapView(final DSTCityInfo dstCityInfo) {
        EdfDigitalClockView clockView = (EdfDigitalClockView) mWorldTimeSwapContainer.findViewById(R.id.swap_ht_city_time);
        clockView.setSecondTimeVisible(false);
        clockView.setDSTCityInfo(dstCityInfo, mDeviceType);

        TextView cityView = (TextView) mWorldTimeSwapContainer.findViewById(R.id.swap_ht_city_name);
        cityView.setText(CasioplusActivityUtil.getDisplayCityForApp(mActivity, dstCityInfo.getCityInfo(), true));

        updateHomeTimeAnalogClock(dstCityInfo);
    }

    private void updateHomeTimeAnalogClock(final DSTCityInfo dstCityInfo) {
        EdfAnalogClockView clockView = (EdfAnalogClockView) mWorldTimeSwapContainer.findViewById(R.id.layout_wt_ht_swap_ht_icon);
        clockView.setDSTCityInfo(dstCityInfo, mDeviceType);
        clockView.setClockType(EdfAnalogClockView.ClockType.HT);
    }


    /**
     * False for a null city or for the city number TIME_SWAP_UNAVAILABLE_CITY, true otherwise.
     */
    private static boolean isTimeSwappable(DSTCityInfo dstCityInfo) {
        return dstCityInfo != null && dstCityInfo.getCityInfo().getCityNo() != TIME_SWAP_UNAVAILABLE_CITY;
    }

    /**
     * Opens the panel. It creates the Handler the sequence needs, shows the loaded home and world
     * cities, and starts the slide. It also detaches the map gestures, so map taps cannot change
     * the mode during the swap.
     */
    private void openWorldTimeHomeTimeSwapView() {
        mWorldTimeSwapContainer.setVisibility(View.VISIBLE);
        mHandler = new Handler();
        updateHomeTimeOnSwapView(mLoadedHTCityInfo);
        updateWorldTimeOnSwapView(mLoadedWTCityInfo);
        startSwapAnimation(true);

        mMapView.setOnMapGestureEventListener(null);
        mMapView.setTouchable(false);

    }

}
