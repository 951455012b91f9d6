package com.jalralin.instashou.filter;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rotation and crop applied to the decoded image before the colour filter. A new filter starts
 * from the EXIF rotation (setMatrix); one coming back from the crop page is prepared, and then
 * counts as applied.
 */
public class ISCropFilter implements Parcelable, Cloneable {

    private float[] matrixValues;
    private boolean initialized;
    private boolean applied;

    public ISCropFilter() {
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
     * Returns the bitmap transformed by the matrix, the same bitmap when there is nothing to do.
     * The result is moved back to the origin, so only rotation, scale and flips count.
     */
    public Bitmap doFilter(Bitmap bitmap) {
        if (bitmap == null || matrixValues == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setValues(matrixValues);
        matrix.postTranslate(-matrixValues[Matrix.MTRANS_X], -matrixValues[Matrix.MTRANS_Y]);
        if (matrix.isIdentity()) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        ISCropFilter filter = (ISCropFilter) super.clone();
        if (matrixValues != null) {
            filter.matrixValues = matrixValues.clone();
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
    }

    public static final Parcelable.Creator<ISCropFilter> CREATOR = new Parcelable.Creator<ISCropFilter>() {
        @Override
        public ISCropFilter createFromParcel(Parcel source) {
            ISCropFilter filter = new ISCropFilter();
            filter.matrixValues = source.createFloatArray();
            filter.initialized = source.readInt() != 0;
            filter.applied = source.readInt() != 0;
            return filter;
        }

        @Override
        public ISCropFilter[] newArray(int size) {
            return new ISCropFilter[size];
        }
    };
}
