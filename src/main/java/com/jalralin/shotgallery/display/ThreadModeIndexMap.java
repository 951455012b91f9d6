/*
 * Maps LoadStrategy ordinals to small integers for switch dispatch: RUNNING maps to 1, FINISHED to
 * 2 and every other constant to 0. A constant missing at run time leaves its slot at 0.
 */
package com.jalralin.shotgallery.display;

final class ThreadModeIndexMap {
    static final int[] statusIndex = new int[BackgroundTask.LoadStrategy.values().length];

    static {
        try {
            ThreadModeIndexMap.statusIndex[BackgroundTask.LoadStrategy.RUNNING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ThreadModeIndexMap.statusIndex[BackgroundTask.LoadStrategy.FINISHED.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
    }
}
