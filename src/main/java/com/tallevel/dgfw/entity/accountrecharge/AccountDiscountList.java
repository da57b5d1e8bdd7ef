/*
 * A Serializable response holding status, msg and the list of AllDiscountInfo recharge tiers.
 */
package com.tallevel.dgfw.entity.accountrecharge;

import java.io.Serializable;
import java.util.List;

/**
 * 全部充值优惠档：{status, msg, data:[AllDiscountInfo]}
 */
public class AccountDiscountList implements Serializable {

	private static final long serialVersionUID = 1L;

	private String status;
	private String msg;
	/**
	 * This field is null until setData runs, and the list is stored as given, not copied.
	 */
	private List<AllDiscountInfo> data;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public List<AllDiscountInfo> getData() {
		return data;
	}

	public void setData(List<AllDiscountInfo> data) {
		this.data = data;
	}
}
