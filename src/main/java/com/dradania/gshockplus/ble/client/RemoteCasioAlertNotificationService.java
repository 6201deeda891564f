/*
 * Wraps the watch's Casio alert notification GATT service: it turns indications on the Alert
 * Notification Control Point on or off and sends new alerts made of a category, a count and text.
 * Writes go through the base class's writeDescriptor and writeCharacteristic. The result of the
 * descriptor write comes back later through onDescriptorWrite, and both that callback and an
 * immediate write failure are passed on to the registered listeners. Listeners sit in a
 * CopyOnWriteArrayList, so adding or removing one while a notification is being delivered does not
 * disturb that notification.
 */
package com.dradania.gshockplus.ble.client;

import com.dradania.gshockplus.ble.common.BleConstants;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RemoteCasioAlertNotificationService extends RemoteGattServiceBase {

    // ================================================================================
    // Constants
    // ================================================================================

    // category ID キー
    public static final byte CATEGORY_ID_EMAIL_KEY = 1;
    public static final byte CATEGORY_ID_SMS_MMS_KEY = 5;
    public static final byte CATEGORY_ID_INCOMING_CALL_KEY = 3;
    public static final byte CATEGORY_ID_SCHEDULE_KEY = 7;
    public static final byte CATEGORY_ID_SNS_KEY = 13;

    // アラート文字列の最大バイト数
    public static final int MAX_BYTE_LENGTH_NEW_ALERT_STRING_INFORMATION = 18;

    // newAlert用のカテゴリーID、個数のバイト長（固定長）
    private static final int BYTE_LENGTH_NEW_ALERT_CATEGORY_ID_AND_NUMBER = 2;

    // 構成
    private static final int NEW_ALERT_CATEGORY_ID_INDEX = 0;
    /**
     * Byte 0 of a new-alert value holds the category ID and byte 1 the count, and the alert text
     * starts at byte 2, right after these two fixed bytes.
     */
    private static final int NEW_ALERT_NUMBER_INDEX = 1;

    // ================================================================================
    // リスナー
    // ================================================================================

    public interface IRemoteCasioAlertNotificationServiceListener {

        /**
         * Alert Notification Control Point のCCC有効化書き込み結果通知
         *
         * @param status  GATTステータス
         * @param enabled 有効化なら {@code true} 、無効化なら {@code false}
         */
        void onWriteAlertNotificationControlPointCcc(int status, boolean enabled);
    }

    // ================================================================================
    // Fields
    // ================================================================================

    private final List<IRemoteCasioAlertNotificationServiceListener> mListeners
            = new CopyOnWriteArrayList<IRemoteCasioAlertNotificationServiceListener>();

    // ================================================================================
    // Constructor (1)
    // ================================================================================

    public RemoteCasioAlertNotificationService(BluetoothGattWrapper gatt,
                                               GshockplusUtil.DeviceType model) {
        super(gatt, model, BleConstants.GattUuid.CASIO_ALERT_NOTIFICATION_SERVICE);
    }

    // ================================================================================
    // リスナー通知
    // ================================================================================

    public void addListener(IRemoteCasioAlertNotificationServiceListener listener) {
        // Duplicates are not checked, so a listener added twice receives each callback twice, and
        // one removeListener call removes only one of those entries.
        mListeners.add(listener);
    }

    public void removeListener(IRemoteCasioAlertNotificationServiceListener listener) {
        mListeners.remove(listener);
    }

    private void notifyOnWriteAlertNotificationControlPointCcc(int status, boolean enabled) {
        // Loops over a snapshot copy, so a listener that adds or removes listeners inside its
        // callback does not change who is notified in this pass.
        for (IRemoteCasioAlertNotificationServiceListener listener
                : new ArrayList<IRemoteCasioAlertNotificationServiceListener>(mListeners)) {
            listener.onWriteAlertNotificationControlPointCcc(status, enabled);
        }
    }

    // ================================================================================
    // GATTコールバック (1)
    // ================================================================================

    @Override
    /*package*/ boolean onDescriptorWrite(BleConstants.GattUuid _serviceUuid,
                                          BleConstants.GattUuid _characteristicUuid,
                                          BleConstants.GattUuid _descriptorUuid,
                                          int status) {

        // Alert Notification Control Point CCCのみ
        if (_serviceUuid == BleConstants.GattUuid.CASIO_ALERT_NOTIFICATION_SERVICE
                && _characteristicUuid == BleConstants.GattUuid.ALERT_NOTIFICATION_CONTROL_POINT
                && _descriptorUuid == BleConstants.GattUuid.CCC) {
            // Any completed write on this CCC is reported with enabled set to true, whatever value
            // was written and whatever the status, so listeners must look at status for the
            // outcome. Returning true marks the callback as belonging to this service, and false
            // means it does not.
            notifyOnWriteAlertNotificationControlPointCcc(status, true);
            return true;
        } else {
            return false;
        }
    }

    // ================================================================================
    // 公開API（writeXxxx関数のみ）(2)
    // ================================================================================

    /**
     * Alert Notification Control Point のCCCを有効化無効化。
     *
     * @param enabled 有効化なら {@code true} 、無効化なら {@code false}
     */
    public void writeEnabledAlertNotificationControlPointIndication(boolean enabled) {
        // True selects ENABLE_INDICATION_VALUE and false selects DISABLE_NOTIFICATION_VALUE, both
        // written to the CCC descriptor of the control point.
        byte[] value = enabled ? BleConstants.ENABLE_INDICATION_VALUE : BleConstants.DISABLE_NOTIFICATION_VALUE;
        boolean isSuccess = writeDescriptor(
                BleConstants.GattUuid.ALERT_NOTIFICATION_CONTROL_POINT,
                BleConstants.GattUuid.CCC,
                value);

        Log.d(Log.Tag.BLUETOOTH, "writeEnabledAlertNotificationControlPointIndication() success=" + isSuccess);

        // If the write cannot be issued, listeners are told at once, with status 6 and enabled
        // false, instead of through onDescriptorWrite. If it is issued, the result is reported
        // only through that later callback.
        if (!isSuccess) {
            notifyOnWriteAlertNotificationControlPointCcc(6, false);
        }
    }

    /**
     * 腕時計にアラートを新規追加する。
     *
     * @param categoryId 通知種別。{@link #CATEGORY_ID_EMAIL_KEY}など
     */
    public void writeNewAlert(byte categoryId, byte number, String alert) {

        // アラート文字列をバイト配列対応
        byte[] alertBytes = GshockplusUtil.getBytes(alert, MAX_BYTE_LENGTH_NEW_ALERT_STRING_INFORMATION);

        // カテゴリーID + 通知数 + アラート文字列のバイト配列
        byte[] alertValue = new byte[alertBytes.length + BYTE_LENGTH_NEW_ALERT_CATEGORY_ID_AND_NUMBER];

        // カテゴリーIDと通知数
        alertValue[NEW_ALERT_CATEGORY_ID_INDEX] = categoryId;
        alertValue[NEW_ALERT_NUMBER_INDEX] = number;

        // アラート文字列
        for (int i = 0; i < alertBytes.length; i++) {
            // The text bytes come from getBytes with the 18-byte limit and are copied after the
            // two header bytes. For example, text encoding to 5 bytes gives a 7-byte value: [0] is
            // categoryId, [1] is number and [2] to [6] are the text bytes.
            alertValue[i + BYTE_LENGTH_NEW_ALERT_CATEGORY_ID_AND_NUMBER] = alertBytes[i];
        }

        // 送信
        boolean isSuccess = writeCharacteristic(BleConstants.GattUuid.NEW_ALERT, alertValue, 1, (byte) 0x07);
        // The result is only logged, so neither the caller nor the listeners learn that a
        // NEW_ALERT write failed.
        Log.d(Log.Tag.BLUETOOTH, "writeNewAlert() success=" + isSuccess);
    }
}
