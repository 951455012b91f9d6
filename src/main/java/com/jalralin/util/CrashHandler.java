package com.jalralin.util;

import android.content.Context;

/**
 * The default handler of uncaught exceptions in the app and in the video service. The activities
 * still recorded as in front (ActivityTracker) are left as they are: at the next launch they tell
 * where the run crashed. The crash goes to the log and, with the logs, to the log server; then the
 * handler that was installed before takes over (and ends the process).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Context context;
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Thread.UncaughtExceptionHandler p = Thread.getDefaultUncaughtExceptionHandler();
        // installed again on a later start: chain to the handler before the first one
        this.previous = p instanceof CrashHandler ? ((CrashHandler) p).previous : p;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            DebugLog.error("CrashHandler", "uncaught in " + thread.getName(), ex);
            ReportLogBuffer.appendLog("Crash:" + ex);
            DebugLog.flush();
            ReportLogBuffer.sendReport(context, "Crash:" + thread.getName(), ex, true);
            // the process ends after this handler: the report is sent before it goes on
            Thread sender = new Thread(new ErrorLogSender(context, ex, true));
            sender.start();
            sender.join(20000);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
