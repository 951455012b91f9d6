/*
 * Saves the video codec picked in the settings dialog's radio group to preferences, records the
 * choice as an analytics alert, and then closes the dialog.
 */
package com.jalralin.instashou;

import android.content.DialogInterface;

import com.jalralin.instashou.layout.AppPreferences;
import com.jalralin.util.AnalyticsTracker;

/**
 * Apply the codec selection from setting dialog.
 */
final class CodecChoiceListener implements DialogInterface.OnClickListener {
    /**
     * the global activity, initialized as constructor
     */
    final SettingActivity activity;

    /**
     * constructor impl
     * @param activity the global activity,
     *                      {@link #activity}
     */
    CodecChoiceListener(final SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog,
                              final int which) {
        // With no radio group, nothing is saved or tracked, but the dialog is still dismissed
        // below.
        if (activity.codecRadioGroup != null) {
            // Only btn_codec_1 stores 0 with the label H264; any other checked id, including -1
            // when nothing is checked, stores 1 with the label MPEG4.
            if (activity.codecRadioGroup.getCheckedRadioButtonId()
                    == R.id.btn_codec_1) {
                AppPreferences.setVideoCodec(activity, 0);
                AnalyticsTracker.trackAlert(activity, "Setting", "ChangeVideoCodec", "H264");
            } else {
                AppPreferences.setVideoCodec(activity, 1);
                AnalyticsTracker.trackAlert(activity, "Setting", "ChangeVideoCodec", "MPEG4");
            }
        }
        dialog.dismiss();
    }
}
