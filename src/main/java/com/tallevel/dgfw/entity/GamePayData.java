/*
 * A Serializable order summary holding the order number, game name, goods name and total amount,
 * each set and read through plain accessors.
 */
package com.tallevel.dgfw.entity;

import java.io.Serializable;

/**
 * @desc 游戏商品订单（游戏支付界面的 myorderdata）
 */
public class GamePayData implements Serializable {
    private static final long serialVersionUID = 1L;
    private String orderNo;
    private String gameName;
    private String goodsName;
    //订单总金额
    private double orderToalAmt;

    public String getOrderNo() {
        return orderNo;
    }
    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
    public String getGameName() {
        return gameName;
    }
    public void setGameName(String gameName) {
        this.gameName = gameName;
    }
    public String getGoodsName() {
        return goodsName;
    }
    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }
    /**
     * The amount is a double, so a value like 0.1 is stored as a binary approximation. Format it
     * before display.
     */
    public double getOrderToalAmt() {
        return orderToalAmt;
    }
    public void setOrderToalAmt(double orderToalAmt) {
        this.orderToalAmt = orderToalAmt;
    }
}
