/*
 * Posted by BrowseMediaLibraryThread to its main-looper handler, it logs and then hands the
 * scanned map to that thread's callback on the same looper.
 */
package com.jalralin.shotgallery.browse;

import com.jalralin.util.DebugLog;

import java.util.TreeMap;

final class ResultDispatchRunnable implements Runnable {
    final TreeMap result;
    final BrowseMediaLibraryThread thread;

    ResultDispatchRunnable(BrowseMediaLibraryThread browseMediaLibraryThread, TreeMap treeMap)
    {
        this.thread = browseMediaLibraryThread;
        this.result = treeMap;
    }

    public final void run() {
        DebugLog.i("BrowseMediaLibraryThread", "Send browse media library result to main thread");
        // The callback was found non-null before posting and is read from the thread again here,
        // at run time.
        this.thread.callback.onResult(this.result);
    }
}
