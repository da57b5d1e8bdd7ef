/*
 * A Serializable train record: train number, start station, end station and bureau code, all
 * strings with plain accessors.
 */
package com.tallevel.dgfw.entity.train_order;

import java.io.Serializable;

/**
 * @desc 车次信息
 */
public class TrainInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String trainNo;//车次号
    private String startStation;//始发站
    private String endStation;//终点站
    private String bureau;//铁路局代码

    /**
     * Each getter returns null for a field that was never set.
     */
    public String getTrainNo() {
        return trainNo;
    }
    public void setTrainNo(String trainNo) {
        this.trainNo = trainNo;
    }
    public String getStartStation() {
        return startStation;
    }
    public void setStartStation(String startStation) {
        this.startStation = startStation;
    }
    public String getEndStation() {
        return endStation;
    }
    public void setEndStation(String endStation) {
        this.endStation = endStation;
    }
    public String getBureau() {
        return bureau;
    }
    public void setBureau(String bureau) {
        this.bureau = bureau;
    }
}
