/*
 * Runs one request over the network and returns its response, or throws a VolleyError.
 */
package com.android.avolley;

public interface Network {
    NetworkResponse performRequest(Request<?> request) throws VolleyError;
}
