/*
 * FutureTask for a BaseAsyncTask that posts the outcome to the shared BaseAsyncTask handler when
 * its worker callable ends. A cancellation goes out as message 3; every other outcome, failures
 * included, goes out as message 1.
 */
package com.jalralin.instashou.common;

import com.jalralin.util.AppUtils;
import com.jalralin.util.DebugLog;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

final class BaseAsyncFuture extends FutureTask {

	@SuppressWarnings("rawtypes")
	BaseAsyncFuture(BaseAsyncTask task, Callable baseAsyncWorker) {
		super(baseAsyncWorker);
		this.task = task;
	}

	protected final void done() {
		Object result = null;
		try {
			result = get();
		}  catch (InterruptedException e) {
			// Unlike a cancellation, failures here are only logged; control falls through and
			// message 1 still goes out with a null result, so onPostExecute runs with null.
			DebugLog.log("BaseAsyncTask", AppUtils.getStackTraceString(e));
		} catch (ExecutionException e) {
			DebugLog.log("BaseAsyncTask", AppUtils.getStackTraceString(e));
		} catch (CancellationException e) {
			BaseAsyncTask.handler.obtainMessage(3, new BaseAsyncTask.AsyncResult<Object>(this.task, null)).sendToTarget();
			return;
		} catch (Throwable t) {
			DebugLog.log("BaseAsyncTask", AppUtils.getStackTraceString(t));
		}

		BaseAsyncTask.handler.obtainMessage(1, new BaseAsyncTask.AsyncResult<Object>(this.task, result)).sendToTarget();
	}

	@SuppressWarnings("rawtypes")
	final BaseAsyncTask task;
}
