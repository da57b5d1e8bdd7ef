/*
 * The response to changing an order's payment method: a status plus a PayOrderData holding the
 * payId, both through plain accessors.
 */
package com.tallevel.dgfw.entity.payorder;

/**
 * @desc 更新订单支付方式返回：{status, data{payId}}
 */
public class PayOrderBean {
    private String status;
    private PayOrderData data;

    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public PayOrderData getData() {
        return data;
    }
    public void setData(PayOrderData data) {
        this.data = data;
    }
}
