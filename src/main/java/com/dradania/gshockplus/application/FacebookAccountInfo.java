/*
 * Adds a user id string, defaulting to "0", and a long expiry time, defaulting to 0, to what
 * SnsAccountInfoBase holds; the setters do no checks.
 */
package com.dradania.gshockplus.application;

public final class FacebookAccountInfo extends SnsAccountInfoBase {

	private String mUserId = "0";
	private long mExpireTime = 0;

	public void setUserId(String userId) {
		mUserId = userId;
	}

	public String getUserId() {
		return mUserId;
	}

	public void setExpireTime(long expireTime) {
		mExpireTime = expireTime;
	}

	public long getExpireTime() {
		return mExpireTime;
	}
}
