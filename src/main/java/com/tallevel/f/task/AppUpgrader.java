/*
 * Checks a server for a newer mobilet or container and then downloads resources, asks the user
 * about an upgrade, or reports that none is needed or that the check failed. The background step
 * posts the local versions as JSON. For resource modes it fetches a package URL with a second
 * post, then reduces the response to one integer result code. onPostExecute runs on the UI thread
 * and turns that code into listener calls or a dialog. Every download path feeds its progress
 * through publishProgress into pbDownloading, and the listener, the parsed response and the prompt
 * text are stored as fields shared between the background step and the UI step.
 */
package com.tallevel.f.task;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tallevel.dgfw.R;
import com.tallevel.f.AppProps;
import com.tallevel.dgfw.activity.SplashAct;
import com.tallevel.f.service.YumAppManager;
import com.tallevel.f.utils.RawHttpPostTask;
import com.tallevel.dgfw.upgrade.MobiletMetaResponse;
import com.google.gson.Gson;
import com.hp.smartmobile.SmartMobile;
import com.hp.smartmobile.domain.App;
import com.hp.smartmobile.domain.AppMeta;
import com.hp.smartmobile.domain.Download;
import com.hp.smartmobile.service.IAppManager;
import com.hp.smartmobile.service.IDownloadManager;
import com.hp.smartmobile.service.IResourceManager;

import java.io.File;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result codes are either local failures (-1 no usable response, -2 error code empty or
 * unparseable, -3 or -4 required URL missing) or the server's numeric errorCode passed through
 * unchanged.
 */
public class AppUpgrader extends AsyncTask<AppUpgrader.OnUpgradeListener, Integer, Integer> {
	private static final String TAG = AppUpgrader.class.getSimpleName();

	/**
	 * Server errorCode values that checkUpgrade and checkMeta compare against once the code is
	 * parsed with Integer.parseInt.
	 */
	private static final int kUpgradeModeServerError = 2005;

	private static final int kUpgradeModeRedirect = 2024;
	private static final int kUpgradeModeOptional = 2025;
	private static final int kUpgradeModeNoneedResource = 2023;
	private static final int kUpgradeModeResource = 2022;
	/**
	 * An errorCode of "0" maps here and leads to onNoUpgrade.
	 */
	private static final int kUpgradeModeNoNeed = 0;
	
	
	/**
	 * Taken from the first execute argument in doInBackground; if that argument is null,
	 * onPostExecute makes no callbacks at all.
	 */
	private OnUpgradeListener mOnUpgradeListener;
	/**
	 * Can be null when the app service has no app with the given id; checkMeta then reports
	 * version "1000".
	 */
	private App mobilet = null;
	private SplashAct splashAct;
	private ProgressBar pbDownloading;
	
	/**
	 * Written on the background thread and read later in onPostExecute and the dialog handlers; it
	 * stays null when the meta check fails.
	 */
	private MobiletMetaResponse mobiletMetaResponse = null;
	/**
	 * Set by checkUpgrade only for the prompting modes (2023, 2024, 2025).
	 */
	private String promptMessage = null;

	/**
	 * splashAct must already show a layout that contains pbDownloading, because the view is looked
	 * up once here and reused by every download path.
	 */
	public AppUpgrader(String mobiletId, SplashAct splashAct) {
		IAppManager appMgr = (IAppManager) SmartMobile.singleton().getServiceLocator().lookupService("APP_SERVICE");
		mobilet = appMgr.getApp(mobiletId);
		this.splashAct = splashAct;
		pbDownloading = (ProgressBar) splashAct.findViewById(R.id.pbDownloading);
	}

	private static Logger getLogger() {
		return Logger.getLogger(TAG);
	}

	@Override
	protected void onPostExecute(Integer result) {
		if(mOnUpgradeListener != null) {
			if(result == -1) {
				mOnUpgradeListener.onUpgradeFail(splashAct.getString(R.string.upgrade_no_meta));
			} else if(result == -2) {
				mOnUpgradeListener.onUpgradeFail(splashAct.getString(R.string.upgrade_parse_errcode_fail));
			} else if(result == -3) {
				mOnUpgradeListener.onUpgradeFail(splashAct.getString(R.string.upgrade_no_resource_url));
			} else if(result == -4) {
				mOnUpgradeListener.onUpgradeFail(splashAct.getString(R.string.upgrade_no_apk_url));
			}else if(result == kUpgradeModeNoNeed) {
				mOnUpgradeListener.onNoUpgrade();
			} else if(result == kUpgradeModeResource) {
				// downloadApp's listener reports the outcome once the download ends
			} else if(result == kUpgradeModeNoneedResource) {
				promptUpgradeApp(false, promptMessage);
			} else if(result == kUpgradeModeOptional) {
				promptUpgradeApk(false, promptMessage);
			} else if(result == kUpgradeModeRedirect) {
				promptUpgradeApk(true, promptMessage);
			} else if(result == kUpgradeModeServerError) {
				mOnUpgradeListener.onUpgradeFail(splashAct.getString(R.string.upgrade_server_error));
			} else {
				mOnUpgradeListener.onUpgradeFail(splashAct.getString(R.string.upgrade_no_meta));
			}
		}
	}

	/**
	 * The dialog cannot be dismissed, so the user must choose. Yes hands the whole meta response
	 * to an ApkUpgrader and follows its status; No tells the listener which kind of APK upgrade
	 * was refused.
	 */
	private void promptUpgradeApk(final boolean forceUpgrade, String promptMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(splashAct);
		builder.setCancelable(false);
		builder.setMessage(promptMessage);
		builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				hint(splashAct.getString(R.string.downloading_container));
				final ApkUpgrader upgrader = new ApkUpgrader();
				upgrader.setDownloadListener(new IDownloadManager.DownloadListener(){
					@Override
					public void onDownloadStatusUpdated(Download download) {
						if(Download.STATUS_WAITING == download.getStatus()) {
							pbDownloading.setVisibility(View.VISIBLE);
						} else if(download.getStatus() == Download.STATUS_DOWNLOADING) {
							// Cancelling this task also cancels the APK download on the next
							// progress report.
							if(!isCancelled())
								publishProgress(download.getProgress());
							else {
								upgrader.cancel(false);
								return;
							}
						} else if(Download.STATUS_COMPLETED == download.getStatus()) {
							String apkPath = download.getPath();
							// installApk finishes the splash activity, so a successful download
							// ends here without a listener callback.
							installApk(apkPath);
						} else if(Download.STATUS_FAILED == download.getStatus()) {
							Toast.makeText(splashAct, splashAct.getString(R.string.upgrade_container_fail), Toast.LENGTH_SHORT).show();
							pbDownloading.setVisibility(View.GONE);
							// A failed forced upgrade closes the splash screen instead of letting
							// the caller continue.
							if (forceUpgrade) {
								splashAct.finish();
							} else {
								mOnUpgradeListener.onUpgradeFail(splashAct.getString(R.string.container_download_failed));
							}
						}
					}
				});

				// The field is non-null here, since a prompt mode is reached only after
				// checkUpgrade's null check.
				Log.d(TAG,"mobiletMetaResponse: " +mobiletMetaResponse.toString());
				upgrader.execute(mobiletMetaResponse);
			}
		});
		builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (forceUpgrade) {
					mOnUpgradeListener.onUserCancelUpgradeApk();
				} else {
					mOnUpgradeListener.onUserCancelUpgradeOptionalApk();
				}
			}
		});
		builder.show();
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Shows the latest percentage from whichever download is running, resource or APK.
		pbDownloading.setProgress(values[0]);
	}
	
	@Override
	protected Integer doInBackground(final OnUpgradeListener... params) {
		
		mOnUpgradeListener = params[0];
		mobiletMetaResponse = checkMeta();

		return checkUpgrade();
	}
	
	/**
	 * Returns null when the response is empty, its status is not "ok", or any exception occurs,
	 * including a non-numeric errorCode or a malformed diff response. The exception is logged, and
	 * doInBackground then returns -1.
	 */
	protected MobiletMetaResponse checkMeta() {
		hint(splashAct.getString(R.string.check_meta));
		IResourceManager resMgr = (IResourceManager) SmartMobile.singleton().getServiceLocator()
						.lookupService("RESOURCE_SERVICE");
		String requestString = "";
		try {
			// Version sent when no local app record exists.
			String localVer = "1000";
			if (mobilet != null) {
				localVer = mobilet.getVersion();
			}
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("platform" , "android");
			jsonRequest.put("localVer", localVer);
			jsonRequest.put("localContainerVer", resMgr.getContainerInfo().getContainerVersion());
			jsonRequest.put("mobilet",AppProps.singleton().getMobiletId());

			requestString =  jsonRequest.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			Log.i("applog","---------------checkMeta,"+AppProps.singleton().getServerUrl() + AppProps.singleton().getVirtualDir() + "/api/mu/mobile/mobiletMetaByServer");
			RawHttpPostTask httpPostTask = new RawHttpPostTask("mobiletMeta " + requestString,
							AppProps.singleton().getServerUrl() + AppProps.singleton().getVirtualDir() + "/api/mu/mobile/mobiletMetaByServer");
			httpPostTask.setData(requestString);
			String response = httpPostTask.execute(splashAct);
			if(!TextUtils.isEmpty(response)) {
				Log.i("applog","---------------checkMeta,"+response);

				Gson gson= new Gson();
				MobiletMetaResponse metaResponse = gson.fromJson(response, MobiletMetaResponse.class);
				// A non-numeric or null errorCode makes parseInt throw here, so such responses end
				// in the catch below rather than in checkUpgrade's -2 branch.
				if("ok".equals(metaResponse.status)){

					if (kUpgradeModeResource==Integer.parseInt(metaResponse.errorCode) ||kUpgradeModeNoneedResource==Integer.parseInt(metaResponse.errorCode) ){

						// Ask the server for the resource package url (diff if available, else full)
						RawHttpPostTask httpPostTaskDiff = new RawHttpPostTask("mobiletMeta " + requestString,
								AppProps.singleton().getServerUrl() + AppProps.singleton().getVirtualDir() + "/api/mu/mobile/downloadMobiletDiff");
						httpPostTaskDiff.setData(requestString);
						String responseDiff = httpPostTaskDiff.execute(splashAct);
						// If the diff call returns nothing, the first response is returned with
						// whatever container URL it already had.
						if(!TextUtils.isEmpty(responseDiff)) {

							Log.i("applog", "---------------kUpgradeModeResource," + responseDiff);
							JSONObject  jsonDiff = new JSONObject(responseDiff);

							// Uses the full package unless "diffNewUpd" is present and not JSON
							// null; a response lacking "full" throws and yields null.
							if(jsonDiff.isNull("diffNewUpd") || jsonDiff.get("diffNewUpd") == null || jsonDiff.get("diffNewUpd")==JSONObject.NULL ){
								metaResponse.data.resouceContainerUrl = jsonDiff.getString("full");
							}else{

								metaResponse.data.resouceContainerUrl = jsonDiff.getString("diffNewUpd");
							}

							return metaResponse;
						}
					}

					return metaResponse;
				}
			}
		} catch(Exception e) {
			getLogger().warn(e.toString(), e);
		}
		return null;
	}
	
	/**
	 * Example: errorCode "2022" with a URL starts the resource download at once, from this
	 * background thread, and returns 2022 so onPostExecute waits for the download listener.
	 */
	private int checkUpgrade() {
		int errCode = -1;
		if(mobiletMetaResponse == null) {
			return -1;
		}
		// Stays -2 when errorCode is empty or cannot be parsed.
		errCode = -2;
		if(!TextUtils.isEmpty(mobiletMetaResponse.errorCode)) {
			try{
				errCode = Integer.parseInt(mobiletMetaResponse.errorCode);
			} catch(NumberFormatException e) {
				getLogger().warn("Parse error code fail!", e);
			}
		}
		switch(errCode) {
		case kUpgradeModeResource:
			if(mobiletMetaResponse.data == null || TextUtils.isEmpty(mobiletMetaResponse.data.resouceContainerUrl)) {
				getLogger().warn("No resource container url");
				return -3;
			} else {
				downloadApp(mobiletMetaResponse.data.resouceContainerUrl);
				return kUpgradeModeResource;
			}	
		case kUpgradeModeNoneedResource:
			// A missing URL in mode 2023 returns -4 as well, which onPostExecute reports with the
			// no-APK-URL message.
			if(mobiletMetaResponse.data == null || TextUtils.isEmpty(mobiletMetaResponse.data.resouceContainerUrl)) {
				getLogger().warn("No h5 container url");
				return -4;
			} else {
				promptMessage = mobiletMetaResponse.errorMessage;
				return kUpgradeModeNoneedResource;
			}

		case kUpgradeModeRedirect:
			if(mobiletMetaResponse.data == null || TextUtils.isEmpty(mobiletMetaResponse.data.apkContainerUrl)) {
				getLogger().warn("No apk container url");
				return -4;
			} else {
				promptMessage = mobiletMetaResponse.errorMessage;
				return kUpgradeModeRedirect;
			}
		case kUpgradeModeOptional:
			// The optional mode returns without checking data, so a missing apkContainerUrl only
			// shows up when ApkUpgrader runs.
			promptMessage = mobiletMetaResponse.errorMessage;
			return kUpgradeModeOptional;
		case kUpgradeModeNoNeed:
		default:
			return errCode;
		}
	}
	
	/**
	 * An empty or null server message is replaced by the default prompt string. Yes starts the
	 * resource download on a new thread so the dialog's click handler returns at once.
	 */
	private void promptUpgradeApp(final boolean forceUpgrade, String promptMessage) {
		String promptString = promptMessage;
		if(promptString == null || promptString.equals("")) {
			promptString = splashAct.getString(R.string.upgrade_apk_prompt);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(splashAct);
		builder.setCancelable(false);
		builder.setMessage(promptString);
		builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Thread t = new Thread(new Runnable(){
					@Override
					public void run() {
						downloadApp(mobiletMetaResponse.data.resouceContainerUrl, 1);
					}
				});
				t.start();
			}
			
		});
		builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (forceUpgrade) {
					mOnUpgradeListener.onUserCancelUpgradeApk();
				} else {
					mOnUpgradeListener.onUserCancelUpgradeOptionalApk();
				}
			}
		});
		builder.show();		
	}
	
	/**
	 * Behaves like the one-argument version except that a failure reports the no-meta message; the
	 * type argument is not read.
	 */
	private void downloadApp(String url, int type){
		hint(splashAct.getString(R.string.upgrading_resource));
		final YumAppManager appMgr = (YumAppManager)SmartMobile.singleton().getServiceLocator().lookupService("APP_SERVICE");
		AppMeta meta = new AppMeta();
		meta.setAppId(mobilet.getId());
		appMgr.upgradeApp(AppProps.singleton().getMobiletId(), url, new IAppManager.UpgradeListener(){
			@Override
			public void onStatusChange(App mobiApp, int status, String err) {
				// Status 2 shows the bar. Status 3 resets the upgraded app's configuration, hides
				// the bar and reports success. Status -2 shows the error text and reports failure,
				// and all other values are ignored.
				if(status == 2) {
					pbDownloading.setVisibility(View.VISIBLE);
				} else if(status == 3) {
					appMgr.resetConfig(mobiApp);
					pbDownloading.setVisibility(View.GONE);
					mOnUpgradeListener.onUpgradeAppSuccess();

				} else if (-2 == status) {
					Toast.makeText(splashAct, err, Toast.LENGTH_SHORT).show();
					pbDownloading.setVisibility(View.GONE);
					mOnUpgradeListener.onUpgradeFail(splashAct.getString(R.string.upgrade_no_meta));
				}
			}
			@Override
			public void onProgressUpdated(App mobiApp, int progress) {
				// A cancelled task stops the app upgrade by id instead of reporting further
				// progress.
				if(!isCancelled()) {
	        		publishProgress(progress);
	        	} else {
	        		appMgr.cancelAppUpgrade(mobiApp.getId());
	        	}
			}});
	}
	
	/**
	 * Starts the resource upgrade for the configured mobilet id; the outcome arrives only through
	 * the listener below.
	 */
	private void downloadApp(String url){
		hint(splashAct.getString(R.string.upgrading_resource));
		final YumAppManager appMgr = (YumAppManager)SmartMobile.singleton().getServiceLocator().lookupService("APP_SERVICE");
		AppMeta meta = new AppMeta();
		meta.setAppId(mobilet.getId());
		appMgr.upgradeApp(AppProps.singleton().getMobiletId(), url, new IAppManager.UpgradeListener(){
			@Override
			public void onStatusChange(App mobiApp, int status, String err) {
				if(status == 2) {
					pbDownloading.setVisibility(View.VISIBLE);
				} else if(status == 3) {
					appMgr.resetConfig(mobiApp);
					pbDownloading.setVisibility(View.GONE);
					mOnUpgradeListener.onUpgradeAppSuccess();
				} else if (-2 == status) {
					Toast.makeText(splashAct, err, Toast.LENGTH_SHORT).show();
					pbDownloading.setVisibility(View.GONE);
					// A failed download in this variant reports the container-failure message.
					mOnUpgradeListener.onUpgradeFail(splashAct.getString(R.string.upgrade_container_fail));
				}
			}
			@Override
			public void onProgressUpdated(App mobiApp, int progress) {
				if(!isCancelled()) {
	        		publishProgress(progress);
	        	} else {
	        		appMgr.cancelAppUpgrade(mobiApp.getId());
	        	}
			}});

	}
	
	/**
	 * Hands the file to the system package installer through ACTION_VIEW with the APK MIME type.
	 * NEW_TASK lets the installer start in its own task, and the splash screen is then closed.
	 */
	private void installApk(String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		splashAct.startActivity(intent);
		splashAct.finish();
	}
	
	/**
	 * Callbacks through which the caller learns the outcome: no upgrade, a resource upgrade that
	 * succeeded or failed, or a refused APK prompt.
	 */
	public static interface OnUpgradeListener {
		void onNoUpgrade();
		void onUpgradeAppSuccess();
		void onUpgradeFail(String msg);
		void onUpgradeApkSuccess();
		void onUserCancelUpgradeApk();
		void onUserCancelUpgradeOptionalApk();
	}
	
	/**
	 * The view change is posted to the UI thread, so checkMeta and checkUpgrade can call this from
	 * the background thread.
	 */
	private void hint(final String content) {
		splashAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TextView tvHint = (TextView)splashAct.findViewById(R.id.tvSplashHint);
				tvHint.setVisibility(View.VISIBLE);
				tvHint.setText(content);
			}
		});
	}
	
	public App getMobilet() {
		return mobilet;
	}

	/**
	 * Returns null until doInBackground has finished and also when the meta check failed.
	 */
	public MobiletMetaResponse getMobiletMetaResponse() {
		return mobiletMetaResponse;
	}
}
