/*
 * Second login step: the user types the SMS code sent to the phone number passed in the Intent,
 * and the code is posted with that phone as JSON. The resend countdown lives in the shared
 * TimeCountManager, keyed by phone, so it outlasts this screen. refreshResend polls it once a
 * second and toggles the resend button. A successful login stores the user in the application
 * object and clears the countdown. It then opens the screen mapped from the caller's source name,
 * if any, and finishes with RESULT_OK.
 */
package com.tallevel.dgfw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallevel.dgfw.R;
import com.tallevel.dgfw.entity.LoginBeans;
import com.tallevel.dgfw.entity.MessageBeans;
import com.tallevel.dgfw.entity.UserBeans;
import com.tallevel.dgfw.http.BaseAsyncHttpActivity;
import com.tallevel.dgfw.jsonparce.JSONException;
import com.tallevel.dgfw.jsonparce.JSONObject;
import com.tallevel.dgfw.service.TimeCountManager;
import com.tallevel.dgfw.tools.CountDownTimer60s;
import com.tallevel.dgfw.utils.ReflectException;
import com.tallevel.dgfw.utils.ReflectUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

/**
 * 登录第二步：输入短信验证码登录（未注册的手机号由后台自动注册），登录用户存入 MyApplication，
 * 成功后返回 RESULT_OK；倒计时结束后可重新获取验证码
 */
public class LoginActivity1 extends BaseAsyncHttpActivity implements View.OnClickListener {

	public static final String TAG = "LoginActivity1";
	/**
	 * Request codes; both request callbacks branch on them.
	 */
	private static final int REQ_VERIFY_CODE = 0;
	private static final int REQ_LOGIN = 1;

	private ImageView cancel_id;
	private TextView phone_tip_id;
	private EditText code_id;
	private TextView resend_id;
	private TextView login_id;

	/** 登录后前往来源要打开的界面；Self_Center 等不在其中的来源直接返回 */
	private static final Map<String, Class<?>> NEXT_SCREENS = new HashMap<String, Class<?>>();
	static {
		NEXT_SCREENS.put("ConfirmRecharge", AccountRecharge.class);
		NEXT_SCREENS.put("MyOrder", MyOrderListActivity.class);
		NEXT_SCREENS.put("BuyTickets", BuyTicketActivity.class);
		NEXT_SCREENS.put("GlobalShop", GlobalBuyActivity.class);
		NEXT_SCREENS.put("carrtLuggage", CarrtLuggageActivity.class);
		NEXT_SCREENS.put("ModifyPayPsd", SetInfo.class);
	}

	private String phone;
	private String sourceFromActivity;
	/**
	 * A singleton, so a countdown started on an earlier screen for the same phone still limits
	 * resends here.
	 */
	private TimeCountManager timeCountManager = TimeCountManager.getInstance();
	private Handler mHandler = new Handler();
	/**
	 * Self-reposting tick. While time remains it shows the seconds left and reschedules itself one
	 * second later. Once the countdown is over or absent it enables the button and stops.
	 */
	private Runnable refreshResend = new Runnable() {
		@Override
		public void run() {
			long remain = getRemaintime();
			if (remain > 0) {
				resend_id.setEnabled(false);
				// Rounds up to whole seconds, e.g. 59001 ms shows 60 and 1 ms shows 1, so the
				// label never reads 0 while the button is disabled.
				resend_id.setText((remain + 999) / 1000 + "秒后重新获取");
				resend_id.setBackgroundColor(getResources().getColor(R.color.banner_background_color));
				mHandler.postDelayed(this, 1000);
			} else {
				resend_id.setEnabled(true);
				resend_id.setText("重新获取");
				resend_id.setBackgroundColor(getResources().getColor(R.color.green));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginxml1);
		phone = getIntent().getStringExtra("phone");
		sourceFromActivity = getIntent().getStringExtra("source_from_activity");
		Log.e(TAG, "phone=" + phone + " source_from_activity=" + sourceFromActivity);
		initView();
		initData();
		initListener();
	}

	@Override
	protected void onDestroy() {
		// Stops the tick so it no longer touches this screen's views after destruction.
		mHandler.removeCallbacks(refreshResend);
		super.onDestroy();
	}

	private long getRemaintime() {
		CountDownTimer60s countdown = timeCountManager.getCountDownTimer(phone);
		// No timer for this phone means no wait, so a resend is allowed.
		return countdown == null ? 0 : countdown.getRemaintime();
	}

	@Override
	public void onRequestSuccess(int requestCode, int statusCode, Header[] headers, String result) {
		cancelProgressDialog();
		try {
			switch (requestCode) {
			case REQ_VERIFY_CODE:
				MessageBeans msgbean = (MessageBeans) ReflectUtil.copy(MessageBeans.class, new JSONObject(result));
				if (!"ok".equalsIgnoreCase(msgbean.getStatus())) {
					// The server refused to send a code, so the countdown is dropped and a resend
					// is allowed at once.
					timeCountManager.remove(phone);
					Toast.makeText(this, msgbean.getMsg(), Toast.LENGTH_SHORT).show();
				}
				break;
			case REQ_LOGIN:
				LoginBeans login = (LoginBeans) ReflectUtil.copy(LoginBeans.class, new JSONObject(result));
				if ("ok".equalsIgnoreCase(login.getStatus()) && login.getData() != null) {
					UserBeans user = login.getData();
					// Falls back to the phone from the Intent when the reply omits it.
					if (user.getPhoneNo() == null) {
						user.setPhoneNo(phone);
					}
					app.setUser(user);
					app.setPhone(phone);
					// A hasPayPassword of 1 means a payment password is set; any other value means
					// none.
					app.setIsPayPsd(user.getHasPayPassword() == 1);
					app.setIsLogined(true);
					timeCountManager.remove(phone);
					// A missing or unlisted source gives null, so no extra screen opens and the
					// caller only gets the result.
					Class<?> next = NEXT_SCREENS.get(sourceFromActivity);
					if (next != null) {
						startActivity(new Intent(this, next));
					}
					setResult(RESULT_OK);
					finish();
				} else {
					// Shows the server's message, or a default wrong-code text when the server
					// sends none.
					Toast.makeText(this, login.getMsg() != null ? login.getMsg() : "验证码错误", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		} catch (ReflectException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Restarts the tick after any reply, removing the pending one first so two ticks never run
		// at once.
		mHandler.removeCallbacks(refreshResend);
		mHandler.post(refreshResend);
	}

	@Override
	public void onRequestFailure(int requestCode, int statusCode, Header[] headers, String result) {
		cancelProgressDialog();
		// Only a failed code request clears the countdown; a failed login leaves it running.
		if (requestCode == REQ_VERIFY_CODE) {
			timeCountManager.remove(phone);
			mHandler.removeCallbacks(refreshResend);
			mHandler.post(refreshResend);
		}
		Toast.makeText(this, R.string.network_exception, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void initView() {
		cancel_id = (ImageView) findViewById(R.id.cancel_id);
		phone_tip_id = (TextView) findViewById(R.id.phone_tip_id);
		code_id = (EditText) findViewById(R.id.code_id);
		resend_id = (TextView) findViewById(R.id.resend_id);
		login_id = (TextView) findViewById(R.id.login_id);
	}

	@Override
	protected void initData() {
		phone_tip_id.setText("验证码已发送至 " + phone);
		// Starts the tick, which also reflects a countdown begun before this screen opened.
		mHandler.post(refreshResend);
	}

	@Override
	protected void initListener() {
		cancel_id.setOnClickListener(this);
		resend_id.setOnClickListener(this);
		login_id.setOnClickListener(this);
	}

	@Override
	protected void initLayout() {
	}

	@Override
	protected void doRequset() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_id:
			finish();
			break;
		case R.id.resend_id:
			// Ignored while a countdown runs; the tick also keeps the button disabled during that
			// time.
			if (getRemaintime() <= 0) {
				timeCountManager.remove(phone);
				// 60 000 ms in total with 1 000 ms ticks. It starts before the request, so
				// repeated taps cannot send a second code.
				timeCountManager.putCountDownTimer(phone, new CountDownTimer60s(60 * 1000, 1000));
				mHandler.removeCallbacks(refreshResend);
				mHandler.post(refreshResend);
				showProgressDialog();
				Map<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("phoneNo", phone);
				mAsyncHttpControl.addAsyncHttpJsonPostRequest(REQ_VERIFY_CODE,
						"http://203.0.113.10/app/mobile.service/getVerificationCode", new JSONObject(paramsMap).toString());
			}
			break;
		case R.id.login_id:
			String code = code_id.getText().toString().trim();
			// Only an empty code is blocked here; its format is left to the server.
			if (code.isEmpty()) {
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
				break;
			}
			showProgressDialog();
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("phoneNo", phone);
			paramsMap.put("verifyCode", code);
			mAsyncHttpControl.addAsyncHttpJsonPostRequest(REQ_LOGIN,
					"http://203.0.113.10/app/mobile.service/login", new JSONObject(paramsMap).toString());
			break;
		default:
			break;
		}
	}
}
