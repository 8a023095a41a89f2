package com.jalleno.promoincloud.domain.repository.api.model;

/**
 * Wrapper of the portal API answers read synchronously by RetrofitBeaconAPIRepository.
 */
public class MainWrapper<T> {
    private int code;
    private T data;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
