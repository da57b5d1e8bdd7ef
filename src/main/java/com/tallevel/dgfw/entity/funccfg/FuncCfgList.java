/*
 * Wraps one list of FuncListData; the setter keeps the caller's list itself, not a copy, and an
 * unset list reads as null.
 */
package com.tallevel.dgfw.entity.funccfg;

import java.util.List;

/**
 * @desc APP首页功能模块列表实体类
 */

public class FuncCfgList {

    private List<FuncListData> funcList;//功能列表

    public List<FuncListData> getFuncList() {
        return funcList;
    }

    public void setFuncList(List<FuncListData> funcList) {
        this.funcList = funcList;
    }
}
