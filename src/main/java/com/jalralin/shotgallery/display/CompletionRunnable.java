/*
 * Runs a wrapped task, then calls scheduleNext on its TaskCompletion from a finally block. The
 * next task is therefore scheduled even when the wrapped one throws, and the exception still
 * propagates.
 */
package com.jalralin.shotgallery.display;

final class CompletionRunnable implements Runnable {
    final BackgroundTask.TaskCompletion taskCompletion;
    final Runnable runnable;

    CompletionRunnable(BackgroundTask.TaskCompletion taskCompletion, Runnable runnable) {
        this.taskCompletion = taskCompletion;
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        try {
            this.runnable.run();
        } finally {
            this.taskCompletion.scheduleNext();
        }
    }
}
