/*
 * Adds no fields. Status and msg come from MessageBeans.
 */
package com.tallevel.dgfw.entity;

/**
 * 身份验证结果：{status, msg}
 */
public class VerifyUserInfo extends MessageBeans {

	private static final long serialVersionUID = 1L;
}
