/*
 * Handles the Blur button by logging that the screen is being left and then switching back to the
 * plain blur view. It changes neither the blur level nor the stored custom image.
 */
package com.jalralin.instashou.fragment;

import android.view.View;

import com.jalralin.util.AnalyticsTracker;

final class BlurOffListener implements View.OnClickListener {
    final BlurBackgroundFragment fragment;

    BlurOffListener(BlurBackgroundFragment blurBackgroundFragment) {
        fragment = blurBackgroundFragment;
    }

    public final void onClick(View v) {
        AnalyticsTracker.trackFlowScreen(fragment.activity, fragment.getLogTag() + "/out");
        BlurBackgroundFragment.trackBlurScreen(fragment, false);
        fragment.showNoCustomBg();
    }
}
