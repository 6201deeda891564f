/*
 * Holds a package name and an app name, both null until set, plus an int owner that starts as
 * OWNER_USER, with OWNER_THIS as the other defined constant; the setters store whatever they are
 * given.
 */
package com.dradania.gshockplus.application;

public final class AppControlInfo {
    public static final int OWNER_USER = 0;
    public static final int OWNER_THIS = 1;

    private String mPackageName = null;
    private String mAppName = null;
    private int mOwner = OWNER_USER;

    public AppControlInfo() {
    }

    /**
     * Copies only the two names, so the new instance's owner is OWNER_USER whatever the source
     * holds.
     */
    public AppControlInfo(AppControlInfo info) {
        this.mPackageName = info.mPackageName;
        this.mAppName = info.mAppName;
    }

    public AppControlInfo(String packageName, String appName) {
        this.mPackageName = packageName;
        this.mAppName = appName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public String getAppName() {
        return mAppName;
    }

    public void setOwner(int owner) {
        mOwner = owner;
    }

    public int getOwner() {
        return mOwner;
    }
}
