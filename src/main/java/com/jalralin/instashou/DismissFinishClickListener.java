package com.jalralin.instashou;

import android.content.DialogInterface;

/**
 * Dialog button handler that closes the dialog and then finishes DummyActivity, whichever button
 * was pressed.
 */
final class DismissFinishClickListener implements DialogInterface.OnClickListener {

    final DummyActivity activity;

    DismissFinishClickListener(DummyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
