/*
 * On click, smoothly scrolls the multi-select gallery grid back to its first item, and skips this
 * while the grid view is still null.
 */
package com.jalralin.shotgallery.ui;

import android.view.View;

final class ScrollTopClickListener implements View.OnClickListener {
		final GalleryMultiSelectGroupView groupView;
		ScrollTopClickListener(GalleryMultiSelectGroupView gallery2) {
			groupView = gallery2;
		}
		@Override
		public final void onClick(View v) {
			if (groupView.gridView != null) {
				groupView.gridView.smoothScrollToPosition(0);
			}
		}
}
