/*
 * Handles a tap on the 16:9 button by applying 16:9 or 9:16 according to landscape16_9, then
 * updating the four shared orientation flags on ImageCropActivity. A second tap on the same button
 * flips the orientation, while moving to another ratio button keeps the one just shown.
 */
package com.jalralin.instashou;

import android.view.View;

import com.jalralin.util.AnalyticsTracker;
import com.jalralin.util.DebugLog;

final class Crop16x9ClickListener implements View.OnClickListener {

    final ImageCropActivity activity;

    Crop16x9ClickListener(ImageCropActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        DebugLog.log("ImageCropActivity", "Crop:click mBtnCrop16_9");
        AnalyticsTracker.trackAlert(activity, "ImageCrop", "Crop", "mBtnCrop16_9");
        activity.selectRatioButton(activity.btnCrop16_9);
        activity.setRatioOrientation(activity.landscape16_9);
        if (activity.landscape16_9) {
            activity.setCropRatio(16, 9);
        } else {
            activity.setCropRatio(9, 16);
        }
        // Copying the current value to the other flags and then inverting landscape16_9 leaves it
        // as the only flag that differs. For example, true gives 16:9 now, 9:16 on the next tap
        // here, and landscape 4:3 on a tap of the 4:3 button.
        activity.landscape5_4 = activity.landscape16_9;
        activity.landscape4_3 = activity.landscape16_9;
        activity.landscape3_2 = activity.landscape16_9;
        activity.landscape16_9 = !activity.landscape16_9;
        // Marks a directional ratio as active so that the 1:1 and original buttons know the flags
        // need to be brought back into agreement.
        activity.fixedRatioSelected = false;
    }
}
