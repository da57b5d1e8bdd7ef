/*
 * A Serializable menu product with plain accessors. Its identity is its productCode: equals and
 * hashCode ignore every other field, so price, name or limit differences never separate two
 * entries that share a code.
 */
package com.tallevel.dgfw.entity.train_order;

import java.io.Serializable;

/**
 * @desc 菜单中的一个商品
 */
public class GetProductList implements Serializable {
    private static final long serialVersionUID = 1L;
    private String productCode;//商品编码
    private String productId;//商品ID
    private String productName;//商品名称
    private String imgName;//图片名
    private double price;//单价
    private String unit;//包装单位
    private String productType;//商品类型
    /**
     * An int flag, so a missing value reads as 0, meaning the item is not counted.
     */
    private int isaccumulate;//1：计入每日限点份数
    private int maxQty;//单个商品可点的最大数量
    /**
     * An int flag, which defaults to 0 when never set.
     */
    private int preSaleNew;//1：可团餐预订

    public String getProductCode() {
        return productCode;
    }
    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }
    public String getProductId() {
        return productId;
    }
    public void setProductId(String productId) {
        this.productId = productId;
    }
    public String getProductName() {
        return productName;
    }
    public void setProductName(String productName) {
        this.productName = productName;
    }
    public String getImgName() {
        return imgName;
    }
    public void setImgName(String imgName) {
        this.imgName = imgName;
    }
    public double getPrice() {
        return price;
    }
    public void setPrice(double price) {
        this.price = price;
    }
    public String getUnit() {
        return unit;
    }
    public void setUnit(String unit) {
        this.unit = unit;
    }
    public String getProductType() {
        return productType;
    }
    public void setProductType(String productType) {
        this.productType = productType;
    }
    public int getIsaccumulate() {
        return isaccumulate;
    }
    public void setIsaccumulate(int isaccumulate) {
        this.isaccumulate = isaccumulate;
    }
    public int getMaxQty() {
        return maxQty;
    }
    public void setMaxQty(int maxQty) {
        this.maxQty = maxQty;
    }
    public int getPreSaleNew() {
        return preSaleNew;
    }
    public void setPreSaleNew(int preSaleNew) {
        this.preSaleNew = preSaleNew;
    }

    /**
     * 同一商品编码即同一商品（同一商品可出现在多个分类中）
     */
    @Override
    public boolean equals(Object o) {
        // Returns false for null too, since instanceof fails on null.
        if (!(o instanceof GetProductList)) {
            return false;
        }
        String code = ((GetProductList) o).productCode;
        // Two null codes count as equal. For example, items with code "A01" under two categories
        // are equal, so a HashSet or List.contains treats them as one product.
        return productCode == null ? code == null : productCode.equals(code);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal codes give equal hashes, and every null code hashes to 0.
        return productCode == null ? 0 : productCode.hashCode();
    }
}
