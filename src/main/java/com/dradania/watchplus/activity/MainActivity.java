/*
 * Acts as the top screen: it hosts one fragment at a time in fragment_container over a background
 * world-map image. The first fragment is chosen from the launch intent's action and the saved
 * privacy answer. Once the GATT client service binds, the shown fragment is told, country results
 * start driving map visibility, and an exact-alarm prompt may appear. Connection-state changes
 * swap in the connection fragment; ones arriving after onSaveInstanceState are cached as a
 * Runnable and replayed in onStart or onResume. A tagged location-settings dialog is shown or
 * dismissed as location state and lifecycle change, and helpers blur and animate the map.
 */
package com.dradania.watchplus.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.dradania.gshockplus.application.PrivacySettings;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.location.CountryJudgmentServer;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.edf.EdfEQB600HomeActivity;
import com.dradania.watchplus.activity.edf.EdfEQB700HomeActivity;
import com.dradania.watchplus.activity.edf.EdfTopActivity;
import com.dradania.watchplus.activity.she.SheMainActivity;
import com.dradania.watchplus.view.FitImageView;
import com.dradania.watchplus.view.ObjectAnimatorBuilder;

import java.util.ArrayList;

/**
 * 
 * G-SHOCK+ 用トップActivity
 */
public class MainActivity extends com.dradania.watchplus.activity.CasioplusActivityBase
        implements CmnAlertDialogFragment.IDismissListenerForActivity {

    /** インテント アクション: スプラッシュ表示なし */
	public static final String ACTION_NO_SPLASH = "com.dradania.watchplus.activity.she.action.NO_SPLASH";

	/** インテント アクション: 接続画面表示 */
	public static final String ACTION_CONNECTION = "com.dradania.watchplus.activity.she.action.CONNECTION";

	/** インテント アクション: アプリ概要画面表示 */
	public static final String ACTION_ABOUT = "com.dradania.watchplus.activity.she.action.ABOUT";

	/** 背景地図のブラー有無を保存状態に格納するためのキー */
	public static final String BACKGROUND_WORLDMAP_IS_BLUR = "background_worldmap_is_blur";

	/** ダイアログ リクエストコード: デフォルト */
	private static final int DEFAULT_DIALOG_NO = 0;

	/** ダイアログ リクエストコード: 位置情報設定変更検知時 */
	private static final int DIALOG_REQUEST_CODE_LOCATION_SETTINGS = 1;

	/** ダイアログ 検索タグ アラーム正確性 */
    private static final String DIALOG_TAG_EXACT_ALARM = "exact_alarm";

    /** ダイアログ 検索タグ 位置情報設定 */
    private static final String DIALOG_TAG_LOCATION_SETTINGS = "location_settings";

	/** 白地図ブラー済み画像データ。onDestroy時にrecycleする */
	private Bitmap mWorldmapBlurBitmap = null;

	/** 接続状態変更時の処理のキャッシュ */
	private Runnable mStartMainActivityOnConnectionStateChangeTask = null;

	/** startMainActivityOnConnectionStateChange() 動作時にActivityを終了するかを判断するフラグ */
	private boolean mIsFinishOnStartMainActivityOnConnectionStateChange = false;

	/** 状態保存済みフラグ(trueはonSaveInstanceStateが呼ばれた、falseはonResume/onStartが呼ばれた) */
	private boolean mIsSaveInstanceState = false;

	/**
	 * 背景地図の表示状態
	 * 所在地判定結果が中国の場合は本値によらず表示しない
	 */
	private int mWorldmapVisibility = View.VISIBLE;

	/** 所在地判定の結果を受け取るコールバック */
	private final CountryJudgmentServer.IOnCountryTypeResultListener mOnCountryTypeResultListener = new CountryJudgmentServer.IOnCountryTypeResultListener() {
		/**
		 * デバイスの所在地判定結果を受け取るコールバック
		 * 
		 * @param aCountryType 判定結果に応じてMapの表示切替を行う
		 */
		@Override
		public void onCountryTypeResult(CountryJudgmentServer.CountryType aCountryType) {
			// Runs after onServiceConnected registers this listener and until
			// onServiceDisconnected removes it; each update re-applies visibility, so a CN result
			// hides the map whatever mWorldmapVisibility holds.
			updateWorldmapVisibility(aCountryType);
		}
	};

	/**
	 * コンストラクタ
	 */
	public MainActivity() {
        // Hands NO_DATA and BASE to the base class constructor, whose handling of them decides
        // this screen's data and activity behaviour.
        super(ScreenType.NO_DATA, ActivityType.BASE);
    }

	/* (非 Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
	protected void onCreate(Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);
        // The layout must be set before the branches below, because setWorldmapBlur looks up the
        // background_worldmap view in it.
        setContentView(R.layout.activity_main);

        Intent intent = getIntent();
		// Every equals check below is called on a constant, so a null intent or action safely
		// falls through to the plain splash branch.
		String action = (intent == null ? null : intent.getAction());

        // New fragments are added only on a fresh start; on recreation the FragmentManager
        // restores the old ones, and only the blur, which lives on a view, is restored from the
        // bundle.
        if (aSavedInstanceState == null) {
        	// プライバシーに関する確定操作を行うべきか否か
        	if (!PrivacySettings.getSettings(this).mIsAnswered) {
        		// An unanswered privacy setting wins over the CONNECTION and ABOUT actions, e.g.
        		// ACTION_ABOUT with no answer shows the splash-for-next fragment, and this path
        		// never posts the delayed permission request.
        		FragmentBase savedNextFragment;

        		// プライバシー画面（T&C・P表示）の準備
        		if (ACTION_NO_SPLASH.equals(action)) {
        			// スプラッシュ表示なしでの遷移時
        			savedNextFragment = new CmnTermsOfUseFragment();

    			} else {
    				// 初回起動時
	            	savedNextFragment = new CmnSplashForNextFragment();
    			}

        		// 上記のフラグメントを配置
        		getFragmentManager().beginTransaction()
		        .add(R.id.fragment_container, savedNextFragment, "splash")
		        .commit();

        	} else if (ACTION_CONNECTION.equals(action)) {
        		// 同意済みの場合の接続画面
	            setWorldmapBlur(true);
	            // Created with true here, unlike the false used when the connection state changes;
	            // how the fragment treats the flag is decided inside it.
	            CmnConnectionFragment nfragment = CmnConnectionFragment.newInstance(true);
	            // The next fragment is only handed to the connection fragment; when it is shown is
	            // up to that fragment.
	            if (TemporarySetting.getInstance().isShowSelectModelOnDisconnect()) {
	            	// 切断時にモデル選択画面を表示する設定の場合
		            nfragment.setNextFragment(new CmnSplashFragment());
	            }
	            getFragmentManager().beginTransaction()
	                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
	                .add(R.id.fragment_container, nfragment)
	                .commit();

	        } else if (ACTION_ABOUT.equals(action)) {
            	// アプリケーション情報表示処理
            	setWorldmapBlur(true);
                CmnAboutFragment nfragment = new CmnAboutFragment();
                getFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                .add(R.id.fragment_container, nfragment)
                .commit();

            } else {
            	// 通常のアプリ起動時(スプラッシュ表示)
            	// Fragmentの配置
            	CmnSplashFragment nfragment;

            	if (ACTION_NO_SPLASH.equals(action)) {
        			// スプラッシュ表示なしでの遷移
        			nfragment = CmnSplashFragment.newInstanceNoActionBarLeftIcon();

	            } else {
	            	// 初回起動時
	            	nfragment = CmnSplashFragment.newInstanceAsSplash();
	            }

	            // 上記のフラグメントを配置
            	getFragmentManager().beginTransaction()
                .add(R.id.fragment_container, nfragment, "splash")
                .commit();

                // Only the plain launch branch requests permissions and the location dialog, 1000
                // ms after the splash is added; the isFinishing check skips both if the activity
                // was finished meanwhile, e.g. by the Bluetooth check below.
                new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (MainActivity.this.isFinishing()) {
							return;
						}
						requestPermissions();
						showLocationOnDialogIfNeeded();
					}
				}, 1000L);
	        }

        } else {
        	// getBoolean yields false when the key is missing, so a bundle without it leaves the
        	// map unblurred.
        	setWorldmapBlur(aSavedInstanceState.getBoolean(BACKGROUND_WORLDMAP_IS_BLUR));
        }

        // Set outside the saved-state branch because the flag is not stored in the bundle and must
        // be rebuilt from the intent after recreation.
        if (ACTION_ABOUT.equals(action)) {
        	// アプリケーション情報 表示時は、接続状態変更時にMainActivityを終了する
        	mIsFinishOnStartMainActivityOnConnectionStateChange = true;
        }

        // Bluetooth非対応検知時の処理
        if (GshockplusUtil.getBluetoothAdapter(this) == null) {
        	// Bluetooth非対応時
        	Toast.makeText(MainActivity.this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
			// finish() does not stop the fragment transaction or the delayed task already queued
			// above, which is why that task checks isFinishing.
			finish();
        }
    }

    @Override
	protected void onServiceConnected(GattClientService aService) {
    	// Only a FragmentBase in the container is told about the service; any other fragment or an
    	// empty container is skipped.
    	Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_container);

    	if (fragment instanceof FragmentBase) {
    		// 現在表示中のFragmentに対してService接続済みの通知を送信する
    		((FragmentBase)fragment).onActivityServiceConnected(aService);
    	}

    	// 所在地判定結果を取得し、表示状態を反映
    	CountryJudgmentServer countryServer = aService.getCountryJudgmentServer();
    	// Registering before reading the current type lets the listener catch later changes while
    	// the current value is applied at once.
    	countryServer.addOnUpdateCountryTypeCallback(mOnCountryTypeResultListener);
    	updateWorldmapVisibility(countryServer.getCountryType());

    	// Runs on every service connection, so the exact-alarm prompt can appear again each time
    	// the service reconnects while the permission is missing.
    	showRequestAlarmEnableDialog();
    }

    @Override
	protected void onServiceDisconnected(GattClientService aService) {
    	// 所在地判定結果の取得を終了
    	CountryJudgmentServer countryServer = aService.getCountryJudgmentServer();
    	// Removing the listener stops the server from calling back into this activity once the
    	// service is gone.
    	countryServer.removeOnUpdateCountryTypeCallback(mOnCountryTypeResultListener);
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
    	// The shown fragment gets the key first; only when it returns false, or is not a
    	// FragmentBase, does the activity's default back handling run.
    	Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_container);
    	if (fragment instanceof FragmentBase) {
    		// 現在表示中のFragmentに戻るキーイベントを通知する(Fragment側で処理された場合は終了)
    		if (((FragmentBase)fragment).onBackPressed()) {
		        return;
    		}
    	}
    	super.onBackPressed();
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
	protected void onDestroy() {
    	// The bitmap is recycled only when present and the field is cleared, so a second call does
    	// not recycle it twice.
    	super.onDestroy();
    	if (mWorldmapBlurBitmap != null) {
    		mWorldmapBlurBitmap.recycle();
    		mWorldmapBlurBitmap = null;
    	}
    }

    @Override
	protected void onStart() {
    	super.onStart();

    	// Clearing the flag re-enables fragment changes and the location dialog now that the
    	// activity is visible again.
    	mIsSaveInstanceState = false;

        // キャッシュされた接続状態変更時の処理の実行。nullの場合は実行しない
        if (mStartMainActivityOnConnectionStateChangeTask != null) {
            // The replayed task calls startMainActivityOnConnectionStateChange again; with the
            // flag now false it takes the immediate path instead of caching, then tries the
            // location dialog.
            mStartMainActivityOnConnectionStateChangeTask.run();
            mStartMainActivityOnConnectionStateChangeTask = null;
        }
        // Closes a location dialog that is no longer needed, e.g. location was switched on while
        // the activity was in the background.
        if (!isNeedShowLocationOnDialog()) {
            dismissLocationOnDialog();
        }
    }

    @Override
	protected void onResume() {
		super.onResume();

		// Repeated here because the activity can return to the foreground through onResume alone
		// after a state save, skipping onStart; when onStart already ran, the task is null and
		// nothing reruns.
		mIsSaveInstanceState = false;

        // キャッシュされた接続状態変更時の処理の実行。nullの場合は実行しない
        if (mStartMainActivityOnConnectionStateChangeTask != null) {
            mStartMainActivityOnConnectionStateChangeTask.run();
            mStartMainActivityOnConnectionStateChangeTask = null;
        }
        if (!isNeedShowLocationOnDialog()) {
            dismissLocationOnDialog();
        }
	}

    /* (非 Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
	protected void onSaveInstanceState(Bundle aOutState) {
    	// The blur is read from the view itself at save time, so it reflects whatever the
    	// fragments last set.
    	super.onSaveInstanceState(aOutState);

    	// 背景地図のブラー有無を保存し、
    	// 再生成時に再設定する
    	aOutState.putBoolean(BACKGROUND_WORLDMAP_IS_BLUR,
    						 ((FitImageView)findViewById(R.id.background_worldmap)).hasBlur());

    	// From here on fragment commits could hit state loss, so connection changes are cached and
    	// the location dialog is neither shown nor dismissed until onStart or onResume.
    	mIsSaveInstanceState = true;
    }

    /**
     * Decides which screen follows a connection-state change, deferring work after a state save
     * and leaving the display alone until privacy is answered.
     */
    @Override
	protected void startMainActivityOnConnectionStateChange(final BluetoothDevice aDevice,
                                                            final GattClientService.ConnectionState aConnectionState) {

    	// プライバシー設定の確認
    	if (!PrivacySettings.getSettings(this).mIsAnswered) {
    		// プライバシー設定が未回答の場合は
    		// 本メソッドでは表示内容を替えないため本処理を終了する
    		return;
    	}

    	// An instance opened for app information finishes on any state change, connected or not,
    	// instead of changing screens.
    	if (mIsFinishOnStartMainActivityOnConnectionStateChange) {
    		// APP情報表示で起動された場合は、MainActivityを終了させる
    		finish();

    	} else {
    		// A newer call replaces any cached task, so only the latest state is replayed after a
    		// state save.
    		mStartMainActivityOnConnectionStateChangeTask = null;

	    	// Only a non-null device in CONNECTED goes to the base class; every other state, or a
	    	// null device, leads to the connection screen.
	    	if ((aDevice != null) && (aConnectionState == GattClientService.ConnectionState.CONNECTED)) {
	            // 接続中はベースクラスの処理に任せる
        		super.startMainActivityOnConnectionStateChange(aDevice, aConnectionState);
	        } else {
	        	// 状態保存後は処理をキャッシュし、onStart/onResumeで実行する
	        	if (mIsSaveInstanceState) {
	        		// The final arguments are captured, but Bluetooth state and the shown fragment
	        		// are read again when the task runs, not now.
	        		mStartMainActivityOnConnectionStateChangeTask = new Runnable() {
		                @Override
						public void run() {
		                    startMainActivityOnConnectionStateChange(aDevice, aConnectionState);
		                    showLocationOnDialogIfNeeded();
		                }
		            };
		            // Returns before touching fragments, since commits after onSaveInstanceState
		            // would lose state.
		            return;
	        	}

	        	if (!isNeedShowLocationOnDialog()) {
	                dismissLocationOnDialog();
	            }
	
	            // 表示中のFragmentとBluetoothの状態を取得
				Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_container);
				// Bluetooth state is read at this moment and decides both the back-stack clearing
				// and the Bluetooth-on next fragment below.
				boolean isEnable = GattClientService.isBluetoothEnabled(this);

	            Log.d(Log.Tag.OTHER, "startMainActivityOnConnectionStateChange() bluetooth=" + isEnable +
	            					", fragment=" + fragment);

	            // While the Bluetooth-on fragment is shown nothing changes, not even the next
	            // fragment of the connection screen.
	            if (fragment instanceof CmnBluetoothOnPhoneFragment) {
	            	// Bluetooth ON画面表示中は無処理

	            } else {
		            CmnConnectionFragment connectionFragment;

		            // An existing connection fragment is reused; when Bluetooth is off, popping
		            // with null and INCLUSIVE empties the whole back stack.
		            if (fragment instanceof CmnConnectionFragment) {
		            	// 既に接続切替画面が表示されている場合
		            	connectionFragment = (CmnConnectionFragment)fragment;
		            	if (!isEnable) {
		            		// Bluetooth が OFF の場合はBackStackをクリアする
		            		getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		            	}

		            } else {
		            	// 接続切替画面を追加
			            connectionFragment = CmnConnectionFragment.newInstance(false);

		            	// アニメーションの設定。Slideを使用
			            connectionFragment.setAnimationType(FragmentAnimationType.SLIDE);
		                // The slide type is set on both the new fragment and the activity so both
		                // sides use the same animation.
		                setFragmentAnimationType(FragmentAnimationType.SLIDE);
		                int transition;

		                // Coming from the splash uses the open transition; any other fragment, or
		                // none, uses the close transition.
		                if (fragment instanceof CmnSplashFragment ) {
		                	// スプラッシュ画面の場合
		                	transition = FragmentTransaction.TRANSIT_FRAGMENT_OPEN;
		                } else {
		                	// それ以外の場合
		                	transition = FragmentTransaction.TRANSIT_FRAGMENT_CLOSE;
		                }

		                // 接続切替画面を追加
			            FragmentManager manager = getFragmentManager();
		                // Emptying the back stack before the replace leaves the connection
		                // fragment as the only screen; commitAllowingStateLoss avoids an exception
		                // if this runs late in the lifecycle.
		                manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				        manager.beginTransaction().setTransition(transition)
				            .replace(R.id.fragment_container, connectionFragment)
				            .commitAllowingStateLoss();
		            }

		            // Bluetooth off takes priority, so the select-model splash is set as next only
		            // when Bluetooth is on and that setting is enabled.
		            if (!isEnable) {
		            	CmnBluetoothOnPhoneFragment bluetoothofFragment = new CmnBluetoothOnPhoneFragment();
		            	// Bluetooth が OFFの場合はBluetooth ONダイアログを表示
		            	bluetoothofFragment.setAnimationType(FragmentAnimationType.DIALOG);
		            	connectionFragment.setNextFragment(bluetoothofFragment);
		            } else if (TemporarySetting.getInstance().isShowSelectModelOnDisconnect()) {
						// 切断時にモデル選択画面を表示する設定の場合
			            connectionFragment.setNextFragment(new CmnSplashFragment());
					}
	            }
        	}
        }
    }

    @Override
	protected void startMainActivity(BluetoothDevice aDevice) {
		// 現在表示されているFragmentがCmnConnectionFragmentである場合は
		// このFragment側のモデル選択処理を呼び出す
        Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_container);
        // When the connection fragment is shown it handles model selection itself; otherwise the
        // base class starts the next screen.
        if (fragment instanceof CmnConnectionFragment) {
        	((CmnConnectionFragment)fragment).startMainActivity(aDevice);
        } else {
        	super.startMainActivity(aDevice);
        }
	}

    @Override
    protected void startMainActivityForShowLocationOnDialog() {
        super.startMainActivityForShowLocationOnDialog();

        // Every guard in showLocationOnDialogIfNeeded still applies, so this call can do nothing,
        // e.g. after a state save.
        showLocationOnDialogIfNeeded();
    }

    @Override
    protected void onLocationSettingsStateChange(boolean enabled) {
        super.onLocationSettingsStateChange(enabled);

        // Only an enabled state closes the dialog, and not after a state save, because dismissing
        // a dialog fragment then commits a transaction and throws; onStart and onResume handle it
        // later.
        if (enabled && !mIsSaveInstanceState) {
            dismissLocationOnDialog();
        }
    }

	@Override
	public void onDismissDialog(int aDialogId, boolean aIsYesSelected) {
        // Yes on request code 1 opens the location settings screen; Yes on code 0 opens the
        // exact-alarm settings screen; No, or any other code, does nothing.
        if (aDialogId == DIALOG_REQUEST_CODE_LOCATION_SETTINGS && aIsYesSelected) {
            Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(i);
        } else if (aDialogId == DEFAULT_DIALOG_NO && aIsYesSelected) {
            Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
            startActivity(intent);
        }
	}

    /**
     * パーミッションが必要な場合にリクエストを行う。<br>
     */
    @SuppressLint("NewApi")
    private void requestPermissions() {
        // The list grows with API level: four permissions from M, two Bluetooth permissions added
        // from S, and audio and notifications added from TIRAMISU; below M nothing is requested.
        ArrayList<String> permissions = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 位置情報
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            // 電話の状態
            permissions.add(Manifest.permission.READ_PHONE_STATE);
            // 外部ストレージ書き込み
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // 連絡先
            permissions.add(Manifest.permission.READ_CONTACTS);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // BLEスキャン
                permissions.add(Manifest.permission.BLUETOOTH_SCAN);
                // BLE接続
                permissions.add(Manifest.permission.BLUETOOTH_CONNECT);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // オーディオファイル読み込み
                    permissions.add(Manifest.permission.READ_MEDIA_AUDIO);
                    // 通知
                    permissions.add(Manifest.permission.POST_NOTIFICATIONS);
                }
            }

            String[] permissionsRequest = (String[]) permissions.toArray(new String[permissions.size()]);
            // As soon as one permission is missing, the whole list is requested once with code 0
            // and the loop stops, so already granted ones are included in that request.
            for (String targetPermission : permissionsRequest) {
                // パーミッション付与が必要な場合にリクエスト
                if (checkSelfPermission(targetPermission) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(permissionsRequest, 0);
                    break;
                }
            }
        }
    }

    /**
     * パーミッション付与をリクエストした結果を通知する
     * 位置情報の更新を開始する。
     *
     * @param requestCode the int request code
     * @param permissions the String[] permissions
     * @param grantResults the int[] grant results
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code and results are not checked; location updates restart whenever the
        // service is bound, and nothing happens when it is not.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // パーミッションが取れた状態を反映し、更新を依頼
        GattClientService service = getGattClientService();
        if (service != null) {
            service.getCasioLocationManager().startRequestUpdates();
        }
    }

    /**
     * 位置情報の提供ダイアログが必要であり、表示されていなければ表示する
     */
    private void showLocationOnDialogIfNeeded() {
    	// The guards run in order: privacy answered, no state saved, dialog needed, and no dialog
    	// with the same tag already present; any failure returns without showing.
    	if (!PrivacySettings.getSettings(this).mIsAnswered) {
    		// プライバシー設定が未回答の場合は
    		// 本メソッドでは表示内容を替えないため本処理を終了する
    		return;
    	}

        // 状態保存後は表示しない
        if (mIsSaveInstanceState) {
            return;
        }

        // 表示の条件になっているかどうかを判断
        if (!isNeedShowLocationOnDialog()) {
            return;
        }

        // ダイアログが表示されていないことを確認して表示する
        if (getFragmentManager().findFragmentByTag(DIALOG_TAG_LOCATION_SETTINGS) != null) {
            // The tag lookup keeps repeated calls from stacking a second location dialog.
            return;
        }

        CmnAlertDialogFragment.BuilderForActivity builder = new CmnAlertDialogFragment.BuilderForActivity(this);
        // Two string resources are joined with a newline into one message.
        String message = getString(R.string.sheet5_178) + "\n" + getString(R.string.sheet5_179);
        builder.setTag(DIALOG_TAG_LOCATION_SETTINGS)
                .setMessage(message)
                .setNegativeButton(true);
        // Request code 1 makes a Yes answer reach onDismissDialog's location-settings branch.
        builder.show(DIALOG_REQUEST_CODE_LOCATION_SETTINGS);
    }

    /**
     * 位置情報の提供ダイアログを表示している場合は、ダイアログを閉じる
     */
    public void dismissLocationOnDialog() {
		// ダイアログ表示を制御
		Fragment fdialog = getFragmentManager().findFragmentByTag(DIALOG_TAG_LOCATION_SETTINGS);
		// instanceof is false for null, so this is a no-op when no dialog with the tag exists.
		if (fdialog instanceof CmnAlertDialogFragment) {
			((CmnAlertDialogFragment)fdialog).dismiss();
		}
    }

    /**
     * このActivityから表示されるアラートダイアログの表示処理
     * 
     * @param aResourceId メッセージのリソースID
     * @param aHasCancelButton キャンセルボタンを表示する場合 true、表示しない場合 false
     * @param aRequestCode リクエストコード
     */
	@Override
	public void showDialog(int aResourceId, boolean aHasCancelButton, int aRequestCode) {
		// Builds a dialog from a string resource with no tag, so it cannot be found later by
		// findFragmentByTag.
		CmnAlertDialogFragment.BuilderForActivity builder = new CmnAlertDialogFragment.BuilderForActivity(this);
		builder.setMessage(aResourceId)
		.setNegativeButton(aHasCancelButton)
		.show();
	}

    /**
     * このActivityから表示されるアラートダイアログの表示処理
     * 
     * @param aMessage メッセージ文字列
     * @param aHasCancelButton キャンセルボタンを表示する場合 true、表示しない場合 false
     * @param aRequestCode リクエストコード
     */
	@Override
	public void showDialog(String aMessage, boolean aHasCancelButton, int aRequestCode) {
		// Same as the resource version, but takes the message text directly.
		CmnAlertDialogFragment.BuilderForActivity builder = new CmnAlertDialogFragment.BuilderForActivity(this);
		builder.setMessage(aMessage)
		.setNegativeButton(aHasCancelButton)
		.show();
	}

	@Override
    protected void showTimezoneChangedDialog(String aMessage, boolean aHasCancelButton, int aRequestCode) {
        Log.d(Log.Tag.GTS, "MainActivity#showTimezoneChangedDialog() activity=" + getClass().getSimpleName());


        CmnAlertDialogFragment.BuilderForActivity builder = new CmnAlertDialogFragment.BuilderForActivity(this);
        // The tag is the request code as text; dismissTimezoneChangedDialog looks up "100", so
        // only a dialog shown with request code 100 can be closed there.
        builder.setMessage(aMessage)
            .setNegativeButton(aHasCancelButton)
            .setTag(String.valueOf(aRequestCode))
            .show();
    }

    @Override
    public void dismissTimezoneChangedDialog() {
        Log.d(Log.Tag.GTS, "MainActivity#dismissTimezoneChangedDialog() activity=" + getClass().getSimpleName());

        // Finds the dialog by the fixed tag "100"; a missing dialog leaves nothing to dismiss.
        Fragment fdialog = getFragmentManager().findFragmentByTag(String.valueOf(100));
        if (fdialog != null && fdialog instanceof CmnAlertDialogFragment) {
            ((CmnAlertDialogFragment)fdialog).dismiss();
        }
    }

    /**
     * FitImageViewのブラー状態を切り替え
     * 
     * @param aIsBlur ブラーにする場合はtrue、ブラーしない場合はfalse
     */
	public void setWorldmapBlur(boolean aIsBlur) {
		// The blur radius comes from a dimension resource in pixels, so it scales with screen
		// density.
		FitImageView worldmap = (FitImageView)findViewById(R.id.background_worldmap);
		
		if (aIsBlur) {
			int radius = getResources().getDimensionPixelSize(R.dimen.cmn_background_worldmap_blur);
			worldmap.setBlur(radius);

		} else {
			worldmap.clearBlur();
		}
	}

	/**
	 * 背景地図の表示状態を設定する
	 *
	 * 所在地判定結果によって表示・非表示状態を切り替える.
	 * 本メソッドでは状態を保持し、所在地判定結果に従って表示状態を決定する
	 *
	 * @param aVisibility 背景地図の表示状態
	 */
	public void setWorldmapVisibility(int aVisibility) {
		// The wanted visibility is stored even before the service binds; onServiceConnected
		// applies it later through updateWorldmapVisibility.
		mWorldmapVisibility = aVisibility;

		// Service接続済みの場合は即座に状態を切り替える
		GattClientService service = getGattClientService();
		if (service != null) {
			CountryJudgmentServer server = service.getCountryJudgmentServer();
			updateWorldmapVisibility(server.getCountryType());
		}
	}

	/**
	 * 所在地に基づいて、背景地図の表示／非表示を切り替える
	 *
	 * @param aCountryType 所在地判定結果
	 */
	private void updateWorldmapVisibility(CountryJudgmentServer.CountryType aCountryType) {
		FitImageView worldmap = (FitImageView) findViewById(R.id.background_worldmap);

		// CN always gives INVISIBLE, which keeps the map's layout space; otherwise the stored
		// value is used, e.g. GONE set earlier stays GONE.
		if (aCountryType == CountryJudgmentServer.CountryType.CN) {
			// 中国の場合は必ず非表示とする
			worldmap.setVisibility(View.INVISIBLE);
		} else {
			worldmap.setVisibility(mWorldmapVisibility);
		}
	}

	/**
	 * Activityを再起動する。スプラッシュ表示なしで起動し直す
	 */
	public void restartMainActivity() {
		// 当画面(Activity)を終了させ、再度当画面を起動させる
		finish();
		// ACTION_NO_SPLASH makes the new instance show the terms screen if privacy is unanswered,
		// or the splash without its left action-bar icon otherwise.
		Intent intent = new Intent(this, MainActivity.class);
		intent.setAction(MainActivity.ACTION_NO_SPLASH);
		// CLEAR_TOP removes activities above an existing instance in the task before the new one
		// starts.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * デモモードで機種ごとのActivityを起動する
	 * 
	 * @param aDeviceType デモ対象の機種名
	 */
	public void startDemoMode(GshockplusUtil.DeviceType aDeviceType) {
		Log.d(Log.Tag.USER, "startDemoMode deviceType=" + aDeviceType);
		
		// Demo settings are reset for the chosen type before any screen starts, so the target
		// activity reads fresh values.
		DemoModeSetting.getInstance().reset(this, aDeviceType);
		
		Intent i;
		// Several watch types share one top activity, two have their own home screens, and one
		// maps to its own main screen; any other type throws with its name.
		switch (aDeviceType) {
			case CASIO_EQB_500:		// EDIFICE			
			case CASIO_EQB_510:
			case CASIO_ECB_500:		// ECB-500
			case CASIO_EQB_501:
			case CASIO_EQB_800:
			case CASIO_EQB_900:
			i = new Intent(this, EdfTopActivity.class);
			break;

			case CASIO_EQB_600: // EQB-600
				i = new Intent(this, EdfEQB600HomeActivity.class);
				break;

			case CASIO_EQB_700: // EQB-700
				i = new Intent(this, EdfEQB700HomeActivity.class);
				break;

			// SHEENシリーズ
			case SHEEN_SHB_100:
				i = new Intent(this, SheMainActivity.class);
			break;

			default:
				// 未対応の機種は例外とする
				throw new IllegalArgumentException(aDeviceType.toString());
		}
		
		// Demo and device-type extras are added before launch so the target screen knows it is in
		// demo mode and for which model.
		putDemoModeExtra(i);
		putConnectedDeviceTypeExtra(i, aDeviceType);
		startActivityUnMultiple(i);
		overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
	}

    /**
     * Map画像を画面の中心に移動させるアニメーション処理<br>
     * 
     */
	public void moveMapToCenter() {
		
		ViewGroup fcontainer = (ViewGroup)findViewById(R.id.fragment_container);
		View worldmap = findViewById(R.id.background_worldmap);
		/** MapのY座標を画面の中心に合わせる差分(px) このディスタンス分だけ動かせば画面中心にくる */
		final int centerDelta = (fcontainer.getHeight() - worldmap.getHeight()) / 2 - worldmap.getTop();

		// Map移動アニメーション
		ObjectAnimatorBuilder builder = new ObjectAnimatorBuilder(worldmap);
		builder.addTranslateYAnimation(0, 0, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, centerDelta);

		AnimatorSet as = new AnimatorSet();
		as.play(builder.build());
		as.start();
	}

	/**
     * Map画像の位置を移動前位置に戻す
     * 
     */
	public void cancelMapMove() {
		View worldmap = findViewById(R.id.background_worldmap);

		// Map移動アニメーション
		ObjectAnimatorBuilder builder = new ObjectAnimatorBuilder(worldmap);
		// Animating to 0 returns the map to its layout position, whatever offset the earlier move
		// used.
		builder.addTranslateYAnimation(0, 0, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, 0f);

		AnimatorSet as = new AnimatorSet();
		as.play(builder.build());
		as.start();
	}

	/**
     * Map画像を画面の中心より上に移動させ、スプラッシュ時間経過後に元の位置へ戻すアニメーションを行う.<br>
     * 
     */
    public void startMapAnimation() {
    	ViewGroup fcontainer = (ViewGroup)findViewById(R.id.fragment_container);
    	// アクションバー右上のボタン
        ImageView rightIcon = (ImageView)findViewById(R.id.actionbar_right_button);
        final View worldmapView = findViewById(R.id.background_worldmap);
        /** MapのY座標を画面の中心(右上ボタンの高さ分上)に合わせる差分(px) */
        final int splashDelta = ((fcontainer.getHeight() - worldmapView.getHeight()) / 2)
        						 - rightIcon.getHeight() - worldmapView.getTop();
        // Map移動アニメーション
        ObjectAnimatorBuilder builder = new ObjectAnimatorBuilder(worldmapView);
        builder.addTranslateYAnimation(0, 0, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, splashDelta);

        AnimatorSet as = new AnimatorSet();
        as.playTogether(builder.build());
        // The return move is scheduled in onAnimationEnd, so the wait from the splash_time
        // resource counts from the end of the first move.
        as.addListener(new Animator.AnimatorListener() {
			/**
			 * 一回目のアニメーション完了後、二回目の移動を設定する
			 * @param animation
			 */
			@Override
			public void onAnimationEnd(Animator animation) {
				// スプラッシュ時間経過後に元の位置へ戻す
				new Handler().postDelayed(new Runnable() {
			        /**
			         * Mapを元の位置へ戻すアニメーションを実施
			         */
					@Override
			        public void run() {
					        	
			        	// The first segment holds the map at the splash offset, the second moves
			        	// it from that offset back to 0.
			        	final int delta = splashDelta;
			        	// Map移動アニメーション
			        	ObjectAnimatorBuilder builder = new ObjectAnimatorBuilder(worldmapView);
			        	// 現在位置を保持
			        	builder.addTranslateYAnimation(0,   100, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, delta, delta);
			        	// 元の位置へ移動
			        	builder.addTranslateYAnimation(100, 600, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, delta, 0);

			        	AnimatorSet as = new AnimatorSet();
			        	as.playTogether(builder.build());
			        	as.start();
					
					}
					// 待ち時間はスプラッシュ時間をリソースから取得する
				}, getResources().getInteger(R.integer.splash_time));

			}
			
			// Left empty; a cancelled animator still calls onAnimationEnd, so the return move is
			// scheduled anyway.
			@Override
			public void onAnimationCancel(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			@Override
			public void onAnimationStart(Animator animation) {}
		});
        as.start();
    }

    private void showRequestAlarmEnableDialog() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The version check short-circuits, so canScheduleExactAlarms, which exists only from S,
        // is never called on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage(R.string.to_use_this_app_you_need_to_turn_the_alarms_and_reminders);
            // Yes opens the exact-alarm settings screen directly; this plain AlertDialog is not a
            // fragment, so it does not go through onDismissDialog.
            dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                    startActivity(intent);
                }
            });
            dialog.setNegativeButton(R.string.cancel, null);
            dialog.show();
        }
    }
}
