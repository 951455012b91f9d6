package com.jalralin.instashou;

import android.view.View;

final class ImageEditCancelClickListener implements View.OnClickListener {

    final ImageEditActivity activity;

    ImageEditCancelClickListener(ImageEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Order matters: the menu is hidden and the item reselected before the container is locked
        // for the swap and the borders shown, and the redraw comes last.
        ImageEditActivity.showCollageSwapGuide(activity);
        activity.hideCollageMenu(false);
        activity.canvasView.setSelectedItem(activity.mGridContainerItem.getSelectedItem());
        activity.mGridContainerItem.setSwapLocked(true);
        activity.mGridContainerItem.setItemsFlag(true);
        activity.canvasView.invalidate();
    }
}
