/*
 * Polls Twitter in the background for new mentions or home-timeline tweets and raises an alert on
 * the connected watch when one is newer than the last recorded check. A repeating scheduled task
 * posts to the main thread, which builds one client per stored account and queues one check per
 * enabled kind on a dedicated work thread. A trailing queued step records the check time when
 * nothing was found. The shared volatile flag mHasNotified tracks whether the current round has
 * ended, whether by alert, by stored time or by missing network. Preference and account changes
 * restart or stop polling.
 */
package com.dradania.gshockplus.sns;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

import com.dradania.gshockplus.application.GshockplusApplicationBase;
import com.dradania.gshockplus.application.GshockplusConfig;
import com.dradania.gshockplus.application.TwitterAccountInfo;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.ble.client.RemoteCasioAlertNotificationService;
import com.dradania.gshockplus.ble.common.IGshockplusServer;
import com.dradania.gshockplus.gts.TimeCorrectInfo;
import com.dradania.gshockplus.util.GshockplusPrefs;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;
import com.dradania.gshockplus.util.SnsAccountObserver;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;

public class TwitterAlertServer implements IGshockplusServer{

    /**
     * Provides the context for preferences and the database, the main looper, the scheduler and
     * the alert service used to reach the watch.
     */
    private final GattClientService mGattClientService;

    /* default to true so the first timer run starts a check */
    private volatile boolean mHasNotified = true;

    private static final String WORK_THREAD_NAME = "CheckingNewTweets";

    private static final String TAG = "TwitterAlertServer: ";
    private AlertTimerTask mAlertTimeTask = null;

    /**
     * Created lazily once by startTimerTask and kept across stop and start; only stopWorkThread
     * quits it.
     */
    private HandlerThread mHandlerThread = null;
    private Handler mHandler = null;
    /**
     * Holds only the most recently posted check, so removeCallbacks on it drops at most that one
     * queued task.
     */
    private CheckNewTweet mCheckTweetTask = null;
    private final GshockplusConfig mGshockplusConfig;

    private static final String TWITTER_STRING = "Twitter";

    private enum TweetType {
        TYPE_MENTIONS,
        TYPE_TIMELINE
    }

    /**
     * Scheduled under the id "private/twitter"; each tick hops to the main looper so round state
     * is read and changed there.
     */
    private class AlertTimerTask implements Runnable {
        private final Handler mTimerTaskHandler;
        public AlertTimerTask() {
            mTimerTaskHandler = new Handler(mGattClientService.getMainLooper());
        }

        @Override
        public void run() {
            mTimerTaskHandler.post(new Runnable() {

                @Override
                public void run() {
                    Log.d(Log.Tag.OTHER, TAG + "TimerTask: #run");

                    // A false flag means the previous round is still waiting on queued work-thread
                    // checks, so this tick is skipped rather than starting an overlapping round.
                    if (mHasNotified) {
                        // reset flag
                        mHasNotified = false;
                        checkNewTweet();
                    } else {
                        Log.d(Log.Tag.OTHER, TAG + "It's working now. skip!");
                    }

                }
            });
        }
    }

    /**
     * Runs on the work thread; one instance is posted per account and per enabled kind, and they
     * run in posting order.
     */
    private class CheckNewTweet implements Runnable {
        private final Twitter mTwitter;
        private final TweetType mTweetType;

        public CheckNewTweet(Twitter twitter, TweetType tweetType) {
            mTwitter = twitter;
            mTweetType = tweetType;
        }

        @Override
        public void run() {
            Log.d(Log.Tag.OTHER, TAG + "#CheckNewTweet#run aTweetType: " + mTweetType);
            Log.d(Log.Tag.OTHER, TAG + "#CheckNewTweet#run mHasNotified: " + mHasNotified);
            // A check earlier in the same round may already have alerted; this return keeps one
            // round from sending a second alert.
            if (mHasNotified) {
                return;
            }

            ResponseList<Status> statuses = null;
            try {
                switch (mTweetType) {
                    case TYPE_MENTIONS:
                        // mentions timeline
                        if (GshockplusPrefs.getSnsMentionSetting(mGattClientService, "twitter_mention_setting")) {
                            statuses = mTwitter.getMentionsTimeline();
                        }
                        break;
                    case TYPE_TIMELINE:
                        if (GshockplusPrefs.getSnsTimelineUpdateSetting(mGattClientService, "twitter_timeline_update_setting")) {
                            statuses = mTwitter.getHomeTimeline();
                        }
                        break;
                    default:
                        break;
                }

                if (statuses != null && !statuses.isEmpty()) {
                    // Statuses are compared with the time stored after the previous round; for
                    // example, with a stored 10:00 a newest status at 10:03 alerts and one at 9:58
                    // does nothing.
                    Date lastCheckedTime = TimeCorrectInfo.getCommonDate(GshockplusPrefs.getTweetsCheckedAtTime(mGattClientService));
                    Log.d(Log.Tag.OTHER, TAG + "last checked time: " + lastCheckedTime);

                    // check latest status date
                    Date latestMentionDate = statuses.get(0).getCreatedAt();
                    Log.d(Log.Tag.OTHER, TAG + "latestMentionDate: " + latestMentionDate);

                    if (latestMentionDate.after(lastCheckedTime)) {
                        if (!mHasNotified) {
                            // store now time and notify server
                            storeTime();
                            notifyServer();
                        }
                    }
                }
            } catch (TwitterException e) {
                // On failure the round continues; the flag stays false, so later checks and
                // storeCheckedTime still run.
                Log.w(Log.Tag.OTHER, TAG + "CheckNewTweet. " + e.getCause());
            }
        }
    }

    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly, and a
     * local listener could be collected.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener mSharedPerfenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if ("twitter_alert_setting".equals(key) ||
                    "twitter_mention_setting".equals(key) ||
                    "twitter_timeline_update_setting".equals(key)) {
                checkTwitterSettings();
            } else if ("twitter_time_interval".equals(key)) {
                // startTimerTask schedules only when no task exists, so the old task is dropped
                // first to make the new interval take effect.
                stopTimerTask();
                checkTwitterSettings();
            }
        }
    };

    /**
     * Re-evaluates polling when stored accounts change, so removing the last account stops the
     * timer.
     */
    private final SnsAccountObserver mContentObserver = new SnsAccountObserver("twitter_account") {
        @Override
        public void onAccountChanged() {
            checkTwitterSettings();
        }
    };

    /**
     * Both registrations made here are undone in close.
     */
    public TwitterAlertServer(GattClientService aGattClientService) {
        mGattClientService = aGattClientService;
        mGshockplusConfig = ((GshockplusApplicationBase)mGattClientService.getApplication()).getConfig();

        // register to shared preferences change listener
        SharedPreferences sharedPref = GshockplusPrefs.getSharedPreferences(mGattClientService);
        sharedPref.registerOnSharedPreferenceChangeListener(mSharedPerfenceListener);

        // register to account changes
        GshockplusApplicationBase application = (GshockplusApplicationBase)mGattClientService.getApplication();
        application.getDBHelper().registerSnsContentObserver(mContentObserver);
    }

    /**
     * Synchronized because it is reached from the preference listener, the account observer and
     * onFinishedConfiguration.
     */
    private synchronized void checkTwitterSettings() {
        Log.d(Log.Tag.OTHER, TAG + "#checkTwitterSettings");
        boolean isAlert = GshockplusPrefs.getSnsAlertSetting(mGattClientService, "twitter_alert_setting");
        boolean isMention = GshockplusPrefs.getSnsMentionSetting(mGattClientService, "twitter_mention_setting");
        boolean isTlUpdate = GshockplusPrefs.getSnsTimelineUpdateSetting(mGattClientService, "twitter_timeline_update_setting");

        boolean hasValidAccount = hasValidAccount();

        // start or stop check alert time task
        if (isAlert && hasValidAccount && (isMention || isTlUpdate)) {
            startTimerTask();
        } else {
            stopTimerTask();
        }
    }

    private boolean hasValidAccount() {
        // get stored account info from database
        GshockplusApplicationBase application = (GshockplusApplicationBase)mGattClientService.getApplication();
        List<TwitterAccountInfo> accountList = application.getDBHelper().getTwitterAccountInfos();

        // A null or empty list counts as no account.
        if (accountList == null || accountList.size() <= 0) {
            return false;
        }

        return true;
    }

    /**
     * Calling it again while a task is already scheduled leaves that task and its interval
     * unchanged.
     */
    private void startTimerTask() {
        Log.d(Log.Tag.OTHER, TAG + "#startTimerTask");

        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread(WORK_THREAD_NAME);
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper());
        }

        // start timer task if not yet
        if (mAlertTimeTask == null) {
            mAlertTimeTask = new AlertTimerTask();

            long aTime = GshockplusPrefs.getInterval(
                    mGattClientService, "twitter_time_interval");
            // The stored value is in minutes; for example, 5 becomes 300000 ms, used as both the
            // first delay and the period.
            aTime = TimeUnit.MINUTES.toMillis(aTime);

            Log.d(Log.Tag.OTHER, TAG + "start new timer task. time: " + aTime);
            mGattClientService.schedule("private/twitter", mAlertTimeTask, aTime, aTime);
        }
    }

    /**
     * Runs on the main thread from a timer tick after the flag was reset to false.
     */
    private void checkNewTweet() {
        Log.d(Log.Tag.OTHER, TAG + "#checkNewTweet");

        if (!GshockplusUtil.isNetworkConnected(mGattClientService)) {
            Log.d(Log.Tag.OTHER, TAG + "#checkNewTweet " +
                    mGattClientService.getResources().getString(
                            mGshockplusConfig.mNetworkConnectionErrMessageResId));
            // Without a network the round ends at once; the flag set here lets the next tick try
            // again.
            mHasNotified = true;
            return;
        }

        // get stored account info from database
        GshockplusApplicationBase application = (GshockplusApplicationBase)mGattClientService.getApplication();
        List<TwitterAccountInfo> accountList = application.getDBHelper().getTwitterAccountInfos();

        if (accountList.size() <= 0) {
            // With no accounts the loop below does nothing, but storeCheckedTime is still queued
            // and records the time.
            stopTimerTask();
        }

        boolean isMention = GshockplusPrefs.getSnsMentionSetting(mGattClientService, "twitter_mention_setting");
        boolean isTlUpdate = GshockplusPrefs.getSnsTimelineUpdateSetting(mGattClientService, "twitter_timeline_update_setting");
        Twitter twitter;

        GshockplusConfig config = application.getConfig();
        String consumerKey = application.getString(config.mTwitterConsumerKeyResId);
        String consumerSecret = application.getString(config.mTwitterConsumerSecretResId);

        for (int i = 0; i < accountList.size(); i++) {
            TwitterAccountInfo tweetAccount = accountList.get(i);
            String userName = tweetAccount.getUserName();
            Log.d(Log.Tag.OTHER, TAG + "Account name: " + userName);

            Log.d(Log.Tag.OTHER, TAG + "mHasNotified: " + mHasNotified);
            // Stops posting further checks once an earlier check in this round has already
            // alerted.
            if (mHasNotified) {
                return;
            }

            String token = tweetAccount.getAccessToken();
            String secretToken = tweetAccount.getAccessTokenSecret();

            // initialize Twitter instance
            twitter = GshockplusUtil.getTwitterInstance(token, secretToken, consumerKey, consumerSecret);
            if (isMention) {
                // check mentions timeline
                getNewTweets(twitter, TweetType.TYPE_MENTIONS);
            }

            if (isTlUpdate) {
                // check home timeline (tweets)
                getNewTweets(twitter, TweetType.TYPE_TIMELINE);
            }
        }

        // store checked time
        storeCheckedTime();
    }

    private void getNewTweets(Twitter aTwitter, final TweetType aTweetType) {
        Log.d(Log.Tag.OTHER, TAG + "#getNewTweets aTweetType: " + aTweetType);

        mCheckTweetTask = new CheckNewTweet(aTwitter, aTweetType);
        mHandler.post(mCheckTweetTask);
    }

    private void storeCheckedTime() {
        // Records the time only when no check alerted, since an alert already stored it through
        // storeTime.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(Log.Tag.OTHER, TAG + "#storeCheckedTime #run ");
                if (mHasNotified) {
                    return;
                }

                storeTime();
            }
        });
    }

    /**
     * Called on the work thread and ends the round; the next tick can start a new one after this.
     */
    private void storeTime() {
        // set has notified flag
        mHasNotified = true;

        // drop pending check task
        mHandler.removeCallbacks(mCheckTweetTask);

        // Uses the app's corrected clock rather than the raw system time.
        long now = TimeCorrectInfo.getInstance().currentTimeMillis();
        GshockplusPrefs.setTweetsCheckedAtTime(mGattClientService, now);
        Log.d(Log.Tag.OTHER, TAG + "#storeTime Time: " + now);
    }

    /**
     * Does nothing when the alert service is not available.
     */
    private void notifyServer() {
        Log.d(Log.Tag.OTHER, TAG + "#notifyServer");
        // send new alert to the watch
        if (mGattClientService != null) {
            RemoteCasioAlertNotificationService casioAlertNotificationService = mGattClientService.getCasioAlertNotificationService();

            if (casioAlertNotificationService != null) {
                // The two byte constants are passed to the watch as they stand, with the label
                // "Twitter" as the alert text.
                casioAlertNotificationService.writeNewAlert(
                        (byte)13,
                        (byte)0x01, TWITTER_STRING);
            }
        }
    }

    /**
     * Keeps the work thread alive so polling can restart; a round already in progress may still
     * finish and alert.
     */
    private void stopTimerTask() {
        Log.d(Log.Tag.OTHER, TAG + "#stopTimeTask");
        if (mAlertTimeTask != null) {
            if (mHandlerThread != null) {
                // cancel ongoing threaded task
                mHandler.removeCallbacks(mCheckTweetTask);
            }
            // finish timer task
            mAlertTimeTask = null;
            mGattClientService.cancel("private/twitter");
        }
    }

    private void stopWorkThread() {
        Log.d(Log.Tag.OTHER, TAG + "#stopWorkThread");
        // stop timer task
        if (mHandlerThread != null) {
            stopTimerTask();
            // Quitting the looper discards any messages still queued, so pending checks never run.
            mHandlerThread.getLooper().quit();
            mHandlerThread = null;
        }
    }

    @Override
    public void close() {
        // Stops polling before the listeners are removed.
        stopWorkThread();

        // unregister shared preferences change listener
        SharedPreferences sharedPref = GshockplusPrefs.getSharedPreferences(mGattClientService);
        sharedPref.unregisterOnSharedPreferenceChangeListener(mSharedPerfenceListener);

        // unregister account observer
        GshockplusApplicationBase application = (GshockplusApplicationBase)mGattClientService.getApplication();
        application.getDBHelper().unregisterSnsContentObserver(mContentObserver);
    }

    @Override
    public void onFinishedConfiguration(GattClientService.ConnectType aType) {
        // Evaluates the settings once the connection is configured, which starts polling when the
        // conditions hold.
        checkTwitterSettings();
    }
}
