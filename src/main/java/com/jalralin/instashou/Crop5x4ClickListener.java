/*
 * Handles a tap on the 5:4 button by applying 5:4 or 4:5 according to landscape5_4. It then copies
 * that orientation to the 4:3, 3:2 and 16:9 flags and inverts landscape5_4. This keeps the
 * orientation when switching ratio buttons, while a repeat tap rotates the ratio.
 */
package com.jalralin.instashou;

import android.view.View;

import com.jalralin.util.AnalyticsTracker;
import com.jalralin.util.DebugLog;

final class Crop5x4ClickListener implements View.OnClickListener {

    final ImageCropActivity activity;

    Crop5x4ClickListener(ImageCropActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        DebugLog.log("ImageCropActivity", "Crop:click mBtnCrop5_4");
        AnalyticsTracker.trackAlert(activity, "ImageCrop", "Crop", "mBtnCrop5_4");
        activity.selectRatioButton(activity.btnCrop5_4);
        activity.setRatioOrientation(activity.landscape5_4);
        if (activity.landscape5_4) {
            activity.setCropRatio(5, 4);
        } else {
            activity.setCropRatio(4, 5);
        }
        activity.landscape4_3 = activity.landscape5_4;
        activity.landscape3_2 = activity.landscape5_4;
        activity.landscape16_9 = activity.landscape5_4;
        // Inverted last so that the three copies above get the orientation that was just
        // displayed. As a result, this is the only flag that disagrees until a fixed ratio is
        // chosen.
        activity.landscape5_4 = !activity.landscape5_4;
        // Cleared so that the next 1:1 or original tap runs its flag correction.
        activity.fixedRatioSelected = false;
    }
}
