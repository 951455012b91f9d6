/*
 * Places an emoji or sticker bitmap, looked up by resource name, on the layout and draws it on
 * screen or into output bitmaps. loadEmoji fetches the bitmap through a static cache shared by
 * every instance, picks a scale from layoutWidth, positions matrix, and rebuilds originalPoints as
 * a padded box in bitmap pixels. draw and drawOverlay render through matrix, while saveToBitmap
 * and cropEmojiBitmap rescale a copy of matrix from layoutWidth to a target size. loadEmoji reads
 * layoutWidth and layoutHeight, so these need values first. clearCache recycles the shared
 * bitmaps, after which getBitmap decodes them again.
 */
package com.jalralin.instashou.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.util.ArrayMap;

import com.jalralin.util.AnalyticsTracker;
import com.jalralin.util.AppUtils;
import com.jalralin.util.BitmapUtils;
import com.jalralin.util.DebugLog;
import com.jalralin.util.GeometryUtils;
import com.jalralin.util.ReportLogBuffer;
import com.jalralin.instashou.R;

import java.util.Iterator;
import java.util.Map;

public class EmojiItem extends TimedItem {
    private Paint paint;
    /**
     * Keyed by emoji name and shared by all instances; entries live until clearCache recycles
     * them.
     */
    private static ArrayMap<String, Bitmap> bitmapCache = new ArrayMap();
    /**
     * Decode options per name, stored after each disk decode that yields a result.
     */
    private static ArrayMap<String, BitmapFactory.Options> optionsCache = new ArrayMap();
    private String emojiName;
    private float bitmapWidth;
    private float bitmapHeight;

    public EmojiItem() {
        super();
        this.paint = new Paint(3);
        // context is already set here because TimedItem's constructor runs first through super().
        this.paint.setColor(this.context.getResources().getColor(R.color.emoji_selected_color));
        this.paint.setStyle(Paint.Style.FILL);
    }

    public final boolean loadEmoji(String emojiName) {
        this.emojiName = emojiName;
        Bitmap bitmap = this.getBitmap(emojiName);
        boolean rs;
        if (BitmapUtils.isValid(bitmap)) {
            if (optionsCache.containsKey(emojiName)) {
                int inSampleSize = optionsCache.get(emojiName).inSampleSize;
            }

            // 计算缩放比例
            float sx = 0.13f; // narmal emoji;
            if (this.emojiName.contains("right_top_corner_mark")) {
                sx = 0.43f;
            } else if (this.emojiName.contains("sticker_")) {
                sx = 0.35f;
            }
            this.scale = sx * this.layoutWidth / Math.max(bitmap.getWidth(), bitmap.getHeight());

            this.bitmapWidth = bitmap.getWidth();
            this.bitmapHeight = bitmap.getHeight();

            // 计算实际padding
            this.boundPadding = (int) ((float) this.boundPadding / this.scale);

            // boundPadding was just divided by scale so that matrix scales it back to its pixel
            // size on screen; for example, 15 px at scale 0.702 becomes 21. matrix is rebuilt from
            // identity.
            this.matrix.reset();
            float offsetY;
            if (this.emojiName.contains("right_top_corner_mark")) {
                // Moves the bitmap's right edge to the layout's right edge, then scales about the
                // layout's top-right corner, so the mark stays pinned there.
                this.matrix.postTranslate(this.layoutWidth - bitmapWidth, 0F);
                this.matrix.postScale((float) this.scale, (float) this.scale, this.layoutWidth,
                        0F);

            } else {
                // The random dp offset is divided by scale because this translation comes before
                // the scale about the layout center, which multiplies it back to roughly offsetX
                // pixels on screen.
                int offsetX = AppUtils.dpToPx(this.context, (float) GeometryUtils.getRandomIndex());
                int gapX = (int) ((float) offsetX / this.scale);
                offsetY = (float) AppUtils.dpToPx(this.context, (float) GeometryUtils.getRandomIndex());
                int gapY = (int) (offsetY / this.scale);
                this.matrix.postTranslate(((float) this.layoutWidth - this.bitmapWidth) / 2.0F -
                        gapX, ((float) this.layoutHeight - this.bitmapHeight) / 2.0F - gapY);
                this.matrix.postScale((float) this.scale, (float) this.scale, this.layoutWidth / 2,
                        this.layoutHeight / 2);
            }

            // Size of the previous box, read before it is rebuilt; offsetY is reused to hold its
            // height. Both are 0 on a first load because originalPoints starts zeroed.
            float originW = this.originalPoints[2] - this.originalPoints[0];
            offsetY = this.originalPoints[5] - this.originalPoints[1];
            float scaledW = this.bitmapWidth + (this.boundPadding + this.boundWidth) * 2;
            float scaledH = this.bitmapHeight + (this.boundPadding + this.boundWidth) * 2;
            // Box in bitmap pixels, grown by padding plus stroke on every side, with corners
            // clockwise from top-left and the center last. With a margin of 22 and a 200×100
            // bitmap, it runs from (-22,-22) to (222,122) with center (100,50).
            this.originalPoints[0] = -(this.boundPadding + this.boundWidth);
            this.originalPoints[1] = -(this.boundPadding + this.boundWidth);
            this.originalPoints[2] = this.originalPoints[0] + scaledW;
            this.originalPoints[3] = -(this.boundPadding + this.boundWidth);
            this.originalPoints[4] = this.originalPoints[0] + scaledW;
            this.originalPoints[5] = this.originalPoints[1] + scaledH;
            this.originalPoints[6] = -(this.boundPadding + this.boundWidth);
            this.originalPoints[7] = this.originalPoints[1] + scaledH;
            this.originalPoints[8] = this.originalPoints[0] + scaledW / 2;
            this.originalPoints[9] = this.originalPoints[1] + scaledH / 2;

            // On a reload, shifts the bitmap by half the size difference so the new box keeps the
            // old box's center.
            if (originW != 0.0F && offsetY != 0.0F) {
                this.matrix.preTranslate((originW - scaledW) / 2.0F, (offsetY - scaledH) / 2.0F);
            }

            this.matrix.mapPoints(this.points, this.originalPoints);
            rs = true;
        } else {
            DebugLog.log("EmojiItem", "Load Emoji Failed!");
            AnalyticsTracker.trackFlow(this.context, "EmojiItem", "LoadEmoji", "Failed");
            rs = false;
        }
        return rs;
    }

    public final String getEmojiName() {
        return this.emojiName;
    }

    /**
     * Checks the cache first. A missing or invalid entry is decoded from disk and cached only if
     * valid, so a failed decode is tried again on the next call.
     */
    public final Bitmap getBitmap(String name) {
        Bitmap bitmap = bitmapCache.get(name);
        if (!BitmapUtils.isValid(bitmap)) {
            bitmap = this.loadBitmapFromDisk(name);
            if ((BitmapUtils.isValid(bitmap)) && BitmapUtils.isValid(bitmap)) {
                DebugLog.log("EmojiItem", "Add Emoji Bitmap To Cache!");
                bitmapCache.put(name, bitmap);
            }
        }
        return bitmap;
    }

    private Bitmap loadBitmapFromDisk(String name) {
        DebugLog.log("EmojiItem", "Get Emoji Bitmap From Disk!");
        Bitmap bitmap = null;
        Uri uri = null;
        // An id of 0 or less means no resource was found; uri then stays null and the method
        // returns null.
        int resId = AppUtils.getResourceId(this.context, name);
        if (resId > 0) {
            uri = AppUtils.getResourceUri(this.context, resId);
        }
        if (uri != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            try {
                // Decodes first with a last argument of 1. On OutOfMemoryError it runs gc and
                // retries once with 2; a second failure returns null and leaves the options
                // uncached.
                bitmap = BitmapUtils.decodeBitmap(this.context, uri, options, 1);
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
                System.gc();
                try {
                    bitmap = BitmapUtils.decodeBitmap(this.context, uri, options, 2);
                } catch (OutOfMemoryError error2) {
                    error2.printStackTrace();
                    return bitmap;
                }
            }
            optionsCache.put(name, options);
        }
        return bitmap;
    }

    /**
     * Forgets the cached decode options, so the next emoji is sized afresh for the current layout.
     */
    public static void resetState() {
        optionsCache.clear();
    }

    /**
     * Returns true at every call; bitmaps are loaded on demand by getBitmap.
     */
    public static boolean isReady() {
        return true;
    }

    @Override
    public final void draw(Canvas canvas) {
        // Draws in bitmap coordinates at the origin, and matrix carries the result to its layout
        // position.
        canvas.save();
        canvas.concat(this.matrix);
        canvas.setDrawFilter(this.drawFilter);
        Bitmap bitmap = this.getBitmap(this.emojiName);
        if (BitmapUtils.isValid(bitmap)) {
            if (this.selected) {
                // Stroke width is divided by scale so it shows as boundWidth pixels on screen;
                // drawOverlay draws its frame with this same paint.
                this.paint.setStyle(Paint.Style.STROKE);
                this.paint.setStrokeWidth((float) (this.boundWidth / this.scale));
            }

            canvas.drawBitmap(bitmap, 0.0F, 0.0F, this.paint);
        }
        canvas.restore();
    }

    @Override
    public final void drawOverlay(Canvas canvas) {
        if (this.selected) {
            canvas.save();
            canvas.concat(this.matrix);
            canvas.setDrawFilter(this.drawFilter);
            RectF rect = new RectF(this.originalPoints[0], this.originalPoints[1], this.originalPoints[4], this.originalPoints[5]);
            canvas.drawRoundRect(rect, (float) (this.roundCornerWidth / this.scale),
                    (float) (this.roundCornerWidth / this.scale), this.paint);
            canvas.restore();
        }
    }

    @Override
    public final void saveToBitmap(Bitmap bitmap) {
        ReportLogBuffer.appendLog("EmojiItem/Save");
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Canvas canvas = new Canvas(bitmap);
        Matrix matrix = new Matrix(this.matrix);
        float ratio = ((float) Math.max(bitmap.getWidth(), bitmap.getHeight())) / ((float) this.layoutWidth);
        matrix.postScale(ratio, ratio, 0.0F, 0.0F);
        if (width > height) {
            matrix.postTranslate(0.0F, -(width - height) / 2);
        } else {
            matrix.postTranslate(-(height - width) / 2, 0.0F);
        }

        canvas.setMatrix(matrix);
        canvas.setDrawFilter(this.drawFilter);
        // The local now refers to the emoji bitmap, while canvas still draws into the target that
        // was passed in.
        bitmap = this.getBitmap(this.emojiName);
        if (BitmapUtils.isValid(bitmap)) {
            canvas.drawBitmap(bitmap, 0.0F, 0.0F, this.paint);
        }
    }

    /**
     * Renders only the emoji, without its frame, into a bitmap just large enough for the part
     * inside a container of the given size, and writes that part's top-left in container pixels to
     * startPoint. Returns null if nothing lies inside or drawing throws; in the first case
     * startPoint becomes (-10000,-10000).
     */
    public final Bitmap cropEmojiBitmap(PointF size, PointF startPoint) {
        DebugLog.log("saveEmojiOnly", "containerSize=" + size.x + "," + size.y + "," + 0);
        float width = size.x;
        float height = size.y;
        float scale = Math.max(width, height) / ((float) this.layoutWidth);
        Matrix matrix = new Matrix(this.matrix);
        matrix.postScale(scale, scale);
        matrix.postRotate(0F, Math.max(width, height) / 2.0F,
                Math.max(width, height) / 2.0F);
        // Local box shrunk back by padding and stroke, which leaves the bitmap's own rectangle.
        RectF rectF = new RectF(this.originalPoints[0] + (this.boundPadding + this.boundWidth),
                this.originalPoints[1] + (this.boundPadding + this.boundWidth),
                this.originalPoints[4] - (this.boundPadding + this.boundWidth),
                this.originalPoints[5] - (this.boundPadding + this.boundWidth));
        if (width < height) { // Portrait
            matrix.postTranslate(-(height - width) / 2.0F, 0);
        } else if (width > height) { // Landscape
            matrix.postTranslate(0, -(width - height) / 2.0F);
        }

        RectF newBound = new RectF();
        matrix.mapRect(newBound, rectF);
        startPoint.x = newBound.left;
        startPoint.y = newBound.top;

        Bitmap bitmap = null;
        try {
            float dstWidth = newBound.width();
            float dstHeight = newBound.height();
            DebugLog.log("saveEmojiOnly", "dstSize1=" + dstWidth + "," + dstHeight);
            // Clips the mapped bounds to the container: a left edge at -30 with width 100 leaves a
            // width of 70 and a start x of 0.
            if (newBound.left < 0) {
                dstWidth = dstWidth + newBound.left;
                startPoint.x = 0F;
                DebugLog.log("saveEmojiOnly", "dstSize2=" + dstWidth + "," + dstHeight);
            }
            if (newBound.top < 0) {
                dstHeight = dstHeight + newBound.top;
                startPoint.y = 0F;
                DebugLog.log("saveEmojiOnly", "dstSize3=" + dstWidth + "," + dstHeight);
            }
            if (newBound.right > width) {
                dstWidth = dstWidth - (newBound.right - width);
                DebugLog.log("saveEmojiOnly", "dstSize4=" + dstWidth + "," + dstHeight);
            }
            if (newBound.bottom > height) {
                dstHeight = dstHeight - (newBound.bottom - height);
                DebugLog.log("saveEmojiOnly", "dstSize5=" + dstWidth + "," + dstHeight);
            }
            // Shifts drawing so the clipped top-left lands at (0,0) in the new bitmap.
            matrix.postTranslate(-startPoint.x, -startPoint.y);
            DebugLog.log("saveEmojiOnly", "dstSize=" + dstWidth + "," + dstHeight);
            if (dstWidth <= 0 || dstHeight <= 0) {
                startPoint.x = -10000;
                startPoint.y = -10000;
                return bitmap;
            }
            bitmap = Bitmap.createBitmap((int) dstWidth, (int) dstHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.setMatrix(matrix);
            canvas.setDrawFilter(this.drawFilter);
            Bitmap emojiBitmap = this.getBitmap(this.emojiName);
            if (BitmapUtils.isValid(emojiBitmap)) {
                canvas.drawBitmap(emojiBitmap, 0.0F, 0.0F, this.paint);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            DebugLog.log("EmojiItem", AppUtils.getStackTraceString(throwable));
            bitmap = null;
        }

        return bitmap;
    }

    @Override
    public final void release() {
        // Nothing per item to free; bitmaps live in the shared cache and are released by
        // clearCache.
        synchronized (EmojiItem.class) {
            return;
        }
    }

    public static void clearCache() {
        // Recycles each valid cached bitmap before emptying both maps; an item that draws
        // afterwards decodes its bitmap again through getBitmap.
        Iterator<Map.Entry<String, Bitmap>> iterator = bitmapCache.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, Bitmap> entry = iterator.next();
            Bitmap bitmap = entry.getValue();
            if (BitmapUtils.isValid(bitmap)) {
                bitmap.recycle();
            }
        }

        bitmapCache.clear();
        optionsCache.clear();
        DebugLog.log("EmojiItem", "Emoji Bitmap Cache destory");
    }

    @Override
    public final void saveState() {
        super.saveState();
        // The name is stored alongside base and timing state; after restoreState, the bitmap is
        // fetched by name when drawn.
        this.extras.putString("Emoji", this.emojiName);
    }

    @Override
    public final void restoreState() {
        super.restoreState();
        this.emojiName = this.extras.getString("Emoji");
    }
}
