package com.jalralin.instashou;

import android.view.View;

/**
 * Passes the clicked view to access$3000 on the activity.
 */
final class ViewClickListener implements View.OnClickListener {
    final AbstractEditActivity activity;

    ViewClickListener(AbstractEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        AbstractEditActivity.access$3000(this.activity, view);
    }
}
