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

    private ServiceHost() {
    }

    /**
     * Creates the service and registers its binder.
     *
     * @return the created service
     */
    public static GattClientService startGattClientService() {
        Application application = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(application, GattClientService.class);
        GattClientService service = Robolectric.buildService(GattClientService.class, intent).create().get();
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, GattClientService.class), service.onBind(intent));
        return service;
    }
}
