/*
 * Any row tap in the gallery entry popup closes it and, when a listener is set, calls
 * onMoreClicked whichever row was tapped.
 */
package com.jalralin.shotgallery.ui;

import android.view.View;
import android.widget.AdapterView;

final class MediaGalleryItemClickListener implements AdapterView.OnItemClickListener {
		final MediaGalleryPopup popup;
		MediaGalleryItemClickListener(MediaGalleryPopup popup) {
			this.popup = popup;
		}
		@Override
		public final void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			popup.dismiss();
			if(popup.listener != null)popup.listener.onMoreClicked();
		}
}
