package com.jalralin.util;

public final class MemoryUtils {
    
    /**
     * Values are heap figures in mebibytes. For example, 268435456 bytes gives 256.0.
     */
    public static float getTotalMemoryMb() {
        float ret = (Runtime.getRuntime().totalMemory()) / 1024f / 1024f;
        return ret;
    }
    
    public static float getFreeMemoryMb() {
        float ret = (Runtime.getRuntime().freeMemory()) / 1024f / 1024f;
        return ret;
    }
    
    public static float getMaxMemoryMb() {
        float ret = (Runtime.getRuntime().maxMemory()) / 1024f / 1024f;
        return ret;
    }
}
