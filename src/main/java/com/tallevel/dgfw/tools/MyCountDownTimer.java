/*
 * Countdown that writes the time left into a TextView as minutes and seconds on each tick, and a
 * fixed expiry text when it ends.
 */
package com.tallevel.dgfw.tools;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 支付倒计时：每次跳动把剩余时间（分:秒）写进 TextView，结束时写"已过期"（支付界面据此判断订单过期）
 */
public class MyCountDownTimer extends CountDownTimer {

	private TextView mTextView;

	public MyCountDownTimer(long millisInFuture, long countDownInterval, TextView textView) {
		super(millisInFuture, countDownInterval);
		this.mTextView = textView;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Whole seconds, truncated: 125999 ms gives 125 s, shown as "02:05".
		long seconds = millisUntilFinished / 1000;
		mTextView.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
	}

	@Override
	public void onFinish() {
		mTextView.setText("已过期");
	}
}
