/*
 * Finds the newest photo and, when video is supported, the newest video, and keeps whichever is
 * more recent. It decodes a thumbnail sized to the CircleView and posts ThumbnailApplyTask through
 * activity.handler. That task shows the bitmap and sets recentMedia, or clears recentMedia's path
 * when no bitmap came back. Any Throwable stops the run before anything is posted.
 */
package com.jalralin.instashou;

import android.graphics.Bitmap;

import com.jalralin.instashou.layout.MediaItem;
import com.jalralin.instashou.thumbnail.ThumbnailDecoder;
import com.jalralin.instashou.thumbnail.ThumbnailKeys;
import com.jalralin.instashou.widget.CircleView;
import com.jalralin.util.AppUtils;
import com.jalralin.util.BitmapUtils;
import com.jalralin.util.VideoSupportChecker;

/**
 * used to generate and load the thumbnail of the most recent
 * photo (type 0) or video (type 1).
 */
final class ThumbnailLoadTask implements Runnable {
    /**
     * The global entry, it is initialized as constructor.
     */
    final MainActivity activity;

    /**
     * the view to handle and display thumbnail
     */
    final CircleView view;

    /**
     * Constructor impl
     * @param activity the global entry, {@link #activity}
     * @param view the thumbnail view, {@link #view}
     */
    ThumbnailLoadTask(final MainActivity activity,
                             final CircleView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run() {
        try {
            Bitmap tempBitmap = null;
            // targetMedia changes only through copyFrom, so if neither query copies into it, it
            // keeps its freshly constructed state.
            MediaItem targetMedia = new MediaItem();

            // One scratch item serves both queries; the photo's values are copied out before the
            // video query overwrites it.
            MediaItem tempMedia = new MediaItem();
            // This stays 0 without a photo, so any video with a time above 0 wins.
            long tmpSourceTime = 0L;
            if (AppUtils.queryMedia(activity, ThumbnailKeys.PhotoSource.Media.ENTRY, tempMedia)) {
                tmpSourceTime = tempMedia.getTime();
                tempMedia.setType(0);
                targetMedia.copyFrom(tempMedia);
            }

            // Videos are considered only when the check returns 1.
            if (VideoSupportChecker.check(activity) == 1) {
                // The comparison is strict: a photo at time 100 loses to a video at 150, but a tie
                // at 100 keeps the photo.
                if (AppUtils.queryMedia(activity, ThumbnailKeys.VideoSource.Media.ENTRY, tempMedia)
                        && tempMedia.getTime() > tmpSourceTime) {
                    tempMedia.setType(1);
                    targetMedia.copyFrom(tempMedia);
                }
            }

            // With no path or no view, nothing is decoded and a null bitmap is posted.
            if (targetMedia.getPath() != null && view != null) {
                if (targetMedia.getType() == 0) {
                    int photoWidth = view.getLayoutParams().width;
                    int photoHeight= view.getLayoutParams().height;
                    Bitmap tmpBitmap = ThumbnailDecoder.decodeThumbnail(targetMedia.getPath(), photoWidth , photoHeight);
                    if (tmpBitmap != null) {
                        int rotation = BitmapUtils.getRotation(targetMedia.getPath());
                        // A successful rotation recycles the unrotated bitmap; a null rotate
                        // result keeps the original.
                        if (rotation != 0) {
                            Bitmap bitmap = BitmapUtils.rotate(tmpBitmap, rotation);
                            if (bitmap != null) {
                                tmpBitmap.recycle();
                                tempBitmap = bitmap;
                            } else {
                                tempBitmap = tmpBitmap;
                            }
                        } else {
                            tempBitmap = tmpBitmap;
                        }
                    }
                } else {
                    tempBitmap = ThumbnailDecoder.decodeVideoThumbnail(targetMedia.getPath(), 1);
                }
            }

            // This is posted even with a null bitmap, which makes the apply task clear
            // recentMedia's path and refresh moreContentView.
            ThumbnailApplyTask task = new ThumbnailApplyTask(this, tempBitmap, targetMedia);
            activity.handler.post(task);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
