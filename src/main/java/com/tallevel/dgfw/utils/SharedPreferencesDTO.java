package com.tallevel.dgfw.utils;

import com.tallevel.dgfw.entity.BaseBean;

/**
 * Stored object that subclasses compare against another instance of T through isSame.
 */
public abstract class SharedPreferencesDTO<T> extends BaseBean{
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -1594330378580200935L;

	/**
	 * 比对是否相同对象
	 * @param ssdto 传入的对象
	 * @return true：相同， false：不同
	 */
	public abstract boolean isSame(T ssdto);
}
