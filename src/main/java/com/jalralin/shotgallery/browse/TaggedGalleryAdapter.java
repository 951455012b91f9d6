/*
 * Grid adapter that shows each item's thumbnail and, for items with a positive duration, a
 * duration label over it. A ViewHolder stored as the cell's tag caches the image view, so the view
 * is looked up only once per cell.
 */
package com.jalralin.shotgallery.browse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalralin.instashou.R;
import com.jalralin.instashou.layout.MediaItem;
import com.jalralin.shotgallery.ui.GalleryImageView;

public final class TaggedGalleryAdapter extends GalleryBaseAdapter
{
    public TaggedGalleryAdapter(Context context, MediaThumbnailLoader mediaThumbnailLoader)
    {
        super(context, mediaThumbnailLoader);
    }

    public final View getView(int index, View convertView, ViewGroup viewGroup)
    {
        ViewGroup convertViewGroup;

        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.image_select_browse_gallery_item, viewGroup, false);
            convertView.setLayoutParams(this.itemLayoutParams);
            convertViewGroup = (ViewGroup)convertView;
        } else {
            convertViewGroup = (ViewGroup)convertView;
        }
        ViewHolder viewHolder = null;
        // A recycled view without a tag is treated like a new one and gets a holder below.
        if (convertViewGroup.getTag() != null) {
            viewHolder = (ViewHolder)convertViewGroup.getTag();
        }
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            viewHolder.imageView = ((GalleryImageView)convertViewGroup.findViewById(R.id.gallery_image_view));
            convertView.setTag(viewHolder);
        }
        // Clearing the label first stops a recycled cell that showed a video from keeping its
        // duration on a photo.
        viewHolder.imageView.setLabel(null);

        MediaItem mediaItem = this.items.get(index);
        // A zero or negative duration leaves the label empty.
        if (mediaItem.getDuration() > 0L) {
            viewHolder.imageView.setLabel(mediaItem.getDurationText());
        }
        this.thumbnailLoader.displayImage(mediaItem, viewHolder.imageView);
        return convertViewGroup;
    }
}
