package com.alibaba.fastjson;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the fastjson facade (the maker's package), handing on to Gson. JSON keys bind to
 * field names; a field declared Object or JSONObject gets a JSONObject (or a list, a string, a
 * number or a boolean), as fastjson gives.
 */
public abstract class JSON {
    static final Gson GSON = new Gson();

    public static JSONObject parseObject(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        return (JSONObject) toJava(JsonParser.parseString(text));
    }

    public static <T> T parseObject(String text, Class<T> clazz) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        JsonElement tree = JsonParser.parseString(text);
        T value = GSON.fromJson(tree, clazz);
        bindLoose(value, tree);
        return value;
    }

    public String toJSONString() {
        return GSON.toJson(this);
    }

    @Override
    public String toString() {
        return toJSONString();
    }

    static Object toJava(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonObject()) {
            JSONObject object = new JSONObject();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                object.put(entry.getKey(), toJava(entry.getValue()));
            }
            return object;
        }
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : e.getAsJsonArray()) {
                list.add(toJava(item));
            }
            return list;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        if (p.isNumber()) {
            BigDecimal n = p.getAsBigDecimal();
            try {
                long l = n.longValueExact();
                return l == (int) l ? (Object) (int) l : (Object) l;
            } catch (ArithmeticException notWhole) {
                return n;
            }
        }
        return p.getAsString();
    }

    /**
     * Gives fields declared Object or JSONObject the fastjson values of their JSON, in nested
     * objects too.
     */
    private static void bindLoose(Object target, JsonElement tree) {
        if (target == null || !tree.isJsonObject() || target instanceof Map
                || target.getClass().getName().startsWith("java.")) {
            return;
        }
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                JsonElement value = tree.getAsJsonObject().get(f.getName());
                if (value == null || (f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    if (f.getType() == Object.class || f.getType() == JSONObject.class) {
                        f.set(target, toJava(value));
                    } else {
                        bindLoose(f.get(target), value);
                    }
                } catch (IllegalAccessException ignored) {
                }
            }
        }
    }
}
