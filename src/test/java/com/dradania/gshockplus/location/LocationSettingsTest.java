/*
 * Checks that LocationSettings follows the system location switch. The shadow LocationManager is
 * enabled before construction, so isEnabled starts true. The switch is then turned off and on, and
 * a registered listener must receive exactly false and then true.
 */
package com.dradania.gshockplus.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Switching the system location setting off and on reaches the listeners (the activities then
 * prompt for location, which BLE scanning needs).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationSettingsTest {

    @Test
    public void settingChangesAreReported() {
        Context context = RuntimeEnvironment.getApplication();
        LocationManager manager = context.getSystemService(LocationManager.class);
        Shadows.shadowOf(manager).setLocationEnabled(true);
        LocationSettings settings = new LocationSettings(context);
        assertTrue(settings.isEnabled());

        final List<Boolean> changes = new ArrayList<Boolean>();
        settings.addListener(new LocationSettings.IOnStateChangeListener() {
            @Override
            public void onSettingsStateChange(boolean aEnabled) {
                changes.add(aEnabled);
            }
        });

        Shadows.shadowOf(manager).setLocationEnabled(false);
        // Idling the main looper runs the work that the switch change queued, so the new state has
        // reached LocationSettings before it is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(settings.isEnabled());

        Shadows.shadowOf(manager).setLocationEnabled(true);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Exactly two entries: registering the listener reported nothing for the state already in
        // force, and only the two switch changes did.
        assertEquals(2, changes.size());
        assertFalse(changes.get(0));
        assertTrue(changes.get(1));
        settings.close();
    }
}
