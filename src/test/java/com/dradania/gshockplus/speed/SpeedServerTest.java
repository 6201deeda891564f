/*
 * Covers the scheduled-task path used by the speed display. The first test grants fine location,
 * starts the gatt client service, begins a measurement and feeds two GPS fixes one second apart
 * through the shadow LocationManager. It then fires the "private/speed_update" alarm, passes the
 * recorded service start to onStartCommand, and expects exactly one update whose text is the speed
 * in hundredths. The second test forbids exact alarms, schedules a task directly, and checks that
 * one alarm of that type is still set and that delivering it runs the task.
 */
package com.dradania.gshockplus.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.ble.common.ScheduledTaskService;
import com.dradania.watchplus.ServiceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Speed display: the service's speed server measures from location fixes and its scheduled
 * update reports the speed as the watch shows it (hundredths, no point).
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedServerTest {

    @Test
    public void speedFromFixesIsReportedOnTheScheduledUpdate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        GattClientService service = ServiceHost.startGattClientService();
        SpeedServer server = service.getSpeedServer();
        // Each update is stored as its state and display text, so the final check compares both in
        // one string.
        final List<String> updates = new ArrayList<String>();
        server.addListener(new SpeedServer.IOnStateChangedListener() {
            @Override
            public void onStateChanged(SpeedServer.State aState, SpeedServer.ClosedReason aReason) {
            }

            @Override
            public void onUpdate(SpeedServer aServer, String aDisplaySpeed, float aSpeed, SpeedServer.State aState) {
                updates.add(aState + " " + aDisplaySpeed);
            }

            @Override
            public void onAutoStopTimeChanged(int aTime) {
            }
        });
        // Must return true; fine location was granted above.
        assertTrue(server.startSpeedMeasurement());
        fix(app, 35.0);
        fix(app, 35.0001);
        assertEquals(SpeedServer.State.MEASURING, server.getState());
        // 0.0001 degrees of latitude (about 11.1 m) in one second: about 40 km/h.
        assertEquals(40.0f, server.getSpeed(), 0.5f);

        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if ("private/speed_update".equals(shadowOf(alarm.operation).getSavedIntent().getType())) {
                alarm.operation.send();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent task;
        while (!"private/speed_update".equals((task = shadowOf(app).getNextStartedService()).getType())) {
            // the service's own start comes first
        }
        // Passed by hand with start id 1, as Robolectric only records the start.
        service.onStartCommand(task, 0, 1);
        // Sleeps and idles up to 50 times at 20 ms each, one second in all, until the first update
        // arrives.
        for (int i = 0; i < 50 && updates.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // With a speed of 40.0, round(4000.0) gives 4000, so the list must read "[MEASURING
        // 4000]": a single update holding the state and the speed times 100 with no point.
        assertEquals("[MEASURING " + Math.round(server.getSpeed() * 100) + "]", updates.toString());
    }

    @Test
    public void scheduledTaskRunsWhenExactAlarmsAreNotAllowed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With exact alarms refused, scheduling must still produce an alarm.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        GattClientService service = ServiceHost.startGattClientService();
        CountDownLatch ran = new CountDownLatch(1);
        // The latch is counted down by the task itself, so it opens only if the task runs.
        service.schedule(ScheduledTaskService.TYPE_SPEED_UPDATE, ran::countDown, 1000);

        int alarms = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if ("private/speed_update".equals(shadowOf(alarm.operation).getSavedIntent().getType())) {
                alarms++;
                alarm.operation.send();
            }
        }
        // Exactly one alarm of this type, neither none nor a duplicate.
        assertEquals(1, alarms);
        shadowOf(Looper.getMainLooper()).idle();
        Intent task;
        while (!"private/speed_update".equals((task = shadowOf(app).getNextStartedService()).getType())) {
            // the service's own start comes first
        }
        service.onStartCommand(task, 0, 1);
        // Waits up to five seconds for the task to run after the start is delivered.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }

    /**
     * Feeds one fix. The main looper clock moves on one second first, so consecutive fixes are one
     * second apart by elapsed realtime.
     */
    private static void fix(Application aApp, double aLatitude) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(aLatitude);
        // Longitude stays at 135.0, so only the latitude changes between fixes.
        location.setLongitude(135.0);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        // The elapsed realtime stamp, converted from milliseconds to nanoseconds, follows the
        // shadow clock advanced above.
        location.setElapsedRealtimeNanos(TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime()));
        shadowOf(aApp.getSystemService(LocationManager.class)).simulateLocation(location);
        // Idles so the location delivery reaches the speed server before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
