package com.jalralin.instashou;

import android.view.View;

import java.util.TimerTask;

/**
 * It's used to switch view visibility after timeout.
 */
final class ResultPageAdTimerTask extends TimerTask {
    /**
     * The result page activity, it is originally called
     * the global entry and is initialized only once before
     * all implementation of methods called.
     */
    final ResultPageActivity activity;
    /**
     * the view before animation
     */
    final View firstView;

    /**
     * the view after animation
     */
    final View secondView;

    /**
     * constructor impl
     * @param activity the global entry
     * @param firstView the view before the animation
     * @param secondView the view after the animation
     */
    ResultPageAdTimerTask(final ResultPageActivity activity,
                          final View firstView,
                          final View secondView) {
        this.activity = activity;
        this.firstView = firstView;
        this.secondView = secondView;
    }

    @Override
    public final void run() {
        // Runs on the timer's background thread, so the visibility changes are posted to the UI
        // thread rather than made here.
        ResultPageAdRunnable run = new ResultPageAdRunnable(this);
        activity.runOnUiThread(run);
    }
}
