/*
 * UIAsyncHttpRequestControl calls this once per request in order: start when the request is
 * queued, then one of success or failure, then finished.
 */
package com.tallevel.dgfw.http;

import org.apache.http.Header;

/**
 * 异步请求的回调，requestCode 区分同一界面的多个请求；回调都在主线程执行
 */
public interface RequestCodeHandlerCallback {

	void onRequestStart(int requestCode);

	void onRequestProgress(int requestCode, int bytesWritten, int totalSize);

	void onRequestFinished(int requestCode);

	/** 收到服务器应答（任何 HTTP 状态码） */
	void onRequestSuccess(int requestCode, int statusCode, Header[] headers, String result);

	/** 连接失败，未收到应答 */
	void onRequestFailure(int requestCode, int statusCode, Header[] headers, String result);
}
