/*
 * The Serializable {status, msg} response shape. VerifyUserInfo extends it to reuse both fields.
 */
package com.tallevel.dgfw.entity;

import java.io.Serializable;

/**
 * 接口通用返回：{status, msg}
 */
public class MessageBeans implements Serializable {

	private static final long serialVersionUID = 1L;

	private String status;
	private String msg;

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
}
