package com.jalralin.instashou;

import android.app.Application;
import android.content.Context;

/**
 * Runs in the UI process and in the video service's process; each process keeps its own instance.
 */
public class InstashotApplication extends Application {

    private static InstashotApplication sInstance;

    public static InstashotApplication getInstance() {
        return sInstance;
    }

    public static Context getAppContext() {
        return sInstance;
    }

    public static Context getContext() {
        return getAppContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // Loads AsyncTask on the main thread before any worker thread touches it.
        new InstashotApplicationTask(this);
    }
}
