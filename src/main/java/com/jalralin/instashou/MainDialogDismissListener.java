package com.jalralin.instashou;

import android.app.Dialog;
import android.view.View;

/**
 * Dismisses the given dialog on click.
 */
final class MainDialogDismissListener implements View.OnClickListener {
    /**
     * The global entry, it is initialized as constructor.
     */
    final MainActivity activity;
    /**
     * The dialog to dismiss
     */
    final Dialog dialog;

    /**
     * Constructor impl
     * @param activity the global entry, {@link #activity}
     * @param dialog the dialog to dismiss, {@link #dialog}
     */
    MainDialogDismissListener(final MainActivity activity,
                              final Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View view) {
        // This closes the dialog given at construction, not the one holding the clicked view, so
        // one listener serves only that dialog.
        dialog.dismiss();
    }
}
