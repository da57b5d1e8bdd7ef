package com.tallevel.dgfw.service;

import com.tallevel.dgfw.tools.CountDownTimer60s;

import java.util.HashMap;
import java.util.Map;

/**
 * 验证码倒计时管理（单例）：按手机号保存各自的倒计时
 */
public class TimeCountManager {

	private static TimeCountManager instance;

	private final Map<String, CountDownTimer60s> timers = new HashMap<String, CountDownTimer60s>();

	public static synchronized TimeCountManager getInstance() {
		if (instance == null) {
			instance = new TimeCountManager();
		}
		return instance;
	}

	public CountDownTimer60s getCountDownTimer(String phone) {
		return timers.get(phone);
	}

	public void putCountDownTimer(String phone, CountDownTimer60s timer) {
		timers.put(phone, timer);
	}

	public void remove(String phone) {
		CountDownTimer60s timer = timers.remove(phone);
		if (timer != null) {
			timer.cancel();
		}
	}
}
