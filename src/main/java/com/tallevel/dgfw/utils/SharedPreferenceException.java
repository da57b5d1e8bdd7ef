/*
 * Checked exception for a stored JSON value that Gson cannot read back.
 */
package com.tallevel.dgfw.utils;

/**
 * 偏好中保存的对象无法读出时抛出
 */
public class SharedPreferenceException extends Exception {

	public SharedPreferenceException(String message, Throwable cause) {
		super(message, cause);
	}
}
