/*
 * Hands one store's cart to the cart screen: the view and the StoreCart come in through the
 * constructor, and onCreate passes the cart's item and offer to CartView.loadCart in a single
 * call.
 */
package com.jalleno.promoincloud.ui.presenter;

import com.jalleno.promoincloud.domain.model.StoreCart;
import com.jalleno.promoincloud.ui.view.CartView;

/**
 * Implementation of the CartPresenter interface
 */
public class CartPresenterImpl implements CartPresenter {

    private CartView cartView;
    private StoreCart storeCart;

    public CartPresenterImpl(CartView cartView, StoreCart storeCart) {
        this.cartView = cartView;
        this.storeCart = storeCart;
    }

    @Override
    public void onCreate() {
        cartView.loadCart(storeCart.getCartItem(), storeCart.getCartOffer());
    }
}
