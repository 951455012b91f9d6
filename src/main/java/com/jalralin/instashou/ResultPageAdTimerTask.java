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
     * @param paramActivity the global entry
     * @param paramFirstView the view before the animation
     * @param paramSecondView the view after the animation
     */
    ResultPageAdTimerTask(final ResultPageActivity paramActivity,
                          final View paramFirstView,
                          final View paramSecondView) {
        activity = paramActivity;
        firstView = paramFirstView;
        secondView = paramSecondView;
    }

    @Override
    public final void run() {
        // Runs on the timer's background thread, so the visibility changes are posted to the UI
        // thread rather than made here.
        ResultPageAdRunnable run = new ResultPageAdRunnable(this);
        activity.runOnUiThread(run);
    }
}
