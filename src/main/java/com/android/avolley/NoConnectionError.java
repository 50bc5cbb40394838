/*
 * NetworkError subtype with a no-argument form and a form that keeps a Throwable cause.
 */
package com.android.avolley;

public class NoConnectionError extends NetworkError {
    public NoConnectionError() {
    }

    public NoConnectionError(Throwable cause) {
        super(cause);
    }
}
