/*
 * Background body of a BackgroundTask: marks the task as invoked, lowers the thread priority, runs
 * doInBackground on the stored params and returns what postResult gives back.
 */
package com.jalralin.shotgallery.display;

import android.os.Process;

import java.io.IOException;

final class ThumbnailLoadTask extends BackgroundTask.LoadTask {
    final BackgroundTask task;

    ThumbnailLoadTask(BackgroundTask task) {
        super();
        this.task = task;
    }

    @Override
    public final Object call() throws IOException {
        this.task.taskInvoked.set(true);
        // background thread priority
        Process.setThreadPriority(10);
        return this.task.postResult(this.task.doInBackground(this.params));
    }
}
