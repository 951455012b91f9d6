/*
 * Rebuilds a ViewPort from a Parcel by reading its points, bounds, three rectangles, origin,
 * target and zoom in a fixed order. That order must match the order in which the parcel was
 * written.
 */
package com.jalralin.instashou.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalralin.util.AppUtils;

import java.util.List;

final class ViewPortCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        ViewPort viewport = new ViewPort();
        viewport.points = parcel.readArrayList(List.class.getClassLoader());
        viewport.minX = parcel.readFloat();
        viewport.minY = parcel.readFloat();
        viewport.width = parcel.readFloat();
        viewport.height = parcel.readFloat();

        // One four-float buffer is refilled for each rectangle; readFloatArray needs each written
        // array to hold exactly four values.
        float[] floats = new float[4];

        parcel.readFloatArray(floats);
        viewport.rect = AppUtils.createRect(floats);

        parcel.readFloatArray(floats);
        viewport.startRect = AppUtils.createRect(floats);

        parcel.readFloatArray(floats);
        viewport.endRect = AppUtils.createRect(floats);

        viewport.originX = parcel.readFloat();
        viewport.originY = parcel.readFloat();
        viewport.targetX = parcel.readFloat();
        viewport.targetY = parcel.readFloat();
        viewport.zoomPercent = parcel.readFloat();
        return viewport;
    }

    @Override
    public final Object[] newArray(int size) {
        // Supplies a typed ViewPort array for Parcelable array reads.
        return new ViewPort[size];
    }
}
