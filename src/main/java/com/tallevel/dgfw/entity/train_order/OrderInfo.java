/*
 * Holds the order returned after submission as a serializable bean with plain getters and setters,
 * no validation and no derived values. Its fields mirror MyOrderData, except that countdown is a
 * double here, productList holds OrderProduct elements, and there is no preOrderTime. Copying
 * between the two classes therefore needs care for those fields rather than a one-to-one field
 * copy.
 */
package com.tallevel.dgfw.entity.train_order;

import java.io.Serializable;
import java.util.List;

/**
 * @desc 提交订单以后的订单信息
 */

public class OrderInfo implements Serializable {
    /**
     * Serialization compares this value on read, and a stream written with a different value fails
     * with InvalidClassException.
     */
    private static final long serialVersionUID = -6713917155241370292L;
    /**实际价格*/
   private double actualAmt;
    /**用户手机号*/
   private String appUserMobile;
    /**是否分配（1 已分配 2未分配）*/
   private int assignedFlag;
    /**铁路局*/
   private String bureau;
    /**车厢号*/
   private String carriageNo;
    /**超时倒计时时长*/
   private double countdown;
    /**配送方式(1座位配送 2站台领取)*/
   private String deliverType;
    /**发车时间*/
   private long departureDate;
    /**预估最大优惠*/
   private double maxoffAmt;
    /**组长交易ID*/
   private String mealsGrpLeadId;
    /**优惠价格*/
   private double offAmt;
    /**订单金额*/
   private double orderAmt;
    /**下订单时间*/
   private long orderDate;
    /**订单号*/
   private String orderNo;
    /**订单状态(1订单预定未支付 2货物订餐已支付 3货物订餐已取消 4货物订餐配送中 5货物已送达)*/
   private int orderStatus;
    /**订单类型（1:实时订单 2：预约订单）*/
   private int orderType;
    /**支付方式（1:微信 2:支付宝）*/
   private int payMethod;
    /**预定送餐时间*/
   private long preOrderDate;
    /**产品列表*/
   private List<OrderProduct> productList;
    /**座位号*/
   private String seatNo;
    /**站台描述*/
   private String stationDesc;
    /**车次号*/
   private String trainNo;
    /**车次子号*/
   private String trainSubNo;


   /**
    * Nothing ties actualAmt to orderAmt and offAmt; with orderAmt 30.0 and offAmt 5.0, actualAmt
    * still holds whatever was set, 0.0 if it was never set.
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

   /**
    * Because countdown is a double, assigning MyOrderData's long countdown here widens implicitly,
    * while copying the other way needs an explicit cast that drops any fraction, so 1500.7 becomes
    * 1500.
    */
   public double getCountdown() {
      return countdown;
   }

   public void setCountdown(double countdown) {
      this.countdown = countdown;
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

   public double getMaxoffAmt() {
      return maxoffAmt;
   }

   public void setMaxoffAmt(double maxoffAmt) {
      this.maxoffAmt = maxoffAmt;
   }

   public String getMealsGrpLeadId() {
      return mealsGrpLeadId;
   }

   public void setMealsGrpLeadId(String mealsGrpLeadId) {
      this.mealsGrpLeadId = mealsGrpLeadId;
   }

   public double getOffAmt() {
      return offAmt;
   }

   public void setOffAmt(double offAmt) {
      this.offAmt = offAmt;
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
    * An unset instance reports 0, outside the documented status range of 1 to 5.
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

   /**
    * Only codes 1 and 2 are documented; an instance whose payment method was never set reports 0.
    */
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
    * Returns the stored list itself, not a copy, so edits through it change this order; it is null
    * until set.
    */
   public List<OrderProduct> getProductList() {
      return productList;
   }

   public void setProductList(List<OrderProduct> productList) {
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
}
