/*
 * Timer callback that, from the timer thread, posts a PollRunnable to the owner context's main
 * looper, so that refresh runs on the UI thread.
 */
package com.jalralin.instashou.common;

import android.os.Handler;

import java.util.TimerTask;

final class PollTimerTask extends TimerTask {

    final VideoEditView owner;

    PollTimerTask(VideoEditView view) {
        this.owner = view;
    }

    @Override
    public final void run() {
        final Handler mainLooper = new Handler(this.owner.context.getMainLooper());
        mainLooper.post(new PollRunnable(this));
    }
}
