/*
 * A Serializable holder for one recharge record's four string fields, which the recharge list
 * adapter reads.
 */
package com.tallevel.dgfw.entity;

import java.io.Serializable;

/**
 * 一条充值记录：充值单号、充值金额、充值时间、状态（"1" 已到账，"0" 未到账）
 */
public class AccountDetailBeans implements Serializable {

	private static final long serialVersionUID = 1L;

	private String payId;
	/**
	 * The amount is kept as text and shown verbatim after the ¥ sign.
	 */
	private String payAmt;
	private String createTime;
	/**
	 * MyAccountDetailListAdapter treats only "1" as arrived. Any other value, null included, shows
	 * as not arrived.
	 */
	private String status;

	public String getPayId() {
		return payId;
	}

	public void setPayId(String payId) {
		this.payId = payId;
	}

	public String getPayAmt() {
		return payAmt;
	}

	public void setPayAmt(String payAmt) {
		this.payAmt = payAmt;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
