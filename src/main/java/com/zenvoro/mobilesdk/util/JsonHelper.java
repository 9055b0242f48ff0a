/*
 * Converts between Java collections and org.json types. toJSON builds a JSONObject from a Map by
 * recursing on each value, and builds a JSONArray from an Iterable. toMap and toList go the other
 * way but flatten every value to its toString() text, so nested structures come back as JSON
 * strings.
 */
package com.zenvoro.mobilesdk.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// json helper class
public class JsonHelper {
    // convert map, iterable or other object to JSON object
    public static Object toJSON(Object object) throws JSONException {
        if (object instanceof Map) {
            final JSONObject json = new JSONObject();
            final Map map = (Map) object;
            for (Object key : map.keySet()) {
                // Keys become strings via toString(), and a null key would throw
                // NullPointerException here.
                json.put(key.toString(), toJSON(map.get(key)));
            }
            return json;
        } else if (object instanceof Iterable) {
            final JSONArray json = new JSONArray();
            for (final Object value : ((Iterable) object)) {
                json.put(value);
            }
            return json;
        } else {
            return object;
        }
    }

    public static boolean isEmptyObject(JSONObject object){
        // org.json returns null from names() when the object has no keys, so {} yields true.
        return (object.names() == null);
    }

    public static Map<String, String> getMap(JSONObject object, String field) throws JSONException {
        // getJSONObject throws JSONException if the field is missing or is not an object.
        return toMap(object.getJSONObject(field));
    }

    public static Map<String, String> toMap(JSONObject object) throws JSONException {
        final Map<String, String> map = new HashMap<>();
        final Iterator<String> keysItr = object.keys();
        while (keysItr.hasNext()) {
            final String key = keysItr.next();
            final Object value = object.get(key);
            // Example: {"n":5,"o":{"a":1}} gives n -> "5" and o -> "{"a":1}".
            map.put(key, fromJson(value));
        }
        return map;
    }

    public static List toList(JSONArray array) throws JSONException {
        final List list = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            String value = fromJson(array.get(i));
            if(value != null)
                list.add(value);
        }
        return list;
    }

    private static String fromJson(Object json) throws JSONException {
        return json.toString();
    }
}
