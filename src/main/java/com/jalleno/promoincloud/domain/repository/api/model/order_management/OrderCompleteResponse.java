package com.jalleno.promoincloud.domain.repository.api.model.order_management;

/**
 * Answer of addOrder: the id of the new order.
 */
public class OrderCompleteResponse {
    public int order_id;
}
