/*
 * Click handler for the in-app ad dialog. Each click logs an analytics event, then opens the store
 * page of the advertised app with a referrer suffix, using the owning fragment's context.
 */
package com.jalralin.instashou.fragment;

import android.view.View;

import com.jalralin.instashou.ga.AnalyticsReporter;
import com.jalralin.util.AppUtils;

final class AdClickListener implements View.OnClickListener {
    final AppAdFragment fragment;

    AdClickListener(AppAdFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AnalyticsReporter.logEvent("ClickInAppAdInMainPage_inshot.photoeditor.selfiecamera");
        AppUtils.openStorePage(fragment.getContext(), "inshot.photoeditor.selfiecamera", "&referrer=utm_source%3DSampleApp%26utm_medium%3Dmain_page");
    }
}
