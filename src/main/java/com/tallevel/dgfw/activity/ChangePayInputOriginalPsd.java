/*
 * Reuses the payment-password screen to set a new password without the old one. The old-password
 * field is hidden, which also skips its check in onClick, and the request goes to the reset
 * address. The phone number, ID number and verification code come from the launching Intent's
 * extras.
 */
package com.tallevel.dgfw.activity;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * 重置支付密码：身份验证（VerifyIdentityInfo）通过后，凭 idNo、phoneNo、verifyCode 设置新的支付密码
 */
public class ChangePayInputOriginalPsd extends ChangePassword {

	@Override
	protected void initData() {
		title_id.setText("< 重置支付密码");
		edit_old_psd.setVisibility(View.GONE);
	}

	@Override
	protected String getRequestUrl() {
		return "http://203.0.113.10/dgfw/mobile.service/resetPayPassword";
	}

	@Override
	protected Map<String, Object> getRequestParams(String newPassword) {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("phoneNo", getIntent().getStringExtra("phoneNo"));
		paramsMap.put("idNo", getIntent().getStringExtra("idNo"));
		paramsMap.put("verifyCode", getIntent().getStringExtra("verifyCode"));
		paramsMap.put("newPassword", newPassword);
		return paramsMap;
	}
}
