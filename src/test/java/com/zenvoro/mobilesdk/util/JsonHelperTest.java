/*
 * Checks JsonHelper's conversions from Java maps and iterables to org.json values, and its readers
 * that turn JSON objects and arrays into strings.
 */
package com.zenvoro.mobilesdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class JsonHelperTest {
    @Test
    public void toJsonConvertsMapsRecursivelyAndIterablesAndKeepsOtherValues() throws Exception {
        Map<Object, Object> inner = new LinkedHashMap<>();
        // The integer key 1 becomes the JSON name "1".
        inner.put(1, true);
        Map<String, Object> outer = new LinkedHashMap<>();
        outer.put("inner", inner);
        outer.put("list", Arrays.asList(2, "x"));
        outer.put("name", "Ann");

        assertEquals("{\"inner\":{\"1\":true},\"list\":[2,\"x\"],\"name\":\"Ann\"}", JsonHelper.toJSON(outer).toString());
        // A value that is neither a map nor an iterable comes back unchanged.
        assertEquals(7, JsonHelper.toJSON(7));
    }

    @Test
    public void readsObjectsAndArraysAsStrings() throws Exception {
        JSONObject object = new JSONObject("{\"field\":{\"n\":5,\"o\":{\"k\":null}}}");

        assertFalse(JsonHelper.isEmptyObject(object));
        assertTrue(JsonHelper.isEmptyObject(new JSONObject()));
        Map<String, String> map = JsonHelper.getMap(object, "field");
        assertEquals("5", map.get("n"));
        // A nested object is kept as its JSON text, including its null member.
        assertEquals("{\"k\":null}", map.get("o"));
        // Each element becomes a string: the number 1 as "1", an empty array as [], and JSON null
        // as null.
        assertEquals(Arrays.asList("1", "a", "[]", "null"), JsonHelper.toList(new JSONArray("[1,\"a\",[],null]")));
    }
}
