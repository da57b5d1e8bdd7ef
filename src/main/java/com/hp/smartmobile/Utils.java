package com.hp.smartmobile;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.hp.smartmobile.net.HttpClientProxy;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.log4j.Logger;

/**
 * File, zip, device and HTTP helpers of the framework.
 */
public final class Utils {
	private static final String TAG = "Utils";

	private Utils() {
	}

	/** Runs chmod with the given octal mode on the directory. */
	public static void chmodWithDir(String mode, String dirPath) {
		try {
			Runtime.getRuntime().exec(new String[] { "chmod", mode, dirPath }).waitFor();
		} catch (Exception e) {
			Logger.getLogger(TAG).warn(e.toString(), e);
		}
	}

	/** Deletes a file, or a folder with all it holds. */
	public static void delFileRecursively(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delFileRecursively(child);
			}
		}
		file.delete();
	}

	/** Unpacks the zip stream into destDir (created if needed) and closes the stream. */
	public static void unzipStream(ZipInputStream zis, String destDir) throws IOException {
		try {
			byte[] buf = new byte[8192];
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File file = new File(destDir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					int n;
					while ((n = zis.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
				}
			}
		} finally {
			zis.close();
		}
	}

	public static void unzipFile(String zipPath, String destDir) throws IOException {
		unzipStream(new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath))), destDir);
	}

	/**
	 * Copies the folder src into dest (created with its parents), replacing files of the same
	 * name.
	 * 
	 * @return false if a file could not be copied
	 */
	public static boolean copyOrCoverDirectory(File src, File dest) {
		if (!dest.isDirectory() && !dest.mkdirs()) {
			return false;
		}
		File[] children = src.listFiles();
		if (children == null) {
			return false;
		}
		byte[] buf = new byte[8192];
		for (File child : children) {
			File target = new File(dest, child.getName());
			if (child.isDirectory()) {
				if (!copyOrCoverDirectory(child, target)) {
					return false;
				}
				continue;
			}
			try {
				InputStream in = new FileInputStream(child);
				OutputStream out = new FileOutputStream(target);
				try {
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					in.close();
					out.close();
				}
			} catch (IOException e) {
				Logger.getLogger(TAG).warn(e.toString(), e);
				return false;
			}
		}
		return true;
	}

	/** @return the device's id (ANDROID_ID) */
	public static String getDeviceToken(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** @return the Wi-Fi MAC address, or null when there is none to read */
	public static String getLocalMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		return info == null ? null : info.getMacAddress();
	}

	/** @return an HttpClient that takes the proxy settings into account */
	public static HttpClientProxy getHttpClient(Context context) {
		return new HttpClientProxy(new DefaultHttpClient(), context);
	}
}
