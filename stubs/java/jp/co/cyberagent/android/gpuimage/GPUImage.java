// Stand-in for GPUImage's GPUImage (renders a bitmap through a GL filter). Not rebuilt: the plain
// stand-in hands the bitmap back as it is.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImage {

    private GPUImageFilter filter;

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return bitmap;
    }
}
