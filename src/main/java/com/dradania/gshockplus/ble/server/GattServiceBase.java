/*
 * Base for per-feature handlers bound to one GATT server: a subclass builds and adds its service
 * in requestRegisterService and overrides the request callbacks it serves. Each callback returns
 * true only when the handler has answered the request; the defaults return false, so the
 * dispatcher tries the next handler or replies not-supported.
 */
package com.dradania.gshockplus.ble.server;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;

import com.dradania.gshockplus.ble.common.BleConstants.GattUuid;
import com.dradania.gshockplus.util.Log;

import java.util.Arrays;

abstract class GattServiceBase {
	
	/**
	 * Fixed at construction; when the dispatcher reopens the server it closes this handler and
	 * creates a new one bound to the new server.
	 */
	private final BluetoothGattServer mBluetoothGattServer;
	
	/**
	 * サービスを登録する.<br>
	 * bluetoothがenableのときだけしか呼ばれないはず.
	 */
	abstract void requestRegisterService();

	public GattServiceBase(final BluetoothGattServer bluetoothGattServer) {
		mBluetoothGattServer = bluetoothGattServer;
	}
	
	protected final void addService(final BluetoothGattService service) {
		mBluetoothGattServer.addService(service);
	}

	/**
	 * Looks the service up by its UUID on the server; the platform returns null when no such
	 * service has been added.
	 */
	protected final BluetoothGattService getService(final GattUuid serviceUuid) {
		return mBluetoothGattServer.getService(serviceUuid.getUuid());
	}
	
	protected final void sendResponse(final BluetoothDevice device, final int requestId, final int status, final int offset, final byte[] value) {
		Log.d(Log.Tag.BLUETOOTH, "sendResponse() requestId=" + requestId + ", status=" + status + ", offset=" + offset + ", responseValue=" + Arrays.toString(value));
		mBluetoothGattServer.sendResponse(device, requestId, status, offset, value);
	}
	
	/**
	 * Returns the platform's result for the send; confirm true asks for an indication, false for a
	 * notification.
	 */
	protected final boolean notifyCharacteristicChanged(final BluetoothDevice device, final BluetoothGattCharacteristic characteristic, final boolean confirm) {
		Log.d(Log.Tag.BLUETOOTH, "notifyCharacteristicChanged() UUID=" + characteristic.getUuid() + ", indication=" + confirm + ", value=" + Arrays.toString(characteristic.getValue()));
		return mBluetoothGattServer.notifyCharacteristicChanged(device, characteristic, confirm);
	}
	
	protected final int NOTIFICATION_MARGIN = 100;
	protected final int INDICATION_MARGIN = 300;
	
	/**
	 * Called by the dispatcher's closeServices before the handler is dropped; subclasses override
	 * it to release what they hold.
	 */
	protected void close() {
		// nothing to do
	}
	
	//--------------------------------------------------------------------------
	// Callbacks
	//--------------------------------------------------------------------------
	
	boolean onCharacteristicReadRequest(final GattUuid serviceUuid, final GattUuid characteristicUuid, final BluetoothDevice device, final int requestId) {
		// Returning false tells the dispatcher this handler did not answer, so it keeps looking.
		return false;
	}

	boolean onCharacteristicWriteRequest(final GattUuid serviceUuid, final GattUuid characteristicUuid, final BluetoothDevice device, final int requestId, final boolean needResponse,
		final int offset, final byte[] requestValue) {
		return false;
	}

	boolean onDescriptorReadRequest(final GattUuid serviceUuid, final GattUuid characteristicUuid, final GattUuid descriptorUuid, final BluetoothDevice device, final int requestId) {
		return false;
	}

	boolean onDescriptorWriteRequest(final GattUuid serviceUuid, final GattUuid characteristicUuid, final GattUuid descriptorUuid, final BluetoothDevice device, final int requestId,
		final boolean needResponse, final int offset, final byte[] requestValue) {
		return false;
	}
}
