// Stand-in for the Volley fork the app was built with (com.android.volley). Not served: the
// served Volley artifacts lack the fork's "revalidate" API (Response.ResponseRevalidateListener,
// Request.setResponseRevalidated/deliverRevalidate) and the "method:url" cache key.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs requests on one cache thread and a few network threads and delivers the results on the
 * main looper.
 * <ul>
 * <li>A cacheable request with a fresh cache entry is answered from the cache. A request marked
 * setResponseRevalidated(true), or whose entry needs a refresh, gets the cached copy first and is
 * then sent to the network as well.</li>
 * <li>A network success (or a 304 for the cached copy) calls deliverRevalidate() on a revalidated
 * request, right before the response itself (or alone, when the 304 confirms a copy already
 * delivered). Errors never do.</li>
 * </ul>
 */
public class RequestQueue {
    private static final int DEFAULT_NETWORK_THREAD_POOL_SIZE = 4;

    private final AtomicInteger sequenceGenerator = new AtomicInteger();
    private final Set<Request<?>> currentRequests = new HashSet<Request<?>>();
    private final PriorityBlockingQueue<Request<?>> cacheQueue = new PriorityBlockingQueue<Request<?>>();
    private final PriorityBlockingQueue<Request<?>> networkQueue = new PriorityBlockingQueue<Request<?>>();
    private final Cache cache;
    private final Network network;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Thread[] threads;

    public RequestQueue(Cache cache, Network network, int threadPoolSize) {
        this.cache = cache;
        this.network = network;
        this.threads = new Thread[threadPoolSize + 1];
    }

    public RequestQueue(Cache cache, Network network) {
        this(cache, network, DEFAULT_NETWORK_THREAD_POOL_SIZE);
    }

    public void start() {
        stop();
        threads[0] = new Thread(new Runnable() {
            @Override
            public void run() {
                cache.initialize();
                runLoop(cacheQueue, true);
            }
        }, "Volley-cache");
        for (int i = 1; i < threads.length; i++) {
            threads[i] = new Thread(new Runnable() {
                @Override
                public void run() {
                    runLoop(networkQueue, false);
                }
            }, "Volley-network-" + i);
        }
        for (Thread t : threads) {
            t.setDaemon(true);
            t.start();
        }
    }

    public void stop() {
        for (int i = 0; i < threads.length; i++) {
            if (threads[i] != null) {
                threads[i].interrupt();
                threads[i] = null;
            }
        }
    }

    public int getSequenceNumber() {
        return sequenceGenerator.incrementAndGet();
    }

    public Cache getCache() {
        return cache;
    }

    /** Cancels every pending request whose tag is this object. */
    public void cancelAll(Object tag) {
        if (tag == null) {
            throw new IllegalArgumentException("Cannot cancelAll with a null tag");
        }
        synchronized (currentRequests) {
            for (Request<?> request : currentRequests) {
                if (request.getTag() == tag) {
                    request.cancel();
                }
            }
        }
    }

    public <T> Request<T> add(Request<T> request) {
        request.setRequestQueue(this);
        synchronized (currentRequests) {
            currentRequests.add(request);
        }
        request.setSequence(getSequenceNumber());
        // Every cacheable request goes straight onto the cache queue, so two requests with the
        // same cache key can both reach the network; Volley holds later duplicates of an in-flight
        // cacheable request back and answers them from the first one's result.
        if (request.shouldCache()) {
            cacheQueue.add(request);
        } else {
            networkQueue.add(request);
        }
        return request;
    }

    void finish(Request<?> request) {
        synchronized (currentRequests) {
            currentRequests.remove(request);
        }
    }

    private void runLoop(PriorityBlockingQueue<Request<?>> queue, boolean cacheStage) {
        while (true) {
            Request<?> request;
            try {
                request = queue.take();
            } catch (InterruptedException e) {
                return;
            }
            try {
                if (request.isCanceled()) {
                    request.finish();
                } else if (cacheStage) {
                    processCached(request);
                } else {
                    processNetwork(request);
                }
            } catch (Exception e) {
                postResponse(request, Response.error(new VolleyError(e)), false);
            }
        }
    }

    private void processCached(Request<?> request) {
        Cache.Entry entry = cache.get(request.getCacheKey());
        if (entry == null) {
            networkQueue.add(request);
            return;
        }
        request.setCacheEntry(entry);
        if (entry.isExpired()) {
            networkQueue.add(request);
            return;
        }
        Response<?> response = request.parseNetworkResponse(new NetworkResponse(entry.data, entry.responseHeaders));
        if (!response.isSuccess()) {
            // An unreadable copy is dropped and fetched again.
            cache.remove(request.getCacheKey());
            request.setCacheEntry(null);
            networkQueue.add(request);
            return;
        }
        if (!entry.refreshNeeded() && !request.isResponseRevalidated()) {
            request.markDelivered();
            postResponse(request, response, false);
            return;
        }
        response.intermediate = true;
        request.markDelivered();
        postResponse(request, response, false);
        networkQueue.add(request);
    }

    private void processNetwork(final Request<?> request) {
        NetworkResponse networkResponse;
        try {
            networkResponse = network.performRequest(request);
        } catch (VolleyError error) {
            postResponse(request, Response.error(request.parseNetworkError(error)), false);
            return;
        }
        if (networkResponse.notModified && request.hasHadResponseDelivered()) {
            // The copy already delivered is confirmed.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!request.isCanceled() && request.isResponseRevalidated()) {
                        request.deliverRevalidate();
                    }
                    request.finish();
                }
            });
            return;
        }
        Response<?> response = request.parseNetworkResponse(networkResponse);
        if (request.shouldCache() && response.isSuccess() && response.cacheEntry != null) {
            cache.put(request.getCacheKey(), response.cacheEntry);
        }
        request.markDelivered();
        postResponse(request, response, true);
    }

    private void postResponse(final Request<?> request, final Response<?> response, final boolean fromNetwork) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(request, response, fromNetwork);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(Request<T> request, Response<?> response, boolean fromNetwork) {
        if (request.isCanceled()) {
            request.finish();
            return;
        }
        if (response.isSuccess()) {
            if (fromNetwork && request.isResponseRevalidated()) {
                request.deliverRevalidate();
            }
            request.deliverResponse((T) response.result);
        } else {
            request.deliverError(response.error);
        }
        if (!response.intermediate) {
            request.finish();
        }
    }
}
