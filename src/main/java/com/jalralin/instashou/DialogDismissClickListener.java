/*
 * Dismisses the dialog it was built with whenever the view it listens to is tapped, and does
 * nothing else.
 */
package com.jalralin.instashou;

import android.app.Dialog;
import android.view.View;

final class DialogDismissClickListener implements View.OnClickListener {

    final MainActivity activity;
    final Dialog dialog;

    DialogDismissClickListener(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
