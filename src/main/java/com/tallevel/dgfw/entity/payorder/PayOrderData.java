/*
 * Holds one payId string, with a plain getter and setter.
 */
package com.tallevel.dgfw.entity.payorder;

/**
 * @desc 支付流水号
 */
public class PayOrderData {
    private String payId;

    public String getPayId() {
        return payId;
    }
    public void setPayId(String payId) {
        this.payId = payId;
    }
}
