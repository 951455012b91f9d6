// Stand-in for an interstitial-ad SDK's manager (com.adsdk.interstitial.InterstitialAdManager):
// the ad networks are not rebuilt, so an interstitial is never ready and show() shows nothing.
package com.adsdk.interstitial;

import android.app.Activity;
import android.content.Context;

public class InterstitialAdManager {
    private static InterstitialAdManager instance;

    public static synchronized InterstitialAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new InterstitialAdManager();
        }
        return instance;
    }

    public void init(Activity activity) {
    }

    public boolean isReady() {
        return false;
    }

    /** Shows the interstitial if one is ready; answers whether one was shown. */
    public boolean show() {
        return isReady();
    }
}
