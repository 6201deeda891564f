/*
 * Receives scheduled-task broadcasts and forwards each one to a fixed service class, holding a
 * wake lock for a set time so the device stays awake until that service starts. The wake lock is
 * shared between onReceive, which acquires it, and releaseWakeLock, which the service can call to
 * drop it before the timeout; both take the same lock object.
 */
package com.dradania.gshockplus.ble.common;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;

/**
 * BLE スケジューラ機能受信 Receiver。
 */
public class ScheduledTaskReceiver extends BroadcastReceiver {
    // スケジュールを起動する Service Class
    private final Class<? extends Service> mServiceClass;

    // WakeLock
    private final PowerManager.WakeLock mWakeLock;
    /**
     * Guards the held check together with the release or acquire that follows, so the two methods
     * can't interleave between them.
     */
    private final Object mWakeLockLock = new Object();

    // WakeLock のタイムアウト
    private final long mWakeLockTimeout;

    /**
     * コンストラクタ。
     *
     * @param serviceClass スケジュールを起動する Service Class
     * @param wakeLock WakeLock
     * @param wakeLockTimeout WakeLock のタイムアウト
     */
    public ScheduledTaskReceiver(Class<? extends Service> serviceClass, PowerManager.WakeLock wakeLock, long wakeLockTimeout) {
        mServiceClass = serviceClass;
        mWakeLock = wakeLock;
        mWakeLockTimeout = wakeLockTimeout;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(Log.Tag.OTHER, "ScheduledTaskReceiver#onReceive() action=" + intent.getAction() + ", type=" + intent.getType());

        // WakeLockの取得
        synchronized (mWakeLockLock) {
            // 前回から解除されず状態継続の場合は一回解除
            if (mWakeLock.isHeld()) {
                // Released first so each broadcast starts one new timed hold instead of adding a
                // second hold on top of the old one.
                mWakeLock.release();
            }
            // mWakeLockTimeout の時間、スリープを抑止
            mWakeLock.acquire(mWakeLockTimeout);
        }

        // The copy keeps the action and MIME type; the service reads the type in onStartCommand to
        // find which task to run.
        Intent serviceIntent = new Intent(intent);
        serviceIntent.setClass(context, mServiceClass);

        GshockplusUtil.startService(context, serviceIntent);
    }

    /**
     * WakeLock の解除。
     */
    public void releaseWakeLock() {
        synchronized (mWakeLockLock) {
            // 現在WakeLockを取得しているかの確認
            if (mWakeLock.isHeld()) {
                // WakeLockの解除
                mWakeLock.release();
            }
        }
    }

}
