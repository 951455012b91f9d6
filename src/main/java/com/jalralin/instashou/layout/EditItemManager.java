package com.jalralin.instashou.layout;

import com.jalralin.instashou.common.BaseItem;
import com.jalralin.instashou.common.EmojiItem;
import com.jalralin.instashou.common.FrameItem;
import com.jalralin.instashou.common.GridContainerItem;
import com.jalralin.instashou.common.GridImageItem;
import com.jalralin.instashou.common.TextItem;
import com.jalralin.instashou.common.TimedItem;
import com.jalralin.instashou.common.TranslucentImageItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The items on the edit canvas, shared by the editors and PhotoEditView. items is in drawing
 * order (the last is on top) and selectedIndex points into it (-1 for none); textItems and
 * emojiItems keep the texts and stickers in the order they were added.
 *
 * An item's "editable" flag decides whether the canvas draws it, and its "visible" flag whether
 * a touch can pick it (see PhotoEditView).
 */
public final class EditItemManager {

    private static EditItemManager instance;

    public final List<BaseItem> items = new ArrayList<BaseItem>();
    public final List<BaseItem> textItems = new ArrayList<BaseItem>();
    public final List<BaseItem> emojiItems = new ArrayList<BaseItem>();
    public int selectedIndex = -1;
    public BaseItem frameItem;
    public BaseItem translucentItem;
    /** The photo editor's GridContainerItem. */
    public BaseItem currentContainer;

    private EditItemManager() {
    }

    public static synchronized EditItemManager getInstance() {
        if (instance == null) {
            instance = new EditItemManager();
        }
        return instance;
    }

    public final void addItem(BaseItem item) {
        items.add(item);
        if (item instanceof TextItem) {
            textItems.add(item);
        } else if (item instanceof EmojiItem) {
            emojiItems.add(item);
        } else if (item instanceof FrameItem) {
            frameItem = item;
        }
    }

    /**
     * The item is taken off every list but not released: callers may add it again.
     */
    public final void removeItem(BaseItem item) {
        if (item == null) {
            return;
        }
        BaseItem current = getCurrentItem();
        items.remove(item);
        textItems.remove(item);
        emojiItems.remove(item);
        if (frameItem == item) {
            frameItem = null;
        }
        if (translucentItem == item) {
            translucentItem = null;
        }
        if (currentContainer == item) {
            currentContainer = null;
        }
        selectedIndex = current == item ? -1 : items.indexOf(current);
    }

    public final void moveToTop(BaseItem item) {
        BaseItem current = getCurrentItem();
        if (items.remove(item)) {
            items.add(item);
            selectedIndex = items.indexOf(current);
        }
    }

    /**
     * Reorders items by layer (lower layers drawn first), keeping the order within a layer.
     */
    public final void updateItemOrder() {
        BaseItem current = getCurrentItem();
        Collections.sort(items, new Comparator<BaseItem>() {
            @Override
            public int compare(BaseItem a, BaseItem b) {
                return Integer.compare(a.getLayer(), b.getLayer());
            }
        });
        selectedIndex = items.indexOf(current);
    }

    public final void selectItem(BaseItem item) {
        clearSelection();
        int index = items.indexOf(item);
        if (index != -1) {
            item.setSelected(true);
            selectedIndex = index;
        }
    }

    public final void clearSelection() {
        BaseItem current = getCurrentItem();
        if (current != null) {
            current.setSelected(false);
        }
        selectedIndex = -1;
    }

    /**
     * Gives each item the selected flag of selectedIndex alone.
     */
    public final void refreshItemState() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(i == selectedIndex);
        }
    }

    public final void clearAll() {
        items.clear();
        textItems.clear();
        emojiItems.clear();
        selectedIndex = -1;
        frameItem = null;
        translucentItem = null;
        currentContainer = null;
    }

    /**
     * The selected item, as whatever item type the caller expects.
     */
    @SuppressWarnings("unchecked")
    public final <T extends BaseItem> T getCurrentItem() {
        if (selectedIndex < 0 || selectedIndex >= items.size()) {
            return null;
        }
        return (T) items.get(selectedIndex);
    }

    public final TextItem getCurrentTextItem() {
        BaseItem current = getCurrentItem();
        return current instanceof TextItem ? (TextItem) current : null;
    }

    public final EmojiItem getSelectedEmoji() {
        BaseItem current = getCurrentItem();
        return current instanceof EmojiItem ? (EmojiItem) current : null;
    }

    /**
     * The selected cell of the photo editor's container.
     */
    public final GridImageItem getCurrentImageItem() {
        GridContainerItem container = (GridContainerItem) currentContainer;
        return container == null ? null : container.getSelectedItem();
    }

    /**
     * The container goes to the bottom of the drawing order, in place of an earlier one.
     */
    public final void setGridContainer(GridContainerItem container) {
        if (currentContainer != null) {
            removeItem(currentContainer);
        }
        BaseItem current = getCurrentItem();
        items.add(0, container);
        currentContainer = container;
        selectedIndex = items.indexOf(current);
    }

    /**
     * The drag copy of a long-pressed cell goes on top and becomes the selected item.
     */
    public final void setTranslucentItem(BaseItem item) {
        clearTranslucentItem();
        translucentItem = item;
        items.add(item);
        selectItem(item);
    }

    public final void removeTranslucentItem(TranslucentImageItem item) {
        removeItem(item);
    }

    public final void clearTranslucentItem() {
        if (translucentItem != null) {
            removeItem(translucentItem);
        }
    }

    /**
     * A tap ended on the item without moving it: the item leaves its edit state.
     */
    public final void notifyItemReleased(BaseItem item) {
        if (item != null && !(item instanceof GridContainerItem)) {
            item.stopEdit();
        }
    }

    public final void setStickersVisible(boolean visible) {
        for (BaseItem item : emojiItems) {
            item.setEditable(visible);
        }
    }

    public final void setTextsVisible(boolean visible) {
        for (BaseItem item : textItems) {
            item.setEditable(visible);
        }
    }

    public final void setStickersSelectable(boolean selectable) {
        for (BaseItem item : emojiItems) {
            item.setVisible(selectable);
        }
    }

    public final void setTextsSelectable(boolean selectable) {
        for (BaseItem item : textItems) {
            item.setVisible(selectable);
        }
    }

    public final void setEditingEnabled(boolean enabled) {
        setStickersSelectable(enabled);
        setTextsSelectable(enabled);
    }

    /**
     * Nothing can be picked until setEditingEnabled(true); the selected item stays selected, since
     * the text input that locks the items goes on editing it.
     */
    public final void lockItems() {
        setEditingEnabled(false);
    }

    /**
     * In the time-axis mode the timed items are picked from the time-axis list, not on the
     * canvas; the enable calls that follow open one kind again.
     */
    public final void setTimeAxisMode(boolean on) {
        for (BaseItem item : items) {
            if (item instanceof TimedItem) {
                item.setVisible(!on);
            }
        }
    }
}
