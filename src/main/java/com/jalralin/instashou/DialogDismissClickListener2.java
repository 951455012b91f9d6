package com.jalralin.instashou;

import android.app.Dialog;
import android.view.View;

/**
 * On any click this dismisses the dialog given at construction; the clicked view is not consulted.
 */
final class DialogDismissClickListener2 implements View.OnClickListener {
    /**
     * The main activity, also called global entry, it is
     * initialized in the constructor.
     */
    final MainActivity activity;
    /**
     * The dialog object to dismiss, set in the constructor.
     */
    final Dialog dialog;

    /**
     * constructor impl
     * @param activity the dialog context-related global entry
     * @param dialog the dialog object
     */
    DialogDismissClickListener2(final MainActivity activity, final Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View arg) {
        dialog.dismiss();
    }
}
