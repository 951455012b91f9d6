package com.jalralin.instashou.filter;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * The colour filter chosen for an image: type 0 is none, 1..19 the filters listed by
 * FilterEditFragment. It travels in Bundles and Intents as a Parcelable.
 */
public class ISGPUFilter implements Parcelable, Cloneable {

    private byte type;

    public ISGPUFilter() {
    }

    public void setType(byte type) {
        this.type = type;
    }

    public byte getType() {
        return type;
    }

    public boolean hasFilter() {
        return type != 0;
    }

    /**
     * Renders bitmap through the GPU filter of this type. Without a filter the same bitmap comes
     * back.
     */
    public Bitmap doFilter(Bitmap bitmap) {
        if (!hasFilter() || bitmap == null) {
            return bitmap;
        }
        GPUImageFilter filter = new GPUImageFilter();
        GPUImage gpuImage = new GPUImage();
        gpuImage.setFilter(filter);
        Bitmap result = gpuImage.getBitmapWithFilterApplied(bitmap);
        filter.destroy();
        return result;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(type);
    }

    public static final Parcelable.Creator<ISGPUFilter> CREATOR = new Parcelable.Creator<ISGPUFilter>() {
        @Override
        public ISGPUFilter createFromParcel(Parcel source) {
            ISGPUFilter filter = new ISGPUFilter();
            filter.type = source.readByte();
            return filter;
        }

        @Override
        public ISGPUFilter[] newArray(int size) {
            return new ISGPUFilter[size];
        }
    };
}
