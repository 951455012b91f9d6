package com.jalralin.instashou;

import android.content.DialogInterface;

/**
 * Cancel listener for video edit dialogs. It responds to a cancel by calling dismiss on the
 * cancelled dialog, which runs that dialog's dismiss listeners.
 */
final class VideoEditCancelListener implements DialogInterface.OnCancelListener {
    final VideoEditActivity activity;

    VideoEditCancelListener(VideoEditActivity videoEditActivity) {
        this.activity = videoEditActivity;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}
