/*
 * Supported train as sent by the server: train number plus start and end times as HH:mm text,
 * filled through setters.
 */
package com.tallevel.dgfw.entity.traininfo;

/**
 * @desc 支持服务的车次
 */
public class TrainInfoData {
    private String trainNo;//车次号，例如 D312
    private String startDate;//始发时间 HH:mm
    private String endDate;//终到时间 HH:mm

    public String getTrainNo() {
        return trainNo;
    }
    public void setTrainNo(String trainNo) {
        this.trainNo = trainNo;
    }
    public String getStartDate() {
        return startDate;
    }
    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }
    public String getEndDate() {
        return endDate;
    }
    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    /**
     * 去掉 D/G 前缀的车次号，例如 D312 为 "312"；输入框只填数字部分
     */
    @Override
    public String toString() {
        // Drops exactly one leading character, whatever it is, so G7 gives "7".
        return trainNo.substring(1);
    }
}
