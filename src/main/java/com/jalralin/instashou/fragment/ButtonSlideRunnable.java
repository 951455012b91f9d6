/*
 * Plays the button row's slide hint: a 500 ms TranslateAnimation from deltaX times the view's own
 * width back to its laid-out position, with no vertical movement. Example: a deltaX of -0.3 starts
 * the row 30% of its width to the left.
 */
package com.jalralin.instashou.fragment;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

final class ButtonSlideRunnable implements Runnable {
    final ButtonFragment buttonFragment;
    final float deltaX;
    final View targetView;

    ButtonSlideRunnable(ButtonFragment fragment, float deltaX, View view) {
        this.buttonFragment = fragment;
        this.deltaX = deltaX;
        this.targetView = view;
    }

    @Override
    public final void run() {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, deltaX,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(500);
        targetView.startAnimation(animation);
    }
}
