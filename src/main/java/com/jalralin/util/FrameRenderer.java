package com.jalralin.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;

import com.jalralin.instashou.R;
import com.jalralin.instashou.common.BaseItem;
import com.jalralin.instashou.common.FrameItem;
import com.jalralin.instashou.common.GridContainerItem;
import com.jalralin.instashou.common.TimedItem;
import com.jalralin.instashou.layout.AppPreferences;
import com.jalralin.instashou.layout.EditItemManager;
import com.jalralin.instashou.layout.EncodeParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Output paths, and the overlay pictures the video encoder lays over the frames: "n.png" in
 * "<savePath>/.image" for overlay n.
 */
public final class FrameRenderer {

    /**
     * The longer side of a saved image, tried in this order until one fits in memory.
     */
    public static int[] saveSizes = {3000, 2048, 1600, 1080, 720};

    private FrameRenderer() {
    }

    /**
     * The output size for the container's aspect with the longer side at size; null without a
     * laid-out container.
     */
    public static Point computeSize(GridContainerItem item, int size) {
        if (item == null || item.getLayoutWidth() <= 0 || item.getLayoutHeight() <= 0) {
            return null;
        }
        int w = item.getLayoutWidth();
        int h = item.getLayoutHeight();
        if (w >= h) {
            return new Point(size, Math.round((float) size * h / w));
        }
        return new Point(Math.round((float) size * w / h), size);
    }

    public static String getSavePath(Context context) {
        return newPath(context, "IMG_", ".jpg");
    }

    public static String generateSavePath(Context context) {
        return newPath(context, "VID_", ".mp4");
    }

    private static String newPath(Context context, String prefix, String suffix) {
        String dir = AppPreferences.getSavePath(context);
        new File(dir).mkdirs();
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String path = dir + "/" + prefix + stamp + suffix;
        for (int i = 1; new File(path).exists(); i++) {
            path = dir + "/" + prefix + stamp + "_" + i + suffix;
        }
        return path;
    }

    private static String imageDir(Context context) {
        String dir = AppPreferences.getSavePath(context) + "/.image";
        new File(dir).mkdirs();
        return dir;
    }

    private static String save(Bitmap bitmap, String path) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return path;
        } catch (IOException e) {
            DebugLog.log("FrameRenderer", "save " + path + ":" + e);
            return null;
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The frame of the edit, size x size, turned by rotation degrees. With blur on (index -1) it
     * is the mask that shapes the blurred background ("mask.png"); without blur it is drawn in the
     * background colour as overlay index. Null when there is no frame or it can't be drawn.
     */
    public static String renderFrameMask(Context context, int size, EncodeParams params, int blurLevel,
                                         int bgColor, int rotation, int index) {
        BaseItem item = EditItemManager.getInstance().frameItem;
        if (!(item instanceof FrameItem) || !((FrameItem) item).hasFrame()) {
            return null;
        }
        FrameItem frame = (FrameItem) item;
        try {
            if (blurLevel == -1) {
                frame.setFrameColor(bgColor);
            }
            frame.prepare();
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.rotate(rotation % 360, size / 2f, size / 2f);
            frame.draw(canvas);
            String name = index < 0 ? "mask.png" : index + ".png";
            return save(bitmap, imageDir(context) + "/" + name);
        } catch (OutOfMemoryError e) {
            DebugLog.log("FrameRenderer", "renderFrameMask OOM");
            return null;
        }
    }

    /**
     * The item drawn over a w x h frame into overlay index; its place is (0, 0). (-10000,
     * -10000) when the item is not drawn (the canvas draws only editable items); null when it
     * can't be drawn.
     */
    public static PointF renderItemOverlay(Context context, TimedItem item, int w, int h, int index) {
        if (!item.isEditable()) {
            return new PointF(-10000, -10000);
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            item.saveToBitmap(bitmap);
            return save(bitmap, imageDir(context) + "/" + index + ".png") == null ? null : new PointF(0, 0);
        } catch (Throwable t) {
            DebugLog.error("FrameRenderer", "renderItemOverlay", t);
            return null;
        }
    }

    /**
     * The watermark at its size for a size x size video (defined for 768x768) as overlay index;
     * null when it has no size.
     */
    public static String renderWatermark(Context context, int size, int index) {
        int width = size * context.getResources().getDimensionPixelSize(R.dimen.watermark_width_in_768x768) / 768;
        int height = size * context.getResources().getDimensionPixelSize(R.dimen.watermark_height_in_768x768) / 768;
        if (width <= 0 || height <= 0) {
            return null;
        }
        // the app's name in white, fitted into the watermark box
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(2f, 1f, 1f, Color.argb(128, 0, 0, 0));
        String text = context.getString(R.string.app_name);
        paint.setTextSize(height * 0.8f);
        float textWidth = paint.measureText(text);
        if (textWidth > width) {
            paint.setTextSize(paint.getTextSize() * width / textWidth);
            textWidth = paint.measureText(text);
        }
        new Canvas(bitmap).drawText(text, width - textWidth, height * 0.85f, paint);
        return save(bitmap, imageDir(context) + "/" + index + ".png");
    }
}
