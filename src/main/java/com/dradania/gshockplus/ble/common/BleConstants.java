package com.dradania.gshockplus.ble.common;

import android.bluetooth.BluetoothGattDescriptor;

import java.util.UUID;

/**
 * BLE 関連の定数を集約するためのクラス。
 */
public final class BleConstants {

    // Disallow ctor.
    private BleConstants() {
    }

    /**
     * アラートの度合いの Enum。
     */
    public enum AlertLevel {
        /**
         * 鳴らさない
         */
        NO_ALERT((byte) 0x00),

        /**
         * 弱い
         */
        MILD_ALERT((byte) 0x01),

        /**
         * 強い
         */
        HIGH_ALERT((byte) 0x02);

        /**
         * Stored as a byte; the constants pass byte literals that are widened to int by the
         * constructor and narrowed back here.
         */
        private final byte mValue;

        /**
         * Only the low 8 bits survive the cast, so 0x00, 0x01 and 0x02 round-trip unchanged.
         */
        AlertLevel(int value) {
            this.mValue = (byte) value;
        }

        /**
         * 値を取得する。
         *
         * @return value 値
         */
        public byte getValue() {
            return mValue;
        }
    }

    /**
     * GATT の UUID の Enum。
     */
    public enum GattUuid {

        /**
         * サービス
         * Generic Access Service
         */
        GAP_SERVICE(0x1800),

        /**
         * サービス
         * Alert Notification Service
         */
        ALERT_NOTIFICATION_SERVICE(0x1811),

        /**
         * サービス
         * Immediate Alert Service
         */
        IMMEDIATE_ALERT_SERVICE(0x1802),

        /**
         * サービス
         * Link Loss Service
         */
        LINK_LOSS_SERVICE(0x1803),

        /**
         * サービス
         * Tx Power Service
         */
        TX_POWER_SERVICE(0x1804),

        /**
         * サービス
         * Device Information Service
         */
        DEVICE_INFORMATION_SERVICE(0x180A),

        /**
         * サービス
         * Current Time Service
         */
        CURRENT_TIME_SERVICE(0x1805),

        /**
         * サービス
         * Phone Alert Status Service
         */
        PHONE_ALERT_STATUS_SERVICE(0x180e),

        /**
         * サービス
         * Key Commander（Another Alert Notification）Service
         */
        KEY_COMMANDER_SERVICE(0x26eb0018),

        /**
         * サービス
         * More Alert Notification Service
         */
        MORE_ALERT_NOTIFICATION_SERVICE(0x26eb001a),

        /**
         * サービス
         * CASIO Alert Notification Service
         */
        CASIO_ALERT_NOTIFICATION_SERVICE(0x26eb0000),

        /**
         * サービス
         * CASIO Phone Alert Status Service
         */
        CASIO_PHONE_ALERT_STATUS_SERVICE(0x26eb0001),

        /**
         * サービス
         * CASIO Current Time Service
         */
        CASIO_CURRENT_TIME_SERVICE(0x26eb0002),

        /**
         * サービス
         * CASIO Immediate Alert Service
         */
        CASIO_IMMEDIATE_ALERT_SERVICE(0x26eb0005),

        /**
         * サービス
         * CASIO Virtual Server Service
         */
        CASIO_VIRTUAL_SERVER_SERVICE(0x26eb0007),

        /**
         * サービス
         * CASIO Watch Features Service
         */
        CASIO_WATCH_FEATURES_SERVICE(0x26eb000d),

        /**
         * キャラクタリスティック
         * Device Name
         */
        DEVICE_NAME(0x2a00),

        /**
         * キャラクタリスティック
         * Supported New Alert Category
         */
        SUPPORTED_NEW_ALERT_CATEGORY(0x2a47),

        /**
         * キャラクタリスティック
         * New Alert
         */
        NEW_ALERT(0x2a46),

        /**
         * キャラクタリスティック
         * Supported Unread Alert Category
         */
        SUPPORTED_UNREAD_ALERT_CATEGORY(0x2a48),

        /**
         * キャラクタリスティック
         * Unread Alert Status
         */
        UNREAD_ALERT_STATUS(0x2a45),

        /**
         * キャラクタリスティック
         * Alert Notification Control Point
         */
        ALERT_NOTIFICATION_CONTROL_POINT(0x2a44),

        /**
         * キャラクタリスティック
         * Alert Level
         */
        ALERT_LEVEL(0x2a06),

        /**
         * キャラクタリスティック
         * Tx Power Level
         */
        TX_POWER_LEVEL(0x2a07),

        /**
         * キャラクタリスティック
         * Firmware Revision String
         */
        FIRMWARE_REVISION_STRING(0x2a26),


        /**
         * キャラクタリスティック
         * Current Time
         */
        CURRENT_TIME(0x2a2b),

        /**
         * キャラクタリスティック
         * Local Time Information
         */
        LOCAL_TIME_INFORMATION(0x2a0f),

        /**
         * キャラクタリスティック
         * Alert Status
         */
        ALERT_STATUS(0x2a3f),

        /**
         * キャラクタリスティック
         * Ringer Setting
         */
        RINGER_SETTING(0x2a41),

        /**
         * キャラクタリスティック
         * Ringer Control Point
         */
        RINGER_CONTROL_POINT(0x2a40),

        /**
         * キャラクタリスティック
         * Key Container (Another Alert Status)
         */
        KEY_CONTAINER(0x26eb0019),

        /**
         * キャラクタリスティック
         * Name of Application
         */
        NAME_OF_APPLICATION(0x26eb001d),

        /**
         * キャラクタリスティック
         * More Alert
         */
        MORE_ALERT(0x26eb001b),

        /**
         * キャラクタリスティック
         * More Alert for Long Text
         */
        MORE_ALERT_FOR_LONG(0x26eb001c),

        /**
         * キャラクタリスティック
         * Destination of Key Commander
         */
        CASIO_DESTINATION_OF_KEY_COMMANDER(0x26eb001e),

        /**
         * キャラクタリスティック
         * CASIO A-Not W-Req-Not
         */
        CASIO_A_NOT_W_REQ_NOT(0x26eb0009),

        /**
         * キャラクタリスティック
         * CASIO A-Not Com-Set-Not
         */
        CASIO_A_NOT_COM_SET_NOT(0x26eb000a),

        /**
         * キャラクタリスティック
         * CASIO Virtual Server Feature
         */
        CASIO_VIRTUAL_SERVER_FEATURE(0x26eb0008),

        /**
         * キャラクタリスティック
         * CASIO BLE Features
         */
        CASIO_BLE_FEATURES(0x26eb000e),

        /**
         * キャラクタリスティック
         * CASIO Setting for BLE
         */
        CASIO_SETTING_FOR_BLE(0x26eb000f),

        /**
         * キャラクタリスティック
         * CASIO Setting for ALM
         */
        CASIO_SETTING_FOR_ALM(0x26eb0013),

        /**
         * キャラクタリスティック
         * CASIO Setting for TMR
         */
        CASIO_SETTING_FOR_TMR(0x26eb0015),

        /**
         * キャラクタリスティック
         * CASIO DST Flag
         */
        CASIO_DST_FLAG(0x26eb0017),

        /**
         * キャラクタリスティック
         * CASIO Setting for BASIC
         */
        CASIO_SETTING_FOR_BASIC(0x26eb0011),

        /**
         * キャラクタリスティック
         *  CASIO Setting for Hand Set
         */
        CASIO_SETTING_FOR_HAND_SET(0x26eb0020),

        /**
         * キャラクタリスティック
         *  CASIO Setting for STW
         */
        CASIO_SETTING_FOR_STW(0x26eb0022),

        /**
         * キャラクタリスティック
         *  CASIO Data Request SP
         */
        CASIO_DATA_REQUEST_SP(0x26eb0023),

        /**
         * キャラクタリスティック
         *  CASIO Convoy
         */
        CASIO_CONVOY(0x26eb0024),

        /**
         * キャラクタリスティック
         *  CASIO Daylight Savings Time Watch State
         */
        CASIO_DST_WATCH_STATE(0x26eb0025),

        /**
         * キャラクタリスティック
         *  CASIO Daylight Savings Time Setting
         */
        CASIO_DST_SETTING(0x26eb0026),

        /**
         * キャラクタリスティック
         *  CASIO City Name
         */
        CASIO_CITY_NAME(0x26eb0027),

        /**
         * キャラクタリスティック
         *  CASIO DST Version
         */
        CASIO_DST_VERSION(0x26eb0028),

        /**
         * キャラクタリスティック
         *  CASIO Daylight Savings Time Transaction
         */
        CASIO_DST_TRANSACTION(0x26eb0029),

        /**
         * キャラクタリスティック
         *  CASIO APP Information
         */
        CASIO_APP_INFORMATION(0x26eb002a),

        /**
         * キャラクタリスティック
         *  CASIO Watch Name
         */
        CASIO_WATCH_NAME(0x26eb002b),

        /**
         * キャラクタリスティック
         *  CASIO Read Request for ALL Features
         */
        CASIO_READ_REQUEST_FOR_ALL_FEATURES(0x26eb002c),

        /**
         * キャラクタリスティック
         *  CASIO All Features
         */
        CASIO_ALL_FEATURES(0x26eb002d),

        /**
         * キャラクタリスティック
         *  CASIO Module ID
         */
        CASIO_MODULE_ID(0xffffff26),

        /**
         * ディスクリプタ
         * CCC
         */
        CCC(0x2902);


        // Uuid
        private final UUID mUuid;

        /**
         * 文字列表記の UUID のコンストラクタ。
         *
         * @param uuid  UUID(String)
         */
        private GattUuid(String uuid) {
            // UUID.fromString throws IllegalArgumentException on a malformed string, and during
            // enum initialization that would make the whole enum fail to load.
            this.mUuid = UUID.fromString(uuid);
        }

        /**
         * 32bit の値から 128bit の UUID を組み立てるコンストラクタ。<br>
         *
         * CASIO独自: 0xXXXXXXXX-b012-49a8-b1f8-394fb2032b0f<br>
         * それ以外: 0xXXXXXXXX-0000-1000-8000-00805f9b34fb
         *
         * @param short16bits UUID の先頭 32bit
         */
        private GattUuid(int short16bits) {
            // The upper 16 bits pick the base UUID: 0x26eb selects the vendor base, anything else
            // the Bluetooth SIG base. The unsigned shift makes a negative value such as 0xffffff26
            // give 0xffff rather than -1, and it takes the SIG base.
            if ((short16bits >>> 16) == 0x26eb) {
                // CASIO独自のUUID
                this.mUuid = UUID.fromString(String.format("%08x-b012-49a8-b1f8-394fb2032b0f", short16bits));
            }
            else {
                // %08x zero-pads short values and prints negative ints in two's complement. For
                // example, 0x2902 becomes 00002902-0000-1000-8000-00805f9b34fb, and 0xffffff26
                // becomes ffffff26-0000-1000-8000-00805f9b34fb.
                this.mUuid = UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", short16bits));
            }
        }

        /**
         * UUID の取得。
         *
         * @return UUID
         */
        public UUID getUuid() {
            return mUuid;
        }

        /**
         * 対応する {@link com.dradania.gshockplus.ble.common.BleConstants.GattUuid} を取得する。
         *
         * @param uuid 対応する UUID
         * @return 対応する {@link com.dradania.gshockplus.ble.common.BleConstants.GattUuid}。ない場合は null。
         */
        public static GattUuid getGattUuidFromUuid(UUID uuid) {
            // This is a linear scan in declaration order. A null or unknown UUID matches nothing,
            // because UUID.equals(null) is false, so the method returns null.
            for(GattUuid gattUuid : GattUuid.values()) {
                if (gattUuid.getUuid().equals(uuid)) {
                    return gattUuid;
                }
            }
            return null;
        }
    }

    /**
     * 各処理結果。
     */
    public static final int STATUS_OK = 0;
    /**
     * These codes are ints, and 0x81, 0x82, 0xF0 and 0xF1 exceed the byte range. A status byte
     * must be masked with 0xFF before comparing, or its sign extension makes it negative and it
     * never matches.
     */
    public static final int STATUS_ERR_MOVE_HAND = 0x82;
    public static final int STATUS_ERR_UNSUPPORTED = 0x81;
    public static final int STATUS_ERR_PAIRING = 0x05;
    public static final int STATUS_NOT_OK = 0x06;
    /** 0xF1 ***/
    public static final int STATUS_ERR_MOVE_HAND_LEGACY = 0xF1;
    /** 0xF0 **/
    public static final int STATUS_ERR_CORRECT_STATE = 0xF0;

    /*
     * {@link BluetoothGattDescriptor} の値。
     */
    /**
     * Indicate.
     */
    public static final byte[] ENABLE_INDICATION_VALUE = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
    /**
     * Notification.
     */
    public static final byte[] ENABLE_NOTIFICATION_VALUE = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
    /**
     * Disable.
     */
    public static final byte[] DISABLE_NOTIFICATION_VALUE = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
    /**
     * Default.
     */
    public static final byte[] DEFAULT_CCC_VALUE = {(byte)0x03, (byte)0x00};
}
