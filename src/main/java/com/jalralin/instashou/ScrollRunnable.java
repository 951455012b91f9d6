/*
 * Smoothly scrolls the activity's ad scroll view horizontally to a fixed x offset when run, doing
 * nothing if that view is absent.
 */
package com.jalralin.instashou;

final class ScrollRunnable implements Runnable {
    
    final BaseActivity activity;
    
    final int scrollX;
    
    ScrollRunnable(BaseActivity parent, int scrollXValue) {
        this.activity = parent;
        this.scrollX = scrollXValue;
    }

    @Override
    public final void run() {
        if (activity.adsScrollView != null) {
            activity.adsScrollView.smoothScrollTo(scrollX, 0);
        }
    }

}
