/*
 * On a promoted banner click, opens the promoted app by package name from the host activity and
 * logs an analytics event named after that package; null banner info is ignored.
 */
package com.jalralin.instashou;

import android.app.Activity;

import com.jalralin.instashou.ga.AnalyticsReporter;
import com.jalralin.util.AppUtils;
import com.cc.promote.model.BannerInfo;
import com.cc.promote.BannerPromote;

final class PromoteBannerClickListener implements BannerPromote.BannerListener {
    
    final BaseActivity activity;
    
    final Activity hostActivity;

    PromoteBannerClickListener(BaseActivity baseActivity, Activity activity) {
        this.activity = baseActivity;
        this.hostActivity = activity;
    }

    @Override
    public final void onBannerClicked(BannerInfo info) {
        if (info != null) {
            // A failure to open the app is printed and swallowed, so the click event is still
            // logged.
            try {
                AppUtils.openPromotedApp(hostActivity, info.packageName);
            } catch(Exception e) {
                e.printStackTrace();
            }
            
            AnalyticsReporter.logEvent("ClickPromoteBannerAd_" + info.packageName);
        }
    }

}
