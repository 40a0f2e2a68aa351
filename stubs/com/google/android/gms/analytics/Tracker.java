// Stand-in for Google Analytics (play-services-analytics-impl), which no registry serves.
// Nothing is sent to Google; the hits are kept and can be read back.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends hits, each stamped with the current screen name under "&cd".
 */
public class Tracker {

    private String screenName;
    private final List<Map<String, String>> sentHits = new ArrayList<>();

    Tracker() {
    }

    /**
     * Stays set for every later hit.
     */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(hit);
        if (screenName != null) {
            sent.put("&cd", screenName);
        }
        sentHits.add(sent);
    }

    /**
     * Every hit sent so far, oldest first.
     */
    public List<Map<String, String>> getSentHits() {
        return sentHits;
    }
}
