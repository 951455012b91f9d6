/*
 * Reselect replays a click on the select-photo button, so it goes through the same storage checks,
 * callback and picker.
 */
package com.jalralin.instashou.fragment;

import android.view.View;

final class ReselectListener implements View.OnClickListener {
    final BlurBackgroundFragment fragment;

    ReselectListener(BlurBackgroundFragment blurBackgroundFragment) {
        fragment = blurBackgroundFragment;
    }

    public final void onClick(View v) {
        fragment.selectPhotoButton.performClick();
    }
}
