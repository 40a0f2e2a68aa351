// Stand-in for Google Analytics (play-services-analytics-impl), which no registry serves.
// Nothing is sent to Google; the trackers keep their hits.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * The process-wide analytics instance that hands out trackers.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * A new tracker; the tracker configuration resource is not read.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
