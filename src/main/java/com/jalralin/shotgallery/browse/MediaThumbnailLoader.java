/*
 * Keeps one ImageWorker for thumbnails of a fixed pixel size and forwards a screen's lifecycle
 * calls to it. The constructor fills in cache parameters under the name "thumbs", then prepares
 * and initializes the worker, sets its disk flag and attaches the cache, in that order.
 * displayImage hands an item's path and target view to the worker, each other method is a single
 * forwarded call, and release and clear both end with closeCache.
 */
package com.jalralin.shotgallery.browse;

import android.content.Context;
import android.widget.ImageView;

import com.jalralin.instashou.layout.MediaItem;
import com.jalralin.shotgallery.display.ImageCache;
import com.jalralin.shotgallery.display.ImageWorker;
import com.jalralin.util.DebugLog;

public final class MediaThumbnailLoader {
    protected Context context;
    protected ImageWorker imageWorker;

    public MediaThumbnailLoader(Context context, int thumbnailSize, boolean diskCacheEnabled) {
        this.context = context;
        ImageCache.ImageCacheParams imageCacheParams = new ImageCache.ImageCacheParams(context, "thumbs");
        imageCacheParams.diskCacheEnabled = diskCacheEnabled;
        // a quarter of the maximum heap, in kilobytes
        imageCacheParams.memCacheSize = Math.round(0.25f * Runtime.getRuntime().maxMemory() / 1024.0f);
        this.imageWorker = new ImageWorker(context, thumbnailSize);
        this.imageWorker.prepare();
        this.imageWorker.initialize();
        this.imageWorker.setDiskCacheEnabled(diskCacheEnabled);
        // The params object is fully filled in before it is attached; with a 256 MB heap limit the
        // memory size is 0.25 × 268435456 / 1024 = 65536 KB.
        this.imageWorker.addImageCache(imageCacheParams);
    }

    public final void displayImage(MediaItem layoutItem, ImageView imageView) {
        this.imageWorker.loadImage(layoutItem.getPath(), imageView);
    }

    public final void resume() {
        this.imageWorker.resume();
    }

    public final void setPaused(boolean pauseWork) {
        this.imageWorker.setPauseWork(pauseWork);
    }

    /**
     * Pausing here only flushes the cache; holding back pending loads is done separately through
     * setPaused.
     */
    public final void pause() {
        this.imageWorker.flushCache();
    }

    public final void reset() {
        this.imageWorker.clearCache();
    }

    public final void release() {
        this.imageWorker.closeCache();
    }

    public final void cancelTasks() {
        this.imageWorker.cancelTasks();
    }

    /**
     * Clears before closing, so entries are dropped while the cache is still open; afterwards the
     * worker's cache is closed, as after release.
     */
    public final void clear() {
        DebugLog.log("MediaThumbnailLoader", "clear media thumbnail");
        this.imageWorker.clearCache();
        this.imageWorker.closeCache();
    }
}
