/*
 * Posted to the activity handler by VideoInitTask before a cloud video copy. It starts the
 * cached-file monitor and shows the download progress dialog.
 */
package com.jalralin.instashou;

final class DownloadProgressRunnable implements Runnable {
    final VideoInitTask task;

    DownloadProgressRunnable(VideoInitTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.activity.startCachedFileMonitor();
        this.task.activity.showProgressDialog(this.task.activity.getString(R.string.download_video_progress_title), true, true);
    }
}
