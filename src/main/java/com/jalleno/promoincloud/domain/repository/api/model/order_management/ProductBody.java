package com.jalleno.promoincloud.domain.repository.api.model.order_management;

/**
 * One product of an order. Sent with product_type "item" or "offer"; in the order history it
 * also carries the name and status (1 ordered, 2 processing, 3 processed, 4 cancelled). Field
 * names are the JSON keys.
 */
public class ProductBody {
    public int product_id;
    public String product_type;
    public String product_price;
    public int quantity;
    public String product_name;
    public int status_id;
    public String status_date;
    public String status_note;
}
