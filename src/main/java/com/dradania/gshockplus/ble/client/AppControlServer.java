/*
 * Tracks which app the watch's key commander sends to, and lets other apps register as control
 * targets by broadcast. A listener on the watch features service receives each change of
 * destination. It turns banned names into null, stores the name in preferences except on one
 * device type, and notifies IAppControlServerListener instances. switchAppControl looks a
 * registered name up in the database and either asks the owning app by broadcast to switch or
 * writes the new destination directly. The static onReceiveActionRegisterAppControl checks and
 * stores a registration and reports errors back to the sending package.
 */
package com.dradania.gshockplus.ble.client;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.dradania.gshockplus.application.AppControlInfo;
import com.dradania.gshockplus.application.GshockplusApplicationBase;
import com.dradania.gshockplus.ble.common.IGshockplusServer;
import com.dradania.gshockplus.util.GshockplusDBHelper;
import com.dradania.gshockplus.util.GshockplusPrefs;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * アプリコントロール機能を提供するクラスです。
 */
public class AppControlServer implements IGshockplusServer {

	/**
	 * アプリコントロール状態を通知するリスナークラスです。
	 */
	public interface IAppControlServerListener {
	
		/**
		 * アプリコントロール名が変化したことを通知します。
		 * @param controlName 新しく設定されたアプリコントロール名
		 */
		void onChangedAppControlName(String controlName);
		
		/**
		 * アプリコントロール用にアプリが登録されたことを通知します。
		 * @param controlName 登録されたアプリのコントロール名
		 * 
		 * アプリ側ではアプリコントロール名を保存してください。
		 */
		void onRegisterAppControl(String controlName);
	
	};
	
    /**
     * The names in this group are never accepted as app control names, and when the watch reports
     * one of them the listener passes null instead.
     */
    private static final String NAP_APP_NAME = "NAP";
    
    private static final String BECON_APP_NAME = "Not Found";
    
    private static final String MUSIC_APP_NAME = "Music";
    /**
     * Both spellings are listed because equals is case sensitive; other casings such as "music"
     * are not in the ban list.
     */
    private static final String MUSIC_APP_NAME_ALL_UPPER = "MUSIC";

    private static final String APP_TYPE_APP_LIST = "-----";

    /** アプリ名として無効な文字列 */
	private static final String[] BAN_APP_NAMES = new String[] {NAP_APP_NAME, BECON_APP_NAME, MUSIC_APP_NAME, MUSIC_APP_NAME_ALL_UPPER, APP_TYPE_APP_LIST};
	
	/** アプリ名の制約 - 最大文字数 */
	private static final int APP_NAME_MAX_LENGTH 		= 18;
	/** アプリ名の制約 - 有効な文字コードの最小値 */
	private static final int APP_NAME_ENABLE_LOWER_CHRACODE	= 0x20;
	/** アプリ名の制約 - 有効な文字コードの最大値 */
	private static final int APP_NAME_ENABLE_UPPER_CHRACODE	= 0x7E;
	
	/**
	 * getIntentString puts the running package name in front of each action and extra suffix, so
	 * the full strings depend on that package.
	 */
	private static final String ACTION_REGISTER_APP_CONTROL			= ".intent.action.REGISTER_APP_CONTROL";
	private static final String ACTION_REQUEST_CHANGE_CONTROL 		= ".intent.action.REQUEST_CHANGE_CONTROL";
	private static final String ACTION_APP_CONTROL_CHANGED 			= ".intent.action.APP_CONTROL_CHANGED";
	private static final String ACTION_REQUEST_REGISTER_APP_CONTROL = ".intent.action.REQUEST_REGISTER_APP_CONTROL";
	private static final String ACTION_ERROR_REGISTER_APP_CONTROL	= ".intent.action.ERROR_REGISTER_APP_CONTROL";

	private static final String EXTRA_PACKAGE_NAME			= ".intent.extra.PACKAGE_NAME";
	private static final String EXTRA_APP_COTROL_NAME		= ".intent.extra.APP_COTROL_NAME";
	private static final String EXTAR_CHANGE_CONTROL		= ".intent.extra.CHANGE_CONTROL";
	/**
	 * Carries one of the CAUSE codes below in error broadcasts.
	 */
	private static final String EXTAR_CAUSE					= ".intent.extra.CAUSE";
	
	/** エラー発生要因  無効なアプリコントロール名*/
	private static final int CAUSE_INVALID_APP_CONTROL_NAME				= 1;
	/** エラー発生要因  既に他のアプリケーションで登録済み */
	private static final int CAUSE_ALREADY_REGISTERD_OTHER_APP			= 2;
	/** エラー発生要因  時計切断によりコントロールが変更できない状態 */
	private static final int CAUSE_CANNOT_CHANGE_CONTROL_DISCONNECT_WATCH = 3;
	
	/**
	 * 時計のキーコマンダー送信先の変更を受け取るリスナ
	 */
	private final RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase mWatchFeatureServiceListener = new RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase() {
		// Called when the watch reports a new key commander destination.
		@Override
		public void onChangedDestinationOfKeyCommander(String name) {
			Log.d(Log.Tag.BLUETOOTH, "onChangedDestinationOfKeyCommander CWFS/DKC=" + name);
			
			// Opens the WRITE_APP_CONTROL wait on the GATT wrapper before the name is checked or
			// stored.
			mBluetoothGatt.openWaitingOfType(BluetoothGattWrapper.WaitingType.WRITE_APP_CONTROL);
					
			// 自アプリ名または「G'MIX」の場合は無効名のチェックを行わない
			String controlName = name;
			// This app's own name and "G'MIX" skip the ban check. Example: "NAP" from the watch
			// becomes null, while "G'MIX" passes unchanged.
			if (!GshockplusPrefs.getNameOfApplication(mGattClientService)
					.equals(name) && !"G'MIX".equals(name)) {
		    	for(String banName : BAN_APP_NAMES) {
					if(banName.equals(name)) {
						controlName = null;
						break;
					}
				}
			}

			// For GMIX_GBA_400 the name only goes to listeners and is not stored in preferences.
			if (mDeviceType != GshockplusUtil.DeviceType.GMIX_GBA_400){
				GshockplusPrefs.setAppControlName(mGattClientService, null, controlName);
			}
			
			notifyOnChangedAppControlName(controlName);
		}
	};

	/** GshockplusのDBHelper */
	private final GshockplusDBHelper mDbHelper;
	/** 接続中の時計の種別 */
	private final GshockplusUtil.DeviceType mDeviceType;
	private final GattClientService mGattClientService;
	private final BluetoothGattWrapper mBluetoothGatt;
	private final RemoteCasioWatchFeaturesService mCasioWatchFeaturesService;
	private final List<IAppControlServerListener> mListeners;
	
	private final Handler mHandler;
	private final Runnable mNotifyOnChangedDestinationOfKeyCommanderTask = null;
	
	/**
	 * コンストラクタ
	 * @param gattClientService このクラスを所有するGattClientService
	 * @param bluetoothGatt GattClientServiceが所有するBluetoothGattWrapper
	 */
	public AppControlServer(GattClientService gattClientService, BluetoothGattWrapper bluetoothGatt, Handler handler) {
		// The device type and the watch features service are read once here, so a service that is
		// null at construction never gets the listener.
		mGattClientService = gattClientService;
		mBluetoothGatt = bluetoothGatt;
		mDbHelper = ((GshockplusApplicationBase)gattClientService.getApplication()).getDBHelper();
		mCasioWatchFeaturesService = gattClientService.getCasioWatchFeaturesService();
		if(mCasioWatchFeaturesService != null) {
			mCasioWatchFeaturesService.addListener(mWatchFeatureServiceListener);
		}
		mDeviceType = gattClientService.getConnectionDeviceType();
		mListeners = new ArrayList<IAppControlServerListener>();
		
		mHandler = handler;
	}

	/**
	 * 終了処理を行います。
	 */
	@Override
	public void close() {
		// Removing the listener stops a closed server from receiving further destination changes.
		if(mCasioWatchFeaturesService != null) {
			mCasioWatchFeaturesService.removeListener(mWatchFeatureServiceListener);
		}
		if(mNotifyOnChangedDestinationOfKeyCommanderTask != null) {
			mHandler.removeCallbacks(mNotifyOnChangedDestinationOfKeyCommanderTask);
		}
	}

	/**
	 * リスナーを追加します。
	 * 
	 * @param listener 追加するリスナー
	 */
	public void addListener(IAppControlServerListener listener) {
		mListeners.add(listener);
	}

	/**
	 * リスナーを削除します。
	 * @param listener 削除するリスナー
	 */
	public void removeListener(IAppControlServerListener listener) {
		mListeners.remove(listener);
	}
	
	private void notifyOnChangedAppControlName(String controlName) {
		// Iterates over a copy so that a listener can add or remove listeners during its callback
		// without a ConcurrentModificationException.
		for(IAppControlServerListener listener : new ArrayList<IAppControlServerListener>(mListeners)) {
			listener.onChangedAppControlName(controlName);
		}
	}

	private void notifyOnRegisterAppControl(String packageName) {
		for(IAppControlServerListener listener : new ArrayList<IAppControlServerListener>(mListeners)) {
			listener.onRegisterAppControl(packageName);
		}
	}
	
	/**
	 * アプリコントロールを切り替えます。
	 * @param appControlName 切り替えるアプリコントロール名
	 */
	public void switchAppControl(String appControlName) {
		// Null, this app's own name and "G'MIX" go straight to the watch. Any other name must be
		// registered in the database, and a name that is not found is ignored.
		if(appControlName != null &&
				!appControlName.equals(GshockplusPrefs.getNameOfApplication(mGattClientService)) &&
				!appControlName.equals("G'MIX")) {
			// 通常の登録アプリの場合にDB検索を行う

			AppControlInfo appControlInfo = mDbHelper.getAppControlInfo(appControlName);
			if(appControlInfo != null) {
				// Owner 0 is stored when the registering app did not ask for an immediate change,
				// so that app is asked to switch itself; owner 1 names are written to the watch
				// directly.
				if(appControlInfo.getOwner() == 0) {
					// 登録元アプリにブロードキャストで切り替えを依頼する
					sendBroadcastRequestChangeControl(appControlInfo);
				} else {
					// WATCH FEATURE SERVICEにコントロール変更処理を任せる
					switchAppControlDirect(appControlName);
				}
			}
		} else {
			switchAppControlDirect(appControlName);
		}
	}
	
	private void switchAppControlDirect(String appControlName) {
		// Without the watch features service the switch is dropped with only a log entry.
		if(mCasioWatchFeaturesService == null) {
			Log.d(Log.Tag.BLUETOOTH, "not found CASIO Watch Features Service.");
			return;
		}
		
		mCasioWatchFeaturesService.writeCasioDestinationOfKeyCommander(appControlName, true);
	}

    /**
     * Returns the database's insert-or-update result; the caller reads false as the name already
     * being held by another app.
     */
    private static boolean registerAppControl(GattClientService gattClientService, AppControlInfo appControlInfo) {
		GshockplusDBHelper dbHelper = ((GshockplusApplicationBase)gattClientService.getApplication()).getDBHelper();
		boolean succeed = dbHelper.insertOrUpdateAppControlInfo(appControlInfo);

		return succeed;
	}

	/**
	 * アプリコントロール状態を登録するインテントの受信処理を行います。
	 * @param receivedService インテントを受信したGattClientService
	 * @param receivedIntent 受信したインテント
	 */
	public static void onReceiveActionRegisterAppControl(GattClientService receivedService, Intent receivedIntent) {
		// All extras are read under keys that start with this app's package name, so a sender must
		// build its keys the same way. The change-control flag defaults to false when it is
		// absent.
		String packageName = receivedIntent.getStringExtra(getExtraKeyPackageName(receivedService));
		String appControlName = receivedIntent.getStringExtra(getExtraKeyAppControlName(receivedService));
		boolean isChangeControl = receivedIntent.getBooleanExtra(getExtraKeyChangeControl(receivedService), false);

		// Without a package name the intent is ignored, since error replies are addressed to that
		// package.
		if(packageName != null) {
			if(!isEnableAppName(appControlName)) {
				// 無効なアプリコントロール名なので、登録失敗通知ブロードキャストを発行する
				sendBroadcastErrorRegisterAppControl(receivedService, packageName, CAUSE_INVALID_APP_CONTROL_NAME);
			} else {
				AppControlInfo appControlInfo = new AppControlInfo();
				appControlInfo.setPackageName(packageName);
				appControlInfo.setAppName(appControlName);
				// Stores 1 when an immediate change was requested, and switchAppControl then
				// writes the name directly; 0 means the app is asked to switch by broadcast.
				appControlInfo.setOwner(isChangeControl ? 1 : 0);

				boolean succeed = registerAppControl(receivedService, appControlInfo);
				if(!succeed) {
					// 登録失敗通知ブロードキャストを発行する
					sendBroadcastErrorRegisterAppControl(receivedService, packageName, CAUSE_ALREADY_REGISTERD_OTHER_APP);
				} else {
					AppControlServer appControlServer = receivedService.getAppControlServer();
					// The registration is already stored at this point. If no server exists the
					// change cannot be made and the sender gets cause 3, but the stored entry
					// remains.
					if(isChangeControl) {
						// コントロール変更が要求された場合、接続中であれば直ぐにコントロールを変更する
						
						if(appControlServer == null) {
							// 切断されてる場合、登録失敗通知ブロードキャストを発行する
							sendBroadcastErrorRegisterAppControl(receivedService, packageName, CAUSE_CANNOT_CHANGE_CONTROL_DISCONNECT_WATCH);
						} else {
							// コントロールを切り替える
							appControlServer.switchAppControlDirect(appControlName);
						}
					}
					// Listeners are told only while a server exists, even if a change error was
					// just broadcast.
					if(appControlServer != null) {
						// リスナ通知を行う
						appControlServer.notifyOnRegisterAppControl(appControlName);
					}
				}
			}
		}
	}
	
	private static boolean isEnableAppName(String appControlName) {
		// Example: "MyApp" passes. A 19-character name fails the length check, "Café" fails
		// because é is above 0x7E, and "Music" fails the ban list.
		if(appControlName == null) {
			return false;
		}
		
		// 空白または長すぎる文字列は認めない
		int length = appControlName.length();
		if(length <= 0 || APP_NAME_MAX_LENGTH < length) {
			return false;
		}
		
		// 有効ではない文字がある場合は認めない
		int offset = 0;
		// Walks by code point, so a surrogate pair is judged as one character and rejected because
		// it is above 0x7E; the length check before this counts UTF-16 units.
		for( ; offset < length; offset = appControlName.offsetByCodePoints(offset, 1)) {
			int codePoint = appControlName.codePointAt(offset);
			
			if(codePoint < APP_NAME_ENABLE_LOWER_CHRACODE || APP_NAME_ENABLE_UPPER_CHRACODE < codePoint) {
				return false;
			}
		}
		
		// 無効なアプリ名の場合も認めない
		for(String banName : BAN_APP_NAMES) {
			if(banName.equals(appControlName)) {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * アプリコントロール切り替え要求のブロードキャストを発行します
	 * @param ownerApp このインテントを受け取るアプリの情報が書き込まれたAppControlInfoインスタンス
	 */
	private void sendBroadcastRequestChangeControl(AppControlInfo ownerApp) {
		Intent requestChangeControl = new Intent(getActionRequestChangeControl(mGattClientService));
		// The category is the registered app name, and setPackage limits delivery to the owning
		// app.
		requestChangeControl.addCategory(ownerApp.getAppName());
		requestChangeControl.setPackage(ownerApp.getPackageName());
		mGattClientService.sendBroadcast(requestChangeControl);
	}

	private void sendBroadcastAppControlChanged(String appControlName) {
		Intent appControlChanged = new Intent(getActionAppControlChanged(mGattClientService));
		appControlChanged.putExtra(getExtraKeyAppControlName(mGattClientService), appControlName);

		mGattClientService.sendBroadcast(appControlChanged);
	}

	@SuppressWarnings("unused")
	private void sendBroadcastRequestRegisterAppControl(String packageName) {
		Intent requestRegisterAppControl = new Intent(getActionRequestRegisterAppControl(mGattClientService));

		requestRegisterAppControl.addCategory(packageName);
		mGattClientService.sendBroadcast(requestRegisterAppControl);
	}

	/**
	 * setPackage sends the error only to the registering app, and the cause extra holds one of the
	 * CAUSE codes.
	 */
	private static void sendBroadcastErrorRegisterAppControl(Context context, String packageName, int cause) {
		Intent errorRegisterAppControl = new Intent(getActionErrorRegisterAppControl(context));
		errorRegisterAppControl.setPackage(packageName);
		errorRegisterAppControl.putExtra(getExtraKeyCause(context), cause);
		context.sendBroadcast(errorRegisterAppControl);
	}

	@Override
	public void onFinishedConfiguration(GattClientService.ConnectType connectType) {
		// 特になにもなし
	}

	/**
	 * アプリコントロール状態を登録するインテントのアクションを取得します。
	 * @param context パッケージ名を得るためのコンテキスト
	 * @return アプリコントロール状態を登録するインテントのアクション
	 */
	public static String getActionRegisterAppControl(Context context) {
		return getIntentString(context, ACTION_REGISTER_APP_CONTROL);
	}

	private static String getActionRequestChangeControl(Context context) {
		return getIntentString(context, ACTION_REQUEST_CHANGE_CONTROL);
	}

	private static String getActionAppControlChanged(Context context) {
		return getIntentString(context, ACTION_APP_CONTROL_CHANGED);
	}

	private static String getActionRequestRegisterAppControl(Context context) {
		return getIntentString(context, ACTION_REQUEST_REGISTER_APP_CONTROL);
	}

	private static String getActionErrorRegisterAppControl(Context context) {
		return getIntentString(context, ACTION_ERROR_REGISTER_APP_CONTROL);
	}

	private static String getExtraKeyPackageName(Context context) {
		return getIntentString(context, EXTRA_PACKAGE_NAME);
	}

	private static String getExtraKeyAppControlName(Context context) {
		return getIntentString(context, EXTRA_APP_COTROL_NAME);
	}

	private static String getExtraKeyChangeControl(Context context) {
		return getIntentString(context, EXTAR_CHANGE_CONTROL);
	}

	private static String getExtraKeyCause(Context context) {
		return getIntentString(context, EXTAR_CAUSE);
	}

	/**
	 * Example: for package p, ACTION_REGISTER_APP_CONTROL gives
	 * "p.intent.action.REGISTER_APP_CONTROL".
	 */
	private static String getIntentString(Context context, String intentStringBase) {
		String packageName = context.getPackageName();

		return packageName + intentStringBase;
	}
}
