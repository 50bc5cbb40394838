/*
 * A request that sends no body and turns the response bytes into a JSONArray. Undecodable or
 * malformed content goes to the error path as a ParseError instead of being thrown.
 */
package com.android.avolley.toolbox;

import com.android.avolley.NetworkResponse;
import com.android.avolley.ParseError;
import com.android.avolley.Response;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrayRequest extends JsonRequest<JSONArray> {
    public JsonArrayRequest(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(0, url, (String)null, listener, errorListener);
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        Response result;
        try {
            // The charset comes from the response headers; an unsupported name throws
            // UnsupportedEncodingException, which is handled below.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // Cache metadata is derived from the same response headers.
            result = Response.success(new JSONArray(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JSONException je) {
            result = Response.error(new ParseError(je));
        }

        return result;
    }
}
