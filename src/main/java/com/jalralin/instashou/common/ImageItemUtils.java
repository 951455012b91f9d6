package com.jalralin.instashou.common;

import com.jalralin.instashou.layout.EditItemManager;

public final class ImageItemUtils {

    public static boolean isGridContainer(BaseItem currentItem) {
        return currentItem != null && currentItem instanceof GridContainerItem;
    }

    public static boolean isGridImageItem(BaseItem currentItem) {
        return currentItem != null && currentItem instanceof GridImageItem;
    }

    public static GridImageItem getCurrentGridImageItem() {
        // Casts the current item, so it must be a GridContainerItem or null; any other type throws
        // ClassCastException.
        GridContainerItem currentItem = (GridContainerItem) EditItemManager.getInstance().currentItem;
        return currentItem == null ? null : currentItem.getSelectedItem();
    }
}
