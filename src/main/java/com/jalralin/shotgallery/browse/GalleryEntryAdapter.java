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

/**
 * Lists entry points for opening media; it holds a single "open from photos" entry.
 */
public final class GalleryEntryAdapter extends BaseAdapter {
    private ArrayList<String> entries = new ArrayList();
    private Context context;

    public GalleryEntryAdapter(Context paramContext) {
        this.context = paramContext;
        // The constructor adds the only entry, so getCount is 1.
        this.entries.add(paramContext.getResources().getString(R.string.open_from_photos));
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

    public final long getItemId(int paramInt) {
        return paramInt;
    }

    public final View getView(int position, View convertView, ViewGroup paramViewGroup)
    {
        Object localObject;

        if (convertView == null) {
            localObject = (ViewGroup)LayoutInflater.from(this.context).inflate(R.layout.media_gallery_entry_item, paramViewGroup, false);
        } else {
            localObject = (ViewGroup)convertView;
        }
        ImageView iconView = (ImageView)((ViewGroup)localObject).findViewById(R.id.btn_icon_photos);
        TextView localTextView = (TextView)((ViewGroup)localObject).findViewById(R.id.btn_gallery_entry_hint);

        localTextView.setText((String)this.entries.get(position));
        // The photos icon is set on every row, whatever the entry text.
        iconView.setImageResource(R.drawable.icon_photos);

        return (View)localObject;
    }
}
