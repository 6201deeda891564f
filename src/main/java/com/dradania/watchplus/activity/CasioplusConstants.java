/*
 * Holds file URLs into the app's raw resources for the terms-of-use and privacy-notice pages,
 * which the about screen opens in a web view.
 */
package com.dradania.watchplus.activity;

public class CasioplusConstants {
	private CasioplusConstants() {
	}

	/** 利用規約URL */
	public static final String TERMS_OF_USE_URL = "file:///android_res/raw/eula.html";

	public static final String PRIVACY_NOTICE_URL = "file:///android_res/raw/privacy_notice.html";
}
