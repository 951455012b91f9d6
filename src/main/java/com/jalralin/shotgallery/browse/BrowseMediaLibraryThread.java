package com.jalralin.shotgallery.browse;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.jalralin.instashou.layout.MediaItem;

import java.util.List;
import java.util.TreeMap;

public final class BrowseMediaLibraryThread extends Thread {
    /**
     * Package-private because ResultDispatchRunnable reads it when delivering the result.
     */
    BrowseResultCallback callback;
    private Context context;
    private MediaLibraryScanner scanner;
    private Handler handler;

    public BrowseMediaLibraryThread(Context context, String mimeType, BrowseResultCallback callback)
    {
        this.context = context;
        this.callback = callback;
        // Bound to the main looper, so the callback runs on the UI thread whichever thread builds
        // this object.
        this.handler = new Handler(context.getMainLooper());
        if (TextUtils.equals("image/*", mimeType)) {
            this.scanner = new PhotoFileScanner();
        } else {
            this.scanner = new VideoFileScanner();
        }
    }

    public final void run() {
        if ((this.scanner == null) || (this.handler == null)) {
            return;
        }
        TreeMap<String, List<MediaItem>> groups = this.scanner.scan(this.context);
        // Nothing is posted if the thread was interrupted, has no callback, or the scan returned
        // null, for example when AudioFileBrowser finds no files. A scan cut short by an interrupt
        // therefore never delivers its partial result.
        if ((isInterrupted()) || (this.callback == null) || (groups == null)) {
            return;
        }
        this.handler.post(new ResultDispatchRunnable(this, groups));
    }

    public BrowseMediaLibraryThread(Context context, MediaLibraryScanner scanner, BrowseResultCallback callback) {
        this.context = context;
        this.callback = callback;
        this.scanner = scanner;
        this.handler = new Handler(context.getMainLooper());
    }

    public static abstract interface BrowseResultCallback
    {
        public abstract void onResult(TreeMap<String, List<MediaItem>> pathGroupMap);
    }
}
