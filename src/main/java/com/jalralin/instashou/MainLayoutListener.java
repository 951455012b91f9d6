package com.jalralin.instashou;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.ViewTreeObserver;

import com.jalralin.util.AppUtils;

/**
 * Waits for a layout pass in which moreContentView has a size, centres selectMoreIcon in it using
 * dp offsets of 28.25 and 29, and then removes itself.
 */
final class MainLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final MainActivity activity;

    MainLayoutListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressLint({"NewApi"})
    public final void onGlobalLayout() {
        // Layout passes that come before the view is measured are ignored, and the listener stays
        // registered for the next pass.
        if (activity.moreContentView.getWidth() > 0 && activity.moreContentView.getHeight() > 0) {
            MainActivity.alignViewCenter(activity.selectMoreIcon,
                    activity.moreContentView, AppUtils.dpToPx(activity, 28.25F),
                    AppUtils.dpToPx(activity, 29.0F));
            // removeOnGlobalLayoutListener exists only from API 16. Earlier versions need the
            // older removeGlobalOnLayoutListener.
            if (Build.VERSION.SDK_INT < 16) {
                activity.moreFrameLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                return;
            } else {
                activity.moreFrameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                return;
            }
        }
    }
}
