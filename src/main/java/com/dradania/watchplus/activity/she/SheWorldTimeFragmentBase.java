/*
 * Drives a world-time screen that subclasses build on: a map of city pins, a digital clock, a date
 * and DST panel for the chosen city, and a bottom panel that slides with the display mode.
 * onAttach copies the application's city list and the connected device type, and createView wires
 * the views. Once the GATT service is available, either at once or later through
 * onActivityServiceConnected, initialzePanelWhenServiceConnect picks a city or an area from the
 * arguments or from a city-list result and positions the map. Every city choice ends in
 * setCityInfo, which stores mSelectedCityInfo, refreshes the clock, date, DST rule and DST label,
 * then calls setMode. setMode compares the choice against the watch's loaded city in
 * mLoadedWTHTCityInfo to decide whether the set button shows, and onPause saves the camera, zoom
 * and padding that a later initialisation with a non-null mode restores.
 */
package com.dradania.watchplus.activity.she;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradania.gshockplus.application.CityInfo;
import com.dradania.gshockplus.application.DSTCityInfo;
import com.dradania.gshockplus.application.DSTCityInfo.DSTSetting;
import com.dradania.gshockplus.application.WatchInfo;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.gts.TimeCorrectInfo;
import com.dradania.gshockplus.location.CountryJudgmentServer;
import com.dradania.gshockplus.location.CountryJudgmentServer.CountryType;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.GshockplusUtil.DeviceType;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.CasioplusActivityUtil;
import com.dradania.watchplus.activity.DemoModeSetting;
import com.dradania.watchplus.activity.FragmentBase.Result;
import com.dradania.watchplus.activity.ScreenType;
import com.dradania.watchplus.activity.edf.map.CityLocation;
import com.dradania.watchplus.activity.she.map.SheWorldMapView;
import com.dradania.watchplus.application.CasioplusApplication;
import com.dradania.watchplus.view.SheColorSet;
import com.dradania.watchplus.view.SheColorSetImageView;
import com.dradania.watchplus.view.SheColorSetTextView;
import com.dradania.watchplus.view.SheDateView;
import com.dradania.watchplus.view.SheDigitalClockView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * ワールドタイムの基底
 * 
 */
public abstract class SheWorldTimeFragmentBase extends SheFragmentBase {

	/**
	 * マップに表示する地域情報
	 *
	 */
    public enum AreaInfo implements Parcelable, Comparable<AreaInfo> {
        /**
         * ASIA
         */
        ASIA("Asia", 33.16515747656468, 107.88870971649885, 2.6976547f),
        /**
         * EUROPE
         */
        EUROPE("Europe", 42.7306331739, 13.4674529359, 3.3559f),
        /**
         * AFRICA
         */
        AFRICA("Africa", 0.6104722967, 16.8831301108, 2.78952f),
        /**
         * NORTH AMERICA
         */
        NORTH_AMERICA("North America", 41.1834030086, -94.820545502, 2.83592f),
        /**
         * SOUTH AMERICA
         */
        SOUTH_AMERICA("South America", -22.2259538812, -64.321498163, 2.98085f),
        /**
         * OCEANIA
         */
        OCEANIA("Oceania", -10.971320586130206, 148.0813680589199, 2.8377075f),
        /**
         * MIDDLE EAST
         */
        MIDDLE_EAST("Middle East", 27.48621764281399, 43.89505159109831, 3.7784908f);

        /**
         * Rebuilds an AreaInfo from the ordinal that writeToParcel writes first, then replaces
         * that enum constant's title, coordinates and zoom with the parcelled values. Because enum
         * constants are single shared instances, the replaced values are seen everywhere that
         * constant is used.
         */
        public static final Parcelable.Creator<AreaInfo> CREATOR =
                new Parcelable.Creator<AreaInfo>() {

                    @Override
                    public AreaInfo createFromParcel(Parcel aSource) {
                        // The ordinal has to be read before setParcel runs, because writeToParcel
                        // writes it ahead of the other fields; an ordinal outside values() throws
                        // ArrayIndexOutOfBoundsException.
                        AreaInfo ret = AreaInfo.values()[aSource.readInt()];
                        ret.setParcel(aSource);
                        return ret;
                    }

                    @Override
                    public AreaInfo[] newArray(int aSize) {
                        return new AreaInfo[aSize];
                    }
                };

        /**
         * These fields are not final because setParcel overwrites them when a parcel is read.
         */
        private String mTitle;
        private double mLatitude;
        private double mLongitude;
        private float mZoom;

        AreaInfo(String title, double latitude, double longitude, float zoom) {
            mTitle = title;
            mLatitude = latitude;
            mLongitude = longitude;
            mZoom = zoom;
        }

        public String getTitle() {
            return mTitle;
        }

        /**
         * ズーム倍率の取得
         * 
         * @return ズーム倍率
         */
        public float getZoom() {
            // The value is handed to the map as a camera zoom level, for example 3.3559 for EUROPE
            // when an area is shown in initialzePanelWhenServiceConnect.
            return mZoom;
        }

        public LatLng getLatLng() {
            // A new LatLng is built on each call from the current latitude and longitude fields.
            return new LatLng(mLatitude, mLongitude);
        }

        private void setParcel(Parcel aSource) {
            // The read order (string, double, double, float) must match the write order in
            // writeToParcel after the ordinal, or the fields receive each other's bytes.
            mTitle = aSource.readString();
            mLatitude = aSource.readDouble();
            mLongitude = aSource.readDouble();
            mZoom = aSource.readFloat();
        }

        @Override
        public int describeContents() {
            // Zero because the parcel carries only primitives and a string, with no file
            // descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel aDest, int aFlags) {
            // The ordinal goes first so createFromParcel can pick the constant by indexing
            // values(); the writer and reader must agree on constant order.
            aDest.writeInt(ordinal());
            aDest.writeString(mTitle);
            aDest.writeDouble(mLatitude);
            aDest.writeDouble(mLongitude);
            aDest.writeFloat(mZoom);
        }

    }


    /**
     * <p>
     * 表示モード
     * <li>SELECT_CITY 下部パネルのみ表示、セットボタンは非表示
     * <li>SELECT_CITY_WITH_SETTING 下部パネルとセットボタンを表示
     * <li>MAP 下部パネルを隠してマップを表示
     */
    protected static enum Mode {
        SELECT_CITY,
        SELECT_CITY_WITH_SETTING,
        MAP
    }

    /**
     * Map zoom levels chosen in initialzePanelWhenServiceConnect: 2.0 for virtual cities and
     * cities without a location, 8.0 for real cities, 3.0 for UTC. Marker taps also use 8.0 as a
     * lower bound.
     */
    protected static final float SCALE_ON_VIRTUAL_CITY = 2.0f;
    protected static final float SCALE_ON_SELECT_CITY = 8.0f;
    protected static final float SCALE_ON_UTC = 3.0f;

    /**
     *  パネル
     */
    private static final long PANEL_ANIMATION_DELAY = 0;
    /**
     * The 500 ms duration is used when animating into either selection mode and the 300 ms
     * duration when animating into MAP; with animation off, setMode uses PANEL_ANIMATION_DELAY,
     * which is zero.
     */
    private static final long PANEL_ANIMATION_SHOW_DURATION = 500;
    private static final long PANEL_ANIMATION_HIDE_DURATION = 300;

    /**
     * Full opacity marks the DST period text as active, which happens only when a dated rule is
     * shown and the setting is AUTO; every other case uses half opacity.
     */
    private static final float DST_ALPHA_TEXT = 1.0f;
    private static final float DST_ALPHA_TEXT_SUB = 0.5f;
    /**
     * These labels are written to text_dst by updateDstSettingButtons and read back by
     * getDstSettingButtonState, so the visible label is also the stored DST state; both sides must
     * use the same strings.
     */
    private static final String BUTTON_TEXT_AUTO = "AUTO";
    private static final String BUTTON_TEXT_ON = "ON";
    private static final String BUTTON_TEXT_OFF = "OFF";
    /**
     * Codes carried in the select-box dialog's result Intent; onFragmentResult maps 1 to 3 onto
     * DSTSetting values, while 4 is sent only with a CANCELED result.
     */
    private static final int BUTTON_AUTO = 1;
    private static final int BUTTON_ON = 2;
    private static final int BUTTON_OFF = 3;
    private static final int BUTTON_CANCEL = 4;
    /**
     * Request codes that onFragmentResult uses to tell a city-list result from a DST dialog
     * result.
     */
    protected static final int REQUEST_CITY_LIST = 1;
    protected static final int REQUEST_SELECT_BOX = 2;
    /**
     * Argument keys read in initialzePanelWhenServiceConnect; a city under ARG_SHOW_CITY takes
     * precedence over the area under ARG_SHOW_AREA.
     */
    protected static final String ARG_SHOW_CITY = "show_city";
    protected static final String ARG_SHOW_AREA = "show_area";
    /**
     * City number for which the clock's details are hidden, checked in isTimeSwappable.
     */
    private static final int TIME_SWAP_UNAVAILABLE_CITY = 65534;

    /**
     * Set in onAttach by casting the host activity, so this fragment only attaches to a
     * SheMainActivity.
     */
    protected SheMainActivity mActivity;
    private BluetoothDevice mBluetoothDevice = null;
    /**
     * Own list filled in onAttach from the application's city list, so it does not alias the
     * application's list object.
     */
    private List<CityInfo> mCityInfos = null;
    private DeviceType mDeviceType = null;

    /*
     * Views
     */
    private SheWorldMapView mMapView;
    private SheDigitalClockView mClockView;
    private SheDateView mDateView;
    private View mSelectBox;
    private View mNoMapImage;
    private View mNoMapText;

    /**
     * City returned by the city list, held until the next panel initialisation uses it and then
     * cleared.
     */
    private CityInfo mArgSelectedCityList = null;
    /**
     * The watch's current city and DST setting; createDSTCityInfo reuses its DST setting for the
     * same city, and isChanged and setMode compare against it to decide whether the set button
     * appears.
     */
    private DSTCityInfo mLoadedWTHTCityInfo = null;

    /*
     * Session
     */
    private Mode mMode = null;
    /**
     * The city currently shown in the panel, replaced on every setCityInfo call; it stays null
     * until the first city is chosen.
     */
    private DSTCityInfo mSelectedCityInfo = null;
    /**
     * Saved in onPause together with the zoom and padding, and used to restore the map when the
     * panel is initialised again while mMode is non-null.
     */
    private CameraPosition mRestoreCameraPosition = null;
    private float mRestoreZoom = 0;
    private Rect mRestorePadding = null;

    /**
     * Non-null only while the DST dialog is open; onPause uses it to dismiss the dialog, and
     * onFragmentResult clears it.
     */
    private SheSelectBoxFragment mSelectBoxFragment = null;

    /* 地域 */
    private CountryType mCountryType = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast throws ClassCastException if the fragment is attached to any other activity
        // type.
        mActivity = (SheMainActivity) activity;
        mCityInfos = new ArrayList<CityInfo>();
        // The device type is fixed at attach time and later selects DST differences, time zones
        // and display names for every city.
        mDeviceType = mActivity.getConnectedDeviceType();


        List<CityInfo> tCityInfos = ((CasioplusApplication) activity.getApplication())
                .getCityInfoList();
        mCityInfos.addAll(tCityInfos);
    }

    /**
     * Wires the map, clock, date and panel views and, when the GATT service is already bound,
     * initialises the panel at once. aCityClickAble decides whether tapping the no-map placeholder
     * opens the city list.
     */
    protected void createView(final View aRootView, Bundle aSavedInstanceState,
                              boolean aCityClickAble) {
        mMapView = (SheWorldMapView) aRootView.findViewById(R.id.map_view);
        // The map view receives the saved state here and its later lifecycle calls from onResume,
        // onPause, onDestroy and onLowMemory, which the Google Maps view needs in that order.
        mMapView.onCreate(aSavedInstanceState);
        mMapView.setColorSet(mActivity.getColorSet());
        mMapView.setPadding(0, 0, 0, 0);

        mMapView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the map outside a marker hides the panel by switching to MAP with
                // animation.
                setMode(Mode.MAP, aRootView, true);
            }
        });
        mMapView.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                // 都市選択モード中は無視
                if (mMode != Mode.SELECT_CITY) {

                    final CityInfo cityInfo = mMapView.getPinInfo(marker);
                    if (cityInfo != null) {
                        setCityInfo(aRootView, cityInfo);
                        // The zoom never goes below the city level: a current zoom of 5 becomes
                        // 8.0, while a current zoom of 10 stays 10.
                        float zoom = Math.max(mMapView.getZoom(), SCALE_ON_SELECT_CITY);
                        mMapView.selectCity(marker, zoom);
                    }
                }

                // Returning false leaves the marker tap unconsumed, so GoogleMap also runs its
                // default marker handling.
                return false;
            }
        });

        mClockView = (SheDigitalClockView) aRootView.findViewById(R.id.degitalclock_world_time);
        // The clock receives the DST indicator image so it can show or hide that indicator itself.
        mClockView.setDstImage(aRootView.findViewById(R.id.image_dst));

        SheColorSetTextView utcLabelView =
                (SheColorSetTextView) aRootView.findViewById(R.id.text_utc);
        SheColorSetTextView utcValueView =
                (SheColorSetTextView) aRootView.findViewById(R.id.text_utc_value);
        mClockView.setUtcView(utcLabelView, utcValueView);
        mDateView = (SheDateView) aRootView.findViewById(R.id.text_wt_date);

        mSelectBox = aRootView.findViewById(R.id.select_box);
        mNoMapImage = aRootView.findViewById(R.id.image_nomap_bg);
        mNoMapText = aRootView.findViewById(R.id.text_nomap);
        // Both placeholder views start hidden; updateMapViewForChina shows them in place of the
        // map when the country type is CN.
        mNoMapImage.setVisibility(View.GONE);
        mNoMapText.setVisibility(View.GONE);

        // A null listener leaves the placeholder without a click handler when city selection is
        // not allowed.
        mNoMapImage.setOnClickListener(aCityClickAble ? new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                moveToNextForResult(SheCityListFragment.newInstance(false, ScreenType.WORLDTIME_CITY_SEARCH), REQUEST_CITY_LIST);
            }
        } : null);

        // Before the service is bound this only hides the map; onActivityServiceConnected runs it
        // again once the service is present.
        updateMapViewForChina();

        // Activity初期化完了後の初期化
        GattClientService tGattClientService = mActivity.getGattClientService();
        // Without a bound service the panel stays empty until onActivityServiceConnected calls the
        // same initialisation.
        if (tGattClientService != null) {
            initialzePanelWhenServiceConnect(aRootView, tGattClientService);
        }

    }

    /**
     * Decides which city or area to show and whether this is a first setup or a restore. With
     * mMode null it starts fresh from the arguments or a city-list result; otherwise it reapplies
     * the padding, camera and zoom saved in onPause and re-enters the saved mode.
     */
    private void initialzePanelWhenServiceConnect(final View aRootView,
            GattClientService aGattClientService) {
        if (aGattClientService != null) {
            mBluetoothDevice = aGattClientService.getConnectionDevice();
        }

        // 恒久設定しているDSTCityInfoを更新
        updateWTHTCityInfo();

        CityInfo tCityInfo = null;
        AreaInfo tAreaInfo = null;
        // Both keys are read, but the area is used only when no city is found.
        if (getArguments() != null) {
            tCityInfo = getArguments().getParcelable(ARG_SHOW_CITY);
            tAreaInfo = getArguments().getParcelable(ARG_SHOW_AREA);
        }

        // アクティビティの結果を優先する
        if (mArgSelectedCityList != null) {
            tCityInfo = mArgSelectedCityList;
            // 今の選択内容を破棄
            mArgSelectedCityList = null;
        }

        // mMode is null on the first setup and also after onFragmentResult clears it for a new
        // city-list result, so both cases take the fresh path.
        if (mMode == null) {
            if (tCityInfo != null) {
                CityInfo displayCityInfo =
                        CasioplusActivityUtil.getDisplayCityInfo(mActivity, tCityInfo, mDeviceType);
                float tScale = SCALE_ON_VIRTUAL_CITY;
                // Example: a city numbered 65533 or without coordinates keeps 2.0, a UTC city gets
                // 3.0, a non-virtual city gets 8.0, and a virtual city falls back to 2.0.
                if (displayCityInfo.getCityNo() != 65533
                        && displayCityInfo.getLatLng() != null) {
                    if (isUtc(displayCityInfo)) {
                        tScale = SCALE_ON_UTC;
                    }
                    else if (!CityLocation.isVirtualCity(displayCityInfo.getCityNo())) {
                        tScale = SCALE_ON_SELECT_CITY;
                    }
                }
                // The map is centred on the display form of the city, while setCityInfo below
                // receives the original city, so the panel and the watch setting keep the original
                // city number.
                selectMapCity(displayCityInfo, tScale);
                mMapView.ready(null, true);
                setCityInfo(aRootView, tCityInfo);
            } else {
                // Reached when there is neither a city argument nor a city-list result; the panel
                // is hidden at once by entering MAP without animation.
                mMapView.selectArea(tAreaInfo.getLatLng(), tAreaInfo.getZoom());
                mMapView.ready(null, false);
                setMode(Mode.MAP, aRootView, false);
            }
        } else {
            // Reapplies the padding saved in onPause so the map is not covered by the panel.
            mMapView.setPadding(mRestorePadding.left, mRestorePadding.top, mRestorePadding.right,
                    mRestorePadding.bottom);

            if (mSelectedCityInfo != null) {
                // The saved zoom is reused so the view returns to where the user left it;
                // setCityInfo is called with animation off so it does not change the mode itself.
                selectMapCity(mSelectedCityInfo.getCityInfo(), mRestoreZoom);
                mMapView.ready(mRestoreCameraPosition, false);
                setCityInfo(aRootView, mSelectedCityInfo, false);
            } else {
                mMapView.selectArea(tAreaInfo.getLatLng(), mRestoreZoom);
                mMapView.ready(mRestoreCameraPosition, false);
            }
            // mMode is cleared before the call because setMode returns early when the mode is
            // unchanged, which would skip the panel layout and map padding.
            Mode tMode = mMode;
            mMode = null;
            setMode(tMode, aRootView, false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // パネルの背景を作成
        RelativeLayout tPanelBackground =
                (RelativeLayout) mActivity.findViewById(R.id.she_background_city_panel);
        // The panel background is looked up through the activity and rebuilt on every start from
        // the current background image and color set.
        createPanelBackground(tPanelBackground);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mMapView != null) {
            // The map may be null if onResume runs before createView has set it.
            mMapView.onResume();
        }

        // The select-box listener is attached only while resumed and removed in onPause, so the
        // DST dialog can open only on a visible screen.
        mSelectBox.setOnClickListener(mSelectBoxListener);
    }

    @Override
    public void onPause() {
        // Removed first so a tap during pausing cannot open a new dialog.
        mSelectBox.setOnClickListener(null);

        // The DST dialog is dismissed here so it does not outlive the pause; its result would
        // otherwise arrive for a hidden screen. It ends as a cancel, which enables the select box
        // and the close button again.
        if (mSelectBoxFragment != null) {
            mSelectBoxFragment.dismiss();
            // The cancel result re-enables the select box and the close button and clears
            // mSelectBoxFragment.
            onFragmentResult(REQUEST_SELECT_BOX, Result.CANCELED, null);
        }

        if (mMapView != null) {
            // Camera, zoom and padding are read before the map is paused, for the restore path in
            // initialzePanelWhenServiceConnect.
            mRestoreCameraPosition = mMapView.getCameraPositon();
            mRestoreZoom = mMapView.getZoom();
            mRestorePadding = mMapView.getPadding();

            mMapView.onPause();
        }

        // The parent pause runs only after the dialog and the map have been handled.
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mMapView != null) {
            // The map is destroyed before the parent, matching the order in which it was created.
            mMapView.onDestroy();
        }

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle aOutState) {
        // Nothing is added to the bundle; the restored camera, zoom, padding and mode survive only
        // as fields of this instance.
        super.onSaveInstanceState(aOutState);
    }

    @Override
    public boolean onBackPressed() {

        Intent tIntent = new Intent();
        // Leaving by back always reports CANCELED, with an empty Intent.
        setResult(Result.CANCELED, tIntent);

        return super.onBackPressed();
    }

    @Override
    protected void onActionBarLeftButtonClick(View v) {

        Intent tIntent = new Intent();
        // The left action-bar button reports the same CANCELED result as back.
        setResult(Result.CANCELED, tIntent);

        super.onActionBarLeftButtonClick(v);
    }

    @Override
    protected void onActionBarRightButtonClick(View v) {
        // Opens the city search; its choice comes back through onFragmentResult under
        // REQUEST_CITY_LIST.
        moveToNextForResult(SheCityListFragment.newInstance(false, ScreenType.WORLDTIME_CITY_SEARCH), REQUEST_CITY_LIST);
    }

    @Override
    public void onFragmentResult(int aRequestCode, Result aResult, Intent aIntent) {
        // A chosen city is only stored and mMode is cleared; the panel is not updated here but by
        // the next initialzePanelWhenServiceConnect, which takes the fresh path and consumes
        // mArgSelectedCityList.
        if(aRequestCode == REQUEST_CITY_LIST && aResult == Result.OK && aIntent != null) {
            final CityInfo tCity = aIntent.getParcelableExtra("city_info");
            if(tCity != null) {
                mArgSelectedCityList = tCity;
                mMode = null;
            }
        } else if(aRequestCode == REQUEST_SELECT_BOX) {
            // The root view is taken from the fragment, since the dialog result carries no view.
            final View rootView = getView();
            if(aResult == Result.OK && aIntent != null) {
                // A missing extra counts as AUTO.
                final int result = aIntent.getIntExtra(SheSelectBoxFragment.RESULT, BUTTON_AUTO);
                DSTSetting setting = null;
                switch (result) {
                    case BUTTON_AUTO:
                        setting = DSTSetting.AUTO;
                        break;

                    case BUTTON_ON:
                        setting = DSTSetting.DST_ON;
                        break;

                    case BUTTON_OFF:
                        setting = DSTSetting.DST_OFF;
                        break;
                }

                // The two flags encode the choice, for example BUTTON_OFF gives auto false and on
                // false, and BUTTON_ON gives auto false and on true. The rebuilt DSTCityInfo keeps
                // the selected city and goes through setCityInfo with animation, so the set button
                // reappears if the result now differs from the watch.
                setCityInfo(rootView, new DSTCityInfo(
                        mActivity,
                        mSelectedCityInfo.getCityInfo(),
                        setting == DSTSetting.AUTO,
                        setting == DSTSetting.DST_ON));
            }
            // Runs for OK and CANCELED alike, undoing the disabling done in mSelectBoxListener
            // before the dialog opened.
            mSelectBox.setEnabled(true);
            rootView.findViewById(R.id.sheen_btn_close).setEnabled(true);
            mSelectBoxFragment = null;
        }
    }

    @Override
    public void onActivityServiceConnected(GattClientService aGattClientService) {
        View rootView = getView();
        // Runs the deferred panel setup from createView, then decides between the map and the
        // placeholder now that the service can give the country type.
        initialzePanelWhenServiceConnect(rootView, aGattClientService);
        updateMapViewForChina();
    }

    /**
     * <p>
     * モードの変更
     * 
     * @param aMode 変更後のモード
     * @param aRootView ルートビュー
     * @param aUsingAnimation アニメーションさせるかどうか
     */
    protected void setMode(Mode aMode, View aRootView, boolean aUsingAnimation) {
        // Repeated calls with the current mode do nothing, which is why restore paths clear mMode
        // before calling this method.
        if (mMode == aMode) {
            return;
        }

        Resources tRes = getResources();

        // The same dimension is read twice: as whole pixels for the panel animation and as a float
        // that is later cast for the map padding.
        int tHeight =
                tRes.getDimensionPixelSize(R.dimen.she_worldtime_panel_height_and_footer_button);
        float tPanelHeight =
                tRes.getDimension(R.dimen.she_worldtime_panel_height_and_footer_button);
        int tFooterHeight = tRes.getDimensionPixelSize(R.dimen.she_footer_button_height);

        RelativeLayout tPanelBackground =
                (RelativeLayout) aRootView.findViewById(R.id.she_background_city_panel);
        if (mSelectedCityInfo != null) {
            // 地域毎のパネル設定
            changePanelLayout(tPanelBackground, mSelectedCityInfo.getCityInfo());

            // Cities without a DST difference have no DST row, so the shorter UTC panel height is
            // used for both values.
            if (!isEnableDstSetting(mSelectedCityInfo.getCityInfo())) {
                tHeight = tRes.getDimensionPixelSize(
                        R.dimen.she_worldtime_panel_height_and_footer_button_utc);
                tPanelHeight = tRes.getDimension(
                        R.dimen.she_worldtime_panel_height_and_footer_button_utc);

            }
        }

        // With animation off the duration is zero; otherwise entering MAP uses 300 ms and entering
        // either selection mode uses 500 ms.
        long tDuration = PANEL_ANIMATION_DELAY;
        if (aUsingAnimation) {
            tDuration =
                    (aMode == Mode.MAP ? PANEL_ANIMATION_HIDE_DURATION
                            : PANEL_ANIMATION_SHOW_DURATION);
        }

        if (aMode == Mode.SELECT_CITY) {
            // The bottom padding keeps the map centred above the panel.
            mMapView.setPadding(0, 0, 0, (int)tPanelHeight);
            mMapView.setMode(SheWorldMapView.Mode.SELECT_CITY);

            if (mMode == Mode.SELECT_CITY_WITH_SETTING) {
                // 決定ボタンを非表示
                showWriteSettingButtonAnimationFromArea(tPanelBackground, 0, tDuration,
                                                        0, tFooterHeight);
            } else {
                // The last two arguments depend only on the previous mode: leaving
                // SELECT_CITY_WITH_SETTING starts at 0 and ends at the footer height, while coming
                // from MAP or no mode starts at the full panel height.
                showWriteSettingButtonAnimationFromArea(
                        tPanelBackground, 0, tDuration, tHeight, tFooterHeight);
            }
        } else if (aMode == Mode.SELECT_CITY_WITH_SETTING) {
            // Same padding and map mode as SELECT_CITY; only the set button placement differs.
            mMapView.setPadding(0, 0, 0, (int)tPanelHeight);
            mMapView.setMode(SheWorldMapView.Mode.SELECT_CITY);

            if (mMode == Mode.SELECT_CITY) {
                // ボタンが出現
                showWriteSettingButtonAnimationFromArea(tPanelBackground, 0, tDuration,
                                                        tFooterHeight, 0);
            } else {
                showWriteSettingButtonAnimationFromArea(tPanelBackground,
                                                        0, tDuration, tHeight, 0);
            }

            // The button shows the set-city text unless the selected city is already the watch's
            // city with a different DST label, in which case it shows the send-setting text.
            int tTextId = R.string.set_city_watch;
            if (mLoadedWTHTCityInfo != null && mSelectedCityInfo != null
                    && mLoadedWTHTCityInfo.getCityInfo().getCityNo() == mSelectedCityInfo.getCityInfo()
                            .getCityNo()) {
                DSTSetting tDstSetting = mLoadedWTHTCityInfo.getDSTSetting();
                if (getDstSettingButtonState(aRootView) != tDstSetting) {
                    tTextId = R.string.send_watch_setting;
                }
            }
            ((TextView) aRootView.findViewById(R.id.text_set_watch)).setText(
                    getResources().getText(tTextId));
        } else if (aMode == Mode.MAP) {
            // The padding is left unchanged when entering MAP.
            mMapView.setMode(SheWorldMapView.Mode.MAP);

            if (mMode == Mode.SELECT_CITY) {
                // ボタンが消える
                hideWriteSettingButtonAnimationFromArea(tPanelBackground,
                                                        0, tDuration, tFooterHeight, tHeight);
            } else {
                hideWriteSettingButtonAnimationFromArea(tPanelBackground,
                                                        0, tDuration, 0, tHeight);
            }
        }

        // The new mode is stored only after the transition, so each branch above still sees the
        // previous mode in mMode.
        mMode = aMode;
    }

    protected Mode getMode() {
        return mMode;
    }

    protected BluetoothDevice getBluetoothDevice() {
        return mBluetoothDevice;
    }

    /**
     * Turns the DST label back into a setting; it returns null when the label matches none of the
     * three texts, which updateDstSettingButtons produces for a null setting.
     */
    protected DSTSetting getDstSettingButtonState(View aRootView) {
        TextView textView = (TextView) aRootView.findViewById(R.id.text_dst);
        CharSequence dstSettingButton = textView.getText();

        if (dstSettingButton.equals(BUTTON_TEXT_AUTO)) {
            return DSTSetting.AUTO;
        }
        if (dstSettingButton.equals(BUTTON_TEXT_ON)) {
            return DSTSetting.DST_ON;
        }
        if (dstSettingButton.equals(BUTTON_TEXT_OFF)) {
            return DSTSetting.DST_OFF;
        }

        return null;
    }

    protected DSTCityInfo getSelectedCityInfo() {
        return mSelectedCityInfo;
    }

    protected DSTCityInfo getWTHTCityInfo() {
        return mLoadedWTHTCityInfo;
    }

    protected void setWTHTCityInfo(DSTCityInfo aDstCityInfo) {
        mLoadedWTHTCityInfo = aDstCityInfo;
    }

    /**
     * Reports whether the panel differs from what the watch holds. Example: the watch holds city 5
     * with AUTO and the panel shows city 5 with ON, so this returns true; with either side null it
     * returns false.
     */
    protected boolean isChanged(View aRootView) {
        DSTCityInfo tCurrentWT = getSelectedCityInfo();
        if (tCurrentWT == null) {
            return false;
        }

        DSTCityInfo tCacheWTHT = getWTHTCityInfo();

        if (tCacheWTHT == null) {
            return false;
        }

        if (tCacheWTHT.getCityInfo().getCityNo() != tCurrentWT.getCityInfo().getCityNo()) {
            return true;
        }

        DSTSetting tDstSetting = tCacheWTHT.getDSTSetting();
        if (getDstSettingButtonState(aRootView) != tDstSetting) {
            return true;
        }

        return false;
    }

    private boolean isUtc(CityInfo aCityInfo) {
        // Cities with a negative number count as UTC even when their isUtc flag is false.
        return aCityInfo.isUtc() || aCityInfo.getCityNo() < 0;
    }

    private boolean isEnableDstSetting(CityInfo aCityInfo) {
        // DST can be edited only for cities whose DST difference for the connected device type is
        // nonzero.
        return (aCityInfo.getDstDiff(mDeviceType) != 0);
    }

    /**
     * For the watch's own city the watch's DST setting is kept, so reopening that city shows the
     * DST value the watch holds; any other city gets the DSTCityInfo default.
     */
    private DSTCityInfo createDSTCityInfo(CityInfo aCityInfo) {
        DSTCityInfo ret;
        if (mLoadedWTHTCityInfo != null
                && mLoadedWTHTCityInfo.getCityInfo().getCityNo() == aCityInfo.getCityNo()) {
            DSTSetting tmpSetting = mLoadedWTHTCityInfo.getDSTSetting();
            ret =
                    new DSTCityInfo(mActivity, aCityInfo, tmpSetting == DSTSetting.AUTO,
                            tmpSetting == DSTSetting.DST_ON);
        } else {
            ret = new DSTCityInfo(mActivity, aCityInfo);
        }
        return ret;
    }

    public void selectMapCity(CityInfo aCityInfo, float aZoom) {
        CityInfo cityInfo;
        // City number 65533 and cities without coordinates cannot be placed as they are, so their
        // display form is placed on the map instead.
        if (aCityInfo.getCityNo() == 65533 || aCityInfo.getLatLng() == null) {
            cityInfo =
                    CasioplusActivityUtil.getDisplayCityInfo(mActivity, aCityInfo, mDeviceType);
        } else {
            cityInfo = aCityInfo;
        }

        mMapView.selectCity(cityInfo, aZoom);
    }

    public void setCityInfo(View aRootView, CityInfo aCityInfo) {
        // Public entry point that wraps a plain city with a DST setting from createDSTCityInfo.
        setCityInfo(aRootView, createDSTCityInfo(aCityInfo));
    }

    private void setCityInfo(View aRootView, DSTCityInfo aCityInfo) {
        setCityInfo(aRootView, aCityInfo, true);
    }

    /**
     * Every caller in this file reaches the four-argument form with a null temporary setting, so
     * the city's own DST setting is used.
     */
    private void setCityInfo(View aRootView, DSTCityInfo aCityInfo, boolean aUsingAnimation) {
        setCityInfo(aRootView, aCityInfo, null, aUsingAnimation);
    }

    private void setCityInfo(View aRootView, DSTCityInfo aCityInfo, DSTSetting aTempDstSetting,
            boolean aUsingAnimation) {
        DSTSetting tDstSetting;
        if (aTempDstSetting == null) {
            tDstSetting = aCityInfo.getDSTSetting();
        } else {
            tDstSetting = aTempDstSetting;
        }

        // Stored first because updateDstRule reads mSelectedCityInfo rather than its argument.
        mSelectedCityInfo = aCityInfo;

        updateCityTime(aRootView, aCityInfo);
        updateDstRule(aRootView, tDstSetting);
        // The DST label must be written before setMode below, since isChanged reads the DST state
        // back from that label.
        updateDstSettingButtons(aRootView, tDstSetting);

        // Without animation the mode is left unchanged; the restore path sets it afterwards
        // itself.
        if (aUsingAnimation) {
            setMode(isChanged(aRootView) ? Mode.SELECT_CITY_WITH_SETTING : Mode.SELECT_CITY,
                    aRootView, true);
        }
    }

    private void updateCityTime(View aRootView, DSTCityInfo aCityInfo) {

        // 時計表示にDSTCityInfoを設定
        mClockView.setDSTCityInfo(aCityInfo, mDeviceType);
        // Clock details are hidden only for a null city or the city numbered
        // TIME_SWAP_UNAVAILABLE_CITY.
        mClockView.setDetailsVisible(isTimeSwappable(aCityInfo));

        mDateView.setDSTCityInfo(aCityInfo, mDeviceType);

        setCityText(aRootView, aCityInfo.getCityInfo());
    }

    private void setCityText(View aRootView, CityInfo aCityInfo) {
        TextView cityView = (TextView) aRootView.findViewById(R.id.tv_worldtime_city);
        TextView countryView = (TextView) aRootView.findViewById(R.id.tv_worldtime_country);

        // The city name comes from the activity utility and the country from the city itself.
        cityView.setText(CasioplusActivityUtil.getDisplayCityForApp(mActivity, aCityInfo, true));
        countryView.setText(aCityInfo.getDisplayCountryForApp());
    }

    /**
     * Shows or hides the DST divider, select box and texts for the city; the panel height is set
     * to the UTC height only when DST cannot be edited, and is left as it is otherwise.
     */
    private void changePanelLayout(final View aPanelBackground, CityInfo aCityInfo) {
        int height = getResources().getDimensionPixelSize(R.dimen.she_worldtime_panel_height_and_footer_button_utc);
        boolean enableDignSetting = isEnableDstSetting(aCityInfo);
        int visibility = enableDignSetting ? View.VISIBLE : View.GONE;

        aPanelBackground.findViewById(R.id.divider).setVisibility(visibility);
        aPanelBackground.findViewById(R.id.select_box).setVisibility(visibility);
        aPanelBackground.findViewById(R.id.tv_dst).setVisibility(visibility);
        aPanelBackground.findViewById(R.id.text_dst_setting_details).setVisibility(visibility);

		if (!enableDignSetting) {
            ViewGroup.LayoutParams currentLayoutParam = aPanelBackground.getLayoutParams();
            currentLayoutParam.height = height;

            aPanelBackground.setLayoutParams(currentLayoutParam);
        }
    }

    /**
     * Chooses between the map and the no-map placeholder. Without a service the map is only made
     * invisible; the country type is fetched once and cached in mCountryType for later calls.
     */
    private void updateMapViewForChina() {
        GattClientService service = mActivity.getGattClientService();
        // サービスが取れない場合はマップを非表示
        if (service == null) {
            mMapView.setVisibility(View.INVISIBLE);
            return;
        }

        if (mCountryType == null) {
            CountryJudgmentServer server = service.getCountryJudgmentServer();
            mCountryType = server.getCountryType();
        }
        // Only the CN country type replaces the map with the placeholder; the placeholder is not
        // hidden again in the other branch.
        boolean isCn = (mCountryType == CountryType.CN);

        if (isCn) {
            mMapView.setVisibility(View.GONE);
            mNoMapImage.setVisibility(View.VISIBLE);
            mNoMapText.setVisibility(View.VISIBLE);

        } else {
            mMapView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs at the start of every panel initialisation, so whatever it leaves in
     * mLoadedWTHTCityInfo, settable through setWTHTCityInfo, is what createDSTCityInfo, isChanged
     * and setMode compare against.
     */
    abstract void updateWTHTCityInfo();

    /**
     * Fills the DST detail text: no rule gives the no-DST text, equal start and end values give
     * the all-year DST text, and otherwise a start and end date are formatted in the city's time
     * zone.
     */
    private void updateDstRule(View aRootView, DSTSetting aDstSetting) {
        if (mSelectedCityInfo == null) {
            return;
        }

        CityInfo tCityInfo = mSelectedCityInfo.getCityInfo();

        float subTextAlpha = DST_ALPHA_TEXT_SUB;
        TextView dstSettingText = (TextView) aRootView.findViewById(R.id.text_dst_setting_details);
        long[] dstRule = ((CasioplusApplication) mActivity.getApplication()).getDstRules()
                .getDstRule(tCityInfo, mDeviceType);
        if (dstRule == null) {
            dstSettingText.setText(R.string.no_dst);
        } else if (dstRule[0] == dstRule[1]) {
            // Seasonal dayligh time All Year
            dstSettingText.setText(R.string.dst);
        } else {

            final String dateFormat = getString(R.string.dst_setting_rule_date_format);
            final String textFormat = getString(R.string.dst_setting_rule_format);
            final TimeZone timeZone = TimeCorrectInfo.getCommonTimeZoneGMT(tCityInfo
                    .getTimeZoneString(mDeviceType));
            final Calendar calendar = TimeCorrectInfo.getCommonCalendar(timeZone);
            calendar.setTimeInMillis(dstRule[0]);
            final String startDate = DateFormat.format(dateFormat, calendar).toString();
            // The end is shifted by the city's DST difference in minutes; for a 60-minute
            // difference 3,600,000 ms are added before formatting.
            calendar.setTimeInMillis(dstRule[1] + TimeUnit.MINUTES.toMillis(tCityInfo
                    .getDstDiff(mDeviceType)));
            final String endDate = DateFormat.format(dateFormat, calendar).toString();

            dstSettingText.setText(String.format(textFormat, startDate, endDate));
            // Only a dated rule under AUTO is shown at full opacity; ON, OFF and the two fixed
            // texts stay at half opacity.
            subTextAlpha = (aDstSetting == DSTSetting.AUTO ?
                    DST_ALPHA_TEXT : DST_ALPHA_TEXT_SUB);
        }

        dstSettingText.setAlpha(subTextAlpha);
    }

    /**
     * パネル背景の作成・サイズ変更
     * 
     * @param aPanel パネル
     */
    private void createPanelBackground(View aPanel) {
        // Sizes and fills the panel background and its cover for the current color set, using the
        // display size and the user background image if that file exists.
        Resources res = getResources();
        int panelHeight =
                res.getDimensionPixelSize(R.dimen.she_worldtime_panel_height_and_footer_button);

        SheColorSetImageView backgroundImageView =
                (SheColorSetImageView) aPanel.findViewById(R.id.image_background);
        SheColorSetImageView coverImageView =
                (SheColorSetImageView) aPanel.findViewById(R.id.image_background_cover);
        int blurRadius = res.getDimensionPixelSize(R.dimen.she_background_blur);
        WindowManager windowManager = mActivity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int displayWidth = size.x; // ディスプレイ幅
        int displayHeight = size.y; // ディスプレイ高さ
        // The cover spans the display height minus the panel height, for example 1920 minus 300
        // gives 1620 pixels.
        int coverHeight = displayHeight - panelHeight; // カバーの高さ

        File imageFile = getUserBackgroundImageFile(getActivity(), isDemoMode());
        final SheColorSet tCurrentSet = mActivity.getColorSet();
        // SH1 uses a bundled cover image, while the other color sets build both bitmaps from the
        // views' own resources.
        if (SheColorSet.SH1.equals(tCurrentSet)) {
            if (!imageFile.isFile()) {
                backgroundImageView.clearBlur();
                backgroundImageView.setVisibility(View.INVISIBLE);
            } else {
                backgroundImageView.clearBlur();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inScaled false and DENSITY_NONE keep the image at its pixel size, so the matrix
                // below works in real pixels.
                options.inScaled = false;
                Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
                bitmap.setDensity(Bitmap.DENSITY_NONE);
                // The user image is blurred in the bitmap itself, and the view's own blur is
                // cleared first so the image is not blurred twice.
                GshockplusUtil.blurBitmap(mActivity, bitmap, blurRadius);
                backgroundImageView.setImageBitmap(bitmap);
                backgroundImageView.setImageMatrix(SheColorSetImageView.createImageMatrix(bitmap,
                        displayWidth, displayHeight, options.outWidth, options.outHeight,
                        displayHeight - panelHeight));
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            Bitmap bitmap =
                    BitmapFactory.decodeResource(getResources(),
                            R.drawable.sheen_background_city_panel_sh1, options);
            bitmap.setDensity(Bitmap.DENSITY_NONE);
            coverImageView.setImageBitmap(bitmap);
            // The cover image is fitted to the display width and the panel height with no vertical
            // offset.
            coverImageView.setImageMatrix(SheColorSetImageView.createImageMatrix(bitmap,
                    displayWidth, panelHeight, options.outWidth, options.outHeight, 0));
        } else {
            if (!imageFile.isFile()) {

                // Without a user image the view's resource bitmap is used and the blur is applied
                // by the view instead of the bitmap.
                Bitmap bitmap = backgroundImageView.createImageResourceBaseBitmap();
                bitmap.setDensity(Bitmap.DENSITY_NONE);
                backgroundImageView.setImageMatrix(SheColorSetImageView.createImageMatrix(bitmap, displayWidth, displayHeight, bitmap.getWidth(), bitmap.getHeight(),
                        displayHeight - panelHeight));
                backgroundImageView.setImageBitmap(bitmap);
                backgroundImageView.setBlur(blurRadius);
            } else {
                backgroundImageView.clearBlur();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inScaled = false;
                Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
                bitmap.setDensity(Bitmap.DENSITY_NONE);
                GshockplusUtil.blurBitmap(mActivity, bitmap, blurRadius);
                backgroundImageView.setImageBitmap(bitmap);
                backgroundImageView.setImageMatrix(SheColorSetImageView.createImageMatrix(bitmap,
                        displayWidth, displayHeight, options.outWidth, options.outHeight,
                        displayHeight - panelHeight));
            }

            Bitmap bitmap = coverImageView.createImageResourceBaseBitmap();
            bitmap.setDensity(Bitmap.DENSITY_NONE);
            // The cover is fitted to the full display size and offset by the cover height.
            coverImageView.setImageMatrix(SheColorSetImageView.createImageMatrix(bitmap, displayWidth, displayHeight, bitmap.getWidth(), bitmap.getHeight(),
                    coverHeight));
            coverImageView.setImageBitmap(bitmap);
        }
    }

    private void updateDstSettingButtons(View aRootView, DSTSetting aDstSetting) {

        // A null or unknown setting leaves the label empty, which getDstSettingButtonState then
        // reads as null.
        String forTime = "";
        if (aDstSetting == DSTSetting.AUTO) {
            forTime = BUTTON_TEXT_AUTO;
        } else if (aDstSetting == DSTSetting.DST_ON) {
            forTime = BUTTON_TEXT_ON;
        } else if (aDstSetting == DSTSetting.DST_OFF) {
            forTime = BUTTON_TEXT_OFF;
        }
        TextView dst = (TextView) aRootView.findViewById(R.id.text_dst);
        dst.setText(forTime);

    }

	/**
	 * False for a null city or for the city numbered TIME_SWAP_UNAVAILABLE_CITY; every other city
	 * shows the clock details.
	 */
	private static boolean isTimeSwappable(DSTCityInfo aCityInfo) {
		if ((aCityInfo == null)
				|| (aCityInfo.getCityInfo().getCityNo() == TIME_SWAP_UNAVAILABLE_CITY)) {
			return false;
		}
		return true;
	}

	/**
	 * DST choice dialog whose four buttons each dismiss it and report to the target fragment
	 * through onFragmentResult with the code set by setTargetFragment.
	 */
	public static class SheSelectBoxFragment extends DialogFragment {

		private static final String RESULT = "result";

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder aBuilder = new AlertDialog.Builder(getActivity());
			LayoutInflater aInflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View aView = aInflater.inflate(R.layout.she_fragment_select_box,
					null);
			aBuilder.setTitle(R.string.summer_time_setting);
			aBuilder.setView(aView);
			// The target is read once when the dialog is built, and each button checks it for null
			// before reporting.
			final SheWorldTimeFragmentBase targetFragment = (SheWorldTimeFragmentBase) getTargetFragment();

			// AUTO
			Button tButton = (Button) aView.findViewById(R.id.button_auto);
			tButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					if(targetFragment != null) {
	                    Intent aIntent = new Intent();
	                    aIntent.putExtra(RESULT, BUTTON_AUTO);
						targetFragment.onFragmentResult(getTargetRequestCode(), Result.OK, aIntent);
					}
				}
			});

			// ON
			tButton = (Button) aView.findViewById(R.id.button_on);
			tButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					if(targetFragment != null) {
	                    Intent aIntent = new Intent();
	                    aIntent.putExtra(RESULT, BUTTON_ON);
						targetFragment.onFragmentResult(getTargetRequestCode(), Result.OK, aIntent);
					}
				}
			});

			// OFF
			tButton = (Button) aView.findViewById(R.id.button_off);
			tButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					if(targetFragment != null) {
	                    Intent aIntent = new Intent();
	                    aIntent.putExtra(RESULT, BUTTON_OFF);
						targetFragment.onFragmentResult(getTargetRequestCode(), Result.OK, aIntent);
					}
				}
			});

			// キャンセル
			tButton = (Button) aView.findViewById(R.id.button_cancel);
			tButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					if(targetFragment != null) {
	                    Intent aIntent = new Intent();
	                    aIntent.putExtra(RESULT, BUTTON_CANCEL);
						// Cancel reports CANCELED, so onFragmentResult only re-enables the
						// controls and leaves the DST setting as it was.
						targetFragment.onFragmentResult(getTargetRequestCode(), Result.CANCELED, aIntent);
					}
				}
			});

			return aBuilder.create();
		}

        /**
         * Back or a touch outside the dialog ends here and reports the same CANCELED result as the
         * cancel button.
         */
        @Override
        public void onCancel(DialogInterface aDialog) {
            super.onCancel(aDialog);

            dismiss();
            SheWorldTimeFragmentBase targetFragment = (SheWorldTimeFragmentBase)getTargetFragment();
            if(targetFragment != null) {
                final Intent intent = new Intent();
                intent.putExtra(RESULT, BUTTON_CANCEL);
                targetFragment.onFragmentResult(getTargetRequestCode(), Result.CANCELED, intent);
            }
        }

	}

    /**
     * 都市リストをお気に入り都市が先頭になるようにソートします
     * @param aList 基本リスト
     * @param aActivity アクティビティ
     * @param aDevice 接続中のデバイス
     * @return ソート後のリスト
     */
    public static List<String> sortHistory(List<String> aList,
                                           SheMainActivity aActivity,
                                           BluetoothDevice aDevice) {
        // Returns the favourite cities first, then the rest, each group keeping its input order:
        // [A, B, C] with C a favourite gives [C, A, B]. Without a service, or outside demo mode
        // without a device, the input list itself is returned unsorted.
        List<String> tResult = new ArrayList<String>();
        final GattClientService api = aActivity.getGattClientService();

        if (api == null) {
            return aList;
        }

        // Demo mode takes its favourites from DemoModeSetting instead of the watch, so it works
        // without a connected device.
        if(aActivity.isDemoMode()) {
            for (String name : aList) {
                if (DemoModeSetting.getInstance().isFavoriteWTCity(name)) {
                    tResult.add(name);
                }
            }
            for (String name : aList) {
                if (!DemoModeSetting.getInstance().isFavoriteWTCity(name)) {
                    tResult.add(name);
                }
            }
        } else {
            if (aDevice == null) {
                return aList;
            }

            // Favourites are read from the watch information the service keeps for this device.
            WatchInfo info = api.getWatchInfo(aDevice);
            for (String name : aList) {
                if (info.isFavoriteWTCity(name)) {
                    tResult.add(name);
                }
            }

            for (String name : aList) {

                if (!info.isFavoriteWTCity(name)) {
                    tResult.add(name);
                }
            }
        }

        return tResult;
    }

    private void showSelectBox() {
        // The target fragment and request code route the dialog's result to onFragmentResult under
        // REQUEST_SELECT_BOX, and the stored reference lets onPause dismiss it.
        mSelectBoxFragment = new SheSelectBoxFragment();
        mSelectBoxFragment.setTargetFragment(this, REQUEST_SELECT_BOX);
        mSelectBoxFragment.show(getFragmentManager(), null);
    }

    /**
     * Does nothing in MAP mode. Otherwise it disables the select box and the close button before
     * opening the dialog, so neither can be tapped again until onFragmentResult re-enables them.
     */
    private View.OnClickListener mSelectBoxListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getMode() != Mode.MAP) {
                mSelectBox.setEnabled(false);
                mActivity.findViewById(R.id.sheen_btn_close).setEnabled(false);
                showSelectBox();
            }
        }
    };
}
