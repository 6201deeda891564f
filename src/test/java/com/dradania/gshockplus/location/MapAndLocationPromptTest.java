/*
 * Runs the app's real main activity against the started gatt client service and checks how the
 * screen reacts. With a network country of "cn" and location off, the world map view must be
 * INVISIBLE and a fragment tagged "location_settings" must be present. Then the country changes to
 * "jp", announced by the network-country-changed broadcast, and location is switched on. After
 * that the same map view must be VISIBLE and the fragment gone.
 */
package com.dradania.gshockplus.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.dradania.gshockplus.application.PrivacySettings;
import com.dradania.gshockplus.util.GshockplusPrefs;
import com.dradania.watchplus.R;
import com.dradania.watchplus.ServiceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * As the app runs it: the service's country judgment hides the main screen's world map in
 * China and shows it elsewhere; with location off the main screen prompts for it, and the prompt
 * goes when location is switched on.
 */
@RunWith(RobolectricTestRunner.class)
public class MapAndLocationPromptTest {

    @Test
    public void chinaHidesMapAndLocationOffPrompts() {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions, an enabled Bluetooth adapter and an answered privacy question are all set
        // up before the service and activity start, so the screen is reached as in normal use.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setNetworkCountryIso("cn");
        LocationManager location = app.getSystemService(LocationManager.class);
        shadowOf(location).setLocationEnabled(false);
        PrivacySettings.getSettings(app);
        GshockplusPrefs.setPrivacySettingAnswered(app, true);
        ServiceHost.startGattClientService();

        // Built from the package's launch intent; setup() takes the activity through create, start
        // and resume.
        Activity main = Robolectric.buildActivity(com.dradania.watchplus.activity.MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // Advances the main looper clock by two seconds, running delayed work posted during setup
        // before the first checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View map = main.findViewById(R.id.background_worldmap);
        assertEquals(View.INVISIBLE, map.getVisibility());
        assertNotNull(main.getFragmentManager().findFragmentByTag("location_settings"));

        shadowOf(telephony).setNetworkCountryIso("jp");
        // The test sends the country-changed broadcast itself after changing the shadow ISO, so
        // receivers registered for it read the country again.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_NETWORK_COUNTRY_CHANGED));
        shadowOf(location).setLocationEnabled(true);
        // A single idle delivers both the broadcast and the location change before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, map.getVisibility());
        assertNull(main.getFragmentManager().findFragmentByTag("location_settings"));
    }
}
