/*
 * Holds a Firebase-serializable request to delete a watch ID, with the request time stored as a
 * UTC text timestamp. The no-argument constructor and public fields let Firebase build and read
 * instances.
 */
package com.dradania.gshockplus.analytics;

import com.dradania.gshockplus.gts.TimeCorrectInfo;
import com.google.firebase.database.IgnoreExtraProperties;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 時計IDを削除要求している項目
 */
@IgnoreExtraProperties
public class WatchidRequestedToDeleteItem {
    /**
     * 日付のフォーマットです。
     */
    private static final String DATE_FORMAT = "yyyy/MM/dd HH:mm:ss.SSS";

    /**
     * 削除依頼時計ID(Firebaseのキー名として使われるため名前は変更不可)
     */
    public String v01;
    /**
     * リクエスト日時(Firebaseのキー名として使われるため名前は変更不可)
     */
    public String v02;

    /**
     * デフォルトコンストラクタ
     */
    public WatchidRequestedToDeleteItem() {
    }

    /**
     * コンストラクタ
     * @param watchId 時計ID
     * @param time リクエスト時間
     */
    public WatchidRequestedToDeleteItem(String watchId, long time) {
        // 時計ID
        this.v01 = watchId;

        // リクエスト日時
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
        // Pinning the formatter to UTC makes v02 independent of the device's time zone, and
        // Locale.ENGLISH keeps the digits ASCII.
        sdf.setTimeZone(TimeCorrectInfo.getCommonTimeZoneUTC());
        this.v02 = sdf.format(TimeCorrectInfo.getCommonDate(time));
    }

    @Override
    public String toString() {
        return "WatchidRequestedToDeleteItem{" +
                "v01=" + v01 +
                ", v02=" + v02 +
                '}';
    }
}
