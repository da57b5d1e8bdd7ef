package com.tallevel.dgfw.jsonparce;

import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 在 org.json 之上：解析失败抛本包的 JSONException，put 不抛受检异常
 */
public class JSONObject extends org.json.JSONObject {

	public JSONObject() {
	}

	@SuppressWarnings("rawtypes")
	public JSONObject(Map map) {
		super(map);
	}

	public JSONObject(String json) throws JSONException {
		super(parse(json));
	}

	private static Map<String, Object> parse(String json) throws JSONException {
		try {
			org.json.JSONObject parsed = new org.json.JSONObject(json);
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			for (Iterator<String> keys = parsed.keys(); keys.hasNext();) {
				String key = keys.next();
				map.put(key, parsed.get(key));
			}
			return map;
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		} catch (NullPointerException e) {
			throw new JSONException("null");
		}
	}

	@Override
	public JSONObject put(String name, Object value) {
		try {
			super.put(name, value);
		} catch (org.json.JSONException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
		return this;
	}

	@Override
	public JSONObject put(String name, int value) {
		return put(name, (Object) value);
	}

	@Override
	public JSONObject put(String name, long value) {
		return put(name, (Object) value);
	}

	@Override
	public JSONObject put(String name, double value) {
		return put(name, (Object) value);
	}

	@Override
	public JSONObject put(String name, boolean value) {
		return put(name, (Object) value);
	}
}
