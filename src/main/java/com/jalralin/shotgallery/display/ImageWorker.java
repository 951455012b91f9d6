package com.jalralin.shotgallery.display;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.jalralin.util.DebugLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Loads square thumbnails of image or video paths into ImageViews off the main thread, through
 * an ImageCache. Loading waits while the work is paused (the grid is scrolling).
 */
public class ImageWorker {
    private static final String TAG = "ImageWorker";

    private final Resources resources;
    private final int thumbSize;
    private ImageCache imageCache;
    /**
     * On in video mode only: the items are videos, whose frames are worth keeping on disk.
     */
    private boolean diskCacheEnabled;
    private boolean pauseWork = false;
    private final Object pauseWorkLock = new Object();
    private Executor executor;
    private final Set<BitmapLoadTask> tasks = Collections.synchronizedSet(new HashSet<BitmapLoadTask>());

    public ImageWorker(Context context, int thumbSize) {
        this.resources = context.getResources();
        this.thumbSize = thumbSize;
    }

    /**
     * Picks the executor thumbnails load on.
     */
    public void prepare() {
        this.executor = BackgroundTask.DUAL_THREAD_EXECUTOR;
    }

    /**
     * A new worker starts unpaused.
     */
    public void initialize() {
        setPauseWork(false);
    }

    public void setDiskCacheEnabled(boolean diskCacheEnabled) {
        this.diskCacheEnabled = diskCacheEnabled;
    }

    /**
     * The memory cache is ready at once; the disk cache opens in the background.
     */
    public void addImageCache(ImageCache.ImageCacheParams cacheParams) {
        final ImageCache cache = new ImageCache(cacheParams);
        this.imageCache = cache;
        BackgroundTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                cache.initDiskCache();
            }
        });
    }

    /**
     * Shows the cached thumbnail at once if there is one; otherwise starts a load, unless the
     * view is already loading this path.
     */
    public void loadImage(String path, ImageView imageView) {
        if (path == null) {
            return;
        }
        BitmapDrawable cached = this.imageCache == null ? null : this.imageCache.getBitmapFromMemCache(path);
        if (cached != null) {
            setImageDrawable(imageView, cached);
        } else if (cancelPotentialWork(path, imageView)) {
            BitmapLoadTask task = new BitmapLoadTask(path, imageView);
            setImageDrawable(imageView, new AsyncDrawable(this.resources, task));
            this.tasks.add(task);
            task.executeOnExecutor(this.executor);
        }
    }

    public void resume() {
        setPauseWork(false);
    }

    public void setPauseWork(boolean pauseWork) {
        synchronized (this.pauseWorkLock) {
            this.pauseWork = pauseWork;
            if (!pauseWork) {
                this.pauseWorkLock.notifyAll();
            }
        }
    }

    /**
     * Cancels every load still pending or running.
     */
    public void cancelTasks() {
        List<BitmapLoadTask> running;
        synchronized (this.tasks) {
            running = new ArrayList<>(this.tasks);
            this.tasks.clear();
        }
        for (BitmapLoadTask task : running) {
            task.cancel(true);
        }
    }

    public void flushCache() {
        final ImageCache cache = this.imageCache;
        if (cache != null) {
            BackgroundTask.SERIAL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    cache.flush();
                }
            });
        }
    }

    public void clearCache() {
        final ImageCache cache = this.imageCache;
        if (cache != null) {
            BackgroundTask.SERIAL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    cache.clearCache();
                }
            });
        }
    }

    public void closeCache() {
        final ImageCache cache = this.imageCache;
        if (cache != null) {
            BackgroundTask.SERIAL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    cache.close();
                }
            });
        }
    }

    /**
     * Decodes a square thumbnail of thumbSize pixels: a frame of a video in video mode, else the
     * image sampled down to about thumbSize and cropped to the centre. Null when the file cannot
     * be decoded.
     */
    private Bitmap processBitmap(String path) {
        Bitmap bitmap;
        if (this.diskCacheEnabled) {
            bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sampleSize = 1;
            while (options.outWidth / (sampleSize * 2) >= this.thumbSize && options.outHeight / (sampleSize * 2) >= this.thumbSize) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            bitmap = BitmapFactory.decodeFile(path, options);
        }
        if (bitmap == null) {
            return null;
        }
        return ThumbnailUtils.extractThumbnail(bitmap, this.thumbSize, this.thumbSize, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * Cancels the view's load of another path. False when the view is already loading this one.
     */
    private static boolean cancelPotentialWork(String path, ImageView imageView) {
        BitmapLoadTask task = getBitmapLoadTask(imageView);
        if (task != null) {
            if (path.equals(task.path)) {
                return false;
            }
            task.cancel(true);
        }
        return true;
    }

    private static BitmapLoadTask getBitmapLoadTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                return ((AsyncDrawable) drawable).taskReference.get();
            }
        }
        return null;
    }

    /**
     * Keeps the display counts of RecyclingBitmapDrawables: the new one counts before the old one
     * is let go, so a drawable set again over itself is never recycled.
     */
    private static void setImageDrawable(ImageView imageView, Drawable drawable) {
        Drawable old = imageView.getDrawable();
        if (drawable instanceof RecyclingBitmapDrawable) {
            ((RecyclingBitmapDrawable) drawable).setInUse(true);
        }
        imageView.setImageDrawable(drawable);
        if (old instanceof RecyclingBitmapDrawable) {
            ((RecyclingBitmapDrawable) old).setInUse(false);
        }
    }

    /**
     * Stands in the view while its load runs, so the view knows which load is its own.
     */
    private static final class AsyncDrawable extends BitmapDrawable {
        final WeakReference<BitmapLoadTask> taskReference;

        AsyncDrawable(Resources res, BitmapLoadTask task) {
            super(res, (Bitmap) null);
            this.taskReference = new WeakReference<>(task);
        }
    }

    private final class BitmapLoadTask extends BackgroundTask<Void, BitmapDrawable> {
        final String path;
        private final WeakReference<ImageView> imageViewReference;

        BitmapLoadTask(String path, ImageView imageView) {
            this.path = path;
            this.imageViewReference = new WeakReference<>(imageView);
        }

        @Override
        protected BitmapDrawable doInBackground(Void... params) {
            synchronized (ImageWorker.this.pauseWorkLock) {
                while (ImageWorker.this.pauseWork && !isCancelled()) {
                    try {
                        ImageWorker.this.pauseWorkLock.wait();
                    } catch (InterruptedException e) {
                        return null;
                    }
                }
            }
            ImageCache cache = ImageWorker.this.imageCache;
            Bitmap bitmap = null;
            if (ImageWorker.this.diskCacheEnabled && cache != null && isWanted()) {
                bitmap = cache.getBitmapFromDiskCache(this.path);
            }
            if (bitmap == null && isWanted()) {
                bitmap = processBitmap(this.path);
            }
            if (bitmap == null) {
                return null;
            }
            BitmapDrawable drawable = new RecyclingBitmapDrawable(ImageWorker.this.resources, bitmap);
            if (cache != null) {
                cache.addBitmapToCache(this.path, drawable);
            }
            return drawable;
        }

        private boolean isWanted() {
            return !isCancelled() && getAttachedImageView() != null;
        }

        @Override
        protected void onPostExecute(BitmapDrawable value) {
            ImageWorker.this.tasks.remove(this);
            ImageView imageView = getAttachedImageView();
            if (value != null && imageView != null) {
                setImageDrawable(imageView, value);
            }
        }

        @Override
        protected void onCancelled(BitmapDrawable value) {
            ImageWorker.this.tasks.remove(this);
            synchronized (ImageWorker.this.pauseWorkLock) {
                ImageWorker.this.pauseWorkLock.notifyAll();
            }
        }

        /**
         * The view, while it still waits for this load and not another.
         */
        private ImageView getAttachedImageView() {
            ImageView imageView = this.imageViewReference.get();
            return getBitmapLoadTask(imageView) == this ? imageView : null;
        }
    }
}
