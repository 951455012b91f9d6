/*
 * Closes its dialog on click, leaving activity state unchanged. Any OnDismissListener set on that
 * dialog still fires through dismiss().
 */
package com.jalralin.instashou;

import android.app.Dialog;
import android.view.View;

final class DialogDismissClickListener3 implements View.OnClickListener {
    final VideoEditActivity activity;
    final Dialog dialog;

    DialogDismissClickListener3(VideoEditActivity videoEditActivity, Dialog dialog) {
        this.activity = videoEditActivity;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        this.dialog.dismiss();
    }
}
