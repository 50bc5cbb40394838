/*
 * VolleyError subtype built without a response or a cause.
 */
package com.android.avolley;

public class TimeoutError extends VolleyError {
    public TimeoutError() {
    }
}
