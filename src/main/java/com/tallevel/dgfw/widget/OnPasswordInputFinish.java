/*
 * Single-method callback that the dialogs here register on PasswordView to act when input
 * finishes.
 */
package com.tallevel.dgfw.widget;

public interface OnPasswordInputFinish {

	void inputFinish(); // 输入完成实现方法
}
