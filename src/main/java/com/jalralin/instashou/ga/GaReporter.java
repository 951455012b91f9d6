/*
 * Turns save outcomes, encoder choices and failure codes into save-kind hits under one category,
 * and GAMessage.post routes each one straight to AnalyticsTracker or through the video service's
 * handler. Labels carry a result code, the encoder choice, or whether a save was pending.
 */
package com.jalralin.instashou.ga;

/**
 * Video save outcomes. Runs in the app's process and in the video service's process (see
 * GAMessage.post).
 */
public final class GaReporter {

    private static final String CATEGORY = "VideoSave";

    private GaReporter() {
    }

    private static void send(String action, String label) {
        GAMessage.post(GAMessage.KIND_SAVE, CATEGORY, action, label);
    }

    /**
     * Gives the label shared by the six outcome methods and the speed action: true gives
     * "PendingSave" and false gives "NoPendingSave".
     */
    private static String pending(boolean hasPendingSave) {
        return hasPendingSave ? "PendingSave" : "NoPendingSave";
    }

    public static void saveSuccess(boolean hasPendingSave) {
        send("Success", pending(hasPendingSave));
    }

    public static void saveFailed(boolean hasPendingSave) {
        send("Failed", pending(hasPendingSave));
    }

    public static void saveCancelled(boolean hasPendingSave) {
        send("Cancelled", pending(hasPendingSave));
    }

    public static void saveFinished(boolean hasPendingSave) {
        send("Finished", pending(hasPendingSave));
    }

    public static void saveFailedNotified(boolean hasPendingSave) {
        send("FailedWithNotification", pending(hasPendingSave));
    }

    public static void saveFailedWithoutNotification(boolean hasPendingSave) {
        send("FailedWithoutNotification", pending(hasPendingSave));
    }

    public static void reportError(int result) {
        send("Error", "" + result);
    }

    public static void reportSwFallbackReason(int reason) {
        send("SwFallbackReason", "" + reason);
    }

    public static void trackHwSaveFailure(int code) {
        send("HwFailed", "" + code);
    }

    public static void trackSaveFailure(int code) {
        send("SaveFailed", "" + code);
    }

    public static void trackNotification(int code) {
        send("Notification", "" + code);
    }

    public static void trackNotificationCleared(int code) {
        send("NotificationCleared", "" + code);
    }

    /**
     * reportSaveStart and reportHardwareEncoding use the same label words and differ only by
     * action, "Start" or "Encoder".
     */
    public static void reportSaveStart(boolean withHardware) {
        send("Start", withHardware ? "Hardware" : "Software");
    }

    public static void reportHardwareEncoding(boolean withHardware) {
        send("Encoder", withHardware ? "Hardware" : "Software");
    }

    /**
     * Both resume starts use the action "ResumeStart" and differ only in the label, "Hardware" or
     * "SoftwareMux".
     */
    public static void reportHwSaveStart() {
        send("ResumeStart", "Hardware");
    }

    public static void reportSwMuxStart() {
        send("ResumeStart", "SoftwareMux");
    }

    public static void reportSwFallback() {
        send("SwFallback", "");
    }

    public static void reportEncodeTestFailure() {
        send("EncodeTestFailed", "");
    }

    public static void onSaveStarted() {
        send("Click", "");
    }

    /**
     * Here the pending flag goes into the action, not the label: a pending save with ratio "1.5"
     * and report "r" gives action "Speed_PendingSave" and label "1.5/r".
     */
    public static void trackSaveSpeed(boolean hasPendingSave, String ratio, String report) {
        send("Speed_" + pending(hasPendingSave), ratio + "/" + report);
    }
}
