package com.jalralin.instashou.ga;

import com.jalralin.instashou.InstashotApplication;
import com.jalralin.util.AnalyticsTracker;

/**
 * Counts media whose detected type does not match the picker they were chosen in.
 */
public final class AnalyticsCounter {

    private AnalyticsCounter() {
    }

    public static void trackImageFromVideoPicker() {
        AnalyticsTracker.trackRare(InstashotApplication.getAppContext(), "MediaType", "Mismatch", "ImageFromVideoPicker");
    }

    public static void trackVideoFromPhotoPicker() {
        AnalyticsTracker.trackRare(InstashotApplication.getAppContext(), "MediaType", "Mismatch", "VideoFromPhotoPicker");
    }
}
