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
import android.content.Intent;

import com.dradania.gshockplus.application.GshockplusApplicationBase;
import com.dradania.gshockplus.application.WatchInfo;
import com.dradania.gshockplus.util.GshockplusPrefs;
import com.dradania.watchplus.R;
import com.dradania.watchplus.ServiceHost;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The app started from the launcher as a user who has already answered the privacy notice, with
 * Bluetooth on and the GATT service bound.
 */
@Config(shadows = BackStackShadowActivity.class)
public abstract class AppTestBase {

    protected Application mApp;
    protected BluetoothAdapter mAdapter;
    protected ActivityController<MainActivity> mMain;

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

    /** Starts the service and the launcher activity. */
    protected void launch() {
        ServiceHost.startGattClientService();
        mMain = Robolectric.buildActivity(MainActivity.class,
                mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName())).setup();
    }

    /** @return the fragment shown by MainActivity, once the main looper has run a while */
    protected Fragment shown() {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return mMain.get().getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Clicks a view of the shown fragment. */
    protected void click(int aId) {
        shown().getView().findViewById(aId).performClick();
    }

    /** Creates and shows the app's activity that was asked for first of those not yet shown. */
    protected Activity next() throws ClassNotFoundException {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        while (intent.getComponent() == null) {
            intent = shadowOf(mApp).getNextStartedActivity();
        }
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }
}
