package com.tallevel.dgfw.service;

import com.tallevel.dgfw.entity.train_order.GetProductList;
import com.tallevel.dgfw.entity.train_order.PurchaseCartData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 购物车（单例）：在线点餐购物车按商品编码保存数量，并执行每日限点份数；团餐预订另有一个购物车。
 * 计入限点的商品（isaccumulate 为 1）在购物车中的总份数不能超过今日可下单数。
 */
public class PurchaseCartManager {

	private static PurchaseCartManager instance;

	private final Map<String, PurchaseCartData> cart = new LinkedHashMap<String, PurchaseCartData>();
	private final Map<String, PurchaseCartProductKey> group = new LinkedHashMap<String, PurchaseCartProductKey>();
	private int availableNumber;//今日可下单数
	private int maxNumber;//每日最大下单数
	private boolean payFlag = true;//false：支付进行中

	public static synchronized PurchaseCartManager getInstance() {
		if (instance == null) {
			instance = new PurchaseCartManager();
		}
		return instance;
	}

	public void setAvailableNumber(int availableNumber) {
		this.availableNumber = availableNumber;
	}

	public void setMaxNumber(int maxNumber) {
		this.maxNumber = maxNumber;
	}

	public int getMaxNumber() {
		return maxNumber;
	}

	public void setPayFlag(boolean payFlag) {
		this.payFlag = payFlag;
	}

	public boolean isPayFlag() {
		return payFlag;
	}

	/**
	 * 购物车中该商品的数量，没有则为0
	 */
	public int getMapNumber(String productCode) {
		PurchaseCartData data = cart.get(productCode);
		return data == null ? 0 : data.getNumber();
	}

	/**
	 * 加入 data.getNumber() 份。返回0表示已加入；返回1表示超出今日限点份数，未加入。
	 */
	public int addMap(String productCode, PurchaseCartData data) {
		if (data.getIsaccumlate() == 1 && getAccumulateNumber() + data.getNumber() > availableNumber) {
			return 1;
		}
		PurchaseCartData old = cart.get(productCode);
		if (old != null) {
			old.setNumber(old.getNumber() + data.getNumber());
		} else {
			cart.put(productCode, new PurchaseCartData(data.getProductName(), data.getPrice(), data.getNumber(),
					data.getImgName(), productCode, data.getProductId(), data.getUnit(), data.getProductType(),
					data.getIsaccumlate()));
		}
		return 0;
	}

	/**
	 * 减去 data.getNumber() 份，减到0则从购物车移除
	 */
	public void subMap(String productCode, PurchaseCartData data) {
		PurchaseCartData old = cart.get(productCode);
		if (old != null) {
			int number = old.getNumber() - data.getNumber();
			if (number > 0) {
				old.setNumber(number);
			} else {
				cart.remove(productCode);
			}
		}
	}

	/**
	 * 计入限点的商品是否已达今日可下单数
	 */
	public boolean isMaxLimitProductNum(int isaccumulate) {
		return isaccumulate == 1 && getAccumulateNumber() >= availableNumber;
	}

	private int getAccumulateNumber() {
		int number = 0;
		for (PurchaseCartData data : cart.values()) {
			if (data.getIsaccumlate() == 1) {
				number += data.getNumber();
			}
		}
		return number;
	}

	/**
	 * 购物车中的商品（新列表，按加入顺序）
	 */
	public ArrayList<PurchaseCartData> getValue() {
		return new ArrayList<PurchaseCartData>(cart.values());
	}

	public int getMapTotalNumber() {
		int number = 0;
		for (PurchaseCartData data : cart.values()) {
			number += data.getNumber();
		}
		return number;
	}

	public double getMapTotalPrice() {
		double sum = 0;
		for (PurchaseCartData data : cart.values()) {
			sum += data.getPrice() * data.getNumber();
		}
		return sum;
	}

	public void clearAll() {
		cart.clear();
	}

	/**
	 * 团餐：该商品的数量，没有则为0
	 */
	public int getGroupNumber(String productCode) {
		PurchaseCartProductKey key = group.get(productCode);
		return key == null ? 0 : key.getNumber();
	}

	/**
	 * 团餐：加一份
	 */
	public void addGroup(GetProductList product) {
		PurchaseCartProductKey key = group.get(product.getProductCode());
		if (key == null) {
			key = new PurchaseCartProductKey(product.getProductCode(), product.getProductId(),
					product.getProductName(), product.getPrice());
			group.put(product.getProductCode(), key);
		}
		key.setNumber(key.getNumber() + 1);
	}

	/**
	 * 团餐：减一份，减到0则移除
	 */
	public void subGroup(String productCode) {
		PurchaseCartProductKey key = group.get(productCode);
		if (key != null) {
			if (key.getNumber() > 1) {
				key.setNumber(key.getNumber() - 1);
			} else {
				group.remove(productCode);
			}
		}
	}

	public ArrayList<PurchaseCartProductKey> getAllGroupProduct() {
		return new ArrayList<PurchaseCartProductKey>(group.values());
	}

	public int getAllGroupProductNum() {
		int number = 0;
		for (PurchaseCartProductKey key : group.values()) {
			number += key.getNumber();
		}
		return number;
	}

	public double getAllGroupProductSum() {
		double sum = 0;
		for (PurchaseCartProductKey key : group.values()) {
			sum += key.getPrice() * key.getNumber();
		}
		return sum;
	}

	public void clearGroup() {
		group.clear();
	}
}
