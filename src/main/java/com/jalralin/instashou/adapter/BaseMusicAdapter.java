/*
 * Base list adapter for music items that keeps the selected row, a play state and a default album
 * drawable. Subclasses build the rows and define setPlayState; setItems swaps the backing list and
 * refreshes. A static recent list of at most three items is filled by loadRecentItems, reordered
 * by setPlayingItem and saved by release.
 */
package com.jalralin.instashou.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralin.instashou.R;
import com.jalralin.instashou.layout.AppPreferences;
import com.jalralin.instashou.layout.MediaItem;
import com.jalralin.instashou.layout.MusicItem;
import com.jalralin.util.AlbumArtHelper;
import com.jalralin.util.SerializeUtils;

import java.io.IOException;
import java.util.ArrayList;

public abstract class BaseMusicAdapter extends BaseAdapter {

    public static final class ViewHolder {
        public TextView nameView;
        public TextView useView;
        public TextView authorView;
        public ImageView icon;
        public ImageView status;
    }

    protected final BitmapDrawable albumArtLoader;

    /**
     * -1 means no row is selected; setCurrentPosition sets this and playState together.
     */
    protected int selectedIndex;
    protected int playState;

    protected ArrayList<MusicItem> items;

    protected View.OnClickListener clickListener;
    
    /**
     * Static, so it is shared by every adapter instance; the most recent item is at index 0.
     */
    protected static final ArrayList<MusicItem> recentItems = new ArrayList<MusicItem>();
    
    protected Context context;
    
    public BaseMusicAdapter(Context ctx) {
        playState = 0;
        selectedIndex = -1;
        this.context = ctx;
        albumArtLoader = (BitmapDrawable) ctx.getResources().getDrawable(
                R.drawable.img_album);
    }

    public final void setTagClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }
    
    public abstract void setPlayState(int position, int offset);

    
    public final void setCurrentPosition(int position, int offset) {
        playState = offset;
        selectedIndex = position;
    }

    public final Integer getCurrentPosition() {
        return selectedIndex;
    }

    public final void setItems(ArrayList<MusicItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Needs items to be set; each item's own type is its view type.
        return items.get(position).getType();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    public final MusicItem getMusicItem(int index) {
        // Returns null instead of throwing for an index outside the list.
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }
    
    /**
     * Move an item to the front of the recent list, keeping at most three items
     * 
     * @param item
     */
    public static void setPlayingItem(MusicItem item) {
        // Items without a file path are never recorded.
        if (android.text.TextUtils.isEmpty(item.getFilePath())) {
            return;
        }
        
        // A present item is moved to the front, so it appears once. Example: [A, B, C] playing C
        // gives [C, A, B]; a new D then gives [D, C, A, B], and removing index 3 leaves [D, C, A].
        if (!AlbumArtHelper.containsMusicItem(recentItems, item)) {
            recentItems.add(0, item);
        } else {
            int index = AlbumArtHelper.indexOfMusicItem(recentItems, item);
            recentItems.remove(index);
            recentItems.add(0, item);
        }
        
        if (recentItems.size() > 3) {
            recentItems.remove(3);
        }
    }
    
    /**
     * Save recent items into the preferences
     * @param context
     */
    public static void release(Context context) {
        // Items are converted with MusicItem.fromList and stored under RecentMusic; on an
        // IOException nothing is written, so the saved value stays as it was.
        ArrayList<MusicItem> list = MusicItem.fromList(recentItems);
        try {
            String jsonString = SerializeUtils.serializeToString(list);
            AppPreferences.getPrefs(context).edit().putString("RecentMusic", jsonString).apply();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Load recent items from the preferences
     * 
     * @param context
     */
    protected static void loadRecentItems (Context context) {
        ArrayList items = MusicItem.fromList(AppPreferences.getRecentMusic(context));

        // Loaded items are appended after whatever the list already holds; only setPlayingItem
        // applies the three-item limit.
        for (int i = 0; i < items.size(); i++) {
            ((ArrayList) recentItems).add(items.get(i));
        }
    }
}
