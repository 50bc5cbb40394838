/*
 * Keeps entries in insertion order in a LinkedHashMap that every Map method passes through to.
 */
package com.alibaba.fastjson;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for fastjson's JSON object (the maker's package): a map of names to values.
 */
public class JSONObject extends JSON implements Map<String, Object> {
    private final Map<String, Object> map = new LinkedHashMap<>();

    public JSONObject() {
    }

    public JSONObject(Map<String, Object> map) {
        this.map.putAll(map);
    }

    /** The value as an int; 0 when absent. */
    public int getIntValue(String key) {
        Object value = map.get(key);
        if (value == null) {
            return 0;
        }
        // An empty string throws NumberFormatException here, where fastjson gives 0.
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
    }

    public String getString(String key) {
        Object value = map.get(key);
        return value == null ? null : value.toString();
    }

    public JSONObject getJSONObject(String key) {
        Object value = map.get(key);
        if (value instanceof String) {
            return parseObject((String) value);
        }
        // A plain Map value throws ClassCastException here; fastjson wraps it instead.
        return (JSONObject) value;
    }

    @Override
    public String toJSONString() {
        return toJSONString(map);
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public boolean isEmpty() {
        return map.isEmpty();
    }

    @Override
    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return map.containsValue(value);
    }

    @Override
    public Object get(Object key) {
        return map.get(key);
    }

    @Override
    public Object put(String key, Object value) {
        return map.put(key, value);
    }

    @Override
    public Object remove(Object key) {
        return map.remove(key);
    }

    @Override
    public void putAll(Map<? extends String, ?> m) {
        map.putAll(m);
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public Set<String> keySet() {
        return map.keySet();
    }

    @Override
    public Collection<Object> values() {
        return map.values();
    }

    @Override
    public Set<Entry<String, Object>> entrySet() {
        return map.entrySet();
    }

    @Override
    public boolean equals(Object o) {
        return map.equals(o);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }
}
