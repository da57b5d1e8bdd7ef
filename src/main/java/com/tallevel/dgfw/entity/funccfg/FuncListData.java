/*
 * One home-screen function entry: a numeric id, an on/off flag, and the message shown when the
 * function is off.
 */
package com.tallevel.dgfw.entity.funccfg;

/**
 * @desc APP首页功能模块
 */
public class FuncListData {
    private int funcId;//功能ID（3 火车购票）
    /**
     * An int, so a missing value reads as 0, which the note above marks as disabled.
     */
    private int inuse;//是否启用（0 停用）
    private String msg;//停用时的提示

    public int getFuncId() {
        return funcId;
    }
    public void setFuncId(int funcId) {
        this.funcId = funcId;
    }
    public int getInuse() {
        return inuse;
    }
    public void setInuse(int inuse) {
        this.inuse = inuse;
    }
    public String getMsg() {
        return msg;
    }
    public void setMsg(String msg) {
        this.msg = msg;
    }
}
