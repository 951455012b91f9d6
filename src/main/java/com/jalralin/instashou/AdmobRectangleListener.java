/*
 * Shows a loaded Admob rectangle ad by making it and the ad pager visible, adding it to the
 * activity's pager views once, then scheduling a pager slide and reporting ads as visible.
 */
package com.jalralin.instashou;

import android.view.View;

import com.jalralin.ads.NativeAdManager;
import com.jalralin.util.DebugLog;
import com.google.android.gms.ads.AdView;

final class AdmobRectangleListener implements NativeAdManager.AdmobViewListener {
    
    final BaseActivity activity;
    
    AdmobRectangleListener(BaseActivity baseActivity) {
        activity = baseActivity;
    }

    @Override
    public final void onAdViewLoaded(AdView adView) {
        adView.setVisibility(View.VISIBLE);
        activity.adPager.setVisibility(View.VISIBLE);
        // The contains check keeps a reloaded view from being added twice.
        if (!activity.adViews.contains(adView)) {
            activity.adViews.add(adView);
            activity.initAdViewPager();
        }
        activity.scheduleAdPagerSlide(0L);
        DebugLog.log("Test", "AdmobRectangleAdListener onAdLoaded call showLoadedVideoAd");
        activity.onAdsVisibilityChanged(true);
    }

}
