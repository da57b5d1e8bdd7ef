/*
 * Checked exception wrapping any failure while copying JSON into a bean.
 */
package com.tallevel.dgfw.utils;

/**
 * JSON 无法拷贝到实体类时抛出
 */
public class ReflectException extends Exception {

	public ReflectException(String message, Throwable cause) {
		super(message, cause);
	}
}
