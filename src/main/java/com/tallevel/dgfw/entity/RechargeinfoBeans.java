/*
 * A Serializable response holding status, msg and the list of AccountDetailBeans rows that
 * MyAccountDetailListAdapter shows.
 */
package com.tallevel.dgfw.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 充值记录列表：{status, msg, data:[AccountDetailBeans]}
 */
public class RechargeinfoBeans implements Serializable {

	private static final long serialVersionUID = 1L;

	private String status;
	private String msg;
	/**
	 * This field is null until setData runs, and the list is stored as given, not copied.
	 */
	private List<AccountDetailBeans> data;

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

	public List<AccountDetailBeans> getData() {
		return data;
	}

	public void setData(List<AccountDetailBeans> data) {
		this.data = data;
	}
}
