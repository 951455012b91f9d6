/*
 * Sends promotion events through AnalyticsTracker's by-region call with the application context,
 * under category "Promote" and an empty label.
 */
package com.jalralin.instashou.ga;

import com.jalralin.instashou.InstashotApplication;
import com.jalralin.util.AnalyticsTracker;

/**
 * Ad and promotion clicks.
 */
public final class AnalyticsReporter {

    private AnalyticsReporter() {
    }

    public static void logEvent(String event) {
        AnalyticsTracker.trackEventByRegion(InstashotApplication.getAppContext(), "Promote", event, "");
    }

    public static void trackPromoteClick(String appId) {
        // For appId "x" the action is "ClickPromoteApp_x".
        logEvent("ClickPromoteApp_" + appId);
    }
}
