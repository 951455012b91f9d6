/*
 * Handles the frame button. In the video editor it stores false under Feature_Video_Frame so
 * ButtonFragment stops showing the badge on later views. It then hides the badge and forwards the
 * click to the activity, and ignores the click once getActivity returns null.
 */
package com.jalralin.instashou.fragment;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jalralin.instashou.VideoEditActivity;
import com.jalralin.instashou.layout.AppPreferences;

final class FrameClickListener
        implements View.OnClickListener {
    final ButtonFragment buttonFragment;

    FrameClickListener(ButtonFragment fragment) {
        this.buttonFragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        FragmentActivity activity = buttonFragment.getActivity();
        if (activity == null) {
            return;
        }
        if (activity instanceof VideoEditActivity) {
            AppPreferences.getPrefs(activity)
                    .edit().putBoolean("Feature_Video_Frame", false).commit();
        }
        buttonFragment.frameMark.setVisibility(View.GONE);
        ((View.OnClickListener) activity).onClick(v);
    }
}
