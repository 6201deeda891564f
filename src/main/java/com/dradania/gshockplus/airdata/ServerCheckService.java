/*
 * Schedules and performs periodic accesses to the air data server through FileUploader, keeping
 * its state in GshockplusPrefs: a packed day-of-month access slot, the last access time and a
 * count of consecutive failures. checkAccessTime(Context) starts the service with the check
 * action. The check either uploads at once or sets a one-shot wake-up alarm whose intent comes
 * back with the access action. After each upload the callback records the access time, picks a
 * random monthly slot on the first success, and schedules either the next slot or a next-day
 * retry. Scheduling paths stop the service with their start id, and the upload path does so from
 * its callback.
 */
package com.dradania.gshockplus.airdata;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.dradania.gshockplus.gts.TimeCorrectInfo;
import com.dradania.gshockplus.util.GshockplusPrefs;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;
import com.dradania.gshockpluslib.R;

import java.util.Calendar;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * The service that checks the access time and accesses the air data server.
 */
public class ServerCheckService extends Service {

    /** Intent Action of check to access time. */
    private static final String ACTION_CHECK_ACCESS_TIME = "com.dradania.gshockplus.airdata.intent.action.ACTION_CHECK_ACCESS_TIME";
    /** Intent Action of access to the air data server.*/
    private static final String ACTION_ACCESS = "com.dradania.gshockplus.airdata.intent.action.ACTION_ACCESS";

    /**
     * Check access time.
     */
    public static void checkAccessTime(Context aContext) {

        Intent intent = new Intent(aContext, ServerCheckService.class);
        intent.setAction(ACTION_CHECK_ACCESS_TIME);
        GshockplusUtil.startService(aContext, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(Log.Tag.OTHER, "startForeground: " + getClass().getName());
        GshockplusUtil.startForeground(this, true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // With no intent there is no action to run; START_NOT_STICKY asks the system not to
        // recreate the service for it.
        if (intent == null)
            return START_NOT_STICKY;

        String action = intent.getAction();
        Log.d(Log.Tag.OTHER, "ServerCheckService action=" + action);

        if (ACTION_CHECK_ACCESS_TIME.equals(action))
            checkAccessTime(startId);
        else if (ACTION_ACCESS.equals(action))
            accessAirDataServer(startId);

        // START_REDELIVER_INTENT makes the system deliver this intent again if the process dies
        // before stopSelf(startId) runs, so an interrupted check or upload is repeated.
        return Service.START_REDELIVER_INTENT;
    }

    private void checkAccessTime(final int aStartId) {

        int accessTime = GshockplusPrefs.getAirDataServerAccessTime(this);
        long lastAccessTime = GshockplusPrefs.getAirDataServerLastAccessTime(this);
        long currentTime = TimeCorrectInfo.getDeviceCurrentTimeMillis();

        Log.d(Log.Tag.OTHER, "ServerCheckService checkAccessTime() schedule access =" + accessTime);
        Log.d(Log.Tag.OTHER, "ServerCheckService checkAccessTime() last access time="
                + AirDataConfig.toTimeString(lastAccessTime));
        Log.d(Log.Tag.OTHER, "ServerCheckService checkAccessTime() current time    ="
                + AirDataConfig.toTimeString(currentTime));

        // A slot is stored only after a first successful upload, so no slot and no last access
        // means no upload has been tried yet.
        if ((accessTime <= 0) && (lastAccessTime <= 0)) {
            // Time not set and the first access.
            accessAirDataServer(aStartId);
            return;
        }

        // No slot but a last access means the first upload failed, so retry 24 hours after it.
        // Example: last access at T and now T+30h, so T+24h is past and the upload runs now.
        if (accessTime <= 0) {
            // Set access schedule.
            long time = lastAccessTime + TimeUnit.DAYS.toMillis(1);

            // The second test catches a clock that now reads earlier than the last access, so the
            // one-day wait can't be measured.
            if ((time < currentTime) || (currentTime < lastAccessTime)) {
                // Failed last access when set schedule.
                // The time when going back.
                accessAirDataServer(aStartId);
            } else {
                // Set access schedule.
                setAccessSchedule(time);
                stopSelf(aStartId);
            }

            return;
        }

        int failedCount = GshockplusPrefs.getAirDataServerAccessFailedCount(this);

        // A clock behind the last access makes the stored time unusable: failures are cleared and
        // the schedule is measured from now.
        if (currentTime < lastAccessTime) {
            // The time when going back.
            if (0 < failedCount) {
                // Failed last access when set schedule.
                GshockplusPrefs.setAirDataServerAccessFailedCount(this, 0);
                failedCount = 0;
            }

            lastAccessTime = currentTime;
        }

        long accessTimeMillis;

        // With no failures the next monthly slot after the last access is used. After a failure
        // the retry is exactly one day after the failed attempt.
        if (failedCount <= 0) {
            Calendar cal = getAccessTimeCalendar(lastAccessTime);
            accessTimeMillis = cal.getTimeInMillis();
        } else {
            // At failed access, access next day.
            accessTimeMillis = lastAccessTime + TimeUnit.DAYS.toMillis(1);
        }

        // A target already in the past, such as a slot missed while the device was off, runs the
        // upload at once instead of setting an alarm in the past.
        if (accessTimeMillis < currentTime) {
            accessAirDataServer(aStartId);
        } else {
            setAccessSchedule(accessTimeMillis);
            stopSelf(aStartId);
        }
    }

    private void accessAirDataServer(final int aStartId) {

        FileUploader.uploadAsync(this, new FileUploader.IOnFileUploadedListener() {

            @Override
            public void onFileUploaded(FileUploader.Result aResult) {

                // The access time is recorded whatever the result, since checkAccessTime measures
                // slots and retries from it.
                GshockplusPrefs.setAirDataServerLastAccessTime(ServerCheckService.this, TimeCorrectInfo
                        .getDeviceCurrentTimeMillis());
                // Read before any slot is stored below, so this is true until an upload has
                // succeeded.
                boolean firstAccess = GshockplusPrefs.getAirDataServerAccessTime(ServerCheckService.this) <= 0;

                if ((aResult == FileUploader.Result.SUCCESS_NO_UPDATE)
                        || (aResult == FileUploader.Result.SUCCESS_UPDATE)) {

                    if (firstAccess)
                        setAirDataServerAccessTime();

                    if (aResult == FileUploader.Result.SUCCESS_UPDATE)
                        sendDstDataUpdatedNotification();

                    restoreNextAccessSchedule();
                } else {
                    sedNextAccessScheduleOnFailed(firstAccess);
                }

                // stopSelf(startId) stops the service only if no newer start request has arrived
                // since this one.
                stopSelf(aStartId);
            }
        });
    }

    private void restoreNextAccessSchedule() {
        // Both success and giving up on retries clear the failure count and move to the next
        // monthly slot counted from now.
        GshockplusPrefs.setAirDataServerAccessFailedCount(this, 0);
        setAccessSchedule(getAccessTimeCalendar().getTimeInMillis());
    }

    private void sedNextAccessScheduleOnFailed(boolean aFirstAccess) {

        // Example: after two recorded failures this makes 3, which is not below 3, so the daily
        // retry ends and the monthly slot is used. Before the first success, retries continue
        // daily with no limit.
        int failedCount = GshockplusPrefs.getAirDataServerAccessFailedCount(this) + 1;

        if (aFirstAccess || (failedCount < 3)) {
            Log.d(Log.Tag.OTHER, "ServerCheckService retory next day.");
            GshockplusPrefs.setAirDataServerAccessFailedCount(this, failedCount);
            long time = TimeCorrectInfo.getDeviceCurrentTimeMillis() + TimeUnit.DAYS.toMillis(1);
            setAccessSchedule(time);
        } else {
            restoreNextAccessSchedule();
        }
    }

    private void setAccessSchedule(long aMillis) {

        PendingIntent pendingIntent = getAccessPendingIntent();
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The pending intent is matched by component, action and request code 0, so cancelling
        // first removes any earlier access alarm. RTC_WAKEUP uses wall-clock time and wakes the
        // device.
        alarmManager.cancel(pendingIntent);
        alarmManager.set(AlarmManager.RTC_WAKEUP, aMillis, pendingIntent);
        Log.d(Log.Tag.OTHER, "ServerCheckService setAccessSchedule() time=" + AirDataConfig.toTimeString(aMillis));

        Log.d(Log.Tag.OTHER, "[SCHD] " + AirDataConfig.toTimeString(aMillis, AirDataConfig.TIMEZONE_UTC));
    }

    private PendingIntent getAccessPendingIntent() {

        Intent intent = new Intent(this, ServerCheckService.class);
        intent.setAction(ACTION_ACCESS);
        PendingIntent pendingIntent;

        // for android 12
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            Log.d(Log.Tag.OTHER, "ServerCheckService getAccessPendingIntent PendingIntent.FLAG_MUTABLE");

            // From Android 12 a PendingIntent must state its mutability, so FLAG_MUTABLE is added.
            // FLAG_ONE_SHOT lets it fire only once.
            pendingIntent = PendingIntent.getService(this, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);

        } else {

            Log.d(Log.Tag.OTHER, "ServerCheckService getAccessPendingIntent");

            pendingIntent = PendingIntent.getService(this, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT);
        }

        return pendingIntent;
    }

    private void setAirDataServerAccessTime() {
        Random random = new Random();
        int day = random.nextInt(28) + 1;
        int hour = random.nextInt(24);
        int minute = random.nextInt(60);
        int second = random.nextInt(60);
        // Packs the slot into seconds, with day 1..28, hour 0..23 and minute and second 0..59.
        // Example: day 3 at 4:05:06 gives ((3*24+4)*60+5)*60+6 = 273906. The largest value,
        // 2505599, fits an int.
        int time = (((((day * 24) + hour) * 60) + minute) * 60) + second;
        GshockplusPrefs.setAirDataServerAccessTime(this, time);
    }

    @Override
    public IBinder onBind(Intent aIntent) {
        // Binding is not supported; the service runs only from start intents.
        return null;
    }

    private Calendar getAccessTimeCalendar() {
        return getAccessTimeCalendar(TimeCorrectInfo.getDeviceCurrentTimeMillis());
    }

    private Calendar getAccessTimeCalendar(long aTimeMillis) {

        int time = GshockplusPrefs.getAirDataServerAccessTime(this);
        // Reverses the packing. Example: 273906 gives second 6, then 4565 gives minute 5, then 76
        // gives hour 4, leaving day 3.
        int second = time % 60;
        time /= 60;
        int minute = time % 60;
        time /= 60;
        int hour = time % 24;
        time /= 24;

        int day;

        // The day is clamped to 1..28 so it exists in every month, including after the month
        // rollover below.
        if (time < 1) {
            day = 1;
        } else if (28 < time) {
            day = 28;
        } else {
            day = time;
        }

        // The slot is a UTC wall-clock time in the month of the reference instant.
        Calendar cal = TimeCorrectInfo.getCommonCalendar(AirDataConfig.TIMEZONE_UTC, aTimeMillis);

        int currentMonth = cal.get(Calendar.MONTH);
        cal.set(cal.get(Calendar.YEAR), currentMonth, day, hour, minute, second);

        // If this month's slot is earlier than the reference time, it moves one month ahead, and
        // December (11) rolls to January of the next year. An equal time stays in this month.
        if (cal.getTimeInMillis() < aTimeMillis) {

            if (currentMonth == 11) {
                cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) + 1);
                cal.set(Calendar.MONTH, 0);
            } else {
                cal.set(Calendar.MONTH, currentMonth + 1);
            }
        }

        return cal;
    }

    private void sendDstDataUpdatedNotification() {

        Log.d(Log.Tag.OTHER, "sendDstDataUpdatedNotification()");

        String message = getString(R.string.lib_cloud_dst_updated_message);
        GshockplusUtil.notifyMessage(this, message, 2);
    }
}
