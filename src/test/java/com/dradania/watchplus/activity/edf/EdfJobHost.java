package com.dradania.watchplus.activity.edf;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;

import com.dradania.watchplus.AppHost;
import com.dradania.watchplus.R;
import com.dradania.watchplus.ServiceHost;
import com.dradania.watchplus.stub.WatchStandIn;

import org.robolectric.RuntimeEnvironment;

/** The app started for the Edf job tests: in demo mode, or with a watch stand-in connected. */
final class EdfJobHost {

    private EdfJobHost() {
    }

    /** Starts the app with Bluetooth on and the privacy notice answered. */
    private static AppHost start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AppHost.agreeToPrivacyNotice();
        return AppHost.start();
    }

    /** Settings, demo mode, then the model's row: its home is on top. */
    static AppHost demo(int aDemoRow) throws Exception {
        AppHost host = start();
        host.run(8000);
        host.fragment().getView().findViewById(R.id.actionbar_right_button).performClick();
        host.run(1000);
        host.top().findViewById(R.id.layout_demo_mode).performClick();
        host.run(1000);
        host.top().findViewById(aDemoRow).performClick();
        host.run(3000);
        return host;
    }

    /**
     * The user registers the advertising watch (what the connection screen's register dialog
     * does); runs until the EQB-500 home is on top.
     */
    static AppHost connect(WatchStandIn aWatch) throws Exception {
        AppHost host = start();
        host.run(2000);
        ServiceHost.startGattClientService().connect(aWatch.getDevice());
        for (int i = 0; i < 100 && !(host.top() instanceof EdfTopActivity); i++) {
            run(host, 200);
        }
        assertSame(EdfTopActivity.class, host.top().getClass());
        return host;
    }

    /** Runs the main looper and gives the watch's own thread real time too. */
    static void run(AppHost aHost, long aMillis) throws Exception {
        for (long time = 0; time < aMillis; time += 200) {
            aHost.run(200);
            Thread.sleep(20);
        }
    }
}
