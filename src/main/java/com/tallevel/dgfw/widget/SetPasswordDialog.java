/*
 * First step of setting a password. When the PasswordView reports that input is finished, the
 * password goes to the hosting AccountRecharge's nextStep, and any other context ignores it. The
 * close icon dismisses the dialog. resetPassword lets the host clear the entry.
 */
package com.tallevel.dgfw.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.tallevel.dgfw.R;
import com.tallevel.dgfw.activity.AccountRecharge;

/**
 * 设置密码dialog
 */
public class SetPasswordDialog extends Dialog implements View.OnClickListener {
	private ImageView cancel_btn;
	private PasswordView pwdView;
	private Context context;

	public SetPasswordDialog(Context context) {
		this(context, R.style.dialog);
	}

	public SetPasswordDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_setnewpassword);

		this.initView();
		this.initLisenter();
	}

	private void initLisenter() {
		cancel_btn.setOnClickListener(this);

		pwdView.setOnFinishInput(new OnPasswordInputFinish() {
			@Override
			public void inputFinish() {
				String password = pwdView.getStrPassword();
				// The host drives the next step, so this dialog neither checks the password nor
				// dismisses itself.
				if (context instanceof AccountRecharge) {
					AccountRecharge contextAct = (AccountRecharge) context;
					contextAct.nextStep(password);
				}
			}
		});
	}

	private void initView() {
		cancel_btn = (ImageView) findViewById(R.id.cancel_btn);
		pwdView = (PasswordView) findViewById(R.id.pwd_view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			this.dismiss();

			break;

		default:
			break;
		}
	}

	/**
	 * Valid only after onCreate has assigned pwdView.
	 */
	public void resetPassword() {
		pwdView.resetPassword(getWindow());
	}
}
