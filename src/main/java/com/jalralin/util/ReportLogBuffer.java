/*
 * Keeps two rolling text logs for error reports, a short one capped at 8192 characters and a long
 * one capped at 32768, both trimmed from the front so the newest text stays. Both logs are null,
 * and appends are ignored, until reset runs. Entries end with "|", and a section starts after a
 * blank line when the last entry ended with one.
 */
package com.jalralin.util;

import android.content.Context;

/**
 * Collects report log text
 */
public class ReportLogBuffer {

    private static StringBuilder shortLog;
    private static StringBuilder longLog;

    public static String getShortLog() {
        // Returns an empty string before reset rather than null.
        return shortLog != null ? shortLog.toString() : "";
    }

    public static String getLongLog() {
        return longLog != null ? longLog.toString() : "";
    }

    //start collecting with empty logs
    public static void reset() {
        shortLog = new StringBuilder();
        longLog = new StringBuilder();
    }

    public static void sendReport(Context context, String memoryInfo, Throwable e, boolean appIsCrashed) {
        // Passes the arguments straight to AnalyticsTracker and reads neither log here.
        AnalyticsTracker.trackException(context, memoryInfo, e, appIsCrashed);
    }

    //update report log content
    public static void appendLog(String str) {
        if (shortLog != null) {
            DebugLog.log("ReportUtils", str);
            synchronized (ReportLogBuffer.class) {
                // A log at 8190 characters grows to 8194 with "abc|", and the first 4 characters
                // are then removed to return it to 8192.
                shortLog.append(str).append("|");
                if (shortLog.length() > 8 * 1024) {
                    shortLog.delete(0, shortLog.length() - 8 * 1024);
                }

                longLog.append(str).append("|");
                if (longLog.length() > 32 * 1024) {
                    longLog.delete(0, longLog.length() - 32 * 1024);
                }
            }
        }
    }

    public static void appendLogSection(String str) {
        if (shortLog != null) {
            synchronized (ReportLogBuffer.class) {
                // A blank line is added only after a "|"-terminated entry, so back-to-back
                // sections join with no separator.
                if (shortLog.toString().endsWith("|")) {
                    shortLog.append("\n\n");
                }
                shortLog.append(str);
                if (shortLog.length() > 8 * 1024) {
                    shortLog.delete(0, shortLog.length() - 8 * 1024);
                }
                DebugLog.log("ReportUtils", str);

                if (longLog.toString().endsWith("|")) {
                    longLog.append("\n\n");
                }
                longLog.append(str);

                if (longLog.length() > 32 * 1024) {
                    longLog.delete(0, longLog.length() - 32 * 1024);
                }
            }
        }
    }

}
