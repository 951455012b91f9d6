package com.jalralin.instashou;

import android.view.View;

import com.jalralin.instashou.layout.AppPreferences;
import com.jalralin.util.AnalyticsTracker;
import com.jalralin.util.SocialIntents;

/**
 * It does the following:
 * 1. hides the follow-me layout and disables it;
 * 2. opens google plus;
 * 3. records the google plus action to analytics.
 */
final class FollowMeGooglePlusListener implements View.OnClickListener {
    /**
     * the global context related global entry.
     */
    final ResultPageActivity activity;

    /**
     * constructor impl
     * @param activity the global entry, {@link #activity}
     */
    FollowMeGooglePlusListener(final ResultPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        // The layout is hidden and disabled before leaving for the other app, so it is gone on
        // return.
        activity.followMeLayout.setVisibility(View.GONE);
        AppPreferences.disableFollowMe(activity);
        SocialIntents.openGooglePlus(activity);
        // Tracked after the open call; if opening throws, no event is recorded.
        AnalyticsTracker.trackAlert(InstashotApplication.getAppContext(),
                "FollowMe", "google+", "with" + activity.getScreenName());
    }
}
