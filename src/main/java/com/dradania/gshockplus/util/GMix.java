/*
 * Links the watch app with the separate G'MIX app in three ways: explicit broadcasts carrying a
 * command or button number plus the watch's Bluetooth address, a launch helper with an install
 * check, and a content provider that exposes connection state. Server joins these: when
 * configuration finishes for a G'MIX device, it marks the provider connected and, if the
 * app-control setting names G'MIX, broadcasts an allow command. close reverses this with a forbid
 * command and a disconnected mark. Provider's static flag is the state Server and Provider share.
 */
package com.dradania.gshockplus.util;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.dradania.gshockplus.application.GshockplusApplicationBase;
import com.dradania.gshockplus.application.WatchInfo;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.ble.client.GattClientService.ConnectType;
import com.dradania.gshockplus.ble.common.IGshockplusServer;
import com.dradania.gshockplus.util.GshockplusUtil.DeviceType;
import com.dradania.gshockplus.util.Log.Tag;

import java.util.Arrays;
import java.util.List;

/**
 * GMixとの連携用
 */
public class GMix {

	/*
	 * アプリ制御設定の表示用名称
	 */
	/** アプリ制御を許可している場合の表示名称 */
	public static final String APP_CONTROL_NAME = "G'MIX";
	/** アプリ制御を禁止している場合の表示名称 */
	public static final String APP_CONTROL_NAME_DISNABLE = "-----";

	/** G'MIXへのコマンド送信用 */
	private static final String ACTION_GMIX = "com.dradania.gshockplus.intent.action.GMIX";

	/** G'MIXへのボタン操作通知用 */
	private static final String ACTION_GMIX_CTRL_EVENT = "com.dradania.gshockplus.intent.action.GMIX_CTRL_EVENT";

	/** 曲名書き込み用 */
	public static final String ACTION_WRITE_MUSIC_TITLE = "com.dradania.gshockplus.intent.action.WRITE_MUSIC_TITLE";

	/** 曲名の通知に使用するIntentExtra */
	public static final String EXTRA_TITLE = "com.dradania.gshockplus.intent.extra.TITLE";

	/** G'MIXの受付コマンドを指定するIntentExtra */
	private static final String EXTRA_COMMAND_ID = "com.dradania.gshockplus.intent.extra.COMMAND_ID";

	/** ボタン番号の通知に使用するIntentExtra */
	private static final String EXTRA_BUTTON_NUMBER = "com.dradania.gshockplus.intent.extra.BUTTON_NUMBER";
	/** 端末のアドレスを指定するIntentExtra */
	public static final String EXTRA_DEVICE_INFORMATION =
			"com.dradania.gshockplus.intent.extra.DEVICE_INFORMATION";
	/** アプリ制御のコマンドIDに対応する許可 */
	public static final int EXTRA_COMMAND_ID_ALLOW = 1;
	/** アプリ制御のコマンドIDに対応する禁止 */
	public static final int EXTRA_COMMAND_ID_FORBID = 0;
	/** 検索のコマンドID */
	public static final int EXTRA_COMMAND_ID_SEARCH = 2;
	/** 検索失敗時のメッセージ */
	public static final String TITLE_SEARCH_FAILED_MSG = "*FAILED";

	/**
	 * This is the package targeted by the explicit broadcasts and the launch intent; RECEIVER_NAME
	 * below must name a receiver class inside it.
	 */
	public static final String PACKAGE_NAME = "com.dradania.gmixapp";

	/** GMIXアプリ側受け口 */
	public static final String RECEIVER_NAME =
			"com.dradania.gmixapp.GshockAppCmdReceiver";

	/**
	 * インスタンス生成禁止
	 */
	private GMix() {
	}

	/**
	 * G'MIXアプリがインストールされているかの確認
	 * @param context コンテキスト
	 * @return G'MIXアプリがインストールされている場合は真
	 */
	public static boolean isInstalledApplication(Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			// getApplicationInfo throws NameNotFoundException when the package is absent, so
			// reaching the return means it is installed.
			pm.getApplicationInfo(PACKAGE_NAME,
					PackageManager.GET_META_DATA);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return false;
	}

	/**
	 * G'MIXのアプリケーションを起動する
	 * @param context コンテキスト
	 */
	public static void startGMixApp(Context context) {
		Log.d(Tag.OTHER, "startGMixApp");
		PackageManager pm = context.getPackageManager();
        try {
            // Any exception raised while getting or starting the launch intent is logged as a
            // warning and not passed on to the caller.
            context.startActivity(pm.getLaunchIntentForPackage(PACKAGE_NAME));
        } catch (Exception e){
        	Log.w(Tag.OTHER, "catch:" , e);
        }
	}

	/**
	 * ローカルBroadcastを送信
	 * @param context コンテキスト
	 * @param device 送信先G'MIX端末
	 * @param commandId COMMAND ID
	 */
	public static void sendGMixBroadcast(Context context, BluetoothDevice device, int commandId) {
		Log.d(Tag.OTHER, "sendGMixBroadcast command=" + commandId);
		Intent intent = new Intent(GMix.ACTION_GMIX);
		// Setting the component makes the broadcast explicit, so only that receiver in the G'MIX
		// package gets it; the permission argument also limits delivery to receivers that hold
		// that permission.
		intent.setComponent(new ComponentName(PACKAGE_NAME, RECEIVER_NAME));
		// The address tells the receiver which watch the command belongs to; device must be
		// non-null because getAddress is called on it.
		intent.putExtra(EXTRA_DEVICE_INFORMATION, device.getAddress());
		intent.putExtra(GMix.EXTRA_COMMAND_ID, commandId);
		context.sendBroadcast(intent, "com.dradania.gshockplus.permission.WATCH");
	}

	/**
	 * ローカルBroadcastを送信
	 * @param context コンテキスト
	 * @param device 送信先G'MIX端末
	 * @param buttonId buttonId
	 */
	public static void sendGMixCtrlEventBroadcast(Context context, BluetoothDevice device, int buttonId) {
		Log.d(Tag.OTHER, "sendGMixCtrlEventBroadcast button=" + buttonId);
		Intent intent = new Intent(ACTION_GMIX_CTRL_EVENT);
		// Delivery is the same as in sendGMixBroadcast, but with the control-event action and a
		// button number instead of a command ID.
		intent.setComponent(new ComponentName(PACKAGE_NAME, RECEIVER_NAME));
		intent.putExtra(EXTRA_DEVICE_INFORMATION, device.getAddress());
		intent.putExtra(GMix.EXTRA_BUTTON_NUMBER, buttonId);
		context.sendBroadcast(intent, "com.dradania.gshockplus.permission.WATCH");
	}

	/**
	 * G'MIXの接続状態を提供するContentProvider
	 */
	public static class Provider extends ContentProvider {

		/** authority */
		private static final String AUTHORITIES = "com.dradania.gba400plus.gmixprovider";

		/** statusのパス */
		private static final String SEGMENT_STATUS = "status";

		/** statusのuri */
		private static final Uri CONTENT_URI_STATUS =
				Uri.parse("content://" + AUTHORITIES + "/" + SEGMENT_STATUS);

		/** 接続状態 */
		private static final String COLUMN_CONNECTED = "connected";

		/** ペアリング済みのG'MIX端末があるか */
		private static final String COLUMN_CONNECTED_AT_ONCE = "connected_at_once";

		/** G'MIX接続 */
		private static volatile boolean sConnected = false;

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * 接続状態を更新
		 * @param context Context
		 * @param connected 接続状態
		 */
		static void updateConnected(Context context, boolean connected) {
			// The field is volatile so that query, which may run on another thread, sees the
			// latest value; notifyChange then tells observers of the status URI to query again.
			sConnected = connected;
			// 変更を通知
			context.getContentResolver().notifyChange(CONTENT_URI_STATUS, null);
		}

		@Override
		public Cursor query(
				Uri uri,
				String[] projection,
				String selection,
				String[] selectionArgs,
				String sortOrder) {
			Cursor cursor = null;
			// Only a path whose first segment is "status" is answered; any other URI gets an empty
			// cursor with no columns and no rows.
			List<String> segments = uri.getPathSegments();
			if (segments.size() > 0 && segments.get(0).equals(SEGMENT_STATUS)) {
				if (SEGMENT_STATUS.equals(segments.get(0))) {
					cursor = queryStatus(projection);
				}
			}
			// This also covers queryStatus returning null when the projection names neither known
			// column.
			if (cursor == null) {
				cursor = new MatrixCursor(new String[]{}, 0);
			}
			return cursor;
		}

		/**
		 * 状態を取得
		 * @param projection projection
		 * @return Cursor
		 */
		private Cursor queryStatus(String[] projection) {
			boolean getConnected = true;
			boolean getConnectedAtOnce = true;
			// A null projection means both columns; otherwise a column is included only if it is
			// named. Example: projection {"connected"} gives getConnected true and
			// getConnectedAtOnce false, which yields a one-column cursor.
			if (projection != null) {
				List<String> columns = Arrays.asList(projection);
				getConnected = columns.contains(COLUMN_CONNECTED);
				getConnectedAtOnce = columns.contains(COLUMN_CONNECTED_AT_ONCE);
			}

			int connected = 0;
			if (getConnected) {
				connected = sConnected ? 1 : 0;
			}

			int connectedAtOnce = 0;
			if (getConnectedAtOnce) {
				Context context = getContext();
				if (context != null) {
					GshockplusApplicationBase app =
							(GshockplusApplicationBase) context.getApplicationContext();
					// Scans the paired watches and stops at the first whose device name maps to
					// GMIX_GBA_400; with none found, or no context, the value stays 0.
					for (WatchInfo info : app.getDBHelper().getPairedWatchInfoList()) {
						DeviceType type = DeviceType.getDeviceType(info.getDeviceName());
						if (type == DeviceType.GMIX_GBA_400) {
							connectedAtOnce = 1;
							break;
						}
					}
				}
			}

			MatrixCursor cursor = null;
			// The cursor's columns follow the requested flags; when neither is requested, the
			// cursor stays null.
			if (getConnected && getConnectedAtOnce) {
				cursor = new MatrixCursor(new String[]{COLUMN_CONNECTED, COLUMN_CONNECTED_AT_ONCE}, 1);
				cursor.addRow(new Object[]{connected, connectedAtOnce});
			} else if (getConnected) {
				cursor = new MatrixCursor(new String[]{COLUMN_CONNECTED}, 1);
				cursor.addRow(new Object[]{connected});
			} else if (getConnectedAtOnce) {
				cursor = new MatrixCursor(new String[]{COLUMN_CONNECTED_AT_ONCE}, 1);
				cursor.addRow(new Object[]{connectedAtOnce});
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// The provider is read-only: type lookup and every write operation throw.
			throw new UnsupportedOperationException();
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			throw new UnsupportedOperationException();
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			throw new UnsupportedOperationException();
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection,
				String[] selectionArgs) {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * G'MIX接続対応クラス
	 */
	public static class Server implements IGshockplusServer {

		/** GATTサービス */
		private final GattClientService mGattClientService;

		/** 接続中デバイス */
		private BluetoothDevice mDevice = null;

		/** 接続中デバイスの種別 */
		private DeviceType mDeviceType = null;

		/**
		 * コンストラクタ
		 * @param gattClientService GATTサービス
		 */
		public Server(GattClientService gattClientService) {
			mGattClientService = gattClientService;
		}

		@Override
		public void onFinishedConfiguration(ConnectType type) {
			// With no connected device the type stays null, so neither this method nor close does
			// anything for G'MIX.
			mDevice = mGattClientService.getConnectionDevice();
			mDeviceType = (mDevice == null) ? null :
							mGattClientService.getWatchInfo(mDevice).getDeviceType();
			if (mDeviceType == DeviceType.GMIX_GBA_400) {
				// 接続をContentProviderに通知
				Provider.updateConnected(mGattClientService, true);
				// Allow is sent only when the stored app-control name equals APP_CONTROL_NAME
				// rather than the disabled placeholder.
				if (APP_CONTROL_NAME.equals(GshockplusPrefs.getAppControlName(mGattClientService))) {
					GMix.sendGMixBroadcast(mGattClientService, mDevice, EXTRA_COMMAND_ID_ALLOW);
				}
			}
		}

		@Override
		public void close() {
			// Uses the type saved by onFinishedConfiguration; the setting is read again here, so
			// forbid is sent only if it still names G'MIX at close time.
			if (mDeviceType == DeviceType.GMIX_GBA_400) {
				if (APP_CONTROL_NAME.equals(GshockplusPrefs.getAppControlName(mGattClientService))) {
					GMix.sendGMixBroadcast(mGattClientService, mDevice, EXTRA_COMMAND_ID_FORBID);
				}
				// 切断をContentProviderに通知
				Provider.updateConnected(mGattClientService, false);
			}
		}
	}
}
