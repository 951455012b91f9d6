/*
 * Handles the ad refresh callback: it stops a pending refresh timer, then posts a hide or show of
 * the ad area to the UI thread depending on what the activity's ad views hold.
 */
package com.jalralin.instashou;

import android.view.View;

import com.jalralin.ads.AdManager;

final class AdRefreshListener implements AdManager.AdRefreshCallback {
    
    final BaseActivity activity;
    
    AdRefreshListener(BaseActivity baseActivity) {
        activity = baseActivity;
    }

    @Override
    public final void onRefresh() {
        if (activity.adPager == null || activity.adsViewLayout == null) {
            return;
        }
        
        // The timer and the refresh flag are cleared together, and only when both are set.
        if (activity.timer != null && AdManager.isAdRefreshing()) {
            activity.timer.cancel();
            activity.timer = null;
            AdManager.clearAdRefreshing();
        }
        
        if (activity.adsViewLayout.getChildCount() > 0) {
            activity.runOnUiThread(new HideAdRunnable(this));
        } else {
            if (activity.adPager.getVisibility() == View.VISIBLE && activity.adViews.size() > 0) {
                activity.runOnUiThread(new ShowAdRunnable(this));
            }
        }
    }
    
}
