/*
 * Lists the built-in music from AlbumArtHelper.getMusicItems; each row shows an icon, name, artist
 * and a use button. The row at the inherited selectedIndex shows a pause or play icon and a
 * scrolling title, and its status and use views are enabled. Every other row is disabled and shows
 * an ellipsized title. setPlayState passes straight to setCurrentPosition, so selection and play
 * state live in BaseMusicAdapter.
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

public final class MusicAdapter extends BaseMusicAdapter
{
    public MusicAdapter(Context context)
    {
        super(context);
        items = AlbumArtHelper.getMusicItems();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        if (view == null)
        {
            view = LayoutInflater.from(context).inflate(R.layout.music_item_layout, parent, false);
        }

        View topLine = view.findViewById(R.id.top_line);
        // The top divider is shown only above the first row, and its visibility is changed only
        // when it differs from the wanted state.
        boolean visible = position == 0;
        if (topLine != null)
        {
            int state = visible ? View.VISIBLE : View.GONE;
            if (topLine.getVisibility() != state)
                topLine.setVisibility(state);
        }

        // The holder is created once per inflated view, and the status image is cleared only at
        // that point.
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

        MusicItem item = items.get(position);

        if (selectedIndex != -1 && selectedIndex == position)
        {
            // A playState of 1 shows the pause icon; any other value shows play.
            int stateId = playState == 1 ? R.drawable.icon_pause : R.drawable.icon_text_play;
            holder.status.setImageResource(stateId);
            // A TextView runs its marquee only while it is selected, so the selection goes
            // together with the MARQUEE setting.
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

        // The use button carries its MusicItem as a tag so that the shared clickListener knows
        // which item was tapped.
        holder.useView.setTag(item);
        holder.useView.setOnClickListener(clickListener);
        holder.nameView.setText(item.getName());
        holder.authorView.setText(item.getArtist());
        holder.icon.setImageResource(item.getResId());

        return view;
    }

    @Override
    public void setPlayState(int index, int playState)
    {
        setCurrentPosition(index, playState);
    }
}
