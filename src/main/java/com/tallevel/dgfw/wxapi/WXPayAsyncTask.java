/*
 * Starts a WeChat Pay payment on Android. While the task runs, a progress dialog is shown on a
 * BaseActivity context. doInBackground builds a prepay query URL from three string parameters,
 * queues a Volley JSON request and returns null straight away. The response listener then fills a
 * PayReq from the server's fields and sends it through the WeChat API registered in the
 * constructor. checkWxPay is a separate check of network and WeChat support that a caller can run
 * before executing the task.
 */
package com.tallevel.dgfw.wxapi;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.tallevel.dgfw.R;
import com.tallevel.dgfw.activity.BaseActivity;
import com.tallevel.dgfw.cordova.plugin.WXPayPlugin;
import com.tallevel.dgfw.utils.NetworkUtils;
import com.tallevel.dgfw.utils.VolleyHelper;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URLEncoder;

import org.json.JSONObject;

public class WXPayAsyncTask  extends AsyncTask<String, Integer, String> {
	private Context mContext;
	private IWXAPI api;
	private static final String TAG = WXPayAsyncTask.class.getSimpleName();
	private RequestQueue mQueue;
	private static final String URL_PREPAY = "http://203.0.113.10/payment/wpPerpayId";
	
	/**
	 * Creates and registers the WeChat API handle that both the pay callback and checkWxPay use.
	 */
	public WXPayAsyncTask(Context ctx){
		mContext = ctx;
		api = WXAPIFactory.createWXAPI(mContext, null);
		api.registerApp("YOUR_WX_APP_ID");
	}
	
	@Override
	protected void onPostExecute(String result) {
		if(mContext instanceof BaseActivity){
			BaseActivity contx = (BaseActivity) mContext;
			contx.cancelProgressDialog();
		}
	}

	@Override
	protected void onPreExecute() {
		if(mContext instanceof BaseActivity){
			BaseActivity contx = (BaseActivity) mContext;
			contx.showProgressDialog();
		}
	}

	@Override
	protected String doInBackground(String... params) {
		// Needs at least three params, in order: trade number, total fee and operation type; fewer
		// throw before the try block is reached.
		String trade_no = params[0];
		String total_fee = params[1];
		String optType = params[2];
		
		// Stored in a static field of the plugin, so later code reads the last value set, null
		// included.
		WXPayPlugin.optType = optType;
		
		if(optType != null){
			Log.e("optType", optType);
		}

		try {
			// Only the subject is URL-encoded; trade_no and total_fee are appended to the URL
			// exactly as given.
			String mSubject = URLEncoder.encode(mContext.getResources().getString(R.string.wx_title), "UTF-8");
			Log.d(TAG, "mSubject = "+mSubject);
			String url = URL_PREPAY + "?trade_no="+trade_no+"&total_fee="+total_fee+"&subject="+mSubject;
			Log.d(TAG, "url=" + url);
			JsonObjectRequest request = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						// A reply containing "retcode" is treated as a server error. A reply
						// missing any field read below throws JSONException, which is caught, so
						// no PayReq is sent.
						if (jsonObject != null && !jsonObject.has("retcode")) {
							try {
								PayReq payReq = new PayReq();
								payReq.appId = "YOUR_WX_APP_ID";
								payReq.partnerId = "YOUR_WX_PARTNER_ID";
								payReq.prepayId = jsonObject.getString("prepayid");
								payReq.nonceStr = jsonObject.getString("noncestr");
								payReq.timeStamp = jsonObject.getString("timestamp");
								payReq.packageValue = jsonObject.getString("package");
								payReq.sign = jsonObject.getString("sign");
								
								api.sendReq(payReq);
							} catch (Exception e) {
								e.printStackTrace();
								Log.d(TAG, "JSON request error.");
							}
						} else {
							Log.d(TAG, "pay request error.");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						volleyError.printStackTrace();
						Log.d(TAG, "network access error." + volleyError.getMessage() + " | " + volleyError.toString());
					}
				}
			);
			request.setRetryPolicy(VolleyHelper.getRetryPolicy());
			// Volley runs the request on its own threads, so this method returns, and
			// onPostExecute hides the dialog, before the response arrives.
			mQueue = VolleyHelper.getRequestQueue(mContext);
			mQueue.add(request);
			
		} catch (Exception e) {
			
		}

		return null;
	}
	
	/**
	 * 验证网络是否可用、微信是否安装/支持支付
	 */
	public boolean checkWxPay() {
		// Returns false with a toast when the device is offline, WeChat is not installed, or
		// WeChat's API level is below the threshold.
		boolean isPaySupported = false;
		if (NetworkUtils.isConnected(mContext)) {
			boolean isWxInstalled = api.isWXAppInstalled();
			if (!isWxInstalled) {
				isPaySupported = false;
				Toast.makeText(mContext, "您没有安装微信", Toast.LENGTH_SHORT).show();
				Log.d(TAG, "The device does not install WX");
			} else {
				int wxSdkVersion = api.getWXAppSupportAPI();
				// minimum WeChat API level that supports payment
				isPaySupported = wxSdkVersion >= 0x22000001;
				if (!isPaySupported) {
					Log.d(TAG, "The device WX is not support pay");
					Toast.makeText(mContext, "您的微信版本不支持微信支付", Toast.LENGTH_SHORT).show();
				}
			}
		} else {
				isPaySupported = false;
				Toast.makeText(mContext, "网络异常,请检查网络连接...", Toast.LENGTH_SHORT).show();
			}
		return isPaySupported;
	}
}
