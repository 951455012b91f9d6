/*
 * Sends a click on the border-adjust tab to PhotoCollageFragment.selectTab with the clicked view's
 * id.
 */
package com.jalralin.instashou.fragment;

import android.view.View;

final class CollageAdjustTabClickListener implements View.OnClickListener {
    final PhotoCollageFragment owner;

    CollageAdjustTabClickListener(PhotoCollageFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.selectTab(view.getId());
    }
}
