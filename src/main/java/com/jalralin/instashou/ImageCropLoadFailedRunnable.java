/*
 * Runs after ImageCropLoader reports a load failure: it shows the open-failed toast and then
 * closes the crop screen.
 */
package com.jalralin.instashou;

import com.jalralin.util.AppUtils;

final class ImageCropLoadFailedRunnable implements Runnable {

    final ImageCropLoader loader;

    ImageCropLoadFailedRunnable(ImageCropLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void run() {
        AppUtils.showToast(loader.activity, loader.activity.getString(R.string.open_image_failed_hint));
        loader.activity.closeCrop();
    }
}
