/*
 * Handles a tap on the native ad shown on a result screen. It logs an analytics event named after
 * the ad's package and opens that package's store page with a referrer that says whether the tap
 * came from the video or the image result page. It then reports the click to the ad object.
 */
package com.jalralin.instashou;

import android.content.Context;
import android.view.View;

import com.jalralin.instashou.ga.AnalyticsReporter;
import com.jalralin.util.AppUtils;

final class AdClickListener implements View.OnClickListener {
    final BaseActivity activity;

    AdClickListener(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    @Override
    public final void onClick(View view) {
        // Any activity other than VideoResultActivity is counted as the image result page, so both
        // the event name and the referrer use the image variant.
        if (this.activity instanceof VideoResultActivity) {
            AnalyticsReporter.logEvent("ClickInAppAdInVideoResultPage_" + this.activity.nativeAd.getAdPackageName());
            AppUtils.openStorePage((Context) this.activity, this.activity.nativeAd.getAdPackageName(), "&referrer=utm_source%3DSampleApp%26utm_medium%3Dvideo_result_page");
        } else {
            AnalyticsReporter.logEvent("ClickInAppAdInImageResultPage_" + this.activity.nativeAd.getAdPackageName());
            AppUtils.openStorePage((Context) this.activity, this.activity.nativeAd.getAdPackageName(), "&referrer=utm_source%3DSampleApp%26utm_medium%3Dimage_result_page");
        }
        this.activity.nativeAd.reportClick();
    }
}
