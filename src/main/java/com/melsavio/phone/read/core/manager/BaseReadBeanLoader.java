package com.melsavio.phone.read.core.manager;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of the reader's background loaders. {@link #start()} runs the load on a worker thread;
 * results are posted to the listener through {@link #handler}. Subclasses override either
 * onLoad/onCancel or loadData/cancelRequests.
 */
public abstract class BaseReadBeanLoader<T> implements Runnable {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ReadBeanLoader #" + count.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        }
    });

    protected Context context;
    /**
     * Delivers results to the listener's thread.
     */
    protected Handler handler;
    protected Executor executor = EXECUTOR;
    protected ReadBeanCache cache = new ReadBeanCache();
    private volatile boolean cancelled = false;

    public BaseReadBeanLoader(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void start() {
        executor.execute(this);
    }

    @Override
    public void run() {
        if (!cancelled) {
            onLoad();
        }
    }

    public void cancel(boolean mayInterrupt) {
        cancelled = true;
        onCancel();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    protected void onLoad() {
        loadData();
    }

    protected void onCancel() {
        cancelRequests();
    }

    protected void loadData() {
    }

    protected void cancelRequests() {
    }
}
