package com.jalralin.util;

import android.content.Context;

/**
 * A caught exception with what the caller knew at the time: logged, kept in the report log and
 * reported as handled.
 */
public final class ErrorLog {

    private ErrorLog() {
    }

    public static void report(Context context, Throwable t, String info) {
        DebugLog.error("ErrorLog", info, t);
        ReportLogBuffer.appendLog("Error:" + info + ":" + t);
        CrashReporter.report(context, t, false, false);
    }
}
