/*
 * A Serializable product line of an order: name, image name, quantity and amount, with plain
 * accessors.
 */
package com.tallevel.dgfw.entity.personal.myorderlist;

import java.io.Serializable;

/**
 * @desc 订单中的商品
 */
public class Productlist implements Serializable {
    private static final long serialVersionUID = 1L;
    private String productName;//商品名称
    private String imgName;//图片名
    /**
     * An int count, which is 0 when never set.
     */
    private int productNum;//数量
    /**
     * A double, so sums of amounts can carry binary rounding. Format before display.
     */
    private double amount;//金额

    public String getProductName() {
        return productName;
    }
    public void setProductName(String productName) {
        this.productName = productName;
    }
    public String getImgName() {
        return imgName;
    }
    public void setImgName(String imgName) {
        this.imgName = imgName;
    }
    public int getProductNum() {
        return productNum;
    }
    public void setProductNum(int productNum) {
        this.productNum = productNum;
    }
    public double getAmount() {
        return amount;
    }
    public void setAmount(double amount) {
        this.amount = amount;
    }
}
