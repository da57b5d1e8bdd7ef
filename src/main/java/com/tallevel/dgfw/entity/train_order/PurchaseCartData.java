/*
 * A Serializable cart entry. The constructor copies a product's details plus a count, and after
 * that only the quantity can change, through setNumber. It doesn't override equals, so two entries
 * for the same product are distinct unless they are the same object.
 */
package com.tallevel.dgfw.entity.train_order;

import java.io.Serializable;

/**
 * @desc 购物车中的一个商品及其数量
 */
public class PurchaseCartData implements Serializable {
    private static final long serialVersionUID = 1L;
    private String productName;
    private double price;
    /**
     * The only mutable field. setNumber stores whatever int it is given.
     */
    private int number;
    private String imgName;
    private String productCode;
    private String productId;
    private String unit;
    private String productType;
    private int isaccumlate;//1：计入每日限点份数

    /**
     * Arguments must follow this parameter order. productCode and productId are both strings, so
     * swapping them still compiles.
     */
    public PurchaseCartData(String productName, double price, int number, String imgName, String productCode,
            String productId, String unit, String productType, int isaccumlate) {
        this.productName = productName;
        this.price = price;
        this.number = number;
        this.imgName = imgName;
        this.productCode = productCode;
        this.productId = productId;
        this.unit = unit;
        this.productType = productType;
        this.isaccumlate = isaccumlate;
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
    public String getImgName() {
        return imgName;
    }
    public String getProductCode() {
        return productCode;
    }
    public String getProductId() {
        return productId;
    }
    public String getUnit() {
        return unit;
    }
    public String getProductType() {
        return productType;
    }
    public int getIsaccumlate() {
        return isaccumlate;
    }
}
