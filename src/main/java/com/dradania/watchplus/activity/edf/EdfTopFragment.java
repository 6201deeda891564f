/*
 * Backs the top screen for a connected watch: a navigation drawer, a footer list that summarises
 * world time, stopwatch, timer and alarm settings, a watch face area, a signal-strength view and a
 * battery icon. Each summary comes from demo-mode values or the GATT service's cached
 * characteristic values, and any value still missing is read over BLE with a timeout and timed
 * retries. The four shared fields mWorldTimeData, mStwValue, mTmrValue and mAlmValue fill in
 * independently, and the labels refresh together only once every required one is present, which
 * also hides the progress indicator. onAttach must run before onCreateView, because view setup
 * reads the device type and demo flag from the owning activity.
 */
package com.dradania.watchplus.activity.edf;

import android.animation.Animator;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.dradania.gshockplus.application.CityInfo;
import com.dradania.gshockplus.application.DSTCityInfo;
import com.dradania.gshockplus.application.LaptimeInfo;
import com.dradania.gshockplus.application.WatchInfo;
import com.dradania.gshockplus.application.WatchInfo.BatteryLevel;
import com.dradania.gshockplus.ble.client.DstWatchStateValuesCreator;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.ble.client.RemoteCasioWatchFeaturesService;
import com.dradania.gshockplus.ble.client.RemoteCasioWatchFeaturesService.AlarmInfo;
import com.dradania.gshockplus.ble.client.RemoteCasioWatchFeaturesService.AlarmInfo.Condition;
import com.dradania.gshockplus.ble.client.RemoteValueCache;
import com.dradania.gshockplus.ble.common.BleConstants.GattUuid;
import com.dradania.gshockplus.ble.common.IOnRemoteRssiChangedListener;
import com.dradania.gshockplus.util.GshockplusUtil.DeviceType;
import com.dradania.gshockplus.util.Log;
import com.dradania.gshockplus.util.Log.Tag;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.CasioplusActivityUtil;
import com.dradania.watchplus.activity.DemoModeSetting;
import com.dradania.watchplus.activity.ScreenType;
import com.dradania.watchplus.activity.edf.EdfWatchfaceFragment.WatchfaceMode;
import com.dradania.watchplus.application.CasioplusApplication;
import com.dradania.watchplus.view.ObjectAnimatorBuilder;
import com.dradania.watchplus.view.RadioFieldStrengthView;

import java.util.Locale;

/**
 * Works only inside EdfTopActivity, since onAttach casts the host to it, and it shares the
 * watch-face mode with the EdfWatchfaceFragment that the activity exposes.
 */
public class EdfTopFragment extends Fragment {

	public static final String TAG = EdfTopFragment.class.getSimpleName();

	/**
	 * Zero is passed as both description resource ids of the drawer toggle, so no accessibility
	 * strings are supplied.
	 */
	private static final int DEFAULT_DIALOG_NO = 0;

	/**
	 * Item id of the only options-menu entry; onOptionsItemSelected checks for it before letting
	 * the drawer toggle handle the item.
	 */
	private static final int MENU_GUIDE = 1;

	/**
	 * Milliseconds to wait before the first BLE reads start, applied only to the device type whose
	 * world time comes from the basic setting; every other type reads with no delay.
	 */
	private static final int READ_DELAY = 3000;

	// タイムアウト時間(msec) : 20sec
	private static final int REQUEST_TIMEOUT = 1000 * 20;

	// 読み込みリトライ間隔
	private static final int READ_RETRY_INTERVAL = 2000;

	/**
	 * GattClientService may call this off the UI thread, so the view update is posted to the UI
	 * thread; mActivity is null only before onAttach.
	 */
	private final IOnRemoteRssiChangedListener mOnRemoteRssiChangedListener = new IOnRemoteRssiChangedListener() {

		@Override
		public void onChangedRemoteRssi(final int[] aRssiArray) {
			if (mActivity == null) {
				return;
			}
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					RadioFieldStrengthView rssiView = (RadioFieldStrengthView) mContentView.findViewById(R.id.radio_field_strength);
					// In demo mode the live readings are ignored and the demo array is shown
					// instead.
					int[] rssiArray = (mActivity.isDemoMode() ? DemoModeSetting.getInstance().getRssiArray() : aRssiArray);
					rssiView.setRssiArray(rssiArray);
				}
			});
		}
	};

	/**
	 * Records whether the RSSI listener is registered, so that onStart, onStop and the service
	 * connect and disconnect callbacks add it or remove it without doubling up.
	 */
	private boolean mAddRemoteRssiChangedListener = false;

	private DrawerLayout mDrawerLayout;

	private ActionBarDrawerToggle mDrawerToggle;

	private EdfTopActivity mActivity = null;

	private View mContentView = null;

	/**
	 * Null until a world-time source is known; updateContentValueIfRead treats null as not yet
	 * read, and the world-time row navigates only when it is set.
	 */
	private IWorldTimeData mWorldTimeData = null;

	/**
	 * Raw stopwatch, timer and alarm setting bytes from the watch or from demo mode; null means
	 * the value is still outstanding and a read may be issued for it.
	 */
	private byte[] mStwValue = null;

	private byte[] mTmrValue = null;

	private byte[] mAlmValue = null;

	/**
	 * Starts as UNKNOWN and changes only in updateBatteryLevel; it picks the icon and decides
	 * whether the icon blinks.
	 */
	private BatteryLevel mBatteryLevel = BatteryLevel.UNKNOWN;

	/**
	 * Non-null only while the blink animation is running; stopBatteryBlinking cancels it and
	 * clears it.
	 */
	private Animator mBatteryAnimator = null;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		Log.d(Tag.USER, TAG + " onCreate");
		super.onCreate(savedInstanceState);
		// Without this call the framework would never ask the fragment for its guide menu item.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(final LayoutInflater aInflater, final ViewGroup aContainer, final Bundle aSavedInstanceState) {
		Log.d(Tag.USER, TAG + " onCreateView");
		// attachToRoot is false because the framework adds the returned view to the container
		// itself.
		mContentView = aInflater.inflate(R.layout.edf_fragment_top, aContainer, false);
		mDrawerLayout = (DrawerLayout) mContentView.findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		mDrawerToggle = new ActionBarDrawerToggle(
				getActivity()
				, mDrawerLayout
				, R.drawable.edf_btn_menu
				, DEFAULT_DIALOG_NO
				, DEFAULT_DIALOG_NO
				);
		// Registering the toggle as the drawer listener keeps the action bar indicator in step
		// with the drawer opening and closing.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		mDrawerToggle.syncState();

		// デモモードスペース設定
		mContentView.findViewById(R.id.space_demo_mode).setVisibility(
				mActivity.isDemoMode() ? View.VISIBLE : View.GONE
		);

		setOnClickListener(true);

		// Four device types support the data box and the stopwatch summary; for any other type
		// those rows are hidden, and the stopwatch row then navigates nowhere.
		final DeviceType connectedDeviceType = mActivity.getConnectedDeviceType();
		if (!(connectedDeviceType == DeviceType.CASIO_EQB_500
				|| connectedDeviceType == DeviceType.CASIO_EQB_501
				|| connectedDeviceType == DeviceType.CASIO_EQB_800
				|| connectedDeviceType == DeviceType.CASIO_EQB_900)) {
			mContentView.findViewById(R.id.divider_data_box).setVisibility(View.GONE);
			mContentView.findViewById(R.id.layout_data_box).setVisibility(View.GONE);
			mContentView.findViewById(R.id.text_stopwatch).setVisibility(View.GONE);
			mContentView.findViewById(R.id.image_stopwatch_next_icon).setVisibility(View.GONE);
		}

		// Only two of those device types show the mail settings entry.
		if (!(connectedDeviceType == DeviceType.CASIO_EQB_500
					|| connectedDeviceType == DeviceType.CASIO_EQB_501)) {
			mContentView.findViewById(R.id.divider_mail).setVisibility(View.GONE);
			mContentView.findViewById(R.id.layout_mail).setVisibility(View.GONE);
		}

		// ECB-500とEQB-900の場合
		if ((connectedDeviceType == DeviceType.CASIO_ECB_500)
				|| (connectedDeviceType == DeviceType.CASIO_EQB_900)) {

			// Two device types get their own row background; only these keep the timer list
			// visible.
			mContentView.findViewById(R.id.layout_worldtime).setBackgroundResource(R.drawable.edf_top_list_item_background_ecb);
			mContentView.findViewById(R.id.layout_stopwatch).setBackgroundResource(R.drawable.edf_top_list_item_background_ecb);
			mContentView.findViewById(R.id.layout_timer).setBackgroundResource(R.drawable.edf_top_list_item_background_ecb);
			mContentView.findViewById(R.id.layout_alarm).setBackgroundResource(R.drawable.edf_top_list_item_background_ecb);
		} else {
            // Hiding the timer list also drops the timer value from the readiness check in
            // updateContentValueIfRead and stops the timer BLE read.
            mContentView.findViewById(R.id.divider_timer).setVisibility(View.GONE);
            mContentView.findViewById(R.id.layout_list_timer).setVisibility(View.GONE);
        }

		// The mode is null when the watch-face fragment is not there yet, so the icons fall back
		// to world time.
		final WatchfaceMode watchfaceMode = getWatchfaceMode();
		updateWatchfaceMode(watchfaceMode == null ? WatchfaceMode.WORLD_TIME : watchfaceMode);

		updateDeviceName();

		// This may raise the progress indicator and schedule BLE reads for values that are not
		// cached.
		updateContentValue();

		updateBatteryLevel();

		return mContentView;
	}

	/**
	 * Passing false detaches every listener so that taps do nothing;
	 * reaplaceFragmentSelectedWatchfaceMote does this before launching world time, and
	 * onActivityResultFromWorldTime turns them back on.
	 */
	private void setOnClickListener(final boolean aIsEnable) {
		mContentView.findViewById(R.id.layout_device_name).setOnClickListener(aIsEnable ? mOnClickListener : null);
		mContentView.findViewById(R.id.layout_connect_another_watch).setOnClickListener(aIsEnable ? mOnClickListener : null);
		mContentView.findViewById(R.id.layout_watch_settings).setOnClickListener(aIsEnable ? mOnClickListener : null);
		mContentView.findViewById(R.id.layout_phone_finder).setOnClickListener(aIsEnable ? mOnClickListener : null);
		mContentView.findViewById(R.id.layout_mail).setOnClickListener(aIsEnable ? mOnClickListener : null);
		mContentView.findViewById(R.id.layout_casio_watch_site).setOnClickListener(aIsEnable ? mOnClickListener : null);
		mContentView.findViewById(R.id.layout_data_box).setOnClickListener(aIsEnable ? mOnClickListener : null);
		mContentView.findViewById(R.id.layout_help).setOnClickListener(aIsEnable ? mOnClickListener : null);
		mContentView.findViewById(R.id.layout_about).setOnClickListener(aIsEnable ? mOnClickListener : null);
		mContentView.findViewById(R.id.image_worldtime).setOnClickListener(aIsEnable ? mOnClickListener : null);
		mContentView.findViewById(R.id.layout_worldtime).setOnClickListener(aIsEnable ? mOnClickListener : null);
		mContentView.findViewById(R.id.image_stopwatch).setOnClickListener(aIsEnable ? mOnClickListener : null);
		mContentView.findViewById(R.id.layout_stopwatch).setOnClickListener(aIsEnable ? mOnClickListener : null);
		mContentView.findViewById(R.id.image_timer).setOnClickListener(aIsEnable ? mOnClickListener : null);
		mContentView.findViewById(R.id.layout_timer).setOnClickListener(aIsEnable ? mOnClickListener : null);
		mContentView.findViewById(R.id.image_alarm).setOnClickListener(aIsEnable ? mOnClickListener : null);
		mContentView.findViewById(R.id.layout_alarm).setOnClickListener(aIsEnable ? mOnClickListener : null);
		mContentView.findViewById(R.id.view_watchface_area).setOnClickListener(aIsEnable ? mOnClickListener : null);
	}

	@Override
	public void onDestroy() {
			// Hides any progress indicator that pending reads left showing, so it does not outlive
			// the fragment.
			mActivity.showProgress(false);
			super.onDestroy();

}

	@Override
	public void onAttach(final Activity activity) {
		Log.d(Tag.USER, TAG + " onAttach");
		super.onAttach(activity);
		// Throws ClassCastException if the fragment is attached to any other activity type.
		mActivity = (EdfTopActivity) activity;
	}

	@Override
	public void onDetach() {
		Log.d(Tag.USER, TAG + " onDetach");
		super.onDetach();
	}

	@Override
	public void onStart() {
		Log.d(Tag.USER, TAG + " onStart");
		super.onStart();
		final GattClientService gClientService = mActivity.getGattClientService();
		// The service may be null before it binds; in that case onServiceConnected registers the
		// listener later.
		if ((gClientService != null) && !mAddRemoteRssiChangedListener) {
			gClientService.addOnRemoteRssiChangedListener(mOnRemoteRssiChangedListener);
			mAddRemoteRssiChangedListener = true;
		}
		final ActionBar actionBar = mActivity.getActionBar();
		actionBar.setTitle(R.string.app_name_full);
		// In demo mode the drawer is locked closed and the home button is disabled, so the drawer
		// menu cannot be reached.
		if (mActivity.isDemoMode()) {
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setHomeButtonEnabled(false);
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			mDrawerToggle.setDrawerIndicatorEnabled(false);
		} else {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			mDrawerToggle.setDrawerIndicatorEnabled(true);
		}
		mActivity.requestExtendConnecting();
		mActivity.sendScreenTracker(ScreenType.EDF_TOP);
	}

	@Override
	public void onStop() {
		Log.d(Tag.USER, TAG + " onStop");
		super.onStop();
		final GattClientService gClientService = mActivity.getGattClientService();
		if (mAddRemoteRssiChangedListener && (gClientService != null)) {
			gClientService.removeOnRemoteRssiChangedListener(mOnRemoteRssiChangedListener);
			mAddRemoteRssiChangedListener = false;
		}
		// The indicator is turned back on in onStart, in non-demo mode.
		mDrawerToggle.setDrawerIndicatorEnabled(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Blinking runs only while the fragment is resumed; startBatteryBlinking itself decides
		// whether the current level blinks at all.
		startBatteryBlinking();
	}

	@Override
	public void onPause() {
		stopBatteryBlinking();
		super.onPause();
	}

	@Override
	public void onCreateOptionsMenu(final Menu mMenu, final MenuInflater mMenuInflater) {
		mMenu.add(0, MENU_GUIDE, 0, R.string.guide)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// The guide opens for the selected watch-face mode, or for world time when no mode is
		// known.
		if (item.getItemId() == MENU_GUIDE) {
			final WatchfaceMode watchfaceMode = getWatchfaceMode();
			mActivity.startEdfGuideActivity(watchfaceMode == null ? WatchfaceMode.WORLD_TIME : watchfaceMode);
			return true;
		}
		// The drawer toggle consumes home-button presses to open or close the drawer.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forwarding the change lets the toggle refresh its indicator for the new configuration.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onActivityResult(final int aRequestCode, final int aResultCode, final Intent aData) {
		Log.d(Log.Tag.USER, TAG + " onActivityResult aRequestCode=" + aRequestCode);
		// Request code 1 only refreshes the device name, 2 goes to the world-time handler and 4 to
		// the basic-settings handler; any other code is ignored.
		if (aRequestCode == 1) {
			// デバイス名の表示を更新する
			updateDeviceName();
		} else if (aRequestCode == 2) {
			onActivityResultFromWorldTime(aResultCode, aData);
		} else if (aRequestCode == 4) {
			onActivityResultFromBasicSettings(aResultCode, aData);
		}
	}

	/**
	 * Listeners are turned back on first, whatever the result, because launching world time had
	 * turned them off.
	 */
	private void onActivityResultFromWorldTime(final int aResultCode, final Intent aData) {
		setOnClickListener(true);
		if (aResultCode == Activity.RESULT_OK && aData != null) {
			final DeviceType deviceType = mActivity.getConnectedDeviceType();
			// For this type both the before and after basic values must be present; the after
			// value becomes the new world-time data, and the before value seeds the watch-face
			// animation.
			if (deviceType == DeviceType.CASIO_EQB_500) {
				final byte[] beforeBasicValue = aData.getByteArrayExtra("result_before_basic_value");
				final byte[] afterBasicValue = aData.getByteArrayExtra("result_after_basic_value");
				if (beforeBasicValue != null && afterBasicValue != null) {
					mWorldTimeData = new BasicWorldTimeData(afterBasicValue);
					updateWorldtimeValue();
					final EdfWatchfaceFragment edfWatchfaceFragment = mActivity.getEdfWatchfaceFragment();
					if (edfWatchfaceFragment != null) {
						edfWatchfaceFragment.startWorldtimeSetAnimation(beforeBasicValue);
					}
				}
			} else {
				// Each DSTCityInfo is built from extras under its own key prefix and may come back
				// null when the result lacks it.
				final DSTCityInfo beforeHtInfo = DSTCityInfo.createFrom(
						mActivity
						, aData
						, "result_before_ht_"
						);
				final DSTCityInfo afterHtInfo = DSTCityInfo.createFrom(
						mActivity
						, aData
						, "result_after_ht_"
						);
				final DSTCityInfo beforeWtInfo = DSTCityInfo.createFrom(
						mActivity
						, aData
						, "result_before_wt_"
						);
				final DSTCityInfo afterWtInfo = DSTCityInfo.createFrom(
						mActivity
						, aData
						, "result_after_wt_"
						);

				// HT情報の再取得
				DSTCityInfo newHtInfo = afterHtInfo;
				// With no after-home-time info in the result, the current home-time info comes
				// from demo settings or from the GATT service getter that matches the device type.
				if (newHtInfo == null) {
					if (mActivity.isDemoMode()) {
						// デモモード中
						newHtInfo = DemoModeSetting.getInstance().getHTDSTCityInfo();
					} else {
						if (deviceType == DeviceType.CASIO_ECB_500) {
							// ECB-500の場合
							newHtInfo = DstWatchStateValuesCreator.getHTDSTCityInfoOn5427(mActivity.getGattClientService());
						} else {	// ECB-500以外の場合
							newHtInfo = DstWatchStateValuesCreator.getHTDSTCityInfoOn5429(mActivity.getGattClientService());
						}
					}
				}
				// The world-time data is replaced only when both world-time infos came back, and
				// newHtInfo may still be null at this point.
				if (beforeWtInfo != null && afterWtInfo != null) {
					mWorldTimeData = new DSTWorldTimeData(newHtInfo, afterWtInfo);
					updateWorldtimeValue();
					final EdfWatchfaceFragment edfWatchfaceFragment = mActivity.getEdfWatchfaceFragment();
					if (edfWatchfaceFragment != null) {
						// With no before-home-time info, only the world-time change is animated;
						// otherwise the swap animation receives old and new home and world cities.
						if (beforeHtInfo == null) {
							edfWatchfaceFragment.startWorldtimeSetAnimation(beforeWtInfo, afterWtInfo);
						} else {
							edfWatchfaceFragment.startWorldtimeSwapAnimation(beforeHtInfo, newHtInfo, beforeWtInfo, afterWtInfo);
						}
					}
				}
			}
		}
	}

	/**
	 * Rebuilds the world-time data from demo settings or the current cache and then refreshes the
	 * labels; no reads are issued here, so a value that is still missing leaves the labels
	 * unchanged.
	 */
	private void onActivityResultFromBasicSettings(final int aResultCode, final Intent aData) {
		boolean basic = false;
		final DeviceType deviceType = mActivity.getConnectedDeviceType();
		if (deviceType == DeviceType.CASIO_EQB_500) {
			basic = true;
		}
		if (mActivity.isDemoMode()) {
			final DemoModeSetting dmSetting = DemoModeSetting.getInstance();
			if (basic) {
				// Basicから表示
				this.mWorldTimeData = new BasicWorldTimeData(dmSetting.getWfsBasicValue());
			} else {
				// DST HT/WTから表示
				this.mWorldTimeData = new DSTWorldTimeData(dmSetting.getHTDSTCityInfo(), dmSetting.getWTDSTCityInfo());
			}
		} else {
			final GattClientService gClientService = mActivity.getGattClientService();
			if (gClientService != null) {
				final RemoteValueCache remoteValueCache = gClientService.getRemoteValueCache();
				// The basic device type takes its world time from the cached basic setting; the
				// other types build it from the home- and world-time info, and each path keeps the
				// previous data when its source is null.
				if (basic) {
					// Basicから表示
					final byte[] wfsBasic = remoteValueCache.get(
							GattUuid.CASIO_WATCH_FEATURES_SERVICE
							, GattUuid.CASIO_SETTING_FOR_BASIC
					);
					if (wfsBasic != null) {
						this.mWorldTimeData = new BasicWorldTimeData(wfsBasic);
					}
				} else {
					DSTCityInfo htDstCityInfo = null;
					DSTCityInfo wtDstCityInfo = null;
					if (deviceType == DeviceType.CASIO_ECB_500) {
						// ECB-500の場合
						htDstCityInfo = DstWatchStateValuesCreator.getHTDSTCityInfoOn5427(gClientService);
						wtDstCityInfo = DstWatchStateValuesCreator.getWTDSTCityInfoOn5427(gClientService);
					} else {	// ECB-500以外の場合
						htDstCityInfo = DstWatchStateValuesCreator.getHTDSTCityInfoOn5429(gClientService);
						wtDstCityInfo = DstWatchStateValuesCreator.getWTDSTCityInfoOn5429(gClientService);
					}
					// DST HT/WTから表示
					if ((htDstCityInfo != null) && (wtDstCityInfo != null)) {
						this.mWorldTimeData = new DSTWorldTimeData(htDstCityInfo, wtDstCityInfo);
					}
				}
			}
		}
		// true also asks the watch face to redraw from the BLE values once every required value is
		// present.
		updateContentValueIfRead(true);
	}

	/**
	 * On every (re)connect the name, summaries and battery are refreshed and RSSI updates are
	 * subscribed.
	 */
	public void onServiceConnected(final GattClientService aGattClientService) {
		Log.d(Tag.USER, TAG + " onServiceConnected");
		updateDeviceName();
		updateContentValue();
		updateBatteryLevel();
		aGattClientService.addOnRemoteRssiChangedListener(mOnRemoteRssiChangedListener);
		mAddRemoteRssiChangedListener = true;
	}

	public void onServiceDisconnected(final GattClientService aGattClientService) {
		Log.d(Tag.USER, TAG + " onServiceDisconnected");
		// The flag stops a listener that was never added from being removed.
		if (mAddRemoteRssiChangedListener) {
			aGattClientService.removeOnRemoteRssiChangedListener(mOnRemoteRssiChangedListener);
			mAddRemoteRssiChangedListener = false;
		}
	}

	public void closeDrawers() {
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawers();
		}
	}

	/**
	 * Drawer entries launch their screens and close the drawer; footer icons only change the
	 * selected mode, while footer rows and the watch face also navigate.
	 */
	private final OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(final View aView) {
			Log.d(Log.Tag.USER, "onClick view=" + aView);

			// Always false here, so the data box row always opens in that mode.
			boolean isAllWaySwitching = false;
			switch (aView.getId()) {
			// [Top Drawer]
			case R.id.layout_device_name:
				// 接続デバイス画面へ
				mActivity.startEdfSettingsConnectedWatchActivity();
				mDrawerLayout.closeDrawers();
				break;
			case R.id.layout_connect_another_watch:
				// 接続デバイスの変更設定
				mActivity.startEdfSettingsConnectedAnotherWatchActivity();
				mDrawerLayout.closeDrawers();
				break;
			case R.id.layout_watch_settings:
				// 時計設定
				mActivity.startEdfBasicSettingsActivity();
				mDrawerLayout.closeDrawers();
				break;
			case R.id.layout_phone_finder:
				// スマホ探し設定
				mActivity.startEdfPhoneFinderSettingsActivity();
				mDrawerLayout.closeDrawers();
				break;
			case R.id.layout_mail:
				// メール転送設定
				mActivity.startMailSettingsActivity();
				mDrawerLayout.closeDrawers();
				break;
			// This entry leaves the drawer open, unlike the others.
			case R.id.layout_casio_watch_site:
				// カシオ時計サイトへ
				mActivity.requestGoToCasioWatchSite();
				break;
			case R.id.layout_data_box:
				// データボックス
				mActivity.startDataboxActivity(isAllWaySwitching);
				mDrawerLayout.closeDrawers();
				break;
			case R.id.layout_help:
				// ヘルプ
				mActivity.startHelpActivity();
				mDrawerLayout.closeDrawers();
				break;
			case R.id.layout_about:
				// アプリについて
				mActivity.startAboutActivity();
				mDrawerLayout.closeDrawers();
				break;
			// [WatchfaceView Footer]
			case R.id.image_worldtime:
				// 選択のみ
				updateWatchfaceMode(WatchfaceMode.WORLD_TIME);
				break;
			case R.id.layout_worldtime:
				// 選択 && 遷移
				updateWatchfaceMode(WatchfaceMode.WORLD_TIME);
				reaplaceFragmentSelectedWatchfaceMote();
				break;
			case R.id.image_stopwatch:
				// 選択のみ
				updateWatchfaceMode(WatchfaceMode.STOPWATCH);
				break;
			case R.id.layout_stopwatch:
				// 選択 && 遷移
				updateWatchfaceMode(WatchfaceMode.STOPWATCH);
				// Only the four data-box device types navigate from the stopwatch row; for any
				// other type the tap just selects the mode.
				DeviceType connectedDeviceType = mActivity.getConnectedDeviceType();
				if (connectedDeviceType == DeviceType.CASIO_EQB_500
						|| connectedDeviceType == DeviceType.CASIO_EQB_501
						|| connectedDeviceType == DeviceType.CASIO_EQB_800
						|| connectedDeviceType == DeviceType.CASIO_EQB_900) {
					reaplaceFragmentSelectedWatchfaceMote();
				}
				break;
			case R.id.image_timer:
				// 選択のみ
				updateWatchfaceMode(WatchfaceMode.TIMER);
				break;
			case R.id.layout_timer:
				// 選択 && 遷移
				updateWatchfaceMode(WatchfaceMode.TIMER);
				reaplaceFragmentSelectedWatchfaceMote();
				break;
			case R.id.image_alarm:
				// 選択のみ
				updateWatchfaceMode(WatchfaceMode.ALARM);
				break;
			case R.id.layout_alarm:
				// 選択 && 遷移
				updateWatchfaceMode(WatchfaceMode.ALARM);
				reaplaceFragmentSelectedWatchfaceMote();
				break;
			// [WatchfaceView]
			case R.id.view_watchface_area:
				// 選択中のモードに応じて遷移
				reaplaceFragmentSelectedWatchfaceMote();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shows an empty name when no device is connected, and returns without touching the view while
	 * the activity or service is missing.
	 */
	private void updateDeviceName() {
		if (mActivity == null) {
			return;
		}
		final GattClientService gClientService = mActivity.getGattClientService();
		if (gClientService == null) {
			return;
		}
		final BluetoothDevice mBluetoothDevice = gClientService.getConnectionDevice();
		// Assumes getWatchInfo returns a non-null info for the connected device.
		final String deviceName = (mBluetoothDevice != null) ? gClientService.getWatchInfo(mBluetoothDevice).getName() : "";
		((TextView) mContentView.findViewById(R.id.text_device_name)).setText(deviceName);
	}

	/**
	 * Exactly one of the four icons gets its selected drawable, and the same mode is passed to the
	 * watch-face fragment so that both stay in step.
	 */
	private void updateWatchfaceMode(final WatchfaceMode aWatchfaceMode) {
		((ImageView) mContentView.findViewById(R.id.image_worldtime)).setImageResource(
				(aWatchfaceMode == WatchfaceMode.WORLD_TIME ?
						R.drawable.edf_btn_worldtime_selected : R.drawable.edf_btn_worldtime_stated)
				);
		((ImageView) mContentView.findViewById(R.id.image_stopwatch)).setImageResource(
				(aWatchfaceMode == WatchfaceMode.STOPWATCH ?
						R.drawable.edf_btn_stopwatch_selected : R.drawable.edf_btn_stopwatch_stated)
				);
		((ImageView) mContentView.findViewById(R.id.image_timer)).setImageResource(
				(aWatchfaceMode == WatchfaceMode.TIMER ?
						R.drawable.ecb_btn_timer_selected : R.drawable.edf_btn_timer_stated)
				);
		((ImageView) mContentView.findViewById(R.id.image_alarm)).setImageResource(
				(aWatchfaceMode == WatchfaceMode.ALARM ?
						R.drawable.edf_btn_alarm_selected : R.drawable.edf_btn_alarm_stated)
				);
		if (mActivity != null) {
			final EdfWatchfaceFragment edfWatchfaceFragment = mActivity.getEdfWatchfaceFragment();
			if (edfWatchfaceFragment != null) {
				edfWatchfaceFragment.setWatchfaceMode(aWatchfaceMode);
			}
		}
	}

	/**
	 * Opens the screen for the currently selected mode; a null mode, which means no watch-face
	 * fragment, does nothing.
	 */
	private void reaplaceFragmentSelectedWatchfaceMote() {
		final DeviceType connectedDeviceType = mActivity.getConnectedDeviceType();
		final WatchfaceMode watchfaceMode = getWatchfaceMode();
		if (watchfaceMode != null) {
			switch (watchfaceMode) {
			case WORLD_TIME:
				// World time can only be opened once its data is loaded, and clicks are disabled
				// until the result comes back.
				if (mWorldTimeData != null) {
					setOnClickListener(false);
					mWorldTimeData.startEdfWorldTimeActivity();
				}
				break;
			case STOPWATCH:
				// Two types open the stopwatch fragment, a third opens the target-time fragment
				// and the fourth opens the data box; any other type does nothing.
				if (connectedDeviceType == DeviceType.CASIO_EQB_500
						|| connectedDeviceType == DeviceType.CASIO_EQB_501) {
					// ワークアウトストップウォッチ
					mActivity.replaceFragment(EdfStopwatchFragment.class);
				} else if (connectedDeviceType == DeviceType.CASIO_EQB_800) {
					// 目標タイム設定
					mActivity.replaceFragment(EdfStopwatchForTargetTimeFragment.class);
				} else if (connectedDeviceType == DeviceType.CASIO_EQB_900) {
					// データボックス
					mActivity.startDataboxActivity(false);
				}
				break;
			case TIMER:
				mActivity.replaceFragment(EdfTimerFragment.class);
				break;
			case ALARM:
			    // ECB-500の場合
			    if (connectedDeviceType == DeviceType.CASIO_ECB_500) {
			        mActivity.replaceFragment(EdfAlarmSelectFragment.class);
			        // ECB-500以外の場合
			    } else {
			        mActivity.replaceFragment(EdfAlarmFragment.class);
                }
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Reads the mode from the watch-face fragment and returns null when the activity or that
	 * fragment is absent.
	 */
	private WatchfaceMode getWatchfaceMode() {
		if (mActivity != null) {
			final EdfWatchfaceFragment edfWatchfaceFragment = mActivity.getEdfWatchfaceFragment();
			if (edfWatchfaceFragment != null) {
				return edfWatchfaceFragment.getWatchfaceMode();
			}
		}
		return null;
	}

	/**
	 * Collects the four summary values from demo settings or the cache, then schedules BLE reads
	 * for whatever is still missing.
	 */
	private void updateContentValue() {
		if (mContentView != null && mActivity != null) {
			// The progress indicator is raised only by this method and is lowered once every value
			// is read, so returning here keeps a second call from queuing duplicate reads.
			if(mActivity.isShowProgress()){
				return;
			}
			final GattClientService gClientService = mActivity.getGattClientService();
			// With no service, the labels are cleared and no reads are attempted.
			if (gClientService == null) {
				((TextView) mContentView.findViewById(R.id.text_worldtime)).setText("");
				((TextView) mContentView.findViewById(R.id.text_stopwatch)).setText("");
				((TextView) mContentView.findViewById(R.id.text_timer)).setText("");
				((TextView) mContentView.findViewById(R.id.text_alarm)).setText("");
				return;
			}

			// Basic機種判定
			boolean basic = false;
			final DeviceType connectedDeviceType = mActivity.getConnectedDeviceType();
			if (connectedDeviceType == DeviceType.CASIO_EQB_500) {
				basic = true;
			}

			if (mActivity.isDemoMode()) {
				final DemoModeSetting dmSetting = DemoModeSetting.getInstance();
				if (basic) {
					// Basicから表示
					this.mWorldTimeData = new BasicWorldTimeData(dmSetting.getWfsBasicValue());
				} else {
					// DST HT/WTから表示
					this.mWorldTimeData = new DSTWorldTimeData(dmSetting.getHTDSTCityInfo(), dmSetting.getWTDSTCityInfo());
				}
				mStwValue = dmSetting.getWfsStwValue();
				mTmrValue = dmSetting.getWfsTimerValue();
				mAlmValue = dmSetting.getWfsAlarmValue();
			} else {
				final RemoteValueCache rValueCache = gClientService.getRemoteValueCache();
				// DST HT/WTに対応する機種の場合
				if (!basic) {
					DSTCityInfo htDstCityInfo = null;
					DSTCityInfo wtDstCityInfo = null;
					if (connectedDeviceType == DeviceType.CASIO_ECB_500) {
						// ECB-500の場合
						htDstCityInfo = DstWatchStateValuesCreator.getHTDSTCityInfoOn5427(gClientService);
						wtDstCityInfo = DstWatchStateValuesCreator.getWTDSTCityInfoOn5427(gClientService);
					} else {	// ECB-500以外の場合
						htDstCityInfo = DstWatchStateValuesCreator.getHTDSTCityInfoOn5429(gClientService);
						wtDstCityInfo = DstWatchStateValuesCreator.getWTDSTCityInfoOn5429(gClientService);
					}
					// DST HT/WTから表示
					if (htDstCityInfo != null && wtDstCityInfo != null) {
						this.mWorldTimeData = new DSTWorldTimeData(htDstCityInfo, wtDstCityInfo);
					}
				}
				// その他は共通
				mStwValue = rValueCache.get(
						GattUuid.CASIO_WATCH_FEATURES_SERVICE
						, GattUuid.CASIO_SETTING_FOR_STW
						);
				mTmrValue = rValueCache.get(
						GattUuid.CASIO_WATCH_FEATURES_SERVICE
						, GattUuid.CASIO_SETTING_FOR_TMR
						);
				mAlmValue = rValueCache.get(
						GattUuid.CASIO_WATCH_FEATURES_SERVICE
						, GattUuid.CASIO_SETTING_FOR_ALM
						);
			}

			// true means every value was present and the labels have been updated; on false the
			// progress indicator stays up until the last outstanding read succeeds.
			if (!updateContentValueIfRead(false)) {
				// 開始
				mActivity.showProgress(true);
				final boolean isBasic = basic;
				// The no-argument Handler binds to the calling thread's looper, so the reads start
				// from this thread after the delay.
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Each field is checked again when the runnable runs, and a read is issued
						// only for a value that is still null.
						if (mWorldTimeData == null) {
							if (isBasic) {
								requestReadWFSforBasic(gClientService);
							} else {
								requestReadWFSDstWatchState(gClientService);
							}
						}
						if (mStwValue == null) {
							requestReadWFSforSTW(gClientService);
						}
						if (mTmrValue == null) {
							// The timer read is skipped when the timer list is hidden, matching
							// the timer rule in updateContentValueIfRead.
							if (EdfTopFragment.this.mContentView.findViewById(R.id.layout_list_timer).getVisibility() == View.VISIBLE) {
								// タイマーリストが表示されている場合のみ読み込み
								requestReadWFSforTMR(gClientService);
							}
						}
						if (mAlmValue == null) {
							requestReadWFSforALM(gClientService);
						}
					}
					// EQB-500の場合は遅延させる
				}, (connectedDeviceType == DeviceType.CASIO_EQB_500) ? READ_DELAY : 0);
			}

		}
	}

	/**
	 * Returns true only when world time, stopwatch and alarm are present and the timer is present
	 * or not needed. Example: with the timer list hidden and mTmrValue null, isTimerUpdate stays
	 * true, so the other three alone decide. Assumes mContentView is set.
	 */
	private boolean updateContentValueIfRead(final boolean isBleUpdate) {
		boolean isTimerUpdate = true;
		// タイマーリストが表示されている場合のみタイマー値が必要
		if (mTmrValue == null && mContentView.findViewById(R.id.layout_list_timer).getVisibility() == View.VISIBLE) {
			isTimerUpdate = false;
		}

		if (mWorldTimeData == null || mStwValue == null || !isTimerUpdate || mAlmValue == null) {
			return false;
		}
		// 読み込み成功時
		updateWorldtimeValue();
		updateStopwatchValue();
		updateTimerValue();
		updateAlarmValue();
		final EdfWatchfaceFragment watchfaceFragment = mActivity.getEdfWatchfaceFragment();
		if (watchfaceFragment != null) {
			// The watch face is reset to alarm number 1 on each full refresh.
			watchfaceFragment.setAlarmNo(1);
			// Only BLE-driven refreshes, meaning read callbacks and the basic-settings result, ask
			// the watch face to redraw its BLE content.
			if (isBleUpdate) {
				watchfaceFragment.updateBleValueContent();
			}
		}

		// 完了
		mActivity.showProgress(false);
		return true;
	}

	private void updateWorldtimeValue() {
		if (mActivity != null && mWorldTimeData != null) {
			((TextView) mContentView.findViewById(R.id.text_worldtime)).setText(mWorldTimeData.getCity());
		}
	}


	/**
	 * Two device types show the stopwatch distance with a unit, and a third shows a target-time
	 * state; for any other type value stays null and the label is cleared.
	 */
	private void updateStopwatchValue() {
		if (mActivity != null && mStwValue != null) {
			final DeviceType connectedDeviceType = mActivity.getConnectedDeviceType();
			String value = null;
			if (connectedDeviceType == DeviceType.CASIO_EQB_500
					|| connectedDeviceType == DeviceType.CASIO_EQB_501) {
				final int distance = RemoteCasioWatchFeaturesService.getSTWDistance(mStwValue);
				value = LaptimeInfo.toDisplayDistance(distance) + " " + CircuitLoader.Unit.getUnitFromSetting(mActivity);
			} else if (connectedDeviceType == DeviceType.CASIO_EQB_800) {
				final boolean isSTWAdapt = RemoteCasioWatchFeaturesService.isSTWAdaptFastestTime(mStwValue);
				final int minutes = RemoteCasioWatchFeaturesService.getSTWTargetTime(mStwValue);
				// The fastest-time flag wins; otherwise a target of zero minutes shows off, and
				// any other target shows the eqb800_34 string.
				value = isSTWAdapt ? getString(R.string.eqb800_35) : minutes == 0 ? getString(R.string.off) : getString(R.string.eqb800_34);
			}
			((TextView) mContentView.findViewById(R.id.text_stopwatch)).setText(value);
		}
	}

	private void updateTimerValue() {
		if (mActivity != null && mTmrValue != null) {
			// The first two bytes are read as minutes and seconds; bytes 5 and 7 give "5:07"
			// because of the %02d padding.
			final byte min = mTmrValue[0];
			final byte sec = mTmrValue[1];
			final String value = String.format(Locale.getDefault(), "%d:%02d", min, sec);
			((TextView) mContentView.findViewById(R.id.text_timer)).setText(value);
		}
	}

	/**
	 * One device type shows on or off across alarms 1 to 5; every other type shows alarm 1's time,
	 * or off when alarm 1 is off.
	 */
	private void updateAlarmValue() {
		if (mActivity != null && mAlmValue != null) {
			final DeviceType connectedDeviceType = mActivity.getConnectedDeviceType();
			// ECB-500の場合
			if (connectedDeviceType == DeviceType.CASIO_ECB_500) {
				boolean alarmOn = false;
				// The loop stops at the first alarm whose condition is not OFF, so one active
				// alarm is enough to show on.
				for (int nAlarmNo=1; nAlarmNo<=5; nAlarmNo++) {
					final AlarmInfo alarmInfo = new AlarmInfo(false);
					RemoteCasioWatchFeaturesService.getAlmToAlarmInfo(mAlmValue, alarmInfo, nAlarmNo);
					if (alarmInfo.getCondition() != Condition.OFF) {
						alarmOn = true;
						break;
					}
				}
				((TextView) mContentView.findViewById(R.id.text_alarm)).setText(alarmOn ? R.string.on : R.string.off);
			// ECB-500以外の場合
			} else {
				final AlarmInfo alarmInfo = new AlarmInfo(false);
				RemoteCasioWatchFeaturesService.getAlmToAlarmInfo(mAlmValue, alarmInfo, 1);
				if (alarmInfo.getCondition() == Condition.OFF) {
					((TextView) mContentView.findViewById(R.id.text_alarm)).setText(R.string.off);
				} else {
					((TextView) mContentView.findViewById(R.id.text_alarm)).setText(alarmInfo.getTimeString());
				}
			}
		}
	}

	/**
	 * Returns without changes when the service is missing; otherwise it shows or hides the icon by
	 * device type, updates mBatteryLevel, and restarts the blinking.
	 */
	private void updateBatteryLevel() {
		final GattClientService gClientService = mActivity.getGattClientService();
		if (gClientService == null) {
			return;
		}
		final ImageView imageView = (ImageView) mContentView.findViewById(R.id.image_battery);
		final DeviceType deviceType = mActivity.getConnectedDeviceType();
		// 電池残量を表示する機種の場合
		if (deviceType != null && deviceType.isUseGoogleAnalyticsData()) {
			imageView.setVisibility(View.VISIBLE);
			final boolean isDemoMode = mActivity.isDemoMode();
			if (isDemoMode) {
				// Demo mode always shows LEVEL1.
				mBatteryLevel = BatteryLevel.LEVEL1;
			} else {
				final BluetoothDevice device = gClientService.getConnectionDevice();
				// With no connected device mBatteryLevel keeps its previous value, and the icon is
				// redrawn from that.
				if (device != null) {
					final WatchInfo watchInfo = gClientService.getWatchInfo(device);
					mBatteryLevel = watchInfo.getBatteryLevel();
				}
			}
			final EdfWatchfaceFragment edfWatchfaceFragment = mActivity.getEdfWatchfaceFragment();
			if (edfWatchfaceFragment != null) {
				edfWatchfaceFragment.setBatteryLevel(mBatteryLevel);
			}
			// Any running blink is cancelled before the drawable changes so that no stale alpha is
			// left on the icon.
			stopBatteryBlinking();
			int resId = R.drawable.eqb600_icn_sb_symbol_0;
			// UNKNOWN and any other unlisted level keep the symbol_0 drawable; both charge levels
			// draw level 5, and CHARGE_NOW uses the red variant.
			switch (mBatteryLevel) {
				case LEVEL1:
					resId = R.drawable.eqb600_icn_sb_symbol_1;
					break;
				case LEVEL2:
					resId = R.drawable.eqb600_icn_sb_symbol_2;
					break;
				case LEVEL3:
					resId = R.drawable.eqb600_icn_sb_symbol_3;
					break;
				case LEVEL4:
					resId = R.drawable.eqb600_icn_sb_symbol_4;
					break;
				case LEVEL5:
				case LEVEL5_CHARGE_TRY:
					resId = R.drawable.eqb600_icn_sb_symbol_5;
					break;
				case LEVEL5_CHARGE_NOW:
					resId = R.drawable.eqb600_icn_sb_symbol_5_red;
					break;
				default:
					break;
			}
			imageView.setImageResource(resId);
			startBatteryBlinking();
		}
		// 電池残量を表示しない機種の場合
		else {
			imageView.setVisibility(View.GONE);
		}
	}

	/**
	 * Only the two LEVEL5 charge levels blink; for every other level this just stops and clears
	 * any blink that is running.
	 */
	private void startBatteryBlinking() {
		stopBatteryBlinking();
		if (mBatteryLevel == BatteryLevel.LEVEL5_CHARGE_TRY
				|| mBatteryLevel == BatteryLevel.LEVEL5_CHARGE_NOW) {
			final ImageView imageView = (ImageView) mContentView.findViewById(R.id.image_battery);
			// Builds one animator from two fade-out and fade-in steps, passing the numeric
			// arguments unchanged.
			final ObjectAnimatorBuilder builder = new ObjectAnimatorBuilder(imageView);
			builder.addFadeOutAnimation(533L, 134L, ObjectAnimatorBuilder.Easing.LINEAR);
			builder.addFadeInAnimation(767L, 166L, ObjectAnimatorBuilder.Easing.LINEAR);
			builder.addFadeOutAnimation(1033L, 100L, ObjectAnimatorBuilder.Easing.LINEAR);
			builder.addFadeInAnimation(1267L, 166L, ObjectAnimatorBuilder.Easing.LINEAR);
			mBatteryAnimator = builder.build();
			// The repeat listener makes the blink sequence loop until stopBatteryBlinking cancels
			// it.
			mBatteryAnimator.addListener(ObjectAnimatorBuilder.getRepeatAnimatorListener());

			mBatteryAnimator.start();
		}
	}

	/**
	 * The listeners are removed after cancel so that the repeat listener cannot restart the
	 * animator, then the icon's animated properties are reset, rotation excepted.
	 */
	private void stopBatteryBlinking() {
		if (mBatteryAnimator != null) {
			mBatteryAnimator.cancel();
			mBatteryAnimator.removeAllListeners();
			mBatteryAnimator = null;
		}
		final ImageView imageView = (ImageView) mContentView.findViewById(R.id.image_battery);
		ObjectAnimatorBuilder.clearAnimatorWithoutRotation(imageView);
	}

	/**
	 * 読み取り失敗ダイアログ表示
	 * status
	 *   6  : 通信エラー
	 */
	private void showReadErrorDialog(final int aStatus) {
		// Callers include Handler and service callbacks, so the work is posted to the UI thread.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// プログレスを非表示にしてからダイアログを表示する
				mActivity.showProgress(false);
				mActivity.showReadErrorDialog(aStatus, 0);
			}
		});
	}

	/**
	 * WFSのBasicの読み込み
	 * @param aGattClientService GATTクライアントサービス
	 */
	private void requestReadWFSforBasic(final GattClientService aGattClientService) {
		Log.d(Log.Tag.BLUETOOTH, "start requestReadWFSforBasic");

		// With no features service an error is shown straight away, and no timeout or retry is set
		// up.
		final RemoteCasioWatchFeaturesService service = aGattClientService.getCasioWatchFeaturesService();
		if (service == null) {
			Log.d(Log.Tag.BLUETOOTH, "not found Watch Features Service.");
			showReadErrorDialog(6);
			return;
		}

		// The timeout Handler is built before the listener exists, so this one-element array lets
		// it reach the listener assigned below.
		final RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase[] listenerHolder =
				new RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase[1];
		// ハンドラーの設定
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				// Message 1 is the timeout; when it fires the listener is removed and the error
				// dialog is shown, and no retry follows.
				if (msg.what == 1) {
					// タイムアウト時 (通信エラー)
					service.removeListener(listenerHolder[0]);
					showReadErrorDialog(6);
				}
			}
		};
		// The timeout is armed before the listener is added and the read is sent, so a reply that
		// comes back fast still finds message 1 pending.
		handler.sendEmptyMessageDelayed(1, REQUEST_TIMEOUT);

		// リスナーの設定
		service.addListener(listenerHolder[0] = new RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase() {
			@Override
			public void onReadSettingForBasic(final int aStatus, final byte[] aValue) {
				// Removed first so that each listener handles a single reply.
				service.removeListener(this);
				// A pending message 1 means the timeout has not fired; a reply after the timeout
				// is dropped, since the error has already been shown.
				if (handler.hasMessages(1)) {
					// タイムアウト前に処理完了
					handler.removeMessages(1);

					// 画面更新
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Status 0 is success: the basic value becomes the world-time data,
							// and the labels refresh if the other values are ready too.
							if (aStatus == 0) {
								// 成功
								mWorldTimeData = new BasicWorldTimeData(aValue);
								updateContentValueIfRead(true);
							} else {
								// 失敗
								// 間隔をあけて読み込みをリトライ
								handler.postDelayed(new Runnable() {

									@Override
									public void run() {
										// Each retry is a new request with its own Handler,
										// listener and timeout, so attempts repeat until a read
										// succeeds or one of them times out.
										requestReadWFSforBasic(aGattClientService);
									}
								}, READ_RETRY_INTERVAL);
							}
						}
					});
				}
			}
		});

		// 読み取り処理
		service.readCasioSettingForBasic();
	}

	/**
	 * WFSのDstWatchState の読み込み
	 * @param aGattClientService GATTクライアントサービス
	 */
	private void requestReadWFSDstWatchState(final GattClientService aGattClientService) {
		Log.d(Log.Tag.BLUETOOTH, "start requestReadWFSDstWatchState");

		final RemoteCasioWatchFeaturesService service = aGattClientService.getCasioWatchFeaturesService();
		if (service == null) {
			Log.d(Log.Tag.BLUETOOTH, "not found Watch Features Service.");
			showReadErrorDialog(6);
			return;
		}

		final RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase[] listenerHolder =
				new RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase[1];
		// ハンドラーの設定
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				if (msg.what == 1) {
					// タイムアウト時 (通信エラー)
					service.removeListener(listenerHolder[0]);
					showReadErrorDialog(6);
				}
			}
		};
		handler.sendEmptyMessageDelayed(1, REQUEST_TIMEOUT);

		// リスナーの設定
		service.addListener(listenerHolder[0] = new RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase() {
			@Override
			public void onReadDstWatchState(final int aStatus, final byte[] aValue) {
				// Same timeout and retry pattern as the basic read, except the reply's bytes are
				// not used directly.
				service.removeListener(this);
				if (handler.hasMessages(1)) {
					// タイムアウト前に処理完了
					handler.removeMessages(1);

					// 画面更新
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// On success the home- and world-time info are rebuilt from the
							// service with the getters for the device type, not from aValue.
							DSTCityInfo htDstCityInfo = null;
							DSTCityInfo wtDstCityInfo = null;
							if (aStatus == 0) {
								// 成功
								final DeviceType connectedDeviceType = mActivity.getConnectedDeviceType();
								if (connectedDeviceType == DeviceType.CASIO_ECB_500) {
									// ECB-500の場合
									htDstCityInfo = DstWatchStateValuesCreator.getHTDSTCityInfoOn5427(aGattClientService);
									wtDstCityInfo = DstWatchStateValuesCreator.getWTDSTCityInfoOn5427(aGattClientService);
								} else {	// ECB-500以外の場合
									htDstCityInfo = DstWatchStateValuesCreator.getHTDSTCityInfoOn5429(aGattClientService);
									wtDstCityInfo = DstWatchStateValuesCreator.getWTDSTCityInfoOn5429(aGattClientService);
								}
								if (htDstCityInfo != null && wtDstCityInfo != null) {
									mWorldTimeData = new DSTWorldTimeData(htDstCityInfo, wtDstCityInfo);
									updateContentValueIfRead(true);
								}
							}
							// A retry follows both a failed status and a success whose getters
							// still return null for either info.
							if (htDstCityInfo == null || wtDstCityInfo == null) {
								// 失敗
								// 間隔をあけて読み込みをリトライ
								handler.postDelayed(new Runnable() {

									@Override
									public void run() {
										requestReadWFSDstWatchState(aGattClientService);
									}
								}, READ_RETRY_INTERVAL);
							}
						}
					});
				}
			}
		});

		// 読み取り処理
		service.readCasioDstWatchState();
	}

	/**
	 * WFSのSTWの読み込み
	 * @param aGattClientService GATTクライアントサービス
	 */
	private void requestReadWFSforSTW(final GattClientService aGattClientService) {
		Log.d(Log.Tag.BLUETOOTH, "start requestReadWFSforSTW");

		final RemoteCasioWatchFeaturesService service = aGattClientService.getCasioWatchFeaturesService();
		if (service == null) {
			Log.d(Log.Tag.BLUETOOTH, "not found Watch Features Service.");
			showReadErrorDialog(6);
			return;
		}

		final RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase[] listenerHolder =
				new RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase[1];
		// ハンドラーの設定
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				if (msg.what == 1) {
					// タイムアウト時 (通信エラー)
					service.removeListener(listenerHolder[0]);
					showReadErrorDialog(6);
				}
			}
		};
		handler.sendEmptyMessageDelayed(1, REQUEST_TIMEOUT);

		// リスナーの設定
		service.addListener(listenerHolder[0] = new RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase() {
			@Override
			public void onReadSettingForSTW(final int aStatus, final byte[] aValue) {
				// Same timeout and retry pattern; on success the raw bytes become mStwValue.
				service.removeListener(this);
				if (handler.hasMessages(1)) {
					// タイムアウト前に処理完了
					handler.removeMessages(1);

					// 画面更新
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (aStatus == 0) {
								// 成功
								mStwValue = aValue;
								updateContentValueIfRead(true);
							} else {
								// 失敗
								// 間隔をあけて読み込みをリトライ
								handler.postDelayed(new Runnable() {

									@Override
									public void run() {
										requestReadWFSforSTW(aGattClientService);
									}
								}, READ_RETRY_INTERVAL);
							}
						}
					});
				}
			}
		});

		// 読み取り処理
		service.readCasioSettingForSTW();
	}

	/**
	 * WFSのTMRの読み込み
	 * @param aGattClientService GATTクライアントサービス
	 */
	private void requestReadWFSforTMR(final GattClientService aGattClientService) {
		Log.d(Log.Tag.BLUETOOTH, "start requestReadWFSforTMR");

		final RemoteCasioWatchFeaturesService service = aGattClientService.getCasioWatchFeaturesService();
		if (service == null) {
			Log.d(Log.Tag.BLUETOOTH, "not found Watch Features Service.");
			showReadErrorDialog(6);
			return;
		}

		final RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase[] listenerHolder =
				new RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase[1];
		// ハンドラーの設定
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				if (msg.what == 1) {
					// タイムアウト時 (通信エラー)
					service.removeListener(listenerHolder[0]);
					showReadErrorDialog(6);
				}
			}
		};
		handler.sendEmptyMessageDelayed(1, REQUEST_TIMEOUT);

		// リスナーの設定
		service.addListener(listenerHolder[0] = new RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase() {
			@Override
			public void onReadSettingForTMR(final int aStatus, final byte[] aValue) {
				// Same timeout and retry pattern; on success the raw bytes become mTmrValue.
				service.removeListener(this);
				if (handler.hasMessages(1)) {
					// タイムアウト前に処理完了
					handler.removeMessages(1);

					// 画面更新
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (aStatus == 0) {
								// 成功
								mTmrValue = aValue;
								updateContentValueIfRead(true);
							} else {
								// 失敗
								// 間隔をあけて読み込みをリトライ
								handler.postDelayed(new Runnable() {

									@Override
									public void run() {
										requestReadWFSforTMR(aGattClientService);
									}
								}, READ_RETRY_INTERVAL);
							}
						}
					});
				}
			}
		});

		// 読み取り処理
		service.readCasioSettingForTMR();
	}

	/**
	 * WFSのALMの読み込み
	 * @param aGattClientService GATTクライアントサービス
	 */
	private void requestReadWFSforALM(final GattClientService aGattClientService) {
		Log.d(Log.Tag.BLUETOOTH, "start requestReadWFSforALM");

		final RemoteCasioWatchFeaturesService service = aGattClientService.getCasioWatchFeaturesService();
		if (service == null) {
			Log.d(Log.Tag.BLUETOOTH, "not found Watch Features Service.");
			showReadErrorDialog(6);
			return;
		}

		final RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase[] listenerHolder =
				new RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase[1];
		// ハンドラーの設定
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				if (msg.what == 1) {
					// タイムアウト時 (通信エラー)
					service.removeListener(listenerHolder[0]);
					showReadErrorDialog(6);
				}
			}
		};
		handler.sendEmptyMessageDelayed(1, REQUEST_TIMEOUT);

		// リスナーの設定
		service.addListener(listenerHolder[0] = new RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase() {
			@Override
			public void onReadSettingForALM(final int aStatus, final byte[] aValue) {
				// Same timeout and retry pattern; on success the raw bytes become mAlmValue.
				service.removeListener(this);
				if (handler.hasMessages(1)) {
					// タイムアウト前に処理完了
					handler.removeMessages(1);

					// 画面更新
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (aStatus == 0) {
								// 成功
								mAlmValue = aValue;
								updateContentValueIfRead(true);
							} else {
								// 失敗
								// 間隔をあけて読み込みをリトライ
								handler.postDelayed(new Runnable() {

									@Override
									public void run() {
										requestReadWFSforALM(aGattClientService);
									}
								}, READ_RETRY_INTERVAL);
							}
						}
					});
				}
			}
		});

		// 読み取り処理
		service.readCasioSettingForALM();
	}

	/**
	 * 世界時刻データ
	 */
	private class BasicWorldTimeData implements IWorldTimeData {
		/**
		 * Holds the basic setting bytes exactly as received, from the read, the cache, demo mode
		 * or the world-time result.
		 */
		private final byte[] mBasicValue;

		public BasicWorldTimeData(final byte[] aBasicValue) {
			mBasicValue = aBasicValue;
		}

		@Override
		public String getCity() {
			// The city code is matched by a linear scan of the application's city list; with no
			// match the unknown-city string is returned.
			final int cityNo = RemoteCasioWatchFeaturesService.getBasic2ndCityCode(mBasicValue);
			String cityStr = null;
			for (final CityInfo city : ((CasioplusApplication) mActivity.getApplication()).getCityInfoList()) {
				if (city.getCityNo() == cityNo) {
					cityStr = city.getCity();
					break;
				}
			}
			return (cityStr == null ? getString(R.string.unknown_city) : cityStr);
		}

		@Override
		public void startEdfWorldTimeActivity() {
			mActivity.startEdfWorldTimeActivity(mBasicValue);
		}
	}

	/**
	 * 世界時刻データ
	 */
	private class DSTWorldTimeData implements IWorldTimeData {
		private final DSTCityInfo mHTCityInfo;
		private final DSTCityInfo mWTCityInfo;

		public DSTWorldTimeData(final DSTCityInfo aHTCityInfo, final DSTCityInfo aWTCityInfo) {
			mHTCityInfo = aHTCityInfo;
			mWTCityInfo = aWTCityInfo;
		}

		@Override
		public String getCity() {
			// Only the world-time city is shown in the row, while navigation gets both the home
			// and the world city.
			return CasioplusActivityUtil.getDisplayCityForApp(mActivity, mWTCityInfo.getCityInfo(), false);
		}

		@Override
		public void startEdfWorldTimeActivity() {
			// Hands both infos to the world-time screen, whose result comes back through request
			// code 2.
			mActivity.startEdfWorldTimeActivity(mHTCityInfo, mWTCityInfo);
		}
	}

	/**
	 * Lets the world-time row and navigation treat both data sources alike: the basic setting
	 * bytes or the home and world city info.
	 */
	private interface IWorldTimeData {
		public String getCity();
		public void startEdfWorldTimeActivity();
	}
}
