/*
 * A Serializable class with no fields beyond its serialVersionUID.
 */
package com.tallevel.dgfw.entity.train_order;

import java.io.Serializable;

/**
 * @desc 订单中的商品
 */
public class OrderProduct implements Serializable {
    private static final long serialVersionUID = 1L;
}
