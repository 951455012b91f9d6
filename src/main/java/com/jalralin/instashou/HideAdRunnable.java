/*
 * Runnable posted to the UI thread by AdRefreshListener that tells the activity the ad area is
 * hidden.
 */
package com.jalralin.instashou;

final class HideAdRunnable implements Runnable {
    
    final AdRefreshListener parent;
    
    HideAdRunnable(AdRefreshListener parentgListener) {
        this.parent = parentgListener;
    }

    @Override
    public final void run() {
        parent.activity.onAdsVisibilityChanged(false);
    }

}
