package com.jalralin.instashou.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.jalralin.instashou.layout.BuiltInAudioNames;
import com.jalralin.util.BitmapUtils;

/**
 * The frame laid over the video preview. Outside the frame shape it paints the frame colour, or
 * the blurred frame bitmap when blur is on; inside the shape it stays clear so the video shows.
 * The shape is the mask picked by its index (0 = no frame), drawn at zoomScale of the layout
 * width about the centre, as ImageItem2 draws its mask.
 */
public final class FrameItem extends BaseItem {
    private int frameColor = -1;
    private Bitmap frameBitmap;
    private Bitmap maskBitmap;
    private int selectedIndex = 0;
    private float zoomScale = 0.9F;

    public FrameItem() {
        // The frame is fixed to the layout: it is neither moved nor selected.
        this.editable = false;
    }

    public final void setFrameColor(int color) {
        this.frameColor = color;
        this.frameBitmap = null;
    }

    public final void setFrameBitmap(Bitmap bitmap) {
        this.frameBitmap = bitmap;
    }

    public final boolean hasFrame() {
        return this.selectedIndex > 0;
    }

    public final float getZoomScale() {
        return this.zoomScale;
    }

    public final void setZoomScale(float zoomScale) {
        this.zoomScale = zoomScale;
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    public final void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    /**
     * Decodes the shape of the selected frame; without a frame the old shape is dropped.
     */
    public final void prepare() {
        BitmapUtils.recycle(this.maskBitmap);
        this.maskBitmap = null;
        if (hasFrame() && this.context != null) {
            this.maskBitmap = BitmapFactory.decodeResource(this.context.getResources(),
                    BuiltInAudioNames.maskShapeResIds[this.selectedIndex]);
        }
    }

    @Override
    public final boolean contains(float x, float y) {
        return false;
    }

    @Override
    public final void draw(Canvas canvas) {
        if (!hasFrame() || !BitmapUtils.isValid(this.maskBitmap)) {
            return;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        int count = canvas.saveLayer(0, 0, width, height, null);
        if (BitmapUtils.isValid(this.frameBitmap)) {
            canvas.drawBitmap(this.frameBitmap, new Rect(0, 0, this.frameBitmap.getWidth(), this.frameBitmap.getHeight()),
                    new RectF(0, 0, width, height), paint);
        } else {
            canvas.drawColor(this.frameColor);
        }
        // The shape is cut out of the overlay: a 600 px mask on a 1080 canvas at 0.9 is drawn
        // 972 px wide.
        float scale = width * this.zoomScale / this.maskBitmap.getWidth();
        Matrix maskMatrix = new Matrix();
        maskMatrix.postTranslate((width - this.maskBitmap.getWidth()) / 2.0F, (height - this.maskBitmap.getHeight()) / 2.0F);
        maskMatrix.postScale(scale, scale, width / 2.0F, height / 2.0F);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawBitmap(this.maskBitmap, maskMatrix, paint);
        canvas.restoreToCount(count);
    }

    @Override
    public final void saveToBitmap(Bitmap bitmap) {
        draw(new Canvas(bitmap));
    }

    @Override
    public final void release() {
        BitmapUtils.recycle(this.maskBitmap);
        this.maskBitmap = null;
        this.frameBitmap = null;
    }
}
