/*
 * Runs a local GATT server alongside the client service and routes each incoming read or write
 * request to a per-feature handler. A listener registered with the client service opens the server
 * after a configured delay when Bluetooth turns on, cancels that pending open when it turns off,
 * and drops the server-side link when the client reports a disconnect. readyGattServer closes any
 * previous server, opens a new one, creates handlers for the services listed in the app config and
 * asks each to register. Every request callback copies the handler map under a lock, offers the
 * request to handlers until one reports it answered, and otherwise replies
 * GATT_REQUEST_NOT_SUPPORTED.
 */
package com.dradania.gshockplus.ble.server;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;

import com.dradania.gshockplus.application.GshockplusApplicationBase;
import com.dradania.gshockplus.application.WatchInfo;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.ble.common.BleConstants.GattUuid;
import com.dradania.gshockplus.ble.common.IOnConnectionStateChangeListener;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class managing Services corresponding to each feature
 */
public class GattServerService {
	
	/**
	 * Keys of the handler map; readyGattServer matches them against the config's mUseGattService
	 * array to decide which handlers to create.
	 */
	public enum GattService {
		KEY_COMMANDER_SERVICE,
		WATCH_FEATURES_SERVICE,
	}

	/**
	 * Stays null until onCreate; the delayed open task calls isEnabled on it, so onCreate must set
	 * it before the listener can schedule that task.
	 */
	private BluetoothAdapter mBluetoothAdapter = null;
	/**
	 * Replaced by readyGattServer and set to null by closeServices, both under
	 * mGattServerServiceLock; the request callbacks read it under the same lock before answering
	 * unknown requests.
	 */
	private BluetoothGattServer mBluetoothGattServer = null;

	/**
	 * Created in onCreate, so it is bound to the Looper of the thread that calls onCreate, and the
	 * same instance is handed to every handler.
	 */
	private Handler mServiceHandler;
	
	private final GattClientService mGattClientService;
	/**
	 * Holds at most one handler per GattService; it is emptied by closeServices and filled by
	 * readyGattServer, always under mGattServerServiceLock.
	 */
	private final Map<GattService, GattServiceBase> mGattServicesMap;
	
	private final IOnConnectionStateChangeListener mOnConnectionStateChangeListener = new IOnConnectionStateChangeListener() {

		@Override
		public void onBluetoothStateChange(int state) {
			if (state == BluetoothAdapter.STATE_ON) {
				final GshockplusApplicationBase app = (GshockplusApplicationBase) mGattClientService.getApplication();
				
				int openGattServerDelay_ms = app.getConfig().mOpenGattServerDelay;
				
				// The task is scheduled under a fixed key so that the STATE_OFF branch can cancel
				// it with the same key if Bluetooth goes off before the delay ends.
				mGattClientService.schedule("private/open_gatt_server",
					new Runnable() {
						
						@Override
						public void run() {
							// Bluetooth may have been switched off during the delay, so the
							// adapter is checked again before opening.
							if (mBluetoothAdapter.isEnabled()) {
								readyGattServer();
							}
						}
					},
					openGattServerDelay_ms);
			}
			else if (state == BluetoothAdapter.STATE_OFF) {
				// 遅延中だとするとキャンセルする
				mGattClientService.cancel("private/open_gatt_server");
			}
		}
		
		@Override
		public void onConnectionStateChange(final BluetoothDevice device, final int newStatus, final GattClientService.ConnectionState state, final int pairingState) {
			// Before the server is opened, or after closeServices, there is no server connection
			// to cancel.
			if (mBluetoothGattServer == null) {
				return;
			}

			if (state == GattClientService.ConnectionState.DISCONNECTED) {
				Log.d(Log.Tag.BLUETOOTH, "disconnect from server.");
				// A disconnect seen by the client also cancels the server-side connection to the
				// same device, so the server does not keep the peer linked.
				mBluetoothGattServer.cancelConnection(device);
			}
		}
		
		@Override
		public void onChangedAdvertiseState(final WatchInfo info) {
		}
	};
	
	/**
	 * Guards mBluetoothGattServer and mGattServicesMap. readyGattServer calls closeServices while
	 * already holding it, which works because Java monitors are reentrant.
	 */
	private final Object mGattServerServiceLock = new Object();
	
	private final BluetoothGattServerCallback mGattServerCallbacks = new BluetoothGattServerCallback() {
		
		@Override
		public void onConnectionStateChange(final BluetoothDevice device, final int status, final int newState) {
			// Only logged.
			Log.d(Log.Tag.BLUETOOTH , "onConnectionStateChange - server device=" + device + ", status=" + status + ", newState=" + newState);
		}
		
		@Override
		public void onCharacteristicReadRequest(final BluetoothDevice device, final int requestId, final int offset, final BluetoothGattCharacteristic characteristic) {
			Log.d(Log.Tag.BLUETOOTH, "onCharacteristicReadRequest UUID=" + characteristic.getUuid());
			boolean sent = false;
			
			final GattUuid serviceUuid = GattUuid.getGattUuidFromUuid(characteristic.getService().getUuid());
			final GattUuid characteristicUuid = GattUuid.getGattUuidFromUuid(characteristic.getUuid());
			
			final Map<GattService, GattServiceBase> map;
			synchronized (mGattServerServiceLock) {
				// A copy is iterated so handlers run without holding the lock, and a concurrent
				// readyGattServer or closeServices cannot change the map mid-loop.
				map = new HashMap<GattService, GattServiceBase>(mGattServicesMap);
			}
			for (Map.Entry<GattService, GattServiceBase> e : map.entrySet()) {
				// The loop stops at the first handler that returns true; HashMap iteration order
				// is unspecified, so if two handlers accepted the same UUIDs, which one answers is
				// not fixed.
				sent |= e.getValue().onCharacteristicReadRequest(serviceUuid, characteristicUuid, device, requestId);
				if (sent) {
					break;
				}
			}
			
			// A read always expects a reply, so an unclaimed read gets GATT_REQUEST_NOT_SUPPORTED
			// with an empty value rather than being left unanswered.
			if (!sent) {
				Log.w(Log.Tag.BLUETOOTH, "unknown characteristic read request. UUID=" + characteristic.getUuid());
				BluetoothGattServer gattServer;
				synchronized (mGattServerServiceLock) {
					gattServer = mBluetoothGattServer;
				}
				if (gattServer != null) {
					gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED, 0, new byte[] {});
				}
			}
		}
		
		@Override
		public void onCharacteristicWriteRequest(final BluetoothDevice device, final int requestId, final BluetoothGattCharacteristic characteristic,
			final boolean preparedWrite, final boolean responseNeeded, final int offset, final byte[] value) {
			boolean sent = false;
			Log.d(Log.Tag.BLUETOOTH, "onCharacteristicWriteRequest UUID=" + characteristic.getUuid() + ", responseNeeded=" + responseNeeded + ", value=" + Arrays.toString(value));
			
			final GattUuid serviceUuid = GattUuid.getGattUuidFromUuid(characteristic.getService().getUuid());
			final GattUuid characteristicUuid = GattUuid.getGattUuidFromUuid(characteristic.getUuid());
			
			final Map<GattService, GattServiceBase> map;
			synchronized (mGattServerServiceLock) {
				map = new HashMap<GattService, GattServiceBase>(mGattServicesMap);
			}
			for (Map.Entry<GattService, GattServiceBase> e : map.entrySet()) {
				sent |= e.getValue().onCharacteristicWriteRequest(serviceUuid, characteristicUuid, device, requestId, responseNeeded, offset, value);
				if (sent) {
					break;
				}
			}
			
			if (!sent) {
				Log.w(Log.Tag.BLUETOOTH, "unknown characteristic write request. UUID=" + characteristic.getUuid());
				// Unlike reads, an unclaimed write is answered only when the peer asked for a
				// response, and the reply echoes the request's offset and value.
				if (responseNeeded) {
					BluetoothGattServer gattServer;
					synchronized (mGattServerServiceLock) {
						gattServer = mBluetoothGattServer;
					}
					if (gattServer != null) {
						gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED, offset, value);
					}
				}
			}
		}
		
		@Override
		public void onDescriptorReadRequest(final BluetoothDevice device, final int requestId, final int offset, final BluetoothGattDescriptor descriptor) {
			Log.d(Log.Tag.BLUETOOTH, "onDescriptorReadRequest UUID=" + descriptor.getUuid());
			boolean sent = false;

			// The parent characteristic and its service are resolved as well, so handlers can
			// match a descriptor on all three UUIDs.
			final BluetoothGattCharacteristic parentCharacteristic = descriptor.getCharacteristic();
			
			final GattUuid serviceUuid = GattUuid.getGattUuidFromUuid(parentCharacteristic.getService().getUuid());
			final GattUuid characteristicUuid = GattUuid.getGattUuidFromUuid(parentCharacteristic.getUuid());
			final GattUuid descriptorUuid = GattUuid.getGattUuidFromUuid(descriptor.getUuid());
			
			final Map<GattService, GattServiceBase> map;
			synchronized (mGattServerServiceLock) {
				map = new HashMap<GattService, GattServiceBase>(mGattServicesMap);
			}
			for (Map.Entry<GattService, GattServiceBase> e : map.entrySet()) {
				sent |= e.getValue().onDescriptorReadRequest(serviceUuid, characteristicUuid, descriptorUuid, device, requestId);
				if (sent) {
					break;
				}
			}
			
			if (!sent) {
				Log.w(Log.Tag.BLUETOOTH, "unknown descriptor read request. UUID=" + descriptor.getUuid());
				BluetoothGattServer gattServer;
				synchronized (mGattServerServiceLock) {
					gattServer = mBluetoothGattServer;
				}
				if (gattServer != null) {
					gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED, 0, new byte[] {});
				}
			}
		}
		
		@Override
		public void onDescriptorWriteRequest(final BluetoothDevice device, final int requestId, final BluetoothGattDescriptor descriptor,
			final boolean preparedWrite, final boolean responseNeeded, final int offset, final byte[] value) {
			boolean sent = false;
			Log.d(Log.Tag.BLUETOOTH, "onDescriptorWriteRequest UUID=" + descriptor.getUuid() + ", responseNeeded=" + responseNeeded + ", value=" + Arrays.toString(value));
			
			final BluetoothGattCharacteristic parentCharacteristic = descriptor.getCharacteristic();
			
			final GattUuid serviceUuid = GattUuid.getGattUuidFromUuid(parentCharacteristic.getService().getUuid());
			final GattUuid characteristicUuid = GattUuid.getGattUuidFromUuid(parentCharacteristic.getUuid());
			final GattUuid descriptorUuid = GattUuid.getGattUuidFromUuid(descriptor.getUuid());
			
			final Map<GattService, GattServiceBase> map;
			synchronized (mGattServerServiceLock) {
				map = new HashMap<GattService, GattServiceBase>(mGattServicesMap);
			}
			for (Map.Entry<GattService, GattServiceBase> e : map.entrySet()) {
				sent |= e.getValue().onDescriptorWriteRequest(serviceUuid, characteristicUuid, descriptorUuid, device, requestId, responseNeeded, offset, value);
				if (sent) {
					break;
				}
			}
			
			if (!sent) {
				Log.w(Log.Tag.BLUETOOTH, "unknown descriptor write request. UUID=" + descriptor.getUuid());
				if (responseNeeded) {
					BluetoothGattServer gattServer;
					synchronized (mGattServerServiceLock) {
						gattServer = mBluetoothGattServer;
					}
					if (gattServer != null) {
						gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED, offset, value);
					}
				}
			}
		}
	};

	/**
	 * Only stores the client service; nothing touches Bluetooth until onCreate.
	 */
	public GattServerService(final GattClientService gattClientService) {
		mGattClientService = gattClientService;
		mGattServicesMap =  new HashMap<GattService, GattServiceBase>();
	}

	public void onCreate() {
		Log.d(Log.Tag.BLUETOOTH, "onCreate() GattServerService");
		mBluetoothAdapter = GshockplusUtil.getBluetoothAdapter(mGattClientService);
		// Without an adapter the listener is never registered and the server is never opened.
		if (mBluetoothAdapter == null) {
			return;
		}

		mServiceHandler = new Handler();
		mGattClientService.addOnConnectionStateChangeListener(mOnConnectionStateChangeListener);

		// If Bluetooth is off, the server is opened once it is switched on
		if (mBluetoothAdapter.isEnabled()) {
			readyGattServer();
		}
	}

	public void onDestroy() {
		Log.d(Log.Tag.BLUETOOTH, "onDestroy() GattServerService");

		mGattClientService.removeOnConnectionStateChangeListener(mOnConnectionStateChangeListener);
		// The listener is removed before closing, so later Bluetooth state changes no longer reach
		// this object.
		closeServices();
	}

	/**
	 * Each handler's close runs before the map is cleared; the server's services are then cleared,
	 * the server closed, and the field set to null so callbacks and the listener see no server.
	 */
	private void closeServices() {
		synchronized (mGattServerServiceLock) {
			Log.d(Log.Tag.BLUETOOTH, "closeServices()");
			for (final Map.Entry<GattService, GattServiceBase> e : mGattServicesMap.entrySet()) {
				e.getValue().close();
			}
			mGattServicesMap.clear();
			// 定義したServiceをすべて解放
			if (mBluetoothGattServer != null) {
				mBluetoothGattServer.clearServices();
				mBluetoothGattServer.close();
				mBluetoothGattServer = null;
			}
		}
	}

	private void readyGattServer() {
		synchronized (mGattServerServiceLock) {
			// Starting from a closed state means a repeated STATE_ON does not leave an earlier
			// server or its handlers behind.
			closeServices();

			Log.d(Log.Tag.BLUETOOTH, "readyGattServer()");
			// Without the Bluetooth permission no server is opened, and since closeServices
			// already set the field to null the else branch below runs.
			if (GshockplusUtil.isSetBluetoothPermission(mGattClientService)) {
				BluetoothManager btManager =(BluetoothManager)mGattClientService.getSystemService(Context.BLUETOOTH_SERVICE);
				mBluetoothGattServer = btManager.openGattServer(mGattClientService, mGattServerCallbacks);
			}
			if (mBluetoothGattServer != null) {
				Log.d(Log.Tag.BLUETOOTH, "open Gatt Server.");
				
				final GshockplusApplicationBase app = (GshockplusApplicationBase) mGattClientService.getApplication();
				// With no service list in the config the server stays open with no services
				// registered.
				if (app.getConfig().mUseGattService != null) {
					final List<GattService> serviceList = Arrays.asList(app.getConfig().mUseGattService);
					
					if (serviceList.contains(GattService.KEY_COMMANDER_SERVICE)) {
						// Key Commander Serviceの登録
						mGattServicesMap.put(GattService.KEY_COMMANDER_SERVICE, new KeyCommanderService(mBluetoothGattServer, this, mServiceHandler));
					}
			
					if (serviceList.contains(GattService.WATCH_FEATURES_SERVICE)) {
						// Watch Feature Serviceの登録
						mGattServicesMap.put(GattService.WATCH_FEATURES_SERVICE, new WatchFeaturesService(mBluetoothGattServer, this, mServiceHandler));
					}
				}
				
				// Registration starts only after every configured handler is in the map, and each
				// handler adds its own service to the server.
				for (final Map.Entry<GattService, GattServiceBase> e : mGattServicesMap.entrySet()) {
					e.getValue().requestRegisterService();
				}
			}
			else {
				Log.d(Log.Tag.OTHER, "openGattServer Not executed");
				Log.w(Log.Tag.BLUETOOTH, "BluetoothGattServer is null.");
			}
		}
	}
	
	public GattClientService getGattClientService() {
		return mGattClientService;
	}
	
	/**
	 * Returns null when the service is not configured or the server is closed; the cast holds
	 * because readyGattServer stores only a KeyCommanderService under this key.
	 */
	public KeyCommanderService getKeyCommanderService() {
		synchronized (mGattServerServiceLock) {
			return (KeyCommanderService) mGattServicesMap.get(GattService.KEY_COMMANDER_SERVICE);
		}
	}
	
	public WatchFeaturesService getWatchFeaturesService() {
		synchronized (mGattServerServiceLock) {
			return (WatchFeaturesService) mGattServicesMap.get(GattService.WATCH_FEATURES_SERVICE);
		}
	}
}
