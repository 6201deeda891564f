package com.dradania.gshockplus.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.dradania.gshockplus.application.GshockplusApplicationBase;
import com.dradania.gshockplus.application.MailAccountInfo;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.ble.common.BleConstants.GattUuid;
import com.dradania.gshockplus.util.GshockplusDBHelper;
import com.dradania.gshockplus.util.GshockplusPrefs;
import com.dradania.watchplus.stub.WatchStandIn;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The service's mail server: a manual check reads the enabled account of the DB and keeps its
 * newest date there, so a mail is seen once; with the watch stand-in connected, a new mail
 * reaches the watch as a new alert.
 */
@RunWith(RobolectricTestRunner.class)
public class MailServerTest {
    private GreenMail mGreenMail;
    private GreenMailUser mUser;
    private GattClientService mService;

    @Before
    public void setUp() {
        // GreenMail picks a free port; account() reads the real IMAP port from the running server.
        mGreenMail = new GreenMail(new ServerSetup(3143, "localhost", ServerSetup.PROTOCOL_IMAP).dynamicPort());
        mGreenMail.start();
        mUser = mGreenMail.setUser("watch@localhost", "watch", "secret");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        mService = Robolectric.buildService(GattClientService.class).create().get();
        ConnectivityManager manager = (ConnectivityManager) mService.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The capabilities are attached to the shadow's active network, so the service sees a
        // validated internet connection.
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    @After
    public void tearDown() {
        mGreenMail.stop();
    }

    @Test
    public void manualCheckKeepsNewestDate() throws Exception {
        // Incoming-mail alerts are switched on before anything reads the account from the DB.
        GshockplusPrefs.setEnabledIncomingMailAlertNotification(mService, true);
        GshockplusDBHelper db = ((GshockplusApplicationBase) mService.getApplication()).getDBHelper();
        db.insertOrUpdateMailAccountInfo(account());

        MailServer server = mService.getMailServer();
        final LinkedBlockingQueue<MailServer.State> states = new LinkedBlockingQueue<>();
        server.addListener(new MailServer.IOnStateChangedListener() {
            @Override
            public void onStateChanged(MailServer.State aNewState) {
                states.add(aNewState);
            }
        });
        // Finishing the configuration puts the server in WAIT, and the listener's first state
        // shows it.
        server.onFinishedConfiguration(GattClientService.ConnectType.NORMAL);
        assertEquals(MailServer.State.WAIT, states.poll());

        runManualCheck(server, states);
        // The inbox is still empty, yet the first check stores a positive newest date as the
        // baseline.
        long baseline = db.getMailAccountInfo("watch@localhost").getNewestData();
        assertTrue(baseline > 0);

        mUser.deliver(
                GreenMailUtil.newMimeMessage("From: alice@example.com\r\nSubject: Lunch?\r\n\r\nAt noon.\r\n"));
        runManualCheck(server, states);
        long newest = db.getMailAccountInfo("watch@localhost").getNewestData();
        // The delivered mail moves the stored newest date past the baseline.
        assertTrue(newest > baseline);

        runManualCheck(server, states);
        // A check with nothing new leaves the date as it was, so the same mail is not counted
        // twice.
        assertEquals(newest, db.getMailAccountInfo("watch@localhost").getNewestData());

        server.close();
        // close is checked through getState, because the queue is only read inside runManualCheck.
        assertEquals(MailServer.State.STOP, server.getState());
    }

    @Test
    public void newMailReachesTheWatch() throws Exception {
        GshockplusPrefs.setEnabledIncomingMailAlertNotification(mService, true);
        // Contact filtering is off, so a sender who is not in the contacts still raises an alert.
        GshockplusPrefs.setEnabledMailFilteringContacts(mService, false);
        ((GshockplusApplicationBase) mService.getApplication()).getDBHelper().insertOrUpdateMailAccountInfo(account());
        final LinkedBlockingQueue<MailServer.State> states = new LinkedBlockingQueue<>();
        WatchStandIn watch = WatchStandIn.install("EQB-500");
        mService.connect(watch.getDevice());
        MailServer server = mService.getMailServer();
        // The configuration runs on the service's threads as well: give them real time too.
        for (int i = 0; i < 600 && server.getState() != MailServer.State.WAIT; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        server.addListener(new MailServer.IOnStateChangedListener() {
            @Override
            public void onStateChanged(MailServer.State aNewState) {
                states.add(aNewState);
            }
        });
        // The first check sets the baseline, so the next check reports only the mail delivered
        // after it.
        runManualCheck(server, states);

        mUser.deliver(GreenMailUtil.newMimeMessage("From: Alice <alice@example.com>\r\nSubject: Lunch?\r\n\r\nAt noon.\r\n"));
        runManualCheck(server, states);
        byte[] alert = null;
        for (int i = 0; i < 100 && alert == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            alert = watch.get(GattUuid.CASIO_ALERT_NOTIFICATION_SERVICE, GattUuid.NEW_ALERT);
        }
        // E-mail category, one new mail, the sender's name.
        assertEquals(1, alert[0]);
        assertEquals(1, alert[1]);
        // The bytes from the third one to the end are the sender's name in ASCII; trim drops any
        // padding around it.
        assertEquals("Alice", new String(alert, 2, alert.length - 2, StandardCharsets.US_ASCII).trim());
    }

    private MailAccountInfo account() {
        MailAccountInfo account = new MailAccountInfo();
        account.setAddress("watch@localhost");
        account.setAccountName("watch");
        account.setAccountPassword("secret");
        account.setServerName("localhost");
        account.setServerPort(mGreenMail.getImap().getPort());
        account.setIsImap(true);
        account.setIsEnabled(true);
        // No SSL setting is made here; the IMAP server is plain and the test relies on the
        // account's default.
        return account;
    }

    /** Asks for a manual check, as the REQUEST_MANUAL_MAIL_CHECK action does, and waits for it. */
    private void runManualCheck(MailServer aServer, LinkedBlockingQueue<MailServer.State> aStates) throws Exception {
        // Flags 0 and start id 1 stand for one ordinary start request.
        mService.onStartCommand(new Intent(GattClientService.ACTION_REQUEST_MANUAL_MAIL_CHECK), 0, 1);
        // Each poll waits up to 60 seconds; CHECKING followed by WAIT shows that one complete
        // check ran.
        assertEquals(MailServer.State.CHECKING, aStates.poll(60, TimeUnit.SECONDS));
        assertEquals(MailServer.State.WAIT, aStates.poll(60, TimeUnit.SECONDS));
    }
}
