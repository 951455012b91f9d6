/*
 * Handles the music button by hiding its badge, passing New_Feature_8 to AppPreferences.clearFlag,
 * and then forwarding the click to the activity.
 */
package com.jalralin.instashou.fragment;

import android.view.View;

import com.jalralin.instashou.layout.AppPreferences;

final class MusicMarkClickListener implements View.OnClickListener {
    final ButtonFragment buttonFragment;

    MusicMarkClickListener(ButtonFragment fragment) {
        this.buttonFragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        buttonFragment.musicMark.setVisibility(View.GONE);
        AppPreferences.clearFlag(buttonFragment.getActivity(), "New_Feature_8");
        ((View.OnClickListener) buttonFragment.getActivity()).onClick(v);
    }
}
