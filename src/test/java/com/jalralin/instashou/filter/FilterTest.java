/*
 * Checks two image filters. The GPU filter acts only once a type byte is set, and its type
 * survives clone and parcel round trips, with the clone holding its own copy. The crop filter
 * returns the bitmap untouched until its matrix does more than a zero rotation, then rotates by
 * it, and counts as applied only after prepare on that same instance.
 */
package com.jalralin.instashou.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    @Test
    public void gpuFilterChosenByIndexSurvivesParcelAndClone() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        ISGPUFilter filter = new ISGPUFilter();
        assertFalse(filter.hasFilter());
        // With no type set, doFilter hands back the very same bitmap object.
        assertSame(bitmap, filter.doFilter(bitmap));

        filter.setType((byte) 16);
        assertTrue(filter.hasFilter());
        Bitmap filtered = filter.doFilter(bitmap);
        assertEquals(8, filtered.getWidth());
        assertEquals(6, filtered.getHeight());

        ISGPUFilter copy = (ISGPUFilter) filter.clone();
        // Changing the clone's type leaves the original at 16, so the two share no type state.
        copy.setType((byte) 0);
        assertEquals(16, filter.getType());

        ISGPUFilter restored = roundTrip(filter, ISGPUFilter.CREATOR);
        assertEquals(16, restored.getType());
        assertTrue(restored.hasFilter());
    }

    @Test
    public void cropFilterRotatesByItsMatrixAndCountsAsAppliedOnlyWhenPrepared() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        bitmap.setPixel(0, 0, Color.RED);

        ISCropFilter crop = new ISCropFilter();
        assertFalse(crop.isInitialized());
        assertSame(bitmap, crop.doFilter(bitmap));

        Matrix none = new Matrix();
        // A zero-degree rotation still counts as a set matrix, so the filter becomes initialized,
        // yet doFilter returns the input unchanged.
        none.postRotate(0, 50, 50);
        crop.setMatrix(none);
        assertTrue(crop.isInitialized());
        assertSame(bitmap, crop.doFilter(bitmap));

        // the EXIF rotation, about the centre of the layout as ImageItem2 sets it
        Matrix rotate = new Matrix();
        // A 90-degree turn makes the 40x20 bitmap 20x40; the pivot does not change the output
        // size.
        rotate.postRotate(90, 50, 50);
        crop.setMatrix(rotate);
        assertFalse(crop.isApplied());
        ISCropFilter restored = roundTrip(crop, ISCropFilter.CREATOR);
        for (ISCropFilter f : new ISCropFilter[]{crop, restored, (ISCropFilter) crop.clone()}) {
            Bitmap rotated = f.doFilter(bitmap);
            assertEquals(20, rotated.getWidth());
            assertEquals(40, rotated.getHeight());
            // clockwise: the top-left pixel goes to the top-right
            assertEquals(Color.RED, rotated.getPixel(19, 0));
            assertEquals(Color.WHITE, rotated.getPixel(0, 0));
        }
        // prepare marks only the instance it is called on, and the original crop stays unapplied.
        restored.prepare();
        assertTrue(restored.isApplied());
        assertFalse(crop.isApplied());
    }

    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewinds the parcel so the creator reads from the start of what was written.
        parcel.setDataPosition(0);
        T result = creator.createFromParcel(parcel);
        parcel.recycle();
        return result;
    }
}
