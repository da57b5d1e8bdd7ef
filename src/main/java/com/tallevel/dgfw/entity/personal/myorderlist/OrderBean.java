/*
 * A single-order response with status, msg and one MyOrderData. OrderListBeans carries the list
 * form of the same data. It is not Serializable.
 */
package com.tallevel.dgfw.entity.personal.myorderlist;

/**
 * @desc 订单详情返回：{status, msg, data}
 */
public class OrderBean {
    private String status;
    private String msg;
    private MyOrderData data;

    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public String getMsg() {
        return msg;
    }
    public void setMsg(String msg) {
        this.msg = msg;
    }
    public MyOrderData getData() {
        return data;
    }
    public void setData(MyOrderData data) {
        this.data = data;
    }
}
