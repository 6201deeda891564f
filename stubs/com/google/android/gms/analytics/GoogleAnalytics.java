// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (play-services-analytics: its classes are not
// served). Plain and local: hits are kept in memory and logged, nothing leaves the machine.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Entry point: one instance per process, making trackers.
 */
public final class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    private final Context mContext;

    private GoogleAnalytics(Context aContext) {
        mContext = aContext;
    }

    /** The process-wide instance. */
    public static synchronized GoogleAnalytics getInstance(Context aContext) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics(aContext.getApplicationContext() != null
                    ? aContext.getApplicationContext() : aContext);
        }
        return sInstance;
    }

    /**
     * A tracker configured by an XML resource (its name is kept as the tracker's id; 0 or an
     * unknown id gives an unnamed tracker).
     */
    public Tracker newTracker(int aConfigResId) {
        String name = null;
        try {
            name = aConfigResId != 0 ? mContext.getResources().getResourceEntryName(aConfigResId) : null;
        } catch (RuntimeException e) {
            name = null;
        }
        return new Tracker(name != null ? name : String.valueOf(aConfigResId));
    }
}
