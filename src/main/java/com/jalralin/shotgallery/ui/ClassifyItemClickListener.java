/*
 * Turns a tap on a classify popup row into a callback: the popup closes first, then its listener
 * receives the tapped group's name and items.
 */
package com.jalralin.shotgallery.ui;

import android.view.View;
import android.widget.AdapterView;

import com.jalralin.instashou.layout.MediaItem;

import java.util.List;

final class ClassifyItemClickListener implements AdapterView.OnItemClickListener {
		final MediaClassifyPopup popup;
		ClassifyItemClickListener(MediaClassifyPopup popup) {
			this.popup = popup;
		}
		@Override
		public final void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			popup.dismiss();
			
			// The popup is already dismissed at this point, so it closes even when nobody is
			// listening.
			if(popup.listener == null)return;
			// The group name is the toString of the adapter item at the tapped position.
			String name = popup.adapter.getItem(pos).toString();
			List<MediaItem> items = popup.adapter.getGroupItems(pos);
			popup.listener.onClassifySelected(name, items);
		}
}
