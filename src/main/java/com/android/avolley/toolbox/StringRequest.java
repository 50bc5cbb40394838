/*
 * Fetches a URL with GET and passes the response body to a listener as a string.
 * parseNetworkResponse decodes the bytes and attaches cache metadata read from the headers, and
 * deliverResponse then hands the result on.
 */
package com.android.avolley.toolbox;

import com.android.avolley.NetworkResponse;
import com.android.avolley.Request;
import com.android.avolley.Response;

import java.io.UnsupportedEncodingException;

/**
 * A GET whose answer is the body as text, decoded with the charset the server names.
 */
public class StringRequest extends Request<String> {
    private final Response.Listener<String> listener;

    public StringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected void deliverResponse(String response) {
        // A null listener is allowed, and the parsed text is then dropped.
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // If the charset named in the headers is unsupported, the platform default charset is
            // used rather than failing the request.
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
