package com.jalralin.instashou;

import android.view.View;

/**
 * Toggles between two views of the result page on click.
 */
final class ResultPageToggleListener implements View.OnClickListener {
    /**
     * The result page activity, it is originally called
     * the global entry and is initialized only once before
     * all implementation of methods called.
     */
    final ResultPageActivity activity;
    /**
     * the view before animation
     */
    final View firstView;

    /**
     * the view after animation
     */
    final View secondView;

    /**
     * Constructor impl
     * @param activity the global entry, {@link #activity}
     * @param firstView the view to {@link #firstView}
     * @param secondView the view to {@link #secondView}
     */
    ResultPageToggleListener(final ResultPageActivity activity,
                             final View firstView,
                             final View secondView) {
        this.activity = activity;
        this.firstView = firstView;
        this.secondView = secondView;
    }

    @Override
    public final void onClick(final View view) {
        // The views are fixed at construction, so one listener always toggles the same pair.
        // Argument order matters: firstView is the view before the animation.
        ResultPageActivity.onVideoAdPlayClick(activity, firstView, secondView);
    }
}
