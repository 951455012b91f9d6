/*
 * Runnable that scrolls the activity's ads to the captured position, so the move can be posted
 * instead of run at once.
 */
package com.jalralin.instashou;

final class SetPagerItemRunnable implements Runnable {
    
    final BaseActivity activity;
    
    final int position;
    
    SetPagerItemRunnable(BaseActivity baseActivity, int position) {
        this.activity = baseActivity;
        this.position = position;
    }

    @Override
    public final void run() {
        activity.scrollAdsTo(position);
    }
    
}
