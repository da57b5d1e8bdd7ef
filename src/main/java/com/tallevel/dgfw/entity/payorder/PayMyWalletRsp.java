/*
 * A wallet payment response: a status string plus a PayMyWalletData whose int result carries the
 * outcome code.
 */
package com.tallevel.dgfw.entity.payorder;

/**
 * @desc 钱包支付返回：{status, data{result}}
 */
public class PayMyWalletRsp {
    private String status;
    private PayMyWalletData data;

    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public PayMyWalletData getData() {
        return data;
    }
    public void setData(PayMyWalletData data) {
        this.data = data;
    }
}
