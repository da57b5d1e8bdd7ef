/*
 * Carries one entry of a user's order list as a serializable bean whose getters and setters store
 * and return values with no checks or conversion. Amounts are doubles, times are longs, and
 * status, type, flag and payment codes are small ints or strings explained in the field comments.
 * No field is computed from another, so callers must set each value themselves, including
 * actualAmt alongside orderAmt and offAmt.
 */
package com.tallevel.dgfw.entity.personal.myorderlist;

import java.io.Serializable;
import java.util.List;

/**
 * @desc 我的订单列表实体类
 */

public class MyOrderData implements Serializable {
    /**
     * Java serialization compares this value when reading an object back, and a stream written
     * with a different value fails with InvalidClassException, so keep it unchanged unless such
     * streams should be rejected.
     */
    private static final long serialVersionUID = 844072956265370559L;
    //应付金额
    private double actualAmt;
    //用户手机号
    private String appUserMobile;
    //是否已分配（1:是；2:否）
    private int assignedFlag;
    //铁路局代码
    private String bureau;
    //车厢号
    private String carriageNo;
    //超时倒计时时间（单位毫秒）
    private long countdown;
    //配送方式(1:座位配送;2:站台领取)
    private String deliverType;
    //出发时间
    private long departureDate;
    //拼餐组长交易ID
    private String mealsGrpLeadId;
    //订单金额
    private double orderAmt;
    //下单时间
    private long orderDate;
    //订单编号
    private String orderNo;
    //订单状态(1:订单预定未支付;2:货物订餐已支付;3:货物订餐已取消;4:货物订餐配送中;5:货物订餐配送完成)
    private int orderStatus;
    //订单类型
    private int orderType;
    //支付方式
    private int payMethod;
    //预定送餐时间，用于预订单
    private long preOrderDate;
    //商品信息列表(GoodsDoc)
    private List<Productlist> productList;
    //座位号
    private String seatNo;
    //目的地站点名称
    private String stationDesc;
    //车次号
    private String trainNo;
    //车次子号
    private String trainSubNo;
    //预定送餐时间（时段），用于预订单
    private String preOrderTime;
    /**优惠金额*/
    private double offAmt;
    /**最大优惠金额*/
    private double maxoffAmt;

    /**
     * Money fields here are binary doubles, so a value like 0.1 is not held exactly and sums of
     * several amounts can drift; round or compare with a tolerance before showing or matching
     * amounts.
     */
    public double getActualAmt() {
        return actualAmt;
    }

    public void setActualAmt(double actualAmt) {
        this.actualAmt = actualAmt;
    }

    public String getAppUserMobile() {
        return appUserMobile;
    }

    public void setAppUserMobile(String appUserMobile) {
        this.appUserMobile = appUserMobile;
    }

    /**
     * An instance whose flag was never set reports 0, which matches neither code 1 nor code 2.
     */
    public int getAssignedFlag() {
        return assignedFlag;
    }

    public void setAssignedFlag(int assignedFlag) {
        this.assignedFlag = assignedFlag;
    }

    public String getBureau() {
        return bureau;
    }

    public void setBureau(String bureau) {
        this.bureau = bureau;
    }

    public String getCarriageNo() {
        return carriageNo;
    }

    public void setCarriageNo(String carriageNo) {
        this.carriageNo = carriageNo;
    }

    public String getDeliverType() {
        return deliverType;
    }

    public void setDeliverType(String deliverType) {
        this.deliverType = deliverType;
    }

    public long getDepartureDate() {
        return departureDate;
    }

    public void setDepartureDate(long departureDate) {
        this.departureDate = departureDate;
    }

    public String getMealsGrpLeadId() {
        return mealsGrpLeadId;
    }

    public void setMealsGrpLeadId(String mealsGrpLeadId) {
        this.mealsGrpLeadId = mealsGrpLeadId;
    }

    public double getOrderAmt() {
        return orderAmt;
    }

    public void setOrderAmt(double orderAmt) {
        this.orderAmt = orderAmt;
    }

    public long getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(long orderDate) {
        this.orderDate = orderDate;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    /**
     * An unset instance reports status 0, outside the documented range 1 to 5, so code that
     * switches on this value needs a default branch.
     */
    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public int getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(int payMethod) {
        this.payMethod = payMethod;
    }

    public long getPreOrderDate() {
        return preOrderDate;
    }

    public void setPreOrderDate(long preOrderDate) {
        this.preOrderDate = preOrderDate;
    }

    /**
     * Returns the stored list reference, not a copy, so changes made through it alter this object;
     * it is null until set. Serializing this object also serializes each element, which fails if
     * an element's class is not serializable.
     */
    public List<Productlist> getProductList() {
        return productList;
    }

    public void setProductList(List<Productlist> productList) {
        this.productList = productList;
    }

    public String getSeatNo() {
        return seatNo;
    }

    public void setSeatNo(String seatNo) {
        this.seatNo = seatNo;
    }

    public String getStationDesc() {
        return stationDesc;
    }

    public void setStationDesc(String stationDesc) {
        this.stationDesc = stationDesc;
    }

    public String getTrainNo() {
        return trainNo;
    }

    public void setTrainNo(String trainNo) {
        this.trainNo = trainNo;
    }

    public String getTrainSubNo() {
        return trainSubNo;
    }

    public void setTrainSubNo(String trainSubNo) {
        this.trainSubNo = trainSubNo;
    }

    /**
     * The value stays exactly as set, since nothing in this class counts it down over time.
     */
    public long getCountdown() {
        return countdown;
    }

    public void setCountdown(long countdown) {
        this.countdown = countdown;
    }

    public double getOffAmt() {
        return offAmt;
    }

    public void setOffAmt(double offAmt) {
        this.offAmt = offAmt;
    }

    public double getMaxoffAmt() {
        return maxoffAmt;
    }

    public void setMaxoffAmt(double maxoffAmt) {
        this.maxoffAmt = maxoffAmt;
    }

    /**
     * preOrderTime holds a delivery slot as text, while preOrderDate holds a single time as a
     * long; the class does not check that the two agree.
     */
    public String getPreOrderTime() {
        return preOrderTime;
    }

    public void setPreOrderTime(String preOrderTime) {
        this.preOrderTime = preOrderTime;
    }
}
