/*
 * Builds the result page thumbnail for either a JPEG photo or a video, then hands the bitmap to
 * ResultThumbnailApplyTask through runOnUiThread, which shows it in thumbnailView. It shares state
 * with that task through activity.currentIndex, the drawable later set on previewView. When no
 * media path is known, it also fills the path, type and duration from the transcode result. Any
 * Throwable ends the run with a printed stack trace and no apply task posted.
 */
package com.jalralin.instashou;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import com.jalralin.instashou.thumbnail.ThumbnailDecoder;
import com.jalralin.util.AnalyticsTracker;
import com.jalralin.util.BitmapUtils;

/**
 * It does the following, 1.create bitmap thumbnail and
 * apply it to current result page view; 2). if a
 * thumbnail couldn't be decoded, it records an error
 * event to the analytics tracker.
 */
final class ResultThumbnailTask implements Runnable {
    /**
     * The result page activity, initialized on constructor.
     */
    final ResultPageActivity activity;

    /**
     * Constructor impl
     * @param activity the global entry for
     *                      the result page view
     */
    ResultThumbnailTask(final ResultPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            Bitmap tempBitmap = null;
            String tmpMimeType = activity.mediaMimeType;
            // Only an exact "image/jpeg" takes the photo branch; every other value, null included,
            // is handled as a video.
            if (TextUtils.equals(tmpMimeType, "image/jpeg")) {
                // currentIndex holds a drawable id, later set as the preview icon.
                activity.currentIndex = R.drawable.icon_previewphoto;
                // The photo is decoded at the thumbnail view's laid-out size, so the apply task
                // gets a bitmap close to the view's dimensions.
                int photoWidth = activity.thumbnailView.getLayoutParams().width;
                int photoHeight= activity.thumbnailView.getLayoutParams().height;
                Bitmap tmpBitmap = ThumbnailDecoder.decodeThumbnail(activity.mediaFilePath, photoWidth , photoHeight);
                if (tmpBitmap != null) {
                    int rotation = BitmapUtils.getRotation(activity.mediaFilePath);
                    // A rotated copy replaces the decoded bitmap, and the original is recycled
                    // because only the copy is passed on; if rotate returns null, the unrotated
                    // bitmap is kept.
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
                } else {
                    // tempBitmap stays null here; the apply task is still posted but changes
                    // nothing, because it checks for null.
                    AnalyticsTracker.trackFlow(activity, activity.getScreenName(), "createImageThumbnailFailed", Build.MODEL);
                }
            } else {
                activity.currentIndex = R.drawable.icon_previewvideo;
                // Without a path, the transcode output becomes the media, and the type is forced
                // to "video/mp4" so later readers treat it as a video.
                if (activity.mediaFilePath == null) {
                    if (activity.transCodeInfo == null) {
                        activity.loadTransCodeInfo(true);
                    }
                    activity.mediaFilePath = activity.transCodeInfo.dstVideoFile;
                    activity.mediaMimeType = "video/mp4";
                    activity.mediaDuration = (int)activity.transCodeInfo.duration;
                }

                // A null result leads to the failure report below rather than an exception.
                tempBitmap = ThumbnailDecoder.decodeVideoThumbnail(activity.mediaFilePath, 1);
                if (tempBitmap == null) {
                    // The info is reloaded before reporting, so the event carries profile level,
                    // width and height; for example, 1280 by 720 gives "<level>_1280_720", and
                    // "NoInfo" if no info loads.
                    activity.loadTransCodeInfo(false);
                    String info = "NoInfo";
                    if (activity.transCodeInfo != null) {
                        info = activity.transCodeInfo.avcProfileLevel
                                + "_" + activity.transCodeInfo.videoWidth
                                + "_" + activity.transCodeInfo.videoHeight;
                    }
                    AnalyticsTracker.trackFlow(activity, "createVideoThumbnailFailed", Build.MODEL, info);
                }
            }

            // This is posted even when tempBitmap is null.
            ResultThumbnailApplyTask task = new ResultThumbnailApplyTask(this, tempBitmap);
            activity.runOnUiThread(task);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
