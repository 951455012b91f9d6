/*
 * Tries to reload the grid container at most twice and catches OutOfMemoryError. Between failed
 * tries it releases the container and asks for garbage collection. Whatever the outcome, it posts
 * ImageEditRefreshAfterRetryRunnable to redraw and dismiss the dialog.
 */
package com.jalralin.instashou;

import com.jalralin.util.DebugLog;

final class ImageEditOomRetryRunnable implements Runnable {

    final ImageEditActivity activity;

    ImageEditOomRetryRunnable(ImageEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        boolean reloadImageSuccess = false;
        // retryTime takes the values 0 and 1, so there are two tries.
        for (int retryTime = 0; retryTime <= 1; retryTime++) {
            try {
                reloadImageSuccess = activity.mGridContainerItem.reload();
                DebugLog.log("ImageEditActivity", "reloadImage in onFilterSelected, reloadImageSuccess=" + reloadImageSuccess);
            } catch (OutOfMemoryError e) {
                DebugLog.log("ImageEditActivity", "BackgroundItem init in onFilterSelected, caught an oom!");
                reloadImageSuccess = false;
            }
            if (reloadImageSuccess) {
                break;
            } else {
                // Frees the container's memory before the next try. This also runs after the
                // second failure, so the container is left released.
                activity.mGridContainerItem.release();
                System.gc();
                System.gc();
                DebugLog.log("ImageEditActivity", "Out of memory in onFilterSelected, retryTime="
                        + (retryTime + 1));
            }
        }
        // Posted even when both tries fail, so that the progress dialog is always closed.
        activity.getHandler().post(new ImageEditRefreshAfterRetryRunnable(this));
    }
}
