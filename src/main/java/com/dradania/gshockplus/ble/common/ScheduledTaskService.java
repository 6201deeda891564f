package com.dradania.gshockplus.ble.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;

import com.dradania.gshockplus.gts.TimeCorrectInfo;
import com.dradania.gshockplus.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * BLE スケジューラ機能を利用する際の基底クラスとなる Service。
 */
public abstract class ScheduledTaskService extends Service {
    private static final String ACTION_SCHEDULED_TASK = "com.dradania.gshockplus.ble.common.action.SCHEDULED_TASK";

    /**
     * タスク受信時に WakeLock を保持しておく時間。
     */
    private static final long WAKE_LOCK_TIMEOUT = 10 * 1000;

    /**
     * 接続タイムアウトのタイマータスクの識別子。
     */
    public static final String TYPE_CONNECTION_TIMEOUT = "private/connection_timeout";

    /**
     * サービス探索抑止タイマータスクの識別子。
     */
    public static final String TYPE_INHIBIT_SERVICE_DISCOVERY = "private/inhibit_service_discovery";

    /**
     * 接続延長タスクの識別子。
     */
    public static final String TYPE_EXTEND_CONNECTING = "private/extend_connecting";

    /**
     * コネクション更新タスクの識別子。
     */
    public static final String TYPE_CONNECTION_UPDATE = "private/connection_update";

    /**
     * BT再起動タスクの識別子。
     */
    public static final String TYPE_REBOOT_BT = "private/reboot_bt";

    /**
     * 速度更新タスクの識別子。
     */
    public static final String TYPE_SPEED_UPDATE = "private/speed_update";

    /**
     * 速度計測自動停止タスクの識別子。
     */
    public static final String TYPE_SPEED_AUTO_STOP = "private/speed_auto_stop";

    /**
     * 速度計測タイムアウトタスクの識別子。
     */
    public static final String TYPE_SPEED_TIMEOUT = "private/speed_timeout";

    /**
     * 接続イベント追跡タスクの識別子。
     */
    public static final String TYPE_CONNECT_EVENT_TRACKER = "private/connect_event_tracker";

    /**
     * 設定パラメータ書き込みタスクの識別子。
     */
    public static final String TYPE_CONFIG_PARAMETER_WRITER = "private/config_parameter_writer";

    /**
     * RSSI読み取りするタイマータスクの識別子。
     */
    public static final String TYPE_READ_REMOTE_RSSI = "private/read_remote_rssi";

    /**
     * TX Power読み取り失敗タスクの識別子。
     */
    public static final String TYPE_READ_TX_POWER_FAIL = "private/read_tx_power_fail";

    /**
     * TX Power読み取り ポーリング
     */
    public static final String TYPE_READ_TX_POWER_POLLING = "private/read_tx_power_polling";

    /**
     * メールのポーリング
     */
    public static final String TYPE_MAIL_POLLING = "private/mail_polling";

    /**
     * メールの手動取得
     */
    public static final String TYPE_MAIL_MANUAL = "private/mail_manual";

    /**
     * Received Convoy Data
     */
    public static final String TYPE_CONVOY_DATA_RECEIVE = "private/convoy_data_receive";

    /**
     * カレンダータスクの識別子。
     */
    public static final String TYPE_CALENDAR = "private/calendar";

    /**
     * Facebook タスクの識別子。
     */
    public static final String TYPE_FACEBOOK = "private/facebook";

    /**
     * Twitter タスクの識別子。
     */
    public static final String TYPE_TWITTER = "private/twitter";

    /**
     * GTSログ情報タスクの識別子
     */
    public static final String TYPE_GTS_LOG = "private/gts_log";

    /**
     * コレクションログを消すタスク
     **/
    public static final String TYPE_CLEANUP_COLLECTION_LOG = "private/cleanup_collection_log";

    /**
     * 自動接続時間をリセットするタスク
     **/
    public static final String TYPE_RESET_CONNECT_AUTO_FOR_AUTO_CONNECT_TIME = "private/reset_connect_auto_for_auto_connect_time";

    /**
     * 国判定タスクの識別子
     */
    public static final String TYPE_COUNTRY_JUDGMENT = "private/country_judgment";

    /**
     * MaxMindタイムアウトタイマー
     */
    public static final String TYPE_COUNTRY_MAXMIND_TIMEOUT = "private/country_maxmind_timeout";

    public static final String TYPE_BACKGROUND_SCAN_TIMEOUT = "private/background_scan_timeout";

    public static final String TYPE_OPEN_GATT_SERVER = "private/open_gatt_server";

    /**
     * スケジュールするタスクの Map。
     */
    private final Map<String, ScheduledTask> mTaskMap = new ConcurrentHashMap<String, ScheduledTask>();

    /**
     * タスクを実行する Handler。
     */
    private Handler mTaskHandler;

    /**
     * タスクの受信用 Broadcast Receiver。
     */
    private ScheduledTaskReceiver mScheduledTaskReceiver;

    /**
     * Called by the system when the service is first created.  Do not call this method directly.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // タスクを実行する Handler の作成
        String name = getClass().getSimpleName() + "-" + ScheduledTaskService.class.getSimpleName();
        HandlerThread handlerThread = new HandlerThread(name);
        handlerThread.start();
        // Tasks run on this dedicated thread, never on the main thread, one at a time in the order
        // they were posted.
        mTaskHandler = new Handler(handlerThread.getLooper());

        PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
        // CPU のみ起動を維持する WakeLock
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, name);

        // タスクの受信用 Broadcast Receiver。
        mScheduledTaskReceiver = new ScheduledTaskReceiver(getClass(), wakeLock, WAKE_LOCK_TIMEOUT);

        // メイン処理を行う Receiver の登録
        try {
            // The filter matches only intents whose type falls under "private/".
            IntentFilter intentFilter = new IntentFilter(ACTION_SCHEDULED_TASK, "private/*");
            registerReceiver(mScheduledTaskReceiver, intentFilter);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            Log.e(Log.Tag.OTHER, "catch:", e);
        }
    }

    /**
     * タスク実行スレッドを終了し、Receiver の登録を解除する。
     */
    @Override
    public void onDestroy() {
        // タスク実行用 Looper の終了
        mTaskHandler.getLooper().quit();

        unregisterReceiver(mScheduledTaskReceiver);
        super.onDestroy();
    }

    /**
     * Intent の type に対応するタスクを実行する。
     * 周期タスクの場合は次回をスケジュールする。
     *
     * @param intent 起動 Intent。null の場合もある。
     * @param flags Additional data about this start request.
     * @param startId A unique integer representing this specific request to start.
     *
     * @return {@link #START_STICKY}
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            // Getter for the type.
            final String type = intent.getType();

            if (type != null) {
                // mTaskMap lives only in memory. After process death, or after cancel() races with
                // an alarm already fired, a type can arrive with no entry.
                final ScheduledTask task = mTaskMap.get(type);

                Log.d(Log.Tag.OTHER, "ScheduledTaskService#onStartCommand() type=" + type);

                // No task will run to release the lock, so the alarm is cancelled and the wake
                // lock freed here.
                if (task == null) {
                    // defense
                    cancel(type);
                    releaseWakeLock();
                }
                else {
                    // One-shot tasks carry a period of -1 and are removed before they run, so
                    // hasTask() is false while they execute. Periodic tasks are rescheduled first,
                    // counting from delivery time. For example, a period of 60000 delivered 200 ms
                    // late fires next 60200 ms after the original trigger.
                    final boolean isEnd = task.mPeriod <= 0;
                    if (isEnd) {
                        mTaskMap.remove(type);
                    }
                    else {
                        schedule(task, task.mPeriod);
                    }

                    // The receiver's wake lock lasts WAKE_LOCK_TIMEOUT (10 s) unless the task
                    // calls releaseWakeLock() sooner.
                    mTaskHandler.post(task.mTask);
                }
            }
        }

        // With START_STICKY the system may restart the service with a null intent, which the null
        // check above ignores.
        return START_STICKY;
    }

    /**
     * WakeLock の解除。
     */
    public void releaseWakeLock() {
        mScheduledTaskReceiver.releaseWakeLock();
    }

    /**
     * 指定のタイプに対応するタスクがあるかの確認。
     *
     * @param type タスクに対応する Identifier。
     *
     * @return true 対応するタスクあり、false なし。
     */
    public final boolean hasTask(String type) {
        boolean hasTask = mTaskMap.containsKey(type);
        return hasTask;
    }

    /**
     * タスクのキャンセル。
     *
     * @param type タスクのタイプ。
     */
    public final void cancel(final String type) {
        Log.d(Log.Tag.OTHER, "ScheduledTaskService#cancel() type=" + type);

        // The map entry goes first, so an alarm already delivered falls into the branch with no
        // task.
        mTaskMap.remove(type);

        // タスクのキャンセル
        final AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(createPendingIntent(type));
    }

    /**
     * 単回タスクのスケジュール。
     *
     * @param type タスクのタイプ。
     * @param task 実行するタスク。
     * @param delay タスクにディレイ時間。
     */
    public final void schedule(final String type, final Runnable task, final long delay) {
        Log.d(Log.Tag.OTHER, "ScheduledTaskService#schedule() type=" + type + ", delay=" + delay);

        final ScheduledTask scheduled = new ScheduledTask(type, task);
        // put() replaces any task of the same type. The PendingIntent for a type is always the
        // same, so AlarmManager also replaces the earlier alarm, and at most one alarm is pending
        // per type.
        mTaskMap.put(type, scheduled);

        schedule(scheduled, delay);
    }

    /**
     * 繰り返しタスクのスケジュール。
     *
     * @param type タスクのタイプ。
     * @param task 実行するタスク。
     * @param delay 最初の実行までの待ち時間。
     * @param period 実行間隔。
     */
    public final void schedule(final String type, final Runnable task, final long delay, final long period) {
        Log.d(Log.Tag.OTHER, "ScheduledTaskService#schedule() type=" + type + ", delay=" + delay + ", period=" + period);

        final ScheduledTask scheduled = new ScheduledTask(type, task, period);
        mTaskMap.put(type, scheduled);

        schedule(scheduled, delay);
    }

    /**
     * 指定した遅延で、タスクのスケジュールを行う。
     * @param task 実行するタスク。
     * @param delay 実行までの待ち時間。
     */
    private void schedule(ScheduledTask task, long delay) {
        // AlarmManagerの設定
        final AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP treats the trigger as wall-clock epoch milliseconds and wakes the device. A
        // change of the wall clock moves the firing time.
        long triggerAtMillis = TimeCorrectInfo.getDeviceCurrentTimeMillis() + delay;
        PendingIntent contentIntent = createPendingIntent(task.mType);

        // Before KitKat, set() is exact; from KitKat on, set() may be batched, so setExact() is
        // used instead, except from S on when exact alarms are not allowed (see below).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Log.d(Log.Tag.OTHER, "schedule set");
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, contentIntent);
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // When exact alarms are not allowed, an inexact alarm is set instead, so the task
            // still runs, possibly later than requested.
            if(alarmManager.canScheduleExactAlarms() == true) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, contentIntent);
            } else {
                Log.d(Log.Tag.OTHER, "yamanami permission denide.");
                alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, contentIntent);
            }
        }
        else {
            Log.d(Log.Tag.OTHER, "schedule setExact");
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, contentIntent);
        }
    }

    private PendingIntent createPendingIntent(final String type) {
        final Intent i = new Intent(ACTION_SCHEDULED_TASK);
        i.setType(type);

        // Limits delivery of the broadcast to this app's own receivers.
        i.setPackage(getPackageName());

        PendingIntent pIntent = null;
        int flags = 0;
        // From Android S on, a PendingIntent must declare mutability, or getBroadcast throws
        // IllegalArgumentException.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        }
        else {
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Log.d(Log.Tag.OTHER, "ScheduledTaskService createPendingIntent PendingIntent.FLAG_MUTABLE");
            // Every type shares request code -1. PendingIntents then differ only by the intent
            // type, which Intent.filterEquals compares, so each type gets its own alarm and
            // FLAG_UPDATE_CURRENT reuses it.
            pIntent = PendingIntent.getBroadcast(this, -1, i, flags);
        }
        else {
            Log.d(Log.Tag.OTHER, "ScheduledTaskService createPendingIntent");
            pIntent = PendingIntent.getBroadcast(this, -1, i, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pIntent;
    }

    /**
     * スケジュールするタスク。
     */
    private static final class ScheduledTask {
        public final String mType;

        public final long mPeriod;

        public final Runnable mTask;

        /**
         * コンストラクタ。
         * 単回実行用。
         *
         * @param task 実行するタスク。
         * @param type タスクのタイプ。
         */
        public ScheduledTask(final String type, final Runnable task) {
            // -1 marks a one-shot task; onStartCommand treats any period of 0 or less the same
            // way.
            this(type, task, -1);
        }

        /**
         * コンストラクタ。
         * 繰り返し実行用。
         *
         * @param task 実行するタスク。
         * @param type タスクのタイプ。
         * @param period 実行間隔。
         */
        public ScheduledTask(final String type, final Runnable task, final long period) {
            this.mType = type;
            this.mTask = task;
            this.mPeriod = period;
        }
    }
}
