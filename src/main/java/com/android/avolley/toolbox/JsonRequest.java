/*
 * Adds a success listener and a JSON string body to Request, leaving the parsing of the answer to
 * subclasses through parseNetworkResponse.
 */
package com.android.avolley.toolbox;

import com.android.avolley.Request;
import com.android.avolley.Response;

import java.nio.charset.StandardCharsets;

/**
 * A request that sends an optional JSON body and parses a JSON answer.
 */
public abstract class JsonRequest<T> extends Request<T> {
    private final Response.Listener<T> listener;
    private final String requestBody;

    public JsonRequest(int method, String url, String requestBody, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.requestBody = requestBody;
    }

    @Override
    protected void deliverResponse(T response) {
        // With no listener a successful answer is dropped.
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // A null body returns null, so HurlStack sends none; otherwise the string is sent as
        // UTF-8.
        return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
    }
}
