/*
 * Sends export hits as flow events under category "Export" with the application context, so
 * callers need no Context; the action names the fact and the label carries its value.
 */
package com.jalralin.instashou.ga;

import com.jalralin.instashou.InstashotApplication;
import com.jalralin.util.AnalyticsTracker;

/**
 * Where saved media come from and go to.
 */
public final class ExportTracker {

    private ExportTracker() {
    }

    public static void trackSource(String source) {
        AnalyticsTracker.trackFlow(InstashotApplication.getAppContext(), "Export", "Source", source);
    }

    public static void trackInstagramInstalled(boolean installed) {
        // The boolean becomes the label "true" or "false".
        AnalyticsTracker.trackFlow(InstashotApplication.getAppContext(), "Export", "InstagramInstalled", "" + installed);
    }

    public static void trackYouTubeShare(String ratio, String size) {
        AnalyticsTracker.trackFlow(InstashotApplication.getAppContext(), "Export", "YouTube", ratio + "/" + size);
    }
}
