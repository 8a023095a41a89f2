/*
 * Ties one store to its own item cart and offer cart, both created empty in the constructor.
 * empty, isEmpty and size combine the two carts.
 */
package com.jalleno.promoincloud.domain.model;

import com.jalleno.promoincloud.domain.model.v2.StoreV2;

public class StoreCart {
    private StoreV2 mStore;
    private CartItem mCartItem;
    private CartOffer mCartOffer;

    public StoreCart(StoreV2 store) {
        mStore = store;
        mCartItem = new CartItem();
        mCartOffer = new CartOffer();
    }

    public StoreV2 getStore() {
        return mStore;
    }

    public CartItem getCartItem() {
        return mCartItem;
    }

    public CartOffer getCartOffer() {
        return mCartOffer;
    }

    public void empty() {
        mCartItem.empty();
        mCartOffer.empty();
    }

    public boolean isEmpty() {
        return mCartItem.isEmpty() && mCartOffer.isEmpty();
    }

    /**
     * Sums units from both carts: 2 items and 3 offers give 5.
     */
    public int size() {
        return mCartItem.size() + mCartOffer.size();
    }
}
