/*
 * Loads the crop bitmap through failedToLoadBitmap and posts either the failure or the result
 * runnable to the activity handler. The loading runs on whatever thread executes this runnable.
 */
package com.jalralin.instashou;

final class ImageCropLoader implements Runnable {

    final ImageCropActivity activity;

    ImageCropLoader(ImageCropActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // No load is attempted once the activity is destroyed.
        if (!activity.destroyed) {
            if (activity.failedToLoadBitmap()) {
                activity.handler.post(new ImageCropLoadFailedRunnable(this));
            } else if (!activity.destroyed) {
                activity.handler.post(new ImageCropLoadResultRunnable(this));
            }
        }
    }
}
