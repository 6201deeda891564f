/*
 * Holds, in one process-wide instance, the time at which the model selection was last requested
 * after a disconnect. The setter stamps the current elapsed time. The query reports whether that
 * stamp is under three seconds old and clears it when it is, so one stamp answers true at most
 * once.
 */
package com.dradania.watchplus.activity;

import android.os.SystemClock;

/**
 * 一時設定クラス.
 */
public final class TemporarySetting {

    // ===========================================================
    // Constants
    // ===========================================================

    /** 直近間隔(ms). */
    private static final int RECENT_TIME = 3 * 1000;

    // ===========================================================
    // Fields
    // ===========================================================

    /** インスタンス. */
    private static final TemporarySetting INSTANCE = new TemporarySetting();

    /** 機種選択を表示するメソッドをコールした時間. */
    private long mShowSelectModelOnDisconnectCallTime = 0;

    // ===========================================================
    // Constructors
    // ===========================================================

    private TemporarySetting() {
        // The private constructor makes INSTANCE the only instance.
        super();
    }

    // ===========================================================
    // Getter & Setter
    // ===========================================================

    /**
     * インスタンスを取得します.
     * 
     * @return インスタンス
     */
    public static TemporarySetting getInstance() {
        return INSTANCE;
    }

    // ===========================================================
    // Methods
    // ===========================================================

    /**
     * 機種選択を表示するメソッドをコールした時間を現在にセットします.
     */
    public void setShowSelectModelOnDisconnect() {
        // elapsedRealtime counts from boot and is not affected by changes to the wall clock.
        mShowSelectModelOnDisconnectCallTime = SystemClock.elapsedRealtime();
    }

    /**
     * 機種選択を表示するメソッドをコールした時間が直近かどうか取得します. 直近ならコールした時間をクリアします.
     * 
     * @return 直近なら {@code true}, そうでない場合は {@code false} を返します.
     */
    public boolean isShowSelectModelOnDisconnect() {
        // Example: stamped at 10000 and checked at 12000 gives 2000 < 3000, so true. Because the
        // stamp is reset to 0, a repeat check compares against boot time and is false unless the
        // device booted under three seconds ago.
        if (SystemClock.elapsedRealtime()
                - mShowSelectModelOnDisconnectCallTime < RECENT_TIME) {
            // 直近なので時間をクリアします.
            mShowSelectModelOnDisconnectCallTime = 0;
            // Returning true consumes the stamp, so only the first caller within the window sees
            // it.
            return true;
        } else {
            // 直近ではない.
            return false;
        }
    }
}
