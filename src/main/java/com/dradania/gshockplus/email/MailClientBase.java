package com.dradania.gshockplus.email;

import android.content.Context;
import android.text.TextUtils;

import com.dradania.gshockplus.application.MailAccountInfo;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;

import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.mail.Address;
import javax.mail.AuthenticationFailedException;
import javax.mail.FetchProfile;
import javax.mail.Folder;
import javax.mail.FolderNotFoundException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;
import javax.net.ssl.SSLException;

/**
 * What ImapMailClient and PopMailClient share: log in to an account's inbox through javax.mail,
 * count the messages newer than the account's newest date and describe the newest of them.
 * Asynchronous checks run one after another on the client's own thread.
 */
abstract class MailClientBase {
    /** Connect and read timeout in milliseconds. */
    private static final int TIMEOUT_MS = 30000;
    /** Characters of the sender name the watch shows. */
    private static final int DISPLAY_LENGTH = 18;

    /** The outcome of one check. */
    static final class CheckResult {
        final NewMailInfo mNewMailInfo;
        final ResultCode mResultCode;

        CheckResult(NewMailInfo aNewMailInfo, ResultCode aResultCode) {
            mNewMailInfo = aNewMailInfo;
            mResultCode = aResultCode;
        }
    }

    protected final Context mContext;
    private ExecutorService mExecutor = null;
    private Store mKeptStore = null;
    private String mKeptStoreKey = null;

    MailClientBase(Context aContext) {
        mContext = aContext;
    }

    /** javax.mail store protocol, e.g. "imaps" with SSL and "imap" without. */
    protected abstract String getProtocol(boolean aUseSSL);

    /** How many of the latest messages are looked at for new ones. */
    protected abstract int getMaxCheckedMessages();

    /** The date a message counts by, in milliseconds, or 0 when it has none. */
    protected abstract long getMessageDate(Message aMessage) throws MessagingException;

    /**
     * Checks an account on the client's thread and reports to the listener there.
     *
     * @param aDeviceType     the connected watch model, for converting the sender name (may be null)
     * @param aAccountInfo    the account; with aCheckNewMail its newest date is moved on
     * @param aCheckNewMail   false only tests the login; true also looks for new mail
     * @param aCurrentTimeMillis the current time
     * @param aKeepConnection true keeps the connection open for the next check of the same
     *                        account (until close())
     * @param aListener       told the result
     */
    public void checkNewMail(final GshockplusUtil.DeviceType aDeviceType, final MailAccountInfo aAccountInfo,
                             final boolean aCheckNewMail, final long aCurrentTimeMillis,
                             final boolean aKeepConnection, final IOnFinishedMailCheckListener aListener) {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                CheckResult result = check(aDeviceType, aAccountInfo, aCheckNewMail, aCurrentTimeMillis, aKeepConnection);
                if (aListener != null) {
                    aListener.onFinishedMailCheck(result.mNewMailInfo, result.mResultCode);
                }
            }
        });
    }

    /**
     * Ends the client's thread after the checks already asked for and closes a kept connection.
     * A later checkNewMail starts a new thread.
     */
    public void close() {
        ExecutorService executor;
        synchronized (this) {
            executor = mExecutor;
            mExecutor = null;
        }
        if (executor != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    closeKeptStore();
                }
            });
            executor.shutdown();
        }
    }

    private synchronized ExecutorService getExecutor() {
        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadExecutor();
        }
        return mExecutor;
    }

    /**
     * Checks an account on the calling thread (see checkNewMail for the parameters). A first check
     * of an account without a newest date only records the newest date found, so old mail is not
     * reported as new.
     */
    CheckResult check(GshockplusUtil.DeviceType aDeviceType, MailAccountInfo aAccountInfo,
                      boolean aCheckNewMail, long aCurrentTimeMillis, boolean aKeepConnection) {
        Store store = null;
        Folder inbox = null;
        try {
            store = getStore(aAccountInfo);
            inbox = store.getFolder("INBOX");
            inbox.open(Folder.READ_ONLY);
            if (!aCheckNewMail) {
                return new CheckResult(null, ResultCode.SUCCESS);
            }
            NewMailInfo info = findNewMail(inbox, aDeviceType, aAccountInfo);
            Log.d(Log.Tag.MAIL, getClass().getSimpleName() + " checked " + aAccountInfo.getAddress()
                    + " at " + aCurrentTimeMillis + ": " + info);
            return new CheckResult(info, ResultCode.SUCCESS);
        } catch (MessagingException e) {
            Log.w(Log.Tag.MAIL, getClass().getSimpleName() + " check failed: " + aAccountInfo.getServerName(), e);
            aKeepConnection = false;
            return new CheckResult(null, toResultCode(e));
        } catch (RuntimeException e) {
            Log.w(Log.Tag.MAIL, getClass().getSimpleName() + " check failed: " + aAccountInfo.getServerName(), e);
            aKeepConnection = false;
            return new CheckResult(null, ResultCode.UNSUPPORTED_SERVER);
        } finally {
            closeQuietly(inbox);
            if (aKeepConnection && store != null) {
                keepStore(store, storeKey(aAccountInfo));
            } else if (store != null) {
                if (store == mKeptStore) {
                    closeKeptStore();
                } else {
                    closeQuietly(store);
                }
            }
        }
    }

    private Store getStore(MailAccountInfo aAccountInfo) throws MessagingException {
        String key = storeKey(aAccountInfo);
        synchronized (this) {
            if (mKeptStore != null && key.equals(mKeptStoreKey) && mKeptStore.isConnected()) {
                return mKeptStore;
            }
        }
        closeKeptStore();
        String protocol = getProtocol(aAccountInfo.getUseSSL());
        Properties props = new Properties();
        props.setProperty("mail." + protocol + ".connectiontimeout", String.valueOf(TIMEOUT_MS));
        props.setProperty("mail." + protocol + ".timeout", String.valueOf(TIMEOUT_MS));
        Session session = Session.getInstance(props);
        Store store = session.getStore(protocol);
        String accountName = TextUtils.isEmpty(aAccountInfo.getAccountName())
                ? aAccountInfo.getAddress() : aAccountInfo.getAccountName();
        store.connect(aAccountInfo.getServerName(), aAccountInfo.getServerPort(), accountName,
                aAccountInfo.getAccountPassword());
        return store;
    }

    private NewMailInfo findNewMail(Folder aInbox, GshockplusUtil.DeviceType aDeviceType,
                                    MailAccountInfo aAccountInfo) throws MessagingException {
        int total = aInbox.getMessageCount();
        Message[] messages = total > 0
                ? aInbox.getMessages(Math.max(1, total - getMaxCheckedMessages() + 1), total) : new Message[0];
        FetchProfile profile = new FetchProfile();
        profile.add(FetchProfile.Item.ENVELOPE);
        aInbox.fetch(messages, profile);

        long newestDate = aAccountInfo.getNewestData();
        boolean firstCheck = newestDate <= 0;
        int count = 0;
        Message newest = null;
        long newestMessageDate = 0;
        for (Message message : messages) {
            long date = getMessageDate(message);
            if (date > newestDate) {
                count++;
            }
            if (newest == null || date > newestMessageDate) {
                newest = message;
                newestMessageDate = date;
            }
        }
        // An empty inbox at the first check: any later message is new.
        aAccountInfo.setNewestData(Math.max(Math.max(newestDate, newestMessageDate), 1L));
        if (firstCheck || count == 0) {
            return null;
        }

        String fromAddress = null;
        String fromName = null;
        Address[] from = newest.getFrom();
        if (from != null && from.length > 0) {
            if (from[0] instanceof InternetAddress) {
                fromAddress = ((InternetAddress) from[0]).getAddress();
                fromName = ((InternetAddress) from[0]).getPersonal();
            } else {
                fromAddress = from[0].toString();
            }
        }
        String displayName = null;
        if (!TextUtils.isEmpty(fromName) && aDeviceType != null) {
            String converted = GshockplusUtil.convertToDisplayString(fromName, aDeviceType);
            // A substitute character means the watch cannot show the name as it is.
            if (converted != null && GshockplusUtil.getIndexOfSubstituteChar(converted, DISPLAY_LENGTH) < 0) {
                displayName = converted;
            }
        }
        return new NewMailInfo(aAccountInfo.getAddress(), count, fromAddress, fromName, displayName,
                newest.getSubject(), newestMessageDate);
    }

    /** Maps a javax.mail failure to the result code the screens show. */
    static ResultCode toResultCode(MessagingException aException) {
        if (aException instanceof AuthenticationFailedException) {
            return ResultCode.INCORRECT_ACCOUNT;
        }
        if (aException instanceof NoSuchProviderException || aException instanceof FolderNotFoundException) {
            return ResultCode.UNSUPPORTED_SERVER;
        }
        for (Throwable cause = aException.getCause(); cause != null; cause = cause.getCause()) {
            if (cause instanceof SSLException) {
                return ResultCode.UNSUPPORTED_SERVER;
            }
            if (cause instanceof IOException) {
                return ResultCode.NOT_RESPONDING_SERVER;
            }
        }
        return ResultCode.UNSUPPORTED_SERVER;
    }

    private String storeKey(MailAccountInfo aAccountInfo) {
        String accountName = TextUtils.isEmpty(aAccountInfo.getAccountName())
                ? aAccountInfo.getAddress() : aAccountInfo.getAccountName();
        return getProtocol(aAccountInfo.getUseSSL()) + "://" + accountName + "@"
                + aAccountInfo.getServerName() + ":" + aAccountInfo.getServerPort();
    }

    private synchronized void keepStore(Store aStore, String aKey) {
        mKeptStore = aStore;
        mKeptStoreKey = aKey;
    }

    private void closeKeptStore() {
        Store store;
        synchronized (this) {
            store = mKeptStore;
            mKeptStore = null;
            mKeptStoreKey = null;
        }
        closeQuietly(store);
    }

    private static void closeQuietly(Folder aFolder) {
        if (aFolder != null && aFolder.isOpen()) {
            try {
                aFolder.close(false);
            } catch (MessagingException e) {
                Log.w(Log.Tag.MAIL, "folder close failed", e);
            }
        }
    }

    private static void closeQuietly(Store aStore) {
        if (aStore != null) {
            try {
                aStore.close();
            } catch (MessagingException e) {
                Log.w(Log.Tag.MAIL, "store close failed", e);
            }
        }
    }
}
