package com.jalralin.instashou;

import android.view.View;

import com.jalralin.ads.AdManager;
import com.jalralin.util.AnalyticsTracker;
import com.jalralin.util.AppUtils;

/**
 * It's used to process view changing and tracking
 * after specified intervals.
 */
final class ResultPageAdRunnable implements Runnable {

    /**
     * the timer task that posted this runnable.
     */
    final ResultPageAdTimerTask task;

    /**
     * constructor impl
     * @param task the runnable object
     */
    ResultPageAdRunnable(final ResultPageAdTimerTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.firstView.setVisibility(View.GONE);
        task.secondView.setVisibility(View.VISIBLE);
        // The activity's timer reference is cleared once this fires, so later code sees no pending
        // timer.
        task.activity.timer = null;

        // Without a loaded video ad only a tip is shown; the play event is tracked only when an ad
        // is ready.
        if (!AdManager.isVideoAdReady()) {
            AppUtils.showToast(task.activity, task.activity.getResources().getString(R.string.no_video_ad_tip));
        } else {
            AnalyticsTracker.trackFlow(task.activity.getBaseContext(), task.activity.getScreenName(), "VideoAdDialog", "Play");
        }
    }
}
