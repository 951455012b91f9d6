/*
 * Static helpers that test whether an editor item is a grid container or a grid cell, find the
 * cell selected in the editor's current container, and check whether a cell's bitmap is usable.
 */
package com.jalralin.instashou.common;

import com.jalralin.instashou.layout.EditItemManager;
import com.jalralin.util.BitmapUtils;

public final class ImageItemUtils {

    public static boolean isGridContainer(BaseItem currentItem) {
        return currentItem != null && currentItem instanceof GridContainerItem;
    }

    public static boolean isGridImageItem(BaseItem currentItem) {
        return currentItem != null && currentItem instanceof GridImageItem;
    }

    public static GridImageItem getCurrentGridImageItem() {
        // The current container is cast to GridContainerItem, so it must be one or null; any other
        // container type throws ClassCastException.
        GridContainerItem currentItem = (GridContainerItem) EditItemManager.getInstance().currentContainer;
        return currentItem == null ? null : currentItem.getSelectedItem();
    }

    public static boolean isImageLoaded(GridImageItem item) {
        // A cell counts as loaded once its display bitmap is decoded and not recycled.
        return item != null && BitmapUtils.isValid(item.getBitmap());
    }
}
