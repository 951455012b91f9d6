package com.jalralin.instashou;

import android.app.Dialog;
import android.view.View;

/**
 * Click handler that calls showCustomSizeDialog on the activity, then dismisses the dialog it was built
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
        this.activity.showCustomSizeDialog();
        this.dialog.dismiss();
    }
}
