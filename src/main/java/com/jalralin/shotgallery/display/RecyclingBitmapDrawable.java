package com.jalralin.shotgallery.display;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class RecyclingBitmapDrawable extends BitmapDrawable {
    private int refCount = 0;
    private int cacheRefCount = 0;
    private boolean recycleEnabled;

    public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public final void acquire() {
        synchronized (this) {
            this.refCount++;
        }
        recycleIfUnused();
    }

    /**
     * Counts the views showing this drawable. Once it has been shown, it may be recycled when no
     * view and no cache holds it any more.
     */
    public final void setInUse(boolean inUse) {
        synchronized (this) {
            if (inUse) {
                this.refCount++;
                this.recycleEnabled = true;
            } else {
                this.refCount--;
            }
        }
        recycleIfUnused();
    }

    /**
     * Counts the caches holding this drawable.
     */
    public final void setCached(boolean cached) {
        synchronized (this) {
            if (cached) {
                this.cacheRefCount++;
            } else {
                this.cacheRefCount--;
            }
        }
        recycleIfUnused();
    }

    private synchronized void recycleIfUnused() {
        // Recycles only when no view and no cache holds the bitmap and recycling is enabled. A
        // missing or already recycled bitmap is skipped.
        if (this.refCount <= 0 && this.cacheRefCount <= 0 && this.recycleEnabled && isBitmapValid()) {
            getBitmap().recycle();
        }
    }

    private synchronized boolean isBitmapValid() {
        Bitmap bitmap = getBitmap();
        return (bitmap == null || bitmap.isRecycled()) ? false : true;
    }
}
