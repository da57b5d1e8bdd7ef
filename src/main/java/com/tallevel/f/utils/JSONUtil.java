/*
 * Converts JSON text into plain Java collections. toMap walks an object's keys into a HashMap, and
 * toValue recurses: nested objects become maps, arrays become ArrayLists and JSON null becomes
 * Java null. Strings, numbers and booleans stay as org.json returns them.
 */
package com.tallevel.f.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

	/**
	 * @return the JSON object as a map, nested objects as maps and arrays as lists; null when the
	 *         text is no JSON object
	 */
	public static Map<String, Object> toHashMap(String json) {
		try {
			return toMap(new JSONObject(json));
		} catch (JSONException e) {
			// Text that is not a JSON object, including a top-level array, gives null instead of
			// an exception.
			return null;
		}
	}

	private static Map<String, Object> toMap(JSONObject jo) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = jo.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, toValue(jo.get(key)));
		}
		return map;
	}

	private static Object toValue(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			JSONArray ja = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < ja.length(); i++) {
				list.add(toValue(ja.get(i)));
			}
			return list;
		}
		// Because JSON null becomes Java null, map.get cannot tell a null value from a missing
		// key; containsKey can.
		return value == JSONObject.NULL ? null : value;
	}
}
