package com.jalralin.instashou;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * It does the following:
 * 1. dismiss the dialog after confirmation;
 * 2. apply the selected item;
 * 3. restart the activity.
 */
final class SettingRestartListener implements DialogInterface.OnClickListener {
    /**
     * The setting activity, initialized as constructor.
     */
    final SettingActivity activity;

    /**
     * Constructor impl
     * @param activity the setting activity,
     *                      {@link #activity}
     */
    SettingRestartListener(final SettingActivity activity) {
        this.activity = activity;
    }

    /**
     * The index is the clicked item's position, or a negative button constant, and goes straight
     * to changeLanguage.
     */
    @Override
    public final void onClick(final DialogInterface dialogInterface,
                          final int languageIndex) {
        dialogInterface.dismiss();
        activity.changeLanguage(activity, languageIndex);
        // The intent names this activity's own class, so the restart brings up a fresh instance
        // that reads the applied setting.
        Intent intent = new Intent(activity, activity.getClass());
        // This instance is finished before the new one is started.
        activity.finish();
        activity.startActivity(intent);
    }
}
