/*
 * Checks how CountryJudgmentServer picks a CountryType under Robolectric. The network country ISO
 * is set on the shadow TelephonyManager before each server is built, and getCountryType is read
 * right after construction, so the judgment must already be made by then: "cn" gives CN and "jp"
 * gives OTHER. The second test stores the test-country preferences through GshockplusPrefs and
 * calls notifyUpdateCountryTypeForTest to make the server judge again, while a listener records
 * each reported type. Each server is closed when its test is done with it.
 */
package com.dradania.gshockplus.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.dradania.gshockplus.util.GshockplusPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The country comes from the mobile network, and the China support menu's test country
 * replaces it; listeners hear of changes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CountryJudgmentServerTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void networkCountryDecides() {
        Shadows.shadowOf(mContext.getSystemService(TelephonyManager.class)).setNetworkCountryIso("cn");
        CountryJudgmentServer server = new CountryJudgmentServer(mContext);
        assertEquals(CountryJudgmentServer.CountryType.CN, server.getCountryType());
        // Closed before a second server is built on the same context, so only one instance is live
        // when the "jp" judgment is checked.
        server.close();

        Shadows.shadowOf(mContext.getSystemService(TelephonyManager.class)).setNetworkCountryIso("jp");
        server = new CountryJudgmentServer(mContext);
        assertEquals(CountryJudgmentServer.CountryType.OTHER, server.getCountryType());
        server.close();
    }

    @Test
    public void testCountryReplacesTheJudgmentAndIsReported() {
        Shadows.shadowOf(mContext.getSystemService(TelephonyManager.class)).setNetworkCountryIso("jp");
        CountryJudgmentServer server = new CountryJudgmentServer(mContext);
        // Final so the anonymous listener can add to it; reports are collected in the order they
        // arrive.
        final List<CountryJudgmentServer.CountryType> results = new ArrayList<CountryJudgmentServer.CountryType>();
        server.addOnUpdateCountryTypeCallback(new CountryJudgmentServer.IOnCountryTypeResultListener() {
            @Override
            public void onCountryTypeResult(CountryJudgmentServer.CountryType aCountryType) {
                results.add(aCountryType);
            }
        });

        // Both values are in place before notifyUpdateCountryTypeForTest, the call that makes the
        // server judge again; with the switch on, the stored CN replaces the network's "jp".
        GshockplusPrefs.setTestCountryCode(mContext, CountryJudgmentServer.CountryType.CN);
        GshockplusPrefs.setUseTestCountryCode(mContext, true);
        server.notifyUpdateCountryTypeForTest();
        assertEquals(CountryJudgmentServer.CountryType.CN, server.getCountryType());

        // With the switch off again, the next judgment falls back to the network's "jp", which
        // gives OTHER.
        GshockplusPrefs.setUseTestCountryCode(mContext, false);
        server.notifyUpdateCountryTypeForTest();
        assertEquals(CountryJudgmentServer.CountryType.OTHER, server.getCountryType());

        server.close();
        // No report after close.
        GshockplusPrefs.setUseTestCountryCode(mContext, true);
        server.notifyUpdateCountryTypeForTest();
        // Two reports, CN then OTHER, one for each notify made before close; the notify after
        // close, with the switch back on, adds none.
        assertEquals(2, results.size());
        assertTrue(results.get(0) == CountryJudgmentServer.CountryType.CN
                && results.get(1) == CountryJudgmentServer.CountryType.OTHER);
    }
}
