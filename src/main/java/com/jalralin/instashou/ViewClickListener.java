package com.jalralin.instashou;

import android.view.View;

/**
 * Passes the clicked view to onAlignmentClick on the activity.
 */
final class ViewClickListener implements View.OnClickListener {
    final AbstractEditActivity activity;

    ViewClickListener(AbstractEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        AbstractEditActivity.onAlignmentClick(this.activity, view);
    }
}
