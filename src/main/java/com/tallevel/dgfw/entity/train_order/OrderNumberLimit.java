/*
 * Carries order-count limits as a serializable bean; availableNum, maxNum and usedNum are stored
 * separately and this class never recomputes one from the others.
 */
package com.tallevel.dgfw.entity.train_order;

import java.io.Serializable;

/**
 * @desc 下单数量限制
 */

public class OrderNumberLimit implements Serializable {
    private static final long serialVersionUID = -7886998056120522732L;
    private int  availableNum;//可下单数

    private int maxNum;//最大下单数

    private int usedNum;//已使用下单次数

    private String mobile;

    /**
     * No check keeps availableNum equal to maxNum minus usedNum: with maxNum 3 and usedNum 1,
     * availableNum stays at whatever value was set, not 2.
     */
    public int getAvailableNum() {
        return availableNum;
    }

    public void setAvailableNum(int availableNum) {
        this.availableNum = availableNum;
    }

    public int getMaxNum() {
        return maxNum;
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public int getUsedNum() {
        return usedNum;
    }

    public void setUsedNum(int usedNum) {
        this.usedNum = usedNum;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
