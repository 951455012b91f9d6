/*
 * Handles the collage button. In the image editor it stores false under New_Feature_16 so later
 * views no longer show the badge. It then hides the badge in any editor and forwards the click to
 * the activity.
 */
package com.jalralin.instashou.fragment;

import android.view.View;

import com.jalralin.instashou.layout.AppPreferences;
import com.jalralin.util.ImageLoader;

final class CollageClickListener implements View.OnClickListener {
    final ButtonFragment buttonFragment;

    CollageClickListener(ButtonFragment fragment) {
        this.buttonFragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        if (buttonFragment.isImageEdit()) {
            AppPreferences.getPrefs(buttonFragment.activity)
                    .edit().putBoolean("New_Feature_16", false).commit();
        }
        ImageLoader.setVisible(buttonFragment.collageMark, false);
        ((View.OnClickListener) buttonFragment.activity).onClick(v);
    }
}
