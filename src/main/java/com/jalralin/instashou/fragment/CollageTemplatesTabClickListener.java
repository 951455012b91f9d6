/*
 * Sends a click on the templates tab to PhotoCollageFragment.selectTab with the clicked view's id.
 */
package com.jalralin.instashou.fragment;

import android.view.View;

final class CollageTemplatesTabClickListener implements View.OnClickListener {
    final PhotoCollageFragment owner;

    CollageTemplatesTabClickListener(PhotoCollageFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.selectTab(view.getId());
    }
}
