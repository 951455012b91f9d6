/*
 * Base grid adapter for one folder's media items that also tracks which positions are checked.
 * Subclasses build the cells. This class supplies item access, a square cell size for four columns
 * and checked state keyed by position. setItems clears all checks, so restoreChecked must run
 * after setItems to mark earlier selections again.
 */
package com.jalralin.shotgallery.browse;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.jalralin.instashou.layout.MediaItem;
import com.jalralin.util.AppUtils;
import com.jalralin.shotgallery.ui.GalleryImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class GalleryBaseAdapter extends BaseAdapter {
    protected final Context context;
    protected MediaThumbnailLoader thumbnailLoader;
    protected List<MediaItem> items;
    /**
     * Keys are positions in items, not the items themselves; a missing key counts as unchecked.
     */
    protected Map<Integer, Boolean> checkedStates = new HashMap();
    protected AbsListView.LayoutParams itemLayoutParams;
    protected int itemWidth;
    protected int itemHeight;
    protected String folderPath;

    public GalleryBaseAdapter(Context context, MediaThumbnailLoader thumbnailLoader) {
        this.context = context;
        this.thumbnailLoader = thumbnailLoader;

        // Four columns with three 4dp gaps: on a 1080 px screen where 4dp is 12 px, (1080 − 36) /
        // 4 = 261 px per square cell.
        this.itemWidth = ((AppUtils.getDisplayMetrics(context).widthPixels - AppUtils.dpToPx(context, 4.0F) * 3) / 4);
        this.itemHeight = this.itemWidth;
        this.itemLayoutParams = new AbsListView.LayoutParams(this.itemWidth, this.itemHeight);
    }

    public int getCount() {
        // A null list counts as empty. getItem and requireItem still throw on a null list or a bad
        // position, unlike getItemAt.
        return this.items == null ? 0 : this.items.size();
    }

    public Object getItem(int position) {
        return this.items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public static final class ViewHolder  {
        public GalleryImageView imageView;
    }
    public final void setItems(String folderPath, List<MediaItem> items) {
        // Old checks are cleared because their positions refer to the previous list.
        if ((this.checkedStates != null) && (this.checkedStates.size() > 0))
            this.checkedStates.clear();
        this.items = items;
        this.folderPath = folderPath;
        notifyDataSetChanged();
    }

    public final MediaItem getItemAt(int position) {
        // Returns null instead of throwing for a null or empty list or an out-of-range position.
        if ((this.items == null) || (this.items.size() == 0) || (position < 0) || (position >= this.items.size())) {
            return null;
        }
        return this.items.get(position);
    }

    public final void toggleChecked(int position) {
        if (this.checkedStates != null) {
            // Flips the state; a position never touched before becomes checked.
            Boolean bool = this.checkedStates.get(position);
            if ((bool != null) && (bool.booleanValue()))
                this.checkedStates.put(position, false);
            else
                this.checkedStates.put(position, true);
        }
    }

    public final void restoreChecked(List<MediaItem> checkedItems) {
        if (checkedItems == null) {
            return;
        }
        Iterator mediaIter = checkedItems.iterator();

        while (mediaIter.hasNext()) {
            MediaItem item = (MediaItem)mediaIter.next();

            // Needs items set first. Matching uses MediaItem.equals, and every equal position is
            // checked, so duplicates in the list are all checked.
            for (int i = 0; i < this.items.size(); ++i) {
                if (item.equals(this.items.get(i)))
                    this.checkedStates.put(i, true);
            }
        }
    }

    public final boolean isChecked(int position) {
        if (this.checkedStates == null) {
            return false;
        }
        Boolean bool = this.checkedStates.get(position);
        return bool == null ? false : bool.booleanValue();
    }

    public final List<MediaItem> getCheckedItems() {
        // Results follow HashMap key order, not grid order, and keys stored as false are skipped.
        List checkedList = new ArrayList();
        for (Integer integer : this.checkedStates.keySet()) {
            if (this.checkedStates.get(integer).booleanValue())
                checkedList.add(this.items.get(integer.intValue()));
        }
        return checkedList;
    }

    public final MediaItem requireItem(int i)
    {
        return this.items.get(i);
    }

    public final void uncheckPath(String path)
    {
        int j = -1;
        // A probe MediaItem built from the path is matched with indexOf, so only the first equal
        // position is unchecked.
        MediaItem mediaItem = new MediaItem(path);
        if (this.items != null) {
            j = this.items.indexOf(mediaItem);
        }
        if ((j != -1) && (this.checkedStates != null)) {
            this.checkedStates.put(j, false);
        }
    }

    public final String getFolderPath() {
        return this.folderPath;
    }
}
