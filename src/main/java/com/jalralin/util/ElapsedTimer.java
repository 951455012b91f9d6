/*
 * Measures wall-clock time between start and stop on one shared instance that is created lazily on
 * the first getInstance call. logElapsedTime stops it, logs the seconds elapsed and restarts it,
 * so repeated calls log the time since the previous call. If start was never called, startTime is
 * 0 and the first value logged counts from the epoch.
 */
package com.jalralin.util;

import android.util.Log;

/**
 * Define a timer to calc the elaped time
 */
public final class ElapsedTimer {
    public boolean running = false;
    public long startTime, endTime;
    public static ElapsedTimer mElapsedTimer;

    public static ElapsedTimer getInstance() {
        if (mElapsedTimer == null) {
            mElapsedTimer = new ElapsedTimer();
        }
        return mElapsedTimer;
    }

    public final void start() {
        running = true;
        startTime = System.currentTimeMillis();
    }

    public final void stop() {
        running = false;
        endTime = System.currentTimeMillis();
    }

    public final float getElapsedSeconds() {
        // Milliseconds are divided by 1000, so 1500 ms reads as 1.5.
        return ((float) (endTime - startTime)) / 1000;
    }

    public static void logElapsedTime(String tag) {
        getInstance().stop();
        Log.e("", tag + ":" + getInstance().getElapsedSeconds());
        getInstance().start();
    }

}
