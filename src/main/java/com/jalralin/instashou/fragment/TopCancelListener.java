/*
 * Handles the top cancel button: records leaving the blur screen in both trackers, then forwards
 * the click to the activity captured when the view was created. That activity must implement
 * View.OnClickListener.
 */
package com.jalralin.instashou.fragment;

import android.app.Activity;
import android.view.View;

import com.jalralin.util.AnalyticsTracker;

final class TopCancelListener implements View.OnClickListener {
    final BlurBackgroundFragment fragment;
    final Activity activity;

    TopCancelListener(BlurBackgroundFragment blurBackgroundFragment, Activity activity) {
        fragment = blurBackgroundFragment;
        this.activity = activity;
    }

    public final void onClick(View v) {
        // Tracking comes first, so it is recorded even if the activity's handler fails.
        AnalyticsTracker.trackFlowScreen(fragment.activity, fragment.getLogTag() + "/out");
        BlurBackgroundFragment.trackBlurScreen(fragment, false);
        ((View.OnClickListener) activity).onClick(v);
    }
}
