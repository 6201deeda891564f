/*
 * Base Activity that keeps each screen bound to the GattClientService and reacts when the watch
 * connection, Bluetooth or location settings change, by finishing the screen and, for BASE
 * screens, reopening the main screen. onCreate starts an asynchronous bind; the ServiceConnection
 * then stores the service, compares the current device and Bluetooth state with a saved snapshot,
 * calls the subclass hook, and registers listeners that onDestroy removes again before unbinding.
 * Service callbacks and onStart both go through checkConnectingDevice and
 * startMainActivityOnConnectionStateChange; a relaunch that comes in while the screen is stopped
 * is held in a flag until the next onStart. The class also provides shared UI helpers: alert
 * dialogs that wait until resume, a single progress dialog, action bar menu fragments, and
 * launches that drop repeat taps within one second. Those launches pass demo mode, the device type
 * and a pending "disconnect other apps" prompt on to the next screen in this package.
 */
package com.dradania.watchplus.activity;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dradania.gshockplus.application.WatchInfo;
import com.dradania.gshockplus.ble.client.ExtendConnectingServer;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.ble.client.GattClientService.ConnectionState;
import com.dradania.gshockplus.ble.common.IOnConnectionStateChangeListener;
import com.dradania.gshockplus.location.LocationSettings;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.GshockplusUtil.DeviceType;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.edf.EdfGuideActivity;
import com.dradania.watchplus.activity.she.SheMainActivity;
import com.dradania.watchplus.application.CasioplusApplication;
import com.dradania.watchplus.view.AlertDialogFragment;

/**
 * Subclasses pass the analytics screen type and whether they are a BASE screen, which reopens the
 * main screen after a connection change, or a SUB screen, which only finishes.
 */
public abstract class CasioplusActivityBase extends Activity {

	/**
	 * ボタン押下時のActivity起動抑制時間[ms]
	 */
	private static final long START_ACTIVITY_UN_MULTIPLE_MARGIN = 1000;

	/** Android P の API レベル */
	private static final int PLATFORM_VER_P = 28;

	/**
	 * Dialog number given to the time zone changed alert, which the receiver registered in onStart
	 * shows.
	 */
	public static final int TIMEZONE_CHANGED_DIALOG_NO = 100;

	/**
	 * ActivityType
	 */
	public enum ActivityType {

		/**
		 * After finishing on a connection change, a screen of this type starts the main screen,
		 * unless it is in demo mode.
		 */
		BASE,

		/**
		 * Default type from the one-argument constructor. Such screens only finish on a connection
		 * change.
		 */
		SUB
	}

	/** デモモード終了のIntentアクション */
	private static final String ACTION_FINISH_DEMO_MODE = "com.dradania.gshockplus.action.FINISH_DEMO_MODE";

	/**
	 * Boolean extra. When it is true on the launching intent, onCreate registers the demo finish
	 * receiver, and that registration is what makes isDemoMode return true.
	 */
	private static final String EXTRA_DEMO_MODE = "demo_mode";

	/**
	 * Serializable DeviceType extra. onCreate reads it into mConnectedDeviceType, and the
	 * debounced launch methods pass it on.
	 */
	private static final String EXTRA_CONNECTED_DEVICE_TYPE = "connected_device_type";

	// onSaveInstanceState()で保存する項目
	private static final String KEY_CHECK_CONNECTION_DEVICE = "key_check_connection_device";
	/**
	 * Together with KEY_CHECK_CONNECTION_DEVICE, these keys keep the connection snapshot across
	 * recreation, so checkConnectingDevice compares against the old state instead of taking a new
	 * snapshot.
	 */
	private static final String KEY_CHECK_BLUETOOTH_ENABLED = "key_check_bluetooth_enabled";
	private static final String KYE_CALL_START_MAIN_ACTIVITY_ON_CONNECTION_STATE_CHANGE = "kye_call_start_main_activity_on_connection_state_change";
	/**
	 * Shared by all instances. finish() or a launch sets it when a "disconnect other apps" prompt
	 * was open or still pending, and the next onCreate clears it and asks again.
	 */
	private static volatile boolean sCheckDisconnectOtherApp = false;

	/**
	 * Null until the bind completes and again after onServiceDisconnected, so callers read it
	 * through getGattClientService and check for null.
	 */
	private GattClientService mService = null;

	/**
	 * Connecting starts the per-screen wiring; disconnecting only drops the reference.
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		/**
		 * 接続成功時の処理
		 */
		@Override
		public void onServiceConnected(final ComponentName aClassName, final IBinder aService) {

			// A bind that completes after finish() is ignored, so no listeners get registered for
			// a screen that is already closing.
			if (!isFinishing()) {
				mService = ((GattClientService.LocalBinder) aService).getService();

				// Runs before the subclass hook. On a first launch it only records the snapshot;
				// after recreation it compares against the restored state.
				checkConnectingDevice();

				CasioplusActivityBase.this.onServiceConnected(mService);

				// Replays a checkDisconnectOtherApp call that came in while the service was still
				// null.
				if (mCheckDisconnectOtherAppOnServiceConnected) {
					mCheckDisconnectOtherAppOnServiceConnected = false;
					checkDisconnectOtherApp();
				}

				// onDestroy removes these registrations, and only when mService is non-null at
				// that point.
				mService.addRequestServiceDestroyListener(mOnRequestServiceDestroyListener);
				mService.addOnConnectionStateChangeListener(mOnConnectionStateChangeListener);

				final LocationSettings locationSettings = mService.getLocationSettings();
				if (locationSettings != null) {
					locationSettings.addListener(mLocationSettingsStateChangeListener);
				}

				// Repeated here because onStart may run before the bind completes, and then
				// requestExtendConnecting finds no service and does nothing.
				requestExtendConnecting();
			}
		}

		/**
		 * 切断時の処理
		 */
		@Override
		public void onServiceDisconnected(final ComponentName aClassName) {
			// Only drops the reference. The subclass hook onServiceDisconnected is called from
			// onDestroy, not from here.
			mService = null;
		}
	};

	/**
	 * When the service asks its bound screens to close, each registered activity calls finish
	 * unless it is already finishing.
	 */
	private final GattClientService.IOnRequestServiceDestroyListener mOnRequestServiceDestroyListener = new GattClientService.IOnRequestServiceDestroyListener() {
		@Override
		public void onRequestServiceDestroy(final Service aService) {
			if (!isFinishing()) {
				CasioplusActivityBase.this.finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(Log.Tag.USER, "onCreate " + this.getClass().getSimpleName());

		final ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		final Intent intent = getIntent();

		// Demo mode passes from screen to screen through this extra. The receiver registered here
		// acts as the demo flag.
		if (intent.getBooleanExtra(EXTRA_DEMO_MODE, false)) {
			registerDemoModeFinishReceiver();
		}

		// Null when the intent has no extra; getConnectedDeviceType then falls back to the
		// service's device type.
		mConnectedDeviceType = (DeviceType) intent.getSerializableExtra(EXTRA_CONNECTED_DEVICE_TYPE);

		// The bind is asynchronous, so mService is still null for the rest of onCreate and
		// possibly through onStart.
		GattClientService.bindService(this, mServiceConnection);

		// Clears the hand-off flag left by the previous screen. With no service yet,
		// checkDisconnectOtherApp only sets the flag that onServiceConnected replays.
		if (sCheckDisconnectOtherApp) {
			sCheckDisconnectOtherApp = false;
			checkDisconnectOtherApp();
		}

		// On recreation the snapshot counts as already taken and is restored. If nothing was saved
		// because the service was unbound, the device reads as null and both booleans as false.
		if (savedInstanceState != null) {
			mIsCheckConnecting = true;
			mCheckConnectionDevice = savedInstanceState.getParcelable(KEY_CHECK_CONNECTION_DEVICE);
			mCheckBluetoothEnabled = savedInstanceState.getBoolean(KEY_CHECK_BLUETOOTH_ENABLED);
			mCallStartMainActivityOnConnectionStateChange = savedInstanceState.getBoolean(KYE_CALL_START_MAIN_ACTIVITY_ON_CONNECTION_STATE_CHANGE);
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Only this int overload is intercepted. Calling it after super.onCreate shows or hides
		// the demo finish button once the layout views exist.
		updateDemoModeButton();
	}

	@Override
	protected void onSaveInstanceState(final Bundle aOutState) {
		super.onSaveInstanceState(aOutState);
		final GattClientService gattClientService = getGattClientService();
		// Nothing is saved while unbound; a later restore then produces a null snapshot device and
		// a false Bluetooth flag.
		if (gattClientService != null) {
			aOutState.putParcelable(KEY_CHECK_CONNECTION_DEVICE, gattClientService.getConnectionDevice());
			aOutState.putBoolean(KEY_CHECK_BLUETOOTH_ENABLED, GattClientService.isBluetoothEnabled(this));
			aOutState.putBoolean(KYE_CALL_START_MAIN_ACTIVITY_ON_CONNECTION_STATE_CHANGE, mCallStartMainActivityOnConnectionStateChange);
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog window from outliving the activity.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}

		if (mService != null) {
			// Cancels a forced stop of scanning and reconnecting that this screen requested
			// through stopReconnectOnForeground.
			if (mIsStopReconnectOnForeground) {
				mService.cancelForceStopScanAndReconnect();
			}
			mService.removeOnConnectionStateChangeListener(mOnConnectionStateChangeListener);
			mService.removeRequestServiceDestroyListener(mOnRequestServiceDestroyListener);
			final LocationSettings locationSettings = mService.getLocationSettings();
			if (locationSettings != null) {
				locationSettings.removeListener(mLocationSettingsStateChangeListener);
			}
			// Subclass hook, called after the listeners are removed and before unbinding, while
			// the service reference is still valid.
			onServiceDisconnected(mService);
		}
		// Unbinds even if the connection never completed, since bindService was called in
		// onCreate.
		unbindService(mServiceConnection);

		unregisterDemoModeFinishReceiver();

		super.onDestroy();
		Log.d(Log.Tag.USER, "onDestroy " + this.getClass().getSimpleName());
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(Log.Tag.USER, "onStart " + this.getClass().getSimpleName());
		mIsStart = true;

		// Each start asks the service to extend the connection. This does nothing while the
		// service is unbound.
		requestExtendConnecting();

		// Uses the current screen type, which setScreenType may have changed since construction.
		sendScreenTracker(mScreenType);

		// Catches connection or Bluetooth changes made while the screen was stopped. mIsStart is
		// already true here, so a change relaunches at once instead of being deferred again.
		checkConnectingDevice();
		// The time zone alert receiver is registered only between onStart and onStop.
		registerTimezoneChangedReceiver();
	}

	protected boolean isStart() {
		return mIsStart;
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(Log.Tag.USER, "onStop " + this.getClass().getSimpleName());
		unregisterTimezoneChangedReceiver();
		mIsStart = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(Log.Tag.USER, "onResume " + this.getClass().getSimpleName());
		// Set before the queued dialog runs, so showDialog sees the screen as foreground and shows
		// the dialog instead of queuing it again.
		mEnableUserEvent = true;

		if (mShowDialogTask != null) {
			mShowDialogTask.run();
			mShowDialogTask = null;
		}

		// On API 28 and later this shows a blocking dialog while background use is restricted.
		// onPause closes it, so it comes back on every resume until the restriction is lifted.
		verifyRestricted();
	}

	protected boolean isForeground() {
		// True between onResume and onPause. Dialog requests made outside that window are
		// deferred.
		return mEnableUserEvent;
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(Log.Tag.USER, "onPause " + this.getClass().getSimpleName());
		mEnableUserEvent = false;

		closeRestrictionVerificationDialog();
	}

	/**
	 * onStart済みフラグ
	 */
	private boolean mIsStart = false;

	/**
	 * フォアグラウンド状態フラグ
	 */
	private boolean mEnableUserEvent = false;

	/**
	 * アラートダイアログ表示待ちタスク
	 */
	private Runnable mShowDialogTask = null;

	/**
	 * フラグメントアニメーションタイプ
	 */
	private FragmentAnimationType mFragmentAnimationType = FragmentAnimationType.NONE;

	/**
	 * アクションバー上のフラグメントメニュー
	 */
	private Fragment mMenuFragment = null;

	/**
	 * プログレスダイアログ
	 */
	private ProgressDialog mProgressDialog = null;

	/**
	 * Activityの起動時刻
	 */
	private long mCallStartActivityLastTime = 0L;

	/**
	 * onServiceConnected()時に他のアプリから切断するかどうかのフラグ
	 */
	private boolean mCheckDisconnectOtherAppOnServiceConnected = false;

	/** 他のアプリから切断するか確認するダイアログ */
	private Dialog mCheckDisconnectOtherAppDialog = null;

	/**
	 * False until checkConnectingDevice has stored the first snapshot of device and Bluetooth
	 * state; later calls compare against it.
	 */
	private boolean mIsCheckConnecting = false;

	/**
	 * Device connected at the last check, or null when none was connected.
	 */
	private BluetoothDevice mCheckConnectionDevice = null;
	private boolean mCheckBluetoothEnabled = false;

	/**
	 * Set when a relaunch was asked for while the screen was stopped. The next
	 * checkConnectingDevice, run from onStart or onServiceConnected, then forces it.
	 */
	private boolean mCallStartMainActivityOnConnectionStateChange = false;

	/** デモモードの終了処理を行うBroadcastReceiver */
	private BroadcastReceiver mDemoModeFinishReceiver = null;

	/** Timezone Changed BroadcastReceiver */
	private BroadcastReceiver mTimezoneChangedReceiver = null;

	/**
	 * アクションバーMenu押下時に呼ばれます
	 */
	protected void onClickedActionBarMenuIcon() {
	}

	/** 接続済みデバイス種別 */
	private DeviceType mConnectedDeviceType = null;

	/**
	 * The system creates activities through a no-argument constructor, so each concrete subclass
	 * needs one that calls one of these constructors.
	 */
	public CasioplusActivityBase(final ScreenType aScreenType, final ActivityType aActivityType) {
		mScreenType = aScreenType;
		mActivityType = aActivityType;
	}

	public CasioplusActivityBase(final ScreenType aScreenType) {
		this(aScreenType, ActivityType.SUB);
	}

	/**
	 * Sent to analytics on every onStart, and at once from setScreenType if the screen is already
	 * started.
	 */
	private ScreenType mScreenType;
	private final ActivityType mActivityType;

	/**
	 * Fragment with no view that adds one always-visible action bar item and passes clicks on to
	 * the host's onClickedActionBarMenuIcon.
	 */
	public static class MenuFragment extends Fragment {
		private static final String TAG = MenuFragment.class.getSimpleName();
		private static final String KEY_ICON_RES = "icon_res";
		private static final String KEY_TITLE_RES = "title_res";
		private int mIconRes;
		private int mTitleRes;

		/**
		 * The resource ids are stored in the arguments so they survive when the fragment is
		 * recreated.
		 */
		public static MenuFragment newInstance(final int aIconRes, final int aTitleRes) {
			final MenuFragment newFragment = new MenuFragment();

			final Bundle bundle = new Bundle();
			bundle.putInt(KEY_ICON_RES, aIconRes);
			bundle.putInt(KEY_TITLE_RES, aTitleRes);
			newFragment.setArguments(bundle);

			return newFragment;
		}

		@Override
		public void onCreate(final Bundle aSavedInstanceState) {
			super.onCreate(aSavedInstanceState);
			final Bundle basket = getArguments();

			if (basket != null) {
				// The defaults apply only when a key is missing from the arguments.
				mIconRes = basket.getInt(KEY_ICON_RES, R.drawable.icn_watchlist);
				mTitleRes = basket.getInt(KEY_TITLE_RES, R.string.app_name);
			}

			setHasOptionsMenu(true);
		}

		@Override
		public void onCreateOptionsMenu(final Menu aMenu, final MenuInflater aInflater) {
			// The icon resource id is also used as the menu item id.
			final MenuItem item = aMenu.add(0, mIconRes, 0, mTitleRes);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			item.setIcon(mIconRes);
		}

		@Override
		public boolean onOptionsItemSelected(final MenuItem aItem) {
			Log.d(Log.Tag.USER, "onClick fragment menu " + aItem.getItemId());

			final Activity activity = getActivity();

			if (activity instanceof CasioplusActivityBase) {
				((CasioplusActivityBase) activity).onClickedActionBarMenuIcon();
			}

			// Every item that reaches this fragment is reported as handled.
			return true;
		}
	}

	/**
	 * Fragment with no view that shows a disabled spinner in the action bar. It is added under
	 * MenuFragment.TAG, so the menu helpers replace it with the icon menu and the other way round.
	 */
	public static class ProgressMenuFragment extends Fragment {

		@Override
		public void onCreate(final Bundle aSavedInstanceState) {
			super.onCreate(aSavedInstanceState);

			setHasOptionsMenu(true);
		}

		@Override
		public void onCreateOptionsMenu(final Menu aMenu, final MenuInflater aInflater) {
			// Disabled so tapping the spinner does nothing.
			final MenuItem item = aMenu.add(0, 0, 0, "progress");
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			item.setEnabled(false);

			item.setActionView(R.layout.actionbar_indeterminate_progress);
		}

		@Override
		public boolean onOptionsItemSelected(final MenuItem aItem) {
			Log.d(Log.Tag.USER, "onClick fragment menu " + aItem.getItemId());
			return true;
		}
	}

	/**
	 * フラグメントアニメーションタイプ
	 */
	public static enum FragmentAnimationType {
		/**
		 * フラグメントアニメーション初期値
		 */
		NONE,

		/**
		 * スライドアニメーションで戻る
		 */
		SLIDE,

		/**
		 * モーダルアニメーションで戻る
		 */
		MODAL,

		/**
		 * フェードアニメーションで戻る
		 */
		FADE,

		/**
		 * Dialogアニメーションで戻る
		 */
		DIALOG,
	}

	/**
	 * screenCodeを設定します
	 * 
	 * @param aScreenType
	 * 
	 */
	public void setScreenType(final ScreenType aScreenType) {
		mScreenType = aScreenType;

		// When the screen is not started, only the field changes, and onStart sends it later.
		if (mIsStart) {
			sendScreenTracker(aScreenType);
		}
	}

	public void sendScreenTracker(final ScreenType aScreenType) {
		final CasioplusApplication app = (CasioplusApplication) getApplication();
		app.getAnalytics().sendScreenTracker(aScreenType);
	}

	/**
	 * Walks the view tree recursively. Each EditText found is made non-editable and non-focusable,
	 * and its text size is set from R.dimen.picker_text_size.
	 */
	public void updatePickerView(final ViewGroup aViewGroup) {
		final int size = aViewGroup.getChildCount();

		final Resources resources = getResources();

		for (int i = 0; i < size; i++) {
			final View view = aViewGroup.getChildAt(i);

			if (view instanceof ViewGroup) {
				updatePickerView((ViewGroup) view);

			} else if (view instanceof EditText) {
				((EditText) view).setRawInputType(InputType.TYPE_NULL);
				((EditText) view).setFocusable(false);
				// getDimension already returns pixels, which is why the text size is applied with
				// COMPLEX_UNIT_PX.
				final float size_f = resources.getDimension(R.dimen.picker_text_size);
				((EditText) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, size_f);
			}
		}
	}

	/**
	 * ViewGroup下部の要素も含めて，子要素の活性化状態を設定します
	 * 
	 * @param aViewGroup
	 *            設定対象ViewGroup
	 * @param aEnabled
	 *            活性化状態
	 */
	public static void setDeepEnabled(final ViewGroup aViewGroup, final boolean aEnabled) {
		// The group itself is set as well as every descendant, at any depth.
		aViewGroup.setEnabled(aEnabled);

		final int size = aViewGroup.getChildCount();

		for (int i = 0; i < size; i++) {
			final View view = aViewGroup.getChildAt(i);

			if (view instanceof ViewGroup) {
				setDeepEnabled((ViewGroup) view, aEnabled);
			} else {
				view.setEnabled(aEnabled);
			}
		}
	}

	/**
	 * フラグメントアニメーションタイプを設定します。
	 * 
	 * @param aType
	 *            フラグメントアニメーションタイプ
	 */
	public void setFragmentAnimationType(final FragmentAnimationType aType) {
		Log.d(Log.Tag.OTHER, "Activity setFragmentAnimationType() type=" + aType);
		mFragmentAnimationType = aType;
	}

	/**
	 * フラグメントアニメーションタイプを取得します
	 * 
	 * @return フラグメントアニメーションタイプ
	 */
	public FragmentAnimationType getFragmentAnimationType() {
		return mFragmentAnimationType;
	}

	/**
	 * ソフトキーボードを閉じます
	 */
	public void closeCurrentFocusIme() {
		final View currentFocusView = getCurrentFocus();

		if (currentFocusView != null) {
			// There is nothing to hide when no view has focus.
			final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(currentFocusView.getWindowToken(), 0);
		}
	}

	/**
	 * アクションバーMENUを設定します
	 * 
	 * @param aIconRes
	 *            アイコンリソースID
	 * @param aTitleRes
	 *            タイトルリソースID
	 * @see android.app.Fragment
	 */
	protected void setActonBarMenuIcon(final int aIconRes, final int aTitleRes) {
		// Fragment transactions are skipped once the activity is finishing.
		if (isFinishing()) {
			return;
		}

		final FragmentManager fragmentManager = getFragmentManager();
		final FragmentTransaction transaction = fragmentManager.beginTransaction();

		// After recreation the field is null but the FragmentManager has restored the old
		// fragment, so it is looked up by tag and removed; otherwise two menu items would show.
		if (mMenuFragment == null) {
			mMenuFragment = fragmentManager.findFragmentByTag(MenuFragment.TAG);
		}

		if (mMenuFragment != null) {
			transaction.remove(mMenuFragment);
		}

		mMenuFragment = MenuFragment.newInstance(aIconRes, aTitleRes);
		transaction.add(mMenuFragment, MenuFragment.TAG);

		// commitAllowingStateLoss lets this run after onSaveInstanceState, at the cost that the
		// change may be lost on recreation.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * アクションバーMENUを設定します
	 * 
	 * @see android.app.Fragment
	 */
	protected void setActionBarProgressMenuIcon() {
		if (isFinishing()) {
			return;
		}

		final FragmentManager fragmentManager = getFragmentManager();
		final FragmentTransaction transaction = fragmentManager.beginTransaction();

		if (mMenuFragment == null) {
			mMenuFragment = fragmentManager.findFragmentByTag(MenuFragment.TAG);
		}

		if (mMenuFragment != null) {
			transaction.remove(mMenuFragment);
		}

		// Uses the same tag as MenuFragment, so either kind replaces the other.
		mMenuFragment = new ProgressMenuFragment();
		transaction.add(mMenuFragment, MenuFragment.TAG);

		transaction.commitAllowingStateLoss();
	}

	/**
	 * アクションバーMenuを削除します
	 * 
	 * @see android.app.Fragment
	 */
	protected void removeActonBarMenuIcon() {
		if (isFinishing()) {
			return;
		}

		final FragmentManager fragmentManager = getFragmentManager();

		if (mMenuFragment == null) {
			mMenuFragment = fragmentManager.findFragmentByTag(MenuFragment.TAG);
		}

		if (mMenuFragment != null) {
			final FragmentTransaction transaction = fragmentManager.beginTransaction();

			transaction.remove(mMenuFragment);
			mMenuFragment = null;

			transaction.commitAllowingStateLoss();
		}
	}

	/**
	 * アラートダイアログを表示します。
	 * 
	 * @param aMessageId
	 * @param aHasNegativeButton
	 */
	public void showDialog(final int aMessageId, final boolean aHasNegativeButton, final int aDialogNumber) {
		// While paused, the request is stored and onResume replays it. Only the latest request is
		// kept, and earlier pending ones are overwritten.
		if (isForeground()) {
			AlertDialogFragment.newInstance(aMessageId, aHasNegativeButton, aDialogNumber).show(getFragmentManager());
		} else {
			mShowDialogTask = new Runnable() {
				@Override
				public void run() {
					// Runs again from onResume, where isForeground is already true, so this time
					// the dialog is shown.
					showDialog(aMessageId, aHasNegativeButton, aDialogNumber);
				}
			};
		}
	}

	/**
	 * アラートダイアログを表示します。
	 * 
	 * @param aMessage
	 * @param aHasNegativeButton
	 */
	public void showDialog(final String aMessage, final boolean aHasNegativeButton, final int aDialogNumber) {
		if (isForeground()) {
			AlertDialogFragment.newInstance(aMessage, aHasNegativeButton, aDialogNumber).show(getFragmentManager());
		} else {
			mShowDialogTask = new Runnable() {
				@Override
				public void run() {
					showDialog(aMessage, aHasNegativeButton, aDialogNumber);
				}
			};
		}
	}

	/**
	 * アラートダイアログを削除します。
	 */
	protected void dismissDialog() {
		// In the background, dismissing only drops a pending request that has not been shown yet.
		if (isForeground()) {
			AlertDialogFragment.deleteDialogFragment(getFragmentManager());
		} else {
			mShowDialogTask = null;
		}
	}

	/**
	 * Timezone Changedメッセージを表示します。
	 */
	protected void showTimezoneChangedDialog(final String aMessage, final boolean aHasNegativeButton, final int aDialogNumber) {
		Log.d(Log.Tag.GTS, "CasioplusActivityBase#showTimezoneChangedDialog() activity=" + getClass().getSimpleName());
		showDialog(aMessage, aHasNegativeButton, aDialogNumber);
	}

	/**
	 * Timezone Changedメッセージを削除します。
	 */
	public void dismissTimezoneChangedDialog() {
		Log.d(Log.Tag.GTS, "CasioplusActivityBase#dismissTimezoneChangedDialog() activity=" + getClass().getSimpleName());
		dismissDialog();
	}

	/**
	 * プログレスを表示・非表示します
	 * 
	 * @param aIsShow
	 */
	public void showProgress(final boolean aIsShow) {
		// Uses R.string.waiting as the default message.
		showProgress(aIsShow, R.string.waiting);
	}

	/**
	 * プログレスを表示・非表示します
	 * 
	 * @param aIsShow
	 */
	public void showProgress(final boolean aIsShow, final int aMessageId) {
		if (isFinishing()) {
			return;
		}

		if (aIsShow) {
			// At most one progress dialog exists. A second show call keeps the first one and
			// ignores the new message id.
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.setMessage(getString(aMessageId));
				// Not cancelable, so it stays until showProgress(false) or onDestroy.
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
			}
		} else {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		}
	}

	/**
	 * プログレス表示状態を返します
	 * 
	 * @return true: プログレス 表示中 / false: プログレス 表示していない
	 */
	public boolean isShowProgress() {
		return mProgressDialog != null;
	}

	/**
	 * 読み込みエラーダイアログを表示します
	 * 
	 * @param aErrorCode
	 */
	public void showReadErrorDialog(final int aErrorCode, final int aDialogNumber) {
		// Error codes 130 and 241 select R.string.waiting, and any other code selects
		// R.string.retry. For example, 241 gives waiting and 0 gives retry.
		final int resId = (aErrorCode == 130 //
				|| aErrorCode == 241) //
				? R.string.waiting //
				: R.string.retry;
		showDialog(resId, false, aDialogNumber);
	}

	/**
	 * 書き込みエラーダイアログを表示します
	 * 
	 * @param aErrorCode
	 */
	public void showWriteErrorDialog(final int aErrorCode, final int aDialogNumber) {
		// Same code test as the read error dialog, except that other codes select
		// R.string.failed_to_setting.
		final int resId = (aErrorCode == 130 //
				|| aErrorCode == 241) //
				? R.string.waiting //
				: R.string.failed_to_setting;
		showDialog(resId, false, aDialogNumber);
	}

	/**
	 * 書き込み成功ダイアログを表示します
	 */
	public void showWriteSuccessDialog(final int aDialogNumber) {
		showDialog(R.string.success_to_setting, false, aDialogNumber);
	}

	/**
	 * Dialog to show the alerts of writing to WATCH.
	 * 
	 * @param aOnClickListener
	 *            : Set View.OnClickListener to be called when clicked one of
	 *            the Buttons.
	 */
	protected void showSetWatchAlertDialog(final View.OnClickListener aOnClickListener) {
		// Uses the standard layout rather than the EDF one.
		showSetWatchAlertDialog(aOnClickListener, false);
	}

	/**
	 * Dialog to show the alerts of writing to WATCH.
	 * 
	 * @param aOnClickListener
	 *            : Set View.OnClickListener to be called when clicked one of
	 *            the Buttons.
	 */
	public void showSetWatchAlertDialog(final View.OnClickListener aOnClickListener, final boolean aIsEdfEdition) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.send_watch_setting_message);
		/**
		 * Inflate the layout to this dialog.
		 */
		final View layout = LayoutInflater.from(this).inflate(aIsEdfEdition ? R.layout.edf_set_watch_alert_dialog : R.layout.set_watch_alert_dialog, null);
		builder.setView(layout);
		/**
		 * Create an Alert Dialog and assign it to a local variable.
		 */
		final AlertDialog dialog = builder.create();
		/**
		 * Set View.OnClickListener to close this dialog forcefully when user
		 * click one of the Buttons or CANCEL(HOME).
		 */
		final View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				/**
				 * Call the argument "onClickListener" to be done what you
				 * really want them to do...
				 */
				if (aOnClickListener != null) {
					// The caller's listener runs first with the clicked view, so it can tell the
					// buttons apart by id. The dialog is dismissed afterwards whatever the
					// listener did.
					aOnClickListener.onClick(v);
				}
				/**
				 * Close this dialog forcefully.
				 */
				dialog.dismiss();
			}
		};
		/**
		 * SET Button
		 */
		layout.findViewById(R.id.button_set).setOnClickListener(onClickListener);
		/**
		 * DESTRUCT Button
		 */
		layout.findViewById(R.id.button_destruct).setOnClickListener(onClickListener);

		// Cancel shares the same listener, so the caller also receives cancel clicks.
		layout.findViewById(R.id.button_cancel).setOnClickListener(onClickListener);
		/**
		 * Show this dialog.
		 */
		dialog.show();
	}

	/**
	 * Without the service, the check is only remembered for onServiceConnected. Otherwise a yes/no
	 * prompt appears only when the service reports another app connected; yes asks the service to
	 * disconnect all apps, and no does nothing.
	 */
	public void checkDisconnectOtherApp() {

		final GattClientService service = getGattClientService();
		if (service == null) {
			mCheckDisconnectOtherAppOnServiceConnected = true;
			return;
		}
		Log.d(Log.Tag.USER, "checkDisconnectOtherApp()");

		// Closing an open prompt first keeps repeated calls from stacking prompts.
		if (mCheckDisconnectOtherAppDialog != null && mCheckDisconnectOtherAppDialog.isShowing()) {
			mCheckDisconnectOtherAppDialog.dismiss();
		}

		if (service.isConnectOtherApp()) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.disconnect_other_app_message);
			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface aDialog, final int aWhich) {
					service.disconnectAllApps();
				}
			});
			builder.setNegativeButton(R.string.no, null);
			mCheckDisconnectOtherAppDialog = builder.create();
			mCheckDisconnectOtherAppDialog.show();
		}
	}

	/**
	 * Finish current Activity.
	 */
	public void finish() {
		// If the prompt is open or still pending, it is closed and handed off through the static
		// flag, so the next screen created in this process asks again.
		final boolean dialogIsShowing = (mCheckDisconnectOtherAppDialog != null && mCheckDisconnectOtherAppDialog.isShowing());
		if (dialogIsShowing) {
			mCheckDisconnectOtherAppDialog.dismiss();
		}
		if (mCheckDisconnectOtherAppOnServiceConnected || dialogIsShowing) {
			mCheckDisconnectOtherAppOnServiceConnected = false;
			sCheckDisconnectOtherApp = true;
		}

		super.finish();
	}

	/**
	 * Same hand-off as finish, but the static flag is set only when the target component is in
	 * this package. For other intents the pending question is dropped.
	 */
	private void putCheckDisconnectOtherAppExtraIfNeeded(final Intent intent) {
		final boolean dialogIsShowing = (mCheckDisconnectOtherAppDialog != null && mCheckDisconnectOtherAppDialog.isShowing());
		if (dialogIsShowing) {
			mCheckDisconnectOtherAppDialog.dismiss();
		}

		if (mCheckDisconnectOtherAppOnServiceConnected || dialogIsShowing) {
			mCheckDisconnectOtherAppOnServiceConnected = false;
			final ComponentName componentName = intent.getComponent();
			if (componentName != null && getPackageName().equals(componentName.getPackageName())) {
				sCheckDisconnectOtherApp = true;
			}
		}
	}

	/**
	 * requestExtendConnecting
	 */
	public void requestExtendConnecting() {
		// Does nothing while unbound or when the service has no extend-connecting server.
		final GattClientService gattClientService = getGattClientService();
		if (gattClientService != null) {
			final ExtendConnectingServer extendConnectingServer = gattClientService.getExtendConnectingServer();
			if (extendConnectingServer != null) {
				extendConnectingServer.requestExtention();
			}
		}
	}

	/**
	 * Activityを起動する際に1秒以内の連打はブロックします
	 * 
	 * @param aIntent
	 */
	public void startActivityUnMultiple(final Intent aIntent) {
		// uptimeMillis does not jump when the wall clock changes. For example, with the last
		// launch at 5000 ms, a call at 5800 is dropped because 6000 > 5800, while a call at 6000
		// goes ahead.
		final long nextActivityTime = SystemClock.uptimeMillis();

		/**
		 * ボタン押下時のActivity起動抑制時間以内は起動しない
		 */
		if ((mCallStartActivityLastTime + START_ACTIVITY_UN_MULTIPLE_MARGIN) > nextActivityTime) {
			return;
		}

		// The hand-off is set before the launch, so the new screen's onCreate sees the static
		// flag.
		putCheckDisconnectOtherAppExtraIfNeeded(aIntent);
		if (isDemoMode()) {
			putDemoModeExtra(aIntent);
		}
		if (mConnectedDeviceType != null) {
			putConnectedDeviceTypeExtra(aIntent, mConnectedDeviceType);
		}

		// Only launches that go ahead record a timestamp, so dropped taps do not extend the
		// window.
		mCallStartActivityLastTime = nextActivityTime;

		startActivity(aIntent);
	}

	/**
	 * Activityを起動する際に1秒以内の連打はブロックします
	 * 
	 * @param aIntent
	 * @param aCode
	 */
	protected void startActivityForResultUnMultiple(final Intent aIntent, final int aCode) {
		final long nextActivityTime = SystemClock.uptimeMillis();

		/**
		 * ボタン押下時のActivity起動抑制時間以内は起動しない
		 */
		if ((mCallStartActivityLastTime + START_ACTIVITY_UN_MULTIPLE_MARGIN) > nextActivityTime) {
			return;
		}

		putCheckDisconnectOtherAppExtraIfNeeded(aIntent);
		if (isDemoMode()) {
			putDemoModeExtra(aIntent);
		}
		if (mConnectedDeviceType != null) {
			putConnectedDeviceTypeExtra(aIntent, mConnectedDeviceType);
		}

		mCallStartActivityLastTime = nextActivityTime;

		startActivityForResult(aIntent, aCode);
	}

	/**
	 * The extra is added only for explicit components in this package; an intent without a
	 * component gets nothing.
	 */
	protected void putDemoModeExtra(final Intent aIntent) {
		final ComponentName componentName = aIntent.getComponent();
		if (componentName != null && getPackageName().equals(componentName.getPackageName())) {
			aIntent.putExtra(EXTRA_DEMO_MODE, true);
		}
	}

	/**
	 * Each demo-mode screen registers its own receiver, so one broadcast from finishDemoMode
	 * closes every registered screen.
	 */
	private void registerDemoModeFinishReceiver() {
		mDemoModeFinishReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context aContext, final Intent aIntent) {
				finish();
				overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
			}
		};
		registerReceiver(mDemoModeFinishReceiver, new IntentFilter(ACTION_FINISH_DEMO_MODE));
	}

	private void registerTimezoneChangedReceiver() {
		// Created again on each onStart and unregistered in onStop.
		mTimezoneChangedReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context aContext, final Intent aIntent) {
				Log.d(Log.Tag.GTS, "mTimezoneChangedReceiver#onReceive() aIntent=" + aIntent);
				// Demo screens never show the time zone alert.
				if (isDemoMode()) {
					return;
				}
				showTimezoneChangedDialog(getString(R.string.applib_timezone_was_changed), false, TIMEZONE_CHANGED_DIALOG_NO);
			}
		};
		registerReceiver(mTimezoneChangedReceiver, new IntentFilter("com.dradania.gshockplus.action.DEVICE_TIMEZONE_CHANGED"));
	}

	private void unregisterDemoModeFinishReceiver() {
		if (mDemoModeFinishReceiver != null) {
			unregisterReceiver(mDemoModeFinishReceiver);
			mDemoModeFinishReceiver = null;
		}
	}

	private void unregisterTimezoneChangedReceiver() {
		if (mTimezoneChangedReceiver != null) {
			unregisterReceiver(mTimezoneChangedReceiver);
			mTimezoneChangedReceiver = null;
		}
	}

	/**
	 * isDemoMode is true only after onCreate has registered the receiver, so the button shows only
	 * if the subclass calls setContentView after super.onCreate.
	 */
	private void updateDemoModeButton() {
		final View layout = findViewById(R.id.layout_edf_button_demo_mode);
		if (layout != null) {
			if (isDemoMode()) {
				layout.setVisibility(View.VISIBLE);
				layout.findViewById(R.id.button_finish_demo_mode).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						finishDemoMode();
					}
				});
			} else {
				layout.setVisibility(View.GONE);
			}
		}
	}

	protected void finishDemoMode() {
		Log.d(Log.Tag.USER, "finish Demo Mode");
		final Intent intent = new Intent(ACTION_FINISH_DEMO_MODE);
		// Limited to this package, so only this app's receivers get the finish broadcast.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	public boolean isDemoMode() {
		// The registered receiver serves as the demo flag, so demo mode lasts until onDestroy
		// unregisters it.
		return (mDemoModeFinishReceiver != null);
	}

	protected void clearConnectedDeviceType() {
		mConnectedDeviceType = null;
	}

	protected void putConnectedDeviceTypeExtra(final Intent aIntent, final DeviceType aDeviceType) {
		final ComponentName componentName = aIntent.getComponent();
		if (componentName != null && getPackageName().equals(componentName.getPackageName())) {
			aIntent.putExtra(EXTRA_CONNECTED_DEVICE_TYPE, aDeviceType);
		}
	}

	/**
	 * Set by stopReconnectOnForeground and cleared by cancelStopReconnectOnForeground. While it is
	 * set, onDestroy cancels the forced stop.
	 */
	private boolean mIsStopReconnectOnForeground = false;

	/**
	 * True only when Bluetooth is on, the service is bound and DISCONNECTED, and location settings
	 * exist and are disabled.
	 */
	protected boolean isNeedShowLocationOnDialog() {
		if (!GattClientService.isBluetoothEnabled(this)) {
			return false;
		}
		final GattClientService gattClientService = getGattClientService();
		if (gattClientService != null && gattClientService.getConnectionState() == ConnectionState.DISCONNECTED) {
			final LocationSettings locationSettings = gattClientService.getLocationSettings();
			if (locationSettings != null && !locationSettings.isEnabled()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Bluetooth turning on while location is off also sends the user to the main screen.
	 */
	private void onBluetoothSettingStateChange(final boolean aEnabled) {
		if (aEnabled && isNeedShowLocationOnDialog()) {
			startMainActivityForShowLocationOnDialog();
		}
	}

	protected void onLocationSettingsStateChange(final boolean aEnabled) {
		if (!aEnabled && isNeedShowLocationOnDialog()) {
			startMainActivityForShowLocationOnDialog();
		}
	}

	/**
	 * ロケーションダイアログを表示するためにメインアクティビティを開く
	 */
	protected void startMainActivityForShowLocationOnDialog() {
		// Passes DISCONNECTED with no device, so a started, non-demo BASE screen finishes and
		// opens the main screen without a device, whether or not find-me is showing.
		startMainActivityOnConnectionStateChange(null, ConnectionState.DISCONNECTED);
	}

	/**
	 * Each callback is posted with runOnUiThread before it touches activity state, and it is
	 * ignored once the screen is finishing.
	 */
	private final IOnConnectionStateChangeListener mOnConnectionStateChangeListener = new IOnConnectionStateChangeListener() {

		@Override
		public void onChangedAdvertiseState(final WatchInfo watchInfo) {
		}

		@Override
		public void onConnectionStateChange(final BluetoothDevice aDevice, final int aStatus, final ConnectionState aConnectionState, final int reason) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
						// Any connection state change finishes a started screen. The device is
						// passed as null, so even a CONNECTED change reaches startMainActivity
						// without a device.
						startMainActivityOnConnectionStateChange(null, aConnectionState);
					}
				}
			});
		}

		@Override
		public void onBluetoothStateChange(final int status) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
						final boolean isEnable = GattClientService.isBluetoothEnabled(CasioplusActivityBase.this);
						// Updates the snapshot so the next checkConnectingDevice does not react to
						// this same Bluetooth change again.
						mCheckBluetoothEnabled = isEnable;
						if (!isEnable) {
							startMainActivityOnConnectionStateChange(null, ConnectionState.DISCONNECTED);
						}
						onBluetoothSettingStateChange(isEnable);
					}
				}
			});
		}
	};

	private final LocationSettings.IOnStateChangeListener mLocationSettingsStateChangeListener = new LocationSettings.IOnStateChangeListener() {
		@Override
		public void onSettingsStateChange(final boolean aEnabled) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The mService check skips events that arrive after the service reference is
					// gone.
					if (!isFinishing() && mService != null) {
						onLocationSettingsStateChange(aEnabled);
					}
				}
			});
		}
	};

	/**
	 * Compares the current device and Bluetooth state with the snapshot from the previous call and
	 * relaunches when something changed. Without restored state, the first call only takes the
	 * snapshot.
	 */
	private void checkConnectingDevice() {
		final GattClientService gattClientService = getGattClientService();
		if (gattClientService == null) {
			return;
		}
		final boolean isEnable = GattClientService.isBluetoothEnabled(this);
		if (!mIsCheckConnecting) {
			mIsCheckConnecting = true;
			mCheckConnectionDevice = gattClientService.getConnectionDevice();
			mCheckBluetoothEnabled = isEnable;
			return;
		}
		final BluetoothDevice currentConnectedDevice = gattClientService.getConnectionDevice();
		final ConnectionState currentConnectionState = gattClientService.getConnectionState();
		// The quiet branch runs only when no deferred relaunch is pending and the device is
		// unchanged, meaning the same non-null device, or null before and null now. Going from
		// null to device B fails the second test, and going from device A to null or to B fails
		// the third, so those changes relaunch.
		if (!mCallStartMainActivityOnConnectionStateChange
				&& (mCheckConnectionDevice != null || currentConnectedDevice == null)
				&& (mCheckConnectionDevice == null || mCheckConnectionDevice.equals(currentConnectedDevice))) {
			// With the device unchanged, only Bluetooth going from on to off relaunches.
			if (mCheckBluetoothEnabled && !isEnable) {
				startMainActivityOnConnectionStateChange(currentConnectedDevice, currentConnectionState);
			}
		} else {
			// The deferred flag is cleared here; if the screen is not started yet,
			// startMainActivityOnConnectionStateChange sets it again.
			mCallStartMainActivityOnConnectionStateChange = false;
			startMainActivityOnConnectionStateChange(currentConnectedDevice, currentConnectionState);
		}
		// The snapshot is refreshed on every call after the first, whichever branch ran.
		mCheckConnectionDevice = currentConnectedDevice;
		mCheckBluetoothEnabled = isEnable;
	}

	/**
	 * function of connection state change.
	 * 
	 * @param aDevice
	 *            the device
	 * @param aConnectionState
	 *            the state of connection
	 */
	protected void startMainActivityOnConnectionStateChange(final BluetoothDevice aDevice, final ConnectionState aConnectionState) {
		// A started screen always finishes, and only a non-demo BASE screen then opens the main
		// screen. A stopped screen only sets the flag that checkConnectingDevice acts on at the
		// next onStart.
		if (isStart()) {
			finish();
			if (!isDemoMode() && mActivityType == ActivityType.BASE) {
				if (!((CasioplusApplication) getApplication()).isShowFindMe()) {
					// The device is passed only when the state is CONNECTED; in every other state
					// it is null.
					startMainActivity(aConnectionState != ConnectionState.CONNECTED ? null : aDevice);
				} else {
					// While find-me is showing, a CONNECTING state finishes the screen without
					// opening the main screen.
					if (aConnectionState != ConnectionState.CONNECTING) {
						startMainActivity(aConnectionState != ConnectionState.CONNECTED ? null : aDevice);
					}
				}
			}
		} else {
			mCallStartMainActivityOnConnectionStateChange = true;
		}
	}

	/**
	 * 専用画面へ遷移します。
	 */
	protected void startMainActivity(final BluetoothDevice aConnectionDevice) {
		// With a device, the type comes from the service's watch info, or from the device name
		// when unbound. With null, the type stays null.
		DeviceType deviceType = null;
		if (aConnectionDevice != null) {
			// サービス未接続時はデバイス名から機種を判定する
			final GattClientService gattClientService = getGattClientService();
			deviceType = (gattClientService == null)
					? GshockplusUtil.DeviceType.getDeviceType(aConnectionDevice.getName())
					: gattClientService.getWatchInfo(aConnectionDevice).getDeviceType();
		}
		CasioplusActivityUtil.startMainActivity(this, deviceType);
	}

	/**
	 * 初期選択状態を持ってガイド画面へ遷移します。
	 */
	public void startGuideActivity(final DeviceType aDeviceType) {
		final Intent intent;
		// When isEdifice is true, the guide is EdfGuideActivity; otherwise it is SheMainActivity
		// with the GUIDANCE action.
		if (CasioplusActivityUtil.isEdifice(aDeviceType)) {
			intent = new Intent(this, EdfGuideActivity.class);
		} else {
			intent = new Intent(this, SheMainActivity.class);
			intent.setAction("com.dradania.watchplus.activity.she.action.GUIDANCE");
		}
		// startActivityUnMultiple puts mConnectedDeviceType into the same extra when that field is
		// non-null, so that value replaces the one set here.
		putConnectedDeviceTypeExtra(intent, aDeviceType);
		startActivityUnMultiple(intent);
		overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
	}

	/**
	 * Subclass hook, called once the bind completes, after the connection snapshot check and
	 * before the listeners are registered.
	 */
	protected void onServiceConnected(final GattClientService aService) {
	}

	/**
	 * Subclass hook, called only from onDestroy while the service is still bound, not from the
	 * ServiceConnection's disconnect callback.
	 */
	protected void onServiceDisconnected(final GattClientService aService) {
	}

	/**
	 * GattClientServiceを返します。
	 * 
	 * @return GattClientService
	 */
	public GattClientService getGattClientService() {
		return mService;
	}

	public DeviceType getConnectedDeviceType() {
		// The type from the intent wins; otherwise the service's current device type is used, or
		// null when unbound.
		return (mConnectedDeviceType != null) ? mConnectedDeviceType : (mService == null) ? null : mService.getConnectionDeviceType();
	}

	/**
	 * The flag is set even while unbound, but no stop is sent to the service until this is called
	 * again with the service bound.
	 */
	public void stopReconnectOnForeground() {
		mIsStopReconnectOnForeground = true;
		final GattClientService gattClientService = getGattClientService();
		if (gattClientService != null) {
			gattClientService.forceStopScanAndReconnect();
		}
	}

	public void cancelStopReconnectOnForeground() {
		mIsStopReconnectOnForeground = false;
		final GattClientService gattClientService = getGattClientService();
		if (gattClientService != null) {
			gattClientService.cancelForceStopScanAndReconnect();
		}
	}

	/**
	 * Restriction dialog currently shown, or null. verifyRestricted sets it and
	 * closeRestrictionVerificationDialog clears it.
	 */
	private Dialog mRestrictionVerificationDialog = null;
	@TargetApi(PLATFORM_VER_P)
	private synchronized void verifyRestricted() {
		// isBackgroundRestricted exists only from API 28, hence the version check and the
		// TargetApi annotation.
		if (Build.VERSION.SDK_INT >= PLATFORM_VER_P) {
			// サービスのインスタンスの取得
			final ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			if (am != null && am.isBackgroundRestricted()) {
				// Any earlier instance is closed first so repeated resumes do not stack dialogs.
				closeRestrictionVerificationDialog();
				final LayoutInflater inflater = LayoutInflater.from(this);
				final View layout = inflater.inflate(R.layout.dialog_vertical_buttons, null);
				final TextView textMessage = (TextView)layout.findViewById(R.id.text_message);
				textMessage.setText(R.string.cancel_the_background_usage_restrictionset_the_battery_optimization_to_nonoptimal);
				// Uses the EDF text colour when isEdifice is true for the device type taken from
				// the intent.
				if (CasioplusActivityUtil.isEdifice(mConnectedDeviceType)) {
					textMessage.setTextColor(getResources().getColor(R.color.edf_text));
				}
				final Button buttonFaq = (Button)layout.findViewById(R.id.button_0);
				buttonFaq.setText(R.string.see_detailed_explanation_go_to_faq_site);
				buttonFaq.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_the_app_crashes_and_fails_on_android_os)));
				        startActivity(intent);
				        // Both buttons open an external screen and then finish this activity. The
				        // dialog is not cancelable, so back does not close it.
				        finish();
					}
				});
				final Button buttonSetting = (Button)layout.findViewById(R.id.button_1);
				buttonSetting.setText(R.string.to_smartphone_settings);
				buttonSetting.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						// Opens this app's details page in the system settings.
						Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
						startActivity(intent);
						finish();
					}
				});
				mRestrictionVerificationDialog = new AlertDialog.Builder(this) //
						.setIcon(android.R.drawable.ic_dialog_alert) //
						.setTitle(R.string.background_processing_is_not_available) //
						.setCancelable(false) //
						.setView(layout) //
						.show();
			}
		}
	}
	/**
	 * Synchronized like verifyRestricted, so the field and the dialog are swapped under the same
	 * lock.
	 */
	private synchronized void closeRestrictionVerificationDialog() {
		if (mRestrictionVerificationDialog != null) {
			mRestrictionVerificationDialog.dismiss();
			mRestrictionVerificationDialog = null;
		}
	}
}
