/*
 * Lets a tap on a dialog row flip the fade-out check box in that dialog and push the new value to
 * the video edit view. The box is looked up by id on every click, so the dialog's layout must
 * contain it.
 */
package com.jalralin.instashou;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

final class FadeOutToggleListener implements View.OnClickListener {
    final VideoEditActivity activity;
    final Dialog dialog;

    FadeOutToggleListener(VideoEditActivity videoEditActivity, Dialog dialog) {
        this.activity = videoEditActivity;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        CheckBox checkBox = (CheckBox) this.dialog.findViewById(R.id.fade_out_checkbox);
        // Inverts the current state: an unchecked box becomes checked with fade-out on, and a
        // checked box turns both off.
        if (!checkBox.isChecked()) {
            checkBox.setChecked(true);
            this.activity.videoEditView.setFadeOut(true);
            return;
        }
        checkBox.setChecked(false);
        this.activity.videoEditView.setFadeOut(false);
    }
}
