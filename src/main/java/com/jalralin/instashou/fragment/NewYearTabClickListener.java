/*
 * Switches the emoji fragment's list to the New Year adapter when another tab is showing:
 * highlights its button, sets selectedIndex to 5, clears any bitmap cache, swaps and refreshes the
 * adapter and records the action. A repeated tap does nothing.
 */
package com.jalralin.instashou.fragment;

import android.view.View;

import com.jalralin.instashou.ImageEditActivity;
import com.jalralin.instashou.layout.AppPreferences;

final class NewYearTabClickListener implements View.OnClickListener {
    final EmojiFragment owner;

    NewYearTabClickListener(EmojiFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        if (this.owner.emojiListView.getAdapter() != this.owner.newYearAdapter) {
            this.owner.setSelectedBackground(this.owner.newYearBtn);
            owner.selectedIndex = 5;
            if (owner.bitmapCache != null) {
                owner.bitmapCache.clear();
            }
            this.owner.emojiListView.setAdapter(this.owner.newYearAdapter);
            this.owner.updateUnlockVisibility();
            this.owner.newYearAdapter.notifyDataSetChanged();
            owner.recordLastAction("NEWYEAR");
            // The preference flag cleared depends on the host: New_Feature_6 for ImageEditActivity
            // and New_Feature_7 for any other activity, cleared each time the tab is entered.
            if ((owner.activity instanceof ImageEditActivity)) {
                AppPreferences.clearFlag(owner.activity, "New_Feature_6");
            } else {
                AppPreferences.clearFlag(owner.activity, "New_Feature_7");
            }
        }
    }
}
