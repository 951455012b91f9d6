package com.jalralin.instashou;

import android.content.DialogInterface;

/**
 * Close current dialog if user cancels confirmation.
 */
final class DialogCancelListener implements DialogInterface.OnClickListener {
    /**
     * the global activity, initialized as constructor
     */
    final SettingActivity activity;

    /**
     * constructor impl
     * @param activity the global activity,
     *                      {@link #activity}
     */
    DialogCancelListener(final SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Only dismisses; no setting is written, whichever button index arrives.
        dialog.dismiss();
    }
}
