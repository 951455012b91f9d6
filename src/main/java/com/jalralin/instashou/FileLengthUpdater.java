/*
 * Runs on the activity handler for each ProgressTimerTask tick. It reads the cached video file
 * length and, only when it differs from cachedVideoSize and is above zero, reports progress and
 * stores it.
 */
package com.jalralin.instashou;

final class FileLengthUpdater implements Runnable {
    final ProgressTimerTask task;

    FileLengthUpdater(ProgressTimerTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        long length = this.task.activity.cachedVideoFile.length();
        if (this.task.activity.cachedVideoSize != length && length > 0) {
            this.task.activity.updateDownloadProgress(length);
            this.task.activity.cachedVideoSize = length;
        }
    }
}
