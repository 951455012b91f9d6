/*
 * Runnable that, when run, passes the owner view's editor, read at that moment, to
 * VideoEditView.releaseEditor.
 */
package com.jalralin.instashou.common;

final class ReleaseRunnable implements Runnable {
	ReleaseRunnable(VideoEditView videoEditView) {
		this.owner = videoEditView;
	}

	@Override
	public final void run() {
		VideoEditView.releaseEditor(this.owner.editor);
	}

	final VideoEditView owner;
}
