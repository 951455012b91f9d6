package com.jalralin.instashou;

import android.view.View;

/**
 *  Calls {@link AbstractEditActivity#dismissExitSaveDialog} on click.
 */
final class EditActivityClickListener implements View.OnClickListener {
    /**
     * The global entry, it is initialized as constructor.
     */
    final AbstractEditActivity activity;

    /**
     * Constructor impl
     * @param activity the global entry, {@link #activity}
     */
    EditActivityClickListener(final AbstractEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        // Delegates to a static method with the stored activity, so the clicked view plays no
        // part.
        AbstractEditActivity.dismissExitSaveDialog(activity);
    }
}
