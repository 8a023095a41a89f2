package com.jalleno.promoincloud.ui.view;

import com.jalleno.promoincloud.domain.model.CartItem;
import com.jalleno.promoincloud.domain.model.CartOffer;

/**
 * Screen showing the cart of one store.
 */
public interface CartView {
    void loadCart(CartItem cartItem, CartOffer cartOffer);
}
