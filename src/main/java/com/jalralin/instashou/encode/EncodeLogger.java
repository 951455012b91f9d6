/*
 * Forwards the video engine's verbose, debug and info log calls to DebugLog and returns its
 * result; EncodeTask creates one and registers it in its constructor.
 */
package com.jalralin.instashou.encode;

import com.jalralin.instashou.videoengine.EngineLogger;
import com.jalralin.util.DebugLog;

/**
 * 将VideoEngine的日志输出到DebugLog.
 */
final class EncodeLogger implements EngineLogger {

    final EncodeTask task;

    EncodeLogger(EncodeTask task) {
        this.task = task;
    }

    @Override
    public int v(String tag, String msg) {
        return DebugLog.v(tag, msg);
    }

    @Override
    public int d(String tag, String msg) {
        return DebugLog.d(tag, msg);
    }

    @Override
    public int i(String tag, String msg) {
        return DebugLog.i(tag, msg);
    }
}
