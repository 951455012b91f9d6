package com.jalralin.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalralin.instashou.layout.AppPreferences;

/**
 * Counts how often the video watermark has been shown, in the app preferences.
 */
public final class WatermarkHelper {

    private WatermarkHelper() {
    }

    public static void onWatermarkShown(Context context) {
        SharedPreferences prefs = AppPreferences.getPrefs(context);
        prefs.edit().putInt("WatermarkShownCount", prefs.getInt("WatermarkShownCount", 0) + 1).apply();
    }
}
