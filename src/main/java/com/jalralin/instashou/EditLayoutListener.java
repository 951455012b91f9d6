/*
 * Watches global layout passes of the edit screen to detect the soft keyboard. The first pass
 * stores the content view's height as a baseline. Later passes compare the edit root's height with
 * that baseline.
 */
package com.jalralin.instashou;

import android.view.View;
import android.view.ViewTreeObserver;

import com.jalralin.util.DebugLog;

final class EditLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final AbstractEditActivity activity;

    EditLayoutListener(AbstractEditActivity abstractEditActivity) {
        this.activity = abstractEditActivity;
    }

    @Override
    public final void onGlobalLayout() {
        // Zero means no baseline yet, so the first layout pass only measures and does not test for
        // the keyboard.
        if (this.activity.initialRootHeight == 0) {
            View contentView = this.activity.getWindow().findViewById(android.R.id.content);
            this.activity.initialRootHeight = contentView.getHeight();
            DebugLog.log("BaseActivity", "mOrgRootViewHeight=" + this.activity.initialRootHeight);
        } else if (this.activity.initialRootHeight - this.activity.editRootView.getHeight() > 100) {
            if (!this.activity.isSoftKeyboardShown) {
                this.activity.isSoftKeyboardShown = true;
                this.activity.onSoftKeyboardChanged();
            }
        } else {
            // This listener itself only ever sets the flag to true; any other case is handed to an
            // ImageCropLayoutChecker posted 100 ms later on the activity's handler.
            this.activity.handler.postDelayed(new ImageCropLayoutChecker(this), 100L);
        }
    }
}
