/*
 * Cleans up after the custom size dialog closes by clearing the field's focus and hiding the soft
 * keyboard. If CustomSizeConfirmListener has not set isCustomSizeDirty, the dialog was closed
 * without confirming, so the quality dialog is shown again.
 */
package com.jalralin.instashou;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

final class VideoEditDismissListener implements DialogInterface.OnDismissListener {
    final VideoEditActivity activity;
    final InputMethodManager inputMethodManager;
    final EditText text;

    VideoEditDismissListener(VideoEditActivity videoEditActivity, EditText editText, InputMethodManager inputMethodManager) {
        this.activity = videoEditActivity;
        this.text = editText;
        this.inputMethodManager = inputMethodManager;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialog) {
        this.text.clearFocus();
        this.inputMethodManager.hideSoftInputFromWindow(this.text.getWindowToken(), 0);
        if (!this.activity.isCustomSizeDirty) {
            this.activity.showQualityDialog();
        }
    }
}
