/*
 * Feeds a ListView with one row per TextPair. The secondary value holds a path, and the primary
 * value holds a key that either marks a special navigation row or belongs to an ordinary folder.
 * getView inflates a row once and caches its TextView in a FolderViewHolder stored as the row tag.
 * On every bind it picks the label from the key or, failing that, from the path.
 */
package com.jalralin.instashou.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalralin.instashou.R;
import com.jalralin.instashou.common.TextPair;

import java.io.File;
import java.util.List;

public final class FolderAdapter extends BaseAdapter
{

    private List<TextPair> mList;
    private LayoutInflater mInflater;
    private Context context;

    public FolderAdapter(Context context, List<TextPair> list)
    {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    @Override
    public int getCount()
    {
        return mList.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the pair's primary key, not the pair itself.
        return mList.get(position).primary;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        FolderViewHolder holder = null;
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.folder_list_item, null);

            holder = new FolderViewHolder();

            holder.nameView = (TextView) convertView.findViewById(R.id.text);

            // The display metrics are checked only when a row is first inflated, so a reused row
            // keeps whatever text size it was given then.
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // larger text on mdpi screens 800 pixels wide and 1280 or 1184 high
            if (dm.density == 1.0f && ((dm.heightPixels == 1280) || (dm.heightPixels == 1184)) && dm.widthPixels == 800)
            {
                holder.nameView.setTextSize(25f);
            }

            convertView.setTag(holder);

        } else
        {
            holder = (FolderViewHolder) convertView.getTag();
        }

        // For ordinary rows only the last path segment is shown, so a secondary of /sdcard/DCIM
        // displays as DCIM.
        File mfile = new File(mList.get(position).secondary.toString());
        if (mList.get(position).primary.toString().equals("b1"))
        {
            holder.nameView.setText("Return to the root directory..");
        } else if (mList.get(position).primary.toString().equals("backupParent"))
        {
            holder.nameView.setText(R.string.parent_directory);
        } else
        {
            holder.nameView.setText(mfile.getName());
        }

        return convertView;
    }

    /**
     * Stored in the row tag so that rebinding skips findViewById.
     */
    private final class FolderViewHolder
    {
        TextView nameView;
    }
}
