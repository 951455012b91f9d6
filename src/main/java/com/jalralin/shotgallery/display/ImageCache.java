/*
 * Serves thumbnails from a memory LRU keyed by path and a disk store keyed by the path's MD5, with
 * getBitmapFromMemCache read first and getBitmapFromDiskCache used on a miss. addBitmapToCache
 * fills both layers. Every disk step holds diskCacheLock, and diskCacheStarting makes disk readers
 * wait until initDiskCache has run, so initDiskCache must be called once before disk reads can
 * return. clearCache raises the flag again and reopens the disk cache through initDiskCache.
 */
package com.jalralin.shotgallery.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import com.jalralin.util.DebugLog;
import com.jalralin.util.Md5Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Thumbnail cache: a memory LRU of drawables in front of an optional disk cache (LoadRequest).
 * Memory keys are the media paths; disk keys are their MD5.
 */
public class ImageCache {
    private static final String TAG = "ImageCache";
    private static final long DISK_CACHE_SIZE = 10 * 1024 * 1024;

    private final ImageCacheParams cacheParams;
    private final LruCache<String, BitmapDrawable> memoryCache;
    private LoadRequest diskCache;
    private final Object diskCacheLock = new Object();
    /**
     * Starts true so disk readers block until the first initDiskCache; clearCache sets it again
     * while the disk cache is replaced.
     */
    private boolean diskCacheStarting = true;

    public ImageCache(ImageCacheParams cacheParams) {
        this.cacheParams = cacheParams;
        // Sized in kilobytes, as memCacheSize is.
        this.memoryCache = new LruCache<String, BitmapDrawable>(Math.max(1, cacheParams.memCacheSize)) {
            @Override
            protected void entryRemoved(boolean evicted, String key, BitmapDrawable oldValue, BitmapDrawable newValue) {
                // Called on eviction and on replacement by put alike; clears the cached mark that
                // addBitmapToCache set.
                if (oldValue instanceof RecyclingBitmapDrawable) {
                    ((RecyclingBitmapDrawable) oldValue).setCached(false);
                }
            }

            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                // For example, a 200x200 ARGB_8888 bitmap is 160000 bytes, which counts as 156. A
                // bitmap under 1024 bytes counts as 1, so it is never free; the default budget is
                // 5120.
                int kilobytes = value.getBitmap().getByteCount() / 1024;
                return kilobytes == 0 ? 1 : kilobytes;
            }
        };
    }

    /**
     * Opens the disk cache when the params enable it. Readers of the disk wait until this has run.
     */
    public void initDiskCache() {
        synchronized (this.diskCacheLock) {
            // Opens only when no open cache exists, so a repeated call leaves the current one in
            // place.
            if (this.cacheParams.diskCacheEnabled && this.cacheParams.diskCacheDir != null && (this.diskCache == null || this.diskCache.isClosed())) {
                try {
                    this.diskCache = LoadRequest.open(this.cacheParams.diskCacheDir, DISK_CACHE_SIZE);
                } catch (IOException e) {
                    // Clearing the folder stops later calls from retrying, leaving the cache
                    // memory-only.
                    this.cacheParams.diskCacheDir = null;
                    DebugLog.log(TAG, "initDiskCache - " + e);
                }
            }
            // Runs whether or not opening worked, so waiting readers always wake; after a failure
            // they see no disk cache and return null.
            this.diskCacheStarting = false;
            this.diskCacheLock.notifyAll();
        }
    }

    public void addBitmapToCache(String data, BitmapDrawable value) {
        if (data == null || value == null) {
            return;
        }
        if (value instanceof RecyclingBitmapDrawable) {
            ((RecyclingBitmapDrawable) value).setCached(true);
        }
        this.memoryCache.put(data, value);
        // An existing disk entry is kept, not rewritten. Probing with get also logs a READ for
        // that key.
        synchronized (this.diskCacheLock) {
            if (this.diskCache != null && !this.diskCache.isClosed()) {
                String key = Md5Util.md5(data);
                try {
                    InputStream in = this.diskCache.get(key);
                    if (in == null) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        value.getBitmap().compress(Bitmap.CompressFormat.JPEG, 70, out);
                        this.diskCache.put(key, out.toByteArray());
                    } else {
                        in.close();
                    }
                } catch (IOException e) {
                    DebugLog.log(TAG, "addBitmapToCache - " + e);
                }
            }
        }
    }

    public BitmapDrawable getBitmapFromMemCache(String data) {
        return this.memoryCache.get(data);
    }

    /**
     * Null when the disk cache is off or has no such entry. Must not run on the main thread: it
     * waits for initDiskCache.
     */
    public Bitmap getBitmapFromDiskCache(String data) {
        String key = Md5Util.md5(data);
        synchronized (this.diskCacheLock) {
            // Loops in case of spurious wakeups. An interrupt, as from cancel(true) on a load,
            // ends the wait with a miss.
            while (this.diskCacheStarting) {
                try {
                    this.diskCacheLock.wait();
                } catch (InterruptedException e) {
                    return null;
                }
            }
            if (this.diskCache == null || this.diskCache.isClosed()) {
                return null;
            }
            InputStream in = null;
            try {
                in = this.diskCache.get(key);
                // decodeStream gives null for undecodable data, so a damaged entry reads as a
                // miss.
                return in == null ? null : BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                DebugLog.log(TAG, "getBitmapFromDiskCache - " + e);
                return null;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Empties both layers; the disk cache is opened again, empty.
     */
    public void clearCache() {
        this.memoryCache.evictAll();
        synchronized (this.diskCacheLock) {
            // Raised before deleting, so readers that arrive meanwhile wait for the reopen in
            // initDiskCache below.
            this.diskCacheStarting = true;
            if (this.diskCache != null && !this.diskCache.isClosed()) {
                try {
                    this.diskCache.delete();
                } catch (IOException e) {
                    DebugLog.log(TAG, "clearCache - " + e);
                }
                // Nulling it lets initDiskCache open a fresh cache in the emptied folder.
                this.diskCache = null;
            }
        }
        // Called outside the block; it takes the lock itself and clears diskCacheStarting.
        initDiskCache();
    }

    public void flush() {
        synchronized (this.diskCacheLock) {
            if (this.diskCache != null && !this.diskCache.isClosed()) {
                try {
                    this.diskCache.flush();
                } catch (IOException e) {
                    DebugLog.log(TAG, "flush - " + e);
                }
            }
        }
    }

    public void close() {
        synchronized (this.diskCacheLock) {
            if (this.diskCache != null && !this.diskCache.isClosed()) {
                try {
                    this.diskCache.close();
                } catch (IOException e) {
                    DebugLog.log(TAG, "close - " + e);
                }
                // Nulled so a later initDiskCache opens the cache again.
                this.diskCache = null;
            }
        }
    }

    public static class ImageCacheParams {
        /**
         * In kilobytes.
         */
        public int memCacheSize = 5 * 1024;
        public boolean diskCacheEnabled = true;
        public File diskCacheDir;

        public ImageCacheParams(Context context, String uniqueName) {
            // A subfolder of the app's cache folder, so each uniqueName gets its own disk cache.
            this.diskCacheDir = new File(context.getCacheDir(), uniqueName);
        }
    }
}
