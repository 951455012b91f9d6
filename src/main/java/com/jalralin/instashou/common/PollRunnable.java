/*
 * Runs on the main thread and calls the polling owner's refresh once per timer tick.
 */
package com.jalralin.instashou.common;

final class PollRunnable implements Runnable {

    final PollTimerTask task;

    PollRunnable(PollTimerTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.owner.refresh();
    }

}
