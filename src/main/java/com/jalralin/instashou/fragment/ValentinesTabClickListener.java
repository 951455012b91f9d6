/*
 * Switches the emoji fragment's list to the Valentine's adapter when another tab is showing:
 * highlights its button, sets selectedIndex to 2, clears any bitmap cache, swaps and refreshes the
 * adapter and records the action. A repeated tap does nothing.
 */
package com.jalralin.instashou.fragment;

import android.view.View;

import com.jalralin.instashou.ImageEditActivity;
import com.jalralin.instashou.layout.AppPreferences;

final class ValentinesTabClickListener implements View.OnClickListener {
    final EmojiFragment owner;

    ValentinesTabClickListener(EmojiFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        if (this.owner.emojiListView.getAdapter() != this.owner.valentinesAdapter) {
            this.owner.setSelectedBackground(this.owner.valentinesBtn);
            owner.selectedIndex = 2;
            if (owner.bitmapCache != null) {
                owner.bitmapCache.clear();
            }
            this.owner.emojiListView.setAdapter(this.owner.valentinesAdapter);
            this.owner.updateUnlockVisibility();
            this.owner.valentinesAdapter.notifyDataSetChanged();
            owner.recordLastAction("ValentinesDay");
            // The preference flag cleared depends on the host: New_Feature_14 for
            // ImageEditActivity and New_Feature_15 for any other activity, cleared each time the
            // tab is entered.
            if ((owner.activity instanceof ImageEditActivity)) {
                AppPreferences.clearFlag(owner.activity, "New_Feature_14");
            } else {
                AppPreferences.clearFlag(owner.activity, "New_Feature_15");
            }
        }
    }
}
