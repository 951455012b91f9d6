package com.jalralin.instashou.filter;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rotation and crop applied to the decoded image before the colour filter. A new filter starts
 * from the EXIF rotation (setMatrix); one coming back from the crop page is prepared, and then
 * counts as applied. The crop rect is in fractions (0..1) of the turned image's width and height,
 * so any decode size gets the same cut.
 */
public class ISCropFilter implements Parcelable, Cloneable {

    private float[] matrixValues;
    private boolean initialized;
    private boolean applied;
    private RectF cropRect;

    public ISCropFilter() {
    }

    public void setCropRect(RectF cropRect) {
        this.cropRect = cropRect;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setMatrix(Matrix matrix) {
        matrixValues = new float[9];
        matrix.getValues(matrixValues);
        initialized = true;
    }

    /**
     * The filter's matrix; identity before one is set.
     */
    public Matrix getCropMatrix() {
        Matrix matrix = new Matrix();
        if (matrixValues != null) {
            matrix.setValues(matrixValues);
        }
        return matrix;
    }

    public boolean isApplied() {
        return applied;
    }

    /**
     * Readies a filter handed back by the crop page: its matrix is taken as set, so the EXIF
     * rotation is not applied again.
     */
    public void prepare() {
        initialized = true;
        applied = true;
    }

    /**
     * Returns the bitmap transformed by the matrix, then cut to the crop rect; the same bitmap
     * when there is nothing to do. The turned image is moved back to the origin, so only rotation,
     * scale and flips count.
     */
    public Bitmap doFilter(Bitmap bitmap) {
        if (bitmap == null) {
            return bitmap;
        }
        Bitmap turned = bitmap;
        if (matrixValues != null) {
            Matrix matrix = new Matrix();
            matrix.setValues(matrixValues);
            matrix.postTranslate(-matrixValues[Matrix.MTRANS_X], -matrixValues[Matrix.MTRANS_Y]);
            if (!matrix.isIdentity()) {
                turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        }
        if (cropRect == null) {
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

    @Override
    public Object clone() throws CloneNotSupportedException {
        ISCropFilter filter = (ISCropFilter) super.clone();
        if (matrixValues != null) {
            filter.matrixValues = matrixValues.clone();
        }
        if (cropRect != null) {
            filter.cropRect = new RectF(cropRect);
        }
        return filter;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloatArray(matrixValues);
        dest.writeInt(initialized ? 1 : 0);
        dest.writeInt(applied ? 1 : 0);
        dest.writeParcelable(cropRect, flags);
    }

    public static final Parcelable.Creator<ISCropFilter> CREATOR = new Parcelable.Creator<ISCropFilter>() {
        @Override
        public ISCropFilter createFromParcel(Parcel source) {
            ISCropFilter filter = new ISCropFilter();
            filter.matrixValues = source.createFloatArray();
            filter.initialized = source.readInt() != 0;
            filter.applied = source.readInt() != 0;
            filter.cropRect = source.readParcelable(RectF.class.getClassLoader());
            return filter;
        }

        @Override
        public ISCropFilter[] newArray(int size) {
            return new ISCropFilter[size];
        }
    };
}
