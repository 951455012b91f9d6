/*
 * Base for RecyclerView adapters that show emoji resource images. It keeps the context, an
 * inflater, one TouchAlphaListener for subclasses to attach, an optional EventListener callback
 * and an injected ImageCache. Subclasses call loadBitmap while binding; it reads through the cache
 * and decodes on a miss. setImageCache must be called before loadBitmap runs with a positive item
 * size, because the cache is used there without a null check.
 */
package com.jalralin.instashou.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.jalralin.instashou.common.TouchAlphaListener;
import com.jalralin.util.AnalyticsTracker;
import com.jalralin.util.AppUtils;
import com.jalralin.util.BitmapUtils;
import com.jalralin.util.ImageCache;

public abstract class EmojiBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * Static, so one size is shared by every adapter instance. While either value stays 0,
     * loadBitmap returns null without touching the cache.
     */
    protected static int itemWidth = 0;
    protected static int itemHeight = 0;
    protected ImageCache bitmapCache;
    protected EventListener eventListener;
    protected final Context context;
    protected final LayoutInflater inflater;
    protected TouchAlphaListener touchListener;

    public EmojiBaseAdapter(Context context) {
        this.context = context;
        this.touchListener = new TouchAlphaListener();
        this.inflater = LayoutInflater.from(context);
    }

    public final void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public final void setImageCache(ImageCache bitmapCache) {
        this.bitmapCache = bitmapCache;
    }

    protected final Bitmap loadBitmap(int index) {
        Bitmap bitmap = null;
        Uri uri = AppUtils.getResourceUri(this.context, index);
        if (uri != null && itemWidth > 0 && itemHeight > 0) {
            bitmap = this.bitmapCache.get(uri.toString());
            if (!BitmapUtils.isValid(bitmap)) {
                // not cached: decode and remember it
                bitmap = BitmapUtils.decodeSampled(this.context, itemWidth, itemHeight, uri);
                // A failed decode is reported to analytics and null is returned. Nothing is cached
                // in that case, so the next call for the same index tries to decode again.
                if (bitmap == null) {
                    AnalyticsTracker.trackFlow(this.context, "Emoji", "getBitmap", "EmojiUI Bitmap == null");
                } else {
                    this.bitmapCache.put(uri.toString(), bitmap);
                }
            }
        }
        return bitmap;
    }

    public interface EventListener {
        void onEvent(String event, String data);
    }
}
