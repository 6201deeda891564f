/*
 * Runs the IMAP and POP3 mail clients against an in-process GreenMail server over plain
 * connections. setUp starts a new server for every test, with one user whose address, login and
 * password match the account helper. Checks go through the public checkNewMail call; a latch makes
 * the test thread wait for the listener's result code and new-mail info. The tests cover a
 * baseline first check followed by exactly one report of a delivered mail, a wrong password, a
 * stopped server, and kept IMAP connections for two accounts that have no account name.
 */
package com.dradania.gshockplus.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.dradania.gshockplus.application.MailAccountInfo;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Mail checks over IMAP and POP3 against a local GreenMail server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImapMailClientTest {
    /**
     * Both fields are replaced in every setUp, so no mail or user carries over between tests.
     */
    private GreenMail mGreenMail;
    private GreenMailUser mUser;

    @Before
    public void setUp() {
        // The fixed ports are only the base setup; dynamicPort lets GreenMail take free ports, so
        // the tests read the real port through getImap() and getPop3().
        mGreenMail = new GreenMail(ServerSetup.dynamicPort(new ServerSetup[] {
                new ServerSetup(3143, "localhost", ServerSetup.PROTOCOL_IMAP),
                new ServerSetup(3110, "localhost", ServerSetup.PROTOCOL_POP3)}));
        mGreenMail.start();
        // The address, login "watch" and password "secret" are the values that account() fills in.
        mUser = mGreenMail.setUser("watch@localhost", "watch", "secret");
    }

    @After
    public void tearDown() {
        // The server is stopped after each test so its sockets are released before the next setUp
        // starts a new one.
        mGreenMail.stop();
    }

    @Test
    public void imapFindsNewMailOnce() throws Exception {
        MailAccountInfo account = account(true, mGreenMail.getImap().getPort(), "secret");
        checkFindsNewMailOnce(new ImapMailClient(RuntimeEnvironment.getApplication()), account);
    }

    @Test
    public void popFindsNewMailOnce() throws Exception {
        MailAccountInfo account = account(false, mGreenMail.getPop3().getPort(), "secret");
        checkFindsNewMailOnce(new PopMailClient(RuntimeEnvironment.getApplication()), account);
    }

    @Test
    public void wrongPasswordIsAnIncorrectAccount() throws Exception {
        MailAccountInfo imap = account(true, mGreenMail.getImap().getPort(), "wrong");
        // The checks run with aCheckNewMail false, so only the login result is asserted; the same
        // bad password gives INCORRECT_ACCOUNT over both protocols.
        assertEquals(ResultCode.INCORRECT_ACCOUNT, check(new ImapMailClient(RuntimeEnvironment.getApplication()), imap, false).mResultCode);
        MailAccountInfo pop = account(false, mGreenMail.getPop3().getPort(), "wrong");
        assertEquals(ResultCode.INCORRECT_ACCOUNT, check(new PopMailClient(RuntimeEnvironment.getApplication()), pop, false).mResultCode);
    }

    @Test
    public void noServerIsNotResponding() throws Exception {
        int port = mGreenMail.getImap().getPort();
        // The port is taken before the server stops, so the account points at a closed port and
        // the client gets no answer.
        mGreenMail.stop();
        MailAccountInfo account = account(true, port, "secret");
        assertEquals(ResultCode.NOT_RESPONDING_SERVER, check(new ImapMailClient(RuntimeEnvironment.getApplication()), account, false).mResultCode);
    }

    @Test
    public void keptConnectionIsNotSharedByAccountsWithoutAccountName() throws Exception {
        // These logins equal the addresses, so the accounts below, which have empty account names,
        // can still log in.
        mGreenMail.setUser("a@localhost", "a@localhost", "secret");
        GreenMailUser b = mGreenMail.setUser("b@localhost", "b@localhost", "secret");
        MailAccountInfo accountA = account(true, mGreenMail.getImap().getPort(), "secret");
        accountA.setAddress("a@localhost");
        accountA.setAccountName("");
        MailAccountInfo accountB = account(true, mGreenMail.getImap().getPort(), "secret");
        accountB.setAddress("b@localhost");
        accountB.setAccountName("");
        ImapMailClient client = new ImapMailClient(RuntimeEnvironment.getApplication());
        // Both first checks keep their connections open and only set each account's baseline.
        assertEquals(ResultCode.SUCCESS, check(client, accountA, true, true).mResultCode);
        assertEquals(ResultCode.SUCCESS, check(client, accountB, true, true).mResultCode);

        // Mail goes to b only; the third check must find it through b's own connection. If a's
        // kept connection were reused for b, the mail would not be seen there.
        b.deliver(GreenMailUtil.newMimeMessage("From: Bob <bob@example.com>\r\nSubject: Hi\r\n\r\nHello.\r\n"));
        MailClientBase.CheckResult result = check(client, accountB, true, true);
        assertEquals(ResultCode.SUCCESS, result.mResultCode);
        assertNotNull(result.mNewMailInfo);
        assertEquals("bob@example.com", result.mNewMailInfo.getFromAddress());
        // close ends the connections that the keep-connection checks left open.
        client.close();
    }

    private void checkFindsNewMailOnce(MailClientBase aClient, MailAccountInfo aAccount) throws Exception {
        // The first check of an account only records where its mail stands.
        MailClientBase.CheckResult first = check(aClient, aAccount, true);
        assertEquals(ResultCode.SUCCESS, first.mResultCode);
        assertNull(first.mNewMailInfo);

        deliver("Alice <alice@example.com>", "Lunch?");
        MailClientBase.CheckResult second = check(aClient, aAccount, true);
        assertEquals(ResultCode.SUCCESS, second.mResultCode);
        assertEquals(1, second.mNewMailInfo.getCount());
        assertEquals("alice@example.com", second.mNewMailInfo.getFromAddress());
        assertEquals("Alice", second.mNewMailInfo.getFromName());
        assertEquals("Lunch?", second.mNewMailInfo.getSubject());

        // Without a new delivery the same mail is not reported again.
        MailClientBase.CheckResult third = check(aClient, aAccount, true);
        assertEquals(ResultCode.SUCCESS, third.mResultCode);
        assertNull(third.mNewMailInfo);
        aClient.close();
    }

    private MailAccountInfo account(boolean aImap, int aPort, String aPassword) {
        MailAccountInfo account = new MailAccountInfo();
        account.setAddress("watch@localhost");
        account.setAccountName("watch");
        account.setAccountPassword(aPassword);
        account.setServerName("localhost");
        account.setServerPort(aPort);
        // GreenMail here serves plain IMAP and POP3, so SSL is off.
        account.setUseSSL(false);
        account.setIsImap(aImap);
        account.setIsEnabled(true);
        return account;
    }

    private void deliver(String aFrom, String aSubject) throws Exception {
        // A session from the system properties is enough here: the message is only built and
        // handed to GreenMail's user, never sent over SMTP.
        MimeMessage message = new MimeMessage(Session.getInstance(System.getProperties()));
        message.setFrom(new InternetAddress(aFrom));
        message.setRecipient(Message.RecipientType.TO, new InternetAddress("watch@localhost"));
        message.setSubject(aSubject);
        message.setSentDate(new Date());
        message.setText("See you at noon.");
        mUser.deliver(message);
    }

    /** Runs a check through the public asynchronous API and waits for its result. */
    private static MailClientBase.CheckResult check(MailClientBase aClient, MailAccountInfo aAccount, boolean aCheckNewMail)
            throws InterruptedException {
        // Plain checks do not keep the connection open.
        return check(aClient, aAccount, aCheckNewMail, false);
    }

    private static MailClientBase.CheckResult check(MailClientBase aClient, MailAccountInfo aAccount, boolean aCheckNewMail,
            boolean aKeepConnection) throws InterruptedException {
        // The listener can only write to effectively final holders, so the result goes into a
        // one-element array. The latch's countDown after the write makes the result visible to the
        // waiting thread once await returns.
        final CountDownLatch done = new CountDownLatch(1);
        final MailClientBase.CheckResult[] result = new MailClientBase.CheckResult[1];
        // The first argument is passed as null and the current time is given as the check time.
        aClient.checkNewMail(null, aAccount, aCheckNewMail, System.currentTimeMillis(), aKeepConnection,
                new IOnFinishedMailCheckListener() {
                    @Override
                    public void onFinishedMailCheck(NewMailInfo aNewMailInfo, ResultCode aResultCode) {
                        result[0] = new MailClientBase.CheckResult(aNewMailInfo, aResultCode);
                        done.countDown();
                    }
                });
        // A missing callback becomes a failure after 60 seconds instead of a test that never ends.
        if (!done.await(60, TimeUnit.SECONDS)) {
            throw new AssertionError("no result");
        }
        return result[0];
    }
}
