/*
 * A response pairing a status string with a FuncCfgList payload through plain getters and setters.
 * It is not Serializable.
 */
package com.tallevel.dgfw.entity.funccfg;

/**
 * @desc 功能模块配置返回
 */
public class FuncCfgRsp {
    private String status;
    private FuncCfgList data;

    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public FuncCfgList getData() {
        return data;
    }
    public void setData(FuncCfgList data) {
        this.data = data;
    }
}
