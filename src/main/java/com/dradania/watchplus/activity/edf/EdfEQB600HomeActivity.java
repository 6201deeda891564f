/*
 * Runs the home screen for a connected watch: an analog watch face driven by a
 * WatchfaceWorldTimeController, home-time (HT) and world-time (WT) city panels, battery and signal
 * indicators, and a navigation drawer. When the GATT service connects, onServiceConnected loads
 * both city infos, from demo settings or from the service, then fills the layout and attaches
 * every click listener. Swapping HT and WT follows a fixed order: the swap icon runs
 * startSwitchWTHTAnimation, which puts a custom cancel bar in the action bar (the flag
 * isSwitchWTHTMode reads); the done button runs requestWriteReplaceHTWT, which writes to the watch
 * and then runs startApplyAnimation, whose end calls resetLayout and updateCityInfoLayout. A
 * result from the world time screen instead runs startWTChangeAnimation. The three AnimatorSet
 * fields and the per-animation view lists are shared state: isAnimationRunning gates taps, and
 * resetLayout undoes what the animation methods set up.
 */
package com.dradania.watchplus.activity.edf;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.ActionBar;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.dradania.gshockplus.application.DSTCityInfo;
import com.dradania.gshockplus.application.WatchInfo;
import com.dradania.gshockplus.ble.client.DstWatchStateValuesCreator;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.ble.common.IOnRemoteRssiChangedListener;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.CasioplusActivityBase;
import com.dradania.watchplus.activity.CasioplusActivityUtil;
import com.dradania.watchplus.activity.DemoModeSetting;
import com.dradania.watchplus.activity.HelpTopActivity;
import com.dradania.watchplus.activity.MainActivity;
import com.dradania.watchplus.activity.ScreenType;
import com.dradania.watchplus.activity.WorldTimeWriter;
import com.dradania.watchplus.view.AlertDialogFragment;
import com.dradania.watchplus.view.ClippedImageView;
import com.dradania.watchplus.view.ClippedLinearLayout;
import com.dradania.watchplus.view.ClippedRelativeLayout;
import com.dradania.watchplus.view.ClippedView;
import com.dradania.watchplus.view.DateView;
import com.dradania.watchplus.view.EdfDigitalClockView;
import com.dradania.watchplus.view.IClippedView;
import com.dradania.watchplus.view.ObjectAnimatorBuilder;
import com.dradania.watchplus.view.RadioFieldStrengthView;
import com.dradania.watchplus.watchface.WatchfaceController;
import com.dradania.watchplus.watchface.WatchfaceControllerBase;
import com.dradania.watchplus.watchface.WatchfaceWorldTimeController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 機能概要：EDF：EQB600 ホーム画面
 * 
 */
public class EdfEQB600HomeActivity extends CasioplusActivityBase implements AlertDialogFragment.ICallback {

	private static final String TAG = EdfEQB600HomeActivity.class.getSimpleName();
	/**
	 * Request codes passed to startActivityForResultUnMultiple and matched in onActivityResult: 1
	 * only refreshes the device name, 2 brings back before and after world-city data for the
	 * change animation, and 3 makes the screen reread the home city from the service.
	 */
	private static final int REQUEST_CODE_DEVICE_NAME = 1;
	private static final int REQUEST_CODE_EDF_WORLD_TIME = 2;
	private static final int REQUEST_CODE_EDF_BASIC_SETTINGS = 3;

	/**
	 * Dialog numbers passed to showDialog come back in onClickPositiveButton, which acts only on 2
	 * by opening the watch site. So DEFAULT_DIALOG_NO (0) and the -1 used for the start-up message
	 * close their dialogs without any further action.
	 */
	private static final int DIALOG_NUMBER_CASIO_WATCH = 2;
	private static final int DEFAULT_DIALOG_NO = 0;

	/**
	 * Item id of the only options-menu entry, the guide; onPrepareOptionsMenu hides it while the
	 * swap mode's custom action bar is shown.
	 */
	private static final int MENU_GUIDE = 1;

	/**
	 * Intent extra read only on first creation, when savedInstanceState is null; a non-null value
	 * is shown as a plain message dialog 100 ms later.
	 */
	public static final String EXTRA_MESSAGE = "message";

	/**
	 * Formats the full English weekday name ("EEEE", e.g. "Monday") whatever the device locale;
	 * the DateView listener calls setCalendar before each format so the formatter also takes that
	 * calendar's time zone.
	 */
	private final SimpleDateFormat mWeekFormat = new SimpleDateFormat("EEEE", Locale.ENGLISH);

	/**
	 * Created in onCreate and started and stopped in onStart and onStop; it supplies the Gage and
	 * Hand parts whose resource ids every animation method passes to findViewById, and it receives
	 * the HT and WT city infos.
	 */
	private WatchfaceWorldTimeController mWatchfaceController;

	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Starts as UNKNOWN, which updateBatteryLevel maps to the level-0 icon; it is written only by
	 * updateBatteryLevel and read by startBatteryBlinking to decide whether to blink.
	 */
	private WatchInfo.BatteryLevel mBatteryLevel = WatchInfo.BatteryLevel.UNKNOWN;
	/**
	 * Non-null only while the charge blink exists; stopBatteryBlinking cancels it, removes its
	 * listeners and sets it back to null.
	 */
	private Animator mBatteryAnimator = null;
	/**
	 * A non-null, running set makes isAnimationRunning true. The switch and apply sets set
	 * themselves back to null in onAnimationEnd, and dispatchKeyEvent resets the layout only when
	 * the apply set is null.
	 */
	private AnimatorSet mAnimationSetSwitchWTHT;
	private AnimatorSet mAnimationSetApply;
	private AnimatorSet mAnimationSetWTChange;

	/**
	 * Home and world city shown on screen. onServiceConnected finishes the activity if either is
	 * null, and isEnableWtHtSwap and startEdfWorldTimeActivity dereference both without checks;
	 * requestWriteReplaceHTWT swaps the two.
	 */
	private DSTCityInfo mHTCityInfo;
	private DSTCityInfo mWTCityInfo;

	/**
	 * Filled by startSwitchWTHTAnimation and consumed by resetLayout: views in the first list get
	 * clearAnimator, hand views get clearAnimatorWithoutRotation so the hand angles kept by the
	 * controller stay, and the invisible list is set INVISIBLE. resetLayout reads element 0 of the
	 * first two lists, so a swap animation must have been built before it is called.
	 */
	private ArrayList<View> mSwitchWTHTAnimationViews = new ArrayList<>();
	private ArrayList<View> mSwitchWTHTAnimationHandViews = new ArrayList<>();
	private ArrayList<View> mSwitchWTHTAnimationInvisibleViews = new ArrayList<>();
	/**
	 * Same three roles for startApplyAnimation; resetLayout processes these only when
	 * mApplyAnimationViews is non-empty, that is, after the first apply run.
	 */
	private ArrayList<View> mApplyAnimationViews = new ArrayList<>();
	private ArrayList<View> mApplyAnimationHandViews = new ArrayList<>();
	private ArrayList<View> mApplyAnimationInvisibleViews = new ArrayList<>();
	private ArrayList<View> mWTChangeAnimationViews = new ArrayList<>();
	private ArrayList<View> mWTChangeAnimationHandViews = new ArrayList<>();
	private ArrayList<View> mWTChangeAnimationInvisibleViews = new ArrayList<>();

	// 入れ替え前の世界時刻時針24hの角度
	private float mPrevHandWTHour24Rotation = 0.0f;

	private static final float OVERLAY_WT_GUIDE_TOP_RATE = 0.53f;
	private static final float OVERLAY_WT_GUIDE_BOTTOM_RATE = 1.f;
	private static final float OVERLAY_DAY_GUIDE_TOP_RATE = 0.11f;
	private static final float OVERLAY_DAY_GUIDE_BOTTOM_RATE = 0.33f;

	/**
	 * 電波の受信状態が変更になった際のリスナー
	 */
	private final IOnRemoteRssiChangedListener mOnRemoteRssiChangedListener = new IOnRemoteRssiChangedListener() {
		// Receives the signal-strength array from the GATT service registered in
		// onServiceConnected.
		@Override
		public void onChangedRemoteRssi(final int[] aRssiArray) {
			// Posting to runOnUiThread keeps the view update on the main thread whatever thread
			// the service reports from.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					RadioFieldStrengthView radioFieldStrengthView = (RadioFieldStrengthView) findViewById(R.id.radio_field_strength);
					// In demo mode the reported array is ignored and the demo setting's fixed
					// array is shown instead.
					radioFieldStrengthView.setRssiArray(isDemoMode() ? DemoModeSetting.getInstance().getRssiArray()
							: aRssiArray);
				}
			});
		}
	};

	/**
	 * One listener dispatches on view id for the drawer entries, the swap icon, the cancel layout
	 * inside the custom action bar and the done button; setOnClickListener attaches it, and the
	 * swap animation start and resetLayout attach it again to the views they reshow.
	 */
	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Log.d(Log.Tag.USER, "onClick view=" + view);

			switch (view.getId()) {
				case R.id.layout_device_name:
					Log.d(Log.Tag.USER, "startEdfSettingsConnectedWatchActivity");
					Intent intent1 = new Intent(EdfEQB600HomeActivity.this, EdfSettingsConnectedWatchActivity.class);
					// Started for a result with REQUEST_CODE_DEVICE_NAME so that coming back calls
					// updateDeviceName; closing the drawer after each launch leaves it shut on
					// return.
					startActivityForResultUnMultiple(intent1, REQUEST_CODE_DEVICE_NAME);
					closeDrawers();
					break;

				case R.id.layout_connect_another_watch:
					Log.d(Log.Tag.USER, "startEdfSettingsConnectedAnotherWatchActivity");
					Intent intent2 = new Intent(EdfEQB600HomeActivity.this, EdfSettingsConnectedAnotherWatchActivity.class);
					startActivityUnMultiple(intent2);
					closeDrawers();
					break;

				case R.id.layout_watch_settings:
					Log.d(Log.Tag.USER, "startEdfBasicSettingsActivity");
					Intent intent3 = new Intent(EdfEQB600HomeActivity.this, EdfBasicSettingsActivity.class);
					// Started for a result so that onActivityResultFromBasicSettings rereads the
					// home city once the settings screen closes.
					startActivityForResultUnMultiple(intent3, REQUEST_CODE_EDF_BASIC_SETTINGS);
					closeDrawers();
					break;

				case R.id.layout_phone_finder:
					Log.d(Log.Tag.USER, "startEdfPhoneFinderActivity");
					Intent intent4 = new Intent(EdfEQB600HomeActivity.this, EdfPhoneFinderActivity.class);
					startActivityUnMultiple(intent4);
					closeDrawers();
					break;

				case R.id.layout_help:
					Log.d(Log.Tag.USER, "startHelpActivity");
					Intent intent5 = new Intent(EdfEQB600HomeActivity.this, HelpTopActivity.class);
					startActivityUnMultiple(intent5);
					closeDrawers();
					break;

				// The watch site needs confirmation first; the drawer is closed only when the
				// positive button of dialog 2 is pressed, in onClickPositiveButton.
				case R.id.layout_casio_watch_site: {
					// 「カシオ計算機ウェブサイトへ」をクリック
					showDialog(R.string.open_casio_watch_site_message, true, DIALOG_NUMBER_CASIO_WATCH);
				}
				break;

				case R.id.layout_about: {
					// Navigationの「このアプリについて」
					Log.d(Log.Tag.USER, "startMainActivity for About");

					// MainActivityへ遷移
					Intent intent = new Intent(EdfEQB600HomeActivity.this, MainActivity.class);
					// MainActivity is started with this custom action string instead of a plain
					// launch intent.
					intent.setAction("com.dradania.watchplus.activity.she.action.ABOUT");
					startActivityUnMultiple(intent);
					closeDrawers();
				}
				break;

				case R.id.image_wt_ht_swap:
					// Swap needs both cities to have a displayable name, otherwise a not-supported
					// message is shown. Taps during any running animation or while already in swap
					// mode are ignored, so the switch animation is never stacked on another.
					if (isEnableWtHtSwap()) {
						if (isAnimationRunning() || isSwitchWTHTMode()) {
							break;
						}
						startSwitchWTHTAnimation();
					} else {
						showDialog(R.string.swap_not_supported_message, false, DEFAULT_DIALOG_NO);
					}
					break;

				case R.id.layout_cancel:
					// Cancelling an AnimatorSet also delivers onAnimationEnd, so the switch set
					// clears itself to null; resetLayout then undoes its view changes and restores
					// the default action bar.
					if (mAnimationSetSwitchWTHT != null) {
						mAnimationSetSwitchWTHT.cancel();
					}
					resetLayout();
					break;

				case R.id.button_done:
					// The done button drops its own listener so a second tap cannot send a second
					// write; resetLayout attaches mOnClickListener again.
					view.setOnClickListener(null);
					requestWriteReplaceHTWT();
					break;
			}
		}
	};

	/**
	 * Attached to the WT title, its arrow and the two world-time gauges; the world time screen is
	 * opened only when no animation runs and swap mode is off.
	 */
	private final View.OnClickListener mOnStartWorldTimeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (!isAnimationRunning() && !isSwitchWTHTMode()) {
				Log.d(Log.Tag.USER, "startEdfWorldTimeActivity");
				startEdfWorldTimeActivity();
			}
		}
	};

	/**
	 * Set only on first creation; onStart consumes it once, so returning from another screen does
	 * not replay the opening animation.
	 */
	private boolean mIsRunOpenAnimationOnStart = false;

	public EdfEQB600HomeActivity() {

		// Hands the screen type and activity type to the base class.
		super(ScreenType.EDF_TOP, ActivityType.BASE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(Log.Tag.USER, TAG + " onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edf_activity_home_eqb600);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

		// The toggle uses no content descriptions (0) and the drawable edf_btn_menu as the drawer
		// icon.
		mDrawerToggle = new ActionBarDrawerToggle(this, // host Activity
				mDrawerLayout, // DrawerLayout object
				R.drawable.edf_btn_menu, // nav drawer icon to replace 'Up' caret
				0, // "open drawer" description
				0 // "close drawer" description
		);

		// Registering the toggle as drawer listener lets it follow open and close events;
		// syncState then matches the indicator to the drawer's current state.
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		mDrawerToggle.syncState();

		View gageDigitalClockContainer = findViewById(R.id.layout_watchface);
		// The Handler is created on the main thread in onCreate, so it posts to the main looper;
		// the controller works inside the layout_watchface container for the connected device
		// type.
		mWatchfaceController = new WatchfaceWorldTimeController(gageDigitalClockContainer, new Handler(), getConnectedDeviceType());

		// The demo spacer shows only in demo mode; the data box and mail drawer entries and their
		// dividers are always hidden on this screen.
		findViewById(R.id.space_demo_mode).setVisibility(isDemoMode() ? View.VISIBLE : View.GONE);
		findViewById(R.id.divider_data_box).setVisibility(View.GONE);
		findViewById(R.id.layout_data_box).setVisibility(View.GONE);
		findViewById(R.id.divider_mail).setVisibility(View.GONE);
		findViewById(R.id.layout_mail).setVisibility(View.GONE);

		((EdfDigitalClockView) findViewById(R.id.degitalclock_world_time)).setSecondTimeVisible(false);
		((EdfDigitalClockView) findViewById(R.id.degitalclock_world_time_for_animation)).setSecondTimeVisible(false);
		((EdfDigitalClockView) findViewById(R.id.degitalclock_city_time)).setSecondTimeVisible(false);

		((DateView) findViewById(R.id.text_ht_date)).addListener(new DateView.IOnDateViewListener() {
			@Override
			public void onDateChanged(Calendar calendar) {
				// Setting the calendar before formatting makes the weekday follow that calendar's
				// time zone: if the DateView's calendar is already on Tuesday while the device
				// zone is still on Monday, text_wday reads "Tuesday".
				mWeekFormat.setCalendar(calendar);
				String dateFormatted = mWeekFormat.format(calendar.getTime());
				((TextView) findViewById(R.id.text_wday)).setText(dateFormatted);
			}
		});

		// getActionBar can return null, so every action bar change here and in later methods is
		// guarded.
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setTitle(R.string.app_name_full);
		}

		// Demo mode locks the drawer closed and hides the drawer indicator and up button;
		// resetLayout repeats the same demo check when it restores the action bar after swap mode.
		if (isDemoMode()) {
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(false);
				actionBar.setHomeButtonEnabled(false);
			}

			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

			mDrawerToggle.setDrawerIndicatorEnabled(false);

		} else {
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setHomeButtonEnabled(true);
			}

			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

			mDrawerToggle.setDrawerIndicatorEnabled(true);
		}

		// A null savedInstanceState means first creation, so the opening animation and the
		// start-up message are not repeated after recreation.
		if (savedInstanceState == null) {
			// 初回
			mIsRunOpenAnimationOnStart = true;

			String aMessage = getIntent().getStringExtra(EXTRA_MESSAGE);
			if (aMessage != null) {
				final String message = aMessage;
				// The dialog is posted 100 ms later, so it is shown after onCreate has returned
				// rather than inside it; number -1 matches no case in onClickPositiveButton.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						showDialog(message, false, -1);
					}
				}, 100);
			}
		}
	}

	/**
	 * Called from onServiceConnected in the same call that loads both city infos, so no tap
	 * reaches the handlers that dereference mHTCityInfo and mWTCityInfo before they are set.
	 */
	private void setOnClickListener() {

		findViewById(R.id.layout_device_name).setOnClickListener(mOnClickListener);
		findViewById(R.id.layout_connect_another_watch).setOnClickListener(mOnClickListener);
		findViewById(R.id.layout_watch_settings).setOnClickListener(mOnClickListener);
		findViewById(R.id.layout_phone_finder).setOnClickListener(mOnClickListener);
		findViewById(R.id.layout_help).setOnClickListener(mOnClickListener);
		findViewById(R.id.layout_casio_watch_site).setOnClickListener(mOnClickListener);
		findViewById(R.id.layout_about).setOnClickListener(mOnClickListener);
		findViewById(R.id.image_wt_ht_swap).setOnClickListener(mOnClickListener);
		findViewById(R.id.layout_wt_title).setOnClickListener(mOnStartWorldTimeClickListener);
		findViewById(R.id.image_worldtime_arrow).setOnClickListener(mOnStartWorldTimeClickListener);

		// G景観範囲を画面遷移の操作対象にするため、リスナを設定
		findViewById(mWatchfaceController.getGage(WatchfaceController.GageType.WORLDTIME).getResId()).setOnClickListener(
				mOnStartWorldTimeClickListener);
		// The world-time and 24-hour gauges themselves act as tap targets that open the world time
		// screen.
		findViewById(mWatchfaceController.getGage(WatchfaceController.GageType.WORLDTIME_HOUR24).getResId()).setOnClickListener(
				mOnStartWorldTimeClickListener);

		findViewById(R.id.button_done).setOnClickListener(mOnClickListener);
	}

	/**
	 * A null set counts as not running; the result is true if any one of the three sets is
	 * running.
	 */
	private boolean isAnimationRunning() {
		return (mAnimationSetSwitchWTHT != null && mAnimationSetSwitchWTHT.isRunning())
				|| (mAnimationSetApply != null && mAnimationSetApply.isRunning())
				|| (mAnimationSetWTChange != null && mAnimationSetWTChange.isRunning());
	}

	@Override
	protected void onServiceConnected(GattClientService aService) {
		Log.d(Log.Tag.USER, TAG + " onServiceConnected");

		setOnClickListener();

		// Paired with removeOnRemoteRssiChangedListener in onServiceDisconnected.
		aService.addOnRemoteRssiChangedListener(mOnRemoteRssiChangedListener);

		updateDeviceName();
		updateBatteryLevel();

		if (isDemoMode()) {
			mHTCityInfo = DemoModeSetting.getInstance().getHTDSTCityInfo();
			mWTCityInfo = DemoModeSetting.getInstance().getWTDSTCityInfo();
		} else {
			// Outside demo mode both cities come from the service's watch state values.
			mHTCityInfo = DstWatchStateValuesCreator.getHTDSTCityInfoOn5429(aService);
			mWTCityInfo = DstWatchStateValuesCreator.getWTDSTCityInfoOn5429(aService);
		}

		// Both cities are required by later code, so the screen closes when either is missing
		// instead of showing a partial layout.
		if ((mHTCityInfo == null) || (mWTCityInfo == null)) {
			finish();
		} else {
			updateCityInfoLayout();
		}
	}

	/**
	 * Feeds both cities to the watch face controller even without a service, but the digital
	 * clocks, dates and city names are updated only when a service is connected.
	 */
	private void updateCityInfoLayout() {

		if ((mHTCityInfo == null) || (mWTCityInfo == null)) {
			return;
		}

		mWatchfaceController.setHTCityInfo(mHTCityInfo);
		mWatchfaceController.setWTCityInfo(mWTCityInfo);

		GshockplusUtil.DeviceType deviceType = getConnectedDeviceType();

		GattClientService service = getGattClientService();
		if (service == null) {
			return;
		}

		EdfDigitalClockView digitalClockCityTime = (EdfDigitalClockView) findViewById(R.id.degitalclock_city_time);
		digitalClockCityTime.setDSTCityInfo(mHTCityInfo, deviceType);
		DateView dateViewHome = (DateView) findViewById(R.id.text_ht_date);
		dateViewHome.setDSTCityInfo(mHTCityInfo, deviceType);

		EdfDigitalClockView digitalClockWorldTime = (EdfDigitalClockView) findViewById(R.id.degitalclock_world_time);
		digitalClockWorldTime.setDSTCityInfo(mWTCityInfo, deviceType);
		DateView dateViewWT = (DateView) findViewById(R.id.text_wt_date);
		dateViewWT.setDSTCityInfo(mWTCityInfo, deviceType);
		// The WT date is hidden when the world city number equals 0xFFFE; INVISIBLE keeps its
		// space in the layout.
		dateViewWT.setVisibility(mWTCityInfo.getCityInfo().getCityNo() == 0xFFFE ? View.INVISIBLE : View.VISIBLE);

		setCityName(mHTCityInfo, (TextView) findViewById(R.id.text_ht_city));
		setCityName(mWTCityInfo, (TextView) findViewById(R.id.text_wt_city));
	}

	private void setCityName(DSTCityInfo city, TextView textCity) {

		// Passes false as the flag, while isEnableWtHtSwap calls the same helper with true and
		// treats an empty result as unswappable.
		String cityName = CasioplusActivityUtil.getDisplayCityForApp(EdfEQB600HomeActivity.this, city.getCityInfo(), false);
		textCity.setText(cityName);
	}

	@Override
	public void onServiceDisconnected(GattClientService aService) {
		Log.d(Log.Tag.USER, TAG + " onServiceDisconnected");

		aService.removeOnRemoteRssiChangedListener(mOnRemoteRssiChangedListener);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Each start also recolors the weekday gauge white and both world-time gauges blue, the
		// resting colors the animations assume.
		mWatchfaceController.start();

		mWatchfaceController.setPartsColor(
				mWatchfaceController.getGage(WatchfaceController.GageType.FUNCTION_WDAY),
				WatchfaceControllerBase.PartsColor.WHITE);
		mWatchfaceController.setPartsColor(
				mWatchfaceController.getGage(WatchfaceController.GageType.WORLDTIME),
				WatchfaceControllerBase.PartsColor.BLUE);
		mWatchfaceController.setPartsColor(
				mWatchfaceController.getGage(WatchfaceController.GageType.WORLDTIME_HOUR24),
				WatchfaceControllerBase.PartsColor.BLUE);

		// Runs the opening animation once per creation and clears the flag first.
		if (mIsRunOpenAnimationOnStart == true) {
			mIsRunOpenAnimationOnStart = false;
			startOpenAnimation();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		mWatchfaceController.stop();
	}

	@Override
	public void onResume() {
		Log.d(Log.Tag.USER, "onResume " + getClass().getSimpleName());

		super.onResume();

		// The blink is restarted on resume and stopped in onPause, so the repeating animator does
		// not run while the screen is paused.
		startBatteryBlinking();

	}

	@Override
	public void onPause() {
		Log.d(Log.Tag.USER, "endLoop " + getClass().getSimpleName());

		stopBatteryBlinking();

		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu aMenu) {
		// Only the guide item is added, always shown as an action; onPrepareOptionsMenu decides
		// its visibility.
		aMenu.add(Menu.NONE, MENU_GUIDE, 0, R.string.guide)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(aMenu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu aMenu) {
		ActionBar aActionBar = getActionBar();

		if (aActionBar != null) {
			int aDisplayOptions = aActionBar.getDisplayOptions();
			// DISPLAY_SHOW_CUSTOM is set only while in swap mode, so the guide is hidden there;
			// the invalidateOptionsMenu calls in the switch animation and in resetLayout cause
			// this method to run again.
			aMenu.findItem(MENU_GUIDE).setVisible((aDisplayOptions & ActionBar.DISPLAY_SHOW_CUSTOM) == 0);
		}

		return super.onPrepareOptionsMenu(aMenu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem aItem) {

		// The guide item is handled first; anything else goes to the drawer toggle, and every item
		// is reported as handled.
		if (aItem.getItemId() == MENU_GUIDE) {
			startEdfGuideActivity();
			return true;
		}

		if (mDrawerToggle.onOptionsItemSelected(aItem)) {
			return true;
		}
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration aNewConfig) {
		super.onConfigurationChanged(aNewConfig);
		// The toggle must see configuration changes to keep its indicator in step with the drawer.
		mDrawerToggle.onConfigurationChanged(aNewConfig);
	}

	// **********************
	// アクションドロワー関連
	// **********************

	/**
	 * アクションドロワーを閉じる
	 */
	private void closeDrawers() {
		// Guarded so callers need not know whether onCreate has set the drawer yet.
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawers();
		}
	}

	/**
	 * 操作ガイドを起動する
	 */
	public void startEdfGuideActivity() {
		Log.d(Log.Tag.USER, "startEdfGuideActivity");

		// 操作ガイドを起動する
		Intent intent = new Intent(EdfEQB600HomeActivity.this, EdfGuideActivity.class);
		// The guide opens in WORLD_TIME mode and slides in from the bottom.
		intent.putExtra("key_initial_mode", EdfGuideActivity.GuideMode.WORLD_TIME);
		startActivityUnMultiple(intent);

		// 下から上へスライドイン／アウト
		overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
	}

	// **********************
	// 世界時刻関連
	// **********************

	private boolean isEnableWtHtSwap() {

		// TextUtils.isEmpty is true for both null and "", so a missing display name for either
		// city disables swapping.
		if (TextUtils.isEmpty(CasioplusActivityUtil.getDisplayCityForApp(EdfEQB600HomeActivity.this, mHTCityInfo.getCityInfo(), true))) {
			return false;
		}
		if (TextUtils.isEmpty(CasioplusActivityUtil.getDisplayCityForApp(EdfEQB600HomeActivity.this, mWTCityInfo.getCityInfo(), true))) {
			return false;
		}
		return true;
	}

	/**
	 * Reveals the home screen on first start: overlays and text panels are clip-wiped in, the real
	 * gauges and hands are cut out, and colored copies ("for ease") bloom from the center, all
	 * timed within one AnimatorSet.
	 */
	private void startOpenAnimation() {

		// 上部オーバーレイ
		ClippedImageView overlayWhiteGradient = (ClippedImageView) findViewById(R.id.guide_top_overlay_white);
		ClippedImageView overlayBlueGradient = (ClippedImageView) findViewById(R.id.guide_top_overlay_blue);

		// 曜日エリア
		ClippedLinearLayout layoutDayWday = (ClippedLinearLayout) findViewById(R.id.layout_day_wday);
		// 世界時刻のタイトル
		ClippedRelativeLayout layoutWorldTimeTitle = (ClippedRelativeLayout) findViewById(R.id.layout_wt_title);
		// 世界時刻の都市名
		ClippedRelativeLayout layoutCityWT = (ClippedRelativeLayout) findViewById(R.id.layout_wt_city);
		// 世界時刻のタイトルと日付の間の線
		ClippedView separatorLeft = (ClippedView) findViewById(R.id.separator_left);
		// 世界時刻の日付
		ClippedRelativeLayout layoutDateWT = (ClippedRelativeLayout) findViewById(R.id.layout_wt_date);
		// 世界時刻の時刻
		ClippedLinearLayout layoutTimeWT = (ClippedLinearLayout) findViewById(R.id.degitalclock_world_time);
		// 世界時刻の矢印
		ClippedImageView arrowWorldTage = (ClippedImageView) findViewById(R.id.image_worldtime_arrow);
		// 自宅時刻のタイトル
		ClippedRelativeLayout layoutHomeTitle = (ClippedRelativeLayout) findViewById(R.id.layout_ht_title);
		// 自宅時刻の都市名
		ClippedRelativeLayout layoutCityHT = (ClippedRelativeLayout) findViewById(R.id.layout_ht_city);
		// 自宅時刻のタイトルと日付の間の線
		ClippedView separatorRight = (ClippedView) findViewById(R.id.separator_right);
		// 自宅時刻の日付
		ClippedRelativeLayout layoutDateHT = (ClippedRelativeLayout) findViewById(R.id.layout_ht_date);
		// 自宅時刻の時刻
		ClippedLinearLayout layoutTimeHT = (ClippedLinearLayout) findViewById(R.id.degitalclock_city_time);

		// 日-曜時
		WatchfaceControllerBase.Gage gageFunctionWeekDay = mWatchfaceController.getGage(WatchfaceController.GageType.FUNCTION_WDAY);
		// Each real part has a twin ("for ease") whose view is drawn over it during the bloom and
		// hidden at the end.
		WatchfaceControllerBase.Hand handFunctionWeekDay = mWatchfaceController.getHand(WatchfaceController.HandType.FUNCTION);
		View watchGageFunctionWeekDay = findViewById(gageFunctionWeekDay.getResId());
		View watchHandFunctionWeekDay = findViewById(handFunctionWeekDay.getResId());

		// 日-曜時（EASE）
		WatchfaceControllerBase.Gage gageFunctionWeekDayForEase = mWatchfaceController.getGage(WatchfaceController.GageType.FUNCTION_WDAY_FOR_EASE);
		WatchfaceControllerBase.Hand handFunctionWeekDayForEase = mWatchfaceController.getHand(WatchfaceController.HandType.FUNCTION_FOR_EASE);
		ClippedImageView watchGageFunctionWeekDayForEase = (ClippedImageView) findViewById(gageFunctionWeekDayForEase.getResId());
		ClippedImageView watchHandFunctionWeekDayForEase = (ClippedImageView) findViewById(handFunctionWeekDayForEase.getResId());

		// 世界時刻
		WatchfaceControllerBase.Gage gageWorldTime = mWatchfaceController.getGage(WatchfaceController.GageType.WORLDTIME);
		WatchfaceControllerBase.Hand handWorldTimeM = mWatchfaceController.getHand(WatchfaceController.HandType.WORLDTIME_MINUTE);
		WatchfaceControllerBase.Hand handWorldTimeH12 = mWatchfaceController.getHand(WatchfaceController.HandType.WORLDTIME_HOUR12);
		View watchGageWorldTime = findViewById(gageWorldTime.getResId());
		View watchHandWorldTimeM = findViewById(handWorldTimeM.getResId());
		View watchHandWorldTimeH12 = findViewById(handWorldTimeH12.getResId());
		// 世界時刻（EASE）
		WatchfaceControllerBase.Gage gageWorldTimeForEase = mWatchfaceController.getGage(WatchfaceController.GageType.WORLDTIME_FOR_EASE);
		WatchfaceControllerBase.Hand handWorldTimeMForEase = mWatchfaceController.getHand(WatchfaceController.HandType.WORLDTIME_MINUTE_FOR_EASE);
		WatchfaceControllerBase.Hand handWorldTimeH12ForEase = mWatchfaceController.getHand(WatchfaceController.HandType.WORLDTIME_HOUR12_FOR_EASE);
		ClippedImageView watchGageWorldTimeForEase = (ClippedImageView) findViewById(gageWorldTimeForEase.getResId());
		ClippedImageView watchHandWorldTimeMForEase = (ClippedImageView) findViewById(handWorldTimeMForEase.getResId());
		ClippedImageView watchHandWorldTimeH12ForEase = (ClippedImageView) findViewById(handWorldTimeH12ForEase.getResId());
		// 世界時刻24ｈ
		WatchfaceControllerBase.Gage gageWorldTimeH24 = mWatchfaceController.getGage(WatchfaceController.GageType.WORLDTIME_HOUR24);
		WatchfaceControllerBase.Hand handWorldTimeH24 = mWatchfaceController.getHand(WatchfaceController.HandType.WORLDTIME_HOUR24);
		WatchfaceControllerBase.Hand handWorldTimeUTC = mWatchfaceController.getHand(WatchfaceController.HandType.UTC);
		View watchGageWorldTimeH24 = findViewById(gageWorldTimeH24.getResId());
		View watchHandWorldTimeH24 = findViewById(handWorldTimeH24.getResId());
		View watchHandWorldTimeUTC = findViewById(handWorldTimeUTC.getResId());
		// 世界時刻24ｈ（EASE）
		WatchfaceControllerBase.Gage gageWorldTimeH24ForEase = mWatchfaceController.getGage(WatchfaceController.GageType.WORLDTIME_HOUR24_FOR_EASE);
		WatchfaceControllerBase.Hand handWorldTimeH24ForEase = mWatchfaceController.getHand(WatchfaceController.HandType.WORLDTIME_HOUR24_FOR_EASE);
		WatchfaceControllerBase.Hand handWorldTimeUtcForEase = mWatchfaceController.getHand(WatchfaceController.HandType.UTC_FOR_EASE);
		ClippedImageView watchGageWorldTimeH24ForEase = (ClippedImageView) findViewById(gageWorldTimeH24ForEase.getResId());
		ClippedImageView watchHandWorldTimeH24ForEase = (ClippedImageView) findViewById(handWorldTimeH24ForEase.getResId());
		ClippedImageView watchHandWorldTimeUtcForEase = (ClippedImageView) findViewById(handWorldTimeUtcForEase.getResId());

		// 要素の初期設定
		IClippedView[] clippedViews = {
				overlayWhiteGradient,
				overlayBlueGradient,
				layoutDayWday,
				layoutWorldTimeTitle,
				layoutCityWT,
				separatorLeft,
				layoutDateWT,
				layoutTimeWT,
				arrowWorldTage,
				layoutHomeTitle,
				layoutCityHT,
				separatorRight,
				layoutDateHT,
				layoutTimeHT,
				watchGageFunctionWeekDayForEase,
				watchHandFunctionWeekDayForEase,
				watchGageWorldTimeForEase,
				watchHandWorldTimeMForEase,
				watchHandWorldTimeH12ForEase,
				watchGageWorldTimeH24ForEase,
				watchHandWorldTimeH24ForEase,
				watchHandWorldTimeUtcForEase
		};
		// Every clipped view begins as PARTIAL_IN at rate 0, the value each reveal animation below
		// starts from, so nothing is shown before its turn.
		for (IClippedView clippedView : clippedViews) {
			clippedView.setType(IClippedView.ClipType.PARTIAL_IN);
			clippedView.setClippedRate(0f);
		}
		WatchfaceControllerBase.IParts[] hands = {
				gageFunctionWeekDay,
				handFunctionWeekDay,
				gageFunctionWeekDayForEase,
				handFunctionWeekDayForEase,
				gageWorldTime,
				handWorldTimeM,
				handWorldTimeH12,
				gageWorldTimeForEase,
				handWorldTimeMForEase,
				handWorldTimeH12ForEase,
				gageWorldTimeH24,
				handWorldTimeH24,
				handWorldTimeUTC,
				gageWorldTimeH24ForEase,
				handWorldTimeH24ForEase,
				handWorldTimeUtcForEase,
		};
		// Every part is made visible but colored CLEAR, so each takes its place without being seen
		// until the end listener gives it its resting color.
		for (WatchfaceControllerBase.IParts hand : hands) {
			mWatchfaceController.setPartsVisible(hand, true);
			mWatchfaceController.setPartsColor(hand, WatchfaceControllerBase.PartsColor.CLEAR);
		}

		// アニメーション
		final WatchfaceController watchfaceController = mWatchfaceController;
		List<Animator> animators = new ArrayList<>();

		overlayWhiteGradient.setDirection(ClippedView.ClipDirection.BOTTOM_TO_TOP);
		overlayBlueGradient.setDirection(ClippedView.ClipDirection.TOP_TO_BOTTOM);
		ObjectAnimatorBuilder objectAnimatorBuilderGuideTop = new ObjectAnimatorBuilder(overlayWhiteGradient);
		// The white overlay's clip rate goes from 0.67 to 0.89 and the blue one's from 0.53 to
		// 1.0, both starting 200 ms in and lasting 300 ms with ease in and out.
		objectAnimatorBuilderGuideTop.addClippedRateAnimation(200, 300, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, 0.66999996f, 0.89f);
		animators.add(objectAnimatorBuilderGuideTop.build());

		overlayWhiteGradient.setDirection(ClippedView.ClipDirection.BOTTOM_TO_TOP);
		overlayBlueGradient.setDirection(ClippedView.ClipDirection.TOP_TO_BOTTOM);
		ObjectAnimatorBuilder objectAnimatorBuilderGuideBottom = new ObjectAnimatorBuilder(overlayBlueGradient);
		objectAnimatorBuilderGuideBottom.addClippedRateAnimation(200, 300, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, 0.53f, 1.0f);
		animators.add(objectAnimatorBuilderGuideBottom.build());

		// 左から右に流れる表示
		layoutDayWday.setDirection(ClippedView.ClipDirection.LEFT_TO_RIGHT);	// 曜日エリア
		layoutWorldTimeTitle.setDirection(ClippedView.ClipDirection.LEFT_TO_RIGHT);
		layoutCityWT.setDirection(ClippedView.ClipDirection.LEFT_TO_RIGHT);
		separatorLeft.setDirection(ClippedView.ClipDirection.LEFT_TO_RIGHT);
		layoutDateWT.setDirection(ClippedView.ClipDirection.LEFT_TO_RIGHT);
		layoutTimeWT.setDirection(ClippedView.ClipDirection.LEFT_TO_RIGHT);
		// 右から左に流れる表示
		layoutHomeTitle.setDirection(ClippedView.ClipDirection.RIGHT_TO_LEFT);
		layoutCityHT.setDirection(ClippedView.ClipDirection.RIGHT_TO_LEFT);
		separatorRight.setDirection(ClippedView.ClipDirection.RIGHT_TO_LEFT);
		layoutDateHT.setDirection(ClippedView.ClipDirection.RIGHT_TO_LEFT);
		layoutTimeHT.setDirection(ClippedView.ClipDirection.RIGHT_TO_LEFT);
		// World-side panels wipe left to right and home-side panels right to left, so both halves
		// grow from opposite edges in one shared 500 ms + 200 ms animation.
		ObjectAnimatorBuilder objectAnimatorBuilderText = new ObjectAnimatorBuilder(layoutDayWday,
				layoutWorldTimeTitle, layoutCityWT, separatorLeft, layoutDateWT, layoutTimeWT, layoutHomeTitle, layoutCityHT,
				separatorRight, layoutDateHT, layoutTimeHT);
		objectAnimatorBuilderText.addClippedRateAnimation(500, 200, ObjectAnimatorBuilder.Easing.LINEAR, 0.f, 1.f);
		animators.add(objectAnimatorBuilderText.build());

		// 矢印
		arrowWorldTage.setDirection(ClippedView.ClipDirection.LEFT_TO_RIGHT);
		ObjectAnimatorBuilder objectAnimatorBuilderArrow = new ObjectAnimatorBuilder(arrowWorldTage);
		// The arrow wipes in at 700 ms for 20 ms, starting exactly when the text wipe ends (500 +
		// 200).
		objectAnimatorBuilderArrow.addClippedRateAnimation(700, 20, ObjectAnimatorBuilder.Easing.LINEAR, 0.f, 1.f);
		animators.add(objectAnimatorBuilderArrow.build());

		// G景観、針
		ObjectAnimatorBuilder objectAnimatorBuilderGageHand = new ObjectAnimatorBuilder(
				watchGageFunctionWeekDay,
				watchHandFunctionWeekDay,
				watchGageWorldTime,
				watchHandWorldTimeM,
				watchHandWorldTimeH12,
				watchGageWorldTimeH24,
				watchHandWorldTimeH24,
				watchHandWorldTimeUTC
		);
		// The real gauges and hands get a cut-out animation at 200 ms while their copies bloom.
		objectAnimatorBuilderGageHand.addCutOutAnimation(200);
		animators.add(objectAnimatorBuilderGageHand.build());

		// ブルームG景観、ブルーム針
		// 日-曜時
		watchfaceController.setPartsColor(gageFunctionWeekDayForEase, WatchfaceControllerBase.PartsColor.WHITE);
		watchfaceController.setPartsColor(handFunctionWeekDayForEase, WatchfaceControllerBase.PartsColor.WHITE);
		watchGageFunctionWeekDayForEase.setDirection(ClippedImageView.ClipDirection.IN_TO_OUT);
		watchHandFunctionWeekDayForEase.setDirection(ClippedImageView.ClipDirection.IN_TO_OUT);
		// 世界時刻
		watchfaceController.setPartsColor(gageWorldTimeForEase, WatchfaceControllerBase.PartsColor.BLUE);
		watchfaceController.setPartsColor(handWorldTimeMForEase, WatchfaceControllerBase.PartsColor.BLUE);
		watchfaceController.setPartsColor(handWorldTimeH12ForEase, WatchfaceControllerBase.PartsColor.BLUE);
		watchGageWorldTimeForEase.setDirection(ClippedImageView.ClipDirection.IN_TO_OUT);
		watchHandWorldTimeMForEase.setDirection(ClippedImageView.ClipDirection.IN_TO_OUT);
		watchHandWorldTimeH12ForEase.setDirection(ClippedImageView.ClipDirection.IN_TO_OUT);
		// 世界時刻24h
		watchfaceController.setPartsColor(gageWorldTimeH24ForEase, WatchfaceControllerBase.PartsColor.BLUE);
		watchfaceController.setPartsColor(handWorldTimeH24ForEase, WatchfaceControllerBase.PartsColor.BLUE);
		watchfaceController.setPartsColor(handWorldTimeUtcForEase, WatchfaceControllerBase.PartsColor.BLUE);
		watchGageWorldTimeH24ForEase.setDirection(ClippedImageView.ClipDirection.IN_TO_OUT);
		watchHandWorldTimeH24ForEase.setDirection(ClippedImageView.ClipDirection.IN_TO_OUT);
		watchHandWorldTimeUtcForEase.setDirection(ClippedImageView.ClipDirection.IN_TO_OUT);

		ObjectAnimatorBuilder objectAnimatorBuilderBloomGageHand = new ObjectAnimatorBuilder(
				watchGageFunctionWeekDayForEase,
				watchHandFunctionWeekDayForEase,
				watchGageWorldTimeForEase,
				watchHandWorldTimeMForEase,
				watchHandWorldTimeH12ForEase,
				watchGageWorldTimeH24ForEase,
				watchHandWorldTimeH24ForEase,
				watchHandWorldTimeUtcForEase
		);
		// The bloom copies reveal over the first 200 ms, from rate 0 to 1.
		objectAnimatorBuilderBloomGageHand.addClippedRateAnimation(0, 200, ObjectAnimatorBuilder.Easing.LINEAR, 0f, 1f);
		animators.add(objectAnimatorBuilderBloomGageHand.build());

		// アニメーションの実行
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(animators);
		// The whole set waits for the activity_animation_time integer resource before starting.
		animatorSet.setStartDelay(getResources().getInteger(R.integer.activity_animation_time));
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// At the end the real parts drop their animators except rotation, so the hand
				// angles set by the controller stay, get their resting colors and replace the
				// copies, which are hidden.
				ObjectAnimatorBuilder.clearAnimatorWithoutRotation(watchGageFunctionWeekDay, watchHandFunctionWeekDay,
						watchGageWorldTime, watchHandWorldTimeM, watchHandWorldTimeH12, watchGageWorldTimeH24,
						watchHandWorldTimeH24, watchHandWorldTimeUTC);
				watchfaceController.setPartsColor(gageFunctionWeekDay, WatchfaceControllerBase.PartsColor.WHITE);
				watchfaceController.setPartsColor(handFunctionWeekDay, WatchfaceControllerBase.PartsColor.WHITE);
				watchfaceController.setPartsColor(gageWorldTime, WatchfaceControllerBase.PartsColor.BLUE);
				watchfaceController.setPartsColor(handWorldTimeM, WatchfaceControllerBase.PartsColor.BLUE);
				watchfaceController.setPartsColor(handWorldTimeH12, WatchfaceControllerBase.PartsColor.BLUE);
				watchfaceController.setPartsColor(gageWorldTimeH24, WatchfaceControllerBase.PartsColor.BLUE);
				watchfaceController.setPartsColor(handWorldTimeH24, WatchfaceControllerBase.PartsColor.BLUE);
				watchfaceController.setPartsColor(handWorldTimeUTC, WatchfaceControllerBase.PartsColor.BLUE);

				List<WatchfaceControllerBase.IParts> invisibleParts = Arrays.asList(
						gageFunctionWeekDayForEase,
						handFunctionWeekDayForEase,
						gageWorldTimeForEase,
						handWorldTimeMForEase,
						handWorldTimeH12ForEase,
						gageWorldTimeH24ForEase,
						handWorldTimeH24ForEase,
						handWorldTimeUtcForEase
				);
				for (WatchfaceControllerBase.IParts parts : invisibleParts) {
					watchfaceController.setPartsVisible(parts, false);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		animatorSet.start();
	}

	/**
	 * Enters swap mode: the home and world dials' hand copies slide toward each other's positions,
	 * the city panels trade places, the digital clock moves up and the done button rises, while
	 * decorations and real hands fade out.
	 */
	private void startSwitchWTHTAnimation() {

		// A second call while the set runs is ignored.
		if (mAnimationSetSwitchWTHT != null && mAnimationSetSwitchWTHT.isRunning()) {
			return;
		}

		View layoutContent = findViewById(android.R.id.content);
		View buttonDone = findViewById(R.id.button_done);
		View layoutHTDigital = findViewById(R.id.layout_wt_ht_digital);
		View layoutCityWT = findViewById(R.id.layout_wt_city);
		TextView textCityWT = (TextView) findViewById(R.id.text_wt_city);
		View layoutDateWT = findViewById(R.id.layout_wt_date);
		View degitalclockWT = findViewById(R.id.degitalclock_world_time);
		View layoutCityHT = findViewById(R.id.layout_ht_city);
		TextView textCityHT = (TextView) findViewById(R.id.text_ht_city);
		View layoutDateHT = findViewById(R.id.layout_ht_date);
		View degitalclockHT = findViewById(R.id.degitalclock_city_time);
		// 入れ替えアニメーション用ビュー
		View imageWhiteHourHand = findViewById(R.id.image_animation_hand_h_white_basetime);
		View imageWhiteMinuteHand = findViewById(R.id.image_animation_hand_m_white_basetime);
		View imageWhiteBaseGage = findViewById(R.id.image_animation_watchbasebase_white_basetime);
		View imageBlueHand = findViewById(R.id.image_animation_hand_h_blue_basetime);
		View imageBlueMinuteHand = findViewById(R.id.image_animation_hand_m_blue_basetime);
		View imageBlueBaseHour = findViewById(R.id.image_animation_watchbasebase_blue_basetime);
		View imageBlueWHour = findViewById(R.id.image_animation_hand_h_blue_worldtime);
		View imageBlueWMinute = findViewById(R.id.image_animation_hand_m_blue_worldtime);
		View imageBlueWBase = findViewById(R.id.image_animation_watchbasebase_blue_worldtime);
		View imageWhiteWHour = findViewById(R.id.image_animation_hand_h_white_worldtime);
		View imageWhiteWMinute = findViewById(R.id.image_animation_hand_m_white_worldtime);
		View imageWhiteWBase = findViewById(R.id.image_animation_watchbasebase_white_worldtime);
		// 入れ替えアニメーションに使用するビュー
		View handHour12 = findViewById(mWatchfaceController.getHand(WatchfaceController.HandType.BASETIME_HOUR12).getResId());
		View handMinute = findViewById(mWatchfaceController.getHand(WatchfaceController.HandType.BASETIME_MINUTE).getResId());
		View handSecond = findViewById(mWatchfaceController.getHand(WatchfaceController.HandType.BASETIME_SECOND).getResId());
		View handWT_Minute = findViewById(mWatchfaceController.getHand(WatchfaceController.HandType.WORLDTIME_MINUTE).getResId());
		View handWT_Hour12 = findViewById(mWatchfaceController.getHand(WatchfaceController.HandType.WORLDTIME_HOUR12).getResId());
		View watchGageWorldTime = findViewById(mWatchfaceController.getGage(WatchfaceController.GageType.WORLDTIME).getResId());
		View watchHandWorldTimeH = findViewById(mWatchfaceController.getHand(WatchfaceController.HandType.WORLDTIME_HOUR24).getResId());
		View watchGageWorldTimeH24 = findViewById(mWatchfaceController.getGage(WatchfaceController.GageType.WORLDTIME_HOUR24).getResId());
		View watchHandWorldTimeUTC = findViewById(mWatchfaceController.getHand(WatchfaceController.HandType.UTC).getResId());
		View imageHomeWorldTimeSwap = findViewById(R.id.image_wt_ht_swap);
		View imageDivision1 = findViewById(R.id.image_div_img);
		View imageWorldTimeArrow = findViewById(R.id.image_worldtime_arrow);
		View handFuncWDayhour = findViewById(mWatchfaceController.getHand(WatchfaceController.HandType.FUNCTION).getResId());
		View watchGageFunctionWeekDay = findViewById(mWatchfaceController.getGage(WatchfaceController.GageType.FUNCTION_WDAY).getResId());
		View imageTopBalBlue = findViewById(R.id.guide_top_overlay_blue);
		View imageTopBalWhite = findViewById(R.id.guide_top_overlay_white);
		View layoutDayWday = findViewById(R.id.layout_day_wday);
		View imageFumu = findViewById(R.id.layout_smoke);
		// 曜日時を消す用ビュー
		View watchHandFunctionWeekDayForEase = findViewById(mWatchfaceController.getHand(WatchfaceController.HandType.FUNCTION_FOR_EASE).getResId());
		View watchGageFunctionWeekDayForEase = findViewById(mWatchfaceController.getGage(WatchfaceController.GageType.FUNCTION_WDAY_FOR_EASE).getResId());
		// 世界時刻を消す用ビュー
		View watchGageWorldTimeForEase = findViewById(mWatchfaceController.getGage(WatchfaceController.GageType.WORLDTIME_FOR_EASE).getResId());
		// 世界時刻24Hを消す用ビュー
		View watchHandWorldTimeH24ForEase = findViewById(mWatchfaceController.getHand(WatchfaceController.HandType.WORLDTIME_HOUR24_FOR_EASE).getResId());
		View watchGageWorldTimeH24ForEase = findViewById(mWatchfaceController.getGage(WatchfaceController.GageType.WORLDTIME_HOUR24_FOR_EASE).getResId());
		// UTCを消す用ビュー
		View watchHandWorldTimeUtcForEase = findViewById(mWatchfaceController.getHand(WatchfaceController.HandType.UTC_FOR_EASE).getResId());

		// 時分針・G景観の色を設定
		mWatchfaceController.setPartsColor(mWatchfaceController.getHand(WatchfaceController.HandType.FUNCTION_FOR_EASE), WatchfaceControllerBase.PartsColor.CLEAR);
		mWatchfaceController.setPartsColor(mWatchfaceController.getGage(WatchfaceController.GageType.FUNCTION_WDAY_FOR_EASE), WatchfaceControllerBase.PartsColor.CLEAR);
		mWatchfaceController.setPartsColor(mWatchfaceController.getGage(WatchfaceController.GageType.WORLDTIME_FOR_EASE), WatchfaceControllerBase.PartsColor.CLEAR);
		mWatchfaceController.setPartsColor(mWatchfaceController.getHand(WatchfaceController.HandType.WORLDTIME_HOUR24_FOR_EASE), WatchfaceControllerBase.PartsColor.CLEAR);
		mWatchfaceController.setPartsColor(mWatchfaceController.getGage(WatchfaceController.GageType.WORLDTIME_HOUR24_FOR_EASE), WatchfaceControllerBase.PartsColor.CLEAR);
		mWatchfaceController.setPartsColor(mWatchfaceController.getHand(WatchfaceController.HandType.UTC_FOR_EASE), WatchfaceControllerBase.PartsColor.CLEAR);

		View gageBase = findViewById(mWatchfaceController.getGage(WatchfaceController.GageType.BASETIME).getResId());

		// 各Viewの表示状態の設定
		float density = getResources().getDisplayMetrics().density;

		// moveToCenter puts the white hour copy over the center of the base gauge; the blue and
		// white copies take the real hands' rotations so they match the current time.
		moveToCenter(imageWhiteHourHand, gageBase, layoutContent.getTop());
		float rotHH = handHour12.getRotation();
		imageBlueHand.setRotation(rotHH);
		imageWhiteHourHand.setRotation(rotHH);

		moveToCenter(imageWhiteMinuteHand, gageBase, layoutContent.getTop());
		float rotHM = handMinute.getRotation();
		imageBlueMinuteHand.setRotation(rotHM);
		imageWhiteMinuteHand.setRotation(rotHM);

		moveToCenter(imageBlueWHour, watchGageWorldTime, layoutContent.getTop());
		imageBlueWHour.setRotation(handWT_Hour12.getRotation());
		imageWhiteWHour.setRotation(handWT_Hour12.getRotation());

		moveToCenter(imageBlueWMinute, watchGageWorldTime, layoutContent.getTop());
		imageBlueWMinute.setRotation(handWT_Minute.getRotation());
		imageWhiteWMinute.setRotation(handWT_Minute.getRotation());

		// 要素の非表示化アニメーション
		ObjectAnimatorBuilder objectAnimatorBuilderHome = new ObjectAnimatorBuilder(
				imageHomeWorldTimeSwap,
				imageDivision1,
				imageWorldTimeArrow,
				handFuncWDayhour,
				watchGageFunctionWeekDay,
				imageTopBalBlue,
				imageTopBalWhite,
				layoutDayWday
		);
		// Home decorations fade out at 100–200 ms, world-time parts at 100–300 ms and the base
		// hands at 200–400 ms.
		objectAnimatorBuilderHome.addFadeOutAnimation(100, 100, ObjectAnimatorBuilder.Easing.LINEAR);

		// 要素の表示化アニメーション
		ObjectAnimatorBuilder objectAnimatorBuilderHomeBloom = new ObjectAnimatorBuilder(
				watchHandFunctionWeekDayForEase,
				watchGageFunctionWeekDayForEase
		);
		objectAnimatorBuilderHomeBloom.addFadeInAnimation(100, 100, ObjectAnimatorBuilder.Easing.LINEAR);

		// 要素の非表示化アニメーション
		ObjectAnimatorBuilder objectAnimatorBuilderWorld = new ObjectAnimatorBuilder(
				handWT_Minute,
				handWT_Hour12,
				watchGageWorldTime,
				watchHandWorldTimeH,
				watchGageWorldTimeH24,
				watchHandWorldTimeUTC
		);
		objectAnimatorBuilderWorld.addFadeOutAnimation(100, 200, ObjectAnimatorBuilder.Easing.LINEAR);

		// 要素の表示化アニメーション
		ObjectAnimatorBuilder objectAnimatorBuilderWorldBloom = new ObjectAnimatorBuilder(
				watchGageWorldTimeForEase,
				watchHandWorldTimeH24ForEase,
				watchGageWorldTimeH24ForEase,
				watchHandWorldTimeUtcForEase,
				imageFumu
		);
		objectAnimatorBuilderWorldBloom.addFadeInAnimation(100, 200, ObjectAnimatorBuilder.Easing.LINEAR);

		// 要素の非表示化アニメーション
		ObjectAnimatorBuilder objectAnimatorBuilderBase = new ObjectAnimatorBuilder(
				handHour12,
				handMinute,
				handSecond
		);
		objectAnimatorBuilderBase.addFadeOutAnimation(200, 200, ObjectAnimatorBuilder.Easing.LINEAR);

		// 時刻表示部の上移動アニメーション
		float height = -132 * density;
		ObjectAnimatorBuilder objectAnimatorBuilderDigitalClock = new ObjectAnimatorBuilder(layoutHTDigital);
		objectAnimatorBuilderDigitalClock.addTranslateYAnimation(400, 400, ObjectAnimatorBuilder.Easing.LINEAR, height / 2);

		// 世界時刻・自宅時刻のアニメーション
		int[] locWT = new int[2], locHT = new int[2];
		layoutCityWT.getLocationInWindow(locWT);
		layoutCityHT.getLocationInWindow(locHT);
		float difX = (float) (locHT[0] - locWT[0]);
		int blue = getResources().getColor(R.color.edf_button_text_blue);

		ObjectAnimatorBuilder objectAnimatorBuilderWTTranslate = new ObjectAnimatorBuilder(layoutCityWT, layoutDateWT, degitalclockWT);
		objectAnimatorBuilderWTTranslate.addTranslateXAnimation(1400, 500, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, difX);

		ObjectAnimatorBuilder objectAnimatorBuilderWTText = new ObjectAnimatorBuilder(textCityWT);
		objectAnimatorBuilderWTText.addChangeColorAnimation(1400, 500, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, blue, Color.WHITE);

		ObjectAnimatorBuilder objectAnimatorBuilderHTTranslate = new ObjectAnimatorBuilder(layoutCityHT, layoutDateHT, degitalclockHT);
		objectAnimatorBuilderHTTranslate.addTranslateXAnimation(1400, 500, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, -difX);

		ObjectAnimatorBuilder objectAnimatorBuilderHTText = new ObjectAnimatorBuilder(textCityHT);
		objectAnimatorBuilderHTText.addChangeColorAnimation(1400, 500, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, Color.WHITE, blue);

		// 入れ替えアニメーション
		ObjectAnimatorBuilder objectAnimatorBuilderWhiteHourHand = new ObjectAnimatorBuilder(imageWhiteHourHand);
		// The white hour copy snaps to its start at 0 ms, fades in at 200–400 ms, moves by (171 dp
		// / 2, 112 dp / 2) at 400–800 ms, then slides by -difX while fading out at 1400–1900 ms;
		// at density 2 that offset is (171 px, 112 px).
		float x_1 = imageWhiteHourHand.getX(), y_1 = imageWhiteHourHand.getY();
		float x_2 = x_1 + 171 * density / 2, y_2 = y_1 + 112 * density / 2;
		objectAnimatorBuilderWhiteHourHand.addTranslateXAnimation(0, 0, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, x_1);
		objectAnimatorBuilderWhiteHourHand.addTranslateYAnimation(0, 0, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, y_1);
		objectAnimatorBuilderWhiteHourHand.addFadeInAnimation(200, 200, ObjectAnimatorBuilder.Easing.LINEAR);
		objectAnimatorBuilderWhiteHourHand.addTranslateXAnimation(400, 400, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, x_1, x_2);
		objectAnimatorBuilderWhiteHourHand.addTranslateYAnimation(400, 400, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, y_1, y_2);
		objectAnimatorBuilderWhiteHourHand.addTranslateXAnimation(1400, 500, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, x_2, x_2 - difX);
		objectAnimatorBuilderWhiteHourHand.addFadeOutAnimation(1400, 500, ObjectAnimatorBuilder.Easing.EASE_IN_OUT);

		ObjectAnimatorBuilder objectAnimatorBuilderWhiteMinuteHand = new ObjectAnimatorBuilder(imageWhiteMinuteHand);
		float x_1m = imageWhiteMinuteHand.getX(), y_1m = imageWhiteMinuteHand.getY();
		float x_2m = x_1m + 171 * density / 2, y_2m = y_1m + 112 * density / 2;
		objectAnimatorBuilderWhiteMinuteHand.addTranslateXAnimation(0, 0, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, x_1m);
		objectAnimatorBuilderWhiteMinuteHand.addTranslateYAnimation(0, 0, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, y_1m);
		objectAnimatorBuilderWhiteMinuteHand.addFadeInAnimation(200, 200, ObjectAnimatorBuilder.Easing.LINEAR);
		objectAnimatorBuilderWhiteMinuteHand.addTranslateXAnimation(400, 400, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, x_1m, x_2m);
		objectAnimatorBuilderWhiteMinuteHand.addTranslateYAnimation(400, 400, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, y_1m, y_2m);
		objectAnimatorBuilderWhiteMinuteHand.addTranslateXAnimation(1400, 500, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, x_2m, x_2m - difX);
		objectAnimatorBuilderWhiteMinuteHand.addFadeOutAnimation(1400, 500, ObjectAnimatorBuilder.Easing.EASE_IN_OUT);

		ObjectAnimatorBuilder objectAnimatorBuilderWhiteGage = new ObjectAnimatorBuilder(imageWhiteBaseGage);
		// Centers the gauge copy on the hand copy's end point: x_2 + handWidth / 2 - gaugeWidth /
		// 2, using int division of the widths, so a hand 101 px wide with a 300 px gauge gives x_2
		// + 50 - 150 = x_2 - 100.
		float xw_gage = x_2 + imageWhiteHourHand.getWidth() / 2 - imageWhiteBaseGage.getWidth() / 2;
		float yw_gage = y_2 + imageWhiteHourHand.getHeight() / 2 - imageWhiteBaseGage.getHeight() / 2;

		objectAnimatorBuilderWhiteGage.addTranslateXAnimation(0, 0, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, xw_gage);
		objectAnimatorBuilderWhiteGage.addTranslateYAnimation(0, 0, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, yw_gage);
		objectAnimatorBuilderWhiteGage.addFadeInAnimation(1100, 200, ObjectAnimatorBuilder.Easing.LINEAR);
		objectAnimatorBuilderWhiteGage.addTranslateXAnimation(1400, 500, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, xw_gage, xw_gage - difX);
		objectAnimatorBuilderWhiteGage.addFadeOutAnimation(1400, 500, ObjectAnimatorBuilder.Easing.EASE_IN_OUT);

		// The blue home copies appear where the white ones end, at (x_2, y_2), and fade in at
		// 1400–1900 ms while sliding by -difX, a cross-fade from white to blue as they take the
		// world side.
		ObjectAnimatorBuilder objectAnimatorBuilderBlueHour = new ObjectAnimatorBuilder(imageBlueHand);
		objectAnimatorBuilderBlueHour.addTranslateXAnimation(0, 0, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, x_2);
		objectAnimatorBuilderBlueHour.addTranslateYAnimation(0, 0, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, y_2);
		objectAnimatorBuilderBlueHour.addFadeInAnimation(1400, 500, ObjectAnimatorBuilder.Easing.LINEAR);
		objectAnimatorBuilderBlueHour.addTranslateXAnimation(1400, 500, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, x_2, x_2 - difX);

		ObjectAnimatorBuilder objectAnimatorBuilderBlueMinute = new ObjectAnimatorBuilder(imageBlueMinuteHand);
		objectAnimatorBuilderBlueMinute.addTranslateXAnimation(0, 0, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, x_2m);
		objectAnimatorBuilderBlueMinute.addTranslateYAnimation(0, 0, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, y_2m);
		objectAnimatorBuilderBlueMinute.addFadeInAnimation(1400, 500, ObjectAnimatorBuilder.Easing.LINEAR);
		objectAnimatorBuilderBlueMinute.addTranslateXAnimation(1400, 500, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, x_2m, x_2m - difX);

		ObjectAnimatorBuilder objectAnimatorBuilderBlueGage = new ObjectAnimatorBuilder(imageBlueBaseHour);
		objectAnimatorBuilderBlueGage.addTranslateXAnimation(0, 0, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, xw_gage);
		objectAnimatorBuilderBlueGage.addTranslateYAnimation(0, 0, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, yw_gage);
		objectAnimatorBuilderBlueGage.addFadeInAnimation(1400, 500, ObjectAnimatorBuilder.Easing.EASE_IN_OUT);
		objectAnimatorBuilderBlueGage.addTranslateXAnimation(1400, 500, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, xw_gage, xw_gage - difX);

		ObjectAnimatorBuilder objectAnimatorBuilderBlueWHour = new ObjectAnimatorBuilder(imageBlueWHour);
		float x_1wh = imageBlueWHour.getX(), y_1wh = imageBlueWHour.getY();
		// The world copies move the other way, by (-111 dp / 2, +50 dp / 2), then by +difX, and
		// cross-fade from blue to the white copies below.
		float x_2wh = x_1wh - 111 * density / 2, y_2wh = y_1wh + 50 * density / 2;
		objectAnimatorBuilderBlueWHour.addTranslateXAnimation(0, 0, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, x_1wh);
		objectAnimatorBuilderBlueWHour.addTranslateYAnimation(0, 0, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, y_1wh);
		objectAnimatorBuilderBlueWHour.addFadeInAnimation(200, 200, ObjectAnimatorBuilder.Easing.LINEAR);
		objectAnimatorBuilderBlueWHour.addTranslateXAnimation(400, 400, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, x_1wh, x_2wh);
		objectAnimatorBuilderBlueWHour.addTranslateYAnimation(400, 400, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, y_1wh, y_2wh);
		objectAnimatorBuilderBlueWHour.addTranslateXAnimation(1400, 500, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, x_2wh, x_2wh + difX);
		objectAnimatorBuilderBlueWHour.addFadeOutAnimation(1400, 500, ObjectAnimatorBuilder.Easing.EASE_IN_OUT);

		ObjectAnimatorBuilder objectAnimatorBuilderBlueWMinute = new ObjectAnimatorBuilder(imageBlueWMinute);
		float x_1wm = imageBlueWMinute.getX(), y_1wm = imageBlueWMinute.getY();
		float x_2wm = x_1wm - 111 * density / 2, y_2wm = y_1wm + 50 * density / 2;
		objectAnimatorBuilderBlueWMinute.addTranslateXAnimation(0, 0, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, x_1wm);
		objectAnimatorBuilderBlueWMinute.addTranslateYAnimation(0, 0, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, y_1wm);
		objectAnimatorBuilderBlueWMinute.addFadeInAnimation(200, 200, ObjectAnimatorBuilder.Easing.LINEAR);
		objectAnimatorBuilderBlueWMinute.addTranslateXAnimation(400, 400, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, x_1wm, x_2wm);
		objectAnimatorBuilderBlueWMinute.addTranslateYAnimation(400, 400, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, y_1wm, y_2wm);
		objectAnimatorBuilderBlueWMinute.addTranslateXAnimation(1400, 500, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, x_2wm, x_2wm + difX);
		objectAnimatorBuilderBlueWMinute.addFadeOutAnimation(1400, 500, ObjectAnimatorBuilder.Easing.EASE_IN_OUT);

		ObjectAnimatorBuilder objectAnimatorBuilderBlueWGage = new ObjectAnimatorBuilder(imageBlueWBase);
		float xbw_gage = x_2wh + imageBlueWHour.getWidth() / 2 - imageBlueWBase.getWidth() / 2;
		float ybw_gage = y_2wh + imageBlueWHour.getHeight() / 2 - imageBlueWBase.getHeight() / 2;

		objectAnimatorBuilderBlueWGage.addTranslateXAnimation(0, 0, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, xbw_gage);
		objectAnimatorBuilderBlueWGage.addTranslateYAnimation(0, 0, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, ybw_gage);
		objectAnimatorBuilderBlueWGage.addFadeInAnimation(1100, 200, ObjectAnimatorBuilder.Easing.LINEAR);
		objectAnimatorBuilderBlueWGage.addTranslateXAnimation(1400, 500, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, xbw_gage, xbw_gage + difX);
		objectAnimatorBuilderBlueWGage.addFadeOutAnimation(1400, 500, ObjectAnimatorBuilder.Easing.EASE_IN_OUT);

		ObjectAnimatorBuilder objectAnimatorBuilderWhiteWHour = new ObjectAnimatorBuilder(imageWhiteWHour);
		objectAnimatorBuilderWhiteWHour.addTranslateXAnimation(0, 0, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, x_2wh);
		objectAnimatorBuilderWhiteWHour.addTranslateYAnimation(0, 0, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, y_2wh);
		objectAnimatorBuilderWhiteWHour.addFadeInAnimation(1400, 500, ObjectAnimatorBuilder.Easing.LINEAR);
		objectAnimatorBuilderWhiteWHour.addTranslateXAnimation(1400, 500, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, x_2wh, x_2wh + difX);

		ObjectAnimatorBuilder objectAnimatorBuilderWhiteWMinute = new ObjectAnimatorBuilder(imageWhiteWMinute);
		objectAnimatorBuilderWhiteWMinute.addTranslateXAnimation(0, 0, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, x_2wm);
		objectAnimatorBuilderWhiteWMinute.addTranslateYAnimation(0, 0, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, y_2wm);
		objectAnimatorBuilderWhiteWMinute.addFadeInAnimation(1400, 500, ObjectAnimatorBuilder.Easing.LINEAR);
		objectAnimatorBuilderWhiteWMinute.addTranslateXAnimation(1400, 500, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, x_2wm, x_2wm + difX);

		ObjectAnimatorBuilder objectAnimatorBuilderWhiteWGage = new ObjectAnimatorBuilder(imageWhiteWBase);
		objectAnimatorBuilderWhiteWGage.addTranslateXAnimation(0, 0, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, xbw_gage);
		objectAnimatorBuilderWhiteWGage.addTranslateYAnimation(0, 0, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, ybw_gage);
		objectAnimatorBuilderWhiteWGage.addFadeInAnimation(1400, 500, ObjectAnimatorBuilder.Easing.EASE_IN_OUT);
		objectAnimatorBuilderWhiteWGage.addTranslateXAnimation(1400, 500, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, xbw_gage, xbw_gage + difX);

		// 下部から出てくるアニメーション
		ObjectAnimatorBuilder objectAnimatorBuilderDone = new ObjectAnimatorBuilder(buttonDone);
		// The done button starts moved down by its own height and slides up to 0 at 1900–2200 ms,
		// after the panels have swapped.
		float doneheight = buttonDone.getHeight();
		objectAnimatorBuilderDone.addTranslateYAnimation(0, 0, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, doneheight, doneheight);
		objectAnimatorBuilderDone.addTranslateYAnimation(1900, 300, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, doneheight, 0);

		// リストの初期化
		mSwitchWTHTAnimationViews.clear();
		mSwitchWTHTAnimationHandViews.clear();

		// リストの登録
		// 表示のみ
		mSwitchWTHTAnimationViews.add(buttonDone);
		// The done button is element 0; resetLayout passes element 0 separately from the rest to
		// clearAnimator.
		mSwitchWTHTAnimationViews.add(layoutHTDigital);
		mSwitchWTHTAnimationViews.add(layoutCityWT);
		mSwitchWTHTAnimationViews.add(textCityWT);
		mSwitchWTHTAnimationViews.add(layoutDateWT);
		mSwitchWTHTAnimationViews.add(degitalclockWT);
		mSwitchWTHTAnimationViews.add(layoutCityHT);
		mSwitchWTHTAnimationViews.add(textCityHT);
		mSwitchWTHTAnimationViews.add(layoutDateHT);
		mSwitchWTHTAnimationViews.add(degitalclockHT);

		// 入れ替えアニメーション
		mSwitchWTHTAnimationViews.add(imageWhiteHourHand);
		mSwitchWTHTAnimationViews.add(imageWhiteMinuteHand);
		mSwitchWTHTAnimationViews.add(imageWhiteBaseGage);
		mSwitchWTHTAnimationViews.add(imageBlueHand);
		mSwitchWTHTAnimationViews.add(imageBlueMinuteHand);
		mSwitchWTHTAnimationViews.add(imageBlueBaseHour);
		mSwitchWTHTAnimationViews.add(imageBlueWHour);
		mSwitchWTHTAnimationViews.add(imageBlueWMinute);
		mSwitchWTHTAnimationViews.add(imageBlueWBase);
		mSwitchWTHTAnimationViews.add(imageWhiteWHour);
		mSwitchWTHTAnimationViews.add(imageWhiteWMinute);
		mSwitchWTHTAnimationViews.add(imageWhiteWBase);

		// 回転アニメーション
		// 時針
		mSwitchWTHTAnimationHandViews.add(handHour12);
		// 分針
		mSwitchWTHTAnimationHandViews.add(handMinute);
		// 秒針
		mSwitchWTHTAnimationHandViews.add(handSecond);
		// 世界時刻分針
		mSwitchWTHTAnimationHandViews.add(handWT_Minute);
		// 世界時刻時針12h
		mSwitchWTHTAnimationHandViews.add(handWT_Hour12);
		// 世界時刻G景観
		mSwitchWTHTAnimationViews.add(watchGageWorldTime);
		// 世界時刻時針24h
		mSwitchWTHTAnimationHandViews.add(watchHandWorldTimeH);
		mSwitchWTHTAnimationViews.add(watchGageWorldTimeH24);
		// UTC針
		mSwitchWTHTAnimationHandViews.add(watchHandWorldTimeUTC);
		// 世界時刻・自宅時刻 入れ替え
		mSwitchWTHTAnimationViews.add(imageHomeWorldTimeSwap);
		// 区切り線
		mSwitchWTHTAnimationViews.add(imageDivision1);
		// 三角形
		mSwitchWTHTAnimationViews.add(imageWorldTimeArrow);
		// 曜日時針
		mSwitchWTHTAnimationHandViews.add(handFuncWDayhour);
		// 曜日のG景観
		mSwitchWTHTAnimationViews.add(watchGageFunctionWeekDay);
		// 上部オーバーレイ
		mSwitchWTHTAnimationViews.add(imageTopBalBlue);
		mSwitchWTHTAnimationViews.add(imageTopBalWhite);
		mSwitchWTHTAnimationViews.add(layoutDayWday);
		// 表示状態の変更（スモーク）
		mSwitchWTHTAnimationViews.add(imageFumu);
		// 表示状態の変更（曜日時針）
		mSwitchWTHTAnimationHandViews.add(watchHandFunctionWeekDayForEase);
		// 表示状態の変更（曜日G景観）
		mSwitchWTHTAnimationViews.add(watchGageFunctionWeekDayForEase);
		// 表示状態の変更（世界時刻G景観）
		mSwitchWTHTAnimationViews.add(watchGageWorldTimeForEase);

		// リストの初期化
		mSwitchWTHTAnimationInvisibleViews.clear();

		// リストの登録
		mSwitchWTHTAnimationInvisibleViews.add(buttonDone);
		mSwitchWTHTAnimationInvisibleViews.add(imageWhiteHourHand);
		mSwitchWTHTAnimationInvisibleViews.add(imageWhiteMinuteHand);
		mSwitchWTHTAnimationInvisibleViews.add(imageWhiteBaseGage);
		mSwitchWTHTAnimationInvisibleViews.add(imageBlueHand);
		mSwitchWTHTAnimationInvisibleViews.add(imageBlueMinuteHand);
		mSwitchWTHTAnimationInvisibleViews.add(imageBlueBaseHour);
		mSwitchWTHTAnimationInvisibleViews.add(imageBlueWHour);
		mSwitchWTHTAnimationInvisibleViews.add(imageBlueWMinute);
		mSwitchWTHTAnimationInvisibleViews.add(imageBlueWBase);
		mSwitchWTHTAnimationInvisibleViews.add(imageWhiteWHour);
		mSwitchWTHTAnimationInvisibleViews.add(imageWhiteWMinute);
		mSwitchWTHTAnimationInvisibleViews.add(imageWhiteWBase);
		mSwitchWTHTAnimationInvisibleViews.add(watchGageFunctionWeekDayForEase);
		mSwitchWTHTAnimationInvisibleViews.add(watchGageWorldTimeForEase);
		mSwitchWTHTAnimationInvisibleViews.add(watchHandFunctionWeekDayForEase);
		mSwitchWTHTAnimationInvisibleViews.add(watchHandWorldTimeH24ForEase);
		mSwitchWTHTAnimationInvisibleViews.add(watchGageWorldTimeH24ForEase);
		mSwitchWTHTAnimationInvisibleViews.add(watchHandWorldTimeUtcForEase);
		mSwitchWTHTAnimationInvisibleViews.add(imageFumu);		// スモーク

		// 全体のアニメーション
		mAnimationSetSwitchWTHT = new AnimatorSet();
		// All builders run together; the offsets inside each one set the order.
		mAnimationSetSwitchWTHT.playTogether(
				objectAnimatorBuilderDone.build(),
				objectAnimatorBuilderHome.build(),
				objectAnimatorBuilderHomeBloom.build(),
				objectAnimatorBuilderWorld.build(),
				objectAnimatorBuilderWorldBloom.build(),
				objectAnimatorBuilderDigitalClock.build(),
				objectAnimatorBuilderWTTranslate.build(),
				objectAnimatorBuilderWTText.build(),
				objectAnimatorBuilderHTTranslate.build(),
				objectAnimatorBuilderHTText.build(),
				objectAnimatorBuilderBase.build(),
				objectAnimatorBuilderWhiteHourHand.build(),
				objectAnimatorBuilderWhiteMinuteHand.build(),
				objectAnimatorBuilderWhiteGage.build(),
				objectAnimatorBuilderBlueHour.build(),
				objectAnimatorBuilderBlueMinute.build(),
				objectAnimatorBuilderBlueGage.build(),
				objectAnimatorBuilderBlueWHour.build(),
				objectAnimatorBuilderBlueWMinute.build(),
				objectAnimatorBuilderBlueWGage.build(),
				objectAnimatorBuilderWhiteWHour.build(),
				objectAnimatorBuilderWhiteWMinute.build(),
				objectAnimatorBuilderWhiteWGage.build());

		mAnimationSetSwitchWTHT.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				// ビューの表示化処理
				for (View view : mSwitchWTHTAnimationInvisibleViews) {
					view.setVisibility(View.VISIBLE);
				}

				// Switching the action bar to the custom cancel layout sets DISPLAY_SHOW_CUSTOM,
				// which is what isSwitchWTHTMode reads; the custom view is inflated only on the
				// first run and reused after that.
				ActionBar actionBar = getActionBar();
				if (actionBar != null) {
					actionBar.setDisplayShowHomeEnabled(false);
					actionBar.setDisplayHomeAsUpEnabled(false);
					actionBar.setHomeButtonEnabled(false);
					actionBar.setDisplayShowTitleEnabled(false);
					actionBar.setDisplayShowCustomEnabled(true);
					if (actionBar.getCustomView() == null) {
						actionBar.setCustomView(R.layout.edf_actionbar_custom_cancel);
					}

					View layoutCancel = EdfEQB600HomeActivity.this.findViewById(R.id.layout_cancel);
					// The cancel layout is looked up on every start and given the shared click
					// listener.
					layoutCancel.setOnClickListener(mOnClickListener);
					layoutCancel.setVisibility(View.VISIBLE);

					// Makes onPrepareOptionsMenu run again so the guide item hides.
					invalidateOptionsMenu();
				}
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Once the set ends, isAnimationRunning stops counting it, but swap mode lasts
				// until done, cancel or Back.
				mAnimationSetSwitchWTHT = null;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		mAnimationSetSwitchWTHT.start();
	}

	/**
	 * Plays after a successful swap write: the copies return the other way, the real hands and
	 * gauges fade back in, the 24-hour hand turns to its new angle, and at the end the layout is
	 * reset with the swapped cities.
	 */
	private void startApplyAnimation() {
		// The cancel layout is hidden so the swap cannot be cancelled midway.
		findViewById(R.id.layout_cancel).setVisibility(View.INVISIBLE);
		// setIsUpdateWT(false) here and setIsUpdateWT(true) in onAnimationEnd bracket the
		// animation.
		mWatchfaceController.setIsUpdateWT(false);

		View buttonDone = findViewById(R.id.button_done);
		View layoutHTDigital = findViewById(R.id.layout_wt_ht_digital);
		TextView textCityWT = (TextView) findViewById(R.id.text_wt_city);
		View separatorLeft = findViewById(R.id.separator_left);
		TextView textCityHT = (TextView) findViewById(R.id.text_ht_city);
		TextView textTitleWT = (TextView) findViewById(R.id.text_wt_title);
		// 入れ替えアニメーション用ビュー
		View imageBlueHand = findViewById(R.id.image_animation_hand_h_blue_basetime);
		View imageBlueMinuteHand = findViewById(R.id.image_animation_hand_m_blue_basetime);
		View imageBlueBaseHour = findViewById(R.id.image_animation_watchbasebase_blue_basetime);
		View imageWhiteWHour = findViewById(R.id.image_animation_hand_h_white_worldtime);
		View imageWhiteWMinute = findViewById(R.id.image_animation_hand_m_white_worldtime);
		View imageWhiteWBase = findViewById(R.id.image_animation_watchbasebase_white_worldtime);
		// 入れ替えアニメーションに使用するビュー
		View handHour12 = findViewById(mWatchfaceController.getHand(WatchfaceController.HandType.BASETIME_HOUR12).getResId());
		View handMinute = findViewById(mWatchfaceController.getHand(WatchfaceController.HandType.BASETIME_MINUTE).getResId());
		View handSecond = findViewById(mWatchfaceController.getHand(WatchfaceController.HandType.BASETIME_SECOND).getResId());
		View handBaseEaseHour12 = findViewById(mWatchfaceController.getHand(WatchfaceController.HandType.BASETIME_HOUR12_FOR_EASE).getResId());
		View handBaseEaseMinute = findViewById(mWatchfaceController.getHand(WatchfaceController.HandType.BASETIME_MINUTE_FOR_EASE).getResId());
		View handBaseEaseSecond = findViewById(mWatchfaceController.getHand(WatchfaceController.HandType.BASETIME_SECOND_FOR_EASE).getResId());

		View handWT_Minute = findViewById(mWatchfaceController.getHand(WatchfaceController.HandType.WORLDTIME_MINUTE).getResId());
		View handWT_Hour12 = findViewById(mWatchfaceController.getHand(WatchfaceController.HandType.WORLDTIME_HOUR12).getResId());
		View watchGageWorldTime = findViewById(mWatchfaceController.getGage(WatchfaceController.GageType.WORLDTIME).getResId());
		ClippedImageView handWT_MinuteForEase = (ClippedImageView) findViewById(mWatchfaceController.getHand(WatchfaceController.HandType.WORLDTIME_MINUTE_FOR_EASE2).getResId());
		ClippedImageView handWT_Hour12ForEase = (ClippedImageView) findViewById(mWatchfaceController.getHand(WatchfaceController.HandType.WORLDTIME_HOUR12_FOR_EASE2).getResId());
		ClippedImageView watchGageWorldTimeForEase = (ClippedImageView) findViewById(mWatchfaceController.getGage(WatchfaceController.GageType.WORLDTIME_FOR_EASE2).getResId());
		View watchHandWorldTimeH = findViewById(mWatchfaceController.getHand(WatchfaceController.HandType.WORLDTIME_HOUR24).getResId());
		View watchGageWorldTimeH24 = findViewById(mWatchfaceController.getGage(WatchfaceController.GageType.WORLDTIME_HOUR24).getResId());
		View watchHandWorldTimeUTC = findViewById(mWatchfaceController.getHand(WatchfaceController.HandType.UTC).getResId());
		ClippedImageView watchHandWorldTimeHForEase = (ClippedImageView) findViewById(mWatchfaceController.getHand(WatchfaceController.HandType.WORLDTIME_HOUR24_FOR_EASE2).getResId());
		ClippedImageView watchGageWorldTimeH24ForEase = (ClippedImageView) findViewById(mWatchfaceController.getGage(WatchfaceController.GageType.WORLDTIME_HOUR24_FOR_EASE2).getResId());
		ClippedImageView watchHandWorldTimeUTCForEase = (ClippedImageView) findViewById(mWatchfaceController.getHand(WatchfaceController.HandType.UTC_FOR_EASE2).getResId());
		View imageHomeWorldTimeSwap = findViewById(R.id.image_wt_ht_swap);
		View imageDivision1 = findViewById(R.id.image_div_img);
		View imageWorldTimeArrow = findViewById(R.id.image_worldtime_arrow);
		View handFuncWDayhour = findViewById(mWatchfaceController.getHand(WatchfaceController.HandType.FUNCTION).getResId());
		View watchGageFunctionWeekDay = findViewById(mWatchfaceController.getGage(WatchfaceController.GageType.FUNCTION_WDAY).getResId());
		View imageTopBalBlue = findViewById(R.id.guide_top_overlay_blue);
		ClippedImageView imageTopBalRed = (ClippedImageView) findViewById(R.id.guide_top_overlay_red);
		View imageTopBalWhite = findViewById(R.id.guide_top_overlay_white);
		View layoutDayWday = findViewById(R.id.layout_day_wday);
		View imageFunFu = findViewById(R.id.layout_smoke);
		// 曜日時を消す用ビュー
		View watchHandFunctionWeekDayForEase = findViewById(mWatchfaceController.getHand(WatchfaceController.HandType.FUNCTION_FOR_EASE).getResId());
		View watchGageFunctionWeekDayForEase = findViewById(mWatchfaceController.getGage(WatchfaceController.GageType.FUNCTION_WDAY_FOR_EASE).getResId());
		// UTCを消す用のビュー
		View watchHandWorldTimeUTCForEase2 = findViewById(mWatchfaceController.getHand(WatchfaceController.HandType.UTC_FOR_EASE).getResId());
		// 世界時刻24hを消す用ビュー
		View watchHandWorldTimeHForEase2 = findViewById(mWatchfaceController.getHand(WatchfaceController.HandType.WORLDTIME_HOUR24_FOR_EASE).getResId());
		View watchGageWorldTimeH24ForEase2 = findViewById(mWatchfaceController.getGage(WatchfaceController.GageType.WORLDTIME_HOUR24_FOR_EASE).getResId());

		// 各Viewの表示状態の設定
		float density = getResources().getDisplayMetrics().density;

		// 完了ボタンを下に下げるアニメーション
		ObjectAnimatorBuilder objectAnimatorBuilderDoneSlideDown = new ObjectAnimatorBuilder(buttonDone);
		float doneButtonHeight = buttonDone.getHeight();
		// The done button slides down by its own height over the first 300 ms.
		objectAnimatorBuilderDoneSlideDown.addTranslateYAnimation(0, 300, ObjectAnimatorBuilder.Easing.EASE_OUT, 0, doneButtonHeight);

		// デジタルの時計を上から下に下げるアニメーション
		float height = -132 * density;
		ObjectAnimatorBuilder objectAnimatorBuilderDigitalClock = new ObjectAnimatorBuilder(layoutHTDigital);
		// The digital clock returns from -66 dp to 0 over the first 300 ms, reversing the switch's
		// upward move.
		objectAnimatorBuilderDigitalClock.addTranslateYAnimation(0, 300, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, height / 2, 0);

		// Easeが終わりBlueに戻るアニメーション（世界時刻タイトルの色）
		int blueColor = getResources().getColor(R.color.edf_button_text_blue);
		ObjectAnimatorBuilder objectAnimatorBuilderWorldTimeTitleBlueChange = new ObjectAnimatorBuilder(textTitleWT);
		// The WT title, HT city name and separator flash blue to red at 500–700 ms and red back to
		// blue at 900–1300 ms.
		objectAnimatorBuilderWorldTimeTitleBlueChange.addChangeColorAnimation(500, 200, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, blueColor, Color.RED);
		objectAnimatorBuilderWorldTimeTitleBlueChange.addChangeColorAnimation(900, 400, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, Color.RED, blueColor);

		// Easeが終わりBlueに戻るアニメーション（自宅時刻の都市名の色）
		ObjectAnimatorBuilder objectAnimatorBuilderWorldTimeCityBlueChange = new ObjectAnimatorBuilder(textCityHT);
		objectAnimatorBuilderWorldTimeCityBlueChange.addChangeColorAnimation(500, 200, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, blueColor, Color.RED);
		objectAnimatorBuilderWorldTimeCityBlueChange.addChangeColorAnimation(900, 400, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, Color.RED, blueColor);

		// Easeが終わりBlueに戻るアニメーション（区切り線Separaterの色）
		ObjectAnimatorBuilder objectAnimatorBuilderSeparaterBlueChange = new ObjectAnimatorBuilder(separatorLeft);
		objectAnimatorBuilderSeparaterBlueChange.addChangeColorAnimation(500, 200, ObjectAnimatorBuilder.Easing.EASE_IN_OUT,
				"background", blueColor, Color.RED);
		objectAnimatorBuilderSeparaterBlueChange.addChangeColorAnimation(900, 400, ObjectAnimatorBuilder.Easing.EASE_IN_OUT,
				"background", Color.RED, blueColor);

		// Easeが終わり消えるアニメーション
		// 世界時刻針のアニメーション
		ObjectAnimatorBuilder objectAnimatorBuilderWBaseBlue = new ObjectAnimatorBuilder(imageBlueHand);
		float x_bh = imageBlueHand.getX();
		// The blue home copies move by (+111 dp / 2, -50 dp / 2), the reverse of the world copies'
		// offset in the switch animation, at 300–500 ms, then fade out at 500–700 ms.
		float x_wbhStart = x_bh + 111 * density / 2;
		float y_bh = imageBlueHand.getY();
		float y_wbhStart = y_bh - 50 * density / 2;
		objectAnimatorBuilderWBaseBlue.addTranslateXAnimation(0, 0, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, x_bh, x_bh);
		objectAnimatorBuilderWBaseBlue.addTranslateYAnimation(0, 0, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, y_bh, y_bh);
		objectAnimatorBuilderWBaseBlue.addTranslateXAnimation(300, 200, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, x_bh, x_wbhStart);
		objectAnimatorBuilderWBaseBlue.addTranslateYAnimation(300, 200, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, y_bh, y_wbhStart);
		objectAnimatorBuilderWBaseBlue.addFadeOutAnimation(500, 200, ObjectAnimatorBuilder.Easing.EASE_IN_OUT);

		ObjectAnimatorBuilder objectAnimatorBuilderWBaseMinuteBlue = new ObjectAnimatorBuilder(imageBlueMinuteHand);
		float x_bm = imageBlueMinuteHand.getX();
		float x_wbmStart = x_bm + 111 * density / 2;
		float y_bm = imageBlueMinuteHand.getY();
		float y_wbmStart = y_bm - 50 * density / 2;
		objectAnimatorBuilderWBaseMinuteBlue.addTranslateXAnimation(0, 0, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, x_bm, x_bm);
		objectAnimatorBuilderWBaseMinuteBlue.addTranslateYAnimation(0, 0, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, y_bm, y_bm);
		objectAnimatorBuilderWBaseMinuteBlue.addTranslateXAnimation(300, 200, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, x_bm, x_wbmStart);
		objectAnimatorBuilderWBaseMinuteBlue.addTranslateYAnimation(300, 200, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, y_bm, y_wbmStart);
		objectAnimatorBuilderWBaseMinuteBlue.addFadeOutAnimation(500, 200, ObjectAnimatorBuilder.Easing.EASE_IN_OUT);

		// 世界時刻G景観のアニメーション
		ObjectAnimatorBuilder objectAnimatorBuilderWBaseHourBlue = new ObjectAnimatorBuilder(imageBlueBaseHour);
		float x_wbg = imageBlueBaseHour.getX();
		float y_wbg = imageBlueBaseHour.getY();
		objectAnimatorBuilderWBaseHourBlue.addTranslateXAnimation(0, 0, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, x_wbg, x_wbg);
		objectAnimatorBuilderWBaseHourBlue.addTranslateYAnimation(0, 0, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, y_wbg, y_wbg);
		// The blue gauge copy fades out over the first 300 ms without moving.
		objectAnimatorBuilderWBaseHourBlue.addFadeOutAnimation(0, 300, ObjectAnimatorBuilder.Easing.EASE_IN_OUT);

		// Easeが始まり消えるアニメーション
		// 自宅時刻針のアニメーション
		ObjectAnimatorBuilder objectAnimatorBuilderWBaseWhite = new ObjectAnimatorBuilder(imageWhiteWHour);
		float x_wh = imageWhiteWHour.getX();
		// The white world copies move by (-171 dp / 2, -112 dp / 2), the reverse of the home
		// copies' offset, then fade out.
		float x_wwbhStart = x_wh - 171 * density / 2;
		float y_wh = imageWhiteWHour.getY();
		float y_wwbhStart = y_wh - 112 * density / 2;
		objectAnimatorBuilderWBaseWhite.addTranslateXAnimation(0, 0, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, x_wh, x_wh);
		objectAnimatorBuilderWBaseWhite.addTranslateYAnimation(0, 0, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, y_wh, y_wh);
		objectAnimatorBuilderWBaseWhite.addTranslateXAnimation(300, 200, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, x_wh, x_wwbhStart);
		objectAnimatorBuilderWBaseWhite.addTranslateYAnimation(300, 200, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, y_wh, y_wwbhStart);
		objectAnimatorBuilderWBaseWhite.addFadeOutAnimation(500, 200, ObjectAnimatorBuilder.Easing.LINEAR);

		ObjectAnimatorBuilder objectAnimatorBuilderWBaseMinuteWhite = new ObjectAnimatorBuilder(imageWhiteWMinute);
		float x_wm = imageWhiteWMinute.getX();
		float x_wwbmStart = x_wm - 171 * density / 2;
		float y_wm = imageWhiteWMinute.getY();
		float y_wwbmStart = y_wm - 112 * density / 2;
		objectAnimatorBuilderWBaseMinuteWhite.addTranslateXAnimation(0, 0, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, x_wm, x_wm);
		objectAnimatorBuilderWBaseMinuteWhite.addTranslateYAnimation(0, 0, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, y_wm, y_wm);
		objectAnimatorBuilderWBaseMinuteWhite.addTranslateXAnimation(300, 200, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, x_wm, x_wwbmStart);
		objectAnimatorBuilderWBaseMinuteWhite.addTranslateYAnimation(300, 200, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, y_wm, y_wwbmStart);
		objectAnimatorBuilderWBaseMinuteWhite.addFadeOutAnimation(500, 200, ObjectAnimatorBuilder.Easing.LINEAR);

		// 自宅時刻G景観のアニメーション
		ObjectAnimatorBuilder objectAnimatorBuilderWBaseHourWhite = new ObjectAnimatorBuilder(imageWhiteWBase);
		float x_wwbg = imageWhiteWBase.getX();
		float y_wwbg = imageWhiteWBase.getY();
		objectAnimatorBuilderWBaseHourWhite.addTranslateXAnimation(0, 0, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, x_wwbg, x_wwbg);
		objectAnimatorBuilderWBaseHourWhite.addTranslateYAnimation(0, 0, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, y_wwbg, y_wwbg);
		objectAnimatorBuilderWBaseHourWhite.addFadeOutAnimation(0, 300, ObjectAnimatorBuilder.Easing.LINEAR);

		// Easeが終わり時刻文字が現れるアニメーション
		ObjectAnimatorBuilder objectAnimatorBuilderBaseAlpha = new ObjectAnimatorBuilder(handHour12, handMinute, handSecond);
		// The real base hands fade in at 900–1300 ms while their ease copies, hidden at 0 ms, fade
		// in at 500–900 ms and out at 900–1300 ms, a cross-fade over the copies.
		objectAnimatorBuilderBaseAlpha.addFadeInAnimation(900, 400, ObjectAnimatorBuilder.Easing.LINEAR);

		// Easeが終わり消えるアニメーション
		ObjectAnimatorBuilder objectAnimatorBuilderBaseAlphaEase = new ObjectAnimatorBuilder(handBaseEaseHour12, handBaseEaseMinute, handBaseEaseSecond);
		objectAnimatorBuilderBaseAlphaEase.addFadeOutAnimation(0, 0, ObjectAnimatorBuilder.Easing.LINEAR);
		objectAnimatorBuilderBaseAlphaEase.addFadeInAnimation(500, 400, ObjectAnimatorBuilder.Easing.LINEAR);
		objectAnimatorBuilderBaseAlphaEase.addFadeOutAnimation(900, 400, ObjectAnimatorBuilder.Easing.LINEAR);

		// Easeが終わり時刻文字が現れるアニメーション
		ObjectAnimatorBuilder objectAnimatorBuilderWorldTimeEaseInHAlpha =
				new ObjectAnimatorBuilder(handWT_Minute, handWT_Hour12, watchGageWorldTime);
		objectAnimatorBuilderWorldTimeEaseInHAlpha.addFadeInAnimation(900, 400, ObjectAnimatorBuilder.Easing.LINEAR);

		// Easeが終わり消えるアニメーション
		ObjectAnimatorBuilder objectAnimatorBuilderEaseHAlpha =
				new ObjectAnimatorBuilder(handWT_MinuteForEase, handWT_Hour12ForEase, watchGageWorldTimeForEase);
		// The FOR_EASE2 copies appear at once at 500 ms, clip in from 0 to 1 at 500–900 ms, fade
		// out at 900–1300 ms, and have their clip rate reset to 0 at 1300 ms for the next run.
		objectAnimatorBuilderEaseHAlpha.addFadeInAnimation(500, 0, ObjectAnimatorBuilder.Easing.LINEAR);
		objectAnimatorBuilderEaseHAlpha.addClippedRateAnimation(500, 400, ObjectAnimatorBuilder.Easing.LINEAR, 0f, 1f);
		objectAnimatorBuilderEaseHAlpha.addFadeOutAnimation(900, 400, ObjectAnimatorBuilder.Easing.LINEAR);
		objectAnimatorBuilderEaseHAlpha.addClippedRateAnimation(1300, 0, ObjectAnimatorBuilder.Easing.LINEAR, 1f, 0f);

		// 世界時刻時針24hを回転させるアニメーション
		ObjectAnimatorBuilder objectAnimatorBuilderWTime24Rot = new ObjectAnimatorBuilder(watchHandWorldTimeH);
		// 変更前
		float pre_angle = mPrevHandWTHour24Rotation;

		// 変更後
		float angle = watchHandWorldTimeH.getRotation();
		// When the new angle is larger, 360 is subtracted so the hand always turns to a lower
		// rotation: from 30 to 90 it animates 30 → -270, a 300° turn, while from 90 to 30 it
		// animates 90 → 30 directly.
		if (pre_angle < angle) {
			// 反時計回しの場合には -360f 引く
			angle -= 360f;
		}

		// The real 24-hour hand is held at the old angle from 0 ms, fades in at 900–1300 ms, and
		// turns at 1300–1600 ms.
		objectAnimatorBuilderWTime24Rot.addRotationAnimation(0, 0, ObjectAnimatorBuilder.Easing.LINEAR, pre_angle, pre_angle);
		objectAnimatorBuilderWTime24Rot.addFadeInAnimation(900, 400, ObjectAnimatorBuilder.Easing.LINEAR);
		objectAnimatorBuilderWTime24Rot.addRotationAnimation(1300, 300, ObjectAnimatorBuilder.Easing.LINEAR, pre_angle, angle);

		ObjectAnimatorBuilder objectAnimatorBuilderWTime24 = new ObjectAnimatorBuilder(watchGageWorldTimeH24);
		objectAnimatorBuilderWTime24.addFadeInAnimation(900, 400, ObjectAnimatorBuilder.Easing.LINEAR);

		// UTC針のアニメーション
		ObjectAnimatorBuilder objectAnimatorBuilderUTC = new ObjectAnimatorBuilder(watchHandWorldTimeUTC);
		float utcAngle = watchHandWorldTimeUTC.getRotation();
		// The UTC hand makes one full backward turn at 1300–1600 ms, then snaps back at 1600 ms so
		// its rotation ends in the original range: 45 → -315 → 45.
		float moveDegreeAngle = utcAngle - 360f;
		objectAnimatorBuilderUTC.addFadeInAnimation(900, 400, ObjectAnimatorBuilder.Easing.LINEAR);
		objectAnimatorBuilderUTC.addRotationAnimation(1300, 300, ObjectAnimatorBuilder.Easing.LINEAR, utcAngle, moveDegreeAngle);
		objectAnimatorBuilderUTC.addRotationAnimation(1600, 0, ObjectAnimatorBuilder.Easing.LINEAR, moveDegreeAngle, utcAngle);

		// Easeが終わり消えるアニメーション
		ObjectAnimatorBuilder objectAnimatorBuilderWTimeH24ForEase =
				new ObjectAnimatorBuilder(watchHandWorldTimeHForEase, watchGageWorldTimeH24ForEase, watchHandWorldTimeUTCForEase);
		objectAnimatorBuilderWTimeH24ForEase.addFadeInAnimation(500, 0, ObjectAnimatorBuilder.Easing.LINEAR);
		objectAnimatorBuilderWTimeH24ForEase.addClippedRateAnimation(500, 400, ObjectAnimatorBuilder.Easing.LINEAR, 0f, 1f);
		// These 24-hour ease copies fade out later, at 1100–1300 ms, before their clip rate resets
		// to 0 at 1300 ms.
		objectAnimatorBuilderWTimeH24ForEase.addFadeOutAnimation(1100, 200, ObjectAnimatorBuilder.Easing.LINEAR);
		objectAnimatorBuilderWTimeH24ForEase.addClippedRateAnimation(1300, 0, ObjectAnimatorBuilder.Easing.LINEAR, 1f, 0f);

		// Ease用の時針24hを変更前の角度に合わせる
		ObjectAnimatorBuilder objectAnimatorBuilderWTimeH24ForEear2Rot = new ObjectAnimatorBuilder(watchHandWorldTimeHForEase);
		// Holds the ease 24-hour copy at the old angle from the start.
		objectAnimatorBuilderWTimeH24ForEear2Rot.addRotationAnimation(0, 0, ObjectAnimatorBuilder.Easing.LINEAR, pre_angle, pre_angle);

		// 画像系の設定

		// 世界時刻・自宅時刻のアニメーション
		ObjectAnimatorBuilder objectAnimatorBuilderHome = new ObjectAnimatorBuilder(
				imageHomeWorldTimeSwap,
				imageDivision1,
				handFuncWDayhour,
				watchGageFunctionWeekDay,
				imageTopBalWhite,
				layoutDayWday
		);

		// Home decorations fade back in at 500–700 ms and the world-time arrow at 1100–1300 ms.
		objectAnimatorBuilderHome.addFadeInAnimation(500, 200, ObjectAnimatorBuilder.Easing.LINEAR);

		// 世界時刻の矢印を表示させるアニメーション
		ObjectAnimatorBuilder objectAnimatorBuilderArrow = new ObjectAnimatorBuilder(imageWorldTimeArrow);
		objectAnimatorBuilderArrow.addFadeInAnimation(1100, 200, ObjectAnimatorBuilder.Easing.LINEAR);

		// Easeが終わり消えるアニメーション
		ObjectAnimatorBuilder objectAnimatorBuilderTopBlue = new ObjectAnimatorBuilder(imageTopBalBlue);
		objectAnimatorBuilderTopBlue.addFadeInAnimation(900, 400, ObjectAnimatorBuilder.Easing.LINEAR);

		ObjectAnimatorBuilder objectAnimatorBuilderTopRed = new ObjectAnimatorBuilder(imageTopBalRed);
		objectAnimatorBuilderTopRed.addFadeInAnimation(500, 0, ObjectAnimatorBuilder.Easing.LINEAR);

		// The red overlay appears at 500 ms, clips from 0 to 0.47 at 500–900 ms, fades out at
		// 900–1300 ms, and its rate is set back to 0 at 1300 ms.
		objectAnimatorBuilderTopRed.addClippedRateAnimation(500, 400, ObjectAnimatorBuilder.Easing.LINEAR, 0.0f, 0.47000003f);
		objectAnimatorBuilderTopRed.addFadeOutAnimation(900, 400, ObjectAnimatorBuilder.Easing.LINEAR);
		objectAnimatorBuilderTopRed.addClippedRateAnimation(1300, 0, ObjectAnimatorBuilder.Easing.LINEAR, 1f, 0f);

		// 立ち上る煙のアニメーション
		ObjectAnimatorBuilder objectAnimatorBuilderFumu = new ObjectAnimatorBuilder(imageFunFu);
		// The smoke layer shown during swap mode fades out at 300–500 ms.
		objectAnimatorBuilderFumu.addFadeOutAnimation(300, 200, ObjectAnimatorBuilder.Easing.LINEAR);

		// Easeが終わり消えるアニメーション
		ObjectAnimatorBuilder objectAnimatorBuilderFunctionAlphaEase =
				new ObjectAnimatorBuilder(watchHandFunctionWeekDayForEase, watchGageFunctionWeekDayForEase, watchHandWorldTimeUTCForEase2,
						watchHandWorldTimeHForEase2, watchGageWorldTimeH24ForEase2, watchHandWorldTimeUTCForEase2);
		// The ease copies that the switch animation showed fade out at 500–700 ms.
		objectAnimatorBuilderFunctionAlphaEase.addFadeOutAnimation(500, 200, ObjectAnimatorBuilder.Easing.LINEAR);

		// リストの初期化
		mApplyAnimationViews.clear();
		mApplyAnimationHandViews.clear();
		mApplyAnimationInvisibleViews.clear();

		// リストの登録
		// 表示のみ
		mApplyAnimationViews.add(buttonDone);
		mApplyAnimationViews.add(layoutHTDigital);
		mApplyAnimationViews.add(textCityWT);
		mApplyAnimationViews.add(separatorLeft);
		mApplyAnimationViews.add(textCityHT);
		mApplyAnimationViews.add(textTitleWT);
		mApplyAnimationViews.add(imageBlueHand);
		mApplyAnimationViews.add(imageBlueMinuteHand);
		mApplyAnimationViews.add(imageBlueBaseHour);
		mApplyAnimationViews.add(imageWhiteWHour);
		mApplyAnimationViews.add(imageWhiteWMinute);
		mApplyAnimationViews.add(imageWhiteWBase);

		// 回転アニメーション
		// 時針
		mApplyAnimationHandViews.add(handHour12);
		// 分針
		mApplyAnimationHandViews.add(handMinute);
		// 秒針
		mApplyAnimationHandViews.add(handSecond);

		// 表示状態の変更
		mApplyAnimationHandViews.add(handBaseEaseHour12);
		mApplyAnimationHandViews.add(handBaseEaseMinute);
		mApplyAnimationHandViews.add(handBaseEaseSecond);

		// 世界時刻分針
		mApplyAnimationHandViews.add(handWT_Minute);
		// 世界時刻時針12h
		mApplyAnimationHandViews.add(handWT_Hour12);
		// 世界時刻G景観
		mApplyAnimationViews.add(watchGageWorldTime);

		// 表示状態の変更
		mApplyAnimationHandViews.add(handWT_MinuteForEase);
		mApplyAnimationHandViews.add(handWT_Hour12ForEase);
		mApplyAnimationViews.add(watchGageWorldTimeForEase);

		// 世界時刻時針24h
		mApplyAnimationHandViews.add(watchHandWorldTimeH);
		mApplyAnimationViews.add(watchGageWorldTimeH24);
		// UTC針
		mApplyAnimationHandViews.add(watchHandWorldTimeUTC);

		// 表示状態の変更
		mApplyAnimationHandViews.add(watchHandWorldTimeHForEase);
		mApplyAnimationViews.add(watchGageWorldTimeH24ForEase);
		mApplyAnimationViews.add(watchHandWorldTimeUTCForEase);

		// 世界時刻・自宅時刻 入れ替え
		mApplyAnimationViews.add(imageHomeWorldTimeSwap);
		// 区切り線
		mApplyAnimationViews.add(imageDivision1);
		// 三角形
		mApplyAnimationViews.add(imageWorldTimeArrow);
		// 曜日時針
		mApplyAnimationHandViews.add(handFuncWDayhour);
		// 曜日のG景観
		mApplyAnimationViews.add(watchGageFunctionWeekDay);
		// 上部オーバーレイ
		mApplyAnimationViews.add(imageTopBalBlue);
		mApplyAnimationViews.add(imageTopBalRed);
		mApplyAnimationViews.add(imageTopBalWhite);
		mApplyAnimationViews.add(layoutDayWday);
		// 表示状態の変更（スモーク）
		mApplyAnimationViews.add(imageFunFu);

		// 表示状態の変更（曜日時針）
		mApplyAnimationHandViews.add(watchHandFunctionWeekDayForEase);
		// 表示状態の変更（曜日G景観）
		mApplyAnimationViews.add(watchGageFunctionWeekDayForEase);

		// 表示状態の変更（UTC）
		mApplyAnimationViews.add(watchHandWorldTimeUTCForEase2);

		// 表示状態の変更（時針24h）
		mApplyAnimationHandViews.add(watchHandWorldTimeHForEase2);
		mApplyAnimationViews.add(watchGageWorldTimeH24ForEase2);
		mApplyAnimationViews.add(watchHandWorldTimeUTCForEase2);

		// 非表示指定
		mApplyAnimationInvisibleViews.add(handBaseEaseHour12);
		mApplyAnimationInvisibleViews.add(handBaseEaseMinute);
		mApplyAnimationInvisibleViews.add(handBaseEaseSecond);
		mApplyAnimationInvisibleViews.add(handWT_MinuteForEase);
		mApplyAnimationInvisibleViews.add(handWT_Hour12ForEase);
		mApplyAnimationInvisibleViews.add(watchGageWorldTimeForEase);
		mApplyAnimationInvisibleViews.add(watchHandWorldTimeHForEase);
		mApplyAnimationInvisibleViews.add(watchGageWorldTimeH24ForEase);
		mApplyAnimationInvisibleViews.add(watchHandWorldTimeUTCForEase);
		mApplyAnimationInvisibleViews.add(imageTopBalRed);

		// 全体のアニメーション
		mAnimationSetApply = new AnimatorSet();
		mAnimationSetApply.playTogether(
				objectAnimatorBuilderDoneSlideDown.build(),
				objectAnimatorBuilderDigitalClock.build(),
				objectAnimatorBuilderWorldTimeTitleBlueChange.build(),
				objectAnimatorBuilderWorldTimeCityBlueChange.build(),
				objectAnimatorBuilderSeparaterBlueChange.build(),
				objectAnimatorBuilderWBaseBlue.build(),
				objectAnimatorBuilderWBaseMinuteBlue.build(),
				objectAnimatorBuilderWBaseHourBlue.build(),
				objectAnimatorBuilderWBaseWhite.build(),
				objectAnimatorBuilderWBaseMinuteWhite.build(),
				objectAnimatorBuilderWBaseHourWhite.build(),
				objectAnimatorBuilderBaseAlpha.build(),
				objectAnimatorBuilderBaseAlphaEase.build(),
				objectAnimatorBuilderWorldTimeEaseInHAlpha.build(),
				objectAnimatorBuilderEaseHAlpha.build(),
				objectAnimatorBuilderWTime24Rot.build(),
				objectAnimatorBuilderWTime24.build(),
				objectAnimatorBuilderUTC.build(),
				objectAnimatorBuilderWTimeH24ForEase.build(),
				objectAnimatorBuilderWTimeH24ForEear2Rot.build(),
				objectAnimatorBuilderHome.build(),
				objectAnimatorBuilderArrow.build(),
				objectAnimatorBuilderTopBlue.build(),
				objectAnimatorBuilderTopRed.build(),
				objectAnimatorBuilderFumu.build(),
				objectAnimatorBuilderFunctionAlphaEase.build()
		);

		mAnimationSetApply.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator aAnimation) {

				// 非表示のものを戻す
				handBaseEaseHour12.setVisibility(View.VISIBLE);
				handBaseEaseMinute.setVisibility(View.VISIBLE);
				handBaseEaseSecond.setVisibility(View.VISIBLE);
				handWT_MinuteForEase.setVisibility(View.VISIBLE);
				handWT_MinuteForEase.setType(ClippedView.ClipType.PARTIAL_IN);
				handWT_MinuteForEase.setDirection(ClippedView.ClipDirection.IN_TO_OUT);
				handWT_MinuteForEase.setClippedRate(0f);
				handWT_Hour12ForEase.setVisibility(View.VISIBLE);
				handWT_Hour12ForEase.setType(ClippedView.ClipType.PARTIAL_IN);
				handWT_Hour12ForEase.setDirection(ClippedView.ClipDirection.IN_TO_OUT);
				handWT_Hour12ForEase.setClippedRate(0f);
				watchGageWorldTimeForEase.setVisibility(View.VISIBLE);
				watchGageWorldTimeForEase.setType(ClippedView.ClipType.PARTIAL_IN);
				watchGageWorldTimeForEase.setDirection(ClippedView.ClipDirection.IN_TO_OUT);
				watchGageWorldTimeForEase.setClippedRate(0f);
				watchHandWorldTimeHForEase.setVisibility(View.VISIBLE);
				watchHandWorldTimeHForEase.setType(ClippedView.ClipType.PARTIAL_IN);
				watchHandWorldTimeHForEase.setDirection(ClippedView.ClipDirection.IN_TO_OUT);
				watchHandWorldTimeHForEase.setClippedRate(0f);
				watchGageWorldTimeH24ForEase.setVisibility(View.VISIBLE);
				watchGageWorldTimeH24ForEase.setType(ClippedView.ClipType.PARTIAL_IN);
				watchGageWorldTimeH24ForEase.setDirection(ClippedView.ClipDirection.IN_TO_OUT);
				watchGageWorldTimeH24ForEase.setClippedRate(0f);
				watchHandWorldTimeUTCForEase.setVisibility(View.VISIBLE);
				watchHandWorldTimeUTCForEase.setType(ClippedView.ClipType.PARTIAL_IN);
				watchHandWorldTimeUTCForEase.setDirection(ClippedView.ClipDirection.IN_TO_OUT);
				watchHandWorldTimeUTCForEase.setClippedRate(0f);
				imageTopBalRed.setVisibility(View.VISIBLE);
				imageTopBalRed.setType(ClippedView.ClipType.PARTIAL_IN);
				imageTopBalRed.setDirection(ClippedView.ClipDirection.BOTTOM_TO_TOP);
				imageTopBalRed.setClippedRate(0f);
			}

			@Override
			public void onAnimationEnd(Animator aAnimation) {
				// Nulls the set, resets views and the action bar, rewrites the city panels with
				// the swapped cities, then resumes WT updates; resetLayout also restores the
				// colors of both city names.
				mAnimationSetApply = null;
				// レイアウト元に戻す
				resetLayout();

				// 都市情報設定
				updateCityInfoLayout();

				mWatchfaceController.setIsUpdateWT(true);
			}

			@Override
			public void onAnimationCancel(Animator aAnimation) {
			}

			@Override
			public void onAnimationRepeat(Animator aAnimation) {
			}
		});
		mAnimationSetApply.start();
	}

	/**
	 * Cross-fades the world-time panel from the old city, drawn in separate animation-target
	 * views, to the new one already in the real views, while the WT hands and 24-hour hand turn
	 * from the old angle to the new one.
	 */
	private void startWTChangeAnimation(DSTCityInfo aBeforeWtDstCityInfo, final DSTCityInfo aAfterWtDstCityInfo) {

		TextView textCityWT = (TextView) findViewById(R.id.text_wt_city);
		// 区切り線
		View separatorLeft = findViewById(R.id.separator_left);
		// 世界時刻変更時のUI
		View layoutDateWT = findViewById(R.id.text_wt_date);
		View degitalclockWT = findViewById(R.id.degitalclock_world_time);
		// The *_for_animation views show the old city and fade out at 0–400 ms while the real WT
		// date and clock fade in over the same span.
		final TextView textCityWTAnimationTarget = (TextView) findViewById(R.id.text_wt_city_for_animation);
		DateView textDateWTAnimationTarget = (DateView) findViewById(R.id.text_wt_date_for_animation);
		final EdfDigitalClockView degitalclockWTAnimationTarget = (EdfDigitalClockView) findViewById(R.id.degitalclock_world_time_for_animation);
		TextView textTitleWT = (TextView) findViewById(R.id.text_wt_title);
		View handWT_Minute = findViewById(mWatchfaceController.getHand(WatchfaceController.HandType.WORLDTIME_MINUTE).getResId());
		View handWT_Hour12 = findViewById(mWatchfaceController.getHand(WatchfaceController.HandType.WORLDTIME_HOUR12).getResId());
		View watchGageWorldTime = findViewById(mWatchfaceController.getGage(WatchfaceController.GageType.WORLDTIME).getResId());
		ClippedImageView handWT_MinuteForEase = (ClippedImageView) findViewById(
				mWatchfaceController.getHand(WatchfaceController.HandType.WORLDTIME_MINUTE_FOR_EASE2).getResId());
		ClippedImageView handWT_Hour12ForEase = (ClippedImageView) findViewById(
				mWatchfaceController.getHand(WatchfaceController.HandType.WORLDTIME_HOUR12_FOR_EASE2).getResId());
		ClippedImageView watchGageWorldTimeForEase = (ClippedImageView) findViewById(
				mWatchfaceController.getGage(WatchfaceController.GageType.WORLDTIME_FOR_EASE2).getResId());
		View watchHandWorldTimeH = findViewById(mWatchfaceController.getHand(WatchfaceController.HandType.WORLDTIME_HOUR24).getResId());
		View watchGageWorldTimeH24 = findViewById(mWatchfaceController.getGage(WatchfaceController.GageType.WORLDTIME_HOUR24).getResId());
		View watchHandWorldTimeUTC = findViewById(mWatchfaceController.getHand(WatchfaceController.HandType.UTC).getResId());
		ClippedImageView watchHandWorldTimeHForEase = (ClippedImageView) findViewById(
				mWatchfaceController.getHand(WatchfaceController.HandType.WORLDTIME_HOUR24_FOR_EASE2).getResId());
		ClippedImageView watchGageWorldTimeH24ForEase = (ClippedImageView) findViewById(
				mWatchfaceController.getGage(WatchfaceController.GageType.WORLDTIME_HOUR24_FOR_EASE2).getResId());
		ClippedImageView watchHandWorldTimeUTCForEase = (ClippedImageView) findViewById(mWatchfaceController.getHand(WatchfaceController.HandType.UTC_FOR_EASE2).getResId());
		View imageWorldTimeArrow = findViewById(R.id.image_worldtime_arrow);
		View imageTopBalBlue = findViewById(R.id.guide_top_overlay_blue);
		ClippedImageView imageTopBalRed = (ClippedImageView) findViewById(R.id.guide_top_overlay_red);

		View watchGageWorldTimeForEase3 = findViewById(mWatchfaceController.getGage(WatchfaceController.GageType.WORLDTIME_FOR_EASE).getResId());

		View watchHandWorldTimeH24ForEase3 = findViewById(mWatchfaceController.getHand(WatchfaceController.HandType.WORLDTIME_HOUR24_FOR_EASE).getResId());
		View watchGageWorldTimeH24ForEase3 = findViewById(mWatchfaceController.getGage(WatchfaceController.GageType.WORLDTIME_HOUR24_FOR_EASE).getResId());
		View watchHandWorldTimeUTCForEase3 = findViewById(mWatchfaceController.getHand(WatchfaceController.HandType.UTC_FOR_EASE).getResId());

		// 世界時計変更時に使用する時分針のEASE裏のモノを消す
		mWatchfaceController.setPartsColor(mWatchfaceController.getGage(WatchfaceController.GageType.WORLDTIME_FOR_EASE),
				WatchfaceControllerBase.PartsColor.CLEAR);
		mWatchfaceController.setPartsColor(mWatchfaceController.getHand(WatchfaceController.HandType.WORLDTIME_HOUR24_FOR_EASE),
				WatchfaceControllerBase.PartsColor.CLEAR);
		mWatchfaceController.setPartsColor(mWatchfaceController.getGage(WatchfaceController.GageType.WORLDTIME_HOUR24_FOR_EASE),
				WatchfaceControllerBase.PartsColor.CLEAR);
		mWatchfaceController.setPartsColor(mWatchfaceController.getHand(WatchfaceController.HandType.UTC_FOR_EASE),
				WatchfaceControllerBase.PartsColor.CLEAR);

		int blueColor = getResources().getColor(R.color.edf_button_text_blue);

		ObjectAnimatorBuilder objectAnimatorBuilderWorldTimeCityHide = new ObjectAnimatorBuilder(textCityWTAnimationTarget, textDateWTAnimationTarget, degitalclockWTAnimationTarget);
		objectAnimatorBuilderWorldTimeCityHide.addFadeOutAnimation(0, 400, ObjectAnimatorBuilder.Easing.LINEAR);

		// Easeが始まり色が変わるアニメーション（世界時刻の都市名の色）
		ObjectAnimatorBuilder objectAnimatorBuilderWorldTimeCityRedChange = new ObjectAnimatorBuilder(textCityWT);
		// The WT city name snaps to red at 0 ms, fades in at 0–400 ms and returns to blue at
		// 800–1100 ms, matching the separator and the title.
		objectAnimatorBuilderWorldTimeCityRedChange.addChangeColorAnimation(0, 0, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, blueColor, Color.RED);
		objectAnimatorBuilderWorldTimeCityRedChange.addFadeInAnimation(0, 400, ObjectAnimatorBuilder.Easing.LINEAR);
		objectAnimatorBuilderWorldTimeCityRedChange.addChangeColorAnimation(800, 300, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, Color.RED, blueColor);

		// Easeが始まり色が変わるアニメーション（区切り線Separaterの色）
		ObjectAnimatorBuilder objectAnimatorBuilderSeparaterRedChange = new ObjectAnimatorBuilder(separatorLeft);
		objectAnimatorBuilderSeparaterRedChange.addChangeColorAnimation(0, 0, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, "background",
				blueColor, Color.RED);

		objectAnimatorBuilderSeparaterRedChange.addChangeColorAnimation(800, 300, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, "background",
				Color.RED, blueColor);

		// 世界時刻日時表示化アニメーション
		ObjectAnimatorBuilder objectAnimatorBuilderWorldTimeDateTimeShow = new ObjectAnimatorBuilder(layoutDateWT, degitalclockWT);
		objectAnimatorBuilderWorldTimeDateTimeShow.addFadeInAnimation(0, 400, ObjectAnimatorBuilder.Easing.LINEAR);

		// Easeが始まり色が変わるアニメーション（世界時刻タイトルの色）
		ObjectAnimatorBuilder objectAnimatorBuilderWorldTimeTitleRedChange = new ObjectAnimatorBuilder(textTitleWT);
		objectAnimatorBuilderWorldTimeTitleRedChange.addChangeColorAnimation(0, 400, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, blueColor, Color.RED);
		objectAnimatorBuilderWorldTimeTitleRedChange.addChangeColorAnimation(800, 300, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, Color.RED, blueColor);

		// 世界時刻時分針・G景観の表示アニメーション
		ObjectAnimatorBuilder objectAnimatorBuilderWorldTimeHandGageShow = new ObjectAnimatorBuilder(handWT_Minute, handWT_Hour12, watchGageWorldTime);
		// The real WT hands and gauge are hidden at 0 ms and fade in at 800–1100 ms while the
		// FOR_EASE2 copies clip in at 0–400 ms, fade out at 800–1100 ms and reset to rate 0 at
		// 1100 ms.
		objectAnimatorBuilderWorldTimeHandGageShow.addFadeOutAnimation(0, 0, ObjectAnimatorBuilder.Easing.LINEAR);
		objectAnimatorBuilderWorldTimeHandGageShow.addFadeInAnimation(800, 300, ObjectAnimatorBuilder.Easing.LINEAR);

		// Easeが終わり消えるアニメーション
		ObjectAnimatorBuilder objectAnimatorBuilderEaseHAlpha = new ObjectAnimatorBuilder(handWT_MinuteForEase, handWT_Hour12ForEase, watchGageWorldTimeForEase);
		objectAnimatorBuilderEaseHAlpha.addFadeInAnimation(0, 0, ObjectAnimatorBuilder.Easing.LINEAR);
		objectAnimatorBuilderEaseHAlpha.addClippedRateAnimation(0, 400, ObjectAnimatorBuilder.Easing.LINEAR, 0f, 1f);
		objectAnimatorBuilderEaseHAlpha.addFadeOutAnimation(800, 300, ObjectAnimatorBuilder.Easing.LINEAR);
		objectAnimatorBuilderEaseHAlpha.addClippedRateAnimation(1100, 0, ObjectAnimatorBuilder.Easing.LINEAR, 1f, 0f);

		// 世界時刻時針24h・UTC針の表示アニメーション
		ObjectAnimatorBuilder objectAnimatorBuilderWTime24Rot = new ObjectAnimatorBuilder(watchHandWorldTimeH, watchGageWorldTimeH24, watchHandWorldTimeUTC);
		objectAnimatorBuilderWTime24Rot.addFadeOutAnimation(0, 0, ObjectAnimatorBuilder.Easing.LINEAR);
		objectAnimatorBuilderWTime24Rot.addFadeInAnimation(800, 300, ObjectAnimatorBuilder.Easing.LINEAR);

		// Easeが終わり消えるアニメーション
		ObjectAnimatorBuilder objectAnimatorBuilderWTimeH24ForEase =
				new ObjectAnimatorBuilder(watchHandWorldTimeHForEase, watchGageWorldTimeH24ForEase, watchHandWorldTimeUTCForEase);
		objectAnimatorBuilderWTimeH24ForEase.addFadeInAnimation(0, 0, ObjectAnimatorBuilder.Easing.LINEAR);
		objectAnimatorBuilderWTimeH24ForEase.addClippedRateAnimation(0, 400, ObjectAnimatorBuilder.Easing.LINEAR, 0f, 1f);
		objectAnimatorBuilderWTimeH24ForEase.addFadeOutAnimation(800, 300, ObjectAnimatorBuilder.Easing.LINEAR);
		objectAnimatorBuilderWTimeH24ForEase.addClippedRateAnimation(1100, 0, ObjectAnimatorBuilder.Easing.LINEAR, 1f, 0f);

		// Called before the temporary city changes below, whose rotation reads rely on
		// setWTCityInfo applying the new angles right away.
		mWatchfaceController.start();

		// 短針の回転情報を取得するため仮にセットする
		mWatchfaceController.setWTCityInfo(aBeforeWtDstCityInfo);
		float pre_angle = watchHandWorldTimeHForEase.getRotation();
		float pre_angle_Utc = watchHandWorldTimeUTCForEase.getRotation();

		mWatchfaceController.setWTCityInfo(aAfterWtDstCityInfo);
		float angle = watchHandWorldTimeH.getRotation();
		// Same rule as in the apply animation: a larger new angle has 360 subtracted, so the copy
		// turns to a lower rotation, e.g. 30 → 90 becomes 30 → -270.
		if (pre_angle < angle) {
			// 反時計回しの場合には -360f 引く
			angle -= 360f;
		}

		// 世界時刻時針24hの移動アニメーション
		ObjectAnimatorBuilder objectAnimatorBuilderWorldTimeHourChangeRot = new ObjectAnimatorBuilder(watchHandWorldTimeHForEase);
		// 開始角度を設定
		objectAnimatorBuilderWorldTimeHourChangeRot.addRotationAnimation(0, 0, ObjectAnimatorBuilder.Easing.LINEAR, pre_angle, pre_angle);
		// The ease 24-hour copy is held at the old angle from 0 ms and turns at 400–800 ms.
		objectAnimatorBuilderWorldTimeHourChangeRot.addRotationAnimation(400, 400, ObjectAnimatorBuilder.Easing.LINEAR, pre_angle, angle);

		ObjectAnimatorBuilder objectAnimatorBuilderWorldTimeUtcChangeRot = new ObjectAnimatorBuilder(watchHandWorldTimeUTCForEase);
		// The UTC copy makes one full backward turn at 400–800 ms, then snaps back at 800 ms, e.g.
		// 45 → -315 → 45.
		float pre_move_angle = pre_angle_Utc - 360;
		objectAnimatorBuilderWorldTimeUtcChangeRot.addRotationAnimation(400, 400, ObjectAnimatorBuilder.Easing.LINEAR, pre_angle_Utc, pre_move_angle);

		// 元の角度に戻すアニメーション
		objectAnimatorBuilderWorldTimeUtcChangeRot.addRotationAnimation(800, 0, ObjectAnimatorBuilder.Easing.LINEAR, pre_move_angle, pre_angle_Utc);

		// 三角のアニメーション
		ObjectAnimatorBuilder objectAnimatorBuilderWorldTimeArrow = new ObjectAnimatorBuilder(imageWorldTimeArrow);
		// The arrow and the blue overlay are hidden at 0 ms and fade in at 800–1100 ms, after the
		// red overlay's clip-in at 0–400 ms.
		objectAnimatorBuilderWorldTimeArrow.addFadeOutAnimation(0, 0, ObjectAnimatorBuilder.Easing.LINEAR);
		objectAnimatorBuilderWorldTimeArrow.addFadeInAnimation(800, 300, ObjectAnimatorBuilder.Easing.LINEAR);

		ObjectAnimatorBuilder objectAnimatorBuilderBaseBlue = new ObjectAnimatorBuilder(imageTopBalBlue);
		objectAnimatorBuilderBaseBlue.addFadeOutAnimation(0, 0, ObjectAnimatorBuilder.Easing.LINEAR);
		objectAnimatorBuilderBaseBlue.addFadeInAnimation(800, 300, ObjectAnimatorBuilder.Easing.LINEAR);

		// Easeが終わり消えるアニメーション
		ObjectAnimatorBuilder objectAnimatorBuilderEaseRed = new ObjectAnimatorBuilder(imageTopBalRed);

		objectAnimatorBuilderEaseRed.addFadeInAnimation(0, 0, ObjectAnimatorBuilder.Easing.LINEAR);
		objectAnimatorBuilderEaseRed.addClippedRateAnimation(0, 400, ObjectAnimatorBuilder.Easing.LINEAR, 0f, 1f);
		objectAnimatorBuilderEaseRed.addFadeOutAnimation(800, 300, ObjectAnimatorBuilder.Easing.LINEAR);
		objectAnimatorBuilderEaseRed.addClippedRateAnimation(1100, 0, ObjectAnimatorBuilder.Easing.LINEAR, 1f, 0f);

		// 世界時計変更時に使用する時分針のEASE裏のモノを消す
		ObjectAnimatorBuilder objectAnimatorBuilderWorldTimeHandGageClear = new ObjectAnimatorBuilder(watchGageWorldTimeForEase3);
		// The CLEAR FOR_EASE copies are shown at 0 ms and cut out at 400 ms.
		objectAnimatorBuilderWorldTimeHandGageClear.addFadeInAnimation(0, 0, ObjectAnimatorBuilder.Easing.LINEAR);
		objectAnimatorBuilderWorldTimeHandGageClear.addCutOutAnimation(400);

		// 世界時計変更時に使用する時分針のEASE裏のモノを消す
		ObjectAnimatorBuilder objectAnimatorBuilderWorldTimeHandGageClear2 =
				new ObjectAnimatorBuilder(watchHandWorldTimeH24ForEase3, watchGageWorldTimeH24ForEase3, watchHandWorldTimeUTCForEase3);
		objectAnimatorBuilderWorldTimeHandGageClear2.addFadeInAnimation(0, 0, ObjectAnimatorBuilder.Easing.LINEAR);
		objectAnimatorBuilderWorldTimeHandGageClear2.addCutOutAnimation(400);

		// リストの初期化
		mWTChangeAnimationViews.clear();
		mWTChangeAnimationHandViews.clear();

		// リストの登録
		// 世界時刻針
		mWTChangeAnimationHandViews.add(handWT_Minute);
		mWTChangeAnimationHandViews.add(handWT_Hour12);

		// 世界時刻G景観
		mWTChangeAnimationViews.add(watchGageWorldTime);

		// 表示状態の変更
		mWTChangeAnimationHandViews.add(handWT_MinuteForEase);
		mWTChangeAnimationHandViews.add(handWT_Hour12ForEase);
		mWTChangeAnimationViews.add(watchGageWorldTimeForEase);

		// 非表示指定
		mWTChangeAnimationInvisibleViews.clear();
		mWTChangeAnimationInvisibleViews.add(handWT_MinuteForEase);
		mWTChangeAnimationInvisibleViews.add(handWT_Hour12ForEase);
		mWTChangeAnimationInvisibleViews.add(watchGageWorldTimeForEase);

		// 全体のアニメーション
		mAnimationSetWTChange = new AnimatorSet();
		mAnimationSetWTChange.playTogether(
				objectAnimatorBuilderWorldTimeCityHide.build(),
				objectAnimatorBuilderWorldTimeHandGageShow.build(),
				objectAnimatorBuilderEaseHAlpha.build(),
				objectAnimatorBuilderWorldTimeHandGageClear.build(),
				objectAnimatorBuilderWorldTimeHandGageClear2.build(),
				objectAnimatorBuilderWorldTimeCityRedChange.build(),
				objectAnimatorBuilderSeparaterRedChange.build(),
				objectAnimatorBuilderWorldTimeDateTimeShow.build(),
				objectAnimatorBuilderWorldTimeTitleRedChange.build(),
				objectAnimatorBuilderWorldTimeHourChangeRot.build(),
				objectAnimatorBuilderWorldTimeUtcChangeRot.build(),
				objectAnimatorBuilderWorldTimeArrow.build(),
				objectAnimatorBuilderBaseBlue.build(),
				objectAnimatorBuilderEaseRed.build(),
				objectAnimatorBuilderWTime24Rot.build(),
				objectAnimatorBuilderWTimeH24ForEase.build()
		);

		mAnimationSetWTChange.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

				GshockplusUtil.DeviceType deviceType = getConnectedDeviceType();

				// At start the real WT clock is transparent while the animation targets take the
				// old city's name, date and time at full opacity.
				degitalclockWT.setAlpha(0);

				// 世界時刻変更前のモノを表示
				setCityName(aBeforeWtDstCityInfo, textCityWTAnimationTarget);
				textCityWTAnimationTarget.setVisibility(View.VISIBLE);

				textDateWTAnimationTarget.setDSTCityInfo(aBeforeWtDstCityInfo, deviceType);
				textDateWTAnimationTarget.setVisibility(View.VISIBLE);

				degitalclockWTAnimationTarget.setDSTCityInfo(aBeforeWtDstCityInfo, deviceType);
				degitalclockWTAnimationTarget.setVisibility(View.VISIBLE);
				degitalclockWTAnimationTarget.setAlpha(1);

				handWT_MinuteForEase.setClippedRate(0f);
				handWT_MinuteForEase.setVisibility(View.VISIBLE);
				handWT_MinuteForEase.setType(ClippedView.ClipType.PARTIAL_IN);
				handWT_MinuteForEase.setDirection(ClippedView.ClipDirection.IN_TO_OUT);

				handWT_Hour12ForEase.setClippedRate(0f);
				handWT_Hour12ForEase.setVisibility(View.VISIBLE);
				handWT_Hour12ForEase.setType(ClippedView.ClipType.PARTIAL_IN);
				handWT_Hour12ForEase.setDirection(ClippedView.ClipDirection.IN_TO_OUT);

				watchGageWorldTimeForEase.setClippedRate(0f);
				watchGageWorldTimeForEase.setVisibility(View.VISIBLE);
				watchGageWorldTimeForEase.setType(ClippedView.ClipType.PARTIAL_IN);
				watchGageWorldTimeForEase.setDirection(ClippedView.ClipDirection.IN_TO_OUT);

				watchHandWorldTimeHForEase.setClippedRate(0f);
				watchHandWorldTimeHForEase.setVisibility(View.VISIBLE);
				watchHandWorldTimeHForEase.setType(ClippedView.ClipType.PARTIAL_IN);
				watchHandWorldTimeHForEase.setDirection(ClippedView.ClipDirection.IN_TO_OUT);

				watchGageWorldTimeH24ForEase.setClippedRate(0f);
				watchGageWorldTimeH24ForEase.setVisibility(View.VISIBLE);
				watchGageWorldTimeH24ForEase.setType(ClippedView.ClipType.PARTIAL_IN);
				watchGageWorldTimeH24ForEase.setDirection(ClippedView.ClipDirection.IN_TO_OUT);

				watchHandWorldTimeUTCForEase.setClippedRate(0f);
				watchHandWorldTimeUTCForEase.setVisibility(View.VISIBLE);
				watchHandWorldTimeUTCForEase.setType(ClippedView.ClipType.PARTIAL_IN);
				watchHandWorldTimeUTCForEase.setDirection(ClippedView.ClipDirection.IN_TO_OUT);

				imageTopBalRed.setVisibility(View.VISIBLE);
				imageTopBalRed.setType(ClippedView.ClipType.PARTIAL_IN);
				imageTopBalRed.setDirection(ClippedView.ClipDirection.BOTTOM_TO_TOP);

				watchGageWorldTimeForEase3.setVisibility(View.VISIBLE);

				watchHandWorldTimeH24ForEase3.setVisibility(View.VISIBLE);

				watchGageWorldTimeH24ForEase3.setVisibility(View.VISIBLE);

				watchHandWorldTimeUTCForEase3.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Resumes WT updates that were paused just before start.
				mWatchfaceController.setIsUpdateWT(true);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});

		// The copy is set to the old angle now, before the delayed set begins.
		watchHandWorldTimeHForEase.setRotation(pre_angle);
		mAnimationSetWTChange.setStartDelay(getResources().getInteger(R.integer.activity_animation_time));
		// WT updates stay paused from here until onAnimationEnd.
		mWatchfaceController.setIsUpdateWT(false);
		mAnimationSetWTChange.start();
	}

	/**
	 * Swaps home and world city: in demo mode it changes the demo settings; otherwise it writes to
	 * the watch and swaps only on success. Either way, the current 24-hour hand angle is stored
	 * before the controller gets the new cities, so startApplyAnimation can turn the hand from the
	 * old angle; stored after, both angles would match and the hand would not turn.
	 */
	private void requestWriteReplaceHTWT() {

		if (isDemoMode()) {
			DemoModeSetting demoModeSetting = DemoModeSetting.getInstance();
			// The demo WT becomes the new HT and the demo HT the new WT.
			DSTCityInfo newHT = demoModeSetting.getWTDSTCityInfo();
			DSTCityInfo newWT = demoModeSetting.getHTDSTCityInfo();

			// デモモードに入れ替えた値を設定
			demoModeSetting.setHTDSTCityInfo(newHT);
			demoModeSetting.setWTDSTCityInfo(newWT);

			// UIなどに反映
			mHTCityInfo = newHT;
			mWTCityInfo = newWT;

			View imageBlueWHour = findViewById(mWatchfaceController.getHand(WatchfaceController.HandType.WORLDTIME_HOUR24).getResId());
			mPrevHandWTHour24Rotation = imageBlueWHour.getRotation();

			mWatchfaceController.setHTCityInfo(mHTCityInfo);
			mWatchfaceController.setWTCityInfo(mWTCityInfo);

			// アニメーションの実行
			startApplyAnimation();

			return;
		}

		// 進捗ダイアログ表示
		showProgress(true);

		// The progress dialog covers the asynchronous write; the callback hides it first in both
		// outcomes.
		WorldTimeWriter.writeReplaceHTWT(getGattClientService(), new WorldTimeWriter.ICallback() {
			@Override
			public void onWrite(boolean isSuccess) {

				// 進捗ダイアログ非表示
				showProgress(false);

				// On failure the cities stay unchanged, swap mode stays active and the write error
				// dialog is shown with its code 6, 0.
				if (isSuccess) {

					// ホーム都市と世界都市を入れ替える
					DSTCityInfo dstCityInfoBackUp = mHTCityInfo;
					mHTCityInfo = mWTCityInfo;
					mWTCityInfo = dstCityInfoBackUp;

					// 世界時刻24hの現在の角度
					View imageBlueWHour = findViewById(mWatchfaceController.getHand(WatchfaceController.HandType.WORLDTIME_HOUR24).getResId());
					mPrevHandWTHour24Rotation = imageBlueWHour.getRotation();

					// 時刻を再設定
					mWatchfaceController.setHTCityInfo(mHTCityInfo);
					mWatchfaceController.setWTCityInfo(mWTCityInfo);

					startApplyAnimation();

				} else {
					// エラーメッセージ表示
					showWriteErrorDialog(6, 0);
				}
			}
		}, getConnectedDeviceType());

	}

	/**
	 * Backキーの押下処理
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent aKeyEvent) {

		// In swap mode, Back cancels the switch set and resets the layout unless the apply set
		// runs, whose own end calls resetLayout; the key is then consumed. Outside swap mode Back
		// behaves normally.
		if (aKeyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (isSwitchWTHTMode()) {
				if (mAnimationSetSwitchWTHT != null) {
					mAnimationSetSwitchWTHT.cancel();
				}
				if (mAnimationSetApply == null) {
					resetLayout();
				}
			} else {
				return super.dispatchKeyEvent(aKeyEvent);
			}

			return true;
		}
		return super.dispatchKeyEvent(aKeyEvent);
	}

	/**
	 * Swap mode is read from the action bar rather than a field: it is on exactly while
	 * DISPLAY_SHOW_CUSTOM is set.
	 */
	private boolean isSwitchWTHTMode() {
		ActionBar actionBar = getActionBar();
		return (actionBar != null && (actionBar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0);
	}

	/**
	 * Undoes swap mode: clears the animators the switch and apply runs left on their views, hides
	 * their temporary views, restores city-name colors and the default action bar, and attaches
	 * the done listener again.
	 */
	private void resetLayout() {
		// アニメーションの終了
		List<View> switchWTHTAnimationViewsWithoutFirst = mSwitchWTHTAnimationViews.subList(1, mSwitchWTHTAnimationViews.size());
		ObjectAnimatorBuilder.clearAnimator(mSwitchWTHTAnimationViews.get(0), switchWTHTAnimationViewsWithoutFirst.toArray(new View[switchWTHTAnimationViewsWithoutFirst.size()]));
		// Hand views keep their rotation so the controller's current time stays displayed.
		ObjectAnimatorBuilder.clearAnimatorWithoutRotation(mSwitchWTHTAnimationHandViews.get(0), mSwitchWTHTAnimationHandViews.subList(1, mSwitchWTHTAnimationHandViews.size()).toArray(new View[]{}));
		for (View view : mSwitchWTHTAnimationInvisibleViews) {
			view.setVisibility(View.INVISIBLE);
		}

		// Skipped until startApplyAnimation has run once, since the apply lists are empty before
		// that.
		if (!mApplyAnimationViews.isEmpty()) {
			// アニメーションの終了
			List<View> applyAnimationViewsWithoutFirst = mApplyAnimationViews.subList(1, mApplyAnimationViews.size());
			ObjectAnimatorBuilder.clearAnimator(mApplyAnimationViews.get(0), applyAnimationViewsWithoutFirst.toArray(new View[applyAnimationViewsWithoutFirst.size()]));
			ObjectAnimatorBuilder.clearAnimatorWithoutRotation(mApplyAnimationHandViews.get(0), mApplyAnimationHandViews.subList(1, mApplyAnimationHandViews.size()).toArray(new View[]{}));
			for (View view : mApplyAnimationInvisibleViews) {
				view.setVisibility(View.INVISIBLE);
			}
		}

		// 都市名の色調整
		int blueColor = getResources().getColor(R.color.edf_button_text_blue);
		TextView textCityWT = (TextView) findViewById(R.id.text_wt_city);
		// The world city name is blue and the home city name white, the resting colors the
		// animations change.
		textCityWT.setTextColor(blueColor);
		TextView textCityHT = (TextView) findViewById(R.id.text_ht_city);
		textCityHT.setTextColor(Color.WHITE);

		// デフォルトのActionBarに戻す
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			// Up button state follows demo mode as in onCreate; dropping DISPLAY_SHOW_CUSTOM ends
			// swap mode for isSwitchWTHTMode.
			actionBar.setDisplayShowHomeEnabled(true);
			if (isDemoMode()) {
				actionBar.setDisplayHomeAsUpEnabled(false);
				actionBar.setHomeButtonEnabled(false);
			} else {
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setHomeButtonEnabled(true);
			}
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayShowCustomEnabled(false);
		}

		// Makes the guide item visible again.
		invalidateOptionsMenu();

		// doneのリスナーの再設定
		View buttonDone = findViewById(R.id.button_done);
		buttonDone.setOnClickListener(mOnClickListener);
	}

	/**
	 * Puts view's center on relativeView's visible center: from relativeView's global visible rect
	 * it takes the center, subtracts half of view's visible size, and subtracts layoutContentTop
	 * to turn screen coordinates into content coordinates. For a center of (540, 900), a 60×300
	 * view and a top of 210, the view goes to x = 510, y = 900 - 150 - 210 = 540.
	 */
	private void moveToCenter(View view, View relativeView, int layoutContentTop) {

		Rect relativeViewRect = new Rect();
		relativeView.getGlobalVisibleRect(relativeViewRect);

		int centerRX = relativeViewRect.centerX();
		int centerRY = relativeViewRect.centerY();
		// view 上位置を取得
		int[] lastLoc = new int[]{0, 0};
		view.getLocationInWindow(lastLoc);
		Rect viewRect = new Rect();
		view.getGlobalVisibleRect(viewRect);

		int tranX = centerRX - viewRect.width() / 2;
		int tranY = centerRY - viewRect.height() / 2 - layoutContentTop;
		view.setX(tranX);
		view.setY(tranY);

		view.getLocationInWindow(lastLoc);
		view.getGlobalVisibleRect(viewRect);
	}

	// **********************
	// AlertDialogFragment用
	// **********************

	@Override
	public void onClickPositiveButton(int aNumber) {
		// Only dialog 2 has a positive action: opening the watch site and closing the drawer.
		switch (aNumber) {
			case DIALOG_NUMBER_CASIO_WATCH:
				goToCasioWatchSite();
				closeDrawers();
				break;
		}
	}

	@Override
	public void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
		Log.d(Log.Tag.USER, TAG + " onActivityResult aRequestCode=" + aRequestCode);

		// The device name is refreshed whatever the result code.
		if (aRequestCode == REQUEST_CODE_DEVICE_NAME) {

			updateDeviceName();

		} else if (aRequestCode == REQUEST_CODE_EDF_WORLD_TIME) {

			onActivityResultFromWorldTime(aResultCode, aData);

		} else if (aRequestCode == REQUEST_CODE_EDF_BASIC_SETTINGS) {

			onActivityResultFromBasicSettings(aResultCode, aData);
		}
	}

	/**
	 * 「カシオ計算機ウェブサイトへ」がクリックされた場合の処理
	 */
	private void goToCasioWatchSite() {
		Log.d(Log.Tag.USER, "goToCasioWatchSite");

		// The address comes from a string resource and ACTION_VIEW lets the system choose the app
		// that opens it.
		Uri uri = Uri.parse(getResources().getString(R.string.uri_casio_watch_site));
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivityUnMultiple(intent);
	}

	// **********************
	// 世界時計設定関連
	// **********************

	/**
	 * 世界時計設定画面へ遷移
	 */
	public void startEdfWorldTimeActivity() {
		Log.d(Log.Tag.USER, "startEdfWorldTimeActivity");

		Intent intent = new Intent(this, EdfWorldTimeActivity.class);

		// Both cities go out with the "ht_" and "wt_" prefixes; onActivityResultFromWorldTime
		// reads the answer with "result_before_wt_" and "result_after_wt_".
		mHTCityInfo.saveDataTo(intent, "ht_");
		mWTCityInfo.saveDataTo(intent, "wt_");

		// 世界時計設定画面の起動
		startActivityForResultUnMultiple(intent, REQUEST_CODE_EDF_WORLD_TIME);
	}

	/**
	 * 世界時計設定画面から返ってきた時の処理
	 *
	 * @param aResultCode 結果
	 * @param aData       インテント
	 */
	private void onActivityResultFromWorldTime(int aResultCode, Intent aData) {

		// 戻り値がRESULT_OK,返ってきたintentがnull以外の場合
		if ((aResultCode == Activity.RESULT_OK) && (aData != null)) {

			// Both before and after cities must be read back; the new city is applied to the
			// layout first, then the animation shows the old one fading out over it.
			DSTCityInfo beforeDstCityInfo = DSTCityInfo.createFrom(this, aData, "result_before_wt_");
			DSTCityInfo afterDstCityInfo = DSTCityInfo.createFrom(this, aData, "result_after_wt_");
			if ((beforeDstCityInfo != null) && (afterDstCityInfo != null)) {

				// UI設定
				mWTCityInfo = afterDstCityInfo;
				updateCityInfoLayout();

				// UIアニメーション
				startWTChangeAnimation(beforeDstCityInfo, afterDstCityInfo);
			}
		}
	}

	/**
	 * 基本設定画面から返ってきた時の処理
	 *
	 * @param aResultCode 結果
	 * @param aData       インテント
	 */
	private void onActivityResultFromBasicSettings(int aResultCode, Intent aData) {

		// Runs whatever the result code; without a service nothing changes, and a null home city
		// from the service keeps the current one.
		GattClientService service = getGattClientService();
		if (service == null) {
			return;
		}
		DSTCityInfo homeDstCityInfo = DstWatchStateValuesCreator.getHTDSTCityInfoOn5429(service);
		if (homeDstCityInfo != null) {
			mHTCityInfo = homeDstCityInfo;
			updateCityInfoLayout();
		}
	}

	// **********************
	// UI更新処理
	// **********************

	/**
	 * 電池残量を更新する
	 */
	private void updateBatteryLevel() {

		GattClientService service = getGattClientService();
		if (service == null) {
			return;
		}

		// データの読み込み
		if (isDemoMode()) {
			// Demo mode always shows LEVEL1; with no connected device the previous level stays.
			mBatteryLevel = WatchInfo.BatteryLevel.LEVEL1;
		} else {
			BluetoothDevice device = service.getConnectionDevice();
			if (device != null) {
				WatchInfo watchInfo = service.getWatchInfo(device);
				mBatteryLevel = watchInfo.getBatteryLevel();
			}
		}

		// The blink is stopped before the icon changes and restarted afterwards, so it follows the
		// new level.
		stopBatteryBlinking();

		// 電池残量更新
		ImageView imageView = (ImageView) findViewById(R.id.image_battery);
		int id;
		// LEVEL5 and LEVEL5_CHARGE_TRY share one icon, LEVEL5_CHARGE_NOW uses the red one, and
		// UNKNOWN or any other value falls back to symbol 0.
		switch (mBatteryLevel) {
			case LEVEL1:
				id = R.drawable.eqb600_icn_sb_symbol_1;
				break;
			case LEVEL2:
				id = R.drawable.eqb600_icn_sb_symbol_2;
				break;
			case LEVEL3:
				id = R.drawable.eqb600_icn_sb_symbol_3;
				break;
			case LEVEL4:
				id = R.drawable.eqb600_icn_sb_symbol_4;
				break;
			case LEVEL5:
			case LEVEL5_CHARGE_TRY:
				id = R.drawable.eqb600_icn_sb_symbol_5;
				break;
			case LEVEL5_CHARGE_NOW:
				id = R.drawable.eqb600_icn_sb_symbol_5_red;
				break;
			case UNKNOWN:
			default:
				id = R.drawable.eqb600_icn_sb_symbol_0;
				break;
		}
		imageView.setImageResource(id);

		startBatteryBlinking();
	}

	private void startBatteryBlinking() {

		// Stopping first keeps at most one blink animator alive.
		stopBatteryBlinking();

		// Only the two charge states blink; other levels just stay stopped.
		if (mBatteryLevel == WatchInfo.BatteryLevel.LEVEL5_CHARGE_TRY
				|| mBatteryLevel == WatchInfo.BatteryLevel.LEVEL5_CHARGE_NOW) {

			ImageView imageView = (ImageView) findViewById(R.id.image_battery);

			ObjectAnimatorBuilder builder = new ObjectAnimatorBuilder(imageView);
			// Read as start offset and duration, the four steps chain without overlap: out at
			// 533–667 ms, in at 767–933 ms, out at 1033–1133 ms, in at 1267–1433 ms, a double
			// blink per cycle.
			builder.addFadeOutAnimation(533, 134, ObjectAnimatorBuilder.Easing.LINEAR);
			builder.addFadeInAnimation(767, 166, ObjectAnimatorBuilder.Easing.LINEAR);
			builder.addFadeOutAnimation(1033, 100, ObjectAnimatorBuilder.Easing.LINEAR);
			builder.addFadeInAnimation(1267, 166, ObjectAnimatorBuilder.Easing.LINEAR);

			mBatteryAnimator = builder.build();
			// The repeat listener from ObjectAnimatorBuilder is attached so the double blink
			// repeats.
			mBatteryAnimator.addListener(ObjectAnimatorBuilder.getRepeatAnimatorListener());
			mBatteryAnimator.start();
		}
	}

	private void stopBatteryBlinking() {

		if (mBatteryAnimator != null) {
			// Cancels, removes every listener, including the repeat one, and forgets the animator.
			mBatteryAnimator.cancel();
			mBatteryAnimator.removeAllListeners();
			mBatteryAnimator = null;
		}

		ImageView imageView = (ImageView) findViewById(R.id.image_battery);
		// Clears the image view's animators except rotation, so the icon is left as it stood when
		// the blink stopped.
		ObjectAnimatorBuilder.clearAnimatorWithoutRotation(imageView);
	}

	/**
	 * デバイス名を更新する
	 */
	private void updateDeviceName() {

		GattClientService service = getGattClientService();
		if (service == null) {
			return;
		}

		// The name stays empty when no device is connected.
		String name = "";
		BluetoothDevice device = service.getConnectionDevice();
		if (device != null) {
			WatchInfo watchInfo = service.getWatchInfo(device);
			name = watchInfo.getName();
		}

		TextView textView = (TextView) findViewById(R.id.text_device_name);
		textView.setText(name);
	}
}
