/*
 * Wallet payment dialog that shows the balance, the amount due and a PasswordView. When the view
 * reports that input is finished, the entered password is passed to goPayByWallet on the hosting
 * activity. That host must be a MyOrderDetailPayActivity or a GamePayActivity; with any other
 * context nothing happens. The forgot-password link opens VerifyIdentityInfo and closes the
 * dialog. resetPassword lets the host clear the entered digits.
 */
package com.tallevel.dgfw.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallevel.dgfw.R;
import com.tallevel.dgfw.activity.GamePayActivity;
import com.tallevel.dgfw.activity.MyOrderDetailPayActivity;
import com.tallevel.dgfw.activity.VerifyIdentityInfo;

/**
 * 只考虑钱包账户支付费用 支付密码dialog
 */
public class OnlinePayAlertDialog extends Dialog implements View.OnClickListener {
	private ImageView back_btn;
	private PasswordView pwdView;
	private Context context;
	private String my_blance, total_fee;
	private TextView myblance_id, totalfee_id;
	private TextView forgot_password_id;

	public OnlinePayAlertDialog(Context context) {
		this(context, R.style.dialog);
	}

	public OnlinePayAlertDialog(Context context, String totalfee,
			String myblance) {
		this(context);
		this.total_fee = totalfee;
		this.my_blance = myblance;
	}

	public OnlinePayAlertDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_onlinepay);

		this.initView();
		this.initLisenter();
		// initData runs last because it writes into the text views that initView looks up.
		this.initData();
	}

	private void initData() {
		String myblanceStr = this.setBlance(context.getResources().getString(R.string.my_blance_res), my_blance);
		myblance_id.setText(myblanceStr);
		totalfee_id.setText(context.getResources().getString(R.string.yuan_char_res) + " " + total_fee);
	}

	private String setBlance(String resStr, String my_blance) {
		// Every literal %dd in the resource text becomes the balance string passed to the
		// constructor.
		return resStr.replaceAll("%dd", my_blance);
	}

	/**
	 * 功能 设置监听
	 */
	private void initLisenter() {

		forgot_password_id.setOnClickListener(this);
		back_btn.setOnClickListener(this);

		pwdView.setOnFinishInput(new OnPasswordInputFinish() {
			@Override
			public void inputFinish() {
				// The password is read at the moment the view signals completion and goes to the
				// host unchanged.
				String password = pwdView.getStrPassword();
				if (context instanceof MyOrderDetailPayActivity) {
					MyOrderDetailPayActivity contextAct = (MyOrderDetailPayActivity) context;
					contextAct.goPayByWallet(password);
				} else if (context instanceof GamePayActivity) {
					GamePayActivity contextAct = (GamePayActivity) context;
					contextAct.goPayByWallet(password);
				}
			}
		});
	}

	private void initView() {
		totalfee_id = (TextView) findViewById(R.id.totalfee_id);
		myblance_id = (TextView) findViewById(R.id.myblance_id);
		forgot_password_id = (TextView) findViewById(R.id.forgot_password_id);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		pwdView = (PasswordView) findViewById(R.id.pwd_view);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			this.dismiss();
			break;
		case R.id.forgot_password_id:
			// 忘记密码
			context.startActivity(new Intent(context,
					VerifyIdentityInfo.class));
			this.dismiss();
			break;

		default:
			break;
		}
	}

	/**
	 * Works only after onCreate, because pwdView is assigned there; it passes the dialog's window
	 * on to PasswordView.
	 */
	public void resetPassword() {
		pwdView.resetPassword(getWindow());
	}
}
