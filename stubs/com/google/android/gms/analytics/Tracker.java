// Stand-in for com.google.android.gms.analytics.Tracker (play-services-analytics: its classes are not
// served). Plain and local: hits are kept in memory and logged, nothing leaves the machine.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Records hits. The screen name set is added to every later hit as "&cd".
 */
public class Tracker {
    /** Most hits kept in memory. */
    private static final int MAX_HITS = 200;

    private final String mName;
    private final List<Map<String, String>> mHits = new ArrayList<>();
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
        if (mHits.size() >= MAX_HITS) {
            mHits.remove(0);
        }
        mHits.add(Collections.unmodifiableMap(hit));
        android.util.Log.d("GAv4", "hit " + hit);
    }

    /** The hits recorded so far, oldest first (stand-in accessor). */
    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<>(mHits);
    }
}
