/*
 * Helpers for an EditText cursor and for checking mobile numbers.
 */
package com.tallevel.dgfw.utils;

import android.widget.EditText;

public class AppUtils {

	/**
	 * 光标移到文字末尾
	 */
	public static void setEditTextCursorLocation(EditText editText) {
		editText.setSelection(editText.getText().length());
	}

	/**
	 * 11位手机号码：1开头，第二位为3、5、7、8、9
	 */
	public static boolean isMobilePhone(String phone) {
		// The whole string must match: "13812345678" passes, "+8613812345678" fails.
		return phone.matches("[1][35789]\\d{9}");
	}
}
