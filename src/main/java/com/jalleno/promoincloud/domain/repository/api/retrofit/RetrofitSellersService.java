package com.jalleno.promoincloud.domain.repository.api.retrofit;

/**
 * Sellers' API. RetrofitSellersAPIRepository builds it, but nothing in the app calls it yet, so it
 * declares no requests.
 */
public interface RetrofitSellersService {
}
