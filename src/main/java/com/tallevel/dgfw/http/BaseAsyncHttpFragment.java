/*
 * Base fragment for screens that post requests. onAttach keeps the MyApplication in app. onCreate
 * builds a UIAsyncHttpRequestControl whose callback passes only success and failure on to this
 * fragment, then calls initLayout. Subclasses can use app from onAttach onward and
 * mAsyncHttpControl from onCreate onward. Start, progress and finished events are dropped.
 */
package com.tallevel.dgfw.http;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.tallevel.dgfw.R;
import com.tallevel.dgfw.application.MyApplication;
import com.tallevel.dgfw.dialog.MyProgressDialog;

import org.apache.http.Header;

/**
 * 带异步请求的 Fragment 基类：请求结果回到本 Fragment，而不是宿主界面
 */
public abstract class BaseAsyncHttpFragment extends Fragment {

	protected MyApplication app;
	protected UIAsyncHttpRequestControl mAsyncHttpControl;
	private MyProgressDialog dialog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Casts the host's application, so a host whose application is not MyApplication throws
		// ClassCastException here.
		app = (MyApplication) activity.getApplication();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAsyncHttpControl = new UIAsyncHttpRequestControl(getActivity().getApplicationContext(),
				new RequestCodeHandlerCallback() {
					@Override
					public void onRequestStart(int requestCode) {
					}

					@Override
					public void onRequestProgress(int requestCode, int bytesWritten, int totalSize) {
					}

					@Override
					public void onRequestFinished(int requestCode) {
					}

					@Override
					public void onRequestSuccess(int requestCode, int statusCode, Header[] headers, String result) {
						BaseAsyncHttpFragment.this.onRequestSuccess(requestCode, statusCode, headers, result);
					}

					@Override
					public void onRequestFailure(int requestCode, int statusCode, Header[] headers, String result) {
						BaseAsyncHttpFragment.this.onRequestFailure(requestCode, statusCode, headers, result);
					}
				});
		// Runs after mAsyncHttpControl is set, so initLayout may already start requests.
		initLayout();
	}

	public void showProgressDialog() {
		// Each call makes a new dialog and replaces the reference to the previous one, so
		// cancelProgressDialog closes only the latest.
		dialog = new MyProgressDialog(getActivity(), R.style.dialog);
		dialog.showDialog();
	}

	public void cancelProgressDialog() {
		if (dialog != null) {
			dialog.cancelDialog();
		}
	}

	protected abstract int getLayoutRes();

	protected abstract void initLayout();

	public abstract void onRequestSuccess(int requestCode, int statusCode, Header[] headers, String body);

	public abstract void onRequestFailure(int requestCode, int statusCode, Header[] headers, String body);
}
