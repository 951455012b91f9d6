/*
 * Reports Admob banner load results to analytics and the debug log; on success it hands the loaded
 * banner view to the activity to place in the banner slot.
 */
package com.jalralin.instashou;

import android.view.View;

import com.jalralin.util.AnalyticsTracker;
import com.jalralin.util.DebugLog;
import com.google.android.gms.ads.AdListener;

final class AdmobBannerListener extends AdListener {
    
    final BaseActivity activity;
    
    AdmobBannerListener(BaseActivity baseActivity) {
        activity = baseActivity;
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) {
        // The failure path only records the error; no other banner request is started here.
        super.onAdFailedToLoad(errorCode);
        AnalyticsTracker.trackPrimary(activity, "Admob", "LoadBannerAd", "Failed");
        DebugLog.log("BaseActivity", "AdmobBannerLoadError");
    }

    @Override
    public final void onAdLoaded() {
        super.onAdLoaded();
        DebugLog.log("BaseActivity", "AdmobBannerLoadedSuccess");
        AnalyticsTracker.trackPrimary(activity, "Admob", "LoadBannerAd", "Success");
        activity.fillBannerAd((View) activity.admobBannerView);
    }

}
