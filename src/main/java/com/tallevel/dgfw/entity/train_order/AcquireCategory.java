/*
 * A Serializable response to the category request: a status plus a MyCategory payload, both
 * through plain accessors.
 */
package com.tallevel.dgfw.entity.train_order;

import java.io.Serializable;

/**
 * @desc 获取车次菜单（getCategory）返回
 */
public class AcquireCategory implements Serializable {
    private static final long serialVersionUID = 1L;
    private String status;
    private MyCategory data;

    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public MyCategory getData() {
        return data;
    }
    public void setData(MyCategory data) {
        this.data = data;
    }
}
