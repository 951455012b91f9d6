/*
 * Passes the owner's unlock layout to its onUnlockClick, but only while the owner's callback is
 * set; the clicked view itself is not used.
 */
package com.jalralin.instashou.fragment;

import android.view.View;

final class SelectorClickListener implements View.OnClickListener {
    final EmojiFragment owner;

    SelectorClickListener(EmojiFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        if ((owner.callback != null)) {
            owner.onUnlockClick(owner.unlockLayout);
        }
    }
}
