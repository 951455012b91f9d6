package com.jalralin.instashou;

import android.view.View;

final class ConfirmClickListener implements View.OnClickListener {
    final AbstractEditActivity activity;

    ConfirmClickListener(AbstractEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // dismissExitSaveDialog runs before the return to the main activity with true.
        AbstractEditActivity.dismissExitSaveDialog(this.activity);
        this.activity.returnToMainActivity(true);
    }
}
