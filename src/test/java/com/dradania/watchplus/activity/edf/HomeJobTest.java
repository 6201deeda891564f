package com.dradania.watchplus.activity.edf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradania.gshockplus.ble.common.ScheduledTaskService;
import com.dradania.watchplus.AppHost;
import com.dradania.watchplus.R;
import com.dradania.watchplus.ServiceHost;
import com.dradania.watchplus.activity.edf.EdfWatchfaceFragment.WatchfaceMode;
import com.dradania.watchplus.stub.WatchStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.LocalDateTime;

/**
 * The home shows the connected EQB-800 (its signal strength, its time on the watch face, its
 * battery level, its world city) and opens the feature chosen in its menu.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {

    @Test
    public void homeShowsTheWatchAndOpensTheChosenFeature() throws Exception {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        WatchStandIn watch = WatchStandIn.install("EQB-800");
        watch.setBatteryLevel(3);
        AppHost host = EdfJobHost.connect(watch);
        EdfJobHost.run(host, 4000);
        EdfTopActivity home = (EdfTopActivity) host.top();
        // The system's part: the service's signal strength poll comes due (alarm manager) and its
        // intent reaches the running service.
        AlarmManager alarms = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent task = shadowOf(alarm.operation).getSavedIntent();
            if (ScheduledTaskService.TYPE_READ_REMOTE_RSSI.equals(task.getType())) {
                alarm.operation.send();
            }
        }
        host.run(100);
        Intent started;
        while ((started = shadowOf(home.getApplication()).getNextStartedService()) != null) {
            ServiceHost.startGattClientService().onStartCommand(started, 0, 1);
        }
        EdfJobHost.run(host, 1000);
        // Signal strength: the stand-in's -85 dBm lights four of the five bars.
        View rssi = home.findViewById(R.id.radio_field_strength);
        int bars = 0;
        for (int id : new int[]{R.id.image_strength1, R.id.image_strength2, R.id.image_strength3,
                R.id.image_strength4, R.id.image_strength5}) {
            bars += rssi.findViewById(id).isEnabled() ? 1 : 0;
        }
        assertEquals(4, bars);
        // The watch face's minute hand shows the watch's time.
        LocalDateTime time = watch.getTime();
        float minuteHand = home.getEdfWatchfaceFragment().getView()
                .findViewById(R.id.image_hand_basetime_minute).getRotation();
        float expected = (time.getMinute() + time.getSecond() / 60f) * 6;
        assertTrue(minuteHand + " for " + time, Math.abs(((minuteHand - expected) % 360 + 540) % 360 - 180) < 3);
        // Its battery level (third of five), read from its analytics record while connecting.
        assertEquals(R.drawable.eqb600_icn_sb_symbol_3, shadowOf(((ImageView) home.findViewById(R.id.image_battery))
                .getDrawable()).getCreatedFromResId());
        // Like the EQB-500, it has no timer: its home shows no timer row.
        assertFalse(home.findViewById(R.id.layout_timer).isShown());
        // Its world city.
        assertEquals("London", ((TextView) home.findViewById(R.id.text_worldtime)).getText().toString());
        home.findViewById(R.id.image_alarm).performClick();
        assertEquals(WatchfaceMode.ALARM, home.getEdfWatchfaceFragment().getWatchfaceMode());
        home.findViewById(R.id.view_watchface_area).performClick();
        host.run(1000);
        assertTrue(home.getFragmentManager().findFragmentById(R.id.layout_fragment_front) instanceof EdfAlarmFragment);
    }
}
