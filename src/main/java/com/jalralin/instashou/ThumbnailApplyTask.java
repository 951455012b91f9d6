package com.jalralin.instashou;

import android.graphics.Bitmap;

import com.jalralin.instashou.layout.MediaItem;
import com.jalralin.util.AppUtils;
import com.jalralin.util.BitmapUtils;

/**
 * used to apply the generated source thumbnail
 * to corresponding view.
 */
final class ThumbnailApplyTask implements Runnable {
    /**
     * The task for thumbnail loading
     */
    final ThumbnailLoadTask loadTask;

    /**
     * the loaded thumbnail, may be null.
     */
    final Bitmap bitmap;

    /**
     * the media the thumbnail belongs to.
     */
    final MediaItem source;

    /**
     * constructor impl
     * @param task the loading task object
     * @param bitmap the bitmap object to {@link #bitmap}
     * @param media the resource object to {@link #source}
     */
    ThumbnailApplyTask(final ThumbnailLoadTask task,
                              final Bitmap bitmap,
                              final MediaItem media) {
        loadTask = task;
        this.bitmap = bitmap;
        source = media;
    }

    @Override
    public final void run() {
        try {
            // A bitmap that isValid rejects takes the failure branch, the same as a null one.
            if (bitmap != null
                    && loadTask.view != null
                    && BitmapUtils.isValid(bitmap)) {
                long tmpDuration = 0L;
                // type 1 is a video, which shows its duration
                if (source.getType() == 1) {
                    tmpDuration = AppUtils.getDuration(source.getPath());
                    loadTask.view.setDurationText(AppUtils.formatDuration(tmpDuration));
                } else {
                    // Photos clear the text, so a previous video's duration does not stay on the
                    // view.
                    loadTask.view.setDurationText(null);
                }

                loadTask.view.setThumbnail(bitmap);
                // recentMedia is replaced only on success.
                loadTask.activity.recentMedia = source;
            } else {
                // On failure the old object is kept and only its path is nulled.
                loadTask.activity.recentMedia.setPath(null);
                if (loadTask.activity.moreContentView != null) {
                    loadTask.activity.moreContentView.refresh();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
