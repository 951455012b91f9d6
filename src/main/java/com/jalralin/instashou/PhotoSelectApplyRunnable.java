package com.jalralin.instashou;

import android.net.Uri;

import com.jalralin.util.DebugLog;

final class PhotoSelectApplyRunnable implements Runnable {

    final PhotoSelectThread selectThread;
    final Uri uri;

    PhotoSelectApplyRunnable(PhotoSelectThread selectThread, Uri uri) {
        this.selectThread = selectThread;
        this.uri = uri;
    }

    @Override
    public final void run() {
        DebugLog.log("ImageEditActivity", "onSelectPhoto");

        // The image is replaced and redrawn before deliverBlurBackgroundUri gets the same uri; the dialog is
        // dismissed last.
        selectThread.activity.mGridContainerItem.setBlurBgUri(uri);
        selectThread.activity.canvasView.invalidate();
        ImageEditActivity.deliverBlurBackgroundUri(selectThread.activity, uri);
        selectThread.activity.dismissProgressDialog();
    }
}
