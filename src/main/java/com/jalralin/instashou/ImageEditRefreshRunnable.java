/*
 * Fits the grid container to mPreviewLayoutHeightWhenCollageGalleryShow and then redraws the
 * canvas.
 */
package com.jalralin.instashou;

final class ImageEditRefreshRunnable implements Runnable {

    final ImageEditActivity activity;

    ImageEditRefreshRunnable(ImageEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.mGridContainerItem.refitToSize(activity.mPreviewLayoutHeightWhenCollageGalleryShow);
        activity.canvasView.invalidate();
    }
}
