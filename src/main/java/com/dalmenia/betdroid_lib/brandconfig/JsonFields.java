/*
 * bind walks the target's public fields, skips static ones and keys the JSON lacks, and asks value
 * for each converted value. Nested objects recurse back into bind, and reflection failures become
 * IllegalStateException naming the class.
 */
package com.dalmenia.betdroid_lib.brandconfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Fills the public fields of a settings object from the JSON keys of the same names: strings,
 * whole numbers, booleans, maps of values or of whole-number lists, and nested settings objects.
 * A key that is absent leaves the field as it is.
 */
final class JsonFields {

    private JsonFields() {
    }

    static <T> T bind(JSONObject json, T target) throws JSONException {
        try {
            for (Field field : target.getClass().getFields()) {
                if (Modifier.isStatic(field.getModifiers()) || !json.has(field.getName())) {
                    continue;
                }
                field.set(target, value(json.get(field.getName()), field));
            }
            return target;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Settings field of " + target.getClass(), e);
        }
    }

    private static Object value(Object json, Field field) throws ReflectiveOperationException, JSONException {
        Class<?> type = field.getType();
        // JSON null becomes null, which suits only object fields; field.set rejects null for a
        // primitive.
        if (json == JSONObject.NULL) {
            return null;
        } else if (type == int.class) {
            // Any JSON number is truncated, so 12.7 gives 12; a value that is not a number fails
            // the cast.
            return ((Number) json).intValue();
        } else if (type == Map.class) {
            JSONObject object = (JSONObject) json;
            // The Map field must be declared with type arguments; only an int[] value type turns
            // on array mode, so Map<String, Object> keeps the raw JSON values.
            boolean arrays = ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[1] == int[].class;
            Map<String, Object> values = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, arrays ? toInts(object.getJSONArray(key)) : object.get(key));
            }
            return values;
        } else if (json instanceof JSONObject) {
            // A new instance from the no-arg constructor replaces the field's current object, so
            // its defaults are those of its class.
            return bind((JSONObject) json, type.getDeclaredConstructor().newInstance());
        }
        return json;
    }

    private static int[] toInts(JSONArray array) throws JSONException {
        int[] values = new int[array.length()];
        for (int i = 0; i < values.length; i++) {
            // optInt gives 0 for entries that are not numbers, so [1, null, 3] becomes {1, 0, 3}.
            values[i] = array.optInt(i);
        }
        return values;
    }
}
