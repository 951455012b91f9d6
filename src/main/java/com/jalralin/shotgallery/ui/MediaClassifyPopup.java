/*
 * A full-screen popup that lists media grouped by name and reports which group the user picks.
 * showClassifyList builds a new adapter each time from the groups and the current loader, so
 * setLoader has to come first for that loader to be used. Row taps, touches outside the list and
 * dismissal are handled by separate listener classes, which read listView, adapter and listener
 * through package access.
 */
package com.jalralin.shotgallery.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.jalralin.instashou.R;
import com.jalralin.instashou.layout.MediaItem;
import com.jalralin.shotgallery.browse.MediaClassifyAdapter;
import com.jalralin.shotgallery.browse.MediaThumbnailLoader;

import java.util.List;
import java.util.TreeMap;

public final class MediaClassifyPopup extends PopupWindow {
	ListView listView;
	private MediaThumbnailLoader loader;
	
	ClassifyListener listener;
	MediaClassifyAdapter adapter;
	
	public final void setLoader(MediaThumbnailLoader loader) {
		this.loader = loader;
	}
	public MediaClassifyPopup(Context context) {
		super(context);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		LayoutInflater inflater = LayoutInflater.from(context);
		View contentView = inflater.inflate(R.layout.media_classify_dialog, null);
		setContentView(contentView);
		// The value -1 is MATCH_PARENT for both width and height, so the popup covers the screen
		// and ClassifyTouchListener decides dismissal from the list's bounds.
		setWidth(-1);
		setHeight(-1);
		setOutsideTouchable(true);
		setFocusable(true);
		listView = (ListView) contentView.findViewById(R.id.photo_list);
		listView.setOnItemClickListener(new ClassifyItemClickListener(this));
		
		setOnDismissListener(new ClassifyDismissListener(this));
		contentView.setOnTouchListener(new ClassifyTouchListener(this));
	}
	
	public final void setListener(ClassifyListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Each call replaces the previous adapter, and the method returns this so a show call can be
	 * chained.
	 */
	public final MediaClassifyPopup showClassifyList(TreeMap<String,List<MediaItem>> groups) {
		adapter = new MediaClassifyAdapter(getContentView().getContext());
		adapter.setThumbnailLoader(loader);
		adapter.setGroups(groups);
		listView.setAdapter(adapter);
		return this;
	}
	public interface ClassifyListener{
		void onClassifySelected(String name, List<MediaItem> items);

		void onClassifyDismissed();
	}
}
