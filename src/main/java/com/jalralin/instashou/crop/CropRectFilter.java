package com.jalralin.instashou.crop;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.jalralin.instashou.filter.ISCropFilter;

/**
 * The crop page's result: ISCropFilter's rotation and flips, then the part of the turned image
 * inside cropRect, given as fractions (0..1) of its width and height so any decode size gets the
 * same cut.
 */
public class CropRectFilter extends ISCropFilter {
    private RectF cropRect;

    public void setCropRect(RectF cropRect) {
        this.cropRect = cropRect;
    }

    @Override
    public Bitmap doFilter(Bitmap bitmap) {
        Bitmap turned = super.doFilter(bitmap);
        if (turned == null || cropRect == null) {
            return turned;
        }
        int width = turned.getWidth();
        int height = turned.getHeight();
        int left = Math.max(0, Math.round(cropRect.left * width));
        int top = Math.max(0, Math.round(cropRect.top * height));
        int right = Math.min(width, Math.round(cropRect.right * width));
        int bottom = Math.min(height, Math.round(cropRect.bottom * height));
        if (right - left <= 0 || bottom - top <= 0 || (left == 0 && top == 0 && right == width && bottom == height)) {
            return turned;
        }
        Bitmap cropped = Bitmap.createBitmap(turned, left, top, right - left, bottom - top);
        // Only the turned copy made here is freed; the caller's bitmap stays as it is.
        if (turned != bitmap && cropped != turned) {
            turned.recycle();
        }
        return cropped;
    }
}
