package com.jalralin.instashou;

import com.jalralin.instashou.layout.VideoServicePrefs;

/**
 * Runs saveVideo off the UI thread and clears the stored service pid, then delivers the result
 * code on the UI thread.
 */
final class SaveVideoTask implements Runnable {
    final VideoEditActivity activity;

    SaveVideoTask(VideoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        int result = this.activity.saveVideo();
        VideoServicePrefs.clearServicePid(this.activity);
        this.activity.runOnUiThread(new SaveResultHandler(this, result));
    }
}
