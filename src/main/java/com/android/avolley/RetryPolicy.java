/*
 * Reports the current timeout and retry count; retry takes the failure and may throw.
 */
package com.android.avolley;

public interface RetryPolicy {
    int getCurrentTimeout();

    int getCurrentRetryCount();

    void retry(VolleyError error) throws VolleyError;
}
