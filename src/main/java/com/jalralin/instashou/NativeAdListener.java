/*
 * When a native ad loads, drops the Admob rectangle path by clearing its listener and removing
 * those ads, inflates the native ad into the ads layout, passes the ad and preload time to the
 * activity, and schedules showing it.
 */
package com.jalralin.instashou;

import com.jalralin.ads.NativeAdManager;
import com.jalralin.util.AnalyticsTracker;
import com.jalralin.util.DebugLog;
import com.facebook.ads.Ad;

final class NativeAdListener implements NativeAdManager.NativeAdListener {

    NativeAdListener(BaseActivity baseActivity) {
        activity = baseActivity;
    }
    
    final BaseActivity activity;

    @Override
    public final void onAdLoaded(Ad nativeAd, int preloadTime) {
        activity.adManager.setAdmobListener((NativeAdManager.AdmobViewListener) null);
        activity.removeAdmobRectangleAds();
        activity.inflateNativeAd(activity.adsViewLayout, false);
        activity.onNativeAdLoaded((com.facebook.ads.p) nativeAd, preloadTime);
        activity.showAdsAfterDelay(preloadTime, 0L);
        AnalyticsTracker.trackPrimary(activity, activity.getClass().getSimpleName(), "NativeAd", "Loaded");
        DebugLog.log("Test", "FanNativeAdListener onAdLoaded call showLoadedVideoAd");
        // The visibility flag is set false right after the delayed show is scheduled.
        activity.onAdsVisibilityChanged(false);
    }

}
