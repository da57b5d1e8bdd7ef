/*
 * The list form of the order response: status, msg and a list of MyOrderData.
 */
package com.tallevel.dgfw.entity.personal.myorderlist;

import java.util.List;

/**
 * @desc 我的订单列表返回：{status, msg, data[]}
 */
public class OrderListBeans {
    private String status;
    private String msg;
    /**
     * The list is stored and returned as given, so edits made through getData change this bean's
     * list.
     */
    private List<MyOrderData> data;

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
    public List<MyOrderData> getData() {
        return data;
    }
    public void setData(List<MyOrderData> data) {
        this.data = data;
    }
}
