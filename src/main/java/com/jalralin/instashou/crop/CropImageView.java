package com.jalralin.instashou.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The crop screen's image view: the source bitmap fitted into the view with a CropOverlay on top.
 * The crop rect is kept in source bitmap pixels; drags on it move or resize it through the
 * overlay's hit codes.
 */
public class CropImageView extends ImageViewTouchBase {
    private final CropOverlay overlay = new CropOverlay(this);
    private boolean overlayReady = false;
    private boolean ratioPending = false;
    private int ratioWidth;
    private int ratioHeight;
    private int motionEdge = 1;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSourceBitmap(Bitmap bitmap) {
        setRotatedBitmap(new RotatedBitmap(bitmap), true);
    }

    /**
     * A ratio asked for before the bitmap was fitted is applied once it is.
     */
    @Override
    public void setRotatedBitmap(RotatedBitmap bitmap, boolean resetBase) {
        super.setRotatedBitmap(bitmap, resetBase);
        if (ratioPending && rotatedBitmap == bitmap && bitmap != null && bitmap.getBitmap() != null) {
            applyRatio();
        }
    }

    /**
     * w:h fixes the aspect, the largest such rect centred on the image; 0:0 is free, starting from
     * the whole image.
     */
    public void setCropRatio(int w, int h) {
        ratioWidth = w;
        ratioHeight = h;
        ratioPending = true;
        if (rotatedBitmap != null && rotatedBitmap.getBitmap() != null && getWidth() > 0) {
            applyRatio();
        }
    }

    private void applyRatio() {
        ratioPending = false;
        int width = rotatedBitmap.getBitmap().getWidth();
        int height = rotatedBitmap.getBitmap().getHeight();
        Rect imageRect = new Rect(0, 0, width, height);
        boolean fixed = ratioWidth > 0 && ratioHeight > 0;
        RectF cropRect = new RectF(imageRect);
        if (fixed) {
            float ratio = (float) ratioWidth / ratioHeight;
            float cropWidth = width;
            float cropHeight = cropWidth / ratio;
            if (cropHeight > height) {
                cropHeight = height;
                cropWidth = cropHeight * ratio;
            }
            cropRect.set((width - cropWidth) / 2, (height - cropHeight) / 2, (width + cropWidth) / 2, (height + cropHeight) / 2);
        }
        overlay.setup(getImageViewMatrix(), imageRect, cropRect, false, fixed);
        overlay.active = true;
        overlayReady = true;
        invalidate();
    }

    /**
     * The crop in source bitmap pixels, or null before a bitmap and a ratio are set.
     */
    public RectF getCropRect() {
        return overlayReady ? new RectF(overlay.cropRect) : null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (overlayReady) {
            overlay.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!overlayReady) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                motionEdge = overlay.hitTest(event.getX(), event.getY());
                lastX = event.getX();
                lastY = event.getY();
                if (motionEdge != 1) {
                    overlay.setMotionMode(motionEdge == 32 ? CropOverlay.CropMode.MODE_MOVE : CropOverlay.CropMode.MODE_RESIZE);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (motionEdge != 1) {
                    overlay.resizeCrop(motionEdge, event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                motionEdge = 1;
                overlay.setMotionMode(CropOverlay.CropMode.MODE_NONE);
                break;
            default:
                break;
        }
        return true;
    }
}
