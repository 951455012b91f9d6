package com.jalralin.instashou.ga;

import com.jalralin.instashou.InstashotApplication;
import com.jalralin.util.AnalyticsTracker;

/**
 * What the video editor is opened with: source, codec, duration, music format, and how the
 * editor's start went.
 */
public final class EventLogger {

    private static final String CATEGORY = "VideoInit";

    private EventLogger() {
    }

    private static void send(String action, String label) {
        AnalyticsTracker.trackFlow(InstashotApplication.getAppContext(), CATEGORY, action, label);
    }

    public static void logInitResult(String result) {
        send("Result", result);
    }

    public static void logMusicFormat(String extension, String uri) {
        send("MusicFormat", extension + "/" + uri);
    }

    public static void logVideoSource(String extension, String uri) {
        send("VideoFormat", extension + "/" + uri);
    }

    public static void logVideoCodec(String codec) {
        send("VideoCodec", codec);
    }

    public static void logVideoDuration(String bucket) {
        send("VideoDuration", bucket);
    }

    /**
     * The duration of the video the editor opened, as ClipParams holds it.
     */
    public static void logVideoDuration(double duration) {
        send("OpenDuration", String.valueOf(duration));
    }
}
