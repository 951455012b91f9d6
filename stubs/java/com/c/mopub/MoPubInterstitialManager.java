// Stand-in for a MoPub interstitial wrapper (com.c.mopub.MoPubInterstitialManager): the same
// manager as com.adsdk.interstitial.InterstitialAdManager under another name; never an ad ready.
package com.c.mopub;

import android.app.Activity;
import android.content.Context;

import com.adsdk.interstitial.InterstitialAdManager;

public class MoPubInterstitialManager {
    private static MoPubInterstitialManager instance;
    private final InterstitialAdManager manager;

    private MoPubInterstitialManager(InterstitialAdManager manager) {
        this.manager = manager;
    }

    public static synchronized MoPubInterstitialManager getInstance(Context context) {
        if (instance == null) {
            instance = new MoPubInterstitialManager(InterstitialAdManager.getInstance(context));
        }
        return instance;
    }

    public void init(Activity activity) {
        manager.init(activity);
    }
}
