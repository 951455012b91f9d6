package com.jalralin.instashou;

import android.view.View;

/**
 * It shows {@link ResultPageActivity#saveCompleteText}
 * and hides {@link ResultPageActivity#saveProgressBar}.
 */
final class ResultPageVisibilityTask implements Runnable {
    /**
     * the timer task that posted this runnable.
     */
    final ResultPageTimerTask task;

    /**
     * Constructor impl
     * @param task the runnable object to {@link #task}
     */
    ResultPageVisibilityTask(final ResultPageTimerTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        // Both views must be non-null by the time the timer fires; neither is checked here.
        task.activity.saveCompleteText.setVisibility(View.VISIBLE);
        task.activity.saveProgressBar.setVisibility(View.GONE);
    }
}
