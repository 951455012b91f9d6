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
     * @param paramActivity the global activity,
     *                      {@link #activity}
     */
    DialogCancelListener(final SettingActivity paramActivity) {
        activity = paramActivity;
    }

    @Override
    public final void onClick(final DialogInterface paramDialog, final int paramWhich) {
        // Only dismisses; no setting is written, whichever button index arrives.
        paramDialog.dismiss();
    }
}
