/*
 * Wraps Android Base64 for strings. encode Base64-encodes the string's default-charset bytes and
 * strips newlines. decode reverses that into a string.
 */
package com.aliyun.alink.business.devicecenter.devicediscovery.routerdevice;

import android.util.Base64;

public final class Base64Util {

    public static String encode(String content) {
        return Base64.encodeToString(content.getBytes(), Base64.DEFAULT).replaceAll("\n", "");
    }

    public static String decode(String content) {
        byte[] data = Base64.decode(content.getBytes(), Base64.NO_WRAP);
        return new String(data);
    }
}
