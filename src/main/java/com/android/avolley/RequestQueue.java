/*
 * Runs each added request on a fixed thread pool: the dispatcher checks cancellation, calls
 * Network.performRequest, parses with the request's own parseNetworkResponse, and hands the result
 * or error to MainThreadDelivery, which posts it to the main looper. Cancellation is checked
 * twice, before the network call and again on the main thread just before delivery.
 */
package com.android.avolley;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends each added request through the network on a pool of dispatch threads and delivers its
 * answer or error on the main thread.
 */
public class RequestQueue {

    private static final int DISPATCHER_COUNT = 4;

    private final Network network;
    private final ResponseDelivery delivery;
    /**
     * Four threads, so at most four requests are in flight; further ones wait in the executor's
     * queue.
     */
    private final ExecutorService dispatchers = Executors.newFixedThreadPool(DISPATCHER_COUNT);

    public RequestQueue(Network network) {
        this.network = network;
        this.delivery = new MainThreadDelivery();
    }

    public <T> Request<T> add(final Request<T> request) {
        dispatchers.execute(new Runnable() {
            @Override
            public void run() {
                if (request.isCanceled()) {
                    return;
                }
                try {
                    Response<T> response = request.parseNetworkResponse(network.performRequest(request));
                    // A parsed Response that is not a success goes down the error path with its
                    // own error.
                    if (response.isSuccess()) {
                        delivery.postResponse(request, response);
                    } else {
                        delivery.postError(request, response.error);
                    }
                } catch (VolleyError error) {
                    delivery.postError(request, error);
                }
            }
        });
        return request;
    }

    /**
     * shutdownNow interrupts running dispatchers and drops queued requests, which then get no
     * callback.
     */
    public void stop() {
        dispatchers.shutdownNow();
    }

    private static class MainThreadDelivery implements ResponseDelivery {
        /**
         * Bound to the main looper, so the queue can be built on any thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void postResponse(Request<?> request, Response<?> response) {
            postResponse(request, response, null);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void postResponse(final Request<?> request, final Response<?> response, final Runnable runnable) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!request.isCanceled()) {
                        ((Request<Object>) request).deliverResponse(response.result);
                    }
                    // The extra runnable runs even when the request was canceled.
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            });
        }

        @Override
        public void postError(final Request<?> request, final VolleyError error) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!request.isCanceled()) {
                        request.deliverError(error);
                    }
                }
            });
        }
    }
}
