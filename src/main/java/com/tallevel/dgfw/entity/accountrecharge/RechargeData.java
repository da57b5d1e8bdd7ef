/*
 * A Serializable holder of a single payId string, with a getter and a setter.
 */
package com.tallevel.dgfw.entity.accountrecharge;

import java.io.Serializable;

/**
 * 充值单：payId 充值单号
 */
public class RechargeData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String payId;

	public String getPayId() {
		return payId;
	}

	public void setPayId(String payId) {
		this.payId = payId;
	}
}
