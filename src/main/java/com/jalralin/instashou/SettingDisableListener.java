package com.jalralin.instashou;

import android.view.View;

/**
 * Calls {@link SettingActivity#returnToMainActivity} with false on click.
 */
final class SettingDisableListener implements View.OnClickListener {
    /**
     * the global activity, initialized as constructor
     */
    final SettingActivity activity;

    /**
     * constructor impl
     * @param activity the global activity,
     *                      {@link #activity}
     */
    SettingDisableListener(final SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        // Passes false on every click, whichever view triggered it.
        activity.returnToMainActivity(false);
    }
}
