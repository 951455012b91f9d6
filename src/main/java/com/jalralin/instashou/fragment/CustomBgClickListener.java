/*
 * Opens the custom-background mode; showCustomBg decides whether the picker prompt or the loaded
 * preview is shown.
 */
package com.jalralin.instashou.fragment;

import android.view.View;

final class CustomBgClickListener implements View.OnClickListener {
    final BlurBackgroundFragment fragment;

    CustomBgClickListener(BlurBackgroundFragment blurBackgroundFragment) {
        fragment = blurBackgroundFragment;
    }

    public final void onClick(View v) {
        fragment.showCustomBg();
    }
}
