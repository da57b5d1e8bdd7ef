/*
 * The product list response. The list is held in a field named date, read with getDate, and not in
 * data as in the other responses.
 */
package com.tallevel.dgfw.entity.train_order;

import java.util.List;

/**
 * @desc 商品列表返回：{status, date[]}
 */
public class MyGetProductList {
    private String status;
    private List<GetProductList> date;

    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public List<GetProductList> getDate() {
        return date;
    }
    public void setDate(List<GetProductList> date) {
        this.date = date;
    }
}
