/*
 * Handles the confirm button of the custom video size dialog. It parses the typed height, stores
 * it as the custom size preference, and closes the dialog and its keyboard. It then rescales the
 * activity's saved width, height and bit rate against a 640 base and starts the save. Typing 640
 * leaves every dimension as it was.
 */
package com.jalralin.instashou;

import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.jalralin.instashou.layout.AppPreferences;
import com.jalralin.util.AnalyticsTracker;
import com.jalralin.util.AppUtils;

final class CustomSizeConfirmListener implements View.OnClickListener {
    final VideoEditActivity activity;
    final Dialog dialog;
    final InputMethodManager inputMethodManager;
    final EditText text;

    CustomSizeConfirmListener(VideoEditActivity videoEditActivity, EditText editText, Dialog dialog, InputMethodManager inputMethodManager) {
        this.activity = videoEditActivity;
        this.text = editText;
        this.dialog = dialog;
        this.inputMethodManager = inputMethodManager;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int dstVideoHeight;
        String input = this.text.getText().toString().toString();
        int parseInt;
        try {
            // Parses in radix 10. Empty or non-numeric text becomes 0 instead of throwing, and
            // that 0 is still stored and used below.
            parseInt = Integer.parseInt(input, 10);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            parseInt = 0;
        }
        AppPreferences.getPrefs(this.activity).edit().putInt("customVideoSize", parseInt).commit();
        // Marks the custom size as applied so VideoEditDismissListener does not reopen the quality
        // dialog when this dialog closes.
        this.activity.isCustomSizeDirty = true;
        this.dialog.dismiss();
        this.text.clearFocus();
        this.inputMethodManager.hideSoftInputFromWindow(this.text.getWindowToken(), 0);
        AnalyticsTracker.trackPrimary(this.activity, "VideoEdit", "Save/ChooseCustomQuality", VideoEditActivity.getQualityLabel(parseInt, 3));
        dstVideoHeight = AppUtils.alignToEven(parseInt);
        // Example: input 720 aligns to 720, giving scale 720 / 640 = 1.125. A saved 640x480 size
        // then becomes 720x540.
        float scale = ((float) dstVideoHeight) / 640.0f;
        this.activity.dstVideoSize = dstVideoHeight;
        this.activity.savedVideoWidth = AppUtils.alignToEven(((float) this.activity.savedVideoWidth) * scale);
        this.activity.savedVideoHeight = AppUtils.alignToEven(((float) this.activity.savedVideoHeight) * scale);
        // The bit rate scales with area, that is by scale squared. At scale 1.125 it grows by
        // about 1.27 times.
        this.activity.bitRate = (int) (scale * scale * ((float) this.activity.bitRate));
        // Runs last so the save reads the size and bit-rate fields updated above.
        this.activity.startSaveVideo();
    }
}
