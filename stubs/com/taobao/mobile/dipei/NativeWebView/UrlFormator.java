package com.taobao.mobile.dipei.NativeWebView;

/**
 * Stand-in for the host web view's URL helper (outside framework code): adds query parameters to
 * a URL, before any fragment.
 */
public class UrlFormator {

    public static String insertParam(String url, String params) {
        if (url == null || params == null || params.isEmpty()) {
            return url;
        }
        int hash = url.indexOf('#');
        String head = hash < 0 ? url : url.substring(0, hash);
        String tail = hash < 0 ? "" : url.substring(hash);
        String sep = head.indexOf('?') < 0 ? "?" : (head.endsWith("?") || head.endsWith("&") ? "" : "&");
        return head + sep + params + tail;
    }
}
