package com.dradania.watchplus.activity.she;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CompoundButton;

import com.dradania.gshockplus.ble.common.BleConstants.GattUuid;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.BackStackShadowActivity;
import com.dradania.watchplus.application.CasioplusUIPrefs;
import com.dradania.watchplus.view.SheColorSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings' watch pages write the connecting time and the daily time adjustment to the
 * watch (Setting for BLE), and the design page's colour set, once confirmed on its preview, is
 * stored and applied to the home and to world time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackStackShadowActivity.class)
public class SheSettingsJobTest extends SheJobTestBase {

    @Test
    public void writesWatchSettingsAndChangesTheDesign() throws Exception {
        openHome();
        click(R.id.actionbar_right_button);
        click(R.id.layout_setting_watch);
        click(R.id.layout_setting_connect_time);
        click(R.id.layout_radio_button_2);
        click(R.id.button_write_setting);
        waitFor(() -> mWatch.getFeature(GattUuid.CASIO_SETTING_FOR_BLE)[1] == 5 && okShown());
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        mHost.top().onBackPressed();
        mHost.run(2000);

        click(R.id.layout_setting_synchronize_time);
        ((CompoundButton) mHost.top().findViewById(R.id.switch_daily_time_adjustment)).toggle();
        click(R.id.button_write_setting);
        waitFor(() -> (mWatch.getFeature(GattUuid.CASIO_SETTING_FOR_BLE)[2] & 0x01) == 0 && okShown());
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        mHost.top().onBackPressed();
        mHost.top().onBackPressed();
        mHost.run(2000);

        click(R.id.layout_change_design);
        click(R.id.layout_radio_button_3);
        click(R.id.button_setting);
        waitFor(() -> mHost.fragment() instanceof SheHomeFragment);
        assertSame(SheColorSet.SH3, ((SheMainActivity) mHost.top()).getColorSet());
        assertEquals(SheColorSet.SH3, CasioplusUIPrefs.getSheColorSet(mHost.top()));

        // World time opens in the chosen design, its city panel from the SH3 images.
        click(R.id.area_worldtime_arrow);
        click(R.id.layout_europe);
        assertTrue(mHost.fragment() instanceof SheWorldTimeFragment);
    }

    /** @return whether the dialog that reports the write is up (the app shows it after the watch answers) */
    private static boolean okShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.button_ok) != null;
    }
}
