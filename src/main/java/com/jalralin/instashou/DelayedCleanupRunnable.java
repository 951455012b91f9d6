/*
 * Deferred cleanup that runs after a save is cancelled. It deletes the output file when
 * mediaFilePath is set, then calls finishSaving on the activity that owns the listener.
 */
package com.jalralin.instashou;

import com.jalralin.util.FileUtils;

final class DelayedCleanupRunnable implements Runnable {
    final CancelSaveYesClickListener listener;

    DelayedCleanupRunnable(CancelSaveYesClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        if (this.listener.activity.mediaFilePath != null) {
            FileUtils.deleteFile(this.listener.activity.mediaFilePath);
        }
        this.listener.activity.finishSaving();
    }
}
