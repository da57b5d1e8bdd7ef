/*
 * A response wrapper with status, msg and a UserBeans payload. Unlike most beans here, it is not
 * Serializable.
 */
package com.tallevel.dgfw.entity;

/**
 * @desc 登录类接口的通用返回：{status, msg, data}，登录成功时 data 为登录用户
 */
public class LoginBeans {
    private String status;
    private String msg;
    /**
     * This field is null until setData runs, and getData returns it as stored.
     */
    private UserBeans data;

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
    public UserBeans getData() {
        return data;
    }
    public void setData(UserBeans data) {
        this.data = data;
    }
}
