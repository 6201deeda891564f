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
 * On the world time screen a city found by search is set as the watch's world city (with its
 * summer time setting where the watch has one), written to the watch, and handed back to the home.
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
        CityInfo paris = pickCity(host, "paris");
        host.top().findViewById(R.id.button_done).performClick();
        EdfJobHost.run(host, 3000);
        assertEquals(paris.getCityNo(), RemoteCasioWatchFeaturesService.getBasic2ndCityCode(
                watch.getFeature(GattUuid.CASIO_SETTING_FOR_BASIC)));
        assertSame(EdfTopActivity.class, host.top().getClass());
        assertEquals(paris.getCity(), ((TextView) host.top().findViewById(R.id.text_worldtime)).getText().toString());
    }

    @Test
    public void cityWithSummerTimeOnIsWrittenToAWatchWithDstSettings() throws Exception {
        WatchStandIn watch = WatchStandIn.install("EQB-800");
        AppHost host = EdfJobHost.connect(watch);
        EdfJobHost.run(host, 3000);
        CityInfo paris = pickCity(host, "paris");
        host.top().findViewById(R.id.button_dst_on).performClick();
        host.top().findViewById(R.id.button_done).performClick();
        EdfJobHost.run(host, 3000);
        // DST watch state: home city, its DST; world city (little-endian number), its DST (2: on).
        byte[] state = watch.getFeature(GattUuid.CASIO_DST_WATCH_STATE);
        assertEquals(paris.getCityNo(), (state[3] & 0xFF) | (state[4] & 0xFF) << 8);
        assertEquals(2, state[5]);
        assertEquals(paris.getCity(), ((TextView) host.top().findViewById(R.id.text_worldtime)).getText().toString());
    }

    /** Opens the world time screen from the home, searches the city list and picks the first city found. */
    private static CityInfo pickCity(AppHost aHost, String aQuery) throws Exception {
        aHost.top().findViewById(R.id.layout_worldtime).performClick();
        aHost.run(1000);
        assertSame(EdfWorldTimeActivity.class, aHost.top().getClass());
        SearchView search = (SearchView) Shadows.shadowOf(aHost.top()).getOptionsMenu()
                .findItem(R.id.search_view).getActionView();
        search.setIconified(false);
        aHost.run(1000);
        search.setQuery(aQuery, false);
        aHost.run(1000);
        ListView list = (ListView) aHost.top().findViewById(R.id.list_city);
        // Row 0 is the section heading.
        CityInfo city = (CityInfo) list.getAdapter().getItem(1);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        aHost.run(1000);
        return city;
    }
}
