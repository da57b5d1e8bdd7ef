package com.tallevel.dgfw.tools;

/**
 * 会员折扣条的长度
 */
public class ZheKou {

	/**
	 * 折扣 7.5 到 10 折对应折扣条 X 方向比例 1 到 0：折扣越大，条越长
	 */
	public static double zheKou(double discount) {
		return (10 - discount) / 2.5;
	}
}
