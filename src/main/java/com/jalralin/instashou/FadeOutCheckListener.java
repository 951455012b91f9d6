/*
 * Mirrors a fade-out check box onto the video edit view. setChecked calls fire this callback as
 * well as taps, so the view follows every change.
 */
package com.jalralin.instashou;

import android.widget.CompoundButton;

final class FadeOutCheckListener implements CompoundButton.OnCheckedChangeListener {
    final VideoEditActivity activity;

    FadeOutCheckListener(VideoEditActivity videoEditActivity) {
        this.activity = videoEditActivity;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.activity.videoEditView.setFadeOut(isChecked);
    }
}
