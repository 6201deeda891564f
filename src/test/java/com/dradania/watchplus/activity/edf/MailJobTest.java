/*
 * Tests the mail features against a WatchStandIn watch and a GreenMail IMAP server on a free local
 * port. The first test turns mail on, picks the first check interval, adds an account on the
 * account screen and runs a manual check before and after a message is delivered; the watch's new
 * alert must then name the sender. The second test opens only the account screen and checks the
 * server, SSL and port filled in from a known address and then changed by the port. The third
 * installs a package signed with the certificate from the app's assets, turns on its row and hands
 * its notice intent to the service.
 */
package com.dradania.watchplus.activity.edf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.ble.common.BleConstants.GattUuid;
import com.dradania.gshockplus.email.MailServer;
import com.dradania.watchplus.AppHost;
import com.dradania.watchplus.R;
import com.dradania.watchplus.ServiceHost;
import com.dradania.watchplus.stub.WatchStandIn;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;

/**
 * The check interval chosen and a mail account added on the mail screen (checked against a
 * local IMAP server); a manual check from that screen sends the new mail's alert to the watch, and
 * so does a new-mail notice of the docomo mail app once its switch is on.
 */
@RunWith(RobolectricTestRunner.class)
public class MailJobTest {

    /**
     * dynamicPort lets GreenMail pick a free port instead of 3143, so the test later reads the
     * real port from getImap when filling in the account.
     */
    private final GreenMail mMailServer =
            new GreenMail(new ServerSetup(3143, "localhost", ServerSetup.PROTOCOL_IMAP).dynamicPort());

    /**
     * Runs after every test, including the ones that never start the server.
     */
    @After
    public void tearDown() {
        mMailServer.stop();
    }

    /**
     * Sets a field's text directly, with no key events.
     */
    private static void type(AppHost aHost, int aId, String aText) {
        ((TextView) aHost.top().findViewById(aId)).setText(aText);
    }

    /** The mail screen's reload button; the system hands the started service its intent. */
    private static void checkMail(AppHost aHost) throws Exception {
        // clickMenuItem takes a menu item id; here the reload item's id is its drawable resource
        // id.
        shadowOf(aHost.top()).clickMenuItem(R.drawable.edf_btn_reload);
        Intent check;
        // Started-service intents with no action are skipped; the first one with an action must be
        // the manual check request.
        do {
            check = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (check != null && check.getAction() == null);
        assertEquals(GattClientService.ACTION_REQUEST_MANUAL_MAIL_CHECK, check.getAction());
        GattClientService service = ServiceHost.startGattClientService();
        // Robolectric only records started services, so the intent is handed to onStartCommand by
        // hand.
        service.onStartCommand(check, 0, 1);
        EdfJobHost.run(aHost, 400);
        // Polls up to 100 rounds of 200 ms until the mail server is back in WAIT, which the test
        // treats as the end of the check; the last run gives the result time to reach the watch.
        for (int i = 0; i < 100 && service.getMailServer().getState() != MailServer.State.WAIT; i++) {
            EdfJobHost.run(aHost, 200);
        }
        EdfJobHost.run(aHost, 400);
    }

    @Test
    public void addedAccountsNewMailReachesTheWatch() throws Exception {
        mMailServer.start();
        // The login "watch" set here is the name used later to find the user who receives the new
        // message.
        mMailServer.setUser("watch@localhost", "watch", "secret");
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network gets the internet and validated capabilities, so the app sees a
        // usable connection when it checks mail.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
        WatchStandIn watch = WatchStandIn.install("EQB-500");
        AppHost host = EdfJobHost.connect(watch);

        host.top().findViewById(R.id.layout_mail).performClick();
        host.run(1000);
        Switch mailSwitch = (Switch) host.top().findViewById(R.id.switch_mail_setting);
        // Clicked only when off, since a click on a switch that is already on would turn mail off.
        if (!mailSwitch.isChecked()) {
            mailSwitch.performClick();
        }
        host.top().findViewById(R.id.layout_interval).performClick();
        host.run(1000);
        ListView intervals = (ListView) host.top().findViewById(R.id.list_intervals);
        // Row 0 of the interval list, whose value the assertion below reads back as 5 minutes.
        intervals.getAdapter().getView(0, null, intervals).findViewById(R.id.checkedtext_interval).performClick();
        host.top().onBackPressed();
        host.run(1000);
        assertEquals("5 minutes", ((TextView) host.top().findViewById(R.id.text_interval_value)).getText().toString());
        ViewGroup accounts = (ViewGroup) host.top().findViewById(R.id.layout_accounts);
        View addRow = null;
        // The add row is the first child of the accounts layout that has a click listener; the
        // loop stops once it is found.
        for (int i = 0; i < accounts.getChildCount() && addRow == null; i++) {
            addRow = accounts.getChildAt(i).hasOnClickListeners() ? accounts.getChildAt(i) : null;
        }
        addRow.performClick();
        host.run(1000);
        assertSame(EdfMailAccountActivity.class, host.top().getClass());
        type(host, R.id.edittext_address, "watch@localhost");
        type(host, R.id.edittext_account_password, "secret");
        type(host, R.id.edittext_server_name, "localhost");
        Switch ssl = (Switch) host.top().findViewById(R.id.switch_use_ssl);
        // SSL is turned off because this GreenMail setup serves plain IMAP.
        if (ssl.isChecked()) {
            ssl.performClick();
        }
        // The port comes from the running server, since dynamicPort chose it.
        type(host, R.id.edittext_server_port, String.valueOf(mMailServer.getImap().getPort()));
        host.top().findViewById(R.id.layout_done).performClick();
        // Done checks the account against the server; the loop waits up to 100 rounds for the
        // account screen to close.
        for (int i = 0; i < 100 && host.top() instanceof EdfMailAccountActivity; i++) {
            EdfJobHost.run(host, 200);
        }
        assertSame(EdfMailActivity.class, host.top().getClass());
        ViewGroup rows = (ViewGroup) host.top().findViewById(R.id.layout_accounts);
        assertEquals("watch@localhost", ((TextView) rows.findViewById(R.id.text_mail_account)).getText().toString());

        // The first check takes the mails already there as read.
        checkMail(host);
        // Delivered after the first check, so on the second check only this message is new.
        mMailServer.getUserManager().getUser("watch").deliver(GreenMailUtil.newMimeMessage(
                "From: Alice <alice@example.com>\r\nSubject: Lunch?\r\n\r\nAt noon.\r\n"));
        checkMail(host);
        assertMailAlert(host, watch, "Alice");
    }

    @Test
    public void knownAddressWithPopPortGetsThePopServer() throws Exception {
        // The account screen alone; the address is known, so its servers are filled in.
        ServiceHost.startGattClientService();
        // A bare AppHost launches the account activity directly; the GATT client service was
        // started on the line above.
        AppHost host = new AppHost();
        host.launch(new Intent(RuntimeEnvironment.getApplication(), EdfMailAccountActivity.class));
        TextView address = (TextView) host.top().findViewById(R.id.edittext_address);
        TextView server = (TextView) host.top().findViewById(R.id.edittext_server_name);
        TextView port = (TextView) host.top().findViewById(R.id.edittext_server_port);
        Switch ssl = (Switch) host.top().findViewById(R.id.switch_use_ssl);
        // Focus leaves the address field only after the address is set; the checks below depend on
        // that focus change.
        address.requestFocus();
        address.setText("x@gmail.com");
        port.requestFocus();
        // For this known address, the IMAP server, SSL on and port 993 are filled in.
        assertEquals("imap.gmail.com", server.getText().toString());
        assertTrue(ssl.isChecked());
        assertEquals("993", port.getText().toString());

        // The user types the POP port and leaves the field.
        port.setText("110");
        // Moving focus off the port field switches the screen to the POP server with SSL off, and
        // keeps 110.
        server.requestFocus();
        assertEquals("pop.gmail.com", server.getText().toString());
        assertFalse(ssl.isChecked());
        assertEquals("110", port.getText().toString());
    }

    @Test
    public void docomoMailNoticeReachesTheWatch() throws Exception {
        // The docomo mail app, signed with the certificate the app trusts.
        Context app = RuntimeEnvironment.getApplication();
        Signature signature;
        // The certificate from the app's assets becomes the only signature of the package
        // installed below.
        try (InputStream in = app.getAssets().open("Certificates/docomomail.cer")) {
            signature = new Signature(CertificateFactory.getInstance("X.509").generateCertificate(in).getEncoded());
        }
        PackageInfo docomo = new PackageInfo();
        docomo.packageName = "jp.co.nttdocomo.carriermail";
        docomo.signingInfo = new SigningInfo();
        shadowOf(docomo.signingInfo).setSignatures(new Signature[] {signature});
        // Installed before connecting, so the package and its signature are in place when the mail
        // screen lists it.
        shadowOf(app.getPackageManager()).installPackage(docomo);
        WatchStandIn watch = WatchStandIn.install("EQB-500");
        AppHost host = EdfJobHost.connect(watch);

        host.top().findViewById(R.id.layout_mail).performClick();
        host.run(1000);
        Switch mailSwitch = (Switch) host.top().findViewById(R.id.switch_mail_setting);
        if (!mailSwitch.isChecked()) {
            mailSwitch.performClick();
        }
        ViewGroup rows = (ViewGroup) host.top().findViewById(R.id.layout_accounts);
        for (int i = 0; i < rows.getChildCount(); i++) {
            Switch row = (Switch) rows.getChildAt(i).findViewById(R.id.switch_non_mail_account);
            // Only the row whose switch text matches this label is turned on; rows without that
            // switch give null and are skipped.
            if (row != null && "docomo mail".contentEquals(row.getText())) {
                row.performClick();
            }
        }
        // Turning the row on shows a confirmation dialog, which the positive button accepts.
        host.run(500);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(500);

        // The docomo app's notice of a new mail; the system hands it to the service it names.
        Intent notice = new Intent(GattClientService.ACTION_REQUEST_NOTIFICATION_DOCOMO_MAIL)
                .setPackage(app.getPackageName())
                .putExtra("fromAddress", "bob@docomo.ne.jp").putExtra("fromName", "Bob");
        // resolveService checks the manifest: the intent, limited to this app's package, must
        // resolve to GattClientService, and the service must be exported so that another app can
        // send it.
        ResolveInfo target = app.getPackageManager().resolveService(notice, 0);
        assertEquals(GattClientService.class.getName(), target.serviceInfo.name);
        assertTrue(target.serviceInfo.exported);
        // As with manual checks, the intent is passed to onStartCommand by hand.
        ServiceHost.startGattClientService().onStartCommand(notice, 0, 1);
        assertMailAlert(host, watch, "Bob");
    }

    /** Runs until the watch gets a new-alert and checks it: e-mail category, the sender's name. */
    private static void assertMailAlert(AppHost aHost, WatchStandIn aWatch, String aSender) throws Exception {
        // Polls up to 100 rounds of 200 ms until the new-alert characteristic has a value.
        byte[] alert = null;
        for (int i = 0; i < 100 && alert == null; i++) {
            EdfJobHost.run(aHost, 200);
            alert = aWatch.get(GattUuid.CASIO_ALERT_NOTIFICATION_SERVICE, GattUuid.NEW_ALERT);
        }
        assertNotNull(alert);
        // The category byte must be 1, the e-mail category.
        assertEquals(1, alert[0]);
        // The sender's name runs from byte 2 to the end; trim drops leading and trailing
        // characters up to U+0020, zero bytes included, so padding does not break the match.
        assertEquals(aSender, new String(alert, 2, alert.length - 2, StandardCharsets.US_ASCII).trim());
    }
}
