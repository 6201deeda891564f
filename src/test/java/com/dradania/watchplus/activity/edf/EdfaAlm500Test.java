package com.dradania.watchplus.activity.edf;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.view.View;

import com.dradania.watchplus.AppHost;
import com.dradania.watchplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EdfaAlm500Test {
    @Test
    public void run() throws Exception {
        AppHost host = EdfaScratchTest.demo(R.id.layout_demo_eqb_500);
        EdfaScratchTest.dump(host);
        EdfaScratchTest.tryClick(host, R.id.layout_alarm);
        host.top().onBackPressed(); host.run(2000); EdfaScratchTest.dump(host);
    }
}
