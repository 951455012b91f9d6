package com.jalralin.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap decoding from content Uris with sampling, EXIF rotation and OOM retries.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    public static boolean isValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * True when a live bitmap was recycled.
     */
    public static boolean recycle(Bitmap bitmap) {
        if (isValid(bitmap)) {
            bitmap.recycle();
            return true;
        }
        return false;
    }

    /**
     * Decodes with the options, at most attempts times: after each OutOfMemoryError but the last,
     * the sample size doubles. The last OutOfMemoryError reaches the caller. Null when the Uri
     * can't be opened or decoded.
     */
    public static Bitmap decodeBitmap(Context context, Uri uri, BitmapFactory.Options options, int attempts) {
        for (int i = 1; ; i++) {
            try {
                return decodeWithOptions(context, uri, options);
            } catch (OutOfMemoryError e) {
                if (i >= attempts) {
                    throw e;
                }
                System.gc();
                options.inSampleSize = Math.max(1, options.inSampleSize) * 2;
                DebugLog.log("BitmapUtils", "OOM decoding " + uri + ", sampleSize=" + options.inSampleSize);
            }
        }
    }

    /**
     * Decoded at least width x height (a power-of-two sample), or whole when either is -1.
     */
    public static Bitmap decodeSampled(Context context, int width, int height, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        if (width > 0 && height > 0) {
            options.inJustDecodeBounds = true;
            decodeWithOptions(context, uri, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            options.inSampleSize = calculateInSampleSize(width, height, options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
        }
        try {
            return decodeBitmap(context, uri, options, 2);
        } catch (OutOfMemoryError e) {
            DebugLog.log("BitmapUtils", "decodeSampled OOM " + uri);
            return null;
        }
    }

    /**
     * One decode with the options as given; with inJustDecodeBounds only the out sizes are set
     * (-1 when the stream can't be read).
     */
    public static Bitmap decodeWithOptions(Context context, Uri uri, BitmapFactory.Options options) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException | IllegalArgumentException e) {
            DebugLog.log("BitmapUtils", "decode " + uri + ":" + e);
            options.outWidth = -1;
            options.outHeight = -1;
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static Bitmap decodeResource(Resources res, int resId) {
        try {
            return BitmapFactory.decodeResource(res, resId);
        } catch (OutOfMemoryError e) {
            DebugLog.log("BitmapUtils", "decodeResource OOM " + resId);
            return null;
        }
    }

    public static Bitmap decodeResource(Context context, int resId) {
        return decodeResource(context.getResources(), resId);
    }

    /**
     * The largest power of two that keeps both sides at least the requested size, e.g. 4000x3000
     * for 1000x1000 gives 2 (2000x1500), never below 1.
     */
    public static int calculateInSampleSize(int reqWidth, int reqHeight, int width, int height) {
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * The smallest power of two that fits both sides within the size limit, e.g. 4000x3000 in
     * 1000x1000 gives 4 (1000x750): the decode never exceeds the limit.
     */
    public static int computeSampleSize(int maxWidth, int maxHeight, int width, int height) {
        int sampleSize = 1;
        if (maxWidth <= 0 || maxHeight <= 0) {
            return sampleSize;
        }
        while (width / sampleSize > maxWidth || height / sampleSize > maxHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    public static int getExifDegree(Context context, Uri uri) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            return in == null ? 0 : toDegree(new ExifInterface(in));
        } catch (Exception e) {
            return 0;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static int getRotation(String path) {
        try {
            return toDegree(new ExifInterface(path));
        } catch (Exception e) {
            return 0;
        }
    }

    private static int toDegree(ExifInterface exif) {
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * A rotated copy (the source stays); the source itself for 0; null when out of memory.
     */
    public static Bitmap rotate(Bitmap bitmap, int degree) {
        if (degree % 360 == 0 || !isValid(bitmap)) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        try {
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            DebugLog.log("BitmapUtils", "rotate OOM");
            return null;
        }
    }

    /**
     * A small bitmap of one colour; it is drawn stretched over the layout.
     */
    public static Bitmap createColorBitmap(int color) {
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * A file that decodes as an image.
     */
    public static boolean isValidImagePath(String path) {
        if (path == null || !new java.io.File(path).isFile()) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }
}
