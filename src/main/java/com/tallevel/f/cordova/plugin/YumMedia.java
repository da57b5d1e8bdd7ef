/*
 * Exposes three Cordova actions: scaling an image to a requested width and height, copying an
 * image unchanged, and asking Android's media scanner to index a photo. The resize and copy paths
 * work the same way. Each gets its output directory from the resource service's ServiceInfo and
 * parses the first argument as a JSON string. Each then names the new file with the current epoch
 * milliseconds plus the source extension and replies through resizeImageOK. Every failure is
 * routed to resultERROR, so callers see result 0 with OK status or result -1 with ERROR status.
 */
package com.tallevel.f.cordova.plugin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.hp.smartmobile.SmartMobile;
import com.hp.smartmobile.domain.ServiceInfo;
import com.hp.smartmobile.service.IResourceManager;
import com.hp.smartmobile.utils.ImageCompressUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YumMedia extends CordovaPlugin {

	private static final String TAG = "YumMedia";

	// key command
	public static final String COMMAND_RESIZEIMAGE = "resizeImage";

	public static final String COMMAND_PHOTOTOALBUM = "photoToAlbum";
	public static final String COMMAND_COPYIMAGE = "copyImage";

	public static final String PARAM_path = "path";
	public static final String PARAM_width = "width";
	public static final String PARAM_height = "height";

	public static final String PARAM_photoFile = "photoFile";

	private static final Logger logger = Logger.getLogger(TAG);

	public YumMedia() {
	}

	@Override
	public boolean execute(String command, JSONArray paramsJSONArray,
			CallbackContext callbackContext) throws JSONException {

		// Action names match case-insensitively; anything else goes to CordovaPlugin.execute,
		// whose default returns false so Cordova reports an invalid action.
		if (COMMAND_RESIZEIMAGE.equalsIgnoreCase(command)) {
			return resizeImage(paramsJSONArray, callbackContext);
		} else if (COMMAND_PHOTOTOALBUM.equalsIgnoreCase(command)) {
			return photoToAlbum(paramsJSONArray, callbackContext);
		} else if (COMMAND_COPYIMAGE.equalsIgnoreCase(command)) {
			return copyImage(paramsJSONArray, callbackContext);
		}
		return super.execute(command, paramsJSONArray, callbackContext);
	}

	private boolean resizeImage(JSONArray paramsJSONArray,
			CallbackContext callbackContext) {

		try {
			// The output directory is read before any argument, so a missing or empty resize path
			// sends the error reply without touching the input.
			IResourceManager resMgr = (IResourceManager) SmartMobile.singleton()
					.getServiceLocator().lookupService("RESOURCE_SERVICE");
			ServiceInfo ser = resMgr.getServiceInfo();
			String resizeImagePath = ser.getResizeImagePath();
			if (resizeImagePath == null || resizeImagePath.length() == 0) {
				//error
				resultERROR(callbackContext);
				return false;
			}

			JSONObject json = new JSONObject(paramsJSONArray.getString(0));

			String path = (String) json.get(PARAM_path);
			if(path != null && !path.equals("")){
				path = path.replace("file://", "");
			}
			// A missing key makes json.get throw, and a non-integer value such as 200.5 makes the
			// cast throw; both end in the catch below and an error reply.
			Integer width = (Integer) json.get(PARAM_width);
			Integer height = (Integer) json.get(PARAM_height);

			if (path == null || width == null || height == null) {
				//error
				resultERROR(callbackContext);
				return false;
			}

			String fileType = ".jpg";
			// The extension keeps its dot and is taken after the last dot, so "/sdcard/a.png"
			// gives ".png"; a path with no dot gets ".jpg".
			if (path.lastIndexOf(".") >= 0) {
				fileType = path.substring(path.lastIndexOf("."));
			}

			// Gives a name such as "1700000000000.png" inside resizeImagePath.
			String fileName = new Date().getTime() + fileType;
			
			
			// The bitmap built from the source at the requested width and height is written as
			// fileName under resizeImagePath before the success reply is sent.
			Bitmap bitmap = ImageCompressUtil.compressBySize(path, width, height);
			ImageCompressUtil.saveImg(bitmap, resizeImagePath, fileName);

			resizeImageOK(callbackContext, resizeImagePath, fileName);

		} catch (Exception e) {
			resultERROR(callbackContext);
			logger.error("", e);
		}
		// Returns true even after an exception, because the catch has already sent the error
		// reply.
		return true;
	}
	
	/**
	 * Uses resizeImage's naming, target directory and reply shape, but copies the bytes unchanged;
	 * a null or empty path is rejected before any file access.
	 */
	private boolean copyImage(JSONArray paramsJSONArray,
			CallbackContext callbackContext) {

		try {
			IResourceManager resMgr = (IResourceManager) SmartMobile.singleton()
					.getServiceLocator().lookupService("RESOURCE_SERVICE");
			ServiceInfo ser = resMgr.getServiceInfo();
			String resizeImagePath = ser.getResizeImagePath();
			if (resizeImagePath == null || resizeImagePath.length() == 0) {
				//error
				resultERROR(callbackContext);
				return false;
			}

			JSONObject json = new JSONObject(paramsJSONArray.getString(0));

			String path = (String) json.get(PARAM_path);
			if(path != null && !path.equals("")){
				path = path.replace("file://", "");
			}else{
				resultERROR(callbackContext);
				return false;
			}

			String fileType = ".jpg";
			if (path.lastIndexOf(".") >= 0) {
				fileType = path.substring(path.lastIndexOf("."));
			}

			String fileName = new Date().getTime() + fileType;
			
			
			File from = new File(path);
			
			// A missing source is raised as FileNotFoundException so it shares the catch's error
			// reply and logging.
			if (from.exists()) {
				File to = new File(resizeImagePath, fileName);
				// Commons IO copyFile copies the contents to the new timestamped file in the
				// resize directory.
				FileUtils.copyFile(from, to);
			} else {
				throw new FileNotFoundException(path);
			}
			

			// Reuses the resize success reply so callers of both actions read the same sourceRoot
			// and relativePath fields.
			resizeImageOK(callbackContext, resizeImagePath, fileName);

		} catch (Exception e) {
			resultERROR(callbackContext);
			logger.error("", e);
		}
		return true;
	}

	/**
	 * 添加照片到相册
	 * 
	 * @param paramsJSONArray
	 * @param callbackContext
	 * @return
	 */
	private boolean photoToAlbum(JSONArray paramsJSONArray,
			CallbackContext callbackContext) {
		try {
			CordovaActivity ctx = (CordovaActivity) cordova.getActivity();

			JSONObject json = new JSONObject(paramsJSONArray.getString(0));

			String photoFile = (String) json.get(PARAM_photoFile);

			// The scan request is a broadcast, so the OK reply is sent without waiting for the
			// scan to finish.
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(new File(photoFile));
			intent.setData(uri);
			ctx.sendBroadcast(intent);

			photoToAlbumOK(callbackContext);
		} catch (Exception e) {
			resultERROR(callbackContext);
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Builds {"content":{"sourceRoot":dir,"relativePath":"/"+name},"message":"","result":0};
	 * joining the two fields gives the written file, e.g. dir + "/1700000000000.png".
	 */
	private void resizeImageOK(CallbackContext context, String sourceRoot,
			String filename) {
		if (context != null) {
			JSONObject jSONObject_success = new JSONObject();
			try {
				JSONObject content = new JSONObject();
				content.put("sourceRoot", sourceRoot);
				content.put("relativePath", "/" + filename);

				logger.info("resizeImageOK, filename:" + filename);

				jSONObject_success.put("content", content);
				jSONObject_success.put("message", "");
				jSONObject_success.put("result", 0);

			} catch (JSONException e) {
				logger.error("", e);
			}
			// If a put throws, the reply is still sent with whatever fields were set before the
			// failure.
			context.sendPluginResult(new PluginResult(PluginResult.Status.OK,
					jSONObject_success));
		}
	}

	private void photoToAlbumOK(CallbackContext context){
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
	 * Error replies always carry an empty content object, an empty message and result -1 with
	 * ERROR status.
	 */
	private void resultERROR(CallbackContext callbackContext) {
		if (callbackContext != null) {
			JSONObject jSONObject_error = new JSONObject();
			try {
				jSONObject_error.put("content", new JSONObject());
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
