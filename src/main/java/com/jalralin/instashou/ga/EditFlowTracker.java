/*
 * Turns each step of a video save into a flow-kind hit under one category, and GAMessage.post
 * decides whether it goes out here or through the video service's handler. Labels pack the step's
 * numbers and texts, joined by "/".
 */
package com.jalralin.instashou.ga;

/**
 * The steps of a video save: results, progress and encoder or muxer errors. Runs in the app's
 * process and in the video service's process (see GAMessage.post).
 */
public final class EditFlowTracker {

    private static final String CATEGORY = "VideoSaveFlow";

    private EditFlowTracker() {
    }

    /**
     * Every public method goes through here, so all hits share KIND_FLOW and CATEGORY.
     */
    private static void send(String action, String label) {
        GAMessage.post(GAMessage.KIND_FLOW, CATEGORY, action, label);
    }

    public static void trackResult(int result) {
        send("Result", "" + result);
    }

    public static void trackSaveProgress(int progress) {
        send("Progress", "" + progress);
    }

    public static void trackFfmpegMux() {
        send("FfmpegMux", "");
    }

    public static void reportError(int code, String desc) {
        // Code and text are joined by a slash: code 5169 with "x" gives "5169/x".
        send("EngineError", code + "/" + desc);
    }

    public static void reportSaveError(String desc, String engineErrorInfo) {
        send("SaveError", desc + "/" + engineErrorInfo);
    }

    public static void reportEncodeError(int percent) {
        // The percent sign is added here, so 42 becomes the label "42%".
        send("EncodeError", percent + "%");
    }

    public static void reportEncodeStall(int percent) {
        send("EncodeStall", percent + "%");
    }

    public static void reportMuxFailed(int lastProgress) {
        send("MuxFailed", "" + lastProgress);
    }

    public static void trackFileSizeDeviation(String percent, long expected, long actual) {
        // percent arrives as text and goes first: "12.5", 1000 and 1125 give "12.5/1000/1125".
        send("FileSizeDeviation", percent + "/" + expected + "/" + actual);
    }

    public static void trackMissingEditState(boolean noBundle, boolean noTranscode) {
        send("MissingEditState", "NoBundle=" + noBundle + ",NoTranscode=" + noTranscode);
    }
}
