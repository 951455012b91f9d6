/*
 * Two-level bitmap cache. A strong LRU cache is bounded by bytes, and a soft-reference map bounded
 * by entry count takes bitmaps evicted from the strong level. get looks in the strong level first,
 * then in the soft map, moving a surviving soft entry back to the strong level. Each level is
 * locked on its own object.
 */
package com.jalralin.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;

public final class ImageCache {

    private final LruCache<String, Bitmap> strongCache;
    final LinkedHashMap<String, SoftReference<Bitmap>> softCache;
    /**
     * Maximum entry count of the soft map. BitmapLruCache also reads it: at zero or less, evicted
     * bitmaps are recycled instead of kept softly.
     */
    int cacheLimit = 8;

    public ImageCache(int maxSize) {
        this.cacheLimit = 8;
        // maxSize is in megabytes; for example, 2 gives a 2,097,152-byte strong cache.
        this.strongCache = new BitmapLruCache(this, 1048576 * maxSize);
        this.softCache = new SoftBitmapMap(this);
    }

    /**
     * The marker is ignored; this behaves exactly like the one-argument constructor.
     */
    public ImageCache(int maxSize, byte marker) {
        this(maxSize);
    }

    public Bitmap get(String key) {
        synchronized (this.strongCache) {
            Bitmap b = this.strongCache.get(key);
            if (b != null) {
                // Removing and re-putting marks the key most recently used; removal is not an
                // eviction, so the bitmap is not demoted.
                this.strongCache.remove(key);
                this.strongCache.put(key, b);
                return b;
            }
        }
        synchronized (this.softCache) {
            SoftReference<Bitmap> reference = this.softCache.get(key);
            if (reference != null) {
                Bitmap bitmap = reference.get();
                if (bitmap != null) {
                    // Promotion can push other bitmaps out of the strong level into the soft map.
                    this.strongCache.put(key, bitmap);
                    this.softCache.remove(key);
                    return bitmap;
                }
                // The referent was already cleared, so the dead entry is dropped and the lookup
                // misses.
                this.softCache.remove(key);
            }
            return null;
        }
    }

    public void put(String key, Bitmap value) {
        if (value != null) {
            synchronized (this.strongCache) {
                this.strongCache.put(key, value);
            }
        }
    }

    public void clear() {
        // evictAll reports entries as evicted, so they first move into the soft map, which is then
        // cleared; the order matters.
        this.strongCache.evictAll();
        synchronized (this.softCache) {
            this.softCache.clear();
        }
    }

    /**
     * Recycles every bitmap still reachable from either level but leaves the entries in place.
     */
    public void recycleAll() {
        synchronized (this.strongCache) {
            for (Bitmap bitmap : this.strongCache.snapshot().values()) {
                BitmapUtils.recycle(bitmap);
            }
        }
        synchronized (this.softCache) {
            for (SoftReference<Bitmap> r : this.softCache.values()) {
                if (r != null) {
                    BitmapUtils.recycle(r.get());
                }
            }
        }
    }
}
