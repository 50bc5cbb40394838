package com.alibaba.fastjson;

import java.util.ArrayList;

/**
 * Stand-in for fastjson's JSON array (the maker's package): a list of values, as JSON gives it
 * for an array.
 */
public class JSONArray extends ArrayList<Object> {

    public JSONObject getJSONObject(int index) {
        Object value = get(index);
        if (value instanceof String) {
            return JSON.parseObject((String) value);
        }
        return (JSONObject) value;
    }
}
