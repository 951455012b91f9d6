/*
 * Delivers a music import result on the UI thread. onMusicPicked gets the output path on success
 * or null on failure, along with the task's initUri and tmpName.
 */
package com.jalralin.instashou;

final class MusicImportCallback implements Runnable {
    final String outputPath;
    final MusicImportTask task;
    final Boolean success;

    MusicImportCallback(MusicImportTask task, Boolean success, String outputPath) {
        this.task = task;
        this.success = success;
        this.outputPath = outputPath;
    }

    @Override
    public final void run() {
        this.task.activity.onMusicPicked(this.success ? this.outputPath : null, this.task.initUri, this.task.tmpName);
    }
}
