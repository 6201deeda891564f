package com.dradania.gshockplus.ble.server;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;

import com.dradania.gshockplus.ble.common.BleConstants.GattUuid;
import com.dradania.gshockplus.util.GMix;
import com.dradania.gshockplus.util.GshockplusPrefs;
import com.dradania.gshockplus.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Key Commander Service hosted by the phone: the watch reads the name of the application its
 * buttons control (Name of Application) and writes the number of a pressed button (Key
 * Container), which is handed to the controlled application as a G'MIX control event.
 */
class KeyCommanderService extends GattServiceBase {

	private final GattServerService mGattServerService;
	private final Handler mHandler;

	/**
	 * Constructor.
	 *
	 * @param bluetoothGattServer the shared GATT server
	 * @param gattServerService the owner
	 * @param handler handler of the owner's thread
	 */
	public KeyCommanderService(final BluetoothGattServer bluetoothGattServer, final GattServerService gattServerService, final Handler handler) {
		super(bluetoothGattServer);
		mGattServerService = gattServerService;
		mHandler = handler;
	}

	@Override
	void requestRegisterService() {
		final BluetoothGattService service = new BluetoothGattService(GattUuid.KEY_COMMANDER_SERVICE.getUuid(),
			BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(new BluetoothGattCharacteristic(GattUuid.KEY_CONTAINER.getUuid(),
			BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
			BluetoothGattCharacteristic.PERMISSION_WRITE));
		service.addCharacteristic(new BluetoothGattCharacteristic(GattUuid.NAME_OF_APPLICATION.getUuid(),
			BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));
		addService(service);
	}

	/**
	 * @return the name of the application the watch's buttons control, as sent to the watch
	 */
	byte[] getNameOfApplicationValue() {
		final String name = GshockplusPrefs.getNameOfApplication(mGattServerService.getGattClientService());
		return (name == null ? "" : name).getBytes(StandardCharsets.UTF_8);
	}

	@Override
	boolean onCharacteristicReadRequest(final GattUuid serviceUuid, final GattUuid characteristicUuid, final BluetoothDevice device, final int requestId) {
		if (serviceUuid != GattUuid.KEY_COMMANDER_SERVICE || characteristicUuid != GattUuid.NAME_OF_APPLICATION) {
			return false;
		}
		sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, getNameOfApplicationValue());
		return true;
	}

	@Override
	boolean onCharacteristicWriteRequest(final GattUuid serviceUuid, final GattUuid characteristicUuid, final BluetoothDevice device, final int requestId, final boolean needResponse,
		final int offset, final byte[] requestValue) {
		if (serviceUuid != GattUuid.KEY_COMMANDER_SERVICE || characteristicUuid != GattUuid.KEY_CONTAINER) {
			return false;
		}
		final boolean valid = requestValue != null && requestValue.length > 0 && offset == 0;
		if (needResponse) {
			sendResponse(device, requestId, valid ? BluetoothGatt.GATT_SUCCESS : BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH, offset, requestValue);
		}
		if (valid) {
			final int button = requestValue[0] & 0xff;
			Log.d(Log.Tag.BLUETOOTH, "key commander button=" + button + ", value=" + Arrays.toString(requestValue));
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					GMix.sendGMixCtrlEventBroadcast(mGattServerService.getGattClientService(), device, button);
				}
			});
		}
		return true;
	}
}
