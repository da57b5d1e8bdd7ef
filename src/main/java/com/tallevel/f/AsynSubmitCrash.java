/*
 * Gathers the crash logs in the framework's logs folder, except the one named as the active log
 * file. It wraps each file's text with device, app and user details into a CrashLog and serializes
 * it with Gson. The JSON is posted to the server's postCrashLog endpoint, and the file is deleted
 * once the server answers with status ok. submitCrashsNow creates the shared HTTP client, walks
 * the folder and calls submitCrash per file; submitCrash builds the record and hands it to
 * sendCrashJson over that same client. The isCancelled flag, set by cancelAll, is checked before
 * each file, each record and each send, so a cancel from another thread stops work at the next
 * check.
 */
package com.tallevel.f;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.tallevel.f.utils.SharePreferenceUtil;
import com.tallevel.f.vo.CrashLog;
import com.google.gson.Gson;
import com.hp.smartmobile.SmartMobile;
import com.hp.smartmobile.Utils;
import com.hp.smartmobile.domain.App;
import com.hp.smartmobile.net.HttpClientProxy;
import com.hp.smartmobile.service.impl.SmartMobileAppManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AsynSubmitCrash {
	private static final String TAG="AsynSubmitCrash";
	private Context context;
	
	/**
	 * Shared between cancelAll and the submitting thread, hence atomic; nothing here clears it, so
	 * once an instance is cancelled later runs send nothing.
	 */
	private AtomicBoolean isCancelled = new AtomicBoolean(false);
	/**
	 * Obtained by submitCrashsNow at the start of a run and used by every sendCrashJson call in
	 * that run; set back to null when the run ends.
	 */
	private HttpClientProxy client;
	
	public AsynSubmitCrash(Context context) {
		this.context=context;
	}

	public void submitCrashsNow() {
		
		// Reused if still set, otherwise obtained from the framework for this run.
		if (client == null) {
			client = Utils.getHttpClient(context);
		}

		String path = SmartMobile.singleton().getLogsFolder();
		File dir = new File(path);
		if (dir.exists() && dir.isDirectory()) {
			File[] crashLogFiles = dir.listFiles();
			if (crashLogFiles != null && crashLogFiles.length > 0) {
				// The cancel flag is part of the loop condition, so a cancel stops the walk before
				// the next file is taken.
				for (int i = 0; i < crashLogFiles.length && !isCancelled.get(); i++) {
					// The file matching the configured log file name is skipped, so it is neither
					// uploaded nor deleted.
					if (crashLogFiles[i].getName().equals(SmartMobile.singleton()
									.getSmartMobileSettings().getLogfileName())) {
						continue;
					}
					submitCrash(crashLogFiles[i]);
				}
			}
		}
		// Reached whether or not the folder exists or any file was sent; clearing the field makes
		// the next run obtain a new client.
		client.close();
		client = null;
	}
	
	private void submitCrash(File logFile) {
		if (isCancelled.get()) {
			return;
		}

		if (logFile == null || !logFile.exists() || !logFile.isFile()) {
			return;
		}

		getLogger().info("submit crash : " + logFile.getAbsolutePath());

		// Failures while building the record, such as a malformed Info.txt, are printed and skip
		// the send, so the file stays in the folder for a later run.
		try {
			// read log and converts it to json
			String logInfo = readLog(logFile);
			// readLog returns null on a read error, and the record is still built with that value.
			CrashLog crashLog = new CrashLog(logInfo, "");

			crashLog.deviceOS = "Android";
			crashLog.deviceType = "Phone";
			crashLog.deviceModel = android.os.Build.MODEL;
			crashLog.deviceManufacturer = android.os.Build.MANUFACTURER;
			
			//device id
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Falls back to the Secure ANDROID_ID when the telephony device id is null or empty.
			crashLog.deviceID = TextUtils.isEmpty(tm.getDeviceId()) ?
					Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) : tm.getDeviceId();			

			//apk version
			try {
				PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				crashLog.apkVersion = pi.versionName;
			} catch (Exception e) {
				e.printStackTrace();
				crashLog.apkVersion = "";
			}

			crashLog.deviceOsVersion = android.os.Build.VERSION.RELEASE; 
					
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display d = wm.getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			d.getMetrics(dm);
						
			crashLog.screenWidth = String.valueOf(dm.widthPixels);
			crashLog.screenHeight = String.valueOf(dm.heightPixels);
			crashLog.screenDpi = String.valueOf(dm.densityDpi);
			// Starts as the configured id; the block below may append the logged-in user's ids.
			crashLog.mobiletID = AppProps.singleton().getMobiletId();
			try{
				//UserInfo Part
		        String userinfo=SharePreferenceUtil.getString(context, "imageupload", "LoginUserInfo");
		        JSONObject obj =new JSONObject(userinfo);
				// Example: stored JSON {"employeid":"42","positionId":"7"} appends
				// [employeid:42][positionid:7]. A missing preference or key throws and is only
				// logged at debug level, leaving the bare id.
				String employeid = "[employeid:"+obj.getString("employeid")+"][positionid:"+obj.getString("positionId")+"]";
			    getLogger().info("employeid:"+employeid);
				if(employeid!=null&&!employeid.isEmpty()){
					crashLog.mobiletID += employeid;
				}
			}catch(Exception e){
				getLogger().debug(e.getMessage());
			}
			// resVersion is set only when the app service, the app for the current id and its
			// Info.txt all exist; otherwise it is not assigned here.
			SmartMobileAppManager appMgr = (SmartMobileAppManager) SmartMobile
					.singleton().getServiceLocator()
					.lookupService("APP_SERVICE");
			if (appMgr != null) {
				App app = appMgr.getApp(AppProps.singleton().getMobiletId());

				if (app != null) {
					String infoPath = app.getPath() + "/Info.txt";
					String mobiletInfo = readFile(infoPath);
					if (mobiletInfo != null) {
						JSONObject jsonObject = new JSONObject(mobiletInfo);

						String version = jsonObject.getString("version");
						crashLog.resVersion = version;

					}
				}
			}


			Gson gson = new Gson();

			String json = gson.toJson(crashLog);
			sendCrashJson(json, logFile);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the file's lines concatenated with the line breaks removed. It returns null if the
	 * file is missing, is not a regular file, or an IO error occurs. All readers opened are closed
	 * in the finally block either way.
	 */
	private String readLog(File f) {
		if (f == null) 
			return null;
		
		if (!f.exists() || !f.isFile()) 
			return null;
		
		StringBuffer sb = new StringBuffer();
		
		FileInputStream fin = null;
		InputStreamReader inReader = null;
		BufferedReader reader = null;
		try {
			fin = new FileInputStream(f);
			inReader = new InputStreamReader(fin);
			reader = new BufferedReader(inReader);
			
			String line = reader.readLine();
			while (line != null) {
				sb.append(line);
				line = reader.readLine();
			}
			
			return sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if (inReader != null) {
				try {
					inReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Same reading rules as readLog, but takes a path and also returns null for an empty path;
	 * used here for the app's Info.txt.
	 */
	private String readFile(String path) {
		if (TextUtils.isEmpty(path)) 
			return null;
		
		File f = new File(path);
		if (!f.exists() || !f.isFile()) {
			return null;
		}
		
		StringBuffer sb = new StringBuffer();
		
		FileInputStream fin = null;
		InputStreamReader inReader = null;
		BufferedReader reader = null;
		try {
			fin = new FileInputStream(f);
			inReader = new InputStreamReader(fin);
			reader = new BufferedReader(inReader);
			
			String line = reader.readLine();
			while (line != null) {
				sb.append(line);
				line = reader.readLine();
			}
			
			return sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if (inReader != null) {
				try {
					inReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return null;
	}
	
	private void sendCrashJson(String json, File f) {
		// A cancel that arrives after the record was built still prevents the upload.
		if (isCancelled.get()) {
			return;
		}
		Log.d(TAG, "send log : " + json);
		if(TextUtils.isEmpty(json)) {
			return;
		}
	
		HttpPost post = new HttpPost(AppProps.singleton().getServerProtocol() 
				+ "://" + AppProps.singleton().getServerAddress() + ":" 
				+ AppProps.singleton().getServerPort() 
				+ AppProps.singleton().getVirtualDir() 
				+ "/api/mu/mobile/postCrashLog");

		try {
			try {
				post.setEntity(new StringEntity(json, "UTF-8"));
			} catch (java.nio.charset.UnsupportedCharsetException e) {
				e.printStackTrace();
			}

			HttpParams params = post.getParams();
			// Connect and read timeouts are both 10 000 ms, set per request on this post's
			// parameters.
			params.setParameter("http.connection.timeout", 1000 * 10);
			params.setParameter("http.socket.timeout", 1000 * 10);

			HttpResponse response = client.execute(post);

			// A non-200 answer is only logged; the body is still read below. The file is deleted
			// only if that body parses as a JSON object whose status is ok.
			if (response.getStatusLine().getStatusCode() != 200) {
				Log.e(TAG, "send crash log error, server error");
				post.abort();
			} else {
				Log.d(TAG, "send crash log OK");
			}

			HttpEntity entity = response.getEntity();
			String respStr = EntityUtils.toString(entity, "UTF-8");
			entity.consumeContent();

			JSONTokener jsonTokener = new JSONTokener(respStr);
			// A body that is not a JSON object makes this cast or the status lookup throw, which
			// lands in the general catch and keeps the file.
			JSONObject jsonObj = (JSONObject) jsonTokener.nextValue();
			if (jsonObj.getString("status").equals("ok")) {
				Log.d(TAG, "submit crash log success");
				// delete old crash txt
				if (f != null && f.exists()) {
					f.delete();
				}
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Log.e(TAG, "send crash log error, ClientProtocolException:" + e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "send crash log error, IOException:" + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "send crash log error, Exception:" + e.getMessage());
		}

	}
	

	
	/**
	 * Looked up through log4j on each call; used for the info and debug lines, while network
	 * results go to Android's Log.
	 */
	private static Logger getLogger() {
		return Logger.getLogger(TAG);
	}

	/**
	 * Stops the loop before the next file and any send not yet started, and closes the shared
	 * client. The field is left to submitCrashsNow, which clears it when its loop ends.
	 */
	public void cancelAll() {
		isCancelled.set(true);

		HttpClientProxy c = client;
		if (c != null) {
			c.close();
		}
	}
}
