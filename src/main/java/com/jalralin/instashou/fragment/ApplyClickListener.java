/*
 * Records "Apply" on the owning emoji fragment, then hands the click to its activity, which must
 * implement View.OnClickListener.
 */
package com.jalralin.instashou.fragment;

import android.view.View;

final class ApplyClickListener implements View.OnClickListener {
    final EmojiFragment owner;

    ApplyClickListener(EmojiFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.recordLastAction("Apply");
        ((View.OnClickListener) owner.activity).onClick(v);
    }
}
