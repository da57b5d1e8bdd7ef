/*
 * Collects a six-digit payment password entered twice, plus the current password when its field is
 * visible, and posts them as JSON through the inherited asynchronous HTTP control. Subclasses
 * reuse the screen by overriding getRequestUrl, getRequestParams and initData. onClick validates
 * the input before sending. onRequestSuccess maps the reply to a status and message bean. On "ok"
 * it marks the app as having a payment password, refreshes the user info and closes.
 */
package com.tallevel.dgfw.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallevel.dgfw.R;
import com.tallevel.dgfw.entity.MessageBeans;
import com.tallevel.dgfw.http.BaseAsyncHttpActivity;
import com.tallevel.dgfw.httpUtils.HttpGetUtil;
import com.tallevel.dgfw.jsonparce.JSONObject;
import com.tallevel.dgfw.utils.ReflectUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

/**
 * 修改支付密码：输入原支付密码与两次新密码（6位数字）后提交
 */
public class ChangePassword extends BaseAsyncHttpActivity implements View.OnClickListener {

	/**
	 * Only one request kind is sent, so the callbacks ignore the request code.
	 */
	private static final int REQ_CHANGE_PSD = 0;
	private LinearLayout back_btn;
	protected TextView title_id;
	/**
	 * Protected so a subclass can hide it; its visibility decides whether onClick validates it.
	 */
	protected EditText edit_old_psd;
	private EditText edit_new_psd;
	private EditText edit_new_psd_again;
	private Button commit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		// Views are bound before initData and initListener, which both use them; overriding
		// initData relies on this order.
		initView();
		initData();
		initListener();
	}

	@Override
	protected void initView() {
		back_btn = (LinearLayout) findViewById(R.id.back_btn);
		title_id = (TextView) findViewById(R.id.title_id);
		edit_old_psd = (EditText) findViewById(R.id.edit_old_psd);
		edit_new_psd = (EditText) findViewById(R.id.edit_new_psd);
		edit_new_psd_again = (EditText) findViewById(R.id.edit_new_psd_again);
		commit = (Button) findViewById(R.id.commit);
	}

	@Override
	protected void initData() {
		title_id.setText("< 修改支付密码");
	}

	@Override
	protected void initListener() {
		back_btn.setOnClickListener(this);
		commit.setOnClickListener(this);
	}

	@Override
	protected void initLayout() {
	}

	@Override
	protected void doRequset() {
	}

	/** 提交地址与参数，重置支付密码时由子类替换 */
	protected String getRequestUrl() {
		return "http://203.0.113.10/dgfw/mobile.service/modifyPayPassword";
	}

	/**
	 * Sends the logged-in phone from the application object with the old and new passwords.
	 */
	protected Map<String, Object> getRequestParams(String newPassword) {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("phoneNo", app.getPhone());
		paramsMap.put("oldPassword", edit_old_psd.getText().toString());
		paramsMap.put("newPassword", newPassword);
		return paramsMap;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.commit:
			String newPassword = edit_new_psd.getText().toString();
			// Checks run in order and show only the first failure. First the old password, only
			// when visible. Then the new one must be exactly six digits, so "12345" or "12a456"
			// fails. Last, the repeat must match.
			if (edit_old_psd.getVisibility() == View.VISIBLE && !edit_old_psd.getText().toString().matches("\\d{6}")) {
				Toast.makeText(this, "请输入6位数字原支付密码", Toast.LENGTH_SHORT).show();
			} else if (!newPassword.matches("\\d{6}")) {
				Toast.makeText(this, "请输入6位数字新支付密码", Toast.LENGTH_SHORT).show();
			} else if (!newPassword.equals(edit_new_psd_again.getText().toString())) {
				Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
			} else {
				// The dialog stays up until one of the request callbacks cancels it.
				showProgressDialog();
				mAsyncHttpControl.addAsyncHttpJsonPostRequest(REQ_CHANGE_PSD, getRequestUrl(),
						new JSONObject(getRequestParams(newPassword)).toString());
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestSuccess(int requestCode, int statusCode, Header[] headers, String body) {
		cancelProgressDialog();
		try {
			// Maps the JSON reply onto MessageBeans by reflection. A parse or mapping error is
			// only printed, which leaves the screen open with no message.
			MessageBeans msgbean = (MessageBeans) ReflectUtil.copy(MessageBeans.class, new JSONObject(body));
			// Any other status shows the server's message as given.
			if ("ok".equalsIgnoreCase(msgbean.getStatus())) {
				// Both the change flow and the reset flow set this flag to true after success.
				app.setIsPayPsd(true);
				Toast.makeText(this, "支付密码设置成功", Toast.LENGTH_SHORT).show();
				HttpGetUtil.refreshMyInfoOnThread(this);
				finish();
			} else {
				Toast.makeText(this, msgbean.getMsg(), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestFailure(int requestCode, int statusCode, Header[] headers, String body) {
		cancelProgressDialog();
		// Every failure shows the same network message; the status code and body are not used.
		Toast.makeText(this, R.string.network_exception, Toast.LENGTH_SHORT).show();
	}
}
