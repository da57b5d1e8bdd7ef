/*
 * Train-list response: a status string, the server time as text and the list of supported trains,
 * each filled by its setter.
 */
package com.tallevel.dgfw.entity.traininfo;

import java.util.List;

/**
 * @desc 车次列表返回
 */
public class TrainInfoRsp {
    private String status;
    private String syncTime;//服务器时间 yyyy-MM-dd HH:mm:ss
    /**
     * Stays null until setData is called, since nothing here creates an empty list.
     */
    private List<TrainInfoData> data;

    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public String getSyncTime() {
        return syncTime;
    }
    public void setSyncTime(String syncTime) {
        this.syncTime = syncTime;
    }
    public List<TrainInfoData> getData() {
        return data;
    }
    public void setData(List<TrainInfoData> data) {
        this.data = data;
    }
}
