/*
 * Checks a user's identity before a password reset. The phone field's text watcher enables the
 * countdown TimeButton only while AppUtils accepts the number. Its click runs checkout and posts a
 * code request under REQ_YANZHENGMA. The next button posts phone, ID number and code under
 * REQ_IDENTITY_INFO, and an "ok" status passes all three on to ChangePayInputOriginalPsd before
 * this screen finishes. Back and cancel both go to SetInfo.
 */
package com.tallevel.dgfw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallevel.dgfw.R;
import com.tallevel.dgfw.adapter.identityTimeCount.TimeButton;
import com.tallevel.dgfw.entity.VerifyUserInfo;
import com.tallevel.dgfw.http.BaseAsyncHttpActivity;
import com.tallevel.dgfw.jsonparce.JSONException;
import com.tallevel.dgfw.jsonparce.JSONObject;
import com.tallevel.dgfw.utils.AppUtils;
import com.tallevel.dgfw.utils.ReflectException;
import com.tallevel.dgfw.utils.ReflectUtil;
import com.tallevel.dgfw.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

//验证身份信息
public class VerifyIdentityInfo extends BaseAsyncHttpActivity implements View.OnClickListener{
	private LinearLayout back_btn;
	/**
	 * Request codes for the two posts; onRequestSuccess acts only on REQ_IDENTITY_INFO responses.
	 */
	private static final int REQ_YANZHENGMA=0;
	private static final int REQ_IDENTITY_INFO=1;
	ImageView cancel_id;
	TextView acquireYanzhengma_blue;
	TextView acquireYanzhengma_grey;
	EditText edit_phoneNo;
	EditText edit_yangzhengma;
	EditText edit_identity;
	Button next;
	TimeButton timeButton;
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify_identity_info);
		initView();
		initData();
		initListener();
	}

	@Override
	public void onRequestSuccess(int requestCode, int statusCode,
			Header[] headers, String body) {
		Log.e("result",body);
		switch (requestCode) {
		case REQ_IDENTITY_INFO:
			VerifyUserInfo vui=new VerifyUserInfo();
			try {
				// The body is copied into VerifyUserInfo, and its status must equal "ok" exactly,
				// with case counting; a parse or copy failure is only printed.
				vui=(VerifyUserInfo) ReflectUtil.copy(vui.getClass(), new JSONObject(body));
				if (vui.getStatus().equals("ok")) {
					Intent intent=new Intent(this,ChangePayInputOriginalPsd.class);
					// The extras are read from the fields when the response arrives, so they hold
					// whatever the fields contain at that moment.
					intent.putExtra("idNo", edit_identity.getText().toString().trim());
					intent.putExtra("phoneNo", edit_phoneNo.getText().toString().trim());
					intent.putExtra("verifyCode", edit_yangzhengma.getText().toString().trim());
					startActivity(intent);
					finish();

				} else {
					Toast.makeText(this, "验证身份信息失败", Toast.LENGTH_SHORT).show();
				}
			} catch (ReflectException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onRequestFailure(int requestCode, int statusCode,
			Header[] headers, String body) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			// 回到设置页面
			Intent intent = new Intent(this, SetInfo.class);
			startActivity(intent);
			finish();
			break;
		case R.id.cancel_id:
			startActivity(new Intent(this,SetInfo.class));
			finish();
			break;
		// button1 is the countdown TimeButton. checkout checks the number again with its own
		// pattern before the code request goes out, and the button colour is reset afterwards.
		case R.id.button1:
			if (checkout()) {
				Map<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("phoneNo", edit_phoneNo.getText().toString().trim());
				String jsonStr = new JSONObject(paramsMap).toString();
				mAsyncHttpControl.addAsyncHttpJsonPostRequest(REQ_YANZHENGMA,
						"http://203.0.113.10/dgfw/mobile.service/getVerificationCode",jsonStr);
				timeButton.setBackgroundColor(getResources().getColor(R.color.banner_background_color));
			}
			break;
		case R.id.next:
			// Checks only that all three trimmed fields are non-empty; the ID number and code are
			// not checked for format before posting.
			if (!edit_phoneNo.getText().toString().trim().isEmpty()&&!edit_yangzhengma.getText().toString().trim().isEmpty()&&!edit_identity.getText().toString().trim().isEmpty()) {
				Map<String, Object> paramsMap2 = new HashMap<String, Object>();
				paramsMap2.put("phoneNo", edit_phoneNo.getText().toString().trim());
				paramsMap2.put("idNo", edit_identity.getText().toString().trim());
				paramsMap2.put("verifyCode", edit_yangzhengma.getText().toString().trim());
				String jsonStr = new JSONObject(paramsMap2).toString();
				
				mAsyncHttpControl.addAsyncHttpJsonPostRequest(REQ_IDENTITY_INFO,
						"http://203.0.113.10/dgfw/mobile.service/verifyResetPwdUserInfo", jsonStr);
			}else {
				Toast.makeText(this, "请输入完整的身份信息", Toast.LENGTH_SHORT).show();
			}

			break;

		default:
			break;
		}
	}

	@Override
	protected void initView() {
		back_btn = (LinearLayout) findViewById(R.id.back_btn);
		cancel_id=(ImageView) findViewById(R.id.cancel_id);
		edit_phoneNo=(EditText) findViewById(R.id.edit_phoneNo);

		edit_yangzhengma=(EditText) findViewById(R.id.edit_yanzhengma);
		
		
		timeButton=(TimeButton) findViewById(R.id.button1);
        // The button shows "获取验证码" before a request and "重新获取" afterwards, with a length of 60 *
        // 1000. It starts unclickable in the banner colour until the watcher accepts a number.
        timeButton.setTextAfter("重新获取").setTextBefore("获取验证码")
               .setLenght(60 * 1000);
       timeButton.setBackgroundColor(getResources().getColor(R.color.banner_background_color));
      timeButton.setClickable(false);
       timeButton.setOnClickListener(this);
		
		
		edit_identity=(EditText) findViewById(R.id.edit_identity);
		next=(Button) findViewById(R.id.next);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initListener() {
		back_btn.setOnClickListener(this);
		cancel_id.setOnClickListener(this);
		edit_yangzhengma.setOnClickListener(this);
		edit_identity.setOnClickListener(this);
		next.setOnClickListener(this);
		
		
		edit_phoneNo.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit: a number that AppUtils.isMobilePhone accepts turns the
				// button green and clickable, and anything else disables it again.
				if (AppUtils.isMobilePhone(s.toString().trim())) {
					timeButton.setClickable(true);
					timeButton.setBackgroundColor(getResources().getColor(R.color.green));
				} else {
					timeButton.setClickable(false);
					timeButton.setBackgroundColor(getResources().getColor(R.color.banner_background_color));
				}
			}
		});
	}

	@Override
	protected void initLayout() {

	}

	@Override
	protected void doRequset() {

	}
	/**
	 * Same phone rule as SubmitOrder.checkout: non-empty, 11 digits, starting with 1 and then 3,
	 * 5, 7, 8 or 9. Failures are reported with a plain Toast.
	 */
	public boolean checkout() {
		boolean result = false;
		if (edit_phoneNo.getText().toString().trim().equals("")) {
			Toast.makeText(this, "手机号码不能为空！",Toast.LENGTH_SHORT).show();
		} else if (!StringUtil.isMatcherFinded("^[1][35789]\\d{9}$",
				edit_phoneNo.getText().toString().trim())) {
			Toast.makeText(this, "手机号码不正确！", Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}
}
