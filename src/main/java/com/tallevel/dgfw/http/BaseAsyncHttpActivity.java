/*
 * Base for screens that make requests through UIAsyncHttpRequestControl. onInternalCreate builds
 * the control with a callback that forwards all five events to this activity's methods. A subclass
 * must implement success and failure and may override start, progress and finished, which do
 * nothing here. A request made before onInternalCreate has run finds mAsyncHttpControl null.
 */
package com.tallevel.dgfw.http;

import android.os.Bundle;

import com.tallevel.dgfw.activity.BaseActivity;

import org.apache.http.Header;

/**
 * 带异步请求的界面基类：onInternalCreate 里建好 mAsyncHttpControl，请求结果回到本界面
 */
public abstract class BaseAsyncHttpActivity extends BaseActivity {

	protected UIAsyncHttpRequestControl mAsyncHttpControl;

	/**
	 * The control holds only this callback, and each method forwards through
	 * BaseAsyncHttpActivity.this so that a subclass's overrides get the events.
	 */
	private RequestCodeHandlerCallback mCallback = new RequestCodeHandlerCallback() {
		@Override
		public void onRequestStart(int requestCode) {
			BaseAsyncHttpActivity.this.onRequestStart(requestCode);
		}

		@Override
		public void onRequestProgress(int requestCode, int bytesWritten, int totalSize) {
			BaseAsyncHttpActivity.this.onRequestProgress(requestCode, bytesWritten, totalSize);
		}

		@Override
		public void onRequestFinished(int requestCode) {
			BaseAsyncHttpActivity.this.onRequestFinished(requestCode);
		}

		@Override
		public void onRequestSuccess(int requestCode, int statusCode, Header[] headers, String result) {
			BaseAsyncHttpActivity.this.onRequestSuccess(requestCode, statusCode, headers, result);
		}

		@Override
		public void onRequestFailure(int requestCode, int statusCode, Header[] headers, String result) {
			BaseAsyncHttpActivity.this.onRequestFailure(requestCode, statusCode, headers, result);
		}
	};

	@Override
	protected void onInternalCreate(Bundle savedInstanceState) {
		// Passes the application context, so the control's Context is not the activity.
		mAsyncHttpControl = new UIAsyncHttpRequestControl(getApplicationContext(), mCallback);
	}

	public UIAsyncHttpRequestControl getAsyncHttpControl() {
		return mAsyncHttpControl;
	}

	public void onRequestStart(int requestCode) {
	}

	public void onRequestProgress(int requestCode, int bytesWritten, int totalSize) {
	}

	public void onRequestFinished(int requestCode) {
	}

	public abstract void onRequestSuccess(int requestCode, int statusCode, Header[] headers, String body);

	public abstract void onRequestFailure(int requestCode, int statusCode, Header[] headers, String body);

	/**
	 * These four are declared for subclasses, and nothing in this class calls them.
	 */
	protected abstract void initView();

	protected abstract void initData();

	protected abstract void initListener();

	protected abstract void doRequset();
}
