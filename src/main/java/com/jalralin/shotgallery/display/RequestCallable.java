/*
 * Maintenance job for a LoadRequest: while holding the request's own lock, it trims to size and,
 * when the journal needs rebuilding, rewrites it and resets the redundant-operation count. It does
 * nothing when journalWriter is null and returns null.
 */
package com.jalralin.shotgallery.display;

import java.io.IOException;
import java.util.concurrent.Callable;

final class RequestCallable implements Callable<Void> {
    final LoadRequest loadRequest;

    RequestCallable(LoadRequest loadRequest) {
        this.loadRequest = loadRequest;
    }

    @Override
    public final Void call() throws IOException {
        synchronized (this.loadRequest) {
            if (this.loadRequest.journalWriter != null) {
                this.loadRequest.trimToSize();
                if (this.loadRequest.journalRebuildRequired()) {
                    this.loadRequest.rebuildJournal();
                    LoadRequest.resetRedundantOpCount(this.loadRequest);
                }
            }
        }
        return null;
    }
}
