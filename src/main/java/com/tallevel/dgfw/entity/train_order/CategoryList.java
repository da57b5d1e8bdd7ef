/*
 * A Serializable menu category with an id, a name and the GetProductList items under it.
 */
package com.tallevel.dgfw.entity.train_order;

import java.io.Serializable;
import java.util.List;

/**
 * @desc 菜品分类及其商品
 */
public class CategoryList implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;//分类ID
    private String category;//分类名称
    /**
     * GetProductList equality is based on productCode, so the same product listed under two
     * categories compares equal across the two lists.
     */
    private List<GetProductList> productList;//分类下的商品

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getCategory() {
        return category;
    }
    public void setCategory(String category) {
        this.category = category;
    }
    public List<GetProductList> getProductList() {
        return productList;
    }
    public void setProductList(List<GetProductList> productList) {
        this.productList = productList;
    }
}
