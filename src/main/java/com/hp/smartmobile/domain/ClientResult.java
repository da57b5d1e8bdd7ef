/*
 * Holds a numeric result code, a message and an arbitrary content object, built only through the
 * two static factories, and turns itself into an org.json object by serializing through Gson.
 */
package com.hp.smartmobile.domain;

import android.content.Context;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientResult {
	/**
	 * Private so that instances come only from the generateClientResult factories.
	 */
	private ClientResult(){
		
	}
	private int result;
	private String message;
	private Object content;
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public Object getContent() {
		return content;
	}
	public void setContent(Object content) {
		this.content = content;
	}
	
	/**
	 * Gson writes the three fields, with content written out through its own fields, and the text
	 * is parsed back; if parsing throws, an empty object is returned.
	 */
	public JSONObject toJSONObject() {
		JSONObject ret;
		try{
			Gson gson = new Gson();
			ret = new JSONObject(gson.toJson(this));
		}catch (JSONException e) {
			ret = new JSONObject();
		}
		return ret;
	}
	
	
	public static ClientResult generateClientResult(Context context,int result,Object content){
		ClientResult clientResult=new ClientResult();
		clientResult.setResult(result);
		// negative codes map to string resources ending in "<abs>_"
		String msgID = result>=0?String.valueOf(result):new StringBuilder().append(-result).append("_").toString();
		// The message is looked up by name in the app's own package, so code -7 reads the string
		// named smart_mobile_plugin_result_7_.
		int resourceid = context.getResources().getIdentifier("smart_mobile_plugin_result_"+msgID, "string", context.getPackageName());
		clientResult.setMessage(context.getString(resourceid));
		clientResult.setContent(content);
		return clientResult;
	}
	
	public static ClientResult generateClientResult(int result,Object content,String message){
		ClientResult clientResult=new ClientResult();
		clientResult.setResult(result);
		clientResult.setMessage(message);
		clientResult.setContent(content);
		return clientResult;
	}
}
