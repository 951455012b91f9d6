/*
 * Forwards filter button clicks to the hosting activity, which must implement
 * View.OnClickListener.
 */
package com.jalralin.instashou.fragment;

import android.view.View;

final class FilterClickListener
implements View.OnClickListener {
    final ButtonFragment buttonFragment;

    FilterClickListener(ButtonFragment fragment) {
        this.buttonFragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        ((View.OnClickListener) buttonFragment.getActivity()).onClick(v);
    }
}
