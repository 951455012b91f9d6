/*
 * Records "Cancel" on the owning emoji fragment, then passes the click to its activity, which must
 * implement View.OnClickListener.
 */
package com.jalralin.instashou.fragment;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    final EmojiFragment owner;

    CancelClickListener(EmojiFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.recordLastAction("Cancel");
        ((View.OnClickListener) owner.activity).onClick(v);
    }
}
