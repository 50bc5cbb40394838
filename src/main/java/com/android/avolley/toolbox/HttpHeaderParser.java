/*
 * Both readers look headers up by name ignoring case, through header, which returns the first
 * match.
 */
package com.android.avolley.toolbox;

import com.android.avolley.Cache;
import com.android.avolley.NetworkResponse;

import java.util.Map;

/**
 * Reads the charset and the cache lifetime from an answer's headers.
 */
public class HttpHeaderParser {

    public static String parseCharset(Map<String, String> headers) {
        String contentType = header(headers, "Content-Type");
        if (contentType != null) {
            // Example: "application/json; charset=utf-8" splits into "application/json" and
            // "charset=utf-8", returning "utf-8".
            for (String param : contentType.split(";")) {
                String[] pair = param.trim().split("=");
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                    return pair[1];
                }
            }
        }
        // Without a Content-Type or a charset parameter, the answer is read as ISO-8859-1.
        return "ISO-8859-1";
    }

    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        long now = System.currentTimeMillis();
        long maxAgeMs = 0;
        String cacheControl = header(response.headers, "Cache-Control");
        if (cacheControl != null) {
            for (String token : cacheControl.split(",")) {
                token = token.trim();
                if (token.startsWith("max-age=")) {
                    try {
                        // max-age is in seconds: "max-age=60" gives 60000 ms and ttl = now +
                        // 60000; a value that is not a number leaves 0.
                        maxAgeMs = Long.parseLong(token.substring(8)) * 1000;
                    } catch (NumberFormatException ignored) {
                    }
                } else if (token.equals("no-cache") || token.equals("no-store")) {
                    // no-cache or no-store anywhere in the header means the answer gets no cache
                    // entry, returned as null.
                    return null;
                }
            }
        }
        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = header(response.headers, "ETag");
        entry.serverDate = now;
        // Without max-age the entry expires at once (ttl = now); softTtl equals ttl, so there is
        // no soft-expiry window.
        entry.ttl = now + maxAgeMs;
        entry.softTtl = entry.ttl;
        entry.responseHeaders = response.headers;
        return entry;
    }

    private static String header(Map<String, String> headers, String name) {
        for (Map.Entry<String, String> h : headers.entrySet()) {
            if (name.equalsIgnoreCase(h.getKey())) {
                return h.getValue();
            }
        }
        return null;
    }
}
