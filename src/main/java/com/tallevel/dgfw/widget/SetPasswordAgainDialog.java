/*
 * Second step of setting a password: the user types it again. If it equals the firstPwd passed at
 * construction, the hosting AccountRecharge gets addCustInfo with empty ID and name, the password
 * and type 3. On a mismatch a toast appears and the entry is cleared so the user can retry. The
 * back area calls the host's lastStep, and the close icon dismisses the dialog.
 */
package com.tallevel.dgfw.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tallevel.dgfw.R;
import com.tallevel.dgfw.activity.AccountRecharge;
import com.tallevel.dgfw.utils.ToastUtils;

/**
 * 再次输入密码dialog 
 */
public class SetPasswordAgainDialog extends Dialog implements View.OnClickListener {
	private RelativeLayout back_btn;
	private ImageView cancel_btn;
	private PasswordView pwdView;
	private Context context;
	private String firstPwd;

	public SetPasswordAgainDialog(Context context) {
		this(context, R.style.dialog);
	}

	/**
	 * Only this constructor sets firstPwd, which inputFinish dereferences; the others leave it
	 * null.
	 */
	public SetPasswordAgainDialog(Context context, String firstPwd) {
		this(context);
		this.firstPwd = firstPwd;
	}

	public SetPasswordAgainDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_setnewpassword_again);

		this.initView();
		this.initLisenter();
	}

	private void initLisenter() {
		back_btn.setOnClickListener(this);
		cancel_btn.setOnClickListener(this);

		pwdView.setOnFinishInput(new OnPasswordInputFinish() {
			@Override
			public void inputFinish() {
				String password = pwdView.getStrPassword();
				if (firstPwd.equals(password)) {
					if (context instanceof AccountRecharge) {
						AccountRecharge activity = (AccountRecharge) context;
						activity.addCustInfo("", "", password, 3);
					}
				} else {
					ToastUtils.showToast("密码不一致", false);
					// Clearing the field lets the user type the second entry again without closing
					// the dialog.
					pwdView.resetPassword(getWindow());
				}
			}
		});
	}

	private void initView() {
		back_btn = (RelativeLayout) findViewById(R.id.back_btn);
		pwdView = (PasswordView) findViewById(R.id.pwd_view);
		cancel_btn = (ImageView) findViewById(R.id.cancel_btn);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			// Back does not dismiss this dialog itself; the host's lastStep decides what follows.
			if (context instanceof AccountRecharge) {
				AccountRecharge contextAct = (AccountRecharge) context;
				contextAct.lastStep();
			}
			break;
		case R.id.cancel_btn:
			this.dismiss();
			break;

		default:
			break;
		}
	}

	public void resetPassword() {
		pwdView.resetPassword(getWindow());
	}
}
