package com.jalleno.gamification.model;

/**
 * Wrapper of the gamification API answers; code is text such as "200" or "111-RULE_FIRED".
 */
public class Response<T> {
    private String code;
    private T data;

    public String getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
