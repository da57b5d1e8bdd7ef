/*
 * An immutable pair of phone and time. Both are set only in the constructor, and only phone has a
 * getter.
 */
package com.tallevel.dgfw.entity;

import java.io.Serializable;

/**
 * 登录过的手机号及其时间，保存在 Hawk 的手机号列表里
 */
public class LoginMobileInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String phone;
	private long time;

	public LoginMobileInfo(String phone, long time) {
		this.phone = phone;
		this.time = time;
	}

	public String getPhone() {
		return phone;
	}
}
