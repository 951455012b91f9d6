/*
 * Click handler for both follow-me buttons in SettingAdapter. It branches on the clicked view's
 * ID, opens the matching social page with the adapter's context, then logs the action to analytics
 * with the application context. Clicks from any other view do nothing.
 */
package com.jalralin.instashou.adapter;

import android.view.View;

import com.jalralin.instashou.InstashotApplication;
import com.jalralin.instashou.R;
import com.jalralin.util.AnalyticsTracker;
import com.jalralin.util.SocialIntents;

final class FollowMeClickListener implements View.OnClickListener {
    final SettingAdapter adapter;

    FollowMeClickListener(SettingAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        if (view.getId() == R.id.follome_instagram_btn) {
            SocialIntents.openInstagram(this.adapter.context);
            AnalyticsTracker.trackAlert(InstashotApplication.getAppContext(), "FollowMe", "instagram", "with SettingActivity");
        } else if (view.getId() == R.id.follome_googleplus_btn) {
            SocialIntents.openGooglePlus(this.adapter.context);
            AnalyticsTracker.trackAlert(InstashotApplication.getAppContext(), "FollowMe", "google+", "with SettingActivity");
        }
    }
}
