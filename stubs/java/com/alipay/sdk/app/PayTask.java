/*
 * Stand-in for the Alipay SDK's PayTask (billing, not rebuilt). No payment is possible here: every
 * order is answered unpaid, resultStatus 4000 (订单支付失败).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	/** Pays the order that orderInfo describes; answers "resultStatus={..};memo={..};result={..}". */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={4000};memo={支付宝不可用，订单未支付};result={}";
	}
}
