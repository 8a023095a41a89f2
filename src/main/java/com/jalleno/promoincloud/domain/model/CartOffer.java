/*
 * Holds a cart's offers as offer/quantity pairs, one per offer id when offers enter only through
 * addOffer. addOffer and removeOffer call OrderManagement's serialize after each change. empty
 * replaces the list with a new one, so a list obtained earlier from getCart keeps its old
 * contents, and serialize is not called.
 */
package com.jalleno.promoincloud.domain.model;

import com.jalleno.promoincloud.app.OrderManagement;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Model class for the offer's cart
 */
public class CartOffer {
    List<CoupleOffer> cartOffers;

    public CartOffer() {
        cartOffers = new ArrayList<CoupleOffer>();
    }

    /**
     * Matches by getId, which parses the offer's id string. A repeat raises the quantity and
     * copies the newer price into the stored offer.
     */
    public void addOffer(Offer offer) {
        for (CoupleOffer couple : cartOffers) {
            if (couple.getOffer().getId() == offer.getId()) {
                couple.quantity++;
                couple.getOffer().setPrice("" + offer.getPrice());
                OrderManagement.getInstance().serialize();
                return;
            }
        }
        cartOffers.add(new CoupleOffer(offer, 1));
        OrderManagement.getInstance().serialize();
    }

    public boolean removeOffer(Offer offer) {
        for (CoupleOffer couple : cartOffers) {
            if (couple.getOffer().getId() == offer.getId()) {
                // Removes the whole line, then returns at once so the loop does not continue over
                // the changed list.
                cartOffers.remove(couple);
                OrderManagement.getInstance().serialize();
                return true;
            }
        }
        return false;
    }

    public BigDecimal getTotal() {
        // Example: prices 1.5 × 2 and 2.25 × 1 give 3.0 + 2.25 = 5.25.
        BigDecimal total = new BigDecimal(0);
        for (CoupleOffer couple : cartOffers) {
            BigDecimal price = BigDecimal.valueOf(couple.getOffer().getPrice()).multiply(BigDecimal.valueOf(couple.getQuantity()));
            total = total.add(price);
        }
        // No setScale here, so the total keeps the scale of the prices.
        return total;
    }

    public List<CoupleOffer> getCart() {
        return cartOffers;
    }

    public void empty() {
        cartOffers = new ArrayList<CoupleOffer>();
    }

    public boolean isEmpty() {
        return cartOffers.isEmpty();
    }

    /**
     * Counts units, not distinct offers.
     */
    public int size() {
        int size = 0;
        for (CoupleOffer couple: cartOffers)
            size += couple.getQuantity();

        return size;
    }
}
