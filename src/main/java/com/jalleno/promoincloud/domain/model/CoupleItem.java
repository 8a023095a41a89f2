/*
 * Pairs an Item with its cart quantity; after construction only the quantity can change.
 */
package com.jalleno.promoincloud.domain.model;

/**
 * An item in the cart with its quantity.
 */
public class CoupleItem {
    private Item item;
    /**
     * Package-private, so code in the model package can change it directly.
     */
    int quantity;

    /**
     * Leaves item null and quantity 0; item has no setter.
     */
    public CoupleItem() {
    }

    public CoupleItem(Item item, int quantity) {
        this.item = item;
        this.quantity = quantity;
    }

    public Item getItem() {
        return item;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
