/*
 * Runs a subclass's doInBackground on an executor thread and delivers its result to onPostExecute
 * through a static Handler. Each task builds one worker callable and one future around it. execute
 * stores the params on the worker and submits the future, whose done() posts a message that
 * AsyncHandler turns into onPostExecute or onCancelled. A task can run only once, which is tracked
 * through status.
 */
package com.jalralin.instashou.common;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;

public abstract class BaseAsyncTask<Params, Progress, Result>
{
	@SuppressWarnings("rawtypes")
	static final AsyncHandler  handler         = new AsyncHandler();

	private static final ThreadFactory threadFactory   = new AsyncThreadFactory();
	/**
	 * With one shared thread, tasks started through execute run one after another in submission
	 * order; newExecutor gives a caller its own single thread.
	 */
	private static final ExecutorService executor        = Executors.newFixedThreadPool(1, threadFactory);
	private final FutureTask<Result>   future;
	private final AsyncWorker<Params, Result> worker;
	private volatile Status            status          = Status.PENDING;

	protected abstract Result doInBackground(Params... params);

	public static ExecutorService newExecutor() {
		return Executors.newFixedThreadPool(1, threadFactory);
	}

	@SuppressWarnings("unchecked")
	protected BaseAsyncTask() {
		this.worker = new BaseAsyncWorker(this);
		this.future = new BaseAsyncFuture(this, this.worker);
	}

	protected void onPostExecute(Result result) {
		
	}

	public final Status getStatus() {
		return this.status;
	}

	protected static void onProgressUpdate() {
	}

	protected static void onCancelled() {
	}

	public final boolean isCancelled() {
		return this.future.isCancelled();
	}

	public final boolean cancel() {
		return this.future.cancel(true);
	}

	public final BaseAsyncTask<Params, Progress, Result> execute(Params... params) {
		return executeOnExecutor(executor, params);
	}

	public final BaseAsyncTask<Params, Progress, Result> executeOnExecutor(ExecutorService executorService, Params... params) {
		// Any status other than PENDING throws, so a second execute call fails whether the first
		// run is still going or already done.
		if (this.status != Status.PENDING) {
			switch (this.status) {
			case RUNNING:
				throw new IllegalStateException("Cannot execute task: the task is already running.");
			case FINISHED:
				throw new IllegalStateException(
						"Cannot execute task: the task has already been executed (a task can be executed only once)");
			}
		}
		this.status = Status.RUNNING;

		// The params must be set before submission so the worker sees them when the executor calls
		// it.
		this.worker.params = params;
		executorService.execute(this.future);
		return this;
	}

	public enum Status
	{
		PENDING,
		RUNNING,
		FINISHED;

		private Status() {
		}
	}

	static abstract class AsyncWorker<Params, Result> implements Callable<Result>
	{
		Params[] params;
	}

	static final class AsyncHandler extends Handler{
		@SuppressWarnings("unchecked")
		public final void handleMessage(Message message) {
			AsyncResult<Object> asyncResult = (AsyncResult<Object>) message.obj;

			switch (message.what) {
			case 1:
				// A cancelled future yields null instead of its data; only this path sets status
				// to FINISHED.
				asyncResult.task.onPostExecute(asyncResult.task.future.isCancelled() ? null : asyncResult.data[0]);
				asyncResult.task.status = Status.FINISHED;
				return;
			case 2:
				BaseAsyncTask.onProgressUpdate();
				return;
			case 3:
				BaseAsyncTask.onCancelled();
				return;
			}
		}
	}

	static final class AsyncResult<Data>
	{
		final Data[]                               data;
		@SuppressWarnings("rawtypes")
		final BaseAsyncTask task;

		@SafeVarargs
		AsyncResult(BaseAsyncTask task, Data... data) {
			this.task = task;
			this.data = data;
		}
	}

}
