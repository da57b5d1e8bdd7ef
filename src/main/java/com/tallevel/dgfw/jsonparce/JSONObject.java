package com.tallevel.dgfw.jsonparce;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 在 org.json 之上：解析失败抛本包的 JSONException，put 不抛受检异常
 */
public class JSONObject extends org.json.JSONObject {

	public JSONObject() {
	}

	/** 如 json.org 的 JSONObject(Map)：值中的 bean（也在集合里）按其 getter 写出 */
	@SuppressWarnings("rawtypes")
	public JSONObject(Map map) {
		for (Object entry : map.entrySet()) {
			put(String.valueOf(((Map.Entry) entry).getKey()), wrapValue(((Map.Entry) entry).getValue()));
		}
	}

	@SuppressWarnings("rawtypes")
	private static Object wrapValue(Object value) {
		if (value instanceof Map) {
			return new JSONObject((Map) value);
		} else if (value instanceof Collection) {
			JSONArray array = new JSONArray();
			for (Object item : (Collection) value) {
				array.put(wrapValue(item));
			}
			return array;
		}
		Object wrapped = org.json.JSONObject.wrap(value);
		if (wrapped != null) {
			return wrapped;
		}
		JSONObject bean = new JSONObject();
		for (Method getter : value.getClass().getMethods()) {
			String name = getter.getName();
			if (name.startsWith("get") && name.length() > 3 && getter.getParameterTypes().length == 0
					&& getter.getDeclaringClass() != Object.class) {
				try {
					bean.put(Character.toLowerCase(name.charAt(3)) + name.substring(4), wrapValue(getter.invoke(value)));
				} catch (ReflectiveOperationException e) {
				}
			}
		}
		return bean;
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
