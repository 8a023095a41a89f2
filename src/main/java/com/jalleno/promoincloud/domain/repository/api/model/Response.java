package com.jalleno.promoincloud.domain.repository.api.model;

/**
 * Wrapper of every answer of the app, v2, order management and portal APIs: the outcome is the
 * code inside the body (e.g. 201 created, 409 conflict), not the HTTP status.
 */
public class Response<T> {
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
