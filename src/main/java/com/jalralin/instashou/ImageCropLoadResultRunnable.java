/*
 * Runs after ImageCropLoader finishes without reporting failure, and checks the loaded
 * sourceBitmap. A valid bitmap is put into the crop view, the original ratio is applied and
 * selected, and the progress view is hidden. An invalid one leads to the same toast and close as a
 * reported failure.
 */
package com.jalralin.instashou;

import android.view.View;

import com.jalralin.util.AppUtils;
import com.jalralin.util.BitmapUtils;
import com.jalralin.util.DebugLog;

final class ImageCropLoadResultRunnable implements Runnable {

    final ImageCropLoader loader;

    ImageCropLoadResultRunnable(ImageCropLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void run() {
        // A second check is needed because ImageCropLoader posts this runnable whenever
        // failedToLoadBitmap returns false, without checking the bitmap itself.
        if (BitmapUtils.isValid(loader.activity.sourceBitmap)) {
            loader.activity.cropImageView.setImageBitmap(loader.activity.sourceBitmap);
            // The bitmap is given to the view twice, as the displayed image and as the source
            // bitmap.
            loader.activity.cropImageView.setSourceBitmap(loader.activity.sourceBitmap);
            DebugLog.log("ImageCropActivity", "Crop: load bitmap success");
            // Matches the state of the original-ratio button, so the first crop uses the pair 0, 0
            // and that button appears selected.
            loader.activity.setCropRatio(0, 0);
            loader.activity.selectRatioButton(loader.activity.btnCropOriginal);
            // The null and visibility checks let this run even when the progress view was never
            // created or is already hidden.
            if (loader.activity.progressView != null && loader.activity.progressView.getVisibility() == View.VISIBLE) {
                loader.activity.progressView.setVisibility(View.GONE);
            }
            return;
        } else {
            // Same outcome as ImageCropLoadFailedRunnable.
            DebugLog.log("ImageCropActivity", "Crop: load bitmap failed");
            AppUtils.showToast(loader.activity, loader.activity.getString(R.string.open_image_failed_hint));
            loader.activity.closeCrop();
        }
    }
}
