/*
 * Exposes persist, read and remove actions for string properties kept by the platform storage
 * service. Each action parses element 0 as JSON text holding "key", plus "value" for persist. It
 * then looks up IStorageManager through the SmartMobile service locator and calls the matching
 * method. Replies share the shape {content, message:"", result}: result 0 with OK on success, or
 * -1 with ERROR when anything throws. A read puts the stored string itself in content, while
 * persist and remove put an empty object there.
 */
package com.tallevel.f.cordova.plugin;

import com.hp.smartmobile.SmartMobile;
import com.hp.smartmobile.service.IStorageManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YumSecurityStorage extends CordovaPlugin {

	// key command
	public static final String COMMAND_PERSISTPROPERTY = "persistProperty";
	public static final String COMMAND_READPROPERTY = "readProperty";
	public static final String COMMAND_REMOVEPROPERTY = "removeProperty";
	
	

	public static final String PARAM_key = "key";
	public static final String PARAM_value = "value";


	public YumSecurityStorage() {
	}

	@Override
	public boolean execute(String command, JSONArray paramsJSONArray,
			CallbackContext callbackContext) throws JSONException {

		// Dispatch ignores case; unmatched actions fall back to CordovaPlugin.execute.
		if (COMMAND_PERSISTPROPERTY.equalsIgnoreCase(command)) {
			return persistProperty(paramsJSONArray, callbackContext);
		} else if (COMMAND_READPROPERTY.equalsIgnoreCase(command)) {
			return readProperty(paramsJSONArray, callbackContext);
		} else if (COMMAND_REMOVEPROPERTY.equalsIgnoreCase(command)) {
			return removeProperty(paramsJSONArray, callbackContext);
		}
		return super.execute(command, paramsJSONArray, callbackContext);
	}

	private boolean persistProperty(JSONArray paramsJSONArray,
			CallbackContext callbackContext) {

		try {
			// For input '{"key":"token","value":"abc"}' both reads succeed; an absent key throws,
			// and a non-string value such as 5 fails the cast, so either one becomes an error
			// reply.
			JSONObject json = new JSONObject(paramsJSONArray.getString(0));
			String key = (String) json.get(PARAM_key);
			String value = (String) json.get(PARAM_value);
			// The service is fetched from the locator on every call rather than held in a field.
			IStorageManager smgr = (IStorageManager) SmartMobile.singleton()
					.getServiceLocator().lookupService("STORAGE_SERVICE");

			smgr.persistProperty(key, value);
			
			// Success is reported only after persistProperty returns without throwing.
			persistPropertyOK(callbackContext);
			
		} catch (Exception e) {
			resultERROR(callbackContext);
			e.printStackTrace();
		}

		// Always returns true, because both outcomes have already been answered through the
		// callback.
		return true;
	}
	

	private boolean readProperty(JSONArray paramsJSONArray,
			CallbackContext callbackContext) {

		try {
			JSONObject json = new JSONObject(paramsJSONArray.getString(0));
			String key = (String) json.get(PARAM_key);
			
			IStorageManager smgr = (IStorageManager) SmartMobile.singleton()
					.getServiceLocator().lookupService("STORAGE_SERVICE");
			
			// The value for an unknown key is whatever the storage manager returns; it is passed
			// on unchanged.
			String value = smgr.readProperty(key);

			readPropertyOK(callbackContext,value);
			
		} catch (Exception e) {
			resultERROR(callbackContext);
			e.printStackTrace();
		}

		return true;
	}
	
	private boolean removeProperty(JSONArray paramsJSONArray,
			CallbackContext callbackContext) {

		try {
			JSONObject json = new JSONObject(paramsJSONArray.getString(0));
			String key = (String) json.get(PARAM_key);
			
			IStorageManager smgr = (IStorageManager) SmartMobile.singleton()
					.getServiceLocator().lookupService("STORAGE_SERVICE");
			
			smgr.removeProperty(key);

			removePropertyOK(callbackContext);
			
		} catch (Exception e) {
			resultERROR(callbackContext);
			e.printStackTrace();
		}

		return true;
	}
	

	private void persistPropertyOK(CallbackContext context) {
		if (context != null) {
			JSONObject jSONObject_success = new JSONObject();
			try {
				JSONObject content = new JSONObject();
				jSONObject_success.put("content", content);
				jSONObject_success.put("message", "");
				jSONObject_success.put("result", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			context.sendPluginResult(new PluginResult(PluginResult.Status.OK,
					jSONObject_success));
		}
	}
	

	private void readPropertyOK(CallbackContext context,String value) {
		if (context != null) {
			JSONObject jSONObject_success = new JSONObject();
			try {
				// org.json's put with a null value removes the mapping, so a null read gives a
				// reply with no content key at all.
				jSONObject_success.put("content", value);
				jSONObject_success.put("message", "");
				jSONObject_success.put("result", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			context.sendPluginResult(new PluginResult(PluginResult.Status.OK,
					jSONObject_success));
		}
	}
	

	private void removePropertyOK(CallbackContext context) {
		if (context != null) {
			JSONObject jSONObject_success = new JSONObject();
			try {
				JSONObject content = new JSONObject();
				jSONObject_success.put("content", content);
				jSONObject_success.put("message", "");
				jSONObject_success.put("result", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			context.sendPluginResult(new PluginResult(PluginResult.Status.OK,
					jSONObject_success));
		}
	}

	/**
	 * Builds the same error shape as the other plugins here: an empty content object and result -1
	 * with ERROR status.
	 */
	private void resultERROR(CallbackContext callbackContext) {
		if (callbackContext != null) {
			JSONObject jSONObject_error = new JSONObject();
			try {
				JSONObject content = new JSONObject();
				jSONObject_error.put("content", content);
				jSONObject_error.put("message", "");
				jSONObject_error.put("result", -1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,
					jSONObject_error));
		}
	}

}
