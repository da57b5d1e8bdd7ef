/*
 * A Serializable pair of strings for one tier: the recharge amount and its description, both with
 * plain accessors.
 */
package com.tallevel.dgfw.entity.accountrecharge;

import java.io.Serializable;

/**
 * 一档充值优惠：standard 充值金额，remarks 优惠说明
 */
public class AllDiscountInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The amount is kept as text, not as a number.
	 */
	private String standard;
	private String remarks;

	public String getStandard() {
		return standard;
	}

	public void setStandard(String standard) {
		this.standard = standard;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
}
