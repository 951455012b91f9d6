/*
 * Wraps one call to setRotatedBitmap on the image view, with the bitmap and reset flag fixed at
 * construction, so it can run later as a Runnable.
 */
package com.jalralin.instashou.crop;

final class BitmapUpdateTask implements Runnable {
    final RotatedBitmap bitmap;
    final ImageViewTouchBase imageView;
    final boolean resetBase;

    BitmapUpdateTask(ImageViewTouchBase imageView, RotatedBitmap bitmap, boolean resetBase) {
        this.imageView = imageView;
        this.bitmap = bitmap;
        this.resetBase = resetBase;
    }

    @Override
    public final void run() {
        this.imageView.setRotatedBitmap(this.bitmap, this.resetBase);
    }
}
