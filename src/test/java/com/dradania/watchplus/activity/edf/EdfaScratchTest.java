package com.dradania.watchplus.activity.edf;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.view.View;

import com.dradania.watchplus.AppHost;
import com.dradania.watchplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

public class EdfaScratchTest {

    static AppHost demo(int aRow) throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AppHost.agreeToPrivacyNotice();
        AppHost host = AppHost.start();
        host.run(8000);
        host.fragment().getView().findViewById(R.id.actionbar_right_button).performClick();
        host.run(1000);
        host.top().findViewById(R.id.layout_demo_mode).performClick();
        host.run(1000);
        host.top().findViewById(aRow).performClick();
        host.run(3000);
        return host;
    }

    static void dump(AppHost host) {
        System.out.println("TOP " + host.top() + " front=" + host.top().getFragmentManager().findFragmentById(R.id.layout_fragment_front)
            + " back=" + host.top().getFragmentManager().findFragmentById(R.id.layout_fragment_back));
    }

    static void tryClick(AppHost host, int id) throws Exception {
        View v = host.top().findViewById(id);
        System.out.println("CLICK " + id + " " + v + " shown=" + (v != null && v.isShown()));
        if (v != null) { v.performClick(); host.run(3000); }
        dump(host);
    }


    static com.dradania.watchplus.stub.WatchStandIn sWatch;

    static AppHost pair(String aModel, int aListItem) throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_CONNECT,
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        org.robolectric.shadows.ShadowAlarmManager.setCanScheduleExactAlarms(true);
        AppHost.agreeToPrivacyNotice();
        sWatch = com.dradania.watchplus.stub.WatchStandIn.install(aModel);
        sWatch.stopAdvertising();
        AppHost host = AppHost.start();
        int[] clicks = {R.id.common_logo_edifice, aListItem};
        int next = 0;
        long end = System.currentTimeMillis() + 240000; int it = 0;
        long t0 = System.currentTimeMillis();
        while (!(host.top() instanceof EdfActivityBaseMarker) && System.currentTimeMillis() < end) {
            String n = host.top().getClass().getSimpleName();
            if (n.startsWith("EdfTop") || n.startsWith("EdfEQB")) break;
            host.run(200);
            Thread.sleep(20);
            if (it++ % 25 == 0) System.out.println("PAIRING " + (System.currentTimeMillis() - t0) + " " + host.top().getClass().getSimpleName() + " " + host.fragment() + " next=" + next + " conn=" + sWatch.isConnected());
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            View ok = (dialog == null || !dialog.isShowing()) ? null : dialog.findViewById(R.id.button_ok);
            View register = (dialog == null || !dialog.isShowing()) ? null : dialog.findViewById(R.id.button_register);
            if (ok != null || register != null) {
                (ok != null ? ok : register).performClick();
            } else if (next < clicks.length) {
                View view = host.top().findViewById(clicks[next]);
                if (view != null && view.isShown() && view.hasOnClickListeners()) { view.performClick(); next++; }
            } else if (next == clicks.length && !sWatch.isConnected()) {
                sWatch.startAdvertising();
                next++;
            }
        }
        host.run(3000);
        System.out.println("PAIRED in " + (System.currentTimeMillis() - t0) + " ms");
        dump(host);
        return host;
    }

    interface EdfActivityBaseMarker { }

    static void back(AppHost host) throws Exception {
        host.top().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        host.top().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        host.run(2000);
        dump(host);
    }
}
