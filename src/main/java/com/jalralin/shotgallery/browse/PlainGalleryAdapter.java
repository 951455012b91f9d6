/*
 * Grid adapter that draws each item as a checkable square thumbnail. The check mark comes from the
 * base class's checkedStates and the image from the thumbnail loader.
 */
package com.jalralin.shotgallery.browse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalralin.instashou.R;
import com.jalralin.instashou.layout.MediaItem;
import com.jalralin.shotgallery.ui.GalleryImageView;

public final class PlainGalleryAdapter extends GalleryBaseAdapter
{
    public PlainGalleryAdapter(Context context, MediaThumbnailLoader mediaThumbnailLoader)
    {
        super(context, mediaThumbnailLoader);
    }

    public final View getView(int index, View convertView, ViewGroup viewGroup)
    {
        ViewGroup groupConverView;

        if (convertView == null) {
            groupConverView = (ViewGroup)LayoutInflater.from(this.context).inflate(R.layout.image_select_browse_gallery_item, viewGroup, false);
            // Size and default background are set only on a newly inflated cell; recycled cells
            // already have them.
            groupConverView.setLayoutParams(this.itemLayoutParams);
            groupConverView.findViewById(R.id.gallery_image_view).setBackgroundResource(R.color.media_browsed_default_color);
        }
        else {
            groupConverView = (ViewGroup)convertView;
        }

        GalleryImageView galleryView = (GalleryImageView)groupConverView.findViewById(R.id.gallery_image_view);
        galleryView.setChecked(false);

        // A recycled cell may still show the previous position's check, so it is set from this
        // position's state, and a missing entry shows as unchecked.
        Boolean isChecked = this.checkedStates.get(index);
        if ((isChecked != null) && (isChecked.booleanValue()))
            galleryView.setChecked(true);
        else {
            galleryView.setChecked(false);
        }
        MediaItem item = (MediaItem)this.items.get(index);
        // The same view may be passed again for another item, so the loader must replace whatever
        // the view showed before.
        this.thumbnailLoader.displayImage(item, galleryView);
        return groupConverView;
    }
}
