/*
 * Switches the emoji fragment's list to the sticker label adapter when another tab is showing:
 * highlights the sticker button, sets selectedIndex to 1, clears the bitmap cache if present,
 * swaps and refreshes the adapter and records the action. A repeated tap does nothing.
 */
package com.jalralin.instashou.fragment;

import android.view.View;

final class StickerTabClickListener implements View.OnClickListener {
    final EmojiFragment owner;

    StickerTabClickListener(EmojiFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        if (this.owner.emojiListView.getAdapter() != this.owner.stickerLabelAdapter) {
            this.owner.setSelectedBackground(this.owner.stickerBtn);
            owner.selectedIndex = 1;
            if (owner.bitmapCache != null) {
                owner.bitmapCache.clear();
            }
            this.owner.emojiListView.setAdapter(this.owner.stickerLabelAdapter);
            this.owner.updateUnlockVisibility();
            this.owner.stickerLabelAdapter.notifyDataSetChanged();
            owner.recordLastAction("STICKER");
        }
    }
}
