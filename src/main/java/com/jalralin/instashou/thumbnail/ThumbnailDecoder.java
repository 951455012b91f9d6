package com.jalralin.instashou.thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

/**
 * Decodes the small pictures shown for the newest photo or video and for a saved result.
 */
public final class ThumbnailDecoder {

    private ThumbnailDecoder() {
    }

    /**
     * Decodes the image at path, sampled down by the largest power of two that still leaves both
     * sides at least width x height: a 4000x3000 photo for a 200x200 view is decoded at 1/8,
     * 500x375. A size of zero or less (a layout size such as MATCH_PARENT) decodes at full size.
     * Returns null when the file is no image. The EXIF rotation is left to the caller.
     */
    public static Bitmap decodeThumbnail(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        if (width > 0 && height > 0) {
            while (options.outWidth / (sampleSize * 2) >= width
                    && options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * A frame of the video at path; kind 1 is the mini size (512x384), 3 the micro size (96x96).
     * Returns null when no frame can be had.
     */
    public static Bitmap decodeVideoThumbnail(String path, int kind) {
        return ThumbnailUtils.createVideoThumbnail(path, kind);
    }
}
