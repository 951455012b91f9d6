package com.jalralin.instashou;

import java.util.TimerTask;

/**
 * It's used to switch visibility between
 * {@link ResultPageActivity#saveCompleteText} and
 * {@link ResultPageActivity#saveProgressBar} on the UI thread.
 */
final class ResultPageTimerTask extends TimerTask {
    /**
     * The global activity, initialized in constructor.
     */
    final ResultPageActivity activity;

    /**
     * Constructor impl
     * @param activity the global entry for
     *                      the result page view
     */
    ResultPageTimerTask(final ResultPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Timer tasks run on the timer's own thread, so the view changes are handed to the UI
        // thread instead of made here.
        ResultPageVisibilityTask r = new ResultPageVisibilityTask(this);
        activity.runOnUiThread(r);
    }
}
