// Stand-in for com.google.android.gms.analytics.Tracker (play-services-analytics: its classes are not
// served). Plain and local: hits are logged, nothing leaves the machine.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Records hits in the log. The screen name set is added to every later hit as "&cd".
 */
public class Tracker {
    private final String mName;
    private boolean mAdvertisingIdCollection = false;
    private String mScreenName;

    Tracker(String aName) {
        mName = aName;
    }

    /** Whether the advertising id would be sent along. */
    public synchronized void enableAdvertisingIdCollection(boolean aEnabled) {
        mAdvertisingIdCollection = aEnabled;
    }

    /** Sets the screen name for later hits. */
    public synchronized void setScreenName(String aScreenName) {
        mScreenName = aScreenName;
    }

    /** Records a hit built by HitBuilders. */
    public synchronized void send(Map<String, String> aParams) {
        Map<String, String> hit = new HashMap<>(aParams);
        if (mScreenName != null) {
            hit.put("&cd", mScreenName);
        }
        hit.put("&tid", mName);
        hit.put("&aip", mAdvertisingIdCollection ? "0" : "1");
        android.util.Log.d("GAv4", "hit " + hit);
    }
}
