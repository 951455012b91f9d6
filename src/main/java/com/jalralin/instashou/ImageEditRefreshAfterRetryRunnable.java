/*
 * Runs on the handler after ImageEditOomRetryRunnable, redrawing the canvas when it exists and
 * always dismissing the progress dialog.
 */
package com.jalralin.instashou;

final class ImageEditRefreshAfterRetryRunnable implements Runnable {

    final ImageEditOomRetryRunnable retryRunnable;

    ImageEditRefreshAfterRetryRunnable(ImageEditOomRetryRunnable retryRunnable) {
        this.retryRunnable = retryRunnable;
    }

    @Override
    public final void run() {
        // canvasView may be null here, so the redraw is skipped in that case while the dialog is
        // still closed.
        if (retryRunnable.activity.canvasView != null) {
            retryRunnable.activity.canvasView.invalidate();
        }
        retryRunnable.activity.dismissProgressDialog();
    }
}
