/*
 * Countdown that starts itself on construction and records the milliseconds left, so callers poll
 * getRemaintime instead of handling ticks.
 */
package com.tallevel.dgfw.tools;

import android.os.CountDownTimer;

/**
 * 验证码倒计时：创建即开始计时，getRemaintime 为剩余毫秒数（结束后为 0），
 * 同一手机号在倒计时内不再重复发送验证码
 */
public class CountDownTimer60s extends CountDownTimer {

	private long remaintime;

	public CountDownTimer60s(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		// Seeded with the full duration so getRemaintime is meaningful before the first tick
		// arrives.
		remaintime = millisInFuture;
		start();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		remaintime = millisUntilFinished;
	}

	@Override
	public void onFinish() {
		remaintime = 0;
	}

	public long getRemaintime() {
		return remaintime;
	}
}
