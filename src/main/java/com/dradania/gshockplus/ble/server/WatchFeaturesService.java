package com.dradania.gshockplus.ble.server;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;

import com.dradania.gshockplus.ble.client.RemoteCasioWatchFeaturesService;
import com.dradania.gshockplus.ble.common.BleConstants.GattUuid;

import java.util.Arrays;

/**
 * Watch Features Service hosted by the phone: lets the watch read the App Information of this
 * app on this phone (the same value the app writes to the watch), so the watch can tell whether
 * the phone that connects is the one it was registered with.
 */
class WatchFeaturesService extends GattServiceBase {

	private final GattServerService mGattServerService;
	private final Handler mHandler;

	/**
	 * Constructor.
	 *
	 * @param bluetoothGattServer the shared GATT server
	 * @param gattServerService the owner
	 * @param handler handler of the owner's thread
	 */
	public WatchFeaturesService(final BluetoothGattServer bluetoothGattServer, final GattServerService gattServerService, final Handler handler) {
		super(bluetoothGattServer);
		mGattServerService = gattServerService;
		mHandler = handler;
	}

	@Override
	void requestRegisterService() {
		final BluetoothGattService service = new BluetoothGattService(GattUuid.CASIO_WATCH_FEATURES_SERVICE.getUuid(),
			BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(new BluetoothGattCharacteristic(GattUuid.CASIO_APP_INFORMATION.getUuid(),
			BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));
		addService(service);
	}

	@Override
	boolean onCharacteristicReadRequest(final GattUuid serviceUuid, final GattUuid characteristicUuid, final BluetoothDevice device, final int requestId) {
		if (serviceUuid != GattUuid.CASIO_WATCH_FEATURES_SERVICE || characteristicUuid != GattUuid.CASIO_APP_INFORMATION) {
			return false;
		}
		final byte[] value = RemoteCasioWatchFeaturesService.createAppInformationValue(mGattServerService.getGattClientService());
		sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, Arrays.copyOf(value, value.length));
		return true;
	}
}
