/*
 * A Serializable base with no fields. Subclasses inherit Serializable and nothing else.
 */
package com.tallevel.dgfw.entity;

import java.io.Serializable;

/**
 * 实体类基类：可序列化
 */
public class BaseBean implements Serializable {
	private static final long serialVersionUID = 1L;
}
