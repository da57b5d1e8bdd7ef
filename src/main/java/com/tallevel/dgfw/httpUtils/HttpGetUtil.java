package com.tallevel.dgfw.httpUtils;

import android.content.Context;

import com.tallevel.dgfw.application.MyApplication;
import com.tallevel.dgfw.entity.UserBeans;
import com.tallevel.dgfw.http.RequestCodeHandlerCallback;
import com.tallevel.dgfw.http.UIAsyncHttpRequestControl;
import com.tallevel.dgfw.jsonparce.JSONObject;
import com.tallevel.dgfw.utils.ReflectUtil;

import org.apache.http.Header;

/**
 * 后台刷新登录用户信息（余额、会员等级、支付密码状态等），支付、充值、实名之后调用；
 * 取回后存入 MyApplication，"我的"界面在 onResume 时显示新值
 */
public class HttpGetUtil {

	private static final int REQ_USER_INFO = 0;

	public static void refreshMyInfoOnThread(Context context) {
		final MyApplication app = (MyApplication) context.getApplicationContext();
		if (!app.isLogined() || app.getPhone() == null) {
			return;
		}
		UIAsyncHttpRequestControl control = new UIAsyncHttpRequestControl(app, new RequestCodeHandlerCallback() {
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
				try {
					JSONObject json = new JSONObject(result);
					if ("ok".equals(json.optString("status")) && json.optJSONObject("data") != null) {
						app.setUser((UserBeans) ReflectUtil.copy(UserBeans.class, json.getJSONObject("data")));
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onRequestFailure(int requestCode, int statusCode, Header[] headers, String result) {
			}
		});
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("phoneNo", app.getPhone());
		control.addAsyncHttpJsonPostRequest(REQ_USER_INFO,
				"http://203.0.113.10/dgfw/mobile.service/getUserInfo", jsonObj.toString());
	}
}
