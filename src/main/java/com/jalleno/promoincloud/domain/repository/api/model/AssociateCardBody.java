/*
 * Request body pairing a user id with a card id string.
 */
package com.jalleno.promoincloud.domain.repository.api.model;

public class AssociateCardBody {
    public long user_id;
    public String card_id;
}
