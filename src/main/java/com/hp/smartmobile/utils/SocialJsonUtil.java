/*
 * Builds a reply object holding "content", "message" and "result", in three overloads. The first
 * looks up the message in string resources from the result code; the others take the message as
 * given. Each overload returns null on JSONException and leaves out "content" when the payload is
 * null.
 */
package com.hp.smartmobile.utils;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialJsonUtil {
	public static JSONObject toJSONObject(Context context,int result , JSONObject object){
		try { 
			JSONObject jsonObject = new JSONObject();  
			if(object!=null)
 			jsonObject.put("content", object);
			//拼接result信息
			String resId;
            // A negative code maps to its absolute value plus "_". For example, -3 gives the
            // resource "smart_mobile_plugin_result_3_", while 3 gives
            // "smart_mobile_plugin_result_3".
            if (result >= 0) {
                resId = String.valueOf(result);
            } else {
                resId = String.valueOf((0 - result)) + "_";
            }
            // getIdentifier returns 0 when no such string exists, and getString then throws
            // Resources.NotFoundException, which the JSONException catch does not handle.
            int putId = context.getResources().getIdentifier("smart_mobile_plugin_result_" + resId, "string", context.getPackageName());
            jsonObject.put("message", context.getString(putId));
            jsonObject.put("result", result);
            Log.i("applog", "------toJSONObject,"+jsonObject.toString());
 			return jsonObject;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static JSONObject toJSONObject(Context context,int result , String description, JSONObject object){
		try {
			
			JSONObject jsonObject =new JSONObject();  
			if(object!=null)
 			jsonObject.put("content", object);
 			jsonObject.put("message", description); 
 			jsonObject.put("result", result);
 			Log.i("applog", "------toJSONObject,"+jsonObject.toString());
 			return jsonObject;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Same as the JSONObject overload, but accepts any payload, such as a JSONArray or a plain
	 * string.
	 */
	public static JSONObject toJSONObject(Context context,int result , String description, Object object){
		try {

			JSONObject jsonObject =new JSONObject();
			if(object!=null)
				jsonObject.put("content", object);
			jsonObject.put("message", description);
			jsonObject.put("result", result);
			Log.i("applog", "------toJSONObject,"+jsonObject.toString());
			return jsonObject;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
