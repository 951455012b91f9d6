/*
 * Waits on a background thread until the activity's mLoadedLatch becomes true. It then resolves
 * the picked uri to a file path and, after 150 ms, posts PhotoSelectApplyRunnable with a uri
 * rebuilt from that path. Every other outcome, including an out-of-memory error, posts
 * dismissProgressDialog to the handler instead.
 */
package com.jalralin.instashou;

import android.net.Uri;
import android.text.TextUtils;

import com.jalralin.util.AppUtils;

final class PhotoSelectThread extends Thread {

    final ImageEditActivity activity;
    final Uri uri;

    PhotoSelectThread(ImageEditActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public final void run() {
        try {
            try {
                // The while loop re-checks the flag after every wakeup, so the thread continues
                // only once the flag is true.
                synchronized (activity.mLoadedLatch) {
                    while (!activity.mLoadedLatch.get())
                        activity.mLoadedLatch.wait();
                }
            } catch (InterruptedException e) {
                // An interruption is only printed, and the thread then goes on to resolve the path
                // even if loading has not finished.
                e.printStackTrace();
            }

            String path = AppUtils.getPathFromUri(activity, uri);
            // An empty path only dismisses the progress dialog.
            if (!TextUtils.isEmpty(path)) {
                final Uri thumbUri = AppUtils.pathToUri(path);
                activity.handler.postDelayed(new PhotoSelectApplyRunnable(this, thumbUri), 150);
            } else {
                activity.handler.post(activity::dismissProgressDialog);
            }
        } catch (OutOfMemoryError e) {
            System.gc();
            e.printStackTrace();
            activity.handler.post(activity::dismissProgressDialog);
        }
    }
}
