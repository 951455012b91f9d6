/*
 * Callable that drops its thread to background priority (10) and returns the task's doInBackground
 * result for the params set by executeOnExecutor.
 */
package com.jalralin.instashou.common;

import android.os.Process;

final class BaseAsyncWorker extends BaseAsyncTask.AsyncWorker {

	@SuppressWarnings("rawtypes")
	BaseAsyncWorker(BaseAsyncTask task) {
		this.task = task;
	}

	@Override
	public final Object call() {
		Process.setThreadPriority(10);
		return this.task.doInBackground(this.params);
	}

	@SuppressWarnings("rawtypes")
	final BaseAsyncTask task;
}
