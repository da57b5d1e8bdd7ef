/*
 * A Serializable response holding status, msg and a RechargeData whose payId identifies the
 * created recharge.
 */
package com.tallevel.dgfw.entity.accountrecharge;

import java.io.Serializable;

/**
 * 创建充值单结果：{status, msg, data:{payId}}
 */
public class CreateRechargeInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String status;
	private String msg;
	/**
	 * This field is null until set, so check data before reading its payId.
	 */
	private RechargeData data;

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

	public RechargeData getData() {
		return data;
	}

	public void setData(RechargeData data) {
		this.data = data;
	}
}
