package com.dradania.gshockplus.application;

/**
 * One IMAP or POP mail account. The address is its key in the database.
 */
public class MailAccountInfo {

    private String mAddress = null;
    private String mDescription = null;
    private String mAccountName = null;
    private String mAccountPassword = null;
    private String mServerName = null;
    private int mServerPort = 0;
    private boolean mUseSSL = false;
    private boolean mIsImap = true;
    private boolean mIsEnabled = false;
    private long mNewestData = 0L;

    /**
     * Creates an empty account.
     */
    public MailAccountInfo() {
    }

    /**
     * Creates a copy of an account.
     *
     * @param anInfo the account to copy
     */
    public MailAccountInfo(MailAccountInfo anInfo) {
        mAddress = anInfo.mAddress;
        mDescription = anInfo.mDescription;
        mAccountName = anInfo.mAccountName;
        mAccountPassword = anInfo.mAccountPassword;
        mServerName = anInfo.mServerName;
        mServerPort = anInfo.mServerPort;
        mUseSSL = anInfo.mUseSSL;
        mIsImap = anInfo.mIsImap;
        mIsEnabled = anInfo.mIsEnabled;
        mNewestData = anInfo.mNewestData;
    }

    /** @return the mail address */
    public String getAddress() {
        return mAddress;
    }

    /** @param anAddress the mail address */
    public void setAddress(String anAddress) {
        mAddress = anAddress;
    }

    /** @return the description shown in the account list */
    public String getDescription() {
        return mDescription;
    }

    /** @param aDescription the description shown in the account list */
    public void setDescription(String aDescription) {
        mDescription = aDescription;
    }

    /** @return the login name */
    public String getAccountName() {
        return mAccountName;
    }

    /** @param anAccountName the login name */
    public void setAccountName(String anAccountName) {
        mAccountName = anAccountName;
    }

    /** @return the login password */
    public String getAccountPassword() {
        return mAccountPassword;
    }

    /** @param anAccountPassword the login password */
    public void setAccountPassword(String anAccountPassword) {
        mAccountPassword = anAccountPassword;
    }

    /** @return the host name of the mail server */
    public String getServerName() {
        return mServerName;
    }

    /** @param aServerName the host name of the mail server */
    public void setServerName(String aServerName) {
        mServerName = aServerName;
    }

    /** @return the port of the mail server */
    public int getServerPort() {
        return mServerPort;
    }

    /** @param aServerPort the port of the mail server */
    public void setServerPort(int aServerPort) {
        mServerPort = aServerPort;
    }

    /** @return whether the connection uses SSL */
    public boolean getUseSSL() {
        return mUseSSL;
    }

    /** @param aUseSSL whether the connection uses SSL */
    public void setUseSSL(boolean aUseSSL) {
        mUseSSL = aUseSSL;
    }

    /** @return true for IMAP, false for POP */
    public boolean isImap() {
        return mIsImap;
    }

    /** @param anIsImap true for IMAP, false for POP */
    public void setIsImap(boolean anIsImap) {
        mIsImap = anIsImap;
    }

    /** @return whether new mail of this account is notified */
    public boolean isEnabled() {
        return mIsEnabled;
    }

    /** @param anIsEnabled whether new mail of this account is notified */
    public void setIsEnabled(boolean anIsEnabled) {
        mIsEnabled = anIsEnabled;
    }

    /** @return the time (ms) of the newest mail already checked; 0 before the first check */
    public long getNewestData() {
        return mNewestData;
    }

    /** @param aNewestData the time (ms) of the newest mail already checked; 0 to start over */
    public void setNewestData(long aNewestData) {
        mNewestData = aNewestData;
    }
}
