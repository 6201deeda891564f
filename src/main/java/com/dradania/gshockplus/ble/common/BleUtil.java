package com.dradania.gshockplus.ble.common;

/**
 * BLE 関連の汎用ユーティリティ。
 */
public final class BleUtil {

    // Disallow ctor.
    private BleUtil() {
    }

    /**
     * notification ON（GATTサーバ側にイベントを送信）
     */
    public static final int ENABLE_NOTIFICATION = 0x01;

    /**
     * CCC ディスクリプタの値が有効かを判定する。<br>
     * 第1バイトの1bit目だけで有効無効を判断する。
     *
     * @param cccDescriptor CCC ディスクリプタの値
     * @return 有効なら true
     */
    public static boolean isEnabledCccDescriptor(byte[] cccDescriptor) {
        // A null or empty array is reported as disabled. Only bit 0 of the first byte is tested,
        // so {0x02, 0x00} (indication only) reads as disabled and {0x03, 0x00} as enabled.
        boolean isEnabled = false;

        // nullチェック
        if (cccDescriptor != null) {
            // データ長チェック
            if (cccDescriptor.length != 0) {
                // 第1バイト目
                if ((cccDescriptor[0] & ENABLE_NOTIFICATION) != 0) {
                    isEnabled = true;
                }
            }
        }
        return isEnabled;
    }

    /**
     * BCD 変換用のマスクとシフト量
     */
    private static final int BCD_BIT_MASK = 0x0f;
    private static final int BCD_BIT_SHIFT = 4;

    /**
     * 10 進の数値から BCD に変換
     */
    public static byte toBCDFromInt(final int value) {
        // 十の位と一の位に分ける
        final int high = value / 10;  // 十の位
        // Input is expected in 0..99, one decimal digit per nibble. For example, 45 gives high 4
        // and low 5, so the result is 0x45.
        final int low  = value % 10;  // 一の位

        // 十の位を上位4bitに、一の位を下位4bitに。
        return (byte) ((high << BCD_BIT_SHIFT) + low);
    }

    /**
     * BCD から 10 進の数値に変換
     */
    public static int toIntFromBCD(final byte value) {
        // 上位4bitと下位4bitを分離
        final int high = ((int) value >> BCD_BIT_SHIFT) & BCD_BIT_MASK;
        // The mask after the shift drops sign extension. Byte 0x99 is -103 and shifts to -7, and &
        // 0x0f turns that into 9, so the result is 99.
        final int low  = (int) value & BCD_BIT_MASK;

        // 十の位に上位4bit、一の位に下位4bitを足す。
        return high * 10 + low;
    }

}
