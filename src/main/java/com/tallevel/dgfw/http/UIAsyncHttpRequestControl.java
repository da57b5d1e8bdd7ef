/*
 * Sends a JSON body by POST and reports the result back. addAsyncHttpJsonPostRequest calls
 * onRequestStart on the caller's thread and runs the exchange on a shared pool. It then posts one
 * main-thread task that delivers success or failure, followed by onRequestFinished. Any HTTP
 * status counts as success, and only an IOException, such as a bad URL or a timeout, counts as
 * failure.
 */
package com.tallevel.dgfw.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 以 JSON 体 POST 请求：在后台线程经 HttpURLConnection 发送（遵从 http.proxyHost 设置），
 * 结果回到主线程交给回调
 */
public class UIAsyncHttpRequestControl {

	/**
	 * In milliseconds, used for both connecting and reading, so each step may take up to 15 s.
	 */
	private static final int TIMEOUT = 15000;
	/**
	 * All instances share this pool, so at most three requests run at once and the rest wait in
	 * its queue.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	private final Context mContext;
	private final RequestCodeHandlerCallback mCallback;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public UIAsyncHttpRequestControl(Context context, RequestCodeHandlerCallback callback) {
		mContext = context;
		mCallback = callback;
	}

	public void addAsyncHttpJsonPostRequest(final int requestCode, final String url, final String json) {
		mCallback.onRequestStart(requestCode);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
					byte[] data = json == null ? new byte[0] : json.getBytes("UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(data);
					out.close();
					final int status = conn.getResponseCode();
					// From 400 upward the body comes from the error stream, and if that stream is
					// null, read returns an empty string.
					InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
					final String body = read(in);
					final Header[] headers = headers(conn);
					post(new Runnable() {
						@Override
						public void run() {
							mCallback.onRequestSuccess(requestCode, status, headers, body);
						}
					}, requestCode);
				} catch (final IOException e) {
					post(new Runnable() {
						@Override
						public void run() {
							// Status 0 and null headers mark that no reply came, and the
							// exception's text stands in for the body.
							mCallback.onRequestFailure(requestCode, 0, null, e.toString());
						}
					}, requestCode);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	private void post(final Runnable result, final int requestCode) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				result.run();
				// Runs in the same task right after success or failure returns.
				mCallback.onRequestFinished(requestCode);
			}
		});
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}

	private static Header[] headers(HttpURLConnection conn) {
		List<Header> list = new ArrayList<Header>();
		for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
			// HttpURLConnection lists the status line under a null key, which is skipped here;
			// each value of a repeated header name becomes its own Header.
			if (field.getKey() == null) {
				continue;
			}
			for (String value : field.getValue()) {
				list.add(new BasicHeader(field.getKey(), value));
			}
		}
		return list.toArray(new Header[list.size()]);
	}
}
