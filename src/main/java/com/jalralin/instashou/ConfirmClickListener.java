package com.jalralin.instashou;

import android.view.View;

final class ConfirmClickListener implements View.OnClickListener {
    final AbstractEditActivity activity;

    ConfirmClickListener(AbstractEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // access$3100 runs before the return to the main activity with true.
        AbstractEditActivity.access$3100(this.activity);
        this.activity.returnToMainActivity(true);
    }
}
