package com.dradania.gshockplus.analytics;

import com.dradania.gshockplus.util.GshockplusUtil;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 時計のGA情報
 */
public final class WatchGoogleAnalyticsInfo {

    /**
     * 保存時刻インデックス
     */
    private static final int SAVE_TIME_INDEX = 0;
    /**
     * 保存時刻長さ
     */
    private static final int SAVE_TIME_LENGTH = 5;
    /**
     * AUTO Receive インデックス
     */
    private static final int AUTO_RECEIVE_INDEX = SAVE_TIME_INDEX + SAVE_TIME_LENGTH;
    /**
     * AUTO Receive 長さ
     */
    private static final int AUTO_RECEIVE_LENGTH = 2;
    /**
     * Key Time Connection インデックス
     */
    private static final int KEY_TIME_CONNECTION_INDEX = AUTO_RECEIVE_INDEX + AUTO_RECEIVE_LENGTH;
    /**
     * Key Time Connection 長さ
     */
    private static final int KEY_TIME_CONNECTION_LENGTH = 2;
    /**
     * Key Normal Connection インデックス
     */
    private static final int KEY_NORMAL_CONNECTION_INDEX = KEY_TIME_CONNECTION_INDEX + KEY_TIME_CONNECTION_LENGTH;
    /**
     * Key Normal Connection 長さ
     */
    private static final int KEY_NORMAL_CONNECTION_LENGTH = 2;
    /**
     * Find Me インデックス
     */
    private static final int FIND_ME_INDEX = KEY_NORMAL_CONNECTION_INDEX + KEY_NORMAL_CONNECTION_LENGTH;
    /**
     * Find Me 長さ
     */
    private static final int FIND_ME_LENGTH = 2;
    /**
     * Sleep インデックス
     */
    private static final int SLEEP_INDEX = FIND_ME_INDEX + FIND_ME_LENGTH;
    /**
     * Sleep 長さ
     */
    private static final int SLEEP_LENGTH = 2;
    /**
     * Swap City インデックス
     */
    private static final int SWAP_CITY_INDEX = SLEEP_INDEX + SLEEP_LENGTH;
    /**
     * Swap City 長さ
     */
    private static final int SWAP_CITY_LENGTH = 1;
    /**
     * Correct Pulse Output インデックス
     */
    private static final int CORRECT_PULSE_OUTPUT_INDEX = SWAP_CITY_INDEX + SWAP_CITY_LENGTH;
    /**
     * Correct Pulse Output 長さ
     */
    private static final int CORRECT_PULSE_OUTPUT_LENGTH = 4;
    /**
     * Paruk-on level インデックス
     */
    private static final int PARUKON_LEVEL_INDEX = CORRECT_PULSE_OUTPUT_INDEX + CORRECT_PULSE_OUTPUT_LENGTH;
    /**
     * Paruk-on level 長さ
     */
    private static final int PARUKON_LEVEL_LENGTH = 64;
    /**
     * Correct Mode インデックス
     */
    private static final int CORRECT_MODE_INDEX = PARUKON_LEVEL_INDEX + PARUKON_LEVEL_LENGTH;
    /**
     * Correct Mode 長さ
     */
    private static final int CORRECT_MODE_LENGTH = 2;
    /**
     * Crown Turn インデックス
     */
    private static final int CROWN_TURN_INDEX = CORRECT_MODE_INDEX + CORRECT_MODE_LENGTH;
    /**
     * Crown Turn 長さ
     */
    private static final int CROWN_TURN_LENGTH = 1;
    /**
     * Battery Log History インデックス
     */
    private static final int BATTERY_LOG_HISTORY_INDEX = CROWN_TURN_INDEX + CROWN_TURN_LENGTH;
    /**
     * Battery Log History 長さ
     */
    private static final int BATTERY_LOG_HISTORY_LENGTH = 12;
    /**
     * Battery Log Latest インデックス
     */
    private static final int BATTERY_LOG_LATEST_INDEX = BATTERY_LOG_HISTORY_INDEX + BATTERY_LOG_HISTORY_LENGTH;
    /**
     * Battery Log Latest 長さ
     */
    private static final int BATTERY_LOG_LATEST_LENGTH = 1;
    /**
     * Heavy load monitoring インデックス
     */
    private static final int HEAVY_LOAD_MONITORING_INDEX = BATTERY_LOG_LATEST_INDEX + BATTERY_LOG_LATEST_LENGTH;
    /**
     * Heavy load monitoring 長さ
     */
    private static final int HEAVY_LOAD_MONITORING_LENGTH = 1;
    /**
     * Hand recovery インデックス
     */
    private static final int HAND_RECOVERY_INDEX = HEAVY_LOAD_MONITORING_INDEX + HEAVY_LOAD_MONITORING_LENGTH;
    /**
     * Hand recovery  長さ
     */
    private static final int HAND_RECOVERY_LENGTH = 1;

    /**
     * データ
     */
    private final byte[] mData;

    /**
     * コンストラクタ
     * @param data データ
     */
    public WatchGoogleAnalyticsInfo(byte[] data) {
        // The copy keeps later changes to the caller's array from reaching this object. data must
        // be non-null. An empty array makes every getter return null.
        mData = Arrays.copyOf(data, data.length);
    }

    /**
     * byte配列から指定した位置のデータを取得
     * @param index 位置
     * @param length 長さ
     * @return indexから長さ分取得したデータ、範囲外の場合はnull
     */
    private byte[] getData(int index, int length) {
        // A field is returned only when it fits entirely in the data. Hand recovery at index 101,
        // length 1, needs at least 102 bytes. A 101-byte record returns null for that field alone.
        int w_max = index + length;
        if(w_max > mData.length) {
            return null;
        }

        // Returns a copy, so callers cannot change mData.
        return Arrays.copyOfRange(mData, index, index+length);
    }

    /**
     * 保存時刻取得
     * @return 保存時刻(byte配列)
     */
    public byte[] getSaveTime() {
        // Bytes 0-4. The later offsets are chained from here, so changing any length shifts every
        // field after it.
        return getData(SAVE_TIME_INDEX, SAVE_TIME_LENGTH);
    }

    /**
     * AUTO Receive取得
     * @return AUTO Receive(byte配列)
     */
    public byte[] getAutoReceive() {
        // Bytes 5-6.
        return getData(AUTO_RECEIVE_INDEX, AUTO_RECEIVE_LENGTH);
    }

    /**
     * Key Time Connection取得
     * @return Key Time Connection(byte配列)
     */
    public byte[] getKeyTimeConnection() {
        // Bytes 7-8.
        return getData(KEY_TIME_CONNECTION_INDEX, KEY_TIME_CONNECTION_LENGTH);
    }

    /**
     * Key Normal Connection取得
     * @return Key Normal Connection(byte配列)
     */
    public byte[] getKeyNormalConnection() {
        // Bytes 9-10.
        return getData(KEY_NORMAL_CONNECTION_INDEX, KEY_NORMAL_CONNECTION_LENGTH);
    }

    /**
     * Find Me取得
     * @return Find Me(byte配列)
     */
    public byte[] getFindMe() {
        // Bytes 11-12.
        return getData(FIND_ME_INDEX, FIND_ME_LENGTH);
    }

    /**
     * Sleep取得
     * @return Sleep(byte配列)
     */
    public byte[] getSleep() {
        // Bytes 13-14.
        return getData(SLEEP_INDEX, SLEEP_LENGTH);
    }

    /**
     * Swap City取得
     * @return Swap City(byte配列)
     */
    public byte[] getSwapCity() {
        // Byte 15.
        return getData(SWAP_CITY_INDEX, SWAP_CITY_LENGTH);
    }

    /**
     * Correct Pulse Output取得
     * @return Correct Pulse Output(byte配列)
     */
    public byte[] getCorrectPulseOutput() {
        // Bytes 16-19.
        return getData(CORRECT_PULSE_OUTPUT_INDEX, CORRECT_PULSE_OUTPUT_LENGTH);
    }

    /**
     * Paruk-on level取得
     * @return Paruk-on level(byte配列)
     */
    public byte[] getParukonLevel() {
        // Bytes 20-83, the largest field.
        return getData(PARUKON_LEVEL_INDEX, PARUKON_LEVEL_LENGTH);
    }

    /**
     * Correct Mode取得
     * @return Correct Mode(byte配列)
     */
    public byte[] getCorrectMode() {
        // Bytes 84-85.
        return getData(CORRECT_MODE_INDEX, CORRECT_MODE_LENGTH);
    }

    /**
     * Crown Turn取得
     * @return Crown Turn(byte配列)
     */
    public byte[] getCrownTurn() {
        // Byte 86.
        return getData(CROWN_TURN_INDEX, CROWN_TURN_LENGTH);
    }

    /**
     * Battery Log History取得
     * @return Battery Log History(byte配列)
     */
    public byte[] getBatteryLogHistory() {
        // Bytes 87-98.
        return getData(BATTERY_LOG_HISTORY_INDEX, BATTERY_LOG_HISTORY_LENGTH);
    }

    /**
     * Battery Log Latest取得
     * @return Battery Log Latest(byte配列)
     */
    public byte[] getBatteryLogLatest() {
        // Byte 99.
        return getData(BATTERY_LOG_LATEST_INDEX, BATTERY_LOG_LATEST_LENGTH);
    }

    /**
     * Heavy load monitoring取得
     * @return Heavy load monitoring(byte配列)
     */
    public byte[] getHeavyLoadMonitoring() {
        // Byte 100.
        return getData(HEAVY_LOAD_MONITORING_INDEX, HEAVY_LOAD_MONITORING_LENGTH);
    }

    /**
     * Hand Recovery取得
     * @return Hand Recovery(byte配列)
     */
    public byte[] getHandRecovery() {
        // Byte 101, the last field. A complete record is 102 bytes.
        return getData(HAND_RECOVERY_INDEX, HAND_RECOVERY_LENGTH);
    }

    /**
     * AWS分析用JSON情報を取得します。
     * @param json JSONオブジェクト
     * @throws JSONException JSON例外
     */
    public void getAWSJSONData(JSONObject json) throws JSONException {
        // accumulate turns a key that is already present into an array. The sender adds its own
        // keys after this, so names here must not clash with them.
        json.accumulate("last_connection_date", toHaxStringForAnalytics(SAVE_TIME_INDEX, SAVE_TIME_LENGTH));
        json.accumulate("auto_time_adjustment_count", toHaxStringForAnalytics(AUTO_RECEIVE_INDEX, AUTO_RECEIVE_LENGTH));
        json.accumulate("key_time_adjustment_count", toHaxStringForAnalytics(KEY_TIME_CONNECTION_INDEX, KEY_TIME_CONNECTION_LENGTH));
        json.accumulate("manual_connection_count", toHaxStringForAnalytics(KEY_NORMAL_CONNECTION_INDEX, KEY_NORMAL_CONNECTION_LENGTH));
        json.accumulate("findme_count", toHaxStringForAnalytics(FIND_ME_INDEX, FIND_ME_LENGTH));
        json.accumulate("sleep_count", toHaxStringForAnalytics(SLEEP_INDEX, SLEEP_LENGTH));
        json.accumulate("city_swap_count", toHaxStringForAnalytics(SWAP_CITY_INDEX, SWAP_CITY_LENGTH));
        json.accumulate("adjust_plus_output_count", toHaxStringForAnalytics(CORRECT_PULSE_OUTPUT_INDEX, CORRECT_PULSE_OUTPUT_LENGTH));
        json.accumulate("pulse_controller_level_history", toHaxStringForAnalytics(PARUKON_LEVEL_INDEX, PARUKON_LEVEL_LENGTH));
        json.accumulate("adjust_mode_count", toHaxStringForAnalytics(CORRECT_MODE_INDEX, CORRECT_MODE_LENGTH));
        json.accumulate("crown_rotation_count", toHaxStringForAnalytics(CROWN_TURN_INDEX, CROWN_TURN_LENGTH));
        json.accumulate("every_eight_hours_battery_log", toHaxStringForAnalytics(BATTERY_LOG_HISTORY_INDEX, BATTERY_LOG_HISTORY_LENGTH));
        json.accumulate("latest_battery_log", toHaxStringForAnalytics(BATTERY_LOG_LATEST_INDEX, BATTERY_LOG_LATEST_LENGTH));
        json.accumulate("heavy_load_monitoring_detection_count", toHaxStringForAnalytics(HEAVY_LOAD_MONITORING_INDEX, HEAVY_LOAD_MONITORING_LENGTH));
        json.accumulate("hand_recovery_count", toHaxStringForAnalytics(HAND_RECOVERY_INDEX, HAND_RECOVERY_LENGTH));
    }

    /**
     * Adobe分析用Map情報を取得します。
     * @param map マップオブジェクト
     */
    public void getAdobeMapData(Map<String, Object> map) {
        // Only the six counters in bytes 5-15 go to Adobe. The saving time and everything from
        // byte 16 on are left out.
        map.put("auto_time_adjustment_count", toHaxStringForAnalytics(AUTO_RECEIVE_INDEX, AUTO_RECEIVE_LENGTH));
        map.put("key_time_adjustment_count", toHaxStringForAnalytics(KEY_TIME_CONNECTION_INDEX, KEY_TIME_CONNECTION_LENGTH));
        map.put("manual_connection_count", toHaxStringForAnalytics(KEY_NORMAL_CONNECTION_INDEX, KEY_NORMAL_CONNECTION_LENGTH));
        map.put("findme_count", toHaxStringForAnalytics(FIND_ME_INDEX, FIND_ME_LENGTH));
        map.put("sleep_count", toHaxStringForAnalytics(SLEEP_INDEX, SLEEP_LENGTH));
        map.put("city_swap_count", toHaxStringForAnalytics(SWAP_CITY_INDEX, SWAP_CITY_LENGTH));
    }

    /**
     * 分析用に16進数の文字列に変換
     * @param index 位置
     * @param length 長さ
     * @return 16進数の文字列
     */
    private String toHaxStringForAnalytics(int index, int length) {
        // When the field does not fit, getData's null is passed straight to the conversion.
        return GshockplusUtil.toHaxStringNoSpace(getData(index, length));
    }
}
