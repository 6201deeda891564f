package com.dradania.watchplus.activity.she;

import android.view.MotionEvent;
import android.view.View;

import com.dradania.gshockplus.ble.common.BleConstants.GattUuid;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.BackStackShadowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * On the hand set page the minute hand (with the second hand) goes to its reference
 * position, is moved on with the adjust button and set on the watch, whose motors then stand
 * off their home position; leaving the page ends hand setting on the watch (command 7).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackStackShadowActivity.class)
public class SheHandSetJobTest extends SheJobTestBase {

    @Test
    public void movesHandsAndSetsThemOnTheWatch() throws Exception {
        openHome();
        click(R.id.actionbar_right_button);
        click(R.id.layout_setting_watch);
        click(R.id.layout_handset);
        click(R.id.view_number2);
        View done = mHost.top().findViewById(R.id.button_done);
        waitFor(() -> done.getVisibility() == View.VISIBLE);

        View right = mHost.top().findViewById(R.id.button_adjust_right);
        right.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        mHost.run(1500);
        right.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        click(R.id.layout_set_watch);
        waitFor(() -> mWatch.getHandPosition(0) > 0 && mWatch.getHandPosition(1) > 0);

        click(R.id.button_done);
        waitFor(() -> !mHost.top().findViewById(R.id.layout_progress).isShown());
        mHost.top().onBackPressed();
        waitFor(() -> mHost.fragment() instanceof SheSettingsWatchFragment);
        waitFor(() -> mWatch.getFeature(GattUuid.CASIO_SETTING_FOR_HAND_SET)[0] == 7);
    }
}
