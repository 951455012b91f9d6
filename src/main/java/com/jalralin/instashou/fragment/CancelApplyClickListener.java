/*
 * Handles the collage panel's cancel and apply buttons. Only while the owner reports image
 * editing, it sends message 10 with the button id and then forwards the click to the host
 * activity, which must implement View.OnClickListener.
 */
package com.jalralin.instashou.fragment;

import android.view.View;

final class CancelApplyClickListener implements View.OnClickListener {
    final PhotoCollageFragment owner;

    CancelApplyClickListener(PhotoCollageFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (owner.isImageEdit()) {
            owner.sendMessage(10, null, view.getId(), -1);
            ((View.OnClickListener) owner.activity).onClick(view);
        }
    }
}
