package com.jalleno.promoincloud.domain.model;

/**
 * What NFCUtil reads from a TOKK wearable's tag: its id.
 */
public class NFCObject {
    public String wear_id;
}
