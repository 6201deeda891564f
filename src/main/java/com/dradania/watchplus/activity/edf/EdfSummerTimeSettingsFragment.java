/*
 * Shows and edits the daylight-saving setting of one city: a world map zoomed on it (or a no-map
 * placeholder for the CN country type), a digital clock, the city name, a text describing the DST
 * period, and Auto/On/Off buttons. The host activity binds it through onAttach and onCreateView,
 * then supplies the city with setCityInfo. Button presses change the shared DSTCityInfo, mark the
 * fragment dirty and refresh the rule text, buttons and clock. The Done button, or the back-press
 * confirmation dialog, sends the chosen setting to the watch through WorldTimeWriter, and only a
 * successful write clears the dirty flag.
 */
package com.dradania.watchplus.activity.edf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dradania.gshockplus.application.CityInfo;
import com.dradania.gshockplus.application.CityInfo.CityType;
import com.dradania.gshockplus.application.DSTCityInfo;
import com.dradania.gshockplus.application.DSTCityInfo.DSTSetting;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.gts.TimeCorrectInfo;
import com.dradania.gshockplus.location.CountryJudgmentServer.CountryType;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.CasioplusActivityUtil;
import com.dradania.watchplus.activity.WorldTimeWriter;
import com.dradania.watchplus.activity.edf.map.CityLocation;
import com.dradania.watchplus.activity.edf.map.WorldMapView;
import com.dradania.watchplus.activity.edf.map.WorldMapView.OnMapStartListener;
import com.dradania.watchplus.application.CasioplusApplication;
import com.dradania.watchplus.view.EdfDigitalClockView;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public final class EdfSummerTimeSettingsFragment extends Fragment {

	public static final String TAG = EdfWorldTimeFragment.class
			.getSimpleName();

	/**
	 * Map zoom levels chosen in setCityInfoImpl: 5 for a real city, 1 for a virtual city, 2 for
	 * UTC or a city that is not shown.
	 */
	private static final float SCALE_ON_SELECT_CITY = 5;
	private static final float SCALE_ON_UTC = 2;
	private static final float SCALE_ON_VIRTUAL_CITY = 1;

	/**
	 * Set by any DST button press and cleared only by a successful write; onBackPressed reads it
	 * to decide whether to ask for confirmation.
	 */
	private boolean mDirty = false;

	/**
	 * Map view
	 */
	private WorldMapView mMapView;

	/**
	 * Progress bar displayed while map is loading
	 */
	private ProgressBar mMapProgress;

	/**
	 * Source of the device type, the GATT service, progress display and all dialogs.
	 */
	private EdfSummerTimeSettingsActivity mActivity;

	/**
	 * View containing the name of setting city
	 */
	private View mSettingCityView;

	/**
	 * View containing the done button
	 */
	private View mDoneButtonView;

	/**
	 * View containing the clock
	 */
	private EdfDigitalClockView mClockView;

	/**
	 * Setup layout for the button and figure for Auto/On/Off button
	 */
	private View mDstSettingView;

	/**
	 * Button for Auto mode on DST setting
	 */
	private Button mDstAutoButton;

	/**
	 * Button for ON mode on DST setting
	 */
	private Button mDstOnButton;

	/**
	 * Button for OFF mode on DST setting
	 */
	private Button mDstOffButton;

	/**
	 * Default dialog number
	 */
	private static final int DEFAULT_DIALOG_NO = 0;

	/**
	 * Watch type
	 */
	private GshockplusUtil.DeviceType mDeviceType;

	/**
	 * City information
	 */
	private DSTCityInfo mCityInfo;

	/**
	 * Makes the inner label, button and background layouts hide only on the first hide; showing
	 * the panel again does not reset this flag.
	 */
	private boolean mIsDstSettingViewVisibilityInitialized = false;

	/** 
	 * Country type for CN area. 
	 */
	private CountryType mCountryType = null;
	/** 
	 * Image showing no map image. 
	 */
	private View mNoMapImage;
	/**
	 * Text showing no map text. 
	 */
	private View mNoMapText;

	/**
	 * Map start listener
	 */
	private final OnMapStartListener mMapStartListener = new OnMapStartListener() {
		@Override
		public void onMapStart() {
			// Hides the spinner that onResume shows each time the fragment resumes.
			mMapProgress.setVisibility(View.GONE);
		}

	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The cast throws ClassCastException if the fragment is hosted by any other activity.
		mActivity = (EdfSummerTimeSettingsActivity) activity;
		// Initial value only; setCityInfo overwrites it with the type it is given.
		mDeviceType = mActivity.getConnectedDeviceType();
	}

	/**
	 * View setup
	 * 
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			

		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		final View view = inflater.inflate(R.layout.edf_fragment_summertime_settings,
				container, false);

		mMapProgress = (ProgressBar) view.findViewById(R.id.progress_world_map);
		mDstSettingView = view.findViewById(R.id.layout_dst_setting);

		mMapView = (WorldMapView) view.findViewById(R.id.world_map_view);

		// Set device type
		mMapView.setDeviceType(mActivity.getConnectedDeviceType());
		mMapView.setOnMapStartListener(mMapStartListener);

		mClockView = (EdfDigitalClockView) view.findViewById(R.id.degitalclock_city_time);
		mClockView.setDstImage(view.findViewById(R.id.image_dst));
		TextView utcTextView = (TextView) view.findViewById(R.id.text_utc);
		TextView utcValueTextView = (TextView) view.findViewById(R.id.text_utc_value);
		mClockView.setUtcView(utcTextView, utcValueTextView);

		mSettingCityView = view.findViewById(R.id.layout_setting_city);

		((TextView) mSettingCityView.findViewById(R.id.text_city)).setText("");

		mDoneButtonView = view.findViewById(R.id.button_done);
		mDoneButtonView.setOnClickListener(mOnClickListener);

		// The map is display-only here: markers hidden and touches ignored, so the selected city
		// is set only by code.
		mMapView.setCityVisible(false);
		mMapView.setTouchable(false);

		mDstAutoButton = (Button) view.findViewById(R.id.button_dst_auto);
		mDstAutoButton.setOnClickListener(mDstSettingButtonClickListener);

		mDstOnButton = (Button) view.findViewById(R.id.button_dst_on);
		mDstOnButton.setOnClickListener(mDstSettingButtonClickListener);

		mDstOffButton = (Button) view.findViewById(R.id.button_dst_off);
		mDstOffButton.setOnClickListener(mDstSettingButtonClickListener);

		// Does nothing if the layout declares the DST panel GONE.
		setDstSettingViewVisible(true);

		mNoMapImage = view.findViewById(R.id.image_nomap_bg);
		mNoMapText = view.findViewById(R.id.text_nomap);
		mNoMapImage.setVisibility(View.GONE);
		mNoMapText.setVisibility(View.GONE);
		// The GATT service may not be connected yet, in which case the map stays INVISIBLE until
		// onServiceConnected runs the check again.
		updateMapViewForChina();
		mActivity.requestExtendConnecting();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

	
		mMapView.onResume();
		// Shown on every resume and hidden by mMapStartListener; for the CN country type the next
		// call hides it again because the map is removed from the layout.
		mMapProgress.setVisibility(View.VISIBLE);
		updateMapViewForChina();

	}

	@Override
	public void onPause() {
		super.onPause();
	
		mMapView.onPause();
		
		// Clears any write progress left showing when the fragment leaves the screen.
		mActivity.showProgress(false);

	}

	/**
	 * Handler when onClick event is fired
	 */
	private final OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.button_done:
				requestWriteHTDst();
				break;
			}
		}
	};

	/**
	 * Handler when DST setting button is clicked
	 */
	private final OnClickListener mDstSettingButtonClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Presses are ignored until setCityInfo has supplied a city.
			if (mCityInfo == null) {
				return;
			}

			if (v == mDstAutoButton) {
				mCityInfo.setDSTSetting(DSTSetting.AUTO);
			} else if (v == mDstOnButton) {
				mCityInfo.setDSTSetting(DSTSetting.DST_ON);
			} else if (v == mDstOffButton) {
				mCityInfo.setDSTSetting(DSTSetting.DST_OFF);
			}

			// Refresh order: rule text (its colour depends on the new setting), then button
			// states, then the clock's time zone.
			mDirty = true;
			updateDstRule();
			updateDstSettingButtons();
			mClockView.updateTimeZone();
		}
	};

	/**
	 * Back button handler. Show the confirmation dialog when settings are updated.
	 * Otherwise mActivity will be destructed.
	 * @return The flag whether the mActivity is destructed
	 */
	public boolean onBackPressed() {
		// Example: the user taps On, so mDirty is true; back then shows the dialog and returns
		// false so the activity stays open. "Destruct" finishes without writing and "Set" starts
		// the write.
		if (mDirty) {
			OnClickListener listener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.button_destruct:
						mActivity.finish();
						break;
					case R.id.button_set:
						requestWriteHTDst();
						break;
					default:
						break;
					}
				}

			};
			mActivity.showSetWatchAlertDialog(listener, true);
			
			return false;

		} else {
			// Nothing changed, so the caller may close the activity.
			return true;
		}
	}

	/**
	 * Set city information
	 * @param info City information
	 * @param type Watch type
	 */
	public void setCityInfo(DSTCityInfo info, GshockplusUtil.DeviceType type) {
		// The object is stored as given, so the button handlers later call setDSTSetting on this
		// same instance.
		mCityInfo = info;
		mDeviceType = type;

		CityInfo cityInfo = info.getCityInfo();
		// WT_APP cities use their own CityInfo for the map; any other type is first resolved to a
		// device-specific display city.
		if (cityInfo.getCityType() == CityType.WT_APP) {
			setCityInfoImpl(info, null);
		} else {
			CityInfo dispCityInfo = CasioplusActivityUtil.getDisplayCityInfo(mActivity, cityInfo, mDeviceType);
			setCityInfoImpl(info, dispCityInfo);
		}
	}

	/**
	 * Chooses the map highlight, zoom and selected city, then refreshes the clock, rule text and
	 * buttons.
	 */
	private void setCityInfoImpl(DSTCityInfo cityInfo, CityInfo displayCityInfo) {

		// A null display city falls back to the city's own info.
		if (displayCityInfo == null) {
			displayCityInfo = cityInfo.getCityInfo();
		}

		boolean isCityVisible;
		float scale;
		int cityNo;

		// 65533 is a special city number that is shown even without a city name
		if (TextUtils.isEmpty(cityInfo.getCityInfo().getCity()) 
				&& cityInfo.getCityInfo().getCityNo() != 65533 ) {
			
			isCityVisible = false;
			scale = SCALE_ON_UTC;
			cityNo = 0;
		} else if (displayCityInfo.isUtc() || displayCityInfo.getCityNo() < 0) {
			isCityVisible = true;
			scale = SCALE_ON_UTC;
			cityNo = 0;

		} else {
			isCityVisible = true;

			// Otherwise the display city's own number is selected, at scale 1 for a virtual city
			// and 5 for any other.
			if (CityLocation.isVirtualCity(displayCityInfo.getCityNo())) {
				scale = SCALE_ON_VIRTUAL_CITY;
			} else {
				scale = SCALE_ON_SELECT_CITY;
			}
			cityNo = displayCityInfo.getCityNo();
		}

		mMapView.setHighlightTimezone(isCityVisible, false);
		mMapView.setScale(scale);
		mMapView.selectCity(cityNo, 0);

		updateCityTime(cityInfo);
		updateDstRule();
		updateDstSettingButtons();
	}

	/**
	 * Update city and time view
	 */
	private void updateCityTime(DSTCityInfo info) {
		// The clock gets the device type so it can use the device-specific zone and DST offset.
		mClockView.setDSTCityInfo(info, mDeviceType);
		setCityText(mSettingCityView, info.getCityInfo());
	}
	
	
	private void setCityText(View cityView, CityInfo cityInfo){
		TextView cityNameTextView = (TextView) cityView.findViewById(R.id.text_city);
		cityNameTextView.setText(CasioplusActivityUtil.getDisplayCityForApp(mActivity, cityInfo, true));
	}
	

	public void onServiceConnected(GattClientService service) {
		// Repeats the map check now that the GATT service can be reached.
		updateMapViewForChina();
	}
	
	/**
	 * Update map view if country is China
	 */
	private void updateMapViewForChina() {
		GattClientService service = mActivity.getGattClientService();
		if (service == null){
			// INVISIBLE keeps the map's layout space; the country type is not read until a service
			// exists.
			mMapView.setVisibility(View.INVISIBLE);
			return;
		}
		// Read only once per fragment instance, so later calls reuse the cached value.
		if ( mCountryType == null ) {
			// map visibility should be unchanged during Activity life. 
			// Don't reread persistent data.
			mCountryType = service.getCountryJudgmentServer().getCountryType();
		}
		
		if ( mCountryType == CountryType.CN ) {
			// For CN the map and its spinner are removed and the placeholder is shown; the other
			// branch only reveals the map, so the placeholder stays GONE from onCreateView.
			mMapView.setVisibility(View.GONE);
			mMapProgress.setVisibility(View.GONE);
			mNoMapImage.setVisibility(View.VISIBLE);
			mNoMapText.setVisibility(View.VISIBLE);
		}
		else {
			mMapView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Update the DST rule.
	 */
	private void updateDstRule() {
		if (mCityInfo == null) {
			return;
		}

		CityInfo cityInfo = mCityInfo.getCityInfo();


		// For CASIO_EQB_500 the rule text is left untouched.
		if (mDeviceType != GshockplusUtil.DeviceType.CASIO_EQB_500) {
			final DSTSetting setting = mCityInfo.getDSTSetting();
			// Text is emphasised only for AUTO; the null and equal-bounds cases below dim it even
			// in AUTO.
			int settingTextColorID = (setting == DSTSetting.AUTO) ? R.color.edf_text
					: R.color.edf_text_sub;

			TextView dstText = (TextView) mDstSettingView
					.findViewById(R.id.text_dst_setting_details);

			CasioplusApplication app = (CasioplusApplication) mActivity.getApplication();
			// A non-null rule holds the start time at index 0 and the end time at index 1, in
			// milliseconds.
			long[] rule = app.getDstRules().getDstRule(cityInfo, mDeviceType);
			if (rule == null) {
				dstText.setText(R.string.no_dst);
				settingTextColorID = R.color.edf_text_sub;
			} else if (rule[0] == rule[1]) {
				dstText.setText(R.string.dst);
				settingTextColorID = R.color.edf_text_sub;
			} else {
				String formatDate = getString(R.string.dst_setting_rule_date_format);
				String formatString = getString(R.string.dst_setting_rule_format);
				String timeZone = cityInfo.getTimeZoneString(mDeviceType);
				// Both dates are formatted in the city's own zone from its time zone string.
				Calendar calendar = TimeCorrectInfo.getCommonCalendar(TimeCorrectInfo
						.getCommonTimeZoneGMT(timeZone));

				calendar.setTimeInMillis(rule[0]);
				String start = DateFormat.format(formatDate, calendar).toString();
				// The end is moved forward by the city's DST offset; for example, an offset of 60
				// minutes adds 3,600,000 ms before formatting.
				calendar.setTimeInMillis(rule[1]
						+ TimeUnit.MINUTES.toMillis(cityInfo.getDstDiff(mDeviceType)));
				String end = DateFormat.format(formatDate, calendar).toString();
				dstText.setText(String.format(formatString, start, end));
			}
			dstText.setTextColor(getResources().getColor(settingTextColorID));
		}
	}

	/**
	 * Show a dialog when write command is error
	 * @param writeIndex Target index of write command
	 */
	private void showWriteErrorDialog(int writeIndex) {
		// Hides the write progress before the error dialog appears.
		mActivity.showProgress(false);
		mActivity.showWriteErrorDialog(writeIndex, DEFAULT_DIALOG_NO);
	}

	/**
	 * Set the visibility of dst setting view
	 * @param visible State whether the view is displayed
	 */
	private void setDstSettingViewVisible(boolean visible) {
		// A panel declared GONE stays GONE; the method never changes it.
		if (mDstSettingView.getVisibility() == View.GONE) {
			// Nothing to do
			return;
		}

		mDstAutoButton.setClickable(visible);
		mDstOnButton.setClickable(visible);
		mDstOffButton.setClickable(visible);

		// INVISIBLE keeps the panel's space, so the layout does not shift when it is hidden.
		mDstSettingView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

		if (!visible) {
			if (!mIsDstSettingViewVisibilityInitialized) {
				mIsDstSettingViewVisibilityInitialized = true;
				mDstSettingView.findViewById(R.id.layout_dst_setting_labels).setVisibility(
						View.INVISIBLE);
				mDstSettingView.findViewById(R.id.layout_dst_setting_buttons).setVisibility(
						View.INVISIBLE);
				mDstSettingView.findViewById(R.id.layout_dst_setting_background).setVisibility(View.INVISIBLE);
			}
		} else {
			mDstSettingView.findViewById(R.id.layout_dst_setting_labels).setVisibility(View.VISIBLE);
			mDstSettingView.findViewById(R.id.layout_dst_setting_buttons).setVisibility(View.VISIBLE);
			mDstSettingView.findViewById(R.id.layout_dst_setting_background).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Update the enabled and selected state of the DST setting buttons
	 */
	private void updateDstSettingButtons() {
		if (mCityInfo == null) {
			return;
		}

		int dstDiff = mCityInfo.getCityInfo().getDstDiff(mDeviceType);

		// A zero DST offset means the city has no DST to choose, so all three buttons are disabled
		// and none is selected.
		if (dstDiff == 0) {
			mDstAutoButton.setSelected(false);
			mDstAutoButton.setEnabled(false);
			mDstOnButton.setSelected(false);
			mDstOnButton.setEnabled(false);
			mDstOffButton.setSelected(false);
			mDstOffButton.setEnabled(false);
		} else {
			// At most one button is selected, the one that matches the stored setting.
			DSTSetting setting = mCityInfo.getDSTSetting();

			mDstAutoButton.setEnabled(true);
			mDstAutoButton.setSelected(setting == DSTSetting.AUTO);
			mDstOnButton.setEnabled(true);
			mDstOnButton.setSelected(setting == DSTSetting.DST_ON);
			mDstOffButton.setEnabled(true);
			mDstOffButton.setSelected(setting == DSTSetting.DST_OFF);
		}
	}

	/**
	 * Start to write the DST
	 */
	private void requestWriteHTDst() {
		// DST_OFF gives false for both flags.
		boolean autoDst = mCityInfo.getDSTSetting() == DSTSetting.AUTO;
		boolean onDst = mCityInfo.getDSTSetting() == DSTSetting.DST_ON;

		// The write completes asynchronously; the callback hides this progress on both success and
		// failure.
		mActivity.showProgress(true);
		WorldTimeWriter.ICallback callback = new WorldTimeWriter.ICallback() {
			@Override
			public void onWrite(boolean success) {
				mActivity.showProgress(false);
				if(success) {
					// Clearing the flag lets the next back press exit without the confirmation
					// dialog.
					mDirty = false;
					mActivity.showProgress(false);
					mActivity.showWriteSuccessDialog(DEFAULT_DIALOG_NO);
				} else {
					// On failure mDirty stays set, so back still asks for confirmation.
					showWriteErrorDialog(6);
				}
			}
		};

		// The setting is sent as two flags together with the device type, through the activity's
		// current GATT service.
		WorldTimeWriter.writeHTDst(mActivity.getGattClientService(), callback, mDeviceType, onDst, autoDst);
	}

}
