package com.jalleno.promoincloud.domain.model;

import com.jalleno.promoincloud.domain.repository.api.model.order_management.ProductBody;

import java.util.List;

/**
 * A past order as listed by getOrderHistory. status is 0 when not processed yet, 1 when
 * processed. Public fields are filled by Gson from matching JSON keys.
 */
public class Order {
    public int order_id;
    public String date;
    public String total_price;
    public String store_name;
    public String note;
    public int status;
    public List<ProductBody> products;
}
