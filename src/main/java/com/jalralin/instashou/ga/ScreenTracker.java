package com.jalralin.instashou.ga;

import com.jalralin.instashou.InstashotApplication;
import com.jalralin.util.AnalyticsTracker;

/**
 * Screen and dialog views, and single-name events, without a Context: hits go out with the
 * application context.
 */
public final class ScreenTracker {

    private ScreenTracker() {
    }

    public static void trackScreen(String screenName) {
        AnalyticsTracker.trackScreen(InstashotApplication.getAppContext(), screenName);
    }

    public static void exitScreen(String screenName) {
        AnalyticsTracker.trackFlowScreen(InstashotApplication.getAppContext(), screenName + "/out");
    }

    public static void trackEvent(String event) {
        AnalyticsTracker.trackFlow(InstashotApplication.getAppContext(), "Event", event, "");
    }
}
