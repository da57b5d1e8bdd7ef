/*
 * Cordova plugin whose "upload" action takes a JSON string with path and targetUrl. It zips the
 * image into split parts inside a folder named after the image and records everything in the
 * "imageupload" preferences. Per image name it keeps three keys: <name>.targetUrl, <name> for the
 * set of part file names, and <name>.response. The static getters and setter read and write these
 * keys for other code. The plugin answers result 0 with the name, or result -1 when zipping fails.
 */
package com.tallevel.f.cordova.plugin;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers an image for the background upload (UploadBackgroundService, MultipartFileUploader):
 * the image, <name>.jpg in the resize folder, is split into zip parts in the folder <name> beside
 * it, and its target URL and later the server's answer are kept in the "imageupload" preferences.
 */
public class FileTransfer extends CordovaPlugin {
	public static final String COMMAND_UPLOAD = "upload";
	private static final String SP_NAME = "imageupload";
	private static final long SPLIT_LENGTH = 64 * 1024;

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		// The comparison ignores case, so "Upload" is handled too; other actions go to the base
		// plugin.
		if (!COMMAND_UPLOAD.equalsIgnoreCase(action)) {
			return super.execute(action, args, callbackContext);
		}
		// args[0] is JSON text. A missing "path" or "targetUrl" throws JSONException out of
		// execute, since only ZipException is caught.
		JSONObject json = new JSONObject(args.getString(0));
		JSONObject ret = new JSONObject();
		try {
			Context context = cordova.getActivity();
			File img = new File(json.getString("path"));
			// Strips only the last extension: "a.b.jpg" gives "a.b", and a name without a dot
			// stays whole.
			String name = img.getName().replaceFirst("\\.[^.]*$", "");
			File dir = new File(img.getParentFile(), name);
			dir.mkdirs();
			// Saved before zipping, so the target URL stays stored even when zipping fails.
			context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
					.putString(name + ".targetUrl", json.getString("targetUrl")).commit();
			// The zip carries the image's name, so CreateSplitZipFile derives the same preference
			// key from it.
			CreateSplitZipFile(context, new File(dir, name + ".zip").getPath(), img.getPath(), null);
			ret.put("result", 0);
			ret.put("content", name);
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, ret));
		} catch (ZipException e) {
			ret.put("result", -1);
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, ret));
		}
		return true;
	}

	/**
	 * Zips srcPath into zipPath split in parts, and registers the image (named after the zip) with
	 * the names of its parts.
	 */
	public static void CreateSplitZipFile(Context context, String zipPath, String srcPath, ZipParameters parameters)
			throws ZipException {
		ZipFile zip = new ZipFile(zipPath);
		ArrayList<File> files = new ArrayList<File>();
		files.add(new File(srcPath));
		// The true flag asks zip4j for a split archive with parts of at most 64 KiB (65536 bytes);
		// about 150 KiB of zipped data gives three parts.
		zip.createZipFile(files, parameters == null ? new ZipParameters() : parameters, true, SPLIT_LENGTH);
		Set<String> parts = new HashSet<String>();
		// Only bare file names are stored, so readers must resolve them against the image's
		// folder.
		for (Object part : zip.getSplitZipFiles()) {
			parts.add(new File(part.toString()).getName());
		}
		String name = new File(zipPath).getName().replaceFirst("\\.zip$", "");
		// putStringSet replaces any earlier set stored under the same name.
		context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putStringSet(name, parts).commit();
	}

	public static String getTargetUrlFromSp(Context context, String imgName) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(imgName + ".targetUrl", null);
	}

	public static String getResponseFromSp(Context context, String imgName) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(imgName + ".response", null);
	}

	public static void setResponseToSp(Context context, String imgName, String response) {
		SharedPreferences.Editor editor = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(imgName + ".response", response).commit();
	}
}
