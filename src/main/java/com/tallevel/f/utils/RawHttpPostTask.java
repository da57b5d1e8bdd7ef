/*
 * Sends a string as a UTF-8 JSON POST body to a fixed URL on the calling thread and returns the
 * response body as text, or null on a non-200 status or an I/O failure. Callers build it with a
 * name and URL, may set the body with setData, then call execute; the name only labels the log
 * warnings.
 */
package com.tallevel.f.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * A blocking POST of a raw (JSON) body; execute returns the answer's body, or null when the
 * request fails.
 */
public class RawHttpPostTask {
	private static final String TAG = "RawHttpPostTask";
	private final String name;
	private final String url;
	/**
	 * Stays null until setData is called, and execute then posts an empty body.
	 */
	private String data;

	public RawHttpPostTask(String name, String url) {
		this.name = name;
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String execute(Context context) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			if (data != null) {
				os.write(data.getBytes("UTF-8"));
			}
			os.close();
			// Any status other than 200, even another 2xx code such as 204, gives null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logger.getLogger(TAG).warn(name + ": HTTP " + conn.getResponseCode() + " from " + url);
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Reads 4096-byte chunks until end of stream and decodes only at the end, so a UTF-8
			// character split across two chunks is still read whole.
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			Logger.getLogger(TAG).warn(name + ": " + e, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
