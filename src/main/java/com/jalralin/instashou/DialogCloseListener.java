/*
 * Click listener that closes the dialog it was built with. Calling dismiss() also runs any dismiss
 * listener registered on that dialog.
 */
package com.jalralin.instashou;

import android.app.Dialog;
import android.view.View;

final class DialogCloseListener implements android.view.View.OnClickListener {
    final VideoEditActivity activity;
    final Dialog dialog;

    DialogCloseListener(VideoEditActivity videoEditActivity, Dialog dialog) {
        this.activity = videoEditActivity;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        this.dialog.dismiss();
    }
}
