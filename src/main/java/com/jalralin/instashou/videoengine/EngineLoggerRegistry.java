package com.jalralin.instashou.videoengine;

/**
 * Holds the logger the engine writes to. The last one registered wins.
 */
public final class EngineLoggerRegistry {

    private static volatile EngineLogger logger;

    private EngineLoggerRegistry() {
    }

    public static void register(EngineLogger engineLogger) {
        logger = engineLogger;
    }

    static EngineLogger getLogger() {
        return logger;
    }
}
