package com.tallevel.dgfw.jsonparce;

/**
 * 与 JSONObject 配套的数组
 */
public class JSONArray extends org.json.JSONArray {
}
