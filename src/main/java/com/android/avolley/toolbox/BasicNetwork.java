/*
 * Sends the request with no extra headers, reads the whole body into memory, and maps failures
 * onto typed VolleyErrors.
 */
package com.android.avolley.toolbox;

import com.android.avolley.Network;
import com.android.avolley.NetworkResponse;
import com.android.avolley.NoConnectionError;
import com.android.avolley.Request;
import com.android.avolley.ServerError;
import com.android.avolley.TimeoutError;
import com.android.avolley.VolleyError;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs a request through an HttpStack and turns the answer into a NetworkResponse; an answer
 * outside 2xx is a ServerError.
 */
public class BasicNetwork implements Network {
    private final HttpStack httpStack;

    public BasicNetwork(HttpStack httpStack) {
        this.httpStack = httpStack;
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        try {
            HttpResponse httpResponse = httpStack.performRequest(request, Collections.<String, String>emptyMap());
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            Map<String, String> headers = new HashMap<>();
            // Repeated header names collapse: a later value replaces an earlier one.
            for (Header header : httpResponse.getAllHeaders()) {
                headers.put(header.getName(), header.getValue());
            }
            // No entity gives an empty body, never null.
            byte[] data = httpResponse.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(httpResponse.getEntity());
            NetworkResponse response = new NetworkResponse(statusCode, data, headers);
            // 3xx answers also fail here; the thrown ServerError is built from the full response.
            if (statusCode < 200 || statusCode > 299) {
                throw new ServerError(response);
            }
            return response;
        } catch (SocketTimeoutException e) {
            throw new TimeoutError();
        } catch (IOException e) {
            // HurlStack's missing-status-code IOException also ends here.
            throw new NoConnectionError(e);
        }
    }
}
