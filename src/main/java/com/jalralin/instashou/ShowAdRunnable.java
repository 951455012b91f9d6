package com.jalralin.instashou;

/**
 * Runnable posted to the UI thread by AdRefreshListener that tells the activity the ad area is
 * visible.
 */
final class ShowAdRunnable implements Runnable {
    
    final AdRefreshListener parent;
    
    ShowAdRunnable(AdRefreshListener parentgListener) {
        this.parent = parentgListener;
    }

    @Override
    public final void run() {
        parent.activity.onAdsVisibilityChanged(true);
    }

}
