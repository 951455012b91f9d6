package com.jalralin.instashou;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.jalralin.util.BitmapUtils;

/**
 * Applies the result thumbnail on the UI thread and narrows the view for portrait images to keep
 * their aspect ratio.
 */
final class ResultThumbnailApplyTask implements Runnable {

    /**
     * The task for result thumbnail loading
     */
    final ResultThumbnailTask task;
    /**
     * The loaded thumbnail, may be null.
     */
    final Bitmap bitmap;

    /**
     * Constructor of impl
     * @param task the loading task to {@link #task}
     * @param bitmap the bitmap object could be null
     */
    ResultThumbnailApplyTask(final ResultThumbnailTask task,
                                    final Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        // A null or invalid bitmap leaves the view, the icon and the layout untouched.
        if (bitmap != null
                && task.activity.thumbnailView != null
                && BitmapUtils.isValid(bitmap)) {
            task.activity.thumbnailView.setImageBitmap(bitmap);
            task.activity.previewView.setImageResource(task.activity.currentIndex);
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();

            // portrait thumbnails keep the view height and scale the width
            if (bitmapHeight > bitmapWidth) {
                int layoutWidth = task.activity.thumbnailView.getLayoutParams().width;
                int layoutHeight = task.activity.thumbnailView.getLayoutParams().height;
                // Multiplying before dividing keeps integer precision: a 300x400 bitmap in a
                // 200-high view gives 300*200/400 = 150 wide. Landscape or square bitmaps keep the
                // layout.
                int proportion = bitmapWidth * layoutHeight / bitmapHeight;
                ViewGroup.LayoutParams layoutParams = task.activity.thumbnailView.getLayoutParams();
                layoutParams.width = proportion;
                layoutParams.height = layoutHeight;
                task.activity.thumbnailView.setLayoutParams(layoutParams);
            }
        }
    }
}
