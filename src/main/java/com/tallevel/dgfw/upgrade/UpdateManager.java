/*
 * Holds one app-wide upgrade state. setCheckMetaRsp stores a server response and setContext a
 * Context, and checkUpdateInfo later turns them into an upgrade dialog. Only status "ok" with
 * error code 2024 or 2025 shows the dialog: 2024 offers no way to refuse, and 2025 adds a No
 * button. Accepting runs ApkUpgrader on the stored response and, once the download completes,
 * opens the APK with the system installer. The isFirst flag is only stored and returned here.
 */
package com.tallevel.dgfw.upgrade;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.hp.smartmobile.domain.Download;
import com.hp.smartmobile.service.IDownloadManager;
import com.tallevel.dgfw.R;
import com.tallevel.f.task.ApkUpgrader;

import java.io.File;

/**
 * 升级检查：启动页把服务器的升级应答交给这里，首个主界面据此提示升级。
 * 错误码的含义见 com.tallevel.f.task.AppUpgrader：2025 可选升级安装包，2024 必须升级安装包，其余不提示。
 */
public class UpdateManager {

	private static final int UPGRADE_APK_FORCE = 2024;
	private static final int UPGRADE_APK_OPTIONAL = 2025;

	private static UpdateManager instance;

	private Context mContext;
	private boolean isFirst = true;
	private MobiletMetaResponse checkMetaRsp;

	/**
	 * Lazily created; synchronized so two threads cannot each create an instance.
	 */
	public static synchronized UpdateManager getInstance() {
		if (instance == null) {
			instance = new UpdateManager();
		}
		return instance;
	}

	public void setCheckMetaRsp(MobiletMetaResponse checkMetaRsp) {
		this.checkMetaRsp = checkMetaRsp;
	}

	public boolean isFirst() {
		return isFirst;
	}

	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	/** 按保存的应答提示升级；没有应答或无需升级时什么也不做 */
	public void checkUpdateInfo() {
		if (checkMetaRsp == null || !"ok".equals(checkMetaRsp.status)) {
			return;
		}
		int errorCode;
		// A missing or non-numeric error code also throws here and ends without a prompt.
		try {
			errorCode = Integer.parseInt(checkMetaRsp.errorCode);
		} catch (NumberFormatException e) {
			return;
		}
		if (errorCode != UPGRADE_APK_FORCE && errorCode != UPGRADE_APK_OPTIONAL) {
			return;
		}
		// setContext must have been called first, because the dialog and its strings use mContext.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// Not cancelable, so with 2024 the Yes button is the only way to close the dialog.
		builder.setCancelable(false);
		builder.setTitle(mContext.getString(R.string.upgrade_apk_prompt));
		builder.setMessage("V" + checkMetaRsp.data.apkContainerVersion + "\n" + checkMetaRsp.data.apkDescription);
		builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				downloadApk();
			}
		});
		if (errorCode == UPGRADE_APK_OPTIONAL) {
			builder.setNegativeButton(android.R.string.no, null);
		}
		builder.show();
	}

	private void downloadApk() {
		Toast.makeText(mContext, R.string.downloading_container, Toast.LENGTH_SHORT).show();
		ApkUpgrader upgrader = new ApkUpgrader();
		upgrader.setDownloadListener(new IDownloadManager.DownloadListener() {
			@Override
			public void onDownloadStatusUpdated(Download download) {
				if (download.getStatus() == Download.STATUS_COMPLETED) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// NEW_TASK lets the installer start even when mContext is not an Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(new File(download.getPath())),
							"application/vnd.android.package-archive");
					mContext.startActivity(intent);
				} else if (download.getStatus() == Download.STATUS_FAILED) {
					Toast.makeText(mContext, R.string.upgrade_container_fail, Toast.LENGTH_SHORT).show();
				}
			}
		});
		// The response is read when the download starts, so a response set between the dialog and
		// the click is the one used.
		upgrader.execute(checkMetaRsp);
	}
}
