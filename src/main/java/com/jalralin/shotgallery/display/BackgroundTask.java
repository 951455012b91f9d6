package com.jalralin.shotgallery.display;

import android.os.Handler;
import android.os.Looper;

import com.jalralin.util.DebugLog;

import java.util.ArrayDeque;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A task whose work runs on a background thread and whose result is handed to the main thread.
 * ThumbnailLoadTask is its worker and CompletionRunnable keeps the serial executor going.
 */
public abstract class BackgroundTask<Params, Result> {
    /**
     * Thumbnail loads: two threads, so a slow video frame does not hold up every cell.
     */
    public static final ExecutorService DUAL_THREAD_EXECUTOR = Executors.newFixedThreadPool(2, BackgroundTask::newThread);
    private static final ExecutorService THREAD_POOL_EXECUTOR = Executors.newCachedThreadPool(BackgroundTask::newThread);
    /**
     * Cache work (open, flush, clear, close) runs one task at a time, in the order it was asked.
     */
    public static final Executor SERIAL_EXECUTOR = new TaskCompletion();

    private static Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "BackgroundTask");
        // Loader threads never keep the process alive.
        thread.setDaemon(true);
        return thread;
    }

    final AtomicBoolean taskInvoked = new AtomicBoolean();
    private final AtomicBoolean cancelled = new AtomicBoolean();
    private volatile LoadStrategy status = LoadStrategy.PENDING;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LoadTask<Params, Result> worker;
    private final FutureTask<Result> future;

    public BackgroundTask() {
        this.worker = new ThumbnailLoadTask(this);
        this.future = new FutureTask<Result>(this.worker) {
            @Override
            protected void done() {
                // A task cancelled before its work started still reaches onCancelled.
                try {
                    postResultIfNotInvoked(get());
                } catch (CancellationException e) {
                    postResultIfNotInvoked(null);
                } catch (InterruptedException | ExecutionException e) {
                    DebugLog.log("BackgroundTask", "task failed: " + e);
                    postResultIfNotInvoked(null);
                }
            }
        };
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled(Result result) {
    }

    private void postResultIfNotInvoked(Result result) {
        if (!this.taskInvoked.get()) {
            postResult(result);
        }
    }

    final Result postResult(final Result result) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                finish(result);
            }
        });
        return result;
    }

    private void finish(Result result) {
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
        this.status = LoadStrategy.FINISHED;
    }

    public final boolean isCancelled() {
        return this.cancelled.get();
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        this.cancelled.set(true);
        return this.future.cancel(mayInterruptIfRunning);
    }

    /**
     * A task runs once: a second call throws.
     */
    public final BackgroundTask<Params, Result> executeOnExecutor(Executor executor, Params... params) {
        if (this.status != LoadStrategy.PENDING) {
            switch (ThreadModeIndexMap.statusIndex[this.status.ordinal()]) {
                case 1:
                    throw new IllegalStateException("Cannot execute task: the task is already running.");
                case 2:
                    throw new IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)");
                default:
                    break;
            }
        }
        this.status = LoadStrategy.RUNNING;
        this.worker.params = params;
        executor.execute(this.future);
        return this;
    }

    public enum LoadStrategy {
        PENDING,
        RUNNING,
        FINISHED
    }

    static abstract class LoadTask<Params, Result> implements Callable<Result> {
        Params[] params;
    }

    /**
     * Runs the queued runnables one after another on the thread pool.
     */
    static final class TaskCompletion implements Executor {
        private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
        private Runnable active;

        @Override
        public synchronized void execute(Runnable runnable) {
            this.tasks.offer(new CompletionRunnable(this, runnable));
            if (this.active == null) {
                scheduleNext();
            }
        }

        synchronized void scheduleNext() {
            this.active = this.tasks.poll();
            if (this.active != null) {
                THREAD_POOL_EXECUTOR.execute(this.active);
            }
        }
    }
}
