/*
 * Callable that drops its thread to background priority (10) and runs the owning task's
 * doInBackground with the params stored on the worker before submission.
 */
package com.jalralin.instashou.common;

import android.os.Process;

final class AdAsyncWorker extends BaseAsyncTask.AsyncWorker {
	AdAsyncWorker(BaseAsyncTask adAsyncTask) {
		super();
		this.owner = adAsyncTask;
	}

	@Override
	public final Object call() {
		Process.setThreadPriority(10);
		return this.owner.doInBackground(this.params);
	}

	final BaseAsyncTask owner;
}
