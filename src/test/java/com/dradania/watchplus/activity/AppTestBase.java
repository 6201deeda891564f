package com.dradania.watchplus.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.dradania.gshockplus.application.GshockplusApplicationBase;
import com.dradania.gshockplus.application.WatchInfo;
import com.dradania.gshockplus.util.GshockplusPrefs;
import com.dradania.watchplus.AppHost;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The app started from the launcher as a user who has already answered the privacy notice, with
 * Bluetooth on and the GATT service bound.
 */
@Config(shadows = BackStackShadowActivity.class)
public abstract class AppTestBase {

    protected Application mApp;
    protected BluetoothAdapter mAdapter;
    protected AppHost mHost;

    @Before
    public void setUpApp() {
        mApp = RuntimeEnvironment.getApplication();
        shadowOf(mApp).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        mAdapter = ((BluetoothManager) mApp.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(mAdapter).setEnabled(true);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // As PrivacySettings stores an accepted notice.
        GshockplusPrefs.setPrivacySettingVersion(mApp, 3);
        GshockplusPrefs.setPrivacySettingAnswered(mApp, true);
        GshockplusPrefs.setEnablePrivacySettingMandatory(mApp, true);
    }

    /** Registers a paired watch as the connection sequence does. */
    protected BluetoothDevice registerWatch(String aAddress, String aDeviceName, String aName) {
        BluetoothDevice device = mAdapter.getRemoteDevice(aAddress);
        WatchInfo info = new WatchInfo(device);
        info.setDeviceName(aDeviceName);
        info.setName(aName);
        info.setPaired(true);
        ((GshockplusApplicationBase) mApp).getDBHelper().insertOrUpdatePairedWatchInfo(info);
        return device;
    }

    /** Starts the service and the launcher activity (AppHost). */
    protected void launch() throws ClassNotFoundException {
        mHost = AppHost.start();
    }

    /** @return the fragment shown by the top activity, once the main looper has run a while */
    protected Fragment shown() throws ClassNotFoundException {
        mHost.run(2000);
        return mHost.fragment();
    }

    /** Clicks a view of the shown fragment. */
    protected void click(int aId) throws ClassNotFoundException {
        shown().getView().findViewById(aId).performClick();
    }

    /** @return the activity on top once the main looper has run a while (the one the app asked for) */
    protected Activity next() throws ClassNotFoundException {
        mHost.run(2000);
        return mHost.top();
    }
}
