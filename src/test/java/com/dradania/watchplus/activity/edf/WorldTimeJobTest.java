package com.dradania.watchplus.activity.edf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.dradania.gshockplus.application.CityInfo;
import com.dradania.gshockplus.ble.client.RemoteCasioWatchFeaturesService;
import com.dradania.gshockplus.ble.common.BleConstants.GattUuid;
import com.dradania.watchplus.AppHost;
import com.dradania.watchplus.R;
import com.dradania.watchplus.stub.WatchStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * J8: on the world time screen a city found by search is set as the watch's world city, written
 * to the watch, and handed back to the home.
 */
@RunWith(RobolectricTestRunner.class)
public class WorldTimeJobTest {

    @Test
    public void searchedCityIsWrittenAndReturnedToTheHome() throws Exception {
        WatchStandIn watch = WatchStandIn.install("EQB-500");
        AppHost host = EdfJobHost.connect(watch);
        EdfJobHost.run(host, 4000);
        // London, the world city the watch holds, under its watch name.
        assertEquals("LON", ((TextView) host.top().findViewById(R.id.text_worldtime)).getText().toString());
        host.top().findViewById(R.id.layout_worldtime).performClick();
        host.run(1000);
        assertSame(EdfWorldTimeActivity.class, host.top().getClass());
        // The window manager's part: the new window gets the focus.
        host.top().onWindowFocusChanged(true);
        SearchView search = (SearchView) Shadows.shadowOf(host.top()).getOptionsMenu()
                .findItem(R.id.search_view).getActionView();
        search.setIconified(false);
        host.run(1000);
        search.setQuery("paris", false);
        host.run(1000);
        ListView list = (ListView) host.top().findViewById(R.id.list_city);
        // Row 0 is the section heading.
        CityInfo paris = (CityInfo) list.getAdapter().getItem(1);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        host.run(1000);
        host.top().findViewById(R.id.button_done).performClick();
        EdfJobHost.run(host, 3000);
        assertEquals(paris.getCityNo(), RemoteCasioWatchFeaturesService.getBasic2ndCityCode(
                watch.getFeature(GattUuid.CASIO_SETTING_FOR_BASIC)));
        assertSame(EdfTopActivity.class, host.top().getClass());
        assertEquals(paris.getCity(), ((TextView) host.top().findViewById(R.id.text_worldtime)).getText().toString());
    }
}
