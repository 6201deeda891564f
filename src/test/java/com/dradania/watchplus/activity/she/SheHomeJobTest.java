package com.dradania.watchplus.activity.she;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dradania.gshockplus.application.GshockplusApplicationBase;
import com.dradania.gshockplus.ble.common.BleConstants.GattUuid;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.BackStackShadowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.TimeZone;

/**
 * A new SHB-100 opens on the nickname screen; the name given there is written to the watch,
 * and the home shows the watch's home city (the phone's, set while connecting) and world city
 * with their times; the help button opens the guidance.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackStackShadowActivity.class)
public class SheHomeJobTest extends SheJobTestBase {

    @Test
    public void nicknameThenHomeWithTheWatchCities() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        pairShb100();
        assertTrue(mHost.fragment() instanceof SheNicknameFragment);
        ((EditText) mHost.top().findViewById(R.id.edittext_watch_name)).setText("LILY");
        click(R.id.button_start);
        waitFor(() -> mHost.fragment() instanceof SheHomeFragment);

        assertEquals("LILY", new String(mWatch.getFeature(GattUuid.CASIO_WATCH_NAME), StandardCharsets.US_ASCII).trim());
        assertEquals("LILY", ((GshockplusApplicationBase) RuntimeEnvironment.getApplication()).getDBHelper()
                .getPairedWatchInfoList().get(0).getName());
        assertEquals("Tokyo", text(R.id.text_ht_city));
        assertEquals("London", text(R.id.text_wt_city));
        assertEquals(LocalTime.now(ZoneId.of("Asia/Tokyo")).getHour(), hour(R.id.degitalclock_city_time));
        assertEquals(LocalTime.now(ZoneId.of("Europe/London")).getHour(), hour(R.id.degitalclock_world_time));

        click(R.id.actionbar_left_button);
        assertTrue(mHost.fragment() instanceof SheGuidanceFragment);
    }

    /** @return the hour a digital clock shows (its first text) */
    private int hour(int aId) {
        return Integer.parseInt(((TextView) ((ViewGroup) mHost.top().findViewById(aId)).getChildAt(0)).getText().toString());
    }

    private String text(int aId) {
        return ((TextView) mHost.top().findViewById(aId)).getText().toString();
    }
}
