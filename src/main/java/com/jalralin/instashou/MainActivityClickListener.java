package com.jalralin.instashou;

import android.view.View;

import com.jalralin.util.DialogHelper;

/**
 * Offers the remove-ads purchase on click.
 */
final class MainActivityClickListener implements View.OnClickListener {
    /**
     * The global entry, it is initialized as constructor.
     */
    final MainActivity activity;

    /**
     * Constructor impl
     * @param paramActivity the global entry, {@link #activity}
     */
    MainActivityClickListener(final MainActivity paramActivity) {
        // The offer opens over this activity, not over the clicked view.
        activity = paramActivity;
    }

    @Override
    public final void onClick(final View paramView) {
        // Every click opens the same dialog, whichever view was clicked.
        DialogHelper.showShareDialog(activity);
    }
}
