/*
 * Switches the emoji fragment's list to the Christmas adapter when another tab is showing:
 * highlights the Christmas button, sets selectedIndex to 4, clears the bitmap cache if one exists,
 * swaps the adapter, refreshes it and records the action. Tapping the tab already shown does
 * nothing.
 */
package com.jalralin.instashou.fragment;

import android.view.View;

final class ChristmasTabClickListener implements View.OnClickListener {
    final EmojiFragment owner;

    ChristmasTabClickListener(EmojiFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        if (this.owner.emojiListView.getAdapter() != this.owner.christmasAdapter) {
            this.owner.setSelectedBackground(this.owner.christmasBtn);
            owner.selectedIndex = 4;
            if (owner.bitmapCache != null) {
                owner.bitmapCache.clear();
            }
            this.owner.emojiListView.setAdapter(this.owner.christmasAdapter);
            this.owner.updateUnlockVisibility();
            this.owner.christmasAdapter.notifyDataSetChanged();
            owner.recordLastAction("CHRISTMAS");
        }
    }
}
