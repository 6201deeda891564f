package com.dradania.watchplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.dradania.gshockplus.ble.client.GattClientService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The part of Android that Robolectric leaves to the test: it creates GattClientService and hands
 * its binder to every bindService call, as the system does for a bound service.
 */
public final class ServiceHost {

    /** The service of the current test's application. */
    private static GattClientService sService;

    private ServiceHost() {
    }

    /**
     * Creates the service once per application and registers its binder.
     *
     * @return the service
     */
    public static GattClientService startGattClientService() {
        Application application = RuntimeEnvironment.getApplication();
        if (sService != null && sService.getApplication() == application) {
            return sService;
        }
        Intent intent = new Intent(application, GattClientService.class);
        GattClientService service = Robolectric.buildService(GattClientService.class, intent).create().get();
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, GattClientService.class), service.onBind(intent));
        sService = service;
        return service;
    }
}
