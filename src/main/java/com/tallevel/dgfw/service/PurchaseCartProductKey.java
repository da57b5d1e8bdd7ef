package com.tallevel.dgfw.service;

import java.io.Serializable;

/**
 * 团餐购物车中的一个商品及其数量
 */
public class PurchaseCartProductKey implements Serializable {
	private static final long serialVersionUID = 1L;
	private String productCode;
	private String productId;
	private String productName;
	private double price;
	private int number;

	public PurchaseCartProductKey(String productCode, String productId, String productName, double price) {
		this.productCode = productCode;
		this.productId = productId;
		this.productName = productName;
		this.price = price;
	}

	public String getProductCode() {
		return productCode;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public double getPrice() {
		return price;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}
}
