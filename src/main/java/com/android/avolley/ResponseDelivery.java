/*
 * Passes a request's parsed response or error back to callers, optionally together with a
 * Runnable.
 */
package com.android.avolley;

public interface ResponseDelivery {
    void postResponse(Request<?> request, Response<?> response);

    void postResponse(Request<?> request, Response<?> response, Runnable runnable);

    void postError(Request<?> request, VolleyError error);
}
