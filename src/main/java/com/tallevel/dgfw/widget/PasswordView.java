/*
 * Builds its own UI in code: a row of six boxes and a 4×3 keypad whose buttons all report to
 * onClick. A digit press appends to the StringBuilder, delete drops the last digit, and showBoxes
 * redraws one dot per entered digit. When a digit press fills the sixth box, the finish listener
 * is called, and the entered text is read with getStrPassword.
 */
package com.tallevel.dgfw.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 6位支付密码输入：上面6个密码格，下面数字键盘。输满6位时回调 OnPasswordInputFinish。
 */
public class PasswordView extends LinearLayout implements View.OnClickListener {
	private static final int LENGTH = 6;
	private static final String DELETE = "删除";
	private final TextView[] boxes = new TextView[LENGTH];
	private final StringBuilder password = new StringBuilder();
	private OnPasswordInputFinish onFinishInput;

	public PasswordView(Context context) {
		this(context, null);
	}

	public PasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LinearLayout boxRow = new LinearLayout(context);
		for (int i = 0; i < LENGTH; i++) {
			boxes[i] = new TextView(context);
			boxes[i].setGravity(Gravity.CENTER);
			boxes[i].setTextSize(24);
			boxes[i].setTextColor(Color.BLACK);
			boxes[i].setBackgroundColor(Color.LTGRAY);
			LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
			lp.setMargins(4, 4, 4, 4);
			boxRow.addView(boxes[i], lp);
		}
		addView(boxRow);
		// Twelve labels fill 4 rows of 3. The empty label at index 9 becomes a disabled spacer to
		// the left of 0.
		String[] keys = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", DELETE };
		for (int row = 0; row < 4; row++) {
			LinearLayout keyRow = new LinearLayout(context);
			for (int col = 0; col < 3; col++) {
				Button key = new Button(context);
				key.setText(keys[row * 3 + col]);
				key.setEnabled(keys[row * 3 + col].length() > 0);
				key.setOnClickListener(this);
				keyRow.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			}
			addView(keyRow);
		}
	}

	public void setOnFinishInput(OnPasswordInputFinish onFinishInput) {
		this.onFinishInput = onFinishInput;
	}

	public String getStrPassword() {
		return password.toString();
	}

	/**
	 * 清空已输入的密码；本控件自带键盘，所以收起系统软键盘
	 */
	public void resetPassword(Window window) {
		password.setLength(0);
		showBoxes();
		// The keypad is the only input, so the system soft keyboard is kept hidden in the given
		// window.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void onClick(View v) {
		// The button's label is the key value, so a digit label is appended as it is.
		String key = ((Button) v).getText().toString();
		if (DELETE.equals(key)) {
			if (password.length() > 0) {
				password.deleteCharAt(password.length() - 1);
			}
		} else if (password.length() < LENGTH) {
			password.append(key);
		} else {
			// A seventh digit is ignored, with no redraw and no second callback.
			return;
		}
		showBoxes();
		// Fires only when a digit press makes the length six. Further digits stop at the branch
		// above until a delete frees a box.
		if (password.length() == LENGTH && !DELETE.equals(key) && onFinishInput != null) {
			onFinishInput.inputFinish();
		}
	}

	private void showBoxes() {
		for (int i = 0; i < LENGTH; i++) {
			boxes[i].setText(i < password.length() ? "●" : "");
		}
	}
}
