/*
 * Opens one HttpURLConnection per request, writes headers and any body, then copies the status,
 * body and headers into an in-memory HttpResponse before disconnecting. Timeouts come from the
 * request, and caches are off.
 */
package com.android.avolley.toolbox;

import com.android.avolley.AuthFailureError;
import com.android.avolley.Request;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An HttpStack over HttpURLConnection.
 */
public class HurlStack implements HttpStack {

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        connection.setConnectTimeout(request.getTimeoutMs());
        connection.setReadTimeout(request.getTimeoutMs());
        connection.setUseCaches(false);
        // Request headers first, then additionalHeaders, so an extra header replaces a request
        // header of the same name.
        Map<String, String> headers = new HashMap<>(request.getHeaders());
        headers.putAll(additionalHeaders);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.addRequestProperty(header.getKey(), header.getValue());
        }
        byte[] body = request.getBody();
        // Only POST is set; any other method keeps the connection's default GET.
        if (request.getMethod() == Request.Method.POST) {
            connection.setRequestMethod("POST");
        }
        if (body != null) {
            connection.setDoOutput(true);
            // Content-Type is only added when a body is sent.
            connection.addRequestProperty("Content-Type", request.getBodyContentType());
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        try {
            int code = connection.getResponseCode();
            // -1 means the reply was not valid HTTP; BasicNetwork turns this IOException into
            // NoConnectionError.
            if (code == -1) {
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }
            BasicHttpResponse response = new BasicHttpResponse(
                    new BasicStatusLine(new ProtocolVersion("HTTP", 1, 1), code, connection.getResponseMessage()));
            // For 4xx and 5xx getInputStream would throw, so the error stream is read instead; a
            // null stream gives an empty body.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            response.setEntity(new ByteArrayEntity(in == null ? new byte[0] : readAll(in)));
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // The null-key entry is the status line; for every other name only the first value
                // is kept.
                if (header.getKey() != null) {
                    response.addHeader(header.getKey(), header.getValue().get(0));
                }
            }
            return response;
        } finally {
            // The body is already copied into memory, so the returned entity stays readable after
            // the disconnect.
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        // Closes the stream once read, whether or not reading fails.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
