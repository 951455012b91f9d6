/*
 * Validates the custom size field as the user types and keeps the dialog's confirm button and size
 * estimate in step with it. Heights outside 120 to 1080 disable the button and grey its text.
 * Valid heights enable it and show an estimated output size in megabytes. The estimate uses the
 * activity's bit rate scaled by area, a fixed 128 term and the clip duration.
 */
package com.jalralin.instashou;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.TextView;

import com.jalralin.util.AppUtils;

final class CustomSizeTextWatcher implements TextWatcher {
    final VideoEditActivity activity;
    final Button button;
    final Dialog dialog;

    CustomSizeTextWatcher(VideoEditActivity videoEditActivity, Button button, Dialog dialog) {
        this.activity = videoEditActivity;
        this.button = button;
        this.dialog = dialog;
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        int videoSize;
        String input = s.toString();
        if (input != null) {
            int parseInt;
            try {
                parseInt = Integer.parseInt(input, 10);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                parseInt = 0;
            }
            // Both bounds are inclusive. Unparseable text becomes 0, falls below the 120 lower
            // bound and so disables the button.
            if (parseInt > 1080 || parseInt < 120) {
                this.button.setClickable(false);
                this.button.setEnabled(false);
                this.button.setTextColor(this.activity.getResources().getColor(R.color.custom_video_size_dialog_range_hint_text_color));
                return;
            }
            this.button.setClickable(true);
            this.button.setEnabled(true);
            videoSize = AppUtils.alignToEven(parseInt);
            // Uses the same 640-based scale as CustomSizeConfirmListener, so the estimate follows
            // the bit rate that confirming will set.
            float scale = ((float) videoSize) / 640.0f;
            TextView textView = (TextView) this.dialog.findViewById(R.id.text_video_file_size);
            Object[] args = new Object[1];
            // Estimated output file size
            args[0] = ((scale * (((float) this.activity.bitRate) * scale)) + 128.0f)
                    * (this.activity.videoEditView.getDuration() * 0.001f) * 0.001f / 8.0f;
            // Example: height 640 gives scale 1. With bit rate 8000 and a 10000 ms duration, (8000
            // + 128) * 10 * 0.001 / 8 = 10.16, shown as "10.2M".
            textView.setText(String.format("%.1fM", args));
            // Restores the normal text colour that the out-of-range branch replaced.
            this.button.setTextColor(this.activity.getResources().getColor(R.color.custom_video_size_dialog_btn_text_color));
        }
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable s) {
    }
}
