package com.jalralin.instashou.videoengine;

import android.util.Log;

/**
 * The engine's log: lines go to the registered EngineLogger, or to logcat while none is
 * registered.
 */
public final class VideoEngineLog {

    private VideoEngineLog() {
    }

    public static void log(String tag, String msg) {
        EngineLogger logger = EngineLoggerRegistry.getLogger();
        if (logger != null) {
            logger.i(tag, msg);
        } else {
            Log.i(tag, msg);
        }
    }

    public static void logError(String tag, String msg) {
        EngineLogger logger = EngineLoggerRegistry.getLogger();
        if (logger != null) {
            logger.i(tag, "Error: " + msg);
        } else {
            Log.e(tag, msg);
        }
    }
}
