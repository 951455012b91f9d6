package com.jalralin.util;

import com.jalralin.instashou.InstashotApplication;

/**
 * Single named events (e.g. "VideoHWFailed"), sent with the application context.
 */
public final class EventLogger {

    private EventLogger() {
    }

    public static void logEvent(String event) {
        DebugLog.log("EventLogger", event);
        AnalyticsTracker.trackPrimary(InstashotApplication.getAppContext(), "Event", event, "");
    }
}
