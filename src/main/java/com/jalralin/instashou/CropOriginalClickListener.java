/*
 * Handles a tap on the original-ratio button by selecting that button and passing the ratio pair
 * 0, 0, which is also the pair ImageCropLoadResultRunnable applies right after a load. When a
 * directional ratio was active, it flips back the single orientation flag that the directional
 * listener inverted, so that all four agree again.
 */
package com.jalralin.instashou;

import android.view.View;

import com.jalralin.util.AnalyticsTracker;
import com.jalralin.util.DebugLog;

final class CropOriginalClickListener implements View.OnClickListener {

    final ImageCropActivity activity;

    CropOriginalClickListener(ImageCropActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        DebugLog.log("ImageCropActivity", "Crop:click mBtnCropOriginal");
        AnalyticsTracker.trackAlert(activity, "ImageCrop", "Crop", "mBtnCropOriginal");
        activity.selectRatioButton(activity.btnCropOriginal);
        // Same pair that is applied on a successful load, together with the same selected button.
        activity.setCropRatio(0, 0);
        // Skipped when a fixed ratio was already active, because no flag is out of step then. For
        // example, the flags 5_4 false, 4_3 true, 3_2 false and 16_9 false match only the 4:3
        // test, and that flag is set back to false.
        if (!activity.fixedRatioSelected) {
            // make the orientation flags agree again: flip the one that differs from the others
            if (activity.landscape5_4 && !activity.landscape4_3 && !activity.landscape3_2 && !activity.landscape16_9 || !activity.landscape5_4 && activity.landscape4_3 && activity.landscape3_2 && activity.landscape16_9) {
                activity.landscape5_4 = !activity.landscape5_4;
            }
            if (!activity.landscape5_4 && activity.landscape4_3 && !activity.landscape3_2 && !activity.landscape16_9 || activity.landscape5_4 && !activity.landscape4_3 && activity.landscape3_2 && activity.landscape16_9) {
                activity.landscape4_3 = !activity.landscape4_3;
            }
            if (!activity.landscape5_4 && !activity.landscape4_3 && activity.landscape3_2 && !activity.landscape16_9 || activity.landscape5_4 && activity.landscape4_3 && !activity.landscape3_2 && activity.landscape16_9) {
                activity.landscape3_2 = !activity.landscape3_2;
            }
            if (!activity.landscape5_4 && !activity.landscape4_3 && !activity.landscape3_2 && activity.landscape16_9 || activity.landscape5_4 && activity.landscape4_3 && activity.landscape3_2 && !activity.landscape16_9) {
                activity.landscape16_9 = !activity.landscape16_9;
            }
        }
        // Set after the correction so that tapping between 1:1 and original repeatedly never flips
        // any flag.
        activity.fixedRatioSelected = true;
    }
}
