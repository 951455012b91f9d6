/*
 * Handles a tap on the 1:1 button by applying a 1:1 crop ratio. When the last choice was a
 * directional ratio, it then brings the four orientation flags on ImageCropActivity back to one
 * shared value. The directional listeners leave exactly one flag inverted, so setting
 * fixedRatioSelected at the end makes this correction run once per move away from them.
 */
package com.jalralin.instashou;

import android.view.View;

import com.jalralin.util.AnalyticsTracker;
import com.jalralin.util.DebugLog;

final class Crop1x1ClickListener implements View.OnClickListener {

    final ImageCropActivity activity;

    Crop1x1ClickListener(ImageCropActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        DebugLog.log("ImageCropActivity", "Crop:click mBtnCrop1_1");
        AnalyticsTracker.trackAlert(activity, "ImageCrop", "Crop", "mBtnCrop1_1");
        activity.selectRatioButton(activity.btnCrop1_1);
        activity.setCropRatio(1, 1);
        // When fixedRatioSelected is already true the flags were corrected earlier and are left
        // alone. For example, after a landscape 16:9 tap the flags are 5_4, 4_3 and 3_2 true with
        // 16_9 false, so only the last test matches and 16_9 becomes true again.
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
        // Blocks a second correction if another fixed ratio is tapped before a directional one.
        activity.fixedRatioSelected = true;
    }
}
