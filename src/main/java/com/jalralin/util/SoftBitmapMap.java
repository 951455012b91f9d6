/*
 * Access-ordered map of soft bitmap references that drops its least recently used entry once its
 * size passes the owner's cacheLimit.
 */
package com.jalralin.util;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

final class SoftBitmapMap extends LinkedHashMap<String, SoftReference<Bitmap>> {
    final ImageCache owner;

    SoftBitmapMap(ImageCache imageCache) {
        // true selects access order, so each get counts as a use. With the default limit of 8,
        // adding a ninth entry removes the eldest.
        super(8, 0.75f, true);
        this.owner = imageCache;
    }

    @Override
    protected final boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> eldest) {
        return size() > this.owner.cacheLimit;
    }
}
