package com.dradania.gshockplus.email;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dradania.gshockplus.application.GshockplusApplicationBase;
import com.dradania.gshockplus.application.MailAccountInfo;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.ble.client.RemoteCasioAlertNotificationService;
import com.dradania.gshockplus.ble.common.IGshockplusServer;
import com.dradania.gshockplus.ble.common.ScheduledTaskService;
import com.dradania.gshockplus.gts.TimeCorrectInfo;
import com.dradania.gshockplus.util.GshockplusDBHelper;
import com.dradania.gshockplus.util.GshockplusPrefs;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Checks the enabled IMAP/POP3 accounts of the DB every "mail_interval" minutes while a watch is
 * connected, and on request (REQUEST_MANUAL_MAIL_CHECK), and sends new mail to the watch as a
 * mail alert. Checks run one after another on the server's own thread.
 */
public class MailServer implements IGshockplusServer {

    /** What the server is doing. */
    public enum State {
        /** Not connected to a watch: no checks. */
        STOP,
        /** Waiting for the next check. */
        WAIT,
        /** Checking the accounts. */
        CHECKING,
    }

    /** Told when the state changes; may be called on any thread. */
    public interface IOnStateChangedListener {
        /** @param aNewState the new state */
        void onStateChanged(State aNewState);
    }

    private static final String KEY_MAIL_INTERVAL = "mail_interval";
    private static final int DEFAULT_INTERVAL_MINUTES = 15;
    private static final String DEFAULT_MAIL_INFORMATION = "Mail";
    /** Characters of the sender the watch shows. */
    private static final int DISPLAY_LENGTH = 18;
    /** Alert category of e-mail. */
    private static final byte CATEGORY_EMAIL = 1;

    private final GattClientService mGattClientService;
    private final List<IOnStateChangedListener> mListeners = new CopyOnWriteArrayList<>();
    private final ImapMailClient mImapMailClient;
    private final PopMailClient mPopMailClient;
    private ExecutorService mExecutor = null;
    private volatile State mState = State.STOP;

    private final SharedPreferences.OnSharedPreferenceChangeListener mPreferenceListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences aPreferences, String aKey) {
            // A new interval takes effect from now.
            if (KEY_MAIL_INTERVAL.equals(aKey) && mState != State.STOP) {
                schedulePolling();
            }
        }
    };

    private final Runnable mPollingTask = new Runnable() {
        @Override
        public void run() {
            requestCheck();
        }
    };

    public MailServer(GattClientService aGattClientService) {
        mGattClientService = aGattClientService;
        mImapMailClient = new ImapMailClient(aGattClientService);
        mPopMailClient = new PopMailClient(aGattClientService);
    }

    @Override
    public synchronized void onFinishedConfiguration(GattClientService.ConnectType aConnectType) {
        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadExecutor();
        }
        GshockplusPrefs.getSharedPreferences(mGattClientService).registerOnSharedPreferenceChangeListener(mPreferenceListener);
        schedulePolling();
        setState(State.WAIT);
    }

    @Override
    public synchronized void close() {
        GshockplusPrefs.getSharedPreferences(mGattClientService).unregisterOnSharedPreferenceChangeListener(mPreferenceListener);
        mGattClientService.cancel(ScheduledTaskService.TYPE_MAIL_POLLING);
        if (mExecutor != null) {
            mExecutor.shutdownNow();
            mExecutor = null;
        }
        mImapMailClient.close();
        mPopMailClient.close();
        setState(State.STOP);
    }

    /** Adds a state listener. */
    public void addListener(IOnStateChangedListener aListener) {
        if (aListener != null && !mListeners.contains(aListener)) {
            mListeners.add(aListener);
        }
    }

    /** Removes a state listener. */
    public void removeListener(IOnStateChangedListener aListener) {
        mListeners.remove(aListener);
    }

    /** The current state. */
    public State getState() {
        return mState;
    }

    /**
     * Checks all enabled accounts now (the REQUEST_MANUAL_MAIL_CHECK action). Ignored while no
     * watch is connected. It runs at once rather than through an alarm: the user is waiting, and
     * exact alarms may not be allowed.
     */
    public void requestManualMailCheck() {
        if (mState == State.STOP) {
            Log.d(Log.Tag.MAIL, "MailServer manual check ignored: not connected.");
            return;
        }
        requestCheck();
    }

    private void schedulePolling() {
        long interval = GshockplusPrefs.getInterval(mGattClientService, KEY_MAIL_INTERVAL);
        if (interval <= 0) {
            interval = DEFAULT_INTERVAL_MINUTES;
        }
        long millis = TimeUnit.MINUTES.toMillis(interval);
        mGattClientService.schedule(ScheduledTaskService.TYPE_MAIL_POLLING, mPollingTask, millis, millis);
    }

    private synchronized void requestCheck() {
        if (mExecutor == null) {
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                checkAccounts();
            }
        });
    }

    /** One round over the enabled accounts, on the server's thread. */
    private void checkAccounts() {
        if (!GshockplusPrefs.isEnabledIncomingMailAlertNotification(mGattClientService)) {
            Log.d(Log.Tag.MAIL, "MailServer: mail alert is off.");
            mGattClientService.releaseWakeLock();
            return;
        }
        GshockplusDBHelper dbHelper = ((GshockplusApplicationBase) mGattClientService.getApplicationContext()).getDBHelper();
        List<MailAccountInfo> accounts = new ArrayList<>();
        for (MailAccountInfo description : dbHelper.getMailAccountDescriptionList()) {
            if (description.isEnabled()) {
                MailAccountInfo account = dbHelper.getMailAccountInfo(description.getAddress());
                if (account != null) {
                    accounts.add(account);
                }
            }
        }
        if (accounts.isEmpty() || !GshockplusUtil.isNetworkConnected(mGattClientService)) {
            Log.d(Log.Tag.MAIL, "MailServer: no enabled account or no network.");
            mGattClientService.releaseWakeLock();
            return;
        }

        setState(State.CHECKING);
        try {
            GshockplusUtil.DeviceType deviceType = mGattClientService.getConnectionDeviceType();
            long now = TimeCorrectInfo.getInstance().currentTimeMillis();
            for (MailAccountInfo account : accounts) {
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }
                MailClientBase client = account.isImap() ? mImapMailClient : mPopMailClient;
                MailClientBase.CheckResult result = client.check(deviceType, account, true, now, false);
                Log.d(Log.Tag.MAIL, "MailServer checked " + account.getAddress() + ": " + result.mResultCode
                        + ", " + result.mNewMailInfo);
                if (result.mResultCode != ResultCode.SUCCESS) {
                    continue;
                }
                // The newest date moved on: keep it so the same mail is not sent twice.
                dbHelper.insertOrUpdateMailAccountInfo(account);
                NewMailInfo info = result.mNewMailInfo;
                if (info != null) {
                    notifyNewMail(mGattClientService, info.getDisplayName(), info.getFromAddress(), info.getCount());
                }
            }
        } finally {
            synchronized (this) {
                setState(mExecutor != null ? State.WAIT : State.STOP);
            }
            // The round is over: the alarm's wake lock is not needed any longer.
            mGattClientService.releaseWakeLock();
        }
    }

    private void setState(State aState) {
        if (mState == aState) {
            return;
        }
        mState = aState;
        for (IOnStateChangedListener listener : mListeners) {
            listener.onStateChanged(aState);
        }
    }

    /**
     * Sends a new-mail alert to the connected watch: the sender's name when the watch can show
     * it, else the contact's name, else the address, else "Mail". With contact filtering on, mail
     * from senders not in the contacts is dropped.
     *
     * @param aService     the service holding the connection
     * @param aDisplayName the sender name already converted for the watch, or null
     * @param aAddress     the sender address, or null
     * @param aCount       number of new messages
     * @return whether an alert was written
     */
    public static boolean notifyNewMail(GattClientService aService, String aDisplayName, String aAddress, int aCount) {
        long contactId = -1L;
        if (!TextUtils.isEmpty(aAddress)) {
            contactId = GshockplusUtil.getContactIdFromAddress(aService, aAddress);
        }
        if (contactId < 0 && GshockplusPrefs.isEnabledMailFilteringContacts(aService)) {
            Log.d(Log.Tag.MAIL, "This address is not registered contacts.");
            return false;
        }
        String displayInfo = aDisplayName;
        if (displayInfo == null) {
            displayInfo = GshockplusUtil.getDisplayStringFromContactIdUnSubstitute(aService, contactId,
                    DISPLAY_LENGTH, aService.getConnectionDeviceType());
        }
        if (displayInfo == null) {
            displayInfo = TextUtils.isEmpty(aAddress) ? DEFAULT_MAIL_INFORMATION : aAddress;
        }
        RemoteCasioAlertNotificationService alertService = aService.getCasioAlertNotificationService();
        if (alertService == null) {
            return false;
        }
        alertService.writeNewAlert(CATEGORY_EMAIL, (byte) Math.max(1, Math.min(aCount, 0xFF)), displayInfo);
        return true;
    }
}
