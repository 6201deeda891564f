/*
 * Drives the hand set screen against a WatchStandIn watch. From the settings screen the user opens
 * hand set, sends hand 1 to its reference position, nudges it with a held right-adjust button and
 * confirms with Done. The test checks the byte the watch stored for the move and that the watch's
 * first hand position is above zero afterwards.
 */
package com.dradania.watchplus.activity.edf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dradania.gshockplus.ble.common.BleConstants.GattUuid;
import com.dradania.watchplus.AppHost;
import com.dradania.watchplus.R;
import com.dradania.watchplus.stub.WatchStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A hand is moved to its reference position, adjusted and set on the watch. */
@RunWith(RobolectricTestRunner.class)
public class HandSetJobTest {

    /**
     * Sends one touch event at (1,1), with the current uptime as both down time and event time;
     * the looper can run between a press and its release.
     */
    private static void touch(View aView, int aAction) {
        long now = SystemClock.uptimeMillis();
        aView.dispatchTouchEvent(MotionEvent.obtain(now, now, aAction, 1, 1, 0));
    }

    @Test
    public void handIsMovedToItsReferencePositionAndSet() throws Exception {
        WatchStandIn watch = WatchStandIn.install("EQB-500");
        AppHost host = EdfJobHost.connect(watch);
        host.top().findViewById(R.id.layout_watch_settings).performClick();
        EdfJobHost.run(host, 3000);
        host.top().findViewById(R.id.button_hand_set).performClick();
        EdfJobHost.run(host, 3000);
        assertSame(EdfHandSetActivity.class, host.top().getClass());
        // Hand 1 (the second hand) goes to its reference position; the watch confirms.
        host.top().findViewById(R.id.view_number1).performClick();
        // Five seconds of real time let the watch answer, and only then is the adjust button
        // expected to be shown.
        EdfJobHost.run(host, 5000);
        assertEquals(2, watch.getFeature(GattUuid.CASIO_SETTING_FOR_HAND_SET)[0]);
        View right = host.top().findViewById(R.id.button_adjust_right);
        assertTrue(right.isShown());
        touch(right, MotionEvent.ACTION_DOWN);
        // The button is held down for 300 ms of looper time, so whatever the press posts can run
        // before the release.
        host.run(300);
        touch(right, MotionEvent.ACTION_UP);
        host.top().findViewById(R.id.button_done).performClick();
        EdfJobHost.run(host, 5000);
        // Index 0 is hand 1, the hand moved and adjusted above.
        assertTrue(watch.getHandPosition(0) > 0);
    }
}
