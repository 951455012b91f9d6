/*
 * Keeps bitmaps in a least-recently-used memory cache for ImageCache, where size is measured in
 * bytes of pixel data. A bitmap pushed out for space is moved into the owner's soft-reference map,
 * or recycled when the owner's cacheLimit is zero or less.
 */
package com.jalralin.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;

final class BitmapLruCache extends LruCache<String, Bitmap> {
    final ImageCache owner;

    /**
     * size is a byte budget; ImageCache passes 1048576 × maxSize, so maxSize 4 gives 4,194,304
     * bytes.
     */
    BitmapLruCache(ImageCache imageCache, int size) {
        super(size);
        this.owner = imageCache;
    }

    @Override
    protected final void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        // Only true evictions are handled. Explicit remove, or replacement through put, leaves the
        // bitmap alone, which is why ImageCache.get can remove and re-put safely.
        if (evicted && oldValue != null) {
            if (this.owner.cacheLimit > 0) {
                this.owner.softCache.put(key, new SoftReference<>(oldValue));
            } else {
                oldValue.recycle();
                DebugLog.log("ImageMemoryCache", "Remove " + key + ", size=" + size());
            }
        }
    }

    @Override
    protected final int sizeOf(String key, Bitmap value) {
        int bitmapSize = 0;
        if (value != null) {
            DebugLog.log("ImageMemoryCache", "Key " + key + ", size=" + value.getRowBytes() * value.getHeight());
            bitmapSize = value.getRowBytes() * value.getHeight();
        }
        return bitmapSize;
    }
}
