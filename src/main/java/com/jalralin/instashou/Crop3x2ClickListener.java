/*
 * Handles a tap on the 3:2 button by applying 3:2 or 2:3 according to landscape3_2. The other
 * three orientation flags are then set to the orientation just used and landscape3_2 is inverted.
 * As a result, a repeat tap here rotates the ratio, and a switch to another ratio keeps the
 * current orientation.
 */
package com.jalralin.instashou;

import android.view.View;

import com.jalralin.util.AnalyticsTracker;
import com.jalralin.util.DebugLog;

final class Crop3x2ClickListener implements View.OnClickListener {

    final ImageCropActivity activity;

    Crop3x2ClickListener(ImageCropActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        DebugLog.log("ImageCropActivity", "Crop:click mBtnCrop3_2");
        AnalyticsTracker.trackAlert(activity, "ImageCrop", "Crop", "mBtnCrop3_2");
        activity.selectRatioButton(activity.btnCrop3_2);
        activity.setRatioOrientation(activity.landscape3_2);
        if (activity.landscape3_2) {
            activity.setCropRatio(3, 2);
        } else {
            activity.setCropRatio(2, 3);
        }
        activity.landscape5_4 = activity.landscape3_2;
        activity.landscape4_3 = activity.landscape3_2;
        activity.landscape16_9 = activity.landscape3_2;
        // The inversion must come after the copies, because the copies read the value this tap
        // used. If it came first, the other buttons would open in the opposite orientation.
        activity.landscape3_2 = !activity.landscape3_2;
        // Lets the 1:1 and original buttons undo the single inverted flag later.
        activity.fixedRatioSelected = false;
    }
}
