/*
 * Adapter for the gallery entry list. It holds one entry, the open_from_photos string, and each
 * row shows that text with the photos icon. getView reuses convertView when one is given and
 * otherwise inflates media_gallery_entry_item.
 */
package com.jalralin.shotgallery.browse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralin.instashou.R;

import java.util.ArrayList;

public final class GalleryEntryAdapter extends BaseAdapter {
    private ArrayList<String> entries = new ArrayList();
    private Context context;

    public GalleryEntryAdapter(Context context) {
        this.context = context;
        // This is the only entry added, so getCount returns 1.
        this.entries.add(context.getResources().getString(R.string.open_from_photos));
    }

    public final int getCount() {
        if (this.entries != null) {
            return this.entries.size();
        }
        return 0;
    }

    public final Object getItem(int i) {
        if (this.entries != null) {
            return this.entries.get(i);
        }
        return "";
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup viewGroup)
    {
        Object itemView;

        if (convertView == null) {
            // Inflating with the parent but attachToRoot false keeps the layout params from the
            // XML, while the list adds the row itself.
            itemView = (ViewGroup)LayoutInflater.from(this.context).inflate(R.layout.media_gallery_entry_item, viewGroup, false);
        } else {
            itemView = (ViewGroup)convertView;
        }
        ImageView iconView = (ImageView)((ViewGroup)itemView).findViewById(R.id.btn_icon_photos);
        TextView textView = (TextView)((ViewGroup)itemView).findViewById(R.id.btn_gallery_entry_hint);

        textView.setText((String)this.entries.get(position));
        // Every row gets the same icon, whatever its position.
        iconView.setImageResource(R.drawable.icon_photos);

        return (View)itemView;
    }
}
