package com.dradania.watchplus.activity.she;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcel;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dradania.gshockplus.ble.common.BleConstants.GattUuid;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.BackStackShadowActivity;
import com.dradania.watchplus.activity.HelpTopActivity;
import com.dradania.watchplus.activity.she.map.SheWorldMapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * From the home's world time, Europe's map (a phone-sized screen) picks Athens, its DST is set
 * on, and "set" writes it to the watch as the world city (DST Watch State), which the home then
 * shows; the home time's summer time page switches the home city's DST off on the watch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = BackStackShadowActivity.class)
public class SheWorldTimeJobTest extends SheJobTestBase {

    /** Athens' number in the app's world-time city list. */
    private static final int ATHENS = 306;

    @Test
    public void picksAWorldCityAndSetsHomeDst() throws Exception {
        openHome();
        click(R.id.area_worldtime_arrow);
        assertTrue(mHost.fragment() instanceof SheWorldTimeGlobalFragment);
        click(R.id.layout_europe);
        // Europe's screen keeps its area when its arguments are parceled (a state save).
        Parcel parcel = Parcel.obtain();
        mHost.fragment().getArguments().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle saved = parcel.readBundle(SheWorldTimeFragmentBase.AreaInfo.class.getClassLoader());
        assertSame(SheWorldTimeFragmentBase.AreaInfo.EUROPE, saved.getParcelable("show_area"));
        parcel.recycle();
        // The user taps Athens' balloon on the map (anchored at the city, above it).
        SheWorldMapView map = (SheWorldMapView) mHost.top().findViewById(R.id.map_view);
        Point[] athens = new Point[1];
        map.getMapAsync(aMap -> athens[0] = aMap.getProjection().toScreenLocation(new LatLng(37.9838, 23.7275)));
        mHost.run(500);
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, athens[0].x, athens[0].y - 5, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, athens[0].x, athens[0].y - 5, 0));
        mHost.run(2000);
        assertEquals("Athens", ((TextView) mHost.top().findViewById(R.id.tv_worldtime_city)).getText().toString());
        assertTrue(mHost.fragment() instanceof SheWorldTimeFragment);
        // The user leaves with the DST dialog open and comes back: the select box works again.
        click(R.id.select_box);
        mHost.launch(new Intent(mHost.top(), HelpTopActivity.class));
        mHost.run(500);
        mHost.top().finish();
        mHost.run(1000);
        assertTrue(mHost.top().findViewById(R.id.select_box).isEnabled());
        chooseDst(R.id.button_on);
        click(R.id.button_set_worldtime);
        waitFor(() -> ((TextView) mHost.top().findViewById(R.id.text_wt_city)).getText().toString().equals("Athens"));
        byte[] state = mWatch.getFeature(GattUuid.CASIO_DST_WATCH_STATE);
        assertEquals(ATHENS, (state[3] & 0xFF) | (state[4] & 0xFF) << 8);
        // DST on by hand: not automatic, on now.
        assertEquals(0x02, state[5]);

        click(R.id.actionbar_right_button);
        click(R.id.layout_setting_watch);
        click(R.id.layout_setting_summer_time);
        assertTrue(mHost.fragment() instanceof SheSettingsSummerTimeFragment);
        chooseDst(R.id.button_off);
        click(R.id.button_set_worldtime);
        waitFor(() -> mWatch.getFeature(GattUuid.CASIO_DST_WATCH_STATE)[2] == 0);
    }

    @Test
    public void theWorldTimeArrowWithoutAKnownWorldCityKeepsTheMap() throws Exception {
        openHome();
        // On the watch itself the home city is set to one that the app's city list lacks (4000).
        mWatch.setFeature(GattUuid.CASIO_DST_WATCH_STATE, new byte[]{(byte) 0xA0, 0x0F, 1, (byte) 0xE0, 0x07, 1});
        // Swapping home and world time makes it the world time city.
        click(R.id.sheen_button_exchange_time);
        mHost.run(2000);
        click(R.id.button_write_setting);
        waitFor(() -> mWatch.getFeature(GattUuid.CASIO_DST_WATCH_STATE)[3] == (byte) 0xA0
                && mHost.top().findViewById(R.id.area_worldtime_arrow).isEnabled());
        click(R.id.area_worldtime_arrow);
        assertTrue(mHost.fragment() instanceof SheWorldTimeGlobalFragment);
        click(R.id.sheen_icon_worldtime_arrow);
        assertTrue(mHost.fragment() instanceof SheWorldTimeGlobalFragment);
    }

    private void chooseDst(int aButton) throws Exception {
        click(R.id.select_box);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(aButton).performClick();
        mHost.run(1000);
    }
}
