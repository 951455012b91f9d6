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
     * @param paramActivity the global entry, {@link #activity}
     * @param paramDialog the dialog to dismiss, {@link #dialog}
     */
    MainDialogDismissListener(final MainActivity paramActivity,
                              final Dialog paramDialog) {
        activity = paramActivity;
        dialog = paramDialog;
    }

    @Override
    public final void onClick(final View paramView) {
        // This closes the dialog given at construction, not the one holding the clicked view, so
        // one listener serves only that dialog.
        dialog.dismiss();
    }
}
