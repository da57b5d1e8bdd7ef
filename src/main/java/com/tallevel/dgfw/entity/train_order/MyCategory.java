/*
 * Bundles a category list, a notice list, train details and an order-count limit into one
 * serializable object with plain accessors and no logic between them.
 */
package com.tallevel.dgfw.entity.train_order;

import java.io.Serializable;
import java.util.List;

/**
 * @desc 我的菜品信息
 */

public class MyCategory implements Serializable {

    private static final long serialVersionUID = 831615764842179670L;
    private List<CategoryList> categoryList;//套菜List

    private Object noticeList;//公共消息列表

    private TrainInfo trainInfo;//车次信息


    private OrderNumberLimit orderNumberLimit;//是否限制下单的对象

    public List<CategoryList> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(List<CategoryList> categoryList) {
        this.categoryList = categoryList;
    }

    /**
     * noticeList is typed Object, so callers must cast what they read, and serializing this object
     * fails if the stored value is not serializable.
     */
    public Object getNoticeList() {
        return noticeList;
    }

    public void setNoticeList(Object noticeList) {
        this.noticeList = noticeList;
    }

    public TrainInfo getTrainInfo() {
        return trainInfo;
    }

    public void setTrainInfo(TrainInfo trainInfo) {
        this.trainInfo = trainInfo;
    }

    /**
     * Returns null when no limit object was set, so callers must check before reading its counts.
     */
    public OrderNumberLimit getOrderNumberLimit() {
        return orderNumberLimit;
    }

    public void setOrderNumberLimit(OrderNumberLimit orderNumberLimit) {
        this.orderNumberLimit = orderNumberLimit;
    }
}
