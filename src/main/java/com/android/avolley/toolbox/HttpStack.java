/*
 * Executes a request with the given extra headers and returns the raw Apache HttpResponse,
 * throwing IOException or AuthFailureError on failure.
 */
package com.android.avolley.toolbox;

import com.android.avolley.AuthFailureError;
import com.android.avolley.Request;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;

public interface HttpStack {
    HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError;
}
