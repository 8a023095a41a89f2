/*
 * Keeps one shopping cart per store, keyed by the store's numeric id, inside a lazily created
 * singleton. It also holds the order-management REST client and an "active" flag. serialize and
 * deserialize save and restore the cart map and the flag with Paper, and setActive writes the flag
 * as soon as it changes.
 */
package com.jalleno.promoincloud.app;

import com.jalleno.promoincloud.domain.model.StoreCart;
import com.jalleno.promoincloud.domain.model.v2.StoreV2;
import com.jalleno.promoincloud.domain.repository.api.retrofit.RetrofitOMAPIRepository;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderManagement {
    private RetrofitOMAPIRepository mRestClient;
    private Map<Integer, StoreCart> mCartMap;
    private static OrderManagement sInstance;
    private static final String MULTI_CART_KEY = "multi_cart_key";
    private static final String MULTI_CART_DIR = "multi_cart_dir";

    private boolean mActive;

    private OrderManagement() {
        mRestClient = new RetrofitOMAPIRepository(Endpoints.endpoint_om);
        mCartMap = new HashMap<>();
        mActive = true;
    }

    public static OrderManagement getInstance() {
        if (sInstance == null) {
            sInstance = new OrderManagement();
        }

        return sInstance;
    }

    public Map<Integer, StoreCart> getCartMap() {
        return mCartMap;
    }

    /**
     * With a store, the key is its id parsed as an int: "42" gives 42, and a non-numeric id throws
     * NumberFormatException. With null, the key is EICApp.storeID and a new cart is built for
     * EICApp.managerStore. A missing cart is created and stored, so this method never returns
     * null.
     */
    public StoreCart getCart(StoreV2 store) {
        int key;

        if (store != null) {
            key = Integer.parseInt(store.getId());
        } else {
            key = EICApp.storeID;
        }
        StoreCart cart = mCartMap.get(key);

        if (cart == null) {
            if (store != null) {
                cart = new StoreCart(store);
            } else {
                cart = new StoreCart(EICApp.managerStore);
            }
            mCartMap.put(key, cart);
        }

        return cart;
    }

    public void emptyCart(int key) {
        StoreCart cart = mCartMap.get(key);
        if (cart != null) {
            cart.empty();
            mCartMap.remove(key);
        }
    }

    public RetrofitOMAPIRepository getRestClient() {
        return mRestClient;
    }

    public void setRestClient(RetrofitOMAPIRepository mRestClient) {
        this.mRestClient = mRestClient;
    }

    public void serialize() {
        Paper.book().write(MULTI_CART_KEY, mCartMap);
        Paper.book().write("om_active", mActive);
    }

    @SuppressWarnings("unchecked")
    public void deserialize() {
        // Replaces the whole map, using a new empty map when nothing is stored. The flag keeps its
        // current value when "om_active" is absent.
        mCartMap = Paper.book().read(MULTI_CART_KEY, new HashMap<Integer, StoreCart>());
        mActive = Paper.book().read("om_active", mActive);
    }

    public boolean isActive() {
        return mActive;
    }

    public void setActive(boolean active) {
        mActive = active;
        Paper.book().write("om_active", mActive);
    }

    /**
     * Adds up the size of every cart. An empty map gives 0.
     */
    public int getItemsCount() {
        int count = 0;
        for (Map.Entry<Integer, StoreCart> entry : mCartMap.entrySet()) {
            count += entry.getValue().size();
        }
        return count;
    }

    public void cleanCart() {
        // Carts are collected first and removed after the loop, because removing from the map
        // while iterating its entrySet would throw ConcurrentModificationException.
        List<StoreCart> toRemoveCart = new ArrayList<>();
        for (Map.Entry<Integer, StoreCart> entry : mCartMap.entrySet()) {
            StoreCart cart = entry.getValue();
            if (cart.isEmpty()) {
                cart.empty();
                toRemoveCart.add(cart);
            }
        }

        for (StoreCart storeCart : toRemoveCart) {
            // The key is recomputed from the id of the store that each cart holds.
            mCartMap.remove(Integer.parseInt(storeCart.getStore().getId()));
        }
    }

    public void emptyAll() {
        mCartMap.clear();
    }
}
