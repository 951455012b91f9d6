package com.jalralin.instashou.videoengine;

/**
 * Where the engine's log lines go; EncodeTask registers one that writes to DebugLog.
 */
public interface EngineLogger {

    int v(String tag, String msg);

    int d(String tag, String msg);

    int i(String tag, String msg);
}
