/*
 * Runnable that shows a seek time through DialogHelper. The time is fixed when the runnable is
 * built, so each posted instance shows its own value.
 */
package com.jalralin.instashou;

import com.jalralin.util.DialogHelper;

final class SeekTimeRunnable implements Runnable {
    final VideoEditActivity activity;
    final long seekingTime;

    SeekTimeRunnable(VideoEditActivity activity, long seekingTime) {
        this.activity = activity;
        this.seekingTime = seekingTime;
    }

    @Override
    public final void run() {
        DialogHelper.showSeekTime(this.activity, this.seekingTime);
    }
}
