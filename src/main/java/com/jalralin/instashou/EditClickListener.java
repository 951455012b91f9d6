package com.jalralin.instashou;

import android.view.View;

/**
 * Click handler that calls dismissExitSaveDialog on the activity and nothing else.
 */
final class EditClickListener implements View.OnClickListener {
    final AbstractEditActivity activity;

    EditClickListener(AbstractEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        AbstractEditActivity.dismissExitSaveDialog(this.activity);
    }
}
