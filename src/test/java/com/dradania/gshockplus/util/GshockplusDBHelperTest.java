/*
 * Checks GshockplusDBHelper round trips. A lap log is stored with a photo and refused when the
 * same device type and start time come again; it is then listed per device type, edited, and
 * deleted together with its photo. A paired watch is saved twice and read back both through
 * GshockplusContentProvider and through the helper. Mail and Twitter accounts saved again after
 * others keep their first place in the lists while taking the new values. Two tests build their
 * own helper on a plain Application and close it; the watch test uses the app's own application
 * and its helper.
 */
package com.dradania.gshockplus.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.database.Cursor;
import android.net.Uri;

import com.dradania.gshockplus.application.GshockplusApplicationBase;
import com.dradania.gshockplus.application.LaptimeInfo;
import com.dradania.gshockplus.application.MailAccountInfo;
import com.dradania.gshockplus.application.TwitterAccountInfo;
import com.dradania.gshockplus.application.WatchInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Round trips through the database: a lap log saved, read, edited and deleted; a watch registered
 * and read back through GshockplusContentProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class GshockplusDBHelperTest {

    @Test
    @Config(application = Application.class)
    public void lapLogIsSavedReadEditedAndDeleted() {
        GshockplusDBHelper helper = new GshockplusDBHelper(RuntimeEnvironment.getApplication());
        // The duplicate below repeats both the device type and this start text.
        LaptimeInfo log = new LaptimeInfo(GshockplusUtil.DeviceType.CASIO_EQB_800, "2016/10/09 14:00:00");
        // Values passed to addLap are split times from the start, since getSplitTimes returns them
        // unchanged: laps of 90 s, 2 s and 91 s.
        log.addLap(90000L);
        log.addLap(92000L);
        log.addLap(183000L);
        log.setTotalTime(183500L);
        // The photo is stored first and its id kept on the log, so the later delete can be checked
        // to have removed it.
        log.setPhotoId(helper.insertPhoto(new byte[] {1, 2, 3}));

        assertTrue(helper.insertLaptimeInfo(log));
        // The same log sent again by the watch is not added twice.
        assertFalse(helper.insertLaptimeInfo(new LaptimeInfo(GshockplusUtil.DeviceType.CASIO_EQB_800, "2016/10/09 14:00:00")));
        // Another device type sees none of the stored log.
        assertTrue(helper.getLaptimeInfoList(GshockplusUtil.DeviceType.CASIO_EQB_900).isEmpty());

        List<LaptimeInfo> list = helper.getLaptimeInfoList(GshockplusUtil.DeviceType.CASIO_EQB_800);
        assertEquals(1, list.size());
        LaptimeInfo read = list.get(0);
        assertArrayEquals(new long[] {90000L, 92000L, 183000L}, read.getSplitTimes());
        assertEquals(183500L, read.getTotalTime());
        assertArrayEquals(new byte[] {1, 2, 3}, helper.getPhoto(read.getPhotoId()));

        read.setTitle("SUZUKA");
        read.setLength(5807);
        read.setLengthUnit("km");
        read.setTargetTime(90500);
        // Removes the second lap, split 92000. The remaining splits 90000 and 183000 give lap 1 a
        // time of 183000 minus 90000, which is 93000, as checked below.
        read.deleteLap(1);
        helper.updateLaptimeInfo(read);

        LaptimeInfo edited = helper.getLaptimeInfoList(GshockplusUtil.DeviceType.CASIO_EQB_800).get(0);
        assertEquals("SUZUKA", edited.getTitle());
        assertEquals(5807L, edited.getLength());
        assertEquals("km", edited.getLengthUnit());
        assertEquals(90500, edited.getTargetTime());
        assertEquals(2, edited.getLapSize());
        assertEquals(93000, edited.getLap(1).getLapTime());

        helper.deleteLaptimeInfo(edited);
        assertTrue(helper.getLaptimeInfoList(GshockplusUtil.DeviceType.CASIO_EQB_800).isEmpty());
        // Deleting the log also removed the photo it pointed to.
        assertNull(helper.getPhoto(edited.getPhotoId()));
        helper.close();
    }

    @Test
    public void registeredWatchIsReadThroughTheContentProvider() {
        // Without the plain-Application config, RuntimeEnvironment gives the app's own
        // application, whose getDBHelper is used here.
        GshockplusApplicationBase application = (GshockplusApplicationBase) RuntimeEnvironment.getApplication();
        // A remote device from the default adapter supplies the address that the provider query
        // later selects on.
        WatchInfo watch = new WatchInfo(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:AA:BB"));
        watch.setDeviceName("CASIO EQB-800");
        watch.setName("My EQB");
        watch.setPaired(true);
        watch.setWTCityList(Arrays.asList("Tokyo, Japan", "London, United Kingdom"));
        watch.setFavoriteWTCity("London, United Kingdom", true);
        application.getDBHelper().insertOrUpdatePairedWatchInfo(watch);
        watch.setName("Renamed");
        // Saved again under the same address after a rename; the row must be updated, not added.
        application.getDBHelper().insertOrUpdatePairedWatchInfo(watch);

        // Registers the provider for this authority so the content resolver can reach it.
        Robolectric.setupContentProvider(GshockplusContentProvider.class, "com.dradania.watchplus.provider");
        // Columns are asked for in this order, so index 1 is the name and index 2 is paired, which
        // comes back as the integer 1.
        Cursor cursor = application.getContentResolver().query(Uri.parse("content://com.dradania.watchplus.provider/paired_watch"),
                new String[] {"address", "name", "paired"}, "address=?", new String[] {"00:11:22:33:AA:BB"}, null);
        try {
            assertEquals(1, cursor.getCount());
            assertTrue(cursor.moveToFirst());
            assertEquals("Renamed", cursor.getString(1));
            assertEquals(1, cursor.getInt(2));
        } finally {
            cursor.close();
        }

        WatchInfo read = application.getDBHelper().getPairedWatchInfoList().get(0);
        assertEquals("00:11:22:33:AA:BB", read.getDevice().getAddress());
        assertEquals(Arrays.asList("Tokyo, Japan", "London, United Kingdom"), read.getWTCityList());
        assertTrue(read.isFavoriteWTCity("London, United Kingdom"));
        // The two saves of one watch leave a single history entry.
        assertEquals(1, application.getDBHelper().getPairedWatchHistoryInfoList().size());
    }

    @Test
    @Config(application = Application.class)
    public void reSavedAccountsKeepTheirFirstStoredPlace() {
        GshockplusDBHelper helper = new GshockplusDBHelper(RuntimeEnvironment.getApplication());
        MailAccountInfo a = new MailAccountInfo();
        a.setAddress("a@example.com");
        MailAccountInfo b = new MailAccountInfo();
        b.setAddress("b@example.com");
        // Saving a, then b, then a again must not move a behind b.
        helper.insertOrUpdateMailAccountInfo(a);
        helper.insertOrUpdateMailAccountInfo(b);
        a.setNewestData(1476021600000L);
        helper.insertOrUpdateMailAccountInfo(a);

        List<String> addresses = new ArrayList<String>();
        for (MailAccountInfo info : helper.getMailAccountDescriptionList()) {
            addresses.add(info.getAddress());
        }
        assertEquals(Arrays.asList("a@example.com", "b@example.com"), addresses);
        // The second save still stored a's new value.
        assertEquals(1476021600000L, helper.getMailAccountInfo("a@example.com").getNewestData());

        TwitterAccountInfo x = new TwitterAccountInfo();
        x.setUserId(1L);
        x.setUserName("x");
        TwitterAccountInfo y = new TwitterAccountInfo();
        y.setUserId(2L);
        y.setUserName("y");
        // The same order check for Twitter accounts: x, saved again with a renewed token, stays
        // first.
        helper.insertOrUpdateTwitterAccountInfo(x);
        helper.insertOrUpdateTwitterAccountInfo(y);
        x.setAccessToken("renewed");
        helper.insertOrUpdateTwitterAccountInfo(x);

        List<TwitterAccountInfo> twitter = helper.getTwitterAccountInfos();
        assertEquals(2, twitter.size());
        assertEquals(1L, twitter.get(0).getUserId());
        assertEquals("renewed", twitter.get(0).getAccessToken());
        assertEquals(2L, twitter.get(1).getUserId());
        helper.close();
    }
}
