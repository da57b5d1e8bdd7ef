/*
 * A Serializable logged-in user with plain accessors. Balance and discount value are strings,
 * while rank and the pay-password flag are ints.
 */
package com.tallevel.dgfw.entity;

import java.io.Serializable;

/**
 * 登录用户：手机号、余额、会员等级与折扣、是否设置支付密码、身份信息是否完整
 */
public class UserBeans implements Serializable {

	private static final long serialVersionUID = 1L;

	private String phoneNo;
	private String balance;
	/**
	 * An int, so it reads as 0 when never set.
	 */
	private int rankNo;
	private String proValue;
	/**
	 * An int flag, so a missing value reads as 0, which means no payment password is set.
	 */
	private int hasPayPassword;//1 已设置支付密码
	private String idCompletion;//"1" 身份信息已完善

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public int getRankNo() {
		return rankNo;
	}

	public void setRankNo(int rankNo) {
		this.rankNo = rankNo;
	}

	public String getProValue() {
		return proValue;
	}

	public void setProValue(String proValue) {
		this.proValue = proValue;
	}

	public int getHasPayPassword() {
		return hasPayPassword;
	}

	public void setHasPayPassword(int hasPayPassword) {
		this.hasPayPassword = hasPayPassword;
	}

	public String getIdCompletion() {
		return idCompletion;
	}

	public void setIdCompletion(String idCompletion) {
		this.idCompletion = idCompletion;
	}
}
