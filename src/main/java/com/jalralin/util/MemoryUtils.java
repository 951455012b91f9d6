/*
 * Reports the Runtime heap figures in mebibytes by dividing bytes by 1024 twice.
 */
package com.jalralin.util;

public final class MemoryUtils {
    
    public static float getTotalMemoryMb() {
        return (Runtime.getRuntime().totalMemory()) / 1024f / 1024f;
    }
    
    public static float getFreeMemoryMb() {
        return (Runtime.getRuntime().freeMemory()) / 1024f / 1024f;
    }
    
    public static float getMaxMemoryMb() {
        return (Runtime.getRuntime().maxMemory()) / 1024f / 1024f;
    }
}
