// Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics): merges its own
// parameters into each hit and records the hit locally in GoogleAnalytics; a(int) is the
// obfuscated sample-rate setter (percent of hits kept, written as "&sf").
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final GoogleAnalytics analytics;
    private final Map<String, String> params = new HashMap<String, String>();

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        params.put("&tid", trackingId);
    }

    public void set(String key, String value) {
        params.put(key, value);
    }

    public void a(int sampleRate) {
        params.put("&sf", Integer.toString(sampleRate));
    }

    public void send(Map<String, String> hit) {
        Map<String, String> merged = new HashMap<String, String>(params);
        merged.putAll(hit);
        synchronized (analytics) {
            analytics.hits.add(merged);
        }
    }
}
