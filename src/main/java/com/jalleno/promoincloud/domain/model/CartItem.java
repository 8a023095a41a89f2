/*
 * Holds a cart's items as item/quantity pairs, with at most one pair per item id when items enter
 * only through addItem. addItem and removeItem persist the whole order through OrderManagement's
 * serialize after each change; empty does not.
 */
package com.jalleno.promoincloud.domain.model;

import com.jalleno.promoincloud.app.OrderManagement;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Model class for the item's cart
 */
public class CartItem {
    List<CoupleItem> cartItems;

    public CartItem() {
        cartItems = new ArrayList<CoupleItem>();
    }

    /**
     * Linear search by id. A match increments the quantity and overwrites the stored item's price
     * with the new one. For example, adding id 5 at 2.0 and then at 2.5 leaves one pair with
     * quantity 2 priced 2.5.
     */
    public void addItem(Item item) {
        for (CoupleItem couple : cartItems) {
            if (couple.getItem().getId() == item.getId()) {
                couple.quantity++;
                couple.getItem().setPrice("" + item.getPrice());
                OrderManagement.getInstance().serialize();
                return;
            }

        }
        cartItems.add(new CoupleItem(item, 1));
        OrderManagement.getInstance().serialize();
    }

    public boolean removeItem(Item item) {
        for (CoupleItem couple : cartItems) {
            if (couple.getItem().getId() == item.getId()) {
                // Drops the whole line whatever its quantity. Returning right away means the loop
                // never continues over the list it just changed.
                cartItems.remove(couple);
                OrderManagement.getInstance().serialize();
                return true;
            }
        }
        return false;
    }

    public BigDecimal getTotal() {
        BigDecimal total = new BigDecimal(0);
        for (CoupleItem couple : cartItems) {
            BigDecimal price = BigDecimal.valueOf(couple.getItem().getPrice()).multiply(BigDecimal.valueOf(couple.getQuantity()));
            total = total.add(price);
        }
        // ROUND_DOWN truncates to cents: 3 × 1.999 = 5.997 becomes 5.99.
        total = total.setScale(2, BigDecimal.ROUND_DOWN);
        return total;
    }

    public List<CoupleItem> getCart() {
        return cartItems;
    }

    public void empty() {
        cartItems.clear();
    }

    public boolean isEmpty() {
        return cartItems.isEmpty();
    }

    /**
     * Counts units, not lines: pairs with quantities 2 and 3 give 5.
     */
    public int size() {
        int size = 0;
        for (CoupleItem couple: cartItems)
            size += couple.getQuantity();

        return size;
    }
}
