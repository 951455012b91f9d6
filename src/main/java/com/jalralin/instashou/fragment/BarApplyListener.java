/*
 * Forwards clicks on the bottom bar's apply button to the host activity. The host activity must
 * implement View.OnClickListener, or the cast throws ClassCastException.
 */
package com.jalralin.instashou.fragment;

import android.view.View;

final class BarApplyListener implements View.OnClickListener {
    final BlurBackgroundFragment fragment;

    BarApplyListener(BlurBackgroundFragment blurBackgroundFragment) {
        fragment = blurBackgroundFragment;
    }

    public final void onClick(View v) {
        // Until the fragment is attached, activity is null and the click is ignored.
        if(fragment.activity != null) {
            ((View.OnClickListener)fragment.activity).onClick(v);
        }
    }
}
