package com.tallevel.dgfw.entity;

import java.io.Serializable;

/**
 * 身份验证结果：{status, msg}
 */
public class VerifyUserInfo implements Serializable {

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
