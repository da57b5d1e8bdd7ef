/*
 * The order-submit response: a status string and the newly created MyOrderData, through plain
 * accessors. It is not Serializable.
 */
package com.tallevel.dgfw.entity.train_order;

import com.tallevel.dgfw.entity.personal.myorderlist.MyOrderData;

/**
 * @desc 提交订单返回：{status(ok|orderlimit|…), data(新建的订单)}
 */
public class GerOrderData {
    private String status;
    private MyOrderData data;

    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public MyOrderData getData() {
        return data;
    }
    public void setData(MyOrderData data) {
        this.data = data;
    }
}
