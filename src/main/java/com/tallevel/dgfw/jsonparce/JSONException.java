package com.tallevel.dgfw.jsonparce;

/**
 * 应答体不是合法 JSON 时抛出
 */
public class JSONException extends Exception {

	public JSONException(String message) {
		super(message);
	}
}
