package com.jalleno.promoincloud.domain.repository.api.model.order_management;

/**
 * A place of the store where an order can be delivered.
 */
public class POI {
    public String id;
    public String name;
}
