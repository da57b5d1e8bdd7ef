package com.tallevel.dgfw.alipy;

import android.content.Context;
import android.widget.Toast;

import com.tallevel.dgfw.service.PurchaseCartManager;

/**
 * Stand-in for the Alipay payment handler (a billing service that cannot be reached here).
 * It starts no payment and always answers "not paid": it shows 支付失败 and ends the payment
 * in progress, so the pay button works again.
 */
public class AliPayHander {

	private final Context mContext;

	public AliPayHander(Context context) {
		mContext = context;
	}

	/**
	 * @param params {payId 支付流水号, total_fee 金额}
	 */
	public void pay(String[] params) {
		PurchaseCartManager.getInstance().setPayFlag(true);
		Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
	}
}
