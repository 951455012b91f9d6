package com.jalralin.instashou.crop;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view of the crop screen. It shows a RotatedBitmap through a base matrix, which turns
 * the bitmap upright and fits it into the view, followed by the user's own zoom and pan matrix.
 */
public class ImageViewTouchBase extends ImageView {
    protected final Matrix baseMatrix = new Matrix();
    protected final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    protected RotatedBitmap rotatedBitmap;

    public ImageViewTouchBase(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Before the view has a size the call is posted and repeated once it is laid out. resetBase
     * also drops the user's zoom and pan.
     */
    public void setRotatedBitmap(RotatedBitmap bitmap, boolean resetBase) {
        if (getWidth() <= 0) {
            post(new BitmapUpdateTask(this, bitmap, resetBase));
            return;
        }
        this.rotatedBitmap = bitmap;
        if (bitmap != null && bitmap.getBitmap() != null) {
            setImageBitmap(bitmap.getBitmap());
            fitBaseMatrix(bitmap);
        } else {
            setImageBitmap(null);
            this.baseMatrix.reset();
        }
        if (resetBase) {
            this.suppMatrix.reset();
        }
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * Base matrix then user matrix: what the view draws the bitmap with.
     */
    protected Matrix getImageViewMatrix() {
        this.displayMatrix.set(this.baseMatrix);
        this.displayMatrix.postConcat(this.suppMatrix);
        return this.displayMatrix;
    }

    // Upright, scaled to fit the view without enlarging past twice its size, and centred.
    private void fitBaseMatrix(RotatedBitmap bitmap) {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float width = bitmap.getRotatedWidth();
        float height = bitmap.getRotatedHeight();
        this.baseMatrix.reset();
        float scale = Math.min(Math.min(viewWidth / width, 2.0F), Math.min(viewHeight / height, 2.0F));
        this.baseMatrix.postConcat(bitmap.getRotationMatrix());
        this.baseMatrix.postScale(scale, scale);
        this.baseMatrix.postTranslate((viewWidth - width * scale) / 2.0F, (viewHeight - height * scale) / 2.0F);
    }
}
