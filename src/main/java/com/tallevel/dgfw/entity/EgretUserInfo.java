/*
 * A Serializable type with no fields beyond its fixed serialVersionUID.
 */
package com.tallevel.dgfw.entity;

import java.io.Serializable;

/**
 * 游戏用户信息，随登录用户一并保存与清除
 */
public class EgretUserInfo implements Serializable {

	private static final long serialVersionUID = 1L;
}
