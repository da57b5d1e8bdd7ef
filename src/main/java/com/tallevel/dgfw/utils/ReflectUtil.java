/*
 * Fills a new instance of a class from a JSONObject. For each key, copy looks first for a public
 * one-argument setter named set plus the key, ignoring case. Failing that, it looks for a public
 * non-static field with exactly that name. convert then turns the JSON value into the member's
 * declared type: nested objects are copied by calling copy again, and arrays become ArrayLists
 * whose elements are converted to the list's type argument. Keys with null values or no matching
 * member are skipped, and any reflection or parsing failure surfaces as one ReflectException.
 */
package com.tallevel.dgfw.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 把 JSON 对象拷贝到实体类：按键名找 setXxx 方法或同名公有字段，嵌套对象与 List 递归拷贝
 */
public class ReflectUtil {

	public static Object copy(Class<?> clazz, JSONObject json) throws ReflectException {
		try {
			// The class needs an accessible no-argument constructor, or this throws and is wrapped
			// below.
			Object bean = clazz.newInstance();
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				Object value = json.opt(key);
				if (value == null || value == JSONObject.NULL) {
					continue;
				}
				Method setter = findSetter(clazz, key);
				if (setter != null) {
					// A matching setter takes precedence over a field of the same name.
					setter.invoke(bean, convert(setter.getGenericParameterTypes()[0], value));
					continue;
				}
				Field field = findField(clazz, key);
				if (field != null) {
					field.set(bean, convert(field.getGenericType(), value));
				}
			}
			return bean;
		} catch (ReflectException e) {
			// Rethrown unchanged so that a failure in a nested copy is not wrapped again at each
			// level.
			throw e;
		} catch (Exception e) {
			throw new ReflectException("copy " + clazz.getName(), e);
		}
	}

	private static Method findSetter(Class<?> clazz, String key) {
		String name = "set" + key;
		for (Method m : clazz.getMethods()) {
			// The match ignores case, so key "userName" finds setUsername. If several one-argument
			// setters match, the first in getMethods order wins, and Java does not fix that order.
			if (m.getParameterTypes().length == 1 && m.getName().equalsIgnoreCase(name)) {
				return m;
			}
		}
		return null;
	}

	private static Field findField(Class<?> clazz, String key) {
		for (Field f : clazz.getFields()) {
			if (f.getName().equals(key) && !Modifier.isStatic(f.getModifiers())) {
				return f;
			}
		}
		return null;
	}

	private static Object convert(Type type, Object value) throws ReflectException {
		Class<?> raw = type instanceof ParameterizedType
				? (Class<?>) ((ParameterizedType) type).getRawType() : (Class<?>) type;
		// Numbers that arrive as text are parsed from this form: "42" into an int gives 42, while
		// "4x" throws NumberFormatException, which copy wraps. A String target receives the text
		// form, so the number 42 becomes "42".
		String text = String.valueOf(value);
		if (raw == String.class) {
			return text;
		} else if (raw == int.class || raw == Integer.class) {
			return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(text.trim());
		} else if (raw == long.class || raw == Long.class) {
			return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(text.trim());
		} else if (raw == double.class || raw == Double.class) {
			return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(text.trim());
		} else if (raw == float.class || raw == Float.class) {
			return value instanceof Number ? ((Number) value).floatValue() : Float.valueOf(text.trim());
		} else if (raw == boolean.class || raw == Boolean.class) {
			return value instanceof Boolean ? value : Boolean.valueOf(text.trim());
		} else if (List.class.isAssignableFrom(raw) && value instanceof JSONArray) {
			Type item = type instanceof ParameterizedType
					? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				Object element = array.opt(i);
				list.add(element == null || element == JSONObject.NULL ? null : convert(item, element));
			}
			return list;
		} else if (value instanceof JSONObject && raw != Object.class) {
			return copy(raw, (JSONObject) value);
		}
		// Any other case hands back the raw JSON value; if its type does not fit the member,
		// setting it throws and copy wraps the error.
		return value;
	}
}
