package com.tallevel.dgfw.entity.payorder;

/**
 * @desc 钱包支付结果：0 成功，1 失败，2 未设置密码，3 密码错误，4 余额不足，5 金额不正确
 */
public class PayMyWalletData {
    private int result;

    public int getResult() {
        return result;
    }
    public void setResult(int result) {
        this.result = result;
    }
}
