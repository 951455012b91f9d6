/*
 * Handles the Fan banner request: on error it logs, starts the Admob banner in its place and
 * discards the failed view; on load it places this banner in the activity's banner slot and
 * discards the Admob banner view.
 */
package com.jalralin.instashou;

import android.view.View;

import com.jalralin.util.AnalyticsTracker;
import com.jalralin.util.DebugLog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

final class FanBannerListener implements AdListener {
    
    final BaseActivity activity;
    
    FanBannerListener(BaseActivity baseActivity) {
        activity = baseActivity;
    }

    @Override
    public final void onError(Ad ad, AdError error) {
        DebugLog.log("BaseActivity", "FanBannerAdRequest Error:" + error.getErrorMessage());
        // The error code is tracked when an error object is present; otherwise the label ends in
        // NULL.
        AnalyticsTracker.trackPrimary(activity, "FanAd", "LoadBannerAd", 
                "Failed/Error/" + (error != null ? (Object) Integer.valueOf(error.getErrorCode()) : "NULL"));
        
        activity.initAdmobBannerAd();
        
        BaseActivity.destroyFanView(activity.fanBannerView);
        activity.fanBannerView.b();
        activity.fanBannerView = null;
        
    }

    @Override
    public final void onAdLoaded(Ad ad) {
        AnalyticsTracker.trackPrimary(activity, "FanAd", "LoadBannerAd", "Success");
        DebugLog.log("BaseActivity", "FanBannerAdRequest Loaded");
        activity.fillBannerAd((View) activity.fanBannerView);
        
        BaseActivity.destroyAdmobView(activity.admobBannerView);
        activity.fanBannerView.b();
        activity.admobBannerView = null;
    }

    /**
     * Clicks are not tracked.
     */
    @Override
    public final void onAdClicked(Ad ad) {
    }

}
