/*
 * A small focusable popup listing gallery entries from GalleryEntryAdapter; a tap on any row
 * dismisses it and notifies the GalleryPanelListener given through setListener.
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
import com.jalralin.instashou.listener.GalleryPanelListener;
import com.jalralin.shotgallery.browse.GalleryEntryAdapter;
import com.jalralin.util.AppUtils;

public final class MediaGalleryPopup extends PopupWindow {
	private ListView listView;

	GalleryPanelListener listener;
	private GalleryEntryAdapter adapter;
	public MediaGalleryPopup(Context context) {
		super(context);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		LayoutInflater inflater = LayoutInflater.from(context);
		View contentView = inflater.inflate(R.layout.media_gallery_entry_dlg, null);
		setContentView(contentView);
		// The width is fixed at 250dp, converted to pixels for the device density, and the height
		// -2 is WRAP_CONTENT, so the popup grows with the number of entries.
		setWidth(AppUtils.dpToPx(context, 250.0F));
		setHeight(-2);
		// Touches outside close the popup, which works together with the background drawable set
		// above.
		setOutsideTouchable(true);
		setFocusable(true);
		adapter = new GalleryEntryAdapter(context);
		listView = (ListView) contentView.findViewById(R.id.media_gallery_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new MediaGalleryItemClickListener(this));
	}
	public final void setListener(GalleryPanelListener listener) {
		this.listener = listener;
	}
	
}
