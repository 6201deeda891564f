/*
 * Checks GshockplusPrefs defaults against what callers expect, and the speed unit derived from the
 * stopwatch unit. It also checks that a Bluetooth-settings reset leaves other keys alone while a
 * full delete clears all, and that a change of one interval reaches listeners on the shared
 * preferences file. Each test starts from empty preferences, since Robolectric sets up a fresh
 * application for each test.
 */
package com.dradania.gshockplus.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.SharedPreferences;

import com.dradania.gshockplus.ble.common.BleConstants;
import com.dradania.gshockplus.location.CountryJudgmentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Defaults the callers rely on, and settings written and read back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GshockplusPrefsTest {

    /**
     * The plain Application from the class config; every call below passes it to the static
     * GshockplusPrefs methods.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void defaultsAreValuesTheCallersAccept() {
        // IntervalActivity.getIntervalStr knows only 5, 10 and 15 minutes.
        assertEquals(15, GshockplusPrefs.getInterval(mContext, "mail_interval"));
        assertEquals(15, GshockplusPrefs.getInterval(mContext, "twitter_time_interval"));
        // The China support menu prints the test country, so it is never null.
        assertEquals(CountryJudgmentServer.CountryType.CN, GshockplusPrefs.getTestCountryCode(mContext));
        // High alert until something else is stored; the reset test below comes back to this value
        // after a full delete.
        assertEquals(BleConstants.AlertLevel.HIGH_ALERT, GshockplusPrefs.getLinkLossAlertLevel(mContext));
        assertEquals(GshockplusPrefs.SpeedUnit.KILOMETERS_PER_HOUR, GshockplusPrefs.getSpeedUnit(mContext));
        assertFalse(GshockplusPrefs.isPrivacySettingAnswered(mContext));
        assertNull(GshockplusPrefs.getPhoneFinderSoundName(mContext));
        // AppControlServer compares with equals() on it.
        assertEquals("", GshockplusPrefs.getNameOfApplication(mContext));
    }

    @Test
    public void speedUnitFollowsTheStopwatchUnit() {
        // Setting only the stopwatch unit switches the speed unit: "mi" gives miles per hour and
        // "km" gives kilometres per hour.
        GshockplusPrefs.setStopwatchUnit(mContext, "mi");
        assertEquals(GshockplusPrefs.SpeedUnit.MILES_PER_HOUR, GshockplusPrefs.getSpeedUnit(mContext));
        GshockplusPrefs.setStopwatchUnit(mContext, "km");
        assertEquals(GshockplusPrefs.SpeedUnit.KILOMETERS_PER_HOUR, GshockplusPrefs.getSpeedUnit(mContext));
    }

    @Test
    public void bluetoothApiResetKeepsOtherSettings() {
        // Three keys are changed from their defaults; the reset must restore the first two and
        // leave the link-loss level alone.
        GshockplusPrefs.setScanMode(mContext, -2);
        GshockplusPrefs.setUseAutoConnect(mContext, false);
        GshockplusPrefs.setLinkLossAlertLevel(mContext, BleConstants.AlertLevel.MILD_ALERT);

        GshockplusPrefs.resetBluetoothApiSettings(mContext);

        assertEquals(ScanSettings.SCAN_MODE_BALANCED, GshockplusPrefs.getScanMode(mContext));
        assertTrue(GshockplusPrefs.isUseAutoConnect(mContext));
        assertEquals(BleConstants.AlertLevel.MILD_ALERT, GshockplusPrefs.getLinkLossAlertLevel(mContext));

        // The privacy reset removes everything.
        GshockplusPrefs.deleteAllData(mContext);
        // After deleteAllData the link-loss level reads its HIGH_ALERT default again.
        assertEquals(BleConstants.AlertLevel.HIGH_ALERT, GshockplusPrefs.getLinkLossAlertLevel(mContext));
    }

    @Test
    public void intervalChangesReachListenersOfTheSharedFile() {
        final List<String> keys = new ArrayList<String>();
        SharedPreferences.OnSharedPreferenceChangeListener listener =
                new SharedPreferences.OnSharedPreferenceChangeListener() {
                    @Override
                    public void onSharedPreferenceChanged(SharedPreferences aPrefs, String aKey) {
                        keys.add(aKey);
                    }
                };
        // As TwitterAlertServer does.
        GshockplusPrefs.getSharedPreferences(mContext).registerOnSharedPreferenceChangeListener(listener);

        // Writing through setInterval reaches the listener registered on getSharedPreferences, so
        // both use the same file.
        GshockplusPrefs.setInterval(mContext, "twitter_time_interval", 5);

        assertTrue(keys.contains("twitter_time_interval"));
        assertEquals(5, GshockplusPrefs.getInterval(mContext, "twitter_time_interval"));
        // Only the written key changed; the mail interval keeps its 15-minute default.
        assertEquals(15, GshockplusPrefs.getInterval(mContext, "mail_interval"));
    }
}
