/*
 * Drives one complete scheduled mentions check. A loopback HttpServer answers the
 * mentions_timeline path with one fixed status and queues each request's Authorization header, and
 * twitter4j is pointed at it through the twitter4j.restBaseURL system property. The test gives the
 * shadow connectivity a validated internet network, starts the gatt client service, configures a
 * TwitterAlertServer, stores an account and switches alerts on. It then fires the alarm whose
 * intent type is "private/twitter", hands the recorded service start to onStartCommand, and waits
 * for the token in the header and for a stored check time. The finally block clears the property
 * and stops the HTTP server.
 */
package com.dradania.gshockplus.sns;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.dradania.gshockplus.application.GshockplusApplicationBase;
import com.dradania.gshockplus.application.TwitterAccountInfo;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.util.GshockplusPrefs;
import com.dradania.watchplus.ServiceHost;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * SNS check: with alerts on and an account stored, the server's scheduled check asks the
 * account's mentions (twitter4j, pointed by its restBaseURL setting at a local stand-in of the
 * API) and records the check.
 */
@RunWith(RobolectricTestRunner.class)
public class TwitterAlertServerTest {

    @Test
    public void scheduledCheckAsksTheAccountsMentions() throws Exception {
        // A thread-safe queue, because the handler runs on the HTTP server's threads while the
        // test thread polls it.
        final LinkedBlockingQueue<String> requests = new LinkedBlockingQueue<String>();
        // Port 0 lets the system pick a free port, read back later through getAddress; a backlog
        // of 0 means the system default.
        HttpServer api = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        api.createContext("/1.1/statuses/mentions_timeline.json", aExchange -> {
            requests.add(aExchange.getRequestHeaders().getFirst("Authorization"));
            byte[] body = "[{\"id\":1,\"text\":\"@watch hi\",\"created_at\":\"Thu Dec 17 03:00:00 +0000 2026\"}]"
                    .getBytes(StandardCharsets.UTF_8);
            // The exact body length is sent as the content length, and closing the body stream in
            // try-with-resources completes the exchange.
            aExchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = aExchange.getResponseBody()) {
                out.write(body);
            }
        });
        api.start();
        // Built from the bound port and ending in "/1.1/", so twitter4j's relative path lands on
        // the context created above.
        System.setProperty("twitter4j.restBaseURL", "http://127.0.0.1:" + api.getAddress().getPort() + "/1.1/");
        try {
            Application app = RuntimeEnvironment.getApplication();
            ShadowAlarmManager.setCanScheduleExactAlarms(true);
            ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
            NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            // Attaches the capabilities to the current active network, so code that checks
            // connectivity sees a usable internet link.
            shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
            GattClientService service = ServiceHost.startGattClientService();
            // As GattClientService does for a configured watch connection.
            TwitterAlertServer server = new TwitterAlertServer(service);
            server.onFinishedConfiguration(GattClientService.ConnectType.NORMAL);

            TwitterAccountInfo account = new TwitterAccountInfo();
            account.setUserId(7);
            account.setUserName("watch");
            account.setAccessToken("token-7");
            account.setAccessTokenSecret("secret-7");
            ((GshockplusApplicationBase) app).getDBHelper().insertOrUpdateTwitterAccountInfo(account);
            // Written by key straight into the shared file; commit() writes synchronously, and the
            // idle below runs whatever the change set off.
            GshockplusPrefs.getSharedPreferences(app).edit().putBoolean("twitter_alert_setting", true).commit();
            shadowOf(Looper.getMainLooper()).idle();

            for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
                if ("private/twitter".equals(shadowOf(alarm.operation).getSavedIntent().getType())) {
                    // The next check must be more than 14 minutes away, which fits the 15-minute
                    // default interval checked in GshockplusPrefsTest: the trigger time minus now
                    // falls just under 15 minutes.
                    assertTrue(alarm.getTriggerAtMs() - System.currentTimeMillis() > TimeUnit.MINUTES.toMillis(14));
                    // Firing the PendingIntent makes Robolectric record a service start carrying
                    // that intent, which is picked out below.
                    alarm.operation.send();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Intent task;
            // Skips earlier recorded starts until it reaches the one typed "private/twitter".
            while (!"private/twitter".equals((task = shadowOf(app).getNextStartedService()).getType())) {
                // the service's own start comes first
            }
            // Delivered by hand with start id 1, since Robolectric records the start but does not
            // call onStartCommand.
            service.onStartCommand(task, 0, 1);
            String authorization = null;
            // Waits for up to 100 rounds of an idle plus a 50 ms poll, about five seconds in all.
            for (int i = 0; i < 100 && authorization == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                authorization = requests.poll(50, TimeUnit.MILLISECONDS);
            }
            // The header itself is the failure message; twitter4j's OAuth header carries the
            // stored access token as oauth_token.
            assertTrue(authorization, authorization.contains("oauth_token=\"token-7\""));
            // Polls up to 100 times at 20 ms each, two seconds in all, for the recorded check time
            // to become non-zero.
            for (int i = 0; i < 100 && GshockplusPrefs.getTweetsCheckedAtTime(app) == 0; i++) {
                Thread.sleep(20);
            }
            assertTrue(GshockplusPrefs.getTweetsCheckedAtTime(app) > 0);
            server.close();
        } finally {
            // Cleared so that later tests in the same JVM do not send twitter4j to this server;
            // stop(0) stops without waiting.
            System.clearProperty("twitter4j.restBaseURL");
            api.stop(0);
        }
    }
}
