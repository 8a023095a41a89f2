package com.jalleno.promoincloud.domain.model;

/**
 * Model class for an AccessCard deletion request
 */
public class RemoveCardBody {
    /**
     * Renaming this field changes the key a reflection-based mapper uses.
     */
    public String card_id;
}
