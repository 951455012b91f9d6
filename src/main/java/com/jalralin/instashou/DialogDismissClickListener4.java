package com.jalralin.instashou;

import android.app.Dialog;
import android.view.View;

/**
 * Click handler that calls access$8200 on the activity, then dismisses the dialog it was built
 * with.
 */
final class DialogDismissClickListener4 implements View.OnClickListener {
    final VideoEditActivity activity;
    final Dialog dialog;

    DialogDismissClickListener4(VideoEditActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        VideoEditActivity.access$8200(this.activity);
        this.dialog.dismiss();
    }
}
