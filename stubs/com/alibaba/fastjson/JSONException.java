package com.alibaba.fastjson;

/**
 * Stand-in for fastjson's unchecked parse and write error (the maker's package).
 */
public class JSONException extends RuntimeException {

    public JSONException(String message) {
        super(message);
    }
}
