/*
 * Switches the emoji fragment's list to the Thanksgiving adapter when another tab is showing:
 * highlights its button, sets selectedIndex to 3, clears the bitmap cache if present, swaps and
 * refreshes the adapter and records the action. Tapping the tab already shown does nothing.
 */
package com.jalralin.instashou.fragment;

import android.view.View;

final class ThanksgivingTabClickListener implements View.OnClickListener {
    final EmojiFragment owner;

    ThanksgivingTabClickListener(EmojiFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        if (this.owner.emojiListView.getAdapter() != this.owner.thanksgivingAdapter) {
            this.owner.setSelectedBackground(this.owner.thanksgivingBtn);
            owner.selectedIndex = 3;
            if (owner.bitmapCache != null) {
                owner.bitmapCache.clear();
            }
            this.owner.emojiListView.setAdapter(this.owner.thanksgivingAdapter);
            this.owner.updateUnlockVisibility();
            this.owner.thanksgivingAdapter.notifyDataSetChanged();
            owner.recordLastAction("Thanksgiving");
        }
    }
}
