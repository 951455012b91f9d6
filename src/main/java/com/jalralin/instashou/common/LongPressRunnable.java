/*
 * Runs when the long-press timeout posted by PhotoEditView's ACTION_DOWN elapses without being
 * cancelled. It marks the press as a long press, and when the current container holds several
 * images and is the current item, it selects that container's image, swap-locks the container,
 * adds a translucent copy of the image to drag, and reports the long press through the view's
 * callback.
 */
package com.jalralin.instashou.common;

/**
 * Class LongPressRunnable.
 */
final class LongPressRunnable implements Runnable {

    /**
     * The Owner.
     */
    final PhotoEditView owner;

    /**
     * Instantiates a new Long press runnable.
     *
     * @param photoEditView the photo edit view
     */
    LongPressRunnable(PhotoEditView photoEditView) {
        this.owner = photoEditView;
    }

    @Override
    public void run() {
        // Clearing the candidate keeps ACTION_UP from reporting onItemTouchUp; mLongPressed makes
        // the next ACTION_DOWN remove the translucent copy and report onSelectionCleared.
        owner.mLongPressCandidate = false;
        owner.mLongPressed = true;

        GridContainerItem container = (GridContainerItem) owner.mItemManager.currentContainer;
        if (container == null || container.isSingleItem()
                || !(owner.mItemManager.getCurrentItem() instanceof GridContainerItem)) {
            return;
        }
        GridImageItem selectedItem = container.getSelectedItem();
        selectedItem.setSelected(true);
        selectedItem.setBorderVisible(true);
        owner.setSelectedItem(selectedItem);

        // While swap-locked, onDrag highlights images under the finger and handleSelectionRelease
        // looks for a drop target on release.
        container.setSwapLocked(true);
        TranslucentImageItem item = TranslucentImageItem.fromGridImageItem(selectedItem);
        owner.mItemManager.setTranslucentItem(item);
        // mTouchCallback is used without a null check, so it must be set before a long press can
        // fire.
        owner.mTouchCallback.onItemLongPressed(owner,
                (GridContainerItem) owner.mItemManager.currentContainer);
        owner.invalidate();
    }
}
