/*
 * Handles the yes, no and surrounding-layout clicks of the prompt for removing the current edit
 * item: every handled click clears the canvas flag for a shown dialog, and only yes removes the
 * item.
 */
package com.jalralin.instashou;

import android.view.View;

import com.jalralin.instashou.layout.EditItemManager;

final class EditActionClickListener implements View.OnClickListener {
    
    final AbstractEditActivity activity;
    
    EditActionClickListener(AbstractEditActivity editActivity) {
        this.activity = editActivity;
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.btn_yes) {
            activity.canvasView.isDialogShowing = false;
            // The item is removed before the selection is reset to -1, then the canvas is redrawn
            // and message 16384 goes to the activity handler if one exists.
            EditItemManager.getInstance().removeItem(EditItemManager.getInstance().getCurrentItem());
            EditItemManager.getInstance().selectedIndex = -1;
            activity.canvasView.invalidate();
            if (activity.handler != null) {
                activity.handler.sendEmptyMessage(16384);
            }
        } else if (v.getId() == R.id.btn_no) {
            activity.canvasView.isDialogShowing = false;
        } else if (v.getId() == R.id.show_delete_text_layout) {
            activity.canvasView.isDialogShowing = false;
        }
    }

}
