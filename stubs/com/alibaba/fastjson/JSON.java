/*
 * Converts between JSON text and Java values through Gson. Parsing builds JSONObject, JSONArray
 * and boxed values via toJava; writing goes through tree; parseObject with a class fills objects
 * via bind. A parse or bind failure in either parseObject comes back as JSONException.
 */
package com.alibaba.fastjson;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the fastjson facade (the maker's package), handing on to Gson for reading and
 * writing JSON text. JSON keys bind to field names; a field declared Object gets a JSONObject (or
 * a JSONArray, a string, a number or a boolean), as fastjson gives.
 */
public abstract class JSON {
    static final Gson GSON = new Gson();

    public static JSONObject parseObject(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return (JSONObject) toJava(JsonParser.parseString(text));
        } catch (RuntimeException e) {
            throw new JSONException(String.valueOf(e.getMessage()));
        }
    }

    public static <T> T parseObject(String text, Class<T> clazz) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return clazz.cast(bind(JsonParser.parseString(text), clazz));
        } catch (RuntimeException e) {
            throw new JSONException(String.valueOf(e.getMessage()));
        }
    }

    public static String toJSONString(Object object) {
        return GSON.toJson(tree(object));
    }

    public String toJSONString() {
        return toJSONString(this);
    }

    /** A bean or map as a JSONObject, a collection as a list, a value as itself. */
    public static Object toJSON(Object object) {
        return toJava(tree(object));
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
            JSONArray list = new JSONArray();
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

    /** Writes a value as JSON: maps, lists, arrays, text, numbers, booleans, and objects by field. */
    static JsonElement tree(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        }
        if (value instanceof JsonElement) {
            return (JsonElement) value;
        }
        if (value instanceof String || value instanceof Character || value instanceof Enum) {
            return new JsonPrimitive(value instanceof Enum ? ((Enum<?>) value).name() : value.toString());
        }
        if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        }
        if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        }
        if (value instanceof Map) {
            JsonObject object = new JsonObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                object.add(String.valueOf(e.getKey()), tree(e.getValue()));
            }
            return object;
        }
        if (value instanceof Iterable || value.getClass().isArray()) {
            JsonArray array = new JsonArray();
            if (value instanceof Iterable) {
                for (Object item : (Iterable<?>) value) {
                    array.add(tree(item));
                }
            } else {
                for (int i = 0; i < Array.getLength(value); i++) {
                    array.add(tree(Array.get(value, i)));
                }
            }
            return array;
        }
        // Unlike fastjson, which writes a bean through its getters and public fields, this stub
        // writes every non-static, non-transient field it reaches, private ones included, and
        // ignores getters.
        JsonObject object = new JsonObject();
        for (Class<?> c = value.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0 || f.isSynthetic() || object.has(f.getName())) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    Object fieldValue = f.get(value);
                    if (fieldValue != null) {
                        object.add(f.getName(), tree(fieldValue));
                    }
                } catch (IllegalAccessException ignored) {
                }
            }
        }
        return object;
    }

    /**
     * Reads JSON into a value of the given type: fields by name (a subclass field hides the one it
     * shadows), numbers from strings, text from any value, JSONObject for Object.
     */
    static Object bind(JsonElement e, Type type) {
        Class<?> raw = type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType()
                : type instanceof Class ? (Class<?>) type : Object.class;
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (raw == Object.class || (raw == JSONObject.class && e.isJsonObject())) {
            return toJava(e);
        }
        if (raw == String.class) {
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
        if (raw.isPrimitive() || Number.class.isAssignableFrom(raw) || raw == Boolean.class || raw == Character.class) {
            return primitive(e, raw);
        }
        if (raw.isEnum()) {
            for (Object constant : raw.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(e.getAsString())) {
                    return constant;
                }
            }
            return null;
        }
        Type[] args = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : new Type[0];
        if (Collection.class.isAssignableFrom(raw)) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : e.getAsJsonArray()) {
                list.add(bind(item, args.length > 0 ? args[0] : Object.class));
            }
            return list;
        }
        if (raw.isArray()) {
            JsonArray items = e.getAsJsonArray();
            Object array = Array.newInstance(raw.getComponentType(), items.size());
            for (int i = 0; i < items.size(); i++) {
                Array.set(array, i, bind(items.get(i), raw.getComponentType()));
            }
            return array;
        }
        if (Map.class.isAssignableFrom(raw)) {
            Map<String, Object> map = raw == JSONObject.class ? new JSONObject() : new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), bind(entry.getValue(), args.length > 1 ? args[1] : Object.class));
            }
            return map;
        }
        if (!e.isJsonObject()) {
            return null;
        }
        // Unlike fastjson, which fills a bean through setters and public fields (private fields
        // only with SupportNonPublicField), this stub sets every matching field directly by name,
        // private ones included, and never calls setters.
        try {
            Constructor<?> constructor = raw.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object target = constructor.newInstance();
            Set<String> seen = new HashSet<>();
            for (Class<?> c = raw; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    JsonElement value = e.getAsJsonObject().get(f.getName());
                    if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0 || !seen.add(f.getName())
                            || value == null || value.isJsonNull()) {
                        continue;
                    }
                    f.setAccessible(true);
                    f.set(target, bind(value, f.getGenericType()));
                }
            }
            return target;
        } catch (ReflectiveOperationException ex) {
            throw new IllegalArgumentException("can not create " + raw.getName(), ex);
        }
    }

    private static Object primitive(JsonElement e, Class<?> raw) {
        String text = e.getAsString();
        if (raw == boolean.class || raw == Boolean.class) {
            return e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : "true".equals(text) || "1".equals(text);
        }
        if (raw == char.class || raw == Character.class) {
            return text.isEmpty() ? '\0' : text.charAt(0);
        }
        BigDecimal n = text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text.trim());
        if (raw == int.class || raw == Integer.class) {
            return n.intValue();
        }
        if (raw == long.class || raw == Long.class) {
            return n.longValue();
        }
        if (raw == double.class || raw == Double.class) {
            return n.doubleValue();
        }
        if (raw == float.class || raw == Float.class) {
            return n.floatValue();
        }
        if (raw == short.class || raw == Short.class) {
            return n.shortValue();
        }
        if (raw == byte.class || raw == Byte.class) {
            return n.byteValue();
        }
        return n;
    }
}
