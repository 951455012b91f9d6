/*
 * Timer task that, on each tick, posts a FileLengthUpdater to the activity handler, so the length
 * check runs on the handler's thread instead of the timer thread.
 */
package com.jalralin.instashou;

import java.util.TimerTask;

final class ProgressTimerTask extends TimerTask {
    final VideoEditActivity activity;

    ProgressTimerTask(VideoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.handler.post(new FileLengthUpdater(this));
    }
}
