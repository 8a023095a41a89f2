/*
 * Pairs one offer with a count. The quantity field has package access, so classes in this package
 * can change it without calling setQuantity.
 */
package com.jalleno.promoincloud.domain.model;

/**
 * An offer in the cart with its quantity.
 */
public class CoupleOffer {
    private Offer offer;
    int quantity;

    /**
     * Leaves offer null and quantity zero until the two-argument constructor or setQuantity sets
     * them.
     */
    public CoupleOffer() {
    }

    public CoupleOffer(Offer offer, int quantity) {
        this.offer = offer;
        this.quantity = quantity;
    }

    public Offer getOffer() {
        return offer;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
