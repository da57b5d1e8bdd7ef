/*
 * Builds an order string from a pay id and an amount, then runs the blocking PayTask call on a new
 * thread. The result is posted back to the main looper, where a status prefix decides success or
 * failure.
 */
package com.tallevel.dgfw.alipy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tallevel.dgfw.R;
import com.tallevel.dgfw.httpUtils.HttpGetUtil;
import com.tallevel.dgfw.service.PurchaseCartManager;

/**
 * 支付宝支付：在后台线程调起支付宝（PayTask），结果回到主线程。支付成功（9000）时提示、刷新用户信息并关闭支付界面，
 * 否则提示支付失败；支付结束后允许再次支付
 */
public class AliPayHander {

	private static final String PAY_SUCCESS = "9000";

	private final Activity mActivity;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public AliPayHander(Context context) {
		// The context must be an Activity, or this cast throws a ClassCastException.
		mActivity = (Activity) context;
	}

	/**
	 * @param params {payId 支付流水号, total_fee 金额}
	 */
	public void pay(String[] params) {
		final String orderInfo = "out_trade_no=\"" + params[0] + "\"&subject=\"" + mActivity.getString(R.string.wx_title)
				+ "\"&total_fee=\"" + params[1] + "\"";
		new Thread(new Runnable() {
			@Override
			public void run() {
				// PayTask.pay blocks until the payment returns, which is why it runs on the
				// background thread.
				final String result = new PayTask(mActivity).pay(orderInfo, true);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						onPayResult(result);
					}
				});
			}
		}).start();
	}

	private void onPayResult(String result) {
		// This flag is set on every outcome, success or failure, before the result is checked.
		PurchaseCartManager.getInstance().setPayFlag(true);
		// Only a result starting with "resultStatus={9000}" counts as success. A result such as
		// "resultStatus={6001}…", or null, shows the failure toast.
		if (result != null && result.startsWith("resultStatus={" + PAY_SUCCESS + "}")) {
			Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
			HttpGetUtil.refreshMyInfoOnThread(mActivity);
			mActivity.finish();
		} else {
			Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
		}
	}
}
