/*
 * Shows a native ad in the banner slot after it loads. It first clears the layout and destroys any
 * banner views and their references, and then records the load with the activity's simple class
 * name.
 */
package com.jalralin.instashou;

import com.jalralin.ads.NativeAdManager;
import com.jalralin.util.AnalyticsTracker;

final class NativeAdLoadListener implements NativeAdManager.NativeAdLoadListener {

    final BaseActivity activity;

    NativeAdLoadListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onNativeAdLoaded(com.facebook.ads.a_2 nativeAd, int source) {
        // The old banners are cleared before the native ad is shown, so that only one ad occupies
        // bannerLayout.
        activity.bannerLayout.removeAllViews();
        BaseActivity.destroyFanView(activity.fanBannerView);
        activity.fanBannerView = null;
        BaseActivity.destroyAdmobView(activity.admobBannerView);
        activity.admobBannerView = null;

        activity.showNativeBannerAd((com.facebook.ads.p) nativeAd);
        AnalyticsTracker.trackAlert(activity, activity.getClass().getSimpleName(), "NativeAd", "Loaded");
    }
}
