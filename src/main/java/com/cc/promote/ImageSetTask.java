/*
 * Runs on the UI thread and puts the owner's cachedBitmap into the banner icon.
 */
package com.cc.promote;

final class ImageSetTask implements Runnable {
	final ImageLoadTask loadTask;

	ImageSetTask(ImageLoadTask task) {
		loadTask = task;
	}

	@Override
	public void run() {
		loadTask.iconView.setImageBitmap(loadTask.owner.cachedBitmap);
	}
}
