/*
 * Opens the editor in collage mode with no chosen file when the collage button is clicked.
 */
package com.jalralin.shotgallery.ui;

import android.view.View;

final class CollageClickListener implements View.OnClickListener {
		final ImageGridActivity activity;
		CollageClickListener(ImageGridActivity activity) {
			this.activity = activity;
		}
		@Override
		public final void onClick(View v) {
			activity.openEditor(null, true);
		}
}
