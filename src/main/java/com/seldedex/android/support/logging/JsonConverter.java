/*
 * Converts a Map, possibly nested with collections, arrays and further maps, into an org.json
 * JSONObject. On KitKat and later, toJson hands the map to the JSONObject constructor. On older
 * versions it walks the entries itself: toJsonValue picks a JSON form for each value and recurses
 * through toJsonArray and toJson for containers.
 */
package com.seldedex.android.support.logging;

import android.os.Build;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonConverter {

    /**
     * On the manual path keys must be Strings: a non-String key fails the cast with
     * ClassCastException and a null key throws NullPointerException, and both reach the caller.
     */
    public static JSONObject toJson(final Map<?, ?> map) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            return new JSONObject(map);

        final JSONObject json = new JSONObject();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            String key = (String) entry.getKey();
            if (key == null) throw new NullPointerException("key == null");

            try {
                Object value = toJsonValue(entry.getValue());
                // A value that converted to null is put as null, which drops the key. A
                // JSONException from put, for instance for a NaN double, is printed and only that
                // entry is skipped.
                json.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return json;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Object> JSONArray toJsonArray(final T obj) throws JSONException {
        Class<?> clazz = obj.getClass();
        if (clazz.isArray()) {
            final int length = Array.getLength(obj);
            JSONArray array = new JSONArray();
            for (int i = 0; i < length; ++i) {
                Object elem = Array.get(obj, i);
                array.put(toJsonValue((T) elem));
            }
            return array;
        }

        throw new JSONException("Not a primitive data: " + String.valueOf(obj.getClass()));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Object> Object toJsonValue(final T obj) {
        if (obj == null) return null;

        // Values that are already JSON pass through unchanged.
        if (obj instanceof JSONArray || obj instanceof JSONObject) return obj;

        try {
            if (obj instanceof Collection<?>) {
                final Collection<T> collection = (Collection<T>) obj;
                JSONArray array = new JSONArray();
                if (collection != null) {
                    for (T e : collection) {
                        Object value = toJsonValue(e);
                        array.put(value);
                    }
                }
                return array;
            } else if (obj.getClass().isArray()) {
                return toJsonArray(obj);
            } else if (obj instanceof Map) {
                final Map<String, T> map = (Map<String, T>) obj;
                return toJson(map);
            } else {
                // Boxed primitives and Strings are stored as they are.
                if (obj instanceof Boolean || obj instanceof Byte || obj instanceof Character ||
                        obj instanceof Double || obj instanceof Float || obj instanceof Integer ||
                        obj instanceof Long || obj instanceof Short || obj instanceof String) {
                    return obj;
                } else if (obj.getClass().getPackage().getName().startsWith("java.")) {
                    return obj.toString();
                }
            }
        } catch (Exception e) {
            /* ignored */
        }

        return null;
    }
}
