/*
 * Lists media folders from a scan result, one row per map key, each showing the folder's display
 * name, its item count and the first item's thumbnail. setGroups copies the keys into folderNames
 * in the map's order, so a position maps to a key, and getGroupItems looks that key back up in the
 * map. setGroups must receive a non-null map.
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
import com.jalralin.instashou.layout.MediaItem;
import com.jalralin.shotgallery.display.DisplayNames;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public final class MediaClassifyAdapter extends BaseAdapter {
  private Context context = null;
  private TreeMap<String, List<MediaItem>> groups = null;
  private List<String> folderNames = null;
  private MediaThumbnailLoader thumbnailLoader = null;
  private int thumbWidth = 0;
  private int thumbHeight = 0;

  public MediaClassifyAdapter(Context context) {
    this.context = context;
    // Width and height come from the same dimension, so the thumbnail size is square.
    this.thumbWidth = (this.thumbHeight = context.getResources().getDimensionPixelSize(R.dimen.photo_itemlist_btn_width));
  }

  public final void setThumbnailLoader(MediaThumbnailLoader thumbnailLoader) {
    this.thumbnailLoader = thumbnailLoader;
  }

  public final void setGroups(TreeMap<String, List<MediaItem>> treeMap) {
    this.groups = treeMap;
    this.folderNames = new ArrayList<String>();
    // The key order follows the TreeMap comparator, for example PathComparator for audio results.
    // Copying the keys into a list gives access by index.
    this.folderNames.addAll(this.groups.keySet());
  }

  public final int getCount()
  {
    // The count comes from groups while rows read folderNames; setGroups sets both together, so
    // they agree.
    return this.groups == null ? 0 : this.groups.size();
  }

  public final Object getItem(int position) {
      if (this.folderNames == null) {
          return "";
      }
      return this.folderNames.get(position);
  }

  public final List<MediaItem> getGroupItems(int position)
  {
    return this.groups.get(getItem(position));
  }

  public final long getItemId(int position) {
    // Every row reports id 0, so ids cannot tell rows apart.
    return 0L;
  }

  public final View getView(int index, View convertView, ViewGroup viewGroup) {
    View view = null;
    ClassifyViewHolder holder = null;
    if (convertView != null) {
        view = convertView;
        holder = (ClassifyViewHolder)view.getTag();
    } else {
        // Inflating with a null parent drops the layout params of the layout's root element.
        view = LayoutInflater.from(this.context).inflate(R.layout.media_classify_list_item, null);
        holder = new ClassifyViewHolder();
        holder.thumbnail = ((ImageView)view.findViewById(R.id.photo_img));
        holder.nameView = ((TextView)view.findViewById(R.id.photo_name));
        holder.countView = ((TextView)view.findViewById(R.id.photo_size));
        view.setTag(holder);
    }

    String folder = getItem(index).toString();
    holder.nameView.setText(DisplayNames.getDisplayName(folder));
    // Shows the group's item count; the empty-string concatenation turns the int into text.
    holder.countView.setText(this.groups.get(folder).size() + "");
    // Needs a thumbnail loader set and a non-empty group. Scan results only create groups when an item is
    // added, and add "/Recent" only when it is non-empty.
    this.thumbnailLoader.displayImage((MediaItem)getGroupItems(index).get(0), holder.thumbnail);
    return view;
  }

  /**
   * Caches the three row views in the view's tag, so findViewById runs only when a row is first
   * inflated.
   */
  private final class ClassifyViewHolder {
    ImageView thumbnail;
    TextView nameView;
    TextView countView;

    private ClassifyViewHolder() {
    }
  }
}
