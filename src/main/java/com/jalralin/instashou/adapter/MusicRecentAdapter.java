/*
 * Lists music with a block of recently used items placed between two marker items made by
 * MusicItem.createSpecialItem. The type 0 marker heads the recent block, and the type 2 marker
 * starts the open-from section. The view type of each position picks the layout, and only types 1
 * and 3 are bound as music rows. setPlayState records the play state, rebuilds the recent block,
 * then recomputes selectedIndex for the new positions.
 */
package com.jalralin.instashou.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralin.instashou.R;
import com.jalralin.instashou.layout.MusicItem;
import com.jalralin.util.AlbumArtHelper;
import com.jalralin.util.ImageLoader;

import java.util.ArrayList;

public final class MusicRecentAdapter extends BaseMusicAdapter
{

    public MusicRecentAdapter(Context context)
    {
        super(context);
        recentItems.clear();

        loadRecentItems(context);
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        return false;
    }

    @Override
    public boolean isEnabled(int position)
    {
        // Position 0 is disabled only while recent items exist.
        if (position == 0 && recentItems.size() > 0) //只有最近使用是不可点击的
        {
            return false;
        }
        return true;
    }

    @Override
    public int getViewTypeCount()
    {
        // Declares five view types, so getItemViewType must return a value from 0 to 4.
        return 5;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        int itemType = getItemViewType(position);
        // Types 1 and 3, and any other value, all share the music row layout; only types 0 and 2
        // have their own layouts.
        int layoutId = itemType == 0 ? R.layout.music_recent_item_layout :
                itemType == 2 ? R.layout.music_open_from_item_layout :
                        itemType == 1 ? R.layout.music_item_layout :
                                itemType == 3 ? R.layout.music_item_layout : R.layout.music_item_layout;

        MusicItem item = items.get(position);
        if (view == null)
        {
            view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }

        // Rows of type 0 and type 2 get no binding beyond inflation.
        if (itemType == 1 || itemType == 3)
        {
            ViewHolder holder = view.getTag() != null ? (ViewHolder) view.getTag() : null;
            if (holder == null)
            {
                holder = new ViewHolder();
                holder.icon = (ImageView) view.findViewById(R.id.music_icon);
                holder.status = (ImageView) view.findViewById(R.id.music_status);
                holder.nameView = (TextView) view.findViewById(R.id.music_name_tv);
                holder.authorView = (TextView) view.findViewById(R.id.music_author_tv);
                holder.useView = (TextView) view.findViewById(R.id.music_use_tv);
                ImageLoader.clear(holder.status);

                view.setTag(holder);
            }

            if (selectedIndex != -1 && selectedIndex == position)
            {
                int stateId = playState == 1 ? R.drawable.icon_pause : R.drawable.icon_text_play;
                holder.status.setImageResource(stateId);
                holder.nameView.setSelected(true);
                holder.nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE); //跑马灯滚动效果
                ImageLoader.setEnabledState(holder.status, true);
                ImageLoader.setEnabledState(holder.useView, true);
            } else
            {
                holder.nameView.setSelected(false);
                holder.nameView.setEllipsize(TextUtils.TruncateAt.END);
                ImageLoader.setEnabledState(holder.status, false);
                ImageLoader.setEnabledState(holder.useView, false);
            }

            holder.useView.setTag(item);
            holder.useView.setOnClickListener(clickListener);
            holder.nameView.setText(AlbumArtHelper.stripExtension(item.getName())); //去掉扩展名称
            holder.authorView.setText(item.getArtist());
            AlbumArtHelper.setAlbumArt(context, holder.icon, item, albumArtLoader);
        }

        return view;
    }

    @Override
    public void setPlayState(int index, int playState)
    {
        this.playState = playState;

        // Fresh marker items are used for lookup through AlbumArtHelper and, in the second branch,
        // for insertion.
        MusicItem recentItem = MusicItem.createSpecialItem(0);
        MusicItem openFromItem = MusicItem.createSpecialItem(2);
        // First branch, taken when the header is already in the list or no recents exist. The rows
        // strictly between the header and the open-from marker are replaced with the current
        // recents, which are inserted at index 1.
        if (AlbumArtHelper.containsMusicItem(items, recentItem) || recentItems.size() <= 0)
        {
            int fromIndex = AlbumArtHelper.indexOfMusicItem(items, recentItem);
            int endIndex = AlbumArtHelper.indexOfMusicItem(items, openFromItem);
            // The rows are collected first and removed in one call so that the loop's indices stay
            // valid while it runs.
            ArrayList<MusicItem> removedItems = new ArrayList<MusicItem>();
            for (int i = fromIndex + 1; i < endIndex; i++) //删除原来项
            {
                removedItems.add(items.get(i));
            }
            items.removeAll(removedItems);

            items.addAll(1, recentItems);

            // A selection inside the replaced block moves to index 1, the first recent row.
            if (index > fromIndex && index < endIndex)
            {
                selectedIndex = 1;
            } else
            {
                // Otherwise the index shifts by the change in size of the block.
                // Replacing 3 recents with 5 turns index 7 into 9. Replacing 5 with 3 turns index
                // 7 into 5.
                selectedIndex = recentItems.size() - removedItems.size() + index;
            }
        } else
        {
            items.add(0, recentItem);
            items.addAll(1, MusicItem.fromList(recentItems));
            selectedIndex = Math.min(recentItems.size() + index + 1, items.size());
        }
    }

}
