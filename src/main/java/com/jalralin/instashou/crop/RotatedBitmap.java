/*
 * Pairs a bitmap with a rotation in degrees and reports the size and matrix needed to draw it
 * turned by that amount.
 */
package com.jalralin.instashou.crop;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public final class RotatedBitmap {
    private int rotation;
    private Bitmap bitmap;

    public RotatedBitmap(Bitmap b) {
        bitmap = b;
        rotation = 0;
    }

    public final void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public final int getRotation() {
        return rotation;
    }

    public final Bitmap getBitmap() {
        return bitmap;
    }

    public final void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * For a non-zero rotation the matrix moves the bitmap's centre to the origin, rotates about
     * it, then moves it to the centre of the rotated size: a 400 by 300 bitmap at 90 ends up 300
     * wide and 400 tall. At zero it is the identity.
     */
    public final Matrix getRotationMatrix() {
        Matrix matrix = new Matrix();
        if (rotation != 0) {
            matrix.preTranslate(-(bitmap.getWidth() / 2),
                    -(bitmap.getHeight() / 2));
            matrix.postRotate(rotation);
            matrix.postTranslate(getRotatedWidth() / 2,
                    getRotatedHeight() / 2);
        }
        return matrix;
    }

    private boolean isSideways() {
        // Odd multiples of 90 swap width and height: 90 and 270 do, 180 does not, and integer
        // division makes 45 count as unturned.
        return (rotation / 90) % 2 != 0;
    }

    public final int getRotatedHeight() {
        return isSideways() ? bitmap.getWidth() : bitmap.getHeight();
    }

    public final int getRotatedWidth() {
        return isSideways() ? bitmap.getHeight() : bitmap.getWidth();
    }

}
