/*
 * Wraps a background callable for a BaseAsyncTask and, once it ends, posts the outcome to the
 * shared BaseAsyncTask handler. A normal result goes out as message 1 and a cancellation as
 * message 3. A failure inside the callable is rethrown as a RuntimeException instead.
 */
package com.jalralin.instashou.common;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

final class AdAsyncFuture extends FutureTask {
	AdAsyncFuture(BaseAsyncTask adAsyncTask, Callable callable) {
		super(callable);
		this.owner = adAsyncTask;
	}

	protected final void done() {
		Object result = null;
		try {
			result = get();
		} catch (InterruptedException e) {
			Log.w("AdAsyncTask", e);
		} catch (ExecutionException e) {
			throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
		} catch (CancellationException e) {
			BaseAsyncTask.handler.obtainMessage(3, new BaseAsyncTask.AsyncResult(this.owner, null)).sendToTarget();
			return;
		} catch (Throwable t) {
			throw new RuntimeException("An error occured while executing doInBackground()", t);
		}
		BaseAsyncTask.handler.obtainMessage(1, new BaseAsyncTask.AsyncResult(this.owner, result)).sendToTarget();
	}

	final BaseAsyncTask owner;
}
