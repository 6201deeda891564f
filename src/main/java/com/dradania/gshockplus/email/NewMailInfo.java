package com.dradania.gshockplus.email;

/**
 * The new mail one check found in an account: how many messages are newer than the account's
 * newest date, and the sender, subject and date of the newest of them.
 */
public class NewMailInfo {
    private final String mAccountAddress;
    private final int mCount;
    private final String mFromAddress;
    private final String mFromName;
    private final String mDisplayName;
    private final String mSubject;
    private final long mDate;

    /**
     * @param aAccountAddress address of the checked account
     * @param aCount          number of new messages (at least 1)
     * @param aFromAddress    sender address of the newest message, or null
     * @param aFromName       sender name of the newest message, or null
     * @param aDisplayName    the sender name converted for the watch, or null when it cannot be shown
     * @param aSubject        subject of the newest message, or null
     * @param aDate           date of the newest message in milliseconds
     */
    public NewMailInfo(String aAccountAddress, int aCount, String aFromAddress, String aFromName,
                       String aDisplayName, String aSubject, long aDate) {
        mAccountAddress = aAccountAddress;
        mCount = aCount;
        mFromAddress = aFromAddress;
        mFromName = aFromName;
        mDisplayName = aDisplayName;
        mSubject = aSubject;
        mDate = aDate;
    }

    /** Number of new messages. */
    public int getCount() {
        return mCount;
    }

    /** Sender address of the newest new message, or null. */
    public String getFromAddress() {
        return mFromAddress;
    }

    /** Sender name of the newest new message, or null. */
    public String getFromName() {
        return mFromName;
    }

    /** Sender name as the connected watch can show it, or null. */
    public String getDisplayName() {
        return mDisplayName;
    }

    /** Subject of the newest new message, or null. */
    public String getSubject() {
        return mSubject;
    }

    @Override
    public String toString() {
        return "NewMailInfo{account=" + mAccountAddress + ", count=" + mCount + ", from=" + mFromAddress
                + ", date=" + mDate + "}";
    }
}
