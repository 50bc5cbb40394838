/*
 * Base of every request: holds the method, URL and error listener, and lets subclasses supply
 * headers, body and parsing. RequestQueue calls parseNetworkResponse on a dispatcher thread, and
 * deliverResponse or deliverError on the main thread.
 */
package com.android.avolley;

import java.util.Collections;
import java.util.Map;

/**
 * One HTTP request: where it goes, how its answer is parsed and to whom it is delivered.
 */
public abstract class Request<T> {

    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    private static final int DEFAULT_TIMEOUT_MS = 10000;

    private final int method;
    private final String url;
    private final Response.ErrorListener errorListener;
    private boolean shouldCache = true;
    /**
     * volatile because cancel may come from any thread while the dispatcher and main threads read
     * the flag.
     */
    private volatile boolean canceled;

    public Request(int method, String url, Response.ErrorListener listener) {
        this.method = method;
        this.url = url;
        this.errorListener = listener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Request<?> setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
        return this;
    }

    public boolean shouldCache() {
        return shouldCache;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * HurlStack applies this 10 s to both the connect and the read timeout.
     */
    public int getTimeoutMs() {
        return DEFAULT_TIMEOUT_MS;
    }

    public Map<String, String> getHeaders() throws AuthFailureError {
        return Collections.emptyMap();
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /**
     * null means HurlStack writes no body and adds no Content-Type.
     */
    public byte[] getBody() throws AuthFailureError {
        return null;
    }

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    protected abstract void deliverResponse(T response);

    /**
     * With no listener the error is dropped.
     */
    public void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }
}
