/*
 * VolleyError subtype that can carry the NetworkResponse it was built from.
 */
package com.android.avolley;

public class ServerError extends VolleyError {
    public ServerError(NetworkResponse response) {
        super(response);
    }

    public ServerError() {
    }
}
