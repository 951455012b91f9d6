// Stand-in for an interstitial-ad wrapper (com.common.ads.InterstitialAds): the same manager as
// com.adsdk.interstitial.InterstitialAdManager under another name; never an ad ready.
package com.common.ads;

import android.content.Context;

import com.adsdk.interstitial.InterstitialAdManager;

public class InterstitialAds {
    private static InterstitialAds instance;
    private final InterstitialAdManager manager;

    private InterstitialAds(InterstitialAdManager manager) {
        this.manager = manager;
    }

    public static synchronized InterstitialAds getInstance(Context context) {
        if (instance == null) {
            instance = new InterstitialAds(InterstitialAdManager.getInstance(context));
        }
        return instance;
    }

    public boolean isReady() {
        return manager.isReady();
    }

    public void show() {
        manager.show();
    }
}
