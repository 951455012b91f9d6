/*
 * Forwards emoji button clicks to the hosting activity, and does nothing once getActivity returns
 * null.
 */
package com.jalralin.instashou.fragment;

import android.support.v4.app.FragmentActivity;
import android.view.View;

final class EmojiClickListener
        implements View.OnClickListener {
    final ButtonFragment buttonFragment;

    EmojiClickListener(ButtonFragment fragment) {
        this.buttonFragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        FragmentActivity activity = buttonFragment.getActivity();
        if (activity == null) {
            return;
        }
        ((View.OnClickListener) activity).onClick(v);
    }
}
