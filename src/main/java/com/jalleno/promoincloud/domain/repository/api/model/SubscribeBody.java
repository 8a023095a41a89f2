package com.jalleno.promoincloud.domain.repository.api.model;

/**
 * Body for subscribeAccount; a1 and a2 are the consents ("1" or "0"). Field names are sent as
 * the JSON keys.
 */
public class SubscribeBody {
    public String nome;
    public String email;
    public String a1;
    public String a2;
}
