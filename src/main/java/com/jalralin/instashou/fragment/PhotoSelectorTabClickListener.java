package com.jalralin.instashou.fragment;

import android.view.View;

/**
 * Passes the clicked view's id to selectTab, which throws for non-tab ids.
 */
final class PhotoSelectorTabClickListener implements View.OnClickListener {
    final PhotoCollageFragment owner;
    PhotoSelectorTabClickListener(PhotoCollageFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.selectTab(view.getId());
    }
}
