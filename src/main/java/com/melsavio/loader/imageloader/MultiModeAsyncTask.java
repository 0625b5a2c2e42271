/*
 * Runs a background computation on a thread pool through a FutureTask and delivers its result on
 * the main thread. executeOnExecutor stores the params, calls onPreExecute on the caller's thread
 * and submits the future. When the future ends, its done hook posts postFinish to the main-thread
 * Handler. That handler picks onCancelled or onPostExecute by the cancelled flag and then marks
 * the task FINISHED. A task runs at most once: any status other than PENDING makes execute throw.
 */
package com.melsavio.loader.imageloader;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * AsyncTask for the image workers: doInBackground runs on a pool thread, the other callbacks on
 * the main thread. execute() uses a shared pool, executeOnExecutor() the given executor (such as
 * fixedThreadPoolExecutor). Every run ends in onCancelled(Result): directly when the task was
 * cancelled, otherwise through the default onPostExecute; the workers tell the two apart with
 * isCancelled().
 */
public abstract class MultiModeAsyncTask<Params, Progress, Result> {

    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    /**
     * Both pools share this factory, so thread numbers keep counting across them, and every worker
     * runs at the lowest priority.
     */
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "MultiModeAsyncTask #" + count.getAndIncrement());
            thread.setPriority(Thread.MIN_PRIORITY);
            return thread;
        }
    };

    /**
     * Each pool has three threads, so work sent to one pool does not queue behind work in the
     * other.
     */
    private static final Executor DEFAULT_EXECUTOR = Executors.newFixedThreadPool(3, THREAD_FACTORY);
    public static final Executor fixedThreadPoolExecutor = Executors.newFixedThreadPool(3, THREAD_FACTORY);

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private volatile Status status = Status.PENDING;
    /**
     * Kept apart from the future's own state so that isCancelled stays true even when
     * future.cancel returns false.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean();
    /**
     * Written before executor.execute, so the pool thread sees it when call runs.
     */
    private Params[] params;
    private final FutureTask<Result> future;

    public MultiModeAsyncTask() {
        future = new FutureTask<Result>(new Callable<Result>() {
            @Override
            public Result call() throws Exception {
                return doInBackground(params);
            }
        }) {
            @Override
            protected void done() {
                Result result = null;
                try {
                    // Does not block, because done runs only after the future has ended.
                    result = get();
                } catch (InterruptedException e) {
                    // finish with a null result
                } catch (ExecutionException e) {
                    // Rethrows on the worker thread; postFinish is skipped, so no main-thread
                    // callback runs and the status stays RUNNING.
                    throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
                } catch (CancellationException e) {
                    // cancelled before or while running: finish with a null result
                }
                // Reached with a null result after a cancellation or an interrupt.
                postFinish(result);
            }
        };
    }

    private void postFinish(final Result result) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (isCancelled()) {
                    onCancelled(result);
                } else {
                    onPostExecute(result);
                }
                // Set on the main thread after the callback, so getStatus reports RUNNING until
                // delivery.
                status = Status.FINISHED;
            }
        });
    }

    public final Status getStatus() {
        return status;
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    /**
     * Hands the result to onCancelled(Result), where the workers deliver it.
     */
    protected void onPostExecute(Result result) {
        // Sends normal results to the same hook as cancelled ones.
        onCancelled(result);
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onCancelled(Result result) {
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        // A cancel after doInBackground has returned but before the posted runnable runs still
        // routes the result to onCancelled.
        cancelled.set(true);
        return future.cancel(mayInterruptIfRunning);
    }

    protected final void publishProgress(final Progress... values) {
        // Updates stop after cancel, but ones already posted still run.
        if (!isCancelled()) {
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    onProgressUpdate(values);
                }
            });
        }
    }

    public final MultiModeAsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(DEFAULT_EXECUTOR, params);
    }

    public final MultiModeAsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, Params... params) {
        // A second execute call throws, whether the task is running or finished.
        if (status != Status.PENDING) {
            throw new IllegalStateException("Cannot execute task: the task is " + status);
        }
        status = Status.RUNNING;
        // Runs on the calling thread before the params are stored and before the work is queued.
        onPreExecute();
        this.params = params;
        executor.execute(future);
        return this;
    }
}
