/*
 * Switches the emoji fragment's list back to the emoji adapter when another tab is showing:
 * highlights the emoji button, sets selectedIndex to 0, clears any bitmap cache, swaps and
 * refreshes the adapter and records the action. A repeated tap does nothing.
 */
package com.jalralin.instashou.fragment;

import android.view.View;

final class EmojiTabClickListener implements View.OnClickListener {
    final EmojiFragment owner;

    EmojiTabClickListener(EmojiFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        if (this.owner.emojiListView.getAdapter() != this.owner.emojiAdapter) {
            this.owner.setSelectedBackground(this.owner.emojiBtn);
            owner.selectedIndex = 0;
            if (owner.bitmapCache != null) {
                owner.bitmapCache.clear();
            }
            this.owner.emojiListView.setAdapter(this.owner.emojiAdapter);
            this.owner.updateUnlockVisibility();
            this.owner.emojiAdapter.notifyDataSetChanged();
            owner.recordLastAction("EMOJI");
        }
    }
}
