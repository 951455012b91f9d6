/*
 * Recycles its bitmap once it has been marked in use at least once and every setInUse(true) has
 * been matched by setInUse(false). Counter changes lock on the drawable, and the recycle check
 * runs after every change.
 */
package com.jalralin.instashou.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public final class RecyclingBitmapDrawable extends BitmapDrawable {
    /**
     * Stays false until the first setInUse(true), so a drawable that was never marked in use is
     * never recycled here.
     */
    private boolean pendingRecycle;
    private int refCount = 0;
    private int usageCount;

    public final void setInUse(boolean paramBoolean)
    {
        synchronized (this) {
            if (paramBoolean) {
                this.refCount += 1;
                this.pendingRecycle = true;
            } else {
                this.refCount -= 1;
            }
        }
        recycleIfUnused();
    }

    private synchronized void recycleIfUnused() {
        // Example: true, true, false leaves refCount at 1, so nothing happens; a second false
        // brings it to 0 and recycles. isBitmapValid keeps an already recycled bitmap from being
        // recycled again.
        if ((this.usageCount <= 0) && (this.refCount <= 0) && (this.pendingRecycle) && (isBitmapValid()))
            getBitmap().recycle();
    }

    private synchronized boolean isBitmapValid() {
        Bitmap localBitmap = getBitmap();
        return (localBitmap != null) && (!localBitmap.isRecycled());
    }
}
