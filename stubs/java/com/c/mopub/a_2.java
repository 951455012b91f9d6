// Stand-in for a MoPub interstitial wrapper's obfuscated class (com.c.mopub.a): the same manager
// as com.adsdk.interstitial.InterstitialAdManager; a(Context) gets it, b() answers whether an
// interstitial is ready (never), a() shows it.
package com.c.mopub;

import android.content.Context;

import com.adsdk.interstitial.InterstitialAdManager;

public class a_2 {
    private static a_2 instance;
    private final InterstitialAdManager manager;

    private a_2(InterstitialAdManager manager) {
        this.manager = manager;
    }

    public static synchronized a_2 a(Context context) {
        if (instance == null) {
            instance = new a_2(InterstitialAdManager.getInstance(context));
        }
        return instance;
    }

    public boolean b() {
        return manager.isReady();
    }

    public void a() {
        manager.show();
    }
}
