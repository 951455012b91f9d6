package com.jalralin.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalralin.instashou.layout.AppPreferences;

/**
 * When the result pages show an interstitial, from the cloud settings ("cloudsetting"): whether
 * the video (type 1) or photo (type 2) interstitial is on, after how many saves the first one
 * shows, and after how many saves each later one shows. The save counters and the first-shown
 * flags are the ones ResultPageActivity keeps in AppPreferences.
 */
public final class AdPolicy {

    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_PHOTO = 2;

    private final int type;
    private final boolean enabled;
    private final int firstInterval;
    private final int interval;

    private AdPolicy(int type, boolean enabled, int firstInterval, int interval) {
        this.type = type;
        this.enabled = enabled;
        this.firstInterval = firstInterval;
        this.interval = interval;
    }

    public static AdPolicy loadPolicy(Context context, int type) {
        SharedPreferences cloud = context.getSharedPreferences("cloudsetting", Context.MODE_PRIVATE);
        String prefix = type == TYPE_VIDEO ? "video" : "photo";
        return new AdPolicy(type, cloud.getBoolean(prefix + "InterstitialEnabled", true),
                cloud.getInt(prefix + "FirstInterstitialSaves", 1),
                cloud.getInt(prefix + "InterstitialSaves", 3));
    }

    public boolean isVideoAdEnabled() {
        return type == TYPE_VIDEO && enabled;
    }

    public boolean isPhotoAdEnabled() {
        return type == TYPE_PHOTO && enabled;
    }

    public static boolean shouldShowVideoInterstitial(Context context) {
        return loadPolicy(context, TYPE_VIDEO).isDue(context,
                AppPreferences.getVideoSaveTimesSinceLastInterstitial(context),
                "isFirstVideoInterstitialFinished");
    }

    public static boolean shouldShowPhotoInterstitial(Context context) {
        return loadPolicy(context, TYPE_PHOTO).isDue(context,
                AppPreferences.getPhotoSaveTimesSinceLastInterstitial(context),
                "isFirstPhotoInterstitialFinished");
    }

    /** The counter holds the saves before this one, so the first interval of 1 means this save. */
    private boolean isDue(Context context, int savesSinceLast, String firstFinishedKey) {
        if (!enabled) {
            return false;
        }
        boolean firstFinished = AppPreferences.getPrefs(context).getBoolean(firstFinishedKey, false);
        return savesSinceLast + 1 >= (firstFinished ? interval : firstInterval);
    }
}
