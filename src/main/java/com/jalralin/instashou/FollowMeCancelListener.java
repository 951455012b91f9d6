package com.jalralin.instashou;

import android.view.View;

import com.jalralin.instashou.layout.AppPreferences;
import com.jalralin.util.AnalyticsTracker;

/**
 * It does the following:
 * 1. hides the follow-me layout and disables it;
 * 2. records the cancel action to analytics.
 */
final class FollowMeCancelListener implements View.OnClickListener {
    /**
     * the global context related global entry.
     */
    final ResultPageActivity activity;

    /**
     * constructor impl
     * @param activity the global entry, {@link #activity}
     */
    FollowMeCancelListener(final ResultPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        activity.followMeLayout.setVisibility(View.GONE);
        // The choice is saved in preferences, so the layout stays off beyond this screen.
        AppPreferences.disableFollowMe(activity);
        // Tracked with the application context. getScreenName() is called here and its result
        // appended after "with".
        AnalyticsTracker.trackAlert(InstashotApplication.getAppContext(),
                "FollowMe", "cancel", "with" + activity.getScreenName());
    }
}
