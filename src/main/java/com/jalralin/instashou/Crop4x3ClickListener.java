/*
 * Handles a tap on the 4:3 button by applying 4:3 or 3:4 according to landscape4_3, and reports
 * the click to logging and analytics. The other orientation flags then take the orientation that
 * was just applied, and landscape4_3 flips so that the next tap here shows the rotated ratio.
 */
package com.jalralin.instashou;

import android.view.View;

import com.jalralin.util.AnalyticsTracker;
import com.jalralin.util.DebugLog;

final class Crop4x3ClickListener implements View.OnClickListener {

    final ImageCropActivity activity;

    Crop4x3ClickListener(ImageCropActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        DebugLog.log("ImageCropActivity", "Crop:click mBtnCrop4_3");
        AnalyticsTracker.trackAlert(activity, "ImageCrop", "Crop", "mBtnCrop4_3");
        activity.selectRatioButton(activity.btnCrop4_3);
        activity.setRatioOrientation(activity.landscape4_3);
        if (activity.landscape4_3) {
            activity.setCropRatio(4, 3);
        } else {
            activity.setCropRatio(3, 4);
        }
        activity.landscape5_4 = activity.landscape4_3;
        activity.landscape3_2 = activity.landscape4_3;
        activity.landscape16_9 = activity.landscape4_3;
        // For example, with landscape4_3 false the crop becomes 3:4 and the other three flags
        // become false. This flag becomes true, so the next tap here gives 4:3.
        activity.landscape4_3 = !activity.landscape4_3;
        // Tells the fixed-ratio buttons that one flag is now out of step with the others.
        activity.fixedRatioSelected = false;
    }
}
