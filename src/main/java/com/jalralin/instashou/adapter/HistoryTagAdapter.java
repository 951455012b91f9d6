/*
 * Shows one text row per tag string in a ListView, reusing each recycled row and setting its text
 * again on every bind.
 */
package com.jalralin.instashou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalralin.instashou.R;

import java.util.ArrayList;

public final class HistoryTagAdapter extends BaseAdapter
{
    private ArrayList<String> tags;

    private Context context;

    public HistoryTagAdapter(Context context, ArrayList<String> tags)
    {
        this.context = context;
        this.tags = tags;
    }

    @Override
    public int getCount()
    {
        // A null list counts as empty, so the ListView never asks getItem or getView for a
        // position.
        return tags != null ? tags.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewGroup historyTagItem = null;
        if (null == convertView)
            historyTagItem = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.history_tag_item, parent, false);
        else
            historyTagItem = (ViewGroup) convertView;

        // The TextView is looked up on every bind because no holder is stored in the row tag.
        TextView tagTV = (TextView) historyTagItem.findViewById(R.id.tag_tv);
        tagTV.setText(tags.get(position));
        return historyTagItem;
    }
}
